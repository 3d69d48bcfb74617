/*
 * Builds the result of a transaction query from a SOAP response. The OutputCommon and OutputData
 * children are each handed to their own typed constructors. The resulting objects are reported to
 * ksoap2 as properties 0 and 1, in the same order in both switches.
 */
package com.priviro.my_talritix_mobile.ws;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

public class Response_FT02QQueryTransaction implements KvmSerializable {
	
	public FT02Q_OutputCommon outputCommon;
	public FT02Q_OutputData outputData;

	
	public Response_FT02QQueryTransaction(){}
	

	public Response_FT02QQueryTransaction(SoapObject inObj)
	{
		if (inObj != null)
		{
			
			SoapObject aObj;
			
			if(inObj.hasProperty("OutputCommon")){
				// A child that is not a SoapObject makes this cast throw ClassCastException, so
				// outputData is never reached; an absent child simply leaves the field null.
				aObj = (SoapObject) inObj.getProperty("OutputCommon");
				outputCommon =  new FT02Q_OutputCommon(aObj);
			}
			
			
			if(inObj.hasProperty("OutputData")){
				aObj = (SoapObject) inObj.getProperty("OutputData");
				outputData =  new FT02Q_OutputData(aObj);
			}
			
			
		
			}
		}

	@Override
	public Object getProperty(int arg0) {
		Object value = null;
			switch (arg0){
				
				case 0:
					value = outputCommon;
					
					break;
					
				case 1:
					value =outputData;
					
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
					arg2.type = FT02Q_OutputCommon.class;
					arg2.name = "OutputCommon";

					break;
					
				case 1:
					arg2.type = FT02Q_OutputData.class;
					arg2.name = "OutputData";					
	
					break;
					
				default:
					
					break;
			}
		
	}

	@Override
	public void setProperty(int arg0, Object arg1) {
	    
	}

}
