/*
 * Exercises MainPageActivity, the home screen, under Robolectric against StubServer: top stories,
 * paging between channels, the channel grid, refresh and load-more, stored rows, the options menu,
 * exiting and its own background sync. logIn creates a real server account and stores it in
 * preferences and the local database. Each test then launches home, waits for rows to appear and
 * reads what the current page shows through rows and titles. Paging state is checked in the app's
 * content-provider tables, and the rules tests feed crafted JSON replies straight into the
 * activity's TopListener and ChannelListener.
 */
package com.ralrebex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ralrebex.activity.MainPageActivity;
import com.ralrebex.activity.R;
import com.ralrebex.activity.RalrebexMainActivity;
import com.ralrebex.activity.RalrebexSubActivity;
import com.ralrebex.activity.RalrebexWebViewActivity;
import com.ralrebex.application.CollectionView;
import com.ralrebex.itemviews.PicItemView;
import com.ralrebex.net.Network;
import com.ralrebex.object.TopStory;
import com.ralrebex.object.User;
import com.ralrebex.override.PagedView;
import com.ralrebex.setting.RalrebexSettingAboutActivity;
import com.ralrebex.setting.RalrebexSettingView;
import com.ralrebex.sql.DbTools;
import com.ralrebex.sql.RalrebexDBTable;
import com.ralrebex.tools.CommondVar;
import com.ralrebex.tools.JsonUtils;
import com.ralrebex.tools.Store;
import com.ralrebex.tools.Tools;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import stubserver.StubServer;

public class HomeTest extends AppTestBase {

	/**
	 * The first five SS01 titles StubServer returns, as shown on the first page after the top
	 * stories.
	 */
	private static final List<String> SS01_FIRST = Arrays.asList("城市地铁新线今日开通运营", "春运返程高峰到来 铁路加开夜间列车",
			"多地发布高温预警 提醒市民注意防暑", "社区图书馆延长开放时间", "新建公园向市民免费开放");

	// ---------------------------------------------------------------- jobs

	@Test
	public void browseTopStoriesAndChannelsBySwiping() throws Exception {
		logIn("SS01", "SS04");
		// A like and a comment on feed 10101 make its row show counts.
		post("user", "userLike", "liked", "1", "feed_id", "10101", "refer", "0", "channel_id", "SS01");
		post("channel", "userComment", "feed_id", "10101", "channel_id", "SS01", "content", "好消息", "refer", "0");
		MainPageActivity home = launch(MainPageActivity.class);
		waitUntil("top stories", () -> rows(home).size() == 5);
		Map<String, Object> feed = StubServer.feed("10101");
		// Counts only likes whose value is "1", so the expected row matches whatever StubServer
		// holds.
		int likes = 0;
		for (Object v : ((Map<?, ?>) feed.get("likes")).values()) {
			likes += "1".equals(v) ? 1 : 0;
		}
		// Rows as rows() renders them, parts joined with " | "; among the text rows here, only the
		// 10101 row shows like and comment counts.
		assertEquals(Arrays.asList("航拍城市新地标 | 雪后古镇 | 春日花海",
				"城市地铁新线今日开通运营 | 城市晨报 | 05-10 | " + likes + " | " + ((List<?>) feed.get("comments")).size(),
				"新款折叠屏手机发布 续航大幅提升 | 科技周刊 | 05-10", "主队主场三比一取胜 锁定小组第一 | 体育快讯 | 05-10", "夜色中的港口"), rows(home));

		// A forward swipe shows the next page, and the control's mCurrentPage follows the page
		// index.
		swipe(home, true);
		assertEquals("要闻", title(home));
		assertEquals(1, (int) ReflectionHelpers.getField(home.findViewById(R.id.control), "mCurrentPage"));
		waitUntil("channel rows", () -> titles(home).equals(SS01_FIRST));

		swipe(home, true);
		assertEquals("图集", title(home));
		assertEquals(2, (int) ReflectionHelpers.getField(home.findViewById(R.id.control), "mCurrentPage"));
		// The picture page renders as two picture rows, one with 3 images and one with 2.
		waitUntil("picture rows", () -> rows(home).equals(Arrays.asList("3 pictures", "2 pictures")));

		swipe(home, false);
		assertEquals("要闻", title(home));
		assertEquals(1, (int) ReflectionHelpers.getField(home.findViewById(R.id.control), "mCurrentPage"));
	}

	@Test
	public void swipingWithWifiRefreshOnADeviceWithoutWifi() throws Exception {
		logIn("SS01");
		// Wi-Fi refresh on while the device reports no Wi-Fi network at all (null info); swiping
		// must still load the channel.
		Store.setPreference(app, "user_setting_wifi_refresh", true);
		shadowOf(app.getSystemService(android.net.ConnectivityManager.class)).setNetworkInfo(android.net.ConnectivityManager.TYPE_WIFI, null);
		MainPageActivity home = launch(MainPageActivity.class);
		waitUntil("top stories", () -> rows(home).size() == 5);
		swipe(home, true);
		assertEquals("要闻", title(home));
		waitUntil("channel rows", () -> titles(home).equals(SS01_FIRST));
	}

	@Test
	public void homeOpenedWithNoUserClosesItself() {
		// No logIn, so there is no user; home finishes itself during create.
		MainPageActivity home = Robolectric.buildActivity(MainPageActivity.class).create().get();
		assertTrue(home.isFinishing());
	}

	@Test
	public void jumpThroughTheChannelGrid() throws Exception {
		logIn("SS01", "SS04");
		MainPageActivity home = launch(MainPageActivity.class);
		waitUntil("top stories", () -> rows(home).size() == 5);

		// Opening the grid shows the bottom mask and one picbar page for these five cells.
		click(home, R.id.gridview_layout);
		assertEquals(View.VISIBLE, home.findViewById(R.id.mask_bottom).getVisibility());
		assertEquals(1, (int) ReflectionHelpers.getField(home.findViewById(R.id.top_picbar), "mNumPages"));
		assertEquals(Arrays.asList("头条", "要闻", "图集", "天翼频道", "沃频道"), cells(home));
		// Cell 2 jumps to the picture page and hides the mask again.
		clickCell(home, 2);
		assertEquals(View.GONE, home.findViewById(R.id.mask_bottom).getVisibility());
		assertEquals("图集", title(home));
		assertEquals(2, (int) ReflectionHelpers.getField(home.findViewById(R.id.control), "mCurrentPage"));
		waitUntil("picture rows", () -> rows(home).equals(Arrays.asList("3 pictures", "2 pictures")));

		click(home, R.id.gridview_layout);
		// Cell 4 opens a web view page instead of a channel page.
		clickCell(home, 4);
		Intent wo = nextStarted();
		assertEquals(RalrebexWebViewActivity.class.getName(), wo.getComponent().getClassName());
		RalrebexWebViewActivity web = launch(RalrebexWebViewActivity.class, wo);
		assertEquals("http://tvtest.example/tv_api/note/ireadwo.htm", shadowOf((WebView) web.findViewById(R.id.webview_webview)).getLastLoadedUrl());
		// Cell 3 starts a screen with channel_type 0.
		clickCell(home, 3);
		assertEquals(0, nextStarted().getIntExtra("channel_type", -1));
	}

	@Test
	public void refreshAndLoadMore() throws Exception {
		logIn("SS01");
		Store.setPreference(app, "user_setting_wifi_refresh", true);
		MainPageActivity home = launch(MainPageActivity.class);
		waitUntil("top stories", () -> rows(home).size() == 5);
		// Waits until the first load is fully handled before reading its paging record.
		quiet();
		// Top stories keep a type 1 record under the key T1O2P, read as [time, page].
		String topTime = request(1, "T1O2P")[0];
		// Tapping the footer loads page 2: five more rows, the record keeps its time and its page
		// becomes "2".
		footer(home).findViewById(R.id.tv_msg).performClick();
		waitUntil("more top stories", () -> rows(home).size() == 10);
		assertEquals("春运返程高峰到来 铁路加开夜间列车", titles(home).get(5));
		assertEquals(Arrays.asList(topTime, "2"), Arrays.asList(request(1, "T1O2P")));

		swipe(home, true);
		waitUntil("channel rows", () -> titles(home).equals(SS01_FIRST));
		// The channel record is type 2 under the channel id.
		String time = request(2, "SS01")[0];

		// Loading more on SS01 adds two rows at page 2, and both pages stay stored: 5 + 2 = 7
		// rows.
		footer(home).findViewById(R.id.tv_msg).performClick();
		waitUntil("more rows", () -> titles(home).size() == 7);
		assertEquals(Arrays.asList("城市公交推出夜间线路", "旧城改造项目完成首期工程"), titles(home).subList(5, 7));
		assertEquals(Arrays.asList(time, "2"), Arrays.asList(request(2, "SS01")));
		assertEquals(7, resources("SS01").size());

		// A third load brings nothing, so the footer is removed and the count stays at 7.
		footer(home).findViewById(R.id.tv_msg).performClick();
		waitUntil("no more", () -> list(home).getFooterViewsCount() == 0);
		assertEquals(7, titles(home).size());

		// Button01 refreshes: the first five rows and the footer come back, the record gets a new
		// time and page "1", and stored rows are cut back to the first five.
		click(home, R.id.Button01);
		waitUntil("refreshed rows", () -> titles(home).equals(SS01_FIRST) && list(home).getFooterViewsCount() == 1);
		String[] req = request(2, "SS01");
		assertNotEquals(time, req[0]);
		assertEquals("1", req[1]);
		assertEquals(SS01_FIRST, resources("SS01"));

		// The refresh menu item also refreshes, seen as another new request time.
		shadowOf(home).clickMenuItem(R.id.refresh);
		waitUntil("menu refresh", () -> !req[0].equals(request(2, "SS01")[0]));
	}

	@Test
	public void storedRowsShowWithoutARequest() throws Exception {
		logIn("SS01");
		Store.setPreference(app, "user_setting_wifi_refresh", true);
		// Built with a controller so the same activity can be stopped and restarted in place.
		ActivityController<MainPageActivity> c = Robolectric.buildActivity(MainPageActivity.class).setup();
		MainPageActivity home = c.get();
		waitUntil("top stories", () -> rows(home).size() == 5);
		swipe(home, true);
		waitUntil("channel rows", () -> titles(home).equals(SS01_FIRST));
		assertEquals(SS01_FIRST, resources("SS01"));
		String time = request(2, "SS01")[0];

		// After a restart the rows come from storage: half a second later the request time is
		// unchanged, so no new request was sent.
		c.pause().stop();
		c.restart().start().resume();
		waitUntil("stored rows", () -> titles(home).equals(SS01_FIRST));
		idle(500);
		assertEquals(time, request(2, "SS01")[0]);
		assertEquals(SS01_FIRST, titles(home));
	}

	@Test
	public void menuOpensFavouritesChannelsSettingsAbout() throws Exception {
		logIn("SS01");
		MainPageActivity home = launch(MainPageActivity.class);
		waitUntil("top stories", () -> rows(home).size() == 5);
		ViewGroup main = home.findViewById(R.id.main_layout);

		// Favourites replace the first child of main_layout with a CollectionView, back restores
		// the top-story layout, and button4 opens favourites too.
		shadowOf(home).clickMenuItem(R.id.favorite);
		assertTrue(main.getChildAt(0) instanceof CollectionView);
		back(home);
		assertEquals(R.id.topstoryLayout, main.getChildAt(0).getId());
		click(home, R.id.button4);
		assertTrue(main.getChildAt(0) instanceof CollectionView);
		back(home);

		// Channel management opens the picker with from "top".
		shadowOf(home).clickMenuItem(R.id.channel);
		Intent sub = nextStarted();
		assertEquals(RalrebexSubActivity.class.getName(), sub.getComponent().getClassName());
		assertEquals("top", sub.getStringExtra("from"));

		shadowOf(home).clickMenuItem(R.id.setting);
		assertTrue(main.getChildAt(0) instanceof RalrebexSettingView);
		back(home);
		assertEquals(R.id.topstoryLayout, main.getChildAt(0).getId());

		shadowOf(home).clickMenuItem(R.id.about);
		assertEquals(RalrebexSettingAboutActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void exitByDoubleBackOrMenu() throws Exception {
		logIn("SS01");
		MainPageActivity home = launch(MainPageActivity.class);
		// The first back press only shows the exit toast.
		back(home);
		assertEquals("再按一次退出", toast());
		// After 2.1 seconds the first press has expired, so the next back only warns again; a
		// second back soon after finishes home and sets isstart to "0".
		idle(2100);
		back(home);
		assertFalse(home.isFinishing());
		back(home);
		assertTrue(home.isFinishing());
		assertEquals("0", Store.getPreference(app, "isstart"));

		// isstart is set back to "1" so the menu exit can be seen to reset it.
		Store.setPreference(app, "isstart", "1");
		MainPageActivity again = launch(MainPageActivity.class);
		shadowOf(again).clickMenuItem(R.id.exit);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定要退出吗？", shadowOf(confirm).getMessage().toString());
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(again.isFinishing());
		assertEquals("0", Store.getPreference(app, "isstart"));
	}

	@Test
	public void homeRunsItsOwnJobs() throws Exception {
		logIn("SS01");
		// A server-side tag and setting "2_2" that home is expected to fetch on its own.
		post("user", "userTag", "cmd", "add", "tag", "交通", "feed_id", "10101", "channel_id", "SS01");
		post("user", "userSetting", "cmd", "update", "setting", "2_2");
		MainPageActivity home = launch(MainPageActivity.class);
		waitUntil("settings pulled", () -> "2".equals(Store.getUserSetting(app, "2")));
		// The tag shows up locally for SS01 with mark 0.
		waitUntil("tag synced", () -> subscriptions().contains("SS01 交通 0"));
		assertNotEquals("", Store.getPreference(app, "is_update_tag"));
		// The category sync writes a time and a file of three classes.
		waitUntil("categories synced", () -> !"".equals(Store.getPreference(app, "sys_channelclass_time")));
		waitUntil("category file", () -> Store.getDataFromFile(home, "sys_channel_class.txt") != null);
		assertEquals(3, ((List<?>) Store.getDataFromFile(home, "sys_channel_class.txt")).size());

		waitUntil("top stories", () -> rows(home).size() == 5);
		swipe(home, true);
		waitUntil("channel rows", () -> titles(home).equals(SS01_FIRST));
		// Back to top stories and quiet, then swiping to SS01 again is expected to request it
		// anew, seen as a new stored time.
		swipe(home, false);
		quiet();
		String time = request(2, "SS01")[0];
		swipe(home, true);
		waitUntil("Wi-Fi refresh", () -> !time.equals(request(2, "SS01")[0]));

		// logoutLogin closes home and opens the welcome screen; mKillApp stays false for this
		// close.
		Tools.logoutLogin(home);
		waitUntil("home closed", home::isFinishing);
		assertEquals(RalrebexMainActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertFalse((boolean) ReflectionHelpers.getField(home, "mKillApp"));
	}

	// ---------------------------------------------------------------- rules

	@Test
	public void topStoriesGroupIntoBlocksAndRows() throws Exception {
		// A feed mixing arrays (picture blocks) and single items: type "1" is a picture, "0" text,
		// "2" another kind; item 3 appears twice and one array is empty.
		JSONArray feed = new JSONArray().put(new JSONArray().put(item("1", "图一", "1")).put(item("2", "图二", "1")))
				.put(item("3", "文一", "0")).put(new JSONArray()).put(item("4", "视频", "2"))
				.put(new JSONArray().put(item("5", "图三", "1")).put(item("6", "图四", "1")).put(item("7", "图五", "1")).put(item("8", "图六", "1")))
				.put(item("9", "文二", "0")).put(new JSONArray().put(item("10", "图七", "1"))).put(item("3", "文一", "0")).put(item("11", "文三", "0"));
		String reply = reply(feed);
		JsonUtils j = new JsonUtils(reply);
		j.getResultCode();
		// The first block's pictures go on top and the first text into feed_list; later blocks
		// merge into image_list2 (4 + 1 = 5 pictures) and later texts into text_list2, while the
		// repeated item 3 and the type "2" item 4 appear nowhere.
		TopStory top = j.getTopStory(null, 1);
		assertEquals(Arrays.asList("图一", "图二"), titles(top.getTop_image_list()));
		assertEquals(Arrays.asList("文一"), titles(top.getFeed_list()));
		assertEquals(Arrays.asList("图三", "图四", "图五", "图六", "图七"), titles(top.getImage_list2()));
		assertEquals(Arrays.asList("文二", "文三"), titles(top.getText_list2()));

		logIn("SS01");
		MainPageActivity home = launch(MainPageActivity.class);
		waitUntil("top stories", () -> rows(home).size() == 5);
		// The same reply in a page-1 TopListener shows one row for the first picture block, then
		// one row per text.
		home.new TopListener(home, 1, 0, home.new TopListRecord(), "T1O2P", "top").onResult(0, reply);
		waitUntil("rows", () -> rows(home).equals(Arrays.asList("图一 | 图二", "文一", "文二", "文三")));
		// Another page-1 reply replaces the rows instead of adding to them.
		home.new TopListener(home, 1, 0, home.new TopListRecord(), "T1O2P", "top").onResult(0,
				reply(new JSONArray().put(new JSONArray().put(item("1", "图一", "1"))).put(item("3", "文一", "0"))));
		waitUntil("rows", () -> rows(home).equals(Arrays.asList("图一", "文一")));
		// A page-2 reply appends to the existing rows: of its three texts and two picture blocks
		// only the first two texts appear.
		home.new TopListener(home, 2, 0, home.new TopListRecord(), "T1O2P", "top").onResult(0,
				reply(new JSONArray().put(item("12", "文四", "0")).put(new JSONArray().put(item("13", "图八", "1"))).put(item("14", "文五", "0"))
						.put(new JSONArray().put(item("15", "图九", "1"))).put(item("16", "文六", "0"))));
		waitUntil("more rows", () -> rows(home).equals(Arrays.asList("图一", "文一", "文四", "文五")));
	}

	@Test
	public void failedReplyShowsTheErrorBanner() throws Exception {
		logIn("SS01");
		Store.setPreference(app, "user_setting_wifi_refresh", true);
		MainPageActivity home = launch(MainPageActivity.class);
		waitUntil("top stories", () -> rows(home).size() == 5);
		swipe(home, true);
		waitUntil("channel rows", () -> titles(home).equals(SS01_FIRST));
		// The error banner of the current page.
		View empty = page(home).findViewById(R.id.emptypage);

		// With 1 as the first number, a failed result code leaves the banner hidden and the rows
		// as they were.
		home.new ChannelListener(home, 1, 1, home.new TopListRecord(), "SS01", "0").onResult(0, "{\"Response\":{\"result-code\":\"3001\"}}");
		idle(100);
		assertEquals(View.GONE, empty.getVisibility());
		assertEquals(SS01_FIRST, titles(home));
		// With 0, each failure (an error code, a reply with no items, text that is not JSON) shows
		// the banner, and a one-item reply hides it again before the next case.
		for (String failed : new String[] { "{\"Response\":{\"result-code\":\"3001\"}}", reply("SS01", "1"), "<html>" }) {
			home.new ChannelListener(home, 0, 1, home.new TopListRecord(), "SS01", "0").onResult(0, failed);
			waitUntil("error banner for " + failed, () -> empty.getVisibility() == View.VISIBLE);
			home.new ChannelListener(home, 0, 1, home.new TopListRecord(), "SS01", "0").onResult(0, reply("SS01", "1", item("1", "甲", "0")));
			waitUntil("rows again", () -> empty.getVisibility() == View.GONE);
		}
		// A -1 result carrying an exception text also shows the banner.
		home.new ChannelListener(home, 0, 1, home.new TopListRecord(), "SS01", "0").onResult(-1, "java.net.SocketException");
		waitUntil("error banner after a network error", () -> empty.getVisibility() == View.VISIBLE);
	}

	// ---------------------------------------------------------------- helpers

	/** Registers a user through the protocol, subscribes the channels and stores the user as the login screen does. */
	private void logIn(String... channels) throws Exception {
		// Unique account per call through the nanosecond clock.
		String acc = "home" + System.nanoTime() + "@mail.example";
		CommondVar.user = new User();
		CommondVar.user.setUser_id(post("user", "user", "cmd", "register", "register_type", "email", "email", acc, "password", "abc123").getUserId());
		post("user", "userChannel", "cmd", "batch_deal", "channel_id", String.join(",", channels));
		// The channels are read back from the server so CommondVar.user holds them as stored.
		CommondVar.user.setUserChannels(post("channel", "channel", "user_id", CommondVar.user.getUser_id()).getChannels());
		DbTools.initUser(app, CommondVar.user);
		// Preferences the start and login screens read, marking a logged-in user who has chosen
		// channels and read the guide.
		for (String[] p : new String[][] { { "UseLogin", "1" }, { "UserName", acc }, { "UserPassword", "abc123" },
				{ "UserID", CommondVar.user.getUser_id() }, { "is_selected_channel", "1" }, { "is_read_new_required", "1" } }) {
			Store.setPreference(app, p[0], p[1]);
		}
	}

	private static JSONObject item(String id, String title, String type) throws Exception {
		// Type "1" marks a picture item: it is sent with feed_type "0" plus an image_id, while
		// other types are sent as given.
		JSONObject o = new JSONObject().put("feed_id", id).put("channel_id", "SS01").put("feed_type", "1".equals(type) ? "0" : type)
				.put("title", title).put("time", "").put("source_image_id", "").put("source_id", "S1")
				.put("source_name", "").put("author_name", "").put("like_number", "0").put("comment_number", "0").put("content", "")
				.put("source_url", "").put("cover", "").put("feed_images", new JSONArray()).put("tags", new JSONArray());
		return "1".equals(type) ? o.put("image_id", "p1.png") : o;
	}

	private static String reply(JSONArray feed) throws Exception {
		// Top-story reply with result-code "0" and TimeStamp "1".
		return new JSONObject().put("Response", new JSONObject().put("result-code", "0").put("feed_list", feed).put("TimeStamp", "1")).toString();
	}

	private static String reply(String channel, String time, JSONObject... items) throws Exception {
		// Channel reply; with no items feed_list is an empty array.
		return new JSONObject().put("Response", new JSONObject().put("result-code", "0").put("channel_id", channel)
				.put("feed_list", new JSONArray(Arrays.asList(items))).put("TimeStamp", time)).toString();
	}

	private static List<String> titles(List<com.ralrebex.object.Content_Channel> list) {
		List<String> t = new ArrayList<String>();
		for (com.ralrebex.object.Content_Channel c : list) {
			t.add(c.getTitle());
		}
		return t;
	}

	/** The paging record the app stored for a channel: [time, page]. */
	private String[] request(int type, String channel) {
		// The test fails if no record exists for this type and key.
		try (Cursor c = app.getContentResolver().query(RalrebexDBTable.RequestMessageTable.CONTENT_URI, null,
				"REQUEST_TYPE=? AND REQUEST_MAIN=?", new String[] { "" + type, channel }, null)) {
			assertTrue(c.moveToFirst());
			return new String[] { c.getString(c.getColumnIndex("REFRESH_TIME")), c.getString(c.getColumnIndex("PAGE")) };
		}
	}

	/** Titles of the stored rows of a channel, in order. */
	private List<String> resources(String channel) {
		List<String> t = new ArrayList<String>();
		// ROWID ASC gives the order the rows were stored in.
		try (Cursor c = app.getContentResolver().query(RalrebexDBTable.ReaderResourcesTable.CONTENT_URI, null, "CLASSIFY_ID=?",
				new String[] { channel }, "ROWID ASC")) {
			while (c.moveToNext()) {
				t.add(c.getString(c.getColumnIndex("TITLE")));
			}
		}
		return t;
	}

	/** Stored tag/author/source follows as "channel content mark". */
	private List<String> subscriptions() {
		List<String> t = new ArrayList<String>();
		try (Cursor c = app.getContentResolver().query(RalrebexDBTable.UserSubscribeTable.CONTENT_URI, null, null, null, null)) {
			while (c.moveToNext()) {
				t.add(c.getString(c.getColumnIndex("CHANNEL_ID")) + " " + c.getString(c.getColumnIndex("CONTENT")) + " "
						+ c.getString(c.getColumnIndex("TYPE_MARK")));
			}
		}
		return t;
	}

	private static void idle(long ms) throws InterruptedException {
		// Each step moves the looper clock 50 ms and sleeps 20 ms real time until ms wall-clock
		// milliseconds pass, so looper time moves up to 2.5 times as fast while background threads
		// get real time to run.
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(20);
		}
	}

	/** Waits until the app has no request in flight and its last reply has been handled. */
	private void quiet() throws InterruptedException {
		Network net = Network.getInstance(app);
		// Polls Network's private mRunning set until it is empty, then idles 300 ms so handlers
		// the last reply posted to the main looper have run.
		waitUntil("replies", () -> ((Set<?>) ReflectionHelpers.getField(net, "mRunning")).isEmpty());
		idle(300);
	}

	private static void back(MainPageActivity home) {
		// Only a key-down is sent; running the looper afterwards lets the toast or finish take
		// effect.
		home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Drags the page sideways: to the next page or back to the previous one. */
	private static void swipe(MainPageActivity home, boolean next) {
		// Delegates to the base swipe on the page_view pager.
		swipe(home.findViewById(R.id.page_view), next);
	}

	private static String title(MainPageActivity home) {
		return ((TextView) home.findViewById(R.id.channel_gridview)).getText().toString();
	}

	private static GridView grid(MainPageActivity home) {
		// The grid is the first child of channelpage.
		return (GridView) ((ViewGroup) home.findViewById(R.id.channelpage)).getChildAt(0);
	}

	private static List<String> cells(MainPageActivity home) {
		List<String> t = new ArrayList<String>();
		GridView g = grid(home);
		for (int i = 0; i < g.getAdapter().getCount(); i++) {
			t.add(texts(g.getAdapter().getView(i, null, g)));
		}
		return t;
	}

	private static void clickCell(MainPageActivity home, int i) {
		GridView g = grid(home);
		// A fresh cell view is built for the click, with position and id both i.
		g.performItemClick(g.getAdapter().getView(i, null, g), i, i);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The current page. */
	private static View page(MainPageActivity home) {
		PagedView pager = home.findViewById(R.id.page_view);
		for (int i = 0; i < pager.getChildCount(); i++) {
			View page = pager.getChildAt(i);
			// The current page is the child whose left edge sits at currentPage × width; page 2 of
			// a 480-wide pager has left 960. Null is returned when no child matches.
			if (page.getLeft() == pager.getCurrentPage() * pager.getWidth()) {
				return page;
			}
		}
		return null;
	}

	private static ListView list(MainPageActivity home) {
		return page(home).findViewById(R.id.listview);
	}

	private static View footer(MainPageActivity home) {
		ListView lv = list(home);
		// The footer is the adapter's last item.
		return lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv);
	}

	/** What each row of the current page shows (footer left out): its texts, or the number of pictures of a picture row. */
	private static List<String> rows(MainPageActivity home) {
		List<String> rows = new ArrayList<String>();
		View page = page(home);
		ListView lv = page == null ? null : list(home);
		// No page, no list or a hidden list yields an empty list, which the callers' waits treat
		// as not loaded yet.
		if (lv == null || lv.getVisibility() != View.VISIBLE) {
			return rows;
		}
		ListAdapter a = lv.getAdapter();
		// Footer views sit at the end of the adapter, so subtracting their count leaves them out.
		for (int i = 0; i < a.getCount() - lv.getFooterViewsCount(); i++) {
			View row = a.getView(i, null, lv);
			if (row instanceof PicItemView) {
				int n = 0;
				// A picture row counts how many of its three image views are visible.
				for (int id : new int[] { R.id.channel_pic, R.id.channel_pic2, R.id.channel_pic3 }) {
					n += row.findViewById(id).getVisibility() == View.VISIBLE ? 1 : 0;
				}
				rows.add(n + " pictures");
			} else {
				rows.add(texts(row));
			}
		}
		return rows;
	}

	/** Row titles: the first text of each row. */
	private static List<String> titles(MainPageActivity home) {
		List<String> t = new ArrayList<String>();
		for (String r : rows(home)) {
			// The title is the part before the first " | ".
			t.add(r.split(" \\| ")[0]);
		}
		return t;
	}

	private static String texts(View v) {
		// Depth-first text of visible views only, joining non-empty parts with " | "; a hidden
		// view or an empty text adds nothing, so a row with hidden counts reads as just its
		// remaining texts.
		if (v.getVisibility() != View.VISIBLE) {
			return "";
		}
		if (v instanceof TextView) {
			return ((TextView) v).getText().toString();
		}
		StringBuilder b = new StringBuilder();
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				String t = texts(((ViewGroup) v).getChildAt(i));
				if (!t.isEmpty()) {
					b.append(b.length() > 0 ? " | " : "").append(t);
				}
			}
		}
		return b.toString();
	}
}
