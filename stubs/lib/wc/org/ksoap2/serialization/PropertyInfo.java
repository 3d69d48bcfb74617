/*
 * Replacement for ksoap2's PropertyInfo (ksoap2-android is not served here): name, namespace, type and value of
 * one element.
 */
package wc.org.ksoap2.serialization;

import java.util.Vector;

public class PropertyInfo {
	public static final Class<?> OBJECT_CLASS = Object.class;
	public static final Class<?> STRING_CLASS = String.class;
	public static final Class<?> VECTOR_CLASS = Vector.class;

	public String name;
	public String namespace;
	public Object type = OBJECT_CLASS;
	protected Object value;

	public void setName(String name) {
		this.name = name;
	}

	public void setType(Object type) {
		this.type = type;
	}

	public void setValue(Object value) {
		this.value = value;
	}
}
