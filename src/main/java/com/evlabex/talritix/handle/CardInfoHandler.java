package com.evlabex.talritix.handle;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Readers of the purse record (hex, as ReaderModeAccess.getPurseData gives it) and the payment's balance checks.
 * Hex positions: status 2-4, balance 4-10 (signed cents), auto-load amount 10-16, CAN 16-32, expiry 48-52 and
 * creation 52-56 (day counts); the NFC library's CardInfoHandler reads the statuses and dates.
 */
public class CardInfoHandler {
	private static final com.talritix.nfc.CardInfoHandler PURSE = new com.talritix.nfc.CardInfoHandler(null);

	public static String getCardNo(String purse) {
		return purse.substring(16, 32);
	}

	public static double getPurseBal(String purse) {
		return cents(purse.substring(4, 10)) / 100.0;
	}

	public static String getPurseCreationDate(String purse) {
		return PURSE.getDate(purse.substring(52, 56));
	}

	public static String getPurseExpiryDate(String purse) {
		return PURSE.getDate(purse.substring(48, 52));
	}

	public static String getPusrseStatus(String purse) {
		return PURSE.getPusrseStatus(purse.substring(2, 4));
	}

	public static String getALStatus(String purse) {
		return PURSE.getALStatus(purse.substring(2, 4));
	}

	/** The auto-load amount in dollars, as plain number text. */
	public static String getALAmount(String purse) {
		return BigDecimal.valueOf(cents(purse.substring(10, 16)), 2).toPlainString();
	}

	/** A purse with no status bit set has been given back. */
	public static boolean isSurrenderedCard(String purse) {
		return Integer.parseInt(purse.substring(2, 4), 16) == 0;
	}

	/** The CAN's first four digits lie in the issuer range 1000-1010. */
	public static boolean checkCardBin(String can) {
		int bin = Integer.parseInt(can.substring(0, 4));
		return bin >= 1000 && bin <= 1010;
	}

	/** True when today is after the expiry date (dd/MM/yyyy). */
	public static boolean checkExpiryDate(String creationDate, String expiryDate) throws Exception {
		SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");
		return format.parse(format.format(new Date())).after(format.parse(expiryDate));
	}

	public static boolean checkCurrentBalance(double currentBal, double prevBal, String amount) {
		return cents(currentBal) == cents(prevBal) - cents(Double.parseDouble(amount));
	}

	public static boolean checkCurrentBalanceWithAutoLoadAmt(double currentBal, double prevBal, String amount, String alAmount) {
		return cents(currentBal) == cents(prevBal) + cents(Double.parseDouble(alAmount)) - cents(Double.parseDouble(amount));
	}

	private static long cents(double dollars) {
		return Math.round(dollars * 100);
	}

	/** A 3-byte signed amount in cents. */
	private static int cents(String hex) {
		return Integer.parseInt(hex, 16) << 8 >> 8;
	}
}
