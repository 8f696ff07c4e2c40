package greendroid.image;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;

/**
 * 将一张图片自动处理成指定的尺寸，取居中缩放区域
 */
public class ImageFitProcessor implements ImageProcessor {

    private int mWidth = 0;
    private int mHigh = 0;

    public ImageFitProcessor(int witdh, int high) {
        super();
        mWidth = witdh;
        mHigh = high;
    }

    @Override
    public Bitmap processImage(Bitmap bitmap) {
        int nWidth = bitmap.getWidth();
        int nHigh = bitmap.getHeight();

        // A bitmap already at the target size is returned as the same object, without scaling or
        // copying.
        if (nWidth != mWidth || nHigh != mHigh) {
            float mulWidth = (float) nWidth / (float) mWidth;
            float mulHigh = (float) nHigh / (float) mHigh;

            float mul;
            // The smaller ratio is used so the scaled image covers both target dimensions and the
            // overflow is cropped. For example, a 200x100 source fit to 50x50 gives ratios 4 and
            // 2, so mul is 2 and the image scales to 100x50.
            if (mulWidth < mulHigh) {
                mul = mulWidth;
            } else {
                mul = mulHigh;
            }

            Matrix matrix = new Matrix();
            matrix.postScale(1.0f / mul, 1.0f / mul);// 缩放
            // 偏移居中
            float reWidth = nWidth / mul;
            float reHigt = nHigh / mul;
            float x, y;
            if (reWidth == mWidth) {
                x = 0;
            } else {
                x = -(reWidth - mWidth) / 2;
            }
            if (reHigt == mHigh) {
                y = 0;
            } else {
                y = -(reHigt - mHigh) / 2;
            }
            // Because the translation is applied after the scale, it is in output pixels. In the
            // 100x50 case, x is -25 and y is 0, which centres the crop.
            matrix.postTranslate(x, y);
            Bitmap result = Bitmap.createBitmap(mWidth, mHigh,
                    Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(result);
            canvas.drawBitmap(bitmap, matrix, null);
            bitmap = result;
        }
        return bitmap;
    }
}
