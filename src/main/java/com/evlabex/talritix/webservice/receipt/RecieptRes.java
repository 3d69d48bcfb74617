/*
 * Holds the five text fields of a receipt service response, fills them from a parsed SOAP reply,
 * and exposes them to the ksoap2 serializer by index. The two-argument constructor copies each
 * named property it finds, taking the text of a SoapPrimitive or a plain String. getProperty,
 * getPropertyInfo and getPropertyCount must all describe the same fields in the same order,
 * indices 0 to 4, because the serializer pairs each value with its name and type by that index.
 */
package com.evlabex.talritix.webservice.receipt;

import java.util.Hashtable;

import wc.org.ksoap2.serialization.AttributeContainer;
import wc.org.ksoap2.serialization.KvmSerializable;
import wc.org.ksoap2.serialization.PropertyInfo;
import wc.org.ksoap2.serialization.SoapObject;
import wc.org.ksoap2.serialization.SoapPrimitive;

public class RecieptRes extends AttributeContainer implements KvmSerializable
{
	public String ORDERNO;
	public String MERCHANTREFNO;
	public String CAN;
	public String STATUSCODE;
	public String STATUSDESC;
	
	
	public RecieptRes ()        
	{
	}
	
	/**
	 * The source must be a SoapObject, or the cast below throws ClassCastException. A null source
	 * leaves every field null. A property that is absent, null, or of another type also leaves its
	 * field null.
	 */
	public RecieptRes (Object source, ExtendedSoapSerializationEnvelope __envelope)
	{
		if (source != null)
		{
			AttributeContainer inObj = (AttributeContainer) source;
			SoapObject soapObject = (SoapObject)inObj;

			Object obj = null;

			if (soapObject.hasProperty("ORDERNO"))
			{
				obj = soapObject.getProperty("ORDERNO");
				// This is an exact class comparison, so a subclass of SoapPrimitive fails it, then
				// fails the String test too and is skipped.
				if (obj != null && ((Object)obj).getClass().equals(SoapPrimitive.class))
				{
					SoapPrimitive j =(SoapPrimitive) obj;
					if (j.toString() != null)
					{
						ORDERNO = j.toString();
					}
				}
				else if (obj!= null && obj instanceof String)
				{
					ORDERNO = (String) obj;
				}
			}

			if (soapObject.hasProperty("MERCHANTREFNO"))
			{
				obj = soapObject.getProperty("MERCHANTREFNO");
				if (obj != null && ((Object)obj).getClass().equals(SoapPrimitive.class))
				{
					SoapPrimitive j =(SoapPrimitive) obj;
					if (j.toString() != null)
					{
						MERCHANTREFNO = j.toString();
					}
				}
				else if (obj!= null && obj instanceof String)
				{
					MERCHANTREFNO = (String) obj;
				}
			}

			if (soapObject.hasProperty("CAN"))
			{
				obj = soapObject.getProperty("CAN");
				if (obj != null && ((Object)obj).getClass().equals(SoapPrimitive.class))
				{
					SoapPrimitive j =(SoapPrimitive) obj;
					if (j.toString() != null)
					{
						CAN = j.toString();
					}
				}
				else if (obj!= null && obj instanceof String)
				{
					CAN = (String) obj;
				}
			}

			if (soapObject.hasProperty("STATUSCODE"))
			{
				obj = soapObject.getProperty("STATUSCODE");
				if (obj != null && ((Object)obj).getClass().equals(SoapPrimitive.class))
				{
					SoapPrimitive j =(SoapPrimitive) obj;
					if (j.toString() != null)
					{
						STATUSCODE = j.toString();
					}
				}
				else if (obj!= null && obj instanceof String)
				{
					STATUSCODE = (String) obj;
				}
			}

			if (soapObject.hasProperty("STATUSDESC"))
			{
				obj = soapObject.getProperty("STATUSDESC");
				if (obj != null && ((Object)obj).getClass().equals(SoapPrimitive.class))
				{
					SoapPrimitive j =(SoapPrimitive) obj;
					if (j.toString() != null)
					{
						STATUSDESC = j.toString();
					}
				}
				else if (obj!= null && obj instanceof String)
				{
					STATUSDESC = (String) obj;
				}
			}
			
		}
	}

	/**
	 * Indices follow the order of getPropertyInfo: 0 ORDERNO, 1 MERCHANTREFNO, 2 CAN, 3
	 * STATUSCODE, 4 STATUSDESC. Any other index, including a negative one, returns null.
	 */
	public Object getProperty(int propertyIndex) 
	{
		if(propertyIndex==0)
		{
			return ORDERNO;
		}
		if(propertyIndex==1)
		{
			return MERCHANTREFNO;
		}
		if(propertyIndex==2)
		{
			return CAN;
		}
		if(propertyIndex==3)
		{
			return STATUSCODE;
		}
		if(propertyIndex==4)
		{
			return STATUSDESC;
		}
		return null;			
	}

	/**
	 * Must equal the number of indices handled by getProperty and getPropertyInfo, since the
	 * serializer asks for each index from 0 up to this count minus one.
	 */
	public int getPropertyCount() 
	{
		return 5;
	}

	public void setProperty(int arg0, Object arg1) 
	{
	}

	/**
	 * Gives each index the same field name as getProperty, the response namespace and a string
	 * type. An index outside 0 to 4 leaves info as the caller passed it, and the Hashtable
	 * argument is not read.
	 */
	@SuppressWarnings("rawtypes")
	public void getPropertyInfo(int propertyIndex, Hashtable arg1, PropertyInfo info) 
	{
		if(propertyIndex==0)
		{
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "ORDERNO";
			info.namespace= "http://ezlinkwebservices.com/service/Reciept/response";
		}
		if(propertyIndex==1)
		{
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "MERCHANTREFNO";
			info.namespace= "http://ezlinkwebservices.com/service/Reciept/response";
		}
		if(propertyIndex==2)
		{
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "CAN";
			info.namespace= "http://ezlinkwebservices.com/service/Reciept/response";
		}
		if(propertyIndex==3)
		{
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "STATUSCODE";
			info.namespace= "http://ezlinkwebservices.com/service/Reciept/response";
		}
		if(propertyIndex==4)
		{
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "STATUSDESC";
			info.namespace= "http://ezlinkwebservices.com/service/Reciept/response";
		}
	}
	
	/**
	 * Returns null because the element carries only child properties and no text of its own.
	 */
	public String getInnerText() {
		return null;
	}
	
	public void setInnerText(String s) {
	}
}
