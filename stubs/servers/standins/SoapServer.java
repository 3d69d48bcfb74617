/*
 * Stand-in for the maker's SOAP web services (which can't be had): HTTPS on port 443 with a self-signed certificate
 * for 127.0.0.1 (tls/server.p12; the test JVM trusts tls/truststore.p12), answering by SOAPAction in the .asmx style
 * (<MethodResponse><MethodResult>...</MethodResult></MethodResponse>). Requests are read by local element names.
 * Services: the CEPAS common layer EZL_CEPAS_SERVICE (both namespaces) for card payment (EZ00Q..EZ03Q) and auto
 * top-up activation (AS01R..AS06C), issuing CardModel's commands and checking the card's receipts; OFTS
 * FT06Q_CheckTransactionDetails; IDS ID03U_UpdateUserInfo. Activation codes and OFTS transactions are what a run
 * registers; an unknown one is answered with the service's error code.
 */
package standins;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

public class SoapServer {
	public static final int PORT = 443;
	private static final String RUNNING = "standins.SoapServer.running";
	static final String OK = "20000";

	/** An auto top-up application: the card it is for and the auto-reload amount in cents. */
	public static class Activation {
		public final String can;
		public final int amount;
		public boolean activated;

		Activation(String can, int amount) {
			this.can = can;
			this.amount = amount;
		}
	}

	/** A card payment by reference: its CAN and amount, and whether the card's debit receipt came back. */
	public static class Payment {
		String can, initDateTime;
		int amount;
		public boolean paid;
	}

	public static final Map<String, Activation> activations = new HashMap<String, Activation>();
	public static final Map<String, Payment> payments = new HashMap<String, Payment>();
	/** OFTS transactions by quick reference: field name to value, and "status" 0 ok, 1 expired, 2 registered. */
	public static final Map<String, Map<String, String>> oftsTransactions = new HashMap<String, Map<String, String>>();
	/** Profile updates received (ID03U), newest last. */
	public static final List<Map<String, String>> profileUpdates = new ArrayList<Map<String, String>>();
	/** The app version that FT01Q's payment link asks for at least. */
	public static String appVersion = "1.0.0";
	/** FT01Q's update flag; the app takes "n" as an optional update and any other flag as a required one. */
	public static String updateFlag = "N";
	/** FT01Q's top-up amounts, in the order it lists them, with each one's convenience fee. */
	public static final Map<String, String> topUps = new LinkedHashMap<String, String>();

	static {
		defaultTopUps();
	}

	private static void defaultTopUps() {
		for (String amount : new String[] { "10", "20", "30", "50" }) {
			topUps.put(amount, SoapServer.CONVENIENCE_FEE);
		}
	}

	private static boolean started;

	public static synchronized void ensureStarted() throws Exception {
		if (started) {
			return;
		}
		Servers.stop(RUNNING);
		HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(tls()));
		Servers.start(RUNNING, server, "/", SoapServer::handle);
		started = true;
	}

	/** TLS with the stand-ins' certificate for 127.0.0.1. */
	static SSLContext tls() throws Exception {
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream("stubs/servers/standins/tls/server.p12")) {
			keys.load(in, "standins".toCharArray());
		}
		KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keyManagers.init(keys, "standins".toCharArray());
		SSLContext tls = SSLContext.getInstance("TLS");
		tls.init(keyManagers.getKeyManagers(), null, null);
		return tls;
	}

	public static synchronized void reset() {
		appVersion = "1.0.0";
		updateFlag = "N";
		topUps.clear();
		defaultTopUps();
		activations.clear();
		payments.clear();
		oftsTransactions.clear();
		profileUpdates.clear();
	}

	/** An auto top-up application under an activation code. */
	public static synchronized void registerActivation(String arn, String can, int amount) {
		activations.put(arn, new Activation(can, amount));
	}

	private static void handle(HttpExchange exchange) throws IOException {
		byte[] answer;
		int status = 200;
		try {
			DocumentBuilderFactory parser = DocumentBuilderFactory.newInstance();
			parser.setNamespaceAware(true);
			Document request = parser.newDocumentBuilder().parse(new ByteArrayInputStream(exchange.getRequestBody().readAllBytes()));
			String action = exchange.getRequestHeaders().getFirst("SOAPAction").replace("\"", "");
			String method = action.substring(action.lastIndexOf('/') + 1);
			String namespace = action.substring(0, action.lastIndexOf('/') + 1);
			synchronized (SoapServer.class) {
				answer = envelope(method, namespace, answer(method, request)).getBytes(StandardCharsets.UTF_8);
			}
		} catch (Exception e) {
			status = 500;
			answer = ("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"
					+ "<soap:Body><soap:Fault><faultcode>soap:Server</faultcode><faultstring>" + e
					+ "</faultstring></soap:Fault></soap:Body></soap:Envelope>").getBytes(StandardCharsets.UTF_8);
		}
		exchange.getResponseHeaders().add("Content-Type", "text/xml; charset=utf-8");
		exchange.sendResponseHeaders(status, answer.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(answer);
		}
	}

	private static String answer(String method, Document request) throws Exception {
		switch (method) {
		case "EZL_CEPAS_SERVICE":
			return cepas(request);
		case "FT06Q_CheckTransactionDetails":
			return ofts(request);
		case "ID03U_UpdateUserInfo":
			return updateUserInfo(request);
		case "FT01Q_CheckConvenienceFee":
			return convenienceFee(request);
		case "FT02Q_QueryTransaction":
			return queryTransaction(request);
		case "PP01C_OnlineCheckOut":
			return checkOut(request);
		default:
			throw new IllegalArgumentException("no service " + method);
		}
	}

	/** The CEPAS common layer: one step of a card payment or an auto top-up activation, by DestinationID. */
	private static String cepas(Document request) {
		String step = text(request, "DestinationID");
		String can = text(request, "Can");
		String ref = text(request, "EZLReferenceNumber");
		switch (step) {
		case "70": {
			int amount = parseAmount(text(request, "TransactionAmount"));
			if (!can.matches("[0-9]{16}") || amount <= 0 || ref.isEmpty()) {
				return cepasResult("40001", "", "");
			}
			Payment payment = new Payment();
			payment.can = can;
			payment.amount = amount;
			payment.initDateTime = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
			payments.put(ref, payment);
			return cepasResult(OK, SECURE_READ, payment.initDateTime);
		}
		case "71": {
			Payment payment = payments.get(ref);
			byte[] purse = hex(text(request, "SecureReadPurseData"));
			if (payment == null || purse.length < 67 || !can.equals(payment.can) || !can.equals(AuthServer.hex(purse, 8, 8))) {
				return cepasResult("40301", "", "");
			}
			return cepasResult(CardModel.int24(purse, 2) < payment.amount ? "40202" : OK, "", "");
		}
		case "72": {
			Payment payment = payments.get(ref);
			if (payment == null || !payment.initDateTime.equals(text(request, "InitDateTime"))) {
				return cepasResult("40702", "", "");
			}
			return cepasResult(OK, command(0x34, CardModel.int24(payment.amount), ref), "");
		}
		case "73": {
			Payment payment = payments.get(ref);
			byte[] receipt = hex(text(request, "DebitReceiptCryptogram"));
			payment.paid = receipt.length >= 4 && receipt[0] == 0x32 && CardModel.int24(receipt, 1) == payment.amount;
			return cepasResult(payment.paid ? OK : "40601", "", "");
		}
		case "80": {
			Activation activation = activations.get(ref);
			if (activation == null) {
				return cepasResult("44107", "", "");
			}
			if (!activation.can.equals(can)) {
				return cepasResult("44207", "", "");
			}
			return cepasResult(OK, SECURE_READ, "");
		}
		case "81": {
			Activation activation = activations.get(ref);
			byte[] purse = hex(text(request, "SecureReadPurseData"));
			boolean sameCard = activation != null && purse.length >= 67 && activation.can.equals(AuthServer.hex(purse, 8, 8));
			return cepasResult(sameCard ? OK : "44108", "", "");
		}
		case "82":
			return cepasResult(OK, command(0x36, CardModel.int24(activations.get(ref).amount), ""), "");
		case "83":
		case "85": {
			byte[] receipt = hex(text(request, "CreditReceiptCryptogram"));
			boolean accepted = receipt.length >= 22 && receipt[0] == (byte) 0xF0;
			if (accepted && step.equals("85")) {
				activations.get(ref).activated = true;
			}
			return cepasResult(accepted ? OK : "44109", "", "");
		}
		case "84":
			return cepasResult(OK, "9038000000", "");
		default:
			return cepasResult("50000", "", "");
		}
	}

	/** The card's secure read purse, with the key number and a terminal random. */
	static final String SECURE_READ = "903203000A01001122334455667788" + "00";

	/** A card command with an amount and, for a debit, 8 characters of user data. */
	static String command(int ins, byte[] amount, String userData) {
		byte[] data = userData.isEmpty() ? amount : concat(amount, (userData + "        ").substring(0, 8).getBytes(StandardCharsets.US_ASCII));
		return AuthServer.hex(concat(new byte[] { (byte) 0x90, (byte) ins, 0, 0, (byte) data.length }, data), 0, 5 + data.length);
	}

	private static String cepasResult(String code, String apdu, String initDateTime) {
		return element("ResponseCode", code) + element("APDU", apdu) + element("InitDateTime", initDateTime);
	}

	/** OFTS: a transaction by its 6-character quick reference. */
	private static String ofts(Document request) {
		Map<String, String> transaction = oftsTransactions.get(text(request, "ezlQuickRef"));
		if (transaction == null) {
			return tag("OutputCommon", element("ResponseCode", "42500"));
		}
		String status = transaction.getOrDefault("status", "0");
		String code = status.equals("1") ? "42011" : status.equals("2") ? "42010" : OK;
		StringBuilder data = new StringBuilder();
		for (Map.Entry<String, String> field : transaction.entrySet()) {
			if (!field.getKey().equals("status")) {
				data.append(element(field.getKey(), field.getValue()));
			}
		}
		return tag("OutputCommon", element("ResponseCode", code)) + tag("OutputData", data.toString());
	}

	/** IDS: the user's profile; a mobile number of 65 and 8 digits and an e-mail address are required. */
	private static String updateUserInfo(Document request) {
		Map<String, String> profile = new LinkedHashMap<String, String>();
		for (String field : new String[] { "Name", "Msisdn", "EmailAddress", "DOB", "ApplicationToken" }) {
			profile.put(field, text(request, field));
		}
		boolean valid = profile.get("Msisdn").matches("65[89][0-9]{7}") && profile.get("EmailAddress").contains("@")
				&& !profile.get("Name").trim().isEmpty();
		if (!valid) {
			return tag("OutputCommon", element("ResponseCode", "30001") + element("ResponseCodeDesc", "Invalid user information."))
					+ tag("OutputData", "");
		}
		profileUpdates.add(profile);
		return tag("OutputCommon", element("ResponseCode", OK) + element("ResponseCodeDesc", "Success"))
				+ tag("OutputData", element("ResponseAuthStatus", "1")
						+ element("ResponseRegId", UUID.nameUUIDFromBytes(profile.get("EmailAddress").getBytes()).toString())
						+ element("ResponseServerVersion", "1.0.5"));
	}

	/** The convenience fee that FT01Q names for each top-up amount. */
	static final String CONVENIENCE_FEE = "0.50";

	/** FT01Q: the top-up amounts with their convenience fees, and the gateway's payment links for the card. */
	private static String convenienceFee(Document request) {
		String can = text(request, "CAN");
		if (!can.matches("[0-9]{16}")) {
			return tag("OutputCommon", element("ResponseCode", "40001")) + tag("OutputData", "");
		}
		String link = PaymentGateway.link() + "?mid=M0001&ref=" + can + "&cur=SGD";
		StringBuilder denominations = new StringBuilder();
		StringBuilder fees = new StringBuilder();
		for (Map.Entry<String, String> topUp : topUps.entrySet()) {
			denominations.append(element("string", topUp.getKey()));
			fees.append(element("string", topUp.getValue()));
		}
		return tag("OutputCommon", element("ResponseCode", OK) + element("ResponseCodeDesc", "Success"))
				+ tag("OutputData", element("InitialPaymentLink", link + "&appversion=" + appVersion + "&updateflag=" + updateFlag)
						+ element("RecurrentPaymentLink", link + "&recurrentid=INIT") + element("NumberOfTopUpAmount", String.valueOf(topUps.size()))
						+ tag("TopUpInfo", tag("Denomination", denominations.toString()) + tag("ConvenienceFee", fees.toString())));
	}

	/** FT02Q: a gateway payment by its reference: the saved card's last four digits, token, type and expiry. */
	private static String queryTransaction(Document request) {
		String reference = text(request, "TransactionReferenceNumber");
		for (PaymentGateway.Payment payment : PaymentGateway.payments.values()) {
			if (payment.ref.equals(reference) && "paid".equals(payment.status)) {
				return tag("OutputCommon", element("ResponseCode", OK)) + tag("OutputData", element("PartialPAN", payment.last4)
						+ element("RecurrentID", payment.token) + element("PaymentType", payment.payType)
						+ element("CCExpiryDate", payment.expiry));
			}
		}
		return tag("OutputCommon", element("ResponseCode", "42500")) + tag("OutputData", "");
	}

	/** PP01C: a check-out with the bank's wallet: the bank's and the issuer's references for the merchant reference. */
	private static String checkOut(Document request) {
		String reference = text(request, "MerchantRefNo");
		if (reference.isEmpty() || !text(request, "TransAmount").matches("[0-9]+(\\.[0-9]{1,2})?")) {
			return tag("OutputCommon", element("ResponseCode", "40001")) + tag("OutputData", "");
		}
		return tag("OutputCommon", element("ResponseCode", OK)) + tag("OutputData",
				element("BankTransRefNum", "BK" + reference) + element("ezTransRefNum", "EZ" + reference));
	}

	static String envelope(String method, String namespace, String result) {
		return "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
				+ "<" + method + "Response xmlns=\"" + namespace + "\"><" + method + "Result>" + result + "</" + method
				+ "Result></" + method + "Response></soap:Body></soap:Envelope>";
	}

	/** An element holding the given XML. */
	static String tag(String name, String xml) {
		return "<" + name + ">" + xml + "</" + name + ">";
	}

	/** An element holding the given text. */
	static String element(String name, String text) {
		return tag(name, text.replace("&", "&amp;").replace("<", "&lt;"));
	}

	/** The text of the first element of that local name ("" when there is none). */
	static String text(Document request, String localName) {
		NodeList nodes = request.getElementsByTagNameNS("*", localName);
		return nodes.getLength() == 0 ? "" : nodes.item(0).getTextContent().trim();
	}

	private static int parseAmount(String amount) {
		try {
			return Integer.parseInt(amount);
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	static byte[] hex(String hex) {
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		return bytes;
	}

	private static byte[] concat(byte[] a, byte[] b) {
		byte[] both = new byte[a.length + b.length];
		System.arraycopy(a, 0, both, 0, a.length);
		System.arraycopy(b, 0, both, a.length, b.length);
		return both;
	}
}
