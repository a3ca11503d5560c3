/*
 * Checks app start under Robolectric. The first test checks that the welcome screen shows its
 * version, opens MainActivity after 3 seconds and finishes. MainActivity then shows the home tab,
 * takes its service URL from the test server and logs an update check 5 seconds later. The second
 * test checks that a splash recreated midway starts MainActivity just once.
 */
package com.evmeza.mayiyihuo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.evmeza.mayiyihuo.function.outhermodule.HomeIndex;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	@Test
	public void welcomeShowsVersionThenHomeTabGetsServiceUrlAndUpdateCheck() {
		// The port is read so the expected service URL can be built from it.
		int port = TestApp.server().getPort();
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		assertEquals("Version 2.1.5", ((TextView) welcome.findViewById(R.id.versionNumber)).getText().toString());

		// Advances the main looper clock by the splash delay.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
		Intent next = shadowOf(welcome).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(welcome.isFinishing());

		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		Fragment home = main.getSupportFragmentManager().findFragmentByTag(HomeIndex.class.getSimpleName());
		assertTrue(home.isVisible());
		// The selected home tab uses the action_on color for its label and icon_home for its
		// image.
		int on = main.getResources().getColor(R.color.action_on);
		assertEquals(on, ((TextView) main.findViewById(R.id.text_homeindex)).getCurrentTextColor());
		assertEquals(R.drawable.icon_home,
				shadowOf(((android.widget.ImageView) main.findViewById(R.id.img_homeindex)).getDrawable()).getCreatedFromResId());

		// The URL arrives asynchronously, so the test waits for it before comparing.
		TestApp.waitFor(() -> SApplication.serviceURL.endsWith("/bms/api/app/"));
		assertEquals("http://127.0.0.1:" + port + "/bms/api/app/", SApplication.serviceURL);
		// No UpdateHelper log after 4900 ms and one after 100 more places the update check at 5000
		// ms.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4900));
		assertTrue(ShadowLog.getLogsForTag("UpdateHelper").isEmpty());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertTrue(ShadowLog.getLogsForTag("UpdateHelper").get(0).msg.startsWith("no newer version of com.evmeza.mayiyihuo than 2.1.5"));
	}

	@Test
	public void splashLeftOrTurnedOpensMainOnce() {
		ActivityController<WelcomeActivity> left = Robolectric.buildActivity(WelcomeActivity.class).setup();
		// The first splash is left by back and destroyed before its delay runs out.
		left.get().onBackPressed();
		left.pause().stop().destroy();
		ActivityController<WelcomeActivity> turned = Robolectric.buildActivity(WelcomeActivity.class).setup();
		// recreate runs a destroy and create cycle, as on rotation; the delay must still lead to
		// one start only, so the second read returns null.
		turned.recreate();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
		assertEquals(MainActivity.class.getName(), shadowOf(turned.get()).getNextStartedActivity().getComponent().getClassName());
		assertNull(shadowOf(turned.get()).getNextStartedActivity());
	}
}
