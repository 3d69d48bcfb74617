/*
 * Replacement for ksoap2-android's HttpTransportSE (not served here): wc.org.ksoap2's, under the org.ksoap2 name.
 */
package org.ksoap2.transport;

public class HttpTransportSE extends wc.org.ksoap2.transport.HttpTransportSE {
	public HttpTransportSE(String url) {
		super(url);
	}
}
