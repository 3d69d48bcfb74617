/*
 * Replacement for ksoap2's SoapSerializationEnvelope (ksoap2-android is not served here), written for this
 * project's callers. It serves both ksoap2 package names: org.ksoap2.serialization.SoapSerializationEnvelope
 * extends it and only makes the response objects of its own package.
 * Writing: SoapObjects and KvmSerializable objects (either package's interface) property by property in index
 * order, element names from PropertyInfo.name, children in their parent's namespace unless the PropertyInfo names
 * one (.NET style). Reading: an element with child elements becomes a SoapObject, or an instance of a class given to
 * addMapping filled through setProperty; a leaf becomes a SoapPrimitive.
 */
package wc.org.ksoap2.serialization;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

import wc.org.ksoap2.SoapEnvelope;
import wc.org.ksoap2.SoapFault;

public class SoapSerializationEnvelope extends SoapEnvelope {
	/**
	 * Nothing in this stub reads dotNet, unlike ksoap2, where setting it changes how the request
	 * is written.
	 */
	public boolean dotNet;

	private final Map<String, Object> mappings = new HashMap<String, Object>();
	private final Map<Class<?>, Marshal> marshals = new HashMap<Class<?>, Marshal>();

	public SoapSerializationEnvelope(int version) {
		super(version);
	}

	public void addMapping(String namespace, String name, Class clazz) {
		mappings.put(namespace + ":" + name, clazz);
	}

	public void addMapping(String namespace, String name, Class clazz, Marshal marshal) {
		mappings.put(namespace + ":" + name, marshal);
		marshals.put(clazz, marshal);
	}

	/** The method's result: the first child of the response body element. */
	public Object getResponse() throws SoapFault {
		if (bodyIn instanceof SoapFault) {
			throw (SoapFault) bodyIn;
		}
		// Only the first child is returned even when the response element has several, unlike
		// ksoap2, which returns a Vector of all the children when there are more than one.
		if (bodyIn instanceof SoapObject && ((SoapObject) bodyIn).getPropertyCount() > 0) {
			return ((SoapObject) bodyIn).getProperty(0);
		}
		return null;
	}

	protected SoapObject newSoapObject(String namespace, String name) {
		return new SoapObject(namespace, name);
	}

	protected SoapPrimitive newSoapPrimitive(String namespace, String name, String text) {
		return new SoapPrimitive(namespace, name, text);
	}

	@Override
	protected void writeBody(XmlSerializer writer) throws IOException {
		SoapObject body = (SoapObject) bodyOut;
		writeElement(writer, body.getNamespace(), body.getName(), body, null);
	}

	private void writeElement(XmlSerializer writer, String namespace, String name, Object value, String parentNamespace)
			throws IOException {
		if (value == SoapPrimitive.NullSkip) {
			return;
		}
		String ns = namespace != null ? namespace : parentNamespace == null ? "" : parentNamespace;
		if (!ns.equals(parentNamespace)) {
			writer.setPrefix("", ns);
		}
		writer.startTag(ns, name);
		if (value == null) {
			writer.attribute(xsi, "nil", "true");
		} else if (value instanceof SoapObject) {
			SoapObject soapObject = (SoapObject) value;
			for (int i = 0; i < soapObject.getPropertyCount(); i++) {
				PropertyInfo info = soapObject.getPropertyInfo(i);
				writeElement(writer, info.namespace, info.name, info.value, ns);
			}
		} else if (value instanceof KvmSerializable || value instanceof org.ksoap2.serialization.KvmSerializable) {
			for (PropertyInfo info : propertiesOf(value)) {
				writeElement(writer, info.namespace, info.name, info.value, ns);
			}
		} else if (marshals.containsKey(value.getClass())) {
			marshals.get(value.getClass()).writeInstance(writer, value);
		} else if (value instanceof List) {
			for (Object item : (List<?>) value) {
				writeElement(writer, null, item instanceof String ? "string" : "anyType", item, ns);
			}
		} else {
			writer.text(value.toString());
		}
		writer.endTag(ns, name);
	}

	/** The properties of a KvmSerializable of either package, in index order, each with its value. */
	private static List<PropertyInfo> propertiesOf(Object object) {
		List<PropertyInfo> list = new ArrayList<PropertyInfo>();
		if (object instanceof KvmSerializable) {
			KvmSerializable kvm = (KvmSerializable) object;
			for (int i = 0; i < kvm.getPropertyCount(); i++) {
				PropertyInfo info = new PropertyInfo();
				kvm.getPropertyInfo(i, new Hashtable(), info);
				info.value = kvm.getProperty(i);
				list.add(info);
			}
		} else {
			org.ksoap2.serialization.KvmSerializable kvm = (org.ksoap2.serialization.KvmSerializable) object;
			for (int i = 0; i < kvm.getPropertyCount(); i++) {
				org.ksoap2.serialization.PropertyInfo info = new org.ksoap2.serialization.PropertyInfo();
				kvm.getPropertyInfo(i, new Hashtable(), info);
				info.value = kvm.getProperty(i);
				list.add(info);
			}
		}
		return list;
	}

	/**
	 * A name that matches no property is dropped without a sound, unlike ksoap2, which by default
	 * throws a RuntimeException for an unknown property.
	 */
	private static void setPropertyByName(Object object, String name, Object value) {
		List<PropertyInfo> infos = propertiesOf(object);
		for (int i = 0; i < infos.size(); i++) {
			if (name.equals(infos.get(i).name)) {
				if (object instanceof KvmSerializable) {
					((KvmSerializable) object).setProperty(i, value);
				} else {
					((org.ksoap2.serialization.KvmSerializable) object).setProperty(i, value);
				}
				return;
			}
		}
	}

	@Override
	protected Object readBody(XmlPullParser parser) throws IOException, XmlPullParserException {
		return read(parser);
	}

	/** Reads the element the parser stands on; the parser is left on its END_TAG. */
	private Object read(XmlPullParser parser) throws IOException, XmlPullParserException {
		String namespace = parser.getNamespace();
		String name = parser.getName();
		Object mapping = mappings.get(namespace + ":" + name);
		String type = parser.getAttributeValue(xsi, "type");
		if (type != null) {
			int colon = type.indexOf(':');
			String typeNamespace = parser.getNamespace(colon < 0 ? "" : type.substring(0, colon));
			Object typeMapping = mappings.get(typeNamespace + ":" + type.substring(colon + 1));
			if (typeMapping != null) {
				mapping = typeMapping;
			}
		}
		if (mapping instanceof Marshal) {
			Object value = ((Marshal) mapping).readInstance(parser, namespace, name, null);
			if (parser.getEventType() != XmlPullParser.END_TAG) {
				skip(parser);
			}
			return value;
		}
		boolean nil = "true".equals(parser.getAttributeValue(xsi, "nil"));
		StringBuilder text = new StringBuilder();
		List<Object[]> children = new ArrayList<Object[]>();
		while (parser.next() != XmlPullParser.END_TAG) {
			if (parser.getEventType() == XmlPullParser.TEXT) {
				text.append(parser.getText());
			} else if (parser.getEventType() == XmlPullParser.START_TAG) {
				String childNamespace = parser.getNamespace();
				String childName = parser.getName();
				children.add(new Object[] { childNamespace, childName, read(parser) });
			}
		}
		if (mapping instanceof Class) {
			try {
				Object object = ((Class<?>) mapping).newInstance();
				for (Object[] child : children) {
					setPropertyByName(object, (String) child[1], child[2]);
				}
				return object;
			} catch (ReflectiveOperationException e) {
				throw new IOException("cannot make " + mapping, e);
			}
		}
		if (nil) {
			return null;
		}
		if (children.isEmpty()) {
			return newSoapPrimitive(namespace, name, text.toString());
		}
		SoapObject soapObject = newSoapObject(namespace, name);
		for (Object[] child : children) {
			PropertyInfo info = new PropertyInfo();
			info.namespace = (String) child[0];
			info.name = (String) child[1];
			info.value = child[2];
			soapObject.addProperty(info);
		}
		return soapObject;
	}
}
