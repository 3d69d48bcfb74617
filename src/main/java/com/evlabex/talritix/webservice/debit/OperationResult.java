package com.evlabex.talritix.webservice.debit;

/**
 * Represents the info for completed async web service operation
 */
public class OperationResult<T> {
    /**
     * Plain holder with public fields and no constructor; every field starts null.
     */
    public String MethodName;
    public Exception Exception;
    public Object Tag;
    public T Result;
}
