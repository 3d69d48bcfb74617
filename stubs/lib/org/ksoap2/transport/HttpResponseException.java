/*
 * Replacement for ksoap2-android's HttpResponseException (not served here): an HTTP status other than 200.
 */
package org.ksoap2.transport;

import java.io.IOException;

public class HttpResponseException extends IOException {
	public HttpResponseException(String message) {
		super(message);
	}
}
