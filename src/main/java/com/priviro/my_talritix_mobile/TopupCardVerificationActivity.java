/*
 * Runs the date-of-birth check that sits between choosing a top-up and entering card payment
 * details. When it is created, it reads the top-up details from the launching intent and starts a
 * background load of the stored date of birth. The forward button joins the three typed day, month
 * and year fields and compares them with that stored value, then passes the details on to the
 * card-details screen. When a result comes back with code 1, and the first payment asked for
 * recurring top-up, a SOAP transaction query fetches the card's recurrent details, which are saved
 * in the local database, and the card-tap screen opens. While resumed, the activity also takes NFC
 * tag dispatches in the foreground, and it keeps a ringer-mode flag that drives the sound menu
 * icon.
 */
package com.priviro.my_talritix_mobile;

import android.app.DatePickerDialog;
import com.priviro.my_talritix_mobile.models.SharedValue;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.nfc.NfcAdapter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.FragmentManager;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.doomonafireball.betterpickers.calendardatepicker.CalendarDatePickerDialog;
import com.talritix.security.EZLEncryption;
import com.priviro.my_talritix_mobile.db.NFCDateSource;
import com.priviro.my_talritix_mobile.models.CreditCard;
import com.priviro.my_talritix_mobile.network.NetworkUtil;
import com.priviro.my_talritix_mobile.ws.FT02Q_InputCommon;
import com.priviro.my_talritix_mobile.ws.FT02Q_InputData;

import java.lang.reflect.Field;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.joda.time.DateTime;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpsTransportSE;

public class TopupCardVerificationActivity extends SherlockFragmentActivity implements CalendarDatePickerDialog.OnDateSetListener{

	/**
	 * Null when the device has no NFC adapter; onResume and onPause both check for that before
	 * enabling or disabling foreground dispatch.
	 */
	private NfcAdapter nfcAdapter;
    private PendingIntent pendingIntent;
    private IntentFilter[] intentFilterArray;
    private String[][] techListsArray;
    private AudioManager mAudioManager;
    /**
     * Set from the ringer mode in onCreate and flipped by toggleSound; the sound icon is chosen
     * from it.
     */
    private boolean mPhoneIsSilent;
    private MenuItem soundMenu;
    DecimalFormat df = new DecimalFormat("0.00");
    DateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.ENGLISH);
	Date date2 = new Date();
	/**
	 * Formatted once, when the activity object is built, as a 17-digit year-to-millisecond stamp,
	 * so every request sent from this instance carries the same dateTime in its header.
	 */
	private String currentDateTime = dateFormat.format(date2);	  
	Calendar myCalendar = Calendar.getInstance();
	
	private ImageButton buttonBack;
	private ImageButton buttonForward;
	private TextView dobNewEdit01;
	private TextView dobNewEdit02;
	private TextView dobNewEdit03;
	private TextView dobEdit;
	
	/**
	 * Filled by the background task started in onCreate and stays null until that task finishes;
	 * the forward button compares the typed date against it.
	 */
	private String DateOfBirth;
	private String dobVal;
	private String dobD;
	private String dobM;
	private String dobY;
	/**
	 * Passed through from the intent; onActivityResult overwrites it from the result, and only the
	 * value "Yes" there, paired with Recurring "No", leads to the recurrent query and save.
	 */
	private String reCurrent;
	private String[] ccArray;
    private String[] ccArray2;
    private String Can;
    private String ExpiryDate;
    private String PurseBal;
    private String cardName;
    private String NRIC;
    private String userField1;
    private String EMsg;
    
    /**
     * "Yes" makes the forward button send the recurrent payment link and card details; any other
     * value sends the initial payment links instead.
     */
    private String Recurring;
    private String TopupAmount;
    private String InitialPaymentLinks;
    private String RecurrentPaymentLink;
    
    private String CardVa; 
    private String PaymentType;
    private String PartialPAN;
    private String CCExpiryDate;
    private String ConvenientFee;
    /**
     * Set by deCCC only when decryption returns zero or less; otherwise it keeps its earlier
     * value.
     */
    private String deRecurrentID;
    private String RecurrentID;
    /**
     * Stays null until callRecurrentWS gets a response; onPostExecute uses null and "20000" to
     * choose which toast to show.
     */
    private String ResponseCode;
    
    private TextView editText1;
   
    private static final String SOAP_ACTION = "http://tempuri.org/FT02Q_QueryTransaction";
	private static final String METHOD_NAME = "FT02Q_QueryTransaction";
	private static final String NAMESPACE = "http://tempuri.org/";
	private static final String URL = SharedValue.host("203.0.113.10");
	/**
	 * Service path on the host, given to the HTTPS transport together with port 443.
	 */
	private static final String fIlex = "/WebServices/FTS/WSOFTS/WSOFTS.asmx";
	/**
	 * Reassigned and opened by each database method below, then closed before that method returns,
	 * so no connection stays open between calls.
	 */
	NFCDateSource datasource;
	 
	public void goInfo()
	 {
		  Intent intentPass = new Intent(this, InformationActivity.class);
		  startActivity(intentPass);
	 }

	 @Override
	 public boolean onCreateOptionsMenu(Menu menu) 
	 {

		 getSupportMenuInflater().inflate(R.menu.not_home_actions, menu);
		 return super.onCreateOptionsMenu(menu);
	 }
	 
	 /**
	  * Picks the muted or normal volume icon from mPhoneIsSilent without changing the ringer.
	  */
	 private void checkSound() 
	 {
			if (mPhoneIsSilent) 
			{
				soundMenu.setIcon(R.drawable.ic_action_volume_muted);
			} 
			else 
			{
				soundMenu.setIcon(R.drawable.ic_action_volume_on);
			}
	 }
	 
	/**
	 * Flips the ringer between normal and silent, and keeps the icon and the flag in step with it,
	 * so the next call goes the other way.
	 */
	private void toggleSound() 
	{
		if(mPhoneIsSilent) 
		{
			// turn on
			mAudioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
			soundMenu.setIcon(R.drawable.ic_action_volume_on);
			mPhoneIsSilent = false;
		} 
		else 
		{
			// turn off
			mAudioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
			soundMenu.setIcon(R.drawable.ic_action_volume_muted);
			mPhoneIsSilent = true;
		}
		
		toggleUi();
	}

	 @Override
	 public boolean onOptionsItemSelected(MenuItem item) {

		 // Items handled here return true; any other item is passed to the superclass, whose
		 // return value is used instead.
		 boolean result = true;
	   
	   switch (item.getItemId()) {
		   case R.id.action_home: // Go back to the home screen
			   Intent intent = new Intent(this, HomeActivity.class);
			   startActivity(intent);
			   // Finishing after starting home drops this screen from the back stack, unlike the
			   // other menu targets, which leave it open.
			   finish();
			   break;
		   case R.id.action_information:
				goInfo();
				break;
			case R.id.action_setting:
				Intent intentx = new Intent(this, SettingActivity.class);
				startActivity(intentx);
				break;
			case R.id.action_message:
				Intent intentyy = new Intent(this, MessageListValueActivity.class);
				startActivity(intentyy);
				break;	
			case R.id.action_qr:
				Intent intentzz = new Intent(this, QrScannerActivity.class);
				startActivity(intentzz);
				break;	
				
		   default:
			   result = super.onOptionsItemSelected(item);
			   break;        
	   		}

		   	return result;
		   	
	 }
	 
	 private void checkIfPhoneIsSilent() 
	 {
		 // Only RINGER_MODE_SILENT counts as silent; vibrate mode leaves the flag false.
		 int ringermode = mAudioManager.getRingerMode();
		 if (ringermode == AudioManager.RINGER_MODE_SILENT) 
		 {
			 mPhoneIsSilent = true;
		 } 
		 else 
		 {
			 mPhoneIsSilent = false;
	    }
	 }
	 
	 private void toggleUi() 
	 {
	 }

	/**
	 * Callback from the calendar picker that was opened by tapping dobEdit; the month argument is
	 * zero-based. Example: year 1990, month 2, day 5 gives dobD "05", dobM "03", dobY "1990", so
	 * dobVal is "05031990", which is then reformatted.
	 */
	@Override
	public void onDateSet(CalendarDatePickerDialog dialog, int year, int month, int day) {
		
		dobEdit = (TextView) findViewById(R.id.dobEdit);

		dobD = String.format("%02d", day);
		dobM = String.format("%02d", (month + 1));
		dobY = new StringBuilder().append(year).toString();
		
		dobVal = new StringBuilder().append(dobD).append(dobM).append(dobY).toString();
		
		
		SimpleDateFormat dffrom = new SimpleDateFormat("ddMMyyyy", Locale.ENGLISH);
		// Four or more M letters produce the full English month name, so "05031990" becomes "05
		// March 1990"; if parsing fails, dobVal keeps the raw digits.
		SimpleDateFormat dfto = new SimpleDateFormat("dd MMMMMMMMM yyyy", Locale.ENGLISH);
		  try {
			dobVal = dfto.format(dffrom.parse(dobVal));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		dobEdit.setText(dobVal);
		
	}
	

	@Override
	protected void onPause() {
		super.onPause();
		// Android requires foreground dispatch to be disabled before the activity pauses, so this
		// pairs with the enable call in onResume.
		if (nfcAdapter != null) {
			nfcAdapter.disableForegroundDispatch(this);
		}

	}
	
	@Override
	protected void onResume() 
	{
		  super.onResume();
		  // Rebuilds the options menu each time the activity comes back.
		  invalidateOptionsMenu();

		  // We are resumed, so we should be the primary receiver, set ourselves up for dispatch
		  if (nfcAdapter != null) {
			  // While this screen is in front, tags matching the filter and tech lists are
			  // delivered to it through pendingIntent rather than to other apps.
			  nfcAdapter.enableForegroundDispatch(this, pendingIntent, intentFilterArray, techListsArray);
		  }
	
	}
	
	/**
	 * Opens the local database, reads the account date of birth and closes it again; onCreate
	 * calls it from a background thread.
	 */
	public String getDob() 
	{
		datasource = new NFCDateSource(this);
		datasource.open();
		String dob = datasource.getAccountDob();
		datasource.close();
		return dob;
	}
	
	/**
	 * Posts to the UI thread, so it can be called from background code; it pads the toast's first
	 * child text view by 20 and sets its text size to 16.
	 */
	public void showToastLong(final String msg) 
	{
		runOnUiThread(new Runnable() 
		{
			  @Override
			  public void run() 
			  {
			    	Toast toast = Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG);
					TextView toastTV = (TextView)((LinearLayout) toast.getView()).getChildAt(0);
					toastTV.setPadding(20, 20, 20, 20);
					toastTV.setTextSize(16);
					toast.show();
			  }
		});
	}
	
	/**
	 * Same as showToastLong but with the short duration.
	 */
	public void showToastShort(final String msg) 
	{
		runOnUiThread(new Runnable() 
		{
			  @Override
			  public void run() 
			  {
				Toast toast = Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT);
				LinearLayout toastLayout = (LinearLayout) toast.getView();
				TextView toastTV = (TextView) toastLayout.getChildAt(0);
				toastTV.setPadding(20, 20, 20, 20);
				toastTV.setTextSize(16);
				toast.show();
			  }
		});
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		
		
		super.onCreate(savedInstanceState);
		
		// Forces English for the default locale and for the resources, so month names and formats
		// below come out in English whatever the device setting.
		String languageToLoad  = "en"; // your language
 	    Locale locale = new Locale(languageToLoad); 
 	    Locale.setDefault(locale);
 	    Configuration configx = new Configuration();
 	    configx.locale = locale;
 	    getBaseContext().getResources().updateConfiguration(configx, getBaseContext().getResources().getDisplayMetrics());

		setContentView(R.layout.topup_card_verification);
		
		Intent intentPass;
	    intentPass = getIntent();
	    
	    nfcAdapter = NfcAdapter.getDefaultAdapter(this);
	    // FLAG_ACTIVITY_SINGLE_TOP sends tag intents back to this running instance instead of
	    // stacking a new copy.
	    pendingIntent = PendingIntent.getActivity(this,
	            0, new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);

	    // Setup an intent filter for NFC tech discovery dispatches
	    IntentFilter ndef = new IntentFilter(NfcAdapter.ACTION_TECH_DISCOVERED);
	    intentFilterArray = new IntentFilter[] {
	            ndef,
	    };
	    
	    // Shares the tech lists defined in NfcDispatchInfo, so this screen matches the same tag
	    // technologies as the other screens that use it.
	    techListsArray = NfcDispatchInfo.techListsArray;
		
		mAudioManager = (AudioManager)getSystemService(AUDIO_SERVICE);
		checkIfPhoneIsSilent();
		
		// Force the overflow menu even on devices with a hardware menu key
		try 
	    { 
		    ViewConfiguration config = ViewConfiguration.get(this); 
		    Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey"); 
		    if(menuKeyField != null) 
		    { 
		        menuKeyField.setAccessible(true); 
		        // Any failure in this reflective change is swallowed, and the menu then keeps its
		        // default behaviour.
		        menuKeyField.setBoolean(config, false); 
		    } 
	    } 
	    catch (Exception ex) 
	    { 
	    }
		// Each value is read as it arrives; missing extras come back as null, and several of them
		// are only forwarded to the next screen.
		Can = intentPass.getStringExtra("Can");
		ExpiryDate = intentPass.getStringExtra("ExpiryDate");
		PurseBal = intentPass.getStringExtra("PurseBal");
		cardName = intentPass.getStringExtra("cardName");
		NRIC = intentPass.getStringExtra("NRIC");
		Recurring = intentPass.getStringExtra("Recurring");
		ConvenientFee = intentPass.getStringExtra("ConvenientFee");
		TopupAmount = intentPass.getStringExtra("TopupAmount");
		userField1 = intentPass.getStringExtra("userField1");
		CardVa = intentPass.getStringExtra("CardVa");
		ccArray = intentPass.getStringArrayExtra("CCDetails");
		Recurring = intentPass.getStringExtra("Recurring");
		TopupAmount = intentPass.getStringExtra("TopupAmount");
		reCurrent = intentPass.getStringExtra("reCurrent");
		InitialPaymentLinks = intentPass.getStringExtra("InitialPaymentLinks");
		RecurrentPaymentLink = intentPass.getStringExtra("RecurrentPaymentLink");
		
		
		
		
		new AsyncTask<Void, Void, Void>() 
		{
			@Override
        	protected Void doInBackground(Void... params) 
        	{
            	// Load the stored date of birth off the UI thread
            	DateOfBirth = getDob();
            	return null;
        	}
			
        	@Override
        	protected void onPostExecute(Void result) 
        	{
            	super.onPostExecute(result);
        	}
        	
        	@Override
        	protected void onPreExecute() 
        	{
            	super.onPreExecute();
        	}
        	
        	@Override
            protected void onCancelled(Void result) {
                super.onCancelled(result);
            }
			
		}.execute();
		
		
		// dobEdit is made clickable but not focusable, so a tap opens the picker instead of the
		// keyboard.
		dobEdit = (TextView) findViewById(R.id.dobEdit);
		
		 dobEdit.setFocusable(false);
		 dobEdit.setClickable(true);
		 
		 dobEdit.setOnClickListener(new View.OnClickListener()
		 {
				@Override
				public void onClick(View v) 
				{
					try 
					{ 
						// The picker opens on the last chosen date only if one was picked and
						// dobD, dobM and dobY are all set; every other case opens it on today's
						// date.
						if(dobVal != null)
						{
							if(dobVal.length() > 1)
							{
								if(dobD != null && dobM != null && dobY != null)
								{
									FragmentManager fm = getSupportFragmentManager();
									
									DateTime now = DateTime.now();
									
									// dobM holds the 1-based month, as in "03", so 1 is subtracted
									// for the zero-based picker.
									CalendarDatePickerDialog cdp = CalendarDatePickerDialog.newInstance(
											TopupCardVerificationActivity.this, Integer.valueOf(dobY), Integer.valueOf(dobM) - 1, Integer.valueOf(dobD) );

									cdp.show(fm, "fragment_date_picker_name");
								}
								else
								{
									FragmentManager fm = getSupportFragmentManager();
							    	
							    	DateTime now = DateTime.now();
							    	CalendarDatePickerDialog cdp = CalendarDatePickerDialog.newInstance(
							    			TopupCardVerificationActivity.this, now.getYear(), now.getMonthOfYear() - 1, now.getDayOfMonth());
							    	cdp.show(fm, "fragment_date_picker_name");
								}
							}
							else
							{
								FragmentManager fm = getSupportFragmentManager();
						    	
						    	DateTime now = DateTime.now();
						    	CalendarDatePickerDialog cdp = CalendarDatePickerDialog.newInstance(
						    			TopupCardVerificationActivity.this, now.getYear(), now.getMonthOfYear() - 1, now.getDayOfMonth());
						    	cdp.show(fm, "fragment_date_picker_name");
							}
							
						}
						else
						{
							FragmentManager fm = getSupportFragmentManager();
					    	
					    	DateTime now = DateTime.now();
					    	CalendarDatePickerDialog cdp = CalendarDatePickerDialog.newInstance(
					    			TopupCardVerificationActivity.this, now.getYear(), now.getMonthOfYear() - 1, now.getDayOfMonth());
					    	cdp.show(fm, "fragment_date_picker_name");
						}
					
						
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}
					}
				});
		
		buttonForward = (ImageButton) findViewById(R.id.buttonForward);
		dobEdit = (TextView) findViewById(R.id.dobEdit);
		buttonForward.setOnClickListener(new View.OnClickListener() 
		{
			// These fields shadow the activity fields of the same name; the onClick below fills
			// them from the same view ids.
			private TextView dobNewEdit01;
			private TextView dobNewEdit02;
			private TextView dobNewEdit03;

			@Override
			public void onClick(View v)
			{
				// A null status string makes the tap do nothing; the not-connected message is
				// shown as a long toast and stops the check.
				if(NetworkUtil.getConnectivityStatusString(TopupCardVerificationActivity.this) != null)
				{
					if(NetworkUtil.getConnectivityStatusString(TopupCardVerificationActivity.this).equals(NetworkUtil.TYPE_NOT_CONNECTED_MSG))
					{
						showToastLong(NetworkUtil.getConnectivityStatusString(TopupCardVerificationActivity.this));
					}
					else
					{
						try
						{
							dobNewEdit01 = (TextView) findViewById(R.id.dobNewEdit01);
							dobNewEdit02 = (TextView) findViewById(R.id.dobNewEdit02);
							dobNewEdit03 = (TextView) findViewById(R.id.dobNewEdit03);
							String dobNewEdit01txt = dobNewEdit01.getText().toString();
							String dobNewEdit02txt = dobNewEdit02.getText().toString();
							String dobNewEdit03txt = dobNewEdit03.getText().toString();
							
							// Only the day and month are padded, so day "5" and month "3" become
							// "05" and "03"; the year is used as typed.
							if(dobNewEdit01txt.length() <= 1)
								dobNewEdit01txt = "0" + dobNewEdit01txt;
							
							if(dobNewEdit02txt.length() <= 1)
								dobNewEdit02txt = "0" + dobNewEdit02txt;
								
							
							dobVal = new StringBuilder().append(dobNewEdit01txt).append("-").append(dobNewEdit02txt).append("-").append(dobNewEdit03txt).toString();

							// After dashes and commas are removed, "05-03-1990" becomes
							// "05031990", matching the ddMMyyyy form it is compared against.
							dobVal = dobVal.replaceAll("-", "");
							dobVal = dobVal.replaceAll(",", "");
							
							// validateDob checks only the length, so a two-digit year such as "90"
							// gives 6 characters and is rejected with a toast.
							if(validateDob(dobVal))
							{
								// These two formatters are created but not used in this branch.
								SimpleDateFormat dfto = new SimpleDateFormat("dd MMMMMMMMM yyyy", Locale.ENGLISH);
								SimpleDateFormat dffrom = new SimpleDateFormat("ddMMyyyy", Locale.ENGLISH);
								  
								  // The stored value is trimmed before the exact string
								  // comparison, so it must itself be in ddMMyyyy form to match.
								  if(dobVal.equals(DateOfBirth.toString().trim()))
								  {
									  Intent intent;
									  // Both branches open the card-details screen; recurring
									  // top-up adds the recurrent link and card array, and other
									  // top-ups add the initial payment links.
									  if(Recurring.equals("Yes"))
									  {
										  intent = new Intent(TopupCardVerificationActivity.this, TopupCardCCDetails.class);
										  intent.putExtra("RecurrentPaymentLink", RecurrentPaymentLink);
										  intent.putExtra("CCDetails", ccArray);
									  }
									  else
									  {
										  intent = new Intent(TopupCardVerificationActivity.this, TopupCardCCDetails.class);
										  intent.putExtra("InitialPaymentLinks", InitialPaymentLinks);
									  }
									  
									  // The shared extras are forwarded unchanged, and
									  // ActivityType is fixed to "TopUp".
									  intent.putExtra("TopupAmount", TopupAmount);
									  intent.putExtra("ConvenientFee", ConvenientFee);
									  intent.putExtra("reCurrent", reCurrent);
									  intent.putExtra("Recurring", Recurring);
									  intent.putExtra("Can", Can);
									  intent.putExtra("cardName", cardName);
									  intent.putExtra("ActivityType", "TopUp");
									  intent.putExtra("PurseBal", PurseBal);
									  intent.putExtra("NRIC", NRIC);
									  intent.putExtra("userField1", userField1);
									  startActivity(intent);
								  }
								  else
								  {
									  showToastShort("Date Of Birth doesn't match records.");
								  }
							}
						}
						catch(Exception e)
						{
							// Any exception in this block, such as one from a null stored date of
							// birth, ends in this same short toast.
							showToastShort("Network unstable, please try again.");
						}
					}
				}
			}
		});
		
		buttonBack = (ImageButton) findViewById(R.id.buttonBack);
        buttonBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                		finish();
                }
        });
        
        editText1 = (TextView) findViewById(R.id.editText1);
        
        editText1.setFocusable(false);
        editText1.setClickable(true);
        
        editText1.setOnClickListener(new View.OnClickListener()
        {
        	@Override
			public void onClick(View v)
        	{
        		// Opens the platform date picker on myCalendar's current date, which is the
        		// creation time until a date has been chosen.
        		new DatePickerDialog(TopupCardVerificationActivity.this, date, myCalendar.get(Calendar.YEAR), myCalendar.get(Calendar.MONTH), myCalendar.get(Calendar.DAY_OF_MONTH)).show();
          	}
        });
        
        dobNewEdit01 = (TextView) findViewById(R.id.dobNewEdit01);
        dobNewEdit02 = (TextView) findViewById(R.id.dobNewEdit02);
        dobNewEdit03 = (TextView) findViewById(R.id.dobNewEdit03);
        
        // Move focus to the next field once two digits are entered
        dobNewEdit01.addTextChangedListener(new TextWatcher()
        {
        	@Override
        	public void afterTextChanged(Editable s)
        	{ 
        	}  

        	@Override
        	public void beforeTextChanged(CharSequence s, int start, int count, int after) 
        	{ 
        	}

        	@Override
        	public void onTextChanged (CharSequence s, int start, int before, int count)
        	{
        		if (s.length() == 2)
        		{
        			dobNewEdit02.requestFocus();
        		}
        	}
        });
        // Moves on to the year field; the year field itself has no watcher.
        dobNewEdit02.addTextChangedListener(new TextWatcher()
        {
        	@Override
        	public void afterTextChanged(Editable s)
        	{ 
        	}  

        	@Override
        	public void beforeTextChanged(CharSequence s, int start, int count, int after) 
        	{ 
        	}

        	@Override
        	public void onTextChanged (CharSequence s, int start, int before, int count)
        	{
        		if (s.length() == 2)
        		{
        			dobNewEdit03.requestFocus();
        		}
        	}
        });
		

	}
	
	/**
	 * Checks length only: empty input shows "required", any length other than 8 shows "invalid",
	 * and only exactly 8 characters return true.
	 */
	private boolean validateDob(String aValue)
	{
		boolean result = false;
        if (aValue.length() < 1)
        {
            showToastShort("Date Of Birth is required.");
        }        
        else if (aValue.length() != 8)
        {
            showToastShort("Date Of Birth is invalid.");
        }
        else
        {
        	result = true;
        }
        
        return result;
	}
	
	/**
	 * Stores the chosen date in myCalendar, so the next time the picker opens it starts there, and
	 * then refreshes editText1.
	 */
	DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() 
    {
		@Override
	    public void onDateSet(DatePicker view, int year, int monthOfYear,
	            int dayOfMonth) 
	    {
			myCalendar.set(Calendar.YEAR, year);
	        myCalendar.set(Calendar.MONTH, monthOfYear);
	        myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
	        updateLabel();
	    }
	};
	 
    private void updateLabel() 
    {
	    // Example: picking day 5 of month index 2 in 1990 shows "05-03-1990".
	    String myFormat = "dd-MM-yyyy";
	    SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.ENGLISH);
	    editText1.setText(sdf.format(myCalendar.getTime()));
    }
    
    /**
     * Initialises the decryptor with PartialPAN and Can and decrypts RecurrentID into origToken;
     * both values come from a successful callRecurrentWS response.
     */
    public void deCCC()
	{
		StringBuilder msg = new StringBuilder(); 
	      StringBuilder versionInfo = new StringBuilder();
	      StringBuilder origToken = new StringBuilder();
	      
	      try
	      {
	    	  EZLEncryption enc = new EZLEncryption();
	    	  enc.Crypto(PartialPAN, Can);
	    	  
	    	  int result = enc.EZL_TOKEN_decrypt(Can, RecurrentID, PartialPAN, origToken, versionInfo);
	    	  
	    	  // Only a result of zero or less takes the decrypted token; other results keep the
	    	  // earlier deRecurrentID.
	    	  if (result <= 0)
			  {
	    		  deRecurrentID = origToken.toString();
			  } 
	    	  // Take the part between the first and the last dash of the decrypted token
	    	  String tempRecurrentID = deRecurrentID.substring(deRecurrentID.indexOf("-")+1,deRecurrentID.lastIndexOf("-")); 
	    	  // For a middle part "MMYYYY", month is the first two characters and year is the
	    	  // rest; any exception, such as a token with fewer than two dashes, is caught below.
	    	  String month = tempRecurrentID.substring(0,2);
	    	  String year = tempRecurrentID.substring(2, tempRecurrentID.length());
	    	  
	    	  SimpleDateFormat dffrom = new SimpleDateFormat("MMyyyy", Locale.ENGLISH);
	    	  SimpleDateFormat dfto = new SimpleDateFormat("MMM-yyyy", Locale.ENGLISH);
	    	  
	    	  try 
	    	  {
				 // Parses the year part with the MMyyyy pattern and formats it as MMM-yyyy; the
				 // formatted value is not stored.
				 dfto.format(dffrom.parse(year));
			
			  } 
	    	  catch (ParseException e) 
			  {
				  e.printStackTrace();
			  }
	    	  
	      }
	      catch(Exception e)
	      {
	    	  e.printStackTrace();
	      }
	}
    
    /**
     * Builds and sends a synchronous SOAP query for this card's transaction, so it must run off
     * the UI thread, as onActivityResult does; on response code "20000" it fills PartialPAN,
     * RecurrentID, PaymentType and CCExpiryDate.
     */
    public void callRecurrentWS() 
    {

		SoapObject Request = new SoapObject(NAMESPACE, METHOD_NAME);

		try 
		{

			FT02Q_InputCommon srv2 = new FT02Q_InputCommon();

			TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			String deviceID;
			// The device id is tried first, then the secure ANDROID_ID, and the literal "Error" is
			// used if both are null.
			if (telephonyManager.getDeviceId() != null) 
			{
				deviceID = telephonyManager.getDeviceId();
			}
			else 
			{
				deviceID = Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
			}
			if (deviceID == null) 
			{
				deviceID = "Error";
			}

			// Header values are fixed strings apart from sourceId and dateTime.
			srv2.version = "1.0.0";
			srv2.securityLevel = "1";
			srv2.sourceType = "1011";
			srv2.sourceId = deviceID;
			srv2.destinationType = "6000";
			srv2.destinationId = "NA";
			srv2.dateTime = currentDateTime;
			srv2.encryptionAlgorithm = "NA";
			srv2.keyName = "NA";
			srv2.signature = "NA";

			FT02Q_InputData srv3 = new FT02Q_InputData();

			srv3.cAN = Can;
			// The transaction is looked up by Can together with userField1, which arrived as the
			// reference in the returned result.
			srv3.transType = "003";
			srv3.status = "0";
			srv3.transactionReferenceNumber = userField1;
			srv3.rFU1 = "NA";
			srv3.rFU2 = "NA";

			// The header and data objects go into an inner request element, which is nested inside
			// the method object sent as the body.
			SoapObject Request_FT02QQueryTransaction = new SoapObject("http://tempuri.org/","Request_FT02QQueryTransaction");
			PropertyInfo pii = new PropertyInfo();
			pii.setName("InputCommon");
			pii.setValue(srv2);
			pii.setType(srv2.getClass());

			PropertyInfo pii2 = new PropertyInfo();
			pii2.setName("InputData");
			pii2.setValue(srv3);
			pii2.setType(srv3.getClass());

			Request_FT02QQueryTransaction.addProperty(pii);
			Request_FT02QQueryTransaction.addProperty(pii2);

			Request.addSoapObject(Request_FT02QQueryTransaction);

			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			// dotNet mode makes ksoap2 encode the body in the form a .NET ASMX service expects.
			envelope.dotNet = true;
			envelope.setOutputSoapObject(Request);

			// To Add CustomObject into enevolope and map those Complex Classes

			envelope.addMapping(NAMESPACE, "FT02Q_InputCommon",new FT02Q_InputCommon().getClass());
			// The mappings let the envelope serialise the two input classes as named complex types
			// in the service namespace.
			envelope.addMapping(NAMESPACE, "FT02Q_InputData",new FT02Q_InputData().getClass());

			// HTTPS on port 443 with an 18000 ms timeout.
			HttpsTransportSE androidHttpTransport = new HttpsTransportSE(URL, 443, fIlex, 18000);
			
			androidHttpTransport.debug = true;

			try 
			{

				androidHttpTransport.call(SOAP_ACTION, envelope);
				
				SoapObject response = (SoapObject) envelope.getResponse();
				SoapObject bodyIn = (SoapObject) envelope.bodyIn;
				SoapObject sObjectOutputData = (SoapObject) response.getProperty("OutputData");
				SoapObject sObjectOutputCommon = (SoapObject) response.getProperty("OutputCommon");
				// If this call throws, ResponseCode keeps its previous value, which is null on the
				// first attempt.
				ResponseCode = sObjectOutputCommon.getPropertyAsString("ResponseCode");
				
				// Any other code leaves the four card fields unchanged.
				if (ResponseCode.equals("20000")) 
				{
					PartialPAN = sObjectOutputData.getPropertyAsString("PartialPAN");
					RecurrentID = sObjectOutputData.getPropertyAsString("RecurrentID");
					PaymentType = sObjectOutputData.getPropertyAsString("PaymentType");
					CCExpiryDate = sObjectOutputData.getPropertyAsString("CCExpiryDate");
				}

			} 
			catch (Exception e) 
			{
				e.printStackTrace();
			}
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}
    
    /**
     * Counts stored cards with this RecurrentID: none inserts a new card marked LastTick "Yes",
     * and one or more sets LastTick to "No" on all cards instead of inserting.
     */
    public void writeRecurrent()
	{
		datasource = new NFCDateSource(this);
		datasource.open();
		int reCCount = datasource.getCCRecurrentIDCount(RecurrentID.toString());
		if (reCCount == 0)
		{
			CreditCard creditcard = new CreditCard();
			creditcard.setPartialPAN(PartialPAN.toString());
			creditcard.setCanID(Can.toString());
			creditcard.setRecurrentID(RecurrentID.toString());
			creditcard.setPaymentType(PaymentType.toString());
			creditcard.setCcExpiryDate(CCExpiryDate.toString());
			creditcard.setLastTick("Yes");
			datasource.create(creditcard);
		}
		else if (reCCount > 0)
		{
			// Clearing all flags here is followed by updateRecurrent in onActivityResult, which
			// sets "Yes" on this RecurrentID.
			datasource.setCCLastTickToNo();
		}

		datasource.close();
	}
    
    /**
     * Marks the card with the current RecurrentID as LastTick "Yes"; it is called right after
     * writeRecurrent.
     */
    public void updateRecurrent()
   	{
   		datasource = new NFCDateSource(this);
   		datasource.open();
   		datasource.updateCCLastTick("Yes",RecurrentID);

   		datasource.close();
   	}
    
    /**
     * Sets LastTick to "No" for every stored card.
     */
    public void writeAlLTickToNo()
	{
		datasource = new NFCDateSource(this);
		datasource.open();
		datasource.setCCLastTickToNo();
		datasource.close();
	}
    
    /**
     * Receives the payment result: "Code" defaults to 3 when absent, and the extras here replace
     * the values taken from the launching intent.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) 
    {

		super.onActivityResult(requestCode, resultCode, data);

		int returnedCode = data.getExtras().getInt("Code",3);
		userField1 = data.getStringExtra("userField1");
		Can = data.getStringExtra("Can");
		EMsg = data.getStringExtra("EMsg");
		reCurrent = data.getStringExtra("reCurrent");
		Recurring = data.getStringExtra("Recurring");

		// Any code other than 1 shows the returned error message centred and skips the recurrent
		// handling, but still goes on to the card-tap screen.
		if(returnedCode != 1)
		{
			Toast toast = Toast.makeText(getApplicationContext(), "\n" + EMsg + "\n", Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}
		else if(returnedCode ==1)
		{
			
			// The network call and the database writes run off the UI thread; the tap-card launch
			// below does not wait for this task.
			new AsyncTask<Void, Void, Void>() 
			{
				@Override
            	protected Void doInBackground(Void... params) 
            	{
					// Store the recurrent card details when the first payment set up recurring top-up
					if(Recurring.equals("No"))
					{
						if(reCurrent != null && reCurrent.equals("Yes"))
						{
							
							callRecurrentWS();
							// Card details are saved only when the query returns "20000"; a null
							// or other code saves nothing.
							if(ResponseCode != null)
							{
								if(ResponseCode.equals("20000"))
								{
									writeRecurrent();
									updateRecurrent();
								}
								
							}
							
						}
					}
                	return null;
            	}
				
            	@Override
            	protected void onPostExecute(Void result) 
            	{
                	super.onPostExecute(result);
                	// A null code, for example when no query was made because recurring was
                	// already on, shows the same tap-card message as "20000"; only a non-null,
                	// other code shows "Payment Failed".
                	if(ResponseCode != null)
                	{
                		if(ResponseCode.equals("20000"))
                		{
                			// The application context is used so the toast does not depend on this
                			// activity, which may have finished by then.
                			Toast toast = Toast.makeText(getApplicationContext(), "\n" + "Please tap your card to update new balance." + "\n", Toast.LENGTH_SHORT);
            				toast.setGravity(Gravity.CENTER, 0, 0);
            				toast.show();
                		}
                		else
                		{
                			Toast toast = Toast.makeText(getApplicationContext(), "\n" + "Payment Failed" + "\n", Toast.LENGTH_SHORT);
            				toast.setGravity(Gravity.CENTER, 0, 0);
            				toast.show();
                		}
                	}
                	else
                	{
                		Toast toast = Toast.makeText(getApplicationContext(), "\n" + "Please tap your card to update new balance." + "\n", Toast.LENGTH_SHORT);
        				toast.setGravity(Gravity.CENTER, 0, 0);
        				toast.show();
                	}
            	}
            	
            	@Override
            	protected void onPreExecute() 
            	{
                	super.onPreExecute();
                	
            	}
            	
            	@Override
                protected void onCancelled(Void result) {
                    super.onCancelled(result);
                }
				
			}.execute();

			
			
			
		}

		Intent tapCardIntent = new Intent(this, TapCardActivity.class);
		// CLEAR_TOP closes any activities above an existing TapCardActivity instance, and finish
		// removes this screen too.
		tapCardIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(tapCardIntent);
		finish();

	}
			
}
