/*
 * Supplies rows for a list of comments. Each row shows the author name, the time and the comment
 * text of the Pinglun at that position. Rows are inflated from list_pinglun once, cached in a
 * GridHolder tag, and rebound on every getView call.
 */
package com.ralrebex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralrebex.activity.R;
import com.ralrebex.object.Pinglun;
import com.ralrebex.override.CommondBaseAdapter;
import com.ralrebex.tools.Dates;

import java.util.ArrayList;
import java.util.List;

/**
 * 评论适配器
 * 
 */
public class ViewPingAdapter extends CommondBaseAdapter {

	private Context context;
	private List<Pinglun> listPing = null;
	private LayoutInflater mInflater;
	
	/**
	 * The flag argument is accepted but not stored. The context is kept for the time formatting in
	 * getView.
	 */
	public ViewPingAdapter( Context context, List<Pinglun> listPing, int flag) {
		super(context);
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
		TextView txtName;
		TextView txtTime;
		TextView txtContent;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		GridHolder holder=null;
		if (convertView == null) {
			convertView = this.mInflater.inflate(R.layout.list_pinglun, null);
			holder = new GridHolder();
			holder.txtName = (TextView) convertView.findViewById(R.id.TextView01);
			holder.txtTime = (TextView) convertView.findViewById(R.id.TextView02);
			holder.txtContent = (TextView) convertView.findViewById(R.id.list_text);
			convertView.setTag(holder);
		} else {
			holder = (GridHolder) convertView.getTag();
		}
		// The time is not set as plain text. It is passed with the text view to Dates.setTimeType,
		// which fills the view.
		Dates.setTimeType(context, holder.txtTime, listPing.get(position).getTime());
	    // Name and content are read from the list on each call, so a reused row always shows the
	    // item currently at this position.
	    holder.txtName.setText(listPing.get(position).getName());
		holder.txtContent.setText(listPing.get(position).getContent());
		return convertView;
	}

	@Override
	public ArrayList<Integer> getImageViewIntegers() {
		ArrayList<Integer> list = new ArrayList<Integer>();
		list.add(R.id.ImageView01);		
		return list;
	}
	
}
