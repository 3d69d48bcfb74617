/*
 * Holds the ten header values of a message and converts them between ksoap2 SOAP objects and plain
 * Java fields. The constructor that takes a parsed object copies each named child property into
 * the public field of the same name. It accepts either a SoapPrimitive, whose text is used, or a
 * value already of the field's type. Properties that are missing leave the field at its default.
 * For writing, getPropertyCount, getProperty and getPropertyInfo describe the same fields by index
 * 0 to 9, so all three must keep the same order. The version enum goes out as its text.
 */
package com.evlabex.talritix.webservice.tranxHistory;

import java.util.Hashtable;
import com.evlabex.talritix.webservice.receipt.ExtendedSoapSerializationEnvelope;

import wc.org.ksoap2.serialization.AttributeContainer;
import wc.org.ksoap2.serialization.KvmSerializable;
import wc.org.ksoap2.serialization.PropertyInfo;
import wc.org.ksoap2.serialization.SoapObject;
import wc.org.ksoap2.serialization.SoapPrimitive;

/**
 * Extends AttributeContainer so it can carry XML attributes, and implements KvmSerializable so a
 * ksoap2 envelope can walk its fields by index when writing.
 */
public  class HTIEZLING_WS_HEADER_1 extends AttributeContainer implements KvmSerializable
{
	// <summary>
	// Default constructor for HTIEZLING_WS_HEADER_1
	// </summary>
	public HTIEZLING_WS_HEADER_1()
	{
	}

	// <summary>
	// Creates instance from SoapObject
	// </summary>
	// <param name="paramObj">The Soap Object.</param>
	// <param name="envelope">The Serialization Envelope</param>
	public HTIEZLING_WS_HEADER_1(Object paramObj, ExtendedSoapSerializationEnvelope envelope)
	{
		// A null input leaves every field at its declared default: VERSION is _1_x002E_0 and all
		// strings are null.
		if (paramObj == null)
			return;
		// this is the container
		AttributeContainer inObj = (AttributeContainer) paramObj;
		// Throws ClassCastException if the input is not a SoapObject, for example a bare
		// SoapPrimitive.
		SoapObject soapObject = (SoapObject) inObj;

		Object obj = null;

		// Each property is read only when present. A header without VERSION keeps the _1_x002E_0
		// default instead of becoming null.
		if (soapObject.hasProperty("VERSION"))
		{
			// read Object - Check the type

			obj = soapObject.getProperty("VERSION");
			// The check compares the exact class, so a subclass of SoapPrimitive does not match
			// here. It falls through to the instanceof branch and is then ignored.
			if (obj != null && obj.getClass().equals(SoapPrimitive.class))
			{
				SoapPrimitive j = (SoapPrimitive) obj;

				if (j.toString() != null)
				{
					// The wire text is mapped back to an enum constant. What fromString does with
					// unknown text is decided in HTIEnums, not here.
					VERSION = HTIEnums.VERSION_1.fromString(j.toString());
				}

			}
			else if (obj != null && obj instanceof HTIEnums.VERSION_1)
			{
				// Covers an envelope that has already deserialized the element into the enum type,
				// for instance through a registered mapping.
				VERSION = (HTIEnums.VERSION_1)obj;
			}
		}

		// Clears the previous property's value before the next lookup. The same read pattern of
		// text from a SoapPrimitive or a direct String then repeats for the nine string fields.
		obj = null;
		if (soapObject.hasProperty("SOURCETYPE"))
		{
			// read String - Check the type
			obj = soapObject.getProperty("SOURCETYPE");
			if (obj != null && obj.getClass().equals(SoapPrimitive.class))
			{
				SoapPrimitive j = (SoapPrimitive)obj;
				// A present but non-primitive, non-String value, such as a nested SoapObject,
				// leaves the field unchanged.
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
	// VERSION of type HTIEnums.VERSION_1
	// </summary>
	public HTIEnums.VERSION_1 VERSION = HTIEnums.VERSION_1._1_x002E_0;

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

	//region KvmSerializable
	//Get property.
	@Override
	public Object getProperty(int propertyIndex)
	{
		// Index order is 0 VERSION, 1 SOURCETYPE, 2 SOURCEID, 3 DATETIME, 4 IPADDRESS, 5
		// SECURITYLEVEL, 6 SIGNATURE, 7 ENCRYPTIONCRYPTOGRAM, 8 ACCESSCODE, 9 STATUS. For index 0
		// a set enum is sent as its toString text, and a null one returns SoapPrimitive.NullSkip.
		// Any index outside 0 to 9, such as 10, yields null.
		return (propertyIndex == 0) ? (VERSION != null) ? VERSION.toString() : SoapPrimitive.NullSkip : (propertyIndex == 1) ? SOURCETYPE : (propertyIndex == 2) ? SOURCEID : (propertyIndex == 3) ? DATETIME : (propertyIndex == 4) ? IPADDRESS : (propertyIndex == 5) ? SECURITYLEVEL : (propertyIndex == 6) ? SIGNATURE : (propertyIndex == 7) ? ENCRYPTIONCRYPTOGRAM : (propertyIndex == 8) ? ACCESSCODE : (propertyIndex == 9) ? STATUS : null;
	}
	//Get Property Count.
	@Override
	public int getPropertyCount()
	{
		// Must equal the number of indexes handled by getProperty and getPropertyInfo. If it is
		// larger, the serializer asks for an index that has no name. If it is smaller, trailing
		// fields such as STATUS are never written.
		return 10;
	}
	//Get Property Info.
	@SuppressWarnings("rawtypes")
	@Override
	public void getPropertyInfo(int propertyIndex, Hashtable arg1, PropertyInfo info)
	{
		// Fills name, type and namespace for one index. An index outside 0 to 9 leaves info
		// untouched.
		if (propertyIndex == 0)
		{
			// VERSION is declared as a string even though the field is an enum, because
			// getProperty hands the serializer the enum's text.
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "VERSION";
			// Every field uses the same namespace, so the child elements are written in the
			// response namespace rather than inheriting the parent's.
			info.namespace= "http://ezlinkwebservices.com/service/Reciept/response";
		}
		if (propertyIndex == 1)
		{
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "SOURCETYPE";
			info.namespace= "http://ezlinkwebservices.com/service/Reciept/response";
		}
		if (propertyIndex == 2)
		{
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "SOURCEID";
			info.namespace= "http://ezlinkwebservices.com/service/Reciept/response";
		}
		if (propertyIndex == 3)
		{
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "DATETIME";
			info.namespace= "http://ezlinkwebservices.com/service/Reciept/response";
		}
		if (propertyIndex == 4)
		{
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "IPADDRESS";
			info.namespace= "http://ezlinkwebservices.com/service/Reciept/response";
		}
		if (propertyIndex == 5)
		{
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "SECURITYLEVEL";
			info.namespace= "http://ezlinkwebservices.com/service/Reciept/response";
		}
		if (propertyIndex == 6)
		{
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "SIGNATURE";
			info.namespace= "http://ezlinkwebservices.com/service/Reciept/response";
		}
		if (propertyIndex == 7)
		{
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "ENCRYPTIONCRYPTOGRAM";
			info.namespace= "http://ezlinkwebservices.com/service/Reciept/response";
		}
		if (propertyIndex == 8)
		{
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "ACCESSCODE";
			info.namespace= "http://ezlinkwebservices.com/service/Reciept/response";
		}
		if (propertyIndex == 9)
		{
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "STATUS";
			info.namespace= "http://ezlinkwebservices.com/service/Reciept/response";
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
		return null;
	}

	@Override
	public void setInnerText(String arg0) {
	}
}
