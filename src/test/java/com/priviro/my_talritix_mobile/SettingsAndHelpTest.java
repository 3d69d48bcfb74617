/*
 * Checks the settings and help screens. The consent box updates both the customer server and the
 * stored account, and the sound box sets the ringer mode. The help screens are opened from the
 * profile screen, with their back and Up navigation. storedConsent reads the consent flag back
 * through NFCDateSource, and open clicks a button and follows to the screen it starts. A last test
 * walks the FAQ topic spinner, where choosing a topic hides the first section and shows another.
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
import org.robolectric.shadows.ShadowLooper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import com.priviro.my_talritix_mobile.db.NFCDateSource;

import standins.CustomerServer;

/** Jobs 10 and 12: settings (promotion consent, sound) and the help screens. */
@RunWith(RobolectricTestRunner.class)
public class SettingsAndHelpTest {

	private final Context app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		AppHost.prepare();
		AppHost.storeAccount(app, "Alice");
	}

	private String storedConsent() {
		NFCDateSource datasource = new NFCDateSource(app);
		datasource.open();
		String consent = datasource.getConsentVal();
		datasource.close();
		return consent;
	}

	@Test
	public void consentGoesToTheServerAndTheAccountAndSoundTogglesTheRinger() {
		// Registering a card gives the server a customer with a token. The unknown-token test
		// leaves this step out.
		CustomerServer.Customer customer = AppHost.addCard(AppHost.busCard("1000123456789012", 1), "Blue card");

		Activity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		CheckBox consent = (CheckBox) settings.findViewById(R.id.consent_checkBox);
		// Consent starts checked. One click turns it off, and the store becomes "0" once the
		// server has answered, which is why it is polled.
		assertTrue(consent.isChecked());
		consent.performClick();
		AppHost.waitUntil(() -> "0".equals(storedConsent()));
		assertEquals("0", customer.promoConsent);

		AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		CheckBox sound = (CheckBox) settings.findViewById(R.id.sound_checkBox);
		sound.performClick();
		// The expected mode follows the box's state after the click: checked gives the normal
		// ringer, unchecked gives silent. Both clicks hold whichever state the box started in.
		assertEquals(sound.isChecked() ? AudioManager.RINGER_MODE_NORMAL : AudioManager.RINGER_MODE_SILENT,
				audio.getRingerMode());
		sound.performClick();
		assertEquals(sound.isChecked() ? AudioManager.RINGER_MODE_NORMAL : AudioManager.RINGER_MODE_SILENT,
				audio.getRingerMode());
	}

	@Test
	public void anUnknownTokenLeavesTheConsentAsItWas() {
		Activity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		((CheckBox) settings.findViewById(R.id.consent_checkBox)).performClick();
		// A condition that is never true makes this a plain wait of up to 1500 ms, giving the
		// request time to return before the consent is read.
		AppHost.waitFor(() -> false, 1500);
		// No customer was added, so the token is unknown and the stored consent stays "1".
		assertEquals("1", storedConsent());
	}

	private Activity open(Activity information, int button) {
		information.findViewById(button).performClick();
		// The button starts a help screen, and follow returns it so the test can act on it.
		return AppHost.follow(information);
	}

	@Test
	public void helpScreensFromTheProfileScreen() {
		Activity information = Robolectric.buildActivity(InformationActivity.class).setup().get();
		// Runs queued main-thread work, so the profile screen has finished loading before its
		// buttons are pressed.
		ShadowLooper.idleMainLooper();

		Activity tutorial = open(information, R.id.qTutorial_button);
		assertTrue(AppHost.screenText(tutorial).contains("Place your card at the back of your phone"));
		tutorial.findViewById(R.id.tutorial_back).performClick();
		// The tutorial's back button finishes the screen rather than starting another.
		assertTrue(tutorial.isFinishing());

		Activity faqInApp = open(information, R.id.fAQ_button);
		// The in-app FAQ loads a fixed address into its WebView; the shadow reports the last
		// address loaded.
		assertEquals("http://home.cardissuer.example/mobile-app-faqs",
				shadowOf((WebView) faqInApp.findViewById(R.id.webViewInApp)).getLastLoadedUrl());

		Activity tnc = open(information, R.id.tnC_button);
		// Only the length of the terms text is checked: more than 100 characters.
		assertTrue(((TextView) tnc.findViewById(R.id.transDetailsxx)).getText().length() > 100);

		Activity contact = open(information, R.id.contact_button);
		contact.findViewById(R.id.emailEdit).performClick();
		// The contact screen's e-mail field is clickable and starts a chooser. The chooser wraps
		// an intent whose data carries the address as its scheme-specific part.
		Intent chooser = shadowOf(contact).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("help@mail.example", email.getData().getSchemeSpecificPart());

		// Up on each help screen leads back to the profile screen
		for (Activity help : new Activity[] { faqInApp, tnc, contact, Robolectric.buildActivity(FaqActivity.class).setup().get() }) {
			// The home menu item must be handled, and each screen's declared parent must be
			// InformationActivity. FaqActivity is built directly because the profile screen does
			// not open it here.
			assertTrue(shadowOf(help).clickMenuItem(android.R.id.home));
			assertEquals(InformationActivity.class.getName(), help.getParentActivityIntent().getComponent().getClassName());
		}
	}

	@Test
	public void faqTopicsShowOneSectionAtATime() {
		Activity faq = Robolectric.buildActivity(FaqActivity.class).setup().get();
		Spinner topics = (Spinner) faq.findViewById(R.id.spinner1);
		// There are eight topics. Selecting position 4, the fifth topic, hides the first section's
		// scroller and shows scroller5.
		assertEquals(8, topics.getAdapter().getCount());
		// The spinner's first selection is delivered through the main looper, so the looper is
		// idled before the first section is checked.
		ShadowLooper.idleMainLooper();
		assertEquals(View.VISIBLE, faq.findViewById(R.id.scroller).getVisibility());
		assertTrue(((TextView) faq.findViewById(R.id.faqtOneTwoSub1)).getText().toString().contains("Google Play"));

		topics.setSelection(4);
		ShadowLooper.idleMainLooper();
		assertEquals(View.GONE, faq.findViewById(R.id.scroller).getVisibility());
		assertEquals(View.VISIBLE, faq.findViewById(R.id.scroller5).getVisibility());
		assertTrue(((TextView) faq.findViewById(R.id.fiveEightSub1)).getText().toString().contains("bus journey"));
	}
}
