package com.talritix.nfc.payment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import android.content.Context;
import android.util.Log;

import com.talritix.nfc.Generic;
import com.talritix.nfc.NFCMException;
import com.talritix.nfc.PaymentInfo;

/**
 * Client of the payment service: form-encoded POSTs over HTTPS answered with the '&'-separated text that the library
 * splits. The convenience fee answers "status&value" ("1&fee" when accepted); a payment answers "status&RDR&acsUrl&
 * paReq&md[&termUrl]" when the bank's 3-D Secure page is to be shown, else "status&result". The code names no address
 * for the service: its host is the talritix.host setting (Generic.serverHost), on port 8050.
 */
public class GenericPayment {
	static final int PORT = 8050;
	static final int TIMEOUT = 20000;

	private final boolean isDebug;

	public GenericPayment(Context context, boolean isDebug, boolean isProdMode) {
		this.isDebug = isDebug;
	}

	public String processConvenientFee(String amount) throws NFCMException {
		return post("convenientfee", "amount=" + encode(amount));
	}

	public String processPayment(PaymentInfo info) throws NFCMException {
		return post("payment", "amount=" + encode(info.pAmount) + "&fee=" + info.getConvenientFee() + "&can="
				+ encode(info.getCAN()) + "&cardNumber=" + encode(info.cardNumber) + "&expiryMonth="
				+ encode(info.expiryMonth) + "&expiryYear=" + encode(info.expiryYear) + "&cvv=" + encode(info.cvv));
	}

	private String post(String service, String form) throws NFCMException {
		HttpURLConnection connection = null;
		try {
			URL url = new URL("https://" + Generic.serverHost(null) + ":" + PORT + "/payment/" + service);
			if (isDebug) Log.d("GenericPayment", "POST " + url + " " + form);
			connection = (HttpURLConnection) url.openConnection();
			connection.setConnectTimeout(TIMEOUT);
			connection.setReadTimeout(TIMEOUT);
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = connection.getOutputStream();
			try {
				out.write(form.getBytes("UTF-8"));
			} finally {
				out.close();
			}
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new NFCMException(NFCMException.desc[18], null, 18);
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			try {
				for (int n; (n = in.read(buffer)) > 0;) {
					body.write(buffer, 0, n);
				}
			} finally {
				in.close();
			}
			return body.toString("UTF-8").trim();
		} catch (NFCMException e) {
			throw e;
		} catch (Exception e) {
			if (isDebug) e.printStackTrace();
			throw new NFCMException(NFCMException.desc[18], null, 18);
		} finally {
			if (connection != null) connection.disconnect();
		}
	}

	private static String encode(String value) {
		return URLEncoder.encode(value == null ? "" : value, java.nio.charset.StandardCharsets.UTF_8);
	}
}
