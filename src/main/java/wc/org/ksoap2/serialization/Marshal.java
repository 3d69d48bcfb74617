/*
 * Custom value conversion: register binds the marshal to a type on an envelope, readInstance
 * builds a value from the parser, and writeInstance emits it.
 */
package wc.org.ksoap2.serialization;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public interface Marshal {

	Object readInstance(XmlPullParser parser, String namespace, String name, PropertyInfo expected) throws IOException, XmlPullParserException;

	void register(SoapSerializationEnvelope cm);

	void writeInstance(XmlSerializer writer, Object obj) throws IOException;
}
