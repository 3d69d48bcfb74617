/*
 * Replacement for ksoap2's HttpsTransportSE (ksoap2-android is not served here): Transport to https://host:port/file.
 */
package wc.org.ksoap2.transport;

public class HttpsTransportSE extends HttpTransportSE {
	public HttpsTransportSE(String host, int port, String file, int timeout) {
		super("https://" + host + ":" + port + file, timeout);
	}
}
