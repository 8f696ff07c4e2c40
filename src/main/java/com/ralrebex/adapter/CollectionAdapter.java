/*
 * Supplies rows for the saved-items list. Each row layout holds two alternative blocks: one with a
 * cover image and one with text only. getView shows exactly one of them depending on whether the
 * item has a cover. When the adapter is built with flag true, each row also shows a check mark
 * whose drawable follows the item's isClick state. Rows are reused through a GridHolder tag.
 */
package com.ralrebex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralrebex.activity.R;
import com.ralrebex.object.Content_Channel;
import com.ralrebex.override.AsyncImageView;
import com.ralrebex.override.CommondBaseAdapter;

import greendroid.image.ImageFitProcessor;

import java.util.ArrayList;
import java.util.List;

/**
 * 收藏适配器
 */
public class CollectionAdapter  extends CommondBaseAdapter {
	
	/**
	 * Static, so it is shared by all instances and counts every construction of this class in the
	 * process.
	 */
	private static int instanceCount = 0;
	private Context context;
	private List<Content_Channel> list = null;
	/**
	 * Fixed at construction. It decides whether the check mark column is shown at all.
	 */
	private boolean flag = false;
	private LayoutInflater mInflater;
	private ImageFitProcessor imageFitProcessor;
	
	public CollectionAdapter(Context context,List<Content_Channel> list, boolean flag) {
		super(context);
		this.context = context;
		this.mInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.list = list;
		this.flag = flag;
		
		// One ImageFitProcessor, sized to the channel icon width and height dimensions, is created
		// per adapter and shared by every row's cover image.
		imageFitProcessor = new ImageFitProcessor(context.getResources().getDimensionPixelSize(R.dimen.channel_icon_width),
				context.getResources().getDimensionPixelSize(R.dimen.channel_icon_height));
		
		instanceCount++;
	}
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

	/**
	 * Views from both blocks are looked up once when a row is created. The image processor is
	 * attached at that point as well, so a recycled row keeps its processor and only the data is
	 * rebound.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		GridHolder holder = null;
		Content_Channel content = list.get(position);
		if (convertView == null) {
			convertView = this.mInflater.inflate(R.layout.ralrebex_shoucang_listitem2,null);
			holder = new GridHolder();
			holder.layout1 = (RelativeLayout) convertView.findViewById(R.id.RelativeLayout01);
			holder.checkView = (ImageView) convertView.findViewById(R.id.ImageButton01);
			holder.icon = (ImageView) convertView.findViewById(R.id.ImageView01);
			holder.txtTitle = (TextView) convertView.findViewById(R.id.TextView01);
			holder.txtTime = (TextView) convertView.findViewById(R.id.TextView02);
			holder.imgHead = (AsyncImageView) convertView.findViewById(R.id.ImageView02);
			
			holder.imgHead.setImageProcessor(imageFitProcessor);
			holder.layout0 = (RelativeLayout) convertView.findViewById(R.id.RelativeLayout0);
			holder.icon1 = (ImageView) convertView.findViewById(R.id.ImageView012);
			holder.txtTitle1 = (TextView) convertView.findViewById(R.id.TextView012);
			holder.txtTime1 = (TextView) convertView.findViewById(R.id.TextView022);
			
			convertView.setTag(holder);
		} else {
			holder = (GridHolder) convertView.getTag();
		}
		// A cover counts as present only when it is non-null and non-empty. An empty string falls
		// through to the text-only block.
		if(content.getCover() != null && content.getCover().length() != 0){
			try {
				
				holder.layout1.setVisibility(View.VISIBLE);
				holder.layout0.setVisibility(View.GONE);
				holder.txtTitle.setText(content.getTitle());
				// Only the text before the first space of the time string is shown. For example,
				// "A B" displays as "A". A string with no space is shown whole.
				holder.txtTime.setText(content.getTime().split(" ")[0]);
				// The default image is set before the URL so that a reused row shows the blank
				// icon while the new cover loads, instead of the previous item's picture.
				holder.imgHead.setDefaultImageResource(R.drawable.reader_blank_feed_icon);
				holder.imgHead.setUrl(content.getCover());
			} catch (Exception e) {
			}
		}else{
			holder.layout1.setVisibility(View.GONE);
			holder.layout0.setVisibility(View.VISIBLE);
			holder.txtTitle1.setText(content.getTitle());
			holder.txtTime1.setText(content.getTime().split(" ")[0]);
		}

		// Visibility is set on every call, in both branches, because a recycled row may come from
		// a state where the check mark had the other visibility.
		if (!flag) {
			holder.checkView.setVisibility(View.GONE);
		} else {
			holder.checkView.setVisibility(View.VISIBLE);
			if (!content.isClick()) {
				holder.checkView.setBackgroundResource(R.drawable.ralrebex_icon_check);
			} else {
				holder.checkView.setBackgroundResource(R.drawable.ralrebex_icon_check_h);
			}
		}

		return convertView;
	}

	/**
	 * Swaps in a new list by reference. It takes an ArrayList even though the field accepts any
	 * List, and it does not notify the view.
	 */
	public void setList(ArrayList<Content_Channel> list) {
		this.list = list;
	}

	private class GridHolder {
		ImageView icon;
		ImageView icon1;
		RelativeLayout layout1;
		RelativeLayout layout0;
		TextView txtTitle1;
		TextView txtTime1;
		AsyncImageView imgHead;
		TextView txtTitle;
		TextView txtTime;
		ImageView checkView;
	}
	
	@Override
	public ArrayList<Integer> getImageViewIntegers() {
		ArrayList<Integer> list = new ArrayList<Integer>();
		list.add(R.id.ImageView02);		
		return list;
	}

}
