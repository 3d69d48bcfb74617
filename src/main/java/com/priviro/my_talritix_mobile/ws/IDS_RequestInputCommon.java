/*
 * Carries the ten common header fields of an outgoing SOAP request, set through the constructor,
 * setProperty or the public fields and read by ksoap2 through the KvmSerializable indexed methods.
 * getProperty, setProperty and getPropertyInfo share one index order, 0 for Version through 9 for
 * Signature, which fixes the order and names of the child elements. Every value is a String and
 * the class formats nothing itself, so dateTime and signature must already be in the form the
 * service expects when the request is built.
 */
package com.priviro.my_talritix_mobile.ws;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

public class IDS_RequestInputCommon implements KvmSerializable {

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

    public IDS_RequestInputCommon() {
    }

    /**
     * Arguments come in the same order as the property indexes, 0 for version through 9 for
     * signature, and are stored without checks; a null argument leaves that field null.
     */
    public IDS_RequestInputCommon(String version, String securityLevel, String sourceType, String sourceId,
                                  String destinationType, String destinationId, String dateTime,
                                  String encryptionAlgorithm, String keyName, String signature) {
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

    /**
     * Returns the field for the index; for anything outside 0 to 9 no case matches and the initial
     * null is returned.
     */
    public Object getProperty(int propertyIndex) {
        Object obj = null;
        switch (propertyIndex) {
            case 0:
                obj = this.version;
                break;
            case 1:
                obj = securityLevel;
                break;
            case 2:
                obj = sourceType;
                break;
            case 3:
                obj = sourceId;
                break;
            case 4:
                obj = destinationType;
                break;
            case 5:
                obj = destinationId;
                break;
            case 6:
                obj = dateTime;
                break;
            case 7:
                obj = encryptionAlgorithm;
                break;
            case 8:
                obj = keyName;
                break;
            case 9:
                obj = signature;
            break;
        }
        return obj;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void setProperty(int propertyIndex, Object value) {
        switch (propertyIndex) {
            case 0:
                this.version = value.toString();
                break;
            case 1:
                this.securityLevel = value.toString();
                break;
            case 2:
                this.sourceType = value.toString();
                break;
            case 3:
                this.sourceId = value.toString();
                break;
            case 4:
                this.destinationType = value.toString();
                break;
            case 5:
                this.destinationId = value.toString();
                break;
            case 6:
                this.dateTime = value.toString();
                break;
            case 7:
                this.encryptionAlgorithm = value.toString();
                break;
            case 8:
                this.keyName = value.toString();
                break;
            case 9:
                this.signature = value.toString();
            break;
        }
    }

    @Override
    public int getPropertyCount() {
        // Ten, matching cases 0 to 9 in all three switches; all four must change together.
        return 10;
    }

    /**
     * All entries are typed STRING_CLASS. The names become case-sensitive element names, e.g.
     * SourceId and DestinationId end in a lower-case d. The Hashtable argument is not read, and an
     * index outside 0 to 9 leaves info as passed in.
     */
    @Override
    public void getPropertyInfo(int index, @SuppressWarnings("rawtypes") Hashtable arg1, PropertyInfo info) {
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


}
