/*
 * Rotates a bitmap by building a rotation matrix and copying the whole source image through it,
 * with filtering turned on.
 */
package com.ralrebex.tools;

import android.graphics.Bitmap;
import android.graphics.Matrix;

/**
 * 图片处理
 */
public class BitmapUtils {

	private BitmapUtils() {
	}

	public static Bitmap rotateBitmap(Bitmap src, int degrees) {
		Matrix matrix = new Matrix();
		matrix.postRotate(degrees);
		return Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
	}
}
