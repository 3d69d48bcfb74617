package com.priviro.my_talritix_mobile;

import org.json.JSONObject;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.lanvaria.mggqrlib.QrScan;

/**
 * Scan QR: a scanner app on the device reads the QR code; its text is a JWT whose claims (merchantID,
 * merchantName, transactionID, amount, subMerchantID, summary, paymentType) start the QR payment through rtn.
 * A code that is no such JWT goes to rtn as an invalid QR code (44100).
 */
public class QrScannerActivity extends Activity {

	static final String SCAN_ACTION = "com.google.zxing.client.android.SCAN";
	private static final int SCAN_REQUEST = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState == null) {
			try {
				startActivityForResult(new Intent(SCAN_ACTION).putExtra("SCAN_MODE", "QR_CODE_MODE"), SCAN_REQUEST);
			} catch (ActivityNotFoundException e) {
				Toast.makeText(this, "Please install a QR code scanner app to scan QR codes.", Toast.LENGTH_LONG).show();
				finish();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode != SCAN_REQUEST || resultCode != RESULT_OK || data == null) {
			finish();
			return;
		}
		String jwt = data.getStringExtra("SCAN_RESULT");
		try {
			JSONObject claims = new JSONObject(QrScan.decryptJwt(jwt));
			// MGGPayment takes the scanned code from this screen's intent.
			getIntent().putExtra("jwt", jwt);
			rtn.init(claims.getString("merchantID"), claims.getString("merchantName"));
			new rtn().payment(claims.getString("transactionID"), claims.getString("amount"),
					claims.optString("subMerchantID"), claims.optBoolean("summary"), this,
					claims.optString("paymentType"));
		} catch (Exception e) {
			Intent intent = new Intent(this, rtn.class);
			intent.putExtra("MGGStatus", "44100");
			startActivity(intent);
		}
		finish();
	}
}
