/*
 * Replacement for ksoap2-android's SoapPrimitive (not served here): wc.org.ksoap2's, under the org.ksoap2 name.
 */
package org.ksoap2.serialization;

public class SoapPrimitive extends wc.org.ksoap2.serialization.SoapPrimitive {
	public SoapPrimitive(String namespace, String name, String value) {
		super(namespace, name, value);
	}
}
