/*
 * Covers the stored-card screens without any tap: the home list, renaming on the card details
 * screen, and renaming or removing a card through the edit screen. Setup stores an account and two
 * cards, Blue card and Red card, so each rename test has an existing name to collide with. Results
 * are checked on screen and also in the database through storedName, which reads the name the app
 * keeps for a CAN. Navigation is checked by following the screen that each action starts,
 * including the up button, whose target depends on whether the details screen was opened from a
 * tap.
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.priviro.my_talritix_mobile.db.NFCDateSource;

/** Jobs 4 and 5: the card list, card details renaming, and editing or removing a card. */
@RunWith(RobolectricTestRunner.class)
public class CardListTest {

	private static final String CAN = "1000123456789012";
	private final Context app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		AppHost.prepare();
		AppHost.storeAccount(app, "Alice");
		AppHost.storeCard(app, CAN, "Blue card");
		// A second stored card, so renaming Blue card to Red card is refused as a duplicate.
		AppHost.storeCard(app, "1000999988887777", "Red card");
	}

	/**
	 * Opens the app's database for one lookup by CAN and closes it again, so each check sees the
	 * name stored at that moment.
	 */
	private String storedName(String can) {
		NFCDateSource datasource = new NFCDateSource(app);
		datasource.open();
		String name = datasource.getCardname(can);
		datasource.close();
		return name;
	}

	@Test
	public void homeListsTheStoredCardsAndARowOpensItsDetails() {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		ListView list = (ListView) home.findViewById(android.R.id.list);
		// Two rows, one per stored card, and row 0 shows Blue card.
		assertEquals(2, list.getAdapter().getCount());
		// getView with a null convertView builds a fresh row, so the test can reach and click
		// views inside it.
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("Blue card", ((TextView) row.findViewById(R.id.cardNameTV)).getText().toString());

		// Clicking this view in row 0 opens that card's details, which are followed and checked
		// below.
		row.findViewById(R.id.wahaha).performClick();
		Activity details = AppHost.follow(home);
		assertTrue(details instanceof CardDetailsActivity);
		assertEquals("Blue card", ((TextView) details.findViewById(R.id.cardName)).getText().toString());

		// The add button leads to the tap screen, where a new card is read.
		home.findViewById(R.id.add_card_button).performClick();
		assertTrue(AppHost.follow(home) instanceof TapCardActivity);
	}

	@Test
	public void cardDetailsRenamesInPlace() {
		// The details screen takes the CAN and the current name as extras.
		Intent open = new Intent(app, CardDetailsActivity.class).putExtra("Can", CAN).putExtra("CardName", "Blue card");
		Activity details = Robolectric.buildActivity(CardDetailsActivity.class, open).setup().get();
		EditText newName = (EditText) details.findViewById(R.id.editCardName);
		CheckBox rename = (CheckBox) details.findViewById(R.id.checkBox1);

		newName.setText("Red card");
		// Checking the box triggers the rename; because Red card is taken, the app shows a toast
		// and keeps the old name.
		rename.performClick();
		// Idling shows any toast that the click posted before the assertion reads it.
		ShadowLooper.idleMainLooper();
		assertEquals("[Red card] already exist.", ShadowToast.getTextOfLatestToast());

		newName.setText("Green card");
		rename.performClick();
		ShadowLooper.idleMainLooper();
		// The rename is written to the database and to the name shown on the screen.
		assertEquals("Green card", storedName(CAN));
		assertEquals("Green card", ((TextView) details.findViewById(R.id.cardName)).getText().toString());

		// The up button leads home by default; once fromTap is "Yes" it leads to the tap screen
		// instead.
		shadowOf(details).clickMenuItem(android.R.id.home);
		assertTrue(AppHost.follow(details) instanceof HomeActivity);
		// The same intent gains fromTap, and a second details screen is built from it.
		open.putExtra("fromTap", "Yes");
		Activity fromTap = Robolectric.buildActivity(CardDetailsActivity.class, open).setup().get();
		shadowOf(fromTap).clickMenuItem(android.R.id.home);
		assertTrue(AppHost.follow(fromTap) instanceof TapCardActivity);
	}

	@Test
	public void editCardRenamesWithItsChecksAndRemoves() {
		Intent open = new Intent(app, EditCardActivity.class).putExtra("Can", CAN).putExtra("cardNameOld", "Blue card");
		Activity edit = Robolectric.buildActivity(EditCardActivity.class, open).setup().get();
		EditText name = (EditText) edit.findViewById(R.id.add_name_edit);
		View save = edit.findViewById(R.id.save_card);

		// Each row pairs a typed name with the expected toast: empty, unchanged, then duplicate;
		// the duplicate text here reads "exists", unlike the details screen's "exist".
		String[][] refused = { { "", "Card name is required." }, { "Blue card", "Please enter a new card name." },
				{ "Red card", "[Red card] already exists." } };
		for (String[] attempt : refused) {
			name.setText(attempt[0]);
			save.performClick();
			ShadowLooper.idleMainLooper();
			assertEquals(attempt[1], ShadowToast.getTextOfLatestToast());
		}
		// None of the refused attempts changed the stored name.
		assertEquals("Blue card", storedName(CAN));

		// The double space collapses to one, so "Green  card" is stored as "Green card", and the
		// edit screen finishes after saving.
		name.setText("Green  card");
		save.performClick();
		assertEquals("Green card", storedName(CAN));
		assertTrue(edit.isFinishing());

		// A second edit screen, built from the same intent, is used for removal.
		Activity remove = Robolectric.buildActivity(EditCardActivity.class, open).setup().get();
		remove.findViewById(R.id.remove_yes).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		NFCDateSource datasource = new NFCDateSource(app);
		datasource.open();
		// No row with this CAN remains in the database.
		assertEquals(0, datasource.getCardsByCANIDCcount(CAN));
		datasource.close();
		// After removal the app returns to the home screen.
		assertTrue(AppHost.follow(remove) instanceof HomeActivity);
	}
}
