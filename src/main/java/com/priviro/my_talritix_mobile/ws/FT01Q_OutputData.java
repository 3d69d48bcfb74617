/*
 * Reads the body of an FT01Q response from a ksoap2 SoapObject. Three string elements are copied
 * the same way as in FT01Q_OutputCommon, and the nested TopUpInfo element is handed whole to the
 * TopUpInfo constructor. The KvmSerializable methods expose these four values in index order 0 to
 * 3. setProperty ignores writes, so the constructor is where the fields get their values.
 */
package com.priviro.my_talritix_mobile.ws;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

public class FT01Q_OutputData implements KvmSerializable{

	public String initialPaymentLink;
	public String recurrentPaymentLink;
	public String numberOfTopUpAmount;
	/**
	 * Stays null unless the response contains a TopUpInfo element.
	 */
	public TopUpInfo topUpInfo;
	
	public FT01Q_OutputData(){
		
	}
	
	public FT01Q_OutputData(SoapObject Response) {
		super();
			// A null Response leaves every field null.
			if(Response != null) {
				if(Response.hasProperty("InitialPaymentLink")) {
					Object Obj = Response.getProperty("InitialPaymentLink");
			        // Only an exact SoapPrimitive or a String is copied; any other element type
			        // leaves the field null.
			        if (Obj!= null && Obj.getClass().equals(SoapPrimitive.class)) {
			        	SoapPrimitive j =(SoapPrimitive) Obj;
			        	initialPaymentLink = j.toString();  
			        }else if (Obj!= null && Obj instanceof String){
			        	initialPaymentLink = (String) Obj;
			        }
			    }
				if(Response.hasProperty("RecurrentPaymentLink")) {
					Object Obj = Response.getProperty("RecurrentPaymentLink");
				    if (Obj!= null && Obj.getClass().equals(SoapPrimitive.class)) {
				       	SoapPrimitive j =(SoapPrimitive) Obj;
				       	recurrentPaymentLink = j.toString();  
				    }else if (Obj!= null && Obj instanceof String){
				       	recurrentPaymentLink = (String) Obj;
				    }
				}
				if(Response.hasProperty("NumberOfTopUpAmount")) {
					Object Obj = Response.getProperty("NumberOfTopUpAmount");
				    if (Obj!= null && Obj.getClass().equals(SoapPrimitive.class)) {
				       	SoapPrimitive j =(SoapPrimitive) Obj;
				       	numberOfTopUpAmount = j.toString(); 
				    }else if (Obj!= null && Obj instanceof String){
				       	numberOfTopUpAmount = (String) Obj;
				    }
				}  
				if(Response.hasProperty("TopUpInfo")) {
					// The element is cast to SoapObject and passed on. The local variable shares
					// the class name, but new TopUpInfo still resolves to the type.
					SoapObject TopUpInfo = (SoapObject) Response.getProperty("TopUpInfo");
		        	topUpInfo = new TopUpInfo(TopUpInfo);
				}
			}
	}
	
	@Override
	public Object getProperty(int arg0) {
		switch (arg0) {
        case 0:
            return initialPaymentLink;
        case 1:
            return recurrentPaymentLink;
        case 2:
            return numberOfTopUpAmount;
        case 3:
            return topUpInfo;
        default:
            break;
        }
        return null;
	}

	@Override
	public int getPropertyCount() {
		return 4;
	}

	@Override
	public void getPropertyInfo(int index, Hashtable arg1, PropertyInfo info) {
		 switch(index)
	        {
	        case 0:
	        	info.type = PropertyInfo.STRING_CLASS;
	            info.name = "InitialPaymentLink";
	            break;
	        case 1:
	        	info.type = PropertyInfo.STRING_CLASS;
	            info.name = "RecurrentPaymentLink";
	            break;
	        case 2:
	            info.type = PropertyInfo.STRING_CLASS;
	            info.name = "NumberOfTopUpAmount";
	            break;
	        case 3:
		       	 // Unlike the other three slots, this one is declared with the TopUpInfo class
		       	 // rather than as a string, matching the object held in topUpInfo.
		       	 info.type = TopUpInfo.class;
		         info.name = "TopUpInfo";
		         break;
	        default:
	            break;
	        }
	}

	@Override
	public void setProperty(int arg0, Object arg1) {
	}
}
