/*
 * Holds ten string fields exposed to ksoap2 through KvmSerializable, laid out like
 * IDS_RequestInputData but without UserIC and with HandsetOSVersion in place of MobileOSVersion.
 * Because UserIC is absent, every field after Name sits one index lower: Msisdn is 1 here but 2 in
 * IDS_RequestInputData, so code that fills either class by index must use that class's own table.
 * getPropertyCount, getPropertyInfo, getProperty and setProperty must all agree on that table.
 */
package com.priviro.my_talritix_mobile.ws;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

public class IDS_RequestInputData2 implements KvmSerializable {
	public String Name;
	public String Msisdn;
	public String EmailAddress;
	public String DOB;
	public String ApplicationToken;
	public String MobileAppVersion;
	public String MobileHandsetModel;
	public String HandsetOSVersion;
	public String InputParam1;
	public String InputParam2;

	public IDS_RequestInputData2() {
	}

	/**
	 * Sets all ten fields in index order; the no-argument constructor leaves them null.
	 */
	public IDS_RequestInputData2(String Name, String Msisdn,
			String EmailAddress, String DOB, String ApplicationToken,
			String MobileAppVersion, String MobileHandsetModel,
			String HandsetOSVersion, String InputParam1, String InputParam2) {
		this.Name = Name;
		this.Msisdn = Msisdn;
		this.EmailAddress = EmailAddress;
		this.DOB = DOB;
		this.ApplicationToken = ApplicationToken;
		this.MobileAppVersion = MobileAppVersion;
		this.MobileHandsetModel = MobileHandsetModel;
		this.HandsetOSVersion = HandsetOSVersion;
		this.InputParam1 = InputParam1;
		this.InputParam2 = InputParam2;
	}

	@Override
	public Object getProperty(int arg0) {
		// Indexes 0 to 9 map to the fields in declaration order; anything else returns null.
		switch (arg0) {
		case 0:
			return Name;
		case 1:
			return Msisdn;
		case 2:
			return EmailAddress;
		case 3:
			return DOB;
		case 4:
			return ApplicationToken;
		case 5:
			return MobileAppVersion;
		case 6:
			return MobileHandsetModel;
		case 7:
			return HandsetOSVersion;
		case 8:
			return InputParam1;
		case 9:
			return InputParam2;
		}
		return null;
	}

	@Override
	public int getPropertyCount() {

		// Kept equal to the case count so the serializer walks only indexes 0 to 9.
		return 10;
	}

	@Override
	public void getPropertyInfo(int index, Hashtable arg1, PropertyInfo info) {
		// Element names match the field names exactly, including HandsetOSVersion; an unknown
		// index leaves info untouched.
		switch (index) {
		case 0:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "Name";
			break;
		case 1:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "Msisdn";
			break;
		case 2:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "EmailAddress";
			break;
		case 3:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "DOB";
			break;
		case 4:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "ApplicationToken";
			break;
		case 5:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "MobileAppVersion";
			break;
		case 6:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "MobileHandsetModel";
			break;
		case 7:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "HandsetOSVersion";
			break;
		case 8:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "InputParam1";
			break;
		case 9:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "InputParam2";
			break;

		}
	}

	@Override
	public void setProperty(int index, Object obj) {
		// Converts with toString, so a null obj throws NullPointerException; indexes outside 0 to
		// 9 are ignored.
		switch (index) {
		case 0:
			Name = obj.toString();
			break;
		case 1:
			Msisdn = obj.toString();
			break;
		case 2:
			EmailAddress = obj.toString();
			break;
		case 3:
			DOB = obj.toString();
			break;
		case 4:
			ApplicationToken = obj.toString();
			break;
		case 5:
			MobileAppVersion = obj.toString();
			break;
		case 6:
			MobileHandsetModel = obj.toString();
			break;
		case 7:
			HandsetOSVersion = obj.toString();
			break;
		case 8:
			InputParam1 = obj.toString();
			break;
		case 9:
			InputParam2 = obj.toString();
			break;

		}
	}
}
