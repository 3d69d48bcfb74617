package com.priviro.my_talritix_mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Date;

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
import android.widget.ListView;
import android.widget.TextView;

import standins.CardModel;

/** Read a card by tap, on each tap screen, and the rules the tap screens apply. */
@RunWith(RobolectricTestRunner.class)
public class CardTapTest {

	/**
	 * One day in milliseconds, used for expiry and log dates.
	 */
	static final long DAY = 86400000L;
	private final Context app = RuntimeEnvironment.getApplication();
	private CardModel card;

	@Before
	public void setUp() {
		AppHost.prepare();
		AppHost.storeAccount(app, "Alice");
		// The balance is in cents: 1250 is shown as $12.50.
		card = new CardModel("1000123456789012", 1250, new Date(System.currentTimeMillis() + 400 * DAY));
		// Two log records, so a details screen for this card lists two transactions.
		card.addLog(0x75, 2000, new Date(System.currentTimeMillis() - DAY), "TOPUP   ", false);
		card.addLog(0x31, -150, new Date(), "BUS 123 ", false);
	}

	static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	@Test
	public void unknownCardOnTheTapScreenGoesToAddCard() {
		ActivityController<TapCardActivity> tapScreen = Robolectric.buildActivity(TapCardActivity.class).setup();
		AppHost.tap(tapScreen, card);
		Activity next = AppHost.nextScreen(tapScreen.get());
		assertTrue(next instanceof AddCardActivity);
		assertEquals("1000123456789012", next.getIntent().getStringExtra("Can"));
		// The add screen receives the balance already formatted, with a leading space and no "S".
		assertEquals(" $12.50", next.getIntent().getStringExtra("PurseBal"));
	}

	@Test
	public void launcherTapOfAStoredCardShowsItsDetailsAndTransactions() {
		AppHost.storeCard(app, "1000123456789012", "Blue card");
		// Launched by a tap: the card must be in the field before the launcher reads its intent.
		CardModel.inField = card;
		ActivityController<TapCardActivityStealth> launcher = Robolectric
				.buildActivity(TapCardActivityStealth.class, AppHost.tapIntent(AppHost.tag(true))).setup();
		// The controller form of nextScreen pauses the launcher before starting the details
		// screen, as Android does.
		Activity details = AppHost.nextScreen(launcher).get();
		assertTrue(details.getClass().getName(), details instanceof CardDetailsActivity);
		assertEquals("Blue card", text(details, R.id.cardName));
		assertEquals("1000123456789012", text(details, R.id.tvCanId));
		// The details screen prefixes the balance with "S": 1250 cents shows as "S $12.50".
		assertEquals("S $12.50", text(details, R.id.tvCardBalance));
		assertEquals("Enabled", text(details, R.id.tvCardStatus));
		assertEquals("Not Enabled", text(details, R.id.tvEzreload));
		// The expiry is shown as the card's date in dd/MM/yyyy form.
		assertEquals(new java.text.SimpleDateFormat("dd/MM/yyyy").format(card.expiry), text(details, R.id.tvCardExpiry));
		ListView transactions = (ListView) details.findViewById(android.R.id.list);
		// Two rows, one per log record added in setUp.
		assertEquals(2, transactions.getAdapter().getCount());
	}

	@Test
	public void homeAndCardDetailsScreensReadATap() {
		AppHost.storeCard(app, "1000123456789012", "Blue card");
		ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
		AppHost.tap(home, card);
		// the home screen pauses, dropping the tag it read, before the details screen resumes
		ActivityController<? extends Activity> detailsScreen = AppHost.nextScreen(home);
		assertTrue(detailsScreen.get() instanceof CardDetailsActivity);

		// 990 cents; after the next tap the details screen updates in place to "S $9.90".
		card.balance = 990;
		AppHost.tap(detailsScreen, card);
		AppHost.waitUntil(() -> text(detailsScreen.get(), R.id.tvCardBalance).equals("S $9.90"));

		// a card not yet stored, tapped on the details screen, goes to the add screen with its log
		AppHost.tap(detailsScreen, AppHost.busCard("1000555566667777", 30));
		Activity add = AppHost.nextScreen(detailsScreen.get());
		assertTrue(add instanceof AddCardActivity);
		// TransD carries the tapped card's log, and busCard's only record reads "BUS 123 ".
		assertTrue(add.getIntent().getStringExtra("TransD"), add.getIntent().getStringExtra("TransD").contains("BUS 123"));
	}

	@Test
	public void aTagThatIsNoCardIsRefused() {
		// tag(false) has only NfcA and no IsoDep, so the launcher shows the error in its title.
		Activity launcher = Robolectric.buildActivity(TapCardActivityStealth.class, AppHost.tapIntent(AppHost.tag(false)))
				.setup().get();
		assertTrue(text(launcher, R.id.tap_cardtitle).startsWith("Error: This is not an EZ-Link card"));

		ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
		// On a running screen the same tag is refused with a toast instead.
		home.pause().newIntent(AppHost.tapIntent(AppHost.tag(false))).resume();
		AppHost.waitUntil(() -> "This is not an ez-link card as it is not issued by EZ-Link Pte Ltd."
				.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void expiredCardsCardsOfOtherIssuersAndTheTenCardLimit() {
		ActivityController<TapCardActivity> tapScreen = Robolectric.buildActivity(TapCardActivity.class).setup();
		// Expired since yesterday: the unknown card still goes to the add screen, but with
		// cardStatus "Expired".
		card.expiry = new Date(System.currentTimeMillis() - DAY);
		AppHost.tap(tapScreen, card);
		Activity added = AppHost.nextScreen(tapScreen.get());
		assertEquals("Expired", added.getIntent().getStringExtra("cardStatus"));

		// This card's CAN differs from the others, and its tap is refused with the not-issued
		// toast while the tap screen stays.
		CardModel foreign = new CardModel("1111000011112222", 500, new Date(System.currentTimeMillis() + DAY));
		foreign.addLog(0x31, -100, new Date(), "BUS 1   ", false);
		AppHost.tap(tapScreen, foreign);
		AppHost.waitUntil(() -> "This is not an ez-link card as it is not issued by EZ-Link Pte Ltd."
				.equals(ShadowToast.getTextOfLatestToast()));

		// Ten stored cards, with CANs 1000000000000000 to 1000000000000009, fill the list, so a
		// tap of an unknown valid card returns home with the limit toast.
		for (int i = 0; i < 10; i++) {
			AppHost.storeCard(app, "100000000000000" + i, "Card " + i);
		}
		// Valid again, so only the card limit decides the outcome.
		card.expiry = new Date(System.currentTimeMillis() + DAY);
		AppHost.tap(tapScreen, card);
		assertTrue(AppHost.nextScreen(tapScreen.get()) instanceof HomeActivity);
		assertEquals("You have reached the maximum number of cards that can be stored.", ShadowToast.getTextOfLatestToast());
	}
}
