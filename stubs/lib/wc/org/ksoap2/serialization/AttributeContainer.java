/*
 * Replacement for ksoap2's AttributeContainer (ksoap2-android is not served here): the common base of SoapObject
 * and the generated data classes. No caller reads attributes.
 */
package wc.org.ksoap2.serialization;

public class AttributeContainer {
}
