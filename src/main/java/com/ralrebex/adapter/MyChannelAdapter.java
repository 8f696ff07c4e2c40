/*
 * Supplies rows for the user's own channel list, where channels can be deleted and reinserted by
 * dragging. Row 0 is a fixed header with no controls. Every other row gets edit, drag and delete
 * controls. Which row is currently in delete mode is tracked in the static
 * RalrebexMyChannelActivity.view, which the edit and delete listeners read and reset. Deleting a
 * system channel is refused when it would leave fewer than one system channel. System channels are
 * recognised by title against the "main" entry of each map in sysChannels.
 */
package com.ralrebex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ralrebex.activity.RalrebexMyChannelActivity;
import com.ralrebex.activity.R;
import com.ralrebex.application.RalrebexToast;
import com.ralrebex.object.Channel;
import com.ralrebex.override.AsyncImageView;
import com.ralrebex.override.CommondBaseAdapter;
import com.ralrebex.tools.LogRecord;
import com.ralrebex.tools.Tools;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 我的频道适配器
 * 
 */
public class MyChannelAdapter extends CommondBaseAdapter {

	private LayoutInflater layout;
	/**
	 * Each map is expected to hold a Channel under the key "main". Both isSysChannel and
	 * isSysEmpty cast that value and compare titles.
	 */
	private ArrayList<HashMap<String, Object>> sysChannels;
	/**
	 * 频道数据
	 */
	private ArrayList<Channel> channels;

	/**
	 * 构造方法
	 * 
	 * @param mContext
	 * @param list
	 * @param sysChannels
	 */
	public MyChannelAdapter(Context mContext, ArrayList<Channel> list,
			ArrayList<HashMap<String, Object>> sysChannels) {
		super(mContext);
		this.layout = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.channels = list;
		this.sysChannels = sysChannels;
	}

	@Override
	public int getCount() {
		return channels.size();
	}

	@Override
	public Channel getItem(int postion) {
		return channels.get(postion);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final Channel channel = channels.get(position);
		Holder holder;
		if (convertView == null || position == 0) {
			holder = new Holder();
			convertView = layout.inflate(R.layout.channel_mychannel_item, null,
					false);
			holder.img = (AsyncImageView) convertView
					.findViewById(R.id.mychannel_item_icon);
			holder.textView = (TextView) convertView
					.findViewById(R.id.mychannel_item_text);
			holder.edit = (ImageButton) convertView
					.findViewById(R.id.mychannel_item_edit);
			holder.pusher = (ImageButton) convertView
					.findViewById(R.id.mychannel_item_pusher);
			holder.delete = (Button) convertView
					.findViewById(R.id.mychannel_item_delete);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		if (position == 0) {
			holder.textView.setText(channel.getChannel_title());
			holder.img.setBackgroundResource(R.drawable.topstory);
			holder.pusher.setVisibility(View.GONE);
			holder.delete.setVisibility(View.GONE);
			holder.edit.setVisibility(View.GONE);
		} else {
			holder.edit.clearAnimation();
			holder.img.setBackgroundDrawable(null);
			holder.delete.setVisibility(View.GONE);
			holder.edit.setVisibility(View.VISIBLE);
			holder.pusher.setVisibility(View.VISIBLE);
			// The top-story id is written here as the literal "__Top". Such a row keeps the
			// cleared background and loads no image.
			if (!"__Top".equals(channel.getChannel_id())) {
				Tools.setBackByTpye(channel, holder.img);
				holder.img.setUrl(channel.getChannel_imageId());
			}
			holder.textView.setText(channel.getChannel_title());

			// 添加监听事件
			holder.delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (isSysChannel(channel)) {
						// Removal of a system channel goes ahead only when the user list holds
						// more than one of them. Otherwise a toast asks the user to keep at least
						// one.
						if (!isSysEmpty(channels, sysChannels)) {
							remove(position);
							MyChannelAdapter.this.notifyDataSetChanged();
							// Clearing the shared view marks that no row is in delete mode any
							// more, since the row that was open has just been removed.
							RalrebexMyChannelActivity.view = null;
						} else {
							new RalrebexToast(context).showToast("至少要留下一个系统频道");
						}
					} else {
						// Only non-system deletions pass through LogRecord, with the delete action
						// type and the channel id.
						LogRecord.getInstance(context).setLogData(context,
								LogRecord.KYLogADActionTypeChannelDelete,
								channel.getChannel_id(), "", "");
						remove(position);
						MyChannelAdapter.this.notifyDataSetChanged();
						RalrebexMyChannelActivity.view = null;
					}
				}
			});

			final View view = convertView;
			// The first tap on an edit button with no row open records this row as the open one,
			// rotates the button, shows delete and hides the drag handle. A tap on the same row,
			// or on any other row while one is open, calls doAnimation on the open row instead. At
			// most one row is in delete mode at a time.
			holder.edit.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (RalrebexMyChannelActivity.view == null) {
						RalrebexMyChannelActivity.view = view;
						v.clearAnimation();
						v.startAnimation(RalrebexMyChannelActivity
								.turnAnimation(true));
						holder.delete.setVisibility(View.VISIBLE);
						holder.pusher.setVisibility(View.GONE);
					} else if (RalrebexMyChannelActivity.view == view) {
						RalrebexMyChannelActivity.doAnimation(view);
					} else {
						RalrebexMyChannelActivity
								.doAnimation(RalrebexMyChannelActivity.view);
					}
				}
			});
		}
		return convertView;
	}

	@Override
	public ArrayList<Integer> getImageViewIntegers() {
		ArrayList<Integer> list = new ArrayList<Integer>();
		list.add(R.id.classify_item_icon);
		return list;
	}

	class Holder {
		AsyncImageView img;
		TextView textView;
		ImageButton edit;
		ImageButton pusher;
		Button delete;
	}

	/**
	 * Does not call notifyDataSetChanged; callers such as the delete listener do that themselves.
	 */
	public void remove(int postion) {
		this.channels.remove(postion);
	}

	/**
	 * Inserts at dragPosition, which must be between 0 and the list size inclusive, and refreshes
	 * immediately.
	 */
	public void insert(Channel dragItem, int dragPosition) {
		channels.add(dragPosition, dragItem);
		notifyDataSetChanged();
	}

	/**
	 * 判断是否系统频道
	 * 
	 * @param channel
	 * @return
	 */
	private boolean isSysChannel(Channel channel) {
		// Stops at the first map whose "main" channel title equals this channel's title. Channels
		// with the same title are therefore treated as the same channel.
		boolean flag = false;
		int length = sysChannels.size();
		for(int i=0;i<length;i++){
			HashMap<String, Object> map = sysChannels.get(i);
			Channel tmp = (Channel) map.get("main");
			if (tmp.getChannel_title().equals(channel.getChannel_title())) {
				flag = true;
				break;
			}
		}
		return flag;
	}
	
	/**
	 * 用户频道中的系统频道不超过一个时返回true
	 */
	private boolean isSysEmpty(ArrayList<Channel> userList,
			ArrayList<HashMap<String, Object>> sysList) {
		// Counts each matching pair of user channel and system entry, and returns false as soon as
		// the count passes 1. For example, with user titles A, B, C and system titles A, C, the
		// count reaches 2 at C, so the method returns false and deletion is allowed. With only A
		// matching it returns true.
		boolean flag = true;
		int count = 0;
		loop: for (Channel ch : userList) {
			for (HashMap<String, Object> map : sysList) {
				Channel tmp = (Channel) map.get("main");
				if (ch.getChannel_title().equals(tmp.getChannel_title())) {
					if (++count > 1) {
						flag = false;
						break loop;
					}
				}
			}
		}

		return flag;
	}
}
