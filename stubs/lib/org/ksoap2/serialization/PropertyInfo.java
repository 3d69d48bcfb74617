/*
 * Replacement for ksoap2-android's PropertyInfo (not served here): wc.org.ksoap2's, under the org.ksoap2 name.
 */
package org.ksoap2.serialization;

public class PropertyInfo extends wc.org.ksoap2.serialization.PropertyInfo {
}
