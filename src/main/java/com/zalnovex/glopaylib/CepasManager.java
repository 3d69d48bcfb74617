package com.zalnovex.glopaylib;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

import android.nfc.tech.IsoDep;
import android.os.Handler;
import android.util.Base64;
import android.util.Log;

/**
 * A QR payment from the card: the payment is initialised from the scanned JWT at the payment gateway, the purse is
 * read over IsoDep, and the debit is authorised by the payment server, whose debit command goes to the card and whose
 * receipt check ends it. Both servers are reached over HTTPS through HttpsClient, trusting the given CA certificate.
 * Progress goes to the screen's Handler as DebitStatus ordinals.
 */
public class CepasManager {
	private static final String TAG = "CepasManager";

	private static final byte[] SELECT_PURSE = { 0x00, (byte) 0xA4, 0x04, 0x00, 0x08, (byte) 0xA0, 0x00, 0x00, 0x03,
			0x41, 0x00, 0x01, 0x01, 0x00 };
	private static final byte[] READ_PURSE = { (byte) 0x90, 0x32, 0x03, 0x00, 0x00, 0x00 };
	private static final byte[] GET_CHALLENGE = { 0x00, (byte) 0x84, 0x00, 0x00, 0x08 };

	private final String serverUrl;
	private final InputStream caCert;
	private final int maxAttempts;
	private byte[] caBytes;

	public CepasManager(String serverUrl, InputStream caCert, int maxAttempts) {
		this.serverUrl = serverUrl;
		this.caCert = caCert;
		this.maxAttempts = maxAttempts;
	}

	/** Posts the scanned JWT to the payment gateway; gives its QR data, or null when that fails. */
	public String requestInitPayRemote(String jwt, String pgUrl) {
		try {
			JSONObject request = new JSONObject();
			request.put("jwt", jwt);
			return post(pgUrl, request).getString("qrData");
		} catch (Exception e) {
			Log.e(TAG, "init-pay failed", e);
			return null;
		}
	}

	/** The purse balance in cents, or null when the card gives no purse. */
	public Integer readPurseBalance(IsoDep isoDep, Handler handler) throws IOException {
		PurseEntry purse = readPurse(isoDep);
		handler.sendEmptyMessage(DebitStatus.PRE_PROCESSING.ordinal());
		return purse == null ? null : purse.getBalance();
	}

	public DebitResponse debitPurseOptJwt(IsoDep isoDep, String qrData, Handler handler, boolean retap)
			throws IOException {
		QRData qr = new QRData(qrData);
		if (!qr.isDecodeSuccess()) {
			return new DebitResponse(DebitStatus.FAIL, null, "Invalid QR data");
		}
		PurseEntry purse = readPurse(isoDep);
		if (purse == null) {
			return new DebitResponse(DebitStatus.RETAP, null, "Unable to read card");
		}
		String can = can(purse);
		if (purse.isIsPurseDisabled()) {
			return new DebitResponse(DebitStatus.RETAP, can, "Card is Disabled");
		}
		handler.sendEmptyMessage(DebitStatus.PROCESSING.ordinal());
		byte[] challenge = transceive(isoDep, GET_CHALLENGE);
		if (challenge == null) {
			return new DebitResponse(DebitStatus.RETAP, can, "Card Removed before Completion");
		}
		try {
			JSONObject request = new JSONObject();
			request.put("refNo", qr.getRefNo());
			request.put("paymentId", qr.getPaymentId());
			request.put("amount", qr.getAmount());
			request.put("can", can);
			request.put("purse", Base64.encodeToString(purse.getPurseData(), Base64.NO_WRAP));
			request.put("challenge", Base64.encodeToString(challenge, Base64.NO_WRAP));
			request.put("retap", retap);
			JSONObject debit = post(serverUrl + "debit", request);
			handler.sendEmptyMessage(DebitStatus.PROCESSING.ordinal());
			if (!debit.has("command")) {
				return new DebitResponse(DebitStatus.valueOf(debit.getString("status")), can, debit.getString("message"));
			}

			byte[] receipt = transceive(isoDep, Base64.decode(debit.getString("command"), Base64.NO_WRAP));
			if (receipt == null) {
				return new DebitResponse(DebitStatus.RETAP, can, "Card Removed before Completion");
			}
			handler.sendEmptyMessage(DebitStatus.PROCESSING.ordinal());
			JSONObject confirm = new JSONObject();
			confirm.put("refNo", qr.getRefNo());
			confirm.put("can", can);
			confirm.put("receipt", Base64.encodeToString(receipt, Base64.NO_WRAP));
			JSONObject result = post(serverUrl + "receipt", confirm);
			return new DebitResponse(DebitStatus.valueOf(result.getString("status")), can, result.getString("message"));
		} catch (IOException e) {
			Log.e(TAG, "payment server not reached", e);
			return new DebitResponse(DebitStatus.RETAP, can, "No network detected");
		} catch (Exception e) {
			Log.e(TAG, "payment server answer", e);
			return new DebitResponse(DebitStatus.FAIL, can, "ERROR " + e.getMessage());
		}
	}

	/** Selects the purse application and reads the purse; null when the card does not answer 90 00. */
	private PurseEntry readPurse(IsoDep isoDep) throws IOException {
		isoDep.transceive(SELECT_PURSE);
		byte[] data = transceive(isoDep, READ_PURSE);
		if (data == null || data.length < 16) {
			return null;
		}
		PurseEntry purse = new PurseEntry();
		purse.setPurseData(data);
		purse.setStatus(data, 1);
		purse.setIsPurseDisabled((data[1] & 0x01) == 0);
		purse.setBalance((data[2] << 16) | ((data[3] & 0xFF) << 8) | (data[4] & 0xFF));
		purse.setCan(data, 8);
		return purse;
	}

	/** The response without its status word, or null when the status word is not 90 00. */
	private static byte[] transceive(IsoDep isoDep, byte[] command) throws IOException {
		byte[] response = isoDep.transceive(command);
		int n = response.length;
		if (n < 2 || response[n - 2] != (byte) 0x90 || response[n - 1] != 0x00) {
			return null;
		}
		byte[] data = new byte[n - 2];
		System.arraycopy(response, 0, data, 0, n - 2);
		return data;
	}

	private static String can(PurseEntry purse) {
		StringBuilder can = new StringBuilder();
		for (byte b : purse.getCan()) {
			can.append(String.format("%02X", b));
		}
		return can.toString();
	}

	/** The CA certificate bytes, read from the stream once and kept for every later client. */
	private synchronized byte[] caCertBytes() throws IOException {
		if (caBytes == null && caCert != null) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = caCert.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			caBytes = out.toByteArray();
		}
		return caBytes;
	}

	private JSONObject post(String url, JSONObject body) throws Exception {
		IOException last = null;
		for (int attempt = 0; attempt < Math.max(1, maxAttempts); attempt++) {
			try {
				HttpPost post = new HttpPost(url);
				post.setEntity(new StringEntity(body.toString()));
				byte[] ca = caCertBytes();
				HttpResponse response = new HttpsClient(ca == null ? null : new ByteArrayInputStream(ca)).execute(post);
				BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
				try {
					return new JSONObject(reader.readLine());
				} finally {
					reader.close();
				}
			} catch (IOException e) {
				last = e;
			}
		}
		throw last;
	}
}
