/*
 * Checks the profile screen's update paths against SoapServer, CustomerServer and the local
 * account store. setUp stores an account, adds a customer and waits until the screen has filled
 * the name field, so every test starts from loaded values. field reads the screen's edit texts.
 * stored reads name, phone and token back through NFCDateSource, opening and closing it on each
 * call. toast polls for an expected toast text, because an accepted update's answer arrives after
 * the click returns.
 */
package com.priviro.my_talritix_mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Context;
import android.widget.EditText;

import com.priviro.my_talritix_mobile.db.NFCDateSource;

import standins.CustomerServer;
import standins.SoapServer;

/** The profile screen's update (IDS service, then the customer server) and its change boxes. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

	private final Context app = RuntimeEnvironment.getApplication();
	private CustomerServer.Customer customer;
	private Activity information;

	@Before
	public void setUp() {
		AppHost.prepare();
		AppHost.storeAccount(app, "Alice");
		// The customer is keyed by an e-mail address; the updated phone is later read from this
		// object, and its token from the store.
		customer = CustomerServer.addCustomer("USER@EXAMPLE.COM");
		information = Robolectric.buildActivity(InformationActivity.class).setup().get();
		AppHost.waitUntil(() -> "Alice".equals(field(R.id.nameEdit).getText().toString()));
	}

	private EditText field(int id) {
		return (EditText) information.findViewById(id);
	}

	private String[] stored() {
		NFCDateSource datasource = new NFCDateSource(app);
		datasource.open();
		String[] account = { datasource.getAccountName(), datasource.getAccountPhone(), datasource.getTokenVal() };
		datasource.close();
		return account;
	}

	private void toast(String expected) {
		AppHost.waitUntil(() -> expected.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void updateGoesToBothServicesAndIsStored() {
		field(R.id.nameEdit).setText("Alice Tan");
		field(R.id.hpEdit).setText("87654321");
		information.findViewById(R.id.updateButton).performClick();
		toast("Alice Tan's account updated.");
		assertEquals("Alice Tan", SoapServer.profileUpdates.get(0).get("Name"));
		// The eight-digit number is sent with a 65 prefix, so 87654321 becomes 6587654321 in the
		// SOAP request and on the customer record. The local store keeps the eight digits as
		// typed.
		assertEquals("6587654321", SoapServer.profileUpdates.get(0).get("Msisdn"));
		assertEquals("6587654321", customer.phone);
		String[] account = stored();
		assertEquals("Alice Tan", account[0]);
		assertEquals("87654321", account[1]);
		assertEquals(customer.token, account[2]);
		assertFalse("the e-mail is shown, not edited", information.findViewById(R.id.emailEdit) instanceof EditText);
	}

	@Test
	public void changeNameBoxUpdatesTheName() {
		field(R.id.nameEdit).setText("Alice Lim");
		// The change-name checkbox runs the same update as the button, as the matching toast
		// shows.
		information.findViewById(R.id.checkBox1x).performClick();
		toast("Alice Lim's account updated.");
		assertEquals("Alice Lim", stored()[0]);
	}

	@Test
	public void mobileNumberRulesAndSameValues() {
		// The texts are compared exactly, so the trailing full stop present on the first three and
		// absent on the last two matters.
		String[][] refused = { { "", "Mobile number is required." }, { "9123456", "Mobile number is invalid." },
				{ "9995 123", "Mobile number is invalid." }, { "99512345", "Mobile number is invalid" },
				{ "61234567", "Mobile number is invalid" } };
		for (String[] attempt : refused) {
			field(R.id.hpEdit).setText(attempt[0]);
			information.findViewById(R.id.updateButton).performClick();
			// Running the main looper's queue once is enough for a refused number's toast; only
			// the accepted update needs polling.
			ShadowLooper.idleMainLooper();
			assertEquals(attempt[1], ShadowToast.getTextOfLatestToast());
		}
		// This number matches the one the screen loaded, so with the name also unchanged the
		// update is refused and no SOAP request is made.
		field(R.id.hpEdit).setText("91234567");
		information.findViewById(R.id.updateButton).performClick();
		toast("Please enter a new name/mobile number.");
		assertEquals(0, SoapServer.profileUpdates.size());
	}
}
