/*
 * Defines the schema of the app's local SQLite database and builds it through Android's
 * SQLiteOpenHelper lifecycle. Table and column names are public constants, so other code can build
 * queries with the same names the CREATE statements use. On a fresh install onCreate builds all
 * six tables. When the stored version is lower than DATABASE_VERSION, onUpgrade rebuilds only the
 * messages table, which discards its rows, and adds the version table if it is absent. The other
 * four tables keep their data across the upgrade.
 */
package com.priviro.my_talritix_mobile.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class NFCSQLiteOpenHelper extends SQLiteOpenHelper {

  //your database  
  private static final String LOGTAG = "EZ-Tap_DB_Test";  
  /**
   * The file name is fixed, so changing it makes the helper open a new, empty database instead of
   * upgrading the existing one.
   */
  public static final String DATABASE_NAME = "My_EZ-Link_Mobile_DB_1.0.0.sqlite";  
  /**
   * SQLiteOpenHelper compares this with the version stored in the file: raising it runs onUpgrade
   * once on existing installs at their next open, and installs already at 15 get no upgrade call.
   */
  private static final int DATABASE_VERSION = 15;
  
  //Table name
  public static final String ACCOUNTS_TABLE = "accounts";
  public static final String CARDS_TABLE = "cards";
  public static final String CC_TABLE = "creditcards";
  public static final String CCTRANS_TABLE = "cctransactions";
  public static final String VERSION_TABLE = "version";
  public static final String MESSAGES_TABLE = "messages";
 
  //Columns name for version
  public static final String VERSION_NAME = "name";
   
  //Columns name for accounts 
  public static final String ACCOUNT_EMAIL = "email";   
  /**
   * Several tables reuse the column name "name", but each has its own constant, so code must pick
   * the constant that matches the table it queries.
   */
  public static final String ACCOUNT_NAME = "name";
  public static final String ACCOUNT_HANDPHONE = "handphone";
  public static final String ACCOUNT_DOB = "dateOfBirth";
  public static final String ACCOUNT_LASTUSED = "lastUsed";
  public static final String ACCOUNT_AGREE = "agree";
  public static final String ACCOUNT_GCMID = "gcmid";
  public static final String ACCOUNT_TOKEN = "token";
  
  //Columns name for cards
  public static final String CARD_CANID = "canid";   
  public static final String CARD_NRIC = "nric";   
  public static final String CARD_BAL = "cardBal";
  public static final String CARD_NAME = "name";
  public static final String CARD_STATUS = "cardStatus";
  public static final String CARD_EZRELOAD = "ezReload";
  public static final String CARD_EXPIRYDATE = "expiryDate";
  public static final String CARD_LASTUPDATE = "lastUpdate";
  public static final String CARD_TRANS = "trans";
  
  // Column names for Credit/Debit Cards table
  public static final String CC_RECURRENTID = "recurrentID";   
  /**
   * canid appears in cards, creditcards and cctransactions with no foreign key declared, so rows
   * are linked only by code writing the same text value into each table.
   */
  public static final String CC_CANID = "canid";
  public static final String CC_PARTIALPAN = "partialPAN";   
  public static final String CC_PAYMENTTYPE = "paymentType";
  public static final String CC_CCEXPIRYDATE = "ccExpiryDate";
  public static final String CC_LASTTICK = "lastTick";
  public static final String CC_LASTUSED = "lastUsed";
  
  // Column names for CC Transactions table
  public static final String CCTRANS_LASTUSED = "lastUsed";
  public static final String CCTRANS_CANID = "canid";
  public static final String CCTRANS_SPAREFIELD1 = "sparefield1";
  public static final String CCTRANS_SPAREFIELD2 = "sparefield2";
  public static final String CCTRANS_SPAREFIELD3 = "sparefield3";
  public static final String CCTRANS_SPAREFIELD4 = "sparefield4";
  
  // Column names for Messages table
  public static final String MESSAGE_ID = "message_ID";   
  public static final String MESSAGE_TITLE = "title";   
  public static final String MESSAGE_DATE = "date";   
  public static final String MESSAGE_CAMPAIGNID = "campaignID";   
  public static final String MESSAGE_SOURCES = "sources";   
  
  //SQLite commands
  private static final String VERSION_TABLE_CREATE = "CREATE TABLE " + VERSION_TABLE + " ("  
            + VERSION_NAME + " text primary key not null)";
  
  public static final String ID = "id";  
  
  /**
   * Every column, including date and flag fields, is typed text, so SQLite compares and sorts them
   * as strings rather than as numbers or dates.
   */
  private static final String ACCOUNTS_TABLE_CREATE = "CREATE TABLE " + ACCOUNTS_TABLE + " ("  
            + ACCOUNT_EMAIL + " text primary key not null,"   
            + ACCOUNT_NAME + " text,"  
            + ACCOUNT_HANDPHONE + " text,"  
            + ACCOUNT_DOB + " text,"  
            + ACCOUNT_LASTUSED + " text,"
            + ACCOUNT_AGREE + " text,"
            + ACCOUNT_GCMID + " text,"
            + ACCOUNT_TOKEN + " text)";
  
  /**
   * Cards are keyed by canid, and the balance is stored as text, so any arithmetic on it has to
   * happen after it is read.
   */
  private static final String CARDS_TABLE_CREATE = "CREATE TABLE " + CARDS_TABLE + " ("  
          + CARD_CANID + " text primary key not null,"   
          + CARD_NRIC + " text,"   
          + CARD_BAL + " text,"
          + CARD_NAME + " text,"
          + CARD_STATUS + " text,"
          + CARD_EZRELOAD + " text,"
          + CARD_EXPIRYDATE + " text,"
          + CARD_LASTUPDATE + " text,"
		  + CARD_TRANS + " text)";
  
  /**
   * Credit card rows are keyed by recurrentID; canid here is plain text and may repeat across
   * rows.
   */
  private static final String CC_TABLE_CREATE = "CREATE TABLE " + CC_TABLE + " ("  
          + CC_RECURRENTID + " text primary key not null,"   
          + CC_CANID + " text,"   
          + CC_PARTIALPAN + " text,"
          + CC_PAYMENTTYPE + " text,"
          + CC_CCEXPIRYDATE + " text,"
          + CC_LASTTICK + " text,"
          + CC_LASTUSED + " text)";
  
  private static final String CCTRANS_TABLE_CREATE = "CREATE TABLE " + CCTRANS_TABLE + " ("  
          + CCTRANS_LASTUSED + " text primary key not null,"   
          + CCTRANS_CANID + " text,"   
          + CCTRANS_SPAREFIELD1 + " text,"
          + CCTRANS_SPAREFIELD2 + " text,"
          + CCTRANS_SPAREFIELD3 + " text,"
          + CCTRANS_SPAREFIELD4 + " text)";
  
  /**
   * With AUTOINCREMENT, SQLite does not reuse the id of a deleted row while the table exists.
   */
  private static final String MESSAGES_TABLE_CREATE =
          "CREATE TABLE " + MESSAGES_TABLE + " ("  
          + ID + " integer primary key autoincrement,"  
          + MESSAGE_ID + " text,"   
          + MESSAGE_TITLE + " text,"   
          + MESSAGE_DATE + " text, "
          + MESSAGE_CAMPAIGNID + " text,"
          + MESSAGE_SOURCES + " text)";

  public NFCSQLiteOpenHelper(Context context) {
    // A null CursorFactory selects the default cursor; the database file is opened or created only
    // when a readable or writable database is first requested.
    super(context, DATABASE_NAME, null, DATABASE_VERSION);
  }  
  
  @Override  
  public void onCreate(SQLiteDatabase db) {  
	  // SQLiteOpenHelper runs onCreate inside a transaction, so if any CREATE fails, none of the
	  // tables are kept and onCreate runs again on the next open.
	  db.execSQL(ACCOUNTS_TABLE_CREATE);  
	  db.execSQL(CARDS_TABLE_CREATE);  
	  db.execSQL(CC_TABLE_CREATE);  
	  db.execSQL(CCTRANS_TABLE_CREATE);  
	  db.execSQL(MESSAGES_TABLE_CREATE);  
	  db.execSQL(VERSION_TABLE_CREATE);  
    Log.i(LOGTAG, "Table has been created");
  }  

  @Override  
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {  
	  // The drop must come first because a plain CREATE TABLE fails on an existing table; every
	  // stored message is lost on each upgrade, whatever oldVersion is.
	  db.execSQL("DROP TABLE IF EXISTS " + MESSAGES_TABLE);  
	  db.execSQL(MESSAGES_TABLE_CREATE);  
	  // IF NOT EXISTS lets the upgrade pass both when the version table is missing and when it
	  // already exists; a plain CREATE would throw in the second case and abort the upgrade.
	  db.execSQL(VERSION_TABLE_CREATE.replaceFirst("CREATE TABLE", "CREATE TABLE IF NOT EXISTS"));  
    Log.i(LOGTAG, "Message Table has been created");
    Log.i(LOGTAG, "Version Table has been created");
  }  
  
}  
// Important: In a multithreaded environment (e.g. ContentProvider), 
// remember to call close() on your helper instance when you're done with it.
