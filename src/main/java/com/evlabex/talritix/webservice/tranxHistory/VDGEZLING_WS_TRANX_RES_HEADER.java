/*
 * Mirrors the request header for the response side: nine values read from or written to a ksoap2
 * SoapObject. The version is stored as an HTIEnums.VERSION_1 constant and every other value as a
 * string. The parsing constructor copies each child element it finds into the field of the same
 * name. getPropertyCount, getProperty and getPropertyInfo then present the fields at indices 0 to
 * 8 in one fixed order, tagged with the response namespace. Unlike the request header, the default
 * version is set in each constructor rather than in a field initializer.
 */
package com.evlabex.talritix.webservice.tranxHistory;

import java.util.Hashtable;
import com.evlabex.talritix.webservice.receipt.ExtendedSoapSerializationEnvelope;

import wc.org.ksoap2.serialization.AttributeContainer;
import wc.org.ksoap2.serialization.KvmSerializable;
import wc.org.ksoap2.serialization.PropertyInfo;
import wc.org.ksoap2.serialization.SoapObject;
import wc.org.ksoap2.serialization.SoapPrimitive;

public class VDGEZLING_WS_TRANX_RES_HEADER extends AttributeContainer implements
        KvmSerializable {

    /**
     * Both constructors set this to the default constant; only a VERSION element in parsed input,
     * or a direct assignment, replaces it.
     */
    public HTIEnums.VERSION_1 VERSION;

    /**
     * Each string holds the received element text unchanged and stays null when its element is
     * missing.
     */
    public String SOURCETYPE;

    public String SOURCEID;

    public String DATETIME;

    public String IPADDRESS;

    public String SECURITYLEVEL;

    public String SIGNATURE;

    public String ENCRYPTIONCRYPTOGRAM;

    public String ACCESSCODE;

    /**
     * Leaves all strings null and sets only the default version.
     */
    public VDGEZLING_WS_TRANX_RES_HEADER() {
        super();
        VERSION = HTIEnums.VERSION_1._1_x002E_0;
    }

    public VDGEZLING_WS_TRANX_RES_HEADER(Object paramSoapObject, ExtendedSoapSerializationEnvelope paramxtendedSoapSerializationEnvelope) {
        // Assigned before the null check, so even a null input leaves a default version in place.
        VERSION = HTIEnums.VERSION_1._1_x002E_0;
        if (paramSoapObject == null)
            return;
        // The casts assume the input is a SoapObject; anything else throws ClassCastException
        // before any string field is read.
        AttributeContainer inObj = (AttributeContainer) paramSoapObject;
        SoapObject soapObject = (SoapObject) inObj;
        // The version block runs first, but each block is independent: a missing or unrecognised
        // child skips only its own field.
        if (soapObject.hasProperty("VERSION")) {
            Object obj = soapObject.getProperty("VERSION");
            // Exact class match on SoapPrimitive, so a subclass or a nested SoapObject skips this
            // branch. The else branch accepts only an already-built VERSION_1 enum; otherwise the
            // default stays.
            if (obj != null && obj.getClass().equals(SoapPrimitive.class)) {
                SoapPrimitive j = (SoapPrimitive) obj;
                if (j.toString() != null) {
                    VERSION = HTIEnums.VERSION_1.fromString(j.toString());
                }
            } else if (obj != null && obj instanceof HTIEnums.VERSION_1) {
                VERSION = (HTIEnums.VERSION_1) obj;
            }
        }

        // For example, a SoapPrimitive SOURCETYPE child has its text copied, and a child holding a
        // plain String is stored directly. Any other object leaves SOURCETYPE null.
        if (soapObject.hasProperty("SOURCETYPE")) {
            Object obj = soapObject.getProperty("SOURCETYPE");
            if (obj != null && obj.getClass().equals(SoapPrimitive.class)) {
                SoapPrimitive j = (SoapPrimitive) obj;
                if (j.toString() != null) {
                    SOURCETYPE = j.toString();
                }
            } else if (obj != null && obj instanceof String) {
                SOURCETYPE = (String) obj;
            }
        }
        if (soapObject.hasProperty("SOURCEID")) {
            Object obj = soapObject.getProperty("SOURCEID");
            if (obj != null && obj.getClass().equals(SoapPrimitive.class)) {
                SoapPrimitive j = (SoapPrimitive) obj;
                if (j.toString() != null) {
                    SOURCEID = j.toString();
                }
            } else if (obj != null && obj instanceof String) {
                SOURCEID = (String) obj;
            }
        }
        if (soapObject.hasProperty("DATETIME")) {
            Object obj = soapObject.getProperty("DATETIME");
            if (obj != null && obj.getClass().equals(SoapPrimitive.class)) {
                SoapPrimitive j = (SoapPrimitive) obj;
                if (j.toString() != null) {
                    DATETIME = j.toString();
                }
            } else if (obj != null && obj instanceof String) {
                DATETIME = (String) obj;
            }
        }

        if (soapObject.hasProperty("IPADDRESS")) {
            Object obj = soapObject.getProperty("IPADDRESS");
            if (obj != null && obj.getClass().equals(SoapPrimitive.class)) {
                SoapPrimitive j = (SoapPrimitive) obj;
                if (j.toString() != null) {
                    IPADDRESS = j.toString();
                }
            } else if (obj != null && obj instanceof String) {
                IPADDRESS = (String) obj;
            }
        }

        if (soapObject.hasProperty("SECURITYLEVEL")) {
            Object obj = soapObject.getProperty("SECURITYLEVEL");
            if (obj != null && obj.getClass().equals(SoapPrimitive.class)) {
                SoapPrimitive j = (SoapPrimitive) obj;
                if (j.toString() != null) {
                    SECURITYLEVEL = j.toString();
                }
            } else if (obj != null && obj instanceof String) {
                SECURITYLEVEL = (String) obj;
            }
        }

        if (soapObject.hasProperty("SIGNATURE")) {
            Object obj = soapObject.getProperty("SIGNATURE");
            if (obj != null && obj.getClass().equals(SoapPrimitive.class)) {
                SoapPrimitive j = (SoapPrimitive) obj;
                if (j.toString() != null) {
                    SIGNATURE = j.toString();
                }
            } else if (obj != null && obj instanceof String) {
                SIGNATURE = (String) obj;
            }
        }

        if (soapObject.hasProperty("ENCRYPTIONCRYPTOGRAM")) {
            Object obj = soapObject.getProperty("ENCRYPTIONCRYPTOGRAM");
            if (obj != null && obj.getClass().equals(SoapPrimitive.class)) {
                SoapPrimitive j = (SoapPrimitive) obj;
                if (j.toString() != null) {
                    ENCRYPTIONCRYPTOGRAM = j.toString();
                }
            } else if (obj != null && obj instanceof String) {
                ENCRYPTIONCRYPTOGRAM = (String) obj;
            }
        }

        if (soapObject.hasProperty("ACCESSCODE")) {
            Object obj = soapObject.getProperty("ACCESSCODE");
            if (obj != null && obj.getClass().equals(SoapPrimitive.class)) {
                SoapPrimitive j = (SoapPrimitive) obj;
                if (j.toString() != null) {
                    ACCESSCODE = j.toString();
                }
            } else if (obj != null && obj instanceof String) {
                ACCESSCODE = (String) obj;
            }
        }
    }

    /**
     * Indices 0 to 8 follow the same order as getPropertyInfo. Index 0 returns the version's
     * toString text, and anything past 8 returns null.
     */
    @Override
    public Object getProperty(int arg0) {
        // A null version is returned as SoapPrimitive.NullSkip so the serializer omits the
        // element, while null strings are passed on as null.
        if (arg0 == 0)
            return this.VERSION == null ? SoapPrimitive.NullSkip : this.VERSION.toString();
        if (arg0 == 1)
            return this.SOURCETYPE;
        if (arg0 == 2)
            return this.SOURCEID;
        if (arg0 == 3)
            return this.DATETIME;
        if (arg0 == 4)
            return this.IPADDRESS;
        if (arg0 == 5)
            return this.SECURITYLEVEL;
        if (arg0 == 6)
            return this.SIGNATURE;
        if (arg0 == 7)
            return this.ENCRYPTIONCRYPTOGRAM;
        if (arg0 == 8)
            return this.ACCESSCODE;
        return null;
    }

    /**
     * Must stay equal to the branch count in getProperty and getPropertyInfo.
     */
    @Override
    public int getPropertyCount() {
        return 9;
    }

    /**
     * Each index sets the type, name and response namespace on the caller's PropertyInfo; an index
     * outside 0 to 8 leaves it as it was.
     */
    @Override
    public void getPropertyInfo(int arg0, Hashtable arg1, PropertyInfo arg2) {
        if (arg0 == 0) {
            // Declared as a string because getProperty supplies the version as text.
            arg2.type = PropertyInfo.STRING_CLASS;
            arg2.name = "VERSION";
            arg2.namespace = "http://ezlinkwebservices.com/service/TranxHistory/response";
        }
        if (arg0 == 1) {
            arg2.type = PropertyInfo.STRING_CLASS;
            arg2.name = "SOURCETYPE";
            arg2.namespace = "http://ezlinkwebservices.com/service/TranxHistory/response";
        }
        if (arg0 == 2) {
            arg2.type = PropertyInfo.STRING_CLASS;
            arg2.name = "SOURCEID";
            arg2.namespace = "http://ezlinkwebservices.com/service/TranxHistory/response";
        }
        if (arg0 == 3) {
            arg2.type = PropertyInfo.STRING_CLASS;
            arg2.name = "DATETIME";
            arg2.namespace = "http://ezlinkwebservices.com/service/TranxHistory/response";
        }
        if (arg0 == 4) {
            arg2.type = PropertyInfo.STRING_CLASS;
            arg2.name = "IPADDRESS";
            arg2.namespace = "http://ezlinkwebservices.com/service/TranxHistory/response";
        }
        if (arg0 == 5) {
            arg2.type = PropertyInfo.STRING_CLASS;
            arg2.name = "SECURITYLEVEL";
            arg2.namespace = "http://ezlinkwebservices.com/service/TranxHistory/response";
        }
        if (arg0 == 6) {
            arg2.type = PropertyInfo.STRING_CLASS;
            arg2.name = "SIGNATURE";
            arg2.namespace = "http://ezlinkwebservices.com/service/TranxHistory/response";
        }
        if (arg0 == 7) {
            arg2.type = PropertyInfo.STRING_CLASS;
            arg2.name = "ENCRYPTIONCRYPTOGRAM";
            arg2.namespace = "http://ezlinkwebservices.com/service/TranxHistory/response";
        }
        if (arg0 == 8) {
            arg2.type = PropertyInfo.STRING_CLASS;
            arg2.name = "ACCESSCODE";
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
