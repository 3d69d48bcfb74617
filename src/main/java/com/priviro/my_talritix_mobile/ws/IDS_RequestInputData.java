/*
 * Holds eleven string fields that ksoap2 reads and writes through the KvmSerializable contract.
 * The serializer calls getPropertyCount to learn how many elements there are. For each index from
 * 0 to 10 it then calls getPropertyInfo for the element name and type and getProperty for the
 * value. The count and the three switches must therefore list the same fields in the same order,
 * and setProperty fills the same slots when a value arrives by index.
 */
package com.priviro.my_talritix_mobile.ws;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

public class IDS_RequestInputData implements KvmSerializable {
	public String Name;
	public String UserIC;
	public String Msisdn;
	public String EmailAddress;
	public String DOB;
	public String ApplicationToken;
	public String MobileAppVersion;
	public String MobileHandsetModel;
	public String MobileOSVersion;
	public String InputParam1;
	public String InputParam2;

	public IDS_RequestInputData() {
	}

	/**
	 * The no-argument constructor above leaves every field null; this one sets all eleven at once,
	 * in the same order as their indexes.
	 */
	public IDS_RequestInputData(String Name, String UserIC, String Msisdn,
			String EmailAddress, String DOB, String ConsentData,
			String ApplicationToken, String MobileAppVersion,
			String MobileHandsetModel, String MobileOSVersion,
			String InputParam1, String InputParam2) {
		this.Name = Name;
		this.UserIC = UserIC;
		this.Msisdn = Msisdn;
		this.EmailAddress = EmailAddress;
		this.DOB = DOB;
		this.ApplicationToken = ApplicationToken;
		this.MobileAppVersion = MobileAppVersion;
		this.MobileHandsetModel = MobileHandsetModel;
		this.MobileOSVersion = MobileOSVersion;
		this.InputParam1 = InputParam1;
		this.InputParam2 = InputParam2;
	}

	@Override
	public Object getProperty(int arg0) {
		// Index order here is the wire order, from 0 for Name to 10 for InputParam2; any other
		// index returns null.
		switch (arg0) {
		case 0:
			return Name;
		case 1:
			return UserIC;
		case 2:
			return Msisdn;
		case 3:
			return EmailAddress;
		case 4:
			return DOB;
		case 5:
			return ApplicationToken;
		case 6:
			return MobileAppVersion;
		case 7:
			return MobileHandsetModel;
		case 8:
			return MobileOSVersion;
		case 9:
			return InputParam1;
		case 10:
			return InputParam2;
		}
		return null;
	}

	@Override
	public int getPropertyCount() {

		// Must equal the number of cases in each switch; raising it without adding a case would
		// make index 11 yield a null value with an unset PropertyInfo.
		return 11;
	}

	@Override
	public void getPropertyInfo(int index, Hashtable arg1, PropertyInfo info) {
		// The name set here becomes the element name, so it must match the service's spelling; an
		// index outside 0 to 10 leaves info unchanged.
		switch (index) {
		case 0:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "Name";
			break;
		case 1:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "UserIC";
			break;
		case 2:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "Msisdn";
			break;
		case 3:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "EmailAddress";
			break;
		case 4:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "DOB";
			break;
		case 5:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "ApplicationToken";
			break;
		case 6:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "MobileAppVersion";
			break;
		case 7:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "MobileHandsetModel";
			break;
		case 8:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "MobileOSVersion";
			break;
		case 9:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "InputParam1";
			break;
		case 10:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "InputParam2";
			break;

		}
	}

	@Override
	public void setProperty(int index, Object obj) {
		// Stores obj.toString(), so a null obj throws NullPointerException and a non-string value
		// is kept as its text; unknown indexes are ignored.
		switch (index) {
		case 0:
			Name = obj.toString();
			break;
		case 1:
			UserIC = obj.toString();
			break;
		case 2:
			Msisdn = obj.toString();
			break;
		case 3:
			EmailAddress = obj.toString();
			break;
		case 4:
			DOB = obj.toString();
			break;
		case 5:
			ApplicationToken = obj.toString();
			break;
		case 6:
			MobileAppVersion = obj.toString();
			break;
		case 7:
			MobileHandsetModel = obj.toString();
			break;
		case 8:
			MobileOSVersion = obj.toString();
			break;
		case 9:
			InputParam1 = obj.toString();
			break;
		case 10:
			InputParam2 = obj.toString();
			break;

		}
	}
}
