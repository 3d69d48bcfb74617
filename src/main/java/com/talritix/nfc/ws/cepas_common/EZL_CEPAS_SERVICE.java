/*
 * Builds the outgoing call: GetSoapParams wraps APIReq as the operation's single parameter, and
 * GetSoapAction joins the namespace and method name into the SOAPAction value.
 */
package com.talritix.nfc.ws.cepas_common;

import org.ksoap2.serialization.SoapObject;

public class EZL_CEPAS_SERVICE {

    public APIRequest APIReq;

    private static final String NAMESPACE = "http://tempuri.org/";
    private static final String METHOD_NAME = "EZL_CEPAS_SERVICE";

    public SoapObject GetSoapParams() {
        SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
        request.addProperty("APIReq", APIReq);
        return request;
    }

    public String GetSoapAction() {
        return NAMESPACE + "EZL_CEPAS_SERVICE";
    }
}
