/*
 * Shows a two-page channel screen: page 0 is the subscription wrapper and page 1 the classify
 * view. Both are held in selectionArray and given to a PagedView through PageSeleAdapter, and
 * segment taps and swipes both keep the title and segment backgrounds in step with the page. On
 * creation a search-hint request is sent; GetChannelSearchListener posts the hint to handler,
 * which sets it on the search box. Saving subscriptions goes through setMySubscribe with a
 * SetSubscribeListener that posts to dingyueHandler, which records the choice and moves on. The
 * "from" extra ("regist" or "top") decides which buttons show and what back and the mine button
 * do.
 */
package com.ralrebex.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ralrebex.adapter.PageSeleAdapter;
import com.ralrebex.application.ChannelClassifyView;
import com.ralrebex.application.RalrebexToast;
import com.ralrebex.application.PageViewOnSelectionInterface;
import com.ralrebex.application.SubscribeSysChannleWrapper;
import com.ralrebex.net.EventListener;
import com.ralrebex.net.RalrebexService;
import com.ralrebex.override.PagedView;
import com.ralrebex.setting.RalrebexUserHelpActivity;
import com.ralrebex.sql.DbTools;
import com.ralrebex.tools.BitmapUtils;
import com.ralrebex.tools.CommondVar;
import com.ralrebex.tools.Console;
import com.ralrebex.tools.JsonUtils;
import com.ralrebex.tools.Ordinary;
import com.ralrebex.tools.Store;
import com.ralrebex.tools.Tools;

public class RalrebexSubActivity extends RalrebexBaseActivity implements View.OnClickListener
{
	private static final String TAG = "RalrebexSubActivity";
	/**
	 * Indexed by page number: 0 is the offer title and 1 the classify title, read by both
	 * onPageChanged and the segment click cases.
	 */
	private static final int [] mTitle = { R.string.ralrebex_channel_offer,
										   R.string.ralrebex_channel_classify
										 };
	private PagedView pagedView;
	private TextView txtTitle ;
	private TextView btnOffer ;
	private TextView btnClassify ;
	private ImageButton searchButton;
	private ImageButton btnBack;
	private PageSeleAdapter adapter;
	private Button myChannel;
	/**
	 * Slot index equals the PagedView page index, so onPageChanged can index it directly with
	 * newPage.
	 */
	private PageViewOnSelectionInterface[] selectionArray = new PageViewOnSelectionInterface[2];
	private String from;
	/**
	 * Set true when a save starts from the back button or back key, so a second back press in
	 * "top" mode does not start another sync; dingyueHandler clears it after any message.
	 */
	private Boolean isSave = false;
	private EditText searchText;
	private InputMethodManager imm;
	private RalrebexToast toast;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
        setContentView(R.layout.ralrebex_channel_classify);
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        // 获取炫搜提示输入关键词汇
        GetChannelSearchListener listener = new GetChannelSearchListener(this, handler);
        // The callback goes through handler's message queue on the main thread, so it cannot run
        // before onCreate returns and searchText is already bound by then.
        RalrebexService.getInstance(getApplicationContext()).getChannelSearchHint(listener);

        findView();
        init();
        toast = new RalrebexToast(this);
	}

	private void findView()
	{
		pagedView = (PagedView) findViewById(R.id.channel_pagedview);
		btnBack = (ImageButton)findViewById(R.id.channel_back);
		txtTitle = (TextView) findViewById(R.id.channel_title);
		btnOffer = (TextView) findViewById(R.id.channel_offer);
		btnClassify = (TextView) findViewById(R.id.channel_classify);
		searchText = (EditText)findViewById(R.id.search_text);
		searchButton = (ImageButton) findViewById(R.id.search_button);
		myChannel = (Button) findViewById(R.id.channel_mine);
		btnBack.setOnClickListener(this);
		btnOffer.setOnClickListener(this);
		btnClassify.setOnClickListener(this);
		searchButton.setOnClickListener(this);
		myChannel.setOnClickListener(this);
		btnOffer.setBackgroundResource(R.drawable.cs_segment_left_select);
		btnClassify.setBackgroundResource(R.drawable.cs_segment_right);
		// Null when the extra is absent; the constant-first equals calls then match neither branch
		// instead of throwing.
		from = this.getIntent().getStringExtra("from");
		if("regist".equals(from)){
			myChannel.setVisibility(View.VISIBLE);
			myChannel.setText("下一步");
		}else if("top".equals(from)){
			btnBack.setVisibility(View.VISIBLE);
		}
	}

	private void init()
	{
		initUIDrawable();
		if ("regist".equals(from)) {
			// The extra true argument is passed only in the registration flow.
			selectionArray[0] = new SubscribeSysChannleWrapper(this, true);
		}else{
			selectionArray[0] = new SubscribeSysChannleWrapper(this);
		}
		selectionArray[1] = new ChannelClassifyView(this);
		// Only page 0 is initialised up front; page 1 is set up by onPageChanged when it is first
		// shown.
		selectionArray[0].initComm();
		adapter = new PageSeleAdapter(selectionArray);
		pagedView.setAdapter(adapter);
		pagedView
		.setOnPageChangeListener(new PagedView.OnPagedViewChangeListener() {

			@Override
			public void onStopTracking(PagedView pagedView) {
			}

			@Override
			public void onStartTracking(PagedView pagedView) {
			}

			@Override
			public void onPageChanged(PagedView pagedView, int previousPage,int newPage) {
				// initComm runs for the new page whenever its getFlag() is false, so page 1 is
				// initialised lazily on entry.
				if (!selectionArray[newPage].getFlag()) {
					selectionArray[newPage].initComm();
				}

				switch (newPage) {
				case 0:
					btnOffer.setBackgroundResource(R.drawable.cs_segment_left_select);
		            btnClassify.setBackgroundResource(R.drawable.cs_segment_right);
					txtTitle.setText(mTitle[0]);
					break;
				case 1:
					btnClassify.setBackgroundResource(R.drawable.cs_segment_right_select);
		            btnOffer.setBackgroundResource(R.drawable.cs_segment_left);
					txtTitle.setText(mTitle[1]);
					break;
				default:
					break;
				}
			}
		});
	}

	private void initUIDrawable()
    {
        // The top bar image turned 180 degrees serves as the bottom bar background.
        Bitmap backBitmap = BitmapUtils.rotateBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ralrebex_top), 180);
        BitmapDrawable bt = new BitmapDrawable(backBitmap);
        findViewById(R.id.channel_bottom).setBackgroundDrawable(bt);
    }

	@Override
	public void onClick(View v)
	{
	    // The keyboard is hidden for every click, not only the search button.
	    imm.hideSoftInputFromWindow(searchText.getWindowToken(), 0);
		switch (v.getId())
		{
			case R.id.channel_back:
			{
				isSave = true;
				// In registration mode back only marks isSave; the save is done by the "下一步"
				// button instead.
				if(!"regist".equals(from)){
					SetSubscribeListener listener = new SetSubscribeListener(this , dingyueHandler);
					Tools.showProgressDialog(this, "正在同步您的频道");
					RalrebexService.getInstance(getApplicationContext()).setMySubscribe(listener,1);
				}
			}
			break;

			case R.id.search_button:
			{
				// Only an exactly empty string is rejected; whitespace-only text is passed to the
				// search screen.
				if (!"".equals(searchText.getText().toString())) {
					Intent intent = new Intent(this, RalrebexChannelSearchActivity.class);
					intent.putExtra("con", searchText.getText().toString());
					startActivity(intent);
				} else {
					toast.showToast("请输入搜索内容");
				}
			}
			break;

			case R.id.channel_mine:
			{
				// In registration mode the button reads "下一步" and saves without a progress dialog;
				// otherwise it opens the my-channel list.
				if ("regist".equals(from)) {
					SetSubscribeListener listener = new SetSubscribeListener(this , dingyueHandler);
					RalrebexService.getInstance(getApplicationContext()).setMySubscribe(listener,1);
				}else{
					Intent intent = new Intent(this , RalrebexMyChannelActivity.class);
					startActivity(intent);
				}
			}
			break;

			case R.id.channel_offer:
			{
				// Scrolls only from the other page, so tapping the selected segment does nothing;
				// backgrounds and title are set here as well as in onPageChanged.
				if(pagedView.getCurrentPage() == 1)
				{
					pagedView.scrollToPage(0);
					btnOffer.setBackgroundResource(R.drawable.cs_segment_left_select);
		            btnClassify.setBackgroundResource(R.drawable.cs_segment_right);
					txtTitle.setText(mTitle[0]);
				}
			}
			break;

			case R.id.channel_classify:
			{
				if(pagedView.getCurrentPage() == 0)
				{
					pagedView.scrollToPage(1);
					v.setBackgroundResource(R.drawable.cs_segment_right_select);
		            btnOffer.setBackgroundResource(R.drawable.cs_segment_left);
					txtTitle.setText(mTitle[1]);
				}
			}
			break;

			default:
            break;
		}
	}

  /**
   * The casts rely on init having filled slot 0 and 1 with these types; both pages refresh on
   * every resume, including the first one after onCreate.
   */
  @Override
  protected void onResume()
  {
	((SubscribeSysChannleWrapper) selectionArray[0]).refresh();
	((ChannelClassifyView)selectionArray[1]).refresh();
    super.onResume();
  }

	@Override
	protected void onDestroy()
	{
		// Closes any progress dialog opened by Tools.showProgressDialog so it does not outlive the
		// screen.
		Tools.dialogDismiss();
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// The back key is never passed to super.onKeyDown; in "top" mode with no save running it
		// starts a sync, and leaving the screen relies on dingyueHandler calling finish.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			if("top".equals(from) && !isSave){
				isSave = true;
				SetSubscribeListener listener = new SetSubscribeListener(this , dingyueHandler);
				Tools.showProgressDialog(this, "正在同步您的频道");
				RalrebexService.getInstance(getApplicationContext()).setMySubscribe(listener,1);
				return false;
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

// 添加频道列表处理
	Handler dingyueHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			Tools.dialogDismiss();
			switch (msg.what)
			{
				// Stores "is_selected_channel" as "1", then opens MainPageActivity if
				// "is_read_new_required" is "1", else the help page with type true; the screen
				// finishes either way.
				case RalrebexMainActivity.SUCCESS_SUBSCRIBE:
				{
					Store.setPreference(RalrebexSubActivity.this,"is_selected_channel", "1");
					String result = Store.getPreference(RalrebexSubActivity.this, "is_read_new_required");
					if(result != null && "1".equals(result)){
						Intent i = new Intent(RalrebexSubActivity.this , MainPageActivity.class);
						startActivity(i);
					}else{
						Intent i = new Intent(RalrebexSubActivity.this , RalrebexUserHelpActivity.class);
						i.putExtra("type", true);
						RalrebexSubActivity.this.startActivity(new Intent(i));
					}
					RalrebexSubActivity.this.finish();
				}
				break;

				case Ordinary.RESULT_RECODE:
				{
					// For this case obj carries the server result code string set by
					// SetSubscribeListener.
					Tools.getErrorByCode(RalrebexSubActivity.this, msg.obj.toString());
				}
				break;

				case Ordinary.RESULT_EXCEPTION:
				{
					// After the error is reported the flow still goes on to the main page and
					// closes this screen.
					Tools.exceptionDeal(RalrebexSubActivity.this, (Exception) msg.obj);
					Intent i = new Intent(RalrebexSubActivity.this , MainPageActivity.class);
					startActivity(i);
					RalrebexSubActivity.this.finish();
				}
				break;
				//提示输入框内容
				case Ordinary.RESULT_OK:
					// Hint messages are normally posted to handler, but this case shows them too
					// if sent here.
					searchText.setHint(msg.obj.toString());
					break;
			}
			// Cleared after every message, so after a failed sync the back key can start another
			// one.
			isSave = false;
			super.handleMessage(msg);
		}
	};

	/** 订阅频道 Listener */
	public class SetSubscribeListener implements EventListener
	{
		private Handler mHandler;
		private Context mContext;

		public SetSubscribeListener(Context context , Handler handler)
		{
			this.mContext = context;
			this.mHandler = handler;
		}

		@Override
		public void status()
		{
		}

		@Override
		public void data(byte[] data, int len)
		{

		}

		@Override
		public void onResult(int type, String data)
		{
			Message m = new Message();
			// Type 0 means a response arrived; any other type is logged and reported as
			// RESULT_EXCEPTION.
			if(type==0)
			{
				try
				{
					JsonUtils jsonUtils = new JsonUtils(data);
					String reCode = jsonUtils.getResultCode();
					String userId = jsonUtils.getUserId();
					// The server user id is stored only when the global user has none yet; an
					// existing id is never overwritten.
					if(!"".equals(userId)){
						if(CommondVar.user.getUser_id() == null)
							CommondVar.user.setUser_id(userId);
					}
					// Result code "0" is success; the user is written to the database before the
					// message is sent, so the record exists when the handler navigates.
					if("0".equals(reCode)){
						m.what = RalrebexMainActivity.SUCCESS_SUBSCRIBE;
						// 设置用户行为成功 同步信息到数据库
						DbTools.createOrUpdateUser(mContext, CommondVar.user);
					}else{
						m.what = Ordinary.RESULT_RECODE;
						m.obj = reCode;
					}
				}
				catch (Exception e)
				{
					// Any exception from parsing or the database write is sent as obj, which
					// dingyueHandler casts back to Exception.
					m.obj = e;
					m.what = Ordinary.RESULT_EXCEPTION;
				}
			}
			else
			{
				Console.e(TAG, "Network Error!");
				m.what = Ordinary.RESULT_EXCEPTION;
			}
			// The message is handled on the thread that created the Handler, so UI work happens
			// there whatever thread calls onResult.
			mHandler.sendMessage(m);
		}

		@Override
		public void error(int id, String description)
		{

		}

	}

	/**
	 * Acts only on RESULT_OK, putting the hint text on the search box; other codes pass straight
	 * to super.
	 */
	Handler handler = new Handler()
	{

		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				//提示输入框内容
				case Ordinary.RESULT_OK:
					searchText.setHint(msg.obj.toString());
					break;
			}
			super.handleMessage(msg);
		}

	};

	/** 获取频道搜索提示 Listener */
	public class GetChannelSearchListener implements EventListener
	{
		private Handler mHandler;

		private Context mContext;

		public GetChannelSearchListener(Context context, Handler handler)
		{
			this.mContext = context;
			this.mHandler = handler;
		}

		@Override
		public void status()
		{
		}

		@Override
		public void data(byte[] data, int len)
		{

		}

		@Override
		public void onResult(int type, String data)
		{
			Message m = new Message();
			if (type == 0)
			{
				try
				{
					JsonUtils jsonUtils = new JsonUtils(data);
					String reCode = jsonUtils.getResultCode();
					// When the code is not "0" or parsing throws, the message is still sent with
					// what left at its default and no obj.
					if ("0".equals(reCode))
					{
						m.what = Ordinary.RESULT_OK;
						// The hint string travels as obj and becomes the search box hint in
						// handler.
						m.obj = jsonUtils.getChannelSearchHint();
					}
				}
				catch (Exception e)
				{
				}
			}
			else
			{
				Console.e(TAG, "Network Error!");
				m.what = Ordinary.RESULT_EXCEPTION;
			}
			mHandler.sendMessage(m);
		}

		@Override
		public void error(int id, String description)
		{

		}

	}
}
