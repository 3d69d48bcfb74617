/*
 * Stand-in for the card issuer's auth server (a server that commands the card, which can't be had): raw TCP on
 * port 7777, framed packets (0x02 ... 0x04 with 0x10 escapes), a 48-byte little-endian header with CRC-16/X-25 of
 * the header and of the payload. It keeps the outstanding (paid, not yet credited) amount per CAN, which a run sets,
 * and the inquiry status of a CAN (0 normal, 1 maximum reached, 2 card just updated). From the card's secure read it
 * learns the card's CAN, balance and status, and it issues the card's secure read and credit commands (CardModel's
 * command set). A credit is removed from the outstanding amount when the card's receipt comes back.
 */
package standins;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class AuthServer {
	public static final int PORT = 7777;
	private static final String RUNNING = "standins.AuthServer.running";
	private static final int TYPE = 0x2000;

	/** Outstanding amount in cents per CAN. */
	public static final Map<String, Integer> outstanding = new HashMap<String, Integer>();
	/** Inquiry status per CAN: 0 normal, 1 maximum reached, 2 card just updated. */
	public static final Map<String, Integer> inquiryStatus = new HashMap<String, Integer>();

	private static boolean started;

	public static synchronized void ensureStarted() throws IOException {
		if (started) {
			return;
		}
		Object running = System.getProperties().get(RUNNING);
		if (running instanceof ServerSocket) {
			((ServerSocket) running).close();
		}
		ServerSocket server = new ServerSocket();
		server.setReuseAddress(true);
		server.bind(new InetSocketAddress("127.0.0.1", PORT));
		System.getProperties().put(RUNNING, server);
		Thread accept = new Thread(() -> {
			while (!server.isClosed()) {
				try {
					Socket socket = server.accept();
					new Thread(() -> serve(socket), "auth-server-connection").start();
				} catch (IOException e) {
					return;
				}
			}
		}, "auth-server");
		accept.setDaemon(true);
		accept.start();
		started = true;
	}

	public static synchronized void reset() {
		outstanding.clear();
		inquiryStatus.clear();
	}

	/** One connection: the card it talks about is learnt from the purse data the client sends. */
	private static void serve(Socket socket) {
		Session session = new Session();
		try (Socket s = socket) {
			InputStream in = s.getInputStream();
			OutputStream out = s.getOutputStream();
			ByteArrayOutputStream frame = null;
			for (int b; (b = in.read()) != -1;) {
				if (b == 0x02) {
					frame = new ByteArrayOutputStream();
				} else if (b == 0x04 && frame != null) {
					byte[] reply = session.answer(unescape(frame.toByteArray()));
					if (reply != null) {
						out.write(escape(reply));
						out.flush();
					}
					frame = null;
				} else if (frame != null) {
					frame.write(b);
				}
			}
		} catch (IOException e) {
			// the client closed the connection
		}
	}

	static class Session {
		private final SecureRandom random = new SecureRandom();
		private String can;
		private int balance;
		private int purseStatus;

		byte[] answer(byte[] packet) {
			if (packet.length < 48 || crc(packet, 0, 46) != u16(packet, 46)) {
				return null;
			}
			ByteBuffer header = ByteBuffer.wrap(packet).order(ByteOrder.LITTLE_ENDIAN);
			int code = header.getInt(12);
			int length = header.getInt(26);
			if (packet.length < 48 + length || (length > 0 && crc(packet, 48, length) != u16(packet, 32))) {
				return null;
			}
			byte[] data = length >= 8 ? Arrays.copyOfRange(packet, 56, 56 + Math.min(header.getInt(52), length - 8)) : new byte[0];
			synchronized (AuthServer.class) {
				switch (code) {
				case 0:
					return reply(1, new byte[0]);
				case 32:
					byte[] terminalChallenge = new byte[8];
					random.nextBytes(terminalChallenge);
					return reply(33, terminalChallenge);
				case 38:
					byte[] terminalRandom = new byte[8];
					random.nextBytes(terminalRandom);
					return reply(39, ByteBuffer.allocate(16).put(new byte[] { (byte) 0x90, 0x32, 0x03, 0x00, 0x0A, 0x01, 0x00 })
							.put(terminalRandom).put((byte) 0).array());
				case 40:
					learnPurse(data);
					return reply(41, new byte[] { 1 });
				case 52:
					return reply(53, cardRecord());
				case 112:
					return reply(113, uCase());
				case 0x20000000:
					String inquiredCan = hex(data, 0, 8);
					String answer = String.format("%-20s%010d$%d.%02d", inquiredCan,
							inquiryStatus.getOrDefault(inquiredCan, 0), owed(inquiredCan) / 100, owed(inquiredCan) % 100);
					return reply(0x20000001, answer.getBytes(StandardCharsets.US_ASCII));
				case 0x80:
					if (data.length >= 25 && data[0] == 1 && can != null) {
						int credited = CardModel.int24(data, 2);
						outstanding.put(can, Math.max(0, owed(can) - credited));
					}
					return reply(0x81, new byte[] { 1 });
				default:
					return null;
				}
			}
		}

		/** The purse from the card's secure read: CAN, balance and status. */
		private void learnPurse(byte[] secureRead) {
			if (secureRead.length >= 67) {
				purseStatus = secureRead[1] & 0xFF;
				balance = CardModel.int24(secureRead, 2);
				can = hex(secureRead, 8, 8);
			}
		}

		/** The card record the library reads by hand: status text, balance, CAN, issuer flag. */
		private byte[] cardRecord() {
			StringBuilder record = new StringBuilder(String.format("%-303s", ""));
			String status = (purseStatus & 0x01) != 0 ? "Enabled" : "Disabled";
			record.replace(3, 18, String.format("%-15s", status));
			record.replace(19, 29, String.format("%-10s", String.format("$%d.%02d", balance / 100, Math.abs(balance % 100))));
			record.replace(39, 55, can == null ? String.format("%16s", "") : can);
			record.setCharAt(302, can != null && can.startsWith("1111") ? '2' : '1');
			return record.toString().getBytes(StandardCharsets.US_ASCII);
		}

		/** 1 and the amount and credit command when value is owed and fits the purse, 2 when it does not, else 0. */
		private byte[] uCase() {
			byte[] answer = new byte[47];
			int amount = can == null ? 0 : owed(can);
			if (amount > 0 && inquiryStatus.getOrDefault(can, 0) == 0) {
				if (balance + amount > CardModel.MAX_BALANCE) {
					answer[0] = 2;
				} else {
					answer[0] = 1;
					System.arraycopy(CardModel.int24(amount), 0, answer, 1, 3);
					byte[] credit = ByteBuffer.allocate(43).put(new byte[] { (byte) 0x90, 0x24, 0x00, 0x00, 0x26 })
							.put(CardModel.int24(amount)).put("TOPUP   ".getBytes(StandardCharsets.US_ASCII)).array();
					System.arraycopy(credit, 0, answer, 4, 43);
				}
			}
			return answer;
		}
	}

	private static int owed(String can) {
		return outstanding.getOrDefault(can, 0);
	}

	/** A reply packet: header, then connection id 0, the data's length and the data. */
	static byte[] reply(int code, byte[] data) {
		int length = 8 + data.length;
		ByteBuffer packet = ByteBuffer.allocate(48 + length).order(ByteOrder.LITTLE_ENDIAN);
		packet.putShort(0, (short) 46).putShort(4, (short) 11).putShort(10, (short) TYPE).putInt(12, code)
				.putInt(26, length);
		packet.putInt(48, 0).putInt(52, data.length);
		packet.position(56);
		packet.put(data);
		byte[] bytes = packet.array();
		packet.putShort(32, (short) crc(bytes, 48, length));
		packet.putShort(46, (short) crc(bytes, 0, 46));
		return bytes;
	}

	/** CRC-16/X-25: reflected 0x1021, initial 0xFFFF, final complement. */
	static int crc(byte[] data, int offset, int length) {
		int crc = 0xFFFF;
		for (int i = offset; i < offset + length; i++) {
			crc ^= data[i] & 0xFF;
			for (int bit = 0; bit < 8; bit++) {
				crc = (crc & 1) != 0 ? (crc >>> 1) ^ 0x8408 : crc >>> 1;
			}
		}
		return ~crc & 0xFFFF;
	}

	private static int u16(byte[] data, int offset) {
		return (data[offset] & 0xFF) | (data[offset + 1] & 0xFF) << 8;
	}

	static byte[] escape(byte[] packet) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(0x02);
		for (byte b : packet) {
			if (b == 0x02 || b == 0x04 || b == 0x10) {
				out.write(0x10);
				out.write(b == 0x02 ? 0x01 : b == 0x04 ? 0x00 : 0x10);
			} else {
				out.write(b);
			}
		}
		out.write(0x04);
		return out.toByteArray();
	}

	static byte[] unescape(byte[] frame) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int i = 0; i < frame.length; i++) {
			if (frame[i] == 0x10 && i + 1 < frame.length) {
				byte next = frame[++i];
				out.write(next == 0x01 ? 0x02 : next == 0x00 ? 0x04 : 0x10);
			} else {
				out.write(frame[i]);
			}
		}
		return out.toByteArray();
	}

	static String hex(byte[] data, int offset, int length) {
		StringBuilder hex = new StringBuilder();
		for (int i = offset; i < offset + length && i < data.length; i++) {
			hex.append(String.format("%02X", data[i]));
		}
		return hex.toString();
	}
}
