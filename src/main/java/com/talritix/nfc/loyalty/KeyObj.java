/*
 * Holds one stored key record, made of a CAN string, the encrypted key text and a region code, and
 * maps that region code to a block size, a two-byte identifier and a key name. The region
 * constants count up by one from LOYALTY_255_1 = 1, giving 1 to 4, 5 to 12 for LOYALTY_128_1 to
 * _8, and 13 to 22 for LOYALTY_64_1 to _10. COMMON_REGION = 0 sits outside that chain. Each
 * mapping method returns 0 or null when CAN is null or the region code is outside 0 to 22.
 */
package com.talritix.nfc.loyalty;

public class KeyObj {
	public static final String LOG_TAG = "KEY_OBJ";
	// CAN code
	public String CAN;
	/**
	 * Written unchanged as the middle #-separated field of a key file line, so it must not contain
	 * '#' or a line break.
	 */
	public String encryptedKey;
	/**
	 * Selects the block size, identifier and key name below; only values 0 to 22 are recognised.
	 */
	public int regionCode;

	/**
	 * These names are returned by getKeyName, and KeyHandler.storeKey compares them ignoring case
	 * to detect duplicate records.
	 */
	public static final String KEY_NAME_255_1 = "loyalty_255_1";
	public static final String KEY_NAME_255_2 = "loyalty_255_2";
	public static final String KEY_NAME_255_3 = "loyalty_256_3";
	public static final String KEY_NAME_255_4 = "loyalty_256_4";

	public static final String KEY_NAME_128_1 = "loyalty_128_1";
	public static final String KEY_NAME_128_2 = "loyalty_128_2";
	public static final String KEY_NAME_128_3 = "loyalty_128_3";
	public static final String KEY_NAME_128_4 = "loyalty_128_4";
	public static final String KEY_NAME_128_5 = "loyalty_128_5";
	public static final String KEY_NAME_128_6 = "loyalty_128_6";
	public static final String KEY_NAME_128_7 = "loyalty_128_7";
	public static final String KEY_NAME_128_8 = "loyalty_128_8";

	public static final String KEY_NAME_64_1 = "loyalty_64_1";
	public static final String KEY_NAME_64_2 = "loyalty_64_2";
	public static final String KEY_NAME_64_3 = "loyalty_64_3";
	public static final String KEY_NAME_64_4 = "loyalty_64_4";
	public static final String KEY_NAME_64_5 = "loyalty_64_5";
	public static final String KEY_NAME_64_6 = "loyalty_64_6";
	public static final String KEY_NAME_64_7 = "loyalty_64_7";
	public static final String KEY_NAME_64_8 = "loyalty_64_8";
	public static final String KEY_NAME_64_9 = "loyalty_64_9";
	public static final String KEY_NAME_64_10 = "loyalty_64_10";

	public static final String KEY_NAME_255_0 = "loyalty_255_0";

	/**
	 * Each constant is one more than the one before, so the 255 group is 1 to 4, the 128 group
	 * starts at 5 and the 64 group at 13. getBlockSize relies on this order for its range checks.
	 */
	public static final int LOYALTY_255_1 = 1;
	public static final int LOYALTY_255_2 = LOYALTY_255_1 + 1;
	public static final int LOYALTY_255_3 = LOYALTY_255_2 + 1;
	public static final int LOYALTY_255_4 = LOYALTY_255_3 + 1;

	public static final int LOYALTY_128_1 = LOYALTY_255_4 + 1;
	public static final int LOYALTY_128_2 = LOYALTY_128_1 + 1;
	public static final int LOYALTY_128_3 = LOYALTY_128_2 + 1;
	public static final int LOYALTY_128_4 = LOYALTY_128_3 + 1;
	public static final int LOYALTY_128_5 = LOYALTY_128_4 + 1;
	public static final int LOYALTY_128_6 = LOYALTY_128_5 + 1;
	public static final int LOYALTY_128_7 = LOYALTY_128_6 + 1;
	public static final int LOYALTY_128_8 = LOYALTY_128_7 + 1;

	public static final int LOYALTY_64_1 = LOYALTY_128_8 + 1;
	public static final int LOYALTY_64_2 = LOYALTY_64_1 + 1;
	public static final int LOYALTY_64_3 = LOYALTY_64_2 + 1;
	public static final int LOYALTY_64_4 = LOYALTY_64_3 + 1;
	public static final int LOYALTY_64_5 = LOYALTY_64_4 + 1;
	public static final int LOYALTY_64_6 = LOYALTY_64_5 + 1;
	public static final int LOYALTY_64_7 = LOYALTY_64_6 + 1;
	public static final int LOYALTY_64_8 = LOYALTY_64_7 + 1;
	public static final int LOYALTY_64_9 = LOYALTY_64_8 + 1;
	public static final int LOYALTY_64_10 = LOYALTY_64_9 + 1;

	public static final int COMMON_REGION = 0;

	/**
	 * Stores the values as given without checks; KeyHandler builds instances from the three fields
	 * of a file line.
	 */
	public KeyObj(String _cancode, String encryptedkey, int regioncode) {
		this.CAN = _cancode;
		this.encryptedKey = encryptedkey;
		this.regionCode = regioncode;
	}

	public String getCAN() {
		return this.CAN;
	}

	private void setCAN(String _cancode) {
		this.CAN = _cancode;
	}

	private String getEncryptedKey() {
		return this.encryptedKey;
	}

	private void setEncryptedKey(String encryptedkey) {
		this.encryptedKey = encryptedkey;
	}

	private int getRegionCode() {
		return this.regionCode;
	}

	private void setRegionCode(int _regioncode) {
		this.regionCode = _regioncode;
	}

	/**
	 * Chooses by range, with COMMON_REGION sharing the 255 range. Region 0 to 4 gives 255, 5 to 12
	 * gives 128, 13 to 22 gives 64, and anything else, including negatives, gives 0. For example,
	 * region 7 (LOYALTY_128_3) falls in 5 to 12 and returns 128.
	 */
	public int getBlockSize() {
		if (this.CAN == null)
			return 0;

		if (getRegionCode() >= COMMON_REGION
				&& getRegionCode() < LOYALTY_128_1) {
			return 255;
		} else if (getRegionCode() >= LOYALTY_128_1
				&& getRegionCode() < LOYALTY_64_1)
			return 128;
		else if (getRegionCode() >= LOYALTY_64_1
				&& getRegionCode() < (LOYALTY_64_10 + 1))
			return 64;
		else
			return 0;

	}

	/**
	 * Each call builds a new two-byte array, so callers may modify it. The first byte marks the
	 * group: 0x60 for the 255 regions, 0x50 for COMMON_REGION, 0x70 for 128 and 0x80 for 64. The
	 * second byte counts within the group, by 1 in the 255 group and by 0x10 in the others, so
	 * LOYALTY_64_10 gives {0x80, 0x90}.
	 */
	public byte[] getDf() {
		if (this.CAN == null)
			return null;

		switch (getRegionCode()) {
		case LOYALTY_255_1:
			return new byte[] { (byte) 0x60, (byte) 0x00 };
		case LOYALTY_255_2:
			return new byte[] { (byte) 0x60, (byte) 0x01 };
		case LOYALTY_255_3:
			return new byte[] { (byte) 0x60, (byte) 0x02 };
		case LOYALTY_255_4:
			return new byte[] { (byte) 0x60, (byte) 0x03 };
		case COMMON_REGION:
			return new byte[] { (byte) 0x50, (byte) 0x00 };
		case LOYALTY_128_1:
			return new byte[] { (byte) 0x70, (byte) 0x00 };
		case LOYALTY_128_2:
			return new byte[] { (byte) 0x70, (byte) 0x10 };
		case LOYALTY_128_3:
			return new byte[] { (byte) 0x70, (byte) 0x20 };
		case LOYALTY_128_4:
			return new byte[] { (byte) 0x70, (byte) 0x30 };
		case LOYALTY_128_5:
			return new byte[] { (byte) 0x70, (byte) 0x40 };
		case LOYALTY_128_6:
			return new byte[] { (byte) 0x70, (byte) 0x50 };
		case LOYALTY_128_7:
			return new byte[] { (byte) 0x70, (byte) 0x60 };
		case LOYALTY_128_8:
			return new byte[] { (byte) 0x70, (byte) 0x70 };

		case LOYALTY_64_1:
			return new byte[] { (byte) 0x80, (byte) 0x00 };
		case LOYALTY_64_2:
			return new byte[] { (byte) 0x80, (byte) 0x10 };
		case LOYALTY_64_3:
			return new byte[] { (byte) 0x80, (byte) 0x20 };
		case LOYALTY_64_4:
			return new byte[] { (byte) 0x80, (byte) 0x30 };
		case LOYALTY_64_5:
			return new byte[] { (byte) 0x80, (byte) 0x40 };
		case LOYALTY_64_6:
			return new byte[] { (byte) 0x80, (byte) 0x50 };
		case LOYALTY_64_7:
			return new byte[] { (byte) 0x80, (byte) 0x60 };
		case LOYALTY_64_8:
			return new byte[] { (byte) 0x80, (byte) 0x70 };
		case LOYALTY_64_9:
			return new byte[] { (byte) 0x80, (byte) 0x80 };
		case LOYALTY_64_10:
			return new byte[] { (byte) 0x80, (byte) 0x90 };

		default:
			return null;
		}

	}

	/**
	 * Maps each recognised region code to its KEY_NAME constant, with COMMON_REGION giving
	 * KEY_NAME_255_0. An unknown code falls out of the switch and returns null.
	 */
	public String getKeyName() {
		if(this.CAN == null){
			return null;
		}
		switch (this.getRegionCode()) {
		case LOYALTY_255_1:
			return KEY_NAME_255_1;
		case LOYALTY_255_2:
			return KEY_NAME_255_2;
		case LOYALTY_255_3:
			return KEY_NAME_255_3;
		case LOYALTY_255_4:
			return KEY_NAME_255_4;
		case COMMON_REGION:
			return KEY_NAME_255_0;

		case LOYALTY_128_1:
			return KEY_NAME_128_1;
		case LOYALTY_128_2:
			return KEY_NAME_128_2;
		case LOYALTY_128_3:
			return KEY_NAME_128_3;
		case LOYALTY_128_4:
			return KEY_NAME_128_4;
		case LOYALTY_128_5:
			return KEY_NAME_128_5;
		case LOYALTY_128_6:
			return KEY_NAME_128_6;
		case LOYALTY_128_7:
			return KEY_NAME_128_7;
		case LOYALTY_128_8:
			return KEY_NAME_128_8;
		case LOYALTY_64_1:
			return KEY_NAME_64_1;

		case LOYALTY_64_2:
			return KEY_NAME_64_2;
		case LOYALTY_64_3:
			return KEY_NAME_64_3;
		case LOYALTY_64_4:
			return KEY_NAME_64_4;
		case LOYALTY_64_5:
			return KEY_NAME_64_5;
		case LOYALTY_64_6:
			return KEY_NAME_64_6;
		case LOYALTY_64_7:
			return KEY_NAME_64_7;
		case LOYALTY_64_8:
			return KEY_NAME_64_8;
		case LOYALTY_64_9:
			return KEY_NAME_64_9;
		case LOYALTY_64_10:
			return KEY_NAME_64_10;
		}
		return null;

	}
}
