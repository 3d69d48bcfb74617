/*
 * Holds ten request header strings and exposes them to ksoap2 by index. Names and index order are
 * the same as the first ten properties of APIRequest, from 0 Version to 9 Signature. The count and
 * the three switches must agree, and register maps the InputCommon element in the shared namespace
 * to this class.
 */
package com.talritix.nfc.ws.cepas_common;

import java.util.Hashtable;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapSerializationEnvelope;

public class InputCommon extends BaseObject {
    public String Version;
    public String SecurityLevel;
    public String SourceType;
    public String SourceID;
    public String DestinationType;
    public String DestinationID;
    public String DateTime;
    public String EncryptionAlgorithm;
    public String KeyName;
    public String Signature;

    /**
     * Once this mapping is registered, an InputCommon element in NAMESPACE is parsed into this
     * class.
     */
    public void register(SoapSerializationEnvelope envelope) {
        envelope.addMapping(NAMESPACE, "InputCommon", this.getClass());
    }

    /**
     * For example, index 8 returns KeyName; any index outside 0 to 9 returns null.
     */
    public Object getProperty(int inIndex) {
        Object returnObject = null;
        switch (inIndex) {
            case 0:
                returnObject = Version;
                break;
            case 1:
                returnObject = SecurityLevel;
                break;
            case 2:
                returnObject = SourceType;
                break;
            case 3:
                returnObject = SourceID;
                break;
            case 4:
                returnObject = DestinationType;
                break;
            case 5:
                returnObject = DestinationID;
                break;
            case 6:
                returnObject = DateTime;
                break;
            case 7:
                returnObject = EncryptionAlgorithm;
                break;
            case 8:
                returnObject = KeyName;
                break;
            case 9:
                returnObject = Signature;
                break;
        }
        return returnObject;
    }

    /**
     * Equals the top index 9 plus one; changing the set of fields means updating this value and
     * every switch.
     */
    public int getPropertyCount() {
        return 10;
    }

    /**
     * Takes each type from the field's runtime class, so all ten fields must be non-null before
     * serialization, or getClass throws NullPointerException. An unknown index leaves info
     * unchanged.
     */
    public void getPropertyInfo(int index, @SuppressWarnings("rawtypes") Hashtable properties, PropertyInfo info) {
        switch (index) {
            case 0:
                info.name = "Version";
                info.type = Version.getClass();
                break;
            case 1:
                info.name = "SecurityLevel";
                info.type = SecurityLevel.getClass();
                break;
            case 2:
                info.name = "SourceType";
                info.type = SourceType.getClass();
                break;
            case 3:
                info.name = "SourceID";
                info.type = SourceID.getClass();
                break;
            case 4:
                info.name = "DestinationType";
                info.type = DestinationType.getClass();
                break;
            case 5:
                info.name = "DestinationID";
                info.type = DestinationID.getClass();
                break;
            case 6:
                info.name = "DateTime";
                info.type = DateTime.getClass();
                break;
            case 7:
                info.name = "EncryptionAlgorithm";
                info.type = EncryptionAlgorithm.getClass();
                break;
            case 8:
                info.name = "KeyName";
                info.type = KeyName.getClass();
                break;
            case 9:
                info.name = "Signature";
                info.type = Signature.getClass();
                break;
        }
    }

    /**
     * A non-String value throws ClassCastException, null clears the field, and an unknown index is
     * ignored.
     */
    public void setProperty(int index, Object value) {
        switch (index) {
            case 0:
                Version = (String) value;
                break;
            case 1:
                SecurityLevel = (String) value;
                break;
            case 2:
                SourceType = (String) value;
                break;
            case 3:
                SourceID = (String) value;
                break;
            case 4:
                DestinationType = (String) value;
                break;
            case 5:
                DestinationID = (String) value;
                break;
            case 6:
                DateTime = (String) value;
                break;
            case 7:
                EncryptionAlgorithm = (String) value;
                break;
            case 8:
                KeyName = (String) value;
                break;
            case 9:
                Signature = (String) value;
                break;
        }
    }
}
