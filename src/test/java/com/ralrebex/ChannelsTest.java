/*
 * Robolectric tests of the channel subscription flows, run against StubServer: subscribing from
 * the recommended list, from categories and from search, deleting and reordering in the
 * my-channels list, saving on next or back, and the channel content page. Most tests first build a
 * fresh user with user(), then run the launcher through start() so the channel files exist before
 * a subscription screen is launched from the recorded intent. Rows are found by their visible
 * title text, subscription state is read from the resource id that a button's background was
 * inflated from, and ids() gives the order of CommondVar.user's channel list, which is what most
 * assertions compare.
 */
package com.ralrebex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralrebex.activity.R;
import com.ralrebex.activity.MainPageActivity;
import com.ralrebex.activity.RalrebexChannelContentActivity;
import com.ralrebex.activity.RalrebexChannelSearchActivity;
import com.ralrebex.activity.RalrebexMyChannelActivity;
import com.ralrebex.activity.RalrebexStartActivity;
import com.ralrebex.activity.RalrebexSubActivity;
import com.ralrebex.object.Channel;
import com.ralrebex.object.User;
import com.ralrebex.setting.RalrebexUserHelpActivity;
import com.ralrebex.tools.CommondVar;
import com.ralrebex.tools.Store;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

public class ChannelsTest extends AppTestBase {

	@Test
	public void subscribeFromRecommendedList() throws Exception {
		user();
		// An empty selected-channel flag makes the launcher open the subscription screen with
		// from=regist, as the next line asserts.
		Intent next = start("");
		assertEquals("regist", next.getStringExtra("from"));
		RalrebexSubActivity sub = launch(RalrebexSubActivity.class, next);
		// The user was created with no channels, yet the in-memory list now holds three ids, so
		// launching this screen fills it.
		assertEquals(Arrays.asList("SS01", "SS03", "SS04"), ids());
		View sport = row(sub, "体育");
		// The cancel background marks a subscribed channel; tapping it removes SS03 and switches
		// the button to the subscribe background.
		assertEquals(R.drawable.cs_cancel_subscribed_button1, bg(sport, R.id.classify_item_button));
		sport.findViewById(R.id.classify_item_button).performClick();
		assertEquals(R.drawable.cs_subscribed_button3, bg(sport, R.id.classify_item_button));
		assertEquals(Arrays.asList("SS01", "SS04"), ids());
		sport.findViewById(R.id.classify_item_button).performClick();
		// Subscribing again appends at the end instead of restoring the old position: SS03 now
		// comes after SS04.
		assertEquals(Arrays.asList("SS01", "SS04", "SS03"), ids());
	}

	@Test
	public void subscribeFromCategories() throws Exception {
		user();
		RalrebexSubActivity sub = launch(RalrebexSubActivity.class, start(""));
		click(sub, R.id.channel_classify);
		assertEquals("频道分类", ((TextView) sub.findViewById(R.id.channel_title)).getText().toString());
		View group = row(sub, "资讯");
		ExpandableListView list = (ExpandableListView) group.getParent();
		// Clicking the group row expands it, and the idle lets the child rows, among them 科技, be
		// laid out before they are searched for.
		list.performItemClick(group, list.getPositionForView(group), 0);
		shadowOf(Looper.getMainLooper()).idle();
		View tech = row(sub, "科技");
		assertEquals(R.drawable.cs_subscribed_button3, bg(tech, R.id.classify_subitem_button));
		tech.findViewById(R.id.classify_subitem_button).performClick();
		assertEquals(R.drawable.cs_cancel_subscribed_button1, bg(tech, R.id.classify_subitem_button));
		// Subscribing from the category view also appends, so SS02 follows the three default ids.
		assertEquals(Arrays.asList("SS01", "SS03", "SS04", "SS02"), ids());
	}

	@Test
	public void searchAndSubscribe() throws Exception {
		user("SS01");
		// start("1") marks channels as already chosen; the launcher's intent is ignored and the
		// screen is opened with from=top instead.
		start("1");
		RalrebexSubActivity sub = launch(RalrebexSubActivity.class, top());
		EditText box = (EditText) sub.findViewById(R.id.search_text);
		// The hint is filled in asynchronously, so the test waits for it before typing.
		waitUntil("the hint", () -> "世界杯 新手机 春运".equals(String.valueOf(box.getHint())));
		type(sub, R.id.search_text, "科技");
		click(sub, R.id.search_button);
		// Robolectric records started activities without running them, so the search activity is
		// launched from the recorded intent.
		RalrebexChannelSearchActivity search = launch(RalrebexChannelSearchActivity.class, nextStarted());
		waitUntil("results", () -> find(search.getWindow().getDecorView(), "科技") != null);
		row(search, "科技").findViewById(R.id.classify_item_button).performClick();
		assertEquals(Arrays.asList("SS01", "SS02"), ids());
		type(search, R.id.search_text, "足球");
		click(search, R.id.search_button);
		TextView tips = (TextView) search.findViewById(R.id.search_tips);
		// A search with no hits shows the tips view, with the keyword quoted inside the message.
		waitUntil("nothing found", () -> tips.isShown());
		assertEquals("抱歉！没有找到关于“足球”的订阅源，请试试其他关键字", tips.getText().toString());
	}

	@Test
	public void manageMyChannels() throws Exception {
		user("SS01", "SS02", "SS03", "SS04");
		start("1");
		RalrebexSubActivity sub = launch(RalrebexSubActivity.class, top());
		click(sub, R.id.channel_mine);
		RalrebexMyChannelActivity mine = launch(RalrebexMyChannelActivity.class, nextStarted());
		// Titles come from the list's attached rows in screen order; the first row has no entry in
		// ids() and so is not part of the saved list.
		assertEquals(Arrays.asList("酷云精选", "要闻", "科技", "体育", "图集"), titles(mine));
		delete(mine, "科技");
		drag(mine, "要闻", "图集");
		// Deleting 科技 leaves [酷云精选, 要闻, 体育, 图集]; dropping 要闻 on 图集's row moves it there and shifts
		// the rows in between up, giving the order asserted.
		assertEquals(Arrays.asList("酷云精选", "体育", "图集", "要闻"), titles(mine));
		click(mine, R.id.channel_done);
		assertTrue(mine.isFinishing());
		// Done writes the new order to the user: 体育, 图集, 要闻 map to SS03, SS04, SS01, and SS02 is
		// gone.
		assertEquals(Arrays.asList("SS03", "SS04", "SS01"), ids());
	}

	@Test
	public void anEmptyStoredChannelFileReadsAsNothing() throws Exception {
		// A zero-length channel file makes the read below take its empty-input path.
		app.openFileOutput("sys_ralrebex_channel.txt", 0).close();
		// The activity is launched only to supply a Context for Store.
		Activity a = launch(RalrebexUserHelpActivity.class);
		Object[] read = { "unread" };
		// The read runs on a daemon thread joined for at most 5 seconds, so a read that blocks
		// cannot hang the test; if it never returns, read[0] stays "unread" and the null check
		// fails.
		Thread reader = new Thread(() -> read[0] = Store.getDataFromFile(a, "sys_ralrebex_channel.txt"));
		reader.setDaemon(true);
		reader.start();
		reader.join(5000);
		assertNull(read[0]);
	}

	@Test
	public void nextSavesAndOpensTheGuide() throws Exception {
		user();
		RalrebexSubActivity sub = launch(RalrebexSubActivity.class, start(""));
		// Tapping 图集 unsubscribes SS04 from the three defaults, leaving SS01 and SS03 for the save
		// checked below.
		row(sub, "图集").findViewById(R.id.classify_item_button).performClick();
		Store.setPreference(sub, "is_read_new_required", "0"); // 没看过引导
		assertEquals("下一步", ((TextView) sub.findViewById(R.id.channel_mine)).getText().toString());
		// With the guide unseen, the my-channels button acts as a next step: it saves and opens
		// the help screen with type=true instead of the my-channels list.
		click(sub, R.id.channel_mine);
		Intent next = nextStarted();
		assertEquals(RalrebexUserHelpActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(next.getBooleanExtra("type", false));
		assertEquals(Arrays.asList("SS01", "SS03"), StubServer.user(CommondVar.user.getUser_id()).get("channels"));
		// Saving also sets is_selected_channel to "1", the value the other tests use to skip
		// selection at launch.
		assertEquals("1", Store.getPreference(sub, "is_selected_channel"));
	}

	@Test
	public void backSavesAndGoesHome() throws Exception {
		user("SS01");
		start("1");
		RalrebexSubActivity sub = launch(RalrebexSubActivity.class, top());
		row(sub, "体育").findViewById(R.id.classify_item_button).performClick();
		// Back saves the subscriptions to StubServer and starts the home page rather than only
		// finishing.
		sub.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Intent home = nextStarted();
		assertEquals(MainPageActivity.class.getName(), home.getComponent().getClassName());
		assertEquals(Arrays.asList("SS01", "SS03"), StubServer.user(CommondVar.user.getUser_id()).get("channels"));
		MainPageActivity main = launch(MainPageActivity.class, home);
		// Opening the home page's channel grid shows the newly subscribed 体育 entry.
		click(main, R.id.gridview_layout);
		assertTrue(find(main.getWindow().getDecorView(), "体育") != null);
	}

	@Test
	public void channelPage() throws Exception {
		user("SS01");
		// The 体育 channel is fetched from the server's search so the page receives a complete
		// Channel object.
		Channel sport = post("user", "seachChannel", "cmd", "search", "keyword", "体育", "page", "").getChannels().get(0);
		RalrebexChannelContentActivity page = launch(RalrebexChannelContentActivity.class, channel(sport));
		assertEquals("体育", ((TextView) page.findViewById(R.id.txttitle)).getText().toString());
		// For this channel type the page's content area starts with a ListView.
		assertTrue(((ViewGroup) page.findViewById(R.id.relmain)).getChildAt(0) instanceof ListView);
		click(page, R.id.btnsub);
		assertEquals(Arrays.asList("SS01", "SS03"), ids());
		// After subscribing from the page, its button switches to the cancel background.
		assertEquals(R.drawable.cs_cancel_subscribed_button3, bg(page.getWindow().getDecorView(), R.id.btnsub));
		click(page, R.id.btnsub);
		assertEquals(Arrays.asList("SS01"), ids());
		Channel video = new Channel();
		video.setChannel_id("SS09");
		video.setChannel_title("视频");
		video.setChannel_type("2");
		// A channel of type 2 is not handled by the content page: it finishes at once and shows
		// the toast checked next.
		assertTrue(launch(RalrebexChannelContentActivity.class, channel(video)).isFinishing());
		assertEquals("暂时没完成此类频道", toast());
	}

	// ---------------------------------------------------------------- rules

	@Test
	public void atLeastOneChannelStaysSubscribed() throws Exception {
		user("SS01", "SS03");
		start("1");
		RalrebexSubActivity sub = launch(RalrebexSubActivity.class, top());
		// Dropping 体育 leaves SS01 as the only channel, so the next unsubscribe must be refused.
		row(sub, "体育").findViewById(R.id.classify_item_button).performClick();
		View news = row(sub, "要闻");
		news.findViewById(R.id.classify_item_button).performClick();
		assertEquals("至少得订阅一个频道", toast());
		// A refused unsubscribe keeps the cancel background and leaves the list as it was.
		assertEquals(R.drawable.cs_cancel_subscribed_button1, bg(news, R.id.classify_item_button));
		assertEquals(Arrays.asList("SS01"), ids());
		// Clears earlier toasts so the next check sees only the one the content page shows.
		ShadowToast.reset();
		RalrebexChannelContentActivity page = launch(RalrebexChannelContentActivity.class, channel(CommondVar.user.getUserChannels().get(0)));
		click(page, R.id.btnsub);
		assertEquals("至少得订阅一个频道", toast());
		click(page, R.id.btnsub); // 被拒后状态不变：再点仍被拒
		assertEquals(R.drawable.cs_cancel_subscribed_button3, bg(page.getWindow().getDecorView(), R.id.btnsub));
		assertEquals(Arrays.asList("SS01"), ids());
	}

	@Test
	public void myChannelsKeepASystemChannelAndRowZero() throws Exception {
		user("SS01", "SS02", "SS03");
		start("1");
		RalrebexSubActivity sub = launch(RalrebexSubActivity.class, top());
		click(sub, R.id.channel_mine);
		RalrebexMyChannelActivity mine = launch(RalrebexMyChannelActivity.class, nextStarted());
		// Deleting 体育 succeeds; deleting 要闻 next is refused with the system-channel toast, so the
		// list keeps three rows.
		delete(mine, "体育");
		delete(mine, "要闻");
		assertEquals("至少要留下一个系统频道", toast());
		assertEquals(Arrays.asList("酷云精选", "要闻", "科技"), titles(mine));
		row(mine, "要闻").findViewById(R.id.mychannel_item_edit).performClick();
		// Row zero's drag handle is hidden, so it can never be picked up.
		assertEquals(View.GONE, row(mine, "酷云精选").findViewById(R.id.mychannel_item_pusher).getVisibility());
		drag(mine, "科技", "酷云精选");
		// Dropping 科技 onto row zero does not displace that row; 科技 lands at position 1 instead.
		assertEquals(Arrays.asList("酷云精选", "科技", "要闻"), titles(mine));
		int[] h = centre(row(mine, "科技").findViewById(R.id.mychannel_item_pusher)), last = centre(row(mine, "要闻"));
		touch(mine, MotionEvent.ACTION_DOWN, h[0], h[1]);
		// Only DOWN and UP are sent, with the release below the last row by twice the
		// handle-to-row distance (handle at y=150, last row at 250 gives 450); 科技 still moves to
		// the end.
		touch(mine, MotionEvent.ACTION_UP, h[0], last[1] + 2 * (last[1] - h[1]));
		assertEquals(Arrays.asList("酷云精选", "要闻", "科技"), titles(mine));
	}

	@Test
	public void channelsWithTheSameIdAreOneInASet() throws Exception {
		JSONObject o = new JSONObject().put("channel_id", "SS01").put("isChick", false).put("type", 0);
		Set<Channel> set = new HashSet<Channel>(Arrays.asList(Channel.json2Channel(o), Channel.json2Channel(o)));
		// Two Channels parsed from the same JSON are equal and hash alike, since the set keeps
		// only one.
		assertEquals(1, set.size());
	}

	// ---------------------------------------------------------------- helpers

	/** A user registered through the protocol and signed in as the login screens leave him, subscribed to these channels on the server. */
	private void user(String... channels) throws Exception {
		CommondVar.user = new User();
		// The nanoTime in the address keeps every registration distinct on the shared server.
		String id = post("user", "user", "cmd", "register", "register_type", "email", "email", "c" + System.nanoTime() + "@example.com",
				"password", "abc123").getUserId();
		CommondVar.user.setUser_id(id);
		CommondVar.user.setUserChannels(new ArrayList<Channel>());
		if (channels.length > 0) {
			// Subscribes on the server in one batch, then reads the server's channel list back so
			// the in-memory order matches the server's.
			post("user", "userChannel", "cmd", "batch_deal", "channel_id", String.join(",", channels));
			CommondVar.user.setUserChannels(post("channel", "channel").getChannels());
		}
		// These preferences mark the user as signed in and the guide as already seen; one test
		// sets the guide flag back to "0" to reach the next-step path.
		Store.setPreference(app, "UseLogin", "1");
		Store.setPreference(app, "UserID", id);
		Store.setPreference(app, "is_read_new_required", "1");
	}

	/** Runs the launcher (it ships and syncs the channel files) and returns the screen it opens. */
	private Intent start(String selectedChannel) {
		// The launcher chooses the screen it opens from is_selected_channel, so this flag is set
		// before launching.
		Store.setPreference(app, "is_selected_channel", selectedChannel);
		launch(RalrebexStartActivity.class);
		return nextStarted();
	}

	private Intent top() {
		return new Intent(app, RalrebexSubActivity.class).putExtra("from", "top");
	}

	private Intent channel(Channel c) {
		return new Intent(app, RalrebexChannelContentActivity.class).putExtra(RalrebexChannelContentActivity.PAR_NAME, c);
	}

	private static List<String> titles(Activity a) {
		ListView l = (ListView) a.findViewById(R.id.listview);
		List<String> t = new ArrayList<String>();
		// Only the attached child views are read, so rows scrolled off screen are not included.
		for (int i = 0; i < l.getChildCount(); i++) {
			t.add(((TextView) l.getChildAt(i).findViewById(R.id.mychannel_item_text)).getText().toString());
		}
		return t;
	}

	private static void delete(Activity a, String title) {
		View r = row(a, title);
		// Edit reveals the row's delete control; the idle lets posted list updates and toasts
		// appear before the caller checks them.
		r.findViewById(R.id.mychannel_item_edit).performClick();
		r.findViewById(R.id.mychannel_item_delete).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Presses the handle of one row, moves the finger onto another row and lets go there. */
	private static void drag(Activity a, String from, String to) {
		// Two MOVE steps, halfway and then at the target row, before releasing there; each touch
		// idles the looper so the list reacts between events.
		int[] h = centre(row(a, from).findViewById(R.id.mychannel_item_pusher)), t = centre(row(a, to));
		touch(a, MotionEvent.ACTION_DOWN, h[0], h[1]);
		touch(a, MotionEvent.ACTION_MOVE, h[0], (h[1] + t[1]) / 2);
		touch(a, MotionEvent.ACTION_MOVE, h[0], t[1]);
		touch(a, MotionEvent.ACTION_UP, h[0], t[1]);
	}

	private static int[] centre(View v) {
		int[] l = new int[2];
		v.getLocationInWindow(l);
		// Window coordinates of the view's centre, the space in which the activity dispatches
		// touch events.
		return new int[] { l[0] + v.getWidth() / 2, l[1] + v.getHeight() / 2 };
	}

	private static void touch(Activity a, int action, int x, int y) {
		long t = SystemClock.uptimeMillis();
		a.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Reads CommondVar.user, so this shows what the screens wrote to memory, not what the server
	 * holds.
	 */
	private static List<String> ids() {
		List<String> l = new ArrayList<String>();
		for (Channel c : CommondVar.user.getUserChannels()) {
			l.add(c.getChannel_id());
		}
		return l;
	}

	/** The row on screen that shows this title. */
	private static View row(Activity a, String title) {
		View t = find(a.getWindow().getDecorView(), title);
		assertTrue("no row " + title, t != null);
		// The row is the parent of the matching TextView, so the title must sit directly inside
		// its row view.
		return (View) t.getParent();
	}

	private static View find(View v, String text) {
		// Depth-first and first match wins; EditTexts are skipped so typed search text is never
		// taken for a row, and hidden views are skipped so collapsed rows don't match.
		if (v instanceof TextView && !(v instanceof EditText) && text.equals(((TextView) v).getText().toString()) && v.isShown()) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = find(((ViewGroup) v).getChildAt(i), text);
				if (f != null) {
					return f;
				}
			}
		}
		return null;
	}

	private static int bg(View row, int id) {
		// The drawable resource the background was inflated from tells subscribed and unsubscribed
		// buttons apart.
		return shadowOf(row.findViewById(id).getBackground()).getCreatedFromResId();
	}
}
