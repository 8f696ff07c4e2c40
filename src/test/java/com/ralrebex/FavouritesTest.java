/*
 * Robolectric tests of the favourites view opened from the home page menu, backed by StubServer
 * and the app's content provider. login() registers through RalrebexService and stores the user as
 * the registration screen does; addFavs() then adds favourites on the server through the same
 * service, and openFavourites() opens the view and waits for its loading indicator to disappear.
 * Assertions compare three sources: rows() for the list adapter's items, localFavs() for the
 * provider's favourites table newest first, and serverFavs() for StubServer's record of the user.
 * The main field keeps one home activity for the whole test, so later menu clicks reach the same
 * screen.
 */
package com.ralrebex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProviderClient;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ralrebex.activity.MainPageActivity;
import com.ralrebex.activity.R;
import com.ralrebex.activity.RalrebexMainLoginActivity;
import com.ralrebex.activity.ReadingContent;
import com.ralrebex.net.EventListener;
import com.ralrebex.net.RalrebexService;
import com.ralrebex.object.Content_Channel;
import com.ralrebex.object.User;
import com.ralrebex.sql.DbTools;
import com.ralrebex.sql.RalrebexDBTable;
import com.ralrebex.tools.CommondVar;
import com.ralrebex.tools.JsonUtils;
import com.ralrebex.tools.Store;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;

import org.junit.Test;

import stubserver.StubServer;

/** Issue 8: the favourites view (CollectionView) opened from the home menu, against the stand-in. */
public class FavouritesTest extends AppTestBase {

	private String userId;

	@Test
	public void opensFavouritesFromServerAndLoadsMore() throws Exception {
		login();
		addFavs("10101", "10102", "10103", "10104", "10105", "10106");
		View fav = openFavourites();
		// The first page holds five items, newest first, and the same five are cached locally.
		assertEquals(Arrays.asList("10106", "10105", "10104", "10103", "10102"), rows(fav));
		assertEquals(5, localFavs().size());

		// The footer's message view loads the next page, which brings in the remaining 10101.
		fav.findViewById(R.id.tv_msg).performClick();
		waitUntil("more favourites", () -> rows(fav).size() == 6);
		assertEquals("10101", rows(fav).get(5));
		assertEquals(rows(fav), localFavs());
		ListView list = fav.findViewById(R.id.ListView01);
		list.setSelection(list.getCount() - 1); // scroll to the footer
		shadowOf(Looper.getMainLooper()).idle();
		fav.findViewById(R.id.tv_msg).performClick();
		// Loading once more with nothing left hides the footer.
		waitUntil("the end of the list", () -> fav.findViewById(R.id.footer).getVisibility() == View.GONE);

		addFavs("10201");
		shadowOf(main).clickMenuItem(R.id.refresh_collection);
		waitUntil("synced favourites", () -> rows(fav).get(0).equals("10201"));
		// A refresh from the menu syncs with the server: 10201 comes first, and the local table
		// then holds only the five newest.
		assertEquals(Arrays.asList("10201", "10106", "10105", "10104", "10103"), localFavs());
	}

	@Test
	public void guestGoesToGateAndNoFavouritesShowEmptyView() throws Exception {
		login();
		Store.setPreference(app, "UseLogin", "2");
		main = launch(MainPageActivity.class);
		shadowOf(main).clickMenuItem(R.id.favorite);
		// UseLogin "2" makes the favourites menu open the login screen instead of the view.
		assertEquals(RalrebexMainLoginActivity.class.getName(), nextStarted().getComponent().getClassName());

		Store.setPreference(app, "UseLogin", "1");
		View fav = openFavourites();
		assertEquals(View.VISIBLE, fav.findViewById(R.id.RelativeLayout02).getVisibility());
		// Signed in with no favourites, the empty layout shows and the list layout stays hidden.
		assertEquals(View.GONE, fav.findViewById(R.id.RelativeLayout03).getVisibility());
	}

	@Test
	public void searchesByTitleWordAndOpensTheHit() throws Exception {
		login();
		addFavs("10101", "10102", "10103");
		View fav = openFavourites();
		search(fav, "地铁");
		// Only 10101's title contains the word, as the article title awaited below shows.
		assertEquals(Arrays.asList("10101"), rows(fav));

		tapRow(fav, 0);
		ReadingContent reader = launch(ReadingContent.class, nextStarted());
		// The reader's title arrives asynchronously, so the test waits for the expected text.
		waitUntil("the article", () -> "城市地铁新线今日开通运营".equals(title(reader)));

		search(fav, "足球");
		assertEquals(0, rows(fav).size());
		assertEquals("抱歉！没有找到关于“足球”的收藏，请试试其他关键字", ((TextView) fav.findViewById(R.id.txtempty)).getText().toString());
		search(fav, "");
		// An empty word is refused with a toast instead of running a search.
		assertEquals("请输入搜索内容", toast());
	}

	@Test
	public void deletesFavouritesInBulk() throws Exception {
		login();
		addFavs("10101", "10201", "10301");
		View fav = openFavourites();
		fav.findViewById(R.id.ImageButton01).performClick();
		View popup = shadowOf(app).getLatestPopupWindow().getContentView();
		// btn_0 ticks every row; the rows are newest first, so row 0 is 10301.
		popup.findViewById(R.id.btn_0).performClick();
		tapRow(fav, 0); // untick the newest
		// btn_1 deletes the ticked rows, here 10201 and 10101, on the server and in the local
		// table.
		popup.findViewById(R.id.btn_1).performClick();
		waitForToast(app.getString(R.string.ralrebex_shoucang_hehe));
		waitUntil("the rows deleted", () -> rows(fav).equals(Arrays.asList("10301")));
		assertEquals(Arrays.asList("10301"), serverFavs());
		assertEquals(Arrays.asList("10301"), localFavs());

		popup.findViewById(R.id.btn_0).performClick();
		// Selecting all and deleting again empties both stores, and the empty view appears.
		popup.findViewById(R.id.btn_1).performClick();
		waitUntil("the empty view", () -> fav.findViewById(R.id.RelativeLayout02).getVisibility() == View.VISIBLE);
		assertEquals(0, serverFavs().size());
		assertEquals(0, localFavs().size());
	}

	@Test
	public void leavesEditModeAfterSelectingAll() throws Exception {
		login();
		addFavs("10101", "10201");
		View fav = openFavourites();
		fav.findViewById(R.id.ImageButton01).performClick();
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.btn_0).performClick();
		fav.findViewById(R.id.ImageButton01).performClick();
		// Pressing the edit button again after selecting all closes the popup and brings back the
		// back button, leaving edit mode.
		assertFalse(shadowOf(app).getLatestPopupWindow().isShowing());
		assertEquals(View.VISIBLE, fav.findViewById(R.id.favorite_back).getVisibility());
	}

	@Test
	public void readsFromFavouritesAndRemovesThere() throws Exception {
		login();
		addFavs("10101", "10201");
		View fav = openFavourites();
		tapRow(fav, 0);
		Intent intent = nextStarted();
		// An article opened from favourites is started with refer 4.
		assertEquals(4, intent.getIntExtra("refer", 0));
		ReadingContent reader;
		// A slow server: the star is tapped before the article's details arrive.
		synchronized (System.getProperties().get("stubserver.state")) {
			reader = launch(ReadingContent.class, intent);
			waitUntil("the article", () -> "新款折叠屏手机发布 续航大幅提升".equals(title(reader)));
			assertEquals(View.GONE, reader.findViewById(R.id.pager).findViewById(R.id.LinearLayout04).getVisibility());
			click(reader, R.id.Button01);
		}
		// The removal can finish only once the lock is released, so the test polls the server
		// record.
		waitUntil("removed on the server", () -> serverFavs().equals(Arrays.asList("10101")));
		assertEquals(Arrays.asList("10101"), localFavs());
	}

	@Test
	public void readerProviderBulkInsertsIntoABaseTable() throws Exception {
		ContentValues row = new ContentValues();
		row.put("FEED_ID", "10101");
		row.put("CHANNEL_ID", "SS01");
		ContentValues row2 = new ContentValues(row);
		row2.put("FEED_ID", "10102");
		try (ContentProviderClient reader = app.getContentResolver().acquireContentProviderClient("com.ralrebex.reader.provider")) {
			// bulkInsert returns the number of rows inserted; localFavs sorts by descending ROWID,
			// so 10102, inserted later, comes first.
			assertEquals(2, reader.bulkInsert(RalrebexDBTable.UserFavoritesTable.CONTENT_URI, new ContentValues[] { row, row2 }));
		}
		assertEquals(Arrays.asList("10102", "10101"), localFavs());
	}

	// ---------------------------------------------------------------- helpers

	private MainPageActivity main;

	/** Registers by e-mail and stores the user as the registration screen does. */
	private void login() throws Exception {
		CommondVar.user = new User();
		String email = "fav" + System.nanoTime() + "@example.com";
		// Registers through the app's own service and waits for its callback, then keeps the
		// returned user id for the server record lookups.
		JsonUtils reply = new JsonUtils(call(l -> RalrebexService.getInstance(app).registByEmail(l, email, "abc123", false)));
		assertEquals("0", reply.getResultCode());
		userId = reply.getUserId();
		User u = new User();
		u.setUser_id(userId);
		u.setAccount(email);
		u.setEmail(email);
		u.setPassword("abc123");
		CommondVar.user = u;
		// Stores the user locally as the registration screen would.
		DbTools.initUser(app, u);
		Store.setPreference(app, "UseLogin", "1");
		Store.setPreference(app, "UserName", email);
		Store.setPreference(app, "UserPassword", "abc123");
		Store.setPreference(app, "UserID", userId);
	}

	/** Adds favourites through the protocol, as the reader's star does. */
	private void addFavs(String... feedIds) throws Exception {
		for (String id : feedIds) {
			Content_Channel c = new Content_Channel();
			c.setFeed_id(id);
			// The channel id comes from the feed id's third character: 10101 gives SS01 and 10201
			// gives SS02.
			c.setChannel_id("SS0" + id.charAt(2));
			call(l -> RalrebexService.getInstance(app).setAddResource(c, l));
		}
	}

	/** Home menu `favorite`; returns the favourites view once it has loaded. */
	private View openFavourites() {
		// Reuses one home activity, so a second open goes to the same screen the earlier one used.
		if (main == null) {
			main = launch(MainPageActivity.class);
		}
		shadowOf(main).clickMenuItem(R.id.favorite);
		// After the menu click, the favourites view is the first child of main_layout.
		View fav = ((ViewGroup) main.findViewById(R.id.main_layout)).getChildAt(0);
		waitUntil("favourites loaded", () -> fav.findViewById(R.id.loadingview).getVisibility() == View.GONE);
		return fav;
	}

	/** Feed ids of the rows the list shows. */
	private static List<String> rows(View fav) {
		ListView list = fav.findViewById(R.id.ListView01);
		List<String> ids = new ArrayList<String>();
		// Counts adapter items rather than visible children and keeps only Content_Channel items,
		// so a footer entry is skipped; a missing adapter gives an empty list.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			if (list.getItemAtPosition(i) instanceof Content_Channel) {
				ids.add(((Content_Channel) list.getItemAtPosition(i)).getFeed_id());
			}
		}
		return ids;
	}

	private static void search(View fav, String word) {
		((EditText) fav.findViewById(R.id.EditText01)).setText(word);
		fav.findViewById(R.id.Button01).performClick();
	}

	private static void tapRow(View fav, int position) {
		ListView list = fav.findViewById(R.id.ListView01);
		// A fresh row view from the adapter serves as the clicked view, and the position doubles
		// as the item id.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	/** The title on the reader's current page. */
	private static String title(ReadingContent reader) {
		TextView t = reader.findViewById(R.id.pager).findViewById(R.id.TextView02);
		// Null while the reader's current page has no title view yet, which the wait conditions
		// treat as not ready.
		return t == null ? null : t.getText().toString();
	}

	private List<String> localFavs() {
		List<String> ids = new ArrayList<String>();
		// ROWID DESC orders by insertion, newest first, matching the list's order.
		try (Cursor c = app.getContentResolver().query(RalrebexDBTable.UserFavoritesTable.CONTENT_URI, null, null, null, "ROWID DESC")) {
			while (c.moveToNext()) {
				ids.add(c.getString(c.getColumnIndex("FEED_ID")));
			}
		}
		return ids;
	}

	@SuppressWarnings("unchecked")
	private List<String> serverFavs() {
		// The favorites entry of StubServer's record for this user is a list of feed ids.
		return (List<String>) StubServer.record(userId).get("favorites");
	}

	/** Sends one request through the app's service and waits for the reply. */
	private static String call(Function<EventListener, Integer> request) throws Exception {
		CompletableFuture<String> reply = new CompletableFuture<String>();
		// Only onResult matters: it completes the future with the reply text, and the other
		// callbacks do nothing; the Integer the request returns is not used.
		request.apply(new EventListener() {
			public void status() {
			}

			public void data(byte[] data, int len) {
			}

			public void error(int id, String description) {
			}

			public void onResult(int type, String data) {
				reply.complete(data);
			}
		});
		// Waits at most 15 seconds, throwing a TimeoutException if no result arrives.
		return reply.get(15, TimeUnit.SECONDS);
	}
}
