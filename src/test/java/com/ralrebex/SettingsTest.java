/*
 * Drives the settings flows end to end against a stub server, entering the app as a user would and
 * then checking each screen's views, local preferences, the user row and what StubServer recorded.
 * Every test calls home first, because tap and entry search the settings panel inside the home
 * field and the tests read uid, and the email from the registration path. Screens opened for a
 * result go through forResult, which records opener and request in results, and deliver, which
 * hands the finished screen's result code and intent back to that opener, standing in for the
 * framework's own result return. authorize chains both around the stub sign-in page.
 */
package com.ralrebex;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.ralrebex.activity.MainPageActivity;
import com.ralrebex.activity.R;
import com.ralrebex.activity.RalrebexLoginActivity;
import com.ralrebex.activity.RalrebexLoginWeiboActivity;
import com.ralrebex.activity.RalrebexPersonActivity;
import com.ralrebex.activity.RalrebexPersonEmailActivity;
import com.ralrebex.activity.RalrebexPersonGexingActivity;
import com.ralrebex.activity.RalrebexPersonPhoneActivity;
import com.ralrebex.activity.RalrebexPersonPsActivity;
import com.ralrebex.activity.RalrebexRegistActivity;
import com.ralrebex.activity.RalrebexStartActivity;
import com.ralrebex.activity.RalrebexWeiboActivity;
import com.ralrebex.object.User;
import com.ralrebex.override.PagedView;
import com.ralrebex.setting.RalrebexSettingAboutActivity;
import com.ralrebex.setting.RalrebexSettingAccount;
import com.ralrebex.setting.RalrebexSettingAppSetting;
import com.ralrebex.setting.RalrebexSettingChoiceActivity;
import com.ralrebex.setting.RalrebexSettingFeedDialog;
import com.ralrebex.setting.RalrebexSettingPrivacyActivity;
import com.ralrebex.setting.RalrebexSettingPrivacyagreementActivity;
import com.ralrebex.setting.RalrebexSettingView;
import com.ralrebex.setting.RalrebexUserHelpActivity;
import com.ralrebex.setting.SettingAppOfferActivity;
import com.ralrebex.sql.DbTools;
import com.ralrebex.sql.RalrebexDBTable;
import com.ralrebex.tools.CommondVar;
import com.ralrebex.tools.Store;
import com.ralrebex.tools.Tools;

import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

public class SettingsTest extends AppTestBase {

	/**
	 * email is set only on the registration path; uid is read from the "UserID" preference once
	 * sign-in has moved on.
	 */
	private String email, uid;
	private MainPageActivity home;
	/** 为结果打开的界面 → {打开它的界面, 请求} */
	private final Map<Activity, Object[]> results = new HashMap<Activity, Object[]>();

	/** 像应用那样进入：启动页；注册页注册新邮箱帐号，或新浪帐号登录（两页都存偏好和用户行）；再到首页打开设置 */
	private void home(boolean weibo) throws Exception {
		launch(RalrebexStartActivity.class);
		// Takes the intent the start page fires so that later nextStarted calls see only what this
		// test triggers.
		nextStarted();
		if (weibo) {
			RalrebexLoginWeiboActivity w = launch(RalrebexLoginWeiboActivity.class);
			authorize(w, R.id.Button01);
		} else {
			// nanoTime makes each run register a fresh address, so repeated runs do not collide on
			// the stub server.
			email = "set" + System.nanoTime() + "@reader.example";
			RalrebexRegistActivity r = launch(RalrebexRegistActivity.class);
			type(r, R.id.txt_email, email);
			type(r, R.id.txt_ps, "abc123");
			type(r, R.id.txt_psagain, "abc123");
			click(r, R.id.btnok);
		}
		nextStarted();
		uid = Store.getPreference(app, "UserID");
		home = launch(MainPageActivity.class, new Intent(app, MainPageActivity.class).putExtra("intent_from", 0));
		// button5 opens the settings panel that tap searches.
		click(home, R.id.button5);
	}

	/** 点设置面板里的一项（首页里也有同名 id，只在面板里找） */
	private void tap(int id) {
		View v = home.findViewById(R.id.setting_back);
		while (!(v instanceof RalrebexSettingView)) {
			v = (View) v.getParent();
		}
		// performClick returns true only when a click listener is set, so an entry with no handler
		// fails here instead of passing silently.
		assertTrue(v.findViewById(id).performClick());
		// Idling the main looper runs whatever the click posted before the caller looks for a
		// started screen or dialog.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** 设置面板里的一项要打开的界面 */
	private Intent entry(int id, Class<?> c) {
		tap(id);
		Intent next = nextStarted();
		// Only the class name is compared, so extras on the intent are left for the launched
		// screen to read.
		assertEquals(c.getName(), next.getComponent().getClassName());
		return next;
	}

	/** 第三方授权：caller 的按钮打开 RalrebexWeiboActivity；取替身登录页的 ralrebex:// 链接，像 WebView 那样交给它的 WebViewClient */
	private void authorize(Activity caller, int button) throws Exception {
		RalrebexWeiboActivity w = forResult(caller, button, RalrebexWeiboActivity.class);
		WebView web = w.findViewById(R.id.webview_webview);
		String page;
		// The stub login page is fetched over HTTP from the URL the WebView last loaded, because
		// the shadow WebView renders nothing.
		try (InputStream in = new URL(shadowOf(web).getLastLoadedUrl()).openStream()) {
			page = new String(in.readAllBytes(), UTF_8);
		}
		Matcher m = Pattern.compile("href=\"(ralrebex://[^\"]+)\"").matcher(page);
		assertTrue(page, m.find());
		// Passing the link to onPageStarted is how the screen sees the redirect, as a real WebView
		// would report it on navigation.
		shadowOf(web).getWebViewClient().onPageStarted(web, m.group(1), null);
		deliver(w);
	}

	/** 帐号管理 → 个人资料，等资料取回 */
	private Intent toProfile() {
		// RelativeLayout03 on the account screen opens the profile; the intent is returned so a
		// test can open the profile again with the same extras.
		click(launch(RalrebexSettingAccount.class, entry(R.id.Button01, RalrebexSettingAccount.class)), R.id.RelativeLayout03);
		return nextStarted();
	}

	private RalrebexPersonActivity profile(Intent i) {
		RalrebexPersonActivity p = launch(RalrebexPersonActivity.class, i);
		// The id field ends with uid only after the profile has been fetched, so this wait keeps
		// tests from typing into a form that is later overwritten.
		waitUntil("the profile", () -> text(p, R.id.txt_id).endsWith(uid));
		return p;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** 界面上的全部文字 */
	private static String texts(View v) {
		// Walks the tree depth first, adding each TextView's text (buttons included) and
		// descending into each ViewGroup; other views add nothing.
		StringBuilder sb = new StringBuilder(v instanceof TextView ? ((TextView) v).getText() : "");
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			sb.append(texts(((ViewGroup) v).getChildAt(i)));
		}
		return sb.toString();
	}

	private String str(int id) {
		return app.getString(id);
	}

	/** 点按钮，打开它为结果要开的界面 */
	private <T extends Activity> T forResult(Activity from, int id, Class<T> c) {
		click(from, id);
		Intent req = nextStarted();
		T t = launch(c, req);
		results.put(t, new Object[] { from, req });
		return t;
	}

	/** 那个界面完成后，把结果交回打开它的界面 */
	private void deliver(Activity t) {
		Object[] r = results.get(t);
		assertTrue(t.isFinishing());
		// Needs the screen to have been opened by forResult; the result code and intent are read
		// from the finished screen, not assumed.
		shadowOf((Activity) r[0]).receiveResult((Intent) r[1], shadowOf(t).getResultCode(), shadowOf(t).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void ok(AlertDialog d) {
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void settingsViewOpensEachEntry() throws Exception {
		home(false);
		Object[][] entries = { { R.id.Button01, RalrebexSettingAccount.class }, { R.id.Button02, RalrebexSettingAppSetting.class },
				{ R.id.app_offer, SettingAppOfferActivity.class }, { R.id.Button06, RalrebexSettingAboutActivity.class },
				{ R.id.Button10, RalrebexSettingPrivacyagreementActivity.class }, { R.id.Button11, RalrebexUserHelpActivity.class } };
		for (Object[] e : entries) {
			entry((Integer) e[0], (Class<?>) e[1]);
		}
		tap(R.id.Button09);
		// The feedback entry shows a dialog inside the same window rather than starting a screen.
		assertTrue(ShadowDialog.getLatestDialog() instanceof RalrebexSettingFeedDialog && ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void accountShowsNameAndBindsEachThirdPartyAccount() throws Exception {
		home(false);
		RalrebexSettingAccount a = launch(RalrebexSettingAccount.class, entry(R.id.Button01, RalrebexSettingAccount.class));
		// TextView06 shows the signed-in user's id.
		assertEquals(uid, text(a, R.id.TextView06));
		// buttons, labels and keys are parallel: index i binds one third-party account, shows its
		// state in labels[i] and stores its token under keys[i] on the server.
		int[] buttons = { R.id.RelativeLayout04, R.id.RelativeLayout05, R.id.btn_xiaonei, R.id.btn_qq };
		int[] labels = { R.id.btnsina, R.id.btntencen, R.id.txt_xiaonei, R.id.txt_qq };
		String[] keys = { "sweibo_token", "qweibo_token", "rweibo_token", "qzweibo_token" };
		for (int i = 0; i < 4; i++) {
			int label = labels[i];
			authorize(a, buttons[i]);
			waitUntil("bound " + keys[i], () -> str(R.string.ralrebex_setting_account_okbind).equals(text(a, label)));
			// Once bound, the row stops taking clicks, so the same account cannot be bound twice.
			assertFalse(a.findViewById(buttons[i]).isClickable());
			assertFalse("".equals(StubServer.user(uid).get(keys[i])));
		}
		// A fresh account screen with a bare intent must still show all four as bound, so the
		// state outlives the screen that set it.
		RalrebexSettingAccount again = launch(RalrebexSettingAccount.class, new Intent(app, RalrebexSettingAccount.class));
		for (int label : labels) {
			assertEquals(str(R.string.ralrebex_setting_account_okbind), text(again, label));
		}
	}

	@Test
	public void profileEditsAreSavedAndShownOnReopen() throws Exception {
		home(false);
		Intent open = toProfile();
		RalrebexPersonActivity p = profile(open);
		type(p, R.id.etxt_name, "读报人");
		type(p, R.id.txt_gongzuo, "晨报社");
		type(p, R.id.txt_school, "第一中学");
		click(p, R.id.RelativeLayoutx);
		// Item 1 of the sex list is saved as "-1" on the server and shown as the second label when
		// the profile is reopened.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		click(p, R.id.RelativeLayout4);
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months start at zero, so month 4 is saved as May: "1990-5-6".
		date.updateDate(1990, 4, 6);
		ok(date);
		click(p, R.id.RelativeLayout6);
		AlertDialog city = ShadowAlertDialog.getLatestAlertDialog();
		((Spinner) city.findViewById(R.id.spinner1)).setSelection(1);
		// Idling between the two spinners lets callbacks from the province choice run before the
		// city is picked; item 1 of each gives the pair checked below.
		shadowOf(Looper.getMainLooper()).idle();
		((Spinner) city.findViewById(R.id.spinner2)).setSelection(1);
		shadowOf(Looper.getMainLooper()).idle();
		ok(city);
		RalrebexPersonGexingActivity g = forResult(p, R.id.RelativeLayout1, RalrebexPersonGexingActivity.class);
		type(g, R.id.EditText01, "每天读一点");
		click(g, R.id.ImageView01);
		deliver(g);
		click(p, R.id.btnnext);
		waitForToast(str(R.string.ralrebex_baocun_success));
		// A successful save closes the profile screen.
		assertTrue(p.isFinishing());
		Map<String, Object> u = StubServer.user(uid);
		assertEquals("读报人 晨报社 第一中学 -1 1990-5-6 浙江 杭州 每天读一点", u.get("nick_name") + " " + u.get("company") + " " + u.get("school") + " "
				+ u.get("sex") + " " + u.get("birthday") + " " + u.get("province") + " " + u.get("city") + " " + u.get("autograph"));
		User row = DbTools.getFaceUser(app);
		// The local user row keeps the province in address, the city and the signature, so they
		// show without a new fetch.
		assertEquals("浙江 杭州 每天读一点", row.getAddress() + " " + row.getCity() + " " + row.getAuto());
		RalrebexPersonActivity again = profile(open);
		assertEquals("读报人 晨报社 第一中学 女 1990-5-6 浙江 杭州 每天读一点", text(again, R.id.etxt_name) + " " + text(again, R.id.txt_gongzuo) + " "
				+ text(again, R.id.txt_school) + " " + text(again, R.id.txt_sex) + " " + text(again, R.id.txt_birth) + " "
				+ text(again, R.id.txt_suozaidi) + " " + text(again, R.id.txt_gexing));
	}

	@Test
	public void bindPhoneByCodeThenEmail() throws Exception {
		home(true);
		RalrebexPersonActivity p = profile(toProfile());
		// Builds an eleven-digit number: "13" and a value from 100000000 to 999999999; e.g. a
		// remainder of 23456789 gives 13123456789.
		String phone = "13" + (100000000 + System.nanoTime() % 900000000), mail = "bind" + System.nanoTime() + "@reader.example";
		RalrebexPersonPhoneActivity ph = forResult(p, R.id.RelativeLayout2, RalrebexPersonPhoneActivity.class);
		type(ph, R.id.etxt_phone, phone);
		click(ph, R.id.btnyanzheng);
		waitForToast(str(R.string.phone_yanzheng_ok));
		// Asking for a code must not change the phone on the in-memory user or in the local row.
		assertFalse("a code alone binds nothing", phone.equals(CommondVar.user.getPhone()) || phone.equals(DbTools.getFaceUser(app).getPhone()));
		// The code is read from the stub's last message to that number, keeping only its digits.
		type(ph, R.id.EditText01, StubServer.lastMessage(phone).replaceAll("\\D", ""));
		click(ph, R.id.ImageView02);
		waitForToast(str(R.string.ralrebex_bind_ok));
		deliver(ph);
		assertEquals(phone, text(p, R.id.txt_phone));
		assertEquals(phone, DbTools.getFaceUser(app).getPhone());
		RalrebexPersonEmailActivity em = forResult(p, R.id.RelativeLayout3, RalrebexPersonEmailActivity.class);
		type(em, R.id.EditText01, mail);
		// Clears earlier toasts so the count below covers only the email binding.
		ShadowToast.reset();
		click(em, R.id.ImageView02);
		waitForToast(str(R.string.ralrebex_bind_ok));
		// The extra wait and idle give any second reply time to show its toast before the count is
		// checked.
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("one request, one reply", 1, ShadowToast.shownToastCount());
		deliver(em);
		assertEquals(mail, text(p, R.id.txt_email));
		// Both bindings reach the server under "mobile" and "email".
		assertEquals(phone + " " + mail, StubServer.user(uid).get("mobile") + " " + StubServer.user(uid).get("email"));
	}

	@Test
	public void changePasswordKeepsTheNewOne() throws Exception {
		home(false);
		RalrebexPersonActivity p = profile(toProfile());
		RalrebexPersonPsActivity ps = forResult(p, R.id.RelativeLayout8, RalrebexPersonPsActivity.class);
		type(ps, R.id.EditText01, "abc123");
		type(ps, R.id.EditText02, "xyz789");
		type(ps, R.id.EditText03, "xyz789");
		click(ps, R.id.ImageView02);
		waitForToast(str(R.string.ralrebex_person_psok));
		deliver(ps);
		assertEquals("xyz789", StubServer.user(uid).get("password"));
		// After a change the saved password preference is emptied and the in-memory user has none.
		assertEquals("", Store.getPreference(app, "UserPassword"));
		assertNull(CommondVar.user.getPassword());
		// A second change that must accept xyz789 as the old password proves the screen checks
		// against the new one, not the launch value.
		ps = forResult(p, R.id.RelativeLayout8, RalrebexPersonPsActivity.class);
		type(ps, R.id.EditText01, "xyz789");
		type(ps, R.id.EditText02, "xyz790");
		type(ps, R.id.EditText03, "xyz790");
		ShadowToast.reset();
		click(ps, R.id.ImageView02);
		waitForToast(str(R.string.ralrebex_person_psok));
		deliver(ps);
		assertEquals("xyz790", StubServer.user(uid).get("password"));
		RalrebexLoginActivity login = launch(RalrebexLoginActivity.class);
		type(login, R.id.EditText01, email);
		type(login, R.id.EditText02, "xyz790");
		click(login, R.id.Button02);
		// Logging in with the registration email and the latest password only passes if the next
		// screen starts.
		nextStarted(); // 登录成功才往下一页走
	}

	@Test
	public void appSettingsChangeSizesPicturesRefreshBrightnessAndCache() throws Exception {
		home(false);
		// Built through a controller so the screen can later be paused and resumed to reload its
		// labels.
		ActivityController<RalrebexSettingAppSetting> c = Robolectric.buildActivity(RalrebexSettingAppSetting.class,
				entry(R.id.Button02, RalrebexSettingAppSetting.class)).setup();
		RalrebexSettingAppSetting s = c.get();
		// Before any choice the picture size label shows the "l" option.
		assertEquals(str(R.string.ralrebex_setting_appsetting_picsize_l), text(s, R.id.picsizetext));
		// Each pair is the setting row to open and the option to pick on the choice screen;
		// ImageButton01 then confirms it.
		int[][] picks = { { R.id.charsize, R.id.button03 }, { R.id.picsize, R.id.button01 } };
		for (int[] pick : picks) {
			RalrebexSettingChoiceActivity ch = forResult(s, pick[0], RalrebexSettingChoiceActivity.class);
			click(ch, pick[1]);
			click(ch, R.id.ImageButton01);
			deliver(ch);
		}
		// The picks are recorded on the server as setting "1" = 2 and setting "2" = 0.
		waitUntil("the sizes sent", () -> "2 0".equals(setting("1") + " " + setting("2")));
		c.pause().resume();
		assertEquals(str(R.string.ralrebex_setting_appsetting_charsize_m) + " " + str(R.string.ralrebex_setting_appsetting_picsize_h),
				text(s, R.id.charsizetext) + " " + text(s, R.id.picsizetext));
		// Picture size 0 makes list pictures use quality 80.
		assertTrue(Tools.getPicUrl(s, "http://img.feedservice.example/img/p1.png", Tools.RALREBEX_IMAGE_POSITION_LIST).contains("&q=80&"));
		s.findViewById(R.id.checkbox_changepic).performClick();
		assertTrue(Store.getPreferenceBoolean(s, "user_setting_nopic"));
		// The Wi-Fi refresh box starts checked, and the click below sets its preference to true.
		assertTrue(((CheckBox) s.findViewById(R.id.checkbox_wifirefresh)).isChecked());
		s.findViewById(R.id.checkbox_wifirefresh).performClick();
		assertTrue(Store.getPreferenceBoolean(s, "user_setting_wifi_refresh"));
		click(s, R.id.btn_brightless_change);
		AlertDialog light = ShadowAlertDialog.getLatestAlertDialog();
		((SeekBar) light.findViewById(R.id.seekBar1)).setProgress(4);
		ok(light);
		// Brightness progress 4 is stored as "10".
		assertEquals("10", Store.getPreference(s, "user_setting_screen_light"));
		// Resources must be cached from earlier loading for the clear to have something to remove.
		assertTrue(cached() > 0);
		click(s, R.id.clearcach);
		waitForToast(str(R.string.ralrebex_clearcach_ok));
		assertEquals(0, cached());
	}

	/** 替身服务器记下的用户设置 */
	private Object setting(String key) {
		// Reads the "settings" map in the stub's record for this user.
		return ((Map<?, ?>) StubServer.record(uid).get("settings")).get(key);
	}

	private int cached() {
		// Counts the rows of the reader resources table through the content resolver;
		// try-with-resources closes the cursor.
		try (Cursor cur = app.getContentResolver().query(RalrebexDBTable.ReaderResourcesTable.CONTENT_URI, null, null, null, null)) {
			return cur.getCount();
		}
	}

	@Test
	public void privacySwitchesAreSentAndKept() throws Exception {
		home(false);
		RalrebexSettingPrivacyActivity pr = launch(RalrebexSettingPrivacyActivity.class);
		int[] buttons = { R.id.button01, R.id.button02, R.id.button03 }, boxes = { R.id.checkbox1, R.id.checkbox2, R.id.checkbox3 };
		for (int i = 0; i < 3; i++) {
			// Switches 1 to 3 map to user settings 13 to 15.
			String key = String.valueOf(13 + i);
			// Each switch starts on; a click turns it off and the setting becomes "1" both locally
			// and on the server.
			assertTrue(((CheckBox) pr.findViewById(boxes[i])).isChecked());
			click(pr, buttons[i]);
			assertFalse(((CheckBox) pr.findViewById(boxes[i])).isChecked());
			waitUntil("setting " + key, () -> "1".equals(Store.getUserSetting(app, key)));
			assertEquals("1", setting(key));
		}
		// A fresh privacy screen reads the switches back as off.
		RalrebexSettingPrivacyActivity again = launch(RalrebexSettingPrivacyActivity.class);
		for (int box : boxes) {
			assertFalse(((CheckBox) again.findViewById(box)).isChecked());
		}
	}

	@Test
	public void aboutShowsVersionChecksUpdatesAndFollows() throws Exception {
		home(false);
		RalrebexSettingAboutActivity a = launch(RalrebexSettingAboutActivity.class, entry(R.id.Button06, RalrebexSettingAboutActivity.class));
		assertEquals("1.0", text(a, R.id.text2));
		click(a, R.id.button1);
		// With the stub reporting 1.0, the check reports no update.
		waitForToast("已是最新版本");
		// The stub now offers 1.1, so the check shows the update dialog with the stub's notes;
		// finally restores 1.0 for the following tests.
		StubServer.setVersion("1.1", "1.0");
		try {
			click(a, R.id.button1);
			waitUntil("the update dialog", () -> "新版本：阅读更流畅，修复若干问题。".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
		} finally {
			StubServer.setVersion("1.0", "1.0");
		}
		// Following needs a sina sign-in first, so the tap goes through the authorization screen.
		authorize(a, R.id.button2);
		waitForToast(str(R.string.ralrebex_followkuyun));
		assertEquals(List.of("1"), StubServer.user(uid).get("follows"));
		assertFalse("".equals(StubServer.user(uid).get("sweibo_token")));
		ShadowToast.reset();
		click(a, R.id.button2);
		waitForToast(str(R.string.ralrebex_followkuyun));
		// With a token stored, a second follow succeeds without opening authorization again.
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void feedbackIsSentAndEmptyTextRefused() throws Exception {
		home(false);
		tap(R.id.Button09);
		RalrebexSettingFeedDialog d = (RalrebexSettingFeedDialog) ShadowDialog.getLatestDialog();
		((TextView) d.findViewById(R.id.edittext)).setText("   ");
		// Text of spaces alone counts as empty and is refused with a toast, nothing sent.
		d.findViewById(R.id.btnright).performClick();
		assertEquals(str(R.string.ralrebex_input_none), toast());
		((TextView) d.findViewById(R.id.edittext)).setText("希望多些科技新闻");
		d.findViewById(R.id.btnright).performClick();
		waitForToast(str(R.string.ralrebex_send_ok));
		assertFalse(d.isShowing());
		// The newest advice entry on the stub carries the sender's id and the text.
		Map<String, String> last = StubServer.advice().get(StubServer.advice().size() - 1);
		assertEquals(uid + " 希望多些科技新闻", last.get("who") + " " + last.get("content"));
	}

	@Test
	public void recommendSharesAndRateOpensTheMarket() throws Exception {
		home(false);
		tap(R.id.Button07);
		Intent share = nextStarted();
		assertEquals(Intent.ACTION_CHOOSER, share.getAction());
		// The chooser wraps a send intent whose subject and text are checked here.
		Intent send = share.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND + " 邀请你使用悦享阅读", send.getAction() + " " + send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("http://www.reader.example"));
		tap(R.id.Button08);
		Intent rate = nextStarted();
		// The rate entry opens the market details page for this app's package.
		assertEquals(Intent.ACTION_VIEW + " market://details?id=" + app.getPackageName(), rate.getAction() + " " + rate.getDataString());
	}

	@Test
	public void partnerAppsListedAndOpened() throws Exception {
		home(false);
		SettingAppOfferActivity o = launch(SettingAppOfferActivity.class, entry(R.id.app_offer, SettingAppOfferActivity.class));
		ListView list = o.findViewById(R.id.setting_offer_list);
		// The partner list loads asynchronously, so the wait holds until the adapter reports both
		// entries.
		waitUntil("the partner apps", () -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		// populateItems creates the row views so child 1 can be read.
		shadowOf(list).populateItems();
		assertEquals("记账本", ((TextView) list.getChildAt(1).findViewById(R.id.offer_item_name)).getText().toString());
		shadowOf(list).performItemClick(1);
		Intent view = nextStarted();
		// Row 1's http link and row 0's https link each open as a view intent with that URL.
		assertEquals(Intent.ACTION_VIEW + " http://www.reader.example/apps/ledger", view.getAction() + " " + view.getDataString());
		shadowOf(list).performItemClick(0);
		assertEquals("https://www.reader.example/apps/weather", nextStarted().getDataString());
	}

	@Test
	public void privacyAgreementAndGuideAgain() throws Exception {
		home(false);
		RalrebexSettingPrivacyagreementActivity pa = launch(RalrebexSettingPrivacyagreementActivity.class,
				entry(R.id.Button10, RalrebexSettingPrivacyagreementActivity.class));
		assertTrue(texts(pa.getWindow().getDecorView()).contains("尊重并保护每一位用户的隐私"));
		click(pa, R.id.ImageButton01);
		assertTrue(pa.isFinishing());
		RalrebexUserHelpActivity guide = launch(RalrebexUserHelpActivity.class, entry(R.id.Button11, RalrebexUserHelpActivity.class));
		// Opening the guide sets the "is_read_new_required" preference to "1".
		waitUntil("the guide read", () -> "1".equals(Store.getPreference(app, "is_read_new_required")));
		PagedView pages = guide.findViewById(R.id.pageview);
		// scrollToPage(3) moves to the fourth page, where a tap on child 0 closes the guide
		// without starting any screen.
		pages.scrollToPage(3);
		pages.getChildAt(0).performClick();
		assertTrue(guide.isFinishing());
		assertNull(shadowOf(app).getNextStartedActivity());
		// The guide-read flag also reaches the server.
		assertEquals("1", StubServer.user(uid).get("is_read_new_required"));
	}
}
