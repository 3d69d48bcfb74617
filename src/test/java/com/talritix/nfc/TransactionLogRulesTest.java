/*
 * Builds a card log with one entry per group of transaction types, reads it in reader mode, and
 * checks what the library derives for each entry. The checked fields are the type name, amount
 * text, user data and AL amount. It also checks the datetime format, the last transaction, the
 * autoload amount, and how a disabled purse is reported.
 */
package com.talritix.nfc;

import static org.junit.Assert.assertEquals;

import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.nfc.tech.IsoDep;

import com.priviro.my_talritix_mobile.AppHost;

import standins.CardModel;

/** How the library reads each group of transaction types off the card's log. */
@RunWith(RobolectricTestRunner.class)
public class TransactionLogRulesTest {

	/**
	 * Pads to 8 characters with spaces, taking each int as a char. For example, user('P', 'K', '
	 * ', 0xAB, 0xCD, 0xEF) gives "PK " plus three characters and two spaces.
	 */
	private static String user(int... bytes) {
		char[] chars = new char[8];
		for (int i = 0; i < 8; i++) {
			chars[i] = (char) (i < bytes.length ? bytes[i] : ' ');
		}
		return new String(chars);
	}

	@Test
	public void eachTypeGroupIsNamedAndValued() throws Exception {
		AppHost.prepare();
		CardModel card = new CardModel("1000123456789012", 5000, new Date(System.currentTimeMillis() + 86400000L));
		card.purseEnabled = true;
		card.autoReload = true;
		card.autoReloadAmount = 3000;
		Date time = new Date(1767225600000L);
		// Entries are added oldest first and read back newest first. So expected[0] is the 0xA0
		// shop entry and expected[7] is the 0x5C entry.
		card.addLog(0x5C, 100, time, "ODD     ", false)
				.addLog(0x09, -300, time, user('P', 'K', ' ', 0xAB, 0xCD, 0xEF), false)
				.addLog(0x07, -200, time, user('E', 'R', 'P', ' ', 0x12, 0x34), false)
				.addLog(0x83, 0, time, "ALOFF   ", false)
				.addLog(0xF0, 0x000001, time, "MISC    ", false)
				.addLog(0xF0, 0x000903, time, user(0x00, 0x07, 0xD0), false)
				.addLog(0x76, 120, time, "BUS 7   ", true)
				.addLog(0xA0, -250, time, "SHOP    ", false);
		CardModel.inField = card;
		EzlNFCManager manager = EzlNFCManager.getInstance();
		manager.initWithTag(RuntimeEnvironment.getApplication(), new ConfigObj(3, "GMT", false, true), null,
				IsoDep.get(AppHost.tag(true)));
		CardDetails details = manager.getTxnLog();
		Transaction[] log = details.getTxnLog();

		// Rows are type, amount, trimmed user data and AL amount. The type with no name, 0x5C,
		// shows as its hex "5C", and amount-less types show "N.A". The entry added with true reads
		// back with '!' as its eighth character and the card's 3000 as " $30.00".
		String[][] expected = {
				{ "Retail Payment", "-$2.50", "SHOP", "$0.00" },
				{ "Bus Refund", " $1.20", "BUS 7  !", " $30.00" },
				{ "AL Enable", "N.A", "Application for EZ-Reload ($20)", "$0.00" },
				{ "Miscellaneous", "N.A", "MISC", "$0.00" },
				{ "AL Disable", "N.A", "ALOFF", "$0.00" },
				{ "ERP CBC (Congestion Based Charging)", "-$2.00", "Gantry ID 1234", "$0.00" },
				{ "EPS TBC (Time Based Charging)", "-$3.00", "Car Park Gantry ID ABCDEF", "$0.00" },
				{ "5C", " $1.00", "ODD", "$0.00" } };
		assertEquals(expected.length, log.length);
		for (int i = 0; i < expected.length; i++) {
			assertEquals(expected[i][0], log[i].getTxnType());
			assertEquals(expected[i][1], log[i].getTxnAmt());
			assertEquals(expected[i][2], log[i].getUserData().trim());
			assertEquals(expected[i][3], log[i].getALAmt());
		}
		// The datetime text uses the dd/MM/yyyy HH:mm:ss pattern.
		assertEquals(new java.text.SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(time), log[0].getTxnDatetime());
		assertEquals("Retail Payment", details.getLastTxn().getTxnType());
		assertEquals(" $30.00", details.getAutoloadAmt());

		// With the purse disabled, cardDetails reports "Not Enabled" and the autoload status as
		// "N.A", even though auto reload is still set.
		card.purseEnabled = false;
		assertEquals("Not Enabled", manager.cardDetails().getCardStatus());
		assertEquals("N.A", manager.cardDetails().getAutoloadStatus());
	}
}
