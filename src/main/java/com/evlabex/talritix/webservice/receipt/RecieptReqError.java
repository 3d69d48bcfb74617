/*
 * Carries a receipt status code and description into the request body as a nested KvmSerializable
 * element. Both values are given at construction and are written as strings.
 */
package com.evlabex.talritix.webservice.receipt;

import java.util.Hashtable;

import wc.org.ksoap2.serialization.AttributeContainer;
import wc.org.ksoap2.serialization.KvmSerializable;
import wc.org.ksoap2.serialization.PropertyInfo;

/**
 * Status of the card's receipt, sent in the receipt request body.
 */
public class RecieptReqError extends AttributeContainer implements KvmSerializable
{
	public String STATUSCODE;
	public String STATUSDESC;

	public RecieptReqError(String code, String desc)
	{
		STATUSCODE = code;
		STATUSDESC = desc;
	}

	public Object getProperty(int propertyIndex)
	{
		// Index 0 is the code and index 1 the description; any other index gives null.
		return propertyIndex == 0 ? STATUSCODE : propertyIndex == 1 ? STATUSDESC : null;
	}

	public int getPropertyCount()
	{
		// Fixed at two, so the serializer only asks for indexes 0 and 1.
		return 2;
	}

	/**
	 * Values are only written out; setProperty discards them.
	 */
	public void setProperty(int arg0, Object arg1)
	{
	}

	@SuppressWarnings("rawtypes")
	public void getPropertyInfo(int propertyIndex, Hashtable arg1, PropertyInfo info)
	{
		info.type = PropertyInfo.STRING_CLASS;
		// Every index other than 0 is named STATUSDESC.
		info.name = propertyIndex == 0 ? "STATUSCODE" : "STATUSDESC";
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
