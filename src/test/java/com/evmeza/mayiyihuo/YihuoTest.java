/*
 * Exercises the supply-request flow under Robolectric: the list on MainActivity's second tab,
 * YihuoDetailsActivity, the offer form YihuoBidCommitActivity, the bid-record list and
 * YihuoResultActivity, all loading from the local server set up by TestApp. Helpers find views by
 * their text, collect NumberPicker wheels from the latest dialog and send drag gestures, since
 * pickers and dialogs are reached as plain view trees. Each network step is followed by
 * TestApp.waitFor, which idles the main looper until the expected rows, labels or dialogs appear.
 * Tests that need a user call TestApp.login first, because the list rows and the offer form open
 * LoginActivity otherwise.
 */
package com.evmeza.mayiyihuo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.evmeza.mayiyihuo.activity.common.WebViewActivity;
import com.evmeza.mayiyihuo.function.dialog.CustomProgressDialog;
import com.evmeza.mayiyihuo.function.login.LoginActivity;
import com.evmeza.mayiyihuo.function.outhermodule.module2.YihuoBidCommitActivity;
import com.evmeza.mayiyihuo.function.outhermodule.module2.YihuoDetailsActivity;
import com.evmeza.mayiyihuo.function.outhermodule.module2.YihuoResultActivity;
import com.evmeza.mayiyihuo.function.outhermodule.module4.UserBidRecordActivity;
import com.evmeza.mayiyihuo.function.outhermodule.module4.UserBidRecordAdapter;
import com.evmeza.mayiyihuo.util.FileUtils;
import com.evmeza.mayiyihuo.view.pulltorefresh.library.PullToRefreshListView;
import com.evmeza.mayiyihuo.view.snapscrollview.McoySnapPageLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/** The supply-request (易货) jobs: the list tab, a request's detail, an offer and the result screen. */
@RunWith(RobolectricTestRunner.class)
public class YihuoTest {

	private MainActivity main;

	/**
	 * Builds MainActivity, clicks the second tab and blocks until the first page of rows has
	 * loaded; the other list helpers read main, so this must run first.
	 */
	private void openList() {
		TestApp.server();
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.module2).performClick();
		TestApp.waitFor(() -> names().size() > 0);
	}

	private ListView list() {
		return ((PullToRefreshListView) main.findViewById(R.id.pull_refresh_list)).getRefreshableView();
	}

	/**
	 * Reads the "name" key of every HashMap row the adapter holds, not just the visible children;
	 * returns an empty list while the list view is absent, so waitFor keeps polling instead of
	 * failing on null.
	 */
	private List<String> names() {
		List<String> names = new ArrayList<>();
		for (int i = 0; main.findViewById(R.id.pull_refresh_list) != null && i < list().getAdapter().getCount(); i++) {
			names.add(((HashMap<?, ?>) list().getAdapter().getItem(i)).get("name").toString());
		}
		return names;
	}

	/**
	 * Scrolls to the first or last row first so the list sits at the edge the gesture needs, then
	 * drags 300 px: down from y 100 to 400 reloads, up from 400 to 100 loads the next page.
	 */
	private void pull(boolean down) {
		list().setSelection(down ? 0 : list().getCount() - 1);
		shadowOf(Looper.getMainLooper()).idle();
		drag(main.findViewById(R.id.pull_refresh_list), down ? 100 : 400, down ? 400 : 100);
	}

	/**
	 * Sends DOWN, four evenly spaced MOVE events and UP, all at x 10; from 100 to 400 the moves
	 * land at 175, 250, 325 and 400.
	 */
	private static void drag(View view, float from, float to) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, from, 0));
		for (int i = 1; i <= 4; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, from + (to - from) * i / 4, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, to, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The first view under root showing exactly text. */
	private static TextView withText(View root, String text) {
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
			return (TextView) root;
		}
		// Depth-first in child order, so the first match in layout order wins; for a view that is
		// not a ViewGroup the instanceof check ends the loop at once.
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			TextView found = withText(((ViewGroup) root).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/**
	 * Depth-first in layout order, so wheels land in the list in the order they appear; pick maps
	 * its arguments onto that order.
	 */
	private static void collectWheels(View root, List<NumberPicker> wheels) {
		if (root instanceof NumberPicker) {
			wheels.add((NumberPicker) root);
		}
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			collectWheels(((ViewGroup) root).getChildAt(i), wheels);
		}
	}

	private static View dialog() {
		// The most recently shown dialog, which may already be dismissed.
		return ShadowDialog.getLatestDialog().getWindow().getDecorView();
	}

	/** Turns the open picker's wheels to the given positions and confirms. */
	private static void pick(int... at) {
		View root = dialog();
		List<NumberPicker> wheels = new ArrayList<>();
		collectWheels(root, wheels);
		for (int i = 0; i < at.length; i++) {
			// Sets wheel i to at[i], so pick(0, 1, 2) turns the first three wheels to 0, 1 and 2;
			// wheels past at.length are left as they are.
			wheels.get(i).setValue(at[i]);
		}
		withText(root, "确定").performClick();
	}

	private static Intent request(int id) {
		// Detail and result screens read the request id from bid_id; bid_count is always 2 here.
		return new Intent().putExtra("bid_id", id).putExtra("bid_count", 2);
	}

	/**
	 * Takes the next started intent off the queue and checks its target class, so each call
	 * consumes exactly one start.
	 */
	private static Intent next(Activity activity, Class<?> expected) {
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertNotNull(next);
		assertEquals(expected.getName(), next.getComponent().getClassName());
		return next;
	}

	@Test
	public void listPagesOnPullUpAndReloadsOnPullDown() {
		openList();
		// The first page holds 10 rows and the next page 2 more, so paging shows 12; pulling down
		// replaces them with the same first 10 rather than appending.
		assertEquals(10, names().size());
		List<String> first = names();
		pull(false);
		TestApp.waitFor(() -> names().size() == 12);
		assertEquals(first, names().subList(0, 10));
		pull(true);
		TestApp.waitFor(() -> names().size() == 10);
		assertEquals(first, names());
	}

	@Test
	public void categoryAreaAndKeywordFilterAndRelabel() {
		openList();
		TestApp.waitFor(() -> FileUtils.getDataFromCache(main, "207") != null);
		TextView category = main.findViewById(R.id.txt_tip_category);
		TextView area = main.findViewById(R.id.txt_tip_area);
		// Loading the second page first shows that choosing a filter drops it: 12 rows become the
		// 4 matching ones.
		pull(false);
		TestApp.waitFor(() -> names().size() == 12);
		main.findViewById(R.id.ll_btn1).performClick();
		pick(1);
		TestApp.waitFor(() -> names().size() == 4);
		assertEquals(Arrays.asList("HRB400螺纹钢", "Q235热轧钢板", "Q355B H型钢", "镀锌钢管DN50"), names());
		assertEquals("钢材", category.getText().toString());
		// This pull-up under the filter must end with no dialog showing; the wait keeps the next
		// pick() from reading that earlier dialog instead of the area picker.
		pull(false);
		TestApp.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		main.findViewById(R.id.ll_btn2).performClick();
		pick(2);
		TestApp.waitFor(() -> names().size() == 2);
		assertEquals(Arrays.asList("Q235热轧钢板", "镀锌钢管DN50"), names());
		// Filters combine: category alone leaves 4 rows, adding the area leaves 2, and the keyword
		// search then narrows to 1.
		assertEquals("湖南省 长沙市", area.getText().toString());
		((EditText) main.findViewById(R.id.txt_keyword)).setText("钢管");
		main.findViewById(R.id.img_search).performClick();
		TestApp.waitFor(() -> names().size() == 1);
		assertEquals("镀锌钢管DN50", names().get(0));
		main.findViewById(R.id.ll_btn1).performClick();
		// Position 0 in each picker clears that filter, and the labels go back to their default
		// texts.
		pick(0);
		main.findViewById(R.id.ll_btn2).performClick();
		pick(0);
		TestApp.waitFor(() -> "项目地".equals(area.getText().toString()));
		assertEquals("建材分类", category.getText().toString());
	}

	@Test
	public void lastRowsShowWhenTheServerCannotBeReached() {
		openList();
		List<String> shown = names();
		TestApp.waitFor(() -> SApplication.serviceURL.endsWith("/bms/api/app/"));
		// Port 1 on the loopback address has no listener, so the new MainActivity's requests fail;
		// the wait above lets the first activity resolve its service URL before it is overwritten.
		SApplication.serviceURL = "http://127.0.0.1:1/bms/api/system/getServiceUrl?";
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.module2).performClick();
		TestApp.waitFor(() -> "网络异常，请稍后重试".equals(TestApp.toast()));
		// Even though the load fails and the network-error toast shows, the list keeps the rows
		// the first activity loaded.
		assertEquals(shown, names());
	}

	@Test
	public void rowOpensLoginUntilLoggedInThenDetail() {
		openList();
		// The same row view is clicked before and after login with different results, so its
		// listener checks login state at click time, not when the row is bound.
		View row = list().getChildAt(0).findViewById(R.id.ll_main_area);
		row.performClick();
		next(main, LoginActivity.class);
		TestApp.login(TestApp.SEED_MOBILE, TestApp.SEED_PASSWORD);
		row.performClick();
		Intent detail = next(main, YihuoDetailsActivity.class);
		HashMap<?, ?> first = (HashMap<?, ?>) list().getAdapter().getItem(0);
		assertEquals(first.get("id"), detail.getIntExtra("bid_id", 0));
		// Once bid_count is removed from the row's map, the detail intent carries 0, so the
		// listener reads the map on each click and treats a missing count as 0.
		first.remove("bid_count");
		row.performClick();
		assertEquals(0, next(main, YihuoDetailsActivity.class).getIntExtra("bid_count", -1));
	}

	@Test
	public void detailShowsRequestImagesPageAndOffersToSupply() {
		TestApp.server();
		String url = SApplication.serviceURL;
		// Sharing from a detail opened while the service URL points at an unreachable address must
		// not throw before any data has loaded; the working URL is restored afterwards.
		SApplication.serviceURL = "http://127.0.0.1:1/";
		Robolectric.buildActivity(YihuoDetailsActivity.class, request(1)).setup().get()
				.findViewById(R.id.txt_opera_share).performClick();
		SApplication.serviceURL = url;
		YihuoDetailsActivity detail = Robolectric.buildActivity(YihuoDetailsActivity.class, request(1)).setup().get();
		TextView button = detail.findViewById(R.id.btn_bid);
		TestApp.waitFor(() -> button.length() > 0);
		// Field ids are resolved by name through getIdentifier; the deadline is 30 days after the
		// current date, so that value is computed instead of fixed.
		String[][] shown = {{"txt_bid_no", "编号：GH20240001"}, {"txt_bid_name", "HRB400螺纹钢"},
				{"txt_bid_area", "项目地：深圳市"}, {"txt_project_num", "工程量：120吨"}, {"txt_person_num", "已申请2家"},
				{"txt_bid_date", LocalDate.now().plusDays(30) + "截止"}, {"txt_caizhi_have", "国标HRB400E，附质保书"},
				{"txt_caizhi_guige", "Φ12-Φ25"}, {"txt_caizhi_xinghao", "HRB400E"}, {"txt_caizhi_note", "分两批送到南山工地"}};
		for (String[] field : shown) {
			int id = detail.getResources().getIdentifier(field[0], "id", detail.getPackageName());
			assertEquals(field[1], ((TextView) detail.findViewById(id)).getText().toString());
		}
		assertEquals("http://mob.example/App/BarterDetail/1.html",
				shadowOf((android.webkit.WebView) detail.findViewById(R.id.form_web)).getLastLoadedUrl());

		GridView grid = detail.findViewById(R.id.my_grid_view);
		assertEquals(2, grid.getAdapter().getCount());
		// Tapping the second of the two photos opens a browser dialog whose counter reads 2/2.
		grid.getChildAt(1).findViewById(R.id.iv_photo).performClick();
		Dialog browser = ShadowDialog.getLatestDialog();
		assertTrue(browser.isShowing());
		assertNotNull(withText(browser.getWindow().getDecorView(), "2/2"));
		browser.dismiss();

		detail.findViewById(R.id.txt_opera_share).performClick();
		// The chooser intent is read from the application's shadow, since it is started from the
		// application context rather than the activity.
		Intent chooser = shadowOf(detail.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(text, text.contains("项目地：深圳市-采购-HRB400螺纹钢"));
		assertTrue(text, text.contains("http://mob.example/App/BarterDetailShare/1.html"));

		McoySnapPageLayout pages = detail.findViewById(R.id.flipLayout);
		View top = pages.getChildAt(0);
		// Scrolls the top page far past its content, so the upward drag of 280 px flips the snap
		// layout to its second page, whose scroll offset equals the layout's height.
		top.scrollTo(0, 100000);
		drag(pages, 300, 20);
		assertEquals(pages.getHeight(), pages.getScrollY());

		assertEquals("我要供货", button.getText().toString());
		button.performClick();
		Intent offer = next(detail, YihuoBidCommitActivity.class);
		assertEquals(1, offer.getIntExtra("bid_id", 0));
		// The offer form gets the request id and the quantity 120 from the loaded detail.
		assertEquals(120, offer.getIntExtra("num", 0));
	}

	@Test
	public void pastRequestOpensItsResultPage() {
		TestApp.server();
		YihuoDetailsActivity detail = Robolectric.buildActivity(YihuoDetailsActivity.class, request(3)).setup().get();
		TextView button = detail.findViewById(R.id.btn_bid);
		TestApp.waitFor(() -> button.length() > 0);
		// A past request shows the result label and the iv_over marker, and its button opens
		// WebViewActivity on the result page instead of the offer form.
		assertEquals("中标公示", button.getText().toString());
		assertEquals(View.VISIBLE, detail.findViewById(R.id.iv_over).getVisibility());
		button.performClick();
		assertEquals("http://mob.example/app/BidResult/3.html",
				next(detail, WebViewActivity.class).getStringExtra("url"));
	}

	private YihuoBidCommitActivity offerForm(int id) {
		Intent intent = new Intent().putExtra("bid_id", id).putExtra("num", 600);
		YihuoBidCommitActivity form = Robolectric.buildActivity(YihuoBidCommitActivity.class, intent).setup().get();
		// Waits until no progress dialog is showing, so later dialog() calls return the form's own
		// dialogs rather than the loading one.
		TestApp.waitFor(() -> !(ShadowDialog.getLatestDialog() instanceof CustomProgressDialog
				&& ShadowDialog.getLatestDialog().isShowing()));
		return form;
	}

	@Test
	public void offerIsSentListedInBidRecordsAndNotTakenTwice() {
		TestApp.login(TestApp.SEED_MOBILE, TestApp.SEED_PASSWORD);
		YihuoBidCommitActivity form = offerForm(12);
		((EditText) form.findViewById(R.id.txt_contact)).setText("王经理");
		form.findViewById(R.id.txt_bid_area).performClick();
		// The three wheels choose province, city and district; positions 0, 1 and 2 give the area
		// label asserted next.
		pick(0, 1, 2);
		assertEquals("广东省深圳市罗湖区", ((TextView) form.findViewById(R.id.txt_bid_area)).getText().toString());
		form.findViewById(R.id.txt_bid_property).performClick();
		pick(1);
		assertEquals("经销商", ((TextView) form.findViewById(R.id.txt_bid_property)).getText().toString());
		form.findViewById(R.id.btn_bid).performClick();
		// Sending shows a dialog with a view button; clicking it starts UserBidRecordActivity and
		// finishes the form.
		TestApp.waitFor(() -> withText(dialog(), "查看") != null);
		withText(dialog(), "查看").performClick();
		Intent records = next(form, UserBidRecordActivity.class);
		assertTrue(form.isFinishing());

		UserBidRecordActivity bids = Robolectric.buildActivity(UserBidRecordActivity.class, records).setup().get();
		ListView rows = ((PullToRefreshListView) bids.findViewById(R.id.pull_refresh_list)).getRefreshableView();
		TestApp.waitFor(() -> rows.getChildCount() > 0);
		View row = rows.getChildAt(0);
		assertEquals("300x300仿古砖", ((TextView) row.findViewById(R.id.txt_bid_name)).getText().toString());
		assertEquals("供货量：600平方米，经销商", ((TextView) row.findViewById(R.id.txt_bid_no)).getText().toString());
		HashMap<String, Object> sent = (HashMap<String, Object>) rows.getAdapter().getItem(0);
		HashMap<String, Object> lost = new HashMap<>(sent);
		lost.put("state", 5);
		// Binding a state-5 row first and then reusing its view for the sent row checks that the
		// adapter resets the progress label instead of keeping the recycled row's text.
		UserBidRecordAdapter adapter = new UserBidRecordAdapter(bids, Arrays.<HashMap>asList(lost, sent));
		View recycled = adapter.getView(1, adapter.getView(0, null, rows), rows);
		assertEquals("已提交", ((TextView) recycled.findViewById(R.id.txt_progress_1_des)).getText().toString());

		// A second form for request 12 shows the duplicate-offer dialog as soon as it loads, and
		// confirming it finishes the form.
		YihuoBidCommitActivity again = offerForm(12);
		assertNotNull(withText(dialog(), "您已经提交过这个供货需求，不能重复提交"));
		withText(dialog(), "确定").performClick();
		assertTrue(again.isFinishing());
	}

	@Test
	public void offerNeedsLoginAndRefusesBadFields() {
		TestApp.server();
		// Opened with no user logged in, the form starts LoginActivity straight away.
		YihuoBidCommitActivity loggedOut = Robolectric.buildActivity(YihuoBidCommitActivity.class, request(5)).setup().get();
		next(loggedOut, LoginActivity.class);

		TestApp.login(TestApp.SEED_MOBILE, TestApp.SEED_PASSWORD);
		YihuoBidCommitActivity form = offerForm(5);
		EditText phone = form.findViewById(R.id.txt_phone);
		EditText contact = form.findViewById(R.id.txt_contact);
		EditText num = form.findViewById(R.id.txt_bid_num);
		View send = form.findViewById(R.id.btn_bid);
		// The phone field is prefilled with the logged-in user's mobile.
		assertEquals(TestApp.SEED_MOBILE, phone.getText().toString());
		form.findViewById(R.id.txt_bid_area).performClick();
		pick(0, 1, 1);

		// Validation runs in a fixed order, one toast per press: a ten-digit phone first, then
		// empty fields, then a non-numeric quantity, then the missing business type; fixing each
		// field brings the next check into view.
		phone.setText("1380013800");
		send.performClick();
		assertEquals("手机号码格式不正确", TestApp.toast());
		phone.setText(TestApp.SEED_MOBILE);
		send.performClick();
		assertEquals("请完整填写信息", TestApp.toast());
		contact.setText("李先生");
		num.setText("3千");
		send.performClick();
		assertEquals("供货量不正确", TestApp.toast());
		num.setText("3000");
		send.performClick();
		assertEquals("请选择经营类型", TestApp.toast());
	}

	@Test
	public void resultScreenShowsTheRequestAndItsRows() {
		TestApp.server();
		// Request 3 has its date ten days before today and two result rows, which the list shows
		// once the name has loaded.
		YihuoResultActivity result = Robolectric.buildActivity(YihuoResultActivity.class, request(3)).setup().get();
		TextView name = result.findViewById(R.id.txt_bid_name);
		TestApp.waitFor(() -> name.length() > 0);
		assertEquals("Q235热轧钢板", name.getText().toString());
		assertEquals("GH20240003", ((TextView) result.findViewById(R.id.txt_bid_no)).getText().toString());
		assertEquals("雨花区", ((TextView) result.findViewById(R.id.txt_bid_area)).getText().toString());
		assertEquals("80吨", ((TextView) result.findViewById(R.id.txt_project_num)).getText().toString());
		assertEquals(LocalDate.now().minusDays(10).toString(),
				((TextView) result.findViewById(R.id.txt_bid_date)).getText().toString());
		ListView rows = ((PullToRefreshListView) result.findViewById(R.id.pull_refresh_list)).getRefreshableView();
		assertEquals(2, rows.getAdapter().getCount());
	}
}
