/*
 * Runs the home screen, where the user pages sideways through story lists. Page 0 is the top-story
 * feed, each later page is a subscribed channel, and two extra link channels appear only in the
 * drop-down channel grid. When MainPageAdapter.getView builds a page, it records the page as
 * currentChannel and calls loadListViewData. That starts a LoaderThread, which either serves
 * cached rows from the content provider or asks RalrebexService for data. ChannelListener or
 * TopListener store the results and post to MainPageHandler, which updates the list on the UI
 * thread only while that channel is still current. Per-channel paging state lives in mPageTable,
 * and TAG_TOP tracks which view fills mainLayout.
 */
package com.ralrebex.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.SQLException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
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
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralrebex.activity.R;
import com.ralrebex.adapter.ChannelAdapter;
import com.ralrebex.adapter.ItemAdapter;
import com.ralrebex.adapter.PagedAdapter;
import com.ralrebex.application.CollectionView;
import com.ralrebex.application.RalrebexToast;
import com.ralrebex.items.ChannelItem;
import com.ralrebex.items.Item;
import com.ralrebex.items.PicItem;
import com.ralrebex.items.TopImageItem;
import com.ralrebex.items.TopImageOneItem;
import com.ralrebex.items.TopImageTwoItem;
import com.ralrebex.model.ChannelDataSet;
import com.ralrebex.net.EventListener;
import com.ralrebex.net.RalrebexService;
import com.ralrebex.object.Channel;
import com.ralrebex.object.Content_Channel;
import com.ralrebex.object.RefreshRecode;
import com.ralrebex.object.TopStory;
import com.ralrebex.override.ListViewPositionRecord;
import com.ralrebex.override.PageListView;
import com.ralrebex.override.PagedView;
import com.ralrebex.override.PagerControl;
import com.ralrebex.override.PicBar;
import com.ralrebex.setting.RalrebexSettingAboutActivity;
import com.ralrebex.setting.RalrebexSettingView;
import com.ralrebex.setting.UserSetting;
import com.ralrebex.sql.DbTools;
import com.ralrebex.sql.RalrebexDBTable;
import com.ralrebex.tools.BitmapUtils;
import com.ralrebex.tools.CommondVar;
import com.ralrebex.tools.Console;
import com.ralrebex.tools.HttpHelper;
import com.ralrebex.tools.JsonUtils;
import com.ralrebex.tools.LogRecord;
import com.ralrebex.tools.Ordinary;
import com.ralrebex.tools.Store;
import com.ralrebex.tools.Tools;

import greendroid.util.GDUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 首页<br>
 * 显示频道列表，所有页面的中心
 * 
 */
public class MainPageActivity extends RalrebexBaseActivity implements View.OnClickListener {

	/** 日志标签 */
	protected final static String TAG = "MainPageActivity";
	
	/** 退出App超时 */
	private final static int EXIT_TIMEOUT = 2000;
	
	/** 请求来自登录成功 */
	public final static int INTENT_FROM_PAGE_LOGIN = 0;
	
	/** 请求源Key */
	public final static String INTENT_FROM_PAGE = "intent_from";
	
	private LayoutInflater mInflater;
	private RelativeLayout topstoryLayout;
	private RelativeLayout mainLayout;
	private RelativeLayout gridview;
	private RelativeLayout gridview_below;
	private TextView channel_gridview;
	private ImageButton subscribe;
	private Button btnSetting;
	private Button btnCollection;
	private RalrebexSettingView settingView;
	private CollectionView collectionView;
	private ImageButton btnRefresh;
	private Button btnSNS;
	private MainPageHandler mHandler;
	private MainPageAdapter mAdapter;
	private PagedView pagedView;
	private PagerControl control;
	private Button btnMain;
	private ChannelPagedAdapter channelAdapter;
	private ImageView maskTop;
	private RelativeLayout maskBottom;
	private TextView maskClick;
	private View viewTop;
	private ProgressBar progressBar;
	private PagedView channelPage;
	private PicBar picBar;
	private ConnectivityManager connMgr;
	/**
	 * True while the channel grid is dropped down. It is set only by showTopChannelMenu and
	 * cleared only by closeTopChannelMenu, and it changes both the back-key path and the log code
	 * sent on a page change.
	 */
	private boolean menuShowed;
	private TopStory topStory;
	/**
	 * Set before a manual or wifi-triggered refresh and cleared by MainPageHandler on DATA_REFRESH
	 * or MSG_ERROR_BANNER. Both refresh entry points ignore taps while it is true.
	 */
	private boolean refresh_state = false;
	/**上次请求的channel id*/
	private String currentChannel;

	private RelativeLayout gridview_layout;
	/**
	 * Static, so it is shared by every instance. It records which child mainLayout shows: 1 is the
	 * story pages, 3 is the collection view and 4 is the settings view.
	 */
	private static int TAG_TOP;
	
	private Animation mShowAction = null;
	private Animation mHiddenAction = null;
	
	private boolean mEnableOptionMenu = true;
	private Menu mMenu;
	
	/**
	 * Paging state for one channel. lastTime and page are sent with the next request, and
	 * isRefresh marks a network request as in flight.
	 */
	public class TopListRecord {
		public String lastTime;
		public int page;
		public boolean isRefresh;
	}
	
	/**
	 * Keyed by channel id. It is read and written only through the synchronized getDataFromMap and
	 * updatePageMap, because loader threads and service callbacks touch it as well as the UI
	 * thread.
	 */
	private HashMap<String, TopListRecord> mPageTable = new HashMap<String, TopListRecord>();

	/**
	 * Extra feed rows from a top-story "more" response. addMoreTopData consumes them, and
	 * TopListener clears the list afterwards.
	 */
	private ArrayList<Content_Channel> feed_list_more;

	/**
	 * Rows of the top-story page. getTopItemList or updateTopData rebuild it, and MainPageHandler
	 * pushes it into the slot adapter for position 0.
	 */
	private List<Item> itemList = new ArrayList<Item>();
	/**
	 * Index 0 is always the top channel, followed by the user's channels, with the two extra link
	 * channels last. Story pages therefore number size() - 2.
	 */
	private ArrayList<Channel> channelsList = new ArrayList<Channel>();
	/**
	 * Saved scroll positions, one per page index. A position is stored when a page is left or the
	 * activity pauses, is dropped when that page is refreshed, and is reapplied after data
	 * arrives.
	 */
	private ListViewPositionRecord listRecord = new ListViewPositionRecord();
	/**
	 * Pixel distance the area below the grid slides when the channel menu opens or closes.
	 */
	private int top_gridview_heigh = 0;

	/**
	 * True for EXIT_TIMEOUT ms after the first back press on the story pages. A second press
	 * inside that window finishes the activity.
	 */
	private boolean mIsExit = false;
	private ChannelDataSet mDataSet;
	private final BroadcastReceiver mCloseAppReceiver = new CloseMainPageReceiver();
	/**
	 * Tells onDestroy whether to end the process. Only CloseMainPageReceiver clears it.
	 */
	private boolean mKillApp = true;
	private RalrebexToast toast;
	/**
	 * Ids of channels whose "more" footer has been removed because a load-more returned nothing. A
	 * refresh (loadType 1) takes the id out again.
	 */
	private ArrayList<String> footerFlag = new ArrayList<String>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The order below matters. initChannel must fill channelsList before the pager control
		// count is set and before MainPageAdapter is built, because the adapter reads entries 0
		// and 1 in its constructor.
		super.onCreate(savedInstanceState);
		if (topStory == null) {
			topStory = new TopStory();
		}
		top_gridview_heigh = getResources().getDimensionPixelSize(R.dimen.top_channel_gridview_height);
		
		initUpdateMessage();
		
		// May call finish() when no user is signed in. onCreate still continues, with only the top
		// channel in the list.
		initChannel();
		
		setSetting();
		
		setContentView(R.layout.main);

		TAG_TOP = 1;

		channel_gridview = (TextView) findViewById(R.id.channel_gridview);
		subscribe = (ImageButton) findViewById(R.id.subscribe);
		gridview = (RelativeLayout) findViewById(R.id.gridview);
		gridview_below = (RelativeLayout) findViewById(R.id.gridview_below);
		maskTop = (ImageView) findViewById(R.id.mask_top);
		maskBottom = (RelativeLayout) findViewById(R.id.mask_bottom);
		maskClick = (TextView) findViewById(R.id.maskclick);
		control = (PagerControl) findViewById(R.id.control);
		// Subtracts 2 so the two extra link channels get no story page or pager dot.
		control.setNumPages(channelsList.size() - 2);
		mainLayout = (RelativeLayout) findViewById(R.id.main_layout);
		btnCollection = (Button) findViewById(R.id.button4);
		btnSetting = (Button) findViewById(R.id.button5);
		topstoryLayout = (RelativeLayout)findViewById(R.id.topstoryLayout);
		progressBar = (ProgressBar) findViewById(R.id.pull_to_refresh_progress);
		btnSetting.setOnClickListener(this);
		btnSNS = (Button) findViewById(R.id.button3);
		btnRefresh = (ImageButton) findViewById(R.id.Button01);
		channelPage = (PagedView) findViewById(R.id.channelpage);
		btnMain = (Button) findViewById(R.id.button2);
		btnMain.setOnClickListener(this);
		mInflater = LayoutInflater.from(this);
		gridview_layout = (RelativeLayout) findViewById(R.id.gridview_layout);
		picBar = (PicBar) findViewById(R.id.top_picbar);
		int picBarMax = getResources().getDimensionPixelSize(R.dimen.top_picbar_sub_max_width);
		picBar.setMaxWidth(picBarMax);
		gridview_layout.setOnClickListener(this);
		subscribe.setOnClickListener(this);
		maskClick.setOnClickListener(this);
		btnSNS.setOnClickListener(this);
		btnRefresh.setOnClickListener(this);
		btnCollection.setOnClickListener(this);
		initUIDrawable();
		connMgr = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		mDataSet = ChannelDataSet.getInstance();

		pagedView = (PagedView) findViewById(R.id.page_view);

		mHandler = new MainPageHandler();
		mAdapter = new MainPageAdapter();
		pagedView.setAdapter(mAdapter);
		pagedView.setOnPageChangeListener(new PagedView.OnPagedViewChangeListener() {
			public void onStartTracking(PagedView pagedView) {
			}

			public void onStopTracking(PagedView pagedView) {
			}

			public void onPageChanged(PagedView pagedView, int previousPage, int newPage) {
				Console.e(TAG, "onPageChanged, newPage=" + newPage);
				control.setCurrentPage(newPage);

				// Saves the scroll position of the page being left before its view slot
				// (previousPage % 2) is reused for another page.
				PageListView preList = (PageListView) mAdapter.getLocalView(previousPage).findViewById(R.id.listview);
				listRecord.wrapperView(preList, previousPage);

				channel_gridview.setText(channelsList.get(newPage).getChannel_title());
				
				long t1 = System.currentTimeMillis();
				// Refreshes a newly shown page automatically only when the wifi-refresh setting is
				// on and wifi is both available and connected. Otherwise the cached or earlier
				// data stays.
				NetworkInfo wifiNetwork = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
				if (Tools.getWifiRefreshState(MainPageActivity.this) && wifiNetwork.isAvailable()
						&& wifiNetwork.isConnected()) {
					refresh_state = true;
					// Drops the saved position so the refreshed list is not restored to where it
					// was before.
					listRecord.delete(newPage);
					Channel c = channelsList.get(newPage);
					
					loadListViewData(c, newPage, 1);
				}
				
				// The log code distinguishes a page change made while the channel grid menu is
				// open from a normal swipe.
				int log;
				if(menuShowed){
					log = LogRecord.KYLogADActionTypeChannelToChannelSelect;
				}else{
					log = LogRecord.KYLogADActionTypeChannelToChannelSlide;
				}
				LogRecord.getInstance(MainPageActivity.this).setLogData(MainPageActivity.this, log, channelsList.get(previousPage).getChannel_id(), channelsList.get(newPage).getChannel_id(), "");
				long t2 = System.currentTimeMillis();
				Console.e(TAG, "onPageChanged total time="+(t2 - t1));
			}
		});
		Tools.syncChannelClass(this);
		// Lets another screen close this one by broadcasting this action. The receiver is
		// unregistered in onDestroy.
		IntentFilter intentFilter = new IntentFilter("com.ralrebex.action.FINISH_MAIN_PAGE");
		registerReceiver(mCloseAppReceiver, intentFilter);
		
		toast = new RalrebexToast(this);
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		// Rebuilds the channel list, since subscriptions may have changed while another screen was
		// open. It then tries to return to the page of currentChannel.
		initChannel();
		
		setSetting();
		
		// Only the login source triggers a new tag-update check. Every other source, including a
		// missing extra (-1), does nothing extra.
		int from = intent.getIntExtra(INTENT_FROM_PAGE, -1);
		switch(from) {
		case INTENT_FROM_PAGE_LOGIN:
			initUpdateMessage();
			break;
			
		default:
			break;
		}
		
		control.setNumPages(channelsList.size() - 2);
		channelPage.setVisibility(View.GONE);
		int i = 0;
		// Searches only the story pages, excluding the last two link channels. Resetting the
		// adapter before scrolling forces both page slots to be rebuilt.
		for(; i < channelsList.size() - 2; i++) {
			if(channelsList.get(i).getChannel_id().equals(currentChannel)) {
				pagedView.setAdapter(mAdapter);
				control.setCurrentPage(i);
				pagedView.scrollToPage(i);
				channel_gridview.setText(channelsList.get(i).getChannel_title());
				Tools.syncChannelClass(this);
				return;
			}
		}
		
		// When the loop runs to completion, i ends equal to size() - 2 and the pager falls back to
		// page 0. The else branch is reached only when channelsList has fewer than two entries:
		// with one entry, size() - 2 is -1 and the loop never runs, leaving i at 0.
		if(channelsList.size() - 2 == i){
			pagedView.setAdapter(mAdapter);
			pagedView.scrollToPage(0);
			channel_gridview.setText(channelsList.get(0).getChannel_title());
			control.setCurrentPage(0);
			Tools.syncChannelClass(this);
		}else{
			pagedView.setAdapter(mAdapter);
			Tools.syncChannelClass(this);
		}
	}
	
	private void backTop() {
		if (this.viewTop instanceof RalrebexSettingView) {
			mainLayout.removeAllViews();
			if (this.topstoryLayout == null) {
				Console.e(TAG, "topstoryLayout is null!");
			}
			mainLayout.addView(this.topstoryLayout);
			TAG_TOP = 1;
			enableOptionMenu();
		}
		this.collectionView = null;
	}


	public void onResume() {
		super.onResume();
		
		// When the collection view is showing, reloads its list each time the activity returns to
		// the foreground.
		if(TAG_TOP == 3){
			collectionView.refreshListData(false);
		}
	}

	public void onStart() {
		super.onStart();

		// Rebuilding the pages makes getView run again, which reloads each page with loadType 0:
		// the cache first, then the network.
		mAdapter.notifyDataSetChanged();
	}

	public void onPause() {
		super.onPause();
		// Saves the scroll position of the visible page so the next data refresh can restore it.
		int mPostion = pagedView.getCurrentPage();
		PageListView preList = (PageListView) mAdapter.getLocalView(mPostion).findViewById(R.id.listview);
		listRecord.wrapperView(preList, mPostion);
	}

	public void onStop() {
		super.onStop();
	}

	public void onDestroy() {
		super.onDestroy();
		Console.e(TAG, "onDestroy");
		// Unregisters the receiver registered in onCreate. Then, unless CloseMainPageReceiver
		// finished the activity, it ends the whole process.
		unregisterReceiver(mCloseAppReceiver);
		if (mKillApp) {
			System.exit(0);
		}
	}

	/**
	 * Create options menu
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);

		MenuInflater menuInflater = getMenuInflater();
		menuInflater.inflate(R.menu.main_menu, menu);

		// Kept so later calls to enableOptionMenu, disableOptionMenu and collectionOptionMenu can
		// change item visibility. Before the menu exists, those calls only record the flag.
		mMenu = menu;
		
		enableOptionMenu();
		if(!mEnableOptionMenu) {
			disableOptionMenu();
		}

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.favorite:
			showCollection();
			break;
		case R.id.channel:
			Intent i = new Intent(MainPageActivity.this, RalrebexSubActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("from", "top");
			i.putExtras(bundle);
			startActivity(i);
			
			LogRecord.getInstance(this).setLogData(this, LogRecord.KYLogADActionTypeSubManage2, "", "", "");
			break;

		case R.id.refresh:
			// Same refresh path as the refresh button: ignored while a refresh is pending, drops
			// the saved scroll position, then requests loadType 1 for the current page.
			if (!refresh_state) {
				refresh_state = true;
				int loadType = 1;
				int position = pagedView.getCurrentPage();
				Channel c = channelsList.get(position);
				listRecord.delete(position);
				loadListViewData(c, position, loadType);

				LogRecord.getInstance(this).setLogData(this, LogRecord.KYLogADActionTypeChannelRefreshMenu, c.getChannel_id(), "", "");
			}
			break;
		case R.id.setting:
			// Shows the settings view in place of the story pages. The view is created once and
			// reused, and all menu items are hidden while it is shown.
			if (TAG_TOP != 4) {
				mainLayout.removeAllViews();
				if (settingView == null) {
					settingView = new RalrebexSettingView(this);
				}
				RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
				mainLayout.addView(settingView, layoutParams);
				viewTop = settingView;
				TAG_TOP = 4;
			}
			closeOptionsMenu();
			disableOptionMenu();
			break;
		case R.id.about:
			Intent about = new Intent(MainPageActivity.this, RalrebexSettingAboutActivity.class);
			startActivity(about);
			break;
		case R.id.exit:
			new AlertDialog.Builder(MainPageActivity.this)
			.setMessage(getResources().getString(R.string.ralrebex_out))
			.setPositiveButton(getResources().getString(R.string.ralrebex_ok),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int which) {
							// Resets the stored "isstart" preference before finishing. onDestroy
							// then ends the process, because mKillApp is still true.
							Store.setPreference(MainPageActivity.this, "isstart", "0");
							finish();
						}
					})
			.setNegativeButton(getResources().getString(R.string.ralrebex_cannel),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int which) {
						}
					})
			.setTitle(getResources().getString(R.string.ralrebex_title)).show();
			break;
		case R.id.refresh_collection:
			// Does nothing when no collection view has been created yet.
			if(collectionView != null) {
				Tools.showProgressDialog(this, "正在同步收藏数据");
				collectionView.refreshDataFromNet();
			}
			break;
		default:
		{
			return super.onOptionsItemSelected(item);
		}
		}

		return true;
	}
	
	// 菜单“收藏”和收藏按钮共用
	private void showCollection() {
		// Opening the collection requires Tools.testUser to pass. Otherwise nothing happens.
		if (Tools.testUser(this)) {
			if (TAG_TOP != 3) {
				mainLayout.removeAllViews();
				// The collection view is created once and reused until backTop clears it. It
				// is reloaded with refreshListData(true) every time it is shown.
				if (collectionView == null) {
					collectionView = new CollectionView(this);
					collectionView.setFocusable(true);
					collectionView.setFocusableInTouchMode(true);
					collectionView.bindControl();
				}
				FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT,
						FrameLayout.LayoutParams.FILL_PARENT);

				mainLayout.addView(collectionView, layoutParams);
				collectionView.refreshListData(true);
				viewTop = collectionView;
				TAG_TOP = 3;
				LogRecord.getInstance(this).setLogData(this, LogRecord.KYLogADActionTypeChannelToFavorite, channelsList.get(pagedView.getCurrentPage()).getChannel_id(),
						"", "");
			}
			// While the collection is showing, every item is hidden except the collection
			// refresh entry.
			closeOptionsMenu();
			disableOptionMenu();
			collectionOptionMenu();
		}
	}

	/**
	 * Restores the normal menu for the story pages, hiding only the collection refresh entry.
	 */
	private void enableOptionMenu() {
		if(mMenu != null) {
			mMenu.findItem(R.id.channel).setVisible(true);
			mMenu.findItem(R.id.refresh).setVisible(true);
			mMenu.findItem(R.id.setting).setVisible(true);
			mMenu.findItem(R.id.favorite).setVisible(true);
			mMenu.findItem(R.id.about).setVisible(true);
			mMenu.findItem(R.id.exit).setVisible(true);
			mMenu.findItem(R.id.refresh_collection).setVisible(false);
		}
		mEnableOptionMenu = true;
	}
	
	private void disableOptionMenu() {
		if(mMenu != null) {
			mMenu.findItem(R.id.channel).setVisible(false);
			mMenu.findItem(R.id.refresh).setVisible(false);
			mMenu.findItem(R.id.setting).setVisible(false);
			mMenu.findItem(R.id.favorite).setVisible(false);
			mMenu.findItem(R.id.about).setVisible(false);
			mMenu.findItem(R.id.exit).setVisible(false);
			mMenu.findItem(R.id.refresh_collection).setVisible(false);
		}
		mEnableOptionMenu = false;
	}

	/**
	 * Adds the collection refresh entry on top of the hidden menu. It sets the flag back to true
	 * even though the other items stay hidden.
	 */
	private void collectionOptionMenu() {
		if(mMenu != null) {
			mMenu.findItem(R.id.refresh_collection).setVisible(true);
		}
		mEnableOptionMenu = true;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The collection and settings back buttons both swap mainLayout back to the story pages
		// and restore the normal menu.
		case R.id.favorite_back:
			mainLayout.removeAllViews();
			mainLayout.addView(this.topstoryLayout);
			TAG_TOP = 1;
			enableOptionMenu();
			break;
		case R.id.Button01:
			// Manual refresh through the header button. It is guarded by refresh_state, so
			// repeated taps before MainPageHandler answers start no extra loads.
			if (!refresh_state) {
				refresh_state = true;
				int loadType = 1;
				int position = pagedView.getCurrentPage();
				Channel c = channelsList.get(position);
				listRecord.delete(position);
				loadListViewData(c, position, loadType);

				LogRecord.getInstance(this).setLogData(this, LogRecord.KYLogADActionTypeChannelRefreshButton, c.getChannel_id(), "", "");
			}
			break;
		case R.id.setting_back:
			mainLayout.removeAllViews();
			mainLayout.addView(topstoryLayout);
			TAG_TOP = 1;
			enableOptionMenu();
			break;
		case R.id.button2:
			if (TAG_TOP != 1) {
				mainLayout.removeAllViews();
				mainLayout.addView(topstoryLayout);
				v.setBackgroundResource(R.drawable.icon_1);
				TAG_TOP = 1;
			}
			break;
		case R.id.button3:
			GDUtils.getGDApplication(this).onLowMemory();
			break;
		case R.id.button4:
			showCollection();
			break;
		// The "more" footer was tapped. The code saves the current scroll position, swaps the
		// footer text for its loading indicator, and requests the next page with loadType 2.
		// MainPageHandler swaps the footer back when the result or an error arrives.
		case R.id.tv_msg: {
			int position = pagedView.getCurrentPage();
			PageListView preList = (PageListView) mAdapter.getLocalView(position).findViewById(R.id.listview);
			listRecord.wrapperView(preList, position);
			mAdapter.getFootView(position).findViewById(R.id.tv_msg).setVisibility(View.GONE);
			mAdapter.getFootView(position).findViewById(R.id.loading).setVisibility(View.VISIBLE);

			int loadType = 2;
			Channel c = channelsList.get(position);
			loadListViewData(c, position, loadType);
		}
			break;
		case R.id.subscribe:
			Intent i = new Intent(MainPageActivity.this, RalrebexSubActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("from", "top");
			i.putExtras(bundle);
			startActivity(i);
			
			LogRecord.getInstance(this).setLogData(this, LogRecord.KYLogADActionTypeSubManage1, "", "", "");
			break;
		// Tapping the header or the mask below the open grid both toggle the channel menu.
		case R.id.gridview_layout:
			changeTopChannel();
			break;
		case R.id.maskclick:
			changeTopChannel();
			break;
		case R.id.button5:
			if (TAG_TOP != 4) {
				mainLayout.removeAllViews();
				if (settingView == null) {
					settingView = new RalrebexSettingView(this);
				}
				RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
				mainLayout.addView(settingView, layoutParams);
				viewTop = settingView;
				v.setBackgroundResource(R.drawable.icon_4);
				TAG_TOP = 4;

			}
			
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean bool = false;
		// Back is handled in order. First it leaves the settings view. Next it closes the channel
		// grid if open. Then it lets the collection view handle an open search result, or returns
		// from the collection to the story pages. Finally it applies the two-press exit on the
		// story pages.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// 点击返回键
			if (TAG_TOP != 1 && TAG_TOP != 3) {
				mainLayout.removeAllViews();
				mainLayout.addView(this.topstoryLayout);
				TAG_TOP = 1;
				
				enableOptionMenu();
			} else {
				if (menuShowed) {
					closeTopChannelMenu();
					
					enableOptionMenu();
				} else {
					if (TAG_TOP == 3) {
						// While the collection's own menu or search result is shown, back does not
						// leave the collection. Only a search result is passed on to the
						// collection view.
						if(collectionView.isMenuShow() || collectionView.isSearchResultShow()){
							if(collectionView.isSearchResultShow()){
								collectionView.onKeyDown(keyCode, event);
							}
						}else{
							mainLayout.removeAllViews();
							mainLayout.addView(this.topstoryLayout);
							TAG_TOP = 1;
							enableOptionMenu();
						}
						
					} else {
						if (!mIsExit) {
							toast.showToast(getResources().getString(R.string.exit_timeout));
							mIsExit = true;
							// The delayed message on handler clears mIsExit after EXIT_TIMEOUT
							// (2000 ms), so the second press must land within that window.
							handler.sendEmptyMessageDelayed(0, EXIT_TIMEOUT);
						} else {
							Store.setPreference(this, "isstart", "0");
							LogRecord.getInstance(this).setLogData(this, LogRecord.KYLogADActionTypeApplicationTerminal, "", "", "");
							finish();
						}
					}
				}
			}
		} else {
			bool = super.onKeyDown(keyCode, event);
		}
		return bool;
	}

	/**
	 * Pages the full channel list, extra link channels included, as grids of 8 per page for the
	 * drop-down channel menu.
	 */
	private class ChannelPagedAdapter extends PagedAdapter {

		private View[] channelGroup = new View[2];
		private ChannelAdapter[] adapters = new ChannelAdapter[2];

		@Override
		public int getCount() {
			return getSize();
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// channelGroup and adapters are only read here, so a new grid view and ChannelAdapter
			// are inflated whenever a page is built.
			View view = getLocalView(position);
			ChannelAdapter adapter = getLocalAdapter(position);
			if (view == null) {
				view = mInflater.inflate(R.layout.top_channel_gridview, null);
				adapter = new ChannelAdapter(MainPageActivity.this);
			}
			GridView gridView = (GridView) view.findViewById(R.id.gridview);
			int size = getCount();
			int count = channelsList.size();
			List<Channel> channels;
			// Takes 8 channels per page, and the last page takes the rest. With 19 channels there
			// are 3 pages: page 0 gets indices 0-7, page 1 gets 8-15, and page 2 gets subList(16,
			// 19).
			if (position < (size - 1)) {
				channels = channelsList.subList(position * 8, position * 8 + 8);
			} else {
				channels = channelsList.subList(position * 8, count);
			}
			adapter.setList(channels);
			gridView.setAdapter(adapter);
			gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
					// Maps a grid cell back to its channelsList index. The last two indices open
					// the web view with channel_type 1 or 0. Any other index equals a story page
					// index, because the extras sit at the end of the list.
					int index = position * 8 + arg2;
					if (index == channelsList.size() - 1) {
						Intent intent = new Intent(MainPageActivity.this, RalrebexWebViewActivity.class);
						intent.putExtra("channel_type", 1);
						startActivity(intent);
					} else if (index == channelsList.size() - 2) {
						Intent intent = new Intent(MainPageActivity.this, RalrebexWebViewActivity.class);
						intent.putExtra("channel_type", 0);
						startActivity(intent);
					} else {
						long t1 = System.currentTimeMillis();
						pagedView.scrollToPage(index);
						mAdapter.notifyDataSetChanged();
						long t2 = System.currentTimeMillis();
						// Closes the grid menu after jumping, which also re-enables paging and the
						// option menu.
						changeTopChannel();
						Console.e(TAG, "onItemClick total time="+(t2 - t1));
					}
				}
			});
			return view;
		}

		/**
		 * Ceiling of size / 8. For example, 16 channels give 2 pages and 17 give 3.
		 */
		private int getSize() {
			int size = channelsList.size();
			int count = size / 8;
			int remainder = size % 8;
			if (remainder > 0) {
				count++;
			}
			return count;
		}

		public void notifyDataSetChanged() {
			// Notifies the inner grid adapters before the pager itself, so cached grids show
			// current data.
			for (int i = 0; i < adapters.length; i++) {
				if (adapters[i] != null) {
					adapters[i].notifyDataSetChanged();
				}
			}
			super.notifyDataSetChanged();
		}

		private ChannelAdapter getLocalAdapter(int position) {
			return adapters[position % 2];
		}

		private View getLocalView(int position) {
			return channelGroup[position % 2];
		}
	}

	private void initChannel() {
		// Always starts from the fixed top channel, so index 0 is the top-story page whatever the
		// user subscribes to.
		if (channelsList != null) {
			channelsList.clear();
		}

		Channel c = new Channel();
		c.setChannel_id("T1O2P");
		c.setChannel_title(getResources().getText(R.string.topstory_title).toString());
		c.setChannel_type("top");
		channelsList.add(c);

		 if(CommondVar.user == null) {
			 finish();
		 } else {
			// 获取到动态频道
			if (CommondVar.user.getUserChannels() != null) {
				ArrayList<Channel> list = CommondVar.user.getUserChannels();
				channelsList.addAll(list);
				
				// Defaults currentChannel to the first entry, the top channel, only when no page
				// has been built yet. An existing value is kept so onNewIntent can find the page
				// again.
				if((currentChannel == null) || (currentChannel.length() == 0)) {
					currentChannel = channelsList.get(0).getChannel_id();
				}
			}

			// The extra link channels are appended only when a user exists.
			addExtraChannel();
		 }
	}

	private void addExtraChannel(){
		// The two link channels get a title only, with no id or type. They are reached only
		// through the channel grid, never as story pages.
		Channel tyChannel = new Channel();
		tyChannel.setChannel_title(getString(R.string.ty_channel));
		channelsList.add(tyChannel);
		
		Channel woChannel = new Channel();
		woChannel.setChannel_title(getString(R.string.wo_channel));
		channelsList.add(woChannel);
	}
	
	private void initUIDrawable(){
		// The header background is the ralrebex_top image rotated 180 degrees.
		Bitmap backBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ralrebex_top);
		backBitmap = BitmapUtils.rotateBitmap(backBitmap, 180);
		BitmapDrawable bt = new BitmapDrawable(backBitmap);
		findViewById(R.id.linearLayout2).setBackgroundDrawable(bt);
		
	}

	
	/**
	 * Handles a service reply for a non-top channel. It stores the rows in ChannelDataSet and the
	 * database, updates mRecord and posts the UI update. Every failure path falls through to
	 * needMessage, which posts an error banner and clears isRefresh.
	 */
	public class ChannelListener implements EventListener {
		private Context mContext;
		private String mChannelID;
		private int mLoadType;
		private TopListRecord mRecord;
		private int mPosition;
		private String mChannelType;

		public ChannelListener(Context c, int loadType, int position, TopListRecord record, String channelID, String channelType) {
			mContext = c;
			mLoadType = loadType;
			mPosition = position;
			mRecord = record;
			mChannelID = channelID;
			mChannelType = channelType;
		}

		@Override
		public void onResult(int type, String data) {
			JsonUtils jsonUtils = new JsonUtils(data);
			boolean needMessage = true;
			// Only type 0 with result code "0" counts as success. Any other type or code ends in
			// the error banner.
			if (type == 0) {
				String code = jsonUtils.getResultCode();
				if ("0".equals(code)) {
					try {
						ArrayList<Content_Channel> listCon = jsonUtils.getChannel();
						if (listCon == null || listCon.size() == 0) {
							// An empty reply to a load-more means there are no more pages. It is
							// posted as loadType 3 so the handler removes the footer, and no error
							// is shown. An empty reply to loadType 0 or 1 falls through to the
							// error banner.
							if (2 == mLoadType) {
								jsonUtils.clear();
								mHandler.refresh(mChannelID, mPosition, mChannelType, 3);

								mRecord.isRefresh = false;
								needMessage = false;
							}
						} else {
							String refreshTime = jsonUtils.getTime();
							jsonUtils.clear();
							switch (mLoadType) {
							case 0:
							case 1:
								// Initial load and refresh replace the channel data, reset page to
								// 1, and keep the reply's time for the next request.
								mRecord.lastTime = refreshTime;
								mRecord.page = 1;
								mDataSet.addChannelData(mChannelID, listCon);
								DbTools.updateChannelData(mContext, false, true, RefreshRecode.RECODE_TYPE_CHANNEL, mChannelID, refreshTime, mRecord.page, listCon);
								mHandler.refresh(mChannelID, mPosition, mChannelType, mLoadType);

								mRecord.isRefresh = false;
								updatePageMap(mChannelID, mRecord);
								needMessage = false;
								break;
							case 2:
								// Load-more advances the page and appends the new rows to a copy of
								// the list already in ChannelDataSet, which the UI thread may be
								// reading; addChannelData stores the copy once the channel is
								// unlocked. If no list is cached, the reply becomes the list.
								mRecord.page += 1;
								ArrayList<Content_Channel> list = mDataSet.getChannelData(mChannelID);
								if (list != null) {
									list = new ArrayList<Content_Channel>(list);
									list.addAll(listCon);
								} else {
									list = listCon;
								}
								mDataSet.addChannelData(mChannelID, list);
								DbTools.updateChannelData(mContext, false, false, RefreshRecode.RECODE_TYPE_CHANNEL, mChannelID, mRecord.lastTime, mRecord.page, listCon);
								mHandler.refresh(mChannelID, mPosition, mChannelType, mLoadType);

								mRecord.isRefresh = false;
								updatePageMap(mChannelID, mRecord);
								needMessage = false;
								break;
							}
						}
					} catch (Exception e) {
						// Any parse or storage exception leaves needMessage true, so the error
						// banner still appears.
						Console.e(TAG, "Exception!");
					}
				} else {
					Console.e(TAG, "RESULT_RECODE");
				}
			} else {
				Console.e(TAG, "Exception!");
			}

			if (needMessage) {
				jsonUtils.clear();
				mHandler.showErrorBanner(mPosition, mLoadType);

				mRecord.isRefresh = false;
				updatePageMap(mChannelID, mRecord);
			}
		}

		@Override
		public void status() {

		}

		@Override
		public void data(byte[] data, int len) {

		}

		@Override
		public void error(int id, String description) {

		}
	}

	/**
	 * Applies user settings fetched by setSetting. Errors and non-zero result codes are ignored,
	 * leaving the defaults that setSetting already applied.
	 */
	public class GetUserSettingListener implements EventListener {
		private Context mContext;

		public GetUserSettingListener(Context c) {
			mContext = c;
		}

		@Override
		public void onResult(int type, String data) {
			if (type == 0) {
				try {
					JsonUtils jsonUtils = new JsonUtils(data);
					String reCode = jsonUtils.getResultCode();
					if ("0".equals(reCode)) {
						jsonUtils.getSetting(mContext);
					}
				} catch (Exception e) {
				}
			} else {
				Console.e(TAG, "Network Error!");
			}
		}

		@Override
		public void status() {

		}

		@Override
		public void data(byte[] data, int len) {

		}

		@Override
		public void error(int id, String description) {

		}
	}

	/**
	 * Handles a top-story reply. The flow is the same as ChannelListener, except the parsed
	 * TopStory feeds itemList, and every UI update targets the fixed top channel at position 0.
	 */
	public class TopListener implements EventListener {
		private Context mContext;
		private String mChannelID;
		private int mLoadType;
		private TopListRecord mRecord;
		private int mPosition;
		private String mChannelType;

		public TopListener(Context c, int loadType, int position, TopListRecord record, String channelID, String channelType) {
			mContext = c;
			mLoadType = loadType;
			mPosition = position;
			mRecord = record;
			mChannelID = channelID;
			mChannelType = channelType;
		}

		@Override
		public void onResult(int type, String data) {
			Console.e(TAG, "data.length()=" + data);
			Message m = new Message();
			boolean needMessage = true;
			JsonUtils jsonUtils = new JsonUtils(data);
			if (type == 0) {
				try {
					String reCode = jsonUtils.getResultCode();
					if ("0".equals(reCode)) {
						TopStory top = jsonUtils.getTopStory(MainPageActivity.this, mLoadType);
						// lastTime is taken from every successful reply, before checking whether
						// it carried any rows.
						mRecord.lastTime = jsonUtils.getTime();
						jsonUtils.clear();
						if (top != null && top.getAllChannelList().size() > 0) {
							ArrayList<Content_Channel> topList = top.getAllChannelList();
							switch (mLoadType) {
							case 0:
							case 1:
								// Initial load or refresh replaces topStory and rebuilds itemList
								// from it.
								topStory = top;
								mRecord.page = 1;
								DbTools.updateChannelData(mContext, false, true, RefreshRecode.RECODE_TYPE_TOPSTORY, mChannelID, mRecord.lastTime, mRecord.page, topList);
								updateTopData(mLoadType);
								mHandler.refresh("T1O2P", 0, "top", mLoadType);

								mRecord.isRefresh = false;
								updatePageMap(mChannelID, mRecord);
								needMessage = false;
								break;
							case 2:
								// Load-more appends only the reply's feed list, through
								// addMoreTopData, as extra text rows.
								feed_list_more = top.getFeed_list();
								mRecord.page += 1;
								addMoreTopData(mLoadType);
								DbTools.updateChannelData(mContext, false, false, RefreshRecode.RECODE_TYPE_TOPSTORY, mChannelID, mRecord.lastTime, mRecord.page, topList);
								mHandler.refresh("T1O2P", 0, "top", mLoadType);

								mRecord.isRefresh = false;
								updatePageMap(mChannelID, mRecord);
								needMessage = false;
								break;
							}
							storeTopList(top);
							// feed_list_more is emptied once used, so a later load-more starts
							// with only its own rows.
							if (feed_list_more != null && feed_list_more.size() > 0) {
								feed_list_more.clear();
							}
						} else {
							// An empty load-more is posted as loadType 3 so the footer is removed.
							// Other empty replies fall through to the error banner.
							if (2 == mLoadType) {
								mHandler.refresh(mChannelID, mPosition, mChannelType, 3);
								mRecord.isRefresh = false;
								needMessage = false;
							}
						}
					} else {
						m.what = Ordinary.RESULT_RECODE;
					}
				} catch (Exception e) {
					m.obj = e;
					m.what = Ordinary.RESULT_EXCEPTION;
				}
			} else {
				Console.e(TAG, "Exception!");
			}

			if (needMessage) {
				jsonUtils.clear();
				mHandler.showErrorBanner(mPosition, mLoadType);

				mRecord.isRefresh = false;
				updatePageMap(mChannelID, mRecord);
			}
		}

		@Override
		public void status() {

		}

		@Override
		public void data(byte[] data, int len) {

		}

		@Override
		public void error(int id, String description) {

		}
	}

	/**
	 * 加载listview数据
	 * @param c
	 * @param position
	 * @param loadType
	 */
	void loadListViewData(Channel c, int position, int loadType) {
		final String channelId = c.getChannel_id();
		final String channelType = c.getChannel_type();

		// Creates and stores an empty record on a channel's first load, so the loader and listener
		// share one instance.
		TopListRecord record = getDataFromMap(channelId);
		// A refresh is dropped while a request for this channel is in flight. getChannelData
		// checks isRefresh again on the worker thread, while getTopData does not.
		if (loadType == 1 && record.isRefresh) {
			return;
		}

		// Only a refresh swaps the refresh button for the progress bar. MainPageHandler swaps them
		// back.
		if(loadType == 1) {
			Console.e(TAG, "progressBar");
			btnRefresh.setVisibility(View.INVISIBLE);
			progressBar.setVisibility(View.VISIBLE);
		}
		
		LoaderThread t = new LoaderThread(loadType, position, record, channelId, channelType);
		t.start();
	}
	
	/**
	 * 更新缓存中频道id对应的刷新信息
	 * 
	 * @param channelId
	 */
	synchronized void updatePageMap(String channelId, TopListRecord record) {
		// Stores the record under the channel id, replacing any earlier entry. A null record is
		// ignored.
		if (record != null) {
			if (mPageTable.containsKey(channelId)) {
				mPageTable.remove(channelId);
			}
			mPageTable.put(channelId, record);
		}
	}

	/**
	 * 根据频道id从缓存中获取刷新信息
	 * 
	 * @param channelId
	 * @return
	 */
	synchronized TopListRecord getDataFromMap(String channelId) {
		// Never returns null. A missing entry is created and stored, so later lookups return the
		// same object.
		TopListRecord record = mPageTable.get(channelId);
		if (record == null) {
			record = new TopListRecord();
			mPageTable.put(channelId, record);
		}
		return record;
	}

	/**
	 * Created in onCreate, so its messages run on the UI thread. Worker threads and service
	 * callbacks reach the views only through refresh, showErrorBanner and restoreUI.
	 */
	class MainPageHandler extends Handler {
		private static final int DATA_REFRESH = 1;  // 数据刷新
		private static final int MSG_ERROR_BANNER = 2;  // 提示错误
		private static final int NO_UPDATE = 3;  // 无更新

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DATA_REFRESH:
				long t1 = System.currentTimeMillis();
				refresh_state = false;
				Bundle b = msg.getData();
				String channel = b.getString("channel");
				int position = b.getInt("pos");
				String type = b.getString("type");
				int loadType = b.getInt("loadType");

				// Ignores results for any channel other than currentChannel, the page most
				// recently built by getView. This stops a late reply from overwriting a recycled
				// page slot now showing another channel.
				if (currentChannel.equals(channel)) {
					if (position == 0) {
						Cursor c = null;
						try {
							 // With no top rows, the handler returns before any of the visibility
							 // and scroll updates below. itemList is read under the lock its
							 // rebuilds on other threads hold, so a half-built list is never copied.
							synchronized (MainPageActivity.this) {
								 if(itemList == null || itemList.size() == 0) {
									 Console.e(TAG, "Top data is empty");
									 return;
								 }
							
								mAdapter.getLocalItemAdapter(position).setItem(itemList);
							}
							mAdapter.getLocalItemAdapter(position).notifyDataSetChanged();
							mAdapter.arrayListView[0].setBackgroundDrawable(null);
							if(1 == loadType){
								Console.e("MPA", "remove channelID : " + channel + " @ Top");
								// A refresh brings the "more" footer back for a channel whose
								// earlier load-more had removed it.
								footerFlag.remove(channel);
							}
							mAdapter.controlFooterView(channel, position % 2);
						} catch (Exception e) {
							Console.e(TAG, "Update Top UI Exception");
						} finally {
							if (c != null) {
								c.close();
							}
						}
					} else {
						mDataSet.lockChannelData(channel);
						ArrayList<Content_Channel> list = mDataSet.getChannelData(channel);
						// Falls back to reading the channel's rows from the content provider, in
						// row order, when ChannelDataSet holds nothing for it.
						if (list == null) {
							mDataSet.unlockChannelData(channel);

							Cursor c = null;
							try {
								c = getContentResolver().query(RalrebexDBTable.ReaderResourcesTable.CONTENT_URI, null,
										"CLASSIFY_ID=?", new String[] { channel }, "ROWID ASC");
								if (c != null && c.getCount() != 0) {
									list = Content_Channel.getContentListByCursor(c, false);
								}
							} catch (Exception e) {
								Console.e(TAG, "Update UI Exception");
							} finally {
								if (c != null) {
									c.close();
								}
							}
						}

						if (list != null) {
							Console.e(TAG, "list.size()=" + list.size());
							List<Item> listItem = getItemList(list, type);
							// Type "1" channels are laid out three pictures per row and get the
							// channel background. Other types get none.
							if ("1".equals(type)) {
								mAdapter.arrayListView[position % 2].setBackgroundResource(R.drawable.channel_layout_bg);
							} else {
								mAdapter.arrayListView[position % 2].setBackgroundDrawable(null);
							}

							mAdapter.getLocalItemAdapter(position).setItem(listItem);
							mAdapter.getLocalItemAdapter(position).notifyDataSetChanged();
							
							if(1 == loadType) {
								Console.e("MPA", "remove channelID : " + channel + " @ channel");
								footerFlag.remove(channel);
							}
							
							mAdapter.controlFooterView(channel, position % 2);

						} else {
							Console.e(TAG, "Channel data is empty");
						}
					}

					// Restores whichever control the request replaced: the refresh button for
					// loadType 1 or the footer text for loadType 2. loadType 3 flags the channel
					// and removes its footer.
					if(1 == loadType){
						btnRefresh.setVisibility(View.VISIBLE);
						progressBar.setVisibility(View.INVISIBLE);
					}else if(2 == loadType){
						mAdapter.getFootView(position).findViewById(R.id.tv_msg).setVisibility(View.VISIBLE);
						mAdapter.getFootView(position).findViewById(R.id.loading).setVisibility(View.GONE);
					}else if(3 == loadType){
						Console.e("MPA", "add channelID : " + channel);
						footerFlag.add(channel);
						mAdapter.controlFooterView(channel, position % 2);
						Console.e("MPA", "removeFooterView : " + channel);
					}
					
					PageListView listView = (PageListView) mAdapter.getLocalView(position).findViewById(R.id.listview);
					RelativeLayout loadingView = (RelativeLayout) mAdapter.getLocalView(position).findViewById(
							R.id.loadingview);
					RelativeLayout emptyView = (RelativeLayout) mAdapter.getLocalView(position).findViewById(
							R.id.emptypage);

					// Reapplies the saved scroll position, then swaps the loading view for the
					// list.
					ListViewPositionRecord.Position pos = listRecord.getPosition(position);
					listView.setSelectionFromTop(pos.mIndex, pos.mFromTop);
					listView.setVisibility(View.VISIBLE);
					loadingView.setVisibility(View.INVISIBLE);
					emptyView.setVisibility(View.GONE);
					
					mDataSet.unlockChannelData(channel);
					long t2 = System.currentTimeMillis();
					Console.e(TAG, "Update UI total time="+(t2 - t1));
				}
				break;
			case MSG_ERROR_BANNER: {
				refresh_state = false;
				Bundle b1 = msg.getData();
				int position1 = b1.getInt("pos");
				int loadType1 = b1.getInt("loadType");
				// The channel id is looked up from the page position, because error messages carry
				// no id.
				String channelID = channelsList.get(position1).getChannel_id();
				if (currentChannel.equals(channelID)) {
					if(1 == loadType1) {
						btnRefresh.setVisibility(View.VISIBLE);
						progressBar.setVisibility(View.INVISIBLE);
					}else if(2 == loadType1){
						mAdapter.getFootView(position1).findViewById(R.id.tv_msg).setVisibility(View.VISIBLE);
						mAdapter.getFootView(position1).findViewById(R.id.loading).setVisibility(View.GONE);
					}else if(3 == loadType1){
						footerFlag.add(channelID);
						Console.e("MPA", "add channelID : " + channelID);
						mAdapter.controlFooterView(channelID, position1 % 2);
						Console.e("MPA", "removeFooterView : " + channelID);
					}

					RelativeLayout loadingView = (RelativeLayout) mAdapter.getLocalView(position1).findViewById(
							R.id.loadingview);
					loadingView.setVisibility(View.INVISIBLE);
					
					// Only a failed initial load shows the empty page. A failed refresh or
					// load-more keeps the old rows.
					if(loadType1 == 0) {
						RelativeLayout emptyView = (RelativeLayout) mAdapter.getLocalView(position1).findViewById(
								R.id.emptypage);
						emptyView.setVisibility(View.VISIBLE);
					}
				}
			}
				break;
			case NO_UPDATE: {
				Bundle b2 = msg.getData();
				int loadType2 = b2.getInt("loadType");
				if(1 == loadType2){
					btnRefresh.setVisibility(View.VISIBLE);
					progressBar.setVisibility(View.INVISIBLE);
				}
				break;
			}
			default:
				super.handleMessage(msg);
			}
		}

		/**
		 * Callable from any thread. It packs the arguments into a Bundle and posts DATA_REFRESH to
		 * this UI-thread handler.
		 */
		public void refresh(String channel, int pos, String channelType, int loadType) {
			Message m = Message.obtain();
			m.what = DATA_REFRESH;
			Bundle b = new Bundle();
			b.putString("channel", channel);
			b.putInt("pos", pos);
			b.putString("type", channelType);
			b.putInt("loadType", loadType);
			m.setData(b);
			sendMessage(m);
		}

		public void showErrorBanner(int position, int loadType) {
			Message m = Message.obtain();
			m.what = MSG_ERROR_BANNER;
			Bundle b = new Bundle();
			b.putInt("pos", position);
			b.putInt("loadType", loadType);
			m.setData(b);
			sendMessage(m);
		}
		
		public void restoreUI(int loadType) {
			Message m = Message.obtain();
			m.what = NO_UPDATE;
			Bundle b = new Bundle();
			b.putInt("loadType", loadType);
			m.setData(b);
			sendMessage(m);
		}
	}

	/**
	 * Pager adapter for the story pages. It keeps only two page views and pairs every page with
	 * slot position % 2, so pages 0, 2 and 4 share slot 0 and pages 1 and 3 share slot 1.
	 */
	private final class MainPageAdapter extends PagedAdapter {
		private static final String TAG = "MainPageAdapter";
		final int VIEW_COUNT = 2;
		
		View[] arrayView = new View[VIEW_COUNT];
		ItemAdapter[] arrayAdapter = new ItemAdapter[VIEW_COUNT];
		PageListView[] arrayListView = new PageListView[VIEW_COUNT];
		RelativeLayout[] arrayLoadingView = new RelativeLayout[VIEW_COUNT];
		RelativeLayout[] arrayEmptyView = new RelativeLayout[VIEW_COUNT];
		View[] mFootView = new View[VIEW_COUNT];
		TextView[] tv_msg = new TextView[VIEW_COUNT];
		LinearLayout[] loading = new LinearLayout[VIEW_COUNT];

		/**
		 * Builds both slots up front, each with its list, loading view, empty view, item adapter
		 * and "more" footer. The footers start out following the flags of channels 0 and 1, where
		 * the list has them (with no user it holds only the top channel).
		 */
		MainPageAdapter() {
			for (int i = 0; i < VIEW_COUNT; i++) {
				if (arrayView[i] == null) {
					arrayView[i] = LayoutInflater.from(MainPageActivity.this).inflate(R.layout.page_list, null, false);
					arrayListView[i] = (PageListView) arrayView[i].findViewById(R.id.listview);
					arrayLoadingView[i] = (RelativeLayout) arrayView[i].findViewById(R.id.loadingview);
					arrayEmptyView[i] = (RelativeLayout) arrayView[i].findViewById(R.id.emptypage);
					arrayAdapter[i] = new ItemAdapter(MainPageActivity.this);
					if (arrayListView[i].getFooterViewsCount() == 0) {
						mFootView[i] = mInflater.inflate(R.layout.list_footer, null);
						tv_msg[i] = (TextView) mFootView[i].findViewById(R.id.tv_msg);
						loading[i] = (LinearLayout)mFootView[i].findViewById(R.id.loading);
						tv_msg[i].setOnClickListener(MainPageActivity.this);
						if (i < channelsList.size()) {
							controlFooterView(channelsList.get(i).getChannel_id(), i);
						}
					}
					arrayListView[i].setCacheColorHint(Color.TRANSPARENT);
					arrayListView[i].setItemAdapter(arrayAdapter[i]);
				}
			}
		}

		public int getCount() {
			// Excludes the two extra link channels at the end of the list. With no user the list
			// holds only the top channel and no link channels, which gives no pages.
			return Math.max(channelsList.size() - 2, 0);
		}

		public Object getItem(int position) {
			return channelsList.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			Console.e(TAG, "getView, position="+position);
			
			long t1 = System.currentTimeMillis();
			Channel c = channelsList.get(position);
			// Marks this page as current. MainPageHandler then accepts results only for this
			// channel.
			currentChannel = c.getChannel_id();
			int pos = position % 2;
			// Resets the slot to its loading state before new data arrives, hiding stale rows from
			// whatever page used this slot before.
			arrayListView[pos].setVisibility(View.INVISIBLE);
			arrayListView[pos].setDivider(getResources().getDrawable(R.drawable.divider));
			arrayLoadingView[pos].setVisibility(View.VISIBLE);
			
			btnRefresh.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.INVISIBLE);
			
			tv_msg[pos].setVisibility(View.VISIBLE);
			loading[pos].setVisibility(View.GONE);
			arrayEmptyView[pos].setVisibility(View.GONE);

			Console.e(TAG, "loadListViewData");
			// Every page build starts a loadType 0 load: cached rows when present, otherwise a
			// network request.
			loadListViewData(c, position, 0);

			controlFooterView(c.getChannel_id(), pos);
			long t2 = System.currentTimeMillis();
			Console.e(TAG, "getView total time="+(t2 - t1));
			return arrayView[pos];
		}

		/**
		 * 根据频道id控制MoreTextView的显示与隐藏
		 * 
		 * @param channel_id
		 * @param pos
		 */
		public void controlFooterView(String channel_id, int pos) {
			// A flagged channel loses its footer. Otherwise the footer is added only when the list
			// has none, so it is never added twice.
			if (footerFlag.contains(channel_id)) {
				Console.e("MPA", "removeFooterView : " + channel_id);
				arrayListView[pos].removeFooterView(mFootView[pos]);
			} else if (arrayListView[pos].getFooterViewsCount() == 0) {
				Console.e("MPA", "addFooterView : " + channel_id);
				arrayListView[pos].addFooterView(mFootView[pos]);
			}
		}

		public View getLocalView(int position) {
			return arrayView[position % 2];
		}

		public View getFootView(int position) {
			return mFootView[position % 2];
		}

		public ItemAdapter getLocalItemAdapter(int position) {
			return arrayAdapter[position % 2];
		}
	}

	/**
	 * 请求数据
	 * 
	 * 
	 */
	private class LoaderThread extends Thread {

		private int mLoadType;
		private int position;
		private String mChannelID;
		private String channelType;
		private TopListRecord record;

		LoaderThread(int loadType, int position, TopListRecord record, String channelId, String channelType) {
			this.mLoadType = loadType;
			this.position = position;
			this.record = record;
			this.mChannelID = channelId;
			this.channelType = channelType;
		}

		public void run() {
			if (position == 0) {
				getTopData();
			} else {
				getChannelData();
			}
		}

		boolean getChannelData() {
			boolean result = false;
			String lastTime = "";
			int page = 0;
			try {
				// Reads the last request time and page stored for this channel (kind 2). If the
				// read throws, they stay "" and 0.
				RefreshRecode refreshRecode = DbTools.initRefresh(MainPageActivity.this, RefreshRecode.RECODE_TYPE_CHANNEL,
						mChannelID);
				lastTime = refreshRecode.getTime();
				page = refreshRecode.getPage();
			} catch (Exception e) {
				Console.e(TAG, "Exception");
			}

			// An initial load first tries cached rows. If any exist, they are published and no
			// network request is made.
			if (mLoadType == 0) {
				Cursor c = null;
				try {
					c = getContentResolver().query(RalrebexDBTable.ReaderResourcesTable.CONTENT_URI, null,
							"CLASSIFY_ID=?", new String[] { mChannelID }, "ROWID ASC");
					ArrayList<Content_Channel> list = Content_Channel.getContentListByCursor(c, false);
					if (list != null && list.size() != 0) {
						Console.e(TAG, "list.size()=" + list.size());
						mDataSet.addChannelData(mChannelID, list);
						mHandler.refresh(mChannelID, position, channelType, mLoadType);
						result = true;
						return result;
					}
				} catch (Exception e) {
					Console.e(TAG, "Exception");
				} finally {
					if (c != null) {
						c.close();
					}
				}
			}

			TopListRecord record = getDataFromMap(mChannelID);
			// Sends a request only when none is in flight. isRefresh is checked and set under the
			// record's lock, so of two loaders for one channel only one sends.
			boolean idle;
			synchronized (record) {
				idle = !record.isRefresh;
				record.isRefresh = true;
			}
			if (idle) {
				updatePageMap(mChannelID, record);

				record.lastTime = lastTime;
				record.page = page;
				ChannelListener listener = new ChannelListener(MainPageActivity.this, mLoadType, position, record,
						mChannelID, channelType);
				RalrebexService ralrebexService = RalrebexService.getInstance(MainPageActivity.this.getApplicationContext());
				int id = ralrebexService.getChannelContent(listener, mLoadType, mChannelID, page, lastTime);
				// A negative id means the service did not start the request. The flag is cleared
				// and an error banner is posted, because no listener callback will follow.
				if (id < 0) {
					record.isRefresh = false;
					updatePageMap(mChannelID, record);

					mHandler.showErrorBanner(position, mLoadType);
				} else {
					result = true;
				}
			}
			return result;
		}

		boolean getTopData() {
			boolean result = false;
			String lastTime = "";
			int page = 0;
			RefreshRecode refreshRecode = null;
			try {
				// Reads the stored time and page for the top channel (kind 1). A SQLException
				// leaves them at "" and 0.
				refreshRecode = DbTools.initRefresh(MainPageActivity.this, RefreshRecode.RECODE_TYPE_TOPSTORY, mChannelID);
			} catch (SQLException e) {
				Console.e(TAG, "SQLException");
			}

			if (refreshRecode != null) {
				lastTime = refreshRecode.getTime();
				page = refreshRecode.getPage();
			}

			if (mLoadType == 0) {
				Cursor c = null;
				try {
					c = getContentResolver().query(RalrebexDBTable.ReaderResourcesTable.CONTENT_URI, null,
							"CLASSIFY_ID=?", new String[] { mChannelID }, "ROWID ASC");
					// Cached top rows are split into itemList on this worker thread before the
					// refresh is posted.
					if (c != null && c.getCount() != 0) {
						Console.e(TAG, "c.getCount()=" + c.getCount());
						ArrayList<Content_Channel> list = Content_Channel.getContentListByCursor(c, false);
						Console.e(TAG, "list.size()=" + list.size());
						getTopItemList(list);
						mHandler.refresh("T1O2P", 0, "top", mLoadType);
						result = true;
						return result;
					}
				} catch (Exception e) {
					Console.e(TAG, "Exception");
				} finally {
					if (c != null) {
						c.close();
					}
				}
			}

			// Unlike getChannelData, this path always sends a request and never sets isRefresh.
			record.lastTime = lastTime;
			record.page = page;
			TopListener listener = new TopListener(MainPageActivity.this, mLoadType, position, record, mChannelID, channelType);
			RalrebexService ralrebexService = RalrebexService.getInstance(MainPageActivity.this.getApplicationContext());
			int id = ralrebexService.getTopContent(MainPageActivity.this, listener, mLoadType, page, lastTime);
			if (id < 0) {
				record.isRefresh = false;
				updatePageMap(mChannelID, record);

				mHandler.showErrorBanner(position, mLoadType);
			} else {
				result = true;
			}
			return result;
		}
	}

	/**
	 * Turns channel rows into list items. Type "0" gives one ChannelItem per row. Type "1" groups
	 * rows in threes into PicItem, for example 7 rows give 3 items: rows 0-2, rows 3-5, then row 6
	 * with two nulls. Other types give an empty list, and null input gives null.
	 */
	List<Item> getItemList(ArrayList<Content_Channel> listCon, String type) {
		if (listCon == null) {
			return null;
		}
		List<Item> list = new ArrayList<Item>();
		if ("0".equals(type)) {
			int len = listCon.size();
			for (int i = 0; i < len; i++) {
				Content_Channel content = listCon.get(i);
				ChannelItem item = new ChannelItem(content, listCon);
				list.add(item);
			}
		} else if ("1".equals(type)) {
			int length = listCon.size();
			int count = 0;
			if (length % 3 == 0) {
				count = length / 3;
			} else {
				count = length / 3 + 1;
			}
			for (int i = 0; i < count; i++) {
				Content_Channel c1 = null;
				Content_Channel c2 = null;
				Content_Channel c3 = null;
				int m = i * 3;
				if (m < length) {
					c1 = listCon.get(m);
				}
				if (m + 1 < length) {
					c2 = listCon.get(m + 1);
				}
				if (m + 2 < length) {
					c3 = listCon.get(m + 2);
				}

				PicItem item = new PicItem(c1, c2, c3, listCon);
				list.add(item);
			}
		}
		return list;
	}

	/**
	 * Rebuilds topStory's four blocks from flat cached rows. Rows with an image go to the first
	 * image block, up to 3 and only until a text row appears, and later image rows go to the
	 * second block. Text rows go to the first text block until a second image block exists, and to
	 * the second block after that. For example, I,I,T,I,T,T gives [I,I], [T], [I] and [T,T].
	 */
	synchronized void getTopItemList(ArrayList<Content_Channel> list) {
		if (list != null && list.size() != 0) {
			ArrayList<Content_Channel> listImage1 = null;
			ArrayList<Content_Channel> listImage2 = null;
			ArrayList<Content_Channel> listText1 = null;
			ArrayList<Content_Channel> listText2 = null;
			for (int i = 0; i < list.size(); i++) {
				Content_Channel con = list.get(i);
				String url = con.getTopImageUrl();
				if (url != null && url.length() > 0) {
					if (listImage1 == null) {
						listImage1 = new ArrayList<Content_Channel>();
					}
					if (3 <= listImage1.size() || listText1 != null) {
						if (listImage2 == null) {
							listImage2 = new ArrayList<Content_Channel>();
						}
						listImage2.add(con);
					} else {
						listImage1.add(con);
					}
				} else {
					if (listImage2 == null) {
						if (listText1 == null) {
							listText1 = new ArrayList<Content_Channel>();
						}
						listText1.add(con);
					} else {
						if (listText2 == null) {
							listText2 = new ArrayList<Content_Channel>();
						}
						listText2.add(con);
					}
				}
			}
			// Only non-null blocks overwrite topStory, so a block absent from the rows keeps its
			// earlier contents.
			if (listText1 != null) {
				topStory.setFeed_list(listText1);
			}
			if (listText2 != null) {
				topStory.setText_list2(listText2);
			}
			if (listImage1 != null) {
				topStory.setTop_image_list(listImage1);
			}
			if (listImage2 != null) {
				topStory.setImage_list2(listImage2);
			}
		}

		// itemList order is first image block, first text block, second image block, then second
		// text block.
		if (topStory != null) {
			itemList.clear();
			if (topStory.getTop_image_list() != null) {
				setTopImageItem(topStory.getTop_image_list(), itemList);
			}
			if (topStory.getFeed_list() != null) {
				for (int i = 0; i < topStory.getFeed_list().size(); i++) {
					itemList.add(new ChannelItem(topStory.getFeed_list().get(i), true, topStory));
				}
			}
			if (topStory.getImage_list2() != null) {
				setTopImageItem(topStory.getImage_list2(), itemList);
			}
			if (topStory.getText_list2() != null) {
				for (int i = 0; i < topStory.getText_list2().size(); i++) {
					itemList.add(new ChannelItem(topStory.getText_list2().get(i), true, topStory));
				}
			}
		}
	}

	/**
	 * Rebuilds itemList from topStory in the same order as getTopItemList, without re-splitting
	 * any rows.
	 */
	private synchronized void updateTopData(int loadType) {
		if (topStory != null) {
			itemList.clear();
			if (topStory.getTop_image_list() != null) {
				setTopImageItem(topStory.getTop_image_list(), itemList);
			}
			if (topStory.getFeed_list() != null) {
				for (int i = 0; i < topStory.getFeed_list().size(); i++) {
					itemList.add(new ChannelItem(topStory.getFeed_list().get(i), true, topStory));
				}
			}
			if (topStory.getImage_list2() != null) {
				setTopImageItem(topStory.getImage_list2(), itemList);
			}
			if (topStory.getText_list2() != null) {
				for (int i = 0; i < topStory.getText_list2().size(); i++) {
					itemList.add(new ChannelItem(topStory.getText_list2().get(i), true, topStory));
				}
			}

		}
	}

	private synchronized void addMoreTopData(int loadType) {
		if (topStory != null) {
			// The extra rows are appended both to itemList and to text_list2, so a later rebuild
			// from topStory keeps them.
			for (int i = 0; i < feed_list_more.size(); i++) {
				itemList.add(new ChannelItem(feed_list_more.get(i), true, topStory));
			}
			if (topStory.getText_list2() == null) {
				topStory.setText_list2(new ArrayList<Content_Channel>());
			}
			topStory.getText_list2().addAll(feed_list_more);
		}
	}

	private void setTopImageItem(ArrayList<Content_Channel> list, List<Item> itemList) {
		// The row type depends on block size: 1, 2 or 3 images. A block of any other size adds no
		// row.
		switch (list.size()) {
		case 1:
			itemList.add(new TopImageOneItem(list, topStory));
			break;
		case 2:
			itemList.add(new TopImageTwoItem(list, topStory));
			break;
		case 3:
			itemList.add(new TopImageItem(list, topStory));
			break;
		}
	}

	private void storeTopList(TopStory top) {

	}

	private void setSetting() {
		// When the character size (setting "1") has never been stored, defaults are applied at once
		// and the server copy is requested. GetUserSettingListener applies it when the reply arrives.
		String charSize = Store.getUserSetting(this, UserSetting.CHARSIZE);
		if ("".equals(charSize)) {
			UserSetting.setDefaultUserSetting(this);
			GetUserSettingListener getUserSettingListener = new GetUserSettingListener(this);
			RalrebexService.getInstance(getApplicationContext()).getUserSetting(getUserSettingListener);
		}
	}

	private void changeTopChannel() {
		if (!menuShowed) {
			showTopChannelMenu();
			
			disableOptionMenu();
		} else {
			closeTopChannelMenu();
			
			enableOptionMenu();
		}
	}

	private void showTopChannelMenu() {
		if(mShowAction == null) {
			// Slides the area below the grid down by top_gridview_heigh over 400 ms. setFillAfter
			// keeps it there after the animation ends.
			mShowAction = new TranslateAnimation(0, 0, 0, top_gridview_heigh);
			mShowAction.setDuration(400);
			mShowAction.setFillAfter(true);
		}
		gridview_below.clearAnimation();
		gridview_below.startAnimation(mShowAction);
		
		maskTop.setVisibility(View.VISIBLE);
		maskBottom.setVisibility(View.VISIBLE);
		// Story paging, subscribe and refresh are disabled while the grid is open.
		pagedView.setEnable(false);
		// The grid adapter and its page listener are created once. The listener keeps picBar in
		// step with the grid page.
		if (channelAdapter == null) {
			channelAdapter = new ChannelPagedAdapter();
			channelPage.setOnPageChangeListener(new PagedView.OnPagedViewChangeListener() {
				public void onStartTracking(PagedView pagedView) {
				}

				public void onStopTracking(PagedView pagedView) {
				}

				public void onPageChanged(PagedView pagedView, int previousPage, int newPage) {
					picBar.setPosition(newPage);
				}
			});
		}
		channelPage.setAdapter(channelAdapter);
		channelAdapter.notifyDataSetChanged();
		channelPage.setVisibility(View.VISIBLE);

		// The expand arrow is shown rotated 180 degrees while the menu is open.
		// closeTopChannelMenu restores the plain resource.
		Bitmap iBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.channel_expand_arrow);
		Bitmap backBitmap = BitmapUtils.rotateBitmap(iBitmap, 180);
		findViewById(R.id.ImageView06).setBackgroundDrawable(new BitmapDrawable(backBitmap));
		findViewById(R.id.ImageView05).setVisibility(View.VISIBLE);
		control.setVisibility(View.INVISIBLE);
		subscribe.setEnabled(false);
		btnRefresh.setEnabled(false);
		// The indicator always restarts at the first grid page, whatever page the grid was on
		// before.
		picBar.setNumPages(channelAdapter.getCount());
		picBar.setPosition(0);
		menuShowed = true;
	}

	private void closeTopChannelMenu() {
		if(mHiddenAction == null) {
			// Reverse slide, from top_gridview_heigh back to 0, also held at its end.
			mHiddenAction = new TranslateAnimation(0, 0, top_gridview_heigh, 0);
			mHiddenAction.setDuration(400);
			mHiddenAction.setFillAfter(true);
		}
		gridview_below.clearAnimation();
		gridview_below.startAnimation(mHiddenAction);
		
		maskTop.setVisibility(View.GONE);
		maskBottom.setVisibility(View.GONE);
		findViewById(R.id.ImageView06).setBackgroundResource(R.drawable.channel_expand_arrow);
		findViewById(R.id.ImageView05).setVisibility(View.GONE);
		control.setVisibility(View.VISIBLE);
		pagedView.setEnable(true);
		subscribe.setEnabled(true);
		btnRefresh.setEnabled(true);
		menuShowed = false;
	}

	/**
	 * Requests user tags only when the stored time is missing or at least three days old.
	 */
	private void initUpdateMessage() {
		if (isUpdate("is_update_tag")) {
			HttpHelper.getUserTag(this);
		}
	}
	
	private boolean isUpdate(String updateTag){
		String storeTime = Store.getPreference(this, updateTag);
		long time = System.currentTimeMillis();
		// Store.TIMEOUT_UPDATE is three days, 259,200,000 ms, which still fits in int before
		// widening to long. An empty stored value counts as due.
		if ("".equals(storeTime) || time - Long.parseLong(storeTime) >= Store.TIMEOUT_UPDATE) {
			return true;
		}
		return false;
	}

	private class CloseMainPageReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String reason = intent.getStringExtra("reason");
			// Any reason other than "homekey", a missing one included, finishes this activity and
			// tells onDestroy not to end the process.
			if (!"homekey".equals(reason)) {
				mKillApp = false;
				finish();
			}
		}
	}

	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Runs EXIT_TIMEOUT ms after the first back press and closes the two-press exit
			// window.
			mIsExit = false;
			super.handleMessage(msg);
		}

	};

}
