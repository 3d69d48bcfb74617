/*
 * Holds the data part of a SOAP response: eight string fields plus one nested TransactionInfo,
 * filled by the SoapObject constructor and exposed through the ksoap2 KvmSerializable indexed
 * accessors. String elements are copied by name only when present and either a SoapPrimitive or a
 * String; otherwise the field stays null. The TransactionInfo element is handed as a SoapObject to
 * the TransactionInfo constructor and the result is kept whole. getProperty and getPropertyInfo
 * use one index order with the nested object last at index 8, and setProperty stores nothing.
 */
package com.priviro.my_talritix_mobile.ws;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

public class FT02Q_OutputData  implements KvmSerializable {

    public String transactionReferenceNumber;
    public String partialPAN;
    public String recurrentID;
    public String paymentType;
    public String cCExpiryDate;
    public String rFU1;
    public String rFU2;
    /**
     * Kept as the text the service sent; a caller that needs a number must parse it and must
     * handle null, which is what a missing element leaves.
     */
    public String totalCountOfTransaction;
    /**
     * The only field that is not a String; set from the nested TransactionInfo element and null
     * when that element is absent.
     */
    public TransactionInfo transactionInfo;

    public FT02Q_OutputData() {
    }

    /**
     * A null soap leaves every field null. Each element is read on its own, so a response with
     * only some of them gives a partly filled object rather than an error.
     */
    public FT02Q_OutputData(SoapObject soap) {
        if (soap != null) {

            if (soap.hasProperty("TransactionReferenceNumber")){
                Object obj = soap.getProperty("TransactionReferenceNumber");
                // Exact class match: a SoapPrimitive subclass falls through to the String test
                // and, failing it, leaves the field null, as does any nested SoapObject.
                if (obj != null && obj.getClass().equals(SoapPrimitive.class) ) {
                    SoapPrimitive j = (SoapPrimitive) obj;
                    this.transactionReferenceNumber = j.toString();
                }
                else if (obj!= null && obj instanceof String){
                    this.transactionReferenceNumber = (String) obj;
                }
            }

            if (soap.hasProperty("PartialPAN")){
                Object obj = soap.getProperty("PartialPAN");
                if (obj != null && obj.getClass().equals(SoapPrimitive.class) ) {
                    SoapPrimitive j = (SoapPrimitive) obj;
                    this.partialPAN = j.toString();
                }
                else if (obj!= null && obj instanceof String){
                    this.partialPAN = (String) obj;
                }
            }


            if (soap.hasProperty("RecurrentID")){
                Object obj = soap.getProperty("RecurrentID");
                if (obj != null && obj.getClass().equals(SoapPrimitive.class) ) {
                    SoapPrimitive j = (SoapPrimitive) obj;
                    this.recurrentID = j.toString();
                }
                else if (obj!= null && obj instanceof String){
                    this.recurrentID = (String) obj;
                }
            }

            if (soap.hasProperty("PaymentType")){
                Object obj = soap.getProperty("PaymentType");
                if (obj != null && obj.getClass().equals(SoapPrimitive.class) ) {
                    SoapPrimitive j = (SoapPrimitive) obj;
                    this.paymentType = j.toString();
                }
                else if (obj!= null && obj instanceof String){
                    this.paymentType = (String) obj;
                }
            }

            if (soap.hasProperty("CCExpiryDate")){
                Object obj = soap.getProperty("CCExpiryDate");
                if (obj != null && obj.getClass().equals(SoapPrimitive.class) ) {
                    SoapPrimitive j = (SoapPrimitive) obj;
                    this.cCExpiryDate = j.toString();
                }
                else if (obj!= null && obj instanceof String){
                    this.cCExpiryDate = (String) obj;
                }
            }


            if (soap.hasProperty("RFU1")){
                Object obj = soap.getProperty("RFU1");
                if (obj != null && obj.getClass().equals(SoapPrimitive.class) ) {
                    SoapPrimitive j = (SoapPrimitive) obj;
                    this.rFU1 = j.toString();
                }
                else if (obj!= null && obj instanceof String){
                    this.rFU1 = (String) obj;
                }
            }

            if (soap.hasProperty("RFU2")){
                Object obj = soap.getProperty("RFU2");
                if (obj != null && obj.getClass().equals(SoapPrimitive.class) ) {
                    SoapPrimitive j = (SoapPrimitive) obj;
                    this.rFU2 = j.toString();
                }
                else if (obj!= null && obj instanceof String){
                    this.rFU2 = (String) obj;
                }
            }

            if (soap.hasProperty("TotalCountOfTransaction")){
                Object obj = soap.getProperty("TotalCountOfTransaction");
                // For example, an element TotalCountOfTransaction with text 3 sets
                // totalCountOfTransaction to the string "3", not a number.
                if (obj != null && obj.getClass().equals(SoapPrimitive.class) ) {
                    SoapPrimitive j = (SoapPrimitive) obj;
                    this.totalCountOfTransaction = j.toString();
                }
                else if (obj!= null && obj instanceof String){
                    this.totalCountOfTransaction = (String) obj;
                }
            }


            // Unlike the string elements, this value is cast straight to SoapObject with no type
            // check, so a present TransactionInfo element must be a complex element; a
            // SoapPrimitive here raises ClassCastException. Whatever the cast yields, null
            // included, goes to the TransactionInfo constructor, and a new object replaces the
            // field.
            if (soap.hasProperty("TransactionInfo")) {
                SoapObject transactionDetail = (SoapObject) soap.getProperty("TransactionInfo");
                TransactionInfo item = new TransactionInfo(transactionDetail);
                transactionInfo = item;
            }

        }
    }

    /**
     * Same index order as getPropertyInfo; index 8 returns the nested TransactionInfo object
     * itself rather than text, and the default branch returns null for any other index.
     */
    public Object getProperty(int propertyIndex) {
        Object obj;

        switch (propertyIndex) {

            case 0:
                obj = this.transactionReferenceNumber;
                break;
            case 1:
                obj = partialPAN;
                break;
            case 2:
                obj = recurrentID;
                break;
            case 3:
                obj = paymentType;
                break;
            case 4:
                obj = cCExpiryDate;
                break;
            case 5:
                obj = rFU1;
                break;
            case 6:
                obj = rFU2;
                break;
            case 7:
                obj = totalCountOfTransaction;
                break;
            case 8:
                obj = transactionInfo;
                break;
            default:
                obj = null;
                break;
        }
        return obj;
    }

    @Override
    public int getPropertyCount() {
        // Nine: the eight strings at 0 to 7 and the nested object at 8; keep it in step with both
        // switches.
        return 9;
    }

    /**
     * Indexes 0 to 7 are typed STRING_CLASS; index 8 gives TransactionInfo.class, marking that
     * element as a complex type of that class rather than text. Element names are case-sensitive
     * and must match the service's spelling. Other indexes leave info as passed in, and the
     * Hashtable argument is not read.
     */
    @Override
    public void getPropertyInfo(int index, @SuppressWarnings("rawtypes") Hashtable arg1, PropertyInfo info) {
        switch (index) {
            case 0:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "TransactionReferenceNumber";
                break;
            case 1:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "PartialPAN";
                break;
            case 2:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "RecurrentID";
                break;
            case 3:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "PaymentType";
                break;
            case 4:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "CCExpiryDate";
                break;
            case 5:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "RFU1";
                break;
            case 6:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "RFU2";
                break;
            case 7:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "TotalCountOfTransaction";
                break;
            case 8:
                info.type = TransactionInfo.class;
                info.name = "TransactionInfo";
                break;
        }

    }

    /**
     * Both arguments are ignored, so an indexed write leaves the object unchanged; fields change
     * only through the constructor or direct assignment.
     */
    @SuppressWarnings("unchecked")
    @Override
    public void setProperty(int arg0, Object arg1) {
        // Response object: values are only read from the SoapObject constructor.
    }

}
