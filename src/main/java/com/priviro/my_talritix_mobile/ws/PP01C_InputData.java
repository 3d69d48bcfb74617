/*
 * Carries seven string values as a ksoap2 KvmSerializable, indexed 0 to 6 in declaration order,
 * with getPropertyCount, getPropertyInfo, getProperty and setProperty all following that order.
 */
package com.priviro.my_talritix_mobile.ws;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

public class PP01C_InputData implements KvmSerializable {
	// String to Serialization
	public String merchantRefNo;
	public String cAN;
	public String transType;
	public String transAmount;
	public String returnUrl;
	public String rFU1;
	public String rFU2;

	public PP01C_InputData() {
	}

	/**
	 * Stores the arguments in index order; the no-argument constructor instead leaves every field
	 * null.
	 */
	public PP01C_InputData(String MerchantRefNo, String CAN, String TransType,
			String TransAmount, String ReturnUrl, String RFU1, String RFU2) {
		this.merchantRefNo = MerchantRefNo;
		this.cAN = CAN;
		this.transType = TransType;
		this.transAmount = TransAmount;
		this.returnUrl = ReturnUrl;
		this.rFU1 = RFU1;
		this.rFU2 = RFU2;
	}

	@Override
	public Object getProperty(int arg0) {
		// Out-of-range indexes return null.
		switch (arg0) {
		case 0:
			return merchantRefNo;
		case 1:
			return cAN;
		case 2:
			return transType;
		case 3:
			return transAmount;
		case 4:
			return returnUrl;
		case 5:
			return rFU1;
		case 6:
			return rFU2;
		}
		return null;
	}

	@Override
	public int getPropertyCount() {
		// Seven equals the number of cases in each switch.
		return 7;
	}

	@Override
	public void getPropertyInfo(int index, Hashtable arg1, PropertyInfo info) {
		// Most element names are the field name capitalized, so cAN becomes CAN, but indexes 5 and
		// 6 keep the lowercase rFU1 and rFU2 exactly as the fields are spelled.
		switch (index) {
		case 0:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "MerchantRefNo";
			break;
		case 1:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "CAN";
			break;
		case 2:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "TransType";
			break;
		case 3:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "TransAmount";
			break;
		case 4:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "ReturnUrl";
			break;
		case 5:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "rFU1";
			break;
		case 6:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "rFU2";
			break;
		}
	}

	@Override
	public void setProperty(int index, Object obj) {
		// A null obj throws NullPointerException from toString; indexes outside 0 to 6 are
		// ignored.
		switch (index) {
		case 0:
			merchantRefNo = obj.toString();
			break;
		case 1:
			cAN = obj.toString();
			break;
		case 2:
			transType = obj.toString();
			break;
		case 3:
			transAmount = obj.toString();
			break;
		case 4:
			returnUrl = obj.toString();
			break;
		case 5:
			rFU1 = obj.toString();
			break;
		case 6:
			rFU2 = obj.toString();
			break;
		}
	}
}
