package com.evlabex.talritix.handle;

import android.nfc.tech.IsoDep;

import com.talritix.nfc.NFCMException;

import org.apache.commons.codec.binary.Hex;

/**
 * The purse's commands in hex, sent through the NFC library's reader-mode access.
 */
public class ReaderModeAccess {
	private static final byte[] PURSE_AID = { (byte) 0xA0, 0x00, 0x00, 0x03, 0x41, 0x00, 0x01, 0x01 };

	private final com.talritix.nfc.se.ReaderModeAccess card;

	public ReaderModeAccess(IsoDep isoDep) throws NFCMException {
		card = new com.talritix.nfc.se.ReaderModeAccess(null, false, isoDep);
	}

	/** Selects the purse application. */
	public void init() throws NFCMException {
		card.select(PURSE_AID);
	}

	public byte[] getChallenge() throws NFCMException {
		return card.getChallenge();
	}

	/** The purse record that the read-purse command gives, in hex without the status word. */
	public String getPurseData(String apdu) throws Exception {
		byte[] response = card.secureReadPurse(Hex.decodeHex(apdu.toCharArray()));
		return hex(response, response.length - 2);
	}

	/** The card's random: the challenge without its status word. */
	public String getCardRN(byte[] challenge) {
		return hex(challenge, challenge.length - 2);
	}

	/** Sends the debit command; the card's whole answer in hex (receipt and status word), or null without one. */
	public String getReceipt(String debitCommand, WebserviceConnection ws) {
		try {
			byte[] response = card.sendAPDU(Hex.decodeHex(debitCommand.toCharArray()));
			return hex(response, response.length);
		} catch (Exception e) {
			return null;
		}
	}

	private static String hex(byte[] data, int length) {
		return new String(Hex.encodeHex(java.util.Arrays.copyOf(data, Math.max(length, 0)), false));
	}
}
