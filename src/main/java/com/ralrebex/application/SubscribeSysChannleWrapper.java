/*
 * Shows the system channel list, read from the stored file sys_ralrebex_channel.txt, as rows that
 * each carry a subscribe toggle, and edits the current user's channel list when a row's button is
 * tapped. The constructor runs initUI first to obtain the list view. initComm then loads the
 * channel maps, optionally seeds the user with the first three channels, and attaches the adapter.
 * The adapter and its click handlers share channels and userList, the list taken from the user,
 * and each toggle writes that list back to the user.
 */
package com.ralrebex.application;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ralrebex.activity.RalrebexMainActivity;
import com.ralrebex.activity.R;
import com.ralrebex.object.Channel;
import com.ralrebex.override.AsyncImageView;
import com.ralrebex.override.BaseCommondListview;
import com.ralrebex.override.CommondBaseAdapter;
import com.ralrebex.tools.CommondVar;
import com.ralrebex.tools.LogRecord;
import com.ralrebex.tools.Store;
import com.ralrebex.tools.Tools;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public class SubscribeSysChannleWrapper implements
		PageViewOnSelectionInterface {

	private static final String TAG = "SubscribeSysChannleWrapper";
	private BaseCommondListview listView;
	private Context mContext;
	private SysChannelAdapter adapter;	//系统频道适配器
	/**
	 * Set true as soon as initComm starts; getFlag reports it even if loading then fails.
	 */
	private boolean flag = false;
	/**
	 * Each map holds its Channel under the key "main"; getCount treats a null list as empty.
	 */
	private ArrayList<HashMap<String, Object>> channels;		//全局变量定义频道源 
	private boolean isDefault = false;
	/**
	 * The user's subscribed channels, fetched in initComm; row images and clicks test membership
	 * against this list.
	 */
	ArrayList<Channel> userList;
	
	public SubscribeSysChannleWrapper(Context context) {
		mContext = context;
		initUI();
	}
	
	public SubscribeSysChannleWrapper(Context context, boolean isDefault) {
		this(context);
		this.isDefault = isDefault;
	}

	@Override
	public boolean getFlag() {
		return flag;
	}

	@Override
	public void initUI() {
		listView = new BaseCommondListview(mContext);
		// In RalrebexMainActivity the freshly built list is dropped in favour of the one in the
		// activity layout; elsewhere the standalone list gets wrap-width, fill-height params. Both
		// casts require the context to be an Activity.
		if (((Activity) mContext) instanceof RalrebexMainActivity) {
			listView = (BaseCommondListview) ((Activity) mContext).findViewById(R.id.textview_ralrebex_test_login);
		} else {
			AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
    				AbsListView.LayoutParams.WRAP_CONTENT, AbsListView.LayoutParams.FILL_PARENT);
    		listView.setLayoutParams(lp);			
		}
		// Transparent cache hint, transparent selector and zero divider apply to whichever list
		// was chosen.
		listView.setCacheColorHint(0);
		listView.setSelector(android.R.color.transparent);
		listView.setDividerHeight(0);
	}

	@Override
	public void initComm() {
		flag = true;
		try {
			//获取系统频道数据源
			channels = (ArrayList<HashMap<String, Object>>) Store.getDataFromFile((Activity) mContext, "sys_ralrebex_channel.txt");
			// Default mode replaces the user's channels with the "main" Channel of the first three
			// maps, so the file must hold at least three. Any exception skips the rest, leaving no
			// adapter, and refresh then does nothing.
			if (isDefault) {
				ArrayList<Channel> myChannels = new ArrayList<Channel>();
				myChannels.add((Channel) channels.get(0).get("main"));
				myChannels.add((Channel) channels.get(1).get("main"));
				myChannels.add((Channel) channels.get(2).get("main"));
				CommondVar.user.setUserChannels(myChannels);
			}
			adapter = new SysChannelAdapter(mContext);
			// Read after the possible reset so that userList holds the seeded channels.
			userList = CommondVar.user.getUserChannels();
			listView.setCommondAdapter(adapter);
		} catch (Exception e) {
		}
	}

	@Override
	public View getView() {
		return listView;
	}
	
	/**
	 * Redraws the rows so button images follow changes to userList; before an adapter exists this
	 * does nothing.
	 */
	public void refresh() {
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	//系统频道显示的适配器
	class SysChannelAdapter extends CommondBaseAdapter {

		LayoutInflater layout;
		public SysChannelAdapter(Context mContext) {
			super(mContext);
			layout = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return channels == null ? 0 : channels.size();
		}

		@Override
		public Object getItem(int position) {
			return channels.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final Channel channel = (Channel)channels.get(position).get("main");
			final Holder holder;
			// Inflates a row and looks up its three child views only for a new row; reused rows
			// get them from the Holder stored in the tag.
			if (convertView == null) {
				convertView = layout.inflate(R.layout.channel_offer_item, null, false);
				holder = new Holder();
				holder.img = (AsyncImageView) convertView.findViewById(R.id.classify_item_icon);
				holder.textView = (TextView) convertView.findViewById(R.id.classify_item_text);
				holder.button = (ImageButton) convertView.findViewById(R.id.classify_item_button);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			
			Tools.setBackByTpye(channel, holder.img);
			holder.img.setUrl(channel.getChannel_imageId());
			holder.textView.setText(channel.getChannel_title());
			// Subscribed rows show the cancel image and other rows show the subscribe image.
			if (isSubcribed(userList, channel)) {
				holder.button.setBackgroundResource(R.drawable.cs_cancel_subscribed_button1);
			} else {
				holder.button.setBackgroundResource(R.drawable.cs_subscribed_button3);
			}
			
			// The listener is replaced on every bind, so a reused row acts on the channel it
			// currently shows.
			holder.button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {		
					//如果用户频道列表中存在当前频道，取消订阅
					if (isSubcribed(userList, channel)) {
						// Unsubscribing is refused with a toast when isSysEmpty finds at most one
						// of the user's channels in the system list.
						if (!isSysEmpty(userList, channels)) {
							holder.button.setBackgroundResource(R.drawable.cs_subscribed_button3);
							userList.remove(channel);
							LogRecord.getInstance(context).setLogData(context, LogRecord.KYLogADActionTypeChannelDelete, channel.getChannel_id(), "", "");
						} else {
							new RalrebexToast(context).showToast("至少得订阅一个频道");
						}						
					} else {
						holder.button.setBackgroundResource(R.drawable.cs_cancel_subscribed_button1);	
						userList.add(channel);
						LogRecord.getInstance(context).setLogData(context, LogRecord.KYLogADActionTypeChannelAdd, channel.getChannel_id(), "", "");
					}
					// The edited list is written back to the user on every tap; an IOException
					// there is dropped.
					try {
						CommondVar.user.setUserChannels(userList);
					} catch (IOException e) {				
					}
				}				
			});
			return convertView;
		}

		@Override
		public ArrayList<Integer> getImageViewIntegers() {
			ArrayList<Integer> ids = new ArrayList<Integer>();
			ids.add(R.id.classify_item_icon);
			return ids;
		}
		
		/**
		 * Membership uses List.contains and so relies on Channel.equals, whereas isSysEmpty
		 * matches by title.
		 */
		private boolean isSubcribed(ArrayList<Channel> userList, Channel channel) {
			if (userList.contains(channel)) {
				return true;
			}
			return false;
		}
		
		class Holder {
			AsyncImageView img;
			ImageButton button;
			TextView textView;
		}
		
	}
	
	// 用户订阅的系统频道不超过一个时返回true
	private boolean isSysEmpty(ArrayList<Channel> userList, ArrayList<HashMap<String, Object>> sysList) {
		// Counts title matches between user channels and system channels and stops at the second.
		// Example: the user holds A and B, both in the system list; B brings the count to 2, so it
		// returns false and the unsubscribe goes ahead. With only A the count stays 1, it returns
		// true, and the toast blocks the unsubscribe. A title listed twice in the system list
		// counts twice.
		int count = 0;
		for (Channel ch : userList) {
			for (HashMap<String, Object> map : sysList) {
				if (ch.getChannel_title().equals(((Channel) map.get("main")).getChannel_title())) {
					count++;
					if (count > 1) {
						return false;
					}
				}
			}
		}
		return true;
	}
}
