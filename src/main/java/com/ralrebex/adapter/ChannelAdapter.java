/*
 * Supplies cells for the grid of all channels, each showing a title and an icon. setList must be
 * called before the adapter is queried, because list starts out null and getCount reads its size.
 * addExtraChannel appends two title-only channels, and getView recognises them again by comparing
 * titles with the same string resources. Cells are reused through the GridHolder kept in each
 * view's tag.
 */
package com.ralrebex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralrebex.activity.R;
import com.ralrebex.object.Channel;
import com.ralrebex.override.AsyncImageView;
import com.ralrebex.tools.Ordinary;
import com.ralrebex.tools.Tools;

import java.util.List;

/**
 * 所有频道适配器
 * 
 */
public class ChannelAdapter extends BaseAdapter {

	/**
	 * Left null by the constructor. setList assigns it, and addExtraChannel appends to it in
	 * place.
	 */
	protected List<Channel> list;
	private Context context;
	private LayoutInflater mInflater;

	public ChannelAdapter(Context context) {
		this.context = context;
		this.mInflater = (LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Inflates channel_gridview_item only when no recycled view is given. The background, title
	 * and icon are reset on every call because a recycled cell may still show another channel's
	 * state.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		GridHolder holder = null;
		Channel channel = list.get(position);
		if (convertView == null) {
			convertView = this.mInflater.inflate(
					R.layout.channel_gridview_item, null);
			holder = new GridHolder();
			holder.textView = (TextView) convertView
					.findViewById(R.id.textView);
			holder.imageView = (AsyncImageView) convertView
					.findViewById(R.id.imageView);
			convertView.setTag(holder);
		} else {
			holder = (GridHolder) convertView.getTag();
		}
		convertView.setBackgroundResource(R.drawable.gridview_white);
		holder.textView.setText(channel.getChannel_title());

		// The icon is picked in a fixed order. An exact title match on ty_channel or wo_channel
		// gives a fixed drawable. Otherwise the top-story id gives topstory. Any other channel
		// gets a background chosen by Tools.setBackByTpye and then loads its image from the
		// channel's image id. Any exception thrown while setting the icon is swallowed, so the
		// cell is still returned with its title set.
		try {
			if (context.getString(R.string.ty_channel).equals(
					channel.getChannel_title())) {
				holder.imageView
						.setBackgroundResource(R.drawable.ty_channel_icon);
			} else if (context.getString(R.string.wo_channel).equals(
					channel.getChannel_title())) {
				holder.imageView
						.setBackgroundResource(R.drawable.wo_channel_icon);
			} else {
				if (!Ordinary.TOP_CHANNEL_ID.equals(channel.getChannel_id())) {
					Tools.setBackByTpye(channel, holder.imageView);
					holder.imageView.setUrl(channel.getChannel_imageId());
				} else {
					holder.imageView.setBackgroundResource(R.drawable.topstory);
				}
			}
		} catch (Exception e) {
		}
		return convertView;
	}

	/**
	 * Replaces the backing list by reference without calling notifyDataSetChanged; the caller
	 * decides when to refresh.
	 */
	public void setList(List<Channel> list) {
		this.list = list;
	}

	public class GridHolder {
		TextView textView;
		AsyncImageView imageView;
	}

	/**
	 * 添加天翼频道和沃频道
	 */
	public void addExtraChannel() {
		Channel tyChannel = new Channel();
		tyChannel.setChannel_title(context.getString(R.string.ty_channel));
		list.add(tyChannel);
		Channel woChannel = new Channel();
		woChannel.setChannel_title(context.getString(R.string.wo_channel));
		list.add(woChannel);
	}

}
