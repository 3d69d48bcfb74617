package wc.org.ksoap2.serialization;

/** marks soap objects wishing to access the innertext */

public interface HasInnerText {

	/**
	 * Inner text is typed Object here but String in KvmSerializable.
	 */
	Object getInnerText();
	void setInnerText(Object o);
}
