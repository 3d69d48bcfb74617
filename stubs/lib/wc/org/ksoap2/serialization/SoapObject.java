/*
 * Replacement for ksoap2's SoapObject (ksoap2-android is not served here): an element with named child
 * properties, for requests and parsed responses.
 */
package wc.org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

public class SoapObject extends AttributeContainer {
	protected final String namespace;
	protected final String name;
	protected final List<PropertyInfo> properties = new ArrayList<PropertyInfo>();

	public SoapObject(String namespace, String name) {
		this.namespace = namespace;
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public String getNamespace() {
		return namespace;
	}

	public SoapObject addProperty(PropertyInfo info) {
		properties.add(info);
		return this;
	}

	public SoapObject addProperty(String name, Object value) {
		PropertyInfo info = new PropertyInfo();
		info.name = name;
		info.value = value;
		info.type = value == null ? PropertyInfo.OBJECT_CLASS : value.getClass();
		return addProperty(info);
	}

	public SoapObject addSoapObject(SoapObject soapObject) {
		PropertyInfo info = new PropertyInfo();
		info.name = soapObject.name;
		info.namespace = soapObject.namespace;
		info.value = soapObject;
		info.type = soapObject.getClass();
		return addProperty(info);
	}

	public int getPropertyCount() {
		return properties.size();
	}

	public PropertyInfo getPropertyInfo(int index) {
		return properties.get(index);
	}

	public Object getProperty(int index) {
		return properties.get(index).value;
	}

	public boolean hasProperty(String name) {
		return indexOf(name) >= 0;
	}

	/** The first property of that name; a missing one throws, as callers test hasProperty first. */
	public Object getProperty(String name) {
		int index = indexOf(name);
		if (index < 0) {
			throw new RuntimeException("illegal property: " + name);
		}
		return getProperty(index);
	}

	/**
	 * String.valueOf turns a null property value into the text "null" here, whereas ksoap2's
	 * getPropertyAsString calls toString on the value and throws NullPointerException.
	 */
	public String getPropertyAsString(String name) {
		return String.valueOf(getProperty(name));
	}

	public String getPropertyAsString(int index) {
		return String.valueOf(getProperty(index));
	}

	private int indexOf(String name) {
		for (int i = 0; i < properties.size(); i++) {
			if (name.equals(properties.get(i).name)) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public String toString() {
		StringBuilder text = new StringBuilder(name).append('{');
		for (PropertyInfo info : properties) {
			text.append(info.name).append('=').append(info.value).append("; ");
		}
		return text.append('}').toString();
	}
}
