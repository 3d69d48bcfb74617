/*
 * Packs a checkout request into two ksoap2 properties, a common header at index 0 named
 * InputCommon and a data block at index 1 named InputData. Callers can fill the public fields
 * directly. The SoapObject constructor keeps a child only when it is already a PP01C_InputCommon
 * or PP01C_InputData instance.
 */
package com.priviro.my_talritix_mobile.ws;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

public class Request_PP01COnlineCheckOut implements KvmSerializable {
	
	public PP01C_InputCommon inputCommon;
	public PP01C_InputData inputData;

	
	public  Request_PP01COnlineCheckOut(){}
	

	public  Request_PP01COnlineCheckOut(SoapObject inObj)
	{
		if (inObj != null)
		{
			
			
			if(inObj.hasProperty("InputCommon")){
				Object common = inObj.getProperty("InputCommon");
				// Nothing is built from a raw SoapObject here; a value of any other type, or null,
				// leaves the field null.
				if (common instanceof PP01C_InputCommon) {
					inputCommon = (PP01C_InputCommon) common;
				}
			}
			
			
			if(inObj.hasProperty("InputData")){
				Object data = inObj.getProperty("InputData");
				if (data instanceof PP01C_InputData) {
					inputData = (PP01C_InputData) data;
				}
			}
			
			
		
			}
		}

	@Override
	public Object getProperty(int arg0) {
		Object value = null;
			switch (arg0){
				
				case 0:
					value = inputCommon;
					
					break;
					
				case 1:
					value =inputData;
					
					break;
					
	
				default:
					value=null;
						break;
			}
			
		return value;
	}

	@Override
	public int getPropertyCount() {
		// Two properties, matching the two cases in getProperty and getPropertyInfo.
		return 2;
	}

	@Override
	public void getPropertyInfo(int arg0, @SuppressWarnings("rawtypes") Hashtable arg1, PropertyInfo arg2) {
			switch (arg0){
		
				case 0:
					arg2.type = PP01C_InputCommon.class;
					arg2.name = "InputCommon";

					break;
					
				case 1:
					arg2.type = PP01C_InputData.class;
					arg2.name = "InputData";					
	
					break;
					
				default:
					
					break;
			}
		
	}

	@Override
	public void setProperty(int arg0, Object arg1) {
	    
	}

}
