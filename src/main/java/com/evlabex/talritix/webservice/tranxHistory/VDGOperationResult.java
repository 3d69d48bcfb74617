/*
 * Generic holder for a method name, a typed result, a caller tag and any exception.
 */
package com.evlabex.talritix.webservice.tranxHistory;

public class VDGOperationResult<T>
{
	public String MethodName;
	public T Result;
	public Object Tag;
	public Exception Exception;
}
