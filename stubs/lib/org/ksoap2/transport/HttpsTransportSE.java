/*
 * Replacement for ksoap2-android's HttpsTransportSE (not served here): wc.org.ksoap2's, under the org.ksoap2 name.
 */
package org.ksoap2.transport;

public class HttpsTransportSE extends wc.org.ksoap2.transport.HttpsTransportSE {
	public HttpsTransportSE(String host, int port, String file, int timeout) {
		super(host, port, file, timeout);
	}
}
