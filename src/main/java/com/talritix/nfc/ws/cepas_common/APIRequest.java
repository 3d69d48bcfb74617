/*
 * Holds the eighteen string fields of a request and exposes them to the ksoap2 serializer by
 * index. When writing, the serializer calls getPropertyCount and then, for each index from 0
 * upward, getPropertyInfo and getProperty, emitting one child element under the name set in
 * getPropertyInfo. When reading, it calls setProperty with the same indexes. The three switches
 * and the count must therefore stay in step, so that index n means the same field in each.
 */
package com.talritix.nfc.ws.cepas_common;

import java.util.Hashtable;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapSerializationEnvelope;

public class APIRequest extends BaseObject {
    /**
     * Declaration order matches property indexes 0 to 17, and that is also the order in which the
     * child elements are written.
     */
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
    public String Can;
    public String CardChallenge;
    public String InitDateTime;
    public String EZLReferenceNumber;
    /**
     * Sent as text, so any number formatting is up to whoever fills the request.
     */
    public String TransactionAmount;
    public String SecureReadPurseData;
    public String DebitReceiptCryptogram;
    public String CreditReceiptCryptogram;

    /**
     * Once this mapping is registered on an envelope, an APIRequest element in NAMESPACE is built
     * as this class rather than as a generic SoapObject.
     */
    public void register(SoapSerializationEnvelope envelope) {
        envelope.addMapping(NAMESPACE, "APIRequest", this.getClass());
    }

    /**
     * Returns the field for inIndex, for example 13 gives EZLReferenceNumber; an index outside 0
     * to 17 matches no case and yields null.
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
            case 10:
                returnObject = Can;
                break;
            case 11:
                returnObject = CardChallenge;
                break;
            case 12:
                returnObject = InitDateTime;
                break;
            case 13:
                returnObject = EZLReferenceNumber;
                break;
            case 14:
                returnObject = TransactionAmount;
                break;
            case 15:
                returnObject = SecureReadPurseData;
                break;
            case 16:
                returnObject = DebitReceiptCryptogram;
                break;
            case 17:
                returnObject = CreditReceiptCryptogram;
                break;
        }
        return returnObject;
    }

    /**
     * Equals the number of cases in each switch, the top index 17 plus one; adding a field means a
     * new case in all three methods and raising this to 19.
     */
    public int getPropertyCount() {
        return 18;
    }

    /**
     * Fills in the element name and type for index, for example index 10 gives the name Can.
     * Because the type comes from the field's runtime class, every field must be non-null before
     * the request is serialized, or getClass throws NullPointerException. An unknown index leaves
     * info unchanged.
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
            case 10:
                info.name = "Can";
                info.type = Can.getClass();
                break;
            case 11:
                info.name = "CardChallenge";
                info.type = CardChallenge.getClass();
                break;
            case 12:
                info.name = "InitDateTime";
                info.type = InitDateTime.getClass();
                break;
            case 13:
                info.name = "EZLReferenceNumber";
                info.type = EZLReferenceNumber.getClass();
                break;
            case 14:
                info.name = "TransactionAmount";
                info.type = TransactionAmount.getClass();
                break;
            case 15:
                info.name = "SecureReadPurseData";
                info.type = SecureReadPurseData.getClass();
                break;
            case 16:
                info.name = "DebitReceiptCryptogram";
                info.type = DebitReceiptCryptogram.getClass();
                break;
            case 17:
                info.name = "CreditReceiptCryptogram";
                info.type = CreditReceiptCryptogram.getClass();
                break;
        }
    }

    /**
     * Casts value to String, so a value of any other type throws ClassCastException. A null value
     * clears the field, and an index outside 0 to 17 is ignored.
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
            case 10:
                Can = (String) value;
                break;
            case 11:
                CardChallenge = (String) value;
                break;
            case 12:
                InitDateTime = (String) value;
                break;
            case 13:
                EZLReferenceNumber = (String) value;
                break;
            case 14:
                TransactionAmount = (String) value;
                break;
            case 15:
                SecureReadPurseData = (String) value;
                break;
            case 16:
                DebitReceiptCryptogram = (String) value;
                break;
            case 17:
                CreditReceiptCryptogram = (String) value;
                break;
        }
    }
}
