/*
 * Reads four list-valued properties, FundSource, Amount, Status and CreateReferenceNumber, from a
 * SOAP object into VectorString fields. It reports them back to ksoap2 as vector properties at
 * indexes 0 to 3. Each property is checked separately, so a response that omits one leaves only
 * that field null while the others are still filled.
 */
package com.priviro.my_talritix_mobile.ws;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

public class TransactionInfo implements KvmSerializable {
	
	public VectorString fundSource;
	public VectorString amount;
	public VectorString status;
	public VectorString createReferenceNumber;

	
	public TransactionInfo(){}
	

	public TransactionInfo(SoapObject inObj)
	{
		if (inObj != null)
		{
			
			// One variable serves all four children; each block assigns it before passing it on.
			SoapObject ssObj;
			
			if(inObj.hasProperty("FundSource")){
				// A child that is present but not a SoapObject makes the cast throw
				// ClassCastException and stops the constructor, so every later field stays unread.
				ssObj = (SoapObject) inObj.getProperty("FundSource");
				fundSource =  new VectorString(ssObj);
			}
			
			
			if(inObj.hasProperty("Amount")){
				ssObj = (SoapObject) inObj.getProperty("Amount");
				amount =  new VectorString(ssObj);
			}
			
			
			if(inObj.hasProperty("Status")){
				ssObj = (SoapObject) inObj.getProperty("Status");
				status =  new VectorString(ssObj);
			}
			
			
			if(inObj.hasProperty("CreateReferenceNumber")){
				ssObj = (SoapObject) inObj.getProperty("CreateReferenceNumber");
				createReferenceNumber =  new VectorString(ssObj);
			}
			
			
		
			}
		}

	@Override
	public Object getProperty(int arg0) {
		Object value = null;
			// The order is 0 FundSource, 1 Amount, 2 Status, 3 CreateReferenceNumber, and it must
			// match getPropertyInfo; any other index returns null.
			switch (arg0){
				
				case 0:
					value = fundSource;
					
					break;
					
				case 1:
					value =amount;
					
					break;
					
				case 2:
					value =status;
					
					break;
					
				case 3:
					value =createReferenceNumber;
					
					break;
					
	
				default:
					value=null;
						break;
			}
			
		return value;
	}

	@Override
	public int getPropertyCount() {
		// Four, matching the cases in both switches.
		return 4;
	}

	@Override
	public void getPropertyInfo(int arg0, @SuppressWarnings("rawtypes") Hashtable arg1, PropertyInfo arg2) {
			switch (arg0){
		
				case 0:
					arg2.type = PropertyInfo.VECTOR_CLASS;
					arg2.name = "FundSource";

					break;
					
				case 1:
					arg2.type = PropertyInfo.VECTOR_CLASS;
					arg2.name = "Amount";					
	
					break;
					
				case 2:
					arg2.type = PropertyInfo.VECTOR_CLASS;
					arg2.name = "Status";					
	
					break;
					
				case 3:
					arg2.type = PropertyInfo.VECTOR_CLASS;
					arg2.name = "CreateReferenceNumber";					
	
					break;
					
				default:
					
					break;
			}
		
	}

	@Override
	public void setProperty(int arg0, Object arg1) {
	    
	}

}
