package com.evlabex.talritix.webservice.debit;

/**
 * Interface to be implemented by the class that consumes the web service callbacks.
 */
public interface IServiceEvents {

    void Starting();
    /**
     * Takes the raw OperationResult type, so the Result type is not checked at compile time.
     */
    void Completed(OperationResult operationResult);
}
