/*
 * Static wrappers over Android logging that pass each message through String.valueOf, so a null
 * message is logged as the text "null" instead of being handed on as null.
 */
package com.ralrebex.tools;

import android.util.Log;

/**
 * 日志输出，消息可以为null
 */
public class Console {

	private Console() {
	}

	public static void e(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}

	public static void d(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}

	public static void w(String tag, String msg) {
		Log.w(tag, String.valueOf(msg));
	}

	public static void printStackTrace(Throwable e) {
		Log.e("Console", String.valueOf(e), e);
	}
}
