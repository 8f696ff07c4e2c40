/*
 * Drives the app's entry screens under Robolectric against StubServer: the launcher, guest entry,
 * mail and phone sign-up, Sina sign-in, password recovery, the guide pages and log-out, followed
 * by input checks and server refusals. Each test seeds shared preferences and the static
 * CommondVar user, launches a screen, acts on its views and takes the next started intent as the
 * screen that comes next. It then asserts both the preferences the app wrote and the records
 * StubServer holds. Mail addresses and phone numbers are built from System.nanoTime so each test
 * works on fresh server accounts.
 */
package com.ralrebex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.SlidingDrawer;

import com.ralrebex.activity.MainPageActivity;
import com.ralrebex.activity.R;
import com.ralrebex.activity.RalrebexFindPsActivity;
import com.ralrebex.activity.RalrebexFindPsEmailActivity;
import com.ralrebex.activity.RalrebexFindPsPhoneActivity;
import com.ralrebex.activity.RalrebexLoginActivity;
import com.ralrebex.activity.RalrebexLoginWeiboActivity;
import com.ralrebex.activity.RalrebexMainActivity;
import com.ralrebex.activity.RalrebexMainLoginActivity;
import com.ralrebex.activity.RalrebexRegistActivity;
import com.ralrebex.activity.RalrebexRegistPhoneActivity;
import com.ralrebex.activity.RalrebexStartActivity;
import com.ralrebex.activity.RalrebexSubActivity;
import com.ralrebex.activity.RalrebexWeiboActivity;
import com.ralrebex.object.Channel;
import com.ralrebex.object.User;
import com.ralrebex.override.HorizontalPager;
import com.ralrebex.override.PagedView;
import com.ralrebex.override.PicBar;
import com.ralrebex.setting.RalrebexSettingAccount;
import com.ralrebex.setting.RalrebexUserHelpActivity;
import com.ralrebex.sql.DbTools;
import com.ralrebex.tools.CommondVar;
import com.ralrebex.tools.Store;
import com.ralrebex.tools.Tools;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** issue 4: getting in and out (launcher, guest, login, registration, third-party login, recovery, guide, log out). */
public class GettingInTest extends AppTestBase {

	/**
	 * Password that passes the sign-up checks; inputChecksShowTheirTextsAndSendNothing shows
	 * "abc_1234" and "abc12" being refused with user_error_ps.
	 */
	private static final String PS = "abc12345";

	/**
	 * Runs after every test because two tests change the server version; a later launch of
	 * RalrebexStartActivity would otherwise meet an update dialog or a forced update.
	 */
	@After
	public void resetVersion() {
		StubServer.setVersion("1.0", "1.0");
	}

	// ---------------------------------------------------------------- jobs

	@Test
	public void startAsksAboutPicturesOffersUpdateSyncsAndOpensSavedScreen() throws Exception {
		// Mobile data connected and Wi-Fi down: under these conditions the start screen is
		// expected to ask the no-picture question first.
		onMobileData();
		// An optional update: the start screen offers a dialog instead of opening the browser at
		// once, as "2.0", "1.5" does in startVersionBranches.
		StubServer.setVersion("1.1", "1.0");
		// A logged-in user (UseLogin "1") who has chosen channels and read the guide, so the start
		// screen should end on MainPageActivity.
		Store.setPreference(app, "UseLogin", "1");
		Store.setPreference(app, "UserID", "10");
		Store.setPreference(app, "is_selected_channel", "1");
		Store.setPreference(app, "is_read_new_required", "1");
		// An empty channel file, so the test can later see the sync refill it with three channels.
		app.openFileOutput("sys_ralrebex_channel.txt", 0).close();
		RalrebexStartActivity start = launch(RalrebexStartActivity.class);

		// The no-picture question must be the first dialog shown.
		AlertDialog noPic = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.nopic_message), shadowOf(noPic).getMessage().toString());
		((CheckBox) noPic.findViewById(R.id.checkbox_nopic)).setChecked(true);
		press(noPic, DialogInterface.BUTTON_NEGATIVE);
		assertTrue(Store.getPreferenceBoolean(app, "user_setting_notif"));
		assertTrue(Store.getPreferenceBoolean(app, "user_setting_nopic"));

		// The update dialog only appears once the version check answers, so the test waits for a
		// latest dialog other than the no-picture one.
		waitUntil("the update dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != noPic);
		AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("更新信息", shadowOf(update).getTitle().toString());
		assertEquals("新版本：阅读更流畅，修复若干问题。", shadowOf(update).getMessage().toString());
		// Declining the update lets the start screen go on to the saved destination.
		press(update, DialogInterface.BUTTON_NEGATIVE);

		assertEquals(MainPageActivity.class.getName(), nextStarted().getComponent().getClassName());
		// The channel sync stamps sys_channel_time and replaces the empty file with the three
		// channels from StubServer.
		assertFalse(Store.getPreference(app, "sys_channel_time").isEmpty());
		List<?> sys = (List<?>) Store.getDataFromFile(start, "sys_ralrebex_channel.txt");
		assertEquals(3, sys.size());
	}

	@Test
	public void guestEntersWithDefaultChannels() throws Exception {
		// No saved user: the welcome screen gives CommondVar.user the default channels SS01, SS03
		// and SS04.
		asLauncherLeftIt();
		RalrebexMainActivity welcome = launch(RalrebexMainActivity.class);
		assertEquals(Arrays.asList("SS01", "SS03", "SS04"), ids(CommondVar.user.getUserChannels()));
		// Button04 enters as a guest: the guide opens with type true, UseLogin becomes "2" and
		// is_selected_channel "1".
		click(welcome, R.id.Button04);
		Intent next = nextStarted();
		assertEquals(RalrebexUserHelpActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(next.getBooleanExtra("type", false));
		String id = Store.getPreference(app, "UserID");
		assertEquals("2", Store.getPreference(app, "UseLogin"));
		assertEquals("1", Store.getPreference(app, "is_selected_channel"));
		// The guest account exists on StubServer with the same default channels and the IMEI
		// asLauncherLeftIt stored.
		assertEquals(Arrays.asList("SS01", "SS03", "SS04"), StubServer.user(id).get("channels"));
		assertEquals(CommondVar.imei, StubServer.user(id).get("imei"));
	}

	@Test
	public void whyPagesTurnInTheDrawer() throws Exception {
		asLauncherLeftIt();
		RalrebexMainActivity welcome = launch(RalrebexMainActivity.class);
		SlidingDrawer drawer = welcome.findViewById(R.id.slidingdrawer);
		// The drawer has to be open before the pager inside it can be swiped.
		drawer.getHandle().performClick();
		waitUntil("the drawer to open", drawer::isOpened);
		HorizontalPager pager = welcome.findViewById(R.id.pager);
		swipe(pager, true);
		// One swipe scrolls the pager by exactly its width and moves the PicBar marker from 0 to
		// 1.
		assertEquals(pager.getWidth(), pager.getScrollX());
		assertEquals(1, field(welcome.findViewById(R.id.picBar), "mPosition"));
	}

	@Test
	public void loginFetchesChannelsAndOpensHome() throws Exception {
		String mail = mail();
		String id = registerByMail(mail);
		// The server account is given SS02 and SS03 instead of the defaults, so the login can be
		// seen to load the user's own channels; marking the guide read lets login go straight
		// home.
		post("user", "userChannel", "cmd", "batch_deal", "channel_id", "SS02,SS03", "user_id", id);
		post("user", "user", "cmd", "read_new_required", "user_id", id);
		asLauncherLeftIt();
		RalrebexLoginActivity login = launch(RalrebexLoginActivity.class);
		type(login, R.id.EditText01, mail);
		type(login, R.id.EditText02, PS);
		click(login, R.id.Button02);
		Intent next = nextStarted();
		assertEquals(MainPageActivity.class.getName(), next.getComponent().getClassName());
		// The default -1 makes a missing intent_from extra fail the check instead of passing as 0.
		assertEquals(0, next.getIntExtra("intent_from", -1));
		assertEquals("1", Store.getPreference(app, "UseLogin"));
		assertEquals(id, Store.getPreference(app, "UserID"));
		assertEquals(Arrays.asList("SS02", "SS03"), ids(CommondVar.user.getUserChannels()));
		// The logged-in user is also written to the local database through DbTools.
		assertEquals(id, DbTools.getFaceUser(app).getUser_id());
	}

	@Test
	public void registerByMail() throws Exception {
		asLauncherLeftIt();
		String mail = "first-" + mail();
		RalrebexRegistActivity regist = launch(RalrebexRegistActivity.class);
		type(regist, R.id.txt_email, mail);
		type(regist, R.id.txt_ps, PS);
		type(regist, R.id.txt_psagain, PS);
		click(regist, R.id.btnok);
		// A new account goes on to the channel picker.
		assertPicker(nextStarted());
		Map<String, Object> u = StubServer.user(mail);
		assertEquals(PS, u.get("password"));
		assertEquals("1", Store.getPreference(app, "UseLogin"));
		assertEquals(u.get("user_id"), Store.getPreference(app, "UserID"));
		// The password lives only on the server: preferences keep an empty UserPassword and the
		// local user row has no password.
		assertEquals("", Store.getPreference(app, "UserPassword"));
		assertNull(DbTools.getFaceUser(app).getPassword());
	}

	@Test
	public void registerByPhone() throws Exception {
		asLauncherLeftIt();
		RalrebexRegistActivity regist = launch(RalrebexRegistActivity.class);
		// btnphone only starts the phone screen; the test launches that screen with the intent it
		// started.
		click(regist, R.id.btnphone);
		RalrebexRegistPhoneActivity screen = launch(RalrebexRegistPhoneActivity.class, nextStarted());
		String phone = phone();
		type(screen, R.id.etxt_phone, phone);
		// Requesting a code shows phone_yanzheng_ok, after which the code is read back from the
		// message StubServer recorded for the phone.
		click(screen, R.id.btnyanzheng);
		waitForToast(app.getString(R.string.phone_yanzheng_ok));
		assertNull("the phone is the user's only once registered", CommondVar.user.getPhone());
		type(screen, R.id.etxt_yanzheng, code(phone));
		type(screen, R.id.etxt_ps, PS);
		type(screen, R.id.etxt_psagain, PS);
		click(screen, R.id.btnok);
		assertPicker(nextStarted());
		// The phone screen hands result code 200 back to the screen that started it.
		assertEquals(200, shadowOf(screen).getResultCode());
		Map<String, Object> u = StubServer.user(phone);
		assertEquals(PS, u.get("password"));
		assertEquals(u.get("user_id"), Store.getPreference(app, "UserID"));
		assertEquals("", Store.getPreference(app, "UserPassword"));
		assertNull(DbTools.getFaceUser(app).getPassword());
	}

	@Test
	public void loginWithSina() throws Exception {
		asLauncherLeftIt();
		RalrebexLoginWeiboActivity screen = launch(RalrebexLoginWeiboActivity.class);
		// Button01 starts RalrebexWeiboActivity, whose WebView loads the Sina sign-in page.
		click(screen, R.id.Button01);
		Intent toWeibo = nextStarted();
		RalrebexWeiboActivity weibo = launch(RalrebexWeiboActivity.class, toWeibo);
		WebView web = weibo.findViewById(R.id.webview_webview);
		String link = signIn(shadowOf(web).getLastLoadedUrl());
		shadowOf(web).getWebViewClient().onPageStarted(web, link, null);
		assertTrue(weibo.isFinishing());
		// Robolectric does not carry results between activities on its own, so the weibo screen's
		// result code and intent are handed to the sign-in screen by hand.
		shadowOf(screen).receiveResult(toWeibo, shadowOf(weibo).getResultCode(), shadowOf(weibo).getResultIntent());
		assertPicker(nextStarted());
		String id = Store.getPreference(app, "UserID");
		// UseLogin "3" is expected after the Sina sign-in, and the token from the link ends up on
		// the server account.
		assertEquals("3", Store.getPreference(app, "UseLogin"));
		assertEquals(token(link), StubServer.user(id).get("sweibo_token"));
	}

	@Test
	public void guestBindsAnAccountFromTheGate() throws Exception {
		asLauncherLeftIt();
		RalrebexMainActivity welcome = launch(RalrebexMainActivity.class);
		// Enter as a guest first and discard the guide intent; the guest id is kept for
		// comparison.
		click(welcome, R.id.Button04);
		nextStarted();
		String guest = Store.getPreference(app, "UserID");
		// Tools.testUser returns false for the guest and starts the gate screen that is launched
		// next.
		assertFalse(Tools.testUser(welcome));
		RalrebexMainLoginActivity gate = launch(RalrebexMainLoginActivity.class, nextStarted());
		click(gate, R.id.Button02);
		Intent toRegist = nextStarted();
		// A sign-up started from the gate carries binduser 1.
		assertEquals(1, toRegist.getIntExtra("binduser", 0));
		RalrebexRegistActivity regist = launch(RalrebexRegistActivity.class, toRegist);
		String mail = mail();
		type(regist, R.id.txt_email, mail);
		type(regist, R.id.txt_ps, PS);
		type(regist, R.id.txt_psagain, PS);
		click(regist, R.id.btnok);
		Intent next = nextStarted();
		assertEquals(MainPageActivity.class.getName(), next.getComponent().getClassName());
		// Binding gives the new mail account the guest's user_id and keeps the guest's default
		// channels, and it opens home instead of the picker.
		assertEquals(guest, StubServer.user(mail).get("user_id"));
		assertEquals(Arrays.asList("SS01", "SS03", "SS04"), ids(CommondVar.user.getUserChannels()));
		assertEquals("1", Store.getPreference(app, "UseLogin"));
		assertEquals(guest, Store.getPreference(app, "UserID"));
	}

	@Test
	public void recoverPasswordByMailThenLogIn() throws Exception {
		String mail = mail();
		registerByMail(mail);
		asLauncherLeftIt();
		RalrebexLoginActivity login = launch(RalrebexLoginActivity.class);
		click(login, R.id.btnfindps);
		RalrebexFindPsActivity find = launch(RalrebexFindPsActivity.class, nextStarted());
		click(find, R.id.Button01);
		RalrebexFindPsEmailActivity byMail = launch(RalrebexFindPsEmailActivity.class, nextStarted());
		type(byMail, R.id.EditText01, mail);
		click(byMail, R.id.btnok);
		// After the success toast the mail screen starts the login screen; the new password is the
		// last message sent to the mail, with its fixed leading text removed.
		waitForToast(app.getString(R.string.ralrebex_findps_ok));
		login = launch(RalrebexLoginActivity.class, nextStarted());
		String newPs = StubServer.lastMessage(mail).replace("您的新密码是", "");
		type(login, R.id.EditText01, mail);
		type(login, R.id.EditText02, newPs);
		click(login, R.id.Button02);
		assertPicker(nextStarted());
		assertEquals("", Store.getPreference(app, "UserPassword"));
		assertNull(DbTools.getFaceUser(app).getPassword());
	}

	@Test
	public void recoverPasswordByPhoneLogsIn() throws Exception {
		String phone = phone();
		// The account is made directly through the protocol: request a code, then register with
		// that code.
		post("user", "user", "cmd", "verify_code", "phone", phone);
		post("user", "user", "cmd", "register", "register_type", "phone", "phone", phone, "password", PS, "verify_code", code(phone));
		asLauncherLeftIt();
		RalrebexFindPsActivity find = launch(RalrebexFindPsActivity.class);
		click(find, R.id.Button02);
		RalrebexFindPsPhoneActivity screen = launch(RalrebexFindPsPhoneActivity.class, nextStarted());
		type(screen, R.id.etxt_phone, phone);
		click(screen, R.id.btnyanzheng);
		waitForToast(app.getString(R.string.phone_yanzheng_ok));
		type(screen, R.id.etxt_yanzheng, code(phone));
		type(screen, R.id.etxt_ps, "new54321");
		click(screen, R.id.btnok);
		assertPicker(nextStarted());
		// The new password replaces the old one on the server and the user comes out logged in as
		// that account.
		assertEquals("new54321", StubServer.user(phone).get("password"));
		assertEquals("1", Store.getPreference(app, "UseLogin"));
		assertEquals(StubServer.user(phone).get("user_id"), Store.getPreference(app, "UserID"));
	}

	@Test
	public void guidePagesThenHome() throws Exception {
		String id = registerByMail(mail());
		asLauncherLeftIt();
		// The guide marks itself read for CommondVar.user's id on the server, so the id must be
		// set before launch.
		CommondVar.user.setUser_id(id);
		Intent in = new Intent(app, RalrebexUserHelpActivity.class).putExtra("type", true);
		RalrebexUserHelpActivity guide = launch(RalrebexUserHelpActivity.class, in);
		waitUntil("the guide to be marked read", () -> "1".equals(Store.getPreference(app, "is_read_new_required")));
		assertEquals("1", StubServer.user(id).get("is_read_new_required"));
		PagedView pages = guide.findViewById(R.id.pageview);
		PicBar bar = guide.findViewById(R.id.picbar);
		// Three swipes reach pages 1, 2 and 3 with the PicBar marker in step; the guide stays open
		// on the last page.
		for (int page = 1; page <= 3; page++) {
			swipe(pages, true);
			assertEquals(page, pages.getCurrentPage());
			assertEquals(page, field(bar, "mPosition"));
		}
		assertFalse(guide.isFinishing());
		// One more swipe past the last page opens home with intent_from 0 and finishes the guide.
		swipe(pages, true);
		Intent next = nextStarted();
		assertEquals(MainPageActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(0, next.getIntExtra("intent_from", -1));
		assertTrue(guide.isFinishing());
	}

	@Test
	public void logoutClosesHomeAndShowsGuestWelcome() throws Exception {
		String mail = mail();
		String id = registerByMail(mail);
		asLauncherLeftIt();
		RalrebexLoginActivity login = launch(RalrebexLoginActivity.class);
		type(login, R.id.EditText01, mail);
		type(login, R.id.EditText02, PS);
		click(login, R.id.Button02);
		nextStarted();
		// Home and the account settings are both running, so the log-out can be seen to close
		// both.
		MainPageActivity home = launch(MainPageActivity.class);
		RalrebexSettingAccount account = launch(RalrebexSettingAccount.class);
		click(account, R.id.Button01);
		// Confirms the log-out dialog.
		press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		assertEquals(RalrebexMainActivity.class.getName(), nextStarted().getComponent().getClassName());
		waitUntil("home to close", home::isFinishing);
		assertTrue(account.isFinishing());
		// Local state is cleared (preferences, the CommondVar user id, the stored user), but the
		// server account survives unchanged.
		assertEquals("", Store.getPreference(app, "UserID"));
		assertEquals("", Store.getPreference(app, "UseLogin"));
		assertNull(CommondVar.user.getUser_id());
		assertNull(DbTools.getFaceUser(app));
		assertEquals(id, StubServer.user(mail).get("user_id"));
	}

	// ---------------------------------------------------------------- rules and error paths

	@Test
	public void startVersionBranches() throws Exception {
		// A forced update opens the download in the browser and does not move on; four seconds of
		// idling show that no delayed start follows.
		StubServer.setVersion("2.0", "1.5");
		launch(RalrebexStartActivity.class);
		assertBrowser(nextStarted());
		idleSeconds(4);
		assertNull("a forced update stays on the splash screen", shadowOf(app).getNextStartedActivity());

		// An accepted optional update opens the browser too, and the start screen then continues
		// to the welcome screen.
		StubServer.setVersion("1.1", "1.0");
		launch(RalrebexStartActivity.class);
		waitUntil("the update dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		assertBrowser(nextStarted());
		assertEquals(RalrebexMainActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void forcedUpdateOpensAnotherBrowserWithoutTheStockOne() throws Exception {
		// Another activity is registered for http VIEW intents and activity checks are turned on,
		// so only resolvable intents can be started; the start screen must then send an implicit
		// intent without a component.
		ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Browser");
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(browser);
		IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
		web.addCategory(Intent.CATEGORY_DEFAULT);
		web.addDataScheme("http");
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(browser, web);
		shadowOf(app).checkActivities(true);
		StubServer.setVersion("2.0", "1.5");
		launch(RalrebexStartActivity.class);
		Intent i = nextStarted();
		assertEquals(Intent.ACTION_VIEW, i.getAction());
		assertEquals("http://www.reader.example/download/reader.apk", i.getDataString());
		assertNull(i.getComponent());
	}

	@Test
	public void startOpensTheScreenTheSavedStateChooses() {
		// Logged in but no channels chosen: the picker opens.
		Store.setPreference(app, "UseLogin", "1");
		Store.setPreference(app, "UserID", "10");
		Store.setPreference(app, "is_selected_channel", "0");
		launch(RalrebexStartActivity.class);
		assertPicker(nextStarted());

		// With channels chosen, this state leads to the guide with type true.
		Store.setPreference(app, "is_selected_channel", "1");
		launch(RalrebexStartActivity.class);
		Intent next = nextStarted();
		assertEquals(RalrebexUserHelpActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(next.getBooleanExtra("type", false));

		// An empty UserID sends the start screen to the welcome screen even while UseLogin is
		// still "1".
		Store.setPreference(app, "UserID", "");
		launch(RalrebexStartActivity.class);
		assertEquals(RalrebexMainActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void inputChecksShowTheirTextsAndSendNothing() throws Exception {
		asLauncherLeftIt();
		// Every case must be refused locally with a toast; the final asserts show no progress
		// dialog, no server account, no SMS and no started screen.
		String mail = mail(), phone = phone();
		RalrebexLoginActivity login = launch(RalrebexLoginActivity.class);
		type(login, R.id.EditText01, mail);
		// Login with a mail address but no password.
		expectToast(login, R.id.Button02, R.string.idps_error);

		RalrebexRegistActivity regist = launch(RalrebexRegistActivity.class);
		type(regist, R.id.txt_ps, PS);
		// Sign-up with a password but no mail.
		expectToast(regist, R.id.btnok, R.string.idps_error);
		// Both "u@mail" and an address containing '|' fail the mail check.
		type(regist, R.id.txt_email, "u@mail");
		expectToast(regist, R.id.btnok, R.string.email_error);
		type(regist, R.id.txt_email, "u|v@mail.example");
		expectToast(regist, R.id.btnok, R.string.email_error);
		type(regist, R.id.txt_email, mail);
		// "abc_1234" is refused with user_error_ps while PS passes.
		type(regist, R.id.txt_ps, "abc_1234");
		expectToast(regist, R.id.btnok, R.string.user_error_ps);
		type(regist, R.id.txt_ps, PS);
		type(regist, R.id.txt_psagain, PS + "0");
		expectToast(regist, R.id.btnok, R.string.psagain_error);

		RalrebexRegistPhoneActivity byPhone = launch(RalrebexRegistPhoneActivity.class);
		// Dropping the first digit leaves 10 digits, refused by the code button; without a
		// password, btnok reports phone_ps_error first.
		type(byPhone, R.id.etxt_phone, phone.substring(1));
		expectToast(byPhone, R.id.btnyanzheng, R.string.phone_error);
		expectToast(byPhone, R.id.btnok, R.string.phone_ps_error);
		type(byPhone, R.id.etxt_ps, PS);
		// btnok checks in order: phone, then code, then password rule, then the repeat.
		expectToast(byPhone, R.id.btnok, R.string.phone_error);
		type(byPhone, R.id.etxt_phone, phone);
		expectToast(byPhone, R.id.btnok, R.string.yanzheng_error);
		type(byPhone, R.id.etxt_yanzheng, "123456");
		type(byPhone, R.id.etxt_ps, "abc12");
		expectToast(byPhone, R.id.btnok, R.string.user_error_ps);
		type(byPhone, R.id.etxt_ps, PS);
		type(byPhone, R.id.etxt_psagain, PS + "0");
		expectToast(byPhone, R.id.btnok, R.string.psagain_error);

		RalrebexFindPsEmailActivity findMail = launch(RalrebexFindPsEmailActivity.class);
		expectToast(findMail, R.id.btnok, R.string.ralrebex_person_emailnull);
		type(findMail, R.id.EditText01, "u@mail");
		expectToast(findMail, R.id.btnok, R.string.email_error);

		RalrebexFindPsPhoneActivity findPhone = launch(RalrebexFindPsPhoneActivity.class);
		// Twelve digits are refused on the recovery screen.
		type(findPhone, R.id.etxt_phone, phone + "0");
		expectToast(findPhone, R.id.btnyanzheng, R.string.phone_error);

		assertNull("no request waits for a reply", ShadowDialog.getLatestDialog());
		// One second of idling gives any request that did start time to reach StubServer before
		// the checks below.
		idleSeconds(1);
		assertNull(StubServer.user(mail));
		assertNull(StubServer.lastMessage(phone));
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void serverRefusalsShowTheirTexts() throws Exception {
		String mail = mail();
		registerByMail(mail);
		asLauncherLeftIt();
		RalrebexLoginActivity login = launch(RalrebexLoginActivity.class);
		type(login, R.id.EditText01, mail);
		// A wrong password is refused by the server, shown as idpsfail_error.
		type(login, R.id.EditText02, PS + "0");
		click(login, R.id.Button02);
		waitForToast(app.getString(R.string.idpsfail_error));

		RalrebexRegistActivity regist = launch(RalrebexRegistActivity.class);
		type(regist, R.id.txt_email, mail);
		type(regist, R.id.txt_ps, PS);
		type(regist, R.id.txt_psagain, PS);
		// Registering the same mail a second time shows the text for error 2026.
		click(regist, R.id.btnok);
		waitForToast(app.getString(R.string.ralrebex_error_2026));

		String phone = phone();
		RalrebexRegistPhoneActivity byPhone = launch(RalrebexRegistPhoneActivity.class);
		type(byPhone, R.id.etxt_phone, phone);
		// A code that cannot match is refused, shown as caozuo_error.
		type(byPhone, R.id.etxt_yanzheng, "000000x");
		type(byPhone, R.id.etxt_ps, PS);
		type(byPhone, R.id.etxt_psagain, PS);
		click(byPhone, R.id.btnok);
		waitForToast(app.getString(R.string.caozuo_error));

		RalrebexFindPsPhoneActivity findPhone = launch(RalrebexFindPsPhoneActivity.class);
		type(findPhone, R.id.etxt_phone, phone);
		// Asking a recovery code for a phone with no account shows idno_error.
		click(findPhone, R.id.btnyanzheng);
		waitForToast(app.getString(R.string.idno_error));

		RalrebexFindPsEmailActivity findMail = launch(RalrebexFindPsEmailActivity.class);
		type(findMail, R.id.EditText01, "x" + mail);
		click(findMail, R.id.btnok);
		// The expected text here is a literal string, not a resource.
		waitForToast("该邮箱尚未注册");

		// None of the refusals created an account, changed a password or started a screen.
		assertNull(StubServer.user(phone));
		assertEquals(PS, StubServer.user(mail).get("password"));
		assertNull(shadowOf(app).getNextStartedActivity());

		// Code 2025 maps to the same caozuo_error text, shown as a toast.
		Tools.getErrorByCode(app, "2025");
		assertEquals(app.getString(R.string.caozuo_error), toast());
	}

	// ---------------------------------------------------------------- helpers

	/** What the launcher leaves behind for the screens after it: the IMEI, an empty user, the system channel file. */
	private void asLauncherLeftIt() throws Exception {
		CommondVar.imei = Tools.getImei(app);
		CommondVar.user = new User();
		// Copies the bundled channel file from assets into app storage; mode 0 is MODE_PRIVATE,
		// which overwrites any earlier copy.
		try (InputStream in = app.getAssets().open("sys_ralrebex_channel.txt"); OutputStream out = app.openFileOutput("sys_ralrebex_channel.txt", 0)) {
			in.transferTo(out);
		}
	}

	/**
	 * Clicks and requires exactly one new toast with the given text; counting shown toasts stops
	 * an older toast with the same text from passing the check.
	 */
	private static void expectToast(Activity a, int button, int text) {
		int shown = ShadowToast.shownToastCount();
		click(a, button);
		assertEquals(shown + 1, ShadowToast.shownToastCount());
		assertEquals(a.getString(text), toast());
	}

	/**
	 * Ten steps per second, each moving the main looper clock 100 ms and sleeping 100 ms real
	 * time, so both scheduled messages and background threads progress; idleSeconds(4) runs 40
	 * steps.
	 */
	private static void idleSeconds(int n) throws InterruptedException {
		for (int i = 0; i < n * 10; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(100);
		}
	}

	/**
	 * The download intent names the stock browser package explicitly, unlike the case where
	 * another browser is registered.
	 */
	private static void assertBrowser(Intent i) {
		assertEquals(Intent.ACTION_VIEW, i.getAction());
		assertEquals("http://www.reader.example/download/reader.apk", i.getDataString());
		assertEquals("com.android.browser", i.getComponent().getPackageName());
	}

	/**
	 * Clicks a dialog button, then runs the main looper so work the click posted, such as starting
	 * the next screen, is done before the caller asserts.
	 */
	private static void press(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * A connected mobile network is the active one while Wi-Fi is reported disconnected.
	 */
	private void onMobileData() {
		NetworkInfo mobile = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true,
				NetworkInfo.State.CONNECTED);
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
				NetworkInfo.State.DISCONNECTED);
		ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
		shadowOf(cm).setActiveNetworkInfo(mobile);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
	}

	/**
	 * The channel picker after sign-up or sign-in: RalrebexSubActivity with from set to "regist".
	 */
	private static void assertPicker(Intent next) {
		assertEquals(RalrebexSubActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("regist", next.getStringExtra("from"));
	}

	private static String mail() {
		// Unique per call through the nanosecond clock.
		return "u" + System.nanoTime() + "@mail.example";
	}

	private static String phone() {
		// Eleven digits: "139" plus the clock modulo 10^8, lifted by 10^8 and stripped of the
		// leading 1 to keep leading zeros; a remainder of 42 gives 100000042, then 00000042, so
		// 13900000042.
		return "139" + String.valueOf(System.nanoTime() % 100000000 + 100000000).substring(1);
	}

	/** The SMS code the stand-in sent to the phone. */
	private static String code(String phone) {
		// Every non-digit is stripped, so the message wording does not matter as long as the code
		// is its only digits.
		return StubServer.lastMessage(phone).replaceAll("\\D", "");
	}

	private static List<String> ids(List<Channel> channels) {
		// Channel ids in list order, for comparison with expected id lists.
		List<String> l = new ArrayList<String>();
		for (Channel c : channels) {
			l.add(c.getChannel_id());
		}
		return l;
	}

	private static int field(Object o, String name) throws Exception {
		// getDeclaredField only sees fields declared on the object's own class, not inherited
		// ones; setAccessible allows reading a private int.
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.getInt(o);
	}

	/** A finger drags the view from right to left. */
	/** Fetches the stand-in's sign-in page, as the WebView would, and returns its ralrebex:// link. */
	private static String signIn(String page) throws Exception {
		// The WebView must have loaded exactly this sign-in address.
		assertEquals("https://api.example/kapi/loginSina", page);
		try (InputStream in = new URL(page).openStream()) {
			Matcher m = Pattern.compile("href=\"(ralrebex://[^\"]+)\"").matcher(new String(in.readAllBytes(), "UTF-8"));
			assertTrue(m.find());
			return m.group(1);
		}
	}

	private static String token(String link) {
		// Pulls the lowercase hex value of weibo_token out of the link.
		Matcher m = Pattern.compile("weibo_token=([0-9a-f]+)").matcher(link);
		assertTrue(m.find());
		return m.group(1);
	}

	private String registerByMail(String mail) throws Exception {
		// Registers straight through the protocol, skipping the screens, and returns the new user
		// id.
		return post("user", "user", "cmd", "register", "register_type", "email", "email", mail, "password", PS).getUserId();
	}
}
