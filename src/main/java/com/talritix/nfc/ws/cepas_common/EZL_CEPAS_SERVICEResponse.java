/*
 * Holds the operation's reply as one property, EZL_CEPAS_SERVICEResult, which contains an
 * APIResponse.
 */
package com.talritix.nfc.ws.cepas_common;

import java.util.Hashtable;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapSerializationEnvelope;

public class EZL_CEPAS_SERVICEResponse extends BaseObject {
    public APIResponse EZL_CEPAS_SERVICEResult;

    /**
     * Also registers APIResponse, so the nested result element parses as that class; the cast in
     * setProperty depends on this.
     */
    public void register(SoapSerializationEnvelope envelope) {
        envelope.addMapping(NAMESPACE, "EZL_CEPAS_SERVICEResponse", this.getClass());
        (new APIResponse()).register(envelope);
    }

    /**
     * Ignores the index and always returns the result, since there is only one property.
     */
    public Object getProperty(int inIndex) {
        return EZL_CEPAS_SERVICEResult;
    }

    public int getPropertyCount() {
        return 1;
    }

    public void getPropertyInfo(int index, @SuppressWarnings("rawtypes") Hashtable properties, PropertyInfo info) {
        info.name = "EZL_CEPAS_SERVICEResult";
        info.type = (new APIResponse()).getClass();
    }

    public void setProperty(int index, Object value) {
        EZL_CEPAS_SERVICEResult = (APIResponse) value;
    }
}
