package com.priviro.my_talritix_mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import standins.CardModel;
import standins.SoapServer;

/** Auto top-up activation with the code from the application, by a tap of the card. */
@RunWith(RobolectricTestRunner.class)
public class AutoTopUpTest {

	private static final String CAN = "1000123456789012";
	private final Context app = RuntimeEnvironment.getApplication();
	private CardModel card;
	private Activity activate;

	@Before
	public void setUp() {
		AppHost.prepare();
		AppHost.storeAccount(app, "Alice");
		AppHost.storeCard(app, CAN, "Blue card");
		// A card valid 400 days holding 12.50 and a bus ride; a successful activation writes to
		// this same object.
		card = AppHost.busCard(CAN, 400);
		// The activation screen is given the card's CAN as the "Can" extra.
		activate = Robolectric.buildActivity(ActivateATU_Activity.class, new Intent(app, ActivateATU_Activity.class)
				.putExtra("Can", CAN)).setup().get();
	}

	private Activity submit(String code) {
		((EditText) activate.findViewById(R.id.activate_ATU)).setText(code);
		activate.findViewById(R.id.submit).performClick();
		// Idling lets any screen start queued by the click happen before follow looks; follow
		// returns null when no screen was started, which is how a refused code shows.
		ShadowLooper.idleMainLooper();
		return AppHost.follow(activate);
	}

	/** The code is entered, the card tapped on the activation screen; the result screen that follows. */
	private Activity activateWith(String code) {
		// followController starts the screen that the submit led to, fully set up so it can be
		// paused and handed a tap.
		ActivityController<? extends Activity> tapScreen = AppHost.followController(submitAndStay(code));
		// tap puts the card in the field, then pauses the screen, delivers the tap intent and
		// resumes it.
		AppHost.tap(tapScreen, card);
		// Waits up to 20 s, idling the main looper, until the tap screen starts the result screen.
		AppHost.waitUntil(() -> shadowOf(tapScreen.get()).peekNextStartedActivity() != null);
		return AppHost.follow(tapScreen.get());
	}

	private Activity submitAndStay(String code) {
		((EditText) activate.findViewById(R.id.activate_ATU)).setText(code);
		activate.findViewById(R.id.submit).performClick();
		return activate;
	}

	@Test
	public void aKnownCodeActivatesAutoTopUpOnTheCard() {
		// Registers ABCDEF123456 for this CAN with an amount of 3000, the value the card must
		// carry after activation.
		SoapServer.registerActivation("ABCDEF123456", CAN, 3000);
		Activity status = activateWith("ABCDEF123456");
		assertTrue(status instanceof ActivateATUStatus_Activity);
		assertEquals("successful", status.getIntent().getStringExtra("Status"));
		assertTrue(card.autoReload);
		// Amounts are in cents, as the balance 1250 shows as 12.50, so 3000 is 30.00.
		assertEquals(3000, card.autoReloadAmount);
		status.findViewById(R.id.back_button).performClick();
		// Back from the status screen leads to the card's details.
		assertTrue(AppHost.follow(status) instanceof CardDetailsActivity);
	}

	@Test
	public void codesAreCheckedOnTheScreenAndByTheService() {
		// An empty code is refused on the screen: nothing is started, so follow returns null.
		assertEquals(null, submit(""));
		assertEquals("Please enter Activation Code (ARN)", ShadowToast.getTextOfLatestToast());
		// ABC123 is refused on the screen as well, while the twelve-character codes in the other
		// tests go on to the tap.
		assertEquals(null, submit("ABC123"));
		assertEquals("Invalid Activation Code(ARN)", ShadowToast.getTextOfLatestToast());

		Activity status = activateWith("UNKNOWN12345");
		assertEquals("Activation failed! The activation code (ARN) is invalid.",
				CardTapTest.text(status, R.id.errorCode));
		// A failed activation leaves auto reload off on the card.
		assertTrue(!card.autoReload);
	}
}
