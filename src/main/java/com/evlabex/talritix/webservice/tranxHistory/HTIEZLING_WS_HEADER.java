package com.evlabex.talritix.webservice.tranxHistory;

import java.util.Hashtable;
import com.evlabex.talritix.webservice.receipt.ExtendedSoapSerializationEnvelope;

import wc.org.ksoap2.serialization.AttributeContainer;
import wc.org.ksoap2.serialization.KvmSerializable;
import wc.org.ksoap2.serialization.PropertyInfo;
import wc.org.ksoap2.serialization.SoapObject;
import wc.org.ksoap2.serialization.SoapPrimitive;

/**
 * Header block with ten child elements, written and read in a fixed index order from 0 to 9. The
 * field VERSION_2 travels under the element name "VERSION".
 */
public  class HTIEZLING_WS_HEADER extends AttributeContainer implements KvmSerializable  
{
	// <summary>
	// Default constructor for HTIEZLING_WS_HEADER
	// </summary>
	public HTIEZLING_WS_HEADER() 
	{
	}

	// <summary>
	// Creates instance from SoapObject
	// </summary>
	// <param name="paramObj">The Soap Object.</param>
	// <param name="envelope">The Serialization Envelope</param>
	public HTIEZLING_WS_HEADER(Object paramObj, ExtendedSoapSerializationEnvelope envelope) 
	{
		// A null source leaves every field at its default: VERSION_2 keeps its initial enum value
		// and the strings stay null.
		if (paramObj == null) {
			return;
		}
		
		// this is the container
		AttributeContainer inObj = (AttributeContainer) paramObj;
		// Throws ClassCastException when the object is not a SoapObject.
		SoapObject soapObject = (SoapObject) inObj;

		Object obj = null;
		// A missing property leaves the field at its default. Every block below follows the same
		// pattern.
		if (soapObject.hasProperty("VERSION"))
		{
			// read Object - Check the type


			obj = soapObject.getProperty("VERSION");
			// getClass().equals needs exactly SoapPrimitive, so a subclass of SoapPrimitive does
			// not take this branch.
			if (obj != null && obj.getClass().equals(SoapPrimitive.class))
			{
				SoapPrimitive j =(SoapPrimitive) obj;


				if (j.toString() != null)
				{

					// The element text is mapped to the enum through HTIEnums.VERSION.fromString.
					VERSION_2 = HTIEnums.VERSION.fromString(j.toString());

				}

			}
			else if (obj != null && obj instanceof HTIEnums.VERSION)
			{
				// A value that is already the enum is used directly.
				VERSION_2 = (HTIEnums.VERSION)obj;
			}
		}

		// Cleared so that a value from the previous property cannot reach the next check.
		obj = null;
		if (soapObject.hasProperty("SOURCETYPE"))
		{
			// read String - Check the type
			obj = soapObject.getProperty("SOURCETYPE");
			// Only a SoapPrimitive or a String is stored. Any other type, such as a nested
			// SoapObject, is ignored and the field stays null.
			if (obj != null && obj.getClass().equals(SoapPrimitive.class))
			{
				SoapPrimitive j = (SoapPrimitive)obj;
				if (j.toString() != null)
					SOURCETYPE = j.toString();
			}
			else if (obj != null && obj instanceof String)
			{
				SOURCETYPE = (String)obj;
			}
		}

		obj = null;
		if (soapObject.hasProperty("SOURCEID"))
		{
			// read String - Check the type
			obj = soapObject.getProperty("SOURCEID");
			if (obj != null && obj.getClass().equals(SoapPrimitive.class))
			{
				SoapPrimitive j = (SoapPrimitive)obj;
				if (j.toString() != null)
					SOURCEID = j.toString();
			}
			else if (obj != null && obj instanceof String)
			{
				SOURCEID = (String)obj;
			}
		}

		obj = null;
		if (soapObject.hasProperty("DATETIME"))
		{
			// read String - Check the type
			obj = soapObject.getProperty("DATETIME");

			if (obj != null && obj.getClass().equals(SoapPrimitive.class))
			{
				SoapPrimitive j = (SoapPrimitive)obj;
				if (j.toString() != null)
					DATETIME = j.toString();
			}
			else if (obj != null && obj instanceof String)
			{
				DATETIME = (String)obj;
			}
		}

		obj = null;
		if (soapObject.hasProperty("IPADDRESS"))
		{
			// read String - Check the type
			obj = soapObject.getProperty("IPADDRESS");
			if (obj != null && obj.getClass().equals(SoapPrimitive.class))
			{
				SoapPrimitive j = (SoapPrimitive)obj;
				if (j.toString() != null)
					IPADDRESS = j.toString();
			}
			else if (obj != null && obj instanceof String)
			{
				IPADDRESS = (String)obj;
			}
		}

		obj = null;
		if (soapObject.hasProperty("SECURITYLEVEL"))
		{
			// read String - Check the type
			obj = soapObject.getProperty("SECURITYLEVEL");
			if (obj != null && obj.getClass().equals(SoapPrimitive.class))
			{
				SoapPrimitive j = (SoapPrimitive)obj;
				if (j.toString() != null)
					SECURITYLEVEL = j.toString();
			}
			else if (obj != null && obj instanceof String)
			{
				SECURITYLEVEL = (String)obj;
			}
		}

		obj = null;
		if (soapObject.hasProperty("SIGNATURE"))
		{
			// read String - Check the type
			obj = soapObject.getProperty("SIGNATURE");
			if (obj != null && obj.getClass().equals(SoapPrimitive.class))
			{
				SoapPrimitive j = (SoapPrimitive)obj;
				if (j.toString() != null)
					SIGNATURE = j.toString();
			}
			else if (obj != null && obj instanceof String)
			{
				SIGNATURE = (String)obj;
			}
		}

		obj = null;
		if (soapObject.hasProperty("ENCRYPTIONCRYPTOGRAM"))
		{
			// read String - Check the type
			obj = soapObject.getProperty("ENCRYPTIONCRYPTOGRAM");
			if (obj != null && obj.getClass().equals(SoapPrimitive.class))
			{
				SoapPrimitive j = (SoapPrimitive)obj;
				if (j.toString() != null)
					ENCRYPTIONCRYPTOGRAM = j.toString();
			}
			else if (obj != null && obj instanceof String)
			{
				ENCRYPTIONCRYPTOGRAM = (String)obj;
			}
		}

		obj = null;
		if (soapObject.hasProperty("ACCESSCODE"))
		{
			// read String - Check the type
			obj = soapObject.getProperty("ACCESSCODE");
			if (obj != null && obj.getClass().equals(SoapPrimitive.class))
			{
				SoapPrimitive j = (SoapPrimitive)obj;
				if (j.toString() != null)
					ACCESSCODE = j.toString();
			}
			else if (obj != null && obj instanceof String)
			{
				ACCESSCODE = (String)obj;
			}
		}

		obj = null;
		if (soapObject.hasProperty("STATUS"))
		{
			// read String - Check the type


			obj = soapObject.getProperty("STATUS");


			if (obj != null && obj.getClass().equals(SoapPrimitive.class))
			{
				SoapPrimitive j = (SoapPrimitive)obj;


				if (j.toString() != null)
					STATUS = j.toString();



			}
			else if (obj != null && obj instanceof String)
			{
				STATUS = (String)obj;
			}
		}

	}


	// <summary>
	// VERSION of type HTIEnums.VERSION
	// </summary>
	public HTIEnums.VERSION VERSION_2 = HTIEnums.VERSION._1_x002E_0;

	// <summary>
	// SOURCETYPE of type String
	// </summary>
	public String SOURCETYPE;

	// <summary>
	// SOURCEID of type String
	// </summary>
	public String SOURCEID;

	// <summary>
	// DATETIME of type String
	// </summary>
	public String DATETIME;

	// <summary>
	// IPADDRESS of type String
	// </summary>
	public String IPADDRESS;

	// <summary>
	// SECURITYLEVEL of type String
	// </summary>
	public String SECURITYLEVEL;

	// <summary>
	// SIGNATURE of type String
	// </summary>
	public String SIGNATURE;

	// <summary>
	// ENCRYPTIONCRYPTOGRAM of type String
	// </summary>
	public String ENCRYPTIONCRYPTOGRAM;

	// <summary>
	// ACCESSCODE of type String
	// </summary>
	public String ACCESSCODE;

	// <summary>
	// STATUS of type String
	// </summary>
	public String STATUS;

	// <summary>
	// Creates instance from values passed in
	// </summary>
	// <param name="VERSION">VERSION of type HTIEnums.VERSION</param>
	// <param name="SOURCETYPE">SOURCETYPE of type String</param>
	// <param name="SOURCEID">SOURCEID of type String</param>
	// <param name="DATETIME">DATETIME of type String</param>
	// <param name="IPADDRESS">IPADDRESS of type String</param>
	// <param name="SECURITYLEVEL">SECURITYLEVEL of type String</param>
	// <param name="SIGNATURE">SIGNATURE of type String</param>
	// <param name="ENCRYPTIONCRYPTOGRAM">ENCRYPTIONCRYPTOGRAM of type String</param>
	// <param name="ACCESSCODE">ACCESSCODE of type String</param>
	// <param name="STATUS">STATUS of type String</param>
	public HTIEZLING_WS_HEADER(HTIEnums.VERSION VERSION, String SOURCETYPE, String SOURCEID, String DATETIME, String IPADDRESS, String SECURITYLEVEL, String SIGNATURE, String ENCRYPTIONCRYPTOGRAM, String ACCESSCODE, String STATUS) 
	{
		// VERSION may be passed as null, and getProperty then returns SoapPrimitive.NullSkip for
		// index 0 instead of a string.
		this.VERSION_2 = VERSION;
		this.SOURCETYPE = SOURCETYPE;
		this.SOURCEID = SOURCEID;
		this.DATETIME = DATETIME;
		this.IPADDRESS = IPADDRESS;
		this.SECURITYLEVEL = SECURITYLEVEL;
		this.SIGNATURE = SIGNATURE;
		this.ENCRYPTIONCRYPTOGRAM = ENCRYPTIONCRYPTOGRAM;
		this.ACCESSCODE = ACCESSCODE;
		this.STATUS = STATUS;
	}
	//region KvmSerializable
	//Get property.
	@Override
	public Object getProperty(int propertyIndex) 
	{
		// Index 0 sends the enum as text, or NullSkip when VERSION_2 is null. Indices 1 to 9
		// return the string fields, which may be null, and any other index gives null. This order
		// must match getPropertyInfo.
		return (propertyIndex == 0) ? (VERSION_2 != null) ? VERSION_2.toString() : SoapPrimitive.NullSkip : (propertyIndex == 1) ? SOURCETYPE : (propertyIndex == 2) ? SOURCEID : (propertyIndex == 3) ? DATETIME : (propertyIndex == 4) ? IPADDRESS : (propertyIndex == 5) ? SECURITYLEVEL : (propertyIndex == 6) ? SIGNATURE : (propertyIndex == 7) ? ENCRYPTIONCRYPTOGRAM : (propertyIndex == 8) ? ACCESSCODE : (propertyIndex == 9) ? STATUS : null;
	}
	//Get Property Count.
	@Override
	public int getPropertyCount() 
	{
		// Must equal the number of indices handled by getProperty and getPropertyInfo.
		return 10;
	}

	//Get Property Info.
	@SuppressWarnings("rawtypes")
	@Override
	public void getPropertyInfo(int propertyIndex, Hashtable arg1, PropertyInfo info)
	{
		// These are separate checks, not else-if, so an index outside 0 to 9 leaves info
		// unchanged. VERSION is typed as a string because getProperty sends its text form.
		if (propertyIndex == 0)
		{
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "VERSION";
			// All ten entries share the request namespace, while HTIEZLING_WS_HEADER_1 uses the
			// response namespace.
			info.namespace= "http://ezlinkwebservices.com/service/Reciept/request"; 
		}
		if (propertyIndex == 1)
		{
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "SOURCETYPE";
			info.namespace= "http://ezlinkwebservices.com/service/Reciept/request"; 
		}
		if (propertyIndex == 2)
		{
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "SOURCEID";
			info.namespace= "http://ezlinkwebservices.com/service/Reciept/request"; 
		}
		if (propertyIndex == 3)
		{
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "DATETIME";
			info.namespace= "http://ezlinkwebservices.com/service/Reciept/request"; 
		}
		if (propertyIndex == 4)
		{
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "IPADDRESS";
			info.namespace= "http://ezlinkwebservices.com/service/Reciept/request"; 
		}
		if (propertyIndex == 5)
		{
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "SECURITYLEVEL";
			info.namespace= "http://ezlinkwebservices.com/service/Reciept/request"; 
		}
		if (propertyIndex == 6)
		{
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "SIGNATURE";
			info.namespace= "http://ezlinkwebservices.com/service/Reciept/request"; 
		}
		if (propertyIndex == 7)
		{
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "ENCRYPTIONCRYPTOGRAM";
			info.namespace= "http://ezlinkwebservices.com/service/Reciept/request"; 
		}
		if (propertyIndex == 8)
		{
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "ACCESSCODE";
			info.namespace= "http://ezlinkwebservices.com/service/Reciept/request"; 
		}
		if (propertyIndex == 9)
		{
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "STATUS";
			info.namespace= "http://ezlinkwebservices.com/service/Reciept/request"; 
		}
	}
	//Set Property
	@Override
	public void setProperty(int propertyIndex, Object arg)
	{
	}
	//endregion


	@Override
	public String getInnerText() {
		// The header has no text content of its own, only child elements.
		return null;
	}

	@Override
	public void setInnerText(String arg0) {
	}
}
