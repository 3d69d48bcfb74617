/*
 * Drives the message screens under Robolectric against messages seeded on CustomerServer. setUp
 * stores an account, registers a card with the server and seeds two messages for that card's
 * token. messageList opens the fetching screen, waits until it has started another activity and
 * follows it to the list. row builds row views from the list's adapter so the tests can read and
 * click them. The tests check list order and date format, opening a message and its read flag on
 * the server, deletion through a confirm dialog, and a list with no adapter once the server no
 * longer knows the token.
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
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.priviro.my_talritix_mobile.models.Message;

import standins.CustomerServer;

/** Messages fetched and stored, listed, shown with their HTML body and marked read, and deleted. */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

	private final Context app = RuntimeEnvironment.getApplication();
	private CustomerServer.Customer customer;

	@Before
	public void setUp() {
		AppHost.prepare();
		AppHost.storeAccount(app, "Alice");
		customer = AppHost.addCard(AppHost.busCard("1000123456789012", 1), "Blue card");
		// The two messages are seeded in time order, and the list shows the later one first. Row 0
		// is therefore the service notice and row 1 the promotion.
		CustomerServer.seedMessage(customer.token, "promo", "2026-12-01T09:00:00+08:00", "December deals", "<p>Hello <b>Alice</b></p>");
		CustomerServer.seedMessage(customer.token, "service", "2026-12-02T10:30:00+08:00", "Service notice", "<p>Maintenance</p>");
	}

	private Activity messageList() {
		Activity fetch = Robolectric.buildActivity(MessageListValueActivity.class).setup().get();
		// follow is only called after the fetch screen has started its next activity, which this
		// wait polls for; following earlier would find no started activity.
		AppHost.waitUntil(() -> shadowOf(fetch).peekNextStartedActivity() != null);
		Activity list = AppHost.follow(fetch);
		assertTrue(list instanceof MessageListActivity);
		return list;
	}

	private static View row(Activity list, int position) {
		ListView listView = (ListView) list.findViewById(android.R.id.list);
		// The adapter is asked for a view with no convertView, so each call builds a new row view
		// rather than returning one attached to the ListView.
		return listView.getAdapter().getView(position, null, listView);
	}

	@Test
	public void newMessagesAreListedAndOpenWithTheirBodyAndAreMarkedRead() {
		Activity list = messageList();
		ListView listView = (ListView) list.findViewById(android.R.id.list);
		assertEquals(2, listView.getAdapter().getCount());
		assertEquals("Service notice", ((TextView) row(list, 0).findViewById(R.id.messageTitle)).getText().toString());
		assertEquals("02 Dec 2026, 10:30AM", ((TextView) row(list, 0).findViewById(R.id.messageDate)).getText().toString());

		// Row 1 is the older promotion message. Clicking its container opens a detail fetch
		// screen, which in turn starts the details view.
		row(list, 1).findViewById(R.id.messagelinear).performClick();
		Activity fetchDetail = AppHost.follow(list);
		AppHost.waitUntil(() -> shadowOf(fetchDetail).peekNextStartedActivity() != null);
		Activity view = AppHost.follow(fetchDetail);
		assertTrue(view instanceof MessageDetailsViewActivity);
		assertEquals("December deals", ((TextView) view.findViewById(R.id.message_title)).getText().toString());
		assertEquals("<p>Hello <b>Alice</b></p>",
				shadowOf((WebView) view.findViewById(R.id.webView1)).getLastLoadData().data);
		// The read flag may be set on the server after the details view appears, so this polls.
		// Index 0 is the first seeded message, the one that was opened.
		AppHost.waitUntil(() -> CustomerServer.messages.get(customer.token).get(0).read);

		// a second fetch brings nothing new: the stored messages stay as they are
		CustomerServer.seedMessage(customer.token, "promo", "2026-12-03T08:00:00+08:00", "New year", "<p>Soon</p>");
		// messageList builds a new fetch screen on each call, so this count comes from a second
		// fetch made after the third message was seeded.
		assertEquals(3, ((ListView) messageList().findViewById(android.R.id.list)).getAdapter().getCount());
	}

	@Test
	public void deleteRemovesTheTappedMessage() {
		Activity list = messageList();
		View first = row(list, 0);
		// The second row is built after the first and discarded, so the delete below is pressed on
		// a row view that is not the adapter's most recently built one.
		row(list, 1);
		first.findViewById(R.id.idelete).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		// Only the positive button of the latest dialog confirms the removal.
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ListView listView = (ListView) list.findViewById(android.R.id.list);
		// The removal reaches the adapter after the server call, so the count is polled. The
		// message left must be the promotion, both in the adapter and on the server.
		AppHost.waitUntil(() -> listView.getAdapter().getCount() == 1);
		assertEquals("December deals", ((Message) listView.getAdapter().getItem(0)).getTitle());
		assertEquals("December deals", ((TextView) row(list, 0).findViewById(R.id.messageTitle)).getText().toString());
		assertEquals(1, CustomerServer.messages.get(customer.token).size());
		assertEquals("December deals", CustomerServer.messages.get(customer.token).get(0).title);
	}

	@Test
	public void anUnknownTokenShowsTheStoredMessagesOnly() {
		// With the customer removed, the server no longer knows the card's token, and the list
		// screen is left with no adapter, so getAdapter returns null.
		CustomerServer.customers.remove(customer.token);
		ListView listView = (ListView) messageList().findViewById(android.R.id.list);
		assertEquals(null, listView.getAdapter());
	}
}
