/*
 * Holds the common header of a SOAP response as nine strings, filled once by the SoapObject
 * constructor and read back through the ksoap2 KvmSerializable indexed accessors. The constructor
 * looks up each element by name and copies it only when it is present and is either a
 * SoapPrimitive or a String; anything else leaves the field null. getProperty and getPropertyInfo
 * share one index order, 0 for DestinationType through 8 for Signature, so ksoap2 pairs each value
 * with its element name by index. setProperty stores nothing, so the indexed path cannot change
 * the object.
 */
package com.priviro.my_talritix_mobile.ws;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

/**
 * The public fields are the only storage and get no conversion or validation, so codes and the
 * date-time stay as the text the service sent.
 */
public class FT02Q_OutputCommon implements KvmSerializable {

    public String destinationType;
    public String destinationID;
    public String securityLevel;
    public String dateTime;
    public String responseCode;
    public String responseCodeDesc;
    public String encryptionAlgorithm;
    public String keyName;
    public String signature;


    public FT02Q_OutputCommon() {
    }

    /**
     * A null soap gives an object with every field null, the same as the no-argument constructor.
     * Each block below follows one pattern: hasProperty guards getProperty so that a missing
     * element is skipped, and then the value's type decides how it is copied. Blocks are
     * independent, so a response with only some elements yields a partly filled object rather than
     * an error.
     */
    public FT02Q_OutputCommon(SoapObject soap) {
        if (soap != null) {

            if (soap.hasProperty("DestinationType")){
                Object obj = soap.getProperty("DestinationType");
                // The test is an exact class match, so a subclass of SoapPrimitive does not match
                // here and, not being a String either, leaves the field null. For a match the
                // field takes the primitive's text, e.g. an element DestinationType with text X
                // gives destinationType "X".
                if (obj != null && obj.getClass().equals(SoapPrimitive.class) ) {
                    SoapPrimitive j = (SoapPrimitive) obj;
                    this.destinationType = j.toString();
                }
                else if (obj!= null && obj instanceof String){
                    this.destinationType = (String) obj;
                }
            }

            if (soap.hasProperty("DestinationID")){
                Object obj = soap.getProperty("DestinationID");
                if (obj != null && obj.getClass().equals(SoapPrimitive.class) ) {
                    SoapPrimitive j = (SoapPrimitive) obj;
                    this.destinationID = j.toString();
                }
                else if (obj!= null && obj instanceof String){
                    this.destinationID = (String) obj;
                }
            }

            if (soap.hasProperty("SecurityLevel")){
                Object obj = soap.getProperty("SecurityLevel");
                if (obj != null && obj.getClass().equals(SoapPrimitive.class) ) {
                    SoapPrimitive j = (SoapPrimitive) obj;
                    this.securityLevel = j.toString();
                }
                else if (obj!= null && obj instanceof String){
                    this.securityLevel = (String) obj;
                }
            }

            if (soap.hasProperty("DateTime")){
                Object obj = soap.getProperty("DateTime");
                if (obj != null && obj.getClass().equals(SoapPrimitive.class) ) {
                    SoapPrimitive j = (SoapPrimitive) obj;
                    this.dateTime = j.toString();
                }
                else if (obj!= null && obj instanceof String){
                    this.dateTime = (String) obj;
                }
            }

            // ResponseCode and ResponseCodeDesc are stored as text only; nothing in this class
            // reads them, so callers must check the code themselves and allow for null when the
            // element is absent.
            if (soap.hasProperty("ResponseCode")){
                Object obj = soap.getProperty("ResponseCode");
                if (obj != null && obj.getClass().equals(SoapPrimitive.class) ) {
                    SoapPrimitive j = (SoapPrimitive) obj;
                    this.responseCode = j.toString();
                }
                else if (obj!= null && obj instanceof String){
                    this.responseCode = (String) obj;
                }
            }

            if (soap.hasProperty("ResponseCodeDesc")){
                Object obj = soap.getProperty("ResponseCodeDesc");
                if (obj != null && obj.getClass().equals(SoapPrimitive.class) ) {
                    SoapPrimitive j = (SoapPrimitive) obj;
                    this.responseCodeDesc = j.toString();
                }
                else if (obj!= null && obj instanceof String){
                    this.responseCodeDesc = (String) obj;
                }
            }

            if (soap.hasProperty("EncryptionAlgorithm")){
                Object obj = soap.getProperty("EncryptionAlgorithm");
                if (obj != null && obj.getClass().equals(SoapPrimitive.class) ) {
                    SoapPrimitive j = (SoapPrimitive) obj;
                    this.encryptionAlgorithm = j.toString();
                }
                else if (obj!= null && obj instanceof String){
                    this.encryptionAlgorithm = (String) obj;
                }
            }

            if (soap.hasProperty("KeyName")) {
                Object obj = soap.getProperty("KeyName");
                if (obj != null && obj.getClass().equals(SoapPrimitive.class)) {
                    SoapPrimitive j = (SoapPrimitive) obj;
                    this.keyName = j.toString();
                } else if (obj != null && obj instanceof String) {
                    this.keyName = (String) obj;
                }
            }

            if (soap.hasProperty("Signature")) {
                Object obj = soap.getProperty("Signature");
                if (obj != null && obj.getClass().equals(SoapPrimitive.class)) {
                    SoapPrimitive j = (SoapPrimitive) obj;
                    this.signature = j.toString();
                } else if (obj != null && obj instanceof String) {
                    this.signature = (String) obj;
                }
            }

        }
    }

    /**
     * The index order must match getPropertyInfo, because ksoap2 pairs the value at index i with
     * the name set for i. Any index outside 0 to 8 matches no case and returns the initial null.
     */
    public Object getProperty(int propertyIndex) {
        Object obj = null;
        switch (propertyIndex) {
            case 0:
                obj = this.destinationType;
                break;
            case 1:
                obj = destinationID;
                break;
            case 2:
                obj = securityLevel;
                break;
            case 3:
                obj = dateTime;
                break;
            case 4:
                obj = responseCode;
                break;
            case 5:
                obj = responseCodeDesc;
                break;
            case 6:
                obj = encryptionAlgorithm;
                break;
            case 7:
                obj = keyName;
                break;
            case 8:
                obj = signature;
                break;
        }
        return obj;
    }

    @Override
    public int getPropertyCount() {
        // Must equal the number of cases in getProperty and getPropertyInfo; raising it without
        // adding cases would yield a null value and a PropertyInfo with no name set for the extra
        // index.
        return 9;
    }

    /**
     * Every entry is typed STRING_CLASS to match the String fields. The names are case-sensitive
     * element names and must match the service's spelling, e.g. DestinationID here ends in capital
     * ID, unlike DestinationId in the request classes. The Hashtable argument is not read, and an
     * index past 8 leaves info as it was passed in.
     */
    @Override
    public void getPropertyInfo(int index, @SuppressWarnings("rawtypes") Hashtable arg1, PropertyInfo info) {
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
     * Both arguments are ignored; only the SoapObject constructor or direct assignment to the
     * public fields sets values.
     */
    @SuppressWarnings("unchecked")
    @Override
    public void setProperty(int arg0, Object arg1) {
        // Response object: values are only read from the SoapObject constructor.
    }

}
