package com.evlabex.talritix.webservice.receipt;

import org.kxml2.kdom.Element;

import wc.org.ksoap2.serialization.SoapObject;
import wc.org.ksoap2.serialization.SoapPrimitive;
import wc.org.ksoap2.serialization.SoapSerializationEnvelope;

/**
 * Envelope of the evlabex services (Reciept, DebitCommand, TranxHistory): turns parsed elements into the
 * service classes through their (Object, ExtendedSoapSerializationEnvelope) constructors.
 */
public class ExtendedSoapSerializationEnvelope extends SoapSerializationEnvelope
{
	public ExtendedSoapSerializationEnvelope(int version)
	{
		super(version);
	}

	/** A parsed SoapObject or SoapPrimitive as dest: its text for String, else dest's envelope constructor. */
	public Object get(Object source, Class dest)
	{
		if (source == null || dest.isInstance(source))
		{
			return source;
		}
		if (dest == String.class)
		{
			return source.toString();
		}
		try
		{
			return dest.getConstructor(Object.class, ExtendedSoapSerializationEnvelope.class).newInstance(source, this);
		}
		catch (ReflectiveOperationException e)
		{
			throw new IllegalArgumentException("cannot make " + dest.getName(), e);
		}
	}

	/** The fault detail as a SoapObject of its child texts when it is {ns}name, else null. */
	public SoapObject GetExceptionDetail(Element detail, String ns, String name)
	{
		if (!name.equals(detail.getName()) || !ns.equals(detail.getNamespace()))
		{
			return null;
		}
		SoapObject soapObject = new SoapObject(ns, name);
		for (int i = 0; i < detail.getChildCount(); i++)
		{
			Element child = detail.getElement(i);
			if (child != null)
			{
				String text = child.getChildCount() > 0 ? child.getText(0) : "";
				soapObject.addProperty(child.getName(), new SoapPrimitive(child.getNamespace(), child.getName(), text));
			}
		}
		return soapObject;
	}
}
