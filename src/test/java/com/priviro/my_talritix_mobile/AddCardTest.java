package com.priviro.my_talritix_mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Context;

import com.priviro.my_talritix_mobile.db.NFCDateSource;

import standins.CustomerServer;

/** Add a tapped card under a name, registered with the customer server. */
@RunWith(RobolectricTestRunner.class)
public class AddCardTest {

	/**
	 * The CAN ends in 9012, which is why the accepted saves enter "9012" as the last four digits.
	 */
	private static final String CAN = "1000123456789012";
	private final Context app = RuntimeEnvironment.getApplication();
	private Activity addCard;

	@Before
	public void tapAnUnknownCard() {
		// prepare must run first: it points the app at the local servers and clears held-card and
		// NFC state before the account and the tap are set up.
		AppHost.prepare();
		AppHost.storeAccount(app, "Alice");
		// busCard gives a card valid one day with 12.50 and a bus ride; because no card with this
		// CAN is stored, the tap leads to the add screen.
		addCard = AppHost.addCardScreen(AppHost.busCard(CAN, 1));
		assertTrue(addCard instanceof AddCardActivity);
	}

	private void save(String name, String lastDigits) {
		AppHost.saveCard(addCard, name, lastDigits);
	}

	/**
	 * Opens the app's database for this one count and closes it again, so each assertion reads the
	 * rows present at that moment.
	 */
	private int storedCards() {
		NFCDateSource datasource = new NFCDateSource(app);
		datasource.open();
		int count = datasource.getCardCounts();
		datasource.close();
		return count;
	}

	@Test
	public void cardIsRegisteredStoredAndShown() {
		save("Blue card", "9012");
		// waitUntil idles the main looper, for up to 20 s, until the add screen has started
		// another screen, here the card details.
		AppHost.waitUntil(() -> shadowOf(addCard).peekNextStartedActivity() != null);
		Activity details = AppHost.follow(addCard);
		assertTrue(details instanceof CardDetailsActivity);
		assertEquals(1, storedCards());
		// Only one card was saved, so the first customer is the one this save registered.
		CustomerServer.Customer customer = CustomerServer.customers.values().iterator().next();
		assertEquals(CAN, customer.cans.get(0));
		assertEquals("6591234567", customer.phone);
		assertEquals("USER@EXAMPLE.COM", customer.email);
		assertEquals("Blue card", CardTapTest.text(details, R.id.cardName));
	}

	@Test
	public void wrongDigitsEmptyAndDuplicateNamesAreRefused() {
		// Red card is stored first so that the later save under that name hits the duplicate-name
		// check.
		AppHost.storeCard(app, "1000999988887777", "Red card");
		// Each row holds a name, the last digits and the expected toast: wrong digits, too few
		// digits, then an empty name.
		String[][] refused = { { "Blue card", "1234", "EZL number (Last 4 digits) invalid." },
				{ "Blue card", "12", "EZL number (Last 4 digits) required." },
				{ "", "9012", "Card name is required." } };
		for (String[] attempt : refused) {
			save(attempt[0], attempt[1]);
			// attempt is effectively final per iteration, so the lambda can capture it, and each
			// attempt waits for its own toast.
			AppHost.waitUntil(() -> attempt[2].equals(ShadowToast.getTextOfLatestToast()));
		}
		// None of the refused attempts reached the customer server.
		assertTrue(CustomerServer.customers.isEmpty());
		// A duplicate name: only a toast mentioning Red card is awaited, and the count stays at 1,
		// the pre-stored Red card.
		save("Red card", "9012");
		AppHost.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null
				&& ShadowToast.getTextOfLatestToast().contains("Red card"));
		assertEquals(1, storedCards());
	}

	@Test
	public void serverDownShowsTheConnectionMessage() {
		// With the customer server stopped the save cannot register, so the app shows its
		// connection alert and stores no card.
		CustomerServer.stop();
		try {
			save("Blue card", "9012");
			AppHost.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
					&& "Unable to connect to sever, Please check network connection."
							.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
			assertEquals(0, storedCards());
		} finally {
			// prepare calls ensureStarted again, so later tests find the customer server up.
			AppHost.prepare();
		}
	}
}
