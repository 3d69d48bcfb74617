package com.priviro.my_talritix_mobile;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import android.app.Activity;

/**
 * The start: the launcher (TapCardActivityStealth) in Robolectric, as a user opens the app; the screen it leads to
 * is printed and saved as target/screen.png. Run with: mvn -B test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		AppHost.prepare();
		Activity screen = Robolectric.buildActivity(TapCardActivityStealth.class).setup().get();
		for (Activity next; screen.isFinishing() && (next = AppHost.follow(screen)) != null;) {
			screen = next;
		}
		System.out.println("=== " + screen.getClass().getSimpleName() + " ===");
		System.out.print(AppHost.screenText(screen));
		AppHost.screenshot(screen, new File("target/screen.png"));
		System.out.println("=== screenshot: target/screen.png ===");
	}
}
