/*
 * Exception made from the receipt service's fault detail. The description becomes the message, and
 * the code is kept beside it; each is null when its element is absent.
 */
package com.evlabex.talritix.webservice.receipt;

import wc.org.ksoap2.serialization.SoapObject;

/**
 * The receipt service's fault detail: its status code and description.
 */
public class RecieptFault extends Exception
{
	public String STATUSCODE;
	public String STATUSDESC;

	public RecieptFault(SoapObject detail, ExtendedSoapSerializationEnvelope __envelope)
	{
		// super must come first, so the description is read here and copied back from
		// getMessage().
		super(detail.hasProperty("STATUSDESC") ? detail.getPropertyAsString("STATUSDESC") : null);
		STATUSDESC = getMessage();
		STATUSCODE = detail.hasProperty("STATUSCODE") ? detail.getPropertyAsString("STATUSCODE") : null;
	}
}
