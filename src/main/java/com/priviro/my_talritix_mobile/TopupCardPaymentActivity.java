/*
 * Collects card number, type, expiry and CVV for a top-up, checks them, and opens
 * TopupCardPaymentDetailsActivity with the extras this screen was started with. onCreate reads
 * those extras, sets up NFC foreground dispatch and attaches the listeners. The expiry button
 * opens a month/year picker, and the chosen date is written back onto the button as MM/YY. The
 * continue button later reads that button text as the expiry value. When the test spinner reads
 * "Enable Checking", the field checks and CreditCardValidator must all pass before card details
 * are forwarded; any other choice forwards the extras with no card details.
 */
package com.priviro.my_talritix_mobile;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.NfcAdapter;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.lang.reflect.Field;
import java.util.Calendar;

public class TopupCardPaymentActivity extends Activity{
	/**
	 * Request code shared by showDialog in the date button listener, in updateDate and in
	 * onCreateDialog, so all three refer to the same picker.
	 */
	static final int DATE_DIALOG_ID = 1;
	private String ccEditText;
	private String cvvEditText;
	private String et_datePickerText;
	private String ccTypeSpinnerText;
	private String ccTestSpinnerText;

	private TextView ccEdit;
	private Button et_datePicker;
	private TextView cvvEdit;
	private TextView payTitleEdit;

	private Button continue_payment_button;

	private String TopupAmount;
	private String PurseBal;
	private String Can;
	private String LOGTAG = "ASD";

	private String userField1;
	private String NRIC;
	private String InitialPaymentLinks;
	
	/**
	 * Reused on every successful submit and filled in a fixed order: number, card type code,
	 * expiry month, expiry year, CVV.
	 */
	private String[] ccArray = new String[5];
	private Spinner ccTypeSpinner;
	private Spinner ccTestSpinner;
	private Button etPickADate;
	private int mYear;
	private int mMonth;
	private int mDay;
	private String Recurring;
	private String reCurrent;
	private NfcAdapter nfcAdapter;
	private PendingIntent pendingIntent;
	private IntentFilter[] intentFilterArray;
	private String[][] techListsArray;
	
	@Override
	protected void onPause(){
		super.onPause();
		// The adapter is null on devices without NFC, so dispatch is only switched off when it
		// exists.
		if (nfcAdapter != null) {
			nfcAdapter.disableForegroundDispatch(this);
		}
	}
	
	@Override
	protected void onResume(){
		super.onResume();
        // Enables foreground dispatch only while the activity is resumed, matching the disable
        // call in onPause.
        if (nfcAdapter != null) {
            nfcAdapter.enableForegroundDispatch(this, pendingIntent, intentFilterArray, techListsArray);
        }
	}
	
	
	/**
	 * Only the length is checked here: an empty number and any length other than 16 each give
	 * their own toast and return false.
	 */
	public boolean validateCC(String CC){
		boolean continue_bool = true;
		if(CC.length()==0){Log.i(CC,CC);
			showToast("Credit Card Number is required.");
			Log.i(LOGTAG,"NO cc");
			continue_bool = false;
		}else if(CC.length()!=16){
			showToast("Credit Card Number is invalid.");
			Log.i(LOGTAG,"INVALID cc");
			continue_bool = false;
		}

		return continue_bool;
	}
	/**
	 * Returns false only when the selection is the exact text "Mastercard/Visa"; any other spinner
	 * text passes.
	 */
	public boolean validateCCType(String CC){
		boolean continue_bool = true;
		if((CC.equals("Mastercard/Visa"))){
			showToast("Credit Card Type is required.");
			Log.i(LOGTAG,"NO Cc Type");
			continue_bool = false;
		}



		return continue_bool;
	}


	public boolean validateCCDate(String CC){
		boolean continue_bool = true;
		// Either an empty string or the text "Select A Date" counts as no expiry chosen.
		if((CC.length()==0)||(CC.equals("Select A Date"))){
			showToast("Credit Card Expiry Date is required.");
			Log.i(LOGTAG,"NO cc Expiry Date");
			continue_bool = false;
		}

		return continue_bool;
	}
	/**
	 * Same pattern as validateCC, but it needs exactly 3 characters.
	 */
	private boolean validateCCCVV(String CC) {
		boolean continue_bool = true;
		if(CC.length()==0){
			showToast("CVV is required.");
			Log.i(LOGTAG,"NO CVV");
			continue_bool = false;
		}else if(CC.length()!=3){
			showToast("CVV is invalid.");
			Log.i(LOGTAG,"INVALID CVV");
			continue_bool = false;
		}

		return continue_bool;
	}

	public void showToast(String msg){
	    // The message is padded with a newline on each side, and the toast is centred on screen.
	    Toast toast = Toast.makeText(getApplicationContext(),
	            "\n"+msg+"\n",
	            Toast.LENGTH_SHORT);
	    toast.setGravity(Gravity.CENTER, 0, 0);
	    toast.show();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.topup_card_payment);
		Intent intentPass = getIntent();

		CreditCardValidator ccv = new CreditCardValidator();
		Recurring = intentPass.getStringExtra("Recurring");
		reCurrent = intentPass.getStringExtra("reCurrent");
		userField1 = intentPass.getStringExtra("userField1");
		TopupAmount = intentPass.getStringExtra("TopupAmount");	
		PurseBal = intentPass.getStringExtra("PurseBal");	
		Can = intentPass.getStringExtra("Can");
		
		nfcAdapter = NfcAdapter.getDefaultAdapter(this);        

        // With FLAG_ACTIVITY_SINGLE_TOP, a discovered tag is delivered to this running activity
        // instead of starting a new copy.
        pendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);

        IntentFilter filter = new IntentFilter(NfcAdapter.ACTION_TECH_DISCOVERED);
        intentFilterArray = new IntentFilter[] {filter};

        // The tech lists come from NfcDispatchInfo, so tag matching here uses the same lists as
        // that class.
        techListsArray = NfcDispatchInfo.techListsArray;		

		NRIC = intentPass.getStringExtra("NRIC");
		InitialPaymentLinks = intentPass.getStringExtra("InitialPaymentLinks");

		etPickADate = (Button)findViewById(R.id.et_datePicker);
		etPickADate.setOnClickListener(new View.OnClickListener(){
			public void onClick(android.view.View arg0) {showDialog(DATE_DIALOG_ID);
			}
		});


		Calendar c = Calendar.getInstance();    
		// Seeds the picker with the current year and month; mDay is not set here.
		mYear = c.get(Calendar.YEAR);
		mMonth = c.get(Calendar.MONTH);


		payTitleEdit = (TextView)findViewById(R.id.payTitleEdit);

		payTitleEdit.setText("Payment Amount: $"+TopupAmount);
		ccEdit = (TextView)findViewById(R.id.ccEditx);
		cvvEdit = (TextView)findViewById(R.id.cvvEdit);
		et_datePicker = (Button)findViewById(R.id.et_datePicker);
		ccTypeSpinner = (Spinner)findViewById(R.id.ccTypeSpinner); 
		ccTestSpinner = (Spinner)findViewById(R.id.ccTestSpinner); 


		/* get views */
		continue_payment_button = (Button)findViewById(R.id.continue_payment_button);     


		continue_payment_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v){				

				ccEditText = ccEdit.getText().toString();
				cvvEditText = cvvEdit.getText().toString();
				et_datePickerText = et_datePicker.getText().toString();
				ccTypeSpinnerText = ccTypeSpinner.getSelectedItem().toString();
				ccTestSpinnerText= ccTestSpinner.getSelectedItem().toString();
				if(ccTestSpinnerText.equals("Enable Checking")){
					// The || chain stops at the first failing check, so the user sees at most one
					// toast per tap.
					if((!validateCC(ccEditText))||(!validateCCType(ccTypeSpinnerText))||(!validateCCDate(et_datePickerText))||(!validateCCCVV(cvvEditText))){

					}else{
						// 9 is the code used for any type other than the three named ones;
						// Mastercard, Visa and Amex map to 0, 1 and 2 for the validator.
						int cardTypex=9;
						if(ccTypeSpinnerText.equals("Mastercard")){
							cardTypex=0;
						}else if(ccTypeSpinnerText.equals("Visa")){
							cardTypex=1;
						}else if(ccTypeSpinnerText.equals("Amex")){
							cardTypex=2;
						}
						if(!ccv.validate(ccEditText,cardTypex)){
							showToast("Credit Card information invalid.");
							Log.i(LOGTAG,"INVALID Cc information");
						}else{
							// The expiry comes from updateDate as MM/YY. For example, "07/27"
							// gives month "07" and, from index 3, year "27".
							String ccMonth = et_datePickerText.substring(0,et_datePickerText.indexOf("/"));
							String ccYear = et_datePickerText.substring(3);
							String ccCardType=null;
							// These codes differ from cardTypex above: here Mastercard is "1" and
							// Visa is "0", with Amex "2" in both.
							if(ccTypeSpinnerText.equals("Mastercard")){
								ccCardType="1";
							}else if(ccTypeSpinnerText.equals("Visa")){
								ccCardType="0";
							}else if(ccTypeSpinnerText.equals("Amex")){
								ccCardType="2";
							}
							ccArray[0]= ccEditText;
							ccArray[1]= ccCardType;
							ccArray[2]= ccMonth;
							ccArray[3]= ccYear;
							ccArray[4]= cvvEditText;
							Intent intent = new Intent(TopupCardPaymentActivity.this,TopupCardPaymentDetailsActivity.class);
							intent.putExtra("TopupAmount",TopupAmount);
							intent.putExtra("PurseBal",PurseBal);
							intent.putExtra("CCDetails",ccArray);
							intent.putExtra("Can",Can);
							intent.putExtra("NRIC",NRIC);
							intent.putExtra("InitialPaymentLinks",InitialPaymentLinks);
							intent.putExtra("userField1",userField1);
							intent.putExtra("Recurring",Recurring);
							intent.putExtra("reCurrent",reCurrent);
							startActivity(intent);
						}
					}
				}else{
					// Skips every check. The test spinner text is sent as "CardVa" in place of
					// CCDetails, and the other extras match the checked path.
					Intent intent = new Intent(TopupCardPaymentActivity.this,TopupCardPaymentDetailsActivity.class);
					intent.putExtra("TopupAmount",TopupAmount);
					intent.putExtra("PurseBal",PurseBal);
					intent.putExtra("Can",Can);
					intent.putExtra("NRIC",NRIC);
					intent.putExtra("CardVa",ccTestSpinnerText);
					intent.putExtra("InitialPaymentLinks",InitialPaymentLinks);
					intent.putExtra("userField1",userField1);
					intent.putExtra("Recurring",Recurring);
					intent.putExtra("reCurrent",reCurrent);
					startActivity(intent);
				}
				
			}

		});

	}
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		// Any id other than DATE_DIALOG_ID returns null, so no dialog is shown.
		switch (id) {
		case DATE_DIALOG_ID:
				dialog=customDatePicker();

		}
		return dialog;
	}

	/**
	 * Stores the picked date in the shared fields and then refreshes the button text through
	 * updateDate.
	 */
	DatePickerDialog.OnDateSetListener mDateSetListner = new DatePickerDialog.OnDateSetListener(){


		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			mYear =year;
			mMonth = monthOfYear;
			mDay = dayOfMonth;
			updateDate();
		}
	};

	protected void updateDate() {
		// DatePicker months run from 0, so one is added and single digits are zero-padded. For
		// example, month 2 in 2027 gives "03/27".
		int localMonth = (mMonth + 1);
		String monthString;
		monthString = localMonth < 10 ? "0"+localMonth
				: Integer.toString(localMonth);
		String localYear = Integer.toString(mYear);
		// Keeps the last two digits of the year, which assumes a four-digit year.
		localYear= localYear.substring(2);
		etPickADate.setText(new StringBuilder().append(monthString).append("/").append(localYear));

		showDialog(DATE_DIALOG_ID);


	}			
	private DatePickerDialog customDatePicker() {

		// Opens at the last stored year, month and day, so reopening the picker shows the previous
		// choice.
		DatePickerDialog dpd = new DatePickerDialog(this, mDateSetListner, mYear, mMonth, mDay);

		Calendar cal = Calendar.getInstance();

		// Clears the time of day so the minimum date is midnight today, which keeps today itself
		// selectable.
		cal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DATE), 0,0,0);
		long time = cal.getTimeInMillis();
		long currentTime = cal.getTimeInMillis();
		dpd.setTitle("");
		// setMinDate through getDatePicker needs API 11 or later; older devices get no lower
		// limit.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) 
		{
			dpd.getDatePicker().setMinDate(time);
		}
		// hide the day column so only month and year can be picked
		try {
			// Searches the dialog's private fields by name for its DatePicker, then that picker's
			// fields for a day widget under either of two names.
			Field[] datePickerDialogFields = dpd.getClass().getDeclaredFields();
			for (Field datePickerDialogField : datePickerDialogFields) {
				if (datePickerDialogField.getName().equals("mDatePicker")) {
					datePickerDialogField.setAccessible(true);
					DatePicker datePicker = (DatePicker) datePickerDialogField.get(dpd);
					Field[] datePickerFields = datePickerDialogField.getType().getDeclaredFields();
					for (Field datePickerField : datePickerFields) {
						if ("mDayPicker".equals(datePickerField.getName())
								|| "mDaySpinner".equals(datePickerField.getName())) {
							datePickerField.setAccessible(true);
							Object dayPicker = new Object();
							dayPicker = datePickerField.get(datePicker);
							((View) dayPicker).setVisibility(View.GONE);
						}

					}
				}

			}
			// Any reflection failure is ignored, so the dialog still opens, with the day column
			// left visible.
			dpd.setTitle("");
		} catch(Exception ex)
		{			                        
		}
		dpd.setTitle("");
		return dpd;    
	}



}
