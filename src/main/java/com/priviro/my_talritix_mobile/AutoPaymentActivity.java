/*
 * Runs a card top-up through a chain of background HTTP requests and a WebView 3-D Secure step,
 * then hands the outcome back to the caller in the result intent. onCreate builds the first
 * request URL from intent extras and starts UpdateTask. UpdateTask reads the response text and,
 * when it names an ACS URL with VerStatus=Y, loads or posts that page in the WebView. When the ACS
 * reply page finishes, PaymentClient rewrites sharedURL into a pares request and injects a script
 * whose callback, jsHook.readHTML, starts UpdateTask2; that task builds the sale request and
 * starts UpdateTask3, whose response fills the approval or error fields. finish turns js.errorCode
 * and these fields into intent extras; state passes between steps only through fields such as
 * sharedURL, sharedURL2, pageContent and paresX.
 */
package com.priviro.my_talritix_mobile;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.nfc.NfcAdapter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.actionbarsherlock.view.MenuItem;
import com.priviro.my_talritix_mobile.models.SharedValue;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.security.MessageDigest;

import org.apache.http.util.EncodingUtils;
import org.jsoup.Connection;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

@SuppressLint({"SetJavaScriptEnabled" , "DefaultLocale"})
public class AutoPaymentActivity extends InactivityDectect {
	// Values taken from the launching intent; in dev mode the card number, expiry and cvv are
	// appended to the first request URL, and finish blanks the card fields.
	private String TopupAmount, Can, cvv, expiryCC, numCC;
	private ProgressDialog progressBar;
	// Last value read from webview.getProgress by setUpButtons; it is never reset, so once it
	// reaches 100 later polling loops end at once.
	private int mProgressStatus = 0;
	private WebView webview;
	// Task created by startTask; kept only as a reference.
	private checkURL task;
	// The two base links come from the intent; onPageFinished cuts their signature parameter out
	// to build the pares request, while link holds the URL the WebView loads.
	private String RecurrentPaymentLink, InitialPaymentLinks, link;
	// Body text of the most recent Jsoup response; every task and finish pull TM_ fields out of it
	// by index, so it must hold the latest server reply.
	private String pageContent;
	private boolean isDevMode;
	// ccType is the paytype code chosen from the card's first digit; refNum is the TM_RefNo of an
	// approved sale.
	private String ccType, reCurrent, refNum;
	private String userField1;
	public String errorMSGxx;
	// When true, Back steps back through WebView history instead of asking whether to cancel.
	private boolean evlaBexURL = false;
	// Registered with the WebView as window.jsHook; it also carries the result code and messages
	// that finish reads.
	private jsHook js;
	// Set at the start of doInBackground in UpdateTask, UpdateTask2 and UpdateTask3 in that order.
	private boolean up1 = false, up2 = false, up3 = false;
	private String NRIC;
	private String Recurring;
	// Filled from the sale response only when reCurrent is "Yes", and returned in the result
	// intent.
	public String PartialPAN;
	public String RecurrentID;
	public String PaymentType;
	public String CCExpiryDate;
	// Foreground NFC dispatch settings, enabled in onResume and disabled in onPause.
	private NfcAdapter nfcAdapter;
	private PendingIntent pendingIntent;
	private IntentFilter[] intentFilterArray;
	private String[][] techListsArray;
	// URL for the next background request; it is rewritten from the verification request to the
	// pares request to the sale request.
	private String sharedURL;
	// The pares URL before its signature is added, kept so UpdateTask2 can switch it to a sale
	// request and sign it again.
	private String sharedURL2;
	// URL-encoded body text of the ACS reply page, sent as the pares parameter.
	public String paresX;
	// Set when the ACS request is split into a URL and form data in the PAT environment; it makes
	// UpdateTask post the form instead of loading a URL.
	public boolean beforeOTP;
	// Written on the UI thread by PaymentClient and read in readHTML, which the WebView calls on
	// its own background thread, so volatile makes the write visible there; cleared at every page
	// start so only the ACS reply page is accepted.
	private volatile boolean acsReplyLoaded = false;

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result;

		switch (item.getItemId()) {
		case android.R.id.home:
			new AlertDialog.Builder(this)
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setTitle("Cancelling transaction")
					.setMessage(
							"Are you sure you want to cancel current transaction?")
					.setPositiveButton("Yes",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// Code 2 marks a user cancel; finish keeps it because it only
									// replaces a null code.
									js.errorCode = 2;
									finish();
								}
							}).setNegativeButton("No", null).show();
			result = true;
			break;
		default:
			result = super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				if (webview.canGoBack()) {
					if (evlaBexURL) {
						webview.goBack();
					} else {
						new AlertDialog.Builder(this)
								.setIcon(android.R.drawable.ic_dialog_alert)
								.setTitle("Cancelling transaction")
								.setMessage(
										"Are you sure you want to cancel current transaction?")
								.setPositiveButton("Yes",
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												js.errorCode = 2;
												finish();
											}
										}).setNegativeButton("No", null).show();
					}
				} else {
					// No page to go back to, so cancel without asking.
					js.errorCode = 2;
					finish();
				}
				// Returning true consumes Back, so the default handling that would finish the
				// activity without a result code does not run.
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		js = new jsHook();
		webview = new WebView(this);
		// JavaScript must be on for the readHTML script injected in onPageFinished.
		webview.getSettings().setJavaScriptEnabled(true);
		webview.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		setContentView(webview);
		getActionBar().setDisplayHomeAsUpEnabled(true);

		PaymentClient client = new PaymentClient();
		webview.setWebViewClient(client);
		// The name "jsHook" must match window.jsHook in the injected script.
		webview.addJavascriptInterface(js, "jsHook");

		// Unpack the intent
		Intent intentPass = getIntent();
		TopupAmount = intentPass.getStringExtra("TopupAmount");
		Can = intentPass.getStringExtra("Can");
		// A missing extra counts as dev mode, so the URL is then built from the passed links.
		isDevMode = intentPass.getBooleanExtra("isDevMode", true);
		NRIC = intentPass.getStringExtra("NRIC");
		cvv = intentPass.getStringExtra("cvv");
		numCC = intentPass.getStringExtra("numCC");
		expiryCC = intentPass.getStringExtra("expiryCC");
		InitialPaymentLinks = intentPass.getStringExtra("InitialPaymentLinks");
		RecurrentPaymentLink = intentPass.getStringExtra("RecurrentPaymentLink");
		userField1 = intentPass.getStringExtra("userField1");
		reCurrent = intentPass.getStringExtra("reCurrent");
		Recurring = intentPass.getStringExtra("Recurring");

		// Outside dev mode the URL is a fixed payment page with Can as reference and TopupAmount
		// as amount, and no card data is sent.
		if (!isDevMode) {
			link = "https://securepayments.telemoneyworld.com/easypay2/paymentpage.do?" + "mid="
					+ "YOUR_UAT_MERCHANT_ID" + "&ref=" + Can + "&cur="
					+ "SGD" + "&amt=" + TopupAmount;
		} else {
			// A recurring payment only adds the cvv to its link; onPageFinished later expects this
			// link to hold signature= before tokenid.
			if (Recurring != null && Recurring.equals("Yes")) {
				RecurrentPaymentLink = RecurrentPaymentLink + "&cccvv=" + cvv;
				link = RecurrentPaymentLink;
				sharedURL = link;
			} else {
				//Credit card Type determination
				// 4 - visa, 5 - master, 3 - AMX
				if (numCC.startsWith("4")) {
					ccType = "3";
				} else if (numCC.startsWith("5")) {
					ccType = "2";
				} else if (numCC.startsWith("3")) {
					ccType = "5";
				}
				InitialPaymentLinks = InitialPaymentLinks + "&ccnum=" + numCC
						+ "&ccdate=" + expiryCC + "&paytype=" + ccType
						+ "&cccvv=" + cvv;
				link = InitialPaymentLinks;
				sharedURL = link;
			}
		}
		// In dev mode this is the same value already stored; outside it this is the only place
		// sharedURL is set.
		sharedURL = link;
		// end of preparing the link
		webview.setVisibility(View.INVISIBLE); // set to invisible
		// check 1 : check if it got link
		if (!up1) {
			new UpdateTask().execute();
		}

		// NFC method
		nfcAdapter = NfcAdapter.getDefaultAdapter(this);
		// FLAG_ACTIVITY_SINGLE_TOP sends discovered tags to this running instance rather than
		// starting a new one.
		pendingIntent = PendingIntent.getActivity(this, 0, new Intent(this,
				getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
		intentFilterArray = new IntentFilter[] { new IntentFilter(
				NfcAdapter.ACTION_TECH_DISCOVERED), };
		techListsArray = NfcDispatchInfo.techListsArray;
		// end of NFC method
	}

	// Internetcheck
	private InputStream OpenHttpConnection(String strURL) {
		InputStream inputStream = null;
		try {
			URL url = new URL(strURL);
			URLConnection conn = url.openConnection();

			// The URL must use http or https; another scheme makes this cast throw
			// ClassCastException, which neither catch handles.
			HttpURLConnection httpConn = (HttpURLConnection) conn;
			httpConn.setRequestMethod("GET");
			httpConn.setConnectTimeout(30 * 1000);
			httpConn.connect();

			if (httpConn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				inputStream = httpConn.getInputStream();
			}
		} catch (SocketTimeoutException ste) {

		} catch (IOException e) {

		}
		return inputStream;
	}
	// end of Internetcheck

	// start of checkUrl AsyncTask
	private void startTask() {
		task = new checkURL();

		// If Android Version is Higher than HONEYCOMB
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			// Android Version is less than HONEYCOMB
			task.execute();
		}
	}

	// end of checkUrl AsyncTask

	// set up buttons and etc
	public void setUpButtons() {
		AsyncTask<Void, Void, Void> Asy = new AsyncTask<Void, Void, Void>() {
			@Override
			protected void onPreExecute() {
				// Any earlier dialog is dismissed first so only one is ever tracked in
				// progressBar.
				if (progressBar != null) {
					progressBar.dismiss();
				}
				// Define ProgressBar as Indeterminate Horizontal
				progressBar = ProgressDialog.show(AutoPaymentActivity.this,
						"Connecting to server", "Loading...");
				progressBar.setCancelable(false);
			}

			@Override
			protected Void doInBackground(Void... arg0) {
				try {
					// Busy-polls without sleeping; an exception ends the loop and the dialog is
					// still dismissed in onPostExecute.
					while (mProgressStatus < 100) {
						mProgressStatus = webview.getProgress();
					}
				} catch (Exception e) {
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				if (progressBar != null) {
					progressBar.dismiss();
				}
			}
		};
		Asy.execute(new Void[0]);
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (nfcAdapter != null) {
			// Foreground dispatch may only be active while the activity is resumed, so it is
			// turned off here and on again in onResume.
			nfcAdapter.disableForegroundDispatch(this);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (nfcAdapter != null) {
			nfcAdapter.enableForegroundDispatch(this, pendingIntent,
					intentFilterArray, techListsArray);
		}
	}

	// Drives the visible part of the flow: it ends the transaction on load errors, keeps every
	// navigation in this WebView and reacts to the ACS reply page.
	class PaymentClient extends WebViewClient {
		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			// Any load error ends the transaction with code 3.
			js.errorCode = 3;
			finish();
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Loads every link inside this WebView instead of handing it to another app.
			view.loadUrl(url);
			return true;
		}

		@SuppressWarnings("deprecation")
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			// Cleared here so a readHTML call arriving from any later page is ignored.
			acsReplyLoaded = false;

			// progressBar is expected to exist here; pages only load after UpdateTask.onPreExecute
			// has created it.
			if (!progressBar.isShowing()) {
				progressBar = ProgressDialog.show(
						AutoPaymentActivity.this,
						"Processing",
						"Please wait while your transaction is being processed.");
				progressBar.setCancelable(false);
			}
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler,
				SslError error) {
			// Any certificate error aborts that page load.
			handler.cancel();
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(webview, url);

			// Only pages on the payment hosts are examined; every other page clears evlaBexURL.
			if (url.toString() != null
					&& (url.contains("vendor.example")
							|| url.contains("evlabex.com.sg")
							|| url.contains("telemoney.com.sg") || url
								.contains("telemoneyworld.com"))) {
				if (url.contains("https://test.evlabex.com.sg/mpisimulator")
						|| url.contains("facebook")) {
					evlaBexURL = false;
				} else {
					evlaBexURL = true;
					// The ACS reply page carries the PaRes; read it through the JS hook
					if ((url.equals("https://vendor.example/cardapp/acs_reply_fix.php")) || (url.startsWith("https://vendor.example/cardapp/acs_reply2.php"))) {
						acsReplyLoaded = true;
						// Posting runs the script after this callback returns, once the page is
						// current.
						webview.post(new Runnable() {

							@Override
							public void run() {
								webview.loadUrl(
										"javascript:window.jsHook.readHTML(document.getElementsByTagName('body')[0].innerText);");
							}
						});

						// Signs the pares request with the current amount and the type "pares".
						String sigSig = generateSig(TopupAmount, "pares");
						// check if it's Recurring now
						if (Recurring != null && Recurring.equals("Yes")) {
							// Cuts out everything from signature= up to tokenid, for example
							// "...&signature=AB&tokenid=T" becomes "...&tokenid=T"; if either
							// marker is missing indexOf gives -1 and substring throws.
							String strNew1 = RecurrentPaymentLink.substring(RecurrentPaymentLink.indexOf("signature="),
									RecurrentPaymentLink.indexOf("tokenid"));
							sharedURL = RecurrentPaymentLink.replace(strNew1, "");
							// In PAT the recurrent link carries transtype=vereq, elsewhere
							// transtype=sale; both become a pares request tagged with
							// subtranstype=vereq.
							if (SharedValue.getEnviroment() != null && SharedValue.getEnviroment().equals("PAT")) {
								sharedURL = sharedURL.replace("transtype=vereq",
										"subtranstype=vereq&transtype=pares");
							} else {
								sharedURL = sharedURL.replace("transtype=sale",
										"subtranstype=vereq&transtype=pares");
							}

							// Saved without a signature so UpdateTask2 can rebuild a sale request
							// from it.
							sharedURL2 = sharedURL;
							sharedURL = sharedURL + "&signature=" + sigSig;
						} else {
							// For a first payment the cut ends at ccnum, so the card parameters
							// stay in the URL.
							String strNew1 = InitialPaymentLinks.substring(InitialPaymentLinks.indexOf("signature="),
									InitialPaymentLinks.indexOf("ccnum"));
							sharedURL = InitialPaymentLinks.replace(strNew1, "");
							sharedURL = sharedURL.replace("transtype=vereq", "subtranstype=vereq&transtype=pares");
							sharedURL2 = sharedURL;
							sharedURL = sharedURL + "&signature=" + sigSig;
						}
					}

				}
			} else {
				evlaBexURL = false;
			}
			// Clearing the flag here means the first branch below runs after each finished page:
			// the dialog goes and the WebView is shown.
			evlaBexURL = false;
			if (evlaBexURL == false) {
				if (progressBar != null) {
					progressBar.dismiss();
				}
				webview.setVisibility(View.VISIBLE);
			} else {
				if (progressBar != null) {
					progressBar.dismiss();
				}

				progressBar = ProgressDialog.show(AutoPaymentActivity.this,
						"Processing",
						"Please wait while your transaction is being processed.");
				progressBar.setCancelable(false);
				webview.setVisibility(View.INVISIBLE);
			}
			if (url.contains("close.htm")) {
				// "close.htm" has 9 characters, so this matches only a URL ending with it; a
				// 40-character URL needs it at index 31, and a trailing query string does not
				// match.
				if (url.indexOf("close.htm") == (url.length() - 9)) {
					finish();
				}
			}
		}
	}

	// AsyncTask part
	private class UpdateTask extends AsyncTask<Void, Void, Boolean> {
		private String acslink;

		/**
		 * Returns false on an IOException, or when a payment-host URL other than the simulator
		 * answers without TM_Error=& or TM_Error=Null&, meaning the error field has a value.
		 */
		@Override
		protected Boolean doInBackground(Void... arg0) {
			// pass : there is a link
			up1 = true;
			Boolean result = true;
			try {
				Connection ret = Jsoup.connect(sharedURL)
						.userAgent(
								"Mozilla/5.0 (Linux; Android 4.0.4; Galaxy Nexus Build/IMM76K) AppleWebKit/535.19 (KHTML, like Gecko) Chrome/18.0.1025.166 Mobile Safari/535.19")
						.timeout(30 * 1000);
				Document doc = ret.get();
				// pageContent is written here on the worker thread and read in onPostExecute,
				// which AsyncTask runs on the UI thread after this returns.
				pageContent = doc.body().text().toString();

				// check if contains evlabex or else came back to website
				if (sharedURL.toString() != null
						&& (sharedURL.contains("evlabex.com.sg") || sharedURL.contains("telemoney.com.sg") || sharedURL
								.contains("telemoneyworld.com"))
						&& (!sharedURL
								.contains("https://test.evlabex.com.sg/mpisimulator"))) {
					if (!pageContent.contains("TM_Error=&")
							&& !pageContent.contains("TM_Error=Null&")) {
						result = false;
					}
				}
				// end of check

			} catch (IOException e) {
				result = false;
				e.printStackTrace();
			}

			return result;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			String postData = "";
			String urlUrl = "";
			if (progressBar != null) {
				progressBar.dismiss();
			}
			// Only a reply holding both Acsurl=https and VerStatus=Y leads to the ACS page;
			// VerStatus=N ends with code 3, and any other reply leaves the activity as it is with
			// the WebView hidden.
			if (result == true) {
				int acsindex, sigindex, pareqIndex, pareqEndIndex;
				System.out.println("UpdateTask1 in the method"
						+ pageContent.toString());
				if (pageContent.toString().contains("Acsurl=https") && pageContent.toString().contains("VerStatus=Y")) {
					String wholeURLWPaReq;
					// 1 get acsindex and sigindex and make sure don't go
					// outside
					if (Recurring != null && Recurring.equals("Yes")) {
						acsindex = pageContent.indexOf("Acsurl=https");
						sigindex = pageContent.indexOf("&TM_Signature"); // to
																		// check
																		// existence
																		// and
																		// position
																		// of
																		// tmsignature
						pareqIndex = pageContent.indexOf("PaReq=");
						pareqEndIndex = pageContent.indexOf('&', pareqIndex);

						wholeURLWPaReq = pageContent
								.substring(acsindex + 7, pareqEndIndex);
						link = pageContent.substring(acsindex + 7, pareqEndIndex);

						if (SharedValue.getEnviroment() != null && SharedValue.getEnviroment().equals("PAT")) {
							try {
								String wholeURL = pageContent.substring(acsindex + 7, pareqIndex);
								int questionMarkIndex = wholeURL.indexOf("?");
								int andMarkIndex = wholeURL.indexOf("&");

								try {
									urlUrl = wholeURL.substring(0, questionMarkIndex);
									postData = wholeURL.replace(urlUrl + "?", "");
								} catch (Exception e) {
									urlUrl = wholeURL.substring(0, andMarkIndex);
									postData = wholeURL.replace(urlUrl + "&", "");
								}

								//Parse PaReq
								String acsPaReq = wholeURLWPaReq.substring(wholeURLWPaReq.indexOf("PaReq="), wholeURLWPaReq.length());

								// PaReq is URL-encoded before joining the form, for example
								// postData "x=1&" becomes "x=1&PaReq=" plus the encoded value.
								if ((postData == null) || (postData.equals(""))) {
									String appnnn = acsPaReq.replace("PaReq=", "");
									appnnn = java.net.URLEncoder.encode(appnnn, "UTF-8");
									postData = "PaReq=" + appnnn;
								} else {
									String appnnn = acsPaReq.replace("PaReq=", "");
									appnnn = java.net.URLEncoder.encode(appnnn, "UTF-8");
									postData = postData + "PaReq=" + appnnn;
								}
								beforeOTP = true;
							} catch (UnsupportedEncodingException e2) {
								e2.printStackTrace();
							}
						} else {
							// Load the ACS URL with the TermUrl appended
							sigindex = pageContent.indexOf("&TM_UserField1");
							link = pageContent
									.substring(acsindex + 7, sigindex)
									+ "&TermUrl=https://vendor.example/cardapp/acs_reply.php";
						}
					} else {
						// 1 get acsindex and sigindex and make sure don't go
						// outside
						acsindex = pageContent.indexOf("Acsurl=https");
						sigindex = pageContent.indexOf("&TM_Signature"); // to
																		// check
																		// existence
																		// and
																		// position
																		// of
																		// tmsignature
						pareqIndex = pageContent.indexOf("PaReq=");
						pareqEndIndex = pageContent.indexOf('&', pareqIndex);

						// ACS URL including the PaReq
						wholeURLWPaReq = pageContent.substring(acsindex + 7,
								pareqEndIndex);
						link = pageContent.substring(acsindex + 7, pareqEndIndex);

						if (SharedValue.getEnviroment() != null && SharedValue.getEnviroment().equals("PAT")) {
							try {
								String wholeURL = pageContent.substring(acsindex + 7, pareqIndex);
								int questionMarkIndex = wholeURL.indexOf("?");
								int andMarkIndex = wholeURL.indexOf("&");

								try {
									urlUrl = wholeURL.substring(0, questionMarkIndex);
									postData = wholeURL.replace(urlUrl + "?", "");
								} catch (Exception e) {
									urlUrl = wholeURL.substring(0, andMarkIndex);
									postData = wholeURL.replace(urlUrl + "&", "");
								}

								//Parse PaReq
								String acsPaReq = wholeURLWPaReq.substring(wholeURLWPaReq.indexOf("PaReq="), wholeURLWPaReq.length());


								if ((postData == null) || (postData.equals(""))) {
									String appnnn = acsPaReq.replace("PaReq=", "");
									appnnn = java.net.URLEncoder.encode(appnnn, "UTF-8");
									postData = "PaReq=" + appnnn;
								} else {
									String appnnn = acsPaReq.replace("PaReq=", "");
									appnnn = java.net.URLEncoder.encode(appnnn, "UTF-8");
									postData = postData + "PaReq=" + appnnn;
								}
								beforeOTP = true;
							} catch (UnsupportedEncodingException e2) {
								e2.printStackTrace();
							}
						} else {
							// Load the ACS URL with the TermUrl appended
							link = pageContent
									.substring(acsindex + 7, sigindex)
									+ "&TermUrl=https://vendor.example/cardapp/acs_reply.php";
						}
					}

					// Turns an "&" right after acsurl.jsp into "?" so PaReq opens the query
					// string.
					link = link.replace("acsurl.jsp&PaReq", "acsurl.jsp?PaReq");

					if (beforeOTP) {
						// The form goes to urlUrl with a TermUrl of the acs_reply_fix page, which
						// onPageFinished treats as the ACS reply.
						webview.postUrl(urlUrl, EncodingUtils.getBytes(
								postData
										+ "&TermUrl=https://vendor.example/cardapp/acs_reply_fix.php", "BASE64"));
					} else {
						webview.loadUrl(link);
					}
					evlaBexURL = false;

				}
				if (pageContent.toString().contains("VerStatus=N")) {
					js.errorCode = 3;
					finish();
				}

			} else {
				// return error.
				js.errorCode = 3;
				finish();
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (progressBar != null) {
				progressBar.dismiss();
			}
			// Replaces any earlier dialog with one the user cannot cancel while the request runs.
			progressBar = ProgressDialog.show(AutoPaymentActivity.this,
					"Processing",
					"Please wait while your transaction is being processed.");
			progressBar.setCancelable(false);
		}

	}

	// Bridge object exposed to page script; only readHTML carries @JavascriptInterface, and finish
	// reads its public result fields.
	class jsHook {
		public Integer errorCode;
		public String errorMessage;
		public String approvalCode;
		public boolean mutex;

		public String bodyString;

		@JavascriptInterface
		public void readHTML(String HTML) {
			// Calls made while any page other than the ACS reply is current are dropped.
			if (!acsReplyLoaded) {
				return;
			}
			// Parsing again strips any markup, so the whole visible body text is taken as the
			// PaRes.
			Document doc = Jsoup.parse(HTML);
			bodyString = doc.body().text();
			paresX = bodyString;
			System.out.println("bodyStringxxxx:" + bodyString);
			// up2 stays false until UpdateTask2 starts its background step.
			if (!up2 && paresX != null) {
				try {
					paresX = java.net.URLEncoder
							.encode(paresX, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}

				new UpdateTask2().execute();
			}
		}
	}

	// Sends the pares request and, from its reply, builds the final sale request with the 3-D
	// Secure values.
	private class UpdateTask2 extends AsyncTask<Void, Void, Boolean> {
		@Override
		protected Boolean doInBackground(Void... arg0) {
			// pass : there is a link
			up2 = true;
			Boolean result = true;
			try {
				// Removes line breaks from the URL before it is requested.
				sharedURL = sharedURL.replaceAll("[\n\r]", "");

				Connection ret = Jsoup
						.connect(sharedURL + "&pares=" + paresX)
						.userAgent(
								"Mozilla/5.0 (Linux; Android 4.0.4; Galaxy Nexus Build/IMM76K) AppleWebKit/535.19 (KHTML, like Gecko) Chrome/18.0.1025.166 Mobile Safari/535.19")
						.timeout(30 * 1000);
				Document doc = ret.get();
				pageContent = doc.body().text().toString();

				// check if contains evlabex or else came back to website
				if (sharedURL.toString() != null
						&& (sharedURL.contains("evlabex.com.sg") || sharedURL.contains("telemoney.com.sg") || sharedURL
								.contains("telemoneyworld.com"))
						&& (!sharedURL
								.contains("https://test.evlabex.com.sg/mpisimulator"))) {
					if (!pageContent.contains("TM_Error=&")
							&& !pageContent.contains("TM_Error=Null&")) {
						result = false;
					}
				}
				// end of check

			} catch (IOException e) {
				result = false;
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (progressBar != null) {
				progressBar.dismiss();
			}
			if (result == true) {
				// Starts from the unsigned pares URL, switches it back to transtype=sale and
				// appends a signature computed for "sale".
				sharedURL = sharedURL2.replace(
						"subtranstype=vereq&transtype=pares",
						"transtype=sale");
				if (Recurring != null && Recurring.equals("Yes")) {
					sharedURL = sharedURL + "&signature="
							+ generateSig(TopupAmount, "sale");
				} else {
					sharedURL = sharedURL.replace(
							"subtranstype=vereq&transtype=pares",
							"transtype=sale");
					sharedURL = sharedURL + "&signature="
							+ generateSig(TopupAmount, "sale");
				}
				// last Part to insert VERES 3D elements
					String d3sstatus = pageContent.substring(pageContent.indexOf("TM_3DSStatus=") + 13,
							pageContent.indexOf("TM_3DSStatus=") + "TM_3DSStatus=".length() + 1);
					// ECI, CAVV and XID are read between fixed markers, so the reply must list
					// TM_ECI, TM_CAVV, TM_XID and TM_Error in that order.
					String eci = pageContent.substring(pageContent.indexOf("TM_ECI=") + 7, pageContent.indexOf("&TM_CAVV"));
					String cavv = pageContent.substring(pageContent.indexOf("TM_CAVV=") + 8, pageContent.indexOf("&TM_XID"));
					try {
						// CAVV is URL-encoded so reserved characters survive in the query string.
						cavv = java.net.URLEncoder.encode(cavv, "UTF-8");
					} catch (UnsupportedEncodingException e) {
					}
					String xid = pageContent.substring(pageContent.indexOf("TM_XID=") + 7,
							pageContent.indexOf("&TM_Error"));

				// Replaces the returnurl and statusurl pair with a single returnurl; which pair is
				// used depends on whether the environment is PAT.
				if(SharedValue.getEnviroment()!= null && (SharedValue.getEnviroment().equals("PAT"))) {
					sharedURL = sharedURL
							.replace(
									SharedValue.host("&returnurl=http://services.cardissuer.example/close.htm&statusurl=http://203.0.113.10:8080/HttpRequest/FTS/WSOFTS/HttpStatusUrlReceiver.aspx&"),
									SharedValue.host("&returnurl=http://203.0.113.10:8080/HttpRequest/FTS/WSOFTS/HttpStatusUrlReceiver.aspx&"));
				} else {
					sharedURL = sharedURL
							.replace(
									SharedValue.host("&returnurl=http://services.cardissuer.example/close.htm&statusurl=http://203.0.113.20:8080/HttpRequest/FTS/WSOFTS/HttpStatusUrlReceiver.aspx&"),
									SharedValue.host("&returnurl=http://203.0.113.20:8080/HttpRequest/FTS/WSOFTS/HttpStatusUrlReceiver.aspx&"));
				}
				sharedURL = sharedURL + "&3dsstatus=" + d3sstatus + "&eci="
						+ eci + "&cavv=" + cavv + "&xid=" + xid;
				// end of last part for 3d elements

				if (!up3) {
					new UpdateTask3().execute();
				}
			} else {
				js.errorCode = 3;
				finish();
			}

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (progressBar != null) {
				progressBar.dismiss();
			}
			progressBar = ProgressDialog.show(AutoPaymentActivity.this,
					"Processing",
					"Please wait while your transaction is being processed.");
			progressBar.setCancelable(false);
		}

	}

	// Sends the sale request and turns its reply into the approval or error fields that finish
	// returns.
	private class UpdateTask3 extends AsyncTask<Void, Void, Boolean> {
		@Override
		protected Boolean doInBackground(Void... arg0) {
			// pass : there is a link
			up3 = true;
			Boolean result = true;
			try {
				sharedURL = sharedURL.replaceAll("[\n\r]", "");

				Connection ret = Jsoup
						.connect(sharedURL)
						.userAgent(
								"Mozilla/5.0 (Linux; Android 4.0.4; Galaxy Nexus Build/IMM76K) AppleWebKit/535.19 (KHTML, like Gecko) Chrome/18.0.1025.166 Mobile Safari/535.19")
						.timeout(30 * 1000);
				Document doc = ret.get();
				pageContent = doc.body().text().toString();

				// check if contains evlabex or else came back to website
				if (sharedURL.toString() != null
						&& (sharedURL.contains("evlabex.com.sg") || sharedURL.contains("telemoney.com.sg") || sharedURL
								.contains("telemoneyworld.com"))
						&& (!sharedURL
								.contains("https://test.evlabex.com.sg/mpisimulator"))) {
					if (!pageContent.contains("TM_Error=&")
							&& !pageContent.contains("TM_Error=Null&")) {
						result = false;
					}
				}
				// end of check

			} catch (IOException e) {
				result = false;
				e.printStackTrace();
			}

			return result;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (progressBar != null) {
				progressBar.dismiss();
			}
			if (result == true) {
				// TM_Status=YES marks an approved sale; any other successful reply is treated as a
				// decline with code 3.
				if (pageContent.contains("TM_Status=YES")) {
					// 16 is the length of "TM_ApprovalCode="; clearing errorCode lets finish turn
					// an approval into code 1.
					js.approvalCode = pageContent.substring(pageContent.indexOf("TM_ApprovalCode=") + 16,
							pageContent.indexOf("&TM_ErrorMsg"));
					js.errorCode = null;
					refNum = pageContent.substring(pageContent.indexOf("TM_RefNo=") + 9,
							pageContent.indexOf("&TM_TrnType"));

					if ((reCurrent != null) && (reCurrent.equals("Yes"))) {
						// partial PAN
						PartialPAN = pageContent.substring(pageContent.indexOf("TM_CCLast4Digit=") + 16,
								pageContent.indexOf("TM_CCLast4Digit=") + 20);
						RecurrentID = pageContent.substring(pageContent.indexOf("TM_RecurrentId=") + 15,
								pageContent.indexOf("&TM_CCNum"));
						PaymentType = pageContent.substring(pageContent.indexOf("TM_PaymentType=") + 15,
								pageContent.indexOf("TM_PaymentType=") + 16);
						CCExpiryDate = pageContent.substring(pageContent.indexOf("TM_ExpiryDate=") + 14,
								pageContent.indexOf("TM_ExpiryDate=") + 18);
						// end of the save card part
					}
				} else {
					// Display errorCode
					js.errorMessage = pageContent.substring(pageContent.indexOf("TM_ErrorMsg=") + 12,
							pageContent.indexOf("&TM_UserField1"));
					try {
						userField1 = pageContent.substring(pageContent.indexOf("TM_RefNo=") + 9,
								pageContent.indexOf("&TM_TrnType"));
					} catch (Exception e) {
						userField1 = "-";
					}
					js.errorCode = 3;
				}
				finish();

			} else {
				// Display errorCode
				js.errorMessage = pageContent.substring(pageContent.indexOf("TM_ErrorMsg=") + 12,
						pageContent.indexOf("&TM_UserField1"));
				// fall back to "-" when no reference number is returned
 				try {
					userField1 = pageContent.substring(pageContent.indexOf("TM_RefNo=") + 9,
							pageContent.indexOf("&TM_TrnType"));
				} catch (Exception e) {
					userField1 = "-";
				}
				js.errorCode = 3;
				finish();
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (progressBar != null) {
				progressBar.dismiss();
			}
			progressBar = ProgressDialog.show(AutoPaymentActivity.this,
					"Processing",
					"Please wait while your transaction is being processed.");
			progressBar.setCancelable(false);
		}

	}

	// end of Asynctask

	// Connectivity check against the payment URL
	private class checkURL extends AsyncTask<String, String, Boolean> {
		InputStream in = null;
		String textxx = "sss";

		@Override
		protected Boolean doInBackground(String... params) {
			Boolean result;
			try {
				in = OpenHttpConnection(sharedURL);
				result = true;
			} catch (Exception e) {
				result = false;
			}

			return result;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);

			if (result == true) {
				try {
					// A null stream, from a non-200 status or a failed connection, skips reading.
					if (in != null) {
						InputStreamReader isr = new InputStreamReader(in);
						StringBuilder stringBuilder = new StringBuilder();
						BufferedReader bufferedReader = new BufferedReader(isr);
						String readLine = bufferedReader.readLine();

						// While the BufferedReader readLine is not null
						while (readLine != null) {
							stringBuilder.append(readLine);
							readLine = bufferedReader.readLine();
						}
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			if (progressBar != null) {
				progressBar.dismiss();
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (progressBar != null) {
				progressBar.dismiss();
			}
			progressBar = ProgressDialog.show(AutoPaymentActivity.this,
					"Processing",
					"Please wait while your transaction is being processed.");
			progressBar.setCancelable(false);
		}

	}

	// Packs the transaction result into the intent and clears card data
	// before closing
	@Override
	public void finish() {
		// check for approvalCode first then errorCode, then userField1 = refNum
		userField1 = refNum;
		// A pending approval with no error code becomes code 1; any code still null then becomes
		// 3.
		if ((js.errorCode == null) && (js.approvalCode != null)) {
			js.errorCode = 1;
		}

		// the reference number is read in the block below
		if (js.errorCode == null) {
			js.errorCode = 3;
		}

		// ensure RefNo is passed back
		if ((js.errorCode != null) && (js.errorCode != 1)) {
			try {
				userField1 = pageContent.substring(
						pageContent.indexOf("TM_RefNo=") + 9,
						pageContent.indexOf("&TM_TrnType"));
				refNum = "-";
			} catch (Exception e) {
				userField1 = "-";
				refNum = "-";
			}
		}

		// errorCode is non-null here because of the steps above.
		getIntent().putExtra("Code", js.errorCode.intValue());
		getIntent().putExtra("userField1", userField1);
		getIntent().putExtra("EMsg", js.errorMessage);
		getIntent().putExtra("reCurrent", reCurrent);
		getIntent().putExtra("Recurring", Recurring);
		getIntent().putExtra("Can", Can);
		getIntent().putExtra("refNum", refNum);
		getIntent().putExtra("TopupAmount", TopupAmount);
		getIntent().putExtra("PartialPAN", PartialPAN); // output in the return
														// intent
		getIntent().putExtra("RecurrentID", RecurrentID); // output in the
															// return intent
		getIntent().putExtra("PaymentType", PaymentType); // output in the
															// return intent
		getIntent().putExtra("CCExpiryDate", CCExpiryDate); // output in the
															// return intent
		setResult(RESULT_CANCELED, getIntent());

		// to ensure that each time the RecurrentPayment not contaminated the
		// next run
		RecurrentPaymentLink = "";
		// Strings are immutable, so blanking these fields does not change the values already put
		// into the intent.
		InitialPaymentLinks = "";
		cvv = "";
		expiryCC = "";
		numCC = "";
		pageContent = "";
		link = "";

		// for the Save Card function
		PartialPAN = "";
		RecurrentID = "";
		PaymentType = "";
		CCExpiryDate = "";

		paresX = "";
		errorMSGxx = "";
		if (progressBar != null) {
			if (progressBar.isShowing()) {
				progressBar.dismiss();
			}
		}
		super.finish();
	}

	// Hashes merchant id, Can, amount, transaction type and key with SHA-512 and returns 128
	// lowercase hex characters; UAT picks the UAT id and key, and any exception returns whatever
	// was built so far.
	public String generateSig(String amt, String transType) {
		StringBuffer signature = new StringBuffer();
		try {
			String signatureString;
			if(SharedValue.getEnviroment()!= null && SharedValue.getEnviroment().equals("UAT")) {
				signatureString = "YOUR_UAT_MERCHANT_ID" + Can + amt + transType
						+ "YOUR_UAT_SECRET_KEY";
			} else {
				signatureString = "YOUR_MERCHANT_ID" + Can + amt + transType
						+ "YOUR_SECRET_KEY";
			}
			MessageDigest messageDigest = MessageDigest.getInstance("SHA-512");
			// getBytes uses the platform default charset.
			messageDigest.update(signatureString.getBytes());
			byte messageDigestMD5[] = messageDigest.digest();
			for (int i = 0; i < messageDigestMD5.length; i++) {
				// toHexString sign-extends negative bytes, so 0xAB gives "ffffffab" and the last
				// two characters "ab" are kept; 0x0A gives "a", padded to "0a".
				String temp = Integer.toHexString(messageDigestMD5[i]);
				int len = temp.length();

				if (len >= 2) {
					signature.append(temp.substring(len - 2, len));
				} else {
					signature.append("0");
					signature.append(temp);
				}
			}

		} catch (Exception e) {

		}
		return signature.toString();

	}
}
