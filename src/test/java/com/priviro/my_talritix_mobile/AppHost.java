package com.priviro.my_talritix_mobile;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowNfcAdapter;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.TagTechnology;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.priviro.my_talritix_mobile.db.NFCDateSource;
import com.priviro.my_talritix_mobile.models.Account;
import com.priviro.my_talritix_mobile.models.Card;

import org.simalliance.openmobileapi.SEService;
import com.skp.smarttouch.sem.applet.SEIO;

import standins.CardModel;
import standins.AuthServer;
import standins.CustomerServer;
import standins.PaymentGateway;
import standins.PaymentService;
import standins.EvlaBexServices;
import standins.SoapServer;

/**
 * The app's host in runs and tests: Robolectric with the phone's NFC present and on, and the servers' addresses
 * (the talritix.host setting) on this machine.
 */
public class AppHost {

	public static void prepare() {
		System.setProperty("talritix.host", "127.0.0.1");
		try {
			CustomerServer.ensureStarted();
			SoapServer.ensureStarted();
			AuthServer.ensureStarted();
			PaymentGateway.ensureStarted();
			PaymentService.ensureStarted();
			EvlaBexServices.ensureStarted();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		CustomerServer.reset();
		SoapServer.reset();
		AuthServer.reset();
		PaymentGateway.reset();
		PaymentService.reset();
		EvlaBexServices.reset();
		CardModel.inField = null;
		SEService.card = null;
		SEIO.card = null;
		// a new phone: no card held from an earlier run
		ConfigTag.setIsoDepTag(null, RuntimeEnvironment.getApplication());
		Application app = RuntimeEnvironment.getApplication();
		ShadowNfcAdapter.setNfcHardwareExists(true);
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
		shadowOf(NfcAdapter.getDefaultAdapter(app)).setEnabled(true);
		// the phone's networks as Android names them: Wi-Fi connected, mobile data off
		ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifi = network(ConnectivityManager.TYPE_WIFI, "WIFI", true);
		shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
		shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, network(ConnectivityManager.TYPE_MOBILE, "MOBILE", false));
		shadowOf(connectivity).setActiveNetworkInfo(wifi);
	}

	private static NetworkInfo network(int type, String name, boolean connected) {
		NetworkInfo network = ShadowNetworkInfo.newInstance(
				connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED, type, 0, connected,
				connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
		ReflectionHelpers.setField(network, "mTypeName", name);
		return network;
	}

	/** The registered user, as registration stores it. */
	public static void storeAccount(Context context, String name) {
		Account account = new Account();
		account.setName(name);
		account.setHandphone("91234567");
		account.setEmail("user@example.com");
		account.setDateOfBirth("07031990");
		account.setLastUsed("");
		account.setAgree("1");
		NFCDateSource datasource = new NFCDateSource(context);
		datasource.open();
		datasource.create(account);
		datasource.close();
	}

	/** A card stored under a name, as AddCardActivity stores it. */
	public static void storeCard(Context context, String can, String name) {
		Card card = new Card();
		card.setNric("");
		card.setCanid(can);
		card.setName(name);
		card.setCardBal("$0.00");
		card.setCardStatus("Enabled");
		card.setEzReload("Not Enabled");
		card.setLastUpdate("01 Jan 2026, 10:00AM");
		card.setCardExpiry("01/01/2030");
		card.setTrans("");
		NFCDateSource datasource = new NFCDateSource(context);
		datasource.open();
		datasource.create(card);
		datasource.close();
	}

	/** Waits until the screen starts another, then starts that one, as Android would. */
	public static Activity nextScreen(Activity screen) {
		waitUntil(() -> shadowOf(screen).peekNextStartedActivity() != null);
		return follow(screen);
	}

	/** Waits until the screen in front starts another, then, as Android does, pauses it and starts that one. */
	public static ActivityController<? extends Activity> nextScreen(ActivityController<? extends Activity> screen) {
		waitUntil(() -> shadowOf(screen.get()).peekNextStartedActivity() != null);
		screen.pause();
		return followController(screen.get());
	}

	/** The add screen that a tap of an unknown card on the tap screen leads to. */
	public static Activity addCardScreen(CardModel card) {
		ActivityController<TapCardActivity> tapScreen = Robolectric.buildActivity(TapCardActivity.class).setup();
		tap(tapScreen, card);
		return nextScreen(tapScreen.get());
	}

	/** The user's name and last four digits on the add screen, then Save. */
	public static void saveCard(Activity addCard, String name, String lastDigits) {
		((EditText) addCard.findViewById(R.id.add_name_edit)).setText(name);
		((EditText) addCard.findViewById(R.id.four_digit)).setText(lastDigits);
		addCard.findViewById(R.id.save_card).performClick();
	}

	/** The user adds the card through the app; the customer that the customer server registered it under. */
	public static CustomerServer.Customer addCard(CardModel card, String name) {
		Activity addCard = addCardScreen(card);
		saveCard(addCard, name, card.can.substring(card.can.length() - 4));
		waitUntil(() -> shadowOf(addCard).peekNextStartedActivity() != null);
		return CustomerServer.customers.values().iterator().next();
	}

	/** Starts the screen that the given one started last, as Android would. */
	public static Activity follow(Activity from) {
		ActivityController<? extends Activity> next = followController(from);
		return next == null ? null : next.get();
	}

	public static ActivityController<? extends Activity> followController(Activity from) {
		Intent next = shadowOf(from).getNextStartedActivity();
		if (next == null) {
			return null;
		}
		try {
			Class<? extends Activity> screen = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
			return Robolectric.buildActivity(screen, next).setup();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** A card with 12.50 on it and a bus ride as its newest log record, valid for the given days. */
	public static CardModel busCard(String can, int validDays) {
		return new CardModel(can, 1250, new Date(System.currentTimeMillis() + validDays * 86400000L))
				.addLog(0x31, -150, new Date(), "BUS 123 ", false);
	}

	/** A tag as the phone sees the card: IsoDep and NfcB, or a tag without IsoDep (NfcA only). */
	public static Tag tag(boolean isoDep) {
		Bundle nfcB = new Bundle();
		nfcB.putByteArray("appdata", new byte[4]);
		nfcB.putByteArray("protinfo", new byte[3]);
		return isoDep
				? Tag.createMockTag(new byte[] { 1, 2, 3, 4 }, new int[] { TagTechnology.ISO_DEP, TagTechnology.NFC_B },
						new Bundle[] { new Bundle(), nfcB }, 0L)
				: Tag.createMockTag(new byte[] { 1, 2, 3, 4 }, new int[] { TagTechnology.NFC_A },
						new Bundle[] { nfcA() }, 0L);
	}

	private static Bundle nfcA() {
		Bundle extras = new Bundle();
		extras.putShort("sak", (short) 0);
		extras.putByteArray("atqa", new byte[2]);
		return extras;
	}

	/** The launch intent of a tap: TECH_DISCOVERED with the tag. */
	public static Intent tapIntent(Tag tag) {
		return new Intent(NfcAdapter.ACTION_TECH_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, tag);
	}

	/** Holds the card at the phone while the screen in front gets the tap: paused, the new intent, resumed. */
	public static void tap(ActivityController<? extends Activity> screen, CardModel card) {
		CardModel.inField = card;
		screen.pause().newIntent(tapIntent(tag(true))).resume();
	}

	/** Runs the main looper until the condition holds (background tasks run meanwhile), at most 20 s. */
	public static void waitUntil(BooleanSupplier condition) {
		if (!waitFor(condition, 20000)) {
			throw new AssertionError("timed out");
		}
	}

	/** Runs the main looper until the condition holds or the time is up; whether it held. */
	public static boolean waitFor(BooleanSupplier condition, long millis) {
		long end = System.currentTimeMillis() + millis;
		while (true) {
			ShadowLooper.idleMainLooper();
			if (condition.getAsBoolean()) {
				return true;
			}
			if (System.currentTimeMillis() > end) {
				return false;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** The texts that the screen shows, one per line (an empty field shows its hint in brackets). */
	public static String screenText(Activity activity) {
		StringBuilder text = new StringBuilder();
		collect(activity.getWindow().getDecorView(), text);
		return text.toString();
	}

	private static void collect(View view, StringBuilder text) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			TextView textView = (TextView) view;
			if (textView.getText().length() > 0) {
				text.append(textView.getText()).append('\n');
			} else if (view instanceof EditText && textView.getHint() != null) {
				text.append('[').append(textView.getHint()).append("]\n");
			}
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), text);
			}
		}
	}

	/** Draws the screen into a PNG file (needs Robolectric's native graphics). */
	public static void screenshot(Activity activity, File file) throws IOException {
		View root = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
