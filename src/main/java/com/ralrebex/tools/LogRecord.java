/*
 * Collects user-action events as comma-separated lines in a StringBuffer and saves them to
 * SharedPreferences through Store under USER_LOG_RECORD. Each getInstance call returns the one
 * shared instance and fills an empty buffer from the saved text. setLogData appends one line per
 * event. onPauseState writes the whole buffer back and then drops it, or wipes the saved record
 * when the buffer has grown too long. getLogString and clearLog read and reset that same buffer.
 */
package com.ralrebex.tools;

import android.content.Context;

/**
 * 日志记录对象。
 * 每次获取实例时都将日志记录初始化，保存时如果记录长度超过了限制值就会清空。
 * 请注意mString等的多线程问题
 */
@SuppressWarnings({ "UnusedDeclaration" })
public class LogRecord {

    // These action codes become the third field of each line written by setLogData; the values are
    // not in declaration order, so look them up by name.
    public static final int KYLogADActionTypeApplicationLaunch = 2001;

    public static final int KYLogADActionTypeApplicationTerminal = 2002;

    public static final int KYLogADActionTypeApplicationEnterBackground = 2003;

    public static final int KYLogADActionTypeApplicationEnterForeground = 2004;

    public static final int KYLogADActionTypeChannelToChannelSelect = 2011;

    public static final int KYLogADActionTypeSubManage1 = 2012;

    public static final int KYLogADActionTypeChannelToChannelSlide = 2010;

    public static final int KYLogADActionTypeMainToResource = 2009;

    public static final int KYLogADActionTypeChannelToFavorite = 2007;

    public static final int KYLogADActionTypeFavoriteToResource = 2128;

    public static final int KYLogADActionTypeChannelAdd = 2129;

    public static final int KYLogADActionTypeChannelDelete = 2130;

    public static final int KYLogADActionTypeChannelAdjust = 2131;

    public static final int KYLogADActionTypeStartToLogin = 2133;

    public static final int KYLogADActionTypeStartToRegister = 2134;

    public static final int KYLogADActionTypeStartToSNSLogin = 2135;

    public static final int KYLogADActionTypeStartShowWhyLogin = 2136;

    public static final int KYLogADActionTypeStartCancel = 2139;

    public static final int KYLogADActionTypeStartGuest = 2138;

    public static final int KYLogADActionTypeLoginLogin = 2140;

    public static final int KYLogADActionTypeLoginCancel = 2141;

    public static final int KYLogADActionTypeTencentLoginCancel = 2152;

    public static final int KYLogADActionTypeSinaLoginCancel = 2151;

    public static final int KYLogADActionTypeSNSLoginCancel = 2148;

    public static final int KYLogADActionTypeSNSLoginSina = 2149;

    public static final int KYLogADActionTypeSNSLoginTencent = 2150;

    public static final int KYLogADActionTypePhoneRegCancel = 2145;

    public static final int KYLogADActionTypePhoneRegRegister = 2146;

    public static final int KYLogADActionTypePhoneRegGetCode = 2147;

    public static final int KYLogADActionTypeEmailRegCancel = 2142;

    public static final int KYLogADActionTypeEmailRegRegister = 2143;

    public static final int KYLogADActionTypeEmailRegToPhoneReg = 2144;

    public static final int KYLogADActionTypeResourceBack = 2211;

    public static final int KYLogADActionTypeResourceToBrowser = 2050;

    public static final int KYLogADActionTypeResourceLeftBack = 2212;

    public static final int KYLogADActionTypeChannelRefreshMenu = 2210;

    public static final int KYLogADActionTypeChannelRefreshButton = 2160;

    public static final int KYLogADActionTypeSubManage2 = 2214;

    public static final String TOP_FLAG = "__Top";

    public static final int KYLogADActionTypeSetFontSize = 2213;
    private static LogRecord record;

    private LogRecord() {
    }

    /**
     * 获取单例，并从存储中初始化日志记录
     */
    public static LogRecord getInstance(Context context) {
        // initLogRecord runs on every call, not only the first, but it reloads saved text only
        // while the buffer is empty.
        if (record == null) {
            record = new LogRecord();
        }
        record.initLogRecord(context);
        return record;
    }

    // A limit in characters: onPauseState saves the buffer only while its length is at most 2000.
    private static final int MAX_LENGTH_LAG = 2000;

    // This is null after onPauseState; setLogData and initLogRecord create a new buffer when
    // needed.
    public StringBuffer mString;

    // Appends one line of eight fields: userId,startCount,actionType,date,time,source,target,extra
    // and a newline. For example, user 42 on start 3 with action 2001 gives
    // "42,3,2001,<date>,<time>,src,tgt,info". When Dates.getDate returns null, two bare commas
    // keep the date and time columns present but empty.
    public synchronized void setLogData(Context context, int actionType, String sourceItem, String targetItem, String AddtionalInfo) {
        if (mString == null) {
            mString = new StringBuffer();
        }
        mString.append(Store.getPreference(context, Store.USER_ID));
        mString.append(",");
        mString.append(Store.getStartCountRecord(context));
        mString.append(",");
        mString.append(actionType);
        mString.append(",");
        String[] dates = Dates.getDate();
        if (dates == null) {
            mString.append(",");
            mString.append(",");
        } else {
            //日期
            mString.append(dates[0]);
            mString.append(",");
            //时间
            mString.append(dates[1]);
            mString.append(",");
        }
        mString.append(sourceItem);
        mString.append(",");
        mString.append(targetItem);
        mString.append(",");
        mString.append(AddtionalInfo);
        mString.append("\n");
    }

    /**
     * 保存到SharedPreferences，超过长度限制则丢弃
     */
    public synchronized void onPauseState(Context context) {
        // With nothing to save, the stored record is left unchanged.
        if (mString == null || mString.length() == 0) {
            return;
        }
        // Past the limit the whole log is dropped in memory and in storage, not trimmed: a
        // 2001-character buffer saves an empty string.
        if (MAX_LENGTH_LAG < mString.length()) {
            mString = null;
            //数据过多,丢弃
            Store.setPreference(context, Store.USER_LOG_RECORD, "");
            return;
        }
        // This replaces the stored value, but the buffer was filled from that value in
        // initLogRecord, so earlier lines are carried forward.
        Store.setPreference(context, Store.USER_LOG_RECORD, mString.toString());
        // Dropping the buffer makes the next getInstance reload it from storage.
        mString = null;
    }

    private void initLogRecord(Context context) {
        if (mString == null) {
            mString = new StringBuffer();
        }
        // Filling only an empty buffer keeps saved lines from being copied in twice when
        // getInstance is called again.
        if (mString.length() == 0) {
            mString.append(Store.getPreference(context, Store.USER_LOG_RECORD));
        }
    }

    /**
     * 获取日志的字符串内容
     *
     * @return 日志记录
     */
    public String getLogString() {
        // Needs a non-null buffer, so after onPauseState call getInstance or setLogData before
        // reading.
        return mString.toString();
    }

    /**
     * 清除日志记录
     */
    public void clearLog(Context context) {
        // Resets both the stored copy and the in-memory buffer.
        Store.setPreference(context, Store.USER_LOG_RECORD, "");
        mString = new StringBuffer();
    }
}
