/*
 * Writes the receipt request body for ksoap2 through KvmSerializable. The serializer asks for the
 * property count, then asks each index for its name, type, namespace and value. NAMES,
 * getProperty's array and getPropertyInfo share one index order, so they must change together.
 */
package com.evlabex.talritix.webservice.receipt;

import java.util.Hashtable;

import wc.org.ksoap2.serialization.AttributeContainer;
import wc.org.ksoap2.serialization.KvmSerializable;
import wc.org.ksoap2.serialization.PropertyInfo;

/**
 * Body of the receipt request: the payment, the card's receipt (hex) and its status.
 */
public class EZLING_WS_REQ_BODY extends AttributeContainer implements KvmSerializable
{
	/**
	 * Element names in wire order; index 5 is the nested status element.
	 */
	private static final String[] NAMES = { "CAN", "ORDERNO", "MERCHANTREFNO", "AMOUNT", "RECEIPTDATA", "RecieptReqError" };

	public String CAN;
	public String ORDERNO;
	public String MERCHANTREFNO;
	public String AMOUNT;
	public String RECEIPTDATA;
	public RecieptReqError RecieptReqError;

	public Object getProperty(int propertyIndex)
	{
		// The array is rebuilt on each call, so it reflects the current field values; an index
		// above 5 throws ArrayIndexOutOfBoundsException.
		Object[] values = { CAN, ORDERNO, MERCHANTREFNO, AMOUNT, RECEIPTDATA, RecieptReqError };
		return values[propertyIndex];
	}

	public int getPropertyCount()
	{
		return NAMES.length;
	}

	/**
	 * Values are only written out; anything set here is discarded.
	 */
	public void setProperty(int arg0, Object arg1)
	{
	}

	@SuppressWarnings("rawtypes")
	public void getPropertyInfo(int propertyIndex, Hashtable arg1, PropertyInfo info)
	{
		// Index 5 is typed as RecieptReqError so it is written as a nested object; every other
		// index is written as a string.
		info.type = propertyIndex == 5 ? RecieptReqError.class : PropertyInfo.STRING_CLASS;
		info.name = NAMES[propertyIndex];
		info.namespace = "http://ezlinkwebservices.com/service/Reciept/request";
	}

	public String getInnerText()
	{
		return null;
	}

	public void setInnerText(String s)
	{
	}
}
