/*
 * Reads the header of an FT01Q response out of a ksoap2 SoapObject into nine public string fields,
 * and offers the same fields back through KvmSerializable. All parsing happens in the SoapObject
 * constructor. Each known element is looked up by name and copied only if it is present and held
 * as a SoapPrimitive or a String, so missing or differently typed elements leave their field null.
 * The KvmSerializable methods are read-only views in index order 0 to 8. setProperty accepts
 * nothing, so the constructor and direct field assignment are the only ways the fields get values.
 */
package com.priviro.my_talritix_mobile.ws;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

public class FT01Q_OutputCommon implements KvmSerializable{

	public String destinationType;
	public String destinationID;
	public String securityLevel;
	public String dateTime;
	public String responseCode;
	public String responseCodeDesc;
	public String encryptionAlgorithm;
	public String keyName;
	public String signature;

	/**
	 * Produces an object with every field null.
	 */
	public FT01Q_OutputCommon(){
		
	}
	
	/**
	 * A null Response yields an object with all fields null rather than an exception.
	 */
	public FT01Q_OutputCommon(SoapObject Response) {
		super();
		if(Response != null) {
			// hasProperty guards each lookup, so an absent element is skipped before getProperty
			// is reached.
			if(Response.hasProperty("DestinationType")) {
				Object Obj = Response.getProperty("DestinationType");
		        // The class test is exact, so only a SoapPrimitive itself is converted with
		        // toString. A nested SoapObject or any other type falls through both branches, and
		        // the field stays null. For example, a DestinationType element holding the text
		        // ABC as a SoapPrimitive sets destinationType to "ABC".
		        if (Obj!= null && Obj.getClass().equals(SoapPrimitive.class)) {
		        	SoapPrimitive j =(SoapPrimitive) Obj;
		        	destinationType = j.toString();  
		        }else if (Obj!= null && Obj instanceof String){
		        	destinationType = (String) Obj;
		        }
		    }
			// The remaining eight blocks repeat the same pattern, one per element name. Each name
			// must match the response element exactly, since the lookup is by name.
			if(Response.hasProperty("DestinationID")) {
				Object Obj = Response.getProperty("DestinationID");
			    if (Obj!= null && Obj.getClass().equals(SoapPrimitive.class)) {
			       	SoapPrimitive j =(SoapPrimitive) Obj;
			       	destinationID = j.toString();  
			    }else if (Obj!= null && Obj instanceof String){
			       	destinationID = (String) Obj;
			    }
			}
			if(Response.hasProperty("SecurityLevel")) {
				Object Obj = Response.getProperty("SecurityLevel");
			    if (Obj!= null && Obj.getClass().equals(SoapPrimitive.class)) {
			       	SoapPrimitive j =(SoapPrimitive) Obj;
			       	securityLevel = j.toString(); 
			    }else if (Obj!= null && Obj instanceof String){
			       	securityLevel = (String) Obj;
			    }
			}
			if(Response.hasProperty("DateTime")) {
				Object Obj = Response.getProperty("DateTime");
			    if (Obj!= null && Obj.getClass().equals(SoapPrimitive.class)) {
			       	SoapPrimitive j =(SoapPrimitive) Obj;
			       	dateTime = j.toString();  
			    }else if (Obj!= null && Obj instanceof String){
			       	dateTime = (String) Obj;
			    }
			}  
			if(Response.hasProperty("ResponseCode")) {
				Object Obj = Response.getProperty("ResponseCode");
			    if (Obj!= null && Obj.getClass().equals(SoapPrimitive.class)) {
			       	SoapPrimitive j =(SoapPrimitive) Obj;
			       	responseCode = j.toString(); 
			    }else if (Obj!= null && Obj instanceof String){
			       	responseCode = (String) Obj;
			    }
			}
			if(Response.hasProperty("ResponseCodeDesc")) {
				Object Obj = Response.getProperty("ResponseCodeDesc");
			    if (Obj!= null && Obj.getClass().equals(SoapPrimitive.class)) {
			       	SoapPrimitive j =(SoapPrimitive) Obj;
			       	responseCodeDesc = j.toString(); 
			    }else if (Obj!= null && Obj instanceof String){
			       	responseCodeDesc = (String) Obj;
			    }
			}
			if(Response.hasProperty("EncryptionAlgorithm")) {
			    Object Obj = Response.getProperty("EncryptionAlgorithm");
			    if (Obj!= null && Obj.getClass().equals(SoapPrimitive.class)) {
			       	SoapPrimitive j =(SoapPrimitive) Obj;
			       	encryptionAlgorithm = j.toString(); 
			    }else if (Obj!= null && Obj instanceof String){
			       	encryptionAlgorithm = (String) Obj;
			    }
			}
			if(Response.hasProperty("KeyName")) {
				Object Obj = Response.getProperty("KeyName");
			    if (Obj!= null && Obj.getClass().equals(SoapPrimitive.class)) {
			       	SoapPrimitive j =(SoapPrimitive) Obj;
			       	keyName = j.toString(); 
			    }else if (Obj!= null && Obj instanceof String){
			       	keyName = (String) Obj;
			    }
			}
			if(Response.hasProperty("Signature")) {
				Object Obj = Response.getProperty("Signature");
			    if (Obj!= null && Obj.getClass().equals(SoapPrimitive.class)) {
			       	SoapPrimitive j =(SoapPrimitive) Obj;
			       	signature = j.toString();  
			    }else if (Obj!= null && Obj instanceof String){
			       	signature = (String) Obj;
			    }	
			}
		}
	}
	
	@Override
	public Object getProperty(int arg0) {
		// Index order here matches getPropertyInfo; indices past 8 return null.
		switch (arg0) {
        case 0:
            return destinationType;
        case 1:
            return destinationID;
        case 2:
            return securityLevel;
        case 3:
            return dateTime;
        case 4:
        	return responseCode;
        case 5:
        	return responseCodeDesc;
        case 6:
        	return encryptionAlgorithm;
        case 7:
        	return keyName;
        case 8:
        	return signature;
        default:
            break;
        }
        return null;
	}

	@Override
	public int getPropertyCount() {
		// Nine slots, matching the nine fields and the cases in both switches.
		return 9;
	}

	@Override
	public void getPropertyInfo(int index, Hashtable arg1, PropertyInfo info) {
		 // Names mirror the element names the constructor reads, so serializing this object writes
		 // the same element names it was parsed from.
		 switch(index)
	        {
	        case 0:
	        	info.type = PropertyInfo.STRING_CLASS;
	            info.name = "DestinationType";
	            break;
	        case 1:
	        	info.type = PropertyInfo.STRING_CLASS;
	            info.name = "DestinationID";
	            break;
	        case 2:
	            info.type = PropertyInfo.STRING_CLASS;
	            info.name = "SecurityLevel";
	            break;
	        case 3:
		       	 info.type = PropertyInfo.STRING_CLASS;
		         info.name = "DateTime";
		         break;
	        case 4:
	            info.type = PropertyInfo.STRING_CLASS;
	            info.name = "ResponseCode";
	            break;
	        case 5:
	       	 	info.type = PropertyInfo.STRING_CLASS;
	            info.name = "ResponseCodeDesc";
	            break;
	        case 6:
		       	 info.type = PropertyInfo.STRING_CLASS;
		         info.name = "EncryptionAlgorithm";
		         break;
	        case 7:
	            info.type = PropertyInfo.STRING_CLASS;
	            info.name = "KeyName";
	            break;
	        case 8:
	            info.type = PropertyInfo.STRING_CLASS;
	            info.name = "Signature";
	            break;
	        default:
	            break;
	        }
	}

	/**
	 * Writes are ignored for every index, so ksoap2 cannot populate this object through this
	 * method.
	 */
	@Override
	public void setProperty(int arg0, Object arg1) {
	}
	
}
