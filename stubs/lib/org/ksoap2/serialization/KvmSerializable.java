/*
 * Replacement for ksoap2-android's KvmSerializable (not served here): the four methods that the app's and the NFC
 * library's data classes implement. wc.org.ksoap2.serialization.SoapSerializationEnvelope writes and fills them.
 */
package org.ksoap2.serialization;

import java.util.Hashtable;

public interface KvmSerializable {
	Object getProperty(int index);

	int getPropertyCount();

	void getPropertyInfo(int index, Hashtable properties, PropertyInfo info);

	void setProperty(int index, Object value);
}
