/*
 * Singly linked node pairing an object with an integer index.
 */
package wc.org.ksoap2.serialization;

class FwdRef
{
	Object obj;

	int index;

	FwdRef next;
}
