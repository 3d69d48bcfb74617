/*
 * Stand-in for the Open Mobile API's Reader (a device): the SIM slot, holding SEService.card.
 */
package org.simalliance.openmobileapi;

import java.io.IOException;

public class Reader {
	public boolean isSecureElementPresent() {
		return SEService.card != null;
	}

	public Session openSession() throws IOException {
		if (SEService.card == null) {
			throw new IOException("no secure element present");
		}
		return new Session();
	}
}
