/*
 * Drives EzlNFCManager's card reads against a CardModel placed in the field. Reader mode goes
 * through an IsoDep tag, and the SIM paths go through the SEService and SEIO card hooks. tapCard
 * builds a card with a negative balance, auto reload and two log entries, then initialises the
 * manager plainly and then with the tag. Tests that switch to a SIM path set the hook to the
 * card's transceive and re-initialise the same instance: ConfigObj's first argument is 3 for the
 * tag, 0 for SEService and 4 for SEIO.
 */
package com.talritix.nfc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.simalliance.openmobileapi.SEService;

import android.content.Context;
import android.nfc.tech.IsoDep;

import com.priviro.my_talritix_mobile.AppHost;
import com.skp.smarttouch.sem.applet.SEIO;
import com.talritix.nfc.loyalty.KeyObj;
import com.talritix.nfc.se.Des3;

import standins.CardModel;

/** The library's card reads on a tapped card (reader mode), and through the SIM stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class CardLibraryTest {

	private final Context app = RuntimeEnvironment.getApplication();
	/**
	 * The instance comes from getInstance, and each test re-initialises it rather than building
	 * its own.
	 */
	private final EzlNFCManager manager = EzlNFCManager.getInstance();
	private CardModel card;

	@Before
	public void tapCard() throws Exception {
		AppHost.prepare();
		// The balance is in cents, so -250 reads back as -$2.50, and the expiry lies one day
		// (86400000 ms) ahead.
		card = new CardModel("1000123456789012", -250, new Date(System.currentTimeMillis() + 86400000L));
		card.autoReload = true;
		card.autoReloadAmount = 2000;
		// This profile value is read back through cardDetails as cardProfile "3".
		card.profile = 0x43;
		// Entries are read newest first, so the MRT entry added second becomes log[0] and this
		// top-up becomes log[1].
		card.addLog(0x75, 2000, new Date(), "TOPUP   ", true);
		card.addLog(0x30, -180, new Date(), "MRT 12  ", false);
		CardModel.inField = card;
		manager.init(app, new ConfigObj(3, "GMT", true, false), null);
		manager.initWithTag(app, new ConfigObj(3, "GMT", true, false), null, IsoDep.get(AppHost.tag(true)));
	}

	@Test
	public void cardDetailsAndTransactionLog() throws Exception {
		CardDetails details = manager.getTxnLog();
		assertEquals("1000123456789012", details.getCan());
		assertEquals("-$2.50", details.getPurseBal());
		assertEquals("Enabled", details.getCardStatus());
		assertEquals("Enabled", details.getAutoloadStatus());
		Transaction[] log = details.getTxnLog();
		assertEquals(2, log.length);
		assertEquals("Rail Payment", log[0].getTxnType());
		assertEquals("MRT 12", log[0].getUserData().trim());
		assertEquals("Add Value", log[1].getTxnType());
		// Positive amounts are shown with a leading space in place of the minus sign: 2000 cents
		// gives " $20.00".
		assertEquals(" $20.00", log[1].getTxnAmt());
		assertEquals(" $20.00", log[1].getALAmt());
		assertEquals("3", manager.cardDetails().cardProfile);
	}

	@Test
	public void crossBorderAndRawCepasCommands() throws Exception {
		// Only the first 8 bytes of the returned CSN are compared with the card's.
		assertArrayEquals(card.csn, Arrays.copyOf(manager.getCrossBorderCsn(), 8));
		manager.crossBorderSetCLType(CrossBorderHandler.TYPE_B);
		assertEquals(2, card.contactlessTypes);
		assertArrayEquals(card.cepasVersion, manager.getCrossBorderCepasVer());

		manager.cepasSelect();
		// cepasSelect must come before the raw command and cepasClose after it. The response is
		// checked for 0x90 in its status word and 0x03 as its second byte.
		byte[] purse = manager.cepasCmd(new byte[] { (byte) 0x90, 0x32, 0x03, 0x00, 0x00, 0x00 });
		assertEquals((byte) 0x90, purse[purse.length - 2]);
		assertEquals(0x03, purse[1] & 0xFF);
		manager.cepasClose();
	}

	@Test
	public void loyaltyAreaOpensOnlyWithItsKey() throws Exception {
		byte[] key = new byte[24];
		Arrays.fill(key, (byte) 0x5A);
		card.addLoyaltyArea(0x6000, key, 255);
		// The area key reaches storeLoyaltyKey encrypted by Des3.des3EncodeCBC and hex-encoded,
		// and 0 is the accepted result.
		String encryptedKey = hex(Des3.des3EncodeCBC(new byte[24], new byte[8], key));
		assertEquals(0, manager.storeLoyaltyKey(new KeyObj(card.can, encryptedKey, KeyObj.LOYALTY_255_1)));

		// Writing 7, 8, 9 at offset 4 fills bytes 4 to 6 of area 0x6000.
		manager.updateLoyalty(card.can, KeyObj.LOYALTY_255_1, new byte[] { 7, 8, 9 }, 4);
		assertArrayEquals(new byte[] { 7, 8, 9 }, Arrays.copyOfRange(card.loyaltyData(0x6000), 4, 7));
		// Reading 4 bytes from offset 3 returns the untouched byte 3 (0) followed by the three
		// bytes just written.
		assertArrayEquals(new byte[] { 0, 7, 8, 9 }, manager.readLoyalty(card.can, KeyObj.LOYALTY_255_1, 3, 4));

		// Re-creating the area under a different key leaves the stored key wrong, so the next read
		// must throw NFCMException.
		card.addLoyaltyArea(0x6000, new byte[24], 255);
		try {
			manager.readLoyalty(card.can, KeyObj.LOYALTY_255_1, 0, 4);
			fail("read without the area's key");
		} catch (NFCMException expected) {
		}

		card.addLoyaltyArea(0x5000, new byte[24], 255);
		// testLoyalty writes 1, 2 at the start of area 0x5000.
		manager.testLoyalty();
		assertArrayEquals(new byte[] { 1, 2 }, Arrays.copyOf(card.loyaltyData(0x5000), 2));
	}

	@Test
	public void loyaltyThroughASimAndAWriteWithTheWrongKey() throws Exception {
		byte[] key = new byte[24];
		Arrays.fill(key, (byte) 0x3C);
		card.addLoyaltyArea(0x6000, key, 255);
		// Routes the SIM channel's commands to the card model, so the loyalty calls reach the same
		// card as in reader mode.
		SEService.card = card::transceive;
		manager.init(app, new ConfigObj(0, "GMT", true, false), null);
		manager.storeLoyaltyKey(new KeyObj(card.can, hex(Des3.des3EncodeCBC(new byte[24], new byte[8], key)),
				KeyObj.LOYALTY_255_1));
		manager.updateLoyalty(card.can, KeyObj.LOYALTY_255_1, new byte[] { 5, 6 }, 10);
		assertArrayEquals(new byte[] { 5, 6 }, manager.readLoyalty(card.can, KeyObj.LOYALTY_255_1, 10, 2));

		card.addLoyaltyArea(0x6000, new byte[24], 255);
		// After the area is re-keyed, a write with the stored key fails with error 43.
		assertEquals(43, CardServicesLibraryTest
				.errorOf(() -> manager.updateLoyalty(card.can, KeyObj.LOYALTY_255_1, new byte[] { 1 }, 0)));
	}

	@Test
	public void cardDetailsThroughTheSimStandIns() throws Exception {
		SEService.card = card::transceive;
		manager.init(app, new ConfigObj(0, "GMT", true, false), null);
		assertEquals("1000123456789012", manager.cardDetails().getCan());

		SEIO.card = card::transceive;
		manager.init(app, new ConfigObj(4, "GMT", true, false), null);
		assertEquals("-$2.50", manager.cardDetails().getPurseBal());

		// With no SEService card, cardDetails must fail with a positive error code.
		SEService.card = null;
		manager.init(app, new ConfigObj(0, "GMT", true, false), null);
		try {
			manager.cardDetails();
			fail("no SIM card");
		} catch (NFCMException e) {
			assertTrue(e.getErrorCode() > 0);
		}
	}

	/**
	 * Uppercase hex, two digits per byte, so {0x0A, 0xFF} gives "0AFF". This is the form
	 * storeLoyaltyKey takes.
	 */
	static String hex(byte[] bytes) {
		StringBuilder hex = new StringBuilder();
		for (byte b : bytes) {
			hex.append(String.format("%02X", b));
		}
		return hex.toString();
	}
}
