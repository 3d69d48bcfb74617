package com.talritix.nfc.se;

import com.talritix.nfc.NFCMException;

/**
 * The card behind a secure element: a tapped card in reader mode, or the SIM's applet.
 */
public interface SecureElementAccess extends CEPASCommandSet {
	int getSEType() throws NFCMException;

	int cardOpen() throws NFCMException;

	int select(byte[] aid) throws NFCMException;

	int cardClose();

	int cardReset() throws NFCMException;

	boolean isCardAvailable() throws NFCMException;

	byte[] sendAPDU(byte[] cmdAPDU) throws NFCMException;

	boolean isConnected();
}
