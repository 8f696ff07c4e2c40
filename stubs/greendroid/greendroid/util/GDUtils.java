// 小型替身：代替 GreenDroid 库中的同名类 greendroid.util.GDUtils，按本应用的调用者写成。
package greendroid.util;

import android.content.Context;

import greendroid.app.GDApplication;

public class GDUtils {

	public static GDApplication getGDApplication(Context context) {
		return (GDApplication) context.getApplicationContext();
	}
}
