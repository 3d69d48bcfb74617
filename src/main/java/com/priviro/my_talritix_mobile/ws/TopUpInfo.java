/*
 * Reads two list-valued properties, Denomination and ConvenienceFee, from a SOAP object into
 * VectorString fields. It reports them to ksoap2 as vector properties at index 0 and index 1.
 */
package com.priviro.my_talritix_mobile.ws;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

public class TopUpInfo implements KvmSerializable {
	
	public VectorString denomination;
	public VectorString convenienceFee;

	
	public TopUpInfo(){}
	

	public TopUpInfo(SoapObject inObj)
	{
		if (inObj != null)
		{
			
			SoapObject ssObj;
			
			if(inObj.hasProperty("Denomination")){
				// The child must be a SoapObject, or the cast throws ClassCastException; when the
				// property is absent the field stays null, and getProperty then returns null for
				// that index.
				ssObj = (SoapObject) inObj.getProperty("Denomination");
				denomination =  new VectorString(ssObj);
			}
			
			
			if(inObj.hasProperty("ConvenienceFee")){
				ssObj = (SoapObject) inObj.getProperty("ConvenienceFee");
				convenienceFee =  new VectorString(ssObj);
			}
			
			
		
			}
		}

	@Override
	public Object getProperty(int arg0) {
		Object value = null;
			switch (arg0){
				
				case 0:
					value = denomination;
					
					break;
					
				case 1:
					value =convenienceFee;
					
					break;
					
	
				default:
					value=null;
						break;
			}
			
		return value;
	}

	@Override
	public int getPropertyCount() {
		return 2;
	}

	@Override
	public void getPropertyInfo(int arg0, @SuppressWarnings("rawtypes") Hashtable arg1, PropertyInfo arg2) {
			switch (arg0){
		
				case 0:
					// Both entries use ksoap2's vector type marker, and their names must stay in
					// the same order as the fields returned by getProperty.
					arg2.type = PropertyInfo.VECTOR_CLASS;
					arg2.name = "Denomination";

					break;
					
				case 1:
					arg2.type = PropertyInfo.VECTOR_CLASS;
					arg2.name = "ConvenienceFee";					
	
					break;
					
				default:
					
					break;
			}
		
	}

	@Override
	public void setProperty(int arg0, Object arg1) {
	    
	}

}
