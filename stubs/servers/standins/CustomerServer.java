/*
 * Stand-in for the maker's customer and message server (which can't be had): plain HTTP on port 1337, form-encoded
 * POSTs answered in JSON, as the app reads them. It keeps customers (a token per customer, the CANs registered for
 * it, phone, e-mail, date of birth, promotion consent) and the messages that a run seeds for a token. An unknown
 * token or a missing field is answered with resp_code "notok".
 */
package standins;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class CustomerServer {
	public static final int PORT = 1337;
	private static final String RUNNING = "standins.CustomerServer.running";

	public static class Customer {
		public final String token;
		public final List<String> cans = new ArrayList<String>();
		public String phone, email, dob, promoConsent;

		Customer(String token) {
			this.token = token;
		}
	}

	public static class Message {
		public final int id;
		public final String sources, createdAt, title, body;
		public final int campaignId;
		public boolean read;

		Message(int id, String sources, String createdAt, int campaignId, String title, String body) {
			this.id = id;
			this.sources = sources;
			this.createdAt = createdAt;
			this.campaignId = campaignId;
			this.title = title;
			this.body = body;
		}
	}

	public static final Map<String, Customer> customers = new LinkedHashMap<String, Customer>();
	public static final Map<String, List<Message>> messages = new HashMap<String, List<Message>>();
	private static int nextMessageId = 100;

	private static boolean started;

	/** Starts the server unless this run already did. */
	public static synchronized void ensureStarted() throws IOException {
		if (!started) {
			start();
			started = true;
		}
	}

	/** Starts the server on this machine (a server left by an earlier run is replaced). */
	public static synchronized void start() throws IOException {
		Servers.stop(RUNNING);
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
		Servers.start(RUNNING, server, "/api/", CustomerServer::handle);
	}

	public static synchronized void stop() {
		started = false;
		Servers.stop(RUNNING);
	}

	public static synchronized void reset() {
		customers.clear();
		messages.clear();
	}

	/** A customer known to the server (as if registered on another phone or earlier). */
	public static synchronized Customer addCustomer(String email) {
		Customer customer = new Customer(UUID.randomUUID().toString());
		customer.email = email;
		customers.put(customer.token, customer);
		return customer;
	}

	/** A message for the customer with that token. */
	public static synchronized Message seedMessage(String token, String sources, String createdAt, String title,
			String body) {
		Message message = new Message(nextMessageId++, sources, createdAt, nextMessageId + 5000, title, body);
		messages.computeIfAbsent(token, t -> new ArrayList<Message>()).add(message);
		return message;
	}

	private static void handle(HttpExchange exchange) throws IOException {
		Map<String, String> form = form(exchange.getRequestBody());
		JSONObject answer;
		try {
			synchronized (CustomerServer.class) {
				answer = answer(exchange.getRequestURI().getPath(), form);
			}
		} catch (Exception e) {
			answer = notOk(e.getMessage());
		}
		byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().add("Content-Type", "application/json");
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private static JSONObject answer(String path, Map<String, String> form) throws Exception {
		if (path.equals("/api/customer/token")) {
			Customer customer = new Customer(UUID.randomUUID().toString());
			customers.put(customer.token, customer);
			return ok(new JSONObject().put("token", customer.token));
		}
		if (path.equals("/api/customer/updateprofile")) {
			Customer customer = customers.get(form.get("token"));
			if (customer == null) {
				customer = byEmail(form.get("email"));
			}
			if (customer == null || empty(form.get("phone")) || empty(form.get("email"))) {
				return notOk("unknown customer");
			}
			customer.phone = form.get("phone");
			customer.email = form.get("email");
			customer.dob = form.get("dob");
			return ok(customer.token);
		}
		Customer customer = customers.get(form.get("token"));
		if (customer == null) {
			return notOk("unknown token");
		}
		switch (path) {
		case "/api/customer/updatecanid":
			String can = form.get("canid");
			if (can == null || !can.matches("[0-9]{16}")) {
				return notOk("bad canid");
			}
			if (!customer.cans.contains(can)) {
				customer.cans.add(can);
			}
			customer.phone = form.get("phone");
			customer.email = form.get("email");
			return ok(new JSONObject().put("canid", can));
		case "/api/customer/updatepromoconsent":
			String consent = form.get("promoconsent");
			if (!"1".equals(consent) && !"0".equals(consent)) {
				return notOk("bad promoconsent");
			}
			customer.promoConsent = consent;
			return ok("updated");
		case "/api/message/list":
			JSONArray list = new JSONArray();
			for (Message message : messagesOf(customer)) {
				String last = form.get(message.sources.equals("promo") ? "idmessage"
						: message.sources.equals("service") ? "idmessage_service" : "idmessage_serviceauto");
				if (empty(last) || message.id > Integer.parseInt(last)) {
					list.put(new JSONObject().put("id", message.id).put("createdAt", message.createdAt)
							.put("sources", message.sources).put("idCampaign", campaign(message, false)));
				}
			}
			return ok(list);
		case "/api/message/detail":
		case "/api/message/read":
		case "/api/message/delete":
			Message message = find(customer, form.get("idmessage"));
			if (message == null || !message.sources.equals(form.get("sources"))) {
				return notOk("no such message");
			}
			if (path.endsWith("detail")) {
				return ok(new JSONObject().put("id", message.id).put("createdAt", message.createdAt)
						.put("readStatus", message.read ? "1" : "0").put("idCampaign", campaign(message, true)));
			}
			if (!String.valueOf(message.campaignId).equals(form.get("idcampaign"))) {
				return notOk("no such campaign");
			}
			if (path.endsWith("read")) {
				message.read = true;
			} else {
				messagesOf(customer).remove(message);
			}
			return ok("done");
		default:
			return notOk("no such service");
		}
	}

	private static Customer byEmail(String email) {
		for (Customer customer : customers.values()) {
			if (email != null && email.equalsIgnoreCase(customer.email)) {
				return customer;
			}
		}
		return null;
	}

	private static List<Message> messagesOf(Customer customer) {
		return messages.computeIfAbsent(customer.token, t -> new ArrayList<Message>());
	}

	private static Message find(Customer customer, String id) {
		for (Message message : messagesOf(customer)) {
			if (String.valueOf(message.id).equals(id)) {
				return message;
			}
		}
		return null;
	}

	private static JSONObject campaign(Message message, boolean withBody) throws Exception {
		JSONObject campaign = new JSONObject().put("id", message.campaignId).put("title", message.title);
		return withBody ? campaign.put("message", message.body) : campaign;
	}

	private static boolean empty(String value) {
		return value == null || value.isEmpty() || value.equals("null");
	}

	private static JSONObject ok(Object message) throws Exception {
		return new JSONObject().put("resp_code", "ok").put("resp_msg", message);
	}

	private static JSONObject notOk(String reason) {
		try {
			return new JSONObject().put("resp_code", "notok").put("resp_msg", reason);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static Map<String, String> form(InputStream in) throws IOException {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		in.transferTo(body);
		Map<String, String> form = new HashMap<String, String>();
		for (String pair : body.toString("UTF-8").split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return form;
	}
}
