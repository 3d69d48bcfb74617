/*
 * Stand-in for the QR payment's web services (which can't be had): plain HTTP on port 4783 under
 * /TalriTixWebServices_PAT/, SOAP 1.1 with an empty SOAPAction, answering by the service named in the path.
 *   DebitCommandService  checks the purse data sent (its CAN, balance plus any auto-load covering the amount) and
 *                        issues CardModel's debit command for the amount, the order number as user data; the order
 *                        is kept as "Pending". Faults: "BLACKLISTED CARD" for a CAN in blacklist, "TRANSACTION ALREADY
 *                        COMPLETED" for an order already paid.
 *   RecieptService       completes the order when the card's receipt shows a debit of its amount from that card (or
 *                        status 01: the debit seen on the purse instead); else a RecieptFault detail.
 *   TranxHistoryService  the card's orders, newest first.
 */
package standins;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class EvlaBexServices {
	public static final int PORT = 4783;
	private static final String RUNNING = "standins.EvlaBexServices.running";
	private static final String NAMESPACE = "http://ezlinkwebservices.com/service/";

	/** An order paid by card: its card, merchant, amount in cents, time and status. */
	public static class Order {
		public String can, merchantName, date, status;
		public int amount;
	}

	/** Orders by order number, oldest first. */
	public static final Map<String, Order> orders = new LinkedHashMap<String, Order>();
	public static final Set<String> blacklist = new HashSet<String>();

	private static boolean started;

	static class Fault extends Exception {
		final String detail;

		Fault(String message, String detail) {
			super(message);
			this.detail = detail;
		}
	}

	public static synchronized void ensureStarted() throws IOException {
		if (!started) {
			start();
			started = true;
		}
	}

	/** Starts the services on this machine (ones left by an earlier run are replaced). */
	public static synchronized void start() throws IOException {
		Servers.stop(RUNNING);
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
		Servers.start(RUNNING, server, "/TalriTixWebServices_PAT/", EvlaBexServices::handle);
	}

	public static synchronized void stop() {
		started = false;
		Servers.stop(RUNNING);
	}

	public static synchronized void reset() {
		orders.clear();
		blacklist.clear();
	}

	private static void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String body;
		int status = 200;
		try {
			DocumentBuilderFactory parser = DocumentBuilderFactory.newInstance();
			parser.setNamespaceAware(true);
			Document request = parser.newDocumentBuilder().parse(new ByteArrayInputStream(exchange.getRequestBody().readAllBytes()));
			synchronized (EvlaBexServices.class) {
				body = answer(path.substring(path.lastIndexOf('/') + 1), request);
			}
		} catch (Exception e) {
			status = 500;
			body = "<soap:Fault><faultcode>soap:Server</faultcode><faultstring>" + e.getMessage() + "</faultstring>"
					+ (e instanceof Fault ? "<detail>" + ((Fault) e).detail + "</detail>" : "") + "</soap:Fault>";
		}
		byte[] answer = ("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"
				+ "<soap:Body>" + body + "</soap:Body></soap:Envelope>").getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().add("Content-Type", "text/xml; charset=utf-8");
		exchange.sendResponseHeaders(status, answer.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(answer);
		}
	}

	private static String answer(String service, Document request) throws Exception {
		String can = SoapServer.text(request, "CAN");
		String orderNo = SoapServer.text(request, "ORDERNO");
		switch (service) {
		case "DebitCommandService": {
			byte[] purse = SoapServer.hex(SoapServer.text(request, "PURSEDATA"));
			int amount = new BigDecimal(SoapServer.text(request, "AMOUNT")).movePointRight(2).intValueExact();
			if (blacklist.contains(can)) {
				throw new Fault("BLACKLISTED CARD", "");
			}
			Order order = orders.get(orderNo);
			if (order != null && order.status.equals("Successful")) {
				throw new Fault("TRANSACTION ALREADY COMPLETED", "");
			}
			int funds = CardModel.int24(purse, 2) + ((purse[1] & 0x02) != 0 ? CardModel.int24(purse, 5) : 0);
			if (orderNo.isEmpty() || amount <= 0 || !can.equals(AuthServer.hex(purse, 8, 8)) || funds < amount) {
				throw new Fault("INVALID DEBIT REQUEST", "");
			}
			order = new Order();
			order.can = can;
			order.merchantName = SoapServer.text(request, "MERCHANTNAME");
			order.amount = amount;
			order.date = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date());
			order.status = "Pending";
			orders.put(orderNo, order);
			return envelope("DebitCommand", "EZLING_WS_RES_ENV", SoapServer.tag("EZLING_WS_RES_BODY",
					SoapServer.element("DEBITCOMMAND", SoapServer.command(0x34, CardModel.int24(amount), orderNo))));
		}
		case "RecieptService": {
			Order order = orders.get(orderNo);
			byte[] receipt = SoapServer.hex(SoapServer.text(request, "RECEIPTDATA"));
			boolean debited = receipt.length >= 19 && receipt[0] == 0x32 && order != null && CardModel.int24(receipt, 1) == order.amount
					&& AuthServer.hex(receipt, 11, 8).equals(order.can);
			String code = SoapServer.text(request, "STATUSCODE");
			if (order == null || !order.can.equals(can) || !order.status.equals("Pending") || !(debited || code.equals("01"))) {
				throw new Fault("Reciept not accepted", "<RecieptFault xmlns=\"" + NAMESPACE + "Reciept\">"
						+ SoapServer.element("STATUSCODE", "01") + SoapServer.element("STATUSDESC", "Receipt does not match the order") + "</RecieptFault>");
			}
			order.status = "Successful";
			return envelope("Reciept", "EZLING_WS_RES_ENV", SoapServer.tag("EZLING_WS_HEADER", SoapServer.element("VERSION", "1.0")
					+ SoapServer.element("STATUS", "00")) + SoapServer.tag("EZLING_WS_RES_BODY", SoapServer.element("ORDERNO", orderNo)
					+ SoapServer.element("MERCHANTREFNO", SoapServer.text(request, "MERCHANTREFNO")) + SoapServer.element("CAN", can)
					+ SoapServer.element("STATUSCODE", "00") + SoapServer.element("STATUSDESC", "Successful")));
		}
		case "TranxHistoryService": {
			List<String> rows = new ArrayList<String>();
			for (Order order : orders.values()) {
				if (order.can.equals(can)) {
					rows.add(0, SoapServer.tag("TranxHistoryDetail", SoapServer.element("TRANXDATE", order.date)
							+ SoapServer.element("MERCHANTNAME", order.merchantName)
							+ SoapServer.element("AMOUNT", BigDecimal.valueOf(order.amount, 2).toPlainString()) + SoapServer.element("STATUS", order.status)));
				}
			}
			return envelope("TranxHistory", "EZLING_WS_TRANX_RES_ENV", SoapServer.tag("EZLING_WS__TRANX_RES_BODY",
					SoapServer.tag("TranxList", String.join("", rows))));
		}
		default:
			throw new Fault("Unknown service " + service, "");
		}
	}

	private static String envelope(String service, String name, String xml) {
		return "<" + name + " xmlns=\"" + NAMESPACE + service + "/response\">" + xml + "</" + name + ">";
	}
}
