/*
 * Keeps the app's local SQLite rows for accounts, cards, CreditCard entries, their transactions,
 * messages and version names, through one SQLiteOpenHelper and one shared database field. Create
 * methods copy a model's getters into ContentValues and insert a row. Find methods copy each
 * cursor row into a new model object. Count methods run SELECT * and return the cursor's row
 * count, and single-value getters read one column from the first matching row. The text flags
 * 'Yes' and 'No' in lastTick and lastUsed mark ticked CreditCard rows and the last-used account.
 * Many readers refetch the field from the helper, but create, find, update and message-delete
 * methods use it as is, so open() or a refetching method must run first.
 */
package com.priviro.my_talritix_mobile.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.priviro.my_talritix_mobile.models.Account;
import com.priviro.my_talritix_mobile.models.Card;
import com.priviro.my_talritix_mobile.models.CreditCard;
import com.priviro.my_talritix_mobile.models.CreditCardTransaction;
import com.priviro.my_talritix_mobile.models.Message;
import com.priviro.my_talritix_mobile.models.Version;

import java.util.ArrayList;
import java.util.List;

/**
 * Each instance builds its own helper, so two instances made from separate contexts do not share
 * the database field or its connection.
 */
public class NFCDateSource {

	/**
	 * Null until open() or a method that calls the helper assigns it. The create, find and update
	 * methods, deleteMessageData and deleteMessageDataAll read it without fetching, so they throw
	 * NullPointerException when called first.
	 */
	SQLiteDatabase database;

	SQLiteOpenHelper dbhelper;

	/**
	 * Only builds the helper. SQLiteOpenHelper opens or creates the database file on the first
	 * getWritableDatabase or getReadableDatabase call, not here.
	 */
	public NFCDateSource(Context context) {
		dbhelper = new NFCSQLiteOpenHelper(context);
	}

	/**
	 * Tag shared by the Log.i calls. create(Message), create(Version) and the two message deletes
	 * log under their own tags instead.
	 */
	public static final String LOGTAG = "EZ-Tap_DB_Test";

	/**
	 * Lists the messages columns in the same order as positions 0 to 5, which getAllMessages reads
	 * from its SELECT * cursor.
	 */
	private static final String[] allColumn4 = { "id", "message_ID", "title",
			"date", "campaignID", "sources" };

	private static final String[] allColumn5 = { "id", "name" };

	/**
	 * On first use, getWritableDatabase also runs the helper's create or upgrade step, so schema
	 * work happens here rather than in the constructor.
	 */
	public void open() {
		Log.i(LOGTAG, "Database opened");
		database = dbhelper.getWritableDatabase();
	}

	/**
	 * Closes the helper's database. The field still refers to that closed object, so open() must
	 * run again before methods that use the field without refetching it.
	 */
	public void close() {
		Log.i(LOGTAG, "Database closed");
		dbhelper.close();
	}

	/**
	 * Copies all eight account fields into one insert without writing an id. insert returns the
	 * new row id, or -1 when the insert fails, and that value is stored on the account, so after a
	 * failed insert the returned account carries -1.
	 */
	public Account create(Account account) {

		ContentValues values = new ContentValues();
		values.put("name", account.getName());
		values.put("handphone", account.getHandphone());
		values.put("email", account.getEmail());
		values.put("dateOfBirth",
				account.getDateOfBirth());
		values.put("lastUsed", account.getLastUsed());
		values.put("agree", account.getAgree());
		values.put("gcmid", account.getGcmid());
		values.put("token", account.getToken());

		long insertid = database.insert("accounts",
				null, values);
		account.setId(insertid);

		return account;
	}

	/**
	 * Unlike create(Account), this discards insert's result. The returned card is the same object
	 * with no row id, and a failed insert is not reported. The model's cardExpiry goes into the
	 * column expiryDate.
	 */
	public Card create(Card card) {
		ContentValues values = new ContentValues();
		values.put("nric", card.getNric());
		values.put("canid", card.getCanid());
		values.put("name", card.getName());
		values.put("cardBal", card.getCardBal());
		values.put("expiryDate", card.getCardExpiry());
		values.put("lastUpdate", card.getLastUpdate());
		values.put("cardStatus", card.getCardStatus());
		values.put("ezReload", card.getEzReload());
		values.put("trans", card.getTrans());

		database.insert("cards", null, values);

		return card;
	}

	/**
	 * Writes one cctransactions row keyed by canid. updateCCTDate later rewrites lastUsed on every
	 * row with that canid, and getCCTransCountByCANID counts them.
	 */
	public CreditCardTransaction create(
			CreditCardTransaction creditcardtransaction) {
		ContentValues values = new ContentValues();

		values.put("canid",
				creditcardtransaction.getCanID());
		values.put("lastUsed",
				creditcardtransaction.getLastUsed());
		values.put("sparefield1",
				creditcardtransaction.getSpareField1());
		values.put("sparefield2",
				creditcardtransaction.getSpareField2());
		values.put("sparefield3",
				creditcardtransaction.getSpareField3());
		values.put("sparefield4",
				creditcardtransaction.getSpareField4());

		database.insert("cctransactions", null, values);

		return creditcardtransaction;
	}

	/**
	 * lastTick and lastUsed are stored exactly as given. The tick queries match only the literal
	 * text 'Yes', so any other value, including 'yes', counts as unticked.
	 */
	public CreditCard create(CreditCard creditcard) {
		ContentValues values = new ContentValues();

		values.put("canid", creditcard.getCanID());
		values.put("partialPAN",
				creditcard.getPartialPAN());
		values.put("recurrentID",
				creditcard.getRecurrentID());
		values.put("paymentType",
				creditcard.getPaymentType());
		values.put("ccExpiryDate",
				creditcard.getCcExpiryDate());
		values.put("lastTick",
				creditcard.getLastTick());
		values.put("lastUsed",
				creditcard.getLastUsed());

		database.insert("creditcards", null, values);

		return creditcard;
	}

	/**
	 * sources is the value that getPromoLastID, getServiceLastID and getServiceAutoLastID filter
	 * on, and it must equal 'promo', 'service' or 'serviceauto' exactly for one of them to see the
	 * row.
	 */
	public Message create(Message message) {

		ContentValues values = new ContentValues();
		values.put("message_ID",
				message.getMessageID());
		values.put("title",
				message.getTitle());
		values.put("date",
				message.getDate());
		values.put("campaignID",
				message.getCampaignID());
		values.put("sources",
				message.getSources());

		database.insert("messages", null, values);
		Log.d("data", "data has been saved" + message.getCampaignID());
		return message;
	}

	/**
	 * Writes only the name column. getVersionCounts counts how many of these rows exist.
	 */
	public Version create(Version version) {

		ContentValues values = new ContentValues();
		values.put("name", version.getName());

		database.insert("version", null, values);
		Log.d("data", "data has been saved" + version.getName());
		return version;
	}

	/**
	 * Columns fetched by the three CreditCard finders. They look up each value by name with
	 * getColumnIndex, so reordering this array does not change which setter gets which value.
	 */
	private static final String[] allColumns3 =

	{ "canid",
			"partialPAN",
			"recurrentID",
			"paymentType",
			"ccExpiryDate",
			"lastTick",
			"lastUsed"

	};

	/**
	 * Returns every creditcards row as a new CreditCard, in the order SQLite returns them. An
	 * error inside the loop is logged and yields the rows copied so far. An error from the query
	 * call itself is outside the try and reaches the caller.
	 */
	public List<CreditCard> findAllCC() {

		List<CreditCard> creditcards = new ArrayList<CreditCard>();

		Cursor cursor = database.query("creditcards",
				allColumns3, null, null, null, null, null);

		try {
			Log.i(LOGTAG, "Returned " + cursor.getCount() + " rows");
			if (cursor.getCount() > 0) {
				// A fresh cursor sits before the first row, so moveToNext both advances to and
				// visits row one without a moveToFirst.
				while (cursor.moveToNext()) {

					CreditCard creditcard = new CreditCard();

					creditcard.setCanID(cursor.getString(cursor
							.getColumnIndex("canid")));
					creditcard
							.setPartialPAN(cursor
									.getString(cursor
											.getColumnIndex("partialPAN")));
					creditcard
							.setRecurrentID(cursor
									.getString(cursor
											.getColumnIndex("recurrentID")));
					creditcard.setPaymentType(cursor.getString(cursor
							.getColumnIndex("paymentType")));
					creditcard
							.setCcExpiryDate(cursor
									.getString(cursor
											.getColumnIndex("ccExpiryDate")));
					creditcard.setLastTick(cursor.getString(cursor
							.getColumnIndex("lastTick")));

					creditcard.setLastUsed(cursor.getString(cursor
							.getColumnIndex("lastUsed")));

					creditcards.add(creditcard);

				}
			}
		} catch (Exception e) {
			// If there is an error getting data into the list
			Log.i(LOGTAG, "List<CreditCard> findAllCC ERROR - " + e.toString());
		} finally {
			cursor.close();
		}

		return creditcards;
	}

	/**
	 * Builds the whole SELECT * result only to read getCount. On a read error it logs and returns
	 * 0, the same as for an empty table.
	 */
	public int getCCCount() {

		int countInt = 0;

		String countQuery = "SELECT * FROM " + "creditcards";

		// Replaces the shared field with the helper's current database. Methods called after this
		// one can then use the field even if open() never ran.
		database = dbhelper.getReadableDatabase();

		Cursor cursor = database.rawQuery(countQuery, null);

		try {

			countInt = cursor.getCount();

			Log.i(LOGTAG, "getCCCount FROM DB" + countInt);

		} catch (Exception e) {

			Log.i(LOGTAG, "getCCCount FROM DB ERROR" + countInt);

		} finally {
			cursor.close();
		}

		return countInt;
	}

	/**
	 * String.valueOf on a null canID gives the text "null", so a null argument counts rows whose
	 * canid is literally "null" rather than failing.
	 */
	public int getCCTransCountByCANID(String canID) {
		int countInt = 0;

		String countQuery = "SELECT * FROM " + "cctransactions"
				+ " WHERE " + "canid" + " = ?";

		database = dbhelper.getReadableDatabase();

		Cursor cursor = database.rawQuery(countQuery,
				new String[] { String.valueOf(canID) });

		try {

			countInt = cursor.getCount();
			cursor.close();

			Log.i(LOGTAG, "getCCTCountByCANID FROM DB " + countInt);

		} catch (Exception e) {

			Log.i(LOGTAG, "getCCTCountByCANID FROM DB ERROR" + countInt);

		} finally {
			cursor.close();
		}

		return countInt;
	}

	/**
	 * Sets lastUsed on every cctransactions row with this canid, not just one. With no matching
	 * row nothing changes and no error is raised.
	 */
	public void updateCCTDate(String canID, String lastUsed) {

		String where = "canid" + " = ?";
		ContentValues values = new ContentValues();

		values.put("lastUsed", lastUsed);
		database.update("cctransactions", values,
				where, new String[] { String.valueOf(canID) });
	}

	/**
	 * Removes every CreditCard row whose recurrentID differs from the given one. Example: with
	 * rows R1, R2 and one NULL recurrentID, passing R1 deletes R2. R1 stays, and the NULL row also
	 * stays because NOT (NULL = 'R1') is NULL, not true.
	 */
	public void deleteCCNOTRecurrentID(String recurrentID) {
		database = dbhelper.getReadableDatabase();

		database.delete("creditcards", "NOT " + "recurrentID"
				+ " = ?", new String[] { String.valueOf(recurrentID) });


		Log.i(LOGTAG, "deleteCCNOTRecurrentID FROM DB " + recurrentID);
	}
	/**
	 * Exact match on recurrentID across all canids. A result of 0 means no row holds it.
	 */
	public int getCCRecurrentIDCount(String recurrentID) {
		int countInt = 0;

		String countQuery = "SELECT * FROM " + "creditcards"
				+ " WHERE " + "recurrentID" + " = ?";

		database = dbhelper.getReadableDatabase();

		Cursor cursor = database.rawQuery(countQuery,
				new String[] { String.valueOf(recurrentID) });

		try {

			countInt = cursor.getCount();

			Log.i(LOGTAG, "getCCRecurrentIDCount FROM DB " + countInt);

		} catch (Exception e) {

			Log.i(LOGTAG, "getCCRecurrentIDCount FROM DB error" + countInt);

		} finally {
			cursor.close();
		}

		return countInt;
	}

	/**
	 * Counts 'Yes' rows across all canids. After setCCLastTickToNo it stays 0 until an update
	 * writes 'Yes' again.
	 */
	public int getCCTickCount() {

		int countInt = 0;

		String countQuery = "SELECT * FROM " + "creditcards"
				+ " WHERE " + "lastTick" + " = 'Yes'";

		database = dbhelper.getReadableDatabase();

		Cursor cursor = database.rawQuery(countQuery, null);

		try {

			countInt = cursor.getCount();

			Log.i(LOGTAG, "getCCTickCount FROM DB" + countInt);

		} catch (Exception e) {

			Log.i(LOGTAG, "getCCTickCount FROM DB ERROR" + e.toString());

		} finally {
			cursor.close();
		}

		return countInt;
	}

	/**
	 * Same row mapping as findAllCC, limited by an inline 'Yes' literal, so the query has no bind
	 * arguments.
	 */
	public List<CreditCard> findAllCCByTick() {
		// Get all ticked credit cards

		List<CreditCard> creditcards = new ArrayList<CreditCard>();

		Cursor cursor = database.query("creditcards",
				allColumns3, "lastTick"
						+ "='Yes'", null, null, null, null);

		try {
			Log.i(LOGTAG, "Returned " + cursor.getCount() + " rows");
			if (cursor.getCount() > 0) {
				while (cursor.moveToNext()) {

					CreditCard creditcard = new CreditCard();

					creditcard.setCanID(cursor.getString(cursor
							.getColumnIndex("canid")));
					creditcard
							.setPartialPAN(cursor
									.getString(cursor
											.getColumnIndex("partialPAN")));
					creditcard
							.setRecurrentID(cursor
									.getString(cursor
											.getColumnIndex("recurrentID")));
					creditcard.setPaymentType(cursor.getString(cursor
							.getColumnIndex("paymentType")));
					creditcard
							.setCcExpiryDate(cursor
									.getString(cursor
											.getColumnIndex("ccExpiryDate")));
					creditcard.setLastTick(cursor.getString(cursor
							.getColumnIndex("lastTick")));

					creditcard.setLastUsed(cursor.getString(cursor
							.getColumnIndex("lastUsed")));

					creditcards.add(creditcard);

				}
			}
		} catch (Exception e) {
			// If there is an error getting data into the list
			Log.i(LOGTAG,
					"List<CreditCard> findAllCCByTick ERROR - " + e.toString());
		} finally {
			cursor.close();
		}

		return creditcards;
	}

	/**
	 * The 'Yes' literal is inline and only canid is bound, so the one-element argument array fills
	 * the single placeholder.
	 */
	public int getCCTickCountByCANID(String canid) {

		int countInt = 0;

		String countQuery = "SELECT * FROM " + "creditcards"
				+ " WHERE " + "lastTick"
				+ " = 'Yes' AND " + "canid" + "=?";

		database = dbhelper.getReadableDatabase();

		Cursor cursor = database.rawQuery(countQuery,
				new String[] { String.valueOf(canid) });

		try {

			countInt = cursor.getCount();

			Log.i(LOGTAG, "getCCTickCountByCANID FROM DB " + countInt);

		} catch (Exception e) {

			Log.i(LOGTAG, "getCCTickCountByCANID FROM DB ERROR" + countInt);

		} finally {
			cursor.close();
		}

		return countInt;
	}

	public int getCCCountByCANID(String canid) {

		int countInt = 0;

		String countQuery = "SELECT * FROM " + "creditcards"
				+ " WHERE " + "canid" + "=?";

		database = dbhelper.getReadableDatabase();

		Cursor cursor = database.rawQuery(countQuery,
				new String[] { String.valueOf(canid) });

		try {

			countInt = cursor.getCount();

			Log.i(LOGTAG, "getCCCountByCANID FROM DB " + countInt);

		} catch (Exception e) {

			Log.i(LOGTAG, "getCCCountByCANID FROM DB ERROR " + countInt);

		} finally {
			cursor.close();
		}

		return countInt;
	}

	/**
	 * Counts rows matching both recurrentID and canid, whatever their lastTick. Arguments bind by
	 * position, so recurrent comes first to fill recurrentID = ? and canid fills the second
	 * placeholder.
	 */
	public int getCCTickCountByCANnRECURRENTID(String canid, String recurrent) {

		int countInt = 0;

		String countQuery = "SELECT * FROM " + "creditcards"
				+ " WHERE " + "recurrentID" + " = ? AND " + "canid"
				+ "=?";

		database = dbhelper.getReadableDatabase();

		Cursor cursor = database.rawQuery(countQuery, new String[] {
				String.valueOf(recurrent), String.valueOf(canid) });

		try {

			countInt = cursor.getCount();

			Log.i(LOGTAG, "getCCTickCountByCANnRECURRENTID FROM DB "
					+ countInt);

		} catch (Exception e) {

			Log.i(LOGTAG, "getCCTickCountByCANnRECURRENTID FROM DB ERROR"
					+ countInt);

		} finally {
			cursor.close();
		}

		return countInt;
	}

	/**
	 * Returns the 'Yes' rows of one canid. A canid with no ticked row, or no rows at all, gives an
	 * empty list.
	 */
	public List<CreditCard> findCCByCANIDandTick(String canid) {
		// Get the ticked credit cards of this card

		List<CreditCard> creditcards = new ArrayList<CreditCard>();

		Cursor cursor = database.query("creditcards",
				allColumns3, "lastTick"
						+ "='Yes' AND "
						+ "canid" + "=?",
				new String[] { String.valueOf(canid) }, null, null, null);

		try {
			Log.i(LOGTAG, "Returned " + cursor.getCount() + " rows");
			if (cursor.getCount() > 0) {
				while (cursor.moveToNext()) {

					CreditCard creditcard = new CreditCard();

					creditcard.setCanID(cursor.getString(cursor
							.getColumnIndex("canid")));
					creditcard
							.setPartialPAN(cursor
									.getString(cursor
											.getColumnIndex("partialPAN")));
					creditcard
							.setRecurrentID(cursor
									.getString(cursor
											.getColumnIndex("recurrentID")));
					creditcard.setPaymentType(cursor.getString(cursor
							.getColumnIndex("paymentType")));
					creditcard
							.setCcExpiryDate(cursor
									.getString(cursor
											.getColumnIndex("ccExpiryDate")));
					creditcard.setLastTick(cursor.getString(cursor
							.getColumnIndex("lastTick")));

					creditcard.setLastUsed(cursor.getString(cursor
							.getColumnIndex("lastUsed")));

					creditcards.add(creditcard);

				}
			}
		} catch (Exception e) {
			// If there is an error getting data into the list
			Log.i(LOGTAG,
					"List<CreditCard> findCCByCANIDandTick ERROR - "
							+ e.toString());
		} finally {
			cursor.close();
		}

		return creditcards;

	}

	/**
	 * Fetched by findAll. Only the first five are copied into Account objects.
	 */
	private static final String[] allColumns = { "name",
			"handphone", "email",
			"dateOfBirth",
			"lastUsed", "agree",
			"gcmid", "token" };

	/**
	 * Accounts come back without id, agree, gcmid or token, although the query fetches the last
	 * three. getConsentVal, getGCMIDVAL and getTokenVal read those from the first row instead.
	 */
	public List<Account> findAll() {
		List<Account> accounts = new ArrayList<Account>();

		Cursor cursor = database.query("accounts",
				allColumns, null, null, null, null, null);

		try {
			Log.i(LOGTAG, "Returned " + cursor.getCount() + " rows");
			if (cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					Account account = new Account();

					account.setName(cursor.getString(cursor
							.getColumnIndex("name")));
					account.setHandphone(cursor.getString(cursor
							.getColumnIndex("handphone")));
					account.setEmail(cursor.getString(cursor
							.getColumnIndex("email")));
					account.setDateOfBirth(cursor
							.getString(cursor
									.getColumnIndex("dateOfBirth")));
					account.setLastUsed(cursor.getString(cursor
							.getColumnIndex("lastUsed")));

					accounts.add(account);

				}
			}
		} catch (Exception e) {
			// If there is an error getting data into the list
			Log.i(LOGTAG, "List<Account> findAll() ERROR - " + e.toString());
		} finally {
			cursor.close();
		}

		return accounts;
	}

	private static final String[] allColumns2 = { "nric",
			"canid", "name",
			"cardBal", "expiryDate",
			"lastUpdate",
			"cardStatus", "ezReload",
			"trans"

	};

	/**
	 * Copies all nine cards columns into each Card. No id is read, and expiryDate goes to
	 * setCardExpiry.
	 */
	public List<Card> findAllCards() {

		List<Card> cards = new ArrayList<Card>();

		Cursor cursor = database.query("cards",
				allColumns2, null, null, null, null, null);

		try {
			Log.i(LOGTAG, "Returned " + cursor.getCount() + " rows");
			if (cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					Card card = new Card();
					card.setNric(cursor.getString(cursor
							.getColumnIndex("nric")));
					card.setCanid(cursor.getString(cursor
							.getColumnIndex("canid")));
					card.setName(cursor.getString(cursor
							.getColumnIndex("name")));
					card.setCardBal(cursor.getString(cursor
							.getColumnIndex("cardBal")));
					card.setCardStatus(cursor.getString(cursor
							.getColumnIndex("cardStatus")));
					card.setEzReload(cursor.getString(cursor
							.getColumnIndex("ezReload")));
					card.setCardExpiry(cursor.getString(cursor
							.getColumnIndex("expiryDate")));
					card.setLastUpdate(cursor.getString(cursor
							.getColumnIndex("lastUpdate")));
					card.setTrans(cursor.getString(cursor
							.getColumnIndex("trans")));

					cards.add(card);

				}
			}
		} catch (Exception e) {
			// If there is an error getting data into the list
			Log.i(LOGTAG, "List<Card> findAllCards() ERROR - " + e.toString());
		} finally {
			cursor.close();
		}

		return cards;
	}

	/**
	 * Same mapping as findAllCards, filtered to one exact nric. There is no ORDER BY, so rows come
	 * back in SQLite's order.
	 */
	public List<Card> findAllCardsByNRIC(String nric) {
		//// Get all cards for this IC

		List<Card> cards = new ArrayList<Card>();

		Cursor cursor = database.query("cards",
				allColumns2, "nric" + "=?",
				new String[] { String.valueOf(nric) }, null, null, null);

		try {
			Log.i(LOGTAG, "Returned " + cursor.getCount() + " rows");
			if (cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					Card card = new Card();
					card.setNric(cursor.getString(cursor
							.getColumnIndex("nric")));
					card.setCanid(cursor.getString(cursor
							.getColumnIndex("canid")));
					card.setName(cursor.getString(cursor
							.getColumnIndex("name")));
					card.setCardBal(cursor.getString(cursor
							.getColumnIndex("cardBal")));
					card.setCardStatus(cursor.getString(cursor
							.getColumnIndex("cardStatus")));
					card.setEzReload(cursor.getString(cursor
							.getColumnIndex("ezReload")));
					card.setCardExpiry(cursor.getString(cursor
							.getColumnIndex("expiryDate")));
					card.setLastUpdate(cursor.getString(cursor
							.getColumnIndex("lastUpdate")));
					card.setTrans(cursor.getString(cursor
							.getColumnIndex("trans")));

					cards.add(card);

				}
			}
		} catch (Exception e) {
			// If there is an error getting data into the list
			Log.i(LOGTAG,
					"List<Card> findAllCardsByNRIC ERROR - " + e.toString());
		} finally {
			cursor.close();
		}

		return cards;
	}

	/**
	 * Reads name from whichever accounts row the cursor returns first, since the query has no
	 * WHERE or ORDER BY. With several accounts this need not be the 'Yes' row. Returns null on an
	 * empty table.
	 */
	public String getAccountName() {

		String countName = null;

		String countQuery = "SELECT * FROM " + "accounts"
				+ ";";

		database = dbhelper.getReadableDatabase();

		Cursor cursor = database.rawQuery(countQuery, null);

		try {
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				countName = cursor.getString(cursor
						.getColumnIndex("name"));

			}

			Log.i(LOGTAG, "getAccountName " + countName);
		} catch (Exception e) {
			Log.i(LOGTAG, "getAccountName ERROR " + countName);

		} finally {
			cursor.close();
		}

		return countName;
	}

	/**
	 * Returns "0" both for an empty accounts table and for a first row whose gcmid is NULL, so
	 * callers cannot tell the two apart. Returns null only if reading throws before that fallback
	 * runs.
	 */
	public String getGCMIDVAL() {

		String countGCMID = null;

		String countQuery = "SELECT * FROM " + "accounts"
				+ ";";

		database = dbhelper.getReadableDatabase();

		Cursor cursor = database.rawQuery(countQuery, null);

		try {

			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
                countGCMID = cursor.getString(cursor
						.getColumnIndex("gcmid"));
			}
			if (countGCMID == null) {countGCMID = "0";}
			
			
			
		} catch (Exception e) {
			Log.i(LOGTAG, "getGCMID ERROR " + countGCMID);
		} finally {
			cursor.close();
		}

		return countGCMID;
	}
	/**
	 * Writes gcmid to every account row with this email. Zero matching rows is not an error and
	 * changes nothing.
	 */
	public void updateGCMIDVAL(String gcmid, String email) {

		String where = "email" + " = ?";
		ContentValues values = new ContentValues();

		values.put("gcmid", gcmid);

		database.update("accounts", values, where,
				new String[] { String.valueOf(email) });
	}
	/**
	 * Returns null both for an empty table and for a NULL token, unlike getGCMIDVAL, which maps
	 * those cases to "0".
	 */
	public String getTokenVal() {

		String countToken = null;

		String countQuery = "SELECT * FROM " + "accounts"
				+ ";";

		database = dbhelper.getReadableDatabase();

		Cursor cursor = database.rawQuery(countQuery, null);

		try {

			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				countToken = cursor.getString(cursor
						.getColumnIndex("token"));

			}
		} catch (Exception e) {

			Log.i(LOGTAG, "getToken ERROR " + countToken);

		} finally {

			cursor.close();
		}

		return countToken;
	}
	/**
	 * Takes the 'promo' message with the highest id and returns its message_ID. "" means no such
	 * message, and null means the read threw.
	 */
	public String getPromoLastID() {
        String countID = null;

        String countQuery = "SELECT * FROM " + "messages" + " WHERE " + "sources" + " = 'promo' ORDER BY " + "id" +" DESC ";
        database = dbhelper.getReadableDatabase();

        Cursor cursor = database.rawQuery(countQuery, null);

        try {

            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                countID = cursor.getString(cursor
                        .getColumnIndex("message_ID"));

            }else{
                countID = "";
            }
        } catch (Exception e) {

            Log.i(LOGTAG, "getToken ERROR " + countID);

        } finally {

            cursor.close();
        }
        return countID;
    }
	/**
	 * 'service' is an exact match, so rows whose sources is 'serviceauto' are not picked up here.
	 * getServiceAutoLastID reads those.
	 */
	public String getServiceLastID() {
		String countID = null;

		String countQuery = "SELECT * FROM " + "messages" + " WHERE " + "sources" + " = 'service' ORDER BY " + "id" +" DESC ";
		database = dbhelper.getReadableDatabase();

		Cursor cursor = database.rawQuery(countQuery, null);

		try {

			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				countID = cursor.getString(cursor
						.getColumnIndex("message_ID"));

			}else{
				countID = "";
			}
		} catch (Exception e) {

			Log.i(LOGTAG, "getToken ERROR " + countID);

		} finally {

			cursor.close();
		}
		return countID;
	}
	public String getServiceAutoLastID() {
		String countID = null;

		String countQuery = "SELECT * FROM " + "messages" + " WHERE " + "sources" + " = 'serviceauto' ORDER BY " + "id" +" DESC ";
		database = dbhelper.getReadableDatabase();

		Cursor cursor = database.rawQuery(countQuery, null);

		try {

			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				countID = cursor.getString(cursor
						.getColumnIndex("message_ID"));

			}else{
				countID = "";
			}
		} catch (Exception e) {

			Log.i(LOGTAG, "getToken ERROR " + countID);

		} finally {

			cursor.close();
		}
		return countID;
	}

	/**
	 * Returns the agree column of the first row as text, or null when there are no accounts.
	 */
	public String getConsentVal() {

		String countName = null;

		String countQuery = "SELECT * FROM " + "accounts"
				+ ";";

		database = dbhelper.getReadableDatabase();

		Cursor cursor = database.rawQuery(countQuery, null);

		try {

			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				countName = cursor.getString(cursor
						.getColumnIndex("agree"));

			}

			Log.i(LOGTAG, "getConsent " + countName);
		} catch (Exception e) {
			Log.i(LOGTAG, "getConsent ERROR " + countName);

		} finally {
			cursor.close();
		}

		return countName;
	}



	/**
	 * Like getAccountName, this reads the first row returned. getAccountLastUsed instead picks the
	 * row flagged 'Yes'.
	 */
	public String getAccountEmail() {

		String countEmail = null;

		String countQuery = "SELECT * FROM " + "accounts"
				+ ";";

		database = dbhelper.getReadableDatabase();

		Cursor cursor = database.rawQuery(countQuery, null);

		try {

			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
                countEmail = cursor.getString(cursor
						.getColumnIndex("email"));

			}

			Log.i(LOGTAG, "getEmail" + countEmail);
		} catch (Exception e) {
			Log.i(LOGTAG, "getEmail ERROR " + countEmail);

		} finally {
			cursor.close();
		}

		return countEmail;
	}

	public String getAccountPhone() {

		String countHandPhone = null;

		String countQuery = "SELECT * FROM " + "accounts"
				+ ";";

		database = dbhelper.getReadableDatabase();

		Cursor cursor = database.rawQuery(countQuery, null);

		try {

			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
                countHandPhone = cursor.getString(cursor
						.getColumnIndex("handphone"));

			}

			Log.i(LOGTAG, "getPhone" + countHandPhone);
		} catch (Exception e) {
			Log.i(LOGTAG, "getPhone ERROR " + countHandPhone);

		} finally {
			cursor.close();
		}

		return countHandPhone;
	}

	/**
	 * There is no row-count check. On an empty table moveToFirst returns false and getString
	 * throws, the catch logs it, and the initial "" is returned.
	 */
	public String getAccountDob() {

		String countDob = "";

		String countQuery = "SELECT * FROM " + "accounts"
				+ ";";

		database = dbhelper.getReadableDatabase();

		Cursor cursor = database.rawQuery(countQuery, null);

		try {

			cursor.moveToFirst();

            countDob = cursor.getString(cursor
					.getColumnIndex("dateOfBirth"));

			Log.i(LOGTAG, "getAccountDob " + countDob);
		} catch (Exception e) {
			Log.i(LOGTAG, "getAccountDob error");
		} finally {
			cursor.close();
		}

		return countDob;
	}

	/**
	 * Both email and dateOfBirth must match. A count above 0 means a stored account has exactly
	 * this pair.
	 */
	public int getAccountCount(String email , String dob) {

		int countInt = 0;

		String countQuery = "SELECT * FROM " + "accounts"
				+ " WHERE " + "email" + " = ? AND " + "dateOfBirth"
				+ " = ?";

		database = dbhelper.getReadableDatabase();

		Cursor cursor = database.rawQuery(countQuery, new String[] {
				String.valueOf(email), String.valueOf(dob) });

		try {

			countInt = cursor.getCount();

			Log.i(LOGTAG, "Rx dob " + email + " email"  + " + count" + countInt);

		} catch (Exception e) {
			Log.i(LOGTAG, "getAccountCount error");
		} finally {
			cursor.close();
		}

		return countInt;
	}
	
	
	/**
	 * Counts 'Yes' rows. After setAccountLastUsedToNo and then updateAccountLastUsedYes for one
	 * email, it equals the number of rows with that email.
	 */
	public int getAccountLastUsedCount() {

		int countInt = 0;

		String countQuery = "SELECT * FROM " + "accounts"
				+ " WHERE " + "lastUsed" + " = 'Yes'";

		database = dbhelper.getReadableDatabase();

		Cursor cursor = database.rawQuery(countQuery, null);

		try {

			countInt = cursor.getCount();

			Log.i(LOGTAG, "Rx GET LAST USED COUNT FROM DB" + countInt);

		} catch (Exception e) {
			Log.i(LOGTAG, "getAccountLastUsedCount error");
		} finally {
			cursor.close();
		}

		return countInt;
	}
	
	/**
	 * Returns the email of the first 'Yes' row, or "" when none exists. trans is set to "" before
	 * the read, and the failed getString on an empty cursor is caught.
	 */
	public String getAccountLastUsed() {

		String trans = null;

		String countQuery = "SELECT " + "email" + " FROM "
				+ "accounts" + " WHERE "
				+ "lastUsed" + " = 'Yes'";

		database = dbhelper.getReadableDatabase();

		Cursor cursor = database.rawQuery(countQuery, null);
		
		try {
			trans = "";
			cursor.moveToFirst();

            trans = cursor.getString(cursor
					.getColumnIndex("email"));

			Log.i(LOGTAG, "Rx GET LAST USED FROM DB" +  trans);
		} catch (Exception e) {
			Log.i(LOGTAG, "getAccountLastUsed error");
		} finally {
			cursor.close();
		}

		return trans;
	}
	

	public int getAccountCounts() {

		int countInt = 0;

		String countQuery = "SELECT * FROM " + "accounts";

		database = dbhelper.getReadableDatabase();

		Cursor cursor = database.rawQuery(countQuery, null);

		try {

			countInt = cursor.getCount();

			Log.i(LOGTAG, "Rx count" + countInt);

		} catch (Exception e) {
			Log.i(LOGTAG, "getAccountCounts error");
		} finally {
			cursor.close();
		}

		return countInt;
	}
    public int getVersionCounts() {

        int countInt = 0;

        String countQuery = "SELECT * FROM " + "version";

        database = dbhelper.getReadableDatabase();

        Cursor cursor = database.rawQuery(countQuery, null);

        try {

            countInt = cursor.getCount();

            Log.i(LOGTAG, "Rx count" + countInt);

        } catch (Exception e) {
            Log.i(LOGTAG, "getVersionCounts error");
        } finally {
            cursor.close();
        }

        return countInt;
    }
	/**
	 * Counts all cards rows. A read error also gives 0, so 0 does not prove the table is empty.
	 */
	public int getCardCounts() {

		int countInt = 0;

		String countQuery = "SELECT * FROM " + "cards"
				+ ";";

		database = dbhelper.getReadableDatabase();

		Cursor cursor = database.rawQuery(countQuery, null);

		try {

			countInt = cursor.getCount();

			Log.i(LOGTAG, "CARDS_TABLE count" + countInt);

		} catch (Exception e) {
			Log.i(LOGTAG, "getCardCounts ERROR");
		} finally {
			cursor.close();
		}

		return countInt;
	}
	
	
	
	public int getAccountsByEmailCcount(String email) {

		int countInt = 0;
		Cursor cursor = null;
		String countQuery = "SELECT * FROM " + "accounts"
				+ " WHERE " + "email"
				+ " = ? COLLATE NOCASE";

		database = dbhelper.getReadableDatabase();

		cursor = database.rawQuery(countQuery, new String[] { email });
		try {

			countInt = cursor.getCount();

			Log.i(LOGTAG, "Rx " + email + " email" + " + count" + countInt);

		} catch (Exception e) {
			Log.i(LOGTAG, "getAccountsByEmailCcount ERROR");
		} finally {
			cursor.close();
		}

		return countInt;
	}

	public int getCardsByNRICCcount(String nric) {

		int countInt = 0;

		String countQuery = "SELECT * FROM " + "cards"
				+ " WHERE " + "nric" + " = ?";

		database = dbhelper.getReadableDatabase();

		Cursor cursor = database.rawQuery(countQuery,
				new String[] { String.valueOf(nric) });

		try {

			countInt = cursor.getCount();
			Log.i(LOGTAG, "Rx card" + nric + " nric + count" + countInt);

		} catch (Exception e) {
			Log.i(LOGTAG, "getCardsByNRICCcount error");
		} finally {
			cursor.close();
		}

		return countInt;
	}

	/**
	 * Matches the name ignoring ASCII case, so 'My Card' counts a row named 'my card'.
	 */
	public int getCardsByCardNameCount(String name) {
		int returncount = 0;

		database = dbhelper.getReadableDatabase();

		Cursor cursor = database.rawQuery("SELECT * FROM "
				+ "cards" + " WHERE "
				+ "name"
				+ " = ? COLLATE NOCASE", new String[] { name });

		try {

			returncount = cursor.getCount();

		} catch (Exception e) {
			Log.i(LOGTAG, "getCardsByCardNameCount ERROR");
		} finally {
			cursor.close();
		}

		return returncount;
	}

	public int getCardsByCANIDCcount(String canid) {

		int countInt = 0;
		String countQuery = "SELECT * FROM " + "cards"
				+ " WHERE " + "canid" + " = ?";

		database = dbhelper.getReadableDatabase();
		Cursor cursor = database.rawQuery(countQuery,
				new String[] { String.valueOf(canid) });
		try {
			Log.i(LOGTAG, "Rx " + canid + " canid + count" + cursor.getCount());
			countInt = cursor.getCount();

		} catch (Exception e) {
			Log.i(LOGTAG, "getCardsByCANIDCcount ERROR");
		} finally {
			cursor.close();
		}
		return countInt;
	}

	/**
	 * Returns the trans text of the first card with this canid, or "" when no card has it.
	 */
	public String getDBTrans(String canid) {

		String trans = "";
		Cursor cursor = null;
		String countQuery = "SELECT " + "trans" + " FROM "
				+ "cards" + " WHERE "
				+ "canid" + " = ?";

		database = dbhelper.getReadableDatabase();
		try {

			cursor = database.rawQuery(countQuery,
					new String[] { String.valueOf(canid) });

			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
                trans = cursor.getString(cursor
						.getColumnIndex("trans"));

			}
		} finally {

			cursor.close();
			Log.i(LOGTAG, "Rx GET TRANS FROM DB");
		}

		return trans;
	}

	public String getCardBal(String canid) {

		String name = "";
		Cursor cursor = null;

		database = dbhelper.getReadableDatabase();
		try {

			// canid is bound directly rather than through String.valueOf, so a null canid fails at
			// bind time instead of matching the text "null".
			cursor = database.rawQuery("SELECT "
					+ "cardBal" + " FROM "
					+ "cards" + " WHERE "
					+ "canid" + "=?",
					new String[] { canid });

			// The method returns "" when no card has this canid. getCardname, getCardLastUsed and
			// getTALRITIXCardLastUsed share this rule.
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
                name = cursor.getString(cursor
						.getColumnIndex("cardBal"));

			}
		} finally {
			cursor.close();
		}

		return name;
	}

	public String getCardname(String canid) {

		String name = "";
		Cursor cursor = null;

		database = dbhelper.getReadableDatabase();
		try {

			cursor = database.rawQuery("SELECT "
					+ "name" + " FROM "
					+ "cards" + " WHERE "
					+ "canid" + "=?",
					new String[] { canid });

			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
                name = cursor.getString(cursor
						.getColumnIndex("name"));

			}
		} finally {
			cursor.close();
		}

		return name;
	}

	// delete card

	public void deleteCard(String canid) {

		// Removes every cards row with this canid. creditcards and cctransactions rows with the
		// same canid are left in place.
		database = dbhelper.getReadableDatabase();

		database.delete("cards",
				"canid" + " = ?",
				new String[] { String.valueOf(canid) });
	}

	// update

	public void updateCard(String canid, String cardname) {

		// Only name changes. Balance, expiry, status and trans are written by updateCardAll.
		String where = "canid" + " = ?";
		ContentValues values = new ContentValues();

		values.put("name", cardname);

		database.update("cards", values, where,
				new String[] { String.valueOf(canid) });
	}

	/**
	 * Writes lastTick on every row with this recurrentID across all canids, unlike
	 * resetCCRecurrent, which also requires the canid.
	 */
	public void updateCCLastTick(String lastTick, String recurrentID) {

		String where = "recurrentID" + " = ?";
		ContentValues values = new ContentValues();

		values.put("lastTick", lastTick);

		database.update("creditcards", values, where,
				new String[] { String.valueOf(recurrentID) });
	}

	/**
	 * A null WHERE clause updates every creditcards row. Calling this before
	 * updateCCLastTick("Yes", id) leaves only the rows with that recurrentID ticked.
	 */
	public void setCCLastTickToNo() {

		ContentValues values = new ContentValues();

		values.put("lastTick", "No");

		database.update("creditcards", values, null, null);
	}
	

	/**
	 * Other rows keep their flag. getAccountLastUsed returns the first 'Yes' row it sees, so
	 * setAccountLastUsedToNo must run first for this email to be the one found.
	 */
	public void updateAccountLastUsedYes(String email) {

		String where = "email" + " = ?";
		ContentValues values = new ContentValues();

		values.put("lastUsed", "Yes");

		database.update("accounts", values, where,
				new String[] { String.valueOf(email) });
	}
	public void updateAccountLastUsedNo(String email) {

		String where = "email" + " = ?";
		ContentValues values = new ContentValues();

		values.put("lastUsed", "No");

		database.update("accounts", values, where,
				new String[] { String.valueOf(email) });
	}

	/**
	 * A null WHERE clause sets every account row to 'No', so getAccountLastUsedCount drops to 0
	 * and getAccountLastUsed returns "".
	 */
	public void setAccountLastUsedToNo() {

		ContentValues values = new ContentValues();

		values.put("lastUsed", "No");

		database.update("accounts", values, null, null);
	}
	
	
	
	
	/**
	 * Rewrites every card field except nric, canid and name on all rows with this canid. A null
	 * argument stores NULL in its column.
	 */
	public void updateCardAll(String canid, String bal, String expiry,
			String lastUpdate, String status, String ezReload, String trans) {

		String where = "canid" + " = ?";
		ContentValues values = new ContentValues();

		values.put("cardBal", bal);
		values.put("expiryDate", expiry);
		values.put("lastUpdate", lastUpdate);
		values.put("cardStatus", status);
		values.put("ezReload", ezReload);
		values.put("trans", trans);

		database.update("cards", values, where,
				new String[] { String.valueOf(canid) });
	}
	
	public void updateName(String name, String email) {

		String where = "email" + " = ?";
		ContentValues values = new ContentValues();

		values.put("name", name);

		database.update("accounts", values, where,
				new String[] { String.valueOf(email) });
	}
	
	/**
	 * email is only the match key and is not rewritten. dateOfBirth, agree and gcmid keep their
	 * stored values.
	 */
	public void updateAll(String handphone, String name, String lastused, String email,
			String token) {

		String where = "email" + " = ?";
		ContentValues values = new ContentValues();

		values.put("handphone", handphone);
		values.put("name", name);
		values.put("lastUsed", lastused);
		values.put("token", token);

		database.update("accounts", values, where,
				new String[] { String.valueOf(email) });
	}
	
	public void updateConsent(String agree, String email) {

		String where = "email" + " = ?";
		ContentValues values = new ContentValues();

		values.put("agree", agree);

		database.update("accounts", values, where,
				new String[] { String.valueOf(email) });
	}
	
	public void updateToken(String token, String email) {

		String where = "email" + " = ?";
		ContentValues values = new ContentValues();

		values.put("token", token);

		database.update("accounts", values, where,
				new String[] { String.valueOf(email) });
	}
	

	/**
	 * The WHERE clause matches the same recurrentid and canid that are written, so this never
	 * moves a row to another pair. Example: for canid C1 and recurrentid R1, only rows already
	 * holding C1 and R1 change, and only their other five columns change. A row holding C1 and R2
	 * is left as it is.
	 */
	public void updateCC(String canid, String pan, String recurrentid,
			String paytype, String expiry, String tick, String lastused) {

		String where = "recurrentID" + " = ? AND " + "canid" + " = ?";
		ContentValues values = new ContentValues();

		values.put("canid", canid);
		values.put("partialPAN", pan);
		values.put("recurrentID", recurrentid);
		values.put("paymentType", paytype);
		values.put("ccExpiryDate", expiry);
		values.put("lastTick", tick);
		values.put("lastUsed", lastused);

		database.update("creditcards", values, where, new String[] {
				String.valueOf(recurrentid), String.valueOf(canid) });
	}

	/**
	 * Only lastTick changes, on rows matching both recurrentID and canid. The tick queries treat
	 * only 'Yes' as set.
	 */
	public void resetCCRecurrent(String canid, String recurrentid, String tick) {

		String where = "recurrentID" + " = ? AND "
				+ "canid" + " = ?";
		ContentValues values = new ContentValues();
		values.put("lastTick", tick);

		database.update("creditcards", values, where, new String[] {
				String.valueOf(recurrentid), String.valueOf(canid) });
	}

	public void updateHP(String handphone, String email) {

		String where = "email" + " = ?";
		ContentValues values = new ContentValues();

		values.put("handphone", handphone);

		database.update("accounts", values, where,
				new String[] { String.valueOf(email) });
	}

	/**
	 * Reads lastUsed from the first accounts row, not from cards. On an empty table the failed
	 * read is caught and "" is returned.
	 */
	public String getCardLastUsedxx() {

		String trans = null;

		String countQuery = "SELECT "
				+ "lastUsed" + " FROM "
				+ "accounts" + ";";

		database = dbhelper.getReadableDatabase();

		Cursor cursor = database.rawQuery(countQuery, null);

		try {
			trans = "";
			cursor.moveToFirst();

            trans = cursor.getString(cursor
					.getColumnIndex("lastUsed"));

		} catch (Exception e) {
			Log.i(LOGTAG, "getCardLastUsedxx ERROR ");
		} finally {
			cursor.close();
		}

		return trans;
	}

	/**
	 * Returns the account's lastUsed text for an exact email match, or "" when no account has that
	 * email.
	 */
	public String getCardLastUsed(String email) {

		String name = "";
		Cursor cursor = null;

		database = dbhelper.getReadableDatabase();
		try {

			cursor = database.rawQuery("SELECT "
					+ "lastUsed" + " FROM "
					+ "accounts" + " WHERE "
					+ "email" + "=?",
					new String[] { email });

			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
                name = cursor.getString(cursor
						.getColumnIndex("lastUsed"));

			}
		} finally {
			cursor.close();
		}
		return name;
	}

	/**
	 * Returns the cards lastUpdate value, the column that updateCardAll rewrites, for the first
	 * card with this canid.
	 */
	public String getTALRITIXCardLastUsed(String canID) {

		String name = "";
		Cursor cursor = null;

		database = dbhelper.getReadableDatabase();
		try {

			cursor = database.rawQuery("SELECT "
					+ "lastUpdate" + " FROM "
					+ "cards" + " WHERE "
					+ "canid" + "=?",
					new String[] { canID });

			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
                name = cursor.getString(cursor
						.getColumnIndex("lastUpdate"));

			}
		} finally {
			cursor.close();
		}
		
		return name;
	}
	/**
	 * Reads every message, latest date first, by column position. The messages table must keep the
	 * order id, message_ID, title, date, campaignID, sources, or every field shifts into the wrong
	 * setter.
	 */
	public ArrayList<Message> getAllMessages() {

		final ArrayList<Message> list = new ArrayList<Message>();

        String countQuery = "SELECT * FROM " + "messages" + " ORDER BY " + "date" + " DESC ";

		database = dbhelper.getReadableDatabase();
		try {
			final Cursor c = database.rawQuery(countQuery, null);
			try {
				// moveToFirst returns false on an empty result, so the do-while body runs only
				// when at least one row exists and an empty table gives an empty list.
				if (c.moveToFirst()) {
					do {
						final Message index = new Message();
						index.setID(c.getString(0));
						index.setMessageID(c.getString(1));
						index.setTitle(c.getString(2));
						index.setDate(c.getString(3));
						index.setCampaignID(c.getString(4));
						index.setSources(c.getString(5));
						list.add(index);
					} while (c.moveToNext());
				}
			} finally {
				// Close errors are swallowed so they cannot replace an exception from the loop or
				// block the return of the list.
				try {
					c.close();
				} catch (final Exception ignore) {
				}
			}
		} finally {
			try {
				// This closes the shared `database` field as well as the cursor, then takes a
				// writable database from the helper again so that methods which read `database`
				// directly, such as create, findAll, the update methods and deleteMessageData,
				// can still be used.
				database.close();
				database = dbhelper.getWritableDatabase();
			} catch (final Exception ignore) {
			}
		}
		return list;
	}

	/**
	 * Deletes only rows where both message_ID and campaignID match. The same message_ID under
	 * another campaignID survives.
	 */
	public void deleteMessageData(String messageID, String idcampaign) {

		ContentValues values = new ContentValues();
		database.delete("messages",
				"message_ID" + " = ? and " + "campaignID" +
                        "=?", new String[] { String.valueOf(messageID),
						String.valueOf(idcampaign) });
		Log.d("Delete Data", "data has been deleted");
	}
	/**
	 * A null WHERE clause deletes every message. Afterwards getPromoLastID, getServiceLastID and
	 * getServiceAutoLastID return "" and getAllMessages returns an empty list.
	 */
	public void deleteMessageDataAll() {

		ContentValues values = new ContentValues();
		database.delete("messages",
				null, null);
		Log.d("Delete Data", "data has been deleted");
	}
}
