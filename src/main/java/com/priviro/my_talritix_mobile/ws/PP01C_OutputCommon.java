/*
 * Holds nine string values read from a SOAP response. Fields are filled either by direct
 * assignment or by the SoapObject constructor, which looks each value up by element name, so the
 * order of elements in the response does not matter. setProperty discards whatever it is given.
 * The index table in getProperty, getPropertyInfo and getPropertyCount (0 to 8) lets the object be
 * written out or read by index.
 */
package com.priviro.my_talritix_mobile.ws;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

public class PP01C_OutputCommon implements KvmSerializable {
	// String to Serialization
	public String destinationType;
	public String destinationID;
	public String securityLevel;
	public String dateTime;
	public String responseCode;
	public String responseCodeDesc;
	public String encryptionAlgorithm;
	public String keyName;
	public String signature;

	public PP01C_OutputCommon() {
	}

	/**
	 * A null argument returns at once, leaving all nine fields null.
	 */
	public PP01C_OutputCommon(SoapObject pPropertyObject) {
		if (pPropertyObject == null) {
			return;
		}
		// Every block below follows one pattern. A missing element leaves its field null, and a
		// value whose class is exactly SoapPrimitive becomes text through toString. A plain String
		// is used as is, and anything else, such as a nested SoapObject or a SoapPrimitive
		// subclass, leaves the field unset.
		Object obj;
		// DestinationType
		if (pPropertyObject.hasProperty("DestinationType")) {
			obj = (Object) pPropertyObject.getProperty("DestinationType");
			// For example, a DestinationType element with the text 01 arrives as a SoapPrimitive,
			// so destinationType becomes the string 01.
			if (obj != null && obj.getClass().equals(SoapPrimitive.class)) {
				SoapPrimitive j = (SoapPrimitive) obj;
				destinationType = j.toString();
			} else if (obj != null && obj instanceof String) {
				destinationType = (String) obj;
			}
		}
		// DestinationID
		if (pPropertyObject.hasProperty("DestinationID")) {
			// The name is matched as DestinationID with uppercase ID, and the field keeps that
			// spelling too.
			obj = (Object) pPropertyObject.getProperty("DestinationID");
			if (obj != null && obj.getClass().equals(SoapPrimitive.class)) {
				SoapPrimitive j = (SoapPrimitive) obj;
				destinationID = j.toString();
			} else if (obj != null && obj instanceof String) {
				destinationID = (String) obj;
			}
		}
		// SecurityLevel
		if (pPropertyObject.hasProperty("SecurityLevel")) {
			obj = (Object) pPropertyObject.getProperty("SecurityLevel");
			if (obj != null && obj.getClass().equals(SoapPrimitive.class)) {
				SoapPrimitive j = (SoapPrimitive) obj;
				securityLevel = j.toString();
			} else if (obj != null && obj instanceof String) {
				securityLevel = (String) obj;
			}
		}
		// DateTime
		if (pPropertyObject.hasProperty("DateTime")) {
			obj = (Object) pPropertyObject.getProperty("DateTime");
			if (obj != null && obj.getClass().equals(SoapPrimitive.class)) {
				SoapPrimitive j = (SoapPrimitive) obj;
				dateTime = j.toString();
			} else if (obj != null && obj instanceof String) {
				dateTime = (String) obj;
			}
		}
		// ResponseCode
		if (pPropertyObject.hasProperty("ResponseCode")) {
			// ResponseCode and ResponseCodeDesc are read the same way as the other elements;
			// neither value is checked or interpreted in this class.
			obj = (Object) pPropertyObject.getProperty("ResponseCode");
			if (obj != null && obj.getClass().equals(SoapPrimitive.class)) {
				SoapPrimitive j = (SoapPrimitive) obj;
				responseCode = j.toString();
			} else if (obj != null && obj instanceof String) {
				responseCode = (String) obj;
			}
		}
		// ResponseCodeDesc
		if (pPropertyObject.hasProperty("ResponseCodeDesc")) {
			obj = (Object) pPropertyObject.getProperty("ResponseCodeDesc");
			if (obj != null && obj.getClass().equals(SoapPrimitive.class)) {
				SoapPrimitive j = (SoapPrimitive) obj;
				responseCodeDesc = j.toString();
			} else if (obj != null && obj instanceof String) {
				responseCodeDesc = (String) obj;
			}
		}
		// EncryptionAlgorithm
		if (pPropertyObject.hasProperty("EncryptionAlgorithm")) {
			obj = (Object) pPropertyObject.getProperty("EncryptionAlgorithm");
			if (obj != null && obj.getClass().equals(SoapPrimitive.class)) {
				SoapPrimitive j = (SoapPrimitive) obj;
				encryptionAlgorithm = j.toString();
			} else if (obj != null && obj instanceof String) {
				encryptionAlgorithm = (String) obj;
			}
		}
		// KeyName
		if (pPropertyObject.hasProperty("KeyName")) {
			obj = (Object) pPropertyObject.getProperty("KeyName");
			if (obj != null && obj.getClass().equals(SoapPrimitive.class)) {
				SoapPrimitive j = (SoapPrimitive) obj;
				keyName = j.toString();
			} else if (obj != null && obj instanceof String) {
				keyName = (String) obj;
			}
		}
		// Signature
		if (pPropertyObject.hasProperty("Signature")) {
			obj = (Object) pPropertyObject.getProperty("Signature");
			if (obj != null && obj.getClass().equals(SoapPrimitive.class)) {
				SoapPrimitive j = (SoapPrimitive) obj;
				signature = j.toString();
			} else if (obj != null && obj instanceof String) {
				signature = (String) obj;
			}
		}
	}

	@Override
	public Object getProperty(int arg0) {
		// Indexes follow the constructor's reading order, from 0 for destinationType to 8 for
		// signature; any other index returns null.
		switch (arg0) {
		case 0:
			return destinationType;
		case 1:
			return destinationID;
		case 2:
			return securityLevel;
		case 3:
			return dateTime;
		case 4:
			return responseCode;
		case 5:
			return responseCodeDesc;
		case 6:
			return encryptionAlgorithm;
		case 7:
			return keyName;
		case 8:
			return signature;
		}
		return null;
	}

	@Override
	public int getPropertyCount() {
		// Nine matches the cases in getProperty and getPropertyInfo.
		return 9;
	}

	@Override
	public void getPropertyInfo(int index, Hashtable arg1, PropertyInfo info) {
		// These names are the same strings the constructor looks up, so renaming one here without
		// changing the constructor would make output and input disagree.
		switch (index) {
		case 0:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "DestinationType";
			break;
		case 1:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "DestinationID";
			break;
		case 2:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "SecurityLevel";
			break;
		case 3:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "DateTime";
			break;
		case 4:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "ResponseCode";
			break;
		case 5:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "ResponseCodeDesc";
			break;
		case 6:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "EncryptionAlgorithm";
			break;
		case 7:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "KeyName";
			break;
		case 8:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "Signature";
			break;
		}
	}

	/**
	 * Ignores both arguments, so ksoap2 filling this object by index stores nothing; values arrive
	 * only through the SoapObject constructor or direct field assignment.
	 */
	@Override
	public void setProperty(int arg0, Object arg1) {
		// Not used
	}
}
