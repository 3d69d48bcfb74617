/*
 * Shows a contact screen with a button that closes it and an underlined email address; tapping the
 * address opens a chooser of mail apps with the recipient and subject already filled in. The
 * options menu opens the app's other screens. onCreate reads the ringer state once into
 * mPhoneIsSilent, and checkSound and toggleSound use that flag to pick the sound icon and switch
 * the ringer. While the activity is resumed it takes NFC tech-discovered intents through
 * foreground dispatch, so they come back to this activity instead of other apps; onPause gives
 * that up.
 */
package com.priviro.my_talritix_mobile;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Button;
import android.widget.TextView;

import java.lang.reflect.Field;

public class ContactUsActivity extends Activity{
	
	/**
	 * Set in onCreate; checkIfPhoneIsSilent and toggleSound both use it, so it must be assigned
	 * before either runs.
	 */
	private AudioManager mAudioManager;

	/**
	 * Null on a device without NFC, which is why onPause and onResume check it before use.
	 */
	private NfcAdapter nfcAdapter;
    /**
     * Built once in onCreate and passed unchanged to enableForegroundDispatch on every resume.
     */
    private PendingIntent pendingIntent;
    private IntentFilter[] intentFilterArray;
    private String[][] techListsArray;
    
    private TextView emailEdit;
	
	/**
	 * Opens InformationActivity without finishing this one, so Back returns to the contact screen.
	 */
	public void goInfo(){ 
		Intent intentPass = new Intent(this, InformationActivity.class);
		startActivity(intentPass);
	}
	
	// ==============================================
	// Intent and Menu Header Section
	// ==============================================
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		this.getMenuInflater().inflate(R.menu.not_home_actions, menu);
		return super.onCreateOptionsMenu(menu);
	}

	// ==============================================
	// Menu Action Section
	// ==============================================
	private MenuItem soundMenu;
	/**
	 * True only for RINGER_MODE_SILENT; vibrate mode counts as not silent.
	 */
	private boolean mPhoneIsSilent;
	
	/**
	 * Uses the cached flag rather than asking the AudioManager, so the icon matches the ringer
	 * only as of the last checkIfPhoneIsSilent or toggleSound call.
	 */
	private void checkSound(){
		if(mPhoneIsSilent){
			soundMenu.setIcon(R.drawable.ic_action_volume_muted);
		}
		else{
			soundMenu.setIcon(R.drawable.ic_action_volume_on);
		}
	}

	
	/**
	 * Silent goes to normal and any other mode goes to silent, so a phone on vibrate is made
	 * silent. The ringer, the icon and the flag are changed together so they stay in step.
	 */
	private void toggleSound(){
		if(mPhoneIsSilent){
			mAudioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
			soundMenu.setIcon(R.drawable.ic_action_volume_on);
			mPhoneIsSilent = false;
		}
		else{
			mAudioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
			soundMenu.setIcon(R.drawable.ic_action_volume_muted);
			mPhoneIsSilent = true;
		}
		toggleUi();
	}
	
	@Override 
	public boolean onOptionsItemSelected(MenuItem item){
		switch(item.getItemId()){       
		case R.id.action_qr:
			Intent intent = new Intent(this, QrScannerActivity.class);
			startActivity(intent);
			break;

		case R.id.action_message:
			Intent in = new Intent(this, MessageListValueActivity.class);
			startActivity(in);
			break;

			case R.id.action_information:
				goInfo();
			 break;       
		case R.id.action_setting:
			Intent i = new Intent (this, SettingActivity.class);
			startActivity(i);
			break;
		// Only the home entry finishes this activity, so it is not left on the back stack; the
		// other entries stack their screen on top of it.
		case R.id.action_home:
			Intent j = new Intent (this, HomeActivity.class);
			startActivity(j);
			this.finish();
			break;
		// Ids not listed here return whatever the superclass returns; handled ids return true.
		default:
			return super.onOptionsItemSelected(item);
		}
		return true;
	}
	
	

	private void checkIfPhoneIsSilent(){
		int ringermode = mAudioManager.getRingerMode();
		if(ringermode ==  AudioManager.RINGER_MODE_SILENT){
			mPhoneIsSilent = true;
		}
		else{
			mPhoneIsSilent = false;
		}
	}

	private void toggleUi(){
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contact_us);
		
		// Must come before checkIfPhoneIsSilent, which reads the ringer through this manager.
		mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE); 
		checkIfPhoneIsSilent();
		
		 // force the overflow menu even on devices with a hardware menu key
		 try {
		        // If the private field cannot be found or written, the exception is swallowed and
		        // the device keeps its default menu behaviour.
		        ViewConfiguration config = ViewConfiguration.get(this);
		        Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
		        if(menuKeyField != null) {
		            menuKeyField.setAccessible(true);
		            menuKeyField.setBoolean(config, false);
		        }
		    } catch (Exception ex) {
		        // Ignore
		    }
			
		getActionBar().setDisplayHomeAsUpEnabled(true);
		
		this.nfcAdapter = NfcAdapter.getDefaultAdapter(this);
        // SINGLE_TOP makes a tag scanned while this screen is on top come back to the same
        // instance instead of starting a second copy.
        this.pendingIntent = PendingIntent.getActivity(this, 0,
                new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
        // Only tech-discovered intents are matched, narrowed by the tech lists shared through
        // NfcDispatchInfo.
        this.intentFilterArray = new IntentFilter[] { new IntentFilter(
                NfcAdapter.ACTION_TECH_DISCOVERED) };
        this.techListsArray = NfcDispatchInfo.techListsArray;
		
		
		Button return_info = (Button) findViewById(R.id.return_info);
		
		return_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
            	ContactUsActivity.this.finish();
            }
        });
		
		// The HTML underline makes the address look like a link. Making it unfocusable and
		// clickable lets a single tap fire the listener.
		emailEdit = (TextView) findViewById(R.id.emailEdit);
		String str = "<u>help@mail.example</u>";
		emailEdit.setText(Html.fromHtml(str));
		emailEdit.setFocusable(false);
		emailEdit.setClickable(true);
		emailEdit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try{
            		// SENDTO with a mailto URI limits the choice to mail apps. Any exception is
            		// caught and dropped, so a failed launch leaves the screen as it is.
            		Intent emailIntent = new Intent(Intent.ACTION_SENDTO, 
     		                                   Uri.fromParts("mailto","help@mail.example", null));
     			emailIntent.putExtra(Intent.EXTRA_SUBJECT, "EXTRA_SUBJECT");
     			startActivity(Intent.createChooser(emailIntent, "Send E-Mail Using: "));
             }catch(Exception e){
             }
            }
        });
	}
	
	@Override
    protected void onPause() {
        super.onPause();
        // Foreground dispatch may only be held while the activity is resumed, so this release
        // pairs with the enable in onResume.
        if (this.nfcAdapter != null) {
            this.nfcAdapter.disableForegroundDispatch(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (this.nfcAdapter != null) {
            this.nfcAdapter.enableForegroundDispatch(this, this.pendingIntent, this.intentFilterArray, this.techListsArray);
        }
    }
    
}
