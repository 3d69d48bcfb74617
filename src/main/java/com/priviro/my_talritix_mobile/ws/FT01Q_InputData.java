/*
 * Carries the four string body values of an FT01Q request for ksoap2 serialization, using the same
 * index scheme as FT01Q_InputCommon: getPropertyCount reports 4, and indices 0 to 3 map to
 * paymentMethodID, cAN, rFU1 and rFU2 in getProperty, getPropertyInfo and setProperty alike.
 */
package com.priviro.my_talritix_mobile.ws;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

public class FT01Q_InputData implements KvmSerializable{

	public String paymentMethodID;
	public String cAN;
	public String rFU1;
	public String rFU2;

	public FT01Q_InputData(){
		
	}
	
	/**
	 * Argument order matches property indices 0 to 3.
	 */
	public FT01Q_InputData(String paymentMethodID,String cAN,String rFU1,String rFU2) {
		super();
		this.paymentMethodID = paymentMethodID;
		this.cAN = cAN;
		this.rFU1 = rFU1;
		this.rFU2 = rFU2;
	}
	
	@Override
	public Object getProperty(int arg0) {
		switch (arg0) {
        case 0:
            return paymentMethodID;
        case 1:
            return cAN;
        case 2:
            return rFU1;
        case 3:
            return rFU2;
        default:
            break;
        }
        return null;
	}

	@Override
	public int getPropertyCount() {
		// Adding a field means raising this count and extending all three switches at the same
		// index position.
		return 4;
	}

	@Override
	public void getPropertyInfo(int index, Hashtable arg1, PropertyInfo info) {
		 switch(index)
	        {
	        case 0:
	        	info.type = PropertyInfo.STRING_CLASS;
	            info.name = "PaymentMethodID";
	            break;
	        case 1:
	        	info.type = PropertyInfo.STRING_CLASS;
	            info.name = "CAN";
	            break;
	        case 2:
	            info.type = PropertyInfo.STRING_CLASS;
	            info.name = "RFU1";
	            break;
	        case 3:
		       	 info.type = PropertyInfo.STRING_CLASS;
		         info.name = "RFU2";
		         break;
	        default:
	            break;
	        }
	}

	@Override
	public void setProperty(int arg0, Object arg1) {
        // Calls toString on arg1, so a null value is not accepted; indices above 3 are ignored.
        switch (arg0) {
        case 0:
        	paymentMethodID = arg1.toString();
            break;
        case 1:
           cAN = arg1.toString();
           break;
        case 2:
           rFU1 = arg1.toString();
           break;
        case 3:
          rFU2 = arg1.toString();
          break;
        default:
            break;
        }
	}
}
