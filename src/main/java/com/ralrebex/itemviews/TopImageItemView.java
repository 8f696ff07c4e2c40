/*
 * Lays out three top-story pictures: one large picture, and two smaller ones whose heights plus
 * one gap match the large one's height. Each picture's title is set beside it. The constructors
 * read the screen width and gap size into protected fields, which the subclass for two pictures
 * reuses. prepareItemView finds the views and sizes them. setObject finds where the item's first
 * channel sits in the top story's channel list. Tapping picture k opens the reading page at that
 * index plus k and records a log entry, and nothing happens when that channel is absent.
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
import com.ralrebex.items.TopImageItem;
import com.ralrebex.object.Content_Channel;
import com.ralrebex.override.AsyncImageView;
import com.ralrebex.tools.LogRecord;
import com.ralrebex.tools.Ordinary;
import com.ralrebex.tools.Tools;

import greendroid.image.ImageFitProcessor;

import java.util.ArrayList;

public class TopImageItemView extends RelativeLayout implements ItemView {

	private AsyncImageView imageView01, imageView02, imageView03;
	private TextView imageTitle01, imageTitle02, imageTitle03;

	/**
	 * Gap in pixels from the toppic_left dimension; subclasses read it together with viewPixWidth.
	 */
	protected int viewWidthOffer = 0;
	protected int viewPixWidth = 0;
	private static final float PIC1_WIDTH = 198.0f;// 第一张图片在默认情况下的宽度
	

	/**
	 * Ratio of the second picture's default width to the first's, set in changePic3.
	 */
	private float picRate = 0;

	private ImageFitProcessor mProcessor, mSmallProcessor;

	private static final float PIC2_WIDTH = 114.0f;// 第二张图片在默认情况下的宽度
	private static final int PIC1_HEIGHT = 140;// 第一张图片在默认情况下的高度

	private Context context;
	private int index = 0;

	public TopImageItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		viewWidthOffer = getResources().getDimensionPixelSize(
				R.dimen.toppic_left);
		// Requires an Activity context for the screen width.
		viewPixWidth = ((Activity) context).getWindowManager()
				.getDefaultDisplay().getWidth();
	}

	public TopImageItemView(Context context) {
		super(context);
		this.context = context;
		viewWidthOffer = getResources().getDimensionPixelSize(
				R.dimen.toppic_left);
		viewPixWidth = ((Activity) context).getWindowManager()
				.getDefaultDisplay().getWidth();
	}

	@Override
	public void prepareItemView() {
		imageView01 = (AsyncImageView) findViewById(R.id.pic1);
		imageView02 = (AsyncImageView) findViewById(R.id.pic2);
		imageView03 = (AsyncImageView) findViewById(R.id.pic3);

		imageTitle01 = (TextView) findViewById(R.id.pic_title1);
		imageTitle02 = (TextView) findViewById(R.id.pic_title2);
		imageTitle03 = (TextView) findViewById(R.id.pic_title3);
		// Must follow the lookups above, since it edits those views' layout params.
		changePic3();
	}

	@Override
	public void setObject(Item item, int position) {
		TopImageItem topItem = (TopImageItem) item;
		// Must run before the listeners are used, because each click reads the index field at that
		// moment.
		getIndex(topItem);
		final ArrayList<Content_Channel> list = topItem.getTopStory()
				.getAllChannelList();
		imageView03.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// An index of -1 means the first channel was not in the list, so the click does
				// nothing; index + 2 must still be inside the list.
				if (index != -1) {

					ReadingContent.toGoodsShowPage((Activity) context, Ordinary.TOP_CHANNEL_ID,
							index + 2, 1);
					LogRecord.getInstance(context).setLogData(context, LogRecord.KYLogADActionTypeMainToResource,
							LogRecord.TOP_FLAG,
							list.get(index + 2).getChannel_id() + "/"
									+ list.get(index + 2).getFeed_id(), "");
				}
			}
		});
		imageView03
				.setBackgroundResource(R.drawable.reader_blank_feed_icon);
		imageView03.setUrl(Tools
				.getPicUrl(context, topItem.url3, Tools.RALREBEX_IMAGE_POSITION_LIST));
		imageTitle03.setText(topItem.imageTitle3);

		imageView02.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (index != -1) {

					ReadingContent.toGoodsShowPage((Activity) context, Ordinary.TOP_CHANNEL_ID,
							index + 1, 1);
					LogRecord.getInstance(context).setLogData(context, LogRecord.KYLogADActionTypeMainToResource,
							LogRecord.TOP_FLAG,
							list.get(index + 1).getChannel_id() + "/"
									+ list.get(index + 1).getFeed_id(), "");

				}
			}
		});
		imageView02
				.setBackgroundResource(R.drawable.reader_blank_feed_icon);
		imageView02.setUrl(Tools
				.getPicUrl(context, topItem.url2, Tools.RALREBEX_IMAGE_POSITION_LIST));
		imageTitle02.setText(topItem.imageTitle2);

		imageView01.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (index != -1) {
					ReadingContent.toGoodsShowPage((Activity) context, Ordinary.TOP_CHANNEL_ID,
							index, 1);
					LogRecord.getInstance(context).setLogData(context, LogRecord.KYLogADActionTypeMainToResource,
							LogRecord.TOP_FLAG,
							list.get(index).getChannel_id() + "/"
									+ list.get(index).getFeed_id(), "");

				}
			}
		});
		imageView01
				.setBackgroundResource(R.drawable.reader_blank_feed_icon);
		imageView01.setUrl(Tools
				.getPicUrl(context, topItem.url1, Tools.RALREBEX_IMAGE_POSITION_LIST));
		imageTitle01.setText(topItem.imageTitle1);
	}

	@Override
	public void setImageViewPause(boolean pause) {
		// The null checks let this be called before prepareItemView.
		if (imageView01 != null) {
			imageView01.setPaused(pause);
		}

		if (imageView02 != null) {
			imageView02.setPaused(pause);
		}

		if (imageView03 != null) {
			imageView03.setPaused(pause);
		}

	}

	private void changePic3() {
		// 114 / 198 ≈ 0.576, so the large picture gets 198 / 312 of the width left after one gap.
		picRate = PIC2_WIDTH / PIC1_WIDTH;
		// For example, a screen of 720 and a gap of 10 give (710 * 0.6346) = 450.
		int width = (int) ((viewPixWidth - viewWidthOffer) * (1.0f / (1.0f + picRate)));

		// 450 * 140 / 198 gives 318, keeping the default 198 × 140 proportions.
		int heigh = (int) (width * PIC1_HEIGHT / PIC1_WIDTH);

		// The rest goes to the small pictures: 720 - 450 - 10 = 260.
		int sWidth = viewPixWidth - width - viewWidthOffer;

		ViewGroup.LayoutParams layoutParams = imageView01.getLayoutParams();

		layoutParams.width = width;
		layoutParams.height = heigh;
		imageView01.setLayoutParams(layoutParams);

		mProcessor = new ImageFitProcessor(width, heigh);

		imageView01.setImageProcessor(mProcessor);

		layoutParams = imageView02.getLayoutParams();

		// Two small pictures plus one gap fill the large one's height: (318 - 10) / 2 = 154.
		layoutParams.height = (heigh - viewWidthOffer) / 2;
		layoutParams.width = sWidth;

		imageView02.setLayoutParams(layoutParams);

		layoutParams = imageView03.getLayoutParams();

		layoutParams.height = imageView02.getLayoutParams().height;
		layoutParams.width = imageView02.getLayoutParams().width;

		imageView03.setLayoutParams(layoutParams);

		// One processor sized to the small box serves both small pictures.
		mSmallProcessor = new ImageFitProcessor(imageView02.getLayoutParams().width,
				imageView02.getLayoutParams().height);

		imageView02.setImageProcessor(mSmallProcessor);

		imageView03.setImageProcessor(mSmallProcessor);

	}

	private void getIndex(TopImageItem topItem) {
		// Throws if channels is empty.
		index = topItem.getTopStory().getAllChannelList()
				.indexOf(topItem.channels.get(0));
	}
}
