/*
 * Shows the outcome of a credit-card top-up from string extras of the starting intent (status,
 * amount, time, reference) and, on Done, returns to TapCardActivity and closes itself.
 */
package com.priviro.my_talritix_mobile;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

/**
 * The result of a credit-card top-up (Transstatus Successful or Unsuccessful), with the amount, time and reference;
 * Done leads back to the tap screen.
 */
public class TopupStatusActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.topup_status);
		// Declared final because the Done listener below reads it after onCreate returns.
		final Intent intentPass = getIntent();
		((TextView) findViewById(R.id.topup_status_title)).setText("Top-up " + intentPass.getStringExtra("Transstatus"));
		((TextView) findViewById(R.id.topup_status_amount)).setText("$" + intentPass.getStringExtra("TopupAmount"));
		((TextView) findViewById(R.id.topup_status_datetime)).setText(intentPass.getStringExtra("dateTimeNow"));
		((TextView) findViewById(R.id.topup_status_reference)).setText(intentPass.getStringExtra("userField1"));
		findViewById(R.id.topup_status_done).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(TopupStatusActivity.this, TapCardActivity.class);
				// Passes the showWelcome extra on unchanged; it is null if the starting intent
				// lacked it.
				intent.putExtra("showWelcome", intentPass.getStringExtra("showWelcome"));
				// If TapCardActivity is already in the task, the activities above it are closed
				// instead of another copy being stacked.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			}
		});
	}
}
