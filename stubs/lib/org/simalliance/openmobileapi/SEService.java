/*
 * Stand-in for the SIMalliance Open Mobile API's SEService (a device service; not served by any registry): one
 * reader whose secure element is the card model that a run installs in SEService.card. It connects at once.
 */
package org.simalliance.openmobileapi;

import java.util.function.UnaryOperator;

import android.content.Context;

public class SEService {
	/** The card behind the SIM reader: takes a command APDU, gives the response APDU. Null: no secure element. */
	public static UnaryOperator<byte[]> card;

	public interface CallBack {
		void serviceConnected(SEService service);
	}

	private final Reader[] readers = { new Reader() };

	public SEService(Context context, CallBack listener) {
		listener.serviceConnected(this);
	}

	public Reader[] getReaders() {
		return readers;
	}

	public void shutdown() {
	}
}
