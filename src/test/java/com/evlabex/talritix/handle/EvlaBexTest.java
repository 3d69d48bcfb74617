/*
 * Drives EvlaBexLib's QR payment against a CardModel and EvlaBexServices, checking balances, order
 * status, history rows and the error code that each check returns, plus the receipt service's
 * fault for an unknown order. Each payment goes through pay, which puts a card in the field and
 * sets the QR text first. Order status and the blacklist are static state shared across calls.
 */
package com.evlabex.talritix.handle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Date;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.nfc.tech.IsoDep;

import com.evlabex.talritix.model.WDResult;
import com.evlabex.talritix.webservice.debit.IServiceEvents;
import com.evlabex.talritix.webservice.debit.OperationResult;
import com.evlabex.talritix.webservice.receipt.EZLING_WS_HEADER;
import com.evlabex.talritix.webservice.receipt.EZLING_WS_REQ_BODY;
import com.evlabex.talritix.webservice.receipt.RecieptFault;
import com.evlabex.talritix.webservice.receipt.RecieptReqError;
import com.evlabex.talritix.webservice.receipt.RecieptSoap;
import com.priviro.my_talritix_mobile.AppHost;

import standins.CardModel;
import standins.EvlaBexServices;

/** The QR payment from a card, its history and the receipt service, through EvlaBexLib. */
@RunWith(RobolectricTestRunner.class)
public class EvlaBexTest {

	private static final String CAN = "1000123456789012";
	/**
	 * The L suffix keeps the product in long arithmetic; 365 × 86,400,000 ms is 31,536,000,000,
	 * beyond int range.
	 */
	private static final Date NEXT_YEAR = new Date(System.currentTimeMillis() + 365 * 86400000L);
	private final EvlaBexLib lib = new EvlaBexLib(RuntimeEnvironment.getApplication());

	@Before
	public void prepare() {
		AppHost.prepare();
	}

	/**
	 * The tag from AppHost reaches whichever card is in CardModel.inField, so that card is set
	 * before the QR text. Passing history true takes the history path instead of a new debit.
	 */
	private WDResult pay(CardModel card, String order, String amount, boolean history) {
		CardModel.inField = card;
		lib.setQRCode("ORDERNO=" + order + "&MERCHANTREFNO=M" + order + "&MERCHANTNAME=Corner Cafe&AMOUNT=" + amount);
		return lib.doTranx(IsoDep.get(AppHost.tag(true)), history);
	}

	@Test
	public void paysFromTheCardAndListsTheHistory() {
		CardModel card = new CardModel(CAN, 1250, NEXT_YEAR);
		WDResult paid = pay(card, "A1", "2.50", false);
		assertEquals("00", paid.getErrorCode());
		assertEquals("12.50", paid.getPreBalance());
		// 1250 cents less 250 leaves 1000, shown as 10.00.
		assertEquals("10.00", paid.getCurrentBalance());
		assertEquals(1000, card.balance);
		assertEquals("Successful", EvlaBexServices.orders.get("A1").status);

		WDResult history = pay(card, "A1", "2.50", true);
		assertEquals("00", history.getErrorCode());
		HashMap<String, String> row = history.getHistoryList().get(0);
		assertEquals("Corner Cafe $2.50 Successful", row.get("MerchantName") + " " + row.get("Amount") + " " + row.get("Status"));
		// the same order again: the debit service refuses it
		assertEquals("35", pay(card, "A1", "2.50", false).getErrorCode());
	}

	@Test
	public void aShortBalanceIsMadeUpByTheAutoLoad() {
		CardModel card = new CardModel(CAN, 100, NEXT_YEAR);
		card.autoReload = true;
		card.autoReloadAmount = 2000;
		WDResult paid = pay(card, "B1", "5.00", false);
		assertEquals("00", paid.getErrorCode());
		// 100 cents plus the 2000 auto-load less 500 leaves 1600, shown as 16.00.
		assertEquals("16.00", paid.getCurrentBalance());
		assertEquals("40", pay(new CardModel("1000999999999999", 100, NEXT_YEAR), "B2", "1.00", true).getErrorCode());
	}

	@Test
	public void aReceiptThatMissesTheServiceIsSentOnTheNextCall() throws Exception {
		CardModel card = new CardModel(CAN, 1250, NEXT_YEAR) {
			@Override
			public synchronized byte[] transceive(byte[] apdu) {
				// 0x34 is the command's INS byte. The services stop before the card answers it, so
				// the debit completes but its receipt is not delivered.
				if (apdu[1] == 0x34) {
					EvlaBexServices.stop();
				}
				return super.transceive(apdu);
			}
		};
		assertEquals("00", pay(card, "C1", "1.00", false).getErrorCode());
		assertEquals("Pending", EvlaBexServices.orders.get("C1").status);
		EvlaBexServices.start();
		// The history call, made with the services back up, sends the held receipt and moves C1
		// from Pending to Successful.
		assertEquals("00", pay(card, "C1", "1.00", true).getErrorCode());
		assertEquals("Successful", EvlaBexServices.orders.get("C1").status);
	}

	@Test
	public void theChecksEndThePaymentWithTheirCodes() {
		Date yesterday = new Date(System.currentTimeMillis() - 86400000L);
		// A card number with a different leading digit ends the payment with 16.
		assertEquals("16", pay(new CardModel("2000123456789012", 1250, NEXT_YEAR), "D1", "1.00", false).getErrorCode());
		assertEquals("32", pay(new CardModel(CAN, 1250, yesterday), "D2", "1.00", false).getErrorCode());
		// One cent over 500.00.
		assertEquals("33", pay(new CardModel(CAN, 1250, NEXT_YEAR), "D3", "500.01", false).getErrorCode());
		// 100 cents cannot cover 250, and this test does not enable autoReload on the card.
		assertEquals("20", pay(new CardModel(CAN, 100, NEXT_YEAR), "D4", "2.50", false).getErrorCode());
		EvlaBexServices.blacklist.add(CAN);
		assertEquals("17", pay(new CardModel(CAN, 1250, NEXT_YEAR), "D5", "1.00", false).getErrorCode());
		// The blacklist is static, so clearing it keeps later payments with CAN from failing with
		// 17.
		EvlaBexServices.blacklist.clear();
		CardModel other = new CardModel("1000555555555555", 1250, NEXT_YEAR);
		CardModel swapped = new CardModel(CAN, 1250, NEXT_YEAR) {
			@Override
			public synchronized byte[] transceive(byte[] apdu) {
				byte[] answer = super.transceive(apdu);
				// The card in the field changes only after the 0x34 command is answered, so the
				// steps after it meet a different CAN.
				if (apdu[1] == 0x34) {
					CardModel.inField = other;
				}
				return answer;
			}
		};
		assertEquals("36", pay(swapped, "D6", "1.00", false).getErrorCode());
	}

	@Test
	public void theReceiptServiceAnswersAnUnknownOrderWithItsFault() {
		AtomicReference<OperationResult> done = new AtomicReference<OperationResult>();
		EZLING_WS_REQ_BODY body = new EZLING_WS_REQ_BODY();
		body.CAN = CAN;
		body.ORDERNO = "E1";
		body.RecieptReqError = new RecieptReqError("00", "Successful");
		new RecieptSoap(new IServiceEvents() {
			public void Starting() {
			}

			public void Completed(OperationResult result) {
				done.set(result);
			}
		}).RecieptAsync(new EZLING_WS_HEADER(), body);
		// RecieptAsync reports through the callback, so the test waits until Completed has stored
		// a result.
		AppHost.waitUntil(() -> done.get() != null);
		assertTrue(done.get().Exception instanceof RecieptFault);
		assertEquals("Receipt does not match the order", done.get().Exception.getMessage());
	}
}
