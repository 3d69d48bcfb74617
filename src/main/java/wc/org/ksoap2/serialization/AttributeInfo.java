/*
 * Attribute descriptor that reuses every PropertyInfo field and adds none.
 */
package wc.org.ksoap2.serialization;

public class AttributeInfo extends PropertyInfo
{
}
