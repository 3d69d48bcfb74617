/*
 * Replacement for ksoap2's HttpTransportSE (ksoap2-android is not served here): Transport to a URL.
 */
package wc.org.ksoap2.transport;

public class HttpTransportSE extends Transport {
	public HttpTransportSE(String url) {
		this(url, 20000);
	}

	public HttpTransportSE(String url, int timeout) {
		super(url, timeout);
	}
}
