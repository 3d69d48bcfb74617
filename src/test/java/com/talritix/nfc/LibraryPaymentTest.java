/*
 * Covers EzlNFCManager's top-up by card payment, which calls back into an OTPCallable for the 3-D
 * Secure step. It also covers the convenience fee rules, outstanding amounts, the fevo and
 * Signature calls, and reads and payments over SEService and SEIO. The otpPage lambda posts PaReq
 * and MD to the ACS URL it is given and counts its calls. The card comes from
 * CardServicesLibraryTest.openOnCard with this callback, starting at 1250 cents. In these tests
 * getConvenientFee is called before each topup.
 */
package com.talritix.nfc;

import static org.junit.Assert.assertEquals;
import static com.talritix.nfc.CardServicesLibraryTest.errorOf;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.simalliance.openmobileapi.SEService;


import com.skp.smarttouch.sem.applet.SEIO;

import standins.AuthServer;
import standins.CardModel;
import standins.PaymentService;

/** The library's top-up by card payment, the fevo and signature calls, and calls over the SIM stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class LibraryPaymentTest {

	private static final String CAN = "1000123456789012";
	private final EzlNFCManager manager = EzlNFCManager.getInstance();
	private CardModel card;
	/**
	 * Counts the 3-D Secure pages shown, so the test can check that one top-up asked for exactly
	 * one.
	 */
	private int otpPages;

	/** The caller's 3-D Secure page: the user completes the bank's page; 1 when it was not paid. */
	private final OTPCallable otpPage = info -> {
		otpPages++;
		try {
			HttpURLConnection bank = (HttpURLConnection) new URL(info.acsUrl).openConnection();
			bank.setDoOutput(true);
			try (OutputStream out = bank.getOutputStream()) {
				out.write(("PaReq=" + info.paReq + "&MD=" + info.md).getBytes(StandardCharsets.UTF_8));
			}
			try (InputStream in = bank.getInputStream()) {
				// Returns 0 only when the bank answers exactly "PAID". Any other body, or any
				// exception, gives 1.
				return new String(in.readAllBytes(), StandardCharsets.UTF_8).equals("PAID") ? 0 : 1;
			}
		} catch (Exception e) {
			return 1;
		}
	};

	@Before
	public void tapCard() throws Exception {
		card = CardServicesLibraryTest.openOnCard(manager, otpPage);
	}

	private PaymentInfo payment(String cents) {
		// The amount is in cents as a string, followed by the card number, expiry month, expiry
		// year and CVV.
		return new PaymentInfo(cents, "4111111111111111", "12", "30", "123");
	}

	@Test
	public void topUpPaysThroughTheBankPageAndCreditsTheCard() throws Exception {
		PaymentService.approve = true;
		assertEquals(50, manager.getConvenientFee(2000));
		// The top-up of 2000 takes the card from 1250 to 3250 and leaves AuthServer's outstanding
		// amount for the CAN at 0.
		assertEquals(2000, manager.topup(payment("2000")));
		assertEquals(1, otpPages);
		assertEquals(3250, card.balance);
		assertEquals(0, (int) AuthServer.outstanding.get(CAN));

		// A second top-up is refused with 27. makeOutstanding then records 1000 on AuthServer
		// without crediting the card.
		assertEquals(27, errorOf(() -> manager.topup(payment("1000"))));
		assertEquals(50, manager.getConvenientFee(1000));
		manager.makeOutstanding(payment("1000"));
		assertEquals(1000, (int) AuthServer.outstanding.get(CAN));
		assertEquals(3250, card.balance);
	}

	@Test
	public void feeAndPaymentRefusals() throws Exception {
		NFCMException refused = null;
		try {
			manager.getConvenientFee(2050);
		} catch (NFCMException e) {
			refused = e;
		}
		// The refusal text is read from getMessage, or from the reason field when the message is
		// null.
		assertEquals("Invalid topup amount", refused.getMessage() == null ? refused.reason : refused.getMessage());
		assertEquals(60, manager.getConvenientFee(6000));

		manager.getConvenientFee(2000);
		// Without PaymentService.approve the top-up is refused with 3, and the balance stays 1250.
		assertEquals(3, errorOf(() -> manager.topup(payment("2000"))));
		assertEquals(1250, card.balance);
		card.balance = 49000;
		manager.getConvenientFee(2000);
		// From 49000, a 2000 top-up is refused with 8.
		assertEquals(8, errorOf(() -> manager.topup(payment("2000"))));
	}

	@Test
	public void fevoAndSignature() throws Exception {
		assertEquals(29, errorOf(() -> manager.activatePay(0)));
		assertEquals(30, errorOf(() -> manager.activatePay(30)));
		assertEquals(30, errorOf(() -> manager.getFevoDetails()));

		String signature = manager.Signature("M1", "REF1", "10.00", "sale");
		// The expected signature is the SHA-512 of merchant id, reference, amount and type
		// concatenated with a fixed suffix, in lowercase hex. The returned value is lowered before
		// comparing, so its case does not matter.
		byte[] digest = MessageDigest.getInstance("SHA-512")
				.digest(("M1REF110.00saleSECURITY_KEY_PLACEHOLDER").getBytes(StandardCharsets.UTF_8));
		StringBuilder hex = new StringBuilder();
		for (byte b : digest) {
			hex.append(String.format("%02x", b));
		}
		assertEquals(hex.toString(), signature.toLowerCase());
	}

	@Test
	public void readsAndPaymentsThroughTheSimStandIns() throws Exception {
		SEService.card = card::transceive;
		manager.init(RuntimeEnvironment.getApplication(), new ConfigObj(0, "GMT", false, true), otpPage);
		// SEService reads the bus card's single log entry, and paying 250 takes 1250 to 1000.
		assertEquals(1, manager.getTxnLog().getTxnLog().length);
		manager.pay("SIMPAY01", 250);
		assertEquals(1000, card.balance);

		SEIO.card = card::transceive;
		manager.init(RuntimeEnvironment.getApplication(), new ConfigObj(4, "GMT", false, true), otpPage);
		// The SEIO path sees two entries, the new payment included, and then pays 100 to leave
		// 900.
		assertEquals(2, manager.getTxnLog().getTxnLog().length);
		assertEquals(4, manager.getCrossBorderCepasVer().length);
		manager.pay("SIMPAY02", 100);
		assertEquals(900, card.balance);
	}
}
