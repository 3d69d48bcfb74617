/*
 * Replacement for ksoap2-android's SoapSerializationEnvelope (not served here): wc.org.ksoap2's envelope, whose
 * parsed responses are made of this package's SoapObject, SoapPrimitive and SoapFault.
 */
package org.ksoap2.serialization;

public class SoapSerializationEnvelope extends wc.org.ksoap2.serialization.SoapSerializationEnvelope {
	public SoapSerializationEnvelope(int version) {
		super(version);
	}

	@Override
	protected SoapObject newSoapObject(String namespace, String name) {
		return new SoapObject(namespace, name);
	}

	@Override
	protected SoapPrimitive newSoapPrimitive(String namespace, String name, String text) {
		return new SoapPrimitive(namespace, name, text);
	}

	@Override
	protected org.ksoap2.SoapFault newSoapFault() {
		return new org.ksoap2.SoapFault();
	}
}
