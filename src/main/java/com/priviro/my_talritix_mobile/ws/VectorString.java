/*
 * Copies each child property of a SOAP element into a list as a string, and exposes that list back
 * to ksoap2 as serializable properties.
 */
package com.priviro.my_talritix_mobile.ws;

import java.util.Hashtable;
import java.util.Vector;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

/**
 * A list of strings: the text of each child of the element it is built from, in order.
 */
public class VectorString extends Vector<String> implements KvmSerializable {

	public VectorString(SoapObject inObj) {
		// A null element yields an empty list.
		if (inObj != null) {
			for (int i = 0; i < inObj.getPropertyCount(); i++) {
				add(inObj.getPropertyAsString(i));
			}
		}
	}

	@Override
	public Object getProperty(int arg0) {
		return get(arg0);
	}

	@Override
	public int getPropertyCount() {
		return size();
	}

	@Override
	public void getPropertyInfo(int arg0, @SuppressWarnings("rawtypes") Hashtable arg1, PropertyInfo arg2) {
		// Every index is described the same way, as a string property named "string".
		arg2.name = "string";
		arg2.type = PropertyInfo.STRING_CLASS;
	}

	@Override
	public void setProperty(int arg0, Object arg1) {
		set(arg0, arg1.toString());
	}
}
