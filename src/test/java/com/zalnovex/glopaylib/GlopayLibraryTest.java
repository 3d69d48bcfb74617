package com.zalnovex.glopaylib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.util.Calendar;
import java.util.GregorianCalendar;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import com.lanvaria.mggqrlib.QrScan;
import com.priviro.my_talritix_mobile.AppHost;
import com.priviro.my_talritix_mobile.QrPaymentTest;

/**
 * Jobs 18 and 19: the QR-payment libraries' public calls. glopaylib's string tables are blank in this copy; each test
 * shows how far a call gets with them.
 */
@RunWith(RobolectricTestRunner.class)
public class GlopayLibraryTest {

	@Before
	public void setUp() {
		AppHost.prepare();
	}

	@Test
	public void jwtClaimsAreRead() {
		assertEquals("{\"amount\":\"5.50\"}", QrScan.decryptJwt(QrPaymentTest.jwt("{\"amount\":\"5.50\"}")));
	}

	@Test
	public void purseExpiryAndFutureDateFollowTheDayNumbers() {
		PurseEntry purse = new PurseEntry();
		Calendar day = new GregorianCalendar(1995, 0, 1);
		day.add(Calendar.DAY_OF_MONTH, 100);
		purse.setPurseCreationDateNum(90);
		purse.setPurseExpiryDateNum(110);
		assertFalse(purse.isPurseExpired(day.getTime()));
		assertFalse(purse.isPurseFutureDated(day.getTime()));
		purse.setPurseExpiryDateNum(99);
		assertTrue(purse.isPurseExpired(day.getTime()));
		purse.setPurseCreationDateNum(101);
		assertTrue(purse.isPurseFutureDated(day.getTime()));
		assertTrue(purse.isPurseExpired(null));
	}

	@Test
	public void theBlankStringTablesStopDecodingAndHttps() throws Exception {
		// QRData: the charset name of its strings[3] is blank, so no QR data decodes
		assertFalse(new QRData(java.util.Base64.getEncoder().encodeToString("Cafe|u1|R1|5.50|P1|sig".getBytes())).isDecodeSuccess());
		assertFalse(new QRData(null).isDecodeSuccess());
		// HttpsClient: its scheme names are blank, so no https (or http) request is made
		try {
			new HttpsClient(new ByteArrayInputStream(new byte[0])).execute(new HttpGet("https://127.0.0.1:8443/easypay2/paymentpage.do"));
			fail("request made");
		} catch (ClientProtocolException e) {
			assertEquals("Scheme 'https' not registered.", e.getCause().getMessage());
		}
		CepasManager payment = new CepasManager("https://127.0.0.1:8443/", new ByteArrayInputStream(new byte[0]), 5);
		assertNull(payment.requestInitPayRemote(QrPaymentTest.jwt("{}"), "https://127.0.0.1:8443/initpay"));
		// ByteUtil: its hex padding string is blank, so a byte below 0x10 loses its leading zero
		assertEquals("A10", ByteUtil.byteToHexStr(new byte[] { 0x0A, 0x10 }));
	}

	@Test
	public void pushRegistrationStoresAnIdButCannotReadItBack() {
		GcmManager gcm = new GcmManager(RuntimeEnvironment.getApplication());
		assertTrue(gcm.registerGCMID("sender-1"));
		AppHost.waitFor(() -> false, 500);
		ShadowLooper.idleMainLooper();
		// the preference keys of the id and of the app version are both blank: the version overwrites the id
		try {
			gcm.isGCMIDExist();
			fail("read back");
		} catch (ClassCastException expected) {
		}
		// the MAC key's source string is blank, so the remote registration stops before any request
		assertFalse(gcm.registerRegIDRemote("P1", "APA91x", "https://127.0.0.1:8443/gcm", new ByteArrayInputStream(new byte[0])));
	}
}
