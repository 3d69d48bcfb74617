/*
 * Holds the body of a transaction-history response, made of two optional children: a transaction
 * list and an error part. The parsing constructor builds the list directly through VDGTranxList's
 * own constructor, while the envelope's get method converts the error part. Both are exposed at
 * indices 0 and 1 for serialization.
 */
package com.evlabex.talritix.webservice.tranxHistory;

import java.util.Hashtable;
import com.evlabex.talritix.webservice.receipt.ExtendedSoapSerializationEnvelope;

import wc.org.ksoap2.serialization.AttributeContainer;
import wc.org.ksoap2.serialization.KvmSerializable;
import wc.org.ksoap2.serialization.PropertyInfo;
import wc.org.ksoap2.serialization.SoapObject;

public class VDGEZLING_WS__TRANX_RES_BODY extends AttributeContainer implements
        KvmSerializable {

    /**
     * The initializer creates a new instance, so this field is non-null even when the input is
     * null or has no TranxList element.
     */
    public VDGTranxList TranxList = new VDGTranxList();

    /**
     * Null unless the input contains a TranxHistoryResError element.
     */
    public VDGTranxHistoryResError TranxHistoryResError;

    public VDGEZLING_WS__TRANX_RES_BODY() {
        super();
    }

    public VDGEZLING_WS__TRANX_RES_BODY(Object paramSoapObject, ExtendedSoapSerializationEnvelope paramxtendedSoapSerializationEnvelope) {
        if (paramSoapObject == null)
            return;
        AttributeContainer inObj = (AttributeContainer) paramSoapObject;
        SoapObject soapObject = (SoapObject) inObj;

        if (soapObject.hasProperty("TranxList")) {
            Object obj = soapObject.getProperty("TranxList");
            // Replaces the default instance; the raw child is passed as is to VDGTranxList's
            // constructor together with the envelope.
            TranxList = new VDGTranxList(obj, paramxtendedSoapSerializationEnvelope);
        }

        if (soapObject.hasProperty("TranxHistoryResError")) {
            Object obj = soapObject.getProperty("TranxHistoryResError");
            TranxHistoryResError = (VDGTranxHistoryResError) paramxtendedSoapSerializationEnvelope.get(obj,
                    VDGTranxHistoryResError.class);
        }
    }

    @Override
    public Object getProperty(int arg0) {
        if (arg0 == 0)
            return this.TranxList;
        if (arg0 == 1)
            return this.TranxHistoryResError;
        return null;
    }

    @Override
    public int getPropertyCount() {
        return 2;
    }

    @Override
    public void getPropertyInfo(int arg0, Hashtable arg1, PropertyInfo arg2) {
        if (arg0 == 0) {
            // Marks the list with the library's vector type, unlike index 1, which names its own
            // class.
            arg2.type = PropertyInfo.VECTOR_CLASS;
            arg2.name = "TranxList";
            arg2.namespace = "http://ezlinkwebservices.com/service/TranxHistory/response";
        }
        if (arg0 == 1) {
            arg2.type = VDGTranxHistoryResError.class;
            arg2.name = "TranxHistoryResError";
            arg2.namespace = "http://ezlinkwebservices.com/service/TranxHistory/response";
        }
    }

    @Override
    public void setProperty(int arg0, Object arg1) {

    }

    @Override
    public String getInnerText() {
        return null;
    }

    @Override
    public void setInnerText(String s) {

    }

}
