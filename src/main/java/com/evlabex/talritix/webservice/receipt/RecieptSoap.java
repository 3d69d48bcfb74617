/*
 * Calls the receipt SOAP operation, either blocking the caller or on an Android AsyncTask. Reciept
 * builds a request envelope that wraps a header and a body object. execute then makes an HTTP or
 * HTTPS transport from url, sends the request, and logs the raw traffic when enabled. It either
 * turns a SOAP fault into an exception or maps the reply into the response envelope type through
 * getResult. RecieptAsync runs the same call in the background and reports to the callback instead
 * of throwing, so it needs a constructor that sets the callback.
 */
package com.evlabex.talritix.webservice.receipt;

import android.os.AsyncTask;
import com.evlabex.talritix.handle.WebserviceConnection;
import com.evlabex.talritix.webservice.debit.Functions;
import com.evlabex.talritix.webservice.debit.IServiceEvents;
import com.evlabex.talritix.webservice.debit.OperationResult;
import android.util.Log;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;

import wc.org.ksoap2.HeaderProperty;
import wc.org.ksoap2.SoapFault;
import wc.org.ksoap2.serialization.PropertyInfo;
import wc.org.ksoap2.serialization.SoapObject;
import wc.org.ksoap2.serialization.SoapPrimitive;
import wc.org.ksoap2.transport.HttpTransportSE;
import wc.org.ksoap2.transport.HttpsTransportSE;
import wc.org.ksoap2.transport.Transport;
import org.kxml2.kdom.Element;

public class RecieptSoap
{

	/**
	 * Default endpoint, the shared services base plus the service name. The two- and
	 * three-argument constructors replace it.
	 */
	String url = WebserviceConnection.servicesUrl() + "RecieptService";
	
	/**
	 * Passed to the transport as its timeout. The ksoap2 transports count it in milliseconds, so
	 * 60000 is one minute.
	 */
	int timeOut = 60000;
	/**
	 * When true, the transport keeps request and response dumps, and execute writes them to the
	 * Android log.
	 */
	public boolean enableLogging;
	IServiceEvents callback;
	/**
	 * Passed unchanged to every transport call.
	 */
	public java.util.List<HeaderProperty> httpHeaders;
	
	
	public RecieptSoap()
	{	
	}
	
	public RecieptSoap(IServiceEvents callback)
	{
		this.callback = callback;
	}

	public RecieptSoap(IServiceEvents callback, String url)
	{
		this.callback = callback;
		this.url = url;
	}

	public RecieptSoap(IServiceEvents callback, String url, int timeOut)
	{
		this.callback = callback;
		this.url = url;
		this.timeOut = timeOut;
	}
			
	/**
	 * For https, the URL is split into host, port and path, and a URL with no explicit port gets
	 * 443. Any other scheme hands the whole URL to HttpTransportSE. A URL that fails to parse
	 * returns null.
	 */
	protected Transport createTransport()
	{
		Transport ret = null;
		try
		{
			URI uri = new URI(this.url);
			if (uri.getScheme().equalsIgnoreCase("https"))
			{
				int port = uri.getPort() > 0 ? uri.getPort() : 443;
	        	ret = new HttpsTransportSE(uri.getHost(), port, uri.getPath(), this.timeOut);
			}
			else
			{
				ret = new HttpTransportSE(this.url, this.timeOut);
			}
		}
		catch (URISyntaxException e)
		{
		}
		return ret;
	}

	protected ExtendedSoapSerializationEnvelope createEnvelope()
	{
		ExtendedSoapSerializationEnvelope __envelope = new ExtendedSoapSerializationEnvelope(
				ExtendedSoapSerializationEnvelope.VER11);
		return __envelope;
	}

	protected List sendRequest(String methodName,
			ExtendedSoapSerializationEnvelope envelope,
			Transport transport) throws Exception
	{
		return transport.call(methodName, envelope, this.httpHeaders);
	}
	
	/**
	 * For a primitive, it maps the value only if the primitive's own name matches resultName. For
	 * a SoapObject, it looks first for a child property with that name, and otherwise maps the
	 * whole object if its own name matches. It returns null when nothing matches or the child is
	 * null. Any other kind of source fails the SoapObject cast.
	 */
	Object getResult(Class destObj, Object source, String resultName, 
			ExtendedSoapSerializationEnvelope __envelope) throws Exception
	{
		Object result = null;
		
		if ((source instanceof SoapPrimitive))
		{
			SoapPrimitive soap = (SoapPrimitive)source;
			if (soap.getName().equals(resultName))
			{
				result = __envelope.get(source, destObj);
			}
		}
		else
		{
			SoapObject soap = (SoapObject)source;
			if (soap.hasProperty(resultName))
			{
				Object j = soap.getProperty(resultName);
				
				if (j!= null)
				{
					result = __envelope.get(j, destObj);
				}
			}
			else if (soap.getName().equals(resultName))
			{
				result = __envelope.get(source, destObj);
			}
		}
		
		return result;
	}
	
	/**
	 * The mappings register the header and body classes so the envelope can serialize them. The
	 * request element EZLING_WS_REQ_ENV carries the two objects as properties, header first. The
	 * empty method name passed to execute becomes the SOAP action sent with the call.
	 */
	public EZLING_WS_RES_ENV Reciept(final EZLING_WS_HEADER EZLING_WS_HEADER,
			final EZLING_WS_REQ_BODY EZLING_WS_REQ_BODY) throws Exception
	{
		return (EZLING_WS_RES_ENV)
				this.execute(new HTIIWcfMethod()
				{
					public ExtendedSoapSerializationEnvelope CreateSoapEnvelope() throws Exception
					{
						ExtendedSoapSerializationEnvelope __envelope = createEnvelope();
						__envelope.addMapping("http://ezlinkwebservices.com/service/Reciept/request", "EZLING_WS_HEADER", new EZLING_WS_HEADER().getClass());
						__envelope.addMapping("http://ezlinkwebservices.com/service/Reciept/request", "EZLING_WS_REQ_BODY", new EZLING_WS_REQ_BODY().getClass());
						SoapObject __soapReq = new SoapObject("http://ezlinkwebservices.com/service/Reciept/request", "EZLING_WS_REQ_ENV");
						__envelope.setOutputSoapObject(__soapReq); 
						PropertyInfo __info = new PropertyInfo();
						__info.namespace="http://ezlinkwebservices.com/service/Reciept/request";
						__info.name="EZLING_WS_HEADER";
						__info.type=EZLING_WS_HEADER.class;
						__info.setValue(EZLING_WS_HEADER);
						__soapReq.addProperty(__info);
						
						PropertyInfo __info1 = new PropertyInfo();
						__info1.namespace="http://ezlinkwebservices.com/service/Reciept/request";
						__info1.name="EZLING_WS_REQ_BODY";
						__info1.type=EZLING_WS_REQ_BODY.class;
						__info1.setValue(EZLING_WS_REQ_BODY);
						__soapReq.addProperty(__info1);
						
						return __envelope;
					}
					
					public Object ProcessResult(ExtendedSoapSerializationEnvelope __envelope, Object __result) throws Exception
					{
						// The reply is accepted either as a child named EZLING_WS_RES_ENV or as a
						// body that has that name itself.
						return (EZLING_WS_RES_ENV)getResult(EZLING_WS_RES_ENV.class, __result, "EZLING_WS_RES_ENV", __envelope);
					}
				}, "");
	}
	
	/**
	 * The returned task is already started, and its outcome arrives through callback.Completed
	 * rather than through the caller.
	 */
	public AsyncTask<Void, Void, OperationResult<EZLING_WS_RES_ENV>> RecieptAsync(
			final EZLING_WS_HEADER EZLING_WS_HEADER,
			final EZLING_WS_REQ_BODY EZLING_WS_REQ_BODY)
	{
		return executeAsync(new Functions.IFunc<EZLING_WS_RES_ENV>() {
			public EZLING_WS_RES_ENV Func() throws Exception
			{
				return Reciept(EZLING_WS_HEADER, EZLING_WS_REQ_BODY);
			}
			
		});
	}
	
		
	/**
	 * The envelope is built before the send. The finally block logs the dumps even when
	 * sendRequest throws. The list that sendRequest returns is not used, because the reply is read
	 * from the envelope's bodyIn once the call returns.
	 */
	protected Object execute(HTIIWcfMethod wcfMethod, 
			String methodName) throws Exception
	{
		Transport __httpTransport = createTransport();
		__httpTransport.debug = enableLogging;
			
		ExtendedSoapSerializationEnvelope __envelope = wcfMethod.CreateSoapEnvelope();
		try
		{
			sendRequest(methodName, __envelope, __httpTransport);
		} 
		finally
		{
			if(__httpTransport.debug)
			{
				if (__httpTransport.requestDump != null)
				{ 
					Log.i("requestDump", __httpTransport.requestDump);
				}
				if (__httpTransport.responseDump != null) 
				{
					Log.i("responseDump", __httpTransport.responseDump);
				} 
			}
		}
		Object __retObj = __envelope.bodyIn;
		// A fault body becomes a thrown exception, and any other body is handed to the method's
		// ProcessResult.
		if (__retObj instanceof SoapFault)
		{
			SoapFault __fault = (SoapFault)__retObj;
			throw convertToException(__fault, __envelope);
		}
		else
		{
			return wcfMethod.ProcessResult(__envelope, __retObj);
		}
	}

	/**
	 * AsyncTask runs onPreExecute and onPostExecute on the UI thread and doInBackground on a
	 * worker thread. Any Exception from func is caught and stored in result.Exception, so
	 * callback.Completed runs whether the call succeeds or fails.
	 */
	protected <T> AsyncTask<Void, Void, OperationResult<T>> executeAsync(final Functions.IFunc<T> func)
	{
		AsyncTask<Void, Void, OperationResult<T>> t = new AsyncTask<Void, Void, OperationResult<T>>()
		{
			@Override
			protected void onPreExecute()
			{
				callback.Starting();
			}

			@Override
			protected OperationResult<T> doInBackground(Void... params)
			{
				OperationResult<T> result = new OperationResult<T>();
				try
				{
					result.Result = func.Func();
				}
				catch (Exception ex)
				{
					ex.printStackTrace();
					result.Exception = ex;
				}
				return result;
			}

			@Override
			protected void onPostExecute(OperationResult<T> result)
			{
				callback.Completed(result);
			}
		};
		t.execute();
		return t;
	}

	/**
	 * The two steps each operation supplies to execute are building its request envelope and
	 * converting the reply body into its result type.
	 */
	interface HTIIWcfMethod
	{
		ExtendedSoapSerializationEnvelope CreateSoapEnvelope() throws Exception;
		Object ProcessResult(ExtendedSoapSerializationEnvelope envelope,  Object result) throws Exception;
	}

	/**
	 * Tries to read the first detail child as a RecieptFault. When there is no detail, the lookup
	 * returns null, or it throws, the result falls back to a plain Exception carrying the fault
	 * string.
	 */
	Exception convertToException(SoapFault fault, ExtendedSoapSerializationEnvelope envelope)
	{
		if (fault.detail != null && fault.detail.getChildCount() > 0)
		{
			Element detailsNode = (Element)fault.detail.getChild(0);				
			try
			{
				SoapObject exceptionObject = envelope.GetExceptionDetail(detailsNode, "http://ezlinkwebservices.com/service/Reciept", "RecieptFault");
				if (exceptionObject != null)
				{
					return new RecieptFault(exceptionObject, envelope);
				}
			} catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		return new Exception(fault.faultstring);
	}
}
