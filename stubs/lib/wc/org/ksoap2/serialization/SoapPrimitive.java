/*
 * Replacement for ksoap2's SoapPrimitive (ksoap2-android is not served here): the text of a leaf element.
 */
package wc.org.ksoap2.serialization;

public class SoapPrimitive extends AttributeContainer {
	/** Returned by a KvmSerializable for a property that is to be left out of the request. */
	public static final Object NullSkip = new Object();

	private final String namespace;
	private final String name;
	private final String value;

	public SoapPrimitive(String namespace, String name, String value) {
		this.namespace = namespace;
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public String getNamespace() {
		return namespace;
	}

	@Override
	public String toString() {
		return value;
	}
}
