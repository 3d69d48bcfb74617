/*
 * Replacement for ksoap2-android's org.ksoap2.SoapEnvelope (not served here): the same envelope as
 * wc.org.ksoap2.SoapEnvelope, under the package name the app and com.talritix.nfc import.
 */
package org.ksoap2;

public class SoapEnvelope extends wc.org.ksoap2.SoapEnvelope {
	public SoapEnvelope(int version) {
		super(version);
	}
}
