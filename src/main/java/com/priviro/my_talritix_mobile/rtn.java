/*
 * Passes a payment request to the MGGPayment library and turns the result it later receives into
 * the next screen. payment records the amount, the app's package and its launcher class in static
 * fields, then calls the library. When the result arrives as Intent extras, onResume reads them,
 * removes the status extra and hands them to returnStatus. returnStatus opens QRPaymentStatus for
 * success, reopens the tap-card activity for one cancel code, and otherwise opens QRPaymentStatus
 * as unsuccessful with a message for each known code. Merchant data and the amount are static, so
 * init must run before payment, and the values stay available to whichever activity instance
 * handles the result.
 */
package com.priviro.my_talritix_mobile;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.widget.Toast;

import com.dalsaza.mgglib.MGGPayment;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class rtn extends Activity {

	/**
	 * Set only by init and null until it runs; being static, the value is shared by every instance
	 * of this activity.
	 */
	public static String merchantID;
	public static String merchantName;
	public String amountDeducted;
	public String mggtxnID;
	static Context context;
	/**
	 * payment fills packageName, className, amountval and payment_type; returnStatus later reads
	 * amountval for the success screen and packageName for the tap-card target.
	 */
	public static String packageName, className, amountval, payment_type;


	/**
	 * Only stores the two values; payment forwards them to the library, so this has to be called
	 * first.
	 */
	public static void init(String merchant_ID, String name) {
		
		merchantID = merchant_ID;
		merchantName = name;

		
	}

	public void payment(String transactionID, String amount, String sub_merchantID, Boolean summary, Context cn_txt,
			String type) throws Exception {
		
		// Kept in a static field because showToast builds its toast from this context.
		context = cn_txt;
		amountval = amount;
		packageName = context.getPackageName();
		
		// The launcher intent of this app's own package, whose component class name is recorded in
		// className.
		Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(packageName);
		className = launchIntent.getComponent().getClassName();
		
		payment_type = type;
		
		MGGPayment pay = new MGGPayment(context);
		
		// The call produces no result here; the status that returnStatus handles comes back later
		// as extras on the Intent that onResume reads.
		pay.payment(merchantID, merchantName, transactionID, amount, sub_merchantID, summary, packageName, payment_type);

	}


	/**
	 * These static balances keep the values of the last result until the next call to returnStatus
	 * overwrites them.
	 */
	public static String finalcardbalance;
	public static String originalbalance;

	public static String mggtxnStatus;
	
	/**
	 * Matches mggStatus by exact string: "20000" gives success, "60005" returns to card tapping,
	 * and anything else is a failure, with an ErrorCode only for the codes listed.
	 */
	public void returnStatus(String mggStatus, String mggtxnID, String finalBalance, String originalBalance) {
		
		mggtxnStatus = mggStatus;
		finalcardbalance = finalBalance;
		originalbalance = originalBalance;

		// English month names whatever the device locale, with a 12-hour hour (hh) and an AM/PM
		// marker (a).
		DateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy, hh:mma", Locale.ENGLISH);
		Date date = new Date();
		String currentDateTime = dateFormat.format(date);
		
		//Payment Successful
		if (mggtxnStatus.equals("20000")) {

			// ReferenceNo is the transactionID field that onResume read from the same Intent, and
			// Amount is the amountval stored by payment.
			Intent i = new Intent(rtn.this, QRPaymentStatus.class);
			i.putExtra("Status", "successful");
			i.putExtra("MerchantName",merchantName);
			i.putExtra("ReferenceNo",transactionID);
			i.putExtra("Amount",amountval);
			i.putExtra("DateTime",currentDateTime);
			startActivity(i);

		// Cancel when card tap
		} else if (mggtxnStatus.equals("60005")) {
			
			
			// Open TapCardActivity, finish current activity
			className = packageName+".TapCardActivity";
			// Overwrites className, which payment had set to the launcher class, with packageName
			// plus ".TapCardActivity", so that activity must live in this app's package.
			Intent it = new Intent(Intent.ACTION_VIEW);
			it.setClassName(getApplicationContext(), className);
			startActivity(it);
			// This is the only branch that finishes this activity, so it does not stay on the back
			// stack behind the tap screen.
			super.finish();
			
		//Payment failed			
		} else {

			// A status that matches none of the codes below, such as "40999", still opens the
			// failure screen, but with Status only and no ErrorCode extra.
			Intent i = new Intent(rtn.this, QRPaymentStatus.class);
			i.putExtra("Status","unsuccessful");

			if (mggtxnStatus.equals("40101")) {
				
				i.putExtra("ErrorCode","Card is disabled. Please use another card.");

			} else if (mggtxnStatus.equals("40102")) {
				
				i.putExtra("ErrorCode","Card has expired. Please use another card.");
				

			} else if (mggtxnStatus.equals("40103")) {
				
				i.putExtra("ErrorCode","Invalid card. Please use another card.");

			} else if (mggtxnStatus.equals("40104")){

				// Codes 40104 and 40105 show the same text, just as 40401 to 40403 do below, so
				// the screen cannot tell them apart.
				i.putExtra("ErrorCode","Unable to read card.");

			} else if (mggtxnStatus.equals("40105")){
				
				i.putExtra("ErrorCode","Unable to read card.");
				

			} else if (mggtxnStatus.equals("40201")) {
				
				i.putExtra("ErrorCode","Card does not have sufficient funds for this transaction. Please use another card.");
				

			} else if (mggtxnStatus.equals("40202")){
				
				i.putExtra("ErrorCode","Card does not have sufficient funds for this transaction. Please use another card.");
				

			} else if (mggtxnStatus.equals("40203")) {
			
				// The $500 cap is part of the message text, so changing the limit means editing
				// this string.
				i.putExtra("ErrorCode","Maximum amount for card balance reached. Card can only store up to a maximum of $500.");

			} else if (mggtxnStatus.equals("40204")){
				
				i.putExtra("ErrorCode","Unable to process transaction. Please check that the payment amount is correct.");
				
				
			} else if (mggtxnStatus.equals("40301")) {
				
				i.putExtra("ErrorCode","Unsupported card. Please retry using an ez-link card");

			} else if (mggtxnStatus.equals("40401")) {
				
				i.putExtra("ErrorCode","Invalid card. Please use another card.");
				

			} else if (mggtxnStatus.equals("40402")) {
				
				i.putExtra("ErrorCode","Invalid card. Please use another card.");
				

			} else if (mggtxnStatus.equals("40403")) {
				
				i.putExtra("ErrorCode","Invalid card. Please use another card.");
				

			} else if (mggtxnStatus.equals("40501")) {
				
				i.putExtra("ErrorCode","Card error. Please use another card.");
				

			} else if (mggtxnStatus.equals("40601")) {
				
				i.putExtra("ErrorCode","Invalid card. Please use another card.");

			} else if (mggtxnStatus.equals("40701")) {
				
				i.putExtra("ErrorCode","No network detected. Check your network settings and try again when network is available.");

			} else if (mggtxnStatus.equals("40702")) {
				
				i.putExtra("ErrorCode","The session has expired. Return to the previous screen and try again.  ");

			} else if (mggtxnStatus.equals("40703")) {
				
				i.putExtra("ErrorCode","Card was removed before completion. Please try again.");
				

			} else if (mggtxnStatus.equals("44100")) {
				
				i.putExtra("ErrorCode","Invalid QR code. Please scan QR code again or request for a new QR code from the website you are purchasing from.");

			} else if (mggtxnStatus.equals("44200")){
				
				i.putExtra("ErrorCode","Unable to connect to server. Please try again later.");

			} else if (mggtxnStatus.equals("60001")){
				
				i.putExtra("ErrorCode","Maximum retries exceeded. QR Code is no longer valid. Please use a new QR Code.");

			} else if (mggtxnStatus.equals("60002")) {
				
				i.putExtra("ErrorCode","Invalid QR code. Please request for a new QR code from the website you are purchasing from.");

			} else if (mggtxnStatus.equals("60003")) {
				
				i.putExtra("ErrorCode","Invalid QR code. Please request for a new QR code from the website you are purchasing from.");
				

			}
			
			// Pass data from one activity, another activity
			startActivity(i);
		
		}
	}

	/**
	 * The message is padded with newlines and shown centred; it relies on the static context that
	 * payment sets.
	 */
	private static void showToast(String msg) {
		 
        final Toast toast = Toast.makeText(context, "\n"+msg + "\n", Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
	}


	/**
	 * These fields hold the extras of the current Intent and are read again on every onResume.
	 */
	private String MGGStatus;

	private String finalamount;

	private String originalamount;
	
	private String MGGtxnID;
	
	private String transactionID;

	@Override
	public void onResume() {
		
		super.onResume();
		
		// Handle data passed back in the intent.
		Intent intent = getIntent();
		
		// getStringExtra returns null for any extra the Intent does not carry.
		MGGtxnID = intent.getStringExtra("MGGtxnID");
		MGGStatus = intent.getStringExtra("MGGStatus");
		finalamount = intent.getStringExtra("finalamount");
		originalamount = intent.getStringExtra("originalamount");
		
		transactionID = intent.getStringExtra("transactionID");

		// Only handle intents that carry a payment status.
		if (MGGStatus != null) {
			// Removing the status from the activity's own Intent means a later resume of the same
			// Intent, for example after coming back from QRPaymentStatus, does not run
			// returnStatus and open the screen again.
			intent.removeExtra("MGGStatus");
			returnStatus(MGGStatus, MGGtxnID, finalamount, originalamount);
		}
		
		
		
		
	}

	/**
	 * These instance fields are evaluated once, when the activity object is built, so
	 * currentDateTime is the creation time; returnStatus formats its own time.
	 */
	DateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy, hh:mma", Locale.ENGLISH);
	Date date = new Date();
	String currentDateTime = dateFormat.format(date);

	/**
	 * Joins the lines without separators, so the input "a\nb" becomes "ab"; on an IOException the
	 * trace is printed and the text read so far is returned.
	 */
	private StringBuilder inputStreamToString(InputStream is) {
		
		BufferedReader rd;
		String line;
		StringBuilder response = new StringBuilder();
		
		InputStreamReader isr = new InputStreamReader(is);
		rd = new BufferedReader(isr);
		try {
			while ((line = rd.readLine()) != null) {
				response.append(line);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return response;
	}
			
		
		

}
