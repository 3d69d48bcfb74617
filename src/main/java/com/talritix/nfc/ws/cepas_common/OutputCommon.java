/*
 * Holds nine reply header strings that ksoap2 reads and writes by index. Names and order are the
 * same as the first nine properties of APIResponse, without APDU and InitDateTime.
 * getPropertyCount, the three switches and the list of fields must change together, and register
 * maps the OutputCommon element in the shared namespace to this class.
 */
package com.talritix.nfc.ws.cepas_common;

import java.util.Hashtable;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapSerializationEnvelope;

public class OutputCommon extends BaseObject {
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
     * Once registered, an OutputCommon element in NAMESPACE is parsed into this class.
     */
    public void register(SoapSerializationEnvelope envelope) {
        envelope.addMapping(NAMESPACE, "OutputCommon", this.getClass());
    }

    /**
     * For example, index 5 returns ResponseCodeDesc; any index outside 0 to 8 returns null.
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
        }
        return returnObject;
    }

    /**
     * Nine properties, at indexes 0 to 8.
     */
    public int getPropertyCount() {
        return 9;
    }

    /**
     * Every field is typed as String, so a null field is described the same as a set one.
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
        }
    }

    /**
     * Values must be Strings or null, since another type throws ClassCastException; an unknown
     * index changes nothing.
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
        }
    }
}
