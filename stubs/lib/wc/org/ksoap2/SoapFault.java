/*
 * Replacement for ksoap2's SoapFault (ksoap2-android is not served here): a SOAP 1.1 fault read from a response,
 * with its detail kept as a kxml2 kdom node.
 */
package wc.org.ksoap2;

import java.io.IOException;

import org.kxml2.kdom.Node;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class SoapFault extends IOException {
	public String faultcode;
	public String faultstring;
	public String faultactor;
	public Node detail;

	/** Reads the Fault element the parser stands on; the parser is left on its END_TAG. */
	public void parse(XmlPullParser parser) throws IOException, XmlPullParserException {
		while (parser.nextTag() == XmlPullParser.START_TAG) {
			String name = parser.getName();
			if (name.equals("detail")) {
				detail = new Node();
				parser.nextToken();
				detail.parse(parser);
				for (int i = detail.getChildCount() - 1; i >= 0; i--) {
					if (detail.getType(i) != Node.ELEMENT) {
						detail.removeChild(i);
					}
				}
			} else {
				String text = parser.nextText();
				if (name.equals("faultcode")) {
					faultcode = text;
				} else if (name.equals("faultstring")) {
					faultstring = text;
				} else if (name.equals("faultactor")) {
					faultactor = text;
				}
			}
		}
	}

	@Override
	public String getMessage() {
		return faultstring;
	}

	@Override
	public String toString() {
		return "SoapFault - faultcode: '" + faultcode + "' faultstring: '" + faultstring + "'";
	}
}
