package com.priviro.my_talritix_mobile;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import static org.robolectric.Shadows.shadowOf;

import java.util.Date;

import org.robolectric.RuntimeEnvironment;

import android.app.Activity;
import android.content.Intent;

import standins.CardModel;

/**
 * The start: the launcher (TapCardActivityStealth) in Robolectric, as a user opens the app; the screen it leads to
 * is printed and saved as target/screen.png. Run with: mvn -B test -Dtest=AppStart
 * Options: -Duser=NAME (an account already registered under that name), -Dcard=CAN:CENTS (the app is opened by a tap
 * of a card with that CAN and balance).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		AppHost.prepare();
		if (System.getProperty("user") != null) {
			AppHost.storeAccount(RuntimeEnvironment.getApplication(), System.getProperty("user"));
		}
		Intent launch = new Intent(Intent.ACTION_MAIN);
		if (System.getProperty("card") != null) {
			String[] card = System.getProperty("card").split(":");
			CardModel.inField = new CardModel(card[0], Integer.parseInt(card[1]), new Date(System.currentTimeMillis() + 365 * 86400000L))
					.addLog(0x75, Integer.parseInt(card[1]), new Date(), "TOP UP  ", false);
			launch = AppHost.tapIntent(AppHost.tag(true));
		}
		Activity screen = Robolectric.buildActivity(TapCardActivityStealth.class, launch).setup().get();
		// Follows the screens the app opens by itself, until one stays (a few seconds without a next one).
		for (Activity next = screen; next != null; next = AppHost.follow(screen)) {
			screen = next;
			Activity from = screen;
			AppHost.waitFor(() -> shadowOf(from).peekNextStartedActivity() != null, 3000);
		}
		System.out.println("=== " + screen.getClass().getSimpleName() + " ===");
		System.out.print(AppHost.screenText(screen));
		AppHost.screenshot(screen, new File("target/screen.png"));
		System.out.println("=== screenshot: target/screen.png ===");
	}
}
