package com.zalnovex.glopaylib;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The retail MAC (ISO 9797-1 MAC algorithm 3, padding method 2): DES-CBC over the data with the key's first 8 bytes,
 * then the last block decrypted with the next 8 and encrypted again with the first.
 */
public class CryptoUtil {

	public static byte[] retailMac(byte[] key, byte[] data) throws Exception {
		byte[] padded = new byte[(data.length / 8 + 1) * 8];
		System.arraycopy(data, 0, padded, 0, data.length);
		padded[data.length] = (byte) 0x80;

		SecretKeySpec k1 = new SecretKeySpec(key, 0, 8, "DES");
		SecretKeySpec k2 = new SecretKeySpec(key, 8, 8, "DES");
		Cipher cbc = Cipher.getInstance("DES/CBC/NoPadding");
		cbc.init(Cipher.ENCRYPT_MODE, k1, new IvParameterSpec(new byte[8]));
		byte[] chain = cbc.doFinal(padded);
		byte[] mac = new byte[8];
		System.arraycopy(chain, chain.length - 8, mac, 0, 8);

		Cipher ecb = Cipher.getInstance("DES/ECB/NoPadding");
		ecb.init(Cipher.DECRYPT_MODE, k2);
		mac = ecb.doFinal(mac);
		ecb.init(Cipher.ENCRYPT_MODE, k1);
		return ecb.doFinal(mac);
	}
}
