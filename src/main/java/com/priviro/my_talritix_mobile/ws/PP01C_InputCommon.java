/*
 * Carries ten string header values as a ksoap2 KvmSerializable, mapped by indexes 0 to 9. Field
 * names start lowercase, while the element names set in getPropertyInfo start uppercase, so the
 * field version is written as Version. In this class the wire name comes only from
 * getPropertyInfo, never from the field. The count, the three switches and the constructor's
 * parameter order all follow the same sequence.
 */
package com.priviro.my_talritix_mobile.ws;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

public class PP01C_InputCommon implements KvmSerializable {
	// String to Serialization
	public String version;
	public String securityLevel;
	public String sourceType;
	public String sourceId;
	public String destinationType;
	public String destinationId;
	public String dateTime;
	public String encryptionAlgorithm;
	public String keyName;
	public String signature;

	public PP01C_InputCommon() {
	}

	/**
	 * Parameters are capitalized like the element names and are stored into the lowercase fields
	 * in the same order as their indexes.
	 */
	public PP01C_InputCommon(String Version, String SecurityLevel,
			String SourceType, String SourceId, String DestinationType,
			String DestinationId, String DateTime,
			String EncryptionAlgorithm, String KeyName, String Signature) {
		this.version = Version;
		this.securityLevel = SecurityLevel;
		this.sourceType = SourceType;
		this.sourceId = SourceId;
		this.destinationType = DestinationType;
		this.destinationId = DestinationId;
		this.dateTime = DateTime;
		this.encryptionAlgorithm = EncryptionAlgorithm;
		this.keyName = KeyName;
		this.signature = Signature;
	}

	@Override
	public Object getProperty(int arg0) {
		// Returns null for indexes outside 0 to 9 and for any field not yet set.
		switch (arg0) {
		case 0:
			return version;
		case 1:
			return securityLevel;
		case 2:
			return sourceType;
		case 3:
			return sourceId;
		case 4:
			return destinationType;
		case 5:
			return destinationId;
		case 6:
			return dateTime;
		case 7:
			return encryptionAlgorithm;
		case 8:
			return keyName;
		case 9:
			return signature;
		}
		return null;
	}

	@Override
	public int getPropertyCount() {
		// Ten matches the cases in each switch; changing one without the others misaligns names
		// and values.
		return 10;
	}

	@Override
	public void getPropertyInfo(int index, Hashtable arg1, PropertyInfo info) {
		// Index 5 is spelled DestinationId here, while PP01C_OutputCommon looks up DestinationID,
		// so the two classes do not share name strings.
		switch (index) {
		case 0:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "Version";
			break;
		case 1:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "SecurityLevel";
			break;
		case 2:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "SourceType";
			break;
		case 3:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "SourceId";
			break;
		case 4:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "DestinationType";
			break;
		case 5:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "DestinationId";
			break;
		case 6:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "DateTime";
			break;
		case 7:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "EncryptionAlgorithm";
			break;
		case 8:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "KeyName";
			break;
		case 9:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "Signature";
			break;
		}
	}

	@Override
	public void setProperty(int index, Object obj) {
		// Each case stores obj.toString(); a null obj throws NullPointerException, and unknown
		// indexes do nothing.
		switch (index) {
		case 0:
			version = obj.toString();
			break;
		case 1:
			securityLevel = obj.toString();
			break;
		case 2:
			sourceType = obj.toString();
			break;
		case 3:
			sourceId = obj.toString();
			break;
		case 4:
			destinationType = obj.toString();
			break;
		case 5:
			destinationId = obj.toString();
			break;
		case 6:
			dateTime = obj.toString();
			break;
		case 7:
			encryptionAlgorithm = obj.toString();
			break;
		case 8:
			keyName = obj.toString();
			break;
		case 9:
			signature = obj.toString();
			break;
		}
	}
}
