/*
 * Stand-in for the stored-value card (a device): a card model whose state a run gives it, answering the APDUs that
 * the card code sends, computed from that state. The same model answers through IsoDep (CardIsoDepShadow), the SIM's
 * OMAPI channel (SEService.card) and the SEIO channel (SEIO.card).
 *
 * Commands (CLA's low bits, the logical channel, are ignored):
 *   00 A4 04 00 Lc AID      SELECT by name: the purse (A0 00 00 03 41 00 01 01) or the cross-border applet
 *                           (11 22 33 44 55 66 01)
 *   00 A4 00 00 02 FID      SELECT file: 4000 (purse), 3F00 (MF), a loyalty DF, EF 0001 in a DF
 *   00 84 00 00 08          GET CHALLENGE: 8 random bytes
 *   90 32 03 00 [00 [00]]   READ PURSE: the 67-byte purse record (layout below)
 *   90 32 03 00 01 i 10     READ LOG record i (16 bytes, newest first)
 *   90 32 03 00 0A k1 k2 r8 SECURE READ PURSE: the purse record, the terminal random and 8 bytes of the card's
 *                           cryptogram over both (83 bytes)
 *   90 24 00 00 26 a3 u8 x27  CREDIT a3 cents with user data u8: 24-byte receipt, log "Add Value"
 *   90 34 00 00 0B a3 u8    DEBIT a3 cents with user data u8 (an auto-reload first when enabled and the balance
 *                           falls short): 22-byte receipt, log "EZL Debit"
 *   90 36 00 00 03 a3       AUTO-RELOAD AMOUNT a3: 22-byte receipt
 *   90 38 00 00 00          AUTO-RELOAD ENABLE: 22-byte receipt, log F0 "AL Enable"
 *   90 E6 0D/0F 00 ...      SIM applet activation: accepted
 *   80 02 0C 00 Lc types    contactless type A / B / A+B
 *   00 CC 00 00 00          CSN; 90 CA 5F 52 0F  CEPAS version
 *   00 82 00 00 08 c8       EXTERNAL AUTHENTICATE with 3DES-CBC(area key, IV 0, challenge)
 *   00 D6 00 off len data   UPDATE BINARY; 00 B0 00 off len  READ BINARY (loyalty area, after authentication)
 * Purse record: 0 format, 1 status (bit 0 enabled, bit 1 auto-reload), 2-4 balance (signed cents), 5-7 auto-reload
 * amount, 8-15 CAN, 16-23 CSN, 24-25 expiry and 26-27 creation (days since 1995-01-01), 40 number of log records,
 * 46-61 the last log record, 66 card profile. Log record: 0 type, 1-3 amount, 4-7 time (seconds since
 * 1995-01-01 00:00 +08:00), 8-15 user data (bit 0 of byte 15: an auto-reload went with it).
 */
package standins;

import static java.nio.charset.StandardCharsets.ISO_8859_1;

import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class CardModel {
	/** The card held at the phone (null: none). */
	public static volatile CardModel inField;

	static final long EPOCH_1995 = 788918400L - 28800L;
	static final int MAX_BALANCE = 50000;
	static final int MAX_LOG = 30;

	public final String can;
	public int balance;
	public Date expiry;
	public Date created = new Date();
	public boolean purseEnabled = true;
	public boolean autoReload;
	public int autoReloadAmount;
	public int profile;
	public int contactlessTypes;
	public final List<byte[]> log = new ArrayList<byte[]>();
	public final byte[] csn = new byte[8];
	public final byte[] cepasVersion = { 0x03, 0x00, 0x00, 0x01 };
	final Map<Integer, byte[][]> loyaltyAreas = new HashMap<Integer, byte[][]>();

	private final SecureRandom random = new SecureRandom();
	private byte[] challenge;
	private String selected = "";
	private Integer selectedArea;
	private boolean authenticated;
	private int transactionCounter;

	public CardModel(String can, int balance, Date expiry) {
		this.can = can;
		this.balance = balance;
		this.expiry = expiry;
		random.nextBytes(csn);
	}

	/** Adds a log record as the newest: type, amount in cents, time, and 8 characters of user data. */
	public CardModel addLog(int type, int amount, Date time, String userData, boolean withAutoReload) {
		return addLog(type, amount, time, (userData + "        ").substring(0, 8).getBytes(ISO_8859_1), withAutoReload);
	}

	CardModel addLog(int type, int amount, Date time, byte[] userData, boolean withAutoReload) {
		ByteBuffer record = ByteBuffer.allocate(16);
		record.put((byte) type).put(int24(amount)).putInt((int) (time.getTime() / 1000 - EPOCH_1995));
		byte[] user = Arrays.copyOf(userData, 8);
		if (withAutoReload) {
			user[7] |= 0x01;
		}
		record.put(user);
		log.add(0, record.array());
		if (log.size() > MAX_LOG) {
			log.remove(MAX_LOG);
		}
		return this;
	}

	/** A loyalty area (DF id such as 0x5000) of the given size, opened by the given 24-byte 3DES key. */
	public CardModel addLoyaltyArea(int df, byte[] key, int size) {
		loyaltyAreas.put(df, new byte[][] { key, new byte[size] });
		return this;
	}

	public byte[] loyaltyData(int df) {
		return loyaltyAreas.get(df)[1];
	}

	public synchronized byte[] transceive(byte[] apdu) {
		if (apdu.length < 4) {
			return sw(0x6700);
		}
		int cla = apdu[0] & 0xF0, ins = apdu[1] & 0xFF, p1 = apdu[2] & 0xFF;
		byte[] data = apdu.length > 5 ? Arrays.copyOfRange(apdu, 5, Math.min(apdu.length, 5 + (apdu[4] & 0xFF))) : new byte[0];
		switch (ins) {
		case 0xA4:
			return select(p1, data);
		case 0x84:
			challenge = new byte[8];
			random.nextBytes(challenge);
			return ok(challenge);
		case 0x32:
			return readPurse(data);
		case 0x24:
			return credit(data);
		case 0x34:
			return debit(data);
		case 0x36:
			autoReloadAmount = int24(data, 0);
			return ok(receipt(0xF0, autoReloadAmount, 22));
		case 0x38:
			autoReload = true;
			addLog(0xF0, 0x000903, new Date(), int24(autoReloadAmount), false);
			return ok(receipt(0xF0, autoReloadAmount, 22));
		case 0xE6:
			return sw(0x9000);
		case 0x02:
			if (cla != 0x80 || !selected.equals("crossborder")) {
				return sw(0x6D00);
			}
			contactlessTypes = data.length == 3 ? (data[0] == 0x11 ? 2 : 1) : 3;
			return sw(0x9000);
		case 0xCC:
			return selected.equals("crossborder") ? ok(csn) : sw(0x6A82);
		case 0xCA:
			byte[] version = new byte[15];
			System.arraycopy(cepasVersion, 0, version, 3, 4);
			return ok(version);
		case 0x82:
			return externalAuthenticate(data);
		case 0xD6:
		case 0xB0:
			return binary(ins, apdu);
		default:
			return sw(0x6D00);
		}
	}

	private byte[] select(int p1, byte[] id) {
		int fid = id.length == 2 ? (id[0] & 0xFF) << 8 | (id[1] & 0xFF) : -1;
		if (fid == 0x0001 && selectedArea != null) {
			selected = "ef";
			return sw(0x9000);
		}
		authenticated = false;
		if (p1 == 0x04) {
			if (startsWith(id, 0xA0, 0x00, 0x00, 0x03, 0x41, 0x00, 0x01, 0x01)) {
				selected = "purse";
			} else if (startsWith(id, 0x11, 0x22, 0x33, 0x44, 0x55, 0x66, 0x01)) {
				selected = "crossborder";
			} else {
				return sw(0x6A82);
			}
			return sw(0x9000);
		}
		if (fid == 0x4000 || fid == 0x3F00) {
			selected = fid == 0x4000 ? "purse" : "mf";
			selectedArea = null;
		} else if (loyaltyAreas.containsKey(fid)) {
			selected = "df";
			selectedArea = fid;
		} else {
			return sw(0x6A82);
		}
		return sw(0x9000);
	}

	private byte[] readPurse(byte[] data) {
		if (data.length == 1) {
			int index = data[0] & 0xFF;
			return index < log.size() ? ok(log.get(index)) : sw(0x6A83);
		}
		byte[] purse = purse();
		if (data.length >= 10) {
			ByteBuffer secure = ByteBuffer.allocate(purse.length + 16);
			secure.put(purse).put(data, 2, 8).put(cryptogram(purse, Arrays.copyOfRange(data, 2, 10)));
			return ok(secure.array());
		}
		return ok(purse);
	}

	byte[] purse() {
		byte[] purse = new byte[67];
		purse[0] = 0x02;
		purse[1] = (byte) ((purseEnabled ? 0x01 : 0) | (autoReload ? 0x02 : 0));
		System.arraycopy(int24(balance), 0, purse, 2, 3);
		System.arraycopy(int24(autoReloadAmount), 0, purse, 5, 3);
		for (int i = 0; i < 8; i++) {
			purse[8 + i] = (byte) Integer.parseInt(can.substring(2 * i, 2 * i + 2), 16);
		}
		System.arraycopy(csn, 0, purse, 16, 8);
		int days = (int) (Math.floorDiv(expiry.getTime(), 86400000L) - 9131);
		purse[24] = (byte) (days >> 8);
		purse[25] = (byte) days;
		days = (int) (Math.floorDiv(created.getTime(), 86400000L) - 9131);
		purse[26] = (byte) (days >> 8);
		purse[27] = (byte) days;
		purse[40] = (byte) log.size();
		if (!log.isEmpty()) {
			System.arraycopy(log.get(0), 0, purse, 46, 16);
		}
		purse[66] = (byte) (profile & 0x3F);
		return purse;
	}

	private byte[] credit(byte[] data) {
		if (data.length < 11) {
			return sw(0x6700);
		}
		int amount = int24(data, 0);
		if (!purseEnabled) {
			return sw(0x6985);
		}
		if (balance + amount > MAX_BALANCE) {
			return sw(0x6A84);
		}
		balance += amount;
		addLog(0x75, amount, new Date(), Arrays.copyOfRange(data, 3, 11), false);
		return ok(receipt(0x75, amount, 24));
	}

	private byte[] debit(byte[] data) {
		if (data.length < 11) {
			return sw(0x6700);
		}
		int amount = int24(data, 0);
		if (!purseEnabled) {
			return sw(0x6985);
		}
		boolean reload = autoReload && amount > balance && amount <= balance + autoReloadAmount;
		if (amount > balance + (reload ? autoReloadAmount : 0)) {
			return sw(0x6A84);
		}
		balance += (reload ? autoReloadAmount : 0) - amount;
		addLog(0x32, -amount, new Date(), Arrays.copyOfRange(data, 3, 11), reload);
		return ok(receipt(0x32, amount, 22));
	}

	/** A receipt: type, amount, time, new balance, CAN and the card's transaction counter, to the given length. */
	private byte[] receipt(int type, int amount, int length) {
		ByteBuffer receipt = ByteBuffer.allocate(length);
		receipt.put((byte) type).put(int24(amount)).putInt((int) (System.currentTimeMillis() / 1000 - EPOCH_1995))
				.put(int24(balance)).put(purse(), 8, 8);
		receipt.put(ByteBuffer.allocate(8).putLong(++transactionCounter).array(), 8 - (length - 19), length - 19);
		return receipt.array();
	}

	private byte[] externalAuthenticate(byte[] cryptogram) {
		if (selectedArea == null || challenge == null) {
			return sw(0x6985);
		}
		try {
			byte[] key = loyaltyAreas.get(selectedArea)[0];
			Cipher cipher = Cipher.getInstance("DESede/CBC/NoPadding");
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "DESede"), new IvParameterSpec(new byte[8]));
			authenticated = Arrays.equals(Arrays.copyOf(cipher.doFinal(challenge), 8), cryptogram);
		} catch (Exception e) {
			authenticated = false;
		}
		challenge = null;
		return sw(authenticated ? 0x9000 : 0x6300);
	}

	private byte[] binary(int ins, byte[] apdu) {
		if (!selected.equals("ef") || !authenticated) {
			return sw(0x6982);
		}
		byte[] area = loyaltyAreas.get(selectedArea)[1];
		int offset = apdu[3] & 0xFF, length = apdu[4] & 0xFF;
		if (offset + length > area.length) {
			return sw(0x6B00);
		}
		if (ins == 0xB0) {
			return ok(Arrays.copyOfRange(area, offset, offset + length));
		}
		System.arraycopy(apdu, 5, area, offset, length);
		return sw(0x9000);
	}

	private byte[] cryptogram(byte[] purse, byte[] terminalRandom) {
		try {
			MessageDigest digest = MessageDigest.getInstance("SHA-256");
			digest.update(purse);
			digest.update(terminalRandom);
			return Arrays.copyOf(digest.digest(), 8);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	static byte[] int24(int value) {
		return new byte[] { (byte) (value >> 16), (byte) (value >> 8), (byte) value };
	}

	static int int24(byte[] data, int offset) {
		return data[offset] << 16 | (data[offset + 1] & 0xFF) << 8 | (data[offset + 2] & 0xFF);
	}

	private static boolean startsWith(byte[] data, int... prefix) {
		if (data.length < prefix.length) {
			return false;
		}
		for (int i = 0; i < prefix.length; i++) {
			if ((data[i] & 0xFF) != prefix[i]) {
				return false;
			}
		}
		return true;
	}

	private static byte[] ok(byte[] data) {
		byte[] response = Arrays.copyOf(data, data.length + 2);
		response[data.length] = (byte) 0x90;
		return response;
	}

	private static byte[] sw(int sw) {
		return new byte[] { (byte) (sw >> 8), (byte) sw };
	}
}
