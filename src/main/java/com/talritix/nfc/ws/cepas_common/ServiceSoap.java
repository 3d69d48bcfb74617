/*
 * Sends one EZL_CEPAS_SERVICE request to Address as a SOAP 1.1 call and returns the typed reply.
 * It sets the .NET flag from IsDotNet and registers the reply types so the body parses into
 * EZL_CEPAS_SERVICEResponse. It then posts through HttpTransportSE and throws a SOAP fault as its
 * exception.
 */
package com.talritix.nfc.ws.cepas_common;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public final class ServiceSoap {

    public boolean IsDotNet = true;
    /**
     * Endpoint URL, which must be set before the call.
     */
    public String Address;


    public EZL_CEPAS_SERVICEResponse EZL_CEPAS_SERVICE(EZL_CEPAS_SERVICE params) throws Exception {
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.dotNet = IsDotNet;
        envelope.setOutputSoapObject(params.GetSoapParams());

        (new EZL_CEPAS_SERVICEResponse()).register(envelope);

        HttpTransportSE androidHttpTransport = new HttpTransportSE(Address);


        androidHttpTransport.call(params.GetSoapAction(), envelope);

        if (envelope.bodyIn instanceof SoapFault) {
            throw (SoapFault) envelope.bodyIn;
        }
        // If the body parsed into any other type, this cast throws ClassCastException.
        EZL_CEPAS_SERVICEResponse resp = ((EZL_CEPAS_SERVICEResponse) envelope.bodyIn);

        return resp;
    }
}
