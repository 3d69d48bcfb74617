/*
 * Holds the ten string header values of an FT02Q request and presents them to ksoap2 through
 * KvmSerializable, with the same element names and index order as FT01Q_InputCommon. During
 * serialization ksoap2 reads getPropertyCount, then for each index calls getPropertyInfo for the
 * name and type and getProperty for the value, so the switches must list fields in the same order.
 * setProperty fills the same slots when ksoap2 builds an object from parsed XML.
 */
package com.priviro.my_talritix_mobile.ws;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

public class FT02Q_InputCommon implements KvmSerializable{

	/**
	 * Fields are public and may be assigned directly after the no-argument constructor; any field
	 * left null is returned as null by getProperty.
	 */
	public String version;
	public String securityLevel;
	public String sourceType;
	public String sourceId;
	public String destinationType;
	public String destinationId;
	public String dateTime;
	public String encryptionAlgorithm;
	public String keyName;
	public String signature;

	public FT02Q_InputCommon(){
		
	}
	
	/**
	 * Parameters are taken in index order 0 to 9, so their positions decide which value lands in
	 * which element.
	 */
	public FT02Q_InputCommon(String version, String securityLevel, String sourceType, String sourceId,
			String destinationType, String destinationId, String dateTime,
			String encryptionAlgorithm, String keyName,String signature) {
		super();
		this.version = version;
		this.securityLevel = securityLevel;
		this.sourceType = sourceType;
		this.sourceId = sourceId;
		this.destinationType = destinationType;
		this.destinationId = destinationId;
		this.dateTime = dateTime;
		this.encryptionAlgorithm = encryptionAlgorithm;
		this.keyName = keyName;
		this.signature = signature; 
	}
	
	@Override
	public Object getProperty(int arg0) {
		// For example, index 4 returns destinationType, which getPropertyInfo names
		// DestinationType; indices outside 0 to 9 return null.
		switch (arg0) {
        case 0:
            return version;
        case 1:
            return securityLevel;
        case 2:
            return sourceType;
        case 3:
            return sourceId;
        case 4:
            return destinationType;
        case 5:
            return destinationId;
        case 6:
            return dateTime;
        case 7:
        	return encryptionAlgorithm;
        case 8:
        	return keyName;
        case 9:
        	return signature;
        default:
            break;
        }
        return null;
	}

	@Override
	public int getPropertyCount() {
		// ksoap2 visits exactly this many indices, so this count must match the number of cases in
		// each switch.
		return 10;
	}

	@Override
	public void getPropertyInfo(int index, Hashtable arg1, PropertyInfo info) {
		// All ten elements are strings. An index with no case leaves info unchanged, and the
		// Hashtable is not read.
		switch(index)
        {
        case 0:
        	info.type = PropertyInfo.STRING_CLASS;
            info.name = "Version";
            break;
        case 1:
        	info.type = PropertyInfo.STRING_CLASS;
            info.name = "SecurityLevel";
            break;
        case 2:
            info.type = PropertyInfo.STRING_CLASS;
            info.name = "SourceType";
            break;
        case 3:
	       	 info.type = PropertyInfo.STRING_CLASS;
	         info.name = "SourceId";
	         break;
        case 4:
            info.type = PropertyInfo.STRING_CLASS;
            info.name = "DestinationType";
            break;
        case 5:
       	 	info.type = PropertyInfo.STRING_CLASS;
            info.name = "DestinationId";
            break;
        case 6:
	       	 info.type = PropertyInfo.STRING_CLASS;
	         info.name = "DateTime";
	         break;
        case 7:
            info.type = PropertyInfo.STRING_CLASS;
            info.name = "EncryptionAlgorithm";
            break;
        case 8:
            info.type = PropertyInfo.STRING_CLASS;
            info.name = "KeyName";
            break;
        case 9:
            info.type = PropertyInfo.STRING_CLASS;
            info.name = "Signature";
            break;
        default:
            break;
        }
	}

	@Override
	public void setProperty(int arg0, Object arg1) {
        // Each case stores arg1.toString(), so arg1 must not be null; unmatched indices are
        // ignored without error.
        switch (arg0) {
        case 0:
           version = arg1.toString();
           break;
        case 1:
           securityLevel = arg1.toString();
           break;
        case 2:
           sourceType = arg1.toString();
           break;
        case 3:
           sourceId = arg1.toString();
           break;
        case 4:
           destinationType = arg1.toString();
           break;
        case 5:
            destinationId = arg1.toString();
            break;
        case 6:
       	 	dateTime = arg1.toString();
            break;
        case 7:
       	 	encryptionAlgorithm = arg1.toString();
            break;
        case 8:
       	 	keyName = arg1.toString();
            break;
        case 9:
       	 	signature = arg1.toString();
            break;
        default:
            break;
        }
	}

}
