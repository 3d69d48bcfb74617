/*
 * Shows an eight-section FAQ screen in which a spinner picks which one of eight scroll views is
 * visible, filling that section's link-bearing text views from HTML when it is chosen. onCreate
 * wires everything in order: the external full-FAQ link, the ringer-mode flag, the action bar, the
 * NFC foreground-dispatch objects, the eight scroll views, and the spinner with its listener and
 * adapter. onResume and onPause then turn NFC foreground dispatch on and off using the pending
 * intent, filter and tech lists built in onCreate, so onCreate must have run first. The options
 * menu routes to other screens, and the sound helpers keep the silent flag and the menu icon in
 * step with the ringer mode.
 */
package com.priviro.my_talritix_mobile;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import java.lang.reflect.Field;

public class FaqActivity extends Activity {

	Spinner spin;
	String spin_val;
	/**
	 * True only when the ringer was in silent mode at the last check or toggle; vibrate mode
	 * counts as not silent.
	 */
	private boolean mPhoneIsSilent;
	private AudioManager mAudioManager;
	private MenuItem soundMenu;
	private TextView faqlink;
	
	/**
	 * One scroll view per FAQ section, in the same order as the question array; the spinner
	 * listener keeps exactly one of them visible.
	 */
	private ScrollView scroller,scroller2,scroller3,scroller4,scroller5,scroller6,scroller7,scroller8;

	/**
	 * Null on devices without NFC, which is why onResume and onPause check it before use.
	 */
	private NfcAdapter nfcAdapter;
	private PendingIntent pendingIntent;
	private IntentFilter[] intentFilterArray;
	private String[][] techListsArray;
	
	/**
	 * Opens the information screen on top of this one, leaving this activity on the back stack.
	 */
	public void goInfo(){
		Intent intentPass = new Intent(this, InformationActivity.class);
		startActivity(intentPass);
	}
	
	/**
	 * Uses the shared non-home action menu but hides the message entry on this screen.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.not_home_actions, menu);
		menu.findItem(R.id.action_message).setVisible(false);

		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Sets the sound icon from mPhoneIsSilent without touching the ringer; it expects soundMenu to
	 * have been assigned.
	 */
	private void checkSound() {

		if (mPhoneIsSilent) {
			soundMenu.setIcon(R.drawable.ic_action_volume_muted);
		} else {
			soundMenu.setIcon(R.drawable.ic_action_volume_on);
		}

	}

	/**
	 * Flips the ringer between normal and silent, updating the icon and the flag together so the
	 * next call goes the other way. Because vibrate leaves the flag false, the first toggle from
	 * vibrate goes to silent.
	 */
	private void toggleSound() {
		if (mPhoneIsSilent) {
			mAudioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
			soundMenu.setIcon(R.drawable.ic_action_volume_on);
			mPhoneIsSilent = false;
		} else {
			mAudioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
			soundMenu.setIcon(R.drawable.ic_action_volume_muted);
			mPhoneIsSilent = true;
		}
		
		toggleUi();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handled ids return true; any other id, including the up button enabled in onCreate,
		// takes its result from the default handling.
		boolean retValue = true;
		switch (item.getItemId()) {
		case R.id.action_qr:

			Intent intent = new Intent(this, QrScannerActivity.class);
			startActivity(intent);
			break;
		case R.id.action_message:

			intent = new Intent(this, MessageListValueActivity.class);
			startActivity(intent);
			break;
		case R.id.action_information:
			goInfo();
			break;
		case R.id.action_setting:
			intent = new Intent(this, SettingActivity.class);
			startActivity(intent);
			break;
		// Starts the home screen and finishes this one, so pressing back from home does not return
		// to the FAQ.
		case R.id.action_home:
			intent = new Intent(this, HomeActivity.class);
			startActivity(intent);
			finish();
			break;
		default:
			retValue = super.onOptionsItemSelected(item);
		}
		return retValue;
	}
	
	/**
	 * Reads the ringer mode once; only RINGER_MODE_SILENT sets the flag, so normal and vibrate
	 * both leave it false.
	 */
	private void checkIfPhoneIsSilent(){
		int ringermode = mAudioManager.getRingerMode();
        if(ringermode == AudioManager.RINGER_MODE_SILENT){
        	mPhoneIsSilent = true;
        } else {
        	mPhoneIsSilent = false; 
        }
        
	}
	
	/**
	 * Spinner entries. Position i selects the i-th scroll view, for example 0 selects scroller and
	 * 7 selects scroller8, so the order here must match the listener's branches.
	 */
	String [] question = new String[] {"1. About My EZ-Link Mobile",
			"2. Using My EZ-Link Mobile",
			"3.\tManaging My Account",
			"4. Managing ez-link cards",
			"5. Topping up ez-link cards",			
			"6. Viewing ez-link card transaction history",
			"7.\tAbout NFC Technology",
			"8.\tOther FAQs"
			};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.faq);

		// The footer text is HTML; LinkMovementMethod is what makes its anchor respond to taps,
		// which setText alone would not do.
		faqlink = (TextView) this.findViewById(R.id.faqlinktext);
		faqlink.setText(Html.fromHtml("Click <a href=\"http://home.cardissuer.example/mobile-app-faqs\">here</a> for the full list of FAQs"));
		faqlink.setClickable(true);
		faqlink.setMovementMethod(LinkMovementMethod.getInstance());
		
		// The audio manager must exist before checkIfPhoneIsSilent reads the ringer mode from it.
		mAudioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
		
		checkIfPhoneIsSilent();
		
		//Remove Overflow Menu System
		try {
		    // Forcing the cached permanent-menu-key flag to false makes the action bar behave as
		    // if there were no hardware menu key, so overflow items show in the bar. If the
		    // reflection fails, the exception is swallowed and the default behaviour stays.
		    ViewConfiguration config = ViewConfiguration.get(this);
		    Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
		    if(menuKeyField != null) {
		        menuKeyField.setAccessible(true);
		        menuKeyField.setBoolean(config, false);
		    }
		} 
		catch (Exception ex) {
		    // Ignore
		}
		
		//Enable Action Bar back button (up button)
		getActionBar().setDisplayHomeAsUpEnabled(true);
		
		nfcAdapter = NfcAdapter.getDefaultAdapter(this);
	    // Tag intents are sent back to this same activity class; SINGLE_TOP lets an instance
	    // already on top receive them instead of a new copy being started.
	    pendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
	    IntentFilter techDetected = new IntentFilter(NfcAdapter.ACTION_TECH_DISCOVERED);
		intentFilterArray = new IntentFilter[]{techDetected};
		// The shared tech lists decide which tag technologies this screen claims while it is in
		// the foreground.
		techListsArray = NfcDispatchInfo.techListsArray;	
		
		

		// Every scroll view is looked up before the listener is attached, since the listener uses
		// all eight on its first call.
		spin=(Spinner)findViewById(R.id.spinner1);
		scroller = (ScrollView) findViewById(R.id.scroller);
		scroller2 = (ScrollView) findViewById(R.id.scroller2);
		scroller3 = (ScrollView) findViewById(R.id.scroller3);
		scroller4 = (ScrollView) findViewById(R.id.scroller4);
		scroller5 = (ScrollView) findViewById(R.id.scroller5);
		scroller6 = (ScrollView) findViewById(R.id.scroller6);
		scroller7 = (ScrollView) findViewById(R.id.scroller7);
		scroller8 = (ScrollView) findViewById(R.id.scroller8);
		
		
		// Each selection shows one section, hides the other seven, and scrolls the shown one to
		// its top so it never opens part-way down from an earlier visit. Sections with links set
		// their text views here on every selection, not once in onCreate.
		spin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
			
			// Held on the listener only between calls; each one is looked up again each time its
			// section is chosen.
			private TextView faqtOneTwoSub1, faqtOneThreeSub1, faqtwoOne, faqtwoFourSub1, fiveEightSub1, fiveNineSub1, sixThreeSub1, sevenTwoSub1, sevenThreeSub1, eightOneSub1, eightTwoSub1;

			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int position, long id) {
	          // Position 0 is also normally the first selection the spinner reports once the
	          // adapter is set, so the first section is filled and shown at launch.
	          if(position==0)
	          {
	        	  scroller.setVisibility(View.VISIBLE);
	        	  faqtOneTwoSub1 = (TextView) FaqActivity.this.findViewById(R.id.faqtOneTwoSub1);
		        	faqtOneTwoSub1.setText(Html.fromHtml("My EZ-Link Mobile can be downloaded from Google Play store and installed onto compatible NFC-enabled Android mobile phones <a href=\"http://www.cardnfc.example/mobile-app\">here</a>."));
		        	faqtOneTwoSub1.setClickable(true);
		        	faqtOneTwoSub1.setMovementMethod(LinkMovementMethod.getInstance());
		        	
		        	faqtOneThreeSub1 = (TextView) FaqActivity.this.findViewById(R.id.faqtOneThreeSub1);
		        	faqtOneThreeSub1.setText(Html.fromHtml("My EZ-Link Mobile is supported on several mobile phones. For optimised experience, please ensure that your handset has the approved Android versions installed. Click <a href=\"http://www.cardnfc.example/mobile-app\">here</a> for the list of My EZ-Link Mobile certified and tested NFC mobile phones."));
		        	faqtOneThreeSub1.setClickable(true);
		        	faqtOneThreeSub1.setMovementMethod(LinkMovementMethod.getInstance());
	        	  scroller2.setVisibility(View.GONE);
	        	  scroller3.setVisibility(View.GONE);
	        	  scroller4.setVisibility(View.GONE);
	        	  scroller5.setVisibility(View.GONE);
	        	  scroller6.setVisibility(View.GONE);
	        	  scroller7.setVisibility(View.GONE);
	        	  scroller8.setVisibility(View.GONE);
	        	  // Scrolls only after visibility has changed, so the section that is now shown
	        	  // starts at its top.
	        	  scroller.fullScroll(ScrollView.FOCUS_UP);
	          }
	          else if(position==1)
		          {  
	        	  // This section needs only one of its text views filled with link HTML.
	        	  scroller.setVisibility(View.GONE);
	        	  scroller2.setVisibility(View.VISIBLE);
	        	  faqtwoFourSub1 = (TextView) FaqActivity.this.findViewById(R.id.faqtwoFourSub1);
		        	faqtwoFourSub1.setText(Html.fromHtml("My EZ-Link Mobile currently supports users of physical ez-link cards only. NFC SIM card users can continue to use the <a href=\"https://play.google.com/store/apps/details?id=com.Daylight.TalriTixAndroid&hl=en\">EZ-Link Mobile Application</a> to access the NFC SIM EZ-Link functions."));
		        	faqtwoFourSub1.setClickable(true);
		        	faqtwoFourSub1.setMovementMethod(LinkMovementMethod.getInstance());
	        	  scroller3.setVisibility(View.GONE);
	        	  scroller4.setVisibility(View.GONE);
	        	  scroller5.setVisibility(View.GONE);
	        	  scroller6.setVisibility(View.GONE);
	        	  scroller7.setVisibility(View.GONE);
	        	  scroller8.setVisibility(View.GONE);
	        	  scroller2.fullScroll(ScrollView.FOCUS_UP);
		          }
	          else if(position==2)
		          {  
	        	  // Sections 3 and 4 have no link text to fill, so only visibility and scroll
	        	  // change.
	        	  scroller.setVisibility(View.GONE);
	        	  scroller2.setVisibility(View.GONE);
	        	  scroller3.setVisibility(View.VISIBLE);
	        	  scroller4.setVisibility(View.GONE);
	        	  scroller5.setVisibility(View.GONE);
	        	  scroller6.setVisibility(View.GONE);
	        	  scroller7.setVisibility(View.GONE);
	        	  scroller8.setVisibility(View.GONE);
	        	  scroller3.fullScroll(ScrollView.FOCUS_UP);
		          }
	          else if(position==3)
	          {  
	        	  scroller.setVisibility(View.GONE);
	        	  scroller2.setVisibility(View.GONE);
	        	  scroller3.setVisibility(View.GONE);
	        	  scroller4.setVisibility(View.VISIBLE);
	        	  scroller5.setVisibility(View.GONE);
	        	  scroller6.setVisibility(View.GONE);
	        	  scroller7.setVisibility(View.GONE);
	        	  scroller8.setVisibility(View.GONE);
	        	  scroller4.fullScroll(ScrollView.FOCUS_UP);
	          }
	          else if(position==4)
	          {
	        	  scroller.setVisibility(View.GONE);
	        	  scroller2.setVisibility(View.GONE);
	        	  scroller3.setVisibility(View.GONE);
	        	  scroller4.setVisibility(View.GONE);
	        	  scroller5.setVisibility(View.VISIBLE);
	        	  
	        	  fiveEightSub1 = (TextView) FaqActivity.this.findViewById(R.id.fiveEightSub1);
	        	  // This text has no anchor, so no movement method is set; the HTML supplies only
	        	  // underline, bold and line breaks.
	        	  fiveEightSub1.setText(Html.fromHtml("<u><b>Do not top up your card using My EZ-Link Mobile during a bus journey</b></u>. As part of the Distance Fares scheme implemented by LTA, commuters are charged the full bus fare upon tapping their ez-link cards when boarding and refunded the fare from remaining unconsumed journey upon tapping out when alighting. The amount to be refunded is computed based on the last transaction performed on the ez-link card. <br/><br/>Due to current system limitations on the bus entry and exit terminals, should you perform a top-up on board the bus, this will result in you being <b><u>charged the maximum fare even if you tap out upon alighting from the bus</u></b>. Users are to only perform top ups on My EZ-Link Mobile <b><u>before or after</u></b> their bus journeys. <b><u>No refunds or claims on bus fares will be entertained by EZ-Link Pte Ltd if you do not adhere to the above conditions</u></b>.<br/><br/>MRT entry and exit terminals are not affected by the above limitations and users may feel free to perform top up transactions using My EZ-Link Mobile during their MRT journeys."));
	        	  
	        	  fiveNineSub1 = (TextView) FaqActivity.this.findViewById(R.id.fiveNineSub1);
		        	fiveNineSub1.setText(Html.fromHtml("Application for EZ-Reload service is currently not available on My EZ-Link Mobile. Interested users can refer <a href=\"http://www.cardissuer.example/top-up/auto-reload.php\">here</a> for details on how to sign up for the service."));
		        	fiveNineSub1.setClickable(true);
		        	fiveNineSub1.setMovementMethod(LinkMovementMethod.getInstance());
		        	scroller6.setVisibility(View.GONE);
		        	scroller7.setVisibility(View.GONE);
		        	scroller8.setVisibility(View.GONE);
		        	scroller5.fullScroll(ScrollView.FOCUS_UP);
		          }
		          else if(position==5)
		          {
		        	  scroller.setVisibility(View.GONE);
		        	  scroller2.setVisibility(View.GONE);
		        	  scroller3.setVisibility(View.GONE);
		        	  scroller4.setVisibility(View.GONE);
		        	  scroller5.setVisibility(View.GONE);
		        	  
		        	  // This text carries web, phone and mail anchors; with LinkMovementMethod,
		        	  // tapping one hands it to whatever the system uses for that URL scheme.
		        	  sixThreeSub1 = (TextView) FaqActivity.this.findViewById(R.id.sixThreeSub1);
		        	  sixThreeSub1.setText(Html.fromHtml("The full name of the merchant is not stored on your ez-link card. To retrieve the information, you may wish to sign up for EZ-Link\u2019s Activate! <a href=\"http://www.cardrewards.example\">here</a> or contact EZ-Link's customer service for assistance at <a class=\"mobilesOnly\" href=\"tel:5550-0100\">5550-0100</a> (Operating hours: 0800 \u2013 1800 daily except public holidays) or email at <a href=\"mailto:customerservice@cardissuer.example\">customerservice@cardissuer.example</a>."));
		        	  sixThreeSub1.setClickable(true);
		        	  sixThreeSub1.setMovementMethod(LinkMovementMethod.getInstance());
		        	  scroller6.setVisibility(View.VISIBLE);
		        	  scroller7.setVisibility(View.GONE);
	        	  	  scroller8.setVisibility(View.GONE);
		        	  scroller6.fullScroll(ScrollView.FOCUS_UP);
		          }
		          else if(position==6)
		          {
		        	  scroller.setVisibility(View.GONE);
		        	  scroller2.setVisibility(View.GONE);
		        	  scroller3.setVisibility(View.GONE);
		        	  scroller4.setVisibility(View.GONE);
		        	  scroller5.setVisibility(View.GONE);
		        	  scroller6.setVisibility(View.GONE);
		        	  scroller7.setVisibility(View.VISIBLE);
		        	  // Both text views in this section get link HTML before the section is
		        	  // scrolled to its top.
		        	  sevenTwoSub1 = (TextView) FaqActivity.this.findViewById(R.id.sevenTwoSub1);
		        	  sevenTwoSub1.setText(Html.fromHtml("There are currently many NFC-enabled mobile phones available in the market. You can approach your mobile network operator for more details. However, do note that only specific models are compatible with My EZ-Link Mobile. The models can be found <a href=\"http://www.cardnfc.example/mobile-app\">here</a>."));
		        	  sevenTwoSub1.setClickable(true);
		        	  sevenTwoSub1.setMovementMethod(LinkMovementMethod.getInstance());
			        	
		        	  sevenThreeSub1 = (TextView) FaqActivity.this.findViewById(R.id.sevenThreeSub1);
		        	  sevenThreeSub1.setText(Html.fromHtml("For a start, you will need to be equipped with an NFC EZ-Link enabled phone to use NFC services. More details can be found <a href=\"http://www.cardnfc.example/getting-an-nfc-enabled-phone\">here</a>."));
		        	  sevenThreeSub1.setClickable(true);
		        	  sevenThreeSub1.setMovementMethod(LinkMovementMethod.getInstance());
		        	  scroller8.setVisibility(View.GONE);
		        	  scroller7.fullScroll(ScrollView.FOCUS_UP);
		          }
		          else if(position==7)
		          {
		        	  scroller.setVisibility(View.GONE);
		        	  scroller2.setVisibility(View.GONE);
		        	  scroller3.setVisibility(View.GONE);
		        	  scroller4.setVisibility(View.GONE);
		        	  scroller5.setVisibility(View.GONE);
		        	  scroller6.setVisibility(View.GONE);
		        	  scroller7.setVisibility(View.GONE);
		        	  // The two last-section text views are filled before scroller8 is made
		        	  // visible.
		        	  eightOneSub1 = (TextView) FaqActivity.this.findViewById(R.id.eightOneSub1);
		        	  eightOneSub1.setText(Html.fromHtml("If you are unsure that your public transport transactions have been charged correctly, you can still file a claim with TransitLink. You may visit <a href=\"http://www.transitlink.com.sg\">http://www.transitlink.com.sg<a/> to make claim online. Alternatively, you can call the TransitLink hotline at <a class=\"mobilesOnly\" href=\"tel:1800-2255-663\">1800 2255 663</a> to file for a claim."));
		        	  eightOneSub1.setClickable(true);
		        	  eightOneSub1.setMovementMethod(LinkMovementMethod.getInstance());
			        	
		        	  eightTwoSub1 = (TextView) FaqActivity.this.findViewById(R.id.eightTwoSub1);
		        	  eightTwoSub1.setText(Html.fromHtml("You may visit <a href=\"http://www.transitlink.com.sg\">http://www.transitlink.com.sg<a/> to make claim online. Alternatively, you can call the TransitLink hotline at <a class=\"mobilesOnly\" href=\"tel:1800-2255-663\">1800 2255 663</a> to file for a claim."));
		        	  eightTwoSub1.setClickable(true);
		        	  eightTwoSub1.setMovementMethod(LinkMovementMethod.getInstance());
		        	  scroller8.setVisibility(View.VISIBLE);
		        	  scroller8.fullScroll(ScrollView.FOCUS_UP);
		          }
		          else
		          {
			        	// Positions outside 0 to 7 fall back to showing the first section, but
			        	// this path does not set that section's link text.
			        	scroller.setVisibility(View.VISIBLE);
			        	scroller2.setVisibility(View.GONE);
			        	scroller3.setVisibility(View.GONE);
			        	scroller4.setVisibility(View.GONE);
			        	scroller5.setVisibility(View.GONE);
			        	scroller6.setVisibility(View.GONE);
			        	scroller7.setVisibility(View.GONE);
			        	scroller8.setVisibility(View.GONE);
			        	scroller.fullScroll(ScrollView.FOCUS_UP);
			          }
			}
			
			// With nothing selected, whichever section is shown stays as it is.
			public void onNothingSelected(AdapterView<?> arg0) {
				
			}
			
		});

		// The adapter is set after the listener, so the spinner's initial selection goes to a
		// listener that is already in place.
		ArrayAdapter<String> spin_adapter = new ArrayAdapter<String>(this,
		android.R.layout.simple_spinner_item, question);
		spin.setAdapter(spin_adapter);
		Button return_info = (Button) this.findViewById(R.id.return_info);
		
		return_info.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				// Finishes this screen and returns to whatever started it.
				finish();
			}
		});

	}

	/**
	 * Empty hook that toggleSound calls, so that call currently changes nothing on screen.
	 */
	private void toggleUi() {
	}

	/**
	 * Foreground dispatch is allowed only while the activity is resumed, so it is turned off here,
	 * paired with onResume.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		if (nfcAdapter != null) {
			nfcAdapter.disableForegroundDispatch(this);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Enabled again on every resume because onPause turns it off; this uses the objects built
		// in onCreate.
		if (nfcAdapter != null) {
			nfcAdapter.enableForegroundDispatch(this, pendingIntent,
					intentFilterArray, techListsArray);
		}
	}

	
}
