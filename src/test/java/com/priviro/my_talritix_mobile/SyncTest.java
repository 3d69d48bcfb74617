/*
 * Checks the top-up path from the card details screen. topUpFromDetails opens CardDetailsActivity
 * for one card, presses Top up and waits until the next screen is started. When AuthServer holds
 * an outstanding amount for the card, that screen is TapCardOnlineActivity, where a tap writes the
 * amount to the card before TopupCardActivity opens. With nothing outstanding, the top-up screen
 * opens directly. The refusal test checks three card states, each answered by a toast and no new
 * screen.
 */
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
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import standins.AuthServer;
import standins.CardModel;

/** The outstanding top-up is written to the card by a tap on the sync screen. */
@RunWith(RobolectricTestRunner.class)
public class SyncTest {

	private static final String CAN = "1000123456789012";
	private final Context app = RuntimeEnvironment.getApplication();
	private CardModel card;

	@Before
	public void setUp() {
		AppHost.prepare();
		AppHost.storeAccount(app, "Alice");
		AppHost.storeCard(app, CAN, "Blue card");
		// The card model is created with 400. Balances compare in cents, so 1250 is shown as
		// $12.50.
		card = AppHost.busCard(CAN, 400);
	}

	private Activity topUpFromDetails() {
		Intent open = new Intent(app, CardDetailsActivity.class).putExtra("Can", CAN).putExtra("CardName", "Blue card")
				.putExtra("PurseBal", " $12.50").putExtra("cardStatus", "Enabled").putExtra("ExpiryDate", "01/01/2030");
		Activity details = Robolectric.buildActivity(CardDetailsActivity.class, open).setup().get();
		details.findViewById(R.id.top_up_card).performClick();
		AppHost.waitUntil(() -> shadowOf(details).peekNextStartedActivity() != null);
		return details;
	}

	@Test
	public void outstandingValueIsSyncedToTheCardThenTheTopUpContinues() {
		// 2000 cents are outstanding for the card, and inquiry status 1 gets the first inquiry
		// refused. Status 0 is set before the retry.
		AuthServer.outstanding.put(CAN, 2000);
		AuthServer.inquiryStatus.put(CAN, 1);
		Activity details = topUpFromDetails();
		// followController returns the controller rather than the activity, so the card can be
		// tapped on that screen.
		ActivityController<? extends Activity> sync = AppHost.followController(details);
		assertTrue(sync.get() instanceof TapCardOnlineActivity);

		// the card's inquiry is refused this time: the sync screen opens again and reads the card held there
		AppHost.tap(sync, card);
		AppHost.waitUntil(() -> shadowOf(sync.get()).peekNextStartedActivity() != null);
		// With the inquiry refused, the card holds 1250, and the outstanding 2000 has not been
		// added.
		assertEquals(1250, card.balance);
		// The status is set back before the second sync screen is built.
		AuthServer.inquiryStatus.put(CAN, 0);
		ActivityController<? extends Activity> again = AppHost.followController(sync.get());
		assertTrue(again.get() instanceof TapCardOnlineActivity);
		AppHost.waitUntil(() -> shadowOf(again.get()).peekNextStartedActivity() != null);
		// After the retry, the outstanding 2000 is added: 1250 + 2000 = 3250, shown as $32.50 on
		// the top-up screen. The server's outstanding amount drops to 0.
		assertEquals(3250, card.balance);
		assertEquals(0, (int) AuthServer.outstanding.get(CAN));
		Activity topUp = AppHost.follow(again.get());
		assertTrue(topUp instanceof TopupCardActivity);
		assertEquals(" $32.50", topUp.getIntent().getStringExtra("PurseBal"));
	}

	@Test
	public void topUpIsRefusedForFullExpiredOrForeignCards() {
		// The rows cover a purse already at $500.00, an Expired status, and a CAN with a different
		// prefix from the one used elsewhere.
		String[][] refused = { { CAN, " $500.00", "Enabled", "This card has exceeds the limit of $500.00." },
				{ CAN, " $12.50", "Expired", "This card is expired and cannot be used." },
				{ "1010123456789012", " $12.50", "Enabled", "This is not an ez-link card as it is not issued by EZ-Link Pte Ltd." } };
		for (String[] card : refused) {
			Intent open = new Intent(app, CardDetailsActivity.class).putExtra("Can", card[0]).putExtra("CardName", "Blue card")
					.putExtra("PurseBal", card[1]).putExtra("cardStatus", card[2]).putExtra("ExpiryDate", "01/01/2030");
			Activity details = Robolectric.buildActivity(CardDetailsActivity.class, open).setup().get();
			details.findViewById(R.id.top_up_card).performClick();
			AppHost.waitUntil(() -> card[3].equals(ShadowToast.getTextOfLatestToast()));
			// Each refusal toasts and starts nothing.
			assertEquals(null, shadowOf(details).getNextStartedActivity());
		}
	}

	@Test
	public void withNothingOutstandingTheTopUpScreenOpens() {
		Activity details = topUpFromDetails();
		assertTrue(AppHost.follow(details) instanceof TopupCardActivity);
	}
}
