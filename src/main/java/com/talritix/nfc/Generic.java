/*
 * Gathers the numeric codes a card-reader program shares (card field identifiers, packet and
 * command codes, reader and login statuses, state-machine states, timer slots and dialog layout)
 * along with helpers that turn values into text or bytes and back. The helpers run independently
 * of one another, except that DateTimeFormat calls DateTimeGet once per date or time part, and
 * bytesToHex builds its text from byteToHex and, when asked, appends it to a file through
 * printdata. A few private instance fields (login status, selection type, card type) are written
 * and read only through their paired accessors, with no locking around them. Many code families
 * reuse the same numbers, so a value means something only together with the family it came from.
 */
package com.talritix.nfc;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;

/**
 * Most constants here are instance fields rather than static ones, so code reaches them through an
 * instance. Each is final and set from a constant expression, which makes it a constant variable,
 * so the switch statements below can still use these fields as case labels. DEBUG_FLG is static
 * and not final: one value is shared by every instance, and any code may change it at run time.
 */
public class Generic
{
	// debug_flg
	public static boolean DEBUG_FLG = false; // for common purpose

	// error_none
	public static final int ERROR_NONE = 0;

	// applet
	static final int APPLET_MODE_DEFAULT = 0;
	/**
	 * Modes and types are two separate sequences that both start at zero, so a mode value and a
	 * type value can be equal and must not be compared with each other.
	 */
	static final int APPLET_MODE_TEST = 1;
	static final int APPLET_MODE_LOCAL = 2;
	static final int APPLET_TYPE_DEFAULT = 0;
	static final int APPLET_TYPE_AUTHORISATION = 1;
	static final int APPLET_TYPE_PAYMENT = 2;

	// card_no / card_type
	final int CARD_NO_MAX = 2;
	/**
	 * CARD_NO_MAX - CARD_NO_MAX is always 0, so CARD_NO_DEFAULT and CARD_NO_01 are both 0 and
	 * CARD_NO_02 is 1, the two indexes below CARD_NO_MAX. The same subtraction gives plain 0-based
	 * indexes for card status, dialog text, thread and time slots further down.
	 */
	final int CARD_NO_DEFAULT = CARD_NO_MAX - CARD_NO_MAX;
	final int CARD_NO_01 = CARD_NO_MAX - CARD_NO_MAX + 0;
	final int CARD_NO_02 = CARD_NO_MAX - CARD_NO_MAX + 1;

	// card_status
	final int CARD_STATUS_MAX = 2;
	/**
	 * By the same subtraction, CARD_STATUS_OLD is 0 and CARD_STATUS_NEW is 1.
	 */
	final int CARD_STATUS_OLD = CARD_STATUS_MAX - CARD_STATUS_MAX + 0;
	final int CARD_STATUS_NEW = CARD_STATUS_MAX - CARD_STATUS_MAX + 1;

	// card_code
	final int FELICA212 = 16 + 1;
	/**
	 * The four card codes fall into two ranges. Integer division by 16 gives 1 for 17 and 18, and
	 * 2 for 32 and 35.
	 */
	final int FELICA424 = 16 + 2;
	final int ISO14443TYPEA = 32 + 0;
	final int ISO14443TYPEB = 32 + 3;

	// card_block
	final int CARD_BLOCK_MAX = 100;
	/**
	 * Together the two values describe 100 blocks of 16 bytes, which is 1600 bytes in all.
	 */
	final int CARD_BLOCK_SIZE = 16;

	// card_process_status
	final int CARD_PROCESS_STATUS_NONE = 0;
	/**
	 * Process statuses rise by one per step, from 0 (none) through detect and two auth steps to
	 * seven read steps ending at 10.
	 */
	final int CARD_PROCESS_STATUS_DETECT = 1;
	final int CARD_PROCESS_STATUS_AUTH1 = 2;
	final int CARD_PROCESS_STATUS_AUTH2 = 3;
	final int CARD_PROCESS_STATUS_READ1 = 4;
	final int CARD_PROCESS_STATUS_READ2 = 5;
	final int CARD_PROCESS_STATUS_READ3 = 6;
	final int CARD_PROCESS_STATUS_READ4 = 7;
	final int CARD_PROCESS_STATUS_READ5 = 8;
	final int CARD_PROCESS_STATUS_READ6 = 9;
	final int CARD_PROCESS_STATUS_READ7 = 10;
	
	// cep_cf
	final int CF_REJECTION_REASON = 61697;
	/**
	 * In hex, the high byte of each code in this group (which starts one line above) names a
	 * sub-group and the low byte counts within it. 61697 to 61707 are 0xF101 to 0xF10B, 61952 is
	 * 0xF200, 62208 is 0xF300, 62464 is 0xF400, 62720 is 0xF500, 62976 is 0xF600, the
	 * transaction-log details start at 0xFE00 and the loyalty blocks at 0xFF10.
	 */
	final int CF_ACTIVE_TICKET_TYPE = 61698;
	final int CF_ACTIVE_TICKET_TYPE_EXPIRY = 61699;
	final int CF_DEPOSIT_AMOUNT = 61700;
	final int CF_TOP_UP_REF_AMOUNT = 61701;
	final int CF_TICKET_INFO = 61702;
	final int CF_CARD_ID = 61703;
	final int CF_CARD_IDM = 61704;
	final int CF_ADD_VALUE_STATUS = 61705;
	final int CF_TICKET_TYPE_1_VALUE = 61706;
	final int CF_TICKET_TYPE_2_VALUE = 61707;
	final int CF_PASS_TYPE_1_END = 61952;
	final int CF_PASS_TYPE_2_END = 61953;
	final int CF_OLD_CARD_KEY_VERSION = 62208;
	final int CF_NEW_CARD_KEY_VERSION = 62209;
	final int CF_MANUFACTURER_CODE = 62464;
	final int CF_MANUFACTURER_DATE = 62465;
	final int CF_MANUFACTURER_SERIAL_NUMBER = 62466;
	final int CF_MANUFACTURER_EQUIPMENT_CODE = 62467;
	final int CF_ERROR_CODE = 62720;
	final int CF_TL01_DATE = 62976;
	/**
	 * CF_TLnn_DETAIL is 65024 plus nn minus one, for nn from 01 to 20, so CF_TL20_DETAIL is 65043.
	 */
	final int CF_TL01_DETAIL = 65024;
	final int CF_TL02_DETAIL = 65025;
	final int CF_TL03_DETAIL = 65026;
	final int CF_TL04_DETAIL = 65027;
	final int CF_TL05_DETAIL = 65028;
	final int CF_TL06_DETAIL = 65029;
	final int CF_TL07_DETAIL = 65030;
	final int CF_TL08_DETAIL = 65031;
	final int CF_TL09_DETAIL = 65032;
	final int CF_TL10_DETAIL = 65033;
	final int CF_TL11_DETAIL = 65034;
	final int CF_TL12_DETAIL = 65035;
	final int CF_TL13_DETAIL = 65036;
	final int CF_TL14_DETAIL = 65037;
	final int CF_TL15_DETAIL = 65038;
	final int CF_TL16_DETAIL = 65039;
	final int CF_TL17_DETAIL = 65040;
	final int CF_TL18_DETAIL = 65041;
	final int CF_TL19_DETAIL = 65042;
	final int CF_TL20_DETAIL = 65043;
	/**
	 * CF_LOYALTY_BLOCK_nn is 65296 plus nn minus one, for nn from 01 to 15.
	 */
	final int CF_LOYALTY_BLOCK_01 = 65296;
	final int CF_LOYALTY_BLOCK_02 = 65297;
	final int CF_LOYALTY_BLOCK_03 = 65298;
	final int CF_LOYALTY_BLOCK_04 = 65299;
	final int CF_LOYALTY_BLOCK_05 = 65300;
	final int CF_LOYALTY_BLOCK_06 = 65301;
	final int CF_LOYALTY_BLOCK_07 = 65302;
	final int CF_LOYALTY_BLOCK_08 = 65303;
	final int CF_LOYALTY_BLOCK_09 = 65304;
	final int CF_LOYALTY_BLOCK_10 = 65305;
	final int CF_LOYALTY_BLOCK_11 = 65306;
	final int CF_LOYALTY_BLOCK_12 = 65307;
	final int CF_LOYALTY_BLOCK_13 = 65308;
	final int CF_LOYALTY_BLOCK_14 = 65309;
	final int CF_LOYALTY_BLOCK_15 = 65310;
	
	// cf_cepas
	static final int CF_INITIALISATION_VERSION = 256;
	/**
	 * These codes follow the same layout on a smaller scale: 256 is 0x100, 512 is 0x200, 768 is
	 * 0x300 and 1033 is 0x409. Several names share one number: CF_PERSONAL_ID_TYPE and
	 * CF_CARD_TYPEB are both 520, CF_CARD_DEPOSIT and CF_SEX are both 523, CF_CREATION_DATE and
	 * CF_DATE_OF_BIRTH are both 513, and CF_INITIALISATION_VERSION and CF_CEPAS_VERSION are both
	 * 256. Two names of one pair can't be separate cases in one switch, because duplicate case
	 * labels do not compile.
	 */
	static final int CF_PASSIVE_VERSION = 768;
	static final int CF_PERSONALISATION_VERSION = 512;
	static final int CF_PERSONAL_ID_TYPE = 520;
	static final int CF_CARD_DEPOSIT = 523;
	static final int CF_EAR_MARKED_FARE = 1033;
	static final int CF_PURSE = 1035;
	static final int CF_PSN = 1037;
	static final int CF_CREATION_DATE = 513;
	static final int CF_CARD_TYPEB = 520;
	static final int CF_PURSE_CONFIGURATION = 1044;
	static final int CF_DATE_OF_BIRTH = 513;
	static final int CF_NAME = 516;
	static final int CF_SEX = 523;
	static final int CF_TRANSIT_DEBIT_KEY_VERSION = 519;
	static final int CF_CEPAS_VERSION = 256;
	static final int CF_CARD_TYPE = 769;
	static final int CF_AUTOLOAD_CATEGORY = 522;
	static final int CF_COUNTRY_CODE = 530;
	static final int CF_LAST_TXN_DEBIT_OPTION = 526;
	static final int CF_LAST_TXN_SIGNED_CERTIFICATE = 527;
	static final int CF_LOCATION_CODE = 515;
	static final int CF_DEPARTMENT = 514;
	static final int CF_USAGE_CATEGORY = 525;

	
	/**
	 * The active codes sit in the 0x400 range (1024 is 0x400, 1025 is 0x401, 1045 is 0x415), while
	 * CF_CARD_REFUND_STATUS at 524 belongs to the 0x200 range.
	 */
	static final int CF_ACTIVE_1_VERSION = 1024;
	static final int CF_ACTIVE_SERVICE_PROVIDER = 1045;
	static final int CF_ACTIVE_RECOVERY_FLAG = 1025;
	static final int CF_CARD_REFUND_STATUS = 524;

	// cepas_cf_debug
	static final int CF_NET_PURSE  = 0xf100;
	/**
	 * CF_NET_PURSE, just above, is 0xf100, one below CF_REJECTION_REASON. The rest of this group
	 * repeats numbers used earlier: CF_PIN shares 522 with CF_AUTOLOAD_CATEGORY, CF_USER_CATEGORY
	 * and CF_COUNTER_DATA are both 528, CF_ADD_VALUE_STATUS_B and CF_STAFF_SP are both 529, and
	 * CF_PURSE_BALANCE shares 258 with CF_PHYSICAL_ID.
	 */
	static final int CF_NET_PURSE_B = 533;
	static final int CF_USER_CATEGORY = 528;
	static final int CF_COUNTER_DATA = 528;
	static final int CF_ADD_VALUE_STATUS_B = 529;
	static final int CF_STAFF_SP = 529;
	static final int CF_PIN = 522;
	static final int CF_ENCRYPTED_PIN = 526;
	static final int CF_ENCRYPTED_PIN_CONFIRM = 527;
	static final int CF_LAST_TRANSACTION_TRP = 517;
	static final int CF_LAST_TRANSACTION_RECORD = 518;
	static final int CF_LAST_CREDIT_TRANSACTION_TRP = 514;
	static final int CF_LAST_CREDIT_TRANSACTION_HEADER = 515;
	static final int CF_LAST_ADD_VALUE_DATE = 530;
	static final int CF_LAST_ADD_VALUE_AMOUNT = 1043;
	static final int CF_LAST_ADD_VALUE_AMOUNT_B = 531;
	static final int CF_KEY_CHECK_VALUE = 532;
	static final int CF_STAFF_ID = 524;
	static final int CF_PERSONAL_ID = 519;
	static final int CF_PHYSICAL_ID = 258;
	static final int CF_PURSE_STATUS = 257;
	static final int CF_PURSE_BALANCE = 258;		
	
	/**
	 * CF_PROJECT_ID shares 259 with CF_AUTOLOAD_AMOUNT below, so the same switch rule applies
	 * here.
	 */
	static final int CF_PROJECT_ID = 259;
	static final int CF_PROFILE_TYPE = 525;
	static final int CF_PASS_TYPE_1_OPEN_DATED = 788;
	static final int CF_LIFE_CYCLE_COUNT = 260;
	static final int CF_PASS_TYPE_1_VALIDITY  = 787;
	static final int CF_PASS_TYPE_1_START  = 786;
	static final int CF_PASS_TYPE_1 = 785;
	static final int CF_TOP_UP_ENABLED  = 1041;
	static final int CF_TOP_UP_INTERVAL  = 1042;
	static final int CF_TOP_UP_OPTION  = 784;
	static final int CF_TOP_UP_REF_CODE  = 783;
	static final int CF_TICKET_TYPE_2  = 780;
	static final int CF_TICKET_TYPE_1  = 778;
	static final int CF_TICKET_TYPE_2_END  = 782;
	static final int CF_TICKET_TYPE_1_END  = 775;
	static final int CF_TICKET_TYPE_1_START = 779;
	static final int CF_TICKET_TYPE_2_START = 781;
	static final int CF_TICKET_TYPE_1_VALIDITY = 776;
	static final int CF_TICKET_TYPE_2_VALIDITY = 777;
	static final int CF_ADD_VALUE_TYPE  = 1031;
	static final int CF_EXPIRY_DATE = 512;
	/**
	 * CF_CAN_ID shares 260 with CF_LIFE_CYCLE_COUNT, and CF_CSN_ID shares 261 with
	 * CF_EQUIPMENT_CODE on the next line.
	 */
	static final int CF_CAN_ID = 260;
	static final int CF_CSN_ID = 261;
	static final int CF_EQUIPMENT_CODE = 261;
	static final int CF_PASS_TYPE_2 = 789;
	static final int CF_PASS_TYPE_2_OPEN_DATED = 792;
	static final int CF_PASS_TYPE_2_VALIDITY = 791;
	static final int CF_PASS_TYPE_2_START = 790;
	static final int CF_ADD_VALUE_SP = 1030;
	static final int CF_ADD_VALUE_RWID = 1028;
	static final int CF_ADD_VALUE_DATE = 1027;
	static final int CF_TEST_INDICATOR = 793;

	/**
	 * CF_BASE_DATE shares 257 with CF_PURSE_STATUS.
	 */
	static final int CF_BASE_DATE = 257;
	static final int CF_AUTOLOAD_AMOUNT = 259;
	static final int CF_BAD_DEBT_SEQUENCE_NUMBER = 773;
	static final int CF_CARD_STATUS = 1032;
	static final int CF_DEPOSIT_CODE = 770;
	static final int CF_ISSUER_ID = 771;
	static final int CF_LANGUAGE = 772;
	static final int CF_NUMBER_OF_RECORDS_TXN_LOGFILE = 516;

	// transaction log details
	static final int CF_TL01_DETAILS = 60928;
	/**
	 * CF_TLnn_DETAILS is 60928 plus nn minus one, giving 30 consecutive codes up to 60957. They
	 * are separate from the CF_TLnn_DETAIL codes higher up, which start at 65024 and stop at TL20.
	 */
	static final int CF_TL02_DETAILS = 60929;
	static final int CF_TL03_DETAILS = 60930;
	static final int CF_TL04_DETAILS = 60931;
	static final int CF_TL05_DETAILS = 60932;
	static final int CF_TL06_DETAILS = 60933;
	static final int CF_TL07_DETAILS = 60934;
	static final int CF_TL08_DETAILS = 60935;
	static final int CF_TL09_DETAILS = 60936;
	static final int CF_TL10_DETAILS = 60937;
	static final int CF_TL11_DETAILS = 60938;
	static final int CF_TL12_DETAILS = 60939;
	static final int CF_TL13_DETAILS = 60940;
	static final int CF_TL14_DETAILS = 60941;
	static final int CF_TL15_DETAILS = 60942;
	static final int CF_TL16_DETAILS = 60943;
	static final int CF_TL17_DETAILS = 60944;
	static final int CF_TL18_DETAILS = 60945;
	static final int CF_TL19_DETAILS = 60946;
	static final int CF_TL20_DETAILS = 60947;
	static final int CF_TL21_DETAILS = 60948;
	static final int CF_TL22_DETAILS = 60949;
	static final int CF_TL23_DETAILS = 60950;
	static final int CF_TL24_DETAILS = 60951;
	static final int CF_TL25_DETAILS = 60952;
	static final int CF_TL26_DETAILS = 60953;
	static final int CF_TL27_DETAILS = 60954;
	static final int CF_TL28_DETAILS = 60955;
	static final int CF_TL29_DETAILS = 60956;
	static final int CF_TL30_DETAILS = 60957;

	// connection_sot
	public final byte CONNECTION_SOT = 2;

	// connection_eot
	public final byte CONNECTION_EOT = 4;

	// connection_dle
	public final byte CONNECTION_DLE = 16;
	public final byte CONNECTION_DLE1 = 0;
	public final byte CONNECTION_DLE2 = 1;

	// connection_status
	public final int CONNECTION_STATUS_FAILED = 0;
	public final int CONNECTION_STATUS_PASSED = 1;

	// connection_header
	public final int CONNECTION_HEADER_SIZE = 48;
	
	// data_endian
	public final int DATA_LITTLE_ENDIAN = 0;
	/**
	 * DataToStream and StreamToData switch on these two values only. With any other Endian,
	 * DataToStream leaves the stream untouched and StreamToData returns 0.
	 */
	public final int DATA_BIG_ENDIAN = 1;

	// DATETIME
	final int[] DATETIME_MONTH_DAY_1 = new int[] { 0, 31, 59, 90, 120, 151, 181, 212, 243, 273, 304, 334, 365 };
	/**
	 * Entry m of each table is the number of days before month m+1, and entry 12 is the length of
	 * the whole year. DATETIME_MONTH_DAY_1 is for a 365-day year; DATETIME_MONTH_DAY_2 is for a
	 * 366-day year and is one higher from March (index 2) on.
	 */
	final int[] DATETIME_MONTH_DAY_2 = new int[] { 0, 31, 60, 91, 121, 152, 182, 213, 244, 274, 305, 335, 366 };
	/**
	 * The 48 month lengths cover four years. The first year has a 29-day February and the other
	 * three have 28, so each pass through the table holds 1461 days. DateTimeGet walks this table
	 * from index 0.
	 */
	final int[] DATETIME_MONTH_DAY_0 = new int[] { 31, 29, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31, 31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31, 31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31, 31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31 };
	/**
	 * Year lengths in the same order as DATETIME_MONTH_DAY_0, leap year first; together they sum
	 * to 1461.
	 */
	final int[] DATETIME_YEAR_DAY = new int[] { 366, 365, 365, 365 };
	/**
	 * DateTimeGet adds this before splitting seconds into days and hours, so a count of 57600
	 * seconds already lands on the next day and reads as hour 0. Because 28800 is a whole number
	 * of hours, minutes and seconds are unaffected.
	 */
	final int DATETIME_ADJUSTMENT_UTC = 28800; // (3600 * 8) or (60 * 60 * 8)
	/**
	 * Both offsets are day counts that DateTimeGet adds to its input before the month walk, so
	 * they decide where in the four-year table an input of zero lands.
	 */
	final int DATETIME_OFFSET_EIFS = 730135;
	final int DATETIME_OFFSET_UTC = 719543;
	/**
	 * Style codes for DateTimeFormat. DATE4 and TIME4 produce an empty string, the same as an
	 * unknown style.
	 */
	final int DATETIME_FORMAT_DATE1 = 0;
	final int DATETIME_FORMAT_DATE2 = 1;
	final int DATETIME_FORMAT_DATE3 = 2;
	final int DATETIME_FORMAT_DATE4 = 3;
	final int DATETIME_FORMAT_TIME1 = 4;
	final int DATETIME_FORMAT_TIME2 = 5;
	final int DATETIME_FORMAT_TIME3 = 6;
	final int DATETIME_FORMAT_TIME4 = 7;
	/**
	 * Property codes for DateTimeGet. Only YEAR, MONTH and MONTH_DAY are answered for both
	 * formats, and HOUR, MINUTE and SECOND only for DATETIME_UTC; CURRENT, WEEK_DAY, MILLI_SECOND
	 * and BASE fall through and yield 0. DATETIME_EIFS and DATETIME_UTC go in the Format argument,
	 * not the Property argument.
	 */
	final int DATETIME_CURRENT = 0;
	final int DATETIME_YEAR = 1;
	final int DATETIME_MONTH = 2;
	final int DATETIME_WEEK_DAY = 3;
	final int DATETIME_MONTH_DAY = 4;
	final int DATETIME_HOUR = 5;
	final int DATETIME_MINUTE = 6;
	final int DATETIME_SECOND = 7;
	final int DATETIME_MILLI_SECOND = 8;
	final int DATETIME_BASE = 9;
	final int DATETIME_EIFS = 10;
	final int DATETIME_UTC = 11;

	// dialog
	final int DIALOG_DIMENSION_WIDTH = 800;
	final int DIALOG_DIMENSION_HEIGHT = 600;
	final int DIALOG_JUSTIFICATION_CENTER = 0;
	final int DIALOG_JUSTIFICATION_RIGHT = 1;
	final int DIALOG_JUSTIFICATION_LEFT = 2;
	final int DIALOG_OFFSET_TITLEBAR = 0;
	final int DIALOG_OFFSET_CLIENT = 32;
	/**
	 * The message offsets step by 50 from 100 to 450. The progress offset of 500 and the status
	 * bar at 580 both lie within the 600 height.
	 */
	final int DIALOG_OFFSET_MESSAGE_01 = 100;
	final int DIALOG_OFFSET_MESSAGE_02 = 150;
	final int DIALOG_OFFSET_MESSAGE_03 = 200;
	final int DIALOG_OFFSET_MESSAGE_04 = 250;
	final int DIALOG_OFFSET_MESSAGE_05 = 300;
	final int DIALOG_OFFSET_MESSAGE_06 = 350;
	final int DIALOG_OFFSET_MESSAGE_07 = 400;
	final int DIALOG_OFFSET_MESSAGE_08 = 450;
	final int DIALOG_OFFSET_PROGRESS = 500;
	final int DIALOG_OFFSET_STATUSBAR = 580;
	final int DIALOG_TEXT_MAX = 8;
	/**
	 * These resolve to 0 through 7, one index per text slot below DIALOG_TEXT_MAX.
	 */
	final int DIALOG_TEXT_01 = DIALOG_TEXT_MAX - DIALOG_TEXT_MAX + 0;
	final int DIALOG_TEXT_02 = DIALOG_TEXT_MAX - DIALOG_TEXT_MAX + 1;
	final int DIALOG_TEXT_03 = DIALOG_TEXT_MAX - DIALOG_TEXT_MAX + 2;
	final int DIALOG_TEXT_04 = DIALOG_TEXT_MAX - DIALOG_TEXT_MAX + 3;
	final int DIALOG_TEXT_05 = DIALOG_TEXT_MAX - DIALOG_TEXT_MAX + 4;
	final int DIALOG_TEXT_06 = DIALOG_TEXT_MAX - DIALOG_TEXT_MAX + 5;
	final int DIALOG_TEXT_07 = DIALOG_TEXT_MAX - DIALOG_TEXT_MAX + 6;
	final int DIALOG_TEXT_08 = DIALOG_TEXT_MAX - DIALOG_TEXT_MAX + 7;
	final int DIALOG_TEXT_NORMAL_MAX = 32;
	/**
	 * DIALOG_TEXT_NORMAL works out to 28 and DIALOG_TEXT_HUGE to 48.
	 */
	final int DIALOG_TEXT_NORMAL = DIALOG_TEXT_NORMAL_MAX - 4;
	final int DIALOG_TEXT_HUGE_MAX = 56;
	final int DIALOG_TEXT_HUGE = DIALOG_TEXT_HUGE_MAX - 8;
	/**
	 * Bit 28 (0x10000000) marks line codes and bit 29 (0x20000000) marks progress codes; the low
	 * bits number the line or bar.
	 */
	final int DIALOG_LINE_01 = (1 << 28) + 0x0000;
	final int DIALOG_LINE_02 = (1 << 28) + 0x0001;
	final int DIALOG_LINE_03 = (1 << 28) + 0x0002;
	final int DIALOG_LINE_04 = (1 << 28) + 0x0003;
	final int DIALOG_PROGRESS_01 = (1 << 29) + 0x0000;

	// error_socket
	public final int ERROR_SOCKET_ADDRESS_FAILED = (1 << 28) + 0x0000;
	/**
	 * Socket errors are 0x10000000 plus 0 to 6. These values are also used by DIALOG_LINE_01 to 04
	 * and other families, so error codes have to be kept apart from dialog codes. ERROR_NONE is 0,
	 * outside this range.
	 */
	public final int ERROR_SOCKET_CONNECT_FAILED = (1 << 28) + 0x0001;
	public final int ERROR_SOCKET_SEND_FAILED = (1 << 28) + 0x0002;
	public final int ERROR_SOCKET_RECEIVE_FAILED = (1 << 28) + 0x0003;
	public final int ERROR_SOCKET_LENGTH_FAILED = (1 << 28) + 0x0004;
	public final int ERROR_SOCKET_CHECKSUM_FAILED = (1 << 28) + 0x0005;
	public final int ERROR_SOCKET_TIMEOUT = (1 << 28) + 0x0006;

	// inquiry
	final int INQUIRY_FIELD_CARDID = 0;
	/**
	 * Inquiry field indexes run 0 to 2.
	 */
	final int INQUIRY_FIELD_ADD_VALUE_STATUS = 1;
	final int INQUIRY_FIELD_ADD_VALUE_AMOUNT = 2;
	/**
	 * 0xFFFFFFFF is -1 as an int, the same value as READER_ACTION_NONE. INQUIRY_ACTION_INQUIRY and
	 * INQUIRY_ACTION_STATUS_PASSED are both 1 << 28, and FAILED is 2 << 28.
	 */
	final int INQUIRY_ACTION_NONE = 0xFFFFFFFF;
	final int INQUIRY_ACTION_INQUIRY = (1 << 28) + 0x0000;
	final int INQUIRY_ACTION_STATUS_NONE = 0xFFFFFFFF;
	final int INQUIRY_ACTION_STATUS_PASSED = (1 << 28) + 0x0000;
	final int INQUIRY_ACTION_STATUS_FAILED = (2 << 28) + 0x0000;

	// menustate (bits 28-31 select the menu)
	final int MENUSTATE_POWERUP = (0 << 28); // Auto
	final int MENUSTATE_SERVICE = (1 << 28); // Service
	final int MENUSTATE_AUTHORISATION = (2 << 28); // Authorisation
	final int MENUSTATE_CARDREAD = (3 << 28); // Card Read
	final int MENUSTATE_CARDDETECT = (4 << 28); // Card Detect
	
	final int MENUSTATE_COUPON_DOWNLOAD = (5 << 28); // Coupon Download
	/**
	 * Bits 24-27 pick a sub-state within a menu: Coupon Redeem is menu 5 with 1 << 24 added, while
	 * Coupon Download is menu 5 with those bits clear.
	 */
	final int MENUSTATE_COUPON_REDEEM = (5 << 28) + (1 << 24); // Coupon Redeem
	final int MENUSTATE_REGISTRATION = (6 << 28); // Registration
	final int MENUSTATE_LOGIN = (7 << 28); // Login
	/**
	 * 15 << 28 sets the sign bit, so MENUSTATE_SHUTDOWN is the negative int -268435456 and sorts
	 * below every other menu state in an ordered comparison.
	 */
	final int MENUSTATE_SHUTDOWN = (15 << 28); // Shutdown

	// Merchant type
	final int MERCHANT_TYPE_ALL = 0;
	final int MERCHANT_TYPE_CITIBANK = 1;
	final int MERCHANT_TYPE_UOB = 2;
	final int MERCHANT_TYPE_CISCO = 3;

	/** Pasori Command Codes */
	final byte PASORI_CODE_DETECT = 0x00;
	/**
	 * The high nibble groups the command kind: 0x0 for detect and response, 0x1 for the four auth
	 * steps, 0x2 for the six reads and 0x3 for write.
	 */
	final byte PASORI_CODE_RESPONSE = 0x01;
	final byte PASORI_CODE_AUTH1 = 0x10;
	final byte PASORI_CODE_AUTH2 = 0x11;
	final byte PASORI_CODE_AUTH3 = 0x12;
	final byte PASORI_CODE_AUTH4 = 0x13;
	final byte PASORI_CODE_READ1 = 0x20;
	final byte PASORI_CODE_READ2 = 0x21;
	final byte PASORI_CODE_READ3 = 0x22;
	final byte PASORI_CODE_READ4 = 0x23;
	final byte PASORI_CODE_READ5 = 0x24;
	final byte PASORI_CODE_READ6 = 0x25;
	final byte PASORI_CODE_WRITE = 0x30;

	final int PASORI_STATUS_NOT_CONNECTED = 0;
	final int PASORI_STATUS_CONNECTED = 1;

	/** ACS Command Codes */
	public final byte ACS_CODE_DETECT = 0x00;
	public final byte ACS_CODE_RESPONSE = 0x01;
	public final byte ACS_CODE_GET_CHALLENGE = 0x02;
	public final byte ACS_CODE_SECURE_READ = 0x03;
	public final byte ACS_CODE_TRANSACTION_LOG = 0x04;
	public final byte ACS_CODE_READ_PURSE = 0x05;
	public final byte ACS_CODE_RESET_CARD = 0x06;
	public final byte ACS_CODE_GET_CHALLENGE_LOCAL = 0x07;
	
	public final byte TYPEB = 0x0B;
	final byte TYPEC = 0x0C;

	/**
	 * ACS statuses start at 1, while PASORI statuses start at 0, so the two status sets don't line
	 * up value for value.
	 */
	final int ACS_STATUS_NONE = 0x01;
	final int ACS_STATUS_NOT_CONNECTED = 0x02;
	final int ACS_STATUS_CONNECTED = 0x03;
	final int ACS_STATUS_TYPEB_SERVER_FOUND = 0x04;
	final int ACS_STATUS_TYPEC_SERVER_FOUND = 0x05;
	final int ACS_STATUS_TYPEB_SERVER_NOT_FOUND = 0x06;
	final int ACS_STATUS_TYPEC_SERVER_NOT_FOUND = 0x07;

	// pkt_type
	public final int PKT_TYPE_PACKET = (0 << 0); // 4096 * 0x0000
	/**
	 * Packet types use bit 12 and up (4096 and 8192), so none of them overlaps a code below 4096.
	 */
	public final int PKT_TYPE_RW = (1 << 12); // 4096 * 0x0001
	public final int PKT_TYPE_APDU = (2 << 12); // 4096 * 0x0002
	
	/** Reader Response Command Codes */
	public static final int PKT_CODE_APDU_STATUS_REQUEST = 0x00;
	/**
	 * In the paired codes of this block, each response is its request plus one, with the request
	 * even. DEBIT2 (0x42) and LOGOUT (0x40) have no response constant here. Codes from 0x20 on are
	 * bytes, and every one of them is below 0x80, so each widens to the same positive int.
	 */
	public static final int PKT_CODE_APDU_STATUS_RESPONSE = 0x01;
	public static final int PKT_CODE_APDU_CARD_AUTH1_REQUEST = 0x02;
	public static final int PKT_CODE_APDU_CARD_AUTH1_RESPONSE = 0x03;
	public static final int PKT_CODE_APDU_CARD_AUTH2_REQUEST = 0x04;
	public static final int PKT_CODE_APDU_CARD_AUTH2_RESPONSE = 0x05;
	public static final int PKT_CODE_APDU_CARD_AUTH3_REQUEST = 0x06;
	public static final int PKT_CODE_APDU_CARD_AUTH3_RESPONSE = 0x07;
	public static final int PKT_CODE_APDU_CARD_AUTH4_REQUEST = 0x08;
	public static final int PKT_CODE_APDU_CARD_AUTH4_RESPONSE = 0x09;
	public static final int PKT_CODE_APDU_CARD_READ1_REQUEST = 0x0a;
	public static final int PKT_CODE_APDU_CARD_READ1_RESPONSE = 0x0b;
	public static final int PKT_CODE_APDU_CARD_READ2_REQUEST = 0x0c;
	public static final int PKT_CODE_APDU_CARD_READ2_RESPONSE = 0x0d;
	public static final int PKT_CODE_APDU_CARD_READ3_REQUEST = 0x0e;
	public static final int PKT_CODE_APDU_CARD_READ3_RESPONSE = 0x0f;
	public static final int PKT_CODE_APDU_CARD_READ4_REQUEST = 0x10;
	public static final int PKT_CODE_APDU_CARD_READ4_RESPONSE = 0x11;
	public static final int PKT_CODE_APDU_CARD_READ5_REQUEST = 0x12;
	public static final int PKT_CODE_APDU_CARD_READ5_RESPONSE = 0x13;
	public static final int PKT_CODE_APDU_CARD_READ6_REQUEST = 0x14;
	public static final int PKT_CODE_APDU_CARD_READ6_RESPONSE = 0x15;
	public static final int PKT_CODE_APDU_CARD_READ7_REQUEST = 0x16;
	public static final int PKT_CODE_APDU_CARD_READ7_RESPONSE = 0x17;
	public static final int PKT_CODE_APDU_CARD_DETAIL_REQUEST = 0x18;
	public static final int PKT_CODE_APDU_CARD_DETAIL_RESPONSE = 0x19;
	public static final byte PKT_CODE_APDU_GET_CHALLENGE_REQUEST = (byte) 0x20;
	public static final byte PKT_CODE_APDU_GET_CHALLENGE_RESPONSE = (byte) 0x21;
	public static final byte PKT_CODE_APDU_GET_EXT_AUTH_REQUEST = (byte) 0x22;
	public static final byte PKT_CODE_APDU_GET_EXT_AUTH_RESPONSE = (byte) 0x23;
	public static final byte PKT_CODE_APDU_READ_PURSE_REQUEST = (byte) 0x24;
	public static final byte PKT_CODE_APDU_READ_PURSE_RESPONSE = (byte) 0x25;
	public static final byte PKT_CODE_APDU_SECURE_READ_PURSE_REQUEST = (byte) 0x26;
	public static final byte PKT_CODE_APDU_SECURE_READ_PURSE_RESPONSE = (byte) 0x27;
	public static final byte PKT_CODE_APDU_TRANSACTION_LOG_REQUEST = (byte) 0x28;
	public static final byte PKT_CODE_APDU_TRANSACTION_LOG_RESPONSE = (byte) 0x29;
	public static final byte PKT_CODE_APDU_COMMAND_DEBIT_REQUEST = (byte) 0x30;
	public static final byte PKT_CODE_APDU_COMMAND_DEBIT_RESPONSE = (byte) 0x31;
	public static final byte PKT_CODE_APDU_COMMAND_CREDIT_REQUEST = (byte) 0x32;
	public static final byte PKT_CODE_APDU_COMMAND_CREDIT_RESPONSE = (byte) 0x33;
	public static final byte PKT_CODE_APDU_COMMAND_DEBIT2_REQUEST = (byte) 0x42;
	public static final byte PKT_CODE_APDU_CARD_PAYMENT_LOGOUT_REQUEST = (byte) 0x40;
	public static final byte PKT_CODE_APDU_COMMAND_CREDIT2_REQUEST = (byte) 0x52;
	public static final byte PKT_CODE_APDU_COMMAND_CREDIT2_RESPONSE = (byte) 0x53; 
	public static final byte PKT_CODE_APDU_COMMAND_CREDIT_U_REQUEST = (byte) 0x70;
	public static final byte PKT_CODE_APDU_COMMAND_CREDIT_U_RESPONSE = (byte) 0x71;
	public static final byte PKT_CODE_APDU_CARD_PAYMENT_LOGIN_REQUEST = (byte) 0x36;
	public static final byte PKT_CODE_APDU_CARD_PAYMENT_LOGIN_RESPONSE = (byte) 0x37;
	public static final byte PKT_CODE_APDU_CARD_PAYMENT_PWD_RESET_REQUEST = (byte) 0x38;
	public static final byte PKT_CODE_APDU_CARD_PAYMENT_PWD_RESET_RESPONSE = (byte) 0x39;
	public static final byte PKT_CODE_APDU_CARD_INFO_REQUEST = (byte) 0x34; 
	public static final byte PKT_CODE_APDU_CARD_INFO_RESPONSE = (byte) 0x35; 

	/** PC Command Codes */
	public static final int PKT_CODE_TERMINAL_RANDOM_REQUEST = (byte) 0x43; 
	/**
	 * Casting to byte and widening back to int leaves 0x43 and 0x44 unchanged, since both are
	 * below 0x80.
	 */
	public static final int PKT_CODE_TERMINAL_RANDOM_RESPONSE = (byte) 0x44; 
	
	/** RW Command Codes */
	public static final int PKT_CODE_APDU_CARD_INQUIRY1_REQUEST1 = (2 << 28) + 0x0000;
	/**
	 * Bits 28-31 pick the operation (1 write, 2 inquiry, 3 cancellation). INQUIRY2 is 33 << 24,
	 * which is 0x21000000: the same top nibble 2 as INQUIRY1, with 1 in bits 24-27.
	 */
	public static final int PKT_CODE_APDU_CARD_INQUIRY1_RESPONSE1 = (2 << 28) + 0x0001;
	public static final int PKT_CODE_APDU_CARD_INQUIRY2_REQUEST1 = (33 << 24) + 0x0000;
	public static final int PKT_CODE_APDU_CARD_INQUIRY2_RESPONSE1 = (33 << 24) + 0x0001;
	public static final int PKT_CODE_APDU_CARD_CANCELLATION1_REQUEST1 = (3 << 28) + 0x0000;
	public static final int PKT_CODE_APDU_CARD_CANCELLATION1_RESPONSE1 = (3 << 28) + 0x0001;
	public static final int PKT_CODE_APDU_CARD_WRITE1_REQUEST1 = (1 << 28) + 0x0000;
	public static final int PKT_CODE_APDU_CARD_WRITE1_RESPONSE1 = (1 << 28) + 0x0001;
	public static final int PKT_CODE_APDU_CARD_WRITE1_REQUEST2 = (1 << 28) + 0x0002;
	public static final int PKT_CODE_APDU_CARD_WRITE1_RESPONSE2 = (1 << 28) + 0x0003;
	public static final int PKT_CODE_APDU_CARD_WRITE1_U_REQUEST = 0x0080;
	/**
	 * These two codes carry no upper bits at all; they are plain 0x80 and 0x81.
	 */
	public static final int PKT_CODE_APDU_CARD_WRITE1_U_RESPONSE = 0x0081;
	/**
	 * 20 << 24 is 0x14000000, meaning top nibble 1 as for WRITE1 plus 4 in bits 24-27. In the low
	 * byte, the high nibble selects WRITE50 to WRITE54 (0 to 4) and the low nibble runs 0 to 3 for
	 * request1, response1, request2, response2.
	 */
	public static final int PKT_CODE_APDU_CARD_WRITE50_REQUEST1 = (20 << 24) + 0x0000;
	public static final int PKT_CODE_APDU_CARD_WRITE50_RESPONSE1 = (20 << 24) + 0x0001;
	public static final int PKT_CODE_APDU_CARD_WRITE50_REQUEST2 = (20 << 24) + 0x0002;
	public static final int PKT_CODE_APDU_CARD_WRITE50_RESPONSE2 = (20 << 24) + 0x0003;
	public static final int PKT_CODE_APDU_CARD_WRITE51_REQUEST1 = (20 << 24) + 0x0010;
	public static final int PKT_CODE_APDU_CARD_WRITE51_RESPONSE1 = (20 << 24) + 0x0011;
	public static final int PKT_CODE_APDU_CARD_WRITE51_REQUEST2 = (20 << 24) + 0x0012;
	public static final int PKT_CODE_APDU_CARD_WRITE51_RESPONSE2 = (20 << 24) + 0x0013;
	public static final int PKT_CODE_APDU_CARD_WRITE52_REQUEST1 = (20 << 24) + 0x0020;
	public static final int PKT_CODE_APDU_CARD_WRITE52_RESPONSE1 = (20 << 24) + 0x0021;
	public static final int PKT_CODE_APDU_CARD_WRITE52_REQUEST2 = (20 << 24) + 0x0022;
	public static final int PKT_CODE_APDU_CARD_WRITE52_RESPONSE2 = (20 << 24) + 0x0023;
	public static final int PKT_CODE_APDU_CARD_WRITE53_REQUEST1 = (20 << 24) + 0x0030;
	public static final int PKT_CODE_APDU_CARD_WRITE53_RESPONSE1 = (20 << 24) + 0x0031;
	public static final int PKT_CODE_APDU_CARD_WRITE53_REQUEST2 = (20 << 24) + 0x0032;
	public static final int PKT_CODE_APDU_CARD_WRITE53_RESPONSE2 = (20 << 24) + 0x0033;
	public static final int PKT_CODE_APDU_CARD_WRITE54_REQUEST1 = (20 << 24) + 0x0040;
	public static final int PKT_CODE_APDU_CARD_WRITE54_RESPONSE1 = (20 << 24) + 0x0041;
	public static final int PKT_CODE_APDU_CARD_WRITE54_REQUEST2 = (20 << 24) + 0x0042;
	public static final int PKT_CODE_APDU_CARD_WRITE54_RESPONSE2 = (20 << 24) + 0x0043;
	
	
	final int READER_ACTION_NONE = -1;

	/**
	 * Bits 28-31 name the action. INQUIRY2 adds 1 << 24, as MENUSTATE_COUPON_REDEEM does. DEBIT2
	 * (0x15) and INQUIRY_DEBIT (0x17) sit under 7 << 28 together with the login statuses, so their
	 * low bits must stay clear of those codes.
	 */
	final int READER_ACTION_DETECT = (1 << 28) + 0x0000;
	final int READER_ACTION_READ = (2 << 28) + 0x0000;
	final int READER_ACTION_WRITE = (3 << 28) + 0x0000;
	final int READER_ACTION_INQUIRY1 = (4 << 28) + 0x0000;
	final int READER_ACTION_INQUIRY2 = (4 << 28) + (1 << 24);
	final int READER_ACTION_CANCELLATION1 = (5 << 28) + 0x0000;
	final int READER_ACTION_DEBIT2 = (7 << 28) + 0x0015;
	final int READER_ACTION_INQUIRY_DEBIT = (7 << 28) + 0x0017;

	final int READER_ACTION_STATUS_NONE = -1;
	/**
	 * The top nibble groups statuses by action: 1 reset, 2 detect, 3 read, 4 write, 5 inquiry, 6
	 * cancellation. The low bits are 0 for passed and 1 for failed, and write adds 2 for a
	 * time-out.
	 */
	final int READER_ACTION_STATUS_RESET = (1 << 28) + 0x0000;
	final int READER_ACTION_STATUS_DETECT_PASSED = (2 << 28) + 0x0000;
	final int READER_ACTION_STATUS_DETECT_FAILED = (2 << 28) + 0x0001;
	final int READER_ACTION_STATUS_READ_PASSED = (3 << 28) + 0x0000;
	final int READER_ACTION_STATUS_READ_FAILED = (3 << 28) + 0x0001;
	final int READER_ACTION_STATUS_WRITE_PASSED = (4 << 28) + 0x0000;
	final int READER_ACTION_STATUS_WRITE_FAILED = (4 << 28) + 0x0001;
	final int READER_ACTION_STATUS_WRITE_TIME_OUT = (4 << 28) + 0x0002;
	final int READER_ACTION_STATUS_INQUIRY_PASSED = (5 << 28) + 0x0000;
	final int READER_ACTION_STATUS_INQUIRY_FAILED = (5 << 28) + 0x0001;
	final int READER_ACTION_STATUS_CANCELLATION_PASSED = (6 << 28) + 0x0000;
	final int READER_ACTION_STATUS_CANCELLATION_FAILED = (6 << 28) + 0x0001;

	/**
	 * The card key statuses continue the cancellation group's numbering under 6 << 28, with low
	 * bits 2 and 3.
	 */
	final int CARD_KEY_STATUS_SUCCESS = (6 << 28) + 0x0002;
	final int CARD_KEY_STATUS_FAILED = (6 << 28) + 0x0003;

	// Login details 
	final int READER_ACTION_LOGIN_STATUS = (7 << 28) + 0x0000;	
	/**
	 * The low bits are hex, so PWD_VERIFY_FAILED at 0x0010 comes straight after MULTIPLE_USER at
	 * 0x0009, and nothing in this group uses 0x000a to 0x000f. Under 7 << 28, 0x11 to 0x14 are
	 * password reset, 0x15 to 0x17 are taken by DEBIT2, LOGOUT_STATUS_PROCESS and INQUIRY_DEBIT,
	 * 0x20 and 0x21 are logout, 0x22 and 0x23 are amount checks, and 0x24 is the password-history
	 * failure.
	 */
	final int READER_ACTION_LOGIN_STATUS_PROCESS = (7 << 28) + 0x0001;
	final int READER_ACTION_LOGIN_STATUS_PASSED = (7 << 28) + 0x0002;
	final int READER_ACTION_LOGIN_STATUS_FAILED = (7 << 28) + 0x0003;
	final int READER_ACTION_LOGIN_STATUS_USER_INVALID = (7 << 28) + 0x0004;
	final int READER_ACTION_LOGIN_STATUS_USER_LOCKED = (7 << 28) + 0x0005;
	final int READER_ACTION_LOGIN_STATUS_USER_EXPIRED = (7 << 28) + 0x0006;
	final int READER_ACTION_LOGIN_STATUS_USER_BLOCKED = (7 << 28) + 0x0007;
	final int READER_ACTION_LOGIN_STATUS_PWD_RESET_REQUIRED = (7 << 28) + 0x0008; 
	final int READER_ACTION_LOGIN_STATUS_MULTIPLE_USER = (7 << 28) + 0x0009; 
	final int READER_ACTION_LOGIN_STATUS_PWD_VERIFY_FAILED = (7 << 28) + 0x0010;
	
	final int READER_ACTION_PWD_RESET_STATUS = (7 << 28) + 0x0011;
	final int READER_ACTION_PWD_RESET_STATUS_PROCESS = (7 << 28) + 0x0012;
	final int READER_ACTION_PWD_RESET_STATUS_PASSED = (7 << 28) + 0x0013;
	final int READER_ACTION_PWD_RESET_STATUS_FAILED = (7 << 28) + 0x0014;
	
	final int READER_ACTION_LOGOUT_STATUS_PASSED = (7 << 28) + 0x0020;
	final int READER_ACTION_LOGOUT_STATUS_FAILED = (7 << 28) + 0x0021;
	
	final int READER_ACTION_STATUS_AMOUNT_SUFFICIENT = (7 << 28) + 0x0022;
	final int READER_ACTION_STATUS_AMOUNT_NOT_SUFFICIENT = (7 << 28) + 0x0023;
	final int PWD_RESET_STATUS_FAILED_PWD_FOUND_HISTORY = (7 << 28) + 0x0024;
	
	/** BG Command Codes */
	static final int READER_ACTION_LOGOUT_STATUS_PROCESS = (7 << 28) + 0x0016;
	
	// body sizes
	final int SIZE_GLOBAL = 4000;
	/**
	 * All three body sizes are 4000.
	 */
	public final int SIZE_CONNECTION = 4000;
	public final int SIZE_LOCAL = 4000;

	// sub state machine state
	public final int STATE_ENTRY = 0;
	/**
	 * STATE_ERROR through STATE_EXIT set the sign bit (0xC0000000 to 0xF0000000), so as ints they
	 * are negative and sort below STATE_ENTRY. Adding 0x1000000 (bit 24) turns CONNECTED into
	 * SELECTREADER, READ1 into READ2 and WRITE1 into WRITE2.
	 */
	public final int STATE_INIT = (1 << 28) + 0x0000;
	public final int STATE_AUTH = (2 << 28) + 0x0000;
	public final int STATE_CONNECTED = (3 << 28) + 0x0000;
	public final int STATE_SELECTREADER = (3 << 28) + 0x1000000;
	public final int STATE_COMMAND = (4 << 28) + 0x0000;
	public final int STATE_READ1 = (5 << 28) + 0x0000;
	public final int STATE_READ2 = (5 << 28) + 0x1000000;
	public final int STATE_WRITE1 = (6 << 28) + 0x0000;
	public final int STATE_WRITE2 = (6 << 28) + 0x1000000;
	public final int STATE_ERROR = (0xc << 28) + 0x0000;
	public final int STATE_RESET = (0xd << 28) + 0x0000;
	public final int STATE_UNINIT = (0xe << 28) + 0x0000;
	public final int STATE_EXIT = (0xf << 28) + 0x0000;
	public final int STATE_LOGIN = (7 << 28) + 0x0000;
	
	// thread
	final int THREAD_MAX = 8;
	/**
	 * THREAD_DEFAULT and THREAD_INDEX_01 are both 0, and the indexes run up to 7, one below
	 * THREAD_MAX.
	 */
	final int THREAD_DEFAULT = THREAD_MAX - THREAD_MAX;
	final int THREAD_INDEX_01 = THREAD_MAX - THREAD_MAX + 0;
	final int THREAD_INDEX_02 = THREAD_MAX - THREAD_MAX + 1;
	final int THREAD_INDEX_03 = THREAD_MAX - THREAD_MAX + 2;
	final int THREAD_INDEX_04 = THREAD_MAX - THREAD_MAX + 3;
	final int THREAD_INDEX_05 = THREAD_MAX - THREAD_MAX + 4;
	final int THREAD_INDEX_06 = THREAD_MAX - THREAD_MAX + 5;
	final int THREAD_INDEX_07 = THREAD_MAX - THREAD_MAX + 6;
	final int THREAD_INDEX_08 = THREAD_MAX - THREAD_MAX + 7;

	// thread_time
	public final int TIME_MAX = 8;
	/**
	 * TIME_DEFAULT and TIME_INDEX_01 are both 0. TIME_CONNECTION, TIME_CARDREADER,
	 * TIME_TRANSACTION and TIME_LOGIN are 1 to 4, the same slots as TIME_INDEX_02 to 05.
	 * LOGIN_TIME is a plain 10, not built from TIME_MAX.
	 */
	public final int TIME_DEFAULT = TIME_MAX - TIME_MAX + 0;
	public final int LOGIN_TIME = 10;
	public final int TIME_CONNECTION = TIME_MAX - TIME_MAX + 1;
	public final int TIME_CARDREADER = TIME_MAX - TIME_MAX + 2;
	public final int TIME_TRANSACTION = TIME_MAX - TIME_MAX + 3;
	public final int TIME_LOGIN = TIME_MAX - TIME_MAX + 4;
	public final int TIME_INDEX_01 = TIME_MAX - TIME_MAX + 0;
	final int TIME_INDEX_02 = TIME_MAX - TIME_MAX + 1;
	final int TIME_INDEX_03 = TIME_MAX - TIME_MAX + 2;
	final int TIME_INDEX_04 = TIME_MAX - TIME_MAX + 3;
	final int TIME_INDEX_05 = TIME_MAX - TIME_MAX + 4;
	final int TIME_INDEX_06 = TIME_MAX - TIME_MAX + 5;
	final int TIME_INDEX_07 = TIME_MAX - TIME_MAX + 6;
	final int TIME_INDEX_08 = TIME_MAX - TIME_MAX + 7;

	// thread_half_second
	public final int HALF_SECOND = 500;

	// thread_second
	public final int ONE_SECOND = 1000;
	/**
	 * Each value is the second count in its name times 1000, matching HALF_SECOND = 500.
	 */
	public final int TWO_SECOND = 2000;
	public final int THREE_SECOND = 3000;
	public final int FOUR_SECOND = 4000;
	public final int EIGHT_SECOND = 8000;

	// other
	final int MIN_DIGIT = 8;
	final int MAX_DIGIT = 10;

	private long CounterNew;
	private long CounterOld;	

	String CategoryList[] = new String[] { "Select Category", "User" };
	/**
	 * The first tip's eight digits matches MIN_DIGIT.
	 */
	String FieldTips[] = new String[] { "Minimum 8 digits", "Enter Amount Without $ ", "Minimum 20 digits" };
		
	private int loginStatus;
	private int SelectionType;
	private String CardType;
	private int loginActionStatus;
	/**
	 * Apart from LOGIN_ACTION_STATUS_NONE and LOGIN_TRY_LIMIT_COUNTER, these values carry the low
	 * bits of the READER_ACTION_ login, logout and password-reset codes with bits 28-31 cleared.
	 * For example, LOGIN_ACTION_STATUS_PASSED is 2 where READER_ACTION_LOGIN_STATUS_PASSED is (7
	 * << 28) + 2.
	 */
	static final int PWD_RESET_STATUS_PROCESS		= (0 << 28) + 0x0012;
	static final int PWD_RESET_STATUS_PASSED		= (0 << 28) + 0x0013;
	static final int PWD_RESET_STATUS_FAILED		= (0 << 28) + 0x0014;	
	static final int LOGIN_ACTION_STATUS	= (0 << 28) + 0x0000;
	static final int LOGOUT_STATUS_PASSED	= (0 << 28) + 0x0020;
	static final int LOGOUT_STATUS_FAILED	= (0 << 28) + 0x0021;	
	static final int LOGIN_ACTION_STATUS_PROCESS		= (0 << 28) + 0x0001;
	static final int LOGIN_ACTION_STATUS_FAILED		= (0 << 28) + 0x0003;
	static final int LOGIN_ACTION_STATUS_PASSED		= (0 << 28) + 0x0002;
	static final int LOGIN_ACTION_STATUS_NONE		= (0 << 28) + 0x0009;
	static final int LOGIN_ACTION_STATUS_USER_INVALID		= (0 << 28) + 0x0004;
	static final int LOGIN_ACTION_STATUS_LOCKED		= (0 << 28) + 0x0005;
	static final int LOGIN_ACTION_STATUS_EXPIRED		= (0 << 28) + 0x0006;
	static final int LOGIN_ACTION_STATUS_BLOCKED		= (0 << 28) + 0x0007;
	static final int LOGIN_TRY_LIMIT_COUNTER		= (0 << 28) + 0x0004;
	static final int LOGIN_ACTION_STATUS_PWD_RESET_REQUIRED		= (0 << 28) + 0x0008;	
	static final int LOGIN_ACTION_STATUS_MULTIPLE_USER		= (0 << 28) + 0x0009;
	static final int LOGIN_ACTION_STATUS_PWD_RESET		= (0 << 28) + 0x0011;
	static final int LOGIN_ACTION_STATUS_PWD_VERIFY_FAILED		= (0 << 28) + 0x0010;	

	static final boolean EZTOPUP_ENABLE = true;
	
	/**
	 * Formats an amount in hundredths as dollars with exactly two decimals. A positive or zero
	 * value starts with a space so it is as wide as the minus sign a negative one gets. For
	 * example, 1205 gives " $ 12.05", 0 gives " $ 0.00" and -1250 gives "-$ 12.50".
	 */
	protected String AmountFormat(int Value)
	{
		String String = new String();

		if (Value < 0)
		{
			// In Java, % keeps the sign of the dividend, so for a negative Value both the quotient
			// and the remainder are negative and are negated here. For -5, -5 / 100 is 0 and -5 %
			// 100 is -5, which gives "-$ 0.05".
			if ((0 - Value % 100) < 10)
			{
				String = "-$ " + (0 - Value / 100) + ".0" + (0 - Value % 100);
			}
			else
			{
				String = "-$ " + (0 - Value / 100) + "." + (0 - Value % 100);
			}
		}
		else
		{
			// A remainder below 10 needs the extra "0", otherwise 1205 would print as 12.5.
			if ((Value % 100) < 10)
			{
				String = " $ " + (Value / 100) + ".0" + (Value % 100);
			}
			else
			{
				String = " $ " + (Value / 100) + "." + (Value % 100);
			}
		}

		return (String);
	}
	
	/**
	 * Checks the ninth digit of a nine-character number against the first eight, Luhn style:
	 * digits at positions 1, 3, 5 and 7 (0-based) are doubled, doubled values above 9 are reduced,
	 * and the sum must reach the next multiple of ten with the ninth digit. For "123456782", the
	 * digits become 1, 4, 3, 8, 5, 3, 7, 7, which sum to 38; the check is 10 * (3 + 1) - 38 = 2,
	 * which matches, so the result is true.
	 */
	protected boolean CardNumberValidate(String String)
	{
		int Temp1 = 0, Temp2 = 0, Temp3 = 0, Temp4 = 0, Temp5 = 0, Temp6 = 0, Temp7 = 0, Temp8 = 0, Temp9 = 0;
		int CheckSum = 0;
		boolean Result = false;
		
		// The string needs at least nine characters, or charAt throws
		// StringIndexOutOfBoundsException; characters after the ninth are ignored. Subtracting
		// 0x30 ('0') does not check for digits, so other characters yield values outside 0 to 9.
		Temp1 = String.charAt(0) - 0x30;
		Temp2 = 2 * (String.charAt(1) - 0x30);
		Temp3 = String.charAt(2) - 0x30;
		Temp4 = 2 * (String.charAt(3) - 0x30);
		Temp5 = String.charAt(4) - 0x30;
		Temp6 = 2 * (String.charAt(5) - 0x30);
		Temp7 = String.charAt(6) - 0x30;
		Temp8 = 2 * (String.charAt(7) - 0x30);
		Temp9 = String.charAt(8) - 0x30;
		
		// Subtracting 9 gives the digit sum of a two-digit doubled value: 2 * 7 = 14 becomes 5,
		// which is 1 + 4.
		if (Temp2 > 9)
		{
			Temp2 = Temp2 - 9;
		}
		if (Temp4 > 9)
		{
			Temp4 = Temp4 - 9;
		}
		if (Temp6 > 9)
		{
			Temp6 = Temp6 - 9;
		}
		if (Temp8 > 9)
		{
			Temp8 = Temp8 - 9;
		}
		
		CheckSum = Temp1 + Temp2 + Temp3 + Temp4 + Temp5 + Temp6 + Temp7 + Temp8;
		// This is the distance from the sum up to the next multiple of ten. A sum that is already
		// a multiple, such as 40, gives 10 * 5 - 40 = 10.
		CheckSum = 10 * ((CheckSum / 10) + 1) - CheckSum;
		
		// Taking % 10 turns that 10 into 0, so a sum of 40 expects a ninth digit of 0.
		if ((CheckSum % 10) == Temp9)
		{
			Result = true;
		}
		else
		{
			Result = false;
		}

		return (Result);
	}
	
	/**
	 * Checks the sixteenth digit of a sixteen-character number with a mod-11 scheme: the first
	 * fifteen digits are weighted 2, 9, 8, 7, 6, 5, 4, 3, then 2, 9, 8, 7, 6, 5, 4, summed, and
	 * the remainder mod 11 must equal the last digit. For "1000000000000002", the total is 2 and
	 * the remainder is 2, which matches.
	 */
	protected boolean CardNumberValidate_CEPAS(String String)
	{
		int		Temp1 = 0, Temp2 = 0, Temp3 = 0, Temp4 = 0, Temp5 = 0, Temp6 = 0, Temp7 = 0, Temp8 = 0, Temp9 = 0, Temp10 = 0, Temp11 = 0, Temp12 = 0, Temp13 = 0, Temp14 = 0, Temp15 = 0, Temp16 = 0;
		int		Total = 0, Modulo = 0, CheckSum = 0;
		boolean	Result = false;
		
		
		// Fewer than sixteen characters make charAt throw; anything after the sixteenth is
		// ignored. There is no digit check, as in CardNumberValidate.
		Temp1 = String.charAt(0) - 0x30;
		Temp2 = String.charAt(1) - 0x30;
		Temp3 = String.charAt(2) - 0x30;
		Temp4 = String.charAt(3) - 0x30;
		Temp5 = String.charAt(4) - 0x30;
		Temp6 = String.charAt(5) - 0x30;
		Temp7 = String.charAt(6) - 0x30;
		Temp8 = String.charAt(7) - 0x30;
		Temp9 = String.charAt(8) - 0x30;
		Temp10 = String.charAt(9) - 0x30;
		Temp11 = String.charAt(10) - 0x30;
		Temp12 = String.charAt(11) - 0x30;
		Temp13 = String.charAt(12) - 0x30;
		Temp14 = String.charAt(13) - 0x30;
		Temp15 = String.charAt(14) - 0x30;
		Temp16 = String.charAt(15) - 0x30;
		
		Total = (2 * Temp1) + (9 * Temp2) + (8 * Temp3) + (7 * Temp4) + (6 * Temp5) + (5 * Temp6) + (4 * Temp7) + (3 * Temp8) + (2 * Temp9) + (9 * Temp10) + (8 * Temp11) + (7 * Temp12) + (6 * Temp13) + (5 * Temp14) + (4 * Temp15);
		Modulo = Total % 11;
		
		// A remainder of 10 cannot be a single digit, so it maps to 0, the same as a remainder of
		// 0. For example, "5000000000000000" has total 10, remainder 10, check 0, and passes.
		if (Modulo == 10)
		{
			CheckSum = 0;
		}
		else
		{
			CheckSum = Modulo;
		}
		if (CheckSum == Temp16)
		{
			Result = true;
		}
		else
		{
			Result = false;
		}

		return (Result);
	}
	
	
	/**
	 * Writes the low Size bytes of Data into Stream from index 0 in the byte order chosen by
	 * Endian; higher bits of Data are dropped. Stream must hold at least Size bytes. A Size
	 * outside 1 to 4 or an unknown Endian writes nothing.
	 */
	protected void DataToStream(int Endian, int Size, long Data, byte[] Stream)
	{
		switch (Endian)
		{
			// Least significant byte first: 0x12345678 with Size 4 becomes 78 56 34 12.
			case DATA_LITTLE_ENDIAN :
			{
				switch (Size)
				{
					case 1 :
					{
						Stream[0] = (byte) ((Data) & (0x000000ff));
						break;
					}
					case 2 :
					{
						Stream[0] = (byte) ((Data) & (0x000000ff));
						Stream[1] = (byte) ((Data >> 8) & (0x000000ff));
						break;
					}
					case 3 :
					{
						Stream[0] = (byte) ((Data) & (0x000000ff));
						Stream[1] = (byte) ((Data >> 8) & (0x000000ff));
						Stream[2] = (byte) ((Data >> 16) & (0x000000ff));
						break;
					}
					case 4 :
					{
						Stream[0] = (byte) ((Data) & (0x000000ff));
						Stream[1] = (byte) ((Data >> 8) & (0x000000ff));
						Stream[2] = (byte) ((Data >> 16) & (0x000000ff));
						Stream[3] = (byte) ((Data >> 24) & (0x000000ff));
						break;
					}
				}
				break;
			}
			// Most significant byte first: 0x12345678 with Size 4 becomes 12 34 56 78, and with
			// Size 2 it becomes 56 78.
			case DATA_BIG_ENDIAN :
			{
				switch (Size)
				{
					case 1 :
					{
						Stream[0] = (byte) ((Data) & (0x000000ff));
						break;
					}
					case 2 :
					{
						Stream[0] = (byte) ((Data >> 8) & (0x000000ff));
						Stream[1] = (byte) ((Data) & (0x000000ff));
						break;
					}
					case 3 :
					{
						Stream[0] = (byte) ((Data >> 16) & (0x000000ff));
						Stream[1] = (byte) ((Data >> 8) & (0x000000ff));
						Stream[2] = (byte) ((Data) & (0x000000ff));
						break;
					}
					case 4 :
					{
						Stream[0] = (byte) ((Data >> 24) & (0x000000ff));
						Stream[1] = (byte) ((Data >> 16) & (0x000000ff));
						Stream[2] = (byte) ((Data >> 8) & (0x000000ff));
						Stream[3] = (byte) ((Data) & (0x000000ff));
						break;
					}
				}
				break;
			}
		}
	}
	
	/**
	 * Splits a time value into one calendar part by walking the 48-month table
	 * DATETIME_MONTH_DAY_0. For DATETIME_UTC, Time is a seconds count, shifted by
	 * DATETIME_ADJUSTMENT_UTC before days and hours are taken; for DATETIME_EIFS, Time is already
	 * a day count. Both add their offset before the walk, and any other Format returns 0. Each
	 * call repeats the whole walk, whose loop count grows with the day count.
	 */
	protected int DateTimeGet(int Format, int Property, int Time)
	{
		int Return = 0, Day = 0, Month = 0, Year = 0;

		switch (Format)
		{
			case DATETIME_UTC :
			{
				// Whole days in the shifted seconds, plus the UTC day offset.
				Day = (Time + DATETIME_ADJUSTMENT_UTC) / (24 * 60 * 60) + DATETIME_OFFSET_UTC;
				// walk a four-year cycle of month lengths, leap year first
				while (Day >= DATETIME_MONTH_DAY_0[Month])
				{
					// Each pass removes one month's days. If Day reaches the loop as 40, index 0
					// takes 31 and leaves 9, which is below 29, so the loop stops with MONTH 2 and
					// MONTH_DAY 10. A Day of 366 uses up all twelve months of the leap year, which
					// leaves Day 0 at Month 12 with Year 1.
					Day = Day - DATETIME_MONTH_DAY_0[Month];
					Month++;
					// After index 47 the walk starts again at the leap year at index 0. That reset
					// also passes the check below, so the year count carries on across cycles.
					if (Month > 47)
					{
						Month = 0;
					}
					// Year counts every completed run of twelve months since index 0 of the table.
					if (Month % 12 == 0)
					{
						Year++;
					}
				}
				// MONTH and MONTH_DAY are 1-based because Month and Day are 0-based after the
				// walk.
				switch (Property)
				{
					case DATETIME_YEAR :
					{
						Return = Year;
						break;
					}
					case DATETIME_MONTH :
					{
						Return = (Month % 12) + 1;
						break;
					}
					case DATETIME_MONTH_DAY :
					{
						Return = Day + 1;
						break;
					}
					case DATETIME_HOUR :
					{
						// Seconds into the shifted day divided by 3600. For example, Time 3600
						// gives (3600 + 28800) % 86400 / 3600 = 9.
						Return = (Time + DATETIME_ADJUSTMENT_UTC) % (24 * 60 * 60) / (60 * 60);
						break;
					}
					case DATETIME_MINUTE :
					{
						Return = (Time + DATETIME_ADJUSTMENT_UTC) % (60 * 60) / 60;
						break;
					}
					case DATETIME_SECOND :
					{
						Return = (Time + DATETIME_ADJUSTMENT_UTC) % 60;
						break;
					}
				}
				break;
			}
			case DATETIME_EIFS :
			{
				// Time is used as a day count here, so only YEAR, MONTH and MONTH_DAY are
				// answered; HOUR, MINUTE and SECOND yield 0.
				Day = Time + DATETIME_OFFSET_EIFS;
				// walk a four-year cycle of month lengths, leap year first
				while (Day >= DATETIME_MONTH_DAY_0[Month])
				{
					Day = Day - DATETIME_MONTH_DAY_0[Month];
					Month++;
					if (Month > 47)
					{
						Month = 0;
					}
					if (Month % 12 == 0)
					{
						Year++;
					}
				}
				switch (Property)
				{
					case DATETIME_YEAR :
					{
						Return = Year;
						break;
					}
					case DATETIME_MONTH :
					{
						Return = (Month % 12) + 1;
						break;
					}
					case DATETIME_MONTH_DAY :
					{
						Return = Day + 1;
						break;
					}
				}
				break;
			}
		}
		return (Return);
	}
	
	/**
	 * Builds a date or time string from the parts DateTimeGet returns for the same Format and
	 * Time. All six parts are computed before Style is looked at, so each call walks the month
	 * table six times. For DATETIME_EIFS, the hour, minute and second are always 0.
	 */
	protected String DateTimeFormat(int Format, int Style, int Time)
	{
		String String = "";
		int TempDay = DateTimeGet(Format, DATETIME_MONTH_DAY, Time);
		int TempMonth = DateTimeGet(Format, DATETIME_MONTH, Time);
		int TempYear = DateTimeGet(Format, DATETIME_YEAR, Time);
		int TempHour = DateTimeGet(Format, DATETIME_HOUR, Time);
		int TempMinute = DateTimeGet(Format, DATETIME_MINUTE, Time);
		int TempSecond = DateTimeGet(Format, DATETIME_SECOND, Time);
		
		switch (Style)
		{
			// Two-digit day, a three-letter month and the year value with no padding: day 5 of
			// month 3 gives "05 Mar " followed by the year. A month outside 1 to 12 leaves only
			// the day's leading zero, if any.
			case DATETIME_FORMAT_DATE1 :
			{
				if (TempDay < 10)
				{
					String = String + "0";
				}
				switch (TempMonth)
				{
					case 1 :
					{
						String = String + TempDay + " Jan " + TempYear;
						break;
					}
					case 2 :
					{
						String = String + TempDay + " Feb " + TempYear;
						break;
					}
					case 3 :
					{
						String = String + TempDay + " Mar " + TempYear;
						break;
					}
					case 4 :
					{
						String = String + TempDay + " Apr " + TempYear;
						break;
					}
					case 5 :
					{
						String = String + TempDay + " May " + TempYear;
						break;
					}
					case 6 :
					{
						String = String + TempDay + " Jun " + TempYear;
						break;
					}
					case 7 :
					{
						String = String + TempDay + " Jul " + TempYear;
						break;
					}
					case 8 :
					{
						String = String + TempDay + " Aug " + TempYear;
						break;
					}
					case 9 :
					{
						String = String + TempDay + " Sep " + TempYear;
						break;
					}
					case 10 :
					{
						String = String + TempDay + " Oct " + TempYear;
						break;
					}
					case 11 :
					{
						String = String + TempDay + " Nov " + TempYear;
						break;
					}
					case 12 :
					{
						String = String + TempDay + " Dec " + TempYear;
						break;
					}
				}
				break;
			}
			// Only the day is padded, so day 5 of month 3 gives "05/3/" followed by the year.
			case DATETIME_FORMAT_DATE2 :
			{
				if (TempDay < 10)
				{
					String = String + "0";
				}
				String = String + TempDay + "/" + TempMonth + "/" + TempYear;
				break;
			}
			// Day and month are both padded to two digits and joined to the year with no
			// separators: day 5 of month 3 gives "0503" followed by the year.
			case DATETIME_FORMAT_DATE3 :
			{
				if (TempDay < 10)
				{
					String = String + "0";
				}
				String = String + TempDay;
				if (TempMonth < 10)
				{
					String = String + "0";
				}
				String = String + TempMonth;
				String = String + TempYear;
				break;
			}
			// DATE4 returns the empty string it started with, as TIME4 does.
			case DATETIME_FORMAT_DATE4 :
			{
				break;
			}
			// Produces hh:mm:ss with each part padded; with DATETIME_EIFS this is always
			// "00:00:00".
			case DATETIME_FORMAT_TIME1 :
			{
				if (TempHour < 10)
				{
					String = String + "0";
				}
				String = String + TempHour + ":";
				if (TempMinute < 10)
				{
					String = String + "0";
				}
				String = String + TempMinute + ":";
				if (TempSecond < 10)
				{
					String = String + "0";
				}
				String = String + TempSecond;
				break;
			}
			// The same as TIME1 without seconds, for example "09:05".
			case DATETIME_FORMAT_TIME2 :
			{
				if (TempHour < 10)
				{
					String = String + "0";
				}
				String = String + TempHour + ":";
				if (TempMinute < 10)
				{
					String = String + "0";
				}
				String = String + TempMinute;
				break;
			}
			// Produces hhmmss with no separators, for example "090507".
			case DATETIME_FORMAT_TIME3 :
			{
				if (TempHour < 10)
				{
					String = String + "0";
				}
				String = String + TempHour;
				if (TempMinute < 10)
				{
					String = String + "0";
				}
				String = String + TempMinute;
				if (TempSecond < 10)
				{
					String = String + "0";
				}
				String = String + TempSecond;
				break;
			}
			case DATETIME_FORMAT_TIME4 :
			{
				break;
			}
			default :
			{
				String = "";
				break;
			}
		}
		return (String);
	}
	
	/**
	 * Sets the first Size entries of Address to Value. A Size of zero or less changes nothing, and
	 * a Size past the array's length throws ArrayIndexOutOfBoundsException after filling the
	 * entries that exist.
	 */
	protected void MemorySetValue(byte[] Address, int Size, byte Value)
	{
		int Count = 0;

		for (Count = 0; Count < Size; Count++)
		{
			Address[Count] = Value;
		}
	}	
	
	/**
	 * Returns the part of Reference from index Count up to Size as a new array. With Size 10 and
	 * Count 3, the result holds the 7 bytes at indexes 3 to 9.
	 */
	protected byte[] ReferenceGet(byte[] Reference, int Size, int Count)
	{
		byte[] Return;

		// When Count is 0 or larger than Size, the caller's own array comes back rather than a
		// copy, so writes through the result change Reference.
		if ((Size < Count) || (Count == 0))
		{
			Return = Reference;
		}
		else
		{
			// Count equal to Size gives an empty array. A negative Count, or a Size beyond
			// Reference's length, makes System.arraycopy throw IndexOutOfBoundsException.
			Return = new byte[Size - Count];
			System.arraycopy(Reference,Count, Return, 0, Return.length);
		}
		return (Return);
	}
	
	/**
	 * Reads Size bytes from index 0 of Stream as an unsigned number in the given byte order, the
	 * reverse of DataToStream. Masking each byte with 0xff stops sign extension, so {0xFF, 0xFF}
	 * read little-endian gives 65535, not -1. A Size outside 1 to 4 or an unknown Endian returns
	 * 0.
	 */
	protected long StreamToData(int Endian, int Size, byte[] Stream)
	{
		long Data = 0x00000000;

		switch (Endian)
		{
			case DATA_LITTLE_ENDIAN :
			{
				switch (Size)
				{
					case 1 :
					{
						Data = ((0x00000000000000ff & (Stream[0] & 0x000000ff)) & 0x00000000000000ff);
						break;
					}
					case 2 :
					{
						Data = ((0x000000000000ff00 & (((long) (Stream[1] & 0x000000ff)) << 8)) | (0x00000000000000ff & (Stream[0] & 0x000000ff)));
						Data = Data & 0x000000000000ffff;
						break;
					}
					case 3 :
					{
						Data = ((0x0000000000ff0000 & (((long) (Stream[2] & 0x000000ff)) << 16)) | (0x000000000000ff00 & (((long) (Stream[1] & 0x000000ff)) << 8)) | (0x00000000000000ff & (Stream[0] & 0x000000ff)));
						Data = Data & 0x0000000000ffffff;
						break;
					}
					case 4 :
					{
						// 0xff000000 is an int literal, which is negative, so it widens to a long
						// with its upper 32 bits set. The top byte still comes through, and the
						// mask on the next line brings the result back into 0 to 4294967295. For
						// example, 78 56 34 12 read little-endian gives 0x12345678.
						Data = ((0xff000000 & (((long) (Stream[3] & 0x000000ff)) << 24)) | (0x0000000000ff0000 & (((long) (Stream[2] & 0x000000ff)) << 16)) | (0x000000000000ff00 & (((long) (Stream[1] & 0x000000ff)) << 8)) | (0x00000000000000ff & (Stream[0] & 0x000000ff)));
						Data = Data & 0x00000000ffffffffL;
						break;
					}
				}
				break;
			}
			case DATA_BIG_ENDIAN :
			{
				switch (Size)
				{
					case 1 :
					{
						Data = ((0x00000000000000ff & (Stream[0] & 0x000000ff)) & 0x00000000000000ff);
						break;
					}
					case 2 :
					{
						Data = ((0x000000000000ff00 & (((long) (Stream[0] & 0x000000ff)) << 8)) | (0x00000000000000ff & (Stream[1] & 0x000000ff)));
						Data = Data & 0x000000000000ffff;
						break;
					}
					case 3 :
					{
						Data = ((0x0000000000ff0000 & (((long) (Stream[0] & 0x000000ff)) << 16)) | (0x000000000000ff00 & (((long) (Stream[1] & 0x000000ff)) << 8)) | (0x00000000000000ff & (Stream[2] & 0x000000ff)));
						Data = Data & 0x0000000000ffffff;
						break;
					}
					case 4 :
					{
						Data = ((0xff000000 & (((long) (Stream[0] & 0x000000ff)) << 24)) | (0x0000000000ff0000 & (((long) (Stream[1] & 0x000000ff)) << 16)) | (0x000000000000ff00 & (((long) (Stream[2] & 0x000000ff)) << 8)) | (0x00000000000000ff & (Stream[3] & 0x000000ff)));
						Data = Data & 0x00000000ffffffffL;
						break;
					}
				}
				break;
			}
		}
		return (Data);
	}
	
	 /**
	  * Renders bytes as two-digit lowercase hex, each followed by a space, and inserts a line
	  * break before every 21st byte: 25 bytes give 20 entries, a newline, then 5 entries. A Type
	  * of 1 also appends the text to the file printdata writes.
	  */
	 public String bytesToHex(byte[] bytesValue, int Length,int Type) {
		  StringBuffer sb = new StringBuffer();
		   int i = 0;		 
		  // A Length of 0 means the whole array. Any other positive Length renders that many bytes
		  // and throws if it exceeds the array. A negative Length renders nothing.
		  if(Length == 0)                  
		   {    for(int j = 0;j<bytesValue.length;j++)
		    {if(++i > 20){ sb.append("\n");    i = 1;}
		    sb.append(byteToHex(bytesValue[j]));
		    sb.append(" ");
		   }  
		  }
		  else
		  {
		   for(int j = 0;j<Length;j++)
		   {         
		    if(++i > 20){ sb.append("\n");    i = 1;}
		    sb.append(byteToHex(bytesValue[j]));
		    sb.append(" ");
		   }  
		  }  
		   if(Type == 1)
		   {
		    printdata(sb.toString());
		   }          
		      return sb.toString(); 
		 }
		 
		 /**
		  * Masking with 0x0F after the shift discards the sign extension of a negative byte, so
		  * (byte) 0xAB gives "ab" and -1 gives "ff".
		  */
		 public static String byteToHex(byte b) {

		  //二进制转十六进制       
		  //原理：二进制转一个十六进制对应四个二进制，也就是一个字节对应两个十六进制字符
		  char[] Digit = {'0','1','2','3','4','5','6','7','8','9','a','b','c','d','e','f'};
		  //把首字节的前四位二进制计算出来
		  char [] ob = new char[2];            
		  ob[0] = Digit[(b>>4) & 0X0F];
		  //计算低四位二进制
		  ob[1] = Digit[b & 0X0F];
		  String s = new String(ob);
		  return s;
		 }
		  /**
		   * Returns uppercase hex with no separators. Adding 0x100 forces three hex digits, and
		   * substring(1) drops the leading 1, so 0x0A becomes "10a", then "0a", then "0A"; {0x0A,
		   * 0xFF} gives "0AFF".
		   */
		  public static String getHexString(byte[] b) {
		  String result = "";
		  for (int i = 0; i < b.length; i++) {
		   result +=
		    Integer.toString( ( b[i] & 0xff ) + 0x100, 16).substring( 1 );
		  }
		  return result.toUpperCase();//转换成大写字母。
		}
		 
		   /**
		    * Each call opens the fixed file in append mode, writes Message and a line break, then
		    * closes the file. An IOException from opening or closing is caught and dropped, and
		    * PrintStream does not throw on write errors, so the caller never learns whether the
		    * line was written.
		    */
		   public void printdata(String Message)
		   {
		        try
		        {
		            FileOutputStream fout = new FileOutputStream("C:\\Data.txt",true);
		            PrintStream pOut = new PrintStream(fout);
		            pOut.println(Message);
		            fout.close();
		        }
		        catch(IOException e) { }
		    }
		   
		   /**
		    * Turns each pair of hex characters into one byte, in either letter case: "0A1f" gives
		    * {0x0A, 0x1F}. An odd length makes the last pair's charAt(i + 1) throw
		    * StringIndexOutOfBoundsException.
		    */
		   public byte[] hexStringToByteArray(String s) {
			    int len = s.length();
			    byte[] data = new byte[len / 2];
			    for (int i = 0; i < len; i+=2) {
			        data[i/2] = (byte) ((Character.digit(s.charAt(i), 16) << 4)
			                             + Character.digit(s.charAt(i+1), 16));
			    }
			    return data;
			}
		   
		   /**
		    * SelectionType starts at 0 until set. These accessors only store and return the value,
		    * with no range check.
		    */
		   public void SelectionTypeSet(int Value)
		   {
			   SelectionType = Value;
		   }

		   public int SelectionTypeGet()
		   {
			   return SelectionType;
		   }	
		   
		   /**
		    * CardType is null until CardTypeSet is called.
		    */
		   public void CardTypeSet(String Value)
		   {
			   CardType = Value;
		   }

		   public String CardTypeGet()
		   {
			   return CardType;
		   }
		   /**
		    * loginStatus starts at 0, which equals LOGIN_ACTION_STATUS and STATE_ENTRY, until
		    * SetLoginStatus stores another value.
		    */
		   int GetLoginStatus()
		   {
			   return loginStatus;
		   }
		   void SetLoginStatus(int value)
		   {
			   loginStatus = value;			   
		   }

	/**
	 * The host of the library's servers: the system property talritix.host when it is set, else the address
	 * the code names.
	 */
	public static String serverHost(String address)
	{
		// System.getProperty returns the second argument only when the property is absent, so a
		// null address yields null when the property is not set.
		return System.getProperty("talritix.host", address);
	}
}
