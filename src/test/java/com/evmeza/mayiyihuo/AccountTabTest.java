/*
 * Drives MainActivity's account tab and the screens it opens, under Robolectric, against the test
 * server that setUp starts. The tests cover the VIP offer and application, coin balances and
 * records, contracts, profile editing, feedback, logout and web pages. Most tests log in through
 * TestApp, open the account tab with accountTab, then check shown text, started intents and
 * dialogs. Typing, clicking, waiting and toast helpers come from AccountLoginTest and TestApp.
 * ask, pick and collect here call the server directly and set picker wheels. All tests share
 * SApplication's loginUser and cache, so each sets the user it needs before it builds a screen.
 */
package com.evmeza.mayiyihuo;

import static com.evmeza.mayiyihuo.AccountLoginTest.answered;
import static com.evmeza.mayiyihuo.AccountLoginTest.clickText;
import static com.evmeza.mayiyihuo.AccountLoginTest.dialogText;
import static com.evmeza.mayiyihuo.AccountLoginTest.next;
import static com.evmeza.mayiyihuo.AccountLoginTest.register;
import static com.evmeza.mayiyihuo.AccountLoginTest.send;
import static com.evmeza.mayiyihuo.AccountLoginTest.text;
import static com.evmeza.mayiyihuo.AccountLoginTest.type;
import static com.evmeza.mayiyihuo.TestApp.SEED_MOBILE;
import static com.evmeza.mayiyihuo.TestApp.SEED_PASSWORD;
import static com.evmeza.mayiyihuo.TestApp.lastCode;
import static com.evmeza.mayiyihuo.TestApp.toast;
import static com.evmeza.mayiyihuo.TestApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.NumberPicker;

import com.evmeza.mayiyihuo.activity.common.WebViewActivity;
import com.evmeza.mayiyihuo.api.UserAPI;
import com.evmeza.mayiyihuo.entity.ResponseResult;
import com.evmeza.mayiyihuo.function.login.LoginActivity;
import com.evmeza.mayiyihuo.function.login.RegisterActivity;
import com.evmeza.mayiyihuo.function.outhermodule.Module2;
import com.evmeza.mayiyihuo.function.outhermodule.Module3_home;
import com.evmeza.mayiyihuo.function.outhermodule.module4.DialogVip;
import com.evmeza.mayiyihuo.function.outhermodule.module4.FeedbackActivity;
import com.evmeza.mayiyihuo.function.outhermodule.module4.UserBidRecordActivity;
import com.evmeza.mayiyihuo.function.outhermodule.module4.UserConvertRecordActivity;
import com.evmeza.mayiyihuo.function.outhermodule.module4.UserInfoEditActivity;
import com.evmeza.mayiyihuo.function.outhermodule.module4.UserTradeRecordActivity;
import com.evmeza.mayiyihuo.function.outhermodule.module4.UserYihuobiActivity;
import com.evmeza.mayiyihuo.function.outhermodule.module4.VipHetongActivity;
import com.evmeza.mayiyihuo.function.outhermodule.module4.VipHomeActivity;
import com.evmeza.mayiyihuo.function.outhermodule.module4.VipRegisterActivity;
import com.evmeza.mayiyihuo.function.set.SettingActivity;
import com.evmeza.mayiyihuo.util.FileUtils;
import com.evmeza.mayiyihuo.view.pulltorefresh.library.PullToRefreshListView;
import com.simple.imagebrowser.ImageBrowser;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.List;

/** The account tab and the screens it opens (issue 5, jobs 5 and 7 to 11). */
@RunWith(RobolectricTestRunner.class)
public class AccountTabTest {

	/**
	 * Second login number, used where a test needs coin records, an exchange and a contract; the
	 * SEED_MOBILE user has no contract, as contractsShowNoticeOrGridOfImages shows.
	 */
	private static final String VIP_MOBILE = "13900139000";
	/**
	 * The application singleton whose loginUser the tests both prepare and assert on.
	 */
	private SApplication app;

	@Before
	public void setUp() {
		// Called before every test so the screens built below have a server to send their requests
		// to.
		TestApp.server();
		app = SApplication.getInstance();
	}

	/** MainActivity on the account tab of the logged-in user. */
	private ActivityController<MainActivity> accountTab() {
		// setup() runs create, start and resume, so the tab bar exists before it is clicked.
		ActivityController<MainActivity> mc = Robolectric.buildActivity(MainActivity.class).setup();
		mc.get().findViewById(R.id.module4).performClick();
		// The account fragment appears after the tab click; waiting for its phone label makes sure
		// its views exist before callers read them.
		waitFor(() -> mc.get().findViewById(R.id.lbl_phone) != null);
		// A logged-in user must stay on the tab, so no activity may have been started by opening
		// it.
		assertNull(shadowOf(mc.get()).getNextStartedActivity());
		return mc;
	}

	private ActivityController<MainActivity> login(String mobile) {
		// Users made by register in these tests get this same password, so only the number varies.
		TestApp.login(mobile, "pass123");
		return accountTab();
	}

	private void tap(MainActivity main, int id) {
		main.findViewById(id).performClick();
	}

	@Test
	public void accountTabRefreshesTheUserAndOffersVip() {
		TestApp.login(SEED_MOBILE, SEED_PASSWORD);
		// A stale nickname is set locally, so the wait below passes only once the tab has fetched
		// the user again from the server.
		app.loginUser.setNickName("旧昵称");
		MainActivity main = accountTab().get();
		waitFor(() -> "蚂蚁用户".equals(text(main, R.id.lbl_nickname)));
		// This user has no VIP status, so the non-VIP strip shows and the VIP strip is hidden.
		assertEquals(View.VISIBLE, main.findViewById(R.id.ll_user_info_vip_no).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.ll_user_info_vip).getVisibility());
		tap(main, R.id.ll_user_info_vip_no);
		Dialog vip = ShadowDialog.getLatestDialog();
		assertTrue(vip instanceof DialogVip);
		// The dialog button must both start VipRegisterActivity and dismiss the dialog; the next
		// two lines check each.
		vip.findViewById(R.id.btn_operation).performClick();
		next(main, VipRegisterActivity.class);
		assertFalse(vip.isShowing());
	}

	@Test
	public void coinsShowTheAmountsHideThemAndLeadOn() throws Exception {
		TestApp.login(VIP_MOBILE, SEED_PASSWORD);
		MainActivity main = accountTab().get();
		// Request 110 with Type 15 comes before 308, whose Captcha is the last code recorded for
		// VIP_MOBILE; 308 on Id 101 leaves at least 3000 coins frozen, as the assertion below
		// requires.
		ask("110", new JSONObject().put("Type", 15));
		ask("308", new JSONObject().put("Captcha", lastCode(VIP_MOBILE)).put("Id", 101));
		// 304 answers with a map of coin amounts; they are read as doubles because the screen
		// shows them in Double's string form.
		HashMap<?, ?> coins = (HashMap<?, ?>) ask("304", new JSONObject()).getResult();
		double available = Double.parseDouble(coins.get("available_amount").toString());
		double frozen = Double.parseDouble(coins.get("ex_change_freeze_amount").toString());
		assertTrue(frozen >= 3000);
		// Cached 304 data plus an unreachable service URL make the coin screen fall back to the
		// cache: 10000000.1 usable plus 0.2 frozen gives a total of 10000000.3.
		HashMap<String, String> cached = new HashMap<>();
		cached.put("available_amount", "10000000.1");
		cached.put("ex_change_freeze_amount", "0.2");
		FileUtils.saveDataToCache(main, "304", cached);
		String url = SApplication.serviceURL;
		SApplication.serviceURL = "http://127.0.0.1:1/";
		UserYihuobiActivity offline = Robolectric.buildActivity(UserYihuobiActivity.class).setup().get();
		answered();
		// Restored at once so later requests in this test reach the server again.
		SApplication.serviceURL = url;
		assertEquals("10000000.1", text(offline, R.id.lbl_money_usable));
		assertEquals("10000000.3", text(offline, R.id.txt_total));

		ActivityController<UserYihuobiActivity> yc = Robolectric.buildActivity(UserYihuobiActivity.class).setup();
		UserYihuobiActivity y = yc.get();
		answered();
		assertEquals(available + "", text(y, R.id.lbl_money_usable));
		assertEquals(frozen + "", text(y, R.id.lbl_money_freeze));
		assertEquals((available + frozen) + "", text(y, R.id.txt_total));
		// The eye icon masks the total with asterisks.
		y.findViewById(R.id.iv_display_total).performClick();
		assertEquals("*****", text(y, R.id.txt_total));
		// The first screen is destroyed before another is built, so the masked usable amount on
		// the new screen shows the hidden setting outlives the activity.
		yc.pause().stop().destroy();
		UserYihuobiActivity again = Robolectric.buildActivity(UserYihuobiActivity.class).setup().get();
		answered();
		assertEquals("*****", text(again, R.id.lbl_money_usable));

		// 306 with Index 0 and Size 1 returns the newest exchange; 309 with a fresh code from 110
		// Type 20 cancels it, which produces the refund row checked below.
		HashMap<?, ?> exchange = (HashMap<?, ?>) ((List<?>) ask("306", new JSONObject().put("Index", 0).put("Size", 1)).getResult()).get(0);
		ask("110", new JSONObject().put("Type", 20));
		ask("309", new JSONObject().put("Captcha", lastCode(VIP_MOBILE)).put("Id", exchange.get("id")));
		// Each row must start its own record screen; the intent from the last row, the trade
		// records, is kept to build that screen.
		int[] rows = {R.id.rl_bid_record, R.id.rl_convert_record, R.id.rl_trade_record};
		Class<?>[] opens = {UserBidRecordActivity.class, UserConvertRecordActivity.class, UserTradeRecordActivity.class};
		Intent records = null;
		for (int i = 0; i < rows.length; i++) {
			again.findViewById(rows[i]).performClick();
			records = next(again, opens[i]);
		}
		UserTradeRecordActivity trade = Robolectric.buildActivity(UserTradeRecordActivity.class, records).setup().get();
		answered();
		ListView list = ((PullToRefreshListView) trade.findViewById(R.id.pull_refresh_list)).getRefreshableView();
		// Newest first: the 3000 refund from the cancel sits above the earlier 3000 freeze.
		String[][] moved = {{"取消兑换返还：蚂蚁花园 A户型", "+3000"}, {"兑换房产冻结：蚂蚁花园 A户型", "-3000"}};
		for (int i = 0; i < moved.length; i++) {
			// The header count is added because the pull-to-refresh list puts header views before
			// the data rows.
			View row = list.getAdapter().getView(list.getHeaderViewsCount() + i, null, list);
			assertEquals(moved[i][0], text(row, R.id.txt_trade_content));
			assertEquals(moved[i][1], text(row, R.id.txt_trade_amount));
		}

		// The bid button switches MainActivity to the Module2 tab and finishes the coin screen;
		// the exchange button then leads to Module3_home.
		again.findViewById(R.id.btn_toubiao).performClick();
		waitFor(() -> visible(main, Module2.class));
		assertTrue(again.isFinishing());
		again.findViewById(R.id.btn_huanfang).performClick();
		waitFor(() -> visible(main, Module3_home.class));
	}

	@Test
	public void vipApplicationWaitsForReview() {
		// A freshly registered user has no VIP status, so the VIP form can be filled.
		MainActivity main = login(register("pass123")).get();
		VipRegisterActivity form = Robolectric.buildActivity(VipRegisterActivity.class).setup().get();
		// Each case fills one more required field; the toast names the first empty field, in the
		// order company, contact, address.
		String[][] cases = {{"", "", "", "请输入公司名称"}, {"蚂蚁建材", "", "", "请输入联系人"},
				{"蚂蚁建材", "张三", "", "请输入公司地址"}};
		for (String[] c : cases) {
			type(form, R.id.txt_company, c[0]);
			type(form, R.id.txt_contact, c[1]);
			type(form, R.id.txt_address, c[2]);
			send(form, R.id.btn_commit);
			assertEquals(c[3], toast());
		}
		// With the three text fields filled, an empty phone is the next refusal.
		type(form, R.id.txt_phone, "");
		send(form, R.id.btn_commit);
		assertEquals(app.getString(R.string.error_phoneno), toast());
		type(form, R.id.txt_phone, app.loginUser.getMobile());
		type(form, R.id.txt_address, "深圳市南山区");
		send(form, R.id.btn_commit);
		// Submitting shows a wait-for-review dialog and sets the local user's VIP status to 3,
		// which the VIP home then reports as submitted.
		assertTrue(dialogText().contains("您的资料已提交，请等待审核"));
		assertEquals(3, app.loginUser.getVip_auth_status());
		clickText(ShadowDialog.getLatestDialog(), "确定");
		assertTrue(form.isFinishing());

		// With status 3, the strip that earlier showed DialogVip now starts VipHomeActivity.
		tap(main, R.id.ll_user_info_vip_no);
		VipHomeActivity home = Robolectric.buildActivity(VipHomeActivity.class, next(main, VipHomeActivity.class)).setup().get();
		assertEquals("您的资料已经提交完成，等待审核", text(home, R.id.lbl_des2));
		home.findViewById(R.id.btn_more).performClick();
		// The more button opens the VIP privilege page, passed to WebViewActivity as the url
		// extra.
		assertEquals("http://mob.example/app/VipPrivilege", next(home, WebViewActivity.class).getStringExtra("url"));
	}

	@Test
	public void vipHomeShowsEachStatus() {
		// Each row pairs a status with the expected progress image and message; 5 and 12 share the
		// third image but differ in text.
		Object[][] cases = {{0, R.drawable.icon_jingdu1, "请提交资料完成认证"},
				{2, R.drawable.icon_jingdu2, "您的资料尚未提交完，再接再厉完成认证"},
				{5, R.drawable.icon_jingdu3, "您的资料已经提交完成，等待审核"},
				{12, R.drawable.icon_jingdu3, "您的资料已提交修改审核"},
				{15, R.drawable.icon_jingdu4, "修改认证完成"}};
		for (Object[] c : cases) {
			// The status is set on the shared user before building, because the screen reads it
			// when it is created.
			app.loginUser.setVip_auth_status((Integer) c[0]);
			VipHomeActivity home = Robolectric.buildActivity(VipHomeActivity.class).setup().get();
			// The shadow drawable reports the resource it was made from, so the image can be
			// compared by id.
			assertEquals((int) (Integer) c[1], shadowOf(((ImageView) home.findViewById(R.id.img_progress)).getDrawable()).getCreatedFromResId());
			assertEquals(c[2], text(home, R.id.lbl_des2));
		}
	}

	@Test
	public void contractsShowNoticeOrGridOfImages() {
		// The seeded user has no contract, so the screen shows a notice and finishes once it is
		// confirmed.
		TestApp.login(SEED_MOBILE, SEED_PASSWORD);
		VipHetongActivity none = Robolectric.buildActivity(VipHetongActivity.class).setup().get();
		answered();
		assertTrue(dialogText().contains("暂时没有合同"));
		clickText(ShadowDialog.getLatestDialog(), "确定");
		assertTrue(none.isFinishing());

		TestApp.login(VIP_MOBILE, SEED_PASSWORD);
		VipHetongActivity vip = Robolectric.buildActivity(VipHetongActivity.class).setup().get();
		answered();
		ViewGroup grid = vip.findViewById(R.id.my_grid_view);
		// The VIP user has exactly one contract image; tapping its photo opens it in a showing
		// ImageBrowser dialog.
		assertEquals(1, ((android.widget.GridView) grid).getAdapter().getCount());
		View cell = ((android.widget.GridView) grid).getAdapter().getView(0, null, grid);
		cell.findViewById(R.id.iv_photo).performClick();
		assertTrue(ShadowDialog.getLatestDialog() instanceof ImageBrowser);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void editUserInfoShowsOnAccountTab() {
		// The controller is kept so the tab can be paused and resumed after the edit.
		ActivityController<MainActivity> mc = login(register("pass123"));
		MainActivity main = mc.get();
		tap(main, R.id.img_photo);
		UserInfoEditActivity edit = Robolectric.buildActivity(UserInfoEditActivity.class,
				next(main, UserInfoEditActivity.class)).setup().get();
		type(edit, R.id.txt_nickname, "小蚂蚁");
		edit.findViewById(R.id.txt_sex).performClick();
		// Second entry of the sex wheel, which is stored on the user as 2, as checked at the end.
		pick(1);
		edit.findViewById(R.id.txt_birth).performClick();
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Months are zero-based: 2 means March, shown as 1992-03-15.
		date.updateDate(1992, 2, 15);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the main looper so the date callback fills the field before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("1992-03-15", text(edit, R.id.txt_birth));
		edit.findViewById(R.id.txt_area).performClick();
		// Wheel indices 0, 1, 1 for province, city and district give the area text checked next.
		pick(0, 1, 1);
		assertEquals("广东省深圳市南山区", text(edit, R.id.txt_area));
		send(edit, R.id.btn_save);
		assertEquals("资料已保存", toast());
		assertTrue(edit.isFinishing());

		// Pause and resume make the tab reload the user, so the new nickname shows and the saved
		// fields are on loginUser.
		mc.pause().resume();
		waitFor(() -> "小蚂蚁".equals(text(main, R.id.lbl_nickname)));
		assertEquals(2, app.loginUser.getSex());
		assertEquals("1992-03-15", app.loginUser.getBirth());
		// The field shows the three parts joined without spaces; loginUser keeps them apart.
		assertEquals("广东省 深圳市 南山区", app.loginUser.getProvince() + " " + app.loginUser.getCity() + " " + app.loginUser.getArea());
	}

	@Test
	public void feedbackIsSentAndCleared() {
		// No login is done first; feedback is reached from SettingActivity.
		SettingActivity set = Robolectric.buildActivity(SettingActivity.class).setup().get();
		set.findViewById(R.id.rl_set_feedback).performClick();
		FeedbackActivity fb = Robolectric.buildActivity(FeedbackActivity.class, next(set, FeedbackActivity.class)).setup().get();
		// Input of only spaces counts as empty.
		type(fb, R.id.input_et, "  ");
		send(fb, R.id.submit_btn);
		assertEquals("请输入内容", toast());
		type(fb, R.id.input_et, "希望多一些城市");
		send(fb, R.id.submit_btn);
		assertEquals("感谢您的反馈，我们会尽快处理", toast());
		// After a successful send the input is cleared.
		assertEquals("", text(fb, R.id.input_et));
	}

	@Test
	public void logoutClearsTheLoginAndAccountTabAsksForIt() {
		TestApp.login(SEED_MOBILE, SEED_PASSWORD);
		MainActivity main = accountTab().get();
		SettingActivity set = Robolectric.buildActivity(SettingActivity.class).setup().get();
		set.findViewById(R.id.rl_set_logout).performClick();
		clickText(ShadowDialog.getLatestDialog(), "确定");
		assertTrue(set.isFinishing());
		// Logout empties the token in memory and in user_info rather than removing the key,
		// because the preference read uses a null default and still gets an empty string.
		assertEquals("", app.loginUser.getToken());
		assertEquals("", app.getSharedPreferences("user_info", 0).getString("token", null));
		// The account tab that is still open then starts LoginActivity for the logged-out user.
		next(main, LoginActivity.class);
	}

	@Test
	public void webPagesAndContactSheet() {
		TestApp.login(SEED_MOBILE, SEED_PASSWORD);
		MainActivity main = accountTab().get();
		// The study and about-us rows open WebViewActivity; assertLoads builds it from the started
		// intent and checks the address it loads.
		tap(main, R.id.rl_account_study);
		assertLoads(next(main, WebViewActivity.class), "http://mob.shop.example/app/AntCollege");
		tap(main, R.id.rl_account_aboutus);
		assertLoads(next(main, WebViewActivity.class), "http://mob.shop.example/app/aboutus");
		// The protocol link of the register screen uses the same WebViewActivity.
		RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		reg.findViewById(R.id.txt_register_protocol).performClick();
		assertLoads(next(reg, WebViewActivity.class), "http://mob.shop.example/app/Protocol");

		// The contact row shows a sheet; its dial choice starts ACTION_DIAL with a tel URI, which
		// opens the dialer without placing a call.
		tap(main, R.id.rl_account_contact);
		clickText(ShadowDialog.getLatestDialog(), "拨打客服电话");
		Intent dial = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel", dial.getData().getScheme());
	}

	/**
	 * Fragments are found by the tag MainActivity gives them, their simple class name; a tab
	 * counts as shown only if its fragment exists and is visible.
	 */
	private static boolean visible(MainActivity main, Class<?> tab) {
		android.support.v4.app.Fragment f = main.getSupportFragmentManager().findFragmentByTag(tab.getSimpleName());
		return f != null && f.isVisible();
	}

	private void assertLoads(Intent intent, String url) {
		// Builds the page from the given intent and reads the last URL the shadow WebView was
		// asked to load.
		WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
		assertEquals(url, shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
	}

	/** Sets the latest picker's wheels and confirms. */
	private static void pick(int... values) {
		// Uses the newest dialog, so it must be called right after the click that opens the
		// picker.
		Dialog picker = ShadowDialog.getLatestDialog();
		List<NumberPicker> wheels = new java.util.ArrayList<NumberPicker>();
		// Wheels are gathered depth-first in view-tree order, so values[i] goes to the i-th wheel
		// found; extra wheels keep their value, and more values than wheels throws.
		collect(picker.getWindow().getDecorView(), wheels);
		for (int i = 0; i < values.length; i++) {
			wheels.get(i).setValue(values[i]);
		}
		clickText(picker, "确定");
	}

	/**
	 * A NumberPicker is added and then its own children are searched as well, since it is itself a
	 * ViewGroup.
	 */
	private static void collect(View v, List<NumberPicker> wheels) {
		if (v instanceof NumberPicker) {
			wheels.add((NumberPicker) v);
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			collect(((ViewGroup) v).getChildAt(i), wheels);
		}
	}

	/** Asks the server through the app's UserAPI, as the logged-in user, and waits for the answer. */
	private static ResponseResult ask(String method, JSONObject data) {
		// A one-slot array lets the callback lambda hand back the answer, which is its second
		// argument.
		Object[] answer = new Object[1];
		// The method code doubles as the request id; waitFor polls until the callback has filled
		// the slot.
		new UserAPI().requestServer(method, args -> answer[0] = args[1], data, Integer.parseInt(method), false);
		waitFor(() -> answer[0] != null);
		return (ResponseResult) answer[0];
	}
}
