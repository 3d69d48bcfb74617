package com.dalsaza.mgglib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * Starts a QR payment from the card: ScanPaymentActivity with the payment's details.
 */
public class MGGPayment {

	/** The taps a payment allows, counted down by ScanPaymentActivity on each retap. */
	static final String TAP_COUNT = "5";

	private final Context context;

	public MGGPayment(Context context) {
		this.context = context;
	}

	public void payment(String merchantID, String merchantName, String transactionID, String amount,
			String subMerchantID, Boolean summary, String packageName, String paymentType) throws Exception {
		Intent intent = new Intent(context, ScanPaymentActivity.class);
		intent.putExtra("merchantID", merchantID);
		intent.putExtra("merchantName", merchantName);
		intent.putExtra("transactionID", transactionID);
		intent.putExtra("amount", amount);
		intent.putExtra("summary", summary != null && summary);
		intent.putExtra("packageName", packageName);
		intent.putExtra("paymentType", paymentType);
		intent.putExtra("tapcounter", TAP_COUNT);
		// ScanPaymentActivity only hands the token back to LoadingActivity; of what the caller gives, the
		// sub-merchant id is the one value it takes under no name of its own, so it goes on as the token.
		intent.putExtra("token", subMerchantID);
		// The scanned code is not among payment()'s parameters: the screen that scanned it, the Context handed in,
		// carries it in its intent as "jwt".
		if (context instanceof Activity) {
			intent.putExtra("jwt", ((Activity) context).getIntent().getStringExtra("jwt"));
		} else {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}
}
