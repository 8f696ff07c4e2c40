/*
 * Runs end-to-end Robolectric tests of the article reading screen, ReadingContent. Most tests
 * register a fresh user on the register screen, open the home page, and click the row showing a
 * given title. They then launch the activity from the started intent and wait until the title and
 * the comment count show. Actions go through helpers that click or pick menu items and then drain
 * the main looper. Results are checked in three places: what is on screen (text, centre-pixel
 * colours of ImageView bitmaps, runs captured by the Recorder canvas), rows in the app's content
 * provider, and the StubServer's records. The uid field is set by registration or guest login and
 * keys every server lookup; Recorder and colour are also used by ReaderRulesTest.
 */
package com.ralrebex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ralrebex.activity.MainPageActivity;
import com.ralrebex.activity.R;
import com.ralrebex.activity.RalrebexMainActivity;
import com.ralrebex.activity.RalrebexMainLoginActivity;
import com.ralrebex.activity.RalrebexPinglunActivity;
import com.ralrebex.activity.RalrebexRegistActivity;
import com.ralrebex.activity.RalrebexStartActivity;
import com.ralrebex.activity.ReadingContent;
import com.ralrebex.net.EventListener;
import com.ralrebex.net.RalrebexService;
import com.ralrebex.object.Content_Channel;
import com.ralrebex.object.Pinglun;
import com.ralrebex.override.TypeSettingRelativeLayout;
import com.ralrebex.setting.RalrebexSettingChoiceActivity;
import com.ralrebex.sql.RalrebexDBTable;
import com.ralrebex.tools.CommondVar;
import com.ralrebex.tools.Ordinary;
import com.ralrebex.tools.Store;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import stubserver.StubServer;

/**
 * 阅读页（issue 7）：新用户在首页点一行打开阅读页，在上面做各项操作。
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReaderTest extends AppTestBase {

	/**
	 * These are the titles of home-page rows used to choose which article to open.
	 */
	static final String METRO = "城市地铁新线今日开通运营", PHONE = "新款折叠屏手机发布 续航大幅提升", MATCH = "主队主场三比一取胜 锁定小组第一";
	/**
	 * These are the centre-pixel colours of the stub pictures, compared against colour() results.
	 */
	static final int RED = 0xffd9534f, GREEN = 0xff5cb85c, BLUE = 0xff428bca, ORANGE = 0xfff0ad4e;
	// 图标颜色：星、赞亮起与否，页内赞/踩，关注标签
	static final int GREY = 0xffbdbdbd, AMBER = 0xffffb300, LIKE_RED = 0xffe53935, DOWN_BLUE = 0xff1e88e5, TAG_OFF = 0xffe0e0e0, TAG_ON = 0xffffb74d;

	/**
	 * Holds the user id of the current reader. register and the guest test set it, and likes,
	 * favourites and subs use it to find that user's server data.
	 */
	String uid;

	@Test
	public void readsTextAndPictureArticlesSwipingAndLoadingMore() {
		// This opens the article with a newly registered user.
		ReadingContent rc = openFromHome(MATCH);
		assertEquals("体育快讯", text(rc, R.id.TextView01));
		assertEquals("周强", text(rc, R.id.TextView03));
		waitUntil("the body", () -> body(rc).contains("主队今晚主场三比一战胜对手。") && body(rc).contains("凭借这场胜利"));
		// The inline picture is child 1 of the body's typesetting layout, and its bitmap arrives
		// later.
		waitUntil("the inline picture", () -> colour(inlinePicture(rc)) == GREEN);

		swipe(rc, true); // 最后一篇：图集，同时加载下一页
		assertEquals("夜色中的港口", text(rc, R.id.TextView02));
		ViewGroup grid = page(rc, R.id.content_layout);
		waitUntil("the picture grid", () -> colour(grid.findViewById(R.id.imgtop)) == BLUE);
		// Swiping past the last loaded article does nothing until the next page has loaded. The
		// swipe is therefore repeated inside the poll until it lands on the first new article.
		waitUntil("more articles", () -> {
			swipe(rc, true);
			return "春运返程高峰到来 铁路加开夜间列车".equals(text(rc, R.id.TextView02));
		});
		// After loading more, the content provider is expected to hold 12 rows for this classify
		// id.
		waitUntil("the new rows stored", () -> count(RalrebexDBTable.ReaderResourcesTable.CONTENT_URI, "CLASSIFY_ID=?", "T1O2P") == 12);
		// Swiping back walks the same order in reverse: the picture set first, then the match
		// report.
		swipe(rc, false);
		assertEquals("夜色中的港口", text(rc, R.id.TextView02));
		swipe(rc, false);
		assertEquals(MATCH, text(rc, R.id.TextView02));
	}

	@Test
	public void showsTheArticlesExtras() throws Exception {
		// This user likes, favourites and comments through RalrebexService directly, then opens
		// the page without registering again, so the page shows this user's own state.
		register();
		Content_Channel c = article("10201", "SS02");
		call(l -> RalrebexService.getInstance(app).setLikeOr(c, 1, l));
		call(l -> RalrebexService.getInstance(app).setAddResource(c, l));
		for (String s : new String[] { "一", "二", "三", "四" }) {
			call(l -> RalrebexService.getInstance(app).setAddFeedComments(l, "评论" + s, c, new ArrayList<Pinglun>()));
		}
		ReadingContent rc = openFromHome(PHONE, false);
		assertEquals("共4条", text(rc, R.id.TextViewping));
		ViewGroup comments = page(rc, R.id.ListView01);
		// Four comments exist but only three rows show, newest first: "评论四" is at the top and
		// "评论二" is third.
		assertEquals(3, comments.getChildCount());
		assertEquals("评论四", ((TextView) comments.getChildAt(0).findViewById(R.id.list_text)).getText().toString());
		assertEquals("评论二", ((TextView) comments.getChildAt(2).findViewById(R.id.list_text)).getText().toString());
		// 赞数、赞和收藏的状态在页面下次显示时画出
		swipe(rc, true);
		// Swiping away and back makes the page show again, which is when the like count and the
		// like and favourite states are drawn.
		swipe(rc, false);
		waitUntil("the like count", () -> "1".equals(text(rc, R.id.TextView05)));
		assertEquals(LIKE_RED, colour(page(rc, R.id.Button01).getBackground()));
		assertEquals(AMBER, colour(star(rc)));
		assertEquals(LIKE_RED, colour(topLike(rc)));
		// The local article row records the favourite and the like as "1".
		assertEquals("1", column("10201", "FAVORITE"));
		assertEquals("1", column("10201", "LIKE_LOCAL"));
	}

	@Test
	public void likesAndDislikesTheArticle() {
		ReadingContent rc = openFromHome(METRO);
		// The count is read before liking so the later assertions can check +1 and then the return
		// to n.
		int n = Integer.parseInt(text(rc, R.id.TextView05));
		// Button02 in the top bar is the like toggle, and its icon turns LIKE_RED when liked.
		click(topBar(rc, R.id.Button02));
		assertEquals("您将阅读到更多类似内容", toast());
		assertEquals(LIKE_RED, colour(topLike(rc)));
		assertEquals(String.valueOf(n + 1), text(rc, R.id.TextView05));
		assertEquals("1", column("10101", "LIKE_LOCAL"));
		// The server keeps likes as a map from user id to state, with "1" meaning liked.
		waitUntil("the like on the server", () -> "1".equals(likes("10101").get(uid)));

		click(page(rc, R.id.Button02)); // 页内的踩
		assertEquals(GREY, colour(topLike(rc)));
		assertEquals(DOWN_BLUE, colour(page(rc, R.id.Button02).getBackground()));
		assertEquals(GREY, colour(page(rc, R.id.Button01).getBackground()));
		// Switching from like to dislike removes this reader's like, so the count drops back to n.
		assertEquals(String.valueOf(n), text(rc, R.id.TextView05));
		assertEquals("-1", column("10101", "LIKE_LOCAL"));
		waitUntil("the dislike on the server", () -> "-1".equals(likes("10101").get(uid)));
	}

	/** 赞、踩在 1/0/-1 间来回，六种变化各走一次：按钮颜色跟着变，赞数始终等于服务器上的赞数 */
	@Test
	public void likeStateMovesBetweenLikedNeutralAndDisliked() throws Exception {
		register();
		Content_Channel c = article("10101", "SS01");
		// The first user's like is sent as another reader's. The second register call replaces
		// uid, so the page opens for a new reader who sees a count of 1.
		call(l -> RalrebexService.getInstance(app).setLikeOr(c, 1, l)); // 另一位读者已赞过
		register();
		ReadingContent rc = openFromHome(METRO, false);
		View like = page(rc, R.id.Button01), dislike = page(rc, R.id.Button02);
		// Starting from neutral the states go -1, 1, -1, 0, 1, 0. Pressing dislike while disliked
		// and like while liked returns to 0, so each of the six transitions between 1, 0 and -1
		// occurs once.
		int[][] steps = { // 点哪个（1 赞 / 0 踩），之后的状态，赞按钮颜色，踩按钮颜色
				{ 0, -1, GREY, DOWN_BLUE }, { 1, 1, LIKE_RED, GREY }, { 0, -1, GREY, DOWN_BLUE }, { 0, 0, GREY, GREY },
				{ 1, 1, LIKE_RED, GREY }, { 1, 0, GREY, GREY } };
		for (int[] s : steps) {
			click(s[0] == 1 ? like : dislike);
			String state = String.valueOf(s[1]);
			waitUntil("state " + state, () -> state.equals(likes("10101").get(uid)));
			assertEquals(state, column("10101", "LIKE_LOCAL"));
			assertEquals(s[2], colour(like.getBackground()));
			assertEquals(s[3], colour(dislike.getBackground()));
			assertEquals(s[1] == 1 ? LIKE_RED : GREY, colour(topLike(rc)));
			// The expected count is the number of "1" values on the server, including the other
			// reader's like. For example, it is 2 after a like step and 1 otherwise.
			String count = String.valueOf(likes("10101").values().stream().filter("1"::equals).count());
			assertEquals(count, text(rc, R.id.TextView05));
			assertEquals(count, column("10101", "LIKE_NUM"));
		}
	}

	@Test
	public void addsAndRemovesAFavourite() {
		ReadingContent rc = openFromHome(METRO);
		// Button01 in the top bar is the favourite star.
		click(topBar(rc, R.id.Button01));
		assertEquals("已添加收藏", toast());
		assertEquals(AMBER, colour(star(rc)));
		assertEquals(1, count(RalrebexDBTable.UserFavoritesTable.CONTENT_URI, "FEED_ID=?", "10101"));
		assertEquals("1", column("10101", "FAVORITE"));
		waitUntil("the favourite on the server", () -> favourites().contains("10101"));

		// A second click on the star removes the favourite locally and on the server.
		click(topBar(rc, R.id.Button01));
		assertEquals(GREY, colour(star(rc)));
		assertEquals(0, count(RalrebexDBTable.UserFavoritesTable.CONTENT_URI, "FEED_ID=?", "10101"));
		assertEquals("0", column("10101", "FAVORITE"));
		waitUntil("the favourite gone from the server", () -> favourites().isEmpty());
	}

	@Test
	public void guestsGoToTheGuestGateForFavourites() {
		// The start screen leads to the welcome screen, and the button there enters as a guest.
		// The next nextStarted call consumes the intent that guest entry starts.
		launch(RalrebexStartActivity.class);
		RalrebexMainActivity welcome = launch(RalrebexMainActivity.class, nextStarted());
		click(welcome, R.id.Button04); // 以游客身份进入
		nextStarted();
		uid = CommondVar.user.getUser_id();
		// Passing false keeps the guest instead of registering a user.
		ReadingContent rc = openFromHome(METRO, false);
		click(topBar(rc, R.id.Button01));
		// A guest's favourite click starts the login gate instead of saving anything.
		assertEquals(RalrebexMainLoginActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertEquals(GREY, colour(star(rc)));
		// Passing a null selection with no arguments counts every favourite row.
		assertEquals(0, count(RalrebexDBTable.UserFavoritesTable.CONTENT_URI, null));
		assertTrue(favourites().isEmpty());
	}

	@Test
	public void followsAndUnfollowsTagAuthorAndSource() {
		ReadingContent rc = openFromHome(METRO);
		View tag = button(rc, "交通"), author = page(rc, R.id.Button04), source = page(rc, R.id.Button03);
		assertEquals("王磊", ((TextView) author).getText().toString());
		assertEquals("城市晨报", ((TextView) source).getText().toString());
		// Each row holds the TYPE_MARK value, the stored content, the server list key and the
		// expected toast. The source is stored by its id, not by the name shown on the button.
		String[][] follows = { { "0", "交通", "userTagList", "您将阅读到更多内容关于\"交通\"" }, { "1", "王磊", "userAuthorList", "您将阅读到更多内容来自\"王磊\"" },
				{ "2", "S1", "userSourceList", "您将阅读到更多内容来自\"城市晨报\"" } };
		View[] buttons = { tag, author, source };
		for (int i = 0; i < 3; i++) {
			String[] f = follows[i];
			assertEquals(TAG_OFF, colour(buttons[i].getBackground()));
			click(buttons[i]);
			assertEquals(f[3], toast());
			assertEquals(TAG_ON, colour(buttons[i].getBackground()));
			// A followed item is stored as one subscribe row keyed by type mark, content and the
			// article's channel, SS01.
			waitUntil("following " + f[1], () -> count(RalrebexDBTable.UserSubscribeTable.CONTENT_URI,
					"TYPE_MARK=? AND CONTENT=? AND CHANNEL_ID=?", f[0], f[1], "SS01") == 1);
			assertEquals(List.of(f[1]), subs().get(f[2]));
		}
		for (int i = 0; i < 3; i++) {
			String[] f = follows[i];
			click(buttons[i]);
			assertEquals(TAG_OFF, colour(buttons[i].getBackground()));
			// Unfollowing is checked by type mark alone, so any leftover row of that type would
			// keep the wait going.
			waitUntil("unfollowing " + f[1], () -> count(RalrebexDBTable.UserSubscribeTable.CONTENT_URI, "TYPE_MARK=?", f[0]) == 0);
			assertEquals(List.of(), subs().get(f[2]));
		}
	}

	@Test
	public void sharesAndOpensTheOriginalPage() {
		ReadingContent rc = openFromHome(METRO);
		click(topBar(rc, R.id.Button03));
		// Sharing starts a chooser that wraps an ACTION_SEND intent. Its text joins the share tag,
		// the title and the article's page address.
		Intent chooser = nextStarted();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("#酷云分享# " + METRO + "\nhttp://www.reader.example/news/10101.html", share.getStringExtra(Intent.EXTRA_TEXT));

		// Button1 on the page opens the same address with ACTION_VIEW.
		click(page(rc, R.id.Button1));
		Intent view = nextStarted();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Uri.parse("http://www.reader.example/news/10101.html"), view.getData());
	}

	@Test
	public void showsPicturesFullScreenAndSavesOne() throws Exception {
		// External storage is marked mounted and given block counts so that saving a picture has
		// storage to write to.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
		ReadingContent rc = openFromHome("航拍城市新地标");
		View grid = page(rc, R.id.content_layout);
		waitUntil("the grid", () -> colour(grid.findViewById(R.id.imgtop)) == RED && colour(grid.findViewById(R.id.imgmiddle)) == ORANGE);
		// Clicking the left picture opens a dialog whose current page, child 0, first shows BLUE.
		click(grid.findViewById(R.id.imgleft));
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		ViewGroup pages = d.findViewById(R.id.pagedview);
		waitUntil("the second picture", () -> colour(pages.getChildAt(0).findViewById(R.id.imageview)) == BLUE);
		// One swipe in the dialog moves to the picture whose centre is ORANGE, and the save button
		// then saves that picture.
		swipe(pages, true);
		waitUntil("the third picture", () -> colour(pages.getChildAt(0).findViewById(R.id.imageview)) == ORANGE);

		click(d.findViewById(R.id.btnsave));
		waitForToast("保存成功");
		File[] saved = new File(Ordinary.SDCARD_PATH_KUYUNIMAGE).listFiles();
		// Exactly one file is written, named with digits between the prefix and ".jpg", and its
		// bytes equal the stub file p4.png.
		assertEquals(1, saved.length);
		assertTrue(saved[0].getName().matches("ralrebex_img_\\d+\\.jpg"));
		assertTrue(Arrays.equals(Files.readAllBytes(new File("stubs/img/p4.png").toPath()), Files.readAllBytes(saved[0].toPath())));
	}

	@Test
	public void readsAndPostsComments() {
		ReadingContent rc = openFromHome(MATCH);
		// Non-digits are stripped from the "共N条" label, leaving N.
		int n = Integer.parseInt(text(rc, R.id.TextViewping).replaceAll("\\D", ""));
		// Tapping LinearLayout06 on the page opens the comment screen.
		click(page(rc, R.id.LinearLayout06));
		Intent it = nextStarted();
		assertEquals(RalrebexPinglunActivity.class.getName(), it.getComponent().getClassName());
		RalrebexPinglunActivity p = launch(RalrebexPinglunActivity.class, it);

		click(p, R.id.Button01); // 空评论被拒
		assertEquals("请输入评论内容", toast());
		type(p, R.id.EditText01, "好球！");
		click(p, R.id.Button01);
		waitForToast("评论发表成功");
		ViewGroup list = p.findViewById(R.id.ListView01);
		waitUntil("the new comment", () -> list.getChildCount() > 0
				&& "好球！".equals(((TextView) list.getChildAt(0).findViewById(R.id.list_text)).getText().toString()));
		// The server's comment list holds the newest comment first, and that comment carries this
		// user's id.
		List<Map<String, String>> server = ReaderTest.<List<Map<String, String>>>cast(StubServer.feed("10301").get("comments"));
		assertEquals(n + 1, server.size());
		assertEquals("好球！", server.get(0).get("content"));
		assertEquals(uid, server.get(0).get("user_id"));

		click(p, R.id.ImageButton01);
		// The back button finishes the comment screen with RESULT_TALK_BAKE. That result is passed
		// to the reading page by hand, after which it refreshes its count to n+1.
		assertEquals(RalrebexPinglunActivity.RESULT_TALK_BAKE, shadowOf(p).getResultCode());
		shadowOf(rc).receiveResult(it, shadowOf(p).getResultCode(), shadowOf(p).getResultIntent());
		waitUntil("the new count", () -> ("共" + (n + 1) + "条").equals(text(rc, R.id.TextViewping)));

		// The options menu's comment item opens the same comment screen.
		menu(rc, R.id.comment);
		assertEquals(RalrebexPinglunActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void changesTheFontSize() {
		ReadingContent rc = openFromHome(MATCH);
		waitUntil("the body", () -> body(rc).contains("主队今晚主场"));
		float before = textSize(rc);
		menu(rc, R.id.font_size);
		Intent it = nextStarted();
		// A sizecode of 0 is sent to the choice screen for the current font size.
		assertEquals(0, it.getIntExtra("sizecode", -1));
		RalrebexSettingChoiceActivity choice = launch(RalrebexSettingChoiceActivity.class, it);
		click(choice, R.id.button01); // 大号字体
		click(choice, R.id.ImageButton01);
		shadowOf(rc).receiveResult(it, shadowOf(choice).getResultCode(), shadowOf(choice).getResultIntent());
		// The large size is 22sp, converted to pixels with scaledDensity; the poll allows one
		// pixel of difference.
		float big = choice.getResources().getDisplayMetrics().scaledDensity * 22;
		waitUntil("the body in the new size", () -> body(rc).contains("主队今晚主场") && Math.abs(textSize(rc) - big) < 1);
		assertTrue(before < big);
		// After choosing the large font, user setting "1" is stored as "0" locally and on the
		// server.
		assertEquals("0", Store.getUserSetting(rc, "1"));
		waitUntil("the setting on the server", () -> "0".equals(ReaderTest.<Map<String, Object>>cast(StubServer.record(uid).get("settings")).get("1")));
	}

	@Test
	public void changesTheBrightnessForEveryScreen() {
		ReadingContent rc = openFromHome(METRO);
		menu(rc, R.id.screen_light_change);
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		((SeekBar) d.findViewById(R.id.seekBar1)).setProgress(100);
		// Moving the seek bar to 100 changes the window brightness at once, to 100/255.
		assertEquals(100 / 255f, rc.getWindow().getAttributes().screenBrightness, 0.001);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The looper is drained so the dialog's positive button work has run before the stored
		// preference is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("100", Store.getPreference(rc, "user_setting_screen_light"));

		menu(rc, R.id.font_size); // 下一个界面也用这个亮度
		RalrebexSettingChoiceActivity next = launch(RalrebexSettingChoiceActivity.class, nextStarted());
		// The next screen starts with the stored brightness already applied.
		assertEquals(100 / 255f, next.getWindow().getAttributes().screenBrightness, 0.001);
	}

	// ---------------------------------------------------------------- 准备

	/** 在应用的注册页注册新用户 */
	private void register() {
		RalrebexRegistActivity r = launch(RalrebexRegistActivity.class);
		// nanoTime gives each registration a new address, so register can be called several times
		// in one test.
		String mail = "reader" + System.nanoTime() + "@mail.example";
		type(r, R.id.txt_email, mail);
		type(r, R.id.txt_ps, "abc123");
		type(r, R.id.txt_psagain, "abc123");
		click(r, R.id.btnok);
		// This consumes the intent that successful registration starts, so later nextStarted calls
		// see only what follows.
		nextStarted();
		uid = CommondVar.user.getUser_id();
	}

	private ReadingContent openFromHome(String title) {
		return openFromHome(title, true);
	}

	/** 在首页点标题为 title 的行（图集块点它的图），打开它启动的阅读页，等附加信息到达 */
	private ReadingContent openFromHome(String title, boolean newUser) {
		if (newUser) {
			register();
		}
		MainPageActivity home = launch(MainPageActivity.class);
		View[] row = new View[1];
		// Rows arrive asynchronously, so the search is repeated. A one-element array lets the
		// lambda hand back the view it found.
		waitUntil("the row " + title, () -> (row[0] = clickable(find(home.getWindow().getDecorView(), title))) != null);
		assertTrue(row[0].performClick());
		Intent it = nextStarted();
		assertEquals(ReadingContent.class.getName(), it.getComponent().getClassName());
		ReadingContent rc = launch(ReadingContent.class, it);
		// The wait ends only when the page shows this title and a comment label starting with "共",
		// meaning the article's extras have arrived.
		waitUntil("the article " + title + " and its extras", () -> title.equals(text(rc, R.id.TextView02)) && text(rc, R.id.TextViewping).startsWith("共"));
		return rc;
	}

	private static View find(View v, String title) {
		// The search is depth-first, and the first visible TextView whose text equals the title
		// exactly is returned. Hidden views and partial matches are skipped, and null is returned
		// if nothing matches.
		if (v instanceof TextView && v.isShown() && title.equals(((TextView) v).getText().toString())) {
			return v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View f = find(((ViewGroup) v).getChildAt(i), title);
			if (f != null) {
				return f;
			}
		}
		return null;
	}

	/** 行本身，或图集块里标题下面的那张图 */
	private static View clickable(View title) {
		if (title == null) {
			return null;
		}
		// A picture-set title is not clickable itself, so the picture pic1 under the same parent
		// is used instead.
		if (title.getId() == R.id.pic_title1) {
			return ((View) title.getParent()).findViewById(R.id.pic1);
		}
		View v = title;
		// Otherwise the search climbs the ancestors to the first view with a click listener, or
		// returns null at the top.
		while (v != null && !v.hasOnClickListeners()) {
			v = v.getParent() instanceof View ? (View) v.getParent() : null;
		}
		return v;
	}

	private static Content_Channel article(String feedId, String channel) {
		// Only the feed id and channel are filled in.
		Content_Channel c = new Content_Channel();
		c.setFeed_id(feedId);
		c.setChannel_id(channel);
		return c;
	}

	/**
	 * Wraps a RalrebexService call so call can pass in its own listener.
	 */
	interface Request {
		void send(EventListener l);
	}

	/** 用应用的 RalrebexService 发一个请求（以当前用户的身份），等它回来 */
	private static void call(Request r) {
		// A one-element array lets the listener signal the waiting lambda.
		boolean[] done = new boolean[1];
		r.send(new EventListener() {
			public void status() {
			}

			public void data(byte[] data, int len) {
			}

			public void error(int id, String description) {
			}

			public void onResult(int type, String data) {
				// Only onResult ends the wait; an error callback does not, so a failed request
				// waits until waitUntil gives up.
				done[0] = true;
			}
		});
		waitUntil("the reply", () -> done[0]);
	}

	// ---------------------------------------------------------------- 操作

	private static void click(View v) {
		// The click must be handled by a listener. The looper is then drained so work posted by
		// the click runs before the next assertion.
		assertTrue(v.performClick());
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static <T extends View> T page(ReadingContent rc, int id) {
		// The search covers only the pager, so page ids such as Button01 do not match the top
		// bar's buttons with the same id.
		return rc.findViewById(R.id.pager).findViewById(id);
	}

	private static View topBar(ReadingContent rc, int id) {
		return rc.findViewById(R.id.read_top).findViewById(id);
	}

	private static ImageView star(ReadingContent rc) {
		return (ImageView) topBar(rc, R.id.Button01);
	}

	private static ImageView topLike(ReadingContent rc) {
		return (ImageView) topBar(rc, R.id.Button02);
	}

	/** 从阅读页的菜单（article_menu）选一项 */
	private static void menu(ReadingContent rc, int id) {
		// A fresh RoboMenu is filled by the activity's own onCreateOptionsMenu, so the chosen item
		// exists before onOptionsItemSelected runs.
		Menu m = new RoboMenu(rc);
		rc.onCreateOptionsMenu(m);
		rc.onOptionsItemSelected(m.findItem(id));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void swipe(ReadingContent rc, boolean next) {
		swipe((ViewGroup) rc.findViewById(R.id.pager), next);
	}

	// ---------------------------------------------------------------- 看到的

	private static String text(ReadingContent rc, int id) {
		TextView t = rc.findViewById(R.id.pager).findViewById(id);
		// A missing view gives "", so polls can read text before the page exists.
		return t == null ? "" : t.getText().toString();
	}

	/** 当前页正文的排版控件 */
	private static TypeSettingRelativeLayout typeSetting(ReadingContent rc) {
		ViewGroup c = rc.findViewById(R.id.pager).findViewById(R.id.content_layout);
		// This returns null when content_layout is empty or holds something else, as for a
		// picture-set article.
		return c.getChildCount() > 0 && c.getChildAt(0) instanceof TypeSettingRelativeLayout ? (TypeSettingRelativeLayout) c.getChildAt(0) : null;
	}

	/** 把正文画一遍，记下 TextFormWork 画的每段字、位置和画笔 */
	static class Recorder extends Canvas {
		final StringBuilder text = new StringBuilder();
		final List<String> parts = new ArrayList<String>();
		final List<float[]> at = new ArrayList<float[]>();
		final List<Paint> paints = new ArrayList<Paint>();

		Recorder(ViewGroup typeSetting) {
			if (typeSetting != null) {
				// Child 0, the view that draws the text, is drawn into this canvas. A null layout
				// leaves every list empty.
				typeSetting.getChildAt(0).draw(this);
			}
		}

		@Override
		public void drawText(String s, float x, float y, Paint paint) {
			text.append(s);
			parts.add(s);
			at.add(new float[] { x, y });
			paints.add(paint);
		}
	}

	private static Recorder draw(ReadingContent rc) {
		return new Recorder(typeSetting(rc));
	}

	private static String body(ReadingContent rc) {
		return draw(rc).text.toString();
	}

	private static float textSize(ReadingContent rc) {
		// The paint of the first drawn run gives the body's text size; this fails if nothing was
		// drawn.
		return draw(rc).paints.get(0).getTextSize();
	}

	private static ImageView inlinePicture(ReadingContent rc) {
		TypeSettingRelativeLayout t = typeSetting(rc);
		// The first picture is child 1 after the text view, and null is returned when there is no
		// picture yet.
		return t != null && t.getChildCount() > 1 ? (ImageView) t.getChildAt(1) : null;
	}

	static int colour(View v) {
		// A view that is not an ImageView gives 0.
		return v instanceof ImageView ? colour(((ImageView) v).getDrawable()) : 0;
	}

	/** 图或图标中间的颜色 */
	private static int colour(Drawable d) {
		if (!(d instanceof BitmapDrawable)) {
			return 0;
		}
		Bitmap b = ((BitmapDrawable) d).getBitmap();
		// Reads the centre pixel; for example, a 100×60 bitmap gives the pixel at (50, 30). A
		// drawable that is not a BitmapDrawable gives 0.
		return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
	}

	private static View button(ReadingContent rc, String label) {
		// Only the tag area is searched, and the assertion message names the missing label.
		View v = find(rc.findViewById(R.id.pager).findViewById(R.id.tagLayout), label);
		assertNotNull(label, v);
		return v;
	}

	// ---------------------------------------------------------------- 留下的

	private int count(Uri uri, String where, String... args) {
		// try-with-resources closes the cursor after counting.
		try (Cursor c = app.getContentResolver().query(uri, null, where, args, null)) {
			return c.getCount();
		}
	}

	private String column(String feedId, String column) {
		try (Cursor c = app.getContentResolver().query(RalrebexDBTable.ReaderResourcesTable.CONTENT_URI, null, "FEED_ID=?", new String[] { feedId },
				null)) {
			// The article row must already exist locally.
			assertTrue(c.moveToFirst());
			return c.getString(c.getColumnIndexOrThrow(column));
		}
	}

	@SuppressWarnings("unchecked")
	private static <T> T cast(Object o) {
		// This is an unchecked cast that lets StubServer's loosely typed maps be read as the type
		// the caller expects.
		return (T) o;
	}

	private static Map<String, String> likes(String feedId) {
		// The result maps each user id to that user's like state as a string.
		return cast(StubServer.feed(feedId).get("likes"));
	}

	private List<String> favourites() {
		return cast(StubServer.record(uid).get("favorites"));
	}

	private Map<String, Object> subs() {
		Map<String, Object> s = cast(StubServer.record(uid).get("subs"));
		// The user's subscriptions are grouped by channel, and only channel SS01 is returned.
		return cast(s.get("SS01"));
	}
}
