/*
 * Checks credit-card top-ups from TopupCardActivity to the status screen, against the fee service
 * on SoapServer, PaymentGateway and AuthServer. topUpScreen opens the top-up screen and waits
 * until its amounts are enabled or it finishes. cardEntry picks an amount, sets the save-card box
 * and passes the date-of-birth check, and pay fills the card form. payOnGateway builds the gateway
 * activity from the payment screen's result request and posts the bank form the WebView would
 * post. It then feeds the reply back through the page's finish callback and JavaScript hook, and
 * returns the screen that follows.
 */
package com.priviro.my_talritix_mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import javax.net.ssl.HttpsURLConnection;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.priviro.my_talritix_mobile.db.NFCDateSource;

import standins.AuthServer;
import standins.CardModel;
import standins.PaymentGateway;
import standins.SoapServer;
import standins.WebViewPostShadow;

/** Top-up by credit card, through the gateway's 3-D Secure steps, and a saved card's next top-up. */
@RunWith(RobolectricTestRunner.class)
public class TopUpTest {

	static final String CAN = "1000123456789012";
	private final Context app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		AppHost.prepare();
		AppHost.storeAccount(app, "Alice");
		AppHost.storeCard(app, CAN, "Blue card");
	}

	/** The top-up screen with the amounts from the convenience-fee service. */
	static Activity topUpScreen(Context app, String purseBalance) {
		Intent open = new Intent(app, TopupCardActivity.class).putExtra("Can", CAN).putExtra("CardName", "Blue card")
				.putExtra("PurseBal", purseBalance).putExtra("ExpiryDate", "01/01/2030");
		Activity topUp = Robolectric.buildActivity(TopupCardActivity.class, open).setup().get();
		// Waits up to 20000 ms for either outcome: the fee answer enables the $10 button, or the
		// screen finishes after refusing the purse or the app version.
		AppHost.waitFor(() -> topUp.isFinishing() || topUp.findViewById(R.id.topup_10).isEnabled(), 20000);
		return topUp;
	}

	/** From the amount to the card entry screen: amount, save card or not, date of birth. */
	private Activity cardEntry(boolean saveCard) {
		Activity topUp = topUpScreen(app, " $12.50");
		topUp.findViewById(R.id.topup_30).performClick();
		Activity details = AppHost.nextScreen(topUp);
		assertTrue(details instanceof TopupCardDetailsActivity);
		// The total is compared with spaces removed, so only the sign and digits must match.
		assertEquals("$20.50", ((TextView) details.findViewById(R.id.totalAmountTV)).getText().toString().replace(" ", ""));
		((CheckBox) details.findViewById(R.id.checkBox1)).setChecked(saveCard);
		// Saving the card is chosen on this screen, before the verification step.
		details.findViewById(R.id.buttonForward).performClick();
		Activity verification = AppHost.nextScreen(details);
		assertTrue(verification instanceof TopupCardVerificationActivity);
		// 07/03/1990 is the birth date the check accepts; eachScreenRefusesWhatItChecks shows
		// another day being refused.
		enterBirthDate(verification, "07", "03", "1990");
		return AppHost.nextScreen(verification);
	}

	static void enterBirthDate(Activity verification, String day, String month, String year) {
		// A condition that is never true makes this a plain wait of up to 500 ms before the fields
		// are filled.
		AppHost.waitFor(() -> false, 500);
		((EditText) verification.findViewById(R.id.dobNewEdit01)).setText(day);
		((EditText) verification.findViewById(R.id.dobNewEdit02)).setText(month);
		((EditText) verification.findViewById(R.id.dobNewEdit03)).setText(year);
		// Day, month and year go into three separate fields.
		verification.findViewById(R.id.buttonForward).performClick();
	}

	/** Enters the card and plays the bank's page as the phone's browser would; the status screen that follows. */
	private Activity pay(Activity entry, String number, String expiry, String cvc) throws Exception {
		((EditText) entry.findViewById(R.id.ccEdit)).setText(number);
		((EditText) entry.findViewById(R.id.expiryEdit)).setText(expiry);
		((EditText) entry.findViewById(R.id.cvcEdit)).setText(cvc);
		entry.findViewById(R.id.buttonForward).performClick();
		Activity doPayment = AppHost.nextScreen(entry);
		assertTrue(doPayment instanceof DoPaymentActivity);
		return payOnGateway(doPayment);
	}

	/** The payment screen's gateway page, with the bank's page played by the browser; the screen that follows. */
	static Activity payOnGateway(Activity doPayment) throws Exception {
		// The payment screen starts the gateway for a result, and this polls until that request
		// appears.
		AppHost.waitUntil(() -> shadowOf(doPayment).peekNextStartedActivityForResult() != null);
		Intent gatewayIntent = shadowOf(doPayment).getNextStartedActivityForResult().intent;
		// Robolectric also queues the same start as a plain started activity. Taking it off here
		// keeps it from being read later as the next screen.
		shadowOf(doPayment).getNextStartedActivity();
		ActivityController<AutoPaymentActivity> gateway = Robolectric.buildActivity(AutoPaymentActivity.class, gatewayIntent)
				.setup();
		// The gateway's WebView is found by searching the decor view tree.
		WebView page = findWebView(gateway.get().getWindow().getDecorView());
		// Shadow.extract returns the WebViewPostShadow bound to this WebView, which records the
		// URL and body of a posted form.
		WebViewPostShadow browser = Shadow.extract(page);
		// The gateway either posts its form or finishes on its own. The bank step below only runs
		// when a posted URL was recorded.
		AppHost.waitFor(() -> browser.postedUrl != null || gateway.get().isFinishing(), 20000);
		if (browser.postedUrl != null) {
			// termUrl is the address the gateway's client is told has finished loading, just
			// before the page's HTML is handed over.
			String termUrl = "https://vendor.example/cardapp/acs_reply_fix.php";
			String bankPage = post(browser.postedUrl, new String(browser.postedData, StandardCharsets.UTF_8));
			browser.getWebViewClient().onPageFinished(page, termUrl);
			// The bank's reply goes to the jsHook interface's readHTML as the page's HTML, after
			// which the gateway finishes.
			browser.javascript("jsHook", "readHTML", bankPage);
			AppHost.waitUntil(() -> gateway.get().isFinishing());
		}
		// The gateway's own result intent is passed back under RESULT_CANCELED. Its extras carry
		// the outcome, as the Code extra in theGatewaysClosePageEndsThePayment shows.
		shadowOf(doPayment).receiveResult(gatewayIntent, Activity.RESULT_CANCELED, shadowOf(gateway.get()).getResultIntent());
		return AppHost.nextScreen(doPayment);
	}

	/**
	 * Depth-first search returning the first WebView found, or null when the tree holds none.
	 */
	private static WebView findWebView(View view) {
		if (view instanceof WebView) {
			return (WebView) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				WebView found = findWebView(((ViewGroup) view).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The browser's POST of the form to the bank's page. */
	private static String post(String url, String form) {
		// Any failure is rethrown as an IllegalStateException, so callers need not handle checked
		// exceptions.
		try {
			HttpsURLConnection connection = (HttpsURLConnection) new URL(url).openConnection();
			// setDoOutput makes the connection send the form as a request body, which turns it
			// into a POST.
			connection.setDoOutput(true);
			try (OutputStream out = connection.getOutputStream()) {
				out.write(form.getBytes(StandardCharsets.UTF_8));
			}
			// The reply is read only after the body's stream is closed, and is decoded as UTF-8.
			try (InputStream in = connection.getInputStream()) {
				return new String(in.readAllBytes(), StandardCharsets.UTF_8);
			}
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	@Test
	public void approvedTopUpSavesTheCardAndTheNextTopUpUsesIt() throws Exception {
		// The gateway approves this payment. declinedPaymentEndsUnsuccessful leaves approve as
		// prepared and gets a decline.
		PaymentGateway.approve = true;
		Activity status = pay(cardEntry(true), "4111111111111111", "1230", "123");
		assertTrue(status instanceof TopupStatusActivity);
		assertEquals("Top-up Successful", CardTapTest.text(status, R.id.topup_status_title));
		assertEquals("$20.50", CardTapTest.text(status, R.id.topup_status_amount));
		NFCDateSource datasource = new NFCDateSource(app);
		datasource.open();
		// Saving the card stores one card and one transaction for this CAN. The saved card keeps
		// only its last four digits.
		assertEquals(1, datasource.getCCCountByCANID(CAN));
		assertEquals(1, datasource.getCCTransCountByCANID(CAN));
		assertEquals("1111", datasource.findAllCCByTick().get(0).getPartialPAN());
		datasource.close();

		// Done; the card tapped, its details, Top up: the paid $20.00 is written to the card at the sync screen's tap
		status.findViewById(R.id.topup_status_done).performClick();
		ActivityController<? extends Activity> tapScreen = AppHost.followController(status);
		// The tapped card is created with 400, as in SyncTest.
		CardModel card = AppHost.busCard(CAN, 400);
		AppHost.tap(tapScreen, card);
		Activity cardDetails = AppHost.nextScreen(tapScreen.get());
		cardDetails.findViewById(R.id.top_up_card).performClick();
		AppHost.waitUntil(() -> shadowOf(cardDetails).peekNextStartedActivity() != null);
		ActivityController<? extends Activity> sync = AppHost.followController(cardDetails);
		assertTrue(sync.get() instanceof TapCardOnlineActivity);
		AppHost.tap(sync, card);
		// The sync is done when the card reads 3250, that is 1250 plus the 2000 paid. The wait
		// polls because the write follows the server's answer.
		AppHost.waitUntil(() -> card.balance == 3250);

		// the sync screen goes on to the top-up screen, where the saved card pays the next top-up
		Activity topUp = AppHost.nextScreen(sync.get());
		assertTrue(topUp instanceof TopupCardActivity);
		AppHost.waitUntil(() -> topUp.findViewById(R.id.topup_10).isEnabled());
		topUp.findViewById(R.id.topup_10).performClick();
		Activity details = AppHost.nextScreen(topUp);
		details.findViewById(R.id.buttonForward).performClick();
		Activity savedCard = AppHost.nextScreen(details);
		assertTrue(savedCard instanceof TopupCardPaymentDetailsRCActivity);
		// Once loaded, the saved card's number is shown masked, with only its last four digits.
		AppHost.waitUntil(() -> CardTapTest.text(savedCard, R.id.CC_NumEdit).equals("****-****-****-1111"));
		assertEquals("Visa", CardTapTest.text(savedCard, R.id.CC_TypeEdit));
		savedCard.findViewById(R.id.buttonForward).performClick();
		Activity verification = AppHost.nextScreen(savedCard);
		enterBirthDate(verification, "07", "03", "1990");
		Activity entry = AppHost.nextScreen(verification);
		// The entry screen arrives prefilled with the masked saved number, so only the CVC is
		// typed.
		assertEquals("************1111", ((EditText) entry.findViewById(R.id.ccEdit)).getText().toString());
		((EditText) entry.findViewById(R.id.cvcEdit)).setText("123");
		entry.findViewById(R.id.buttonForward).performClick();
		// The card details handed to the payment screen carry the card type as their second
		// element.
		assertEquals("Visa", shadowOf(entry).peekNextStartedActivity().getStringArrayExtra("CCDetails")[1]);
		Activity second = payOnGateway(AppHost.nextScreen(entry));
		assertEquals("Top-up Successful", CardTapTest.text(second, R.id.topup_status_title));
		// The second payment's total is $10.50, and the 1000 now outstanding on AuthServer is the
		// $10.00 still to be synced to the card.
		assertEquals("$10.50", CardTapTest.text(second, R.id.topup_status_amount));
		assertEquals(1000, (int) AuthServer.outstanding.get(CAN));
	}

	@Test
	public void declinedPaymentEndsUnsuccessful() throws Exception {
		Activity status = pay(cardEntry(false), "5555555555554444", "1230", "321");
		assertEquals("Top-up Unsuccessful", CardTapTest.text(status, R.id.topup_status_title));
		// The gateway records its one payment as declined, and nothing becomes outstanding for any
		// card.
		assertEquals("declined", PaymentGateway.payments.values().iterator().next().status);
		assertTrue(AuthServer.outstanding.isEmpty());
	}

	@Test
	public void theGatewaysClosePageEndsThePayment() {
		Intent open = new Intent(app, AutoPaymentActivity.class).putExtra("Can", CAN).putExtra("TopupAmount", "10.50")
				.putExtra("numCC", "4111111111111111").putExtra("expiryCC", "3012").putExtra("cvv", "123")
				.putExtra("InitialPaymentLinks", PaymentGateway.link() + "?mid=M0001&transtype=vereq&signature=x")
				.putExtra("Recurring", "No");
		AutoPaymentActivity gateway = Robolectric.buildActivity(AutoPaymentActivity.class, open).setup().get();
		WebView page = findWebView(gateway.getWindow().getDecorView());
		// Reporting the gateway's close page as finished ends the activity with a result Code of
		// 3.
		shadowOf(page).getWebViewClient().onPageFinished(page, "http://services.cardissuer.example/close.htm");
		assertTrue(gateway.isFinishing());
		assertEquals(3, shadowOf(gateway).getResultIntent().getIntExtra("Code", 0));
	}

	private static void refuses(Activity screen, String message) {
		// Each refusal shows a toast and starts no screen. getNextStartedActivity also removes the
		// head of the queue.
		AppHost.waitUntil(() -> message.equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(null, shadowOf(screen).getNextStartedActivity());
	}

	@Test
	public void eachScreenRefusesWhatItChecks() {
		Activity topUp = topUpScreen(app, " $12.50");
		topUp.findViewById(R.id.topup_30).performClick();
		Activity details = AppHost.nextScreen(topUp);
		details.findViewById(R.id.buttonForward).performClick();
		Activity verification = AppHost.nextScreen(details);
		enterBirthDate(verification, "08", "03", "1990");
		// 08 instead of 07 as the day does not match the records.
		refuses(verification, "Date Of Birth doesn't match records.");
		enterBirthDate(verification, "07", "03", "1990");
		Activity entry = AppHost.nextScreen(verification);

		// Each row breaks one rule: a failed check digit, a card prefix outside the supported
		// types, an expiry month long past, month 13, a two-digit CVC, and a three-digit CVC on a
		// 15-digit number.
		String[][] refused = { { "4111111111111112", "1230", "123", "Credit card number invalid." },
				{ "6011111111111117", "1230", "123", "Only Mastercard/Visa Visa and Amex cards are supported." },
				{ "4111111111111111", "0120", "123", "Credit card expired." },
				{ "4111111111111111", "1330", "123", "Invalid expiry date." },
				{ "4111111111111111", "1230", "12", "Invalid CVC." },
				{ "378282246310005", "1230", "123", "Invalid CVC." } };
		for (String[] card : refused) {
			((EditText) entry.findViewById(R.id.ccEdit)).setText(card[0]);
			((EditText) entry.findViewById(R.id.expiryEdit)).setText(card[1]);
			((EditText) entry.findViewById(R.id.cvcEdit)).setText(card[2]);
			entry.findViewById(R.id.buttonForward).performClick();
			refuses(entry, card[3]);
		}
		// a card is good to the end of its expiry month
		((EditText) entry.findViewById(R.id.ccEdit)).setText("4111111111111111");
		((EditText) entry.findViewById(R.id.expiryEdit)).setText(new SimpleDateFormat("MMyy", Locale.ENGLISH).format(new Date()));
		((EditText) entry.findViewById(R.id.cvcEdit)).setText("123");
		// Formatting the current date as MMyy gives this month's expiry. The payment screen being
		// started shows it was accepted.
		entry.findViewById(R.id.buttonForward).performClick();
		assertEquals(DoPaymentActivity.class.getName(), shadowOf(entry).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void amountsAboveTheCardLimitAndOldAppVersionsAreRefused() {
		// At $475.00, only topup_10 and topup_30 stay enabled; $50 would take the purse to
		// $525.00, past $500.00.
		Activity topUp = topUpScreen(app, " $475.00");
		assertTrue(topUp.findViewById(R.id.topup_10).isEnabled());
		assertTrue(topUp.findViewById(R.id.topup_30).isEnabled());
		assertTrue(!topUp.findViewById(R.id.topup_50).isEnabled());
		assertTrue(!topUp.findViewById(R.id.topup_100).isEnabled());

		// At $495.00 even $10 would reach $505.00, so no amount fits and the screen toasts and
		// finishes.
		Activity full = topUpScreen(app, " $495.00");
		assertTrue(full.isFinishing());
		assertEquals("This card will exceeds the card limit of $500.00.", ShadowToast.getTextOfLatestToast());

		// Server version 1.0.9, with the update flag as prepared, makes the screen finish and ask
		// for the latest version. The next test sets the flag to n, and the screen stays open.
		SoapServer.appVersion = "1.0.9";
		Activity outdated = topUpScreen(app, " $12.50");
		assertTrue(outdated.isFinishing());
		AppHost.waitUntil(() -> ShadowToast.getTextOfLatestToast().startsWith("Please download the latest version"));
	}

	@Test
	public void eachAmountKeepsItsOwnFeeAndAnOptionalUpdateOnlyTellsTheUser() {
		SoapServer.appVersion = "1.0.9";
		SoapServer.updateFlag = "n";
		// The fee table is cleared and refilled, so only these three amounts have fees.
		SoapServer.topUps.clear();
		SoapServer.topUps.put("50", "1.50");
		SoapServer.topUps.put("10", "0.30");
		SoapServer.topUps.put("30", "0.90");
		Activity topUp = topUpScreen(app, " $12.50");
		assertTrue(!topUp.isFinishing());
		assertEquals("New update for app is available @ Google Play Store.", ShadowToast.getTextOfLatestToast());
		topUp.findViewById(R.id.topup_10).performClick();
		Intent details = shadowOf(topUp).getNextStartedActivity();
		assertEquals("10", details.getStringExtra("TopupAmount"));
		// The $10 choice carries its own fee: 10 plus 0.30 gives amt=10.30 in the payment link.
		assertTrue(details.getStringExtra("InitialPaymentLinks").contains("&amt=10.30&"));
	}
}
