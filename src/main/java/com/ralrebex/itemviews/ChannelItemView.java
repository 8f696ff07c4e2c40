/*
 * Binds a ChannelItem to a list row. prepareItemView looks up the child views and builds an image
 * processor from dimension resources; setObject then fills in the title, time, source, counts and
 * images and installs a click handler. On a click the handler looks up the entry's index, in the
 * TopStory's full channel list for top items or in the item's own list otherwise. If the entry is
 * found, it opens ReadingContent.toGoodsShowPage and records a LogRecord entry. prepareItemView
 * must run before setObject or setImageViewPause, because both use the fields it fills.
 */
package com.ralrebex.itemviews;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralrebex.activity.R;
import com.ralrebex.activity.ReadingContent;
import com.ralrebex.items.ChannelItem;
import com.ralrebex.items.Item;
import com.ralrebex.object.Content_Channel;
import com.ralrebex.override.AsyncImageView;
import com.ralrebex.tools.Dates;
import com.ralrebex.tools.LogRecord;
import com.ralrebex.tools.Ordinary;
import com.ralrebex.tools.Tools;

import greendroid.image.ImageFitProcessor;

import java.util.ArrayList;

public class ChannelItemView extends RelativeLayout implements ItemView {

	private TextView listview_content;
	private AsyncImageView listview_icon;
	private TextView listview_time;
	private AsyncImageView list_sina_icon;
	private TextView list_sina_text;
	private ImageView list_s_icon;
	private TextView list_s_text;
	private ImageView list_pingjia_icon;
	private TextView list_pingjia;
	private Context context;
	private ImageFitProcessor imageFitProcessor;
	/**
	 * Index of the bound top item in the TopStory's channel list, refreshed on each top bind and
	 * read when the row is clicked; -1 means not found.
	 */
	private int index = 0;

	@Override
	public void prepareItemView() {
		listview_content = (TextView) findViewById(R.id.listview_content);
		listview_icon = (AsyncImageView) findViewById(R.id.listview_icon);
		listview_time = (TextView) findViewById(R.id.listview_time);
		list_sina_icon = (AsyncImageView) findViewById(R.id.imageView2);
		list_sina_text = (TextView) findViewById(R.id.list_sina_text);
		list_s_icon = (ImageView) findViewById(R.id.list_icon_s);
		list_s_text = (TextView) findViewById(R.id.list_s_text);
		list_pingjia_icon = (ImageView) findViewById(R.id.list_pingjia_icon);
		list_pingjia = (TextView) findViewById(R.id.list_pingjia);
		// Built from the channel_icon_width and channel_icon_height dimensions and attached to
		// listview_icon each time a cover is shown.
		imageFitProcessor = new ImageFitProcessor(getResources()
				.getDimensionPixelSize(R.dimen.channel_icon_width),
				getResources().getDimensionPixelSize(
						R.dimen.channel_icon_height));

	}

	public ChannelItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public ChannelItemView(Context context) {
		super(context);
		this.context = context;
	}

	@Override
	public void setObject(Item aItem, int position) {
		final ChannelItem channelItem = (ChannelItem) aItem;
		final Content_Channel channel = channelItem.content;
		// Top items find their index now, at bind time, while regular items find it inside the
		// click; in both cases -1 means no navigation.
		if (channelItem.isTop) {
			getIndex(channelItem);
			this.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (index != -1){
						// Top rows pass Ordinary.TOP_CHANNEL_ID and 1, while regular rows below
						// pass their own channel id and 2.
						ReadingContent.toGoodsShowPage((Activity)context, Ordinary.TOP_CHANNEL_ID, index, 1);
						LogRecord.getInstance(context).setLogData(context, LogRecord.KYLogADActionTypeMainToResource, LogRecord.TOP_FLAG, channel.getChannel_id() + "/" + channel.getFeed_id(), "");
					}

				}
			});
		} else {
			this.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// indexOf matches through Content_Channel.equals, so a click does nothing
					// unless the content is in channelItem.list.
					int position = getIndex(channelItem.content, channelItem.list);
					if (position != -1){
    					ReadingContent.toGoodsShowPage((Activity)context, channelItem.content.getChannel_id(), position, 2);
    					LogRecord.getInstance(context).setLogData(context, LogRecord.KYLogADActionTypeMainToResource, channel.getChannel_id(), channel.getChannel_id() + "/" + channel.getFeed_id(), "");

					}
				}
			});
		}

		

		listview_content.setText(channel.getTitle());
		Dates.setTimeType(context, listview_time, channel.getTime());
		list_sina_text.setText(channel.getSource_name());

		// A null like count skips parseInt and falls into the else branch, so the icon and text
		// stay visible; only a count that parses to zero hides them.
		if (channel.getLike_number() != null && Integer.parseInt(channel.getLike_number()) == 0){
			list_s_icon.setVisibility(View.GONE);
			list_s_text.setVisibility(View.GONE);
		}else{
			list_s_icon.setVisibility(View.VISIBLE);
			list_s_text.setVisibility(View.VISIBLE);
			list_s_text.setText(channel.getLike_number());
		}
		
		
		// The comment count follows the same rule: it is hidden only when it parses to zero and
		// shown when null.
		if (channel.getComment_number() != null && Integer.parseInt(channel.getComment_number()) == 0){
			list_pingjia_icon.setVisibility(View.GONE);
			list_pingjia.setVisibility(View.GONE);
		}else{
			list_pingjia_icon.setVisibility(View.VISIBLE);
			list_pingjia.setVisibility(View.VISIBLE);
			list_pingjia.setText(channel.getComment_number());
		}
		
		
		// A null or empty cover hides the icon; otherwise the processor and a blank placeholder
		// are set before the URL built by Tools.getPicUrl.
		if (channel.getCover() == null || "".equals(channel.getCover())) {
			listview_icon.setVisibility(View.GONE);
		} else {
			listview_icon.setVisibility(View.VISIBLE);
			listview_icon.setImageProcessor(imageFitProcessor);
			listview_icon.setDefaultImageResource(R.drawable.reader_blank_feed_icon);
			listview_icon.setUrl(Tools.getPicUrl(context, channel.getCover(), Tools.RALREBEX_IMAGE_POSITION_LIST));
					
		}
		// Only null hides the source icon; an empty id still makes it visible and is passed to
		// setUrl.
		if (channel.getSource_image_id() != null) {
			list_sina_icon.setVisibility(View.VISIBLE);
			list_sina_icon.setDefaultImageResource(R.drawable.reader_blank_feed_icon);
			list_sina_icon.setUrl(channel.getSource_image_id());
		} else {
			list_sina_icon.setVisibility(View.GONE);
		}
	}

	/**
	 * Writes to index instead of returning it, so the click listener reads whatever the latest top
	 * bind found.
	 */
	private void getIndex(ChannelItem t) {
		index = t.getTopStory().getAllChannelList()
				.indexOf(t.content);
	}

	private int getIndex(Content_Channel c, ArrayList<Content_Channel> list) {
		return list.indexOf(c);
	}

	@Override
	public void setImageViewPause(boolean pause){

		listview_icon.setPaused(pause);
		list_sina_icon.setPaused(pause);
	
	}
}
