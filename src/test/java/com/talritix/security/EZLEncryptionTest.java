/*
 * Checks EZLEncryption's token calls: status 0 and version 1.0.1 on a round trip under one CAN and
 * PAN, status 2 for inputs of the wrong length, and status 3 for a letter in a CAN or PAN.
 */
package com.talritix.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

public class EZLEncryptionTest {
	private static final String CAN = "1000080036781235";
	private static final String PAN = "1111";

	@Test
	public void tokenEncryptedForCanAndPanDecryptsBack() {
		EZLEncryption enc = new EZLEncryption();
		StringBuilder encrypted = new StringBuilder();
		StringBuilder version = new StringBuilder();
		// The ciphertext comes back through the encrypted builder and the version through the
		// version builder, which the decrypt call below is given again.
		assertEquals(0, enc.EZL_TOKEN_encrypt(CAN, "1234-ABC-901", PAN, encrypted, version));
		assertEquals("1.0.1", version.toString());

		StringBuilder plain = new StringBuilder();
		assertEquals(0, enc.EZL_TOKEN_decrypt(CAN, encrypted.toString(), PAN, plain, version));
		assertEquals("1234-ABC-901", plain.toString());

		// another PAN gives another key: the token does not come back
		StringBuilder wrong = new StringBuilder();
		enc.EZL_TOKEN_decrypt(CAN, encrypted.toString(), "2222", wrong, version);
		assertNotEquals("1234-ABC-901", wrong.toString());
	}

	@Test
	public void badLengthsAndNonDigitsAreRefused() {
		EZLEncryption enc = new EZLEncryption();
		StringBuilder out = new StringBuilder();
		StringBuilder version = new StringBuilder();
		// Each call changes one input from the good call: a three-digit PAN, a twelve-digit CAN, a
		// seven-character token and a fourteen-character ciphertext each give 2.
		assertEquals(2, enc.EZL_TOKEN_encrypt(CAN, "1234-ABC-901", "111", out, version));
		assertEquals(2, enc.EZL_TOKEN_encrypt("100008003678", "1234-ABC-901", PAN, out, version));
		assertEquals(2, enc.EZL_TOKEN_encrypt(CAN, "1234567", PAN, out, version));
		assertEquals(2, enc.EZL_TOKEN_decrypt(CAN, "7462174B6C8CF1", PAN, out, version));
		assertEquals(3, enc.EZL_TOKEN_encrypt(CAN, "1234-ABC-901", "11A1", out, version));
		// With a 32-character ciphertext, the X in the CAN draws 3, not the 2 that the shorter
		// ciphertext drew.
		assertEquals(3, enc.EZL_TOKEN_decrypt("10000800367812X5", "74392D5F40B820ACFB7D6CA58CB0286E", PAN, out, version));
	}
}
