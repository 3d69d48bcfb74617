package com.evlabex.talritix.webservice.tranxHistory;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * xsd:dateTime text of the evlabex services: parsed and written in one format.
 */
public class HTIHelper
{
	public static DateFormat getDateFormat()
	{
		return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
	}

	public static Object ConvertFromWebService(String text)
	{
		try
		{
			return getDateFormat().parse(text);
		}
		catch (ParseException e)
		{
			return null;
		}
	}
}
