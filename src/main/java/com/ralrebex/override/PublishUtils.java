/*
 * Helpers for laying out text: a Paint sized from the user's stored text-size choice converted
 * from sp to pixels, a punctuation test, and constants for spacing and for the few tags the text
 * may carry.
 */
package com.ralrebex.override;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.util.DisplayMetrics;

import com.ralrebex.setting.UserSetting;
import com.ralrebex.tools.Store;

public class PublishUtils {

	public static final float PIC_WH_PRO = 0;
	public static final float PAR_SPACE = 0.5f;
	public static final String FULL_SPACE = "　";
	public static final String HALF_FULL_SPACE = " ";
	public static final char LABLE_START = '<';
	public static final char LABLE_END = '>';
	public static final String LABLE_B_START = "<b>";
	public static final String LABLE_B_END = "</b>";
	public static final String LABLE_BR = "<br/>";
	public static final String LABLE_IMG = "<img/>";
	public static final char charPunctuation[] = { '!', '@', '#', '$', '%',
			'^', '&', '*', '(', ')', '_', '+', '|', '}', '{', '"', '"', ':',
			'<', '>', '?', '-', '=', '[', ']', '\\', '\'', '\'', ';', ',', '.',
			'/', '！', '＠', '＃', '￥', '％', '＆', '（', '）', '＋', '｜', '｝',
			'｛', '“', '”', '：', '《', '》', '？', '＝', '【', '】', '＼', '‘',
			'’', '；', '，', '。', '、' };

	/**
	 * Maps the stored CHARSIZE setting to an sp size: 0 gives 22, 1 gives 18 and 2 gives 16, while
	 * any other number or an empty setting keeps 36. A non-numeric setting makes parseInt throw
	 * NumberFormatException, and the context must be an Activity for the cast below to succeed.
	 */
	private static int getTextSize(Context context) {
		String userSetting = Store.getUserSetting(context, UserSetting.CHARSIZE);
		int defualtSize = 36;
		if (!"".equals(userSetting)) {
			switch (Integer.parseInt(userSetting)) {
			case 0:
				defualtSize = 22;
				break;
			case 1:
				defualtSize = 18;
				break;
			case 2:
				defualtSize = 16;
				break;
			default:
				break;
			}
		}
		return spTopx(defualtSize, (Activity) context);
	}

	public static int spTopx(float spValue, Activity activity) {

		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Adding 0.5 before the cast rounds to the nearest pixel. For example, a scaledDensity of
		// 2.0 and 18 sp give 36.5, which is cut to 36 px.
		return (int) (dm.scaledDensity * spValue + 0.5f);
	}

	public static Paint getPaint(Context context) {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setTextSize(getTextSize(context));
		paint.setColor(0xff242424);
		return paint;
	}

	/**
	 * Linear search over charPunctuation, which holds ASCII symbols along with their full-width
	 * and Chinese forms.
	 */
	public static boolean isPunctuation(char c) {
		boolean punctuation = false;
		for (int i = 0; i < charPunctuation.length; i++) {
			if (charPunctuation[i] == c) {
				punctuation = true;
				break;
			}
		}
		return punctuation;
	}
}
