/*
 * Loads a token and the last stored message ID for each of three sources from the local database,
 * posts them as a form to a message-list endpoint on a background task, and parses the JSON reply
 * on the UI thread. Each returned item whose ID differs from the last stored ID for its source is
 * written to the database through saveMessage. Whatever the network result, retrieveAllMessage
 * then reads every stored message and hands the list to MessageListActivity before this activity
 * finishes. The task and the activity share the ID fields, the four per-item lists and the scratch
 * values for the current item.
 */
package com.priviro.my_talritix_mobile;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.priviro.my_talritix_mobile.db.NFCDateSource;
import com.priviro.my_talritix_mobile.models.Message;
import com.priviro.my_talritix_mobile.models.SharedValue;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageListValueActivity extends Activity
{
	NFCDateSource datasource;
	/**
	 * token and the three last IDs are read in onCreate and sent by the task; errortimeout and
	 * errorrefuse hold the exact text the task returns when a connection times out or is refused,
	 * so onPostExecute can recognise those failures by string comparison.
	 */
	private String token, message, apiurl, servicelastID, promolastID, serviceautolastID,
	errortimeout, errorrefuse;
	/**
	 * The four lists grow in step, one entry per returned item, so the same index refers to the
	 * same message in each of them.
	 */
	ArrayList<String> messageID 		= new ArrayList<String>();
	ArrayList<String> messageTitle 		= new ArrayList<String>();
	ArrayList<String> messageDate 		= new ArrayList<String>();
	ArrayList<String> campaignID 		= new ArrayList<String>();
	/**
	 * Scratch values for the item being parsed, overwritten on each pass of the loop in
	 * onPostExecute.
	 */
	JSONObject jsonobject	 			= null;
	String messageid 					= null;
	String sources						= null;
	String messagetitle 				= null;
	String messagedate 					= null;
	String campaignid 					= null;
	/**
	 * Filled from the database in retrieveAllMessage and passed whole to MessageListActivity as an
	 * extra.
	 */
	ArrayList<Message> messagelists 	= new ArrayList<Message>();
	
	protected void onCreate(Bundle savedInstanceState) 
	{
	    super.onCreate(savedInstanceState);

	    // The database stays open only long enough to read the token and last IDs, and is closed
	    // before any network work starts.
	    datasource = new NFCDateSource(this);
	    datasource.open();
	    
	    token = datasource.getTokenVal();
	    promolastID = datasource.getPromoLastID();
	    servicelastID = datasource.getServiceLastID();
	    serviceautolastID = datasource.getServiceAutoLastID();
	    datasource.close();
	    
	    // Environment "PAT" selects the first server and any other value, null included, selects
	    // the second; the null test comes first so equals is never called on null.
	    if(SharedValue.getEnviroment() != null && SharedValue.getEnviroment().equals("PAT"))
		{
	    	apiurl = SharedValue.host("http://203.0.113.10:1337/api/message/list");
			errortimeout = SharedValue.host("Connect to http://203.0.113.10:1337  timed out");
			errorrefuse = SharedValue.host("Connection to http://203.0.113.10:1337 refused");
		}
	    else
	    {
	    	apiurl = SharedValue.host("http://203.0.113.20:1339/api/message/list");
			errortimeout = SharedValue.host("Connect to http://203.0.113.20:1339  timed out");
			errorrefuse = SharedValue.host("Connection to http://203.0.113.20:1339 refused");
	    }
	    
	    // The request runs off the UI thread, and its result comes back to onPostExecute on the UI
	    // thread, which does the saving and navigation.
	    new CallApiMessageList().execute();
	}
	
	private class CallApiMessageList extends AsyncTask<Void, Void, String> 
	{
		/**
		 * Reads the entity in 4096-byte chunks, decoding each chunk with the platform default
		 * charset, until read returns -1 or 0.
		 */
		protected String getASCIIContentFromEntity(HttpEntity entity) throws IllegalStateException, IOException 
		{
	        InputStream in = entity.getContent();
	        StringBuffer out = new StringBuffer();
	        int n = 1;
	        while (n>0) 
	        {
	            byte[] b = new byte[4096];
	            n =  in.read(b);

	            if (n>0) 
	            out.append(new String(b, 0, n));
	        }
	        return out.toString();
	    }

		/**
		 * Returns either the response body or the exception's localized message, so the caller has
		 * to tell the two apart by comparing against errortimeout and errorrefuse.
		 */
		protected String doInBackground(Void... params) 
		{
	    	HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(apiurl);

			String jsonResult;
		    ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		    nameValuePairs.add(new BasicNameValuePair("token", token));
		    // idmessage carries the promo last ID; the two service IDs go in separate fields.
		    nameValuePairs.add(new BasicNameValuePair("idmessage", promolastID));
		    nameValuePairs.add(new BasicNameValuePair("idmessage_service", servicelastID));
		    nameValuePairs.add(new BasicNameValuePair("idmessage_serviceauto", serviceautolastID));

		    System.out.println("idmessage" + promolastID);
		    System.out.println("idmessage_service" + servicelastID);
		    System.out.println("idmessage_serviceauto" + serviceautolastID);
		    
		    try
		    {
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
				HttpResponse response = httpclient.execute(httppost);
				jsonResult = inputStreamToString(response.getEntity().getContent()).toString();
		    }
		    catch (ClientProtocolException e) 
		    {
		    	jsonResult = e.getLocalizedMessage();
			} 
		    catch (IOException e) 
		    {
		    	jsonResult = e.getLocalizedMessage();
			}
			return jsonResult;      
	    }
		
		protected void onPostExecute(String results) 
	    {
			String data = "";
			JSONObject jsonObject 	= null;
			
			// A null result or one of the two known connection errors skips parsing and goes
			// straight to the stored messages; any other error text fails JSON parsing and leaves
			// jsonObject null.
			if(results != null && !results.equals(errortimeout) && !results.equals(errorrefuse))
			{
	        	try 
	    		{
	        		jsonObject = new JSONObject(results);
	    		} 
	    		catch (JSONException e) 
	    		{
	    			e.printStackTrace();
	    		}
	    		
	    		// Other network errors leave no JSON to read
	    		if(jsonObject != null)
	    		{
		    		try 
		    		{
						message = jsonObject.getString("resp_code");
		    		} 
		    		catch (JSONException e) 
		    		{
		    			e.printStackTrace();
		    		}
	    		}
	    		
	    		// Only resp_code "ok" leads to per-item processing; calling equals on the literal
	    		// keeps a null message from throwing.
	    		if("ok".equals(message))
	    		{
					JSONArray jObj = null;	
					try 
					{
						// resp_msg is a string holding a JSON array, which is parsed separately
						// below.
						data = jsonObject.getString("resp_msg");
					} 
					catch (JSONException e) 
					{
						e.printStackTrace();
					}
					Log.d("Data", data);
					
					try
					{
						jObj = new JSONArray(data);
					}
					catch(JSONException e)
					{
						e.printStackTrace();
					}

					// The null check on jObj makes the loop run zero times when resp_msg was not a
					// valid array.
					for(int i=0; jObj != null && i < jObj.length();i++)
					{				
						try
						{
							jsonobject = jObj.getJSONObject(i);
						}
						catch(JSONException e)
						{
							e.printStackTrace();
						}
						
						try
						{
							messageid = jsonobject.getString("id");
						}
						catch(JSONException e)
						{
							e.printStackTrace();
						}
						messageID.add(messageid); 
						
						try
						{
							messagedate = jsonobject.getString("createdAt");
						}
						catch(JSONException e)
						{
							e.printStackTrace();
						}
						messageDate.add(messagedate); 
						
						try
						{
							sources = jsonobject.getString("sources");
						}
						catch(JSONException e)
						{
							e.printStackTrace();
						}
						
						try
						{
							// idCampaign holds the campaign as JSON text; when the key is missing,
							// data becomes "", which fails to parse, so an empty object is used
							// and both title and campaign ID become null.
							data = jsonobject.getString("idCampaign");
						}
						catch(JSONException e)
						{
							data = "";
							e.printStackTrace();
						}
						
						try 
						{
							// This replaces the response object held in jsonObject, which is no
							// longer read once resp_code and resp_msg have been taken from it.
							jsonObject = new JSONObject(data);
						} 
						catch (JSONException e) 
						{
							jsonObject = new JSONObject();
							e.printStackTrace();
						}
						
						try
						{
							messagetitle = jsonObject.getString("title");
						}
						catch(JSONException e)
						{
							messagetitle = null;
							e.printStackTrace();
						}
						messageTitle.add(messagetitle); 
						
						try
						{
							campaignid = jsonObject.getString("id");
						}
						catch(JSONException e)
						{
							campaignid = null;
							e.printStackTrace();
						}
						campaignID.add(campaignid); 

						// An item is stored unless its ID equals the last stored ID for its
						// source, and any source other than "promo" or "service" is compared with
						// serviceautolastID. Example: with promolastID "42", a promo item "42" is
						// skipped and "43" is saved.
						if(sources.equals("promo"))
						{
							if(!promolastID.equals(messageid))
								saveMessage(messageid, messagetitle, messagedate, campaignid, sources);
						}
						else if(sources.equals("service"))
						{
							if(!servicelastID.equals(messageid))
								saveMessage(messageid, messagetitle, messagedate, campaignid, sources);
						}
						else
						{
							if(!serviceautolastID.equals(messageid))
								saveMessage(messageid, messagetitle, messagedate, campaignid, sources);
						}
					}	    		
	    		}

				// Both branches end here, so the list screen opens from stored data even when the
				// request failed.
				retrieveAllMessage();
			}
			else
			{
				retrieveAllMessage();
			}
	    }
	}
	
	/**
	 * readLine strips line breaks, so the lines are joined with no separator; an IOException
	 * partway through returns whatever text was read before it.
	 */
	private StringBuilder inputStreamToString(InputStream is) 
	{
		String rLine = "";
		StringBuilder answer = new StringBuilder();
		InputStreamReader isr = new InputStreamReader(is);
		BufferedReader rd = new BufferedReader(isr);

		try 
		{
			while ((rLine = rd.readLine()) != null) 
			{
				answer.append(rLine);
			}
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
		}
		return answer;
	}
	
	/**
	 * Reopens the database, loads every stored message and starts MessageListActivity with
	 * resp_code "ok" when the list is non-empty and "notok" when it is empty; finish removes this
	 * loading screen, and any exception just finishes it.
	 */
	protected void retrieveAllMessage()
	{
		try
		{
			datasource = new NFCDateSource(this);
		    datasource.open();
			messagelists = datasource.getAllMessages();
			datasource.close();
			
		    if(messagelists.size() > 0)
			{
		    	Intent intent = new Intent(MessageListValueActivity.this, MessageListActivity.class);
				intent.putExtra("messagelist", messagelists);
				intent.putExtra("resp_code", "ok");
				// CLEAR_TOP clears the activities above MessageListActivity when an instance of it
				// is already on the back stack.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			}
			else
			{
				Intent intent = new Intent(MessageListValueActivity.this, MessageListActivity.class);
				intent.putExtra("messagelist", messagelists);
				intent.putExtra("resp_code", "notok");
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			finish();
		}
	}
	
	/**
	 * Opens its own database connection for each message, replacing the datasource field, and
	 * returns true once create completes or false if any exception is thrown.
	 */
	protected Boolean saveMessage(String id, String title, String date, String campaignid, String sources)
	{
		Boolean result;
		try
		{
			datasource = new NFCDateSource(this);
		    datasource.open();
			Message message = new Message();
			message.setMessageID(id);
			message.setTitle(title);
			message.setDate(date);
			message.setCampaignID(campaignid);
			message.setSources(sources);
		    datasource.create(message);
		    datasource.close();
		    result = true;
		}
		catch(Exception e)
		{
			result = false;
		}
		return result;
	}
	
}
