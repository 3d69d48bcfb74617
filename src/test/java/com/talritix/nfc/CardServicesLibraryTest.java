/*
 * Checks EzlNFCManager's server-backed calls against the AuthServer and SoapServer maps that each
 * test fills, with a bus card in the field. The calls covered are outstanding amounts, update,
 * auto top-up activation, pay and OFTS lookups. Two static helpers here are shared with the other
 * library tests. openOnCard prepares the host, places a card and opens the manager in reader mode.
 * errorOf turns a call's NFCMException into its error code, so refusals are asserted by number.
 */
package com.talritix.nfc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.nfc.tech.IsoDep;

import com.priviro.my_talritix_mobile.AppHost;
import com.talritix.nfc.ws.ofts_payment.MMTransaction;

import standins.AuthServer;
import standins.CardModel;
import standins.SoapServer;

/** The library's service calls (outstanding amount, update, auto top-up, pay, OFTS) on the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class CardServicesLibraryTest {

	private static final String CAN = "1000123456789012";
	private final EzlNFCManager manager = EzlNFCManager.getInstance();
	private CardModel card;

	@Before
	public void tapCard() throws Exception {
		// A fresh card is placed before each test, so balances and logs do not carry over between
		// tests.
		card = openOnCard(manager, null);
	}

	/** The library opened in reader mode on a card held at the phone (the host prepared first); the card. */
	static CardModel openOnCard(EzlNFCManager manager, OTPCallable otpPage) throws Exception {
		AppHost.prepare();
		// The later checks show this card starting at 1250 cents: update adds 2050 to reach 3300,
		// and pay takes 450 to leave 800.
		CardModel card = AppHost.busCard(CAN, 1);
		CardModel.inField = card;
		manager.init(RuntimeEnvironment.getApplication(), new ConfigObj(3, "GMT", false, true), otpPage);
		manager.initWithTag(RuntimeEnvironment.getApplication(), new ConfigObj(3, "GMT", false, true), otpPage,
				IsoDep.get(AppHost.tag(true)));
		return card;
	}

	/**
	 * fail throws an AssertionError, which the catch below does not take, so a call that succeeds
	 * fails the test and the return 0 is never reached.
	 */
	static int errorOf(ThrowingCall call) {
		try {
			call.run();
			fail("no error");
			return 0;
		} catch (NFCMException e) {
			return e.getErrorCode();
		}
	}

	interface ThrowingCall {
		void run() throws NFCMException;
	}

	@Test
	public void outstandingAmountIsCreditedToTheCard() throws Exception {
		AuthServer.outstanding.put(CAN, 2050);
		assertEquals(2050, manager.getOutstandingAmt(CAN));
		assertEquals(2050, manager.getOutstandingAmt());
		// update credits the outstanding 2050, taking the balance from 1250 to 3300, and logs type
		// 0x75. It also clears the server's amount, so a second update gives error 10.
		assertEquals(2050, manager.update());
		assertEquals(3300, card.balance);
		assertEquals(0x75, card.log.get(0)[0]);
		assertEquals(0, manager.getOutstandingAmt(CAN));
		assertEquals(10, errorOf(() -> manager.update()));
	}

	@Test
	public void outstandingAmountStatesAndTheCardLimit() throws Exception {
		AuthServer.outstanding.put(CAN, 2000);
		AuthServer.inquiryStatus.put(CAN, 1);
		// An inquiry status of 1 maps to error 8, and a status of 2 maps to error 11.
		assertEquals(8, errorOf(() -> manager.getOutstandingAmt()));
		AuthServer.inquiryStatus.put(CAN, 2);
		assertEquals(11, errorOf(() -> manager.getOutstandingAmt(CAN)));
		AuthServer.inquiryStatus.put(CAN, 0);
		// At 49000, the 2000 credit would reach 51000. update refuses it with 8 and leaves the
		// balance untouched.
		card.balance = 49000;
		assertEquals(8, errorOf(() -> manager.update()));
		assertEquals(49000, card.balance);
		// A five-digit CAN is refused with 45.
		assertEquals(45, errorOf(() -> manager.getOutstandingAmt("12345")));
	}

	@Test
	public void autoTopUpIsActivatedWithAKnownCodeOnly() throws Exception {
		// An unregistered code gives 51, and a code registered to another CAN gives 52. After a
		// successful activation, reusing the code gives 50.
		assertEquals(51, errorOf(() -> manager.atu("ABCDEF123456")));
		SoapServer.registerActivation("XYZ987654321", "1000999988887777", 3000);
		assertEquals(52, errorOf(() -> manager.atu("XYZ987654321")));

		SoapServer.registerActivation("ABCDEF123456", CAN, 3000);
		manager.atu("ABCDEF123456");
		assertTrue(SoapServer.activations.get("ABCDEF123456").activated);
		assertTrue(card.autoReload);
		assertEquals(3000, card.autoReloadAmount);
		assertEquals(50, errorOf(() -> manager.atu("ABCDEF123456")));
	}

	@Test
	public void payDebitsTheCard() throws Exception {
		// Paying 450 from 1250 leaves 800 and logs type 0x32. A 5000 payment exceeds the balance
		// and gives 46 with no debit.
		manager.pay("REF0001", 450);
		assertEquals(800, card.balance);
		assertEquals(0x32, card.log.get(0)[0]);
		assertTrue(SoapServer.payments.get("REF0001").paid);
		assertEquals(46, errorOf(() -> manager.pay("REF0002", 5000)));
		assertEquals(800, card.balance);
	}

	@Test
	public void oftsTransactionByQuickReference() throws Exception {
		Map<String, String> transaction = new LinkedHashMap<String, String>();
		transaction.put("trnAmountSgd", "12.50");
		transaction.put("ezlRef", "EZL000123");
		transaction.put("reqRef", "R1");
		transaction.put("reqID", "Q1");
		transaction.put("trnType", "DT");
		transaction.put("mcc", "5999");
		transaction.put("trnAmount", "9.10");
		transaction.put("currency", "USD");
		SoapServer.oftsTransactions.put("ABC123", transaction);
		MMTransaction found = manager.getOFTSPaymentTxn("ABC123", "imei");
		assertEquals("12.50", found.amountSgd);
		assertEquals("EZL000123", found.ezlRef);
		assertEquals("USD", found.currency);

		// An unknown quick reference gives 47, status "1" on a known one gives 48, and the
		// three-letter "ABC" gives 45.
		assertEquals(47, errorOf(() -> manager.getOFTSPaymentTxn("XYZ999", "imei")));
		transaction.put("status", "1");
		assertEquals(48, errorOf(() -> manager.getOFTSPaymentTxn("ABC123", "imei")));
		assertEquals(45, errorOf(() -> manager.getOFTSPaymentTxn("ABC", "imei")));
	}
}
