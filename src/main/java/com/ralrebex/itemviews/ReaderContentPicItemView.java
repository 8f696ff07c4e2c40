/*
 * Shows up to four pictures from a channel's feed image list, starting at the item's position: one
 * wide picture on top and up to three square thumbnails. prepareItemView must run before
 * setObject, because it looks up the four image views and sizes them through matchBitmap.
 * setObject then fills each slot only while images remain in the list, and hides the thumbnail
 * slots that have none. Tapping any picture opens one shared image dialog at that picture's index
 * in the list. setImageViewPause passes the pause flag to all four views.
 */
package com.ralrebex.itemviews;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.ralrebex.activity.R;
import com.ralrebex.dialog.RalrebexImgShowDialog;
import com.ralrebex.items.Item;
import com.ralrebex.items.ReaderContentPic;
import com.ralrebex.object.Content_Channel;
import com.ralrebex.override.AsyncImageView;
import com.ralrebex.tools.Tools;

import greendroid.image.ImageFitProcessor;

public class ReaderContentPicItemView extends RelativeLayout implements ItemView {
	/**
	 * Created on the first tap and reused for every later tap on this view.
	 */
	private RalrebexImgShowDialog dialog;
	private Context context;
	private AsyncImageView imgTop, imgLeft, imgMiddle, imgRight;
	private final static int TOP_WIDTH = 296;
	private final static int TOP_HIGH = 178;

	public ReaderContentPicItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;

	}

	@Override
	public void prepareItemView() {
		// These lookups must come before matchBitmap, which reads and changes the layout params of
		// all four views.
		imgTop = (AsyncImageView) findViewById(R.id.imgtop);
		imgLeft = (AsyncImageView) findViewById(R.id.imgleft);
		imgMiddle = (AsyncImageView) findViewById(R.id.imgmiddle);
		imgRight = (AsyncImageView) findViewById(R.id.imgright);
		matchBitmap();
	}

	@Override
	public void setObject(Item item, int mPosition) {

		ReaderContentPic itemPic = (ReaderContentPic) item;
		final int position = itemPic.position;
		final Content_Channel content = itemPic.content;

		// Number of images left from position onward; for example, 6 images at position 4 give dis
		// 2, so the top shows index 4, the left shows index 5, and middle and right are hidden.
		int dis = content.getFeed_images().size() - position;

		// When dis is zero or less, the top view's URL and listener keep whatever an earlier call
		// set.
		if (dis > 0) {
			imgTop.setDefaultImageResource(R.drawable.default_pic);
			imgTop.setUrl(Tools.getPicUrl(context, content
					.getFeed_images().get(position).getImage_id(), Tools.RALREBEX_IMAGE_POSITION_LIST));
			imgTop.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					dialogShow(content, position);
				}
			});

		}

		if (dis > 1) {
			// Visibility is set back to VISIBLE because an earlier setObject call may have hidden
			// this view.
			imgLeft.setVisibility(View.VISIBLE);
			imgLeft.setDefaultImageResource(R.drawable.default_pic);
			imgLeft.setUrl(Tools.getPicUrl(context, content
					.getFeed_images().get(position + 1).getImage_id(), Tools.RALREBEX_IMAGE_POSITION_LIST));

			imgLeft.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					dialogShow(content, position + 1);
				}
			});
		} else {
			// Middle and right are also hidden again by their own else branches below, since dis >
			// 2 and dis > 3 are then false too.
			imgLeft.setVisibility(View.GONE);
			imgMiddle.setVisibility(View.GONE);
			imgRight.setVisibility(View.GONE);
		}
		if (dis > 2) {
			imgMiddle.setVisibility(View.VISIBLE);
			imgMiddle.setDefaultImageResource(R.drawable.default_pic);
			imgMiddle.setUrl(Tools.getPicUrl(context, content
					.getFeed_images().get(position + 2).getImage_id(), Tools.RALREBEX_IMAGE_POSITION_LIST));

			imgMiddle.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					dialogShow(content, position + 2);
				}
			});

		} else {
			imgMiddle.setVisibility(View.GONE);
		}

		if (dis > 3) {
			imgRight.setVisibility(View.VISIBLE);
			imgRight.setDefaultImageResource(R.drawable.default_pic);
			imgRight.setUrl(Tools.getPicUrl(context, content
					.getFeed_images().get(position + 3).getImage_id(), Tools.RALREBEX_IMAGE_POSITION_LIST));

			imgRight.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					dialogShow(content, position + 3);
				}
			});

		} else {
			imgRight.setVisibility(View.GONE);
		}

	}

	@Override
	public void setImageViewPause(boolean pause) {
		imgTop.setPaused(pause);
		imgLeft.setPaused(pause);
		imgMiddle.setPaused(pause);
		imgRight.setPaused(pause);
	}

	private void matchBitmap() {
		// The cast requires the view's context to be an Activity.
		int whole_width = ((Activity) getContext()).getWindowManager()
				.getDefaultDisplay().getWidth();

		int topOffer = getContext().getResources().getDimensionPixelSize(
				R.dimen.pic_layout_padding);
		int imgSpace = getContext().getResources().getDimensionPixelSize(
				R.dimen.toppic_left);

		ViewGroup.LayoutParams layoutParams = imgTop.getLayoutParams();

		// Screen width minus the padding on both sides; for example, 720 with padding 12 gives
		// 696.
		int widthTop = (whole_width - (topOffer * 2));
		layoutParams.width = widthTop;
		// The factor equals TOP_HIGH / TOP_WIDTH (178 / 296), so 696 wide gives a height of 418
		// after truncation.
		int highTop = (int) (widthTop * 0.6013514f); // 高=宽*0。6

		layoutParams.height = highTop;
		imgTop.setLayoutParams(layoutParams);

		layoutParams = imgLeft.getLayoutParams();

		// Three equal squares fit after both paddings and two gaps; for example, (720 - (24 + 12))
		// / 3 = 228, and integer division drops any remainder.
		int widthBlow = (whole_width - (topOffer * 2 + imgSpace * 2)) / 3;
		layoutParams.width = widthBlow;
		layoutParams.height = widthBlow;
		imgLeft.setLayoutParams(layoutParams);

		layoutParams = imgMiddle.getLayoutParams();
		layoutParams.height = widthBlow;
		layoutParams.width = widthBlow;
		imgMiddle.setLayoutParams(layoutParams);

		layoutParams = imgRight.getLayoutParams();
		layoutParams.height = widthBlow;
		layoutParams.width = widthBlow;
		imgRight.setLayoutParams(layoutParams);

		// Each processor fits loaded bitmaps to the box its views were just given, and the three
		// thumbnails share one.
		ImageFitProcessor imgProduceTop = new ImageFitProcessor(widthTop,
				highTop);

		ImageFitProcessor imgProduceBlow = new ImageFitProcessor(widthBlow,
				widthBlow);

		imgTop.setImageProcessor(imgProduceTop);
		imgLeft.setImageProcessor(imgProduceBlow);
		imgMiddle.setImageProcessor(imgProduceBlow);
		imgRight.setImageProcessor(imgProduceBlow);

	}

	private void dialogShow(Content_Channel content, int index) {
		if (dialog == null) {

			dialog = new RalrebexImgShowDialog(context);

		}

		dialog.show(content, index);

	}

}
