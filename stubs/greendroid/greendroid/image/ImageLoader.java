// 小型替身：代替 GreenDroid 库中的同名类 greendroid.image.ImageLoader，按本应用的调用者写成。
package greendroid.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.StatFs;
import android.util.LruCache;

import greendroid.util.GDUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 按 URL 取图：先查 GDApplication 的内存缓存，再下载
 */
public class ImageLoader {

	/**
	 * 阻塞，在后台线程调用；失败返回 null
	 */
	public static Bitmap loadImage(Context context, String url) {
		// Static here; GreenDroid's ImageLoader is an instance that loads on an executor and
		// reports through a callback.
		LruCache<String, Bitmap> cache = GDUtils.getGDApplication(context).getImageCache();
		Bitmap bitmap = cache.get(url);
		if (bitmap != null) {
			return bitmap;
		}
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			InputStream in = conn.getInputStream();
			bitmap = BitmapFactory.decodeStream(in);
			in.close();
		} catch (IOException e) {
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		if (bitmap != null) {
			cache.put(url, bitmap);
		}
		return bitmap;
	}

	/**
	 * SD卡剩余空间，单位MB
	 */
	public static int freeSpaceOnSd() {
		StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
		return (int) (stat.getAvailableBytes() / (1024 * 1024));
	}
}
