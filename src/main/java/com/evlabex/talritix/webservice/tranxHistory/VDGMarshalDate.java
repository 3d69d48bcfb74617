/*
 * Converts between Date values and the text of xsd dateTime elements once register has bound it to
 * an envelope. Reading passes the element text to HTIHelper.ConvertFromWebService. Writing formats
 * the Date with the format returned by HTIHelper.getDateFormat.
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

public class VDGMarshalDate implements Marshal
{
	public Object readInstance(XmlPullParser parser, String namespace, String name, PropertyInfo expected) throws IOException, XmlPullParserException
	{
		// nextText consumes the element's text and leaves the parser on its end tag.
		return HTIHelper.ConvertFromWebService(parser.nextText());
	}

	public void register( SoapSerializationEnvelope cm)
	{
		// Binds the xsd "dateTime" type to Date so this marshal handles both directions.
		cm.addMapping(cm.xsd, "dateTime", Date.class, this);
	}

	public void writeInstance(XmlSerializer writer, Object obj) throws IOException
	{
		// A non-Date argument throws ClassCastException here.
		writer.text(HTIHelper.getDateFormat().format((Date) obj));
	}
}
