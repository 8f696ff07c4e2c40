/*
 * Displays a swipeable reader for a list of feed items that are loaded from the local content
 * provider on a background thread, then shown one page at a time through a two-slot PagedView
 * adapter. Each page's widgets live in slot arrays indexed by position % 2, and per-feed state
 * (scroll offset, detail-loaded flags, current item) is kept in a feed-id keyed table. Binding is
 * asynchronous: the adapter posts messages to ReadCotentnPageHandler, which drops stale ones whose
 * slot now shows another feed. Favorite, like, tag, author and source actions update local tables
 * and call RalrebexService, and reaching the last page requests more items for the current faCode
 * mode.
 */
package com.ralrebex.activity;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ralrebex.adapter.PagedAdapter;
import com.ralrebex.adapter.ViewPingAdapter;
import com.ralrebex.application.RalrebexToast;
import com.ralrebex.dialog.RalrebexImgShowDialog;
import com.ralrebex.net.EventListener;
import com.ralrebex.net.RalrebexService;
import com.ralrebex.object.Content_Channel;
import com.ralrebex.object.Pinglun;
import com.ralrebex.object.RefreshRecode;
import com.ralrebex.override.AsyncImageView;
import com.ralrebex.override.LinearLayoutForListView;
import com.ralrebex.override.ListViewPositionRecord;
import com.ralrebex.override.PagedView;
import com.ralrebex.override.ScrollerControlScrollView;
import com.ralrebex.override.TypeSettingRelativeLayout;
import com.ralrebex.setting.RalrebexSettingAppSetting;
import com.ralrebex.setting.RalrebexSettingChoiceActivity;
import com.ralrebex.sql.DbTools;
import com.ralrebex.sql.RalrebexDBTable;
import com.ralrebex.tools.Console;
import com.ralrebex.tools.Dates;
import com.ralrebex.tools.JsonUtils;
import com.ralrebex.tools.LogRecord;
import com.ralrebex.tools.Ordinary;
import com.ralrebex.tools.Tools;

import greendroid.image.ImageFitProcessor;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.json.JSONException;

public class ReadingContent extends RalrebexBaseActivity implements View.OnClickListener {
	private static final String TAG = "ReadingContent";
	public static final String FROM_CHANNLE = "from_channel";
	public static final String FROM_CHANNLE_ID = "channel_id";
	private static final String SHARE_CONTENT = "#酷云分享#";
	public static final int RESULT_RECODE = 100;
	public static final int RESULT_TALK_BAKE = 10;
	private ContentResolver mResolver;
	public ImageButton btnShoucang, btnDing, btnShare;
	public Drawable shouHDrawable, shouDrawable, likeDrawable, likeHDrawable;
	public Animation mShowAction = null;
	public Animation mHiddenAction = null;
	public static boolean menuShowed;
	public RelativeLayout read_top = null;
	private ArrayList<Content_Channel> list = null;
	/**
	 * Filled from the "refer" extra; 4 switches the screen into favorites mode (isFromFav,
	 * getUri), and 1, 2 and 4 choose which request getMoreData sends; -1 only until onCreate runs.
	 */
	public int faCode = -1;
	ListViewPositionRecord listRecord = new ListViewPositionRecord();
	/**
	 * Per-feed page state keyed by feed id, so a record survives while its slot view is reused for
	 * other positions; a record is only stored once updatePageTable is called with it.
	 */
	Hashtable<String, TopListRecord> mPageTable = new Hashtable<String, TopListRecord>();
	/**
	 * Feed id most recently bound into each of the two slots; handler messages compare against it
	 * so results for a position that has since been recycled are ignored.
	 */
	private String[] currentChannel = new String[2];
	private PagedView pagedView;
	private ReadContentAdapter mAdapter;
	private RalrebexImgShowDialog dialogImg = null;
	private ReadCotentnPageHandler contentHandler;
	private int tagOffset = 0;
	private int tagHeight = 0;
	private ImageButton btnBack;
	private ImageButton btnZhuye;
	/**
	 * Set while a load-more request is outstanding so page changes near the end do not send a
	 * second request; cleared in the listener's onResult.
	 */
	private boolean mIsMoreData = false;
	/**
	 * Paging cursor for load-more requests, restored from the request record in getRecordData and
	 * advanced after each non-empty result.
	 */
	private int page = 1;
	private String lastTime = "";
	private String mChannelId;
	private RefreshHandler refreshHandler = new RefreshHandler();
	/**
	 * Request id returned by RalrebexService for the pending load-more call, kept so exitCancel can
	 * cancel it when the screen closes.
	 */
	private int moreDataConnectCode = 0;
	private Menu mMenu;
	/**
	 * True when the load was triggered by swiping to the last page, so an empty result shows the
	 * last-page toast; false for the silent load at startup.
	 */
	private Boolean toastFlag = false;
	/**
	 * Position to open at, from the "count" extra; initUIDataHandler finishes the activity if it
	 * is past the end of the loaded list.
	 */
	private int index;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.read_layout);
		// Reads the launch extras written by toGoodsShowPage: "refer" becomes faCode, "channel"
		// the channel id, "count" the start index.
		Intent it = getIntent();
		if (it != null) {
			faCode = it.getIntExtra("refer", 0);
			mChannelId = it.getStringExtra("channel");
			index = it.getIntExtra("count", 0);
			// Placeholder list and handler; ReaderInit later replaces list with the database
			// result, and contentHandler is built here on the UI thread so its messages run there.
			list = new ArrayList<Content_Channel>();
			contentHandler = new ReadCotentnPageHandler();
		} else {
			finish();
		}
		mResolver = getContentResolver();
		shouHDrawable = getResources().getDrawable(
				R.drawable.ralrebex_icon_star_h);
		shouDrawable = getResources().getDrawable(R.drawable.ralrebex_icon_star);
		likeDrawable = getResources().getDrawable(R.drawable.ralrebex_icon_good);
		likeHDrawable = getResources().getDrawable(R.drawable.ralrebex_icon_good_h);
		tagOffset = getResources().getDimensionPixelSize(R.dimen.tag_offset);
		tagHeight = getResources().getDimensionPixelSize(R.dimen.tag_height);
		read_top = (RelativeLayout) findViewById(R.id.read_top);
		pagedView = (PagedView) findViewById(R.id.pager);
		mAdapter = new ReadContentAdapter();
		btnShoucang = (ImageButton) findViewById(R.id.Button01);
		btnDing = (ImageButton) findViewById(R.id.Button02);
		btnShare = (ImageButton) findViewById(R.id.Button03);
		btnBack = (ImageButton) findViewById(R.id.button1);
		btnZhuye = (ImageButton) findViewById(R.id.button2);
		// Show animation slides the view from one full own-height above into place; the hidden
		// animation below runs the reverse, both over 500 ms.
		mShowAction = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				-1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
		mShowAction.setDuration(500);

		mHiddenAction = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				-1.0f);
		mHiddenAction.setDuration(500);

		btnShoucang.setOnClickListener(this);
		btnDing.setOnClickListener(this);
		btnShare.setOnClickListener(this);
		btnBack.setOnClickListener(this);
		btnZhuye.setOnClickListener(this);
		// The item list is read off the UI thread; ReaderInit then signals initUIDataHandler,
		// which attaches the adapter, so no page is bound before the list exists.
		new Thread(new ReaderInit()).start();
	}

	/**
	 * Comments are not offered in favorites mode; this runs from onCreateOptionsMenu because mMenu
	 * is null until the menu is inflated.
	 */
	private void initMenu() {
		if (isFromFav() && mMenu != null) {
			mMenu.findItem(R.id.comment).setVisible(false);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button1:
			// Logs the current page's channel and feed id before leaving; the guard avoids
			// indexing an empty list.
			if (list != null && list.size() > 0) {
				LogRecord.getInstance(ReadingContent.this).setLogData(ReadingContent.this, 
						LogRecord.KYLogADActionTypeResourceLeftBack, (list.get(pagedView.getCurrentPage()).getChannel_id())+
														"/"+(list.get(pagedView.getCurrentPage()).getFeed_id()),
													  "",
													  "");
			}
			exitCancel();
			finish();
			break;
		case R.id.button2:
			exitCancel();
			finish();
			break;
		case R.id.Button01:
			// Toggles favorite for the current page; favorite 0 adds it (insert into the favorites
			// table and set FAVORITE=1 on the resource row), any other value removes it.
			TopListRecord record = getDataFromMap(pagedView.getCurrentPage());
			int fa = record.content_Channel.getFavorite();
			// When testUser fails nothing changes locally or remotely, but the record is still
			// written back to the page table below.
			if (Tools.testUser(ReadingContent.this)) {
				if (fa == 0) {
					btnShoucang.setImageDrawable(getResources().getDrawable(
							R.drawable.ralrebex_icon_star_h));
					setAddResourceNet(record.content_Channel);
					record.content_Channel.setFavorite(1);
					ContentValues values = Content_Channel
							.getValuesForAllContent(record.content_Channel,
									true);
					mResolver.insert(RalrebexDBTable.UserFavoritesTable.CONTENT_URI,
							values);
					// The same ContentValues is reused: after the full-row insert it is cleared so
					// the update only touches the FAVORITE column.
					values.clear();
					values.put("FAVORITE", 1);
					mResolver.update(
							RalrebexDBTable.ReaderResourcesTable.CONTENT_URI,
							values,
							"CHANNEL_ID=? AND FEED_ID=?",
							new String[] {
									String.valueOf(record.content_Channel.getChannel_id()),
									String.valueOf(record.content_Channel.getFeed_id()) });
				} else {
					btnShoucang.setImageDrawable(getResources().getDrawable(
							R.drawable.ralrebex_icon_star));
					ArrayList<Content_Channel> contentChannels = new ArrayList<Content_Channel>();
					contentChannels.add(record.content_Channel);
					setDelResourceNet(contentChannels);
					record.content_Channel.setFavorite(0);
					// Favorites rows are removed by feed id alone, while the resource row is
					// matched on both channel and feed id.
					mResolver.delete(
							RalrebexDBTable.UserFavoritesTable.CONTENT_URI,
							"FEED_ID=?",
							new String[] { String.valueOf(record.content_Channel.getFeed_id()) });
					ContentValues values = new ContentValues();
					values.clear();
					values.put("FAVORITE", 0);
					mResolver
							.update(RalrebexDBTable.ReaderResourcesTable.CONTENT_URI,
									values,
									"CHANNEL_ID=? AND FEED_ID=?",
									new String[] {
											String.valueOf(record.content_Channel
													.getChannel_id()),
											String.valueOf(record.content_Channel
													.getFeed_id()) });
				}
			}
			updatePageTable(record.content_Channel.getFeed_id(), record);
			break;
		case R.id.Button02:
			// Top-bar like toggle: liked -1 or 0 becomes 1 with the count raised by one, and 1
			// becomes 0 with the count lowered by one via refreshLikeNum.
			TopListRecord recordLike = getDataFromMap(pagedView
					.getCurrentPage());
			int like = recordLike.content_Channel.getLiked();

			// The slot view of the current page; its Button01 and Button02 are the in-page like
			// and unlike buttons, distinct from the top bar buttons with the same ids.
			View view = mAdapter.getLocalView(pagedView.getCurrentPage());
			final Button likeView = (Button) view.findViewById(R.id.Button01);
			final Button unLikeView = (Button) view.findViewById(R.id.Button02);

			switch (like) {
			case -1:
				btnDing.setImageDrawable(getResources().getDrawable(
						R.drawable.ralrebex_icon_good_h));
				likeView.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.reader_up2));
				unLikeView.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.reader_down1));

				setLikeOrNet(recordLike.content_Channel, 1);
				recordLike.content_Channel.setLiked(1);
				refreshLikeNum(1, pagedView.getCurrentPage());

				break;
			case 0:
				btnDing.setImageDrawable(getResources().getDrawable(
						R.drawable.ralrebex_icon_good_h));
				likeView.setBackgroundResource(R.drawable.reader_up2);

				setLikeOrNet(recordLike.content_Channel, 1);
				recordLike.content_Channel.setLiked(1);
				refreshLikeNum(1, pagedView.getCurrentPage());
				break;
			case 1:
				btnDing.setImageDrawable(getResources().getDrawable(
						R.drawable.ralrebex_icon_good));
				likeView.setBackgroundResource(R.drawable.reader_up1);

				setLikeOrNet(recordLike.content_Channel, 0);

				recordLike.content_Channel.setLiked(0);
				refreshLikeNum(-1, pagedView.getCurrentPage());
				break;
			default:
				break;
			}
			updatePageTable(recordLike.content_Channel.getFeed_id(), recordLike);
			break;
		case R.id.Button03:
			// Shares the text "<tag> <title>\n<url>" as text/plain, with "<tag> <title>" as the
			// subject argument.
			String title = list.get(pagedView.getCurrentPage()).getTitle();
			String url = list.get(pagedView.getCurrentPage()).getSource_url();
			Tools.sendOther(ReadingContent.this, SHARE_CONTENT + " " + title
					+ "\n" + url,
					"text/plain", SHARE_CONTENT + " " + title);
			break;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.article_menu, menu);
		mMenu = menu;
		initMenu();
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// Opened without a result here, unlike the in-page comments button, which uses
		// RESULT_TALK_BAKE so the returned item refreshes the page.
		case R.id.comment:
			if (Tools.testUser(ReadingContent.this)) {
				Content_Channel channel = list.get(pagedView.getCurrentPage());
				Intent it = new Intent(this, RalrebexPinglunActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt("refer", faCode);
				bundle.putSerializable("content", channel);
				it.putExtras(bundle);
				startActivity(it);
			}
			break;
		case R.id.screen_light_change:
			Tools.screenLightChange(ReadingContent.this);
			break;
		case R.id.font_size:
			// Launched with RESULT_RECODE so onActivityResult can rebind the pages with the new
			// font size.
			Intent i = new Intent(this, RalrebexSettingChoiceActivity.class);
			i.putExtra("sizecode", RalrebexSettingAppSetting.INTENT_RESULT_CHARSIZE);
			startActivityForResult(i, RESULT_RECODE);
			String url = ((list.get(pagedView.getCurrentPage()).getChannel_id()
					+ "/" + list.get(pagedView.getCurrentPage()).getFeed_id()));
			LogRecord.getInstance(ReadingContent.this)
					.setLogData(ReadingContent.this,
							LogRecord.KYLogADActionTypeSetFontSize, url,
							"", "");
			break;
		default:
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Returns early when no data intent comes back, so neither branch below runs for a
		// cancelled child activity.
		if (null == data) {
			return;
		}
		Bundle bundle = data.getExtras();

		// A returned "action" item replaces the current page's item and rebinds both slots.
		if (requestCode == RESULT_TALK_BAKE
				&& bundle.getSerializable("action") != null) {
			list.set(pagedView.getCurrentPage(),
					(Content_Channel) bundle.getSerializable("action"));
			mAdapter.notifyDataSetChanged();

		}
		switch (requestCode) {
		case 9:
			bundle.getString("result");
			break;
		// The comments screen returns its updated item as "talk"; it replaces the list entry and
		// is posted as a talk refresh so the comment count and stored comments update.
		case RESULT_TALK_BAKE:
			Content_Channel content_Channel = (Content_Channel) data
					.getExtras().getSerializable("talk");
			int position = pagedView.getCurrentPage();
			list.set(position, content_Channel);
			contentHandler.refreshTalkDate(position, content_Channel);
			break;
		// Rebinds both slots so text pages are laid out again after a font-size change.
		case RESULT_RECODE:
			mAdapter.notifyDataSetChanged();
			break;
		default:
			break;
		}
	}

	/**
	 * Status handler: -3 passes msg.obj to exceptionDeal, -2 passes it as an error code, -1 shows
	 * the end-of-list toast.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case Ordinary.RESULT_EXCEPTION:
				Tools.exceptionDeal(ReadingContent.this, (Exception) msg.obj);
				break;
			case Ordinary.RESULT_RECODE:
				Tools.getErrorByCode(ReadingContent.this, msg.obj.toString());
				break;
			// The toast only appears when the user is on the last page and the load was
			// swipe-triggered; for example, the startup load (toastFlag false) stays silent.
			case -1:
				if (pagedView.getCurrentPage() + 1 == list.size()
						&& toastFlag) {
					new RalrebexToast(ReadingContent.this).showToast("已到达最后一页");
				}
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}

	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Logs the page being left on Back, then lets the default handling close the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& list != null && list.size() > 0) {
			LogRecord.getInstance(ReadingContent.this).setLogData(
					ReadingContent.this, LogRecord.KYLogADActionTypeResourceBack,
					(list.get(pagedView.getCurrentPage()).getChannel_id())
							+ "/"
							+ (list.get(pagedView.getCurrentPage())
									.getFeed_id()), "",
					"");
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Runs on the UI thread after ReaderInit, so the list is complete when the adapter is
	 * attached.
	 */
	private Handler initUIDataHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// An empty list or an out-of-range start index leaves nothing to show, so the screen
			// closes.
			if (list == null
					|| list.size() == 0
					|| index >= list.size()) {
				finish();
				return;
			}
			initLikedAndFac(list.get(index));
			pagedView.setAdapter(mAdapter, index);
			// Restores page and lastTime before any load-more request, since getMoreData sends
			// them.
			getRecordData();
			// Opening on the last loaded item starts a silent load so a next page is ready; false
			// keeps the end-of-list toast off.
			if (index == list.size() - 1
					&& !mIsMoreData) {
				getMoreData(false);
			}
			pagedView
					.setOnPageChangeListener(new PagedView.OnPagedViewChangeListener() {

						@Override
						public void onStopTracking(PagedView pagedView) {
						}

						@Override
						public void onStartTracking(PagedView pagedView) {
						}

						@Override
						public void onPageChanged(PagedView pagedView,
								int previousPage, int newPage) {
							// Syncs the top-bar favorite and like icons with the new page's
							// record, which may hold changes made since the item was loaded.
							TopListRecord record = getDataFromMap(newPage);

							if (record.content_Channel.getFavorite() == 0) {
								btnShoucang.setImageDrawable(shouDrawable);
							} else {
								btnShoucang.setImageDrawable(shouHDrawable);
							}
							if (1 == record.content_Channel.getLiked()) {
								btnDing.setImageDrawable(likeHDrawable);
							} else {
								btnDing.setImageDrawable(likeDrawable);
							}

							// Saves the previous page's scroll offset into its record before that
							// slot is reused, so returning to it scrolls back via
							// readContentRefreshInitDate.
							ScrollView scrollView = (ScrollView) mAdapter
									.getLocalView(previousPage).findViewById(
											R.id.ScrollView);
							TopListRecord recordOld = getDataFromMap(previousPage);
							recordOld.scrollY = scrollView.getScrollY();

							updatePageTable(
									recordOld.content_Channel.getFeed_id(),
									recordOld);

							// Text pages start with picture loading paused; the scroll listener
							// resumes it when scrolling stops.
							TypeSettingRelativeLayout layout = getLocalLayout(newPage);
							if (layout != null) {
								layout.setPausePicLoad(true);
							}
							int size = list
									.size();
							// Reaching the last loaded page triggers a load with the toast
							// enabled, unless a request is already in flight.
							if (newPage == size - 1
									&& !mIsMoreData) {
								getMoreData(true);
							}

						}
					});
		}

	};

	/**
	 * Starts the reader itself and returns the intent it used, so callers need not start it again.
	 */
	public static Intent toGoodsShowPage(Context activity, String channelId,
			int position, int from_channel) {
		Intent it = new Intent(activity, ReadingContent.class);
		it.putExtra("channel", channelId);
		it.putExtra("count", position);
		it.putExtra("refer", from_channel);
		activity.startActivity(it);
		return it;
	}

	/**
	 * Binding always posts MESSAGE_INIT first; the detail fetch then either goes to the network or
	 * reuses the cached record.
	 */
	private void updataReadContentDate(Content_Channel content, int mPosition) {
		TopListRecord record = getDataFromMap(mPosition);
		contentHandler.initData(mPosition, content);
		// In favorites mode a record whose fetch is still running is not fetched again.
		if (record.isRefresh && isFromFav()) {
			return;
		}
		// isDateOk is set only after a MESSAGE_REFRESH_TAG, so later binds of the same feed reuse
		// the record instead of calling getOtherDate.
		if (!record.isDateOk) {
			getOtherDate(content, mPosition);
		} else {
			contentHandler.refreshAllTagDate(mPosition, record.content_Channel);
		}
	}

	/**
	 * Hashtable.put would overwrite anyway; a null record is ignored, so the table never holds
	 * null values.
	 */
	private void updatePageTable(String feedId, TopListRecord r) {
		if (r != null) {

			if (mPageTable.containsKey(feedId)) {
				mPageTable.remove(feedId);
			}
			mPageTable.put(feedId, r);
		}

	}

	/**
	 * Page state for one feed: isRefresh while a detail fetch is pending, isDateOk once details
	 * arrived, scrollY as the last saved scroll offset, and content_Channel as the current item.
	 */
	class TopListRecord implements Serializable {

		private static final long serialVersionUID = 1L;
		public boolean isRefresh = false;
		public int scrollY = 0;
		public boolean isDateOk = false;
		public Content_Channel content_Channel = null;

		public TopListRecord(Content_Channel c) {
			content_Channel = c;
		}
	}

	/**
	 * Returns the stored record for the item at this position, or a new unstored one wrapping the
	 * list item; callers must call updatePageTable to keep any change.
	 */
	TopListRecord getDataFromMap(int mPosition) {
		String feedId = list.get(mPosition).getFeed_id();
		TopListRecord record = mPageTable.get(feedId);

		if (record == null) {
			record = new TopListRecord(list.get(mPosition));
		}

		return record;
	}

	/**
	 * LIKE_LOCAL is always written; in favorites mode only that column is updated, and the target
	 * table comes from getUri, matched by feed id only.
	 */
	private void updateOtherMessageToDb(Content_Channel content) {

		ContentValues values = new ContentValues();

		values.put("LIKE_LOCAL",
				content.getLiked());
		if (!isFromFav()) {
			// If serializing comments throws, FAVORITE is already in the values and the update
			// still runs without COMMENTS_SHOW.
			try {
				values.put("FAVORITE",
						content.getFavorite());
				values.put("COMMENTS_SHOW",
						Pinglun.getCommListJson(content.getPinglun_List()));
			} catch (JSONException e) {
				Console.printStackTrace(e);
			}
		}

		mResolver.update(getUri(), values,
				"FEED_ID=?",
				new String[] { String.valueOf(content.getFeed_id()) });
	}

	/**
	 * Stores only the serialized comment list for this feed, in the table chosen by getUri.
	 */
	private void updateTalkMessageToDb(Content_Channel content) {

		ContentValues values = new ContentValues();

		try {
			values.put("COMMENTS_SHOW",
					Pinglun.getCommListJson(content.getPinglun_List()));
		} catch (JSONException e) {
			Console.printStackTrace(e);
		}

		mResolver.update(getUri(), values,
				"FEED_ID=?",
				new String[] { String.valueOf(content.getFeed_id()) });

	}

	/**
	 * Holds just two page views; position % 2 picks the slot, so neighbouring pages never share a
	 * view while pages two apart do.
	 */
	private class ReadContentAdapter extends PagedAdapter {

		private static final String TAG = "ReadContentAdapter";
		final View[] arrayView = new View[2];

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			Content_Channel content = list.get(position);
			// Positions 4 and 6 both map to slot 0, so the view is reinflated only the first time
			// each slot is used and convertView is ignored.
			int mPosition = position % 2;
			if (arrayView[mPosition] == null) {
				arrayView[mPosition] = LayoutInflater.from(ReadingContent.this)
						.inflate(R.layout.content_read_page, null, false);
			}

			// The page content stays invisible until MESSAGE_UIUPDATE, after the slot has been
			// filled for this item.
			arrayView[position % 2].findViewById(R.id.testlayout)
					.setVisibility(View.INVISIBLE);

			// Recorded before posting the init message, so the handler can tell whether this slot
			// still shows this feed when the message runs.
			currentChannel[position % 2] = content.getFeed_id();
			updataReadContentDate(content, position);

			return arrayView[mPosition];
		}

		public View getLocalView(int position) {
			return arrayView[position % 2];
		}

	}

	/**
	 * Cached lookups for the two slot views, created lazily in readContentRefreshInitDate and read
	 * via getLocalHolder.
	 */
	private ViewHolder[] holders = new ViewHolder[2];

	private ViewHolder getLocalHolder(int position) {
		return holders[position % 2];
	}

	private class ViewHolder {
		AsyncImageView imgSource;
		ScrollerControlScrollView scrollView;
		TextView txtSource, txtTime, txtTitle, txtAuthor, txtZan, hanText,
				txtPinglun;
		LinearLayoutForListView listView;
		Gallery graPerson;
		Button btnWeb, btnlike, btnunlike;
		LinearLayout content_layout, btnPing;
		RelativeLayout btnPinglun;
		LinearLayout tagLayout;
		LinearLayoutForListView linListView;
		Button btnAuthor;
		Button btnSource;
		LinearLayout layoutTitle;
	}

	/**
	 * Builds a fresh holder by id lookups on one slot view; called once per slot, then reused for
	 * every position in that slot.
	 */
	private ViewHolder getHolder(View view) {
		ViewHolder holder = new ViewHolder();
		holder.imgSource = (AsyncImageView) view
				.findViewById(R.id.ImageView01);
		holder.txtSource = (TextView) view.findViewById(R.id.TextView01);
		holder.txtTitle = (TextView) view.findViewById(R.id.TextView02);
		holder.txtAuthor = (TextView) view.findViewById(R.id.TextView03);
		holder.txtTime = (TextView) view.findViewById(R.id.TextView04);
		holder.txtZan = (TextView) view.findViewById(R.id.TextView05);
		holder.tagLayout = (LinearLayout) view.findViewById(R.id.tagLayout);
		holder.btnPing = (LinearLayout) view.findViewById(R.id.LinearLayout06);
		holder.listView = (LinearLayoutForListView) view
				.findViewById(R.id.ListView01);
		holder.scrollView = (ScrollerControlScrollView) view
				.findViewById(R.id.ScrollView);
		holder.graPerson = (Gallery) view.findViewById(R.id.Gallery01);
		holder.btnWeb = (Button) view.findViewById(R.id.Button1);
		holder.content_layout = (LinearLayout) view
				.findViewById(R.id.content_layout);
		holder.txtPinglun = (TextView) view.findViewById(R.id.TextViewping);
		holder.btnlike = (Button) view.findViewById(R.id.Button01);
		holder.btnunlike = (Button) view.findViewById(R.id.Button02);
		holder.btnPinglun = (RelativeLayout) view
				.findViewById(R.id.LinearLayout04);
		holder.tagLayout = (LinearLayout) view.findViewById(R.id.tagLayout);
		holder.btnAuthor = (Button) view.findViewById(R.id.Button04);
		holder.btnSource = (Button) view.findViewById(R.id.Button03);
		holder.layoutTitle = (LinearLayout) view
				.findViewById(R.id.content_title);
		// listView and linListView are the same ListView01 view: the first is cleared on bind, the
		// second gets the comment preview adapter.
		holder.linListView = (LinearLayoutForListView) view
				.findViewById(R.id.ListView01);
		return holder;
	}

	/**
	 * Fills a slot from an item: clears old tags and comments, restores scroll, sets header text,
	 * wires like, unlike, source, author and tag buttons, reads subscription states, builds the
	 * body and saves the record.
	 */
	private void readContentRefreshInitDate(final int mPosition,
			final Content_Channel channel) {
		final View view = mAdapter.getLocalView(mPosition);
		// The holder must exist before getContentViewByType runs, since that method reads
		// holders[position % 2] directly.
		if (holders[mPosition % 2] == null) {
			holders[mPosition % 2] = getHolder(view);
		}
		final ViewHolder holder = holders[mPosition % 2];
		holder.tagLayout.removeAllViews();
		holder.tagLayout.setVisibility(View.GONE);
		holder.listView.removeAllViews();
		TopListRecord record = getDataFromMap(mPosition);
		// Restores the offset saved when the user last left this feed; a new record scrolls to 0.
		holder.scrollView.scrollTo(0, record.scrollY);
		holder.txtSource.setText(channel.getSource_name());
		holder.txtTitle.setText(channel.getTitle());
		if (channel.getAuthorName() != null
				&& !"".equals(channel.getAuthorName())) {
			holder.txtAuthor.setVisibility(View.VISIBLE);
			holder.txtAuthor.setText(channel.getAuthorName());
		} else {
			holder.txtAuthor.setVisibility(View.GONE);
		}
		holder.txtZan.setText(channel.getLike_number());
		Dates.setTimeType(ReadingContent.this, holder.txtTime,
				channel.getTime());
		menuShowed = true;
		holder.imgSource.setDefaultImageResource(R.drawable.reader_blank_feed_icon);
		holder.imgSource.setUrl(channel.getSource_image_id());

		// Opens the current page's source URL in an external viewer and logs channel/feed id.
		holder.btnWeb.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				String url = list.get(pagedView.getCurrentPage())
						.getSource_url();
				Uri content_url = Uri.parse(url);
				intent.setData(content_url);
				startActivity(intent);

				LogRecord
						.getInstance(ReadingContent.this)
						.setLogData(
								ReadingContent.this,
								LogRecord.KYLogADActionTypeResourceToBrowser,
								(list.get(pagedView.getCurrentPage())
										.getChannel_id())
										+ "/"
										+ (list.get(
												pagedView.getCurrentPage())
												.getFeed_id()),
								"", "");

			}
		});

		// In-page like cycles the same way as the top bar: -1 or 0 become 1 with the count up by
		// one, 1 becomes 0 with the count down by one.
		holder.btnlike.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				TopListRecord record = getDataFromMap(mPosition);
				int like = record.content_Channel.getLiked();

				switch (like) {
				case -1:
					holder.btnlike.setBackgroundDrawable(getResources()
							.getDrawable(R.drawable.reader_up2));
					holder.btnunlike.setBackgroundDrawable(getResources()
							.getDrawable(R.drawable.reader_down1));
					btnDing.setImageDrawable(getResources().getDrawable(
							R.drawable.ralrebex_icon_good_h));
					record.content_Channel.setLiked(1);
					refreshLikeNum(1, mPosition);
					break;
				case 0:
					holder.btnlike.setBackgroundDrawable(getResources()
							.getDrawable(R.drawable.reader_up2));
					btnDing.setImageDrawable(getResources().getDrawable(
							R.drawable.ralrebex_icon_good_h));
					record.content_Channel.setLiked(1);
					refreshLikeNum(1, mPosition);
					break;
				case 1:
					holder.btnlike.setBackgroundDrawable(getResources()
							.getDrawable(R.drawable.reader_up1));
					btnDing.setImageDrawable(getResources().getDrawable(
							R.drawable.ralrebex_icon_good));
					record.content_Channel.setLiked(0);
					refreshLikeNum(-1, mPosition);
					break;
				default:
					break;
				}
				// Sends the liked state now held by the bound item to storage and server;
				// setLikeOrNet also shows a toast when it is 1.
				setLikeOrNet(channel, channel.getLiked());
				updatePageTable(record.content_Channel.getFeed_id(), record);
			}
		});

		// In-page unlike: -1 becomes 0, 0 becomes -1, and 1 becomes -1 with the count lowered
		// by refreshLikeNum.
		holder.btnunlike.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				TopListRecord record = getDataFromMap(mPosition);
				int like = record.content_Channel.getLiked();
				switch (like) {
				case -1:
					holder.btnunlike.setBackgroundDrawable(getResources()
							.getDrawable(R.drawable.reader_down1));
					btnDing.setImageDrawable(getResources().getDrawable(
							R.drawable.ralrebex_icon_good));
					record.content_Channel.setLiked(0);
					break;
				case 0:
					holder.btnunlike.setBackgroundDrawable(getResources()
							.getDrawable(R.drawable.reader_down2));
					btnDing.setImageDrawable(getResources().getDrawable(
							R.drawable.ralrebex_icon_good));
					record.content_Channel.setLiked(-1);
					break;
				case 1:
					holder.btnunlike.setBackgroundDrawable(getResources()
							.getDrawable(R.drawable.reader_down2));
					holder.btnlike.setBackgroundDrawable(getResources()
							.getDrawable(R.drawable.reader_up1));
					btnDing.setImageDrawable(getResources().getDrawable(
							R.drawable.ralrebex_icon_good));
					record.content_Channel.setLiked(-1);
					refreshLikeNum(-1, mPosition);
					break;
				default:
					break;
				}
				setLikeOrNet(channel, channel.getLiked());
				updatePageTable(record.content_Channel.getFeed_id(), record);
			}
		});

		// Source button tag "0" means not subscribed: a click subscribes (add 0) and sets "1"; tag
		// "1" unsubscribes (add 1) and sets "0".
		if (channel.getSource_name() != null
				&& !"".equals(channel.getSource_name())) {
			holder.btnSource.setVisibility(View.VISIBLE);
			holder.btnSource.setText(channel.getSource_name());
			holder.btnSource.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if ("0".equals(holder.btnSource.getTag())) {
						holder.btnSource
								.setBackgroundResource(R.drawable.reader_tagbg2);
						setAuthorOrResourceNet(channel, 1,
								0);
						holder.btnSource.setTag("1");
					} else if ("1".equals(holder.btnSource.getTag())) {
						holder.btnSource
								.setBackgroundResource(R.drawable.reader_tagbg1);
						setAuthorOrResourceNet(channel, 1,
								1);
						holder.btnSource.setTag("0");
					}
				}
			});
		} else {
			holder.btnSource.setVisibility(View.GONE);
		}
		if (channel.getAuthorName() != null
				&& !"".equals(channel.getAuthorName())) {
			holder.btnAuthor.setVisibility(View.VISIBLE);
			// The tag and background set here are replaced below by the subscription lookup.
			holder.btnAuthor.setTag("0");
			holder.btnAuthor.setText(channel.getAuthorName());
			holder.btnAuthor.setBackgroundResource(R.drawable.reader_tagbg2);
			holder.btnAuthor.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if ("0".equals(holder.btnAuthor.getTag())) {
						holder.btnAuthor
								.setBackgroundResource(R.drawable.reader_tagbg2);
						setAuthorOrResourceNet(channel, 0,
								0);
						holder.btnAuthor.setTag("1");
					} else if ("1".equals(holder.btnAuthor.getTag())) {
						holder.btnAuthor
								.setBackgroundResource(R.drawable.reader_tagbg1);
						setAuthorOrResourceNet(channel, 0,
								1);
						holder.btnAuthor.setTag("0");
					}
				}
			});
		} else {
			holder.btnAuthor.setVisibility(View.GONE);
		}

		// Initial like/unlike backgrounds: -1 shows unlike active, 1 shows like active, 0 neither.
		switch (channel.getLiked()) {
		case -1:
			holder.btnlike.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.reader_up1));
			holder.btnunlike.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.reader_down2));
			break;
		case 0:
			holder.btnlike.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.reader_up1));
			holder.btnunlike.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.reader_down1));
			break;
		case 1:
			holder.btnlike.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.reader_up2));
			holder.btnunlike.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.reader_down1));
			break;

		default:
			break;
		}
		// A UserSubscribeTable row with TYPE_MARK 2 and this source id in this channel marks the
		// source as subscribed, matching what setAuthorOrResourceNet inserts with flag 1.
		if (holder.btnSource != null) {
			String sourceId = channel.getSource_id();
			Cursor cursor = mResolver.query(
					RalrebexDBTable.UserSubscribeTable.CONTENT_URI, null,
					"CONTENT=? AND TYPE_MARK='2' AND CHANNEL_ID=?",
					new String[] { String.valueOf(sourceId),
							String.valueOf(channel.getChannel_id()) }, "");
			if (cursor.getCount() > 0) {
				holder.btnSource.setBackgroundResource(R.drawable.reader_tagbg2);
				holder.btnSource.setTag("1");
			} else {
				holder.btnSource.setBackgroundResource(R.drawable.reader_tagbg1);
				holder.btnSource.setTag("0");
			}
			cursor.close();
		}
		// Author subscriptions are rows with TYPE_MARK 1 keyed by author name and channel,
		// matching setAuthorOrResourceNet with flag 0.
		if (holder.btnAuthor != null) {
			Cursor cursor = mResolver.query(
					RalrebexDBTable.UserSubscribeTable.CONTENT_URI, null,
					"CONTENT=? AND TYPE_MARK='1' AND CHANNEL_ID=?",
					new String[] { String.valueOf(channel.getAuthorName()),
							String.valueOf(channel.getChannel_id()) }, "");
			if (cursor.getCount() > 0) {
				holder.btnAuthor.setBackgroundResource(R.drawable.reader_tagbg2);
				holder.btnAuthor.setTag("1");
			} else {
				holder.btnAuthor.setBackgroundResource(R.drawable.reader_tagbg1);
				holder.btnAuthor.setTag("0");
			}
			cursor.close();
		}

		getContentViewByType(holder.content_layout, channel, mPosition);
		holder.tagLayout.removeAllViews();
		final ArrayList<Button> btnList = new ArrayList<Button>();
		// Tags go two per row. Example with three tags: row one (tags 0 and 1) is added at i=1
		// with no top margin; tag 2 starts row two, which is added at i=2 as the last item with
		// the tagOffset top margin.
		if (channel.getListTag() != null && channel.getListTag().size() != 0) {
			holder.tagLayout.setVisibility(View.VISIBLE);
			view.findViewById(R.id.tagtitle).setVisibility(View.VISIBLE);
			LinearLayout newLayout = null;
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.topMargin = tagOffset;
			int size = channel.getListTag().size();
			// at most five tags, two per row
			for (int i = 0; i < size; i++) {
				final String textTag = channel.getListTag().get(i);
				LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT, tagHeight);
				// A sixth tag is never shown: the row holding tag 4 is added here and the loop
				// stops, so at most five buttons exist.
				if (i == 5) {
					holder.tagLayout.addView(newLayout, layoutParams);
					break;
				}
				if (i % 2 == 0) {
					newLayout = new LinearLayout(ReadingContent.this);
				}

				final Button button = new Button(ReadingContent.this);
				button.setText(textTag);

				button.setBackgroundResource(R.drawable.reader_tagbg1);
				button.setSingleLine();
				button.setTag("0");
				if (i % 2 == 1) {
					layoutParams1.leftMargin = tagOffset;
					newLayout.addView(button, layoutParams1);
				} else {
					newLayout.addView(button, layoutParams1);
				}
				button.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if ("0".equals(button.getTag())) {
							button.setBackgroundResource(R.drawable.reader_tagbg2);
							setDelAddTagNet(button.getText().toString(),
									channel, 0);
							button.setTag("1");
						} else if ("1".equals(button.getTag())) {
							button.setBackgroundResource(R.drawable.reader_tagbg1);
							setDelAddTagNet(button.getText().toString(),
									channel, 1);
							button.setTag("0");
						}
					}
				});
				btnList.add(button);
				// A row is added after its second button or after the last tag; only the first row
				// (completed at i=1) skips the top margin.
				if ((i + 1) % 2 == 0
						|| i == size - 1) {
					if (i == 1) {
						holder.tagLayout.addView(newLayout);
					} else {
						holder.tagLayout.addView(newLayout, layoutParams);
					}
				}
			}
		} else {
			holder.tagLayout.setVisibility(View.GONE);
			view.findViewById(R.id.tagtitle).setVisibility(View.GONE);
		}
		// Capped at five so the index never exceeds btnList, which holds one button per shown tag
		// in order.
		int size = channel.getListTag() != null ? channel.getListTag().size() : 0;
		if (size > 5) {
			size = 5;
		}
		for (int i = 0; i < size; i++) {
			// Tag subscriptions are TYPE_MARK 0 rows keyed by tag text and channel, as they are
			// stored and deleted.
			Cursor cursor = mResolver
					.query(RalrebexDBTable.UserSubscribeTable.CONTENT_URI, null,
							"CONTENT=? AND TYPE_MARK='0' AND CHANNEL_ID=?",
							new String[] { String.valueOf(channel.getListTag().get(i)),
									String.valueOf(channel.getChannel_id()) },
							"");
			if (cursor.getCount() > 0) {
				btnList.get(i).setBackgroundResource(R.drawable.reader_tagbg2);
				btnList.get(i).setTag("1");
			} else {
				btnList.get(i).setBackgroundResource(R.drawable.reader_tagbg1);
				btnList.get(i).setTag("0");
			}
			cursor.close();
		}

		// Saves the bound item as the record's content so later like and favorite actions act on
		// the same object.
		String feedId = channel.getFeed_id();
		record.content_Channel = channel;
		updatePageTable(feedId, record);

		// In favorites mode the comments area is hidden; otherwise its button opens comments for a
		// result so the page refreshes on return.
		if (isFromFav()) {
			holder.btnPinglun.setVisibility(View.GONE);
		} else {
			holder.btnPing.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					if (Tools.testUser(ReadingContent.this)) {
						Intent it = new Intent(ReadingContent.this,
								RalrebexPinglunActivity.class);
						Bundle bundle = new Bundle();
						bundle.putInt("refer", faCode);
						bundle.putSerializable("content", channel);
						it.putExtras(bundle);
						ReadingContent.this.startActivityForResult(it,
								RESULT_TALK_BAKE);
					}
				}
			});
		}

	}

	/**
	 * Runs after details arrive: shows the comment count and previews at most the first three
	 * comments.
	 */
	private void readContentSetOtherData(final int mPosition,
			final Content_Channel channel) {
		final ViewHolder holder = getLocalHolder(mPosition);
		holder.txtPinglun.setText("共" + channel.getComment_number() + "条");
		holder.btnPinglun.setEnabled(false);
		if (channel.getPinglun_List() != null
				&& channel.getPinglun_List().size() != 0) {
			List<Pinglun> pingluns = new ArrayList<Pinglun>();
			// For example, five comments give a three-item preview; fewer than three use the
			// original list as is.
			if (channel.getPinglun_List().size() < 3) {
				pingluns = channel.getPinglun_List();
			} else {
				for (int i = 0; i < 3; i++) {
					pingluns.add(channel.getPinglun_List().get(i));
				}
			}
			holder.linListView.setAdapter(new ViewPingAdapter(
					ReadingContent.this, pingluns, 1));
		}

	}

	/**
	 * Only updates the comment count text for the slot; the preview list is left as bound.
	 */
	private void readContentRefreshTalkData(final int mPosition,
			final Content_Channel channel) {

		final ViewHolder holder = getLocalHolder(mPosition);
		holder.txtPinglun.setText("共" + channel.getComment_number() + "条");

	}

	/**
	 * Parses the stored like count (non-numeric counts as 0), applies the change unless the result
	 * would go negative, then updates the label, page table and database.
	 */
	private void refreshLikeNum(int add, int position) {
		final ViewHolder holder = getLocalHolder(position);
		TopListRecord record = getDataFromMap(position);
		Content_Channel content = record.content_Channel;
		int num = 0;
		try {
			num = Integer.parseInt(content.getLike_number());
		} catch (Exception e) {
		}
		// Example: count 0 with add -1 stays 0; count 3 with add -1 becomes 2.
		if (num + add >= 0) {
			num += add;
		}
		content.setLike_number(num + "");
		if (holder != null && holder.txtZan != null) {
			holder.txtZan.setText(content.getLike_number());
		}
		updatePageTable(content.getFeed_id(), record);
		String updateWhere = "FEED_ID=?";
		String[] updateArgs;
		// Resource rows are matched on feed and channel id; favorites rows only on feed id.
		if (!isFromFav()) {
			updateWhere += " AND CHANNEL_ID=?";
			updateArgs = new String[] { String.valueOf(content.getFeed_id()),
					String.valueOf(content.getChannel_id()) };
		} else {
			updateArgs = new String[] { String.valueOf(content.getFeed_id()) };
		}
		ContentValues values = new ContentValues();
		values.put("LIKE_NUM", num);
		mResolver.update(getUri(), values, updateWhere, updateArgs);
	}

	/**
	 * One text layout per slot, created lazily for feed types "0" and "5" and reused across
	 * positions.
	 */
	private TypeSettingRelativeLayout[] layouts = new TypeSettingRelativeLayout[2];

	private TypeSettingRelativeLayout getLocalLayout(int position) {
		return layouts[position % 2];
	}

	/**
	 * Chooses the body by feed type: "0" and "5" use the slot's text layout, "1" builds a picture
	 * grid, any other type leaves the container empty.
	 */
	private void getContentViewByType(ViewGroup viewGroup,
			final Content_Channel content, final int position) {
		viewGroup.removeAllViews();
		final String type = content.getFeed_type();
		if ("0".equals(type) || "5".equals(type)) {
			if (layouts[position % 2] == null) {
				layouts[position % 2] = new TypeSettingRelativeLayout(
						ReadingContent.this);
			}
			final ViewHolder holder = holders[position % 2];
			ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			viewGroup.addView(layouts[position % 2], layoutParams);
			// The top offset is the title block's measured height, so it reflects the last layout
			// pass of this slot.
			layouts[position % 2].setTopOffset(holder.layoutTitle
					.getMeasuredHeight());
			layouts[position % 2].setScrollY(holder.scrollView.getScrollY());
			layouts[position % 2].setContent(content);

		} else if ("1".equals(type)) {
			LinearLayout view;
			if (readPicDeal == null) {
				readPicDeal = new ReadPicDeal();
			}
			view = readPicDeal.getPicLayout(content);
			ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			viewGroup.addView(view, layoutParams);
		}
		// Scrolling a text page forwards the offset, redraws and pauses picture loading; only type
		// "0" resumes loading when scrolling stops.
		holders[position % 2].scrollView.setOnScrollerListener(new ScrollerControlScrollView.OnScrollerListener() {

			@Override
			public void scroll(int scrollY) {
				if ("0".equals(type) || "5".equals(type)) {
					layouts[position % 2].setScrollY(scrollY);
					layouts[position % 2].refreshView();
					layouts[position % 2].setPausePicLoad(true);
				}
			}

			@Override
			public void stopScroll(int stopY) {
				if ("0".equals(type)) {
					layouts[position % 2].setPausePicLoad(false);
				}
			}
		});
	}

	private ReadPicDeal readPicDeal;

	/**
	 * Builds the picture body for type "1" feeds, one row view per four images.
	 */
	private class ReadPicDeal {

		private static final int TOP_WIDTH = 296;
		private static final int TOP_HIGH = 178;

		public ReadPicDeal() {
		}

		public LinearLayout getPicLayout(Content_Channel mContent) {

			LinearLayout layout = new LinearLayout(ReadingContent.this);
			layout.setOrientation(LinearLayout.VERTICAL);

			if (mContent.getFeed_images() == null
					|| mContent.getFeed_images().size() == 0) {

				return layout;
			}
			// one row per four images
			int count = 0;
			// Row count is size/4 rounded up: six images give two rows starting at index 0 and 4.
			int size = mContent.getFeed_images().size();
			if (size % 4 > 0) {
				count = size / 4 + 1;
			} else {
				count = size / 4;
			}

			for (int i = 0; i < count; i++) {
				View view = getPicView(i * 4, mContent);
				layout.addView(view);
			}
			return layout;
		}

		/**
		 * Fills one row from mPosition: index mPosition goes to the large top image, the next
		 * three to the small left, middle and right images.
		 */
		private View getPicView(final int mPosition,
				final Content_Channel mContent) {

			View view = LayoutInflater.from(ReadingContent.this).inflate(
					R.layout.ralrebex_text_part_contentpic, null, false);

			final AsyncImageView imgTop = (AsyncImageView) view
					.findViewById(R.id.imgtop);
			final AsyncImageView imgLeft = (AsyncImageView) view
					.findViewById(R.id.imgleft);
			final AsyncImageView imgMiddle = (AsyncImageView) view
					.findViewById(R.id.imgmiddle);
			final AsyncImageView imgRight = (AsyncImageView) view
					.findViewById(R.id.imgright);
			matchBitmap(imgTop, imgLeft, imgMiddle, imgRight);

			// Images left from this row's start; with dis 2, top and left get images while middle
			// and right get no URL or click handler.
			int dis = mContent.getFeed_images().size() - mPosition;

			if (dis > 0) {
				imgTop.setBackgroundResource(R.drawable.reader_blank_feed_icon);
				imgTop.setUrl(Tools.getPicUrl(ReadingContent.this, mContent
						.getFeed_images().get(mPosition).getImage_id(),
						Tools.RALREBEX_IMAGE_POSITION_CONTENT));
				imgTop.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialogShow(mContent, mPosition);
					}
				});
			}

			if (dis > 1) {
				imgLeft.setBackgroundResource(R.drawable.reader_blank_feed_icon);
				imgLeft.setUrl(Tools.getPicUrl(ReadingContent.this,
						mContent.getFeed_images().get(mPosition + 1)
								.getImage_id(), Tools.RALREBEX_IMAGE_POSITION_CONTENT));
				imgLeft.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialogShow(mContent, mPosition + 1);
					}
				});
			} else {
				// With only one image left, the three small views are hidden.
				imgLeft.setVisibility(View.GONE);
				imgMiddle.setVisibility(View.GONE);
				imgRight.setVisibility(View.GONE);
			}

			if (dis > 2) {
				imgMiddle.setBackgroundResource(R.drawable.reader_blank_feed_icon);
				imgMiddle.setUrl(Tools
						.getPicUrl(ReadingContent.this, mContent
								.getFeed_images().get(mPosition + 2)
								.getImage_id(), Tools.RALREBEX_IMAGE_POSITION_CONTENT));
				imgMiddle.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialogShow(mContent, mPosition + 2);
					}
				});
			}

			if (dis > 3) {
				imgRight.setBackgroundResource(R.drawable.reader_blank_feed_icon);
				imgRight.setUrl(Tools
						.getPicUrl(ReadingContent.this, mContent
								.getFeed_images().get(mPosition + 3)
								.getImage_id(), Tools.RALREBEX_IMAGE_POSITION_CONTENT));
				imgRight.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialogShow(mContent, mPosition + 3);
					}
				});
			}

			return view;

		}

		/**
		 * Sizes views from the display width minus twice the padding. Example: width 480, padding
		 * 10, gap 5 gives top 460 by (int)(460*0.6013514)=276, and small squares (460-10)/3=150.
		 */
		private void matchBitmap(AsyncImageView imgTop,
				AsyncImageView imgLeft, AsyncImageView imgMiddle,
				AsyncImageView imgRight) {
			int whole_width = getWindowManager().getDefaultDisplay().getWidth();

			int topOffer = 2 * getResources().getDimensionPixelSize(
					R.dimen.pic_layout_padding);
			int imgSpace = 2 * getResources().getDimensionPixelSize(
					R.dimen.toppic_left);

			ViewGroup.LayoutParams layoutParams = imgTop.getLayoutParams();

			layoutParams.width = whole_width - topOffer;
			layoutParams.height = (int) ((whole_width - topOffer) * 0.6013514f);
			imgTop.setLayoutParams(layoutParams);

			layoutParams = imgLeft.getLayoutParams();
			layoutParams.width = (whole_width - topOffer - imgSpace) / 3;
			layoutParams.height = layoutParams.width;
			imgLeft.setLayoutParams(layoutParams);

			layoutParams = imgMiddle.getLayoutParams();
			layoutParams.height = (whole_width - topOffer - imgSpace) / 3;
			layoutParams.width = layoutParams.height;
			imgMiddle.setLayoutParams(layoutParams);

			layoutParams = imgRight.getLayoutParams();
			layoutParams.height = (whole_width - topOffer - imgSpace) / 3;
			layoutParams.width = layoutParams.height;
			imgRight.setLayoutParams(layoutParams);

			// Decoders scale images to the same sizes as the views they fill.
			ImageFitProcessor processor = new ImageFitProcessor(
					whole_width - topOffer, (int) ((whole_width - topOffer) * 0.6013514f));
			ImageFitProcessor processor2 = new ImageFitProcessor(
					((whole_width - topOffer - imgSpace) / 3),
					((whole_width - topOffer - imgSpace) / 3));

			imgTop.setImageProcessor(processor);
			imgLeft.setImageProcessor(processor2);
			imgMiddle.setImageProcessor(processor2);
			imgRight.setImageProcessor(processor2);
		}

		/**
		 * The dialog is created once and reused; it is shown for the current page's item with the
		 * clicked image index.
		 */
		private void dialogShow(Content_Channel content, int index) {
			if (dialogImg == null) {
				dialogImg = new RalrebexImgShowDialog(ReadingContent.this);
			}
			dialogImg.show(list.get(pagedView.getCurrentPage()), index);
		}
	}

	/**
	 * Serialises page updates onto the UI thread; position and item travel in the message bundle
	 * under KEY_POSITION and KEY_DATA.
	 */
	class ReadCotentnPageHandler extends Handler {

		private static final int MESSAGE_INIT = 0;
		private static final int MESSAGE_REFRESH_TAG = 2;
		private static final int MESSAGE_UIUPDATE = 3;
		private static final int MSG_ERROR_BANNER = 4;
		private static final int MESSAGE_TALK_REFRESH = 5;
		private static final String KEY_POSITION = "position";
		private static final String KEY_DATA = "data";

		public void initData(int position, Content_Channel content) {
			sendMessageToReadHandler(MESSAGE_INIT, position, content);
		}


		public void refreshAllTagDate(int position, Content_Channel content) {
			sendMessageToReadHandler(MESSAGE_REFRESH_TAG, position, content);
		}

		public void refreshTalkDate(int position, Content_Channel content) {
			sendMessageToReadHandler(MESSAGE_TALK_REFRESH, position, content);
		}

		public void showErrorBanner(String message) {
			Message msg = Message.obtain();
			msg.what = MSG_ERROR_BANNER;
			msg.obj = message;
			sendMessage(msg);
		}

		public void updateUI(int position) {
			Message msg = Message.obtain();
			msg.what = MESSAGE_UIUPDATE;
			Bundle b = new Bundle();
			b.putInt(KEY_POSITION, position);
			msg.setData(b);
			sendMessage(msg);
		}

		/**
		 * Shared helper for the position/item message types.
		 */
		private void sendMessageToReadHandler(int what, int position,
				Content_Channel content) {
			Message msg = Message.obtain();
			Bundle bundle = new Bundle();
			bundle.putInt(KEY_POSITION, position);
			bundle.putSerializable(KEY_DATA, content);
			msg.what = what;
			msg.setData(bundle);
			sendMessage(msg);
		}

		@Override
		public void handleMessage(Message msg) {
			// Messages arriving after finish are dropped so no views of a closing screen are
			// touched.
			if (isFinishing())
				return;

			Bundle bundle = msg.getData();

			switch (msg.what) {
			case MESSAGE_INIT:
				int mPosition = bundle.getInt(KEY_POSITION);
				Content_Channel content = (Content_Channel) bundle
						.getSerializable(KEY_DATA);

				// If the slot now holds another feed, the message is stale and ignored; otherwise
				// the slot is filled and then made visible.
				if (currentChannel[mPosition % 2].equals(content.getFeed_id())) {
					readContentRefreshInitDate(mPosition, content);
					contentHandler.updateUI(mPosition);
				}
				break;
			case MESSAGE_REFRESH_TAG:
				mPosition = bundle.getInt(KEY_POSITION);
				Content_Channel tagContent = (Content_Channel) bundle
						.getSerializable(KEY_DATA);
				// Marks details loaded, clears the pending flag, saves comments and like state,
				// and shows the comment preview for the still-current feed.
				if (currentChannel[mPosition % 2].equals(tagContent.getFeed_id())) {
					String feedId = tagContent.getFeed_id();
					TopListRecord record = getDataFromMap(mPosition);
					record.isRefresh = false;
					record.isDateOk = true;
					updatePageTable(feedId, record);
					updateOtherMessageToDb(tagContent);
					readContentSetOtherData(mPosition, tagContent);
				}
				break;
			// No stale check here: the result always replaces the record's item and is stored.
			case MESSAGE_TALK_REFRESH:
				mPosition = bundle.getInt(KEY_POSITION);
				Content_Channel talkContent = (Content_Channel) bundle
						.getSerializable(KEY_DATA);
				String talkFeedId = talkContent.getFeed_id();
				TopListRecord talkRecord = getDataFromMap(mPosition);
				talkRecord.content_Channel = talkContent;
				updatePageTable(talkFeedId, talkRecord);
				updateTalkMessageToDb(talkContent);
				readContentRefreshTalkData(mPosition, talkContent);
				break;
			case MESSAGE_UIUPDATE:
				int position = msg.getData().getInt(KEY_POSITION);
				View view = mAdapter.getLocalView(position).findViewById(
						R.id.testlayout);
				view.setVisibility(View.VISIBLE);

				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	}

	/**
	 * In favorites mode the star is always highlighted; otherwise it follows the item's favorite
	 * flag, and the like icon is lit only for liked 1.
	 */
	private void initLikedAndFac(Content_Channel channel) {
		if (faCode == RefreshRecode.RECODE_TYPE_FAC) {
			btnShoucang.setImageDrawable(shouHDrawable);
		} else if (1 == channel.getFavorite()) {
			btnShoucang.setImageDrawable(shouHDrawable);
		} else {
			btnShoucang.setImageDrawable(shouDrawable);
		}
		if (1 == channel.getLiked()) {
			btnDing.setImageDrawable(likeHDrawable);
		} else {
			btnDing.setImageDrawable(likeDrawable);
		}
	}

	/**
	 * Reads the list off the UI thread and then hands over to initUIDataHandler.
	 */
	private class ReaderInit implements Runnable {
		@Override
		public void run() {
			list = DbTools.getContentListFromDB(mResolver, isFromFav(), mChannelId);
			initUIDataHandler.sendEmptyMessage(0);
		}
	}

	/**
	 * Marks a load in flight and sends the request for the current mode; mode 4 uses the last
	 * item's feed id as its cursor and sends nothing for an empty list.
	 */
	private void getMoreData(boolean flag) {
		mIsMoreData = true;
		toastFlag = flag;
		switch (faCode) {
		case RefreshRecode.RECODE_TYPE_TOPSTORY:
			moreDataConnectCode = RalrebexService.getInstance(ReadingContent.this)
					.getTopContent(ReadingContent.this, listener,
							2, page, lastTime);
			break;
		case RefreshRecode.RECODE_TYPE_CHANNEL:
			moreDataConnectCode = RalrebexService.getInstance(ReadingContent.this)
					.getChannelContent(
							listener,
							2,
							list.get(
									0)
									.getChannel_id(),
							page, lastTime);
			break;
		case RefreshRecode.RECODE_TYPE_FAC:
			int size = list.size();
			if (size > 0) {
				String feedId = list
						.get(size - 1).getFeed_id();
				moreDataConnectCode = RalrebexService.getInstance(ReadingContent.this)
						.getCollByUserId(listener, feedId);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Favorites mode is faCode 4; it selects the favorites table and hides comments.
	 */
	private boolean isFromFav() {
		return RefreshRecode.RECODE_TYPE_FAC == faCode;
	}

	/**
	 * Favorites mode writes go to the favorites table, all others to reader resources.
	 */
	private Uri getUri() {
		return isFromFav() ? RalrebexDBTable.UserFavoritesTable.CONTENT_URI
				: RalrebexDBTable.ReaderResourcesTable.CONTENT_URI;
	}

	/**
	 * Restores paging state saved for this mode and channel; favorites mode keeps page 1 and empty
	 * lastTime.
	 */
	private void getRecordData() {
		if (!isFromFav()) {
			Cursor cursor = mResolver
					.query(RalrebexDBTable.RequestMessageTable.CONTENT_URI,
							null,
							"REQUEST_TYPE=? AND REQUEST_MAIN=?",
							new String[] { String.valueOf(faCode),
									String.valueOf(mChannelId) }, "");
			RefreshRecode refreshRecode = RefreshRecode
					.getRefreshRecodeFromDB(cursor);
			cursor.close();
			if (refreshRecode != null) {
				page = refreshRecode.getPage();
				lastTime = refreshRecode.getTime();
				Console.e(TAG, "page = " + page + "  lastTime + " + lastTime);
			}
		}
	}

	/**
	 * Load-more callback: parses by faCode, appends non-empty results and saves them, posts -1
	 * when the result code is not "0" or nothing came back, and -3 when parsing or saving throws.
	 */
	private EventListener listener = new EventListener() {
		@Override
		public void data(byte[] data, int len) {
		}

		@Override
		public void onResult(final int type, String data) {
			switch (type) {
			case 0:
				JsonUtils jsonUtils = new JsonUtils(data);
				String code = jsonUtils.getResultCode();
				if ("0".equals(code)) {
					ArrayList<Content_Channel> listCon = null;
					switch (faCode) {
					case RefreshRecode.RECODE_TYPE_TOPSTORY:

						listCon = jsonUtils
								.getTopStory(ReadingContent.this,
										2).getAllChannelList();
						break;
					case RefreshRecode.RECODE_TYPE_FAC:
						listCon = jsonUtils
								.getContentChannel(ReadingContent.this);
						break;
					default:
						listCon = jsonUtils.getChannel();
						break;
					}

					// Any parse or save exception leaves the list as it was before the failing step
					// and is passed to the status handler (-3), which tells the user.
					try {
						int size = listCon.size();
						if (size > 0) {
							// page is advanced before saving, so the stored cursor already points
							// at the next page.
							page++;
							list.addAll(listCon);
							refreshHandler.refreshData();
								ArrayList<Content_Channel> listSave;
								if (isFromFav()) {
									listSave = new ArrayList<Content_Channel>();
									int length = listCon.size();
									for (int i = length - 1; i >= 0; i--) {
										listSave.add(listCon.get(i));
									}
								} else {
									listSave = listCon;
								}
								if (!isFromFav()) {
									DbTools.updateChannelData(ReadingContent.this, isFromFav(), 
											false, faCode, mChannelId, lastTime, page, listSave);
								} else {
									DbTools.updateFavData(mResolver, list);
								}
						} else {
							Message msg = Message.obtain();
							msg.what = -1;
							handler.sendMessage(msg);
						}
					} catch (Exception e) {
						Message msg = Message.obtain();
						msg.what = Ordinary.RESULT_EXCEPTION;
						msg.obj = e;
						handler.sendMessage(msg);
					}
				} else {
					Message msg = Message.obtain();
					msg.what = -1;
					handler.sendMessage(msg);
				}
				break;
			default:
				break;
			}
			// Cleared for every result type, so the next page change can request again.
			mIsMoreData = false;
		}

		@Override
		public void error(int id, String description) {
		}

		@Override
		public void status() {
		}
	};

	/**
	 * Created as a field of the activity, so refreshNotifc runs on the UI thread even when
	 * refreshData is called from a callback.
	 */
	private class RefreshHandler extends Handler {

		private static final int MSG_REFRESH = 0;

		public void refreshData() {
			sendEmptyMessage(MSG_REFRESH);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_REFRESH:
				pagedView.refreshNotifc();
				break;
			}
		}
	}

	/**
	 * Only a pending request with a non-zero id is cancelled.
	 */
	private void exitCancel() {
		if (mIsMoreData && moreDataConnectCode != 0) {
			RalrebexService.getInstance(ReadingContent.this).cancelRequest(
					moreDataConnectCode);
		}
	}

	/**
	 * add 0 subscribes to a tag (with a toast), add 1 unsubscribes; the local TYPE_MARK 0 row
	 * changes only after the server returns code "0".
	 */
	private void setDelAddTagNet(final String tag, final Content_Channel content,
			final int add) {
		RalrebexToast toast = new RalrebexToast(ReadingContent.this);
		if (add == 0) {
			String message = "您将阅读到更多内容关于" + "\"" + tag + "\"";
			toast.showToast(message);
		}

		RalrebexService.getInstance(ReadingContent.this).setAddOrDelTag(
				new EventListener() {

					@Override
					public void status() {

					}

					@Override
					public void data(byte[] data, int len) {

					}

					@Override
					public void error(int id, String description) {

					}

					@Override
					public void onResult(int type, String data) {
						switch (type) {
						case 0:
							JsonUtils jsonUtils = new JsonUtils(data);
							String reCode = jsonUtils.getResultCode();
							if ("0".equals(reCode)) {
								switch (add) {
								case 0:
									ContentValues values = new ContentValues();
									values.put("CHANNEL_ID",
															content.getChannel_id());
									values.put("CONTENT",
															tag);
									values.put("TYPE_MARK",
																0);
									mResolver
											.insert(RalrebexDBTable.UserSubscribeTable.CONTENT_URI,
													values);
									break;
								case 1:
									mResolver
											.delete(RalrebexDBTable.UserSubscribeTable.CONTENT_URI,
													"TYPE_MARK='0' AND CHANNEL_ID=? AND CONTENT=?",
													new String[] {
																String.valueOf(content.getChannel_id()),
																String.valueOf(tag) });
									break;
								default:
									break;
								}
							}
							break;
						default:
							break;
						}

					}
				}, tag, content, add);
	}

	/**
	 * Stores the like state locally before the network call, so the local state holds even if the
	 * request fails; a like of 1 also shows a toast.
	 */
	private void setLikeOrNet(final Content_Channel content, final int like) {
		if (like == 1) {
			String message = "您将阅读到更多类似内容";
			RalrebexToast toast = new RalrebexToast(ReadingContent.this);
			toast.showToast(message);
		}
		content.setLiked(like);
		Uri uri;
		String where;
		String[] whereArgs;
		if (RefreshRecode.RECODE_TYPE_FAC == faCode) {
			uri = RalrebexDBTable.UserFavoritesTable.CONTENT_URI;
			where = "FEED_ID=?";
			whereArgs = new String[] { String.valueOf(content.getFeed_id()) };
		} else {
			uri = RalrebexDBTable.ReaderResourcesTable.CONTENT_URI;
			where = "FEED_ID=? AND CHANNEL_ID=?";
			whereArgs = new String[] { String.valueOf(content.getFeed_id()),
					String.valueOf(content.getChannel_id()) };
		}
		ContentValues values = new ContentValues();
		values.put("LIKE_LOCAL", like);
		mResolver.update(uri, values, where, whereArgs);

		RalrebexService.getInstance(ReadingContent.this).setLikeOr(content, like,
				new EventListener() {

					@Override
					public void status() {

					}

					@Override
					public void data(byte[] data, int len) {

					}

					@Override
					public void error(int id, String description) {

					}

					@Override
					public void onResult(int type, String data) {
						switch (type) {
						case 0:
							JsonUtils jsonUtils = new JsonUtils(data);
							String reCode = jsonUtils.getResultCode();
							if ("0".equals(reCode)) {

							}
							break;
						default:
							break;
						}

					}
				});

	}

	/**
	 * flag 0 targets the author (TYPE_MARK 1, author name), flag 1 the source (TYPE_MARK 2, source
	 * id); add 0 subscribes and add 1 unsubscribes after the server confirms.
	 */
	private void setAuthorOrResourceNet(final Content_Channel content,
			final int flag, final int add) {

		RalrebexToast toast = new RalrebexToast(ReadingContent.this);
		String message;
		if (add == 0 && flag == 0) {
			message = "您将阅读到更多内容来自" + "\"" + content.getAuthorName()
					+ "\"";
			toast.showToast(message);
		} else if (add == 0 && flag == 1) {
			message = "您将阅读到更多内容来自" + "\"" + content.getSource_name()
					+ "\"";
			toast.showToast(message);
		}
		RalrebexService.getInstance(ReadingContent.this).setAuthorOrResource(
				new EventListener() {

					@Override
					public void status() {

					}

					@Override
					public void data(byte[] data, int len) {

					}

					@Override
					public void error(int id, String description) {

					}

					@Override
					public void onResult(int type, String data) {
						try {
							switch (type) {
							case 0:
								JsonUtils jsonUtils = new JsonUtils(data);
								String reCode = jsonUtils.getResultCode();
								if ("0".equals(reCode)) {
									int classcode = -1;
									String contentString = "";
									switch (flag) {
									case 0:
										classcode = 1;
										contentString = content.getAuthorName();
										break;
									case 1:
										classcode = 2;
										contentString = content.getSource_id();
										break;
									default:
										break;
									}
									switch (add) {
									case 0:
										ContentValues values = new ContentValues();
										values.put(
												"CHANNEL_ID",
												content.getChannel_id());
										values.put(
												"CONTENT",
												contentString);
										values.put(
												"TYPE_MARK",
												classcode);
										mResolver
												.insert(RalrebexDBTable.UserSubscribeTable.CONTENT_URI,
														values);
										break;
									case 1:
										mResolver
												.delete(RalrebexDBTable.UserSubscribeTable.CONTENT_URI,
														"TYPE_MARK=? AND CHANNEL_ID=? AND CONTENT=?",
														new String[] {
																String.valueOf(classcode),
																String.valueOf(content
																		.getChannel_id()),
																String.valueOf(contentString) });
										break;

									default:
										break;
									}
								}
								break;
							default:

								break;
							}
						} catch (Exception e) {
						}
					}
				}, content, flag, add);
	}

	/**
	 * Shows the added toast at once, before the server replies; the reply does not change local
	 * state.
	 */
	private void setAddResourceNet(final Content_Channel content) {
		String message = "已添加收藏";
		RalrebexToast toast = new RalrebexToast(ReadingContent.this);
		toast.showToast(message);
		RalrebexService.getInstance(ReadingContent.this).setAddResource(content,
				new EventListener() {

					@Override
					public void status() {

					}

					@Override
					public void data(byte[] data, int len) {

					}

					@Override
					public void error(int id, String description) {

					}

					@Override
					public void onResult(int type, String data) {
						switch (type) {
						case 0:
							JsonUtils jsonUtils = new JsonUtils(data);
							String reCode = jsonUtils.getResultCode();
							if ("0".equals(reCode)) {

							}
							break;
						default:
							break;
						}

					}
				});

	}

	/**
	 * Server removal of favorites; any non-zero result type is logged and sent to the handler's -3
	 * case.
	 */
	private void setDelResourceNet(ArrayList<Content_Channel> content) {
		RalrebexService.getInstance(ReadingContent.this).setDelResource(
				new EventListener() {

					@Override
					public void status() {

					}

					@Override
					public void data(byte[] data, int len) {

					}

					@Override
					public void error(int id, String description) {

					}

					@Override
					public void onResult(int type, String data) {
						switch (type) {
						case 0:
							JsonUtils jsonUtils = new JsonUtils(data);
							String reCode = jsonUtils.getResultCode();
							if ("0".equals(reCode)) {

							}
							break;
						default:
							Console.e(TAG, "Network Error!");
							handler.sendEmptyMessage(Ordinary.RESULT_EXCEPTION);
							break;
						}

					}
				}, content);

	}

	/**
	 * Fetches extra details for one item and marks its record pending first, so
	 * updataReadContentDate can skip a repeat fetch in favorites mode.
	 */
	private void getOtherDate(final Content_Channel mContent,
			final int mPosition) {

		TopListRecord record = getDataFromMap(mPosition);
		record.isRefresh = true;
		updatePageTable(mContent.getFeed_id(), record);

		final TopListRecord topListRecord=record;
		
		RalrebexService.getInstance(ReadingContent.this).getContentOtherDate(
				new EventListener() {

					@Override
					public void status() {

					}

					@Override
					public void data(byte[] data, int len) {

					}

					@Override
					public void error(int id, String description) {

					}

					@Override
					public void onResult(int type, String data) {
						JsonUtils jsonUtils;
						switch (type) {
						case 0:
							jsonUtils = new JsonUtils(data);
							String reCode = jsonUtils.getResultCode();
							try {
								if ("0".equals(reCode)) {
									// getContentMoreById fills the item in place; only a reported
									// change posts MESSAGE_REFRESH_TAG, which clears isRefresh and
									// sets isDateOk.
									boolean isChange = jsonUtils
											.getContentMoreById(mContent,
													ReadingContent.this);
									if (isChange) {
										contentHandler.refreshAllTagDate(
												mPosition, mContent);
									}
								}
							} catch (Exception e) {
							}
							// If the pending flag is still set when this check runs, it is cleared
							// and stored, and an error banner message is posted.
							if (topListRecord.isRefresh) {
								topListRecord.isRefresh = false;
								updatePageTable(mContent.getFeed_id(), topListRecord);
								contentHandler.showErrorBanner("result fail");
							}
							break;
						default:
							Console.e(TAG, "Network Error!");
							break;
						}

					}
				}, mContent);

	}
}
