package com.ralrebex.override;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.ralrebex.tools.Tools;

import greendroid.image.ImageLoader;
import greendroid.image.ImageProcessor;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 后台加载网络图片的 ImageView：图片到之前显示默认图；
 * 暂停时不发起新的加载；"无图"设置打开时不加载
 */
public class AsyncImageView extends ImageView {

	private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3);

	private String mUrl;
	// 正在加载的 URL
	private String mLoadingUrl;
	// 为 mUrl 加载到并显示的图
	private Bitmap mBitmap;
	private int mDefaultResId;
	private ImageProcessor mProcessor;
	private boolean mPaused;

	public AsyncImageView(Context context) {
		super(context);
	}

	public AsyncImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDefaultImageResource(int resId) {
		mDefaultResId = resId;
		if (!isShowing(mUrl)) {
			setImageResource(resId);
		}
	}

	public void setImageProcessor(ImageProcessor processor) {
		mProcessor = processor;
	}

	public void setPaused(boolean paused) {
		mPaused = paused;
		load();
	}

	/**
	 * 可以为 null；同一 URL 的图还在显示时不重复加载
	 */
	public void setUrl(String url) {
		if (isShowing(url)) {
			return;
		}
		mUrl = url;
		mBitmap = null;
		if (mDefaultResId != 0) {
			setImageResource(mDefaultResId);
		} else {
			setImageDrawable(null);
		}
		load();
	}

	// 外部 setImageBitmap(null) 之后就不算在显示了
	private boolean isShowing(String url) {
		Drawable d = getDrawable();
		return url != null && url.equals(mUrl) && mBitmap != null
				&& d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap() == mBitmap;
	}

	private void load() {
		final String url = mUrl;
		if (mPaused || url == null || url.equals(mLoadingUrl) || isShowing(url)
				|| Tools.getNopicState(getContext())) {
			return;
		}
		mLoadingUrl = url;
		final ImageProcessor processor = mProcessor;
		final Context context = getContext().getApplicationContext();
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				Bitmap bitmap = ImageLoader.loadImage(context, url);
				if (bitmap != null && processor != null) {
					bitmap = processor.processImage(bitmap);
				}
				final Bitmap result = bitmap;
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						if (!url.equals(mLoadingUrl)) {
							return;
						}
						mLoadingUrl = null;
						if (result != null && url.equals(mUrl)) {
							mBitmap = result;
							setImageBitmap(result);
						}
					}
				});
			}
		});
	}
}
