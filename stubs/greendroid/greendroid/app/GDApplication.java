// 小型替身：代替 GreenDroid 库中的同名类 greendroid.app.GDApplication，按本应用的调用者写成。
package greendroid.app;

import android.app.Application;
import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * 应用类，持有图片内存缓存（按 URL），内存不足时清空
 */
public class GDApplication extends Application {

	private LruCache<String, Bitmap> mImageCache;

	/**
	 * Gives an android LruCache here; GreenDroid's GDApplication gives its own ImageCache.
	 */
	public synchronized LruCache<String, Bitmap> getImageCache() {
		if (mImageCache == null) {
			mImageCache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
				@Override
				protected int sizeOf(String key, Bitmap value) {
					return value.getByteCount();
				}
			};
		}
		return mImageCache;
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		getImageCache().evictAll();
	}
}
