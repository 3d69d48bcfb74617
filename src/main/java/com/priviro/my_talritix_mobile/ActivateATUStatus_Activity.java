/*
 * Shows the outcome of a card activation, using values passed in the launching Intent, and then
 * returns the user to the card details screen. onCreate reads every extra first. A status of
 * "successful" selects the success layout; any other status selects the failure layout, which
 * shows the CAN and a message chosen from the error string. The back button sends the card fields
 * on to CardDetailsActivity and finishes this screen.
 */
package com.priviro.my_talritix_mobile;

import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.actionbarsherlock.view.MenuItem;
import com.priviro.my_talritix_mobile.db.NFCDateSource;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ActivateATUStatus_Activity extends InactivityDectect {
	String status, errormsg;
	private Button back_button;
	private String canID, expiryDate, cardName, PurseBal, ezReload,
			cardStatus;
	String Can;
	DecimalFormat df = new DecimalFormat("0.00");
	 DateFormat dateFormat = new SimpleDateFormat(  
	                                      "yyyyMMddHHmmssSSS", Locale.ENGLISH);  
	     Date date = new Date(); //Date object
	     /**
	      * Static, so one value is shared by all instances of this activity; each onCreate
	      * overwrites it with the incoming "TransD" extra.
	      */
	     private static String transStrings ="";
	private TextView canid, showerrormsg;
	NFCDateSource datasource;
	ProgressDialog dialog;
	PackageManager pm;
	private ImageButton buttonBack, buttonForward;

	private MenuItem soundMenu;

	private AudioManager mAudioManager;
	private boolean mPhoneIsSilent;
	private String reCurrent;
	private NfcAdapter nfcAdapter;
	private PendingIntent pendingIntent;
	private IntentFilter[] intentFilterArray;
	private String[][] techListsArray;
	private boolean enableTopupButton = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// getExtras() must not be null here, and "Status" must be present, or the equals call
		// below throws a NullPointerException.
		status = getIntent().getExtras().getString("Status"); // get the event
																// type from
																// calling
																// activity
		errormsg = getIntent().getExtras().getString("errorMessage");
		canID = getIntent().getExtras().getString("CanID");
		expiryDate = getIntent().getExtras().getString("ExpiryDate");
		cardName = getIntent().getExtras().getString("cardName");
		PurseBal = getIntent().getExtras().getString("PurseBal");
		ezReload = getIntent().getExtras().getString("ezReload");
		cardStatus = getIntent().getExtras().getString("cardStatus");
		transStrings = getIntent().getExtras().getString("TransD");
		// getBoolean returns false when the key is absent, so the top-up button stays disabled
		// unless the caller sets it.
		enableTopupButton=getIntent().getExtras().getBoolean("enableTopupButton");
		// The comparison is exact and case-sensitive, so for example "Successful" or a missing
		// value other than null takes the failure branch.
		if (status.equals("successful")) {
			setContentView(R.layout.activate_status);

		} else {
			setContentView(R.layout.activate_unsuccess);
			canid = (TextView) findViewById(R.id.can_id);
			canid.setText("CAN ID : " + canID);

			showerrormsg = (TextView) findViewById(R.id.errorCode);
			// Matches ignore case, and any unmatched text falls through to the generic message. A
			// null "errorMessage" throws here, but only on the failure path.
			if (errormsg.equalsIgnoreCase("key retrieval failed"))
				showerrormsg
						.setText("Activation failed! Your application is not found. Please try again.");
			else if (errormsg.equalsIgnoreCase("invalid data"))
				showerrormsg
						.setText("Activation failed! The activation code (ARN) is invalid.");
			else if (errormsg.equalsIgnoreCase("time out"))
				showerrormsg.setText("Transaction is time-out. Please try again.");
			else if (errormsg.equalsIgnoreCase("key verification failed"))
				showerrormsg
						.setText("Activation failed! Please enter the valid activation code (ARN).");
			else if (errormsg.equalsIgnoreCase("service initialization failed"))
				showerrormsg.setText("Activation failed! Please try again.");
			else
				showerrormsg
						.setText("Activation failed! Please try again. If problem persists, please contact EZ-Link Customer Service with this screen capture.");

			TextView mLink = (TextView) findViewById(R.id.link2);
			// The link view is optional, so a layout without R.id.link2 is tolerated.
			if (mLink != null) {
				mLink.setMovementMethod(LinkMovementMethod.getInstance());
			}

		}
		// This runs after either setContentView, so both layouts must define R.id.back_button or
		// the next line throws.
		back_button = (Button) findViewById(R.id.back_button);
		back_button.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				System.out.println("PurseBaltogocardDetail" + PurseBal);
				Intent i = new Intent(ActivateATUStatus_Activity.this,
						CardDetailsActivity.class);
				// Outgoing keys differ from the incoming ones ("CanID" becomes "Can", "cardName"
				// becomes "CardName"), which matches what the next screen reads.
				i.putExtra("Can", canID);
				i.putExtra("CardName", cardName);
				i.putExtra("ExpiryDate", expiryDate);
				i.putExtra("PurseBal", PurseBal);
				i.putExtra("ezReload", ezReload);
				i.putExtra("cardStatus", cardStatus);
				i.putExtra("TransD", transStrings);
				i.putExtra("enableTopupButton", enableTopupButton);
				i.putExtra("fromTap", "Yes");
				startActivity(i);
				// Finishing removes this screen from the back stack, so Back on the card details
				// screen does not return to the activation result.
				finish();

			}

		});		
		
	}

}
