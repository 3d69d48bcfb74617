/*
 * Starts the app's payment screens directly by intent under Robolectric and checks where each one
 * leads. The gateway page's result code comes from the page's HTML. The payment-type chooser opens
 * card entry or a dbspaylah link. The card form refuses mismatched brands before paying and saves
 * the card afterwards. The network receiver is registered for connectivity broadcasts. setUp
 * prepares AppHost and stores an account before each test, and the gateway's outcome depends on
 * PaymentGateway.approve, which the tests set.
 */
package com.priviro.my_talritix_mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;

import com.priviro.my_talritix_mobile.db.NFCDateSource;
import com.priviro.my_talritix_mobile.network.NetworkChangeReceiver;
import com.talritix.nfc.PaymentGatewayPageActivity;

import standins.PaymentGateway;
import standins.WebViewPostShadow;

/** The payment screens that the app declares but does not start, started by intent as the host would. */
@RunWith(RobolectricTestRunner.class)
public class UnstartedScreensTest {

	/**
	 * Robolectric's application context, used both to build the intents and to send the broadcast.
	 */
	private final Context app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		// Runs before each test, so every screen opens on a prepared host with an account named
		// Alice stored.
		AppHost.prepare();
		AppHost.storeAccount(app, "Alice");
	}

	/** The gateway's page, played by the browser: the result table's code comes back as the screen's result. */
	private int gatewayPageResult() throws Exception {
		Intent open = new Intent(app, PaymentGatewayPageActivity.class).putExtra("Amount", "20.00")
				.putExtra("can", TopUpTest.CAN).putExtra("isDevMode", true);
		Activity screen = Robolectric.buildActivity(PaymentGatewayPageActivity.class, open).setup().get();
		// The page is taken as the first child of the content view, and its shadow records the URL
		// the screen loaded.
		WebView page = (WebView) ((android.view.ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
		WebViewPostShadow browser = Shadow.extract(page);
		URL loaded = new URL(browser.getLastLoadedUrl());
		assertTrue(loaded.getQuery().contains("ref=" + TopUpTest.CAN + "&cur=SGD&amt=20.00"));
		String html;
		// The loaded query is sent again to PaymentGateway's link to fetch the HTML a browser
		// would show for the same request.
		try (InputStream in = new URL(PaymentGateway.link() + "?" + loaded.getQuery()).openStream()) {
			html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		// as in the browser: the page's script reads the closing page after the page has finished loading
		browser.getWebViewClient().onPageFinished(page, "https://" + loaded.getHost() + "/close.htm");
		// Hands the fetched HTML to the page's jsHook.readHTML bridge, which must make the screen
		// set its result and finish.
		browser.javascript("jsHook", "readHTML", html);
		assertTrue(screen.isFinishing());
		// A result of 0 means the result intent carried no Code extra.
		return shadowOf(screen).getResultIntent().getIntExtra("Code", 0);
	}

	@Test
	public void paymentGatewayPageReturnsThePagesResultCode() throws Exception {
		// Without approval the gateway's page yields code 3. Once PaymentGateway.approve is set,
		// the same flow yields 1.
		assertEquals(3, gatewayPageResult());
		PaymentGateway.approve = true;
		assertEquals(1, gatewayPageResult());
	}

	@Test
	public void choosePaymentTypeGoesToCardEntryOrToPayLah() {
		Intent open = new Intent(app, ChoosePaymentType.class).putExtra("Can", TopUpTest.CAN).putExtra("Recurring", "No")
				.putExtra("TopupAmount", "20.50").putExtra("cardName", "Blue card");
		Activity choose = Robolectric.buildActivity(ChoosePaymentType.class, open).setup().get();
		choose.findViewById(R.id.mastercard).performClick();
		// AppHost.follow returns the activity that the chooser started for the card option.
		Activity entry = AppHost.follow(choose);
		assertTrue(entry instanceof TopupCardCCDetails);

		choose.findViewById(R.id.paylah).performClick();
		// Polls until the chooser has started something, then takes that intent. It must be a view
		// intent whose link carries a txnrefId beginning with BK.
		AppHost.waitUntil(() -> shadowOf(choose).peekNextStartedActivity() != null);
		Intent payLah = shadowOf(choose).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, payLah.getAction());
		assertTrue(payLah.getDataString().startsWith("dbspaylah://com.dbs.paylah/?txnrefId=BK"));
	}

	@Test
	public void cardFormPaysThroughTheGatewayAndSavesTheCard() throws Exception {
		// Approval and a stored card named Blue card are both set before the form opens, since the
		// final check reads the saved card back.
		PaymentGateway.approve = true;
		AppHost.storeCard(app, TopUpTest.CAN, "Blue card");
		Intent open = new Intent(app, TopupCardPaymentActivity.class).putExtra("Can", TopUpTest.CAN)
				.putExtra("TopupAmount", "20.50").putExtra("Recurring", "No").putExtra("reCurrent", "Yes")
				.putExtra("userField1", "789012-1").putExtra("InitialPaymentLinks", PaymentGateway.link()
						+ "?mid=M0001&ref=" + TopUpTest.CAN + "&cur=SGD&userfield1=789012-1&transtype=vereq&amt=20.50&signature=s");
		Activity form = Robolectric.buildActivity(TopupCardPaymentActivity.class, open).setup().get();
		((EditText) form.findViewById(R.id.ccEditx)).setText("4111111111111111");
		((Button) form.findViewById(R.id.et_datePicker)).setText("12/30");
		((EditText) form.findViewById(R.id.cvvEdit)).setText("123");
		// Spinner position 1 is used for Mastercard and position 3 for Amex. With this card
		// number, each must be refused with the invalid-card toast and no screen started. Position
		// 2, chosen after the loop, is the one accepted.
		String[] wrongBrands = { "Mastercard", "Amex" };
		for (String brand : wrongBrands) {
			((android.widget.Spinner) form.findViewById(R.id.ccTypeSpinner)).setSelection(brand.equals("Amex") ? 3 : 1);
			form.findViewById(R.id.continue_payment_button).performClick();
			AppHost.waitUntil(() -> "\nCredit Card information invalid.\n".equals(ShadowToast.getTextOfLatestToast()));
			assertEquals(null, shadowOf(form).getNextStartedActivity());
			// Clears the toast, so the next loop's wait cannot be satisfied by the previous
			// brand's message.
			ShadowToast.reset();
		}
		((android.widget.Spinner) form.findViewById(R.id.ccTypeSpinner)).setSelection(2);
		form.findViewById(R.id.continue_payment_button).performClick();
		Activity details = AppHost.follow(form);
		assertTrue(details instanceof TopupCardPaymentDetailsActivity);
		// The details screen masks all but the last four digits, so 4111111111111111 shows as
		// ****-****-****-1111.
		assertEquals("****-****-****-1111", CardTapTest.text(details, R.id.ccNumEdit));
		details.findViewById(R.id.paymentBtn).performClick();
		// TopUpTest.payOnGateway completes the gateway step from the details screen and returns
		// the next activity, here the tap-card screen.
		Activity after = TopUpTest.payOnGateway(details);
		assertTrue(after instanceof TapCardActivity);
		NFCDateSource datasource = new NFCDateSource(app);
		datasource.open();
		// The saved card keeps only the number's last four digits as its partial PAN.
		assertEquals("1111", datasource.findAllCCByTick().get(0).getPartialPAN());
		datasource.close();
	}

	@Test
	public void connectivityChangesReachTheReceiver() {
		Intent change = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
		// A NetworkChangeReceiver must be registered for CONNECTIVITY_ACTION. The broadcast that
		// follows only has to be delivered without throwing.
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(change).stream()
				.anyMatch(receiver -> receiver instanceof NetworkChangeReceiver));
		app.sendBroadcast(change);
	}
}
