/*
 * Exercises the house and car exchange screens under Robolectric against the test server: the
 * convert tab, the project list with cache and paging, project detail with house types, tabs and
 * photo groups, and exchanges confirmed by a code that freeze coins. It also covers records whose
 * cancel returns the coins, and refusals. Screens are built directly or from the intent that the
 * previous screen started, read by assertStarted. Balances come straight from the server through
 * call and coins, before and after, so each test checks the exact change; tests that exchange also
 * cancel, so the balance ends where it began. View helpers find rows and buttons by their text and
 * settle the looper so list rows are laid out.
 */
package com.evmeza.mayiyihuo;

import static com.evmeza.mayiyihuo.TestApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evmeza.mayiyihuo.api.UserAPI;
import com.evmeza.mayiyihuo.entity.ResponseResult;
import com.evmeza.mayiyihuo.function.login.LoginActivity;
import com.evmeza.mayiyihuo.function.outhermodule.module3.ConvertHourseActivity;
import com.evmeza.mayiyihuo.function.outhermodule.module3.ConvertHourseDetailActivity;
import com.evmeza.mayiyihuo.function.outhermodule.module3.ConvertHourseInfoFragment;
import com.evmeza.mayiyihuo.function.outhermodule.module3.ConvertHourseTypeInfoActivity;
import com.evmeza.mayiyihuo.function.outhermodule.module3.car.ConvertCarInfoActivity;
import com.evmeza.mayiyihuo.function.outhermodule.module3.car.ConvertCarListActivity;
import com.evmeza.mayiyihuo.function.outhermodule.module4.DialogInputWindow;
import com.evmeza.mayiyihuo.function.outhermodule.module4.UserConvertCarActivity;
import com.evmeza.mayiyihuo.function.outhermodule.module4.UserConvertRecordActivity;
import com.evmeza.mayiyihuo.util.FileUtils;
import com.evmeza.mayiyihuo.view.pulltorefresh.library.PullToRefreshListView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2400dp")
public class ConvertExchangeTest {

	/**
	 * The seeded number; confirmWithCode checks that the code dialog shows it.
	 */
	private static final String MOBILE = TestApp.SEED_MOBILE;

	@Before
	public void start() {
		TestApp.server();
	}

	@Test
	public void convertTabOpensHouseAndCarLists() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.module3).performClick();
		// Lets the tab fragment appear before its images are clicked.
		settle();
		main.findViewById(R.id.img_convert_hourse).performClick();
		assertStarted(main, ConvertHourseActivity.class);
		main.findViewById(R.id.img_convert_car).performClick();
		assertStarted(main, ConvertCarListActivity.class);
	}

	@Test
	public void projectListShowsCacheFirstPagesAndOpensDetailAfterLogin() {
		// A cached 204 answer with one row; every field is 1 except the name, which the list check
		// below reads.
		HashMap<String, Object> row = new HashMap<>();
		for (String k : new String[]{"id", "name", "avg_price", "type_path_name", "province", "city", "img_url"}) {
			row.put(k, "1");
		}
		row.put("name", "缓存楼盘");
		FileUtils.saveDataToCache(SApplication.getInstance(), "204", new ArrayList<>(Arrays.asList(row)));
		String url = SApplication.serviceURL;
		// An unreachable port makes the first load fail with a network toast, leaving only the
		// cached row shown.
		SApplication.serviceURL = "http://127.0.0.1:1/bms/api/system/getServiceUrl?";
		ConvertHourseActivity list = Robolectric.buildActivity(ConvertHourseActivity.class).setup().get();
		waitFor(() -> TestApp.toast() != null);
		assertEquals("网络异常，请稍后重试", TestApp.toast());
		ListView lv = ((PullToRefreshListView) list.findViewById(R.id.pull_refresh_list)).getRefreshableView();
		assertEquals("[缓存楼盘]", names(lv));

		SApplication.serviceURL = url;
		// Pulling down reloads from the restored URL; the two server projects replace the cached
		// row.
		pull(list, true);
		waitFor(() -> names(lv).equals("[蚂蚁花园, 湘江名苑]"));
		// Pulling up requests the next page, which shows a new progress dialog; once answered, the
		// list keeps the same two rows.
		Dialog progress = ShadowDialog.getLatestDialog();
		pull(list, false);
		assertNotSame(progress, ShadowDialog.getLatestDialog());
		answered();
		assertEquals("[蚂蚁花园, 湘江名苑]", names(lv));
		assertEquals("28000元/平米", text(rowOf(lv, "蚂蚁花园"), R.id.txt_pro_price));

		// Opening a project needs a login: without one the row starts LoginActivity; after login
		// the second row starts the detail with id 2 and its name.
		rowOf(lv, "蚂蚁花园").performClick();
		assertStarted(list, LoginActivity.class);
		TestApp.login(MOBILE, TestApp.SEED_PASSWORD);
		rowOf(lv, "湘江名苑").performClick();
		Intent detail = assertStarted(list, ConvertHourseDetailActivity.class);
		assertEquals(2, detail.getIntExtra("convert_id", 0));
		assertEquals("湘江名苑", detail.getStringExtra("convert_name"));
	}

	@Test
	public void projectDetailShowsTypesTabsPhotosAndContactSheet() {
		ConvertHourseDetailActivity detail = openProject(1, "蚂蚁花园");
		View header = detail.findViewById(R.id.txt_price).getRootView();
		// The header prints the price in Double form, 28000.0, where the list row showed 28000.
		assertEquals("28000.0元/平米", text(header, R.id.txt_price));
		assertEquals("住宅", text(header, R.id.txt_type));
		assertEquals("二居,三居,四居", text(header, R.id.txt_main_type));
		assertEquals("广东省南山区", text(header, R.id.txt_address));
		assertEquals("精装交房", text(header, R.id.txt_biaozhun));
		assertEquals("深圳蚂蚁置业有限公司", text(header, R.id.txt_developer));
		assertEquals("户型介绍（3）", text(header, R.id.txt_pro_tip));
		for (String type : new String[]{"三室两厅两卫", "二室两厅一卫", "四室两厅两卫"}) {
			View row = rowOf(typeList(detail), type);
			// Only this type shows iv_over; exchangeRefusals expects its exchange button to have
			// no listener.
			assertEquals(type.equals("二室两厅一卫"), row.findViewById(R.id.iv_over).getVisibility() == View.VISIBLE);
		}

		detail.findViewById(R.id.ll_take_phone).performClick();
		// The contact sheet's dial choice starts ACTION_DIAL with the project's tel URI.
		click(ShadowDialog.getLatestDialog(), "拨打客服电话");
		Intent dial = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:075500000000", dial.getDataString());

		ViewPager vp = (ViewPager) detail.findViewById(R.id.viewpager);
		String[] titles = {"户型", "简介", "楼盘", "周边", "图片"};
		// Tab 0 is already selected; each other title is clicked and must select its own page
		// index.
		for (int i = 1; i < titles.length; i++) {
			find(detail.findViewById(R.id.viewpager_titles), titles[i]).performClick();
			settle();
			assertEquals(i, vp.getCurrentItem());
			// Pages 1 to 3 are web pages loading /PDetail/1/i.html; the bridge call to_hourse_type
			// switches back to tab 0, so the next turn of the loop starts from there.
			if (i < 4) {
				WebView web = (WebView) shown(detail).getView().findViewById(R.id.form_web);
				assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("/PDetail/1/" + i + ".html"));
				// the page's link to the house types
				((ConvertHourseInfoFragment.JsObject) shadowOf(web).getJavascriptInterface("request_android")).to_hourse_type();
				assertEquals(0, vp.getCurrentItem());
			}
		}
		// After the loop the photo page, index 4, is shown; each group gives a title and count,
		// and tapping its last photo opens a viewer captioned title, two spaces, n/n.
		ListView groups = (ListView) shown(detail).getView().findViewById(R.id.listview);
		Map<String, String> counts = new TreeMap<>();
		for (int i = 0; i < groups.getChildCount(); i++) {
			View g = groups.getChildAt(i);
			String title = text(g, R.id.txt_title), n = text(g, R.id.txt_img_count);
			counts.put(title, n);
			ViewGroup grid = (ViewGroup) g.findViewById(R.id.my_grid_view);
			grid.getChildAt(grid.getChildCount() - 1).findViewById(R.id.iv_photo).performClick();
			assertTrue(texts(ShadowDialog.getLatestDialog()).contains(title + "  " + n + "/" + n));
		}
		// The TreeMap sorts titles, so the string does not depend on the order of the rows.
		assertEquals("{交通图=1, 实景图=1, 户型图=2, 效果图=2, 概览图=1}", counts.toString());
	}

	@Test
	public void houseTypeExchangeFreezesCoinsAndLeadsToRecords() throws Exception {
		TestApp.login(MOBILE, TestApp.SEED_PASSWORD);
		Map<?, ?> before = coins();
		ConvertHourseTypeInfoActivity info = openHouseType("三室两厅两卫");
		// The description arrives after the screen opens, so the test waits for its text.
		waitFor(() -> !text(info.getWindow().getDecorView(), R.id.txt_pro_des).isEmpty());
		assertEquals("南北通透，客厅连接阳台，主卧带卫生间。", text(info.getWindow().getDecorView(), R.id.txt_pro_des));
		assertEquals("A户型", text(info.getWindow().getDecorView(), R.id.txt_pro_name));
		assertEquals("3000", text(info.getWindow().getDecorView(), R.id.txt_pro_yihuobi));
		assertEquals("98.5平米", text(info.getWindow().getDecorView(), R.id.txt_pro_area));
		settle();
		ViewGroup grid = (ViewGroup) info.findViewById(R.id.my_grid_view);
		// Two photos, so the viewer for the second is captioned 2/2.
		assertEquals(2, grid.getChildCount());
		grid.getChildAt(1).findViewById(R.id.iv_photo).performClick();
		assertTrue(texts(ShadowDialog.getLatestDialog()).contains("2/2"));

		// The local balance is zeroed first, so its value after the click shows the button
		// reloaded the coins from the server before opening the code dialog.
		SApplication.getInstance().loginUser.setCoin_balance(0);
		info.findViewById(R.id.btn_convert).performClick();
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof DialogInputWindow);
		assertEquals(num(before, "available_amount"), SApplication.getInstance().loginUser.getCoin_balance());
		Dialog sweet = confirmWithCode();
		assertTrue(texts(sweet).contains("恭喜，您已申请成功！"));
		Map<?, ?> after = coins();
		// The house type costs 3000 coins, which move from available to frozen.
		assertEquals(num(before, "available_amount") - 3000, num(after, "available_amount"));
		assertEquals(num(before, "ex_change_freeze_amount") + 3000, num(after, "ex_change_freeze_amount"));
		click(sweet, "确定");
		assertStarted(info, UserConvertRecordActivity.class);
		// Cancels the exchange just made with a fresh Type 20 code, so the balance returns to
		// where the test found it.
		cancelNewest("306", "309", "20");
	}

	@Test
	public void houseRecordsCancelStateZeroRowAndReturnCoins() throws Exception {
		TestApp.login(MOBILE, TestApp.SEED_PASSWORD);
		Map<?, ?> before = coins();
		call("110", "Mobile", MOBILE, "Type", "15");
		// Places an exchange on Id 201 directly through the API; the list row below shows it under
		// the second project.
		assertEquals(200, call("308", "Captcha", TestApp.lastCode(MOBILE), "Id", 201).getBasis().getState());
		UserConvertRecordActivity records = Robolectric.buildActivity(UserConvertRecordActivity.class).setup().get();
		ListView lv = ((PullToRefreshListView) records.findViewById(R.id.pull_refresh_list)).getRefreshableView();
		// settle runs inside the wait so rows are laid out as the answer arrives.
		waitFor(() -> { settle(); return lv.getChildCount() > 0; });
		View row = lv.getChildAt(0);
		assertEquals("湘江名苑", text(row, R.id.txt_bid_name));
		assertEquals("已提交申请", text(row, R.id.txt_bid_status));
		row.findViewById(R.id.btn_cancel).performClick();
		Dialog done = confirmWithCode();
		assertTrue(texts(done).contains("恭喜，您已取消成功！"));
		waitFor(() -> { settle(); return text(lv.getChildAt(0), R.id.txt_bid_status).equals("已取消"); });
		assertEquals(View.GONE, lv.getChildAt(0).findViewById(R.id.btn_cancel).getVisibility());
		// Comparing the whole map checks that every amount is back at its starting value.
		assertEquals(before.toString(), coins().toString());
	}

	@Test
	public void carListDetailPhotosExchangeAndCancel() throws Exception {
		TestApp.login(MOBILE, TestApp.SEED_PASSWORD);
		Map<?, ?> before = coins();
		ConvertCarListActivity list = Robolectric.buildActivity(ConvertCarListActivity.class).setup().get();
		ListView lv = ((PullToRefreshListView) list.findViewById(R.id.pull_refresh_list)).getRefreshableView();
		// The server has two cars; the wait settles until both are laid out.
		waitFor(() -> { settle(); return lv.getChildCount() == 2; });
		assertEquals("易货币：2500", text(rowOf(lv, "大众朗逸 1.5L 自动舒适版"), R.id.txt_price));
		rowOf(lv, "大众朗逸 1.5L 自动舒适版").performClick();
		ConvertCarInfoActivity car = Robolectric.buildActivity(ConvertCarInfoActivity.class,
				assertStarted(list, ConvertCarInfoActivity.class)).setup().get();
		WebView web = (WebView) car.findViewById(R.id.form_web);
		assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("/CarDetail/1.html"));
		// The car's bridge call to_car_type(2) opens a photo viewer whose caption shows a
		// one-photo group.
		answered();
		((ConvertCarInfoActivity.JsObject) shadowOf(web).getJavascriptInterface("request_android")).to_car_type(2);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(texts(ShadowDialog.getLatestDialog()).contains("内饰  1/1"));

		car.findViewById(R.id.btn_convert_car).performClick();
		Dialog sweet = confirmWithCode();
		// The car costs 2500 coins, taken from the available amount.
		assertEquals(num(before, "available_amount") - 2500, num(coins(), "available_amount"));
		click(sweet, "确定");
		UserConvertCarActivity records = Robolectric.buildActivity(UserConvertCarActivity.class,
				assertStarted(car, UserConvertCarActivity.class)).setup().get();
		ListView rlv = ((PullToRefreshListView) records.findViewById(R.id.pull_refresh_list)).getRefreshableView();
		waitFor(() -> { settle(); return rlv.getChildCount() > 0; });
		assertTrue(text(rlv.getChildAt(0), R.id.txt_bid_des).startsWith("大众朗逸"));
		assertEquals("已提交申请", text(rlv.getChildAt(0), R.id.txt_bid_status));
		rlv.getChildAt(0).findViewById(R.id.btn_cancel).performClick();
		confirmWithCode();
		waitFor(() -> { settle(); return text(rlv.getChildAt(0), R.id.txt_bid_status).equals("已取消"); });
		assertEquals(before.toString(), coins().toString());
	}

	@Test
	public void exchangeRefusals() throws Exception {
		TestApp.login(MOBILE, TestApp.SEED_PASSWORD);
		Map<?, ?> before = coins();
		ConvertHourseTypeInfoActivity soldOut = openHouseType("二室两厅一卫");
		// The soldOut type gets no click listener on its exchange button at all.
		assertFalse(soldOut.findViewById(R.id.btn_convert).hasOnClickListeners());

		ConvertHourseTypeInfoActivity dear = openHouseType("四室两厅两卫");
		// The dearer type is refused with a not-enough-coins dialog before any code is asked for.
		dear.findViewById(R.id.btn_convert).performClick();
		waitFor(() -> texts(ShadowDialog.getLatestDialog()).contains("易货币不足"));

		ConvertHourseTypeInfoActivity info = openHouseType("三室两厅两卫");
		info.findViewById(R.id.btn_convert).performClick();
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof DialogInputWindow);
		Dialog input = ShadowDialog.getLatestDialog();
		// An empty code is refused by a toast, and the dialog stays open.
		input.findViewById(R.id.txtOk).performClick();
		assertEquals("请输入验证码", TestApp.toast());
		assertTrue(input.isShowing());
		((EditText) input.findViewById(R.id.txt_verify)).setText("000000");
		// A wrong code goes to the server, which answers with a code-error toast; the balance
		// stays unchanged.
		input.findViewById(R.id.txtOk).performClick();
		answered();
		assertEquals("验证码错误", TestApp.toast());
		assertEquals(before.toString(), coins().toString());

		ConvertCarListActivity cars = Robolectric.buildActivity(ConvertCarListActivity.class).setup().get();
		ListView lv = ((PullToRefreshListView) cars.findViewById(R.id.pull_refresh_list)).getRefreshableView();
		waitFor(() -> { settle(); return lv.getChildCount() == 2; });
		// This car is also refused for lack of coins, after its photo viewer opens like the first
		// car's.
		rowOf(lv, "比亚迪 秦PLUS DM-i").performClick();
		ConvertCarInfoActivity car = Robolectric.buildActivity(ConvertCarInfoActivity.class,
				assertStarted(cars, ConvertCarInfoActivity.class)).setup().get();
		answered();
		((ConvertCarInfoActivity.JsObject) shadowOf((WebView) car.findViewById(R.id.form_web)).getJavascriptInterface("request_android")).to_car_type(2);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(texts(ShadowDialog.getLatestDialog()).contains("其它细节  1/1"));
		car.findViewById(R.id.btn_convert_car).performClick();
		waitFor(() -> texts(ShadowDialog.getLatestDialog()).contains("易货币不足"));
	}

	// ---------------------------------------------------------------- helpers

	private ConvertHourseDetailActivity openProject(int id, String name) {
		// Same extras the project list puts on the detail intent.
		Intent intent = new Intent().putExtra("convert_id", id).putExtra("convert_name", name);
		ConvertHourseDetailActivity detail = Robolectric.buildActivity(ConvertHourseDetailActivity.class, intent).setup().get();
		// Settles on each poll until more than 3 children are laid out, which the three house
		// types need.
		waitFor(() -> { settle(); return typeList(detail).getChildCount() > 3; });
		return detail;
	}

	private ConvertHourseTypeInfoActivity openHouseType(String houseType) {
		ConvertHourseDetailActivity detail = openProject(1, "蚂蚁花园");
		// The area part of the row, not the whole row, starts the type screen.
		rowOf(typeList(detail), houseType).findViewById(R.id.rl_convert_area).performClick();
		ConvertHourseTypeInfoActivity info = Robolectric.buildActivity(ConvertHourseTypeInfoActivity.class,
				assertStarted(detail, ConvertHourseTypeInfoActivity.class)).setup().get();
		// Waits for the type screen's first request to be answered before returning it.
		answered();
		return info;
	}

	private static ListView typeList(FragmentActivity detail) {
		// The type list sits in the first fragment the detail activity added.
		return ((PullToRefreshListView) detail.getSupportFragmentManager().getFragments().get(0).getView()
				.findViewById(R.id.pull_refresh_list)).getRefreshableView();
	}

	private static Fragment shown(FragmentActivity activity) {
		// The ViewPager's current page is the fragment with the user-visible hint set; null if
		// none has it.
		for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
			if (f.getUserVisibleHint()) {
				return f;
			}
		}
		return null;
	}

	/** Waits for the code dialog, sends a code, types it and confirms; returns the dialog of the answer. */
	private static Dialog confirmWithCode() {
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof DialogInputWindow);
		Dialog input = ShadowDialog.getLatestDialog();
		// The dialog must show the logged-in number.
		assertTrue(texts(input).contains(MOBILE));
		// Toasts are reset so the wait below can only match a toast from this send; valueOf turns
		// a missing toast into text that does not match.
		ShadowToast.reset();
		input.findViewById(R.id.txt_send_verify).performClick();
		waitFor(() -> String.valueOf(TestApp.toast()).startsWith("验证码已发送"));
		((EditText) input.findViewById(R.id.txt_verify)).setText(TestApp.lastCode(MOBILE));
		// The code typed is the last one recorded for MOBILE; the wait that follows ends on the
		// success dialog.
		input.findViewById(R.id.txtOk).performClick();
		waitFor(() -> texts(ShadowDialog.getLatestDialog()).contains("恭喜"));
		return ShadowDialog.getLatestDialog();
	}

	private void cancelNewest(String list, String cancel, String type) throws Exception {
		// Id of the newest record, taken from Index 0 and Size 1.
		Object id = ((Map<?, ?>) ((List<?>) call(list, "Index", 0, "Size", 1).getResult()).get(0)).get("id");
		call("110", "Mobile", MOBILE, "Type", type);
		assertEquals(200, call(cancel, "Captcha", TestApp.lastCode(MOBILE), "Id", id).getBasis().getState());
	}

	private static ResponseResult call(String code, Object... kv) throws Exception {
		JSONObject data = new JSONObject();
		// Arguments alternate key and value; an odd count throws at kv[i + 1].
		for (int i = 0; i < kv.length; i += 2) {
			data.put((String) kv[i], kv[i + 1]);
		}
		ResponseResult[] answer = new ResponseResult[1];
		// Request id 0 is passed; the ResponseResult arrives as the callback's second argument.
		new UserAPI().requestServer(code, args -> answer[0] = (ResponseResult) args[1], data, 0, false);
		waitFor(() -> answer[0] != null);
		return answer[0];
	}

	private static Map<?, ?> coins() throws Exception {
		// 304 returns the coin amounts as a map.
		return (Map<?, ?>) call("304").getResult();
	}

	private static int num(Map<?, ?> map, String key) {
		// Amounts must be whole-number strings; Integer.parseInt throws on 3000.0.
		return Integer.parseInt(map.get(key).toString());
	}

	private static Intent assertStarted(Activity from, Class<?> screen) {
		// getNextStartedActivity removes the intent it returns, so repeated calls check starts in
		// order.
		Intent next = shadowOf(from).getNextStartedActivity();
		assertNotNull(next);
		assertEquals(screen.getName(), next.getComponent().getClassName());
		return next;
	}

	/** Waits until no progress dialog is showing: the last request was answered. */
	private static void answered() {
		// Done when there is no dialog, the latest one is hidden, or it is not the progress
		// dialog, so a result dialog shown after the progress one also ends the wait.
		waitFor(() -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing()
				|| !ShadowDialog.getLatestDialog().getClass().getSimpleName().equals("CustomProgressDialog"));
	}

	private static void settle() {
		// 50 ms of main-looper time runs pending posts and layout.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
	}

	/** A finger pull on the list: down from the top or up from the end. */
	private static void pull(Activity activity, boolean down) {
		// Settles first so the list is laid out, then moves 800 px in 10 steps of 80 px, 10 ms
		// apart: down from 100 to 900, up from 900 to 100, lifted at 200 ms.
		settle();
		View view = activity.findViewById(R.id.pull_refresh_list);
		float from = down ? 100 : 900, to = down ? 900 : 100;
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, from, 0));
		for (int i = 1; i <= 10; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100, from + (to - from) * i / 10, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 100, to, 0));
	}

	private static String names(ListView lv) {
		// Settles first so the children read below match the current data.
		settle();
		List<String> names = new ArrayList<>();
		for (int i = 0; i < lv.getChildCount(); i++) {
			names.add(text(lv.getChildAt(i), R.id.txt_pro_name));
		}
		return names.toString();
	}

	/** The list row holding a text view with this text. */
	private static View rowOf(ListView lv, String text) {
		settle();
		for (int i = 0; i < lv.getChildCount(); i++) {
			if (find(lv.getChildAt(i), text) != null) {
				return lv.getChildAt(i);
			}
		}
		// A missing row fails the test and names the text it looked for.
		throw new AssertionError("no row " + text);
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static void click(Dialog dialog, String text) {
		find(dialog.getWindow().getDecorView(), text).performClick();
	}

	private static View find(View v, String text) {
		// Exact whole-text match; the first hit in depth-first order wins.
		if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View hit = find(((ViewGroup) v).getChildAt(i), text);
				if (hit != null) {
					return hit;
				}
			}
		}
		return null;
	}

	private static String texts(Dialog dialog) {
		StringBuilder all = new StringBuilder();
		// A null dialog gives an empty string, so contains checks simply stay false while a wait
		// polls.
		if (dialog != null) {
			collect(dialog.getWindow().getDecorView(), all);
		}
		return all.toString();
	}

	private static void collect(View v, StringBuilder all) {
		if (v instanceof TextView) {
			// Each text is followed by '|', so texts from adjacent views do not run together.
			all.append(((TextView) v).getText()).append('|');
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), all);
			}
		}
	}
}
