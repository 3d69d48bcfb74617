/*
 * Teaches a ksoap2 envelope to read and write xsd:dateTime values as java.util.Date. It uses the
 * text conversion and date format supplied by HTIHelper.
 */
package com.evlabex.talritix.webservice.tranxHistory;

import java.io.IOException;
import java.util.Date;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

import wc.org.ksoap2.serialization.Marshal;
import wc.org.ksoap2.serialization.PropertyInfo;
import wc.org.ksoap2.serialization.SoapSerializationEnvelope;

public class HTIMarshalDate implements Marshal
{
	@Override
	public Object readInstance(XmlPullParser parser, String namespace, String name, PropertyInfo pInfo)
			throws IOException, XmlPullParserException
	{
		return HTIHelper.ConvertFromWebService(parser.nextText());
	}
	
	@Override
	public void register(SoapSerializationEnvelope cm)
	{
		// After registration, elements typed xsd:dateTime are parsed by readInstance, and Date
		// values are written through writeInstance.
		cm.addMapping(cm.xsd, "dateTime", Date.class, this);
	}
	
	@Override
	public void writeInstance(XmlSerializer writer, Object obj) throws IOException
	{
		// Casts without a check, so a non-Date argument throws ClassCastException.
		writer.text(HTIHelper.getDateFormat().format((Date) obj));
	}
}
