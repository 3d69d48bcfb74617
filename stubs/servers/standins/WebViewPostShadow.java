/*
 * Stand-in for the phone's browser engine under Robolectric (a device): WebView.postUrl is kept as the page that a
 * run, playing the browser, then fetches. Robolectric's own WebView keeps only loaded URLs. Registered in
 * robolectric.properties.
 */
package standins;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import android.webkit.WebView;

@Implements(WebView.class)
public class WebViewPostShadow extends ShadowWebView {
	public String postedUrl;
	public byte[] postedData;

	@Implementation
	protected void postUrl(String url, byte[] postData) {
		postedUrl = url;
		postedData = postData;
	}
}
