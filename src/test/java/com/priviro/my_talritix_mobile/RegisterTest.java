/*
 * Checks first run and registration. After AppHost.prepare, building the launcher must lead to
 * RegisterActivity, whose form fill sets and submits. One test checks that a consenting
 * registration writes one account with its name and consent flag through NFCDateSource, then opens
 * the tap screen with a greeting. The other submits one bad field at a time, checking each toast
 * and that no screen was started.
 */
package com.priviro.my_talritix_mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.priviro.my_talritix_mobile.db.NFCDateSource;

/** First run and registration, from the launcher. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

	private Activity register;

	@Before
	public void openLauncher() {
		AppHost.prepare();
		Activity launcher = Robolectric.buildActivity(TapCardActivityStealth.class).setup().get();
		// On this first run, the launcher's next screen must be the register screen.
		register = AppHost.follow(launcher);
		assertTrue(register instanceof RegisterActivity);
	}

	private void fill(String name, String mobile, String email, String dob) {
		((EditText) register.findViewById(R.id.register_name)).setText(name);
		((EditText) register.findViewById(R.id.register_mobile)).setText(mobile);
		((EditText) register.findViewById(R.id.register_email)).setText(email);
		((EditText) register.findViewById(R.id.register_dob)).setText(dob);
		// Each call submits the whole form, so a test can change one field per call while the
		// others keep valid values.
		register.findViewById(R.id.register_button).performClick();
	}

	@Test
	public void registrationStoresTheAccountAndTheTapScreenGreetsTheUser() {
		((CheckBox) register.findViewById(R.id.register_consent)).setChecked(true);
		// Consent is ticked before the submit and is stored as "1".
		fill("Alice Tan", "91234567", "alice@example.com", "07031990");

		// The store is read with the register activity as context; open and close bracket the
		// reads.
		NFCDateSource datasource = new NFCDateSource(register);
		datasource.open();
		assertEquals(1, datasource.getAccountCounts());
		assertEquals("Alice Tan", datasource.getAccountName());
		assertEquals("1", datasource.getConsentVal());
		datasource.close();

		Activity tapScreen = AppHost.follow(register);
		assertTrue(tapScreen instanceof TapCardActivity);
		assertEquals("Welcome back, Alice Tan!",
				((TextView) tapScreen.findViewById(R.id.welcome_user_title)).getText().toString());
	}

	@Test
	public void badFieldsAreRefusedWithAMessage() {
		// Eight-digit numbers starting with 995 or with 6 are refused, while 91234567 is accepted.
		fill("Alice Tan", "99512345", "alice@example.com", "07031990");
		assertEquals("Mobile number is invalid.", ShadowToast.getTextOfLatestToast());
		fill("Alice Tan", "61234567", "alice@example.com", "07031990");
		assertEquals("Mobile number is invalid.", ShadowToast.getTextOfLatestToast());
		fill("", "91234567", "alice@example.com", "07031990");
		assertEquals("Name is required.", ShadowToast.getTextOfLatestToast());
		fill("Alice Tan", "91234567", "alice", "07031990");
		assertEquals("E-mail address is invalid.", ShadowToast.getTextOfLatestToast());
		// The date is read as two-digit day, two-digit month and four-digit year. 31021990 names
		// 31 February, which does not exist, while 07031990 passes.
		fill("Alice Tan", "91234567", "alice@example.com", "31021990");
		assertEquals("Date of birth is invalid.", ShadowToast.getTextOfLatestToast());
		// None of the refused submissions started an activity.
		assertNull(shadowOf(register).getNextStartedActivity());
	}
}
