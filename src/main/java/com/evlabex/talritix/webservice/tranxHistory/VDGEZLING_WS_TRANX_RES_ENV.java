/*
 * Wraps a transaction-history response as a header plus a body, both nested SOAP structures in the
 * response namespace. The parsing constructor looks up each child by element name, hands it with
 * the target class to the envelope's get method and casts the result. getProperty and
 * getPropertyInfo expose the same two children at indices 0 and 1 for serialization.
 */
package com.evlabex.talritix.webservice.tranxHistory;

import java.util.Hashtable;
import com.evlabex.talritix.webservice.receipt.ExtendedSoapSerializationEnvelope;

import wc.org.ksoap2.serialization.AttributeContainer;
import wc.org.ksoap2.serialization.KvmSerializable;
import wc.org.ksoap2.serialization.PropertyInfo;
import wc.org.ksoap2.serialization.SoapObject;

public class VDGEZLING_WS_TRANX_RES_ENV extends AttributeContainer implements KvmSerializable {

    public VDGEZLING_WS_TRANX_RES_HEADER EZLING_WS_TRANX_RES_HEADER;

    public VDGEZLING_WS__TRANX_RES_BODY EZLING_WS__TRANX_RES_BODY;

    public VDGEZLING_WS_TRANX_RES_ENV() {
        super();
    }

    /**
     * A null input leaves both parts null; otherwise the input must be a SoapObject or the casts
     * throw. A part whose element is absent stays null, so either part may be null after parsing.
     */
    public VDGEZLING_WS_TRANX_RES_ENV(Object paramSoapObject, ExtendedSoapSerializationEnvelope paramxtendedSoapSerializationEnvelope) {
        if (paramSoapObject == null)
            return;
        AttributeContainer inObj = (AttributeContainer) paramSoapObject;
        SoapObject soapObject = (SoapObject) inObj;
        if (soapObject.hasProperty("EZLING_WS_TRANX_RES_HEADER")) {
            Object obj = soapObject.getProperty("EZLING_WS_TRANX_RES_HEADER");
            // The cast relies on the envelope's get returning an instance of the class it was
            // given; any other type makes it throw ClassCastException.
            EZLING_WS_TRANX_RES_HEADER = (VDGEZLING_WS_TRANX_RES_HEADER) paramxtendedSoapSerializationEnvelope.get(obj,
                    VDGEZLING_WS_TRANX_RES_HEADER.class);
        }

        if (soapObject.hasProperty("EZLING_WS__TRANX_RES_BODY")) {
            Object obj = soapObject.getProperty("EZLING_WS__TRANX_RES_BODY");
            EZLING_WS__TRANX_RES_BODY = (VDGEZLING_WS__TRANX_RES_BODY) paramxtendedSoapSerializationEnvelope.get(obj,
                    VDGEZLING_WS__TRANX_RES_BODY.class);
        }
    }

    @Override
    public Object getProperty(int arg0) {
        if (arg0 == 0)
            return this.EZLING_WS_TRANX_RES_HEADER;
        if (arg0 == 1)
            return this.EZLING_WS__TRANX_RES_BODY;
        return null;
    }

    @Override
    public int getPropertyCount() {
        return 2;
    }

    @Override
    public void getPropertyInfo(int arg0, Hashtable arg1, PropertyInfo arg2) {
        // Each index names its part's own class as the type, so the serializer handles header and
        // body as nested objects rather than text.
        if (arg0 == 0) {
            arg2.type = VDGEZLING_WS_TRANX_RES_HEADER.class;
            arg2.name = "EZLING_WS_TRANX_RES_HEADER";
            arg2.namespace = "http://ezlinkwebservices.com/service/TranxHistory/response";
        }
        if (arg0 == 1) {
            arg2.type = VDGEZLING_WS__TRANX_RES_BODY.class;
            arg2.name = "EZLING_WS__TRANX_RES_BODY";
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
