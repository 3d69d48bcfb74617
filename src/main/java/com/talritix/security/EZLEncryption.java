/*
 * Encrypts and decrypts short text tokens with Triple DES in CBC mode with PKCS5 padding, passing
 * ciphertext as uppercase hex. Both public operations first check lengths and digits through
 * ValidateInput, then call Crypto. Crypto derives the key from both number strings and the IV from
 * the 16-digit string, and stores them in instance fields that the cipher setup reads next.
 * Results go into caller-supplied StringBuilders, cleared first. The int status is 0 on success, 1
 * on a crypto exception, 2 on a bad length and 3 on non-digit input.
 */
package com.talritix.security;

import java.security.spec.KeySpec;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class EZLEncryption {
	private KeySpec keySpec;
	private SecretKey key;
	private IvParameterSpec iv;

	/**
	 * Appended to the version builder on each success and returned by EZL_TOKEN_version.
	 */
	private final static String VERSION_INFO = "1.0.1";
	private final static int VALIDATEENC = 0;
	private final static int VALIDATEDEC = 1;

	/**
	 * Turns each pair of hex digits into one byte, high digit first, so "7A" becomes 0x7A. The
	 * length must be even, or charAt(i + 1) throws on the last, unpaired character.
	 */
	private static byte[] hexStringToByteArray(String s) {
		int len = s.length();
		byte[] data = new byte[len / 2];
		for (int i = 0; i < len; i += 2) {
			data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4) + Character
					.digit(s.charAt(i + 1), 16));
		}
		return data;
	}

	private static String byteArrayToHexString(byte[] messageDigest) {
		StringBuilder hexString = new StringBuilder();
		// Writes two uppercase hex digits per byte. Masking with 0xFF stops sign extension, so
		// byte -1 prints as FF rather than FFFFFFFF.
		for (int i = 0; i < messageDigest.length; i++)
			hexString.append(String.format("%02X", 0xFF & messageDigest[i]));
		return hexString.toString();
	}

	/**
	 * Returns 2 when the first string is not 4 characters, the second is not 16, or the token is
	 * outside its range. That range is 8 to 128 characters to encrypt, or 16 to 256 hex characters
	 * to decrypt, twice the byte count. Only if the lengths pass does a non-digit in either number
	 * string return 3; otherwise 0. A null argument throws NullPointerException.
	 */
	private int ValidateInput(String panString, String canString,
			String tokenString, int iType) {
		int iRet = 0;

		if (panString.length() != 4 || canString.length() != 16)
			iRet = 2;
		else if ((iType == VALIDATEENC && (tokenString.length() < 8 || tokenString
				.length() > 128))
				|| (iType == VALIDATEDEC && (tokenString.length() < 16 || tokenString
						.length() > 256)))
			iRet = 2;
		if (iRet == 0
				&& (!panString.matches("[0-9]+") || !canString
						.matches("[0-9]+")))
			iRet = 3;

		return iRet;
	}

	/**
	 * Returns 1 on any exception during derivation, after printing the stack trace.
	 */
	public int Crypto(String panString, String canString) {
		int iRet = 0;

		try {
			// 16 hex digits become 8 bytes, exactly one DESede block, as CBC requires of the IV.
			byte[] ivBytes = hexStringToByteArray(canString);
			// Key text is 4 constant characters, the last 12 of the 16 digits, the 4 digits of the
			// first string and 4 more constant characters. That makes 24 characters in all, the
			// minimum DESedeKeySpec accepts.
			String decryptKey = new String("BCEC" + canString.substring(4)
					+ panString + "A99D");
			// getBytes uses the platform default charset; with one byte per character this gives
			// the 24 key bytes.
			byte[] decryptKeyBytes = decryptKey.getBytes();
			keySpec = new DESedeKeySpec(decryptKeyBytes);

			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DESede");
			key = keyFactory.generateSecret(keySpec);
			iv = new IvParameterSpec(ivBytes);
		} catch (Exception e) {
			iRet = 1;
			e.printStackTrace();
		}

		return iRet;
	}

	/**
	 * On success, strEncryptedToken holds the hex ciphertext. An 8-character token is 8 bytes,
	 * which PKCS5 pads to 16, giving 32 hex digits; 18 characters give 24 bytes and 48 digits. A
	 * validation code of 2 or 3 leaves both builders untouched.
	 */
	public int EZL_TOKEN_encrypt(String strCAN, String strToken,
			String strPartialPAN, StringBuilder strEncryptedToken,
			StringBuilder strVersion) {
		int iRet = ValidateInput(strPartialPAN, strCAN, strToken, VALIDATEENC);

		if (iRet <= 0) {
			try {
				// cleanup
				strEncryptedToken.delete(0, strEncryptedToken.length());
				strVersion.delete(0, strVersion.length());

				// Runs before init so key and iv are derived from this call's inputs.
				Crypto(strPartialPAN, strCAN);

				Cipher ecipher = Cipher.getInstance("DESede/CBC/PKCS5Padding");
				ecipher.init(Cipher.ENCRYPT_MODE, key, iv);
				byte[] encStr = ecipher.doFinal(strToken.getBytes("UTF8"));

				strEncryptedToken.append(byteArrayToHexString(encStr));
				strVersion.append(VERSION_INFO);
			} catch (Exception e) {
				iRet = 1;
				e.printStackTrace();
			}
		}

		return iRet;
	}

	/**
	 * Reverses EZL_TOKEN_encrypt: the hex text becomes bytes again, is decrypted with the same
	 * derived key and IV, and is read as UTF-8. A padding check that fails throws and returns 1.
	 */
	public int EZL_TOKEN_decrypt(String strCAN, String strEncryptedToken,
			String strPartialPAN, StringBuilder strOrigToken,
			StringBuilder strVersion) {
		int iRet = ValidateInput(strPartialPAN, strCAN, strEncryptedToken,
				VALIDATEDEC);
		if (iRet <= 0) {
			try {
				// cleanup
				strOrigToken.delete(0, strOrigToken.length());
				strVersion.delete(0, strVersion.length());

				Crypto(strPartialPAN, strCAN);

				Cipher dcipher = Cipher.getInstance("DESede/CBC/PKCS5Padding");
				dcipher.init(Cipher.DECRYPT_MODE, key, iv);
				byte[] utf8 = dcipher
						.doFinal(hexStringToByteArray(strEncryptedToken));

				strOrigToken.append(new String(utf8, "UTF8"));
				strVersion.append(VERSION_INFO);
			} catch (Exception e) {
				iRet = 1;
				e.printStackTrace();
			}
		}

		return iRet;
	}

	public String EZL_TOKEN_version() {
		return new String(VERSION_INFO);
	}

	// Test function
	public static void main(String[] args) {
		int iRet;
		String CAN = "1000080036781235";
		String PAN = "1111";
		String inputStr[] = { "1243-678", "123-456789", "SKF-67890",
				"1234-ABC-901", "123-0000-012", "1234567890123",
				"12345678901234", "123456789012345", "12345-67890-123456" };
		String encodedStr[] = { "7462174B6C8CF1249DDB6D2AEA71209A",
				"7462174B6C8CF124AF68D0B5C3461062",
				"7462174B6C8CF124A6CCC477AC70D214",
				"7462174B6C8CF12488522B96C3753B0D",
				"7462174B6C8CF1249B5405AF847A8B59",
				"7462174B6C8CF12482309FE257AF738A",
				"7462174B6C8CF1249CB74EDE60D1B883",
				"7462174B6C8CF1247832DEBAEDEF4B9F",
				"7462174B6C8CF124C23C5151B278C89C9EC9C59D24099402" };
		StringBuilder encodedToken = new StringBuilder();
		StringBuilder versionInfo = new StringBuilder();
		StringBuilder origToken = new StringBuilder();

		System.out.println("CAN: " + CAN);
		System.out.println("PartialPAN: " + PAN + "\n");

		try {
			EZLEncryption enc = new EZLEncryption();

			// Only this return value is printed; both token calls derive the key again themselves.
			iRet = enc.Crypto(PAN, CAN);
			if (iRet > 0) {
				System.out.println("Crypto Error: " + iRet);
			}

			int i = 0;
			// Runs each sample through encrypt and then decrypt. The loop count comes from
			// encodedStr.length, which is 9, the same as inputStr's length.
			do {
				System.out.println(i + 1 + ") Input: " + inputStr[i]);

				iRet = enc.EZL_TOKEN_encrypt(CAN, inputStr[i], PAN,
						encodedToken, versionInfo);
				if (iRet > 0) {
					System.out.println("EZL_TOKEN_encrypt Error: " + iRet);
				} else {
					System.out.println("encodedToken: "
							+ encodedToken.toString());
					System.out.println("versionInfo: "
							+ versionInfo.toString());
				}

				// Feeds back the text just produced, so a matching printout confirms the round
				// trip.
				iRet = enc.EZL_TOKEN_decrypt(CAN, encodedToken.toString(), PAN,
						origToken, versionInfo);
				if (iRet > 0) {
					System.out.println("EZL_TOKEN_decrypt Error: " + iRet
							+ "\n");
				} else {
					System.out.println("origToken: " + origToken + "\n");
				}
				i++;
			} while (i < encodedStr.length);
			System.out.println("VERSION: " + enc.EZL_TOKEN_version());

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
