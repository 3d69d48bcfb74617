/*
 * Shows the outcome of a QR payment using extras from the starting Intent. A status of
 * "successful" inflates the success layout with merchant, reference, date/time and an amount
 * formatted to two decimals, and its button returns to TapCardActivity in a fresh task. Any other
 * status inflates the failure layout with the error code and a "Scan QR" button that reopens
 * QrScannerActivity. The action bar hides five menu items and sends the up button to
 * TapCardActivity or HomeActivity depending on fromTap, while the sound helpers keep
 * mPhoneIsSilent and the soundMenu icon in step with the ringer mode.
 */
package com.priviro.my_talritix_mobile;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.text.method.LinkMovementMethod;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.priviro.my_talritix_mobile.db.NFCDateSource;

import java.lang.reflect.Field;
import java.text.DecimalFormat;

public class QRPaymentStatus extends Activity{
	
	String status;
	String errormsg;
	String merchantName;
	String referenceno;
	String amount;
	String datetime;
	String Can;
	ProgressDialog dialog;
	private Button back_button;
	private Button unsback_button;
	private TextView merchant_Name;
	private TextView reference_no;
	private TextView trans_dateTime;
	private TextView amountval;
	private TextView showerrormsg;
	private ImageButton buttonBack;
	private ImageButton buttonForward;
	private AudioManager mAudioManager;
	private boolean mPhoneIsSilent;
	private MenuItem soundMenu;
	private String cardName;
	private String reCurrent;
	/**
	 * Starts as "Yes", which makes the up button open TapCardActivity instead of HomeActivity.
	 */
	private String fromTap = "Yes";
	QRPaymentStatus c;
	DecimalFormat df = new DecimalFormat("0.00");
	private static String transStrings = "";
	private boolean enableTopupButton = false;
	
	NFCDateSource datasource;

	
	
	public QRPaymentStatus()
	{
		this.c = this;
	}

	
	public void goInfo()
	{
		Intent intentPass = new Intent(this, InformationActivity.class);		
		startActivity(intentPass);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		// Inflate the menu items for use in the action bar
		getMenuInflater().inflate(R.menu.not_home_actions, menu);
		
		// Hides the message, QR, setting, information and home entries from the inflated menu.
		MenuItem message = menu.findItem(R.id.action_message);
		message.setVisible(false);
		MenuItem qr = menu.findItem(R.id.action_qr);
		qr.setVisible(false);
		MenuItem setting = menu.findItem(R.id.action_setting);
		setting.setVisible(false);
		MenuItem info = menu.findItem(R.id.action_information);
		info.setVisible(false);
		MenuItem home = menu.findItem(R.id.action_home);
		home.setVisible(false);
		return super.onCreateOptionsMenu(menu);
	}
	
	private void checkSound() 
	{
		if (mPhoneIsSilent)
			soundMenu.setIcon(R.drawable.ic_action_volume_muted);
		else
			soundMenu.setIcon(R.drawable.ic_action_volume_on);
	}
	
	/**
	 * Flips between normal and silent ringer mode and updates the icon and flag to match;
	 * mAudioManager and soundMenu must be set before this is called.
	 */
	private void toggleSound() {
		if (mPhoneIsSilent) 
		{
			mAudioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
			soundMenu.setIcon(R.drawable.ic_action_volume_on);
			mPhoneIsSilent = false;
		} 
		else 
		{
			mAudioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
			soundMenu.setIcon(R.drawable.ic_action_volume_muted);
			mPhoneIsSilent = true;
		}
		this.toggleUi();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent intent;
		switch (item.getItemId()) 
		{
			case android.R.id.home:
				try 
				{
					// With fromTap "Yes", the target is TapCardActivity with showWelcome "No";
					// otherwise it is HomeActivity. NEW_TASK together with CLEAR_TASK empties the
					// back stack, so Back cannot return to this status screen. The event is
					// reported as handled even if an exception is caught.
					NavUtils.getParentActivityIntent(this);
					Intent startIntent = new Intent (QRPaymentStatus.this, TapCardActivity.class);
					if(fromTap != null && fromTap.equals("Yes"))
					{
						 intent = new Intent(this, TapCardActivity.class);
						 intent.putExtra("showWelcome", "No");
						 intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
					}
					else
					{
						intent = new Intent(this, HomeActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
					}
					startActivity(intent);
					finish();
					return true;
				} 
				catch (Exception e)
				{
					e.printStackTrace();
					return true;
				}
				
			case R.id.action_qr:
				// Show QR Code
				intent = new Intent(this, QrScannerActivity.class);
				startActivity(intent);
				return true;
	
			case R.id.action_message:
				// Show Message Box
				intent = new Intent(this, MessageListValueActivity.class);
				startActivity(intent);
				return true;
	
			case R.id.action_information:
				// Show Information Box
				goInfo();
				return true;
				
			case R.id.action_setting:
				// Show Settings
				intent = new Intent(this, SettingActivity.class);
				startActivity(intent);
				return true;
	
			case R.id.action_home:
				// Show HomeScreen
				intent = new Intent(this, HomeActivity.class);
				startActivity(intent);
				// Unlike the other menu targets, going home also finishes this screen.
				finish();
				return true;
				
			default:
				return super.onOptionsItemSelected(item);
		}
	}
	
	
	/**
	 * Only RINGER_MODE_SILENT counts as silent; vibrate mode leaves mPhoneIsSilent false.
	 */
	private void checkIfPhoneIsSilent() 
	{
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
	
	private void toggleUi() {
	}
	

	@Override   
	protected void onCreate(Bundle savedInstanceState)
	{
	    super.onCreate(savedInstanceState);
	    try 
		{
			// Force the overflow menu to show even on devices with a hardware menu key
			ViewConfiguration config = ViewConfiguration.get(this);
			// Reflection sets the private sHasPermanentMenuKey field of ViewConfiguration to
			// false; if the field is absent or inaccessible, the exception is ignored and the
			// default menu behaviour stays.
			Field menuKeyField = ViewConfiguration.class
					.getDeclaredField("sHasPermanentMenuKey");
			if (menuKeyField != null) {
				menuKeyField.setAccessible(true);
				menuKeyField.setBoolean(config, false);
			}
		} 
		catch (Exception ex) 
		{
		}
		// Enable the home button for navigation purposes
		getActionBar().setDisplayHomeAsUpEnabled(true);
	  
	    // The Intent must carry extras, and Status must be present because equals is called on it
	    // below.
	    status 			= getIntent().getExtras().getString("Status");;
	    errormsg 			= getIntent().getExtras().getString("ErrorCode");     
	    merchantName 		= getIntent().getExtras().getString("MerchantName");
	    referenceno 		= getIntent().getExtras().getString("ReferenceNo");
	    amount 				= getIntent().getExtras().getString("Amount");   
	    datetime 			= getIntent().getExtras().getString("DateTime");     
	    
  
	     try 
			{
		    		// Force the overflow menu to show even on devices with a hardware menu key
					ViewConfiguration config = ViewConfiguration.get(this);
					Field menuKeyField = ViewConfiguration.class
							.getDeclaredField("sHasPermanentMenuKey");
					if (menuKeyField != null) {
						menuKeyField.setAccessible(true);
						menuKeyField.setBoolean(config, false);
					}
				} 
				catch (Exception ex) 
				{
					
				}
				// Enable the home button for navigation purposes
				getActionBar().setDisplayHomeAsUpEnabled(true);
		     

	     // The match is exact and case-sensitive, so any other value, "Successful" included, shows
	     // the failure layout.
	     if (status.equals("successful"))
		     {
		        setContentView(R.layout.payment_success );   
		        
		        merchant_Name=(TextView)findViewById(R.id.merchantname);
	            merchant_Name.setText(merchantName);
	            
		        reference_no=(TextView)findViewById(R.id.referenceno);
	            reference_no.setText(referenceno);
	            
	            trans_dateTime=(TextView)findViewById(R.id.editDateTime);
	            trans_dateTime.setText(datetime);
	            
	            amountval=(TextView)findViewById(R.id.amount);
	            // Amount must parse as a number; for example "12.5" is shown as "$ 12.50", while
	            // non-numeric text throws NumberFormatException.
	            Float tempAmt = Float.valueOf(amount);     
	            amountval.setText("$ " + String.format("%.2f", tempAmt));
	                 	            
		        back_button=(Button)findViewById(R.id.back_button);      	        
		        back_button.setOnClickListener(new View.OnClickListener() {       
		            @Override  
		            public void onClick(View v) 
		            {
		       	    	Intent i = new Intent(QRPaymentStatus.this,TapCardActivity.class);
		       	    	// The cleared task leaves TapCardActivity as the only screen after payment
		       	    	// succeeds.
		       	    	i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
		    		     startActivity(i);
		    		     finish();
		    		}
		        });
		    
			}
		else
			{
		    	setContentView(R.layout.payment_unsuccess);
		    	
	    	 unsback_button=(Button)findViewById(R.id.unsback_button);
	    	 
		     showerrormsg=(TextView)findViewById(R.id.errorCode);
		     showerrormsg.setText(errormsg);

		     unsback_button.setText("Scan QR");
		     
		     // Link 2
			  TextView mLink = (TextView)findViewById(R.id.link2);
		      // LinkMovementMethod makes links in the text clickable, and the null check lets the
		      // layout omit this view.
		      if (mLink != null)
		        mLink.setMovementMethod(LinkMovementMethod.getInstance());
		      
		      unsback_button.setOnClickListener(new View.OnClickListener()
		      {            
		            @Override  
		            public void onClick(View v) 
		            {
		            	// The failure screen sends the user back to scanning, and finish drops
		            	// this screen from the stack.
		            	Intent intent = new Intent( QRPaymentStatus.this, QrScannerActivity.class);
		    			startActivity(intent);
		    			finish();
		            }
		        });	     	       
			}
	   

}	
	
	/**
	 * Posts to the UI thread, so it can be called from a background thread. It expects the toast
	 * view to be a LinearLayout whose first child is the TextView, then sets 20-pixel padding and
	 * a 16sp text size before showing it.
	 */
	public void showToastLong(final String msg)
    {
        runOnUiThread(new Runnable()
        {
            
            public void run()
            {
                Toast toast;
                toast = Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG);
                
                TextView toastTV = (TextView) ((LinearLayout) toast.getView()).getChildAt(0);
                toastTV.setPadding(20, 20, 20, 20);
                toastTV.setTextSize(16);
                
                
                toast.show();
            }
        });
    }
	

}
