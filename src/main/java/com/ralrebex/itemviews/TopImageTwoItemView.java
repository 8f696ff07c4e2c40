/*
 * Shows two top-story pictures side by side as equal squares, each with a title, in place of the
 * parent's three-picture layout. It keeps its own views, index and processor fields, separate from
 * the parent's private ones. The parent constructor supplies viewPixWidth and viewWidthOffer,
 * which changePic2 uses. Since prepareItemView and setObject are both overridden, the parent's
 * three-picture sizing and binding never run for this view. Tapping picture k opens the reading
 * page at index plus k and logs it, but only when the item's first channel is found in the list.
 */
package com.ralrebex.itemviews;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralrebex.activity.R;
import com.ralrebex.activity.ReadingContent;
import com.ralrebex.items.Item;
import com.ralrebex.items.TopImageTwoItem;
import com.ralrebex.object.Content_Channel;
import com.ralrebex.override.AsyncImageView;
import com.ralrebex.tools.LogRecord;
import com.ralrebex.tools.Ordinary;
import com.ralrebex.tools.Tools;

import greendroid.image.ImageFitProcessor;

import java.util.ArrayList;

public class TopImageTwoItemView extends TopImageItemView {

	private AsyncImageView imageView01, imageView02;
	private TextView imageTitle01, imageTitle02;
	private int index = 0;
	private Context context;
	private ImageFitProcessor mProcessor;

	public TopImageTwoItemView(Context context) {
		super(context);
		this.context = context;
		int offW = context.getResources().getDimensionPixelSize(R.dimen.top_second_width);
		int offH = context.getResources().getDimensionPixelSize(R.dimen.top_seconde_height);
		// This processor, sized from dimensions, is replaced in changePic2 once prepareItemView
		// runs.
		mProcessor = new ImageFitProcessor(offW,offH);
	}

	public TopImageTwoItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		int offW = context.getResources().getDimensionPixelSize(R.dimen.top_second_width);
		int offH = context.getResources().getDimensionPixelSize(R.dimen.top_seconde_height);
		mProcessor = new ImageFitProcessor(offW,offH);
	}

	@Override
	public void prepareItemView() {
		imageView01 = (AsyncImageView) findViewById(R.id.pic4);
		imageView02 = (AsyncImageView) findViewById(R.id.pic5);

		imageTitle01 = (TextView) findViewById(R.id.pic_title4);
		imageTitle02 = (TextView) findViewById(R.id.pic_title5);
		// Must follow the lookups, since it edits these views' layout params.
		changePic2();
	}

	@Override
	public void setObject(Item item, int position) {
		TopImageTwoItem topItem = (TopImageTwoItem) item;
		// Sets this class's own index, which both click listeners read when tapped.
		getIndex(topItem);
		final ArrayList<Content_Channel> list = topItem.getTopStory()
				.getAllChannelList();

		imageView02.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// index + 1 must still be inside the list when index is not -1.
				if (index != -1) {
					ReadingContent.toGoodsShowPage((Activity) context, Ordinary.TOP_CHANNEL_ID,
							index + 1, 1);
					LogRecord.getInstance(context).setLogData(context,LogRecord.KYLogADActionTypeMainToResource,LogRecord.TOP_FLAG,list.get(index + 1).getChannel_id() + "/" + list.get(index + 1).getFeed_id(),"");
				}
			}
		});
		imageView02
				.setBackgroundResource(R.drawable.reader_blank_feed_icon);
		imageView02.setUrl(Tools.getPicUrl(context,topItem.url2, Tools.RALREBEX_IMAGE_POSITION_LIST));
		imageTitle02.setText(topItem.imageTitle2);

		imageView01.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (index != -1) {
					ReadingContent.toGoodsShowPage((Activity) context, Ordinary.TOP_CHANNEL_ID,
							index, 1);
					LogRecord.getInstance(context).setLogData(context,LogRecord.KYLogADActionTypeMainToResource,LogRecord.TOP_FLAG,list.get(index).getChannel_id() + "/" + list.get(index).getFeed_id(),"");
				}

			}
		});
		imageView01
				.setBackgroundResource(R.drawable.reader_blank_feed_icon);
		imageView01.setUrl(Tools.getPicUrl(context,topItem.url1, Tools.RALREBEX_IMAGE_POSITION_LIST));
		imageTitle01.setText(topItem.imageTitle1);

	}

	@Override
	public void setImageViewPause(boolean pause) {
		// The checks allow pausing before prepareItemView has run.
		if (imageView01 != null) {
			imageView01.setPaused(pause);
		}

		if (imageView02 != null) {
			imageView02.setPaused(pause);
		}
	}

	private void changePic2() {
		ViewGroup.LayoutParams layoutParams = imageView01.getLayoutParams();
		// Two equal squares after a gap on each side; for example, (720 - 20) / 2 = 350.
		layoutParams.width = (viewPixWidth - viewWidthOffer * 2) / 2;
		layoutParams.height = layoutParams.width;
		imageView01.setLayoutParams(layoutParams);

		layoutParams = imageView02.getLayoutParams();
		layoutParams.width = (viewPixWidth - viewWidthOffer * 2) / 2;
		layoutParams.height = layoutParams.width;
		imageView02.setLayoutParams(layoutParams);
		// Replaces the processor built in the constructor with one sized to the square, shared by
		// both pictures.
		mProcessor = new ImageFitProcessor(layoutParams.width,
				layoutParams.height);
		imageView01.setImageProcessor(mProcessor);
		imageView02.setImageProcessor(mProcessor);
	}

	private void getIndex(TopImageTwoItem topItem) {
		// Throws if channels is empty.
		index = topItem.getTopStory().getAllChannelList()
				.indexOf(topItem.channels.get(0));
	}
}
