/*
 * Formats the current time in the server's layout and renders server timestamps into a TextView
 * relative to today. setTimeType parses the text with the same pattern, then uses startOfDay to
 * bring both instants to midnight and counts whole days between them, choosing clock time, a
 * yesterday or day-before label, or month-day. A new SimpleDateFormat is built on every call, and
 * the date and time parts of getDate come from one shared Date, so they always describe the same
 * moment.
 */
package com.ralrebex.tools;

import android.content.Context;
import android.widget.TextView;

import com.ralrebex.activity.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日期工具，时间格式与服务器一致："yyyy-MM-dd HH:mm:ss"
 */
public class Dates {

	private static final String DATE = "yyyy-MM-dd";
	private static final String TIME = "HH:mm:ss";

	private Dates() {
	}

	/**
	 * @return [0] 日期, [1] 时间
	 */
	public static String[] getDate() {
		Date now = new Date();
		return new String[] { new SimpleDateFormat(DATE, Locale.US).format(now),
				new SimpleDateFormat(TIME, Locale.US).format(now) };
	}

	public static String getStringCurrentDate() {
		return new SimpleDateFormat(DATE + " " + TIME, Locale.US).format(new Date());
	}

	/**
	 * 显示时间：今天显示时分，昨天、前天显示文字，更早显示月日
	 */
	public static void setTimeType(Context context, TextView textView, String time) {
		if (time == null) {
			textView.setText("");
			return;
		}
		Date date;
		try {
			date = new SimpleDateFormat(DATE + " " + TIME, Locale.US).parse(time);
		} catch (ParseException e) {
			// Text that does not match the server pattern is shown unchanged instead of being
			// dropped.
			textView.setText(time);
			return;
		}
		Calendar day = Calendar.getInstance();
		day.setTime(date);
		Calendar today = Calendar.getInstance();
		// Comparing midnights counts calendar days rather than elapsed hours: with now at 00:10
		// and a time of 23:50 the evening before, the result is 1 day, not 0. A time later than
		// today gives a negative count, which the next branch treats like today.
		int days = (int) ((startOfDay(today) - startOfDay(day)) / (24 * 60 * 60 * 1000L));
		if (days <= 0) {
			textView.setText(new SimpleDateFormat("HH:mm", Locale.US).format(date));
		} else if (days == 1) {
			textView.setText(context.getString(R.string.yesterday));
		} else if (days == 2) {
			textView.setText(context.getString(R.string.before_yesterday));
		} else {
			textView.setText(new SimpleDateFormat("MM-dd", Locale.US).format(date));
		}
	}

	private static long startOfDay(Calendar c) {
		Calendar d = (Calendar) c.clone();
		d.set(Calendar.HOUR_OF_DAY, 0);
		d.set(Calendar.MINUTE, 0);
		d.set(Calendar.SECOND, 0);
		d.set(Calendar.MILLISECOND, 0);
		return d.getTimeInMillis();
	}
}
