/*
 * Reads and writes a byte range of a smart card's loyalty file over NFC. Both public methods run
 * the same APDU sequence. First they look up the encrypted key for the can and region code through
 * KeyHandler and check the range against the key object's block size. Then they decrypt the key,
 * open the card and select MF, then the DF named by the key object. Next they fetch an 8-byte
 * challenge and answer it with a 3DES-CBC cryptogram in External Authenticate. Finally they select
 * EF 0001 and send Update Binary or Read Binary. Once the try block is entered, the card is closed
 * in finally; NFCMException passes through unchanged and any other exception becomes code 13.
 */
package com.talritix.nfc.loyalty;

import android.content.Context;
import android.util.Base64;
import android.util.Log;

import com.talritix.nfc.EzlNFCManager;
import com.talritix.nfc.Formatter;
import com.talritix.nfc.NFCMException;
import com.talritix.nfc.NFCManagerHandler;
import com.talritix.nfc.se.Des3;

/**
 * Inherits getHexString from Formatter, which is used only to render responses in debug logs.
 */
public class LoyaltyAccessHandler extends Formatter implements NFCManagerHandler {
	public static final String LOG_TAG = "LOYALTY_ACCESS_HANDLER";
	public Context context;

	public LoyaltyAccessHandler(EzlNFCManager nfcm) {
		context = nfcm.context;
	}

	@Override
	public int getCurrentOperation() {
		return 10;
	}

	@Override
	public int getProgress() {
		// Progress is a constant 0 because neither method reports intermediate steps.
		return 0;
	}

	public void write(String can, int regionCode, byte[] data, int offset, EzlNFCManager nfcm)
			throws NFCMException {
		KeyHandler keyHandler = new KeyHandler(nfcm);

		// A null data array makes write a no-op: no key lookup, no card access, and a normal
		// return.
		if (data != null) {
			KeyObj encryptedKeyObj = keyHandler.getKey(can, regionCode);

			if (encryptedKeyObj == null) {
				Log.e(LOG_TAG, "key not found");
				throw new NFCMException(NFCMException.desc[39], null, 39);
			}

			// The write must end inside the block; for example, block size 64, offset 60 and 8
			// bytes give 68 > 64, so error 43 is thrown before the card is touched.
			if (encryptedKeyObj.getBlockSize() < (data.length + offset)) {
				Log.e(LOG_TAG, "area for data to be written exceeds the loyalty boundry");
				throw new NFCMException(NFCMException.desc[43], null, 43);
			}

			try {
				// The key is decrypted before cardOpen, so a decryption failure lands in the
				// generic catch as code 13.
				byte[] key = keyHandler.keyDecrytion(encryptedKeyObj.encryptedKey);

				/*
				 * 1. connect card
				 */
				nfcm.se.cardOpen();
				/*
				 * 2. select MF ................................................
				 */
				System.out.println("=============select MF============");
				// Select by file identifier: CLA 00, INS A4, P1 and P2 00, Lc 2, then the two-byte
				// id 3F00.
				byte[] cmdAPDU = new byte[7];// Select MF;

				cmdAPDU[0] = 0x00;
				cmdAPDU[1] = (byte) 0xA4;// INS
				cmdAPDU[2] = (byte) 0x00;// P1
				cmdAPDU[3] = (byte) 0x00;// P2
				cmdAPDU[4] = (byte) 0x02;// Lc
				cmdAPDU[5] = (byte) 0x3F;// Data
				cmdAPDU[6] = (byte) 0x00;// Data

				byte[] rspAPDU = nfcm.se.sendAPDU(cmdAPDU);
				if (nfcm.isDebug) {
					Log.i("Loyalty area testing", "select MF: "+getHexString(rspAPDU));
				}
				/*
				 * 3.select DF ..........................................................
				 */
				System.out.println("=============select DF============");
				byte[] cmdAPDU1 = new byte[7];// Select DF;

				cmdAPDU1[0] = 0x00;
				cmdAPDU1[1] = (byte) 0xA4;// INS
				cmdAPDU1[2] = (byte) 0x00;// P1
				cmdAPDU1[3] = (byte) 0x00;// P2
				cmdAPDU1[4] = (byte) 0x02;// Lc
				cmdAPDU1[5] = (byte) 0x50;// Data
				// The DF id comes from the key object and overwrites byte 5, so the placeholder
				// from the line above never reaches the card; df needs at least two bytes or the
				// index error becomes code 13.
				byte[] df = encryptedKeyObj.getDf();
				cmdAPDU1[5] = df[0];
				cmdAPDU1[6] = df[1];

				rspAPDU = nfcm.se.sendAPDU(cmdAPDU1);
				if (nfcm.isDebug) {
					Log.i("Loyalty area testing", "select DF: "+getHexString(rspAPDU));
				}

				/*
				 * 4. get challenge....................................................................
				 */

				System.out.println("=============get challenge============");

				// Get Challenge asks the card for Le = 8 random bytes, which must be answered in
				// the same session.
				byte[] cmdAPDU2 = new byte[5];// Get challenge;

				cmdAPDU2[0] = 0x00;
				cmdAPDU2[1] = (byte) 0x84;// INS
				cmdAPDU2[2] = (byte) 0x00;// P1
				cmdAPDU2[3] = (byte) 0x00;// P2
				cmdAPDU2[4] = (byte) 0x08;// Le

				rspAPDU = nfcm.se.sendAPDU(cmdAPDU2);

				byte[] challenge = new byte[8];
				// The response status is not inspected; a response shorter than 8 bytes raises an
				// index exception, reported as code 13.
				for (int i = 0; i < 8; i++)
					challenge[i] = rspAPDU[i];
				
				if (nfcm.isDebug) {
					Log.i("Loyalty area testing", "card challenge is : "+getHexString(challenge));
				}
				/*
				 * 5. ..................................................................................
				 * external authentication
				 */
				System.out.println("=============ext auth============");

				byte[] cmdAPDU3 = new byte[13];// External authenticate;

				cmdAPDU3[0] = 0x00;
				cmdAPDU3[1] = (byte) 0x82;// INS
				cmdAPDU3[2] = (byte) 0x00;// P1
				cmdAPDU3[3] = (byte) 0x00;// P2
				cmdAPDU3[4] = (byte) 0x08;// Lc

				byte[] keyiv = new byte[8];

				// keyiv is a new array and so all zero; with a single 8-byte block, CBC then
				// encrypts the challenge exactly as plain 3DES would.
				byte[] cryptogram = Des3.des3EncodeCBC(key, keyiv, challenge);
				// The round-trip result feeds only the console print below and has no effect on
				// the command.
				byte[] decryptedChallenge = Des3.des3DecodeCBC(key, keyiv, cryptogram);

				System.out.println("cryptogram: " + new String(Base64.encode(cryptogram, Base64.DEFAULT), "UTF-8"));
				System.out.println("challenge " + new String(decryptedChallenge, "UTF-8"));

				// The cryptogram fills bytes 5 to 12 after the 5-byte header, giving the 13-byte
				// command.
				for (int i = 0; i < 8; i++)
					cmdAPDU3[i + 5] = cryptogram[i];

				// This response is only logged; a rejected authentication shows up later as a
				// failed Update Binary status.
				rspAPDU = nfcm.se.sendAPDU(cmdAPDU3);
				if (nfcm.isDebug) {
					Log.i("Loyalty area testing", "ext auth rsp is: "+getHexString(rspAPDU));
				}

				/*
				 * 9. select ef .............................................
				 */
				System.out.println("=============select EF============");
				/*
				 * Select EF
				 */
				cmdAPDU3 = new byte[7];// Select EF

				// Selects EF 0001 inside the chosen DF, reusing the same variable for a new 7-byte
				// command.
				cmdAPDU3[0] = 0x00;
				cmdAPDU3[1] = (byte) 0xA4;
				cmdAPDU3[2] = (byte) 0x00;
				cmdAPDU3[3] = (byte) 0x00;
				cmdAPDU3[4] = (byte) 0x02;
				cmdAPDU3[5] = (byte) 0x00;// Data
				cmdAPDU3[6] = (byte) 0x01;// Data

				rspAPDU = nfcm.se.sendAPDU(cmdAPDU3);
				if (nfcm.isDebug) {
					Log.i("Loyalty area testing", "select EF: "+getHexString(rspAPDU));
				}
				
				/*
				 * 10. update binary .............................................
				 */
				System.out.println("=============update binary ============");

				// Update Binary header: P1 0, P2 the offset, Lc the data length. Both values are
				// cast to a byte, so only their low 8 bits are sent; for example, offset 16 with 4
				// bytes gives 00 D6 00 10 04.
				cmdAPDU3 = new byte[5 + data.length];// updateBinary

				cmdAPDU3[0] = 0x00;
				cmdAPDU3[1] = (byte) 0xD6;
				cmdAPDU3[2] = (byte) 0x00;
				cmdAPDU3[3] = (byte) offset;
				cmdAPDU3[4] = (byte) data.length;

				for (int i = 0; i < data.length; i++) {
					cmdAPDU3[i + 5] = data[i];
				}

				rspAPDU = nfcm.se.sendAPDU(cmdAPDU3);
				if (nfcm.isDebug) {
					Log.i("Loyalty area testing", "update binary rsp is: "+getHexString(rspAPDU));
				}
				
				// Update Binary returns only SW1 SW2, so byte 0 is SW1; anything but 0x90 is
				// reported as error 43.
				if (rspAPDU[0] != (byte) 0x90) {
					Log.e(LOG_TAG, "update binary command not successful");
					throw new NFCMException(NFCMException.desc[43], null, 43);
				} else {
					return;
				}

			} catch (NFCMException e) {
				// Rethrown as is so that specific codes such as 43 are not replaced by the generic
				// 13 below.
				throw e;
			} catch (Exception e) {
				e.printStackTrace();
				throw new NFCMException(NFCMException.desc[13], null, 13);
			} finally {
				// Runs on success, on NFCMException and on any other failure, so the card session
				// ends in every path once the try block is entered.
				nfcm.se.cardClose();
			}

		}

	}

	public byte[] read(String can, int regionCode, int offset, int length, EzlNFCManager nfcm)
			throws NFCMException {
		KeyHandler keyHandler = new KeyHandler(nfcm);

		// A length of zero or less is rejected before any key lookup; read reports its errors as
		// code 44, where write uses 43.
		if (length <= 0) {
			Log.e(LOG_TAG, "expected data length error");
			throw new NFCMException(NFCMException.desc[44], null, 44);
		}
		KeyObj encryptedKeyObj = keyHandler.getKey(can, regionCode);

		if (encryptedKeyObj == null) {
			Log.e(LOG_TAG, "key not found");
			throw new NFCMException(NFCMException.desc[39], null, 39);
		}

		// Same boundary rule as write: offset + length must not exceed the block size.
		if (encryptedKeyObj.getBlockSize() < (length + offset)) {
			Log.e(LOG_TAG, "area for data to be written exceeds the loyalty boundry");
			throw new NFCMException(NFCMException.desc[44], null, 44);
		}

		try {
			byte[] key = keyHandler.keyDecrytion(encryptedKeyObj.encryptedKey);

			/*
			 * 1. connect card
			 */
			nfcm.se.cardOpen();
			/*
			 * 2. select MF ................................................
			 */
			System.out.println("=============select MF============");
			byte[] cmdAPDU = new byte[7];// Select MF;

			cmdAPDU[0] = 0x00;
			cmdAPDU[1] = (byte) 0xA4;// INS
			cmdAPDU[2] = (byte) 0x00;// P1
			cmdAPDU[3] = (byte) 0x00;// P2
			cmdAPDU[4] = (byte) 0x02;// Lc
			cmdAPDU[5] = (byte) 0x3F;// Data
			cmdAPDU[6] = (byte) 0x00;// Data

			byte[] rspAPDU = nfcm.se.sendAPDU(cmdAPDU);
			if (nfcm.isDebug) {
				Log.i("Loyalty area testing", "select MF: "+getHexString(rspAPDU));
			}

			/*
			 * 3.select DF ..........................................................
			 */
			System.out.println("=============select DF============");
			byte[] cmdAPDU1 = new byte[7];// Select DF;

			cmdAPDU1[0] = 0x00;
			cmdAPDU1[1] = (byte) 0xA4;// INS
			cmdAPDU1[2] = (byte) 0x00;// P1
			cmdAPDU1[3] = (byte) 0x00;// P2
			cmdAPDU1[4] = (byte) 0x02;// Lc
			cmdAPDU1[5] = (byte) 0x50;// Data
			byte[] df = encryptedKeyObj.getDf();
			cmdAPDU1[5] = df[0];
			cmdAPDU1[6] = df[1];

			rspAPDU = nfcm.se.sendAPDU(cmdAPDU1);
			if (nfcm.isDebug) {
				Log.i("Loyalty area testing", "select DF: "+getHexString(rspAPDU));
			}

			/*
			 * 4. get challenge....................................................................
			 */

			System.out.println("=============get challenge============");

			byte[] cmdAPDU2 = new byte[5];// Get challenge;

			cmdAPDU2[0] = 0x00;
			cmdAPDU2[1] = (byte) 0x84;// INS
			cmdAPDU2[2] = (byte) 0x00;// P1
			cmdAPDU2[3] = (byte) 0x00;// P2
			cmdAPDU2[4] = (byte) 0x08;// Le

			rspAPDU = nfcm.se.sendAPDU(cmdAPDU2);

			byte[] challenge = new byte[8];
			for (int i = 0; i < 8; i++)
				challenge[i] = rspAPDU[i];

			if (nfcm.isDebug) {
				Log.i("Loyalty area testing", "card challenge is : "+getHexString(challenge));
			}
			/*
			 * 5. ..................................................................................
			 * external authentication
			 */
			System.out.println("=============ext auth============");

			byte[] cmdAPDU3 = new byte[13];// External authenticate;

			cmdAPDU3[0] = 0x00;
			cmdAPDU3[1] = (byte) 0x82;// INS
			cmdAPDU3[2] = (byte) 0x00;// P1
			cmdAPDU3[3] = (byte) 0x00;// P2
			cmdAPDU3[4] = (byte) 0x08;// Lc

			byte[] keyiv = new byte[8];

			byte[] cryptogram = Des3.des3EncodeCBC(key, keyiv, challenge);
			// The decrypted value is discarded here; only the cryptogram is used.
			Des3.des3DecodeCBC(key, keyiv, cryptogram);

			for (int i = 0; i < 8; i++)
				cmdAPDU3[i + 5] = cryptogram[i];

			rspAPDU = nfcm.se.sendAPDU(cmdAPDU3);
			if (nfcm.isDebug) {
				Log.i("Loyalty area testing", "ext auth rsp is: "+getHexString(rspAPDU));
			}

			/*
			 * 9. select ef .............................................
			 */
			System.out.println("=============select EF============");
			/*
			 * Select EF
			 */
			byte[] cmdAPDU4 = new byte[7];// Select EF

			cmdAPDU4[0] = 0x00;
			cmdAPDU4[1] = (byte) 0xA4;// INS
			cmdAPDU4[2] = (byte) 0x00;// P1
			cmdAPDU4[3] = (byte) 0x00;// P2
			cmdAPDU4[4] = (byte) 0x02;// Lc
			cmdAPDU4[5] = (byte) 0x00;// Data
			cmdAPDU4[6] = (byte) 0x01;// Data

			rspAPDU = nfcm.se.sendAPDU(cmdAPDU4);
			if (nfcm.isDebug) {
				Log.i("Loyalty area testing", "select EF: "+getHexString(rspAPDU));
			}
			
			/*
			 * 10. read binary .............................................
			 */
			System.out.println("=============read binary ============");

			// Read Binary: P2 is the offset and Le the expected length; for example, offset 16 and
			// length 32 give 00 B0 00 10 20.
			cmdAPDU4 = new byte[5];// readBinary

			cmdAPDU4[0] = 0x00;
			cmdAPDU4[1] = (byte) 0xB0;
			cmdAPDU4[2] = (byte) 0x00;
			cmdAPDU4[3] = (byte) offset;
			cmdAPDU4[4] = (byte) length;

			rspAPDU = nfcm.se.sendAPDU(cmdAPDU4);
			if (nfcm.isDebug) {
				Log.i("Loyalty area testing", "update binary rsp is: "+getHexString(rspAPDU));
			}

			// The response is data followed by SW1 SW2, so at least 3 bytes are required and SW1
			// sits at length-2; SW2 is not checked.
			if (rspAPDU == null || rspAPDU.length < 3
					|| rspAPDU[rspAPDU.length - 2] != (byte) 0x90) {
				Log.e(LOG_TAG, "read binary command not successful");
				throw new NFCMException(NFCMException.desc[44], null, 44);
			} else {
				// Strips the two status bytes, so a 34-byte response yields 32 data bytes; the
				// returned length follows the card's answer, not the requested length.
				byte[] data = new byte[rspAPDU.length - 2];
				for (int i = 0; i < rspAPDU.length - 2; i++) {
					data[i] = rspAPDU[i];
				}
				return data;

			}

		} catch (NFCMException e) {
			throw e;
		} catch (Exception e) {
			e.printStackTrace();
			throw new NFCMException(NFCMException.desc[13], null, 13);
		} finally {
			nfcm.se.cardClose();
		}
	}
}
