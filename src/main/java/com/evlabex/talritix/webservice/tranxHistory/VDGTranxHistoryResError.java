/*
 * Reads a history response's error element into its status code and description; a child that is
 * absent leaves its field null.
 */
package com.evlabex.talritix.webservice.tranxHistory;

import com.evlabex.talritix.webservice.receipt.ExtendedSoapSerializationEnvelope;

import wc.org.ksoap2.serialization.SoapObject;

/**
 * The error element of a history response: status code and description.
 */
public class VDGTranxHistoryResError
{
	public String STATUSCODE;
	public String STATUSDESC;

	public VDGTranxHistoryResError(Object source, ExtendedSoapSerializationEnvelope envelope)
	{
		// The source must be a SoapObject; anything else makes this cast throw ClassCastException.
		SoapObject soapObject = (SoapObject) source;
		if (soapObject.hasProperty("STATUSCODE"))
		{
			STATUSCODE = soapObject.getPropertyAsString("STATUSCODE");
		}
		if (soapObject.hasProperty("STATUSDESC"))
		{
			STATUSDESC = soapObject.getPropertyAsString("STATUSDESC");
		}
	}
}
