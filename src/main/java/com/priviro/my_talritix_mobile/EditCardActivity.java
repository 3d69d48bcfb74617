package com.priviro.my_talritix_mobile;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.priviro.my_talritix_mobile.db.NFCDateSource;

import java.util.Locale;

/*
 * EditCardActivity updates the card name in the datasource
 * or removes the card.
 */
public class EditCardActivity extends Activity {
	
    private Button cancel;
    private Button save_card;
    private Button remove_yes;
    private TextView add_name_edit;
    private String Can;
    private String cardNameOld;
    NFCDateSource datasource;
    
    
    // ================================
    // Toast pop-up messages
    // ================================
    
	public void showToastLong(final String msg) {
		// Posting to the UI thread lets this be called from any thread. The cast expects the
		// default toast view to be a LinearLayout with the text as its first child.
		this.runOnUiThread(new Runnable() {
			public void run() {
				 Toast toast = Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG);
				 LinearLayout toastLayout = (LinearLayout) toast.getView();
				 TextView toastTV = (TextView) toastLayout.getChildAt(0);
				 toastTV.setPadding(20, 20, 20, 20); 
				 toastTV.setTextSize(16);
				toast.show();
			}
		});
	}
	
	/**
	 * Same as showToastLong, but with the short duration.
	 */
	public void showToastShort(final String msg) {
		this.runOnUiThread(new Runnable() {
			public void run() {
				 Toast toast = Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT);
				 LinearLayout toastLayout = (LinearLayout) toast.getView();
				 TextView toastTV = (TextView) toastLayout.getChildAt(0);
				 toastTV.setPadding(20, 20, 20, 20); 
				 toastTV.setTextSize(16);
				toast.show();
			}
		});
	}
	
    
    
    // ================================
    // Main Program Starts From Here
    // ================================
    
    private NfcAdapter nfcAdapter;
    private PendingIntent pendingIntent;
    private IntentFilter[] intentFilterArray;
    private String[][] techListsArray;
    
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Sets English as the process default locale and on this context's resources. It runs
        // before setContentView so the layout inflates with English strings.
        String languageToLoad = "en";
        Locale locale = new Locale(languageToLoad);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
        
        setContentView(R.layout.edit_card);
        // Touching outside the window does not close it. Only cancel, save or remove ends this
        // screen.
        setFinishOnTouchOutside(false);
        
        Intent intentPass = getIntent();

        /* NFC Dispatch Initialization */
        this.nfcAdapter = NfcAdapter.getDefaultAdapter(this);
        this.pendingIntent = PendingIntent.getActivity(this, 0,
                new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
        this.intentFilterArray = new IntentFilter[] { new IntentFilter(
                NfcAdapter.ACTION_TECH_DISCOVERED) };
        this.techListsArray = NfcDispatchInfo.techListsArray;
        
 
        /* read the values of cardNameOld and Can from the calling Intent */
    	cardNameOld = intentPass.getStringExtra("cardNameOld");
    	// Can is the key passed to updateCard and deleteCard. Either extra is null if the caller
    	// leaves it out, and only cardNameOld is checked below.
    	Can = intentPass.getStringExtra("Can");
   
    	
    	add_name_edit = (TextView) findViewById(R.id.add_name_edit);
    	cancel = (Button) findViewById(R.id.cancel_window);
        
        if(cardNameOld != null){
            add_name_edit.setText(cardNameOld);
        }
        
        //cancel button action
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
            	EditCardActivity.this.finish();
            }
        });
        

		///////////////////////////////////////////////////////
		//// edit card name with limited string functions ////
		//////////////////////////////////////////////////////
        save_card = (Button) findViewById(R.id.save_card);
        save_card.setOnClickListener(new View.OnClickListener() {
			private String cardNameNew = null;
            @Override
            public void onClick(View arg0) {
            	// hide the soft keyboard
		        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		        imm.hideSoftInputFromWindow(save_card.getWindowToken(), 0);
		        
	            /* get the card name (cardNameNew) from TextView add_name_edit */
	            cardNameNew = ((TextView) add_name_edit).getText().toString().replaceAll("\\s+", " ");
	            // Writing the normalised text back makes the field show what will be saved. The
	            // count query below then reads the same string.
	            add_name_edit.setText(cardNameNew);
                ////////////////////////////
                //custom filter function//
                ///////////////////////////
                
                if(cardNameNew != null && cardNameNew.length() > 0){ /* accept entered card name */
                	if(cardNameNew.equals(" ")){ /* passing a card name with just space(s)*/
                		showToastShort("Card name is required.");
                		cardNameNew = null;
             		add_name_edit.setText("");
                	}else{
                		// An unchanged name is rejected before any database access.
                		if(cardNameOld.equals(cardNameNew)){ /* same new card name as the old card name */
                    		showToastShort("Please enter a new card name.");
                    	}else{ /* passed the input checks */
                    		try { /* this is to check against unexpected errors */
                    			Log.i("editCardName.getText().toString()", "editCardName.getText().toString():" + add_name_edit.getText().toString());
                    			/* query db on whether there is the card name equals to cardNameNew */
                    	        datasource = new NFCDateSource(EditCardActivity.this);
        	       			 	datasource.open();
        	       			 	// After the write-back above, the field text equals cardNameNew. A
        	       			 	// count of zero means no stored card uses that name yet.
        	       			 	int cardcount = datasource.getCardsByCardNameCount(add_name_edit.getText().toString());
        	       			 	datasource.close();
        	       			 	Log.i("cardcount", "cardcount:" + cardcount);
        	       			 	if(cardcount<= 0){ /* accept entered card name */
        	       			 		/* save new card name into db */
        	       			 		datasource.open();
        	       			 		datasource.updateCard(Can, cardNameNew);
        	       			 		// cardNameOld is updated before finish() so that finish()
        	       			 		// returns the new name to the caller.
        	       			 		cardNameOld = cardNameNew;
        	       			 		datasource.close();	
        	       			 		add_name_edit.setText(cardNameOld); /* set the card name as displayed */
        	       			 		showToastShort("Card's name updated.");
        	       			 		EditCardActivity.this.finish();
        	       			 	}else{ /* reject entered card name */
        	       			 		showToastLong("[" + add_name_edit.getText().toString() + "] already exists.");
        	       			 	}
                    		} catch (Exception e) { /* this is to check against unexpected errors */
                    			// Any exception from the database steps is logged and reported as a
                    			// failed save rather than being rethrown.
                    			Log.e("EditCardActivity", "Card name update failed", e);
                    			showToastLong("Card name could not be saved. Please try again.");
                    		}
                    	}
                	}
                }else{ /* default empty card name */
                	showToastShort("Card name is required.");
                }

            }
        });
        
        
        //remove card
        remove_yes = (Button) findViewById(R.id.remove_yes);
        // The remove dialog uses this instance. The save handler assigns a fresh one to the same
        // field before it uses it.
        datasource = new NFCDateSource(this);
        remove_yes.setOnClickListener(new View.OnClickListener(){

	@Override
	public void onClick(View v) {
			new AlertDialog.Builder(EditCardActivity.this)
      				.setIcon(android.R.drawable.ic_dialog_alert)
      				.setTitle("Removing card")
      				.setMessage("Are you sure you want to remove " + cardNameOld + "?")
      				.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
        			@Override
					public void onClick(DialogInterface dialog, int which) {
        				
        				 datasource.open();
	                     //Remove card from database
	                     datasource.deleteCard(Can); 
	                     datasource.close();
					     showToastShort(cardNameOld + " removed."); 
						 Intent intent = new Intent(EditCardActivity.this, HomeActivity.class);
						 // FLAG_ACTIVITY_CLEAR_TOP returns to an existing HomeActivity in the task
						 // and finishes the activities above it, including this one.
						 intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				         EditCardActivity.this.startActivity(intent);        				
        			} })
      				.setNegativeButton("No", null) .show();
		}
        
        });
	}
	
	/* when leaving without saving, return the last saved card name to the caller */
		@Override
		public void finish() {
			// The result code is always RESULT_CANCELED, even after a successful save. The
			// CardName extra, holding the last saved name, is what carries the outcome.
			getIntent().putExtra("CardName", cardNameOld);
			setResult(RESULT_CANCELED, getIntent());
			super.finish();
		}
		
		// ==============================================
		// To remove the activity once it is killed off
		// ==============================================
		@Override
		protected void onDestroy() {
			super.onDestroy();
			this.finish();
		}
		
		// ==============================================
		// NFC Section. Force it to use my class as the priority reader
		// ==============================================
		@Override
		protected void onPause() {
	        super.onPause();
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
