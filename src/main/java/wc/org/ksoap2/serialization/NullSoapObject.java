/*
 * Object whose string form is null rather than text.
 */
package wc.org.ksoap2.serialization;

public class NullSoapObject {

	/** null */

	public String toString() {
		return null;
	}
}
