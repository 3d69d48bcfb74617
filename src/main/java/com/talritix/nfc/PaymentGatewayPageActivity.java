/*
 * Shows a hosted card payment page in a WebView and returns the error code shown on that page as
 * an activity result. After every page load, PaymentClient sends the page HTML to jsHook.readHTML,
 * which reads an error code and message from the first table. Once the closing page has loaded and
 * been read, the activity finishes, and finish() puts the code into the result intent. When
 * AutoClick is set, PaymentClient also fills in the card form and steps through the pages,
 * choosing each action by the last character of the URL.
 */
package com.talritix.nfc;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.util.Log;
import android.webkit.SslErrorHandler;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

public class PaymentGatewayPageActivity extends Activity {
	jsHook js;
	
	@Override
	public void finish(){
		// If no code was read from any page, the code defaults to 1. Every finish sets
		// RESULT_CANCELED, so callers must use the Code extra to tell outcomes apart.
		if(js.errorCode==null)
			js.errorCode = 1;
		
		getIntent().putExtra("Code", js.errorCode.intValue());
		
		Log.i("Code put", js.errorCode.toString());
		setResult(RESULT_CANCELED,getIntent());
		super.finish();
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView	webview = new WebView(this);
        setContentView(webview);
        

        webview.getSettings().setJavaScriptEnabled(true);
        webview.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        
        PaymentClient wvc =new PaymentClient();
        js = new jsHook();
        Bundle extraData = getIntent().getExtras();
        // Card details are stored only when AutoClick is true. Otherwise hasInfo stays false and
        // onPageFinished only reads the page.
        if(extraData.getBoolean("AutoClick",false)){
        	wvc.setInfo(extraData.getString("CN"),extraData.getString("ExpMonth"),extraData.getString("ExpYear"),
        			extraData.getString("CVV2")	);
        }
        webview.setWebViewClient(wvc);
        webview.getSettings().setJavaScriptEnabled(true);
        // The bridge is registered under "jsHook", which is the name the script injected in
        // onPageFinished calls as window.jsHook.readHTML.
        webview.addJavascriptInterface(js, "jsHook");
        
        String amount = getIntent().getExtras().getString("Amount");
        String can = getIntent().getExtras().getString("can");
        Boolean isDevMode = getIntent().getExtras().getBoolean("isDevMode");
		try {
			String PaymentUrl;
			// isDevMode only chooses the host. The can and amount extras are appended to the query
			// string as given, without encoding.
			if (isDevMode)
				PaymentUrl = "https://uat.telemoney.com.sg/easypay2/paymentpage.do?mid=UAT_MERCHANT_ID&ref=" + can + "&cur=SGD&amt=" + amount;
			else
				PaymentUrl = "https://securepayments.telemoneyworld.com/easypay2/paymentpage.do?mid=MERCHANT_ID&ref=" + can + "&cur=SGD&amt=" + amount;
			 // The host is stored so that isPaymentPage lets the card fill run only on pages from
			 // the host loaded here.
			 wvc.paymentHost = Uri.parse(PaymentUrl).getHost();
			 Log.i("Preparing to load:",PaymentUrl);
			 webview.loadUrl(PaymentUrl);
		} catch (Exception e) {
			Log.i("Failure", "Could not get CAN number");
		}
        
        
        
    }

	
	/**
	 * Its fields are written by readHTML, which WebView calls on a background thread. They are
	 * read by finish() on the UI thread.
	 */
	class jsHook{
		public String errorMessage;
		public Integer errorCode;
		public boolean mutex;
		
	// Reads the error code and message from the first table of the page.
	@JavascriptInterface
	public void readHTML(String HTML){

		Document doc = Jsoup.parse(HTML);
		Elements tableList = doc.getElementsByTag("table");
		if(tableList.size()<=0){
			closeIfRead();
			return;
		}

		// Takes the first child of the first table, which Jsoup normally makes a tbody, and scans
		// its rows. A row whose first cell contains "Error Code" supplies the code from its last
		// cell. A non-numeric value there makes parseInt throw NumberFormatException.
		Elements tbody = tableList.get(0).children();
		Elements trows = tbody.get(0).children();
		for(int i=0;i<trows.size();i++){
			Elements tuple = trows.get(i).children();
			if (tuple.first().text().contains("Error Code")){
				errorCode = Integer.parseInt(tuple.last().text().trim());

				Log.i("Real error code", errorCode.toString());
			}
			else if (tuple.first().text().contains("Error Message")){
				errorMessage = tuple.last().text();
			}
		}
		if(errorCode!=null && errorMessage!=null){
			Log.i(errorCode.toString(), errorMessage);
		}
		closeIfRead();
	}

	// The closing page finishes once the page's script has handed it here, so that finish() returns its code.
	private void closeIfRead(){
		// mutex becomes true only after a loaded URL contains "close.htm", so reading earlier
		// pages leaves the activity open. finish() is posted to the UI thread because this call
		// arrives on the bridge thread.
		if(mutex)
			runOnUiThread(new Runnable(){
				public void run(){
					finish();
				}
			});
	}
		
	
	}
	
	
	public class PaymentClient extends WebViewClient {
		String CN;
		String ExpMonth;
		String ExpYear;
		String CVV2;
		boolean hasInfo = false;
		String paymentHost;
		/**
		 * Every link is loaded in this same WebView and not handed to another app.
		 */
		public boolean shouldOverrideUrlLoading(WebView view, String url){
			view.loadUrl(url);
			return true;
		}
		
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Any certificate error cancels the load instead of continuing past it.
            handler.cancel(); 
        }
		public void setInfo(String CN,String ExpMonth,String ExpYear,String CVV2){
			this.CN = CN;
			this.ExpMonth = ExpMonth ;
			this.ExpYear = ExpYear;
			this.CVV2 = CVV2;
			hasInfo = true;
		}

		// Tells whether the url belongs to the payment gateway host loaded by this activity.
		private boolean isPaymentPage(String url){
			if(paymentHost == null || url == null)
				return false;
			// Compares only the host, ignoring case. Scheme, port and path are not checked.
			return paymentHost.equalsIgnoreCase(Uri.parse(url).getHost());
		}

		// Escapes a value for use inside a single-quoted JavaScript string literal.
		private String jsEscape(String value){
			if(value == null)
				return "null";
			// Backslashes are escaped first so the backslashes added before quotes are not
			// doubled. A null value becomes the text null inside the quotes.
			return value.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
		}
		
		@Override
		  public void onPageFinished(WebView view, String url) {
			// The page HTML is joined into the call in JavaScript, not pasted into this script
			// text, so quotes in the page cannot break the call. This runs after every load,
			// before mutex is checked below.
			view.loadUrl("javascript:window.jsHook.readHTML('<head>'+document.getElementsByTagName('html')[0].innerHTML+'</head>');");
			Log.i("url loaded", "url is: "+url);
			if(url.contains("close.htm")){
				Log.i("url","matched closing window");
				js.mutex = true;
			}
			if(hasInfo){
				// the last character of the url tells which step of the payment page is shown
				char lastChar = url.charAt(url.length()-1);
				// Examples of how the last character is handled. A URL ending in 1 follows the
				// page's second link. One ending in 2 fills and submits the form, but only on the
				// payment host. Endings 3 to 5 keep pressing Ok_Button. Any other ending does
				// nothing.
				switch(lastChar){
					case '1':
						view.loadUrl("javascript:window.location=document.getElementsByTagName('a')[1].href");
						break;
					case '2':
						if(!isPaymentPage(url))
							break;
						view.loadUrl("javascript:"
								+ "document.getElementById('creditCardNum').value = '"+jsEscape(this.CN)+"';"
								+ "document.paymentForm.expMonth.selectedIndex = Number('"+jsEscape(this.ExpMonth) + "');"
				    			+ "document.paymentForm.expYear.selectedIndex = Number('"+jsEscape(this.ExpYear) + "');"
				    			+ "document.getElementById('creditCardCvv2').value = '"+jsEscape(this.CVV2) + "';");
				    	// Submitting is a separate load queued after the fill script, so the
				    	// fields are already set when conc_ccexp and doSubmit run.
				    	view.loadUrl("javascript:conc_ccexp();doSubmit('submit');");
						break;
					case '3':
					case '4':
					case '5':
						// The timer clicks Ok_Button every 50 ms while the page stays loaded. Each
						// such page load adds a new timer.
						view.loadUrl("javascript:self.setInterval(function doRedirect(){ "
				    			+ "if (document.getElementById('Ok_Button')) document.getElementById('Ok_Button').onclick();"
				    			+ "},50);");
				    	
				}
				
				
			}
		}
	}
}
