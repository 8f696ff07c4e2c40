// 小型替身：代替 GreenDroid 库中的同名类 greendroid.image.ImageProcessor，按本应用的调用者写成。
package greendroid.image;

import android.graphics.Bitmap;

/**
 * 图片下载后、显示前的处理
 */
public interface ImageProcessor {

	Bitmap processImage(Bitmap bitmap);
}
