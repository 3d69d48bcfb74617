/*
 * Holds the header of a transaction-history request and converts it between a ksoap2 SOAP tree and
 * nine plain fields. The parsing constructor reads each named child of an incoming SoapObject into
 * its matching field, while the field-by-field constructor fills the eight string fields directly.
 * During serialization the library asks getPropertyCount for the size, then calls getPropertyInfo
 * and getProperty with the same index from 0 to 8, so the index order in those two methods must
 * stay in step. The version is the only non-string field; it travels as the text of an
 * HTIEnums.VERSION constant.
 */
package com.evlabex.talritix.webservice.tranxHistory;

import java.util.Hashtable;
import com.evlabex.talritix.webservice.receipt.ExtendedSoapSerializationEnvelope;

import wc.org.ksoap2.serialization.AttributeContainer;
import wc.org.ksoap2.serialization.KvmSerializable;
import wc.org.ksoap2.serialization.PropertyInfo;
import wc.org.ksoap2.serialization.SoapObject;
import wc.org.ksoap2.serialization.SoapPrimitive;

public class VDGEZLING_WS_TRANX_REQ_HEADER extends AttributeContainer implements
        KvmSerializable {

    /**
     * The field initializer gives every instance a default version, including instances built by
     * the string-only constructor. getPropertyInfo index 0 writes it under the element name
     * VERSION, not VERSION_2.
     */
    public HTIEnums.VERSION VERSION_2 = HTIEnums.VERSION._1_x002E_0;

    /**
     * Each string field holds the element text as received or as set by the caller; no format is
     * checked here for dates, addresses or signatures.
     */
    public String SOURCETYPE;

    public String SOURCEID;

    public String DATETIME;

    public String IPADDRESS;

    public String SECURITYLEVEL;

    public String SIGNATURE;

    public String ENCRYPTIONCRYPTOGRAM;

    public String ACCESSCODE;

    public VDGEZLING_WS_TRANX_REQ_HEADER() {
        super();
    }

    /**
     * A null input leaves every string field null and the version at its default. A non-null input
     * must be a SoapObject, or the casts below throw ClassCastException.
     */
    public VDGEZLING_WS_TRANX_REQ_HEADER(Object paramSoapObject, ExtendedSoapSerializationEnvelope paramxtendedSoapSerializationEnvelope) {
        if (paramSoapObject == null)
            return;
        AttributeContainer inObj = (AttributeContainer) paramSoapObject;
        SoapObject soapObject = (SoapObject) inObj;

        // Each block copies one child only when hasProperty finds it. A missing element leaves the
        // field at its prior value: the default version, or null for strings.
        if (soapObject.hasProperty("VERSION")) {
            Object obj = soapObject.getProperty("VERSION");
            // getClass().equals matches SoapPrimitive exactly, so a subclass of it falls through
            // to the instanceof test. A value that is neither, such as a nested SoapObject, is
            // ignored and the field keeps its value.
            if (obj != null && obj.getClass().equals(SoapPrimitive.class)) {
                SoapPrimitive j = (SoapPrimitive) obj;
                if (j.toString() != null) {
                    // The primitive's text is handed to HTIEnums.VERSION.fromString; what comes
                    // back for text matching no constant is up to that method.
                    VERSION_2 = HTIEnums.VERSION.fromString(j.toString());
                }
            } else if (obj != null && obj instanceof HTIEnums.VERSION) {
                VERSION_2 = (HTIEnums.VERSION) obj;
            }
        }

        if (soapObject.hasProperty("SOURCETYPE")) {
            Object obj = soapObject.getProperty("SOURCETYPE");
            // Same pattern as the version block, except that a plain String value is also accepted
            // and stored as is.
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
     * Sets the eight string fields in declaration order, and a null argument is stored as null.
     * VERSION_2 is not a parameter and keeps its field-initializer default.
     */
    public VDGEZLING_WS_TRANX_REQ_HEADER(String _SOURCETYPE, String _SOURCEID, String _DATETIME,
            String _IPADDRESS, String _SECURITYLEVEL, String _SIGNATURE, String _ENCRYPTIONCRYPTOGRAM,
            String _ACCESSCODE) {
        this.SOURCETYPE = _SOURCETYPE;
        this.SOURCEID = _SOURCEID;
        this.DATETIME = _DATETIME;
        this.IPADDRESS = _IPADDRESS;
        this.SECURITYLEVEL = _SECURITYLEVEL;
        this.SIGNATURE = _SIGNATURE;
        this.ENCRYPTIONCRYPTOGRAM = _ENCRYPTIONCRYPTOGRAM;
        this.ACCESSCODE = _ACCESSCODE;
    }

    /**
     * Returns the value for one index in the same 0 to 8 order that getPropertyInfo uses. Index 0
     * gives the version as text via toString, and an index outside 0 to 8 returns null.
     */
    @Override
    public Object getProperty(int arg0) {
        // A null version yields SoapPrimitive.NullSkip instead of null, the ksoap2 marker that
        // tells the serializer to leave the element out. A null string field is returned as plain
        // null.
        if (arg0 == 0)
            return this.VERSION_2 == null ? SoapPrimitive.NullSkip : this.VERSION_2.toString();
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
     * Must equal the number of indices handled in getProperty and getPropertyInfo. Raising it
     * without adding a branch to both would hand the serializer null values and an unfilled
     * PropertyInfo.
     */
    @Override
    public int getPropertyCount() {
        return 9;
    }

    /**
     * Fills the supplied PropertyInfo with the element name, STRING_CLASS type and the request
     * namespace for the given index. An out-of-range index leaves arg2 unchanged.
     */
    @Override
    public void getPropertyInfo(int arg0, Hashtable arg1, PropertyInfo arg2) {
        if (arg0 == 0) {
            // The version is declared as a string type because getProperty hands it over as the
            // constant's text, not as the enum.
            arg2.type = PropertyInfo.STRING_CLASS;
            arg2.name = "VERSION";
            arg2.namespace = "http://ezlinkwebservices.com/service/TranxHistory/request";
        }
        if (arg0 == 1) {
            arg2.type = PropertyInfo.STRING_CLASS;
            arg2.name = "SOURCETYPE";
            arg2.namespace = "http://ezlinkwebservices.com/service/TranxHistory/request";
        }
        if (arg0 == 2) {
            arg2.type = PropertyInfo.STRING_CLASS;
            arg2.name = "SOURCEID";
            arg2.namespace = "http://ezlinkwebservices.com/service/TranxHistory/request";
        }
        if (arg0 == 3) {
            arg2.type = PropertyInfo.STRING_CLASS;
            arg2.name = "DATETIME";
            arg2.namespace = "http://ezlinkwebservices.com/service/TranxHistory/request";
        }
        if (arg0 == 4) {
            arg2.type = PropertyInfo.STRING_CLASS;
            arg2.name = "IPADDRESS";
            arg2.namespace = "http://ezlinkwebservices.com/service/TranxHistory/request";
        }
        if (arg0 == 5) {
            arg2.type = PropertyInfo.STRING_CLASS;
            arg2.name = "SECURITYLEVEL";
            arg2.namespace = "http://ezlinkwebservices.com/service/TranxHistory/request";
        }
        if (arg0 == 6) {
            arg2.type = PropertyInfo.STRING_CLASS;
            arg2.name = "SIGNATURE";
            arg2.namespace = "http://ezlinkwebservices.com/service/TranxHistory/request";
        }
        if (arg0 == 7) {
            arg2.type = PropertyInfo.STRING_CLASS;
            arg2.name = "ENCRYPTIONCRYPTOGRAM";
            arg2.namespace = "http://ezlinkwebservices.com/service/TranxHistory/request";
        }
        if (arg0 == 8) {
            arg2.type = PropertyInfo.STRING_CLASS;
            arg2.name = "ACCESSCODE";
            arg2.namespace = "http://ezlinkwebservices.com/service/TranxHistory/request";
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
