/*
 * Lays out three square picture cells in a row and binds a PicItem to them. prepareItemView finds
 * the cells and calls changeLayout, which sizes each cell from the screen width and gives all
 * three images one shared processor. setObject loads each non-null content's cover and sets a
 * click handler that opens ReadingContent at the entry's index in the full list and logs the
 * click. Empty second and third cells are hidden. The context must be an Activity, because both
 * the layout code and the click handlers cast it.
 */
package com.ralrebex.itemviews;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.ralrebex.activity.R;
import com.ralrebex.activity.ReadingContent;
import com.ralrebex.items.Item;
import com.ralrebex.items.PicItem;
import com.ralrebex.object.Content_Channel;
import com.ralrebex.override.AsyncImageView;
import com.ralrebex.tools.LogRecord;
import com.ralrebex.tools.Tools;

import greendroid.image.ImageFitProcessor;

import java.util.ArrayList;

public class PicItemView extends LinearLayout implements ItemView {

	private AsyncImageView imageView;
	private AsyncImageView imageView2;
	private AsyncImageView imageView3;
	private LinearLayout layout;
	private LinearLayout layout2;
	private LinearLayout layout3;
	/**
	 * Created on the first changeLayout call and reused by all three images.
	 */
	private ImageFitProcessor processor;
	private Context mContext;

	public PicItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}
	 
	public PicItemView(Context context) {
		super(context);
		mContext = context;
	}

	@Override
	public void prepareItemView() {
		layout = (LinearLayout) findViewById(R.id.channel_pic);
		layout2 = (LinearLayout) findViewById(R.id.channel_pic2);
		layout3 = (LinearLayout) findViewById(R.id.channel_pic3);
		imageView = (AsyncImageView) findViewById(R.id.pic_item);
		imageView2 = (AsyncImageView) findViewById(R.id.pic_item2);
		imageView3 = (AsyncImageView) findViewById(R.id.pic_item3);

		changeLayout();
	}

	@Override
	public void setObject(Item aItem, final int position) {
		// Visibility is reset first because the same view can be bound again, and an earlier item
		// may have hidden cells two or three.
		layout.setVisibility(VISIBLE);
		layout2.setVisibility(VISIBLE);
		layout3.setVisibility(VISIBLE);
		final PicItem itemImage = (PicItem) aItem;
		final ArrayList<Content_Channel> list = itemImage.list;

		// A null first entry leaves its cell visible, keeping whatever URL and listener it had,
		// unlike cells two and three, which are hidden.
		if (itemImage.contentOne != null) {
			imageView.setBackgroundResource(R.drawable.reader_blank_feed_icon);
			imageView.setUrl(Tools.getPicUrl(mContext, itemImage.contentOne.getCover(), Tools.RALREBEX_IMAGE_POSITION_LIST));
			imageView.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					// Row position p covers list entries 3p, 3p+1 and 3p+2; for position 2 this
					// cell opens index 6, and the other two open 7 and 8.
					ReadingContent.toGoodsShowPage((Activity) mContext,
							itemImage.contentOne
									.getChannel_id(), position * 3, 2);
					// The log reads the channel and feed ids from list at the same index, so list
					// must hold at least 3p+1 entries here.
					LogRecord
							.getInstance(mContext)
							.setLogData(
									mContext,
									LogRecord.KYLogADActionTypeMainToResource,
									"top",
									list.get(position * 3)
											.getChannel_id()
											+ "/"
											+ list
													.get(position * 3)
													.getFeed_id(), "");
					
				}
			});
		}

		if (itemImage.contentTwo != null) {
			imageView2.setBackgroundResource(R.drawable.reader_blank_feed_icon);
			imageView2.setUrl(Tools.getPicUrl(mContext, itemImage.contentTwo.getCover(), Tools.RALREBEX_IMAGE_POSITION_LIST));
			imageView2.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					ReadingContent.toGoodsShowPage((Activity) mContext,
							itemImage.contentTwo
									.getChannel_id(), position * 3 + 1, 2);
					LogRecord
							.getInstance(mContext)
							.setLogData(
									mContext,
									LogRecord.KYLogADActionTypeMainToResource,
									"top",
									list.get(position * 3 + 1)
											.getChannel_id()
											+ "/"
											+ list.get(position * 3 + 1)
													.getFeed_id(), "");
					
				}
			});
		} else {
			layout2.setVisibility(GONE);
		}
		if (itemImage.contentThree != null) {
			imageView3.setBackgroundResource(R.drawable.reader_blank_feed_icon);
			imageView3.setUrl(Tools.getPicUrl(mContext, itemImage.contentThree.getCover(), Tools.RALREBEX_IMAGE_POSITION_LIST));
			imageView3.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						ReadingContent.toGoodsShowPage((Activity) mContext,
								itemImage.contentThree
										.getChannel_id(), position * 3 + 2, 2);
						LogRecord
								.getInstance(mContext)
								.setLogData(
										mContext,
										LogRecord.KYLogADActionTypeMainToResource,
										"top",
										list.get(position * 3 + 2)
												.getChannel_id()
												+ "/"
												+ list.get(position * 3 + 2)
														.getFeed_id(), "");
						
					}
				});
		} else {
			layout3.setVisibility(GONE);
		}

	}

	@Override
	public void setImageViewPause(boolean pause) {
		// The null checks let this run before prepareItemView has found the image views.
		if (imageView != null) {
			imageView.setPaused(pause);
		}
		if (imageView2 != null) {
			imageView2.setPaused(pause);
		}

		if (imageView3 != null) {
			imageView3.setPaused(pause);

		}
	}


	private void changeLayout() {

		int pic_padding = mContext.getResources().getDimensionPixelSize(
				R.dimen.pic_layout_padding);
		int pic_offer = mContext.getResources().getDimensionPixelSize(
				R.dimen.pic_layout_offer);

		int whole_width = ((Activity) mContext).getWindowManager()
				.getDefaultDisplay()
				.getWidth();

		int pic_paddingLR = mContext.getResources().getDimensionPixelSize(
				R.dimen.pic_padding);
		int pic_paddingBottom = mContext.getResources().getDimensionPixelSize(
				R.dimen.pic_paddingBottom);
		int pic_paddingTop = mContext.getResources().getDimensionPixelSize(
				R.dimen.pic_paddingTop);

		// three square cells share the screen width
		ViewGroup.LayoutParams layoutParams = layout.getLayoutParams();
		// Two paddings and two offsets come off the screen width before it is split in three; with
		// width 720, padding 10 and offset 5, each cell is (720 - 20 - 10) / 3 = 230 pixels, and
		// the height is set to match.
		layoutParams.width = (whole_width - pic_padding * 2 - pic_offer * 2) / 3;
		layoutParams.height = layoutParams.width;
		// All three cells receive the same LayoutParams object, so they share one size.
		layout.setLayoutParams(layoutParams);
		layout2.setLayoutParams(layoutParams);
		layout3.setLayoutParams(layoutParams);
		if (processor == null) {
			// The processor's target is the cell minus its inner padding; with a 230-pixel cell,
			// side padding 8 and top and bottom padding 6 each, images fit 214 by 218.
			processor = new ImageFitProcessor(layoutParams.width - pic_paddingLR
					* 2, layoutParams.height - pic_paddingTop
					- pic_paddingBottom);
		}
		imageView.setImageProcessor(processor);
		imageView2.setImageProcessor(processor);
		imageView3.setImageProcessor(processor);

	}
}
