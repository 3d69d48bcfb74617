/*
 * Keeps receipt uploads that could not be sent in one SQLite table, one row per ReceiptRequest, so
 * they can be listed and resent later. Each method opens the database, does one insert, query or
 * delete, and closes the helper before returning, so no connection is held between calls.
 */
package com.evlabex.talritix.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.evlabex.talritix.model.ReceiptRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * Receipt uploads still to be sent.
 */
public class DBHelper extends SQLiteOpenHelper {
	private static final String TABLE = "receipt_request";

	public DBHelper(Context context) {
		// onCreate runs only when the database file does not exist yet; onUpgrade runs only when
		// this version number is raised.
		super(context, "evlabex.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// SQLite assigns id on insert. The column order here is the order behind the indexes 0-7
		// that getAllReceiptRequest reads.
		db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, card_no TEXT, order_no TEXT,"
				+ " merchant_ref_no TEXT, amount TEXT, receipt_data TEXT, status_code TEXT, status_desc TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public void addReceiptRequest(ReceiptRequest request) {
		ContentValues values = new ContentValues();
		values.put("card_no", request.cardNo);
		values.put("order_no", request.orderNo);
		values.put("merchant_ref_no", request.merchantRefNo);
		values.put("amount", request.amount);
		values.put("receipt_data", request.receiptData);
		values.put("status_code", request.statusCode);
		values.put("status_desc", request.statusDesc);
		// The request's id field is not written, and the row id that insert returns is not stored
		// back into the object.
		getWritableDatabase().insert(TABLE, null, values);
		close();
	}

	public List<ReceiptRequest> getAllReceiptRequest() {
		List<ReceiptRequest> list = new ArrayList<ReceiptRequest>();
		// The null projection returns every column in CREATE TABLE order, and rows come oldest id
		// first; an empty table gives an empty list.
		Cursor cursor = getReadableDatabase().query(TABLE, null, null, null, null, null, "id");
		while (cursor.moveToNext()) {
			ReceiptRequest request = new ReceiptRequest();
			request.id = cursor.getLong(0);
			request.cardNo = cursor.getString(1);
			request.orderNo = cursor.getString(2);
			request.merchantRefNo = cursor.getString(3);
			request.amount = cursor.getString(4);
			request.receiptData = cursor.getString(5);
			request.statusCode = cursor.getString(6);
			request.statusDesc = cursor.getString(7);
			list.add(request);
		}
		// The cursor is closed before the helper that owns the database.
		cursor.close();
		close();
		return list;
	}

	public void deleteReceiptRequest(long id) {
		// id is the primary key, so this removes at most one row; an id that is not stored deletes
		// nothing.
		getWritableDatabase().delete(TABLE, "id = ?", new String[] { String.valueOf(id) });
		close();
	}
}
