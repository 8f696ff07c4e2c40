/*
 * Wraps one private SharedPreferences file named SHAPENAME for string and boolean settings, plus
 * private app files holding objects serialized by DbUtils. Preference keys are the constants
 * declared here, and user settings are stored under USER_SETTING joined to the caller's key. The
 * launch count is kept as one "count,date" string: setStartCountRecord rewrites it on each launch
 * and getStartCountRecord parses it. Preference writes use commit, so they finish before the call
 * returns; object files are written on a separate thread.
 */
package com.ralrebex.tools;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Preference
 * Ralrebex
 */
@SuppressWarnings({ "UnusedDeclaration" })//注解来禁止不必要的错误信息的问题
public class Store {
	/**
	 * 共享变量表名称
	 */
	public final static String SHAPENAME = "RALREBEX_STORE";

	/**
	 * 系统频道文件名
	 */
	public static final String SYSCHANNEL_FILENAME = "sys_ralrebex_channel.txt";

	/**
	 * 系统频道类文件名
	 */
	public static final String SYSCHANNELCLASS_FILENAME = "sys_channel_class.txt";

	/**
	 * 系统频道时间
	 */
	public static final String SYSCHANNEL_TIME = "sys_channel_time";

	/**
	 * 系统频道类时间
	 */
	public static final String SYSCHANNELCLASS_TIME = "sys_channelclass_time";

	/**
	 * 更新date不能大于这个
	 */
	public static final int TIMEOUT_UPDATE =  3 * 24 * 60 * 60 * 1000;

	/**
	 * 用户SETTING---网络改变提醒刷新
	 */
	public static final String USER_SETTING_WIFI_REFRESH = "user_setting_wifi_refresh";

	/**
	 * 用户SETTING---推送通知
	 */
	public static final String USER_SETTING_NOPIC_NOTIF = "user_setting_notif";

	/**
	 * 用户SETTING---推送通知
	 */
	public static final String NOTIF_RECEIVE = "notif_receive";

	public static final String PHONE_CHECK = "phone_check";

	/**
	 * 用户SETTING---新闻无图
	 */
	public static final String USER_SETTING_NOPIC = "user_setting_nopic";

	/**
	 * 用户SETTING---新闻屏幕常亮
	 */
	public static final String USER_SETTING_SCREEN_LIGHT = "user_setting_screen_light";

	/**
	 * 用户SETTING---酷炫锁屏
	 */
	public static final String USER_SETTING_COOL = "coolwall";

	/**
	 * 用户SETTING文件名
	 */
	public static final String USER_SETTING = "setting";

	/**
	 * 用户启动信息
	 */
	public static final String ISSTART = "isstart";

	/**
	 * 用户关注频道设置自动更新
	 */
	public static final String USER_IS_FAV = "is_update_fav";

	/**
	 * 用户关注标签设置自动更新
	 */
	public static final String USER_IS_TAG = "is_update_tag";

	/**
	 * 用户日志记录
	 */
	public static final String USER_LOG_RECORD = "user_log_record";

	/**
	 * 用户关注频道是否修改
	 */
	public static final String USER_IS_SELECTED_CHANNEL = "is_selected_channel";

	/**
	 * 用户选择看新新闻策略
	 */
	public static final String USER_IS_READ_NEW_REQUIRED = "is_read_new_required";

	public static final String USER_LOGIN_TYPE = "UseLogin";

	/**
	 * 用户ID
	 */
	public static final String USER_ID = "UserID";

	/**
	 *  初始化信息---用户启动表示
	 */
	public static final String USER_START_COUNT = "user_start_count";

	/**
	 *  登录类型1：用户名登录
	 */
	public static final String USER_TYPE_LOGIN = "1";
	/**
	 * 登录类型2：无名用户
	 */
	public static final String USER_TYPE_NONAME = "2";
	
	/**
	 * 登录类型3：sina
	 */
	public static final String USER_TYPE_WEIBO_SINA = "3";
	
	/**
	 * 登录类型4：tencen
	 */
	public static final String USER_TYPE_WEIBO_TENCEN = "4";
	
	/**
	 * 登录类型5：xiaonei
	 */
	public static final String USER_TYPE_WEIBO_XIAONEI = "5";
	
	/**
	 * 登录类型6：qq
	 */
	public static final String USER_TYPE_WEIBO_QQ = "6";
	/***************************************** 动作操作******************************************************/

	/**
	 * 清空所有的Kuyun的共享和配制。
	 */
	public static void clearPreferences(Context act) {
		// Removes every key in this file, including the saved log and the launch count.
		SharedPreferences shared = act.getSharedPreferences(SHAPENAME,
				Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = shared.edit();
		editor.clear();
		editor.commit();
	}

	/**
	 * 存储多个基础信息 String type
	 */
	public static void setPerference(Activity act, Map<String, String> map) {
		SharedPreferences shared = act.getSharedPreferences(SHAPENAME,
				Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = shared.edit();
		// A null map still commits an empty edit, which changes nothing.
		if (map != null) {
			Set<String> set = map.keySet();
			Iterator<String> ite = set.iterator();
			while (ite.hasNext()) {
				String key = ite.next();
				String obj = map.get(key);
				// All entries go into one editor, so the single commit applies them together.
				editor.putString(key, obj);
			}
		}
		editor.commit();
	}

	/**
	 * 存储基础信息 String type
	 */
	public static void setPreference(Context context, String key, String str) {
		// Each call opens its own editor and commits one key.
		SharedPreferences shared = context.getSharedPreferences(SHAPENAME,
				Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = shared.edit();
		editor.putString(key, str);
		editor.commit();
	}
	
	/**
	 * 存储基础信息 boolean tpye
	 */
	public static void setPreference(Context context, String key, boolean str) {
		SharedPreferences shared = context.getSharedPreferences(SHAPENAME,
				Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = shared.edit();
		editor.putBoolean(key, str);
		editor.commit();
	}
	/**
	 * 读取存储的信息String type
	 *
	 */
	public static String getPreference(Context context, String key) {
		SharedPreferences shared = context.getSharedPreferences(SHAPENAME,
				Activity.MODE_PRIVATE);
		// A missing key reads as the empty string, which getStartCountRecord and
		// setStartCountRecord treat as having no record.
		return shared.getString(key, "");
	}

	/**
	 * 获取boolean
	 *
	 */
	public static boolean getPreferenceBoolean(Context context, String key) {
		SharedPreferences shared = context.getSharedPreferences(SHAPENAME,
				Activity.MODE_PRIVATE);
		return shared.getBoolean(key, false); //默认false
	}

	/**
	 * 读取存储的信息String type
	 */
	public static String getUserSetting(Context context, String key) {
		// The stored key is USER_SETTING joined to the caller's key, so "font" becomes
		// "settingfont"; an int written by setUserSetting comes back as its decimal string.
		return getPreference(context, Store.USER_SETTING + key);
	}

	/**
	 * 设置USetting
	 */
	public static void setUserSetting(Context context, String key, int value) {
		setPreference(context, Store.USER_SETTING + key, String.valueOf(value));
	}
	/**
	 * 在后台线程中把Object写入文件
	 */
	public static void writeToFile(final Context context,final String fileName,final Object object) {
		// The object is serialized by DbUtils.ObjectToByteArray and written in one call;
		// exceptions are caught here, so callers are not told whether the write worked.
		Thread wrThread = new Thread() {
			@Override
			public void run() {
				FileOutputStream fileOut = null;
				try {
					// MODE_PRIVATE replaces any existing file with the same name.
					fileOut = context.openFileOutput(fileName, Activity.MODE_PRIVATE);
					fileOut.write(DbUtils.ObjectToByteArray(object));
				} catch (Exception e) {
					try {
						if (fileOut != null) {
							fileOut.close();
						}
					} catch (IOException ioe) {
						// ignore, as there is no handling that can be done
					}
				} finally {
					try {
						if (fileOut != null) {
							fileOut.close();
						}
					} catch (IOException ioe) {
						// ignore, as there is no handling that can be done
					}
				}
			}
		};
		try {
			// The caller waits 200 ms after starting the thread, but the write may still be
			// running when this method returns.
			wrThread.start();
			Thread.sleep(200);
		} catch (InterruptedException e) {
		}

	}

	/**
	 * 读取文件中的Object
	 */
	public static Object getDataFromFile(Activity act,String fileName) {
		FileInputStream inStream = null;
		ByteArrayOutputStream outStream = null;
		Object obj = null;
		try {
			// A missing file throws here, and the method returns null.
			inStream = act.openFileInput(fileName);
			outStream = new ByteArrayOutputStream();
			// Reads in 1024-byte chunks until read returns -1; a 2500-byte file, for example, may
			// arrive as 1024, 1024 and 452 bytes.
			byte[] ds = new byte[1024];
			int i = -1;
			while ((i = inStream.read(ds)) != -1) {
				outStream.write(ds, 0, i);
			}
			// If reading or deserializing fails, obj stays null.
			obj = DbUtils.ByteArrayToObject(outStream.toByteArray());
		} catch (Exception e) {
		} finally {
			try {
				if (outStream != null) {
					outStream.close();
				}
				if (inStream != null) {
					inStream.close();
				}
			} catch (IOException ioe) {
				// ignore, as there is no handling that can be done
			}
		}
		return obj;
	}

	/**
	 * 删除内存文件
	 */
	public static boolean clearFile(Activity act,String fileName) {
		// Returns false when no file with that name was deleted.
		return act.deleteFile(fileName);

	}
	/**
	 * 文件是否存在
	 */
	public static boolean fileExists(Context c, String filename) {
		// The name is resolved in the app's private files directory, the same place openFileOutput
		// writes to.
		File file = c.getFileStreamPath(filename);
		if (file.exists())
			return true;
		else
			return false;
	}

	/**
	 * 获取启动次数
	 * @param conect 上下文
	 */
	public static int getStartCountRecord(Context conect){
		// Returns 0 when no record is stored.
		int startCount = 0;
		String preStartCount = Store.getPreference(conect, Store.USER_START_COUNT);
		if(!"".equals(preStartCount)){
			//获得","的位置
			int index = preStartCount.indexOf(",");
			//获取启动次数startCount
			String count = preStartCount.substring(0, index);
			// Only the part before the comma is parsed, so "3,<date>" gives 3.
			startCount = Integer.parseInt(count);
		}
		return startCount;
	}

	/**
	 * 记录启动次数，日期变化时重新计数
	 * @param conect 上下文
	 */
	public static void setStartCountRecord(Context conect){
		//INIT信息
		int startCount = 0;
		// Today's date string is later compared to the stored one as plain text.
		String nowDate = Dates.getDate()[0];
		String preStartCount = Store.getPreference(conect, Store.USER_START_COUNT);
		if(!"".equals(preStartCount)){
			int index = preStartCount.indexOf(",");//获得","的位置
			// Everything after the first comma is taken as the stored date.
			String date = preStartCount.substring(index+1, preStartCount.length());//获取启动日期startDate
			// On the same day the count continues; on a different day startCount stays 0, so
			// counting starts over.
			if(nowDate.equals(date)){
				String count = preStartCount.substring(0, index);
				startCount = Integer.parseInt(count);
			}
		}
		//初始化本地日志START_COUNT_RECORD
		startCount++;
		// For example, a stored "3,<today>" becomes "4,<today>", while a count from an earlier day
		// becomes "1,<today>".
		Store.setPreference(conect, Store.USER_START_COUNT, startCount+","+nowDate);
	}

}
