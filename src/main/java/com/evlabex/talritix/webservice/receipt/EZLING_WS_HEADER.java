/*
 * Holds the ten header values of a receipt-service request and converts them to and from ksoap2
 * objects. Callers either fill it through the nine-argument constructor or parse a received
 * SoapObject through the envelope constructor, which matches elements by name. For sending,
 * getPropertyCount, getPropertyInfo and getProperty expose the values by index 0 to 9 under the
 * receipt request namespace, and the three must keep the same order. The version value lives in
 * the field VERSION_2 but is read and written under the element name VERSION.
 */
package com.evlabex.talritix.webservice.receipt;

import java.util.Hashtable;
import com.evlabex.talritix.webservice.tranxHistory.HTIEnums;

import wc.org.ksoap2.serialization.AttributeContainer;
import wc.org.ksoap2.serialization.KvmSerializable;
import wc.org.ksoap2.serialization.PropertyInfo;
import wc.org.ksoap2.serialization.SoapObject;
import wc.org.ksoap2.serialization.SoapPrimitive;

/**
 * Header element of the receipt web service request.
 */
public class EZLING_WS_HEADER extends AttributeContainer implements KvmSerializable
{
    /**
     * Starts at the default version constant; parsing replaces it only when a VERSION element can
     * be taken as a version.
     */
    public HTIEnums.VERSION VERSION_2 =HTIEnums.VERSION._1_x002E_0;
    /**
     * These strings are null until a constructor or caller sets them; getProperty returns them
     * unchanged, null included.
     */
    public String SOURCETYPE;
    public String SOURCEID;
    public String DATETIME;
    public String IPADDRESS;
    public String SECURITYLEVEL;
    public String SIGNATURE;
    public String ENCRYPTIONCRYPTOGRAM;
    public String ACCESSCODE;
    public String STATUS;

    /**
     * Leaves the strings null and VERSION_2 at its default, for filling fields one by one.
     */
    public EZLING_WS_HEADER(){}

    /**
     * Arguments map in order onto property indices 1 to 9 and are stored without checks, so a null
     * argument stays null. There is no version argument; VERSION_2 is set to the same default the
     * field initializer gives.
     */
    public EZLING_WS_HEADER(String _SOURCETYPE,String _SOURCEID,String _DATETIME,String _IPADDRESS,String _SECURITYLEVEL,String _SIGNATURE,String _ENCRYPTIONCRYPTOGRAM,String _ACCESSCODE,String _STATUS)
    {
        this.VERSION_2 =HTIEnums.VERSION._1_x002E_0;
        this.SOURCETYPE = _SOURCETYPE;
        this.SOURCEID = _SOURCEID;
        this.DATETIME = _DATETIME;
        this.IPADDRESS = _IPADDRESS;
        this.SECURITYLEVEL = _SECURITYLEVEL;
        this.SIGNATURE = _SIGNATURE;
        this.ENCRYPTIONCRYPTOGRAM = _ENCRYPTIONCRYPTOGRAM;
        this.ACCESSCODE = _ACCESSCODE;
        this.STATUS = _STATUS;
    }

    /**
     * Builds the header from a parsed element; a null paramObj returns at once, giving the same
     * state as the no-argument constructor.
     */
    public EZLING_WS_HEADER(Object paramObj, ExtendedSoapSerializationEnvelope __envelope){
        if (paramObj==null)
            return;
        // Both casts throw ClassCastException unless paramObj is a SoapObject.
        AttributeContainer inObj=(AttributeContainer)paramObj;
        SoapObject soapObject=(SoapObject)inObj;
        Object obj,obj0,obj1,obj2,obj3,obj4,obj5,obj6,obj7;
        obj=null;

        // The element is looked up as VERSION, not VERSION_2, so the field name and the wire name
        // differ; hasProperty makes a missing element leave the default.
        if(soapObject.hasProperty("VERSION"))
        {
            obj = soapObject.getProperty("VERSION");
            // Only an object whose class is exactly SoapPrimitive is converted through fromString;
            // an object already of the enum type is assigned directly, and anything else keeps the
            // current value.
            if (obj!=null && obj.getClass().equals(SoapPrimitive.class)) {
                SoapPrimitive j = (SoapPrimitive) obj;
                if (j.toString() != null)
                    this.VERSION_2 = HTIEnums.VERSION.fromString(j.toString());
            } else if (obj != null && obj instanceof HTIEnums.VERSION) {
                this.VERSION_2= (HTIEnums.VERSION) obj;
            }
        }

        // Each string element uses one rule: SoapPrimitive text via toString, a String copied,
        // anything else ignored. For example, a DATETIME primitive with text 20 sets DATETIME to
        // 20, while a missing DATETIME leaves it null.
        if(soapObject.hasProperty("SOURCETYPE"))
        {
            obj0 = soapObject.getProperty("SOURCETYPE");
            if (obj0!=null && obj0.getClass().equals(SoapPrimitive.class)) {
                SoapPrimitive j = (SoapPrimitive) obj0;
                if (j.toString() != null)
                    this.SOURCETYPE = (j.toString());
            } else if (obj0 != null && obj0 instanceof String) {
                this.SOURCETYPE= (String) obj0;
            }
        }

        if(soapObject.hasProperty("SOURCEID"))
        {
            obj1 = soapObject.getProperty("SOURCEID");
            if (obj1!=null && obj1.getClass().equals(SoapPrimitive.class)) {
                SoapPrimitive j = (SoapPrimitive) obj1;
                if (j.toString() != null)
                    this.SOURCEID = (j.toString());
            } else if (obj1 != null && obj1 instanceof String) {
                this.SOURCEID= (String) obj1;
            }
        }

        if(soapObject.hasProperty("DATETIME"))
        {
            obj2 = soapObject.getProperty("DATETIME");
            if (obj2!=null && obj2.getClass().equals(SoapPrimitive.class)) {
                SoapPrimitive j = (SoapPrimitive) obj2;
                if (j.toString() != null)
                    this.DATETIME = (j.toString());
            } else if (obj2 != null && obj2 instanceof String) {
                this.DATETIME= (String) obj2;
            }
        }

        if(soapObject.hasProperty("IPADDRESS"))
        {
            obj3 = soapObject.getProperty("IPADDRESS");
            if (obj3!=null && obj3.getClass().equals(SoapPrimitive.class)) {
                SoapPrimitive j = (SoapPrimitive) obj3;
                if (j.toString() != null)
                    this.IPADDRESS = (j.toString());
            } else if (obj3 != null && obj3 instanceof String) {
                this.IPADDRESS= (String) obj3;
            }
        }

        if(soapObject.hasProperty("SECURITYLEVEL"))
        {
            obj4 = soapObject.getProperty("SECURITYLEVEL");
            if (obj4!=null && obj4.getClass().equals(SoapPrimitive.class)) {
                SoapPrimitive j = (SoapPrimitive) obj4;
                if (j.toString() != null)
                    this.SECURITYLEVEL = (j.toString());
            } else if (obj4 != null && obj4 instanceof String) {
                this.SECURITYLEVEL= (String) obj4;
            }
        }

        if(soapObject.hasProperty("SIGNATURE"))
        {
            obj5 = soapObject.getProperty("SIGNATURE");
            if (obj5!=null && obj5.getClass().equals(SoapPrimitive.class)) {
                SoapPrimitive j = (SoapPrimitive) obj5;
                if (j.toString() != null)
                    this.SIGNATURE = (j.toString());
            } else if (obj5 != null && obj5 instanceof String) {
                this.SIGNATURE= (String) obj5;
            }
        }

        if(soapObject.hasProperty("ENCRYPTIONCRYPTOGRAM"))
        {
            obj6 = soapObject.getProperty("ENCRYPTIONCRYPTOGRAM");
            if (obj6!=null && obj6.getClass().equals(SoapPrimitive.class)) {
                SoapPrimitive j = (SoapPrimitive) obj6;
                if (j.toString() != null)
                    this.ENCRYPTIONCRYPTOGRAM = (j.toString());
            } else if (obj6 != null && obj6 instanceof String) {
                this.ENCRYPTIONCRYPTOGRAM= (String) obj6;
            }
        }

        if(soapObject.hasProperty("ACCESSCODE"))
        {
            obj7 = soapObject.getProperty("ACCESSCODE");
            if (obj7!=null && obj7.getClass().equals(SoapPrimitive.class)) {
                SoapPrimitive j = (SoapPrimitive) obj7;
                if (j.toString() != null)
                    this.ACCESSCODE = (j.toString());
            } else if (obj7 != null && obj7 instanceof String) {
                this.ACCESSCODE= (String) obj7;
            }
        }

        // STATUS reuses obj from the VERSION block; it is assigned here before being read.
        if(soapObject.hasProperty("STATUS"))
        {
            obj = soapObject.getProperty("STATUS");
            if (obj!=null && obj.getClass().equals(SoapPrimitive.class)) {
                SoapPrimitive j = (SoapPrimitive) obj;
                if (j.toString() != null)
                    this.STATUS = (j.toString());
            } else if (obj != null && obj instanceof String) {
                this.STATUS= (String) obj;
            }
        }

    }
    /**
     * Index 0 returns VERSION_2 as a string, 1 to 9 return the string fields in the same order as
     * the nine-argument constructor, and any other index returns null.
     */
    public Object getProperty(int propertyIndex) {
        if(propertyIndex==0)
        {
            // A null VERSION_2 yields the SoapPrimitive.NullSkip marker instead of null; the
            // string fields have no such substitute.
            return this.VERSION_2!=null?this.VERSION_2.toString():SoapPrimitive.NullSkip;
        }
        if(propertyIndex==1)
        {
            return this.SOURCETYPE;
        }
        if(propertyIndex==2)
        {
            return this.SOURCEID;
        }
        if(propertyIndex==3)
        {
            return this.DATETIME;
        }
        if(propertyIndex==4)
        {
            return this.IPADDRESS;
        }
        if(propertyIndex==5)
        {
            return this.SECURITYLEVEL;
        }
        if(propertyIndex==6)
        {
            return this.SIGNATURE;
        }
        if(propertyIndex==7)
        {
            return this.ENCRYPTIONCRYPTOGRAM;
        }
        if(propertyIndex==8)
        {
            return this.ACCESSCODE;
        }
        if(propertyIndex==9)
        {
            return this.STATUS;
        }
        return null;
    }

    /**
     * Must match the ten indices in getProperty and getPropertyInfo; a higher count would make the
     * serializer ask for an index that returns null and leaves info untouched.
     */
    public int getPropertyCount() {
        return 10;
    }

    /**
     * Gives each index a string type, an element name equal to the one the parsing constructor
     * reads, and the receipt request namespace; an index outside 0 to 9 changes nothing in info.
     */
    public void getPropertyInfo(int propertyIndex, @SuppressWarnings("rawtypes") Hashtable arg1, PropertyInfo info) {
        if(propertyIndex==0)
        {
            // Index 0 is named VERSION even though the field is VERSION_2, and is typed as a
            // string because getProperty sends the enum's toString form.
            info.type = PropertyInfo.STRING_CLASS;
            info.name = "VERSION";
            info.namespace= "http://ezlinkwebservices.com/service/Reciept/request";
        }
        if(propertyIndex==1)
        {
            info.type = PropertyInfo.STRING_CLASS;
            info.name = "SOURCETYPE";
            info.namespace= "http://ezlinkwebservices.com/service/Reciept/request";
        }
        if(propertyIndex==2)
        {
            info.type = PropertyInfo.STRING_CLASS;
            info.name = "SOURCEID";
            info.namespace= "http://ezlinkwebservices.com/service/Reciept/request";
        }
        if(propertyIndex==3)
        {
            info.type = PropertyInfo.STRING_CLASS;
            info.name = "DATETIME";
            info.namespace= "http://ezlinkwebservices.com/service/Reciept/request";
        }
        if(propertyIndex==4)
        {
            info.type = PropertyInfo.STRING_CLASS;
            info.name = "IPADDRESS";
            info.namespace= "http://ezlinkwebservices.com/service/Reciept/request";
        }
        if(propertyIndex==5)
        {
            info.type = PropertyInfo.STRING_CLASS;
            info.name = "SECURITYLEVEL";
            info.namespace= "http://ezlinkwebservices.com/service/Reciept/request";
        }
        if(propertyIndex==6)
        {
            info.type = PropertyInfo.STRING_CLASS;
            info.name = "SIGNATURE";
            info.namespace= "http://ezlinkwebservices.com/service/Reciept/request";
        }
        if(propertyIndex==7)
        {
            info.type = PropertyInfo.STRING_CLASS;
            info.name = "ENCRYPTIONCRYPTOGRAM";
            info.namespace= "http://ezlinkwebservices.com/service/Reciept/request";
        }
        if(propertyIndex==8)
        {
            info.type = PropertyInfo.STRING_CLASS;
            info.name = "ACCESSCODE";
            info.namespace= "http://ezlinkwebservices.com/service/Reciept/request";
        }
        if(propertyIndex==9)
        {
            info.type = PropertyInfo.STRING_CLASS;
            info.name = "STATUS";
            info.namespace= "http://ezlinkwebservices.com/service/Reciept/request";
        }
    }

    public void setProperty(int propertyIndex, Object arg1)
    {
    }

    public String getInnerText() {
        return null;
    }

    public void setInnerText(String s) {
    }

}
