/*
 * Supplies grid cells that show only the title of each Content_Channel in the given list. Each
 * cell is inflated from xiangguan_item once and then reused, with its views cached in a GridHolder
 * stored as the tag.
 */
package com.ralrebex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrebex.activity.R;
import com.ralrebex.object.Content_Channel;

import java.util.List;

/**
 * 更多适配器
 * 
 */
public class MoreGridAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Held by reference, so any change the caller makes to this list shows up on the next refresh.
	 */
	private List<Content_Channel> listPing = null;
	private LayoutInflater mInflater;
	
	public MoreGridAdapter( Context context, List<Content_Channel> listPing) {
		this.context = context;
		this.mInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.listPing = listPing;
	}
	
	@Override
	public int getCount() {
		return listPing.size();
	}

	@Override
	public Object getItem(int position) {
		return listPing.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	public class GridHolder {
		TextView txtTitle;
		ImageView imgUrl;
	}

	/**
	 * The image view is looked up and cached, but only the title is bound here. The title is read
	 * again from the list at this position on each call, so a reused cell always shows the current
	 * item.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		GridHolder holder=null;
		if (convertView == null) {
			convertView = this.mInflater.inflate(R.layout.xiangguan_item, null);
			holder = new GridHolder();
			holder.txtTitle = (TextView) convertView.findViewById(R.id.TextView01);
			holder.imgUrl = (ImageView) convertView.findViewById(R.id.ImageView01);
			convertView.setTag(holder);
		} else {
			holder = (GridHolder) convertView.getTag();
		}
		holder.txtTitle.setText(listPing.get(position).getTitle());
		return convertView;
	}
	
}
