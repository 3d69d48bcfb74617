/*
 * Replacement for ksoap2-android's SoapObject (not served here): wc.org.ksoap2's, under the org.ksoap2 name.
 */
package org.ksoap2.serialization;

public class SoapObject extends wc.org.ksoap2.serialization.SoapObject {
	public SoapObject(String namespace, String name) {
		super(namespace, name);
	}
}
