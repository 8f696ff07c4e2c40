/*
 * Shows one top-story picture with its title, fitted to the screen width and the height from its
 * layout. Tapping it opens the reading page at the index of the item's first channel in the top
 * story's channel list and records a log entry, but only when that channel is found.
 */
package com.ralrebex.itemviews;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralrebex.activity.R;
import com.ralrebex.activity.ReadingContent;
import com.ralrebex.items.Item;
import com.ralrebex.items.TopImageOneItem;
import com.ralrebex.object.Content_Channel;
import com.ralrebex.override.AsyncImageView;
import com.ralrebex.tools.LogRecord;
import com.ralrebex.tools.Ordinary;
import com.ralrebex.tools.Tools;

import greendroid.image.ImageFitProcessor;

import java.util.ArrayList;

public class TopImageOneItemView extends RelativeLayout implements ItemView {

	private AsyncImageView imageView;
	private Context context;
	private TextView imageTitle;
	private int index = 0;

	public TopImageOneItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public TopImageOneItemView(Context context) {
		super(context);
		this.context = context;
	}

	@Override
	public void prepareItemView() {
		// prepareItemView must run before setObject, which uses both views without null checks.
		imageView = (AsyncImageView) findViewById(R.id.top_pic_one);
		imageTitle = (TextView) findViewById(R.id.pic_title_one);

		ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();

		// The processor takes the height from the layout params, so the layout must give this view
		// a fixed pixel height for the fit to match.
		ImageFitProcessor imageFitProcessor = new ImageFitProcessor(
				((Activity) context).getWindowManager().getDefaultDisplay()
						.getWidth(), layoutParams.height);
		imageView.setImageProcessor(imageFitProcessor);

	}

	@Override
	public void setObject(Item item, int position) {
		TopImageOneItem topItem = (TopImageOneItem) item;
		// Sets the index field that the click listener reads when tapped.
		getIndex(topItem);
		final ArrayList<Content_Channel> list = topItem.getTopStory()
				.getAllChannelList();
		imageView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// -1 means the first channel is not in the list, and the tap is ignored.
				if (index != -1) {
					ReadingContent.toGoodsShowPage((Activity) context, Ordinary.TOP_CHANNEL_ID,
							index, 1);
					LogRecord.getInstance(context).setLogData(context,LogRecord.KYLogADActionTypeMainToResource,LogRecord.TOP_FLAG,list.get(index).getChannel_id() + "/" + list.get(index).getFeed_id(),"");
				}
			}
		});
		imageView.setBackgroundResource(R.drawable.reader_blank_feed_icon);
		imageView.setUrl(Tools.getPicUrl(context, topItem.url, Tools.RALREBEX_IMAGE_POSITION_LIST));
		imageTitle.setText(topItem.imageTitle);
	}

	@Override
	public void setImageViewPause(boolean pause) {
		// This check allows pausing before prepareItemView has run.
		if (imageView != null) {
			imageView.setPaused(pause);
		}
	}

	private void getIndex(TopImageOneItem topItem) {
		// Throws if channels is empty.
		index = topItem.getTopStory().getAllChannelList()
				.indexOf(topItem.channels.get(0));
	}
}
