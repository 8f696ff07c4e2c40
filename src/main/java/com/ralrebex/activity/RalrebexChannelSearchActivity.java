/*
 * Searches channels on the server by keyword and shows the matches as a list with a subscribe
 * toggle on each row. The keyword arrives as the "con" extra and is searched at once in onCreate.
 * getResultList shows a progress dialog and calls RalrebexService, and GetSearchChannelListener
 * turns the JSON reply into a Message for handler. handler dismisses the dialog and stores the
 * matches in resultList. It then either builds the list view once or refreshes the adapter, and an
 * empty result swaps the list for a tips text. Rows read resultList and CommondVar.user's channel
 * list each time they bind, so onResume's refresh picks up subscription changes made on other
 * screens.
 */
package com.ralrebex.activity;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralrebex.application.RalrebexToast;
import com.ralrebex.net.EventListener;
import com.ralrebex.net.RalrebexService;
import com.ralrebex.object.Channel;
import com.ralrebex.override.AsyncImageView;
import com.ralrebex.override.BaseCommondListview;
import com.ralrebex.override.CommondBaseAdapter;
import com.ralrebex.tools.CommondVar;
import com.ralrebex.tools.Console;
import com.ralrebex.tools.JsonUtils;
import com.ralrebex.tools.LogRecord;
import com.ralrebex.tools.Ordinary;
import com.ralrebex.tools.Tools;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 搜索结果页面
 * 
 */
public class RalrebexChannelSearchActivity extends RalrebexBaseActivity implements
		View.OnClickListener {
	public static final String TAG = "RalrebexChannelSearchActivity";

	/**
	 * Created by the first non-empty result. Its constructor also assigns the adapter field, so
	 * adapter stays null until then.
	 */
	private ChannelSearchResultView resultView;
	private ChannelSearchResultView.ChannelSearchResultAdapter adapter;

	private ArrayList<HashMap<String, Object>> channelListClassify;
	private ArrayList<HashMap<String, Object>> channelListSystem;
	private ArrayList<Channel> resultList;
	private ArrayList<Channel> channels;

	private String con;
	private Boolean isSearch = false;

	private ImageButton backButton;
	private ImageButton searchButton;
	private EditText searchText;
	private TextView searchTips;
	
	private InputMethodManager imm;

	private RelativeLayout searchResult;
	
	private RalrebexToast toast;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.channel_search);
		con = this.getIntent().getExtras().getString("con");
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE); 
		initUI();
		initData();
		getResultList(con);
		toast = new RalrebexToast(this);
	}

	/**
	 * 初始化UI
	 */
	private void initUI() {
		backButton = (ImageButton) this.findViewById(R.id.channel_back);
		searchText = (EditText) this.findViewById(R.id.search_text);
		searchButton = (ImageButton) this.findViewById(R.id.search_button);
		searchResult = (RelativeLayout) this
				.findViewById(R.id.channel_pagedview);
		searchTips = (TextView) this.findViewById(R.id.search_tips);

		backButton.setOnClickListener(this);
		searchButton.setOnClickListener(this);

		searchText.setText(con);
		channels = new ArrayList<Channel>();
	}

	@Override
	public void onClick(View v) {
		// The keyboard is hidden on every click, before the clicked view is identified.
		imm.hideSoftInputFromWindow(searchText.getWindowToken(), 0);
		switch (v.getId()) {
		case R.id.channel_back:
			this.finish();
			break;
		case R.id.search_button:
			String content = searchText.getText().toString();
			// A search runs only when the text differs from the last keyword, and con is updated
			// before the empty check. For example, with con "news", pressing search on an empty
			// box sets con to "" and shows the toast. Pressing search again with "news" then
			// starts a new search.
			if(!con.equals(content)){
				con = content;
				if(!"".equals(con)){
					if(!isSearch){
						isSearch = true;
						getResultList(con);
						isSearch = false;
					}
				}else{
					toast.showToast("请输入搜索内容");
				}
			}
			break;
		}
	}

	private void initData() {
	}

	/**
	 * 从服务器获取搜索结果
	 */
	private void getResultList(String keyword) {
		// The progress dialog stays up until handler receives the listener's message.
		EventListener listener = new GetSearchChannelListener(this, handler);
		Tools.showProgressDialog(this, "Loading......");
		RalrebexService.getInstance(getApplicationContext()).getSearchChannels(listener, keyword, 0);
	}
	
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The dialog is dismissed first, whatever kind of message arrives.
			Tools.dialogDismiss();
			switch (msg.what) {
			case Ordinary.RESULT_OK:
				// Replacing the field is enough for the adapter, because getCount and getView read
				// resultList on every call.
				resultList = (ArrayList<Channel>) msg.obj;
				if (resultList.size() > 0) {
					if (resultView == null) {
						resultView = new ChannelSearchResultView(
								RalrebexChannelSearchActivity.this);
						searchResult.addView(resultView.getView());
					} else {
						adapter.notifyDataSetChanged();
					}
					// The list is restored only when the tips text is showing, which happens after
					// an earlier search found nothing.
					if (searchTips.getVisibility() == View.VISIBLE) {
						searchResult.setVisibility(View.VISIBLE);
						searchTips.setVisibility(View.GONE);
					}
				} else {
					searchResult.setVisibility(View.GONE);
					searchTips.setVisibility(View.VISIBLE);
					setEmptySelectTxt(con);
				}
				break;
			// On the network-error path the listener sets no obj, so exceptionDeal receives null
			// here.
			case Ordinary.RESULT_EXCEPTION:
				Tools.exceptionDeal(RalrebexChannelSearchActivity.this, (Exception)msg.obj);
				break;
			case Ordinary.RESULT_RECODE:
				Tools.getErrorByCode(RalrebexChannelSearchActivity.this, msg.obj.toString());
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * 设置提示文字的内容
	 * 
	 * @param txt
	 */
	private void setEmptySelectTxt(String txt) {
		searchTips.setText("抱歉！没有找到关于“" + txt + "”的订阅源，请试试其他关键字");
	}

	/**
	 * 搜索结果列表父容器
	 */
	class ChannelSearchResultView {
		private Context mContext;
		private ListView listView;

		public ChannelSearchResultView(Context context) {
			mContext = context;
			initUI();
			initComm();
		}

		public void initUI() {
			listView = new BaseCommondListview(mContext);
			listView.setCacheColorHint(Color.TRANSPARENT);
			listView.setSelector(android.R.color.transparent);
		}

		public void initComm() {
			adapter = new ChannelSearchResultAdapter(mContext);
			listView.setAdapter(adapter);
		}

		public View getView() {
			return listView;
		}

		/**
		 * 加载的数据适配器
		 * 
		 * 
		 */
		class ChannelSearchResultAdapter extends CommondBaseAdapter {
			LayoutInflater layout;

			public ChannelSearchResultAdapter(Context mContext) {
				super(mContext);
				layout = (LayoutInflater) mContext
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			}

			@Override
			public int getCount() {
				return resultList.size();
			}

			@Override
			public Object getItem(int position) {
				return resultList.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				final Channel channel = resultList.get(position);
				Holder holder;
				// Row views are recycled, and a Holder kept in the view's tag saves repeated
				// findViewById calls.
				if (convertView == null) {
					convertView = layout.inflate(R.layout.channel_offer_item,
							null, false);
					holder = new Holder();
					holder.img = (AsyncImageView) convertView
							.findViewById(R.id.classify_item_icon);
					holder.textView = (TextView) convertView
							.findViewById(R.id.classify_item_text);
					holder.button = (ImageButton) convertView
							.findViewById(R.id.classify_item_button);
					convertView.setTag(holder);
				} else {
					holder = (Holder) convertView.getTag();
				}
				Tools.setBackByTpye(channel, holder.img);
				holder.img.setUrl(channel.getChannel_imageId());
				holder.textView.setText(channel.getChannel_title());
				// The click listener captures this list and this row's channel. A recycled row
				// gets a fresh listener the next time it binds.
				final ArrayList<Channel> userList = CommondVar.user
						.getUserChannels();
				if (isSubcribed(userList, channel)) {
					holder.button
							.setBackgroundResource(R.drawable.cs_cancel_subscribed_button1);
				} else {
					holder.button
							.setBackgroundResource(R.drawable.cs_subscribed_button3);
				}
				final Holder finalHolder = holder;
				holder.button.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Membership is checked again at click time, so the toggle follows the
						// list's current state. Unlike the channel screen, there is no keep-one
						// rule here. Each toggle is also logged with the channel id as an add or a
						// delete.
						if (isSubcribed(userList, channel)) {
							finalHolder.button
									.setBackgroundResource(R.drawable.cs_subscribed_button3);
							userList.remove(channel);
							LogRecord.getInstance(context).setLogData(context,
									LogRecord.KYLogADActionTypeChannelDelete,
									channel.getChannel_id(), "", "");
						} else {
							finalHolder.button
									.setBackgroundResource(R.drawable.cs_cancel_subscribed_button1);
							userList.add(channel);
							LogRecord.getInstance(context).setLogData(context,
									LogRecord.KYLogADActionTypeChannelAdd,
									channel.getChannel_id(), "", "");
						}
						try {
							// An IOException is ignored, so the list and the button image keep
							// their new state even if the save fails.
							CommondVar.user.setUserChannels(userList);
						} catch (IOException e) {

						}
					}
				});
				return convertView;
			}

			@Override
			public ArrayList<Integer> getImageViewIntegers() {
				ArrayList<Integer> list = new ArrayList<Integer>();
				list.add(R.id.classify_item_icon);
				return list;
			}

			/**
			 * 判断是否订阅了该频道
			 * 
			 * @param channel
			 * @return
			 */
			private boolean isSubcribed(ArrayList<Channel> list, Channel channel) {
				return list.contains(channel);
			}

			class Holder {
				AsyncImageView img;
				TextView textView;
				ImageButton button;
			}

		}

	}

	@Override
	protected void onResume() {
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		super.onResume();
	}

	public class GetSearchChannelListener implements EventListener {
		private Context mContext;
		private Handler mHandler;

		public GetSearchChannelListener(Context context, Handler handler) {
			mContext = context;
			mHandler = handler;
		}

		@Override
		public void status() {
		}

		@Override
		public void data(byte[] bys, int size) {
		}

		@Override
		public void error(int errorCode, String msg) {
		}

		@Override
		public void onResult(int type, String result) {
			// type 0 means a reply arrived. Result code "0" gives RESULT_OK with the parsed
			// channels, and any other code, such as "2030", gives RESULT_RECODE carrying that
			// code. A parse failure gives RESULT_EXCEPTION carrying the exception.
			Message message = new Message();
			if (type == 0) {
				try {
					JsonUtils jsonUtils = new JsonUtils(result);
					String reCode = jsonUtils.getResultCode();
					if ("0".equals(reCode)) {
						message.what = Ordinary.RESULT_OK;
						message.obj = jsonUtils.getChannels();
					} else {
						message.what = Ordinary.RESULT_RECODE;
						message.obj = reCode;
					}
				} catch (Exception e) {
					message.what = Ordinary.RESULT_EXCEPTION;
					message.obj = e;
				}
			} else {
				Console.e(TAG, "Network Error!");
				message.what = Ordinary.RESULT_EXCEPTION;
			}
			// handler was created with the no-argument Handler constructor while the activity was
			// being built, so handleMessage runs on that thread's looper and can touch the views.
			mHandler.sendMessage(message);
		}

	}

	@Override
	protected void onDestroy() {
		// Dismissing the dialog here keeps it from outliving the activity if the reply never
		// arrives.
		Tools.dialogDismiss();
		super.onDestroy();
	}
}
