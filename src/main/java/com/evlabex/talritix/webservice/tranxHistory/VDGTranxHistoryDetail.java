/*
 * Holds one transaction-history row of four fields and maps it to and from ksoap2. The SoapObject
 * constructor reads each field by name only when it is present. It takes text from a
 * SoapPrimitive, or a value already of the field's type. Absent or unmatched properties keep their
 * defaults. For writing, getProperty and getPropertyInfo share the index order TRANXDATE,
 * MERCHANTNAME, AMOUNT, STATUS, and declare every field as a string in one namespace.
 */
package com.evlabex.talritix.webservice.tranxHistory;

import java.math.BigDecimal;
import com.evlabex.talritix.webservice.receipt.ExtendedSoapSerializationEnvelope;
import java.util.Hashtable;

import wc.org.ksoap2.serialization.AttributeContainer;
import wc.org.ksoap2.serialization.KvmSerializable;
import wc.org.ksoap2.serialization.PropertyInfo;
import wc.org.ksoap2.serialization.SoapObject;
import wc.org.ksoap2.serialization.SoapPrimitive;

public class VDGTranxHistoryDetail extends AttributeContainer implements KvmSerializable
{
	public String TRANXDATE;
	public String MERCHANTNAME;
	/**
	 * Starts at zero, so a missing or unreadable AMOUNT still leaves a non-null value.
	 */
	public BigDecimal AMOUNT = BigDecimal.ZERO;
	public String STATUS;

	public VDGTranxHistoryDetail()
	{
	}

	public VDGTranxHistoryDetail(Object paramObj, ExtendedSoapSerializationEnvelope envelope)
	{
		// A null input gives the same state as the no-argument constructor: null strings and zero
		// AMOUNT.
		if (paramObj == null)
			return;

		AttributeContainer inObj = (AttributeContainer) paramObj;

		// Both casts throw ClassCastException unless the argument is a SoapObject.
		SoapObject _soap = (SoapObject) inObj;

		Object j1 = null;

		if(_soap.hasProperty("TRANXDATE"))
		{
			j1 = _soap.getProperty("TRANXDATE");

			// getClass().equals matches SoapPrimitive exactly, so a subclass instance is neither a
			// String nor this class and is skipped.
			if (j1 != null && j1.getClass().equals(SoapPrimitive.class)) {
				SoapPrimitive j = (SoapPrimitive) j1;
				if (j.toString() != null) {
					this.TRANXDATE = j.toString();
				}
			} else if (j1 != null && j1 instanceof String) {
				this.TRANXDATE = (String) j1;
			}
		}

		if(_soap.hasProperty("MERCHANTNAME"))
		{
			j1 = _soap.getProperty("MERCHANTNAME");

			if (j1 != null && j1.getClass().equals(SoapPrimitive.class)) {
				SoapPrimitive j = (SoapPrimitive) j1;
				if (j.toString() != null) {
					this.MERCHANTNAME = j.toString();
				}
			} else if (j1 != null && j1 instanceof String) {
				this.MERCHANTNAME = (String) j1;
			}
		}

		if(_soap.hasProperty("AMOUNT"))
		{
			j1 = _soap.getProperty("AMOUNT");

			if (j1 != null && j1.getClass().equals(SoapPrimitive.class)) {
				SoapPrimitive j = (SoapPrimitive) j1;
				if (j.toString() != null) {
					// Parses the primitive's text, so "12.50" becomes BigDecimal 12.50 with scale
					// 2. Non-decimal text throws NumberFormatException.
					this.AMOUNT = new BigDecimal(j.toString());
				}
			} else if (j1 != null && j1 instanceof BigDecimal) {
				this.AMOUNT = (BigDecimal) j1;
			}
		}

		if(_soap.hasProperty("STATUS"))
		{
			j1 = _soap.getProperty("STATUS");

			if (j1 != null && j1.getClass().equals(SoapPrimitive.class)) {
				SoapPrimitive j = (SoapPrimitive) j1;
				if (j.toString() != null) {
					this.STATUS = j.toString();
				}
			} else if (j1 != null && j1 instanceof String) {
				this.STATUS = (String) j1;
			}
		}
	}

	public Object getProperty(int propertyIndex)
	{
		if (propertyIndex == 0)
			return this.TRANXDATE;
		if (propertyIndex == 1)
			return this.MERCHANTNAME;
		// AMOUNT goes out as its decimal string. A null AMOUNT returns SoapPrimitive.NullSkip
		// instead.
		if (propertyIndex == 2)
			return (this.AMOUNT != null ? this.AMOUNT.toString() : SoapPrimitive.NullSkip);
		if (propertyIndex == 3)
			return this.STATUS;
		return null;
	}

	public int getPropertyCount()
	{
		// Must match the indexes 0 to 3 handled by getProperty and getPropertyInfo.
		return 4;
	}

	@SuppressWarnings({ "rawtypes" })
	public void getPropertyInfo(int propertyIndex, Hashtable properties, PropertyInfo info)
	{
		// The index order must match getProperty. AMOUNT is declared a string because getProperty
		// returns its toString.
		if (propertyIndex == 0)
		{
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "TRANXDATE";
			info.namespace = "http://ezlinkwebservices.com/service/TranxHistory/response";
		}
		if (propertyIndex == 1)
		{
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "MERCHANTNAME";
			info.namespace = "http://ezlinkwebservices.com/service/TranxHistory/response";
		}
		if (propertyIndex == 2)
		{
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "AMOUNT";
			info.namespace = "http://ezlinkwebservices.com/service/TranxHistory/response";
		}
		if (propertyIndex == 3)
		{
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "STATUS";
			info.namespace = "http://ezlinkwebservices.com/service/TranxHistory/response";
		}
	}

	public String getInnerText()
	{
		return null;
	}

	public void setInnerText(String s)
	{
	}

	public void setProperty(int arg0, Object arg1)
	{
	}
}
