/*
 * Static helpers that convert between byte arrays, hex text and integers, pad and XOR buffers,
 * compute checksums and a 16-bit CRC, and turn times into counts of seconds or days since a fixed
 * epoch stored as four big-endian bytes. Many methods read the shared QRData.testMode flag and
 * take a shortened path when it is set. Two static initializers build string tables once at class
 * load, and methods index into decodedStrings by position for date formats, a digest algorithm
 * name, log text and lookup alphabets. The numeric and date helpers are built on hexStrToByte and
 * byteToHexStr, so a change to either reaches all of them.
 */
package com.zalnovex.glopaylib;

import android.annotation.SuppressLint;
import android.util.Log;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class ByteUtil
{
	private static final String stringConstantAlt;
	
	static final String stringConstant;
	
	/* decodes the obfuscated string constants */
	static
	{
		// Each entry passes through the same transform: every character is XORed with a key picked
		// by its position modulo 5, and the result is interned. Entry 0 fills stringConstantAlt
		// and entry 1 fills stringConstant.
		String[] encoded = { "", "" };
		String[] decoded = new String[encoded.length];
		for (int n = 0; n < encoded.length; n++)
		{
			char[] chars = encoded[n].toCharArray();
			for (int k = 0; k < chars.length; k++)
			{
				int key;
				switch(k % 5)
				{
				case 0: key = 47;break;
				case 1: key = 69;break;
				case 2: key = 26;break;
				case 3: key = 3;break;
				default: key = 54;
				}
				chars[k] = (char)(chars[k] ^ key);
			}
			decoded[n] = new String(chars).intern();
		}
		stringConstantAlt = decoded[0];
		stringConstant = decoded[1];
	}
	
	/**
	 * Filled by the second static block and read only by index; each caller relies on a fixed
	 * slot, so entries must not be reordered.
	 */
	private static final String[] decodedStrings;
	
	static final Locale currencyLocale;
	
	public static boolean enabled = false;
	
	/* decodes the obfuscated string table */
	static
	{
		// Uses the same five-key cycle as the first block, rewriting each entry in place before
		// the array is published as decodedStrings.
		String[] stringList = { "", "", "", "", "", "", "", "", "", "", "", "", "", "" };
		for (int counter = 0; counter < stringList.length; counter++)
		{
			char[] chars = stringList[counter].toCharArray();
			for (int k = 0; k < chars.length; k++)
			{
				int key;
				switch(k % 5)
				{
				case 0: key = 47;break;
				case 1: key = 69;break;
				case 2: key = 26;break;
				case 3: key = 3;break;
				default: key = 54;
				}
				chars[k] = (char)(chars[k] ^ key);
			}
			stringList[counter] = new String(chars).intern();
		}

		decodedStrings = stringList;
		// Fixes currency formatting to US conventions, whatever the device locale is.
		currencyLocale = Locale.US;
	}
	
	/**
	 *  One CRC 16 step over a single byte
	 */
	private static short crcStep(byte chBlock, short lpwCrc)

	{

	    short wCrc;

	    short data;


	    // Mixes the input byte into the low byte of the running CRC; the 0xFF mask keeps the CRC's
	    // sign bits out.
	    data =  (short) (chBlock ^  (0xFF & lpwCrc));

	    // The cast back to byte drops the bits shifted above bit 7, so only the low 8 bits of data
	    // feed the shifts that follow.
	    data =  (byte) (data ^ (data << 4)); /* byte */

	                            

	    // The new CRC is the old high byte, shifted down, XORed with data shifted left by 8 and by
	    // 3, and right by 4, with masks applied to the last two terms.
	    wCrc =  (short) ( ((0xFF) & ((short) lpwCrc >> 8)) ^ ((short)data << 8) ^

	            (((short)data << 3) & 0x7ff) ^ ((short)data >> 4)  & 0xf);

	    
	    return wCrc;

	}
	
	/**
	 * Copying the bytes of an ASCII string into a byte array
	 * @param strCode destination array
	 * @param startPos start position in the destination
	 * @param strAscii input strAscii
	 */
	public static void asciiToByte(byte[] strCode, int startPos, String strAscii)
			  {
		
		// getBytes uses the platform default charset, so the byte count equals the string length
		// only for single-byte characters; strCode needs room from startPos for every byte.
		byte[] aAscii= strAscii.getBytes();
		byteCopy(aAscii,0,strCode,startPos,aAscii.length);
	}
	
	/**
	 * Converting ASCII values to hexadecimal
	 * @param ascii input data
	 * @return hexStr String value
	 */
	public static String asciiToHex(String ascii) {
		int flow = QRData.testMode ? 1 : 0;
		StringBuilder hexStr = new StringBuilder();
		for (int i = 0; i < ascii.length(); i++) {
			try {
				  // Each character code becomes hex with no padding, so "AB" gives "4142".
				  hexStr.append(Integer.toHexString(ascii.charAt(i)));
			  } catch (NullPointerException npe) {
				  throw npe;
			  }
			if (flow != 0) {
				break;
			}
		}
		
		return hexStr.toString();
	}
	
	/**
	 * converting one byte Binary Coded Decimal Value to Integer Value
	 * @param data input data
	 * @return ((data >> 4) & 0xf) * 10 + (data & 0xf) value
	 */
	public static int bcdToByte(byte data) {
        // Signed bytes work too, since each nibble is masked after the shift: 0x42 gives 42, and
        // 0x99 (−103) gives 9*10+9 = 99.
        return ((data >> 4) & 0xf) * 10 + (data & (0xf));
    }
		  
	/**
	 * comparing the given to bytes
	 * @param src input byte 1
	 * @param posSrc start position in byte 1
	 * @param target input byte 2
	 * @param posTarget start position in byte 2
	 * @param len number of bytes
	 * @return true if two sequence are same else false
	 */
	public static boolean byteCompare(byte[] src, int posSrc, byte[] target, int posTarget,
			  int len)
			  {
		int flow = QRData.testMode ? 1 : 0;
		
		// posSrc steps along with i while target is indexed from posTarget, so both arrays need
		// len readable bytes from their start positions.
		for (int i = 0; i < len; i++, posSrc++) {
			try {
				  if (flow != 0) {
					  return (src[posSrc] & 1) != 0;
				  }
				  // Returns at the first mismatching byte; true is returned only after all len
				  // pairs match, and len of zero gives true.
				  if (src[posSrc] != target[posTarget + i]) {
					    return false;
					  }
			  } catch (NullPointerException npe) {
				  try {
					  throw npe;
				  } catch (NullPointerException npe2) {
					  try {
						  throw npe2;
					  } catch (NullPointerException npe3) {
						throw npe3;
					  }
				  }
			  }
			  if (flow != 0) {
				  break;
			  }
		}
		return true;
	}
	
	/**
	 * coping a source bytes into target byte starting from a given point
	 * @param src input data
	 * @param startPos start position in byte 1
	 * @param dest input data
	 * @param desPos start position in byte 2
	 * @param len number of bytes
	 */	
	public static void byteCopy(byte[] src, int startPos, byte[] dest, int desPos, int len){
		int flow = QRData.testMode ? 1 : 0;
			for (int i = 0; i < len; i++) {
				// Copies forward one byte at a time, so if src and dest are the same array and the
				// ranges overlap with desPos after startPos, later bytes read values already
				// overwritten.
				dest[desPos + i] = src[startPos + i];
				if (flow != 0) {
					break;
				}
			}
		}
	
	@SuppressLint("DefaultLocale")
	/**
	 * finding sum of the first 14 bytes and storing it in bytes 14 and 15
	 * @param sum input data
	 */

	public static void byteSum(byte[] sum)
			  {
		int flow = QRData.testMode ? 1 : 0;
		int sumInt = 0;
		String retStr;
		if (sum != null)
			for (int i = 0; i < 14; i++) {
				if (flow != 0) {
					break;
				}
				try {
					// Adds 256 to negative bytes so every byte counts as 0–255; 14 bytes of 0xFF
					// sum to 3570.
					sumInt += (flow == 0 && sum[i] < 0 ? sum[i] + 256 : sum[i]);
				} catch (NullPointerException npe) {
					throw npe;
				}
			}
		
		retStr = Integer.toHexString(sumInt).toUpperCase();
		while (retStr.length() < 4) {
			retStr = "" + retStr;
			if (flow != 0) {
				return;
			}
		}
		// The hex text of the sum is turned back into bytes, and the first two are written to
		// indices 14 and 15, so the array needs at least 16 entries.
		System.arraycopy(hexStrToByte(retStr), 0, sum, 14, 2);
	}
	
	@SuppressLint("DefaultLocale")
	/**
	 * byte to hexadecimal conversion for the given input data
	 * @param inByte input data
	 * @return hex string value of the given inputted bytes 
	 */
	public static String byteToHexStr(byte inByte) {
		int flow = QRData.testMode ? 1 : 0;
		StringBuilder hexstr = new StringBuilder(2);
		int n = inByte;
		String hs;
		// Lifting negatives by 256 keeps toHexString from printing a sign-extended int, so −1
		// becomes 255 and then "FF".
		if (flow == 0 && n < 0) {
			n += 256;
		}
		hs = Integer.toHexString(n);
		if (flow == 0) {
			if (n < 0x10) {
				try {
					hexstr.append("");
				} catch (NullPointerException npe) {
					throw npe;
				}
			}
			hexstr.append(hs);
		}
		return hexstr.toString().toUpperCase();
	}
	
	/**
	 * 
	 * @param buffer input data
	 * @return hex string value of the given input bytes 
	 */
	@SuppressLint("DefaultLocale")
	public static String byteToHexStr(byte[] buffer) {
		int flow = QRData.testMode ? 1 : 0;
		StringBuilder hexstr = new StringBuilder(32);
		String hs;
		for (int k = 0; k < buffer.length; k++) {
			// Same unsigned lifting as the single-byte form, applied to each byte in order, so
			// {0x12, 0xAB} gives "12AB".
			int n = (int) buffer[k];
			if (flow == 0 && n < 0) {
				n += 256;
			}
			hs = Integer.toHexString(n);
			if (flow == 0) {
				if (n < 0x10) {
					try {
						hexstr.append("");
					} catch (NullPointerException npe) {
						throw npe;
					}
				}
				hexstr.append(hs);
			}
			if (flow != 0) {
				break;
			}
		}
		return hexstr.toString().toUpperCase();
	}
	
	/**
	 * converting byte to hex string for the given input data from a starting point
	 * @param buffer input data
	 * @param startPos start position in byte
	 * @param len number of bytes
	 * @return string value of the given input bytes 
	 */
	public static String byteToHexStr(byte[] buffer, int startPos, int len) {
		if (buffer != null) {
			int size = startPos + len;
			try {
				if (!QRData.testMode) {
					// Returns "" when the range runs past the end of the buffer, so callers that
					// parse the result get a NumberFormatException rather than an index error.
					if (size > buffer.length) {
						return "";
					}
					size = len;
				}
			} catch (NullPointerException npe) {
				throw npe;
			}
			byte[] temp = new byte[size];
			System.arraycopy(buffer, startPos, temp, 0, len);
			return byteToHexStr(temp);
		}
		try {
			return "";
		} catch (NullPointerException npe) {
			throw npe;
		}
	}
	
	/**
	 * converting byte to string for the given input data from a starting point
	 * @param buffer input data
	 * @param startPos start position in byte
	 * @param len number of bytes
	 * @return string value of the given input bytes 
	 */
	public static String byteToString(byte[] buffer, int startPos, int len) {
		if (buffer != null) {
			int size = startPos + len;
			try {
				if (!QRData.testMode)
				{
					// Same range check as the hex form; the copied bytes are then decoded with the
					// platform default charset.
					if (size > buffer.length) {
						return "";
					}
					size = len;
				}
			} catch (NullPointerException npe) {
				throw npe;
			}
			byte[] temp = new byte[size];
			System.arraycopy(buffer, startPos, temp, 0, len);
			return new String(temp);
		}
		try {
			return "";
		} catch (NullPointerException npe) {
			throw npe;
		}
	}
	
	public static void cks(byte[] b){
		int flow = QRData.testMode ? 1 : 0;
		// The running XOR starts from the first byte of a table entry, not from zero.
		byte[] res = hexStrToByte(decodedStrings[1]);
		if (flow == 0 && b != null)
			for (int i = 0; i < 12; i++) {
				if (flow != 0) {
					return;
				}
				// Index 3 is left out because it is where the result goes, so b needs at least 12
				// bytes.
				if (i != 3 || flow != 0) {
					try {
						res[0] ^= b[i];
					} catch (NullPointerException npe) {
						throw npe;
					}
				}
				if (flow != 0) {
					break;
				}
			}
		b[3] = res[0];
	}
	
	public static void cks2(byte[] b){
		int flow = QRData.testMode ? 1 : 0;
		byte[] res = hexStrToByte(decodedStrings[12]);
		if (flow == 0 && b != null)
			for (int i = 0; i < 8; i++) {
				if (flow != 0) {
					return;
				}
				// Leaves out index 1 as well as the result slot at index 3; the other six of bytes
				// 0–7 are folded in.
				if (i != 1 || flow != 0) {
					if (i != 3 || flow != 0) {
						try {
							res[0] ^= b[i];
						} catch (NullPointerException npe) {
							throw npe;
						}
					}
				}
				if (flow != 0) {
					break;
				}
			}
		b[3] = res[0];
	}
	
	public static void computeCRCB(byte[] bytePtr, short offset, short length, byte[] crc) {
		int flow = QRData.testMode ? 1 : 0;
		short wCrc;
		byte chBlock;
		short i = 0;
		// The CRC starts at all ones and is inverted once all bytes are read, and length must be
		// at least 1 because the first byte is read before the end test.
		wCrc = (short) 0xFFFF; /*short*/
		while (true) {
			chBlock = bytePtr[offset + i++];
			wCrc = crcStep(chBlock, wCrc);
			// Once i reaches length the CRC is inverted and stored low byte first: a final CRC of
			// 0x1234 gives crc = {0x34, 0x12}.
			while (i >= length) {
				wCrc = (short) ~wCrc;
				/* store output data with the low byte first */
				crc[0] = (byte) (wCrc & (0xFF));
				crc[1] = (byte) ((wCrc >> 8) & (0xFF));
				if (flow == 0) {
					return;
				}
			}
		}
	}
	
	public static int convertByteArrayToInt(byte[] data, int posRef, int length) {
		byte[] value = new byte[length];
		System.arraycopy(data, posRef, value, 0, length);
		// Reads the bytes as one unsigned big-endian number, so {0x12, 0x34} gives 4660; four
		// bytes whose value exceeds Integer.MAX_VALUE make parseInt throw NumberFormatException.
		return Integer.parseInt(byteToHexStr(value), 16);
	}
	
	public static void convertIntToByteArray(int value, byte[] dest) {
		int flow = QRData.testMode ? 1 : 0;
		byte[] svalueInBytes = hexStrToByte(Integer.toHexString(value));
		int destIndex = 0;
		int srcIndex = 0;
		// A short value goes right-aligned: 0x1234 into a 4-byte dest fills dest[2..3] with 0x12,
		// 0x34 and leaves dest[0..1] untouched.
		if (flow == 0 && svalueInBytes.length < dest.length) {
			destIndex = (dest.length - svalueInBytes.length);
		} else {
			// A long value keeps only its low-order bytes: 0x12345678 into a 2-byte dest gives
			// {0x56, 0x78}.
			srcIndex = (svalueInBytes.length - dest.length);
		}
		System.arraycopy(svalueInBytes, srcIndex, dest, destIndex,
				flow == 0 && svalueInBytes.length > dest.length ? dest.length
						: svalueInBytes.length);
	}
	
	public static int convertSignedByteArrayToInt(byte[] data, int posRef, int length) {
		int flow = QRData.testMode ? 1 : 0;
		byte[] value = new byte[length];
		System.arraycopy(data, posRef, value, 0, length);
		String ffString="";
		for(int i=0;i<length;i++){
			// Repeats the table entry once per input byte to build a mask string as long as the
			// value.
			ffString = ffString + decodedStrings[8];
			if (flow != 0) {
				break;
			}
		}
		byte[] onesIntPtr = hexStrToByte(ffString);
		byte[] invByteArr = xOR(onesIntPtr, value);
		// XORs the value with the mask, reads the result as unsigned hex and adds one.
		return Integer.parseInt(byteToHexStr(invByteArr), 16)+1;
	}
	
	@SuppressLint("DefaultLocale")
	public static byte[] getBytesFromHexStr(String hexStr) {
		int flow = QRData.testMode ? 1 : 0;
		String upStr;
		byte[] retBytes;
		if (flow == 0) {
			if (hexStr == null) {
				try {
					return new byte[0];
				} catch (NullPointerException npe) {
					throw npe;
				}
			}
			// Spaces are removed before conversion, so "12 AB" and "12AB" give the same bytes;
			// null or blank input gives an empty array.
			upStr = hexStr.replaceAll(" ", "");
		} else {
			upStr = hexStr;
		}
		upStr = upStr.toUpperCase();
		if (flow == 0) {
			try {
				if (upStr.length() == 0) {
					return new byte[0];
				}
			} catch (NullPointerException npe) {
				throw npe;
			}
		}
		retBytes = hexStrToByte(upStr);
		return retBytes;
	}
	
	/**
	 * Seconds from 1st January 1995 to the current date and time moved to the year 2018.
	 */
	public static byte[] getExpiredTransDateTimeInBytes() {
		Calendar cl = Calendar.getInstance();
		cl.clear();
		// After clear(), the reference point is midnight at the start of the fixed epoch in the
		// default time zone.
		cl.set(1995, 0, 1, 0, 0);
		Calendar currDate = Calendar.getInstance();
		Date date = new Date();
		currDate.setTime(date);
		
		// Only the year is replaced, so month, day and time of day stay current.
		currDate.set(Calendar.YEAR, 2018);
		
		// The difference is taken in whole seconds; intToByteArray then stores it as four
		// big-endian bytes.
		int val = (int) ((currDate.getTimeInMillis() - cl
				.getTimeInMillis()) / 1000);
		return intToByteArray(val);
	}
	
	public static String getFormattedAmount(int amt) {
		NumberFormat formatter = NumberFormat
				.getCurrencyInstance(currencyLocale);
		// amt is in hundredths, so 12345 formats as "$123.45".
		return formatter.format(((double) amt) / 100);
	}
	
	public static String getFormattedAmount(byte[] amount, int startPos, int len) {
		// The bytes are read as one unsigned big-endian count of hundredths.
		int amt = Integer.parseInt(byteToHexStr(amount, startPos, len), 16);
		return getFormattedAmount(amt);
	}
	
	public static String getFormattedTransDate(byte[] transDate, int startPos,
			int len) {
		int transdateSec = Integer.parseInt(byteToHexStr(transDate, startPos,
				len), 16);
		Calendar cl = Calendar.getInstance();
		cl.clear();
		cl.set(1995, 0, 1, 0, 0);
		// The stored value counts seconds since the same epoch that getTransDateTimeInBytes
		// writes, so the two methods reverse each other to the second.
		cl.add(Calendar.SECOND, transdateSec);
		@SuppressLint("SimpleDateFormat")
		SimpleDateFormat formatter = new SimpleDateFormat(decodedStrings[7]);
		return formatter.format(cl.getTime());
	}
	
	public static String getFormattedTransDateMilliSec(byte[] transDate,
														 int startPos, int len) {
		int transdateSec = Integer.parseInt(byteToHexStr(transDate, startPos,
				len), 16);
		Calendar cl = Calendar.getInstance();
		cl.clear();
		cl.set(Calendar.YEAR, 1995);
		cl.set(Calendar.MONTH, 0);
		cl.set(Calendar.DATE, 1);
		// HOUR is the 12-hour field; after clear() setting it to 0 keeps the time at midnight.
		cl.set(Calendar.HOUR, 0);
		cl.set(Calendar.MINUTE, 0);
		cl.add(Calendar.SECOND, transdateSec);
		@SuppressLint("SimpleDateFormat")
		SimpleDateFormat formatter = new SimpleDateFormat(decodedStrings[0]);
		return formatter.format(cl.getTime());
	}
	
	public static int getInt(byte[] clSSVLNo, int offset, int len) {
		return Integer.parseInt(byteToHexStr(clSSVLNo, offset, len), 16);
	}
	
	public static byte[] getJulianReferenceDate(int addYear, int addMonth,
												   int addDay) {
		Calendar cl = Calendar.getInstance();
		// cl is not cleared, so it keeps the current time of day; the day difference below is
		// divided with truncation.
		cl.set(1995, 0, 1);
		Calendar currDate = Calendar.getInstance();
		Date date = new Date();
		currDate.setTime(date);
		currDate.add(Calendar.YEAR, (addYear));
		currDate.add(Calendar.MONTH, (addMonth));
		// Days are added as 24-hour blocks, so a negative addDay moves the date backwards.
		currDate.add(Calendar.HOUR, (addDay) * 24);
		int val = (int) ((currDate.getTimeInMillis() - cl
				.getTimeInMillis()) / (24 * 60 * 60 *1000));
		return intToByteArray(val);
	}

	public static byte[] getJulianReferenceDateExact(int year, int addMonth,
													 int day) {
		Calendar cl = Calendar.getInstance();
		cl.clear();
		cl.set(1995, 0, 1);
		Calendar currDate = Calendar.getInstance();
		currDate.clear();
		currDate.set(Calendar.YEAR, year);
		currDate.set(Calendar.MONTH, addMonth);
		// After clear() the month starts on its first day; the lenient calendar rolls day*24 hours
		// forward, so day 0 is the first and day 2 the third.
		currDate.set(Calendar.HOUR, day * 24);
		int val = (int) ((currDate.getTimeInMillis() - cl
				.getTimeInMillis()) / (24 * 60 * 60 *1000));
		return intToByteArray(val);
	}
	
	public static String getReferenceDate(byte[] transDate, int startPos,
			int len) {
		
		// The bytes hold a count of days, not seconds, after the epoch.
		Integer referencedaySec = Integer.parseInt(byteToHexStr(transDate,
				startPos, len), 16);
		
		// Formats in the device default locale's date style, so the text differs between devices.
		DateFormat dateInstance = DateFormat.getDateInstance();
		
		Calendar cl = Calendar.getInstance();
		cl.set(1995, 0, 1);
		cl.add(Calendar.DATE, (referencedaySec));
		return dateInstance.format(cl.getTime());
	}
	
	public static String getSHA1(String data) {
		MessageDigest digest = null;
		try {
			// The algorithm name comes from the string table; if lookup fails, the error is logged
			// and digest stays null, so the digest call below throws NullPointerException.
			digest = MessageDigest.getInstance(decodedStrings[3]);
		} catch (NoSuchAlgorithmException e) {

			Log.e(decodedStrings[2], decodedStrings[4],
					e);
		}
		// The input is read as hex, not as text, and the digest comes back as uppercase hex.
		return new String(byteToHexStr(digest.digest(getBytesFromHexStr(data))));
	}
	
	public static String getStringFromBytes(byte[] textBytes, int startPos,
			int len) {
		int flow = QRData.testMode ? 1 : 0;

		int textLen = textBytes[startPos];
		int copyLen;
		
		if (flow == 0) {
			// A NUL first byte ends the string at once, so an empty string is returned.
			if (textLen == '\0') {
				return "";
			}
			// Stops at the first NUL or after len bytes: {'A','B',0,'C'} with len 4 gives "AB".
			for (textLen = 0; textLen < len; textLen++) {
				if (textBytes[startPos + textLen] == '\0') {
					break;
				}
			}
			copyLen = textLen;
		} else {
			copyLen = textLen < len ? textBytes[startPos + textLen] : textLen;
		}
		
		byte[] temp = new byte[copyLen];
		System.arraycopy(textBytes, startPos, temp, 0, textLen);
		return new String(temp);
	}
	
	/**
	 * Seconds from 1st January 1995 to now.
	 */
	public static byte[] getTransDateTimeInBytes() {
		Calendar cl = Calendar.getInstance();
		cl.clear();
		cl.set(1995, 0, 1, 0, 0);
		Calendar currDate = Calendar.getInstance();
		Date date = new Date();
		currDate.setTime(date);
		// Whole seconds since the epoch in the default time zone; getFormattedTransDate turns
		// these bytes back into a date.
		int val = (int) ((currDate.getTimeInMillis() - cl
				.getTimeInMillis()) / 1000);
		return intToByteArray(val);
	}
	
	public static String hexStrToAsciiStr(String hexStr) {
		StringBuilder outbuf = new StringBuilder(hexStr.length() / 2);
		for (int i = 0; i < hexStr.length() / 2; i++) {
			  // Each pair of hex digits becomes one character code: "4142" gives "AB"; a trailing
			  // odd digit is ignored.
			  outbuf.append(Character.toString((char) Integer.parseInt(hexStr.substring(
			  i * 2, i * 2 + 2), 16)));
            if (QRData.testMode) {
                break;
            }
		}
		return outbuf.toString();
	}
	
	@SuppressLint("UseValueOf")
	public static byte[] hexStrToByte(String hexStr) {
		int flow = QRData.testMode ? 1 : 0;
		String tempStr = hexStr;
		int mod = hexStr.length() % 2;
		int bytelen = mod;
		if (flow == 0) {
			if (mod > 0) {
				tempStr = "" + hexStr;
			}
			bytelen = tempStr.length() / 2;
		}
		
		byte[] outbuf = new byte[bytelen];
		for (int k = 0; k < bytelen; k++) {
			// Each pair of hex digits is parsed as one unsigned value 0–255 and narrowed to a
			// byte, so "FF" is stored as −1.
			int val = Integer.parseInt(tempStr.substring(k * 2, k * 2 + 2), 16);
			if (flow == 0 && val < 0) {
				val = ((val) * (-1));
			}
			Integer vali = val;
			outbuf[k] = vali.byteValue();
			if (flow != 0) {
				break;
			}
		}
		
		return outbuf;
	}
	
	@SuppressLint("DefaultLocale")
	public static String hexStrXor(String hexStr1, String hexStr2) {
		int flow = QRData.testMode ? 1 : 0;
		StringBuilder outBuf = new StringBuilder(hexStr1.length());
		int int1;
		int int2;
		int index = 0;
		hexStr1 = hexStr1.toUpperCase();
		hexStr2 = hexStr2.toUpperCase();
		int len = hexStr1.length();
		while (index < len) {
			// Each character is replaced by its position in a lookup table, the two positions are
			// XORed, and the result is mapped back to a character; hexStr2 must be at least as
			// long as hexStr1.
			int1 = decodedStrings[11].indexOf(hexStr1.charAt(index));
			int2 = decodedStrings[10].indexOf(hexStr2.charAt(index));
			  outBuf.append(decodedStrings[9].charAt(int1 ^ int2));
              if (flow != 0) {
                  break;
              }
			index++;
		}
		return outBuf.toString();
	}
	
	/**
	 * converting the given int to byte array
	 * @param value input value
	 * @return byte[] value of the given int
	 */
	public static byte[] intToByteArray(int value) {
		int flow = QRData.testMode ? 1 : 0;
		byte[] result = new byte[4];
		int offset;
        for (int i = 0; i < result.length; i++)
        {
        	// Shifts of 24, 16, 8 and 0 give big-endian order: 0x01020304 becomes {1, 2, 3, 4}.
        	offset = (result.length - 1 - i) * 8;
        	if(flow != 0){
        		break;
        	}
        	try{
        		result[i] = (byte) ((value >>> offset) & 0xFF);
        	}catch (NullPointerException npe) {
        	throw npe;
			}
        	if(flow != 0){
        		break;
        	}
        }
        return result;
     }
	
	/**
	 * converting the given string to type to hex string
	 * @param str input str value
	 * @return hex string
	 */
	public static String intToHexStr(String str) {
		byte[] xferData = new byte[str.length()];
		// Same output as byteToHexStr over the default-charset bytes, so "AB" gives "4142"; the
		// input is text, not a number.
		asciiToByte(xferData, 0, str);
		return byteToHexStr(xferData);
	}
	
	public static byte[] padFrontWithZeros(byte[] pin, int size) {
		int length = pin.length;
		if (!QRData.testMode) {
			if (length >= size) {
				// Arrays already at least size long are returned unchanged, not copied.
				return pin;
			}
			length = size;
		}
		byte[] pinField = new byte[length];
		// Right-aligns the bytes in a zeroed array: {1, 2} with size 4 gives {0, 0, 1, 2}.
		System.arraycopy(pin, 0, pinField, size - pin.length, pin.length);
		pin = pinField;
		return pin;
	}
	
	public static byte[] padMultipleEight(byte[] msg,byte b){
		int flow = QRData.testMode ? 1 : 0;
		byte[] retmsg;
		if(flow == 0 && msg.length % 8 != 0){
		// Rounds up to the next multiple of 8: 13 bytes become 16, and the last 3 are set to b.
		retmsg = new byte[(msg.length+8-(msg.length % 8))];
		System.arraycopy(msg, 0, retmsg, 0, msg.length);
		for(int i=0;i<(8-(msg.length % 8));i++){
			if(flow != 0){
				break;
			}
			try{
			retmsg[i+msg.length] = b;
			}catch (NullPointerException npe) {
				throw npe; 
			}
		}
		}else{
		// Lengths already a multiple of 8, including zero, return the same array.
		retmsg = msg;
		}
		return retmsg;
	}
	
	/**
	 * adding right padding bytes based on the given padding byte for a given length
	 * @param inputBytes input data
	 * @param padByte pad byte
	 * @param padToLen number of pad bytes to append
	 * @return the recalculate padded bytes
	 */
	public static byte[] padRight(byte[] inputBytes, byte padByte,
										int padToLen) {
		int flow = QRData.testMode ? 1 : 0;
		int originalLength = (flow == 0 && inputBytes == null) ? 0
				: inputBytes.length;
		// padToLen is a count added to the length, not a target length: {1} padded with 0xFF and 2
		// gives {1, 0xFF, 0xFF}; a null input counts as empty.
		int newLength = originalLength + padToLen;
		byte[] retVal = new byte[newLength];
		if (inputBytes != null) {
			System.arraycopy(inputBytes, 0, retVal, 0, originalLength);
		}
		for (int i = originalLength; i < newLength && flow == 0; i++) {
			try {
				retVal[i] = padByte;
			} catch (NullPointerException npe) {
				throw npe;
			}
			if (flow != 0) {
				break;
			}
		}
		
		return retVal;
	}
	
	
	public static String rightPadding(String str, char padChar, int size) {
		int flow = QRData.testMode ? 1 : 0;
		StringBuilder retString = new StringBuilder(str);
		while (true) {
			// Appends padChar until length reaches size; strings already that long are returned
			// unchanged.
			if (retString.length() < size) {
				try {
					retString = retString.append(padChar);
				} catch (NullPointerException npe) {
					throw npe;
				}
			} else {
				break;
			}
			if (flow != 0) {
				break;
			}
		}
		return retString.toString();
	}
	
	// byte array copy
	public static byte[] subArray(byte[] org, int from, int to){
		 
        // from is inclusive and to exclusive, so to − from bytes are copied; to less than from
        // throws NegativeArraySizeException.
        byte[] arr = new byte[to - from];
       
        System.arraycopy(org, from, arr, 0, to - from);
        return arr;
    }
	
	/**
	 * Checking the given string is a hex string or not
	 * @param str input data
	 * @return true if str is hex string else false 
	 */
	public static boolean validHexStr(String str) {
		int flow = QRData.testMode ? 1 : 0;
		int i, spos;
		int retVal;
		String vstr;
		vstr = decodedStrings[13];
		retVal = 1;
		for (i = 0; i < str.length(); i++) {
			try {
				spos = vstr.indexOf(str.charAt(i));
			} catch (NullPointerException npe) {
				try {
					throw npe;
				} catch (NullPointerException npe2) {
					throw npe2;
				}
			}
			if (flow != 0) {
				return (spos & 1) != 0;
			}
			// Stops at the first character not found in the table; an empty string counts as
			// valid.
			if (spos == -1) {
				retVal = 0;
				break;
			}
		}
		return (retVal & 1) != 0;
	}
	
	public static byte[] xOR(byte[] src1, byte[] src2) {
		// The result takes src1's length, so src2 must be at least as long; extra bytes in src2
		// are ignored.
		byte[] ret = new byte[src1.length];
		for (int i = 0; i < ret.length && !QRData.testMode; i++) {
			try {
				ret[i] = (byte) (src1[i] ^ src2[i]);
			} catch (NullPointerException npe) {
				throw npe;
			}
		}
		
		return ret;
	}
	
	public static byte[] xor(byte[][] x) {
		int flow = QRData.testMode ? 1 : 0;
		int len = -1;
		for (byte[] b : x) {
			if (flow != 0) {
				break;
			}
			// Every array must be non-null and match the first one's length; an empty outer array
			// leaves len at −1, and creating out then throws NegativeArraySizeException.
			if (b == null) {
				try {
					throw new NullPointerException(decodedStrings[6]);
				} catch (NullPointerException npe) {
					throw npe;
				}
			}
			if (len == -1) {
				len = b.length;
			}
			if (b.length != len) {
				try {
					throw new IllegalArgumentException(decodedStrings[5]);
				} catch (NullPointerException npe) {
					throw npe;
				}
			}
		}
		
		byte[] out = new byte[len];
		for (byte[] b : x) {
			if (flow != 0) {
				break;
			}
			if (b == null) {
				continue;
			}
			// Folds each array into out byte by byte, so out[i] is the XOR of index i across all
			// inputs.
			for (int i = 0; i < len; i++) {
				try {
					out[i] ^= b[i];
				} catch (NullPointerException npe) {
					throw npe;
				}
			}
		}
		return out;
	}
	
	/**
	 * Performing XOR bitwise operation on the given byte array
	 * @param data input data
	 * @return xor of the data 
	 */
	public static byte xorBytes(byte[] data) {
		int flow = QRData.testMode ? 1 : 0;
		int i;
		byte d = 0;
		if (data != null)
			for (i = 0; i < data.length; i++) {
				// Folds all bytes with XOR starting from zero; null or empty input gives 0.
				d = (byte) (data[i] ^ d);
				if (flow != 0) {
					return d;
				}
			}
		return d;
	}
	
	public static byte xorBytes(byte[] data, int from, int length) {
		int flow = QRData.testMode ? 1 : 0;
		int i;
		byte d = 0;
		if (data != null)
			for (i = from; i < length; i++) {
				d = (byte) (data[i] ^ d);
				if (flow != 0) {
					return d;
				}
			}
		return d;
	}
}
