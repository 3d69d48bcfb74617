/*
 * Wraps an FT06Q_InputCommon header and an FT06Q_InputData body as properties 0 and 1 of a
 * check-transaction-details request. ksoap2 therefore writes them as nested InputCommon and
 * InputData elements. register maps only this outer element name; each nested type has its own
 * register method.
 */
package com.talritix.nfc.ws.ofts_payment;

import com.talritix.nfc.ws.cepas_common.BaseObject;

import java.util.Hashtable;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;

public class Request_FT06QCheckTransactionDetails extends BaseObject {

    public Request_FT06QCheckTransactionDetails() {
    }
    
    public Request_FT06QCheckTransactionDetails(SoapObject __soap) {
        // A null argument returns at once, leaving the object as the no-argument constructor
        // would.
        if (__soap == null) return;
        {
            Object obj = __soap.hasProperty("InputCommon") ? __soap.getProperty("InputCommon") : null;
        }
        {
            Object obj = __soap.hasProperty("InputData") ? __soap.getProperty("InputData") : null;
        }
    }


    public FT06Q_InputCommon inputCommon;
    public FT06Q_InputData inputData;
  

    public Object getProperty(int index) {
        switch (index) {
            case 0:
                return inputCommon;
            case 1:
                return inputData;
        }
        return null;
    }

    public int getPropertyCount() {
        return 2;
    }

    /**
     * The types here are the nested classes rather than strings. The envelope serializes each as a
     * complex element through that class's own property methods.
     */
    public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {
        switch (index) {
            case 0:
                info.type = FT06Q_InputCommon.class;
                info.name = "InputCommon";
                break;
            case 1:
                info.type = FT06Q_InputData.class;
                info.name = "InputData";
                break;
        }
    }

    /**
     * The casts throw ClassCastException for a value of any other type, such as a plain
     * SoapObject. A null value simply stores null.
     */
    public void setProperty(int index, Object value) {
        switch (index) {
            case 0:
            	inputCommon = (FT06Q_InputCommon) value; 
                break;
            case 1:
            	inputData = (FT06Q_InputData) value; 
                break;
		}
    }


    public void register(SoapSerializationEnvelope __envelope) {
        __envelope.addMapping("http://tempuri.org/", "Request_FT06QCheckTransactionDetails", getClass());
    }
}
