/*
 * Relays a finished payment's outcome to the host app. It reads the extras from the intent that
 * started this screen and copies them under the names the rtn screen reads. It then starts that
 * screen by class name and closes itself.
 */
package com.dalsaza.mgglib;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Hands ScanPaymentActivity's outcome back to the host app's rtn screen (packageName + ".rtn"), under the names
 * rtn reads.
 */
public class LoadingActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loading);
		Intent outcome = getIntent();
		Intent intent = new Intent();
		// The target class is the caller-supplied packageName extra plus ".rtn"; a null
		// packageName gives the class name "null.rtn".
		intent.setClassName(this, outcome.getStringExtra("packageName") + ".rtn");
		// statusCode is passed on as MGGStatus and returnABLTXn as MGGtxnID; the two amounts and
		// transactionID keep their names.
		intent.putExtra("MGGStatus", outcome.getStringExtra("statusCode"));
		intent.putExtra("MGGtxnID", outcome.getStringExtra("returnABLTXn"));
		intent.putExtra("finalamount", outcome.getStringExtra("finalamount"));
		intent.putExtra("originalamount", outcome.getStringExtra("originalamount"));
		intent.putExtra("transactionID", outcome.getStringExtra("transactionID"));
		startActivity(intent);
		// Finishing here keeps this loading layout from staying in the back stack behind rtn.
		finish();
	}
}
