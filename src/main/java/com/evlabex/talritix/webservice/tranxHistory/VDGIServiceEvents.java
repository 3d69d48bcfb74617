/*
 * Two callbacks: Starting takes no data, and Completed receives a VDGOperationResult.
 */
package com.evlabex.talritix.webservice.tranxHistory;

public interface VDGIServiceEvents
{
	public abstract void Starting();

	public abstract void Completed(VDGOperationResult rsl);
}
