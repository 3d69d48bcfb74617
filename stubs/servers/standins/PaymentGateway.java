/*
 * Stand-in for the card payment gateway and the card-issuing bank's 3-D Secure page (a billing service, which can't
 * be had): HTTPS on this machine (port 8443, the certificate of tls/server.p12), reached through the payment links
 * that the FT01Q stand-in hands out. It answers the vereq, pares and sale requests in the gateway's text format,
 * computed from the request (amount, reference, the card's last four digits and expiry, a token for saving the
 * card), and the bank's page at /acs gives the PaRes for a PaReq. Payments are declined unless a test's own call sets
 * approve; a saved card's token (tokenid) stands for the card it was issued for. An approved sale's top-up value (the
 * amount less FT01Q's convenience fee) becomes the outstanding amount at AuthServer of the card that the payment
 * link's ref names.
 */
package standins;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;


import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

public class PaymentGateway {
	public static final int PORT = 8443;
	private static final String RUNNING = "standins.PaymentGateway.running";

	/** Whether the gateway approves payments; only a test's own call sets it. */
	public static boolean approve;

	/** A payment, keyed by the app's userfield1. */
	public static class Payment {
		public String ref, can, amount, last4, expiry, payType, paReq, token, status;
	}

	public static final Map<String, Payment> payments = new HashMap<String, Payment>();
	/** Saved cards by token: last four digits, expiry (yyMM), payment type. */
	static final Map<String, String[]> tokens = new HashMap<String, String[]>();
	private static int counter = 1000;
	private static boolean started;

	/** The base of the payment links, on this machine. */
	public static String link() {
		return "https://" + System.getProperty("talritix.host", "127.0.0.1") + ":" + PORT + "/easypay2/paymentpage.do";
	}

	public static synchronized void ensureStarted() throws Exception {
		if (started) {
			return;
		}
		Servers.stop(RUNNING);
		HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(SoapServer.tls()));
		Servers.start(RUNNING, server, "/", PaymentGateway::handle);
		started = true;
	}

	public static synchronized void reset() {
		approve = false;
		payments.clear();
		tokens.clear();
	}

	private static void handle(HttpExchange exchange) throws IOException {
		Map<String, String> query = params(exchange.getRequestURI().getRawQuery());
		query.putAll(params(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
		String page;
		synchronized (PaymentGateway.class) {
			page = exchange.getRequestURI().getPath().equals("/acs") ? "AUTH-" + query.get("PaReq") : answer(query);
		}
		byte[] body = ("<html><body>" + page + "</body></html>").getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().add("Content-Type", "text/html; charset=utf-8");
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private static String answer(Map<String, String> query) {
		String key = query.getOrDefault("userfield1", "");
		String type = query.getOrDefault("transtype", "");
		if (type.isEmpty()) {
			// the gateway's own payment page, as it ends: a result table when the payment is declined
			return approve ? "Payment successful for " + query.get("ref")
					: "<table><tr><td>Error Code</td><td>3</td></tr><tr><td>Error Message</td><td>Transaction declined</td></tr></table>";
		}
		if (type.equals("vereq")) {
			Payment payment = new Payment();
			payment.ref = "TM" + (counter++);
			payment.can = query.get("ref");
			payment.amount = query.get("amt");
			String[] saved = tokens.get(query.get("tokenid"));
			String number = query.getOrDefault("ccnum", "");
			if (saved != null) {
				payment.last4 = saved[0];
				payment.expiry = saved[1];
				payment.payType = saved[2];
				payment.token = query.get("tokenid");
			} else if (number.matches("[0-9]{13,19}") && query.getOrDefault("ccdate", "").matches("[0-9]{4}")) {
				payment.last4 = number.substring(number.length() - 4);
				payment.expiry = query.get("ccdate");
				payment.payType = query.get("paytype");
			} else {
				return "TM_RefNo=" + payment.ref + "&TM_Error=Invalid card&VerStatus=N&TM_Signature=x";
			}
			payment.paReq = Integer.toHexString((payment.ref + key).hashCode());
			payment.status = "vereq";
			payments.put(key, payment);
			return "TM_RefNo=" + payment.ref + "&TM_Error=&VerStatus=Y&Acsurl=https://"
					+ System.getProperty("talritix.host", "127.0.0.1") + ":" + PORT + "/acs?MD=" + payment.ref + "&PaReq="
					+ payment.paReq + "&TM_Signature=x";
		}
		Payment payment = payments.get(key);
		if (payment == null) {
			return "TM_Status=NO&TM_RefNo=-&TM_TrnType=" + type + "&TM_ErrorMsg=Unknown transaction&TM_UserField1=" + key
					+ "&TM_Error=";
		}
		if (type.equals("pares")) {
			boolean authenticated = ("AUTH-" + payment.paReq).equals(query.get("pares"));
			payment.status = authenticated ? "authenticated" : "failed";
			return "TM_3DSStatus=" + (authenticated ? "Y" : "N") + "&TM_ECI=05&TM_CAVV=" + payment.paReq + "&TM_XID="
					+ payment.ref + "&TM_Error=&";
		}
		if (type.equals("sale") && approve && payment.status.equals("authenticated") && "Y".equals(query.get("3dsstatus"))) {
			payment.status = "paid";
			if (payment.token == null) {
				payment.token = "TK" + Integer.toHexString((payment.last4 + payment.expiry + payment.ref).hashCode()) + "0000";
			}
			tokens.put(payment.token, new String[] { payment.last4, payment.expiry, payment.payType });
			int topUp = new BigDecimal(payment.amount).subtract(new BigDecimal(SoapServer.CONVENIENCE_FEE)).movePointRight(2)
					.intValueExact();
			synchronized (AuthServer.class) {
				AuthServer.outstanding.merge(payment.can, topUp, Integer::sum);
			}
			return "TM_Status=YES&TM_RefNo=" + payment.ref + "&TM_TrnType=sale&TM_ApprovalCode=" + (100000 + counter)
					+ "&TM_ErrorMsg=&TM_CCLast4Digit=" + payment.last4 + "&TM_RecurrentId=" + payment.token + "&TM_CCNum=xxxx"
					+ payment.last4 + "&TM_PaymentType=" + payment.payType + "&TM_ExpiryDate=" + payment.expiry
					+ "&TM_Error=&TM_UserField1=" + key;
		}
		payment.status = "declined";
		return "TM_Status=NO&TM_RefNo=" + payment.ref + "&TM_TrnType=sale&TM_ApprovalCode=&TM_ErrorMsg=Transaction declined"
				+ "&TM_UserField1=" + key + "&TM_Error=";
	}

	private static Map<String, String> params(String text) {
		Map<String, String> params = new HashMap<String, String>();
		if (text != null) {
			for (String pair : text.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
				}
			}
		}
		return params;
	}
}
