/*
 * Holds four string values read from a SOAP response and exposes them to ksoap2 through the
 * KvmSerializable index protocol. The SoapObject constructor fills the fields by property name.
 * getProperty and getPropertyInfo describe the same fields by position 0 to 3, so both switches
 * must keep the same order for each value to be paired with its name.
 */
package com.priviro.my_talritix_mobile.ws;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

public class PP01C_OutputData implements KvmSerializable {
	
	public String BankTransRefNum;
	public String ezTransRefNum;
	public String RFU1;
	public String RFU2;

	
	public PP01C_OutputData(){}
	

	public PP01C_OutputData(SoapObject inObj)
	{
		// Reused for every lookup; each block assigns it before reading it.
		Object obj = null;
		
		if (inObj != null)
		{
			
			// A value is copied only when the property is present and holds either a
			// SoapPrimitive, read through toString, or a String; any other value, or null, leaves
			// the field null.
			if(inObj.hasProperty("BankTransRefNum")){
				obj = inObj.getProperty("BankTransRefNum");
				// Comparing getClass with equals matches SoapPrimitive itself only, so an instance
				// of a subclass falls through to the String test and is skipped.
				if (obj != null && obj.getClass().equals(SoapPrimitive.class)){
					
					SoapPrimitive j =(SoapPrimitive) obj;
					
					BankTransRefNum = j.toString();
					
					}
					else if (obj!= null && obj instanceof String){
					
					BankTransRefNum = (String) obj;
				}
			}
			
			
			if(inObj.hasProperty("ezTransRefNum")){
				obj = inObj.getProperty("ezTransRefNum");
				if (obj != null && obj.getClass().equals(SoapPrimitive.class)){
					
					SoapPrimitive j =(SoapPrimitive) obj;
					
					ezTransRefNum = j.toString();
					
					}
					else if (obj!= null && obj instanceof String){
					
					ezTransRefNum = (String) obj;
				}
			}
			
			
			  
			if(inObj.hasProperty("RFU1")){
				obj = inObj.getProperty("RFU1");
				if (obj != null && obj.getClass().equals(SoapPrimitive.class)){
					
					SoapPrimitive j =(SoapPrimitive) obj;
					
					RFU1 = j.toString();
					
					}
					else if (obj!= null && obj instanceof String){
					
					RFU1 = (String) obj;
				}
			}
			
			
			  
			if(inObj.hasProperty("RFU2")){
				obj = inObj.getProperty("RFU2");
				if (obj != null && obj.getClass().equals(SoapPrimitive.class)){
					
					SoapPrimitive j =(SoapPrimitive) obj;
					
					RFU2 = j.toString();
					
					}
					else if (obj!= null && obj instanceof String){
					
					RFU2 = (String) obj;
				}
			}
			
			
			  
		}
     }

	@Override
	public Object getProperty(int arg0) {
		String value = null;
			// Index 0 to 3 follows the order in getPropertyInfo; any other index returns null.
			switch (arg0){
				
				case 0:
					value = BankTransRefNum;
					
					break;
					
				case 1:
					value =ezTransRefNum;
					
					break;
					
				case 2:
					value =RFU1;
					
					break;
					
				case 3:
					value =RFU2;
					
					break;
					
	
				default:
					value=null;
						break;
			}
			
		return value;
	}

	@Override
	public int getPropertyCount() {
		// Must equal the number of cases in both switches, which cover indexes 0 to 3.
		return 4;
	}

	@Override
	public void getPropertyInfo(int arg0,  @SuppressWarnings("rawtypes") Hashtable arg1, PropertyInfo arg2) {
			// Sets the element name and marks each value as a string; the Hashtable is not read,
			// and an unknown index leaves arg2 as it was.
			switch (arg0){
		
				case 0:
					arg2.type = PropertyInfo.STRING_CLASS;
					arg2.name = "BankTransRefNum";

					break;
					
				case 1:
					arg2.type = PropertyInfo.STRING_CLASS;
					arg2.name = "ezTransRefNum";					
	
					break;
					
				case 2:
					arg2.type = PropertyInfo.STRING_CLASS;
					arg2.name = "RFU1";					
	
					break;
					
				case 3:
					arg2.type = PropertyInfo.STRING_CLASS;
					arg2.name = "RFU2";					
	
					break;
					
				default:
					
					break;
			}
		
	}

	@Override
	public void setProperty(int arg0, Object arg1) {
	    
	}

}
