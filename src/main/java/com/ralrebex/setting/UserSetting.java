/*
 * Defines the string keys under which per-user preferences are kept through Store, writes a
 * default value for each key, and turns the stored picture-size code into a size string for
 * requests.
 */
package com.ralrebex.setting;

import android.app.Activity;
import android.content.Context;

import com.ralrebex.tools.Store;

public class UserSetting {
	public static final String CHARSIZE = "1";
	public static final String PICSIZE = "2"; //0(80)   1(50)   2(30)
	public static final String LIGHT = "3"; //On/Off
	public static final String CONTENTLOAD = "4"; //设置内容自动加载，Auto/Manual
	
	public static final String NEWMESSAGE_NOTIFIC = "5"; //设置新消息暗示，Off/On
	public static final String NEWMESSAGE = "6";
	public static final String NEWMESSAGESHAKE = "7";
	public static final String NEWMATCH = "8"; // 游戏对局推荐
	public static final String NEWDISCCUS = "9"; // 频道讨论
	public static final String NEWREGIST = "10"; // 有朋友加入
	public static final String FRIENDSHARE = "11";//朋友分享
	public static final String STRANGERSHARE = "12"; //陌生人分享
	public static final String BROWSE_MEDAL = "13";  //展示勋章
	public static final String BROWSE_COOL = "14";  //展示酷星
	public static final String BROWSE_STATS = "15";  //展示统计数据
	public static final String GETGEO = "16";
	public static final String CHANGETHEME = "17";

	
	/**
	 * Writes all seventeen keys; every flag starts at 0 except CHARSIZE, PICSIZE and CHANGETHEME,
	 * which start at 1, so the default picture code maps to "50" in getPicCode.
	 */
	public static void setDefaultUserSetting(Activity obj) {
		Store.setUserSetting(obj, CHARSIZE, 1);
		Store.setUserSetting(obj, PICSIZE, 1);
		Store.setUserSetting(obj, LIGHT, 0);
		Store.setUserSetting(obj, CONTENTLOAD, 0);
		
		Store.setUserSetting(obj, NEWMESSAGE_NOTIFIC, 0);
		Store.setUserSetting(obj, NEWMESSAGE, 0);
		Store.setUserSetting(obj, NEWMESSAGESHAKE, 0);
		Store.setUserSetting(obj, NEWMATCH, 0);
		Store.setUserSetting(obj, NEWDISCCUS, 0);
		Store.setUserSetting(obj, NEWREGIST, 0);
		Store.setUserSetting(obj, FRIENDSHARE, 0);
		Store.setUserSetting(obj, STRANGERSHARE, 0);
		Store.setUserSetting(obj, BROWSE_MEDAL, 0);
		Store.setUserSetting(obj, BROWSE_COOL, 0);
		Store.setUserSetting(obj, BROWSE_STATS, 0);
		Store.setUserSetting(obj, GETGEO, 0);
		Store.setUserSetting(obj, CHANGETHEME, 1);
	}
	
	/**
	 * Maps stored code 0, 1 and 2 to "80", "50" and "30", following the scale noted on PICSIZE.
	 */
	public static String getPicCode(Context obj) {
		String code = Store.getUserSetting(obj, UserSetting.PICSIZE);
		if ("0".equals(code)) {
			return "80";
		} else if ("1".equals(code)) {
			return "50";
		} else if ("2".equals(code)) {
			return "30";
		} 
		// Any other stored value, including null, falls back to "50", the same result as the
		// default code 1.
		return "50";
	}

}
