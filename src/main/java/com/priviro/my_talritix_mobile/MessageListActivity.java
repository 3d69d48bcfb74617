/*
 * Shows the messages handed in through the launching intent: when the "resp_code" extra is "ok" it
 * lists the serialized "messagelist" extra through a MessageListAdapter, and otherwise it shows
 * the empty-list view. The adapter is kept in a static field so that MessageListAdapter's delete
 * task can call deleteVal to drop a row once the server confirms a delete. onDestroy clears that
 * field. The options menu starts other screens, and the Up button returns to TapCardActivity or
 * HomeActivity with the back stack cleared above it.
 */
package com.priviro.my_talritix_mobile;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.priviro.my_talritix_mobile.db.NFCDateSource;
import com.priviro.my_talritix_mobile.models.Message;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class MessageListActivity extends Activity{

	/**
	 * Static so the adapter's background delete task can reach it through deleteVal without
	 * holding an activity reference; it refers to the adapter of whichever instance set it last.
	 */
	public static MessageListAdapter adapter;
	private String fromTap= "Yes";
	private String message= "not ok";	
	ArrayList<Message> messagelists = new ArrayList<Message>();
	NFCDateSource datasource;
	Message messagelist;
	MessageListActivity self = this;
	ArrayList<String> messageid;
	ArrayList<String> messagetitle;
	ArrayList<String> messagedate;
	private String token;
	private String agree;
	
	
	private ListView listView;
	private MenuItem soundMenu;
    private AudioManager mAudioManager;
    private boolean mPhoneIsSilent;
    
    public void goInfo(){
    	Intent intentPass= new Intent(this, InformationActivity.class);
		startActivity(intentPass);
    }


	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.not_home_actions, menu);
        // Assumes not_home_actions contains action_message; if findItem returned null, setVisible
        // would throw.
        MenuItem item = (MenuItem) menu.findItem(R.id.action_message);
        item.setVisible(false);
        return super.onCreateOptionsMenu(menu);
    }
	
	private void checkSound() {
        if (mPhoneIsSilent) {
            soundMenu.setIcon(R.drawable.ic_action_volume_muted);
        } else {
            soundMenu.setIcon(R.drawable.ic_action_volume_on);
        }
    }
    
    /**
     * Flips the ringer between normal and silent and keeps the icon and mPhoneIsSilent in step
     * with the mode just set.
     */
    private void toggleSound() {
        if (mPhoneIsSilent) {
        	mAudioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
            // switch ringer mode to audible
            soundMenu.setIcon(R.drawable.ic_action_volume_on);
            mPhoneIsSilent = false;
        } else {
        	mAudioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
            // switch ringer mode to silent
            soundMenu.setIcon(R.drawable.ic_action_volume_muted);
            mPhoneIsSilent = true;
        }
        toggleUi();
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
	   boolean returnVal = true;
	
	   switch (item.getItemId()) {
	   	case R.id.action_qr:
	   		Intent intent = new Intent(this, QrScannerActivity.class);
			startActivity(intent);
	   		break;
	   	case R.id.action_message:
	   		Intent intent2 = new Intent(this, MessageListValueActivity.class);
			startActivity(intent2);
			break;
	   	case R.id.action_information:
	   		goInfo();
	   		break;
        case R.id.action_setting:
		   	Intent intent4 = new Intent(this, SettingActivity.class);
		   	startActivity(intent4);
	   		break;
	    // Finishing after starting Home keeps this list from staying under Home in the back stack.
	    case R.id.action_home:
	    	Intent intent3 = new Intent(this, HomeActivity.class);
	    	startActivity(intent3);
			finish();
	         break;
	    // Up button, which onCreate enables with setDisplayHomeAsUpEnabled; fromTap starts as
	    // "Yes", so the TapCard branch is taken with the "showWelcome" extra set to "No".
	    case android.R.id.home:
		       try {
		    	   Intent upIntent = NavUtils.getParentActivityIntent(this);
		    	   Intent startIntent = new Intent(this, TapCardActivity.class);
		    	   
		    	    // Go back to TapCard if we came from it, otherwise to HomeActivity
					if (fromTap != null && fromTap.equals("Yes")) { 
						startIntent = new Intent(this, TapCardActivity.class);
						startIntent.putExtra("showWelcome", "No");
						// CLEAR_TOP brings an existing TapCardActivity forward and removes the
						// activities stacked above it.
						startIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					}
					else {
						startIntent = new Intent(this, HomeActivity.class);
						startIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					}
					startActivity(startIntent);
					finish();
		       	} catch (Exception e){
		       		e.printStackTrace();
		       	}
		       break;
	   		default:
	   			returnVal = super.onOptionsItemSelected(item);
	   			break;
	   }
	return returnVal;
    }
    
    
    /**
     * Only RINGER_MODE_SILENT counts as silent; vibrate and normal both leave mPhoneIsSilent
     * false.
     */
    private void checkIfPhoneIsSilent() {
        int ringermode = mAudioManager.getRingerMode();
        if (ringermode == AudioManager.RINGER_MODE_SILENT) {
            mPhoneIsSilent = true;
        } else {
            mPhoneIsSilent = false;
        }
    }
    
    private void toggleUi() {
    }

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    
	    setContentView(R.layout.messagelist);

		Intent intentPass = getIntent();
		// Precondition: the caller must supply "resp_code", because messages.equals is called on
		// it below without a null check.
		messagelists= (ArrayList<Message>) intentPass.getSerializableExtra("messagelist");
		String messages = intentPass.getStringExtra("resp_code");
		
		// FORCE ACTION BAR OVERFLOW MENU TO APPEAR
		try {
		    // Sets the framework's private sHasPermanentMenuKey to false through reflection, so
		    // the action bar draws its own overflow button even on devices with a hardware menu
		    // key; if the field is missing or inaccessible the exception is swallowed and the
		    // default stays.
		    ViewConfiguration config = ViewConfiguration.get(this);
		    Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
		    if (menuKeyField != null) {
		        menuKeyField.setAccessible(true);
		        menuKeyField.setBoolean(config, false);
		    }
		} catch (Exception ignored) {
		}
		// END OF FORCE OVERFLOW		
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		
	    ImageView idelete = (ImageView)findViewById(R.id.idelete);
	    listView = (ListView)findViewById(android.R.id.list);
	    // Only the exact string "ok" fills the list; any other code leaves the adapter null and
	    // lets the ListView show message_empty.
	    if (messages.equals("ok")) {
	    	adapter = new MessageListAdapter(MessageListActivity.this, R.id.messageTitle, messagelists) {
	    		@Override
	            public boolean isEnabled(int position) 
	            {
	                // Rows can't be selected as list items; taps are handled by the click
	                // listeners the adapter puts on each row's own views.
	                return false;
	            }
	    	};
	    	listView.setAdapter(adapter);
	    	TextView empty_list = (TextView) findViewById(R.id.message_empty);
	    	// Hidden by hand because no empty view is registered on this branch.
	    	empty_list.setVisibility(View.GONE);
	    }
	    else {
	    	listView.setEmptyView(findViewById(R.id.message_empty));
			listView.setAdapter(null);
	    }
	}
	
	/**
	 * Posts to the UI thread, so it may be called from a worker thread; the styling assumes the
	 * toast's default view is a LinearLayout whose first child is the TextView.
	 */
	public void showToastLong(final String msg) {
    	runOnUiThread(new Runnable() {  
    		public void run() {				   	
    			Toast toast = Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG); 
    			TextView toastTV = (TextView) ((LinearLayout) toast.getView()).getChildAt(0);
    			toastTV.setPadding(20, 20, 20, 20);
    			toastTV.setTextSize(16);
    			toast.show();
    		}
    	});
    }
	
	public static void deleteVal(int position) {
		// A delete reply can arrive after onDestroy has let go of the adapter.
		if (adapter == null) {
			return;
		}
		// position is the row index captured by the delete task when it was created.
		adapter.remove((Message) adapter.getItem(position));
		adapter.notifyDataSetChanged();
	}
	
	@Override
	protected void onDestroy() {
		// Clears the static only if it still refers to this instance's adapter, so destroying an
		// older instance does not drop the adapter of a newer one.
		if (listView != null && listView.getAdapter() == adapter) {
			adapter = null;
		}
		super.onDestroy();
	}
	
	
}
