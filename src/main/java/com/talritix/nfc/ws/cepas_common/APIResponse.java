/*
 * Carries the eleven string fields of the service's reply and lets ksoap2 read and write them by
 * index. While parsing, ksoap2 creates this class for the mapped APIResponse element and matches
 * each child element by the names given in getPropertyInfo, then stores its value through
 * setProperty. getProperty and getPropertyCount serve the writing direction. The index order
 * differs from APIRequest, for example DestinationType is index 0 here.
 */
package com.talritix.nfc.ws.cepas_common;

import java.util.Hashtable;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapSerializationEnvelope;

public class APIResponse extends BaseObject {
    public String DestinationType;
    public String DestinationID;
    public String SecurityLevel;
    public String DateTime;
    public String ResponseCode;
    public String ResponseCodeDesc;
    public String EncryptionAlgorithm;
    public String KeyName;
    public String Signature;
    /**
     * Index 9; the value arrives as a string, and this class does no decoding of it.
     */
    public String APDU;
    public String InitDateTime;

    /**
     * EZL_CEPAS_SERVICEResponse.register calls this, so a nested reply element with this name is
     * parsed into an APIResponse.
     */
    public void register(SoapSerializationEnvelope envelope) {
        envelope.addMapping(NAMESPACE, "APIResponse", this.getClass());
    }

    /**
     * Indexes 0 to 10 select a field, for example 4 gives ResponseCode; any other index returns
     * null.
     */
    public Object getProperty(int inIndex) {
        Object returnObject = null;
        switch (inIndex) {
            case 0:
                returnObject = DestinationType;
                break;
            case 1:
                returnObject = DestinationID;
                break;
            case 2:
                returnObject = SecurityLevel;
                break;
            case 3:
                returnObject = DateTime;
                break;
            case 4:
                returnObject = ResponseCode;
                break;
            case 5:
                returnObject = ResponseCodeDesc;
                break;
            case 6:
                returnObject = EncryptionAlgorithm;
                break;
            case 7:
                returnObject = KeyName;
                break;
            case 8:
                returnObject = Signature;
                break;
            case 9:
                returnObject = APDU;
                break;
            case 10:
                returnObject = InitDateTime;
                break;
        }
        return returnObject;
    }

    /**
     * Equals the top index 10 plus one; the serializer and the parser loop over exactly this many
     * properties.
     */
    public int getPropertyCount() {
        return 11;
    }

    /**
     * Every property is typed as String, whatever the field's value, so a null field is fine. An
     * unknown index leaves info unchanged.
     */
    public void getPropertyInfo(int index, @SuppressWarnings("rawtypes") Hashtable properties, PropertyInfo info) {
        switch (index) {
            case 0:
                info.name = "DestinationType";
                info.type = PropertyInfo.STRING_CLASS;
                break;
            case 1:
                info.name = "DestinationID";
                info.type = PropertyInfo.STRING_CLASS;
                break;
            case 2:
                info.name = "SecurityLevel";
                info.type = PropertyInfo.STRING_CLASS;
                break;
            case 3:
                info.name = "DateTime";
                info.type = PropertyInfo.STRING_CLASS;
                break;
            case 4:
                info.name = "ResponseCode";
                info.type = PropertyInfo.STRING_CLASS;
                break;
            case 5:
                info.name = "ResponseCodeDesc";
                info.type = PropertyInfo.STRING_CLASS;
                break;
            case 6:
                info.name = "EncryptionAlgorithm";
                info.type = PropertyInfo.STRING_CLASS;
                break;
            case 7:
                info.name = "KeyName";
                info.type = PropertyInfo.STRING_CLASS;
                break;
            case 8:
                info.name = "Signature";
                info.type = PropertyInfo.STRING_CLASS;
                break;
            case 9:
                info.name = "APDU";
                info.type = PropertyInfo.STRING_CLASS;
                break;
            case 10:
                info.name = "InitDateTime";
                info.type = PropertyInfo.STRING_CLASS;
                break;
        }
    }

    /**
     * Called while parsing with the index whose name matched the element. The value must be a
     * String or null, since any other type throws ClassCastException, and an unknown index is
     * ignored.
     */
    public void setProperty(int index, Object value) {
        switch (index) {
            case 0:
                DestinationType = (String) value;
                break;
            case 1:
                DestinationID = (String) value;
                break;
            case 2:
                SecurityLevel = (String) value;
                break;
            case 3:
                DateTime = (String) value;
                break;
            case 4:
                ResponseCode = (String) value;
                break;
            case 5:
                ResponseCodeDesc = (String) value;
                break;
            case 6:
                EncryptionAlgorithm = (String) value;
                break;
            case 7:
                KeyName = (String) value;
                break;
            case 8:
                Signature = (String) value;
                break;
            case 9:
                APDU = (String) value;
                break;
            case 10:
                InitDateTime = (String) value;
                break;
        }
    }
}
