/*
 * Checks QR payments under Robolectric. scan opens the home screen, picks the Scan QR menu item
 * and answers the scanner's result request with the given text. statusAfter follows each started
 * activity until a QRPaymentStatus screen appears. jwt builds a three-part token from a fixed
 * header, the given claims and a fixed last part. The tests cover a payment code up to the tap and
 * its retry dialog, text that is no payment code, a card removed mid-tap, and the status code set
 * for each retap phrase, driving ScanPaymentActivity's handler and fields through reflection.
 */
package com.priviro.my_talritix_mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Base64;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Handler;

import com.dalsaza.mgglib.ScanPaymentActivity;
import com.dalsaza.mgglib.Setting;
import com.zalnovex.glopaylib.DebitResponse;
import com.zalnovex.glopaylib.DebitStatus;

import standins.CardModel;

/** QR payment from the Scan QR menu, as far as this copy's blank glopaylib strings let it go. */
@RunWith(RobolectricTestRunner.class)
public class QrPaymentTest {

	private final Context app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		AppHost.prepare();
		AppHost.storeAccount(app, "Alice");
	}

	public static String jwt(String claims) {
		Base64.Encoder url = Base64.getUrlEncoder().withoutPadding();
		// The header and the claims are encoded with the URL-safe alphabet and no padding, then
		// joined by dots. The third part is a fixed string appended as is, so the result only has
		// the shape of a signed token.
		return url.encodeToString("{\"alg\":\"HS256\"}".getBytes()) + "." + url.encodeToString(claims.getBytes()) + ".c2ln";
	}

	/** Scan QR from the card list's menu; the scanner app answers with the code's text. */
	private Activity scan(String code) {
		Activity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		shadowOf(home).clickMenuItem(R.id.action_qr);
		Activity scanner = AppHost.follow(home);
		assertTrue(scanner instanceof QrScannerActivity);
		// The scanner asks for its result with the scan action. The request is taken off the queue
		// so that receiveResult can answer that same intent.
		Intent scanRequest = shadowOf(scanner).getNextStartedActivityForResult().intent;
		assertEquals("com.google.zxing.client.android.SCAN", scanRequest.getAction());
		// The scanned text comes back under SCAN_RESULT with RESULT_OK.
		shadowOf(scanner).receiveResult(scanRequest, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", code));
		return scanner;
	}

	/** Follows the payment's screens back to the app's status screen. */
	private static Activity statusAfter(Activity screen) {
		// Each round waits for the current screen to start another activity and follows it. The
		// loop ends only when a QRPaymentStatus screen is reached.
		while (!(screen instanceof QRPaymentStatus)) {
			// The lambda needs an effectively final variable, while screen changes each round, so
			// each round captures its own copy.
			Activity from = screen;
			AppHost.waitUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
			screen = AppHost.follow(from);
		}
		return screen;
	}

	@Test
	public void paymentEndsUnsuccessfulBecauseTheInitPayCannotBeMade() {
		Activity scanner = scan(jwt("{\"merchantID\":\"M77\",\"merchantName\":\"Cafe Nine\",\"transactionID\":\"TX1001\","
				+ "\"amount\":\"5.50\",\"subMerchantID\":\"S1\",\"summary\":true,\"paymentType\":\"QR\"}"));
		// The scanner starts the payment screen itself, passing the token's transactionID along as
		// an extra.
		Intent start = shadowOf(scanner).getNextStartedActivity();
		assertEquals(ScanPaymentActivity.class.getName(), start.getComponent().getClassName());
		assertEquals("TX1001", start.getStringExtra("transactionID"));
		// setup runs the payment screen's lifecycle with the scanner's intent, so the merchant
		// name and amount taken from the claims are already shown.
		ActivityController<ScanPaymentActivity> pay = Robolectric.buildActivity(ScanPaymentActivity.class, start).setup();
		assertEquals("Cafe Nine", CardTapTest.text(pay.get(), com.dalsaza.mgglib.R.id.merchantName));
		assertEquals("5.50", CardTapTest.text(pay.get(), com.dalsaza.mgglib.R.id.textDonationAmount));
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, pay.get().getRequestedOrientation());

		// The card has a balance of 2000 and expires one day (86400000 ms) from now. An unchanged
		// balance afterwards shows that no debit was made.
		CardModel card = new CardModel("1000123456789012", 2000, new Date(System.currentTimeMillis() + 86400000L));
		AppHost.tap(pay, card);
		AppHost.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		// The retry dialog's negative button gives up, after which the screens lead to the status
		// screen with the retries-exceeded text.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Activity status = statusAfter(pay.get());
		assertEquals("Maximum retries exceeded. QR Code is no longer valid. Please use a new QR Code.",
				CardTapTest.text(status, R.id.errorCode));
		assertEquals(2000, card.balance);
	}

	@Test
	public void aCodeThatIsNoPaymentIsRefused() {
		Activity status = statusAfter(scan("not a payment code"));
		assertEquals("Invalid QR code. Please scan QR code again or request for a new QR code from the website you are purchasing from.",
				CardTapTest.text(status, R.id.errorCode));
	}

	@Test
	public void aCardTakenAwayDuringTheTapAsksForAnotherTap() {
		// An amount and a tapcounter of 5 are enough to start the payment screen without a scanned
		// code.
		Intent start = new Intent(app, ScanPaymentActivity.class).putExtra("amount", "1.00").putExtra("tapcounter", "5");
		ActivityController<ScanPaymentActivity> pay = Robolectric.buildActivity(ScanPaymentActivity.class, start).setup();
		// A null card is tapped, which the screen reports as a card removed before completion.
		AppHost.tap(pay, null);
		AppHost.waitUntil(() -> "Card removed before completion."
				.equals(CardTapTest.text(pay.get(), com.dalsaza.mgglib.R.id.tvInstructions)));
		// statusCode and mProgressDialog are private fields, read by reflection.
		assertEquals("40703", ReflectionHelpers.getField(pay.get(), "statusCode"));
		assertFalse(((ProgressDialog) ReflectionHelpers.getField(pay.get(), "mProgressDialog")).isShowing());
	}

	@Test
	public void retapMessagesSetTheirOwnStatusCodes() {
		// The LAND environment makes the screen request landscape. It is set back to null right
		// after this screen is built, so the steps below run with the default.
		Setting.setEnviroment("LAND");
		Intent start = new Intent(app, ScanPaymentActivity.class).putExtra("amount", "1.00").putExtra("tapcounter", "5");
		ScanPaymentActivity pay = Robolectric.buildActivity(ScanPaymentActivity.class, start).setup().get();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, pay.getRequestedOrientation());
		Setting.setEnviroment(null);
		String[][] phrases = { { "Error Reading Card", "40104" }, { "Unable to read card", "40105" },
				{ "ERROR 17", "40601" }, { "Insufficient balance", "40202" }, { "Card is Expired", "40102" },
				{ "No network detected", "40701" } };
		for (String[] phrase : phrases) {
			// Each round installs a fresh progress dialog and a RETAP response carrying the
			// phrase. It then sends the handler the message whose what is RETAP's ordinal and runs
			// the main looper, so the message is handled before statusCode is read.
			ReflectionHelpers.setField(pay, "mProgressDialog", new ProgressDialog(pay));
			ReflectionHelpers.setField(pay, "debitResponse", new DebitResponse(DebitStatus.RETAP, "0", phrase[0]));
			Handler handler = ReflectionHelpers.getField(pay, "handler");
			handler.sendEmptyMessage(DebitStatus.RETAP.ordinal());
			ShadowLooper.idleMainLooper();
			// The phrase is the assertion message, so a failure names the phrase that produced the
			// wrong code.
			assertEquals(phrase[0], phrase[1], ReflectionHelpers.getField(pay, "statusCode"));
		}
	}
}
