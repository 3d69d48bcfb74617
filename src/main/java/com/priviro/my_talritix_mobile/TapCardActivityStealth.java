/*
 * Reads a contactless card over NFC, refreshes the stored record for it, and forwards its details
 * to an add-card or card-details screen. onCreate reads the launch extras and the stored account
 * name, then prepares the foreground-dispatch filters. onResume sends the user to registration
 * when there is no database or no account, and prompts when NFC is off. Otherwise it starts
 * CardDetailsTask when ConfigTag returns a stored IsoDep tag or when the launching intent carries
 * one. The task reads card details, the transaction log and the stored balance on a worker thread.
 * It writes shared fields such as canID, PurseBal2, outStandingAmount and cardcount, which
 * onPostExecute and upDateNext then read to pick the next screen.
 */
package com.priviro.my_talritix_mobile;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.media.AudioManager;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.nfc.tech.MifareClassic;
import android.nfc.tech.MifareUltralight;
import android.nfc.tech.Ndef;
import android.nfc.tech.NfcA;
import android.nfc.tech.NfcB;
import android.nfc.tech.NfcF;
import android.nfc.tech.NfcV;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.os.Vibrator;
import android.provider.Settings;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talritix.nfc.CardDetails;
import com.talritix.nfc.EzlNFCManager;
import com.talritix.nfc.NFCMException;
import com.talritix.nfc.Transaction;
import com.priviro.my_talritix_mobile.db.NFCDateSource;
import com.priviro.my_talritix_mobile.models.SharedValue;
import com.priviro.my_talritix_mobile.network.NFCForegroundUtil;
import com.priviro.my_talritix_mobile.network.NetworkUtil;

import java.io.File;
import java.lang.reflect.Field;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class TapCardActivityStealth extends Activity {
	
	/**
	 * Reassigned and reopened in several methods, including from the background task, and closed
	 * after each query.
	 */
	NFCDateSource datasource;
	private Button infoButton;
	private Button soundButton;
	private Button homeButton;
	private Button checkCardDetailBtn;
	private AudioManager mAudioManager;
	private boolean mPhoneIsSilent;
	private MenuItem soundMenu;
	private NfcAdapter nfcAdapter;
	/**
	 * Local copy of the tag kept in ConfigTag; it is cleared together with ConfigTag on pause and
	 * after every card read error, so a later resume does not reuse a tag that is no longer
	 * present.
	 */
	private IsoDep isoDepTag;
    private PendingIntent pendingIntent;
    private IntentFilter[] intentFilterArray;
    private String appName;
    private  String[][] techList;
    /**
     * Marker passed as the first publishProgress value; onProgressUpdate only changes the title
     * text when values[0] equals it.
     */
    private  static final String SET_TEXT = "set text";
    ProgressDialog dialog;
    /**
     * Static and assigned only inside doInBackground, so checkOutstanding depends on a task having
     * run first.
     */
    private static EzlNFCManager manager;
    NFCForegroundUtil nfcForegroundUtil=null;
    private String errorMsg ="";
    /**
     * Recomputed from the card status and expiry date on each successful read.
     */
    private boolean cardExpired = true;
    private boolean enableTopupButton = false;
    /**
     * Becomes true only after manager.update() succeeds or the stored-balance comparison
     * completes; onPostExecute and the top-up flag both depend on it.
     */
    private boolean cardOutstandingUpdated = false;
    private boolean enableOutstandingTopupButton = false;
    
    /**
     * Number of stored cards with the tapped CAN; 0 sends the user to AddCardActivity, anything
     * else to CardDetailsActivity.
     */
    private int cardcount;
    private int totalAccountCounts;
    
    /**
     * Assigned only in startTask and never reset here, so the intent-tag branch in onResume can
     * only start a task before the first one in this instance.
     */
    private CardDetailsTask task = null;
    private String ActivityType = "";
    
    private TextView tv ;
    private TextView welcome_user_title ;
    private String cardName   = "";
    /**
     * PurseBal holds the balance from the first card read, while PurseBal2 holds the balance that
     * is stored and forwarded, which may be recomputed after a top-up.
     */
    private String PurseBal  = "";
    private String PurseBal2    = "";
    private String showWelcome ="";
    /**
     * Holds either a whole-number string or a user message; callers use isNumeric to tell the two
     * apart before parsing.
     */
    private String outStandingAmount = "";

    private String fromHome ="";
    private String canID = "";
    private String expiryDate = "";
    private String ezReload = "";
    private String cardStatus = "";
    /**
     * Static, so the serialized transaction log outlives this instance until the next read
     * overwrites it.
     */
    private static String transStrings = "";
    private String TransD= "";
    private Intent ezTapIntent;
    private String topUpMsg;
    private int cardcounttotal;
    private static String NRIC = "";
    private String showWelcomex;
    private String goPage;
    TapCardActivityStealth selfActivity = this;
    
	public void goInfo(){
		Intent intentPass = new Intent(this, InformationActivity.class);
    	startActivity(intentPass);
	}
    
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }
    
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.not_home_actions, menu);
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Depends on soundMenu having been assigned before it is called.
	 */
	private void checkSound() {
		if(mPhoneIsSilent) {
			soundMenu.setIcon(R.drawable.ic_action_volume_muted);
		} else {
			soundMenu.setIcon(R.drawable.ic_action_volume_on);
		}
	}

	/**
	 * Flips the ringer between normal and silent and keeps the icon and mPhoneIsSilent in step
	 * with the new mode.
	 */
	private void toggleSound() {
		if(mPhoneIsSilent) {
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
	
	// handle item selection
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean retValue = true;
		switch (item.getItemId()) {
	       case R.id.action_qr:
                Intent intent = new Intent(this, QrScannerActivity.class);	                
                startActivity(intent);
                break;
	       case R.id.action_message:
	            Intent mes = new Intent(this, MessageListValueActivity.class);
	            startActivity(mes);
	            break;
		case R.id.action_information:
			goInfo();
			break;
		case R.id.action_home:
            Intent home = new Intent(this, HomeActivity.class);
            startActivity(home);
			break;
		default:
			retValue = super.onOptionsItemSelected(item);
			break;
		}
		return retValue;
	}
	
	/**
	 * Only RINGER_MODE_SILENT counts as silent; vibrate mode leaves mPhoneIsSilent false.
	 */
	private void checkIfPhoneIsSilent(){
		int ringermode = mAudioManager.getRingerMode();
		
		if (ringermode == AudioManager.RINGER_MODE_SILENT) {
			mPhoneIsSilent = true;
		} else {
			mPhoneIsSilent = false;
		}
	}
	private void toggleUi(){
	}
	
	/**
	 * getDatabasePath resolves the name inside the app's database directory; any exception yields
	 * false rather than propagating.
	 */
	public boolean checkIfDBExists(String dbName){
		boolean exist = false;

		try {
			File dbFile  = getApplicationContext().getDatabasePath(dbName);
			exist = dbFile.exists();
		} catch(Exception ex) {
		}
		return exist;
	}
	
	/**
	 * True only when the database file exists and it holds at least one account; any exception
	 * from opening or counting yields false.
	 */
	public boolean checkIfUserExists(String dbName){
		boolean exist = false;
		
		try{
			if(checkIfDBExists(dbName)){
	    		datasource = new NFCDateSource(this);
	    		datasource.open();
	    		
		        //get no of account count
		        totalAccountCounts = datasource.getAccountCounts();
			    datasource.close();
			    
			    if(totalAccountCounts==0){
			    	exist = false;
			    }
			    else{
			    	exist = true;
			    }
			} 
		}catch(Exception ex2){
			
		}
		return exist;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		ActionBar ab = getActionBar();
		// The font tag wraps no text, so the action bar shows an empty title.
		ab.setTitle(Html.fromHtml("<font color='#2C2C2C'></font>"));
				
		setContentView(R.layout.tap_card_new);
        appName = getResources().getString(R.string.app_name);
        
        try{
            ViewConfiguration config = ViewConfiguration.get(this);
            // Forces the private ViewConfiguration flag to false so the overflow menu is drawn in
            // the action bar even on devices with a hardware menu key; any reflection failure is
            // swallowed.
            final Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
            if(menuKeyField != null){  
                menuKeyField.setAccessible(true);
                menuKeyField.setBoolean(config, false);
            }
            
            if(dialog!=null && dialog.isShowing()){
         	   dialog.dismiss();
         	   dialog = null;
            }
       } catch (Exception ex) {
          // Ignore
       }
		SharedValue.setValue(this, "testKey", "321");
		
		mAudioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
		
		checkIfPhoneIsSilent();
		setButtonClickListener();
        
		tv= (TextView)findViewById(R.id.tap_cardtitle);
		tv.setText("Place your ez-link card at the back of your phone");

        // testKey is written just above, so this passes whenever SharedValue reads back what it
        // stored. onPause and onResume skip the dispatch calls when nfcAdapter is null.
        if (SharedValue.getValue(this, "testKey") != null) {
           nfcAdapter = NfcAdapter.getDefaultAdapter(this);
        }

        // SINGLE_TOP makes a tag tapped while this activity is on top arrive through onNewIntent
        // instead of creating a new instance.
        pendingIntent = PendingIntent.getActivity(
                this, 0, new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);

        // setup an intent filter for tech discovered dispatches
        IntentFilter ndef = new IntentFilter(NfcAdapter.ACTION_TECH_DISCOVERED);
        // Used together with techList when onResume enables foreground dispatch.
        intentFilterArray = new IntentFilter[] { ndef, };

        // setup a tech list for all supported tag technologies
        techList = new String[][] {
        		new String[] { NfcA.class.getName(),
        		NfcB.class.getName(),
        		NfcF.class.getName(),
        		NfcV.class.getName(),
        		IsoDep.class.getName(),
        		MifareClassic.class.getName(),
        		MifareUltralight.class.getName(),
        		Ndef.class.getName() }
        		};
        
        // Used in onResume both to check whether NFC is enabled and to enable foreground handling.
        nfcForegroundUtil = new NFCForegroundUtil(TapCardActivityStealth.this);
        
        Intent intentPass = getIntent();
	    // Any missing extra leaves the matching field null; cardName is replaced just below by the
	    // stored account name.
	    fromHome = intentPass.getStringExtra("fromHome");
		
		cardName = intentPass.getStringExtra("cardName");
		NRIC = intentPass.getStringExtra("NRIC");
		ActivityType = intentPass.getStringExtra("ActivityType");
		showWelcome = intentPass.getStringExtra("showWelcome");
		goPage = intentPass.getStringExtra("goPage");
		cardStatus = intentPass.getStringExtra("cardStatus");

		canID = intentPass.getStringExtra("canID");
		expiryDate = intentPass.getStringExtra("ExpiryDate");
		PurseBal = intentPass.getStringExtra("PurseBal");
		ezReload = intentPass.getStringExtra("ezReload");
		transStrings = intentPass.getStringExtra("transStrings");
		
		datasource = new NFCDateSource(this);
		datasource.open();
		
		cardName = datasource.getAccountName();
	    
	    datasource.close();
	    
		
		// Gives ActivityType a non-null placeholder when the extra is absent.
		if(ActivityType == null){
			ActivityType = "asd";
		}
		
		// -----------------Menu Selection--------------------------
	      
	        homeButton = (Button) findViewById (R.id.homeButton);
	        homeButton .setOnClickListener(new View.OnClickListener() {
	          
	          @Override
	          public void onClick (View v) {

	        	  // When fromHome equals "Yes" the activity only finishes; a null or any other
	        	  // value starts a new HomeActivity on top instead.
	        	  if(fromHome!=null){
	        		  if(fromHome.equals("Yes")){
	        			  finish();
	        		  }else{
	        			  Intent intent = new Intent(TapCardActivityStealth.this, HomeActivity.class);
	        			  startActivity(intent);
	        		  }
	        	  }else{
	        		  Intent intent = new Intent(TapCardActivityStealth.this, HomeActivity.class);
	        		  startActivity(intent);
	            }
	          }
	        });
	        
	    	
	       infoButton = (Button) findViewById (R.id.infoButton);
	       infoButton .setOnClickListener(new View.OnClickListener() {
	          
	          @Override
	          public void onClick (View v) {
	        	  Intent intentPass = new Intent(TapCardActivityStealth.this, InformationActivity.class);
	    		  startActivity(intentPass);
	          }
	        });  
	        
	       if(goPage!=null){
	    	   // "New Card" is checked first, so a goPage value containing both phrases opens
	    	   // AddCardActivity.
	    	   if(goPage.contains("New Card")|| goPage.contains("Card Details")) {
		    	   
		    	   if(goPage.contains("New Card")) {
		    		   ezTapIntent = new Intent(TapCardActivityStealth.this, AddCardActivity.class);
		    	   }else if(goPage.contains("Card Details")) {
		    		   ezTapIntent = new Intent(TapCardActivityStealth.this, CardDetailsActivity.class);
		    	   }
		    	   // These extras come from the launch intent, since no card has been read yet;
		    	   // outStandingAmount is still its empty initial value here.
		    	   ezTapIntent.putExtra("goPage", goPage);
		    	   ezTapIntent.putExtra("enableTopupButton", enableTopupButton);
		    	   ezTapIntent.putExtra("TransD", transStrings);
		    	   ezTapIntent.putExtra("Can", canID);
		    	   ezTapIntent.putExtra("cardName", cardName);
		    	   ezTapIntent.putExtra("ExpiryDate", expiryDate);
		    	   ezTapIntent.putExtra("PurseBal", PurseBal);
		    	   ezTapIntent.putExtra("outStandingAmount", outStandingAmount);
		    	   ezTapIntent.putExtra("ezReload", ezReload);
		    	   ezTapIntent.putExtra("cardStatus", cardStatus);
		    	   // Reuses the enableTopupButton key, so this false replaces the value put a few
		    	   // lines above.
		    	   ezTapIntent.putExtra("enableTopupButton", false);
		    	   ezTapIntent.putExtra("NRIC", "");
		    	
		    	   startActivity(ezTapIntent);	
		    	   
		    	   goPage.contains("Card Details");
	    	   }
	       }
	}	


	@Override
	public void onBackPressed() {
		
		// A null fromHome asks for confirmation first. "Yes" finishes with the fade animation,
		// while "No" clears the prompt and restarts TapCardActivity in place of this activity.
		if(fromHome==null){
			new AlertDialog.Builder(this)
			.setIcon(android.R.drawable.ic_dialog_alert)
			.setTitle("Closing Application")
			.setMessage("Are you sure you want to close this application?")
			.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					finish();
					overridePendingTransition(R.anim.fadeout, R.anim.fadein);
				}
			})
			.setNegativeButton("No", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Intent intentPass = new Intent(TapCardActivityStealth.this, TapCardActivity.class);
				    tv.setText("");
					startActivity(intentPass);
					finish();
				}
			}).show();
		}else{
			finish();
		}
	}

	/**
	 * Same ringer toggle as toggleSound but without touching the menu icon, so it also works
	 * before the options menu exists.
	 */
	private void setButtonClickListener() {
		soundButton = (Button) findViewById(R.id.soundButton);
		soundButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
	        	if(mPhoneIsSilent) {
					mAudioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
					mPhoneIsSilent = false;
				} else {
					mAudioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
					mPhoneIsSilent = true;
				}
				toggleUi();
			}
		});
	}
	
    private void checkNFCMsg(){
    	new AlertDialog.Builder(this)
        .setIcon(android.R.drawable.ic_dialog_alert)
        .setTitle("NFC is not activated.")
        .setMessage("Please turn on NFC to use " + appName + ".")
        .setNegativeButton(R.string.nfc_settings,
            new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // ACTION_NFC_SETTINGS only exists from API 16; older devices are sent to the
                    // wireless settings screen instead.
                    if (Build.VERSION.SDK_INT >= 16)
                        startActivity(new Intent(Settings.ACTION_NFC_SETTINGS));
                    else
                        startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
                }
            }).show();
    }
	
    @Override 
    protected void onPause() {
        super.onPause();
        // Foreground dispatch has to be turned off before the activity leaves the foreground,
        // which is why it is paired with the enable call in onResume.
        if (nfcAdapter != null) nfcAdapter.disableForegroundDispatch(this);
    	// Dropping the tag here means the next resume only starts a task if a new tap stores one
    	// again.
    	if(isoDepTag!=null){
	    	isoDepTag = null;
	    	ConfigTag.removeIsoDepTag();
    	}
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (nfcAdapter != null) nfcAdapter.enableForegroundDispatch(this, pendingIntent, intentFilterArray, techList);
        
        if (getIntent().getBooleanExtra("EXIT", false)) {
	        this.finish();
        }
        
        try{
        	
			if(cardName!=null){
				try{
					
					String welcomeTest = null;
					// A stored showWelcome value is used once and then overwritten with "No". For
					// example, a stored "Yes" shows the greeting and stores "No", so the next
					// resume hides it. With no stored value the greeting is shown on every resume.
					if(SharedValue.getValue(this, "showWelcome") != null ) { 
						welcomeTest = SharedValue.getValue(this, "showWelcome");
						SharedValue.setValue(this, "showWelcome", "No");
					} else {
						welcomeTest = "Yes";
						String greeting = "Welcome back, "+cardName+"!";
	
						welcome_user_title= (TextView)findViewById(R.id.welcome_user_title);
						welcome_user_title.setText(Html.fromHtml(greeting));
					}
					
					if(welcomeTest!=null && welcomeTest.equals("Yes")){
						String greeting = "Welcome back, "+cardName+"!";
						
						welcome_user_title= (TextView)findViewById(R.id.welcome_user_title);
						welcome_user_title.setText(Html.fromHtml(greeting));
						
					}else{
						welcome_user_title= (TextView)findViewById(R.id.welcome_user_title);
						welcome_user_title.setVisibility(View.GONE);
					}
				}catch(Exception ee){
	 
						String greeting = "Welcome back " + cardName+"!";
						welcome_user_title= (TextView)findViewById(R.id.welcome_user_title);
						welcome_user_title.setText(Html.fromHtml(greeting));

				}
				 
				// A "No" passed in the launch extras hides the greeting no matter what was decided
				// above.
				if(showWelcome!=null && showWelcome.equals("No")){
					welcome_user_title= (TextView)findViewById(R.id.welcome_user_title);
					welcome_user_title.setVisibility(View.GONE);
				}
			}else{
					welcome_user_title= (TextView)findViewById(R.id.welcome_user_title);
					welcome_user_title.setVisibility(View.GONE);
				}
			}catch(Exception ewww){
				welcome_user_title= (TextView)findViewById(R.id.welcome_user_title);
				welcome_user_title.setVisibility(View.GONE);
			}
        
        // Makes the framework rebuild the menu through onCreateOptionsMenu and
        // onPrepareOptionsMenu.
        invalidateOptionsMenu();
        
        this.cardOutstandingUpdated = false;
		
        //database check
		tv= (TextView)findViewById(R.id.tap_cardtitle);
		Intent intent = null;
		//check if DB exists
		if(checkIfDBExists("My_EZ-Link_Mobile_DB_1.0.0.sqlite")){
    		datasource = new NFCDateSource(this);
    		datasource.open();
	        totalAccountCounts = datasource.getAccountCounts();
		    datasource.close();

		    // An existing database with zero accounts is treated the same as no database and sends
		    // the user to registration.
		    if(totalAccountCounts==0){
	            //no user,  open registration activities.
	            intent = new Intent(TapCardActivityStealth.this, RegisterActivity.class);						
	            intent.putExtra("StartTask", "RegisterActivity");
		    }else{
	            //nfc is not enabled
	            if (!nfcForegroundUtil.getNfc().isEnabled()) {
	                tv.setText("Please turn on NFC to use "+appName+".");
	                checkNFCMsg();
	            }else{
	                try{
	                    tv.setText("Place your ez-link card at the back of your phone");

	                    // Picks up a tag stored by onNewIntent, or one still held from earlier,
	                    // and reads the card straight away.
	                    isoDepTag = ConfigTag.getIsoDepTag();
	                    if(isoDepTag != null) {
	                        startTask();
	                    } else {
	                        tv.setText("Place your ez-link card at the back of your phone");
	                    }
	                }catch(Exception e){
	                    tv.setText("Place your ez-link card at the back of your phone");
	                }

	            }

	            checkIfPhoneIsSilent();
	            nfcForegroundUtil.enableForeground();
			
	            // Only the TECH_DISCOVERED test decides this branch, since it rules out the other
	            // two actions. It handles an activity launched directly by a tap, as long as no
	            // task has been started yet.
	            if (task == null && !NfcAdapter.ACTION_TAG_DISCOVERED.equals(getIntent().getAction()) 
	            &&  !NfcAdapter.ACTION_NDEF_DISCOVERED.equals(getIntent().getAction())
	            &&  NfcAdapter.ACTION_TECH_DISCOVERED.equals(getIntent().getAction())) {
	            	Tag tag = getIntent().getParcelableExtra(NfcAdapter.EXTRA_TAG);
	        	    String errorL = "This is not an EZ-Link card";
	        		if (tag != null) {
	        		    if(!NfcDispatchInfo.isIsoDepTag(tag)) {
	        		    	String errorMessage = "Error: " + errorL+"\nPlace your ez-link card at the back of your phone";
	        		    	 Spannable wordtoSpan = new SpannableString(errorMessage);
	 	        		      // Offset 7 is the length of "Error: ", so the red span covers
	 	        		      // exactly errorL; with its 27 characters the span runs from 7 to 34.
	 	        		      wordtoSpan.setSpan(new ForegroundColorSpan(Color.RED), 7, errorL.toString().length()+7, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	 	        		     tv.setText(wordtoSpan);
	        		    	// Returning here skips the redirect at the end of onResume, which is
	        		    	// null on this path anyway.
	        		    	return;
	        		    }
	        		    
        		    isoDepTag = IsoDep.get(tag);
        		    ConfigTag.setIsoDepTag(isoDepTag, getApplicationContext());
        		    // The tag is read back from ConfigTag, and the task starts only when ConfigTag
        		    // returns one.
        		    isoDepTag=ConfigTag.getIsoDepTag();
        		    if(isoDepTag != null){
        		    	System.out.println("startTask");
        			    startTask();
        		    }
        		    else{
        		    	tv.setText("Place your ez-link card at the back of your phone");
        		    }
	        		}else{
	        			tv.setText("Place your ez-link card at the back of your phone");
	        		}
	            }
		    }
		}else{
            //no DB,  open registration activities.
            intent = new Intent(TapCardActivityStealth.this, RegisterActivity.class);						
            intent.putExtra("StartTask", "RegisterActivity");
        }
		
        // Only the registration paths set intent; finishing keeps Back from returning to this
        // screen.
        if(intent!=null){
            try {
                startActivity(intent);
                finish();
            } catch (Exception e) {
                e.printStackTrace();
            }	
        }
    }
    
    private void startTask(){

        tv.setText("Place your ez-link card at the back of your phone");

		task = new CardDetailsTask();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
        	// From Honeycomb on, AsyncTask.execute runs tasks one at a time, so the thread pool
        	// executor lets this read run without waiting behind other tasks.
        	task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
        	task.execute();
        }
    }

	@Override
    protected void onNewIntent(Intent intent) {
    	String action = intent.getAction(); 
    	if(NfcAdapter.ACTION_TECH_DISCOVERED.equals(action)){
    		Tag tag= (Tag)intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
    		System.out.println("ACTION_TECH_DISCOVERED onNxasewIntent tag:"+tag);
    	}
        vibratePhone();

		tv.setText("Place your ez-link card at the back of your phone");

        Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
	    String errorL = "This is not an EZ-Link card";
		if (tag != null) {
		    if(!NfcDispatchInfo.isIsoDepTag(tag)) {
		    	String errorMessage = "Error: " + errorL+"\nPlace your ez-link card at the back of your phone";
		    	 Spannable wordtoSpan = new SpannableString(errorMessage);
 		      wordtoSpan.setSpan(new ForegroundColorSpan(Color.RED), 7, errorL.toString().length()+7, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
 		     tv.setText(wordtoSpan);
		    	return;
		    }
		    
		    isoDepTag = IsoDep.get(tag);
		    ConfigTag.setIsoDepTag(isoDepTag, getApplicationContext());
		}else{
        	tv.setText("Place your ez-link card at the back of your phone");
		}
    }
    
    //SHOW TOAST BUT MESSAGE STAYS LONGER
	public void showToastLong(final String msg){
        // Posted with runOnUiThread so doInBackground can call it. The toast's view is cast to
        // LinearLayout and its first child restyled, so this depends on the default toast layout.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
            	Toast toast = Toast.makeText(getApplicationContext(),msg, Toast.LENGTH_LONG);
                LinearLayout toastLayout = (LinearLayout) toast.getView();
                TextView toastTV = (TextView) toastLayout.getChildAt(0);
                toastTV.setPadding(20, 20, 20,20);
                toastTV.setTextSize(16);
                toast.show();
            }
        });
	}
	
	//SHOW TOAST BUT MESSAGE STAYS SHORTER
	  public void showToastShort(final String msg){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
            	Toast toast = Toast.makeText(getApplicationContext(),msg, Toast.LENGTH_SHORT);
                LinearLayout toastLayout = (LinearLayout) toast.getView();
                TextView toastTV = (TextView) toastLayout.getChildAt(0);
                toastTV.setPadding(20, 20, 20, 20);
                toastTV.setTextSize(16);
                toast.show();
            }
        });
	}
	  /**
	   * cancel(true) also interrupts the worker thread, which makes the task end in onCancelled
	   * instead of onPostExecute.
	   */
	  class TaskKiller extends TimerTask {
		  	private AsyncTask<?, ?, ?> mTask;
		    public TaskKiller(AsyncTask<?, ?, ?> task) {
		      mTask = task;
		    }

		    @Override
		    public void run() {
		      mTask.cancel(true);
		    }
		}
	  
	  /**
	   * Stamps the update with an English day, short month, year and 12-hour time with AM/PM. It
	   * stores PurseBal2, not PurseBal, and re-reads cardName for the CAN. Errors are swallowed,
	   * so a failed write leaves the previous record and cardName unchanged.
	   */
	  private void updateCardDetailsDB(){
		  try{
	    		 Calendar cal = Calendar.getInstance();
	    		 String lastUpdate = (new SimpleDateFormat("dd MMM yyyy, hh:mma",Locale.ENGLISH)).format(cal.getTime());

				 NFCDateSource datasource = new NFCDateSource(this);
		    	 datasource.open();
		    	 
		    	 datasource.updateCardAll(canID, PurseBal2, expiryDate , lastUpdate, cardStatus, ezReload,transStrings);
		    	 cardName = datasource.getCardname(canID);

		    	 datasource.close();
		    	 
	  	  }catch(Exception p){
	  		  
	  	  }

	  }
	  
	  /**
	   * Returns a whole-number string or a message. Integer division drops any remainder, so an
	   * amount of "250" gives "2". It needs manager to be set already, and a card error is
	   * translated into text rather than thrown.
	   */
	  private String checkOutstanding(){
		  	String outStanding_ = "";
         	if(NetworkUtil.getConnectivityStatusString(this)!=null){
         		if(!NetworkUtil.getConnectivityStatusString(this).equals(NetworkUtil.TYPE_NOT_CONNECTED_MSG)){
         			
         			 try{
         				outStanding_ = (Integer.valueOf(manager.getOutstandingAmt())/100)+"";
    		        }catch(NFCMException ex){
    		        	outStanding_ = ErrorcodeHandlerNFC.translateCode(ex.getErrorCode());
    		        }
							 	
            	}else{
            		outStanding_ = "Network not available. Please try again later.";
    	        }
            }else{
        		outStanding_ = "Network not available. Please try again later.";
		    }  

         	return outStanding_;
	  }

	private class CardDetailsTask extends AsyncTask<String ,String , Boolean>{
		private String outStandingAmountx;
		private Timer timer;
    	
        /**
         * Dismisses any leftover dialog before showToast2 posts a new scanning dialog, so only one
         * is shown at a time.
         */
        @Override
        protected void onPreExecute() {

            if(dialog!=null && dialog.isShowing()){
            	dialog.dismiss();
            	dialog = null;
            }
            
	        try{
	 		   showToast2();
	        }catch(Exception ee){
	        	
	        }

        }    	
        
		@Override
		protected Boolean doInBackground(String... params) 
		{
		    publishProgress(SET_TEXT, "Place your ez-link card at the back of your phone");

	        //setup a timer
	        timer = new Timer();
	        
		    //setup a task to cancel this task after 16 seconds
		    TaskKiller tk = new TaskKiller(this);
		    // After 16 s, TaskKiller cancels the task, so onCancelled shows the timeout toast
		    // instead of onPostExecute running. onPostExecute and onCancelled also cancel the
		    // timer, so it ends after any return.
		    timer.schedule(tk, 1000 * 16);
		    
			// Reset at the start of every read so values from an earlier tap cannot leak into this
			// one.
			cardOutstandingUpdated = false;
			outStandingAmount = null;

		    manager = EzlNFCManager.getInstance();
			CardDetails cd = null, cd3 = null;

             try{
                 // Error code 6 only records translated text in cardStatus and leaves cd null, so
                 // the read ends in the final else branch returning false.
                 cd = manager.cardDetails();    
	    		 }catch(NFCMException ex){
						if(ex.getErrorCode()==6){
							cardStatus = ErrorcodeHandlerNFC.translateCode(ex.getErrorCode());
						}else{

						   if(isoDepTag != null) {
						  	    isoDepTag = null;
						  	    ConfigTag.removeIsoDepTag();
						   }
						  
						   // The runnable is queued on the main thread ahead of the task's result,
						   // so tv already holds this message when onPostExecute copies it into
						   // the stealthTV extra.
						   runOnUiThread(new Runnable() {
							   @Override
							   public void run() {
							  	 String errorMessage = "Error: "+ErrorcodeHandlerNFC.translateCode(ex.getErrorCode());
							  	 Spannable wordtoSpan = new SpannableString(errorMessage+"\nPlace your ez-link card at the back of your phone");
							  	 wordtoSpan.setSpan(new ForegroundColorSpan(Color.RED), 7, ErrorcodeHandlerNFC.translateCode(ex.getErrorCode()).length()+7, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							  	 tv.setText(wordtoSpan);

							     }});	
						   return false;
						}
			 }
		 
		     if(cd!=null){
			  	 SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);
			  	 SimpleDateFormat sdf2 = new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH);
		         SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);
		         
			     String currentDate = dateFormat.format(new Date());   

	  			  canID = cd.getCan();
	              expiryDate = cd.getExpiryDate();
	              PurseBal = cd.getPurseBal();
	              ezReload = cd.getAutoloadStatus();
	              cardStatus = cd.getCardStatus();
	              
	              SimpleDateFormat sdf3 = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);
	              
	              Date strDate2 = null;
	              
	              // A status of "Expired" or a null status marks the card expired. Otherwise the
	              // expiry date is parsed as dd/MM/yyyy, and an unparsable date leaves the card
	              // not expired. A parsed date means midnight at the start of that day, so the
	              // card already counts as expired during its expiry day, and the status is
	              // rewritten to "Expired".
	              cardExpired = false;
	              if(cardStatus!=null){
			 			if(cardStatus.equals("Expired")){
			 				cardExpired = true;
			 			}else{
			                try {
			        			strDate2 = sdf3.parse(expiryDate);
			        		} catch (ParseException e) {
			        		}
			        		
			        		if (strDate2 != null && new Date().after(strDate2)) {
			        			cardExpired = true;
			        			cardStatus = "Expired";
			        		}else{
			        			cardExpired = false;
			        		}
			 			}
              }else{
            		cardExpired = true;
              }
              
		    	 int currCardNo2 = 1111;
				 // Parses the first four characters of the CAN as a number; the value 1111 ends
				 // the read with a toast and returns false.
				 currCardNo2 = Integer.valueOf(canID.subSequence(0, 4)+"");

				 if(currCardNo2==1111){
					 showToastLong("This is not an ez-link card as it is not issued by EZ-Link Pte Ltd.");
					 return false;	 
				 }else{
			         
				     NFCDateSource datasource = new NFCDateSource(TapCardActivityStealth.this);
				   	 datasource.open();
				   	 
				   	 // cardcount counts stored cards with this CAN, and cardcounttotal counts all
				   	 // stored cards.
				   	 cardcount = 0;
				   	 cardcounttotal = 0;
				   	 
				   	 cardcount = datasource.getCardsByCANIDCcount(canID);				   	 
				   	 cardcounttotal = datasource.getCardCounts();
				   	 
				     datasource.close();
				     
				   	 // With ten or more cards stored and this CAN unknown, the read stops here;
				   	 // onPostExecute repeats the same test and sends the user home with the limit
				   	 // message.
				   	 if(cardcounttotal>=10&& cardcount==0){
				   		 return true;
				   	 }
				    	
		    			//AUTO TOPUP IF CARD IS NOT EXPIRED 
			             if(!cardExpired&&cardStatus!=null){
			            	if(!cardStatus.equals("Expired")&&!cardStatus.equals("Disabled")){
		                     
			    			// A prefix up to 1009 gives the amount "0", and any larger prefix
			    			// gives a message string that fails isNumeric.
			    			if(Integer.valueOf(canID.subSequence(0, 4)+"")<=1009){
		    				 outStandingAmount = "0";			    			 
			    			}else{
			    				 outStandingAmount = "This is not an ez-link card as it is not issued by EZ-Link Pte Ltd.";	
			    			}
							if(outStandingAmount!=null){
								if(isNumeric(outStandingAmount)){
									// manager.update() is only attempted when the amount parses
									// above zero; "0" skips it and leaves cardOutstandingUpdated
									// false.
									if(Integer.valueOf(outStandingAmount)>0){
										try{
											try{
												SystemClock.sleep(300);
												manager.update();
												cardOutstandingUpdated = true;
					                	   	}catch(NFCMException ex3){
					                	   		try{
					                	   			if(isoDepTag != null) {
							    						isoDepTag = null;
							    						ConfigTag.removeIsoDepTag();
					                	   			}

					                	   			runOnUiThread(new Runnable() {
												          @Override
												          public void run() {
							        	  		    		String errorMessage = "Error: "+ErrorcodeHandlerNFC.translateCode(ex3.getErrorCode());		                  
							        	  		    		Spannable wordtoSpan = new SpannableString(errorMessage+"\nPlace your ez-link card at the back of your phone");
							        	  		    		wordtoSpan.setSpan(new ForegroundColorSpan(Color.RED), 7, ErrorcodeHandlerNFC.translateCode(ex3.getErrorCode()).length()+7, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							   											tv.setText(wordtoSpan);
							        		        }});
					                	   		}catch(Exception ss){
					                	   			
					                	   		}
							        		// A failed update ends the read with false, after the
							        		// tag has been cleared and the error posted.
							        		cardOutstandingUpdated = false;
							        		return false;
						     		    	}       
										}catch(Exception ks){
											
										}
									}
								}
							}else{
								outStandingAmount = "Please tap your card to enable top up function.";			    			 
							}
			            	}
			             }
							
						//IF CARD OUTSTANDING WAS UPDATED, PROCEED TO GET THE LATEST DETAILS
				    	if(outStandingAmount!=null && isNumeric(outStandingAmount)&& cardOutstandingUpdated){
			     			try{
	    		 			    cd3 = manager.cardDetails();   	  		      	     
			     			}catch(NFCMException ex){
			     				if(ex.getErrorCode()==6){
			     				  cardStatus = ErrorcodeHandlerNFC.translateCode(ex.getErrorCode());
			     				}else{
			     				  if(isoDepTag != null) {
			     					  isoDepTag = null;
			     					  ConfigTag.removeIsoDepTag();
								  }
									  
							      runOnUiThread(new Runnable() {
														          @Override
														          public void run() {
				    		        	  		    		String errorMessage = "Error: "+ErrorcodeHandlerNFC.translateCode(ex.getErrorCode());		                  
				    		        	  		    		Spannable wordtoSpan = new SpannableString(errorMessage+"\nPlace your ez-link card at the back of your phone");
				    		   									wordtoSpan.setSpan(new ForegroundColorSpan(Color.RED), 7, ErrorcodeHandlerNFC.translateCode(ex.getErrorCode()).length()+7, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				    		   									tv.setText(wordtoSpan);
														          }});
									 return false;
	         		    	  }  	     				
			     			}
			     			
				     		// Without a second read, the balance is rebuilt from the first read
				     		// plus the amount. With PurseBal "$12.50" and amount "3", 3 + 12.5
				     		// gives "$15.50". US symbols keep '.' as the decimal point in any
				     		// locale.
				     		if(cd3==null){
				     		 try{
				  			    PurseBal = cd.getPurseBal();
				  			    PurseBal = PurseBal.replace("$", "");

								DecimalFormat format = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US));
								
								PurseBal2 = "$"+format.format((Integer.valueOf(outStandingAmount)+Double.parseDouble(PurseBal)));
								
								expiryDate = cd.getExpiryDate();
								ezReload = cd.getAutoloadStatus();
								// cardStatus is only filled in when still null, which keeps an
								// "Expired" set by the date check or translated error text.
								if(cardStatus==null)
								cardStatus = cd.getCardStatus();
				     		 }catch(Exception kl){
				     			 
				     		 }
					  		}else{
							    canID = cd3.getCan();
					            expiryDate = cd3.getExpiryDate();
					            PurseBal2 = cd3.getPurseBal(); 
					            ezReload = cd3.getAutoloadStatus();
	    		 			    if(cardStatus==null)
					            cardStatus = cd3.getCardStatus();
					  		}
				    	}else{
				    		// No update happened, so the first read's values are used and
				    		// PurseBal2 equals the card's reported balance.
				    		expiryDate = cd.getExpiryDate();
				    		PurseBal2 = cd.getPurseBal();
				    		ezReload = cd.getAutoloadStatus();
				    		if(cardStatus==null)
				    		cardStatus = cd.getCardStatus();
				    	}

				    	CardDetails txnLog;
					    try{
					    	txnLog = manager.getTxnLog();
				        }catch(NFCMException ex){
	   						if(isoDepTag != null) {
	   							isoDepTag = null;
	   							ConfigTag.removeIsoDepTag();
	   						}
	        		
					        runOnUiThread(new Runnable() {
									          @Override
									          public void run() {
				        	  		    		String errorMessage = "Error: "+ErrorcodeHandlerNFC.translateCode(ex.getErrorCode());		                  
				        	  		    		Spannable wordtoSpan = new SpannableString(errorMessage+"\nPlace your ez-link card at the back of your phone");
				        	  		    		wordtoSpan.setSpan(new ForegroundColorSpan(Color.RED), 7, ErrorcodeHandlerNFC.translateCode(ex.getErrorCode()).length()+7, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				   											tv.setText(wordtoSpan);

					        		        }});	
				            		        		
							 return false;
					    }

				        // Each transaction adds ".Array-" and its date-time, then "||" before each
				        // of type, amount, user data and autoload amount. An empty amount becomes
				        // "$0.00", and empty user data leaves "|| ". A null log gives a plain
				        // message instead.
				        Transaction[] txns = txnLog.getTxnLog(); 
				        transStrings = "";
				        
 	  					if(txns !=null){
	  						for (int i = 0; i < txns.length; i++){
	  							transStrings += (".Array-" + txns[i].getTxnDatetime().trim());
	  							transStrings += ("||" + txns[i].getTxnType().trim());
	  							if(txns[i].getALAmt().contains("N.A")){
	  								
	  							}
	  							if(txns[i].getTxnAmt()!=null&& !txns[i].getTxnAmt().isEmpty()){
	  								transStrings += ("||" + txns[i].getTxnAmt().trim());
	  							}else{
	  								transStrings += ("||" + "$0.00");
	  							}
	  						
	  							// Runs of whitespace in the user data are collapsed to single
	  							// spaces before the emptiness test and before appending.
	  							if(txns[i].getUserData().replaceAll("\\s+", " ").trim()!=null&&!txns[i].getUserData().replaceAll("\\s+", " ").trim().isEmpty()){
	  								transStrings += ("||" + txns[i].getUserData().replaceAll("\\s+", " ").trim());
	  							}else{
	  								transStrings += ("|| ");
	  							} 
	  							if(txns[i].getALAmt()!=null && !txns[i].getALAmt().isEmpty()){
	  								transStrings += ("||" + txns[i].getALAmt().trim());
	  							}else{
	  								transStrings += ("||" + "$0.00");
	  							}
	  						}
 	  					}else{
 	  						transStrings = "Transactions history not found.";
 	  					}

 	  					// Derive the previously topped up amount from the stored balance
				    	if(outStandingAmount!=null && isNumeric(outStandingAmount)
				    			&& Integer.valueOf(outStandingAmount)==0 && cardcount>0){
				    		try{
				    		  datasource = new NFCDateSource(TapCardActivityStealth.this);
					   	      datasource.open();
						    	 	
						   	  String storedBalance = datasource.getCardBal(canID);
						   	  datasource.close();
						   	  // Only whole units are compared. A stored "$10.80" and a new
						   	  // "$13.20" give 13 - 10 = 3, so outStandingAmount becomes "3". A
						   	  // difference of zero or less leaves it "0". The flag is set either
						   	  // way, so onPostExecute shows a message, and any exception clears
						   	  // it.
						   	  storedBalance = storedBalance.replace("$", "");
							  
						   	  String newBalance = PurseBal2.replace("$", "");
						   	  if((int)Double.parseDouble(newBalance)-(int)Double.parseDouble(storedBalance)>0){
						         outStandingAmount = ((int)Double.parseDouble(newBalance)-(int)Double.parseDouble(storedBalance)) +"";	
						   	  }
						   	  
							  cardOutstandingUpdated= true;
						    	 	
				    		}catch(Exception el){
					    		cardOutstandingUpdated = false;
					    	}
				    	}
					    
					    // Must run after the stored-balance read above; writing PurseBal2 first
					    // would make that comparison always yield zero.
					    updateCardDetailsDB();
						
				    	// True only for a numeric amount that was confirmed and is not above zero;
				    	// "3" disables top-up while "0" enables it.
				    	if((outStandingAmount!=null)&& isNumeric(outStandingAmount)&&cardOutstandingUpdated){

					    	if(Integer.valueOf(outStandingAmount)>0){
					    		enableTopupButton  = false;
					        }else{
					        	enableTopupButton  = true;
					        }

				    	}else{
				    		enableTopupButton = false;
				    	}
			    	
				    	publishProgress(SET_TEXT, "Place your ez-link card at the back of your phone");

				    	// The timer is stopped before returning so TaskKiller cannot cancel a task
				    	// that has already finished.
				    	timer.cancel();
	    			return true;
				 }

		     }else{
	    		 // Reached when the first read failed with error code 6; the tag is dropped so the
	    		 // next tap must supply a new one.
	    		 if(isoDepTag != null) {
		  					isoDepTag = null;
		  					ConfigTag.removeIsoDepTag();
	    		 }

			   return false;
		     }
		    
			}

		@Override
		protected void onCancelled() {
			timer.cancel();
            if(dialog!=null && dialog.isShowing()){
            	dialog.dismiss();
            	dialog = null;
            }
            showToastLong("Connection timeout. Please try again later.");
		}

		@Override
		protected void onProgressUpdate(String... values){
			if(values[0].equals(SET_TEXT))
				tv.setText(values[1]);
		}

		@Override
        protected void onPostExecute(Boolean result2) {
            timer.cancel();
             
            if(dialog!=null && dialog.isShowing()){
            	dialog.dismiss();
            	dialog = null;
            }
           	
            if(result2){
				// Same limit test as in doInBackground: a tapped card that would exceed ten stored
				// cards goes to HomeActivity and this screen closes.
				if(cardcounttotal>=10&& cardcount==0){
					Intent intentPass = new Intent(TapCardActivityStealth.this, HomeActivity.class);
					startActivity(intentPass);
					showToastLong("You have reached the maximum number of cards that can be stored.");
					finish();
				}else{

					if(cardOutstandingUpdated){
						if(outStandingAmount!=null){
					    	// A known card shows the top-up toast now, while a new card keeps the
					    	// text in topUpMsg for AddCardActivity. The amount is then reset to
					    	// "0", so upDateNext forwards "0".
					    	if(isNumeric(outStandingAmount) && Integer.valueOf(outStandingAmount)>0){
				    			if(cardcount>0)
				    				showToastLong("You have topped up $"+outStandingAmount+" previously.\nYour new card balance is $"+PurseBal2.replace("$", "")+".");
				    			else
				    				topUpMsg = "You have topped up $"+outStandingAmount+" previously.\nYour new card balance is $"+PurseBal2.replace("$", "")+".";
					    		cardOutstandingUpdated = false;   
				                outStandingAmount = "0";    						
					        }else if(isNumeric(outStandingAmount)&&Integer.valueOf(outStandingAmount)==0&&cardcount>0){	    						
				    			showToastShort("Card details updated.");
				    		}
						}
					}else if(cardcount>0){
						showToastShort("Card details updated.");
					}

				      upDateNext();
				}
			}else{
				// A failed read restarts TapCardActivity and hands over the current status text
				// under "stealthTV" before clearing it here.
				Intent intentPass = new Intent(TapCardActivityStealth.this, TapCardActivity.class);
				intentPass.putExtra("stealthTV", tv.getText()+"");
				
				tv.setText("");
			    startActivity(intentPass);
			    finish();
			}
		}
        
	}

	public void showToast2(){
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				
				// Stored in the dialog field so onPreExecute, onPostExecute and onCancelled can
				// dismiss it; style 0 is the spinner, and it cannot be cancelled by the user.
				dialog = new ProgressDialog(TapCardActivityStealth.this, ProgressDialog.THEME_HOLO_DARK);
				dialog.setProgressStyle(0);
				dialog.setMessage("Scanning...");
				dialog.setTitle("Please hold on to your card");
				dialog.setCancelable(false);
				dialog.show();
			}
		});
	}


	/**
	 * Accepts anything Double.parseDouble accepts, such as "3", "2.5" or "1e3". A null input
	 * throws NullPointerException, which this catch does not handle, so callers test for null
	 * first.
	 */
	public static boolean isNumeric(String str)  
	{  
	  try  
	  {  
	    double d = Double.parseDouble(str);  
	  }  
	  catch(NumberFormatException nfe)  
	  {  
	    return false;  
	  }  
	  return true;  
	}
	
	private void upDateNext(){
	    try{
	    	Intent intentPass;
	    	// A new CAN goes to AddCardActivity with topUpMsg. A known card is written to the
	    	// database again and goes to CardDetailsActivity.
	    	if(cardcount==0){
	    		intentPass = new Intent(this, AddCardActivity.class);	    	
	    		intentPass.putExtra("topUpMsg", topUpMsg);
	    		
	    	}else{
				 updateCardDetailsDB();
				 intentPass = new Intent(this, CardDetailsActivity.class);
		    }
			
    		intentPass.putExtra("enableTopupButton", enableTopupButton);
    		intentPass.putExtra("TransD", transStrings);
    		intentPass.putExtra("Can", canID);
    		// The key here is "CardName", unlike the "cardName" key used with goPage in onCreate,
    		// so a receiver must read the matching spelling.
    		intentPass.putExtra("CardName", cardName);
    		intentPass.putExtra("ExpiryDate", expiryDate);
    		// Sends PurseBal2 under the PurseBal key, so the receiver gets the updated balance
    		// rather than the first read.
    		intentPass.putExtra("PurseBal", PurseBal2);
    		intentPass.putExtra("fromTap", "Yes");
    		intentPass.putExtra("outStandingAmount", outStandingAmount);
    		intentPass.putExtra("ezReload", ezReload);
    		intentPass.putExtra("cardStatus", cardStatus);
			intentPass.putExtra("NRIC", NRIC);
						
    		startActivity(intentPass);
    	    
    		// This activity only finishes when launched with fromHome "Yes"; otherwise it stays
    		// beneath the next screen.
    		if(fromHome!=null){
	    		if(fromHome.equals("Yes")){
	    			  finish();
	    		}		    		  
    		}
	     }catch(Exception w){
		   	w.getMessage();
	     }
		
	}
	private void vibratePhone(){
		// Vibrates for 100 ms on each new NFC intent; this requires the VIBRATE permission.
		Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

		//SHORT
		v.vibrate(100);
	}
	
}
