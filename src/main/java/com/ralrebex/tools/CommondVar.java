/*
 * Process-wide mutable state kept in public static fields: screen size, client identity strings,
 * location, the signed-in user and a channel. Any class can read or overwrite these values, and
 * they last only while the process is alive.
 */
package com.ralrebex.tools;

import com.ralrebex.activity.R;
import com.ralrebex.object.Channel;
import com.ralrebex.object.User;

/**
 * 全局变量
 */
public class CommondVar {
	
	public static String packageName = "com.ralrebex.activity";
	//设用逻辑宽高
	public static int width = 0;
	public static int high = 0;
	//以后版本号
	public static String APIVersion = "1.0.0";
	//操作系统
	public static String Client_Type = "Tenfen_Ralrebex_Android";
	//经纬度
	public static String Longitude = "";
	public static String Latitude = "";
	//UserAgent
	public static String Client_Agent = "";
	public static String Rtime = "";
	//imei
	public static String imei = "";
	
	public static User user = null;
	
	public static int market = 0;
	//内容操作类型
	public static int[] actionType = {R.string.ralrebex_pinglun_ping,R.string.ralrebex_sharp_text
		,R.string.ralrebex_sharp_vio,R.string.ralrebex_sharp_pic};
	
	public static Channel topStory = null;
	
	private CommondVar(){};
}
