/*
 * Stand-in for the Open Mobile API's Channel (a device): each APDU goes to the card model in SEService.card.
 */
package org.simalliance.openmobileapi;

import java.io.IOException;

public class Channel {
	private boolean closed;

	public byte[] transmit(byte[] command) throws IOException {
		if (closed || SEService.card == null) {
			throw new IOException("channel is closed");
		}
		return SEService.card.apply(command);
	}

	public void close() {
		closed = true;
	}
}
