/*
 * Backs the message list: each row shows a title and a reformatted date, tapping a row opens
 * MessageDetailsActivity, and the delete icon asks for confirmation and then posts a delete
 * request on an AsyncTask. The confirm handler loads the token, phone and email from
 * NFCDateSource, picks the endpoint and the expected timeout and refusal texts, and stores all of
 * them in fields. The task reads those fields, so they must be set before execute. When the server
 * replies with "ok", the task removes the local record, reloads list from the database and calls
 * MessageListActivity.deleteVal with the captured position; any other outcome shows a dialog.
 */
package com.priviro.my_talritix_mobile;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.priviro.my_talritix_mobile.db.NFCDateSource;
import com.priviro.my_talritix_mobile.models.Message;
import com.priviro.my_talritix_mobile.models.SharedValue;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageListAdapter extends ArrayAdapter<Message> {
	private final Context context;
	/**
	 * A separate ArrayList filled from the constructor's objects; rows are drawn from it, and a
	 * successful delete replaces it with getAllMessages.
	 */
	private ArrayList<Message> list;
	NFCDateSource datasource;
	private String token ;
	private String apiurl;
	private String email;
	private String phone;
	private String messageid;
	private String errorrefuse;
	private String errortimeout;
	private String idcampaign;
	private String sources;
	/**
	 * Shared by getView and the confirm handler; each delete task copies it once, when the task is
	 * constructed.
	 */
	private int positionval;

	private class CallApiMessageDelete extends AsyncTask<Void, Void, String> {
	    /**
	     * The field initializer runs when the task is constructed, right after the confirm handler
	     * sets positionval, so later getView calls that overwrite positionval don't change which
	     * row gets removed.
	     */
	    private final int deletePosition = positionval;

	    @Override
	    protected String doInBackground(Void... params) {
	      // Each run builds its own client and shuts down its connection manager in finally,
	      // whatever the outcome.
	      HttpClient httpclient = new DefaultHttpClient();

	      HttpPost httppost = new HttpPost(apiurl);
	      String jsonresult = null;
	      List<NameValuePair> nameValuePairs;

	      nameValuePairs = new ArrayList<NameValuePair>();

	      // Sends a form-encoded body of six fields, all set in the confirm handler before
	      // execute.
	      nameValuePairs.add(new BasicNameValuePair("token", token));
	      nameValuePairs.add(new BasicNameValuePair("phone", phone));
	      nameValuePairs.add(new BasicNameValuePair("email", email));
	      nameValuePairs.add(new BasicNameValuePair("idmessage", messageid));
	      nameValuePairs.add(new BasicNameValuePair("idcampaign", idcampaign));
	      nameValuePairs.add(new BasicNameValuePair("sources", sources));

	      try {
	        httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

	        HttpResponse response = httpclient.execute(httppost);
	        HttpEntity entity = response.getEntity();

	        jsonresult = inputStreamToString(entity.getContent()).toString();

	      } catch (ClientProtocolException e) {
	        // On a network failure the exception text becomes the result; onPostExecute compares
	        // it with errortimeout and errorrefuse to recognise those cases.
	        jsonresult = (e.getLocalizedMessage());
	      } catch (IOException e) {
	        jsonresult = (e.getLocalizedMessage());
	      } finally {
	        httpclient.getConnectionManager().shutdown();
	      }
	      return jsonresult;

	    }

	    /**
	     * Reads in 4096-byte chunks until read returns zero or -1, decoding each chunk separately
	     * with the platform default charset.
	     */
	    protected String getASCIIContentFromEntity(HttpEntity entity)
	        throws IllegalStateException, IOException {
	      InputStream in = entity.getContent();
	      StringBuffer out = new StringBuffer();
	      int n = 1;
	      while (n > 0) {
	        byte[] b = new byte[4096];
	        n = in.read(b);
	        if (n > 0)
	          out.append(new String(b, 0, n));
	      }
	      return out.toString();
	    }

	    @Override
	    protected void onPostExecute(final String results) 
	    {

	      JSONObject jsonObject = null;
	      // A result equal to either known connection-error text skips JSON parsing and goes
	      // straight to the network dialog.
	      if (!results.equals(errortimeout) && !results.equals(errorrefuse)) {
	        try {
	          // A body that isn't JSON leaves jsonObject null, so resp_code stays null and the
	          // network-error dialog is shown.
	          jsonObject = new JSONObject(results);
	        } catch (JSONException e) {
	          e.printStackTrace();
	        }

	        String resp_code = null;
	        try {
	          if (jsonObject != null) {
	            resp_code = jsonObject.getString("resp_code");
	          }
	        } catch (JSONException e) {
	          e.printStackTrace();
	        }
	        if (resp_code != null) {
	          // For example, {"resp_code":"ok"} deletes locally and removes the row, while
	          // {"resp_code":"fail"} shows the cannot-delete dialog.
	          if (resp_code.equals("ok")) {
	          	// A new data source is opened for the local delete and reload and closed straight
	          	// afterwards.
	          	datasource = new NFCDateSource(context);
	          	datasource.open();
	          	datasource.deleteMessageData(messageid, idcampaign);
	          	list = datasource.getAllMessages();
	          	datasource.close();
	          	// deleteVal does nothing if the activity has already released the static adapter.
	          	MessageListActivity.deleteVal(deletePosition);
	          } else {
	            AlertDialog.Builder builder2 = new AlertDialog.Builder(context);
	            builder2.setMessage("Data cannot be deleted at the moment.");
	            builder2.setCancelable(true);
	            builder2.setNegativeButton("Ok", new DialogInterface.OnClickListener() {
	              public void onClick(DialogInterface dialog, int id) {
	                       dialog.cancel();
	                      }
	                      });
	            AlertDialog alert12 = builder2.create();
	            alert12.show();
	          }
	        } else {
	          AlertDialog.Builder builder2 = new AlertDialog.Builder(context);
	          builder2.setMessage("Unable to connect to sever, Please check network connection.");
	          builder2.setCancelable(true);
	          builder2.setNegativeButton("Ok", new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int id) {
	                     dialog.cancel();
	                    }
	                    });
	          AlertDialog alert12 = builder2.create();
	          alert12.show();

	        }
	      } else {
	        AlertDialog.Builder builder2 = new AlertDialog.Builder(context);
	        builder2.setMessage("Unable to connect to sever, Please check network connection.");
	        builder2.setCancelable(true);
	        builder2.setNegativeButton("Ok", new DialogInterface.OnClickListener() {
	          public void onClick(DialogInterface dialog, int id) {
	                   dialog.cancel();
	                  }
	                  });
	        AlertDialog alert12 = builder2.create();
	        alert12.show();

	      }
	    }

	  }
	
	/**
	 * Joins lines with no separator, so line breaks in the body are dropped; on a read error it
	 * prints the error and returns what was read so far, and the reader is always closed.
	 */
	private StringBuilder inputStreamToString(InputStream is) {
    String rLine = "";
    StringBuilder answer = new StringBuilder();
    InputStreamReader isr = new InputStreamReader(is);
    BufferedReader rd = new BufferedReader(isr);

    try {
      while ((rLine = rd.readLine()) != null) {
        answer.append(rLine);
      }
    } catch (IOException e) {
      e.printStackTrace();
    } finally {
      try {
        rd.close();
      } catch (IOException e) {
        e.printStackTrace();
      }
    }

    return answer;

  }

	/**
	 * getView creates a new holder on every call and never stores it on the view, so it only
	 * groups the lookups of a single call.
	 */
	static class ViewHolder {
		public TextView messageTitle;
		public TextView messageDate;
		public ImageView idelete;
		public LinearLayout messagelinear;
	}

	/**
	 * textViewResourceId only goes to ArrayAdapter, because getView inflates messagelist_row
	 * itself.
	 */
	public MessageListAdapter(Context context, int textViewResourceId,
			List<Message> objects) {

		super(context, textViewResourceId, objects);
		this.context = context;
		this.list = new ArrayList<Message>();
		this.list.addAll(objects);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) 
	{
		
		ViewHolder holder = new ViewHolder();
		
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflates a fresh row on each call; convertView is never reused.
		convertView = inflater.inflate(R.layout.messagelist_row, null);
		positionval = position;
		holder.messageTitle = (TextView) convertView.findViewById(R.id.messageTitle);
		// A TextView runs a marquee only while selected, if its layout asks for one.
		holder.messageTitle.setSelected(true);
		holder.messageDate = (TextView) convertView.findViewById(R.id.messageDate);
		holder.messagelinear = (LinearLayout)convertView.findViewById(R.id.messagelinear);
		holder.idelete = (ImageView)convertView.findViewById(R.id.idelete);
		holder.messageTitle.setText(list.get(position).getTitle());
		holder.messageDate.setText(list.get(position).getDate());
		
		holder.messagelinear.setOnClickListener(new View.OnClickListener(){

			public void onClick(View v) {
				
				// The row's values are read when the click happens, using the position captured
				// when the row was built.
				String messageid_val = list.get(position).getMessageID();
				String sources_val = list.get(position).getSources();
				Intent intentPass= new Intent(context, MessageDetailsActivity.class);
				intentPass.putExtra("messageID", messageid_val);	
				intentPass.putExtra("sources", sources_val);	
				context.startActivity(intentPass);
			}
			
		});
		holder.idelete.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				AlertDialog.Builder builder1 = new AlertDialog.Builder(context);
				builder1.setMessage("Are you sure you want to delete the message?");
				builder1.setCancelable(true);
				builder1.setPositiveButton("OK",
				                new DialogInterface.OnClickListener() {
				            	public void onClick(DialogInterface dialog, int id) {
				                     dialog.cancel();
				                     // Fills the fields the delete task reads; they have to be set
				                     // before execute at the end of this handler.
				                     messageid = list.get(position).getMessageID();
				                     positionval = position;
				        	         idcampaign = list.get(position).getCampaignID();
				        	         sources = list.get(position).getSources();
				        	            	            	            	            
					                 datasource = new NFCDateSource(context);
					                 datasource.open();
					                 token = datasource.getTokenVal();
					                 phone = datasource.getAccountPhone();
					                 email = datasource.getAccountEmail();
					                 datasource.close();
					                 // The environment "PAT" selects one server and any other
					                 // value, null included, selects the other; the error texts
					                 // are built from the same host value as the URL so they can
					                 // be compared with the exception text in onPostExecute.
					                 if (SharedValue.getEnviroment() != null
								   			&& SharedValue.getEnviroment().equals("PAT") ) {
								   			apiurl = SharedValue.host("http://203.0.113.10:1337/api/message/delete");
									   		errortimeout = "Connect to " + SharedValue.host("http://203.0.113.10:1337") + "  timed out";
									   		errorrefuse = "Connection to " + SharedValue.host("http://203.0.113.10:1337") + " refused";
								   		} else {
								   			apiurl = SharedValue.host("http://203.0.113.20:1339/api/message/delete");
									   		errortimeout = "Connect to " + SharedValue.host("http://203.0.113.20:1339") + "  timed out";
									   		errorrefuse = "Connection to " + SharedValue.host("http://203.0.113.20:1339") + " refused";
								   		}
					                 new CallApiMessageDelete().execute();
				            	}
				            	});

				builder1.setNegativeButton("Cancel",
						new DialogInterface.OnClickListener() {
						            	public void onClick(DialogInterface dialog, int id) {
						            	dialog.cancel();							 
						            	}
						            	});

				AlertDialog alert11 = builder1.create();
				alert11.show();
			}
		});

		
		String messageid_val = list.get(position).getMessageID();
		String messagetitle = list.get(position).getTitle();
		holder.messageTitle.setText(messagetitle);
		// Keeps only the text before the first "+", which drops an offset such as "+07:00". It
		// parses that text as yyyy-MM-dd'T'HH:mm:ss and shows it as "dd MMM yyyy, hh:mma", with a
		// 12-hour clock and an AM/PM marker.
		String msgdate = list.get(position).getDate().split("\\+")[0];
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH);
		Date testDate = null;
		try {
			  testDate = sdf.parse(msgdate);
		} 
		catch(Exception ex) {
			  ex.printStackTrace();
		}
		SimpleDateFormat formatter = new SimpleDateFormat("dd MMM yyyy, hh:mma", Locale.ENGLISH);
		String newFormat = formatter.format(testDate);
		holder.messageDate.setText(newFormat);

		// Returns the newly inflated row with both click listeners attached.
		return convertView;
	}
	
	
}
