package com.evmeza.mayiyihuo;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

/**
 * The start (README): runs the app in Robolectric as Android does, from the launcher activity, against the
 * server stand-in, and saves a PNG of each screen it reaches. Run with: mvn test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		TestApp.server();
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		System.out.println("screen: " + TestApp.shoot(welcome, "welcome").getAbsolutePath());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
		Intent next = shadowOf(welcome).getNextStartedActivity();
		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		// the service URL, the banners and their images come from the server
		TestApp.waitFor(() -> SApplication.serviceURL.endsWith("/bms/api/app/"));
		Thread.sleep(1500);
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("screen: " + TestApp.shoot(main, "main").getAbsolutePath());
	}
}
