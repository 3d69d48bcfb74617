/*
 * Stand-in for the SE manager SDK's SEIO component (a device): the SIM's applet I/O. Each APDU goes to the card
 * model that a run installs in SEIO.card; initialize connects at once when a card is installed.
 */
package com.skp.smarttouch.sem.applet;

import java.util.function.UnaryOperator;

import android.content.Context;

import com.skp.smarttouch.sem.SEManagerConnection;

public class SEIO {
	/** The card behind the SIM: takes a command APDU, gives the response APDU. Null: no secure element. */
	public static UnaryOperator<byte[]> card;

	private static final SEIO instance = new SEIO();
	private int channel;

	public static SEIO getInstance(Context context) {
		return instance;
	}

	public void initialize(String appKey, String stId, SEManagerConnection connection) {
		if (card != null) {
			connection.onServiceConnected("SEIO");
		} else {
			connection.onServiceDisconnected("SEIO", -10);
		}
	}

	/** Opens logical channel 1; 0 on success, -1 without a card. */
	public int connect() {
		channel = card == null ? 0 : 1;
		return channel == 0 ? -1 : 0;
	}

	public int getChannel() {
		return channel;
	}

	/** Sends the command; the response goes into rsp, and its length is returned (-1 when not connected). */
	public int transmit(byte[] cmd, byte[] rsp) {
		if (channel == 0 || card == null) {
			return -1;
		}
		byte[] response = card.apply(cmd);
		System.arraycopy(response, 0, rsp, 0, Math.min(response.length, rsp.length));
		return Math.min(response.length, rsp.length);
	}

	public void disconnect() {
		channel = 0;
	}

	@Override
	public void finalize() {
		disconnect();
	}
}
