/*
 * Stand-in for the NFC library's payment service (a billing service, which can't be had; the code names no address
 * for it, so the talritix.host setting gives it this machine, port 8050): HTTPS form POSTs (the certificate of
 * tls/server.p12) answered in the '&'-separated text that GenericPayment's callers split. The convenience fee is
 * computed from the amount; a card payment is answered "RDR" with the bank's 3-D Secure page (/payment/acs), and when
 * that page is completed the payment is paid only if a test's own call set approve. A paid top-up becomes the card's
 * outstanding amount at the auth server, which the library then credits to the card.
 */
package standins;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

public class PaymentService {
	public static final int PORT = 8050;
	private static final String RUNNING = "standins.PaymentService.running";

	/** Whether completed payments are paid; only a test's own call sets it. */
	public static boolean approve;

	/** A payment waiting for its 3-D Secure page, by its PaReq: CAN, amount, and whether it was paid. */
	public static class Payment {
		public String can;
		public int amount;
		public boolean paid;
	}

	public static final Map<String, Payment> payments = new HashMap<String, Payment>();
	private static int counter = 5000;
	private static boolean started;

	public static synchronized void ensureStarted() throws Exception {
		if (started) {
			return;
		}
		Servers.stop(RUNNING);
		HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(SoapServer.tls()));
		Servers.start(RUNNING, server, "/payment/", PaymentService::handle);
		started = true;
	}

	public static synchronized void reset() {
		approve = false;
		payments.clear();
	}

	/** The fee for an amount in cents: 1%, at least 50 cents. */
	static int fee(int amount) {
		return Math.max(50, Math.round(amount / 100f));
	}

	private static void handle(HttpExchange exchange) throws IOException {
		Map<String, String> form = new HashMap<String, String>();
		for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				form.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		String answer;
		synchronized (PaymentService.class) {
			answer = answer(exchange.getRequestURI().getPath(), form);
		}
		byte[] body = answer.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private static String answer(String path, Map<String, String> form) {
		int amount = cents(form.get("amount"));
		switch (path) {
		case "/payment/convenientfee":
			return validAmount(amount) ? "1&" + fee(amount) : "0&9050";
		case "/payment/payment":
			String number = form.getOrDefault("cardNumber", "");
			if (!validAmount(amount) || cents(form.get("fee")) != fee(amount)) {
				return "0&9050";
			}
			if (!number.matches("[0-9]{13,19}") || !form.getOrDefault("can", "").matches("[0-9A-F]{16}")) {
				return "0&9213";
			}
			Payment payment = new Payment();
			payment.can = form.get("can");
			payment.amount = amount;
			String paReq = "PR" + (counter++);
			payments.put(paReq, payment);
			return "1&RDR&https://" + System.getProperty("talritix.host", "127.0.0.1") + ":" + PORT + "/payment/acs&" + paReq
					+ "&" + number.substring(number.length() - 4);
		case "/payment/acs":
			Payment pending = payments.get(form.get("PaReq"));
			if (pending == null || pending.paid) {
				return "UNKNOWN";
			}
			if (!approve) {
				return "DECLINED";
			}
			pending.paid = true;
			AuthServer.outstanding.merge(pending.can, pending.amount, Integer::sum);
			return "PAID";
		default:
			return "0&9213";
		}
	}

	/** A top-up amount must be whole dollars, at most the card's limit. */
	private static boolean validAmount(int amount) {
		return amount > 0 && amount % 100 == 0 && amount <= CardModel.MAX_BALANCE;
	}

	private static int cents(String text) {
		try {
			return Integer.parseInt(text);
		} catch (NumberFormatException e) {
			return -1;
		}
	}
}
