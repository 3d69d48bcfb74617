/*
 * Replacement for ksoap2-android's SoapFault (not served here): wc.org.ksoap2's, under the org.ksoap2 name.
 */
package org.ksoap2;

public class SoapFault extends wc.org.ksoap2.SoapFault {
}
