/*
 * Robolectric tests that build each demo activity, drive it through touches, clicks or an intent
 * extra, and then check what it shows, toasts, logs, stores or returns. The pull-to-refresh test
 * uses the two helpers: pull feeds a touch gesture and runs the main looper, and label reads a
 * loading layout's text.
 */
package com.evmeza.mayiyihuo.function.demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.evmeza.mayiyihuo.R;
import com.evmeza.mayiyihuo.entity.DemoInfo;
import com.evmeza.mayiyihuo.function.outhermodule.module2.YihuoDetailsActivity;
import com.evmeza.mayiyihuo.util.helper.DatabaseHelper;
import com.evmeza.mayiyihuo.view.dialog.sweet.SweetAlertDialog;
import com.evmeza.mayiyihuo.view.pulltorefresh.library.PullToRefreshListView;

import com.j256.ormlite.dao.Dao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DemoScreensTest {

	/**
	 * Reads the label of a header or footer loading layout, which this test takes to be that
	 * layout's first child.
	 */
	private static String label(ViewGroup loading) {
		return ((TextView) loading.getChildAt(0)).getText().toString();
	}

	private static void pull(View v, float fromY, float toY) {
		long t = SystemClock.uptimeMillis();
		// Four touch points, 10 ms apart: down at fromY, a move a tenth of the way, a move to toY,
		// and up at toY. For example, pull(v, 400, 0) gives 400, 360, 0, 0, and pull(v, 10, 410)
		// gives 10, 50, 410, 410.
		float[] ys = {fromY, fromY + (toY - fromY) / 10, toY, toY};
		int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
		for (int i = 0; i < ys.length; i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, actions[i], 50, ys[i], 0));
		}
		// Runs two seconds of main-looper time, so work that the gesture posted (refresh, toasts,
		// animations) finishes before the caller asserts.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
	}

	@Test
	public void pullDownRebuildsPullUpAddsAndEachStateIsToasted() {
		XListviewDemoActivity demo = Robolectric.buildActivity(XListviewDemoActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		PullToRefreshListView pull = demo.findViewById(R.id.pull_refresh_list);
		ListView list = pull.getRefreshableView();
		// The test treats child 0 of the pull view as the header and child 2 as the footer.
		assertEquals("下拉刷新...", label((ViewGroup) pull.getChildAt(0)));
		assertEquals("上拉加载...", label((ViewGroup) pull.getChildAt(2)));
		assertEquals(10, list.getAdapter().getCount());

		// An upward drag is a pull-up, which adds one row (10 to 11) and afterwards leaves the
		// footer at height 0.
		pull(pull, 400, 0);
		assertEquals(11, list.getAdapter().getCount());
		assertEquals(0, ((ViewGroup) pull.getChildAt(2)).getHeight());
		// A downward drag from 10 to 410 is a pull-down, which rebuilds the list back to 10 rows
		// and sets the header's second text to the last-update label.
		pull(pull, 10, 410);
		assertEquals(10, list.getAdapter().getCount());
		assertEquals("刚刚", ((TextView) ((ViewGroup) pull.getChildAt(0)).getChildAt(1)).getText().toString());
		List<String> states = new ArrayList<>();
		// Each toast uses a custom view, so its text is read from my_toast_text rather than from
		// the toast's plain text.
		for (Toast toast : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts()) {
			states.add(((TextView) toast.getView().findViewById(R.id.my_toast_text)).getText().toString());
		}
		assertEquals("[PULL_TO_REFRESH, RELEASE_TO_REFRESH, REFRESHING, RESET]", states.subList(4, 8).toString());
		// Toasts 0-3 come from the pull-up and toasts 4-7 from the pull-down, so both gestures
		// toast the same four states in the same order.
		assertEquals(states.subList(0, 4), states.subList(4, 8));

		list.getChildAt(0).performLongClick();
		assertTrue(ShadowToast.getTextOfLatestToast().endsWith("次刷新 第1行"));
		list.getChildAt(0).performClick();
		assertEquals(YihuoDetailsActivity.class.getName(), shadowOf(demo).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void ormDemoStoresAndReadsBackRows() throws Exception {
		// The row count is read before the activity is built, because the database may already
		// hold rows; the activity must add exactly one.
		Dao<DemoInfo, Integer> dao = DatabaseHelper.getHelper(RuntimeEnvironment.getApplication()).getDao(DemoInfo.class);
		long before = dao.countOf();
		Robolectric.buildActivity(OrmSqlitDemoActivity.class).setup();
		List<DemoInfo> rows = dao.queryForAll();
		assertEquals(before + 1, rows.size());
		assertEquals("iiiiName", rows.get(rows.size() - 1).getName());
		assertEquals("xxxxDesc", ShadowLog.getLogsForTag("xxxxxx").get(0).msg);
	}

	@Test
	public void jacksonDemoReadsItsJsonIntoTheBean() {
		Robolectric.buildActivity(JacksonDemoActivity.class).setup();
		assertEquals("samplexxxxx", ShadowLog.getLogsForTag("xxxxxxx").get(0).msg);
	}

	@Test
	public void percentDemoSplitsTheWidthInHalves() {
		PercentLayoutDemoActivity demo = Robolectric.buildActivity(PercentLayoutDemoActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		// The two halves are the first child of the view that contains pull_refresh_list in this
		// layout.
		ViewGroup halves = (ViewGroup) ((ViewGroup) demo.findViewById(R.id.pull_refresh_list).getParent()).getChildAt(0);
		// Integer division: a width of 481 expects each half to be 240.
		assertEquals(halves.getWidth() / 2, halves.getChildAt(0).getWidth());
		assertEquals(halves.getWidth() / 2, halves.getChildAt(1).getWidth());
	}

	@Test
	public void demoCopyShowsLoginWarnsOnlyWhenAskedAndBacksOutWith100() {
		DemoCopyActivity plain = Robolectric.buildActivity(DemoCopyActivity.class).setup().get();
		assertEquals("登录", plain.title_txt.getText().toString());
		assertTrue(plain.findViewById(R.id.txt_account).isShown());
		// Without the isShowMsg extra, no dialog may appear.
		assertNull(ShadowDialog.getLatestDialog());

		// isShowMsg = 1 is the case in which the screen opens its warning dialog.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DemoCopyActivity.class).putExtra("isShowMsg", 1);
		DemoCopyActivity demo = Robolectric.buildActivity(DemoCopyActivity.class, intent).setup().get();
		SweetAlertDialog dialog = (SweetAlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());

		demo.title_left.performClick();
		assertEquals(100, shadowOf(demo).getResultCode());
		// The default of -1 separates a missing is_success extra from the expected 0.
		assertEquals(0, shadowOf(demo).getResultIntent().getIntExtra("is_success", -1));
		assertTrue(demo.isFinishing());
	}
}
