/*
 * Keeps per-card keys in an app-private text file, one record per line, and encrypts or decrypts
 * key bytes with KEY_XXX and KEY_IV through Des3. storeKey and getKey each open the shared streams
 * with openKeyFile, read the whole file into a string, parse it into KeyObj records and close the
 * streams again. storeKey then appends one line unless a matching record exists, while getKey
 * returns the first record matching CAN and region. Because fos and fis are instance fields, calls
 * on one instance must not overlap.
 */
package com.talritix.nfc.loyalty;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.talritix.nfc.EzlNFCManager;
import com.talritix.nfc.NFCMException;
import com.talritix.nfc.NFCManagerHandler;
import com.talritix.nfc.se.Des3;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class KeyHandler implements NFCManagerHandler {
	public static final String LOG_TAG = "LOYALTY_KEY_HANDLER";

	// placeholder 3DES key; supply the real 24-byte key
	public static final byte[] KEY_XXX = { 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
			0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
			0x00, 0x00, 0x00, 0x00, 0x00, 0x00 };
	// placeholder IV; supply the real 8-byte IV
	public static final byte[] KEY_IV = { 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
			0x00 };

	public static final String KEY_FILE = "loyalty_key";
	/**
	 * Shared by every file method: openKeyFile sets both streams, and closeKeyFile closes them and
	 * resets them to null.
	 */
	public FileOutputStream fos = null;
	public FileInputStream fis = null;
	public Context fileContext = null;

	public KeyHandler(EzlNFCManager nfcm){
		this.fileContext = nfcm.context;
	}
	@Override
	public int getCurrentOperation() {
		return 9;
	}

	@Override
	public int getProgress() {
		return 0;
	}

	private void openKeyFile() throws NFCMException {
		closeKeyFile();
		try {
			// The output stream is opened first in append mode. This creates the file if it is
			// missing, so the following openFileInput does not fail on first use, and existing
			// lines are never truncated.
			fos = fileContext.getApplicationContext().openFileOutput(KEY_FILE,
					Context.MODE_APPEND);
			
			fis = fileContext.getApplicationContext().openFileInput(KEY_FILE);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			Log.e(LOG_TAG, NFCMException.desc[39]);
			throw new NFCMException(
					NFCMException.desc[39],
					null, 39);
		}
	}

	private void closeKeyFile() throws NFCMException {
		if (fos != null) {
			try {
				fos.close();
			} catch (IOException e) {
				Log.e(LOG_TAG, "closing keyfile fos got error ");
				e.printStackTrace();
				throw new NFCMException(
						NFCMException.desc[13],
						null, 13);
			}
		}
		if (fis != null) {
			try {
				fis.close();
			} catch (IOException e) {
				Log.e(LOG_TAG, "closing keyfile fis got error ");
				e.printStackTrace();
				throw new NFCMException(
						NFCMException.desc[13],
						null, 13);
			}
		}
		fos = null;
		fis = null;
	}

	public void storeKey(KeyObj _keyobj) throws NFCMException {
		if (_keyobj == null) { // check input
			Log.e(LOG_TAG, "incorrect key object parameter");
			throw new NFCMException(
					NFCMException.desc[13],
					null, 13);
		}

		openKeyFile();

		// read key file to string
		int ch;
		String inputstring = "";
		try {
			// Each byte becomes one char, so the text matches what was written only when every
			// character was written as a single byte.
			while ((ch = fis.read()) != -1)
				inputstring += Character.toString((char) (ch));
		} catch (IOException e) {
			e.printStackTrace();
			Log.e(LOG_TAG, "read file error");
			closeKeyFile();
			throw new NFCMException(
					NFCMException.desc[13],
					null, 13);
		}

		// parse one key obj per line: CAN#encryptedKey#regionCode
		String[] keyname = inputstring.split("\n");
		List<KeyObj> keylist = new ArrayList<KeyObj>();
		KeyObj tempkey = null;
		// Lines of 32 characters or fewer are skipped. Longer lines need three #-separated fields
		// with an integer third field, or the indexing or Integer.parseInt throws.
		for (String temp : keyname) {
			if (temp.length() > 32) {
				String[] tempkeystring = temp.split("#");
				tempkey = new KeyObj(tempkeystring[0], tempkeystring[1],
						Integer.parseInt(tempkeystring[2]));
				keylist.add(tempkey);
			}

		}
		// reject if a key with the same CAN and key name exists
		for (KeyObj key : keylist) {
			// getKeyName is derived from the region code, so this rejects a second record with the
			// same CAN (ignoring case) and region. For example, abc with region 5 is rejected when
			// ABC with region 5 is stored.
			if (key.getCAN().compareToIgnoreCase(_keyobj.getCAN()) == 0
					&& key.getKeyName().compareToIgnoreCase(
							_keyobj.getKeyName()) == 0) {
				Log.e(LOG_TAG, "same key found");
				closeKeyFile();
				throw new NFCMException(
						NFCMException.desc[42],
						null, 42);

			}
		}

		// convert keyobj to string
		// output to file
		String outputstring = _keyobj.getCAN() + "#" + _keyobj.encryptedKey
				+ "#" + Integer.toString(_keyobj.regionCode) + "\n";
		// The line lands at the end of the file because fos is in append mode. The finally block
		// closes both streams whether or not the write succeeds.
		try {
			fos.write(outputstring.getBytes());
		} catch (IOException e) {
			e.printStackTrace();
			Log.e(LOG_TAG, "write file error");
			throw new NFCMException(
					NFCMException.desc[13],
					null, 13);
		} finally {
			closeKeyFile();
		}
	}

	public KeyObj getKey(String _cancode, int _region) throws NFCMException {

		openKeyFile();
		// read key file to string
		int ch;
		String inputstring = "";

		try {
			while ((ch = fis.read()) != -1)
				inputstring += Character.toString((char) (ch));
		} catch (IOException e) {
			e.printStackTrace();
			Log.e(LOG_TAG, "read file error");
			throw new NFCMException(
					NFCMException.desc[13],
					null, 13);
		} finally {
			// The streams are closed before parsing, so a parse failure below leaves no file open.
			closeKeyFile();
		}

		String[] keyname = inputstring.split("\n");
		List<KeyObj> keylist = new ArrayList<KeyObj>();
		KeyObj tempkey = null;
		for (String temp : keyname) {
			if (temp.length() > 32) {
				String[] tempkeystring = temp.split("#");
				tempkey = new KeyObj(tempkeystring[0], tempkeystring[1],
						Integer.parseInt(tempkeystring[2]));
				keylist.add(tempkey);
			}
		}

		// Returns the first match in file order, so of two lines for ABC with region 3 the earlier
		// one wins. Null means no line matched, which includes an empty file.
		for (KeyObj key : keylist) {

			System.out.println(key.getCAN().compareToIgnoreCase(_cancode)==0);
			System.out.println(key.regionCode == _region);
			if (key.getCAN().compareToIgnoreCase(_cancode) == 0
					&& key.regionCode == _region) {
				Log.i(LOG_TAG, "same key found");
				return key;
			}

		}
		
		return null;
	}

	public List<KeyObj> checkKeys() throws NFCMException {
		List<KeyObj> keylist = new ArrayList<KeyObj>();

		openKeyFile();

		if (fis == null) {
			keylist = null;
		} else {
			// read key file to string
			int ch;
			String inputstring = "";
			try {
				while ((ch = fis.read()) != -1)
					inputstring += Character.toString((char) (ch));
				// The whole file text is shown to the user in a short Toast.
				Toast.makeText(fileContext, inputstring, Toast.LENGTH_SHORT)
						.show();
			} catch (IOException e) {
				e.printStackTrace();
				Log.e(LOG_TAG, "read file error");
				throw new NFCMException(
						NFCMException.desc[13],
						null, 13);
			}

			closeKeyFile();
		}
		return keylist;
	}

	/**
	 * Appends "\n" after every line read, so a non-empty result always ends with a newline.
	 * Closing the reader also closes is.
	 */
	public String convertStreamToString(InputStream is) throws IOException {
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		StringBuilder sb = new StringBuilder();
		String line = null;
		while ((line = reader.readLine()) != null) {
			sb.append(line).append("\n");
		}
		reader.close();
		return sb.toString();
	}

	/**
	 * Each pair of hex digits becomes one byte, high digit first, so "0AFF" gives {0x0A,
	 * (byte)0xFF}. The length must be even, or charAt(i + 1) throws on the last pair.
	 */
	public byte[] hexStringToByteArray(String s) {
		int len = s.length();
		byte[] data = new byte[len / 2];
		for (int i = 0; i < len; i += 2) {
			data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4) + Character
					.digit(s.charAt(i + 1), 16));
		}
		return data;
	}
	
	protected byte[] keyDecrytion(String _key) throws Exception {
		if (_key == null)
			return null;
		// The key text is hex-decoded before being passed to Des3.des3DecodeCBC together with
		// KEY_XXX and KEY_IV. A null input returns null without calling Des3.
		byte[] key = hexStringToByteArray(_key);

		try {
			return Des3.des3DecodeCBC(KEY_XXX, KEY_IV, key);

		} catch (Exception e1) {
			e1.printStackTrace();
			Log.e(LOG_TAG, "key decryption error");
			throw e1;
		}
	}

	protected byte[] keyEncrytion(byte[] _key) throws Exception {
		// Only a 24-byte input is encrypted. Null or any other length returns null instead of
		// throwing.
		if (_key == null || _key.length != 24)
			return null;
		
		try {
			return Des3.des3EncodeCBC(KEY_XXX, KEY_IV, _key);
		} catch (Exception e1) {
			Log.e(LOG_TAG, "key decryption error");
			throw e1;
		}
	}
}
