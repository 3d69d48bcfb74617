package com.evlabex.talritix.webservice.tranxHistory;

//<summary>
//The interface to define service events
//</summary>
public interface HTIIServiceEvents
{
	// <summary>
	// notification when the operation starts
	// </summary>
	void Starting();

	// <summary>
	// notification when the operation completes
	// </summary>
	// <param name="Result">The result of the operation</param>
	void Completed(VDGOperationResult Result);
}
