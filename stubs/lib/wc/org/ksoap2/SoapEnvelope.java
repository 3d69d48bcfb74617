/*
 * Replacement for ksoap2's SoapEnvelope (ksoap2-android is not served here), written for this project's callers:
 * the SOAP 1.1 frame around the body. SoapSerializationEnvelope writes and reads the body itself.
 */
package wc.org.ksoap2;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.kxml2.io.KXmlParser;
import org.kxml2.io.KXmlSerializer;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class SoapEnvelope {
	public static final int VER10 = 100;
	public static final int VER11 = 110;
	public static final int VER12 = 120;

	public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
	public static final String ENV2003 = "http://www.w3.org/2003/05/soap-envelope";
	public static final String ENC = "http://schemas.xmlsoap.org/soap/encoding/";
	public static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";

	/** The parsed first element of the response body, or a SoapFault. */
	public Object bodyIn;
	/** The request body: a SoapObject. */
	public Object bodyOut;
	public int version;
	public String env;
	public String xsd = "http://www.w3.org/2001/XMLSchema";
	public String xsi = XSI;

	public SoapEnvelope(int version) {
		this.version = version;
		this.env = version == VER12 ? ENV2003 : ENV;
	}

	public void setOutputSoapObject(Object soapObject) {
		bodyOut = soapObject;
	}

	/** The request as UTF-8 bytes. */
	public byte[] createRequestData() throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		XmlSerializer writer = new KXmlSerializer();
		writer.setOutput(out, "UTF-8");
		writer.setPrefix("i", xsi);
		writer.setPrefix("d", xsd);
		writer.setPrefix("c", ENC);
		writer.setPrefix("v", env);
		writer.startTag(env, "Envelope");
		writer.startTag(env, "Header");
		writer.endTag(env, "Header");
		writer.startTag(env, "Body");
		writeBody(writer);
		writer.endTag(env, "Body");
		writer.endTag(env, "Envelope");
		writer.endDocument();
		return out.toByteArray();
	}

	/** Reads a response envelope: bodyIn becomes the first body element, or a SoapFault. */
	public void parse(InputStream in) throws IOException, XmlPullParserException {
		XmlPullParser parser = new KXmlParser();
		parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
		parser.setInput(in, null);
		parser.nextTag();
		parser.require(XmlPullParser.START_TAG, null, "Envelope");
		bodyIn = null;
		while (parser.nextTag() == XmlPullParser.START_TAG) {
			if (!parser.getName().equals("Body")) {
				skip(parser);
				continue;
			}
			if (parser.nextTag() == XmlPullParser.START_TAG) {
				if (parser.getName().equals("Fault") && env.equals(parser.getNamespace())) {
					SoapFault fault = newSoapFault();
					fault.parse(parser);
					bodyIn = fault;
				} else {
					bodyIn = readBody(parser);
				}
				while (parser.getEventType() != XmlPullParser.END_TAG || !parser.getName().equals("Body")) {
					parser.next();
				}
			}
		}
	}

	protected SoapFault newSoapFault() {
		return new SoapFault();
	}

	protected void writeBody(XmlSerializer writer) throws IOException {
	}

	protected Object readBody(XmlPullParser parser) throws IOException, XmlPullParserException {
		skip(parser);
		return null;
	}

	/** Skips the element the parser stands on; it is left on its END_TAG. */
	protected static void skip(XmlPullParser parser) throws IOException, XmlPullParserException {
		int depth = 1;
		while (depth > 0) {
			int event = parser.next();
			if (event == XmlPullParser.START_TAG) {
				depth++;
			} else if (event == XmlPullParser.END_TAG) {
				depth--;
			}
		}
	}
}
