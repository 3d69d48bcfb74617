package com.talritix.nfc.se;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * Triple DES in CBC mode without padding: a 24-byte key, an 8-byte IV, data in whole blocks of 8 bytes.
 */
public class Des3 {
	public static byte[] des3EncodeCBC(byte[] key, byte[] iv, byte[] data) throws Exception {
		return cipher(Cipher.ENCRYPT_MODE, key, iv).doFinal(data);
	}

	public static byte[] des3DecodeCBC(byte[] key, byte[] iv, byte[] data) throws Exception {
		return cipher(Cipher.DECRYPT_MODE, key, iv).doFinal(data);
	}

	private static Cipher cipher(int mode, byte[] key, byte[] iv) throws Exception {
		Cipher cipher = Cipher.getInstance("DESede/CBC/NoPadding");
		cipher.init(mode, SecretKeyFactory.getInstance("DESede").generateSecret(new DESedeKeySpec(key)),
				new IvParameterSpec(iv));
		return cipher;
	}
}
