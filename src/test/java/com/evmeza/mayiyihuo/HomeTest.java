/*
 * Drives MainActivity under Robolectric against the local server from TestApp.server() and checks
 * the four bottom tabs, the home banner and the two home entries. The arrays at the top are all
 * indexed by tab position, so assertSelected can check every tab's fragment visibility, label
 * colour and icon in one loop. tap and tapBanner idle the main looper after each click, so that
 * posted fragment transactions and handlers have run before anything is asserted.
 */
package com.evmeza.mayiyihuo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.evmeza.mayiyihuo.activity.common.WebViewActivity;
import com.evmeza.mayiyihuo.function.login.LoginActivity;
import com.youth.banner.Banner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The tabs of MainActivity and the home tab's banner and entries. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	/**
	 * Tab bar views, in positions 0 to 3; every array below uses the same order, so entry i of
	 * each one belongs to tab i.
	 */
	private static final int[] TABS = {R.id.homeindex, R.id.module2, R.id.module3, R.id.module4};
	private static final int[] TEXTS = {R.id.text_homeindex, R.id.text_module2, R.id.text_module3, R.id.text_module4};
	private static final int[] ICONS = {R.id.img_homeindex, R.id.img_module2, R.id.img_module3, R.id.img_module4};
	private static final int[] ON = {R.drawable.icon_home, R.drawable.icon_toubiao, R.drawable.icon_hourse, R.drawable.icon_account};
	private static final int[] OFF = {R.drawable.icon_home_unselect, R.drawable.icon_toubiao_unselect,
			R.drawable.icon_hourse_unselect, R.drawable.icon_account_unselect};
	/**
	 * Fragment tags looked up in the support FragmentManager; page(i) returns null until tab i has
	 * been shown once.
	 */
	private static final String[] PAGES = {"HomeIndex", "Module2", "Module3_home", "Module4"};

	private MainActivity main;

	/**
	 * Runs before each test, so SApplication.serviceURL points at the local server before
	 * MainActivity is built.
	 */
	@Before
	public void openMain() {
		TestApp.server();
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	private Fragment page(int tab) {
		return main.getSupportFragmentManager().findFragmentByTag(PAGES[tab]);
	}

	private void assertSelected(int tab) {
		for (int i = 0; i < TABS.length; i++) {
			// A tab counts as selected only if its fragment exists and is visible; every other
			// tab's fragment must be absent or hidden.
			assertEquals(i == tab, page(i) != null && page(i).isVisible());
			assertEquals(main.getResources().getColor(i == tab ? R.color.action_on : R.color.action_down),
					((TextView) main.findViewById(TEXTS[i])).getCurrentTextColor());
			// getCreatedFromResId compares the resource id the drawable was loaded from, not its
			// pixels.
			assertEquals(i == tab ? ON[i] : OFF[i],
					shadowOf(((ImageView) main.findViewById(ICONS[i])).getDrawable()).getCreatedFromResId());
		}
	}

	private void tap(int tab) {
		main.findViewById(TABS[tab]).performClick();
		// The tab switch runs through the main looper; without idling, page() and the colours
		// would still show the previous tab.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void back() {
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void tabsShowTheirPageKeepItsStateAndBackTwiceLeaves() throws InterruptedException {
		for (int tab = 0; tab < TABS.length; tab++) {
			tap(tab);
			assertSelected(tab);
		}
		// getNextStartedActivity takes the earliest intent started so far and removes it; the tab
		// walk above must have started LoginActivity.
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		tap(1);
		Fragment list = page(1);
		((EditText) main.findViewById(R.id.txt_keyword)).setText("水泥");
		tap(0);
		tap(1);
		// assertSame proves the fragment instance is reused rather than recreated, which is also
		// why the keyword typed above is still there.
		assertSame(list, page(1));
		assertEquals("水泥", ((EditText) main.findViewById(R.id.txt_keyword)).getText().toString());

		// The first back press only shows the exit toast and starts nothing; a second press right
		// after it sends an ACTION_MAIN intent with CATEGORY_HOME.
		back();
		assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(main).getNextStartedActivity());
		back();
		Intent home = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_MAIN, home.getAction());
		assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
		// Sleeping 2100 ms on the real clock lets the double-press window lapse, so the next press
		// counts as a first press again; the toast is reset so the assertion cannot pass on the
		// earlier toast.
		Thread.sleep(2100);
		ShadowToast.reset();
		back();
		assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	/**
	 * Shows the position without animation, then clicks only the child whose left edge equals the
	 * pager's scroll offset, which is the page on screen; other cached pages are skipped.
	 */
	private void tapBanner(ViewPager pager, int position) {
		pager.setCurrentItem(position, false);
		shadowOf(Looper.getMainLooper()).idle();
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
				pager.getChildAt(i).performClick();
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void bannersFromTheServerOpenTheirTargets() {
		ViewPager pager = (ViewPager) ((Banner) main.findViewById(R.id.banner)).getChildAt(0);
		TestApp.waitFor(() -> pager.getAdapter() != null);
		// The server sends three banners: the first leads to tab 1, the second to tab 2, and the
		// third opens WebViewActivity with a url on the server's own port.
		assertEquals(3, pager.getAdapter().getCount());
		tapBanner(pager, 0);
		assertSelected(1);
		tap(0);
		tapBanner(pager, 1);
		assertSelected(2);
		tap(0);
		tapBanner(pager, 2);
		Intent web = shadowOf(main).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("http://127.0.0.1:" + TestApp.server().getPort() + "/page/about", web.getStringExtra("url"));
	}

	@Test
	public void entriesAnimateThenSwitchTab() {
		// Each pair is an entry view on the home tab and the tab index it should switch to.
		int[][] entries = {{R.id.ll_my_yihuo, 1}, {R.id.ll_my_convert, 2}};
		for (int[] entry : entries) {
			tap(0);
			View view = main.findViewById(entry[0]);
			view.performClick();
			// Right after the click only the animation has started and home is still selected; the
			// switch happens once the looper clock is moved on by 1100 ms.
			assertNotNull(view.getAnimation());
			assertSelected(0);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
			assertSelected(entry[1]);
		}
	}
}
