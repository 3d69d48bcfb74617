/*
 * Replacement for ksoap2's Transport (ksoap2-android is not served here): posts a SOAP envelope over HTTP(S) with
 * HttpURLConnection and parses the answer into the envelope. requestDump and responseDump are kept on every call.
 */
package wc.org.ksoap2.transport;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.ksoap2.transport.HttpResponseException;
import org.xmlpull.v1.XmlPullParserException;

import wc.org.ksoap2.HeaderProperty;
import wc.org.ksoap2.SoapEnvelope;

public abstract class Transport {
	/**
	 * Never read in this stub; ksoap2 fills requestDump and responseDump only when debug is set.
	 */
	public boolean debug;
	public String requestDump;
	public String responseDump;
	protected String url;
	protected int timeout = 20000;

	protected Transport(String url, int timeout) {
		this.url = url;
		this.timeout = timeout;
	}

	public void call(String soapAction, SoapEnvelope envelope) throws IOException, XmlPullParserException {
		call(soapAction, envelope, null);
	}

	/** Posts the envelope; a SOAP fault lands in envelope.bodyIn. Gives the response's HTTP headers. */
	public List<HeaderProperty> call(String soapAction, SoapEnvelope envelope, List<HeaderProperty> headers)
			throws IOException, XmlPullParserException {
		byte[] request = envelope.createRequestData();
		requestDump = new String(request, "UTF-8");
		responseDump = null;
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			connection.setConnectTimeout(timeout);
			connection.setReadTimeout(timeout);
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			// SOAPAction and a text/xml Content-Type are sent for every envelope; ksoap2 leaves
			// SOAPAction out and sends application/soap+xml for SOAP 1.2 envelopes.
			connection.setRequestProperty("SOAPAction", soapAction == null ? "\"\"" : soapAction);
			connection.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
			if (headers != null) {
				for (HeaderProperty header : headers) {
					connection.setRequestProperty(header.getKey(), header.getValue());
				}
			}
			connection.setFixedLengthStreamingMode(request.length);
			OutputStream out = connection.getOutputStream();
			out.write(request);
			out.close();

			int status = connection.getResponseCode();
			InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
			byte[] response = in == null ? new byte[0] : readAll(in);
			responseDump = new String(response, "UTF-8");
			if (status != HttpURLConnection.HTTP_OK
					&& !(status == HttpURLConnection.HTTP_INTERNAL_ERROR && response.length > 0)) {
				throw new HttpResponseException("HTTP request failed, HTTP status: " + status);
			}
			envelope.parse(new ByteArrayInputStream(response));

			List<HeaderProperty> responseHeaders = new ArrayList<HeaderProperty>();
			for (Map.Entry<String, List<String>> entry : connection.getHeaderFields().entrySet()) {
				for (String value : entry.getValue()) {
					responseHeaders.add(new HeaderProperty(entry.getKey(), value));
				}
			}
			return responseHeaders;
		} finally {
			connection.disconnect();
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0;) {
			out.write(buffer, 0, n);
		}
		in.close();
		return out.toByteArray();
	}
}
