/*
 * Carries the six string body fields of an FT06Q request and serializes them with ksoap2 by index.
 * getProperty, getPropertyInfo and setProperty share the same order, and getPropertyCount caps it
 * at 6. Unlike FT06Q_InputCommon, the element names match the field names exactly, including their
 * case.
 */
package com.talritix.nfc.ws.ofts_payment;

import com.talritix.nfc.ws.cepas_common.BaseObject;

import java.util.Hashtable;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapSerializationEnvelope;

public class FT06Q_InputData extends BaseObject {

    public String reqRef;  	
    public String ezlRef;
    public String ezlQuickRef;
    public String trnType;
    public String RFU1;
    public String RFU2;

    public FT06Q_InputData() {
    }
  

    /**
     * Index 0 to 5 selects a field; anything else returns null.
     */
    public Object getProperty(int index) {
        switch (index) {
            case 0:
                return reqRef;
            case 1:
                return ezlRef;
            case 2:
            	return ezlQuickRef;
            case 3:
                return trnType;
            case 4:
                return RFU1;
            case 5:
                return RFU2;
        }
        return null;
    }

    public int getPropertyCount() {
        return 6;
    }

    /**
     * All six are strings. An unknown index leaves info holding whatever it held before.
     */
    public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {
        switch (index) {
            case 0:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "reqRef";
                break;
            case 1:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "ezlRef";
                break;
            case 2:
            	info.type = PropertyInfo.STRING_CLASS;
                info.name = "ezlQuickRef";
                break;
            case 3:
            	info.type = PropertyInfo.STRING_CLASS;
                info.name = "trnType";
                break;
            case 4:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "RFU1";
                break;
            case 5:
            	info.type = PropertyInfo.STRING_CLASS;
                info.name = "RFU2";
                break;
        }
    }

    /**
     * value must be non-null because toString is called on it. Indexes above 5 are ignored.
     */
    public void setProperty(int index, Object value) {
        switch (index) {
            case 0:
                reqRef = value.toString(); 
                break;
            case 1:
            	ezlRef = value.toString(); 
                break;
            case 2:
            	ezlQuickRef = value.toString(); 
                break;
            case 3:
            	trnType = value.toString(); 
                break;
            case 4:
            	RFU1 = value.toString(); 
                break;
            case 5:
            	RFU2 = value.toString(); 
                break;
		}
    }

    /**
     * Binds the FT06Q_InputData element name to this class so parsed elements of that name become
     * instances of it.
     */
    public void register(SoapSerializationEnvelope __envelope) {
        __envelope.addMapping("http://tempuri.org/", "FT06Q_InputData", getClass());
    }
}
