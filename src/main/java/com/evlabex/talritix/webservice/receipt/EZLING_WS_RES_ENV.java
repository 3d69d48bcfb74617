/*
 * Turns a parsed receipt response into typed parts. The header and the body are each converted by
 * the envelope's get only when present, so an absent element leaves its field null.
 */
package com.evlabex.talritix.webservice.receipt;

import com.evlabex.talritix.webservice.tranxHistory.HTIEZLING_WS_HEADER_1;

import wc.org.ksoap2.serialization.SoapObject;

/**
 * Receipt response: the response header and the body (RecieptRes).
 */
public class EZLING_WS_RES_ENV
{
	public HTIEZLING_WS_HEADER_1 EZLING_WS_HEADER;
	public RecieptRes EZLING_WS_RES_BODY;

	public EZLING_WS_RES_ENV(Object source, ExtendedSoapSerializationEnvelope __envelope)
	{
		SoapObject soapObject = (SoapObject) source;
		if (soapObject.hasProperty("EZLING_WS_HEADER"))
		{
			EZLING_WS_HEADER = (HTIEZLING_WS_HEADER_1) __envelope.get(soapObject.getProperty("EZLING_WS_HEADER"), HTIEZLING_WS_HEADER_1.class);
		}
		if (soapObject.hasProperty("EZLING_WS_RES_BODY"))
		{
			// For a SoapObject source, get builds the body through RecieptRes's (Object, envelope)
			// constructor.
			EZLING_WS_RES_BODY = (RecieptRes) __envelope.get(soapObject.getProperty("EZLING_WS_RES_BODY"), RecieptRes.class);
		}
	}
}
