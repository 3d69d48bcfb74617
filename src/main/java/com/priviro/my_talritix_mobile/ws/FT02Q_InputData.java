/*
 * Carries the six string body values of an FT02Q request for ksoap2 serialization.
 * getPropertyCount reports six slots, and getProperty, getPropertyInfo and setProperty each map
 * indices 0 to 5 onto cAN, transType, transactionReferenceNumber, status, rFU1 and rFU2 in that
 * order. That order also fixes the order of the elements written into the request.
 */
package com.priviro.my_talritix_mobile.ws;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

public class FT02Q_InputData implements KvmSerializable{

	public String cAN;
	public String transType;
	public String transactionReferenceNumber;
	public String status;
	public String rFU1;
	public String rFU2;

	public FT02Q_InputData(){
		
	}
	
	/**
	 * Arguments are assigned in the same order as indices 0 to 5.
	 */
	public FT02Q_InputData(String cAN,String transType,String transactionReferenceNumber,
							String status,String rFU1,String rFU2) {
		super();
		this.cAN = cAN;
		this.transType = transType;
		this.transactionReferenceNumber = transactionReferenceNumber;
		this.status = status;
		this.rFU1 = rFU1;
		this.rFU2 = rFU2;
	}
	
	@Override
	public Object getProperty(int arg0) {
		// Indices outside 0 to 5 return null. For example, index 2 yields
		// transactionReferenceNumber, which getPropertyInfo names TransactionReferenceNumber.
		switch (arg0) {
        case 0:
            return cAN;
        case 1:
            return transType;
        case 2:
            return transactionReferenceNumber;
        case 3:
            return status;
        case 4:
            return rFU1;
        case 5:
            return rFU2;
        default:
            break;
        }
        return null;
	}

	@Override
	public int getPropertyCount() {
		// Must stay equal to the number of cases in the three switches.
		return 6;
	}

	@Override
	public void getPropertyInfo(int index, Hashtable arg1, PropertyInfo info) {
		 // Every slot is a string element; unknown indices leave info as it was.
		 switch(index)
	        {
	        case 0:
	        	info.type = PropertyInfo.STRING_CLASS;
	            info.name = "CAN";
	            break;
	        case 1:
	        	info.type = PropertyInfo.STRING_CLASS;
	            info.name = "TransType";
	            break;
	        case 2:
	            info.type = PropertyInfo.STRING_CLASS;
	            info.name = "TransactionReferenceNumber";
	            break;
	        case 3:
		       	 info.type = PropertyInfo.STRING_CLASS;
		         info.name = "Status";
		         break;
	        case 4:
	            info.type = PropertyInfo.STRING_CLASS;
	            info.name = "RFU1";
	            break;
	        case 5:
		       	 info.type = PropertyInfo.STRING_CLASS;
		         info.name = "RFU2";
		         break;
	        default:
	            break;
	        }
	}

	@Override
	public void setProperty(int arg0, Object arg1) {
	   // arg1 must be non-null since toString is called on it; an index above 5 is ignored.
	   switch (arg0) {
       case 0:
        	cAN = arg1.toString();
       break;
       case 1:
          transType = arg1.toString();
       break;
       case 2:
          transactionReferenceNumber = arg1.toString();
       break;
       case 3:
          status = arg1.toString();
       break;
       case 4:
          rFU1 = arg1.toString();
       break;
       case 5:
         rFU2 = arg1.toString();
       break;
       default:
           break;
       }
	}
}
