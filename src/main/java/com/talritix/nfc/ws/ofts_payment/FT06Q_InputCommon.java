/*
 * Holds the ten string header fields of an FT06Q request and exposes them to ksoap2 serialization
 * by position. getProperty, getPropertyInfo and setProperty share one index order, from 0 for
 * version through 9 for signature, and getPropertyCount caps that range at 10. To write the
 * object, the envelope takes each index's name and type from getPropertyInfo and its value from
 * getProperty. To parse one, it fills the fields through setProperty. register ties the element
 * name to this class so the envelope can map between the two.
 */
package com.talritix.nfc.ws.ofts_payment;

import com.talritix.nfc.ws.cepas_common.BaseObject;

import java.util.Hashtable;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapSerializationEnvelope;

public class FT06Q_InputCommon extends BaseObject {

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

    /**
     * No-argument constructor leaves every field null; ksoap2 needs it to create an instance
     * before filling it through setProperty.
     */
    public FT06Q_InputCommon() {
    }

    /**
     * Sets all ten fields in the same order as the property indexes; any argument may be null and
     * is stored as given.
     */
    public FT06Q_InputCommon(String version, String securityLevel,
    						 String sourceType,
    						 String sourceId,
    						 String destinationType,
    						 String destinationId,
    						 String dateTime,
    						 String encryptionAlgorithm,
    						 String keyName,
    						 String signature) {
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
  

    /**
     * Returns the field for an index from 0 to 9; any other index returns null rather than
     * throwing.
     */
    public Object getProperty(int index) {
        switch (index) {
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
        }
        return null;
    }

    /**
     * Must match the cases handled by the three switches, or the extra indexes would yield a null
     * value and no name.
     */
    public int getPropertyCount() {
        return 10;
    }

    /**
     * Each entry is a string whose element name starts with a capital letter, unlike the names in
     * FT06Q_InputData. An unknown index leaves info unchanged.
     */
    public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {
        switch (index) {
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
        }
    }

    /**
     * Stores value.toString() at the index, so value must not be null, or a NullPointerException
     * is thrown. A non-string object is kept as its text form, and unknown indexes are ignored.
     */
    public void setProperty(int index, Object value) {
        switch (index) {
            case 0:
                version = value.toString(); 
                break;
            case 1:
            	securityLevel = value.toString(); 
                break;
            case 2:
            	sourceType = value.toString(); 
                break;
            case 3:
            	sourceId = value.toString(); 
                break;
            case 4:
            	destinationType = value.toString(); 
                break;
            case 5:
            	destinationId = value.toString(); 
                break;
            case 6:
            	dateTime = value.toString(); 
                break;
            case 7:
            	encryptionAlgorithm = value.toString(); 
                break;
            case 8:
            	keyName = value.toString(); 
                break;
            case 9:
            	signature = value.toString(); 
                break;
		}
    }

    /**
     * Maps the FT06Q_InputCommon element name in the service namespace to this class, so a parsed
     * element of that name becomes an instance of it.
     */
    public void register(SoapSerializationEnvelope __envelope) {
        __envelope.addMapping("http://tempuri.org/", "FT06Q_InputCommon", getClass());
    }
}
