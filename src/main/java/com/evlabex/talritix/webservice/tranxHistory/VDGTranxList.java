/*
 * A list of history details built from a SoapObject: each child, in order, becomes one
 * VDGTranxHistoryDetail through that class's envelope constructor.
 */
package com.evlabex.talritix.webservice.tranxHistory;

import java.util.Vector;

import com.evlabex.talritix.webservice.receipt.ExtendedSoapSerializationEnvelope;

import wc.org.ksoap2.serialization.SoapObject;

/**
 * The transaction list of a history response, one detail per child element.
 */
public class VDGTranxList extends Vector<VDGTranxHistoryDetail>
{
	public VDGTranxList()
	{
	}

	public VDGTranxList(Object source, ExtendedSoapSerializationEnvelope envelope)
	{
		// Any other source, including null or a primitive, gives an empty list rather than an
		// error.
		if (source instanceof SoapObject)
		{
			SoapObject soapObject = (SoapObject) source;
			for (int i = 0; i < soapObject.getPropertyCount(); i++)
			{
				add(new VDGTranxHistoryDetail(soapObject.getProperty(i), envelope));
			}
		}
	}
}
