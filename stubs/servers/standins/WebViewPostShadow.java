/*
 * Stand-in for the phone's browser engine under Robolectric (a device): WebView.postUrl is kept as the page that a
 * run, playing the browser, then fetches, and a page's script reaches a Java bridge only through the methods marked
 * @JavascriptInterface, as on Android 4.2 and later. Robolectric's own WebView keeps only loaded URLs. Registered in
 * robolectric.properties.
 */
package standins;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Method;

import android.webkit.JavascriptInterface;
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

	/** The page's script calls bridge.method(argument). */
	public void javascript(String bridge, String method, String argument) throws Exception {
		Object target = getJavascriptInterface(bridge);
		Method called = target.getClass().getDeclaredMethod(method, String.class);
		if (!called.isAnnotationPresent(JavascriptInterface.class)) {
			throw new IllegalStateException(method + " is not reachable from the page's script");
		}
		called.setAccessible(true);
		called.invoke(target, argument);
	}
}
