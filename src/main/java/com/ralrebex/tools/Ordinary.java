/*
 * Shared constants for the app: handler result codes, request path pieces and server roots, base
 * sizes for the picture and top-story layouts, and SharedPreferences keys. It also holds
 * external-storage paths, two mutable scroll flags, a soft-reference drawable cache and one helper
 * that makes sure a directory exists on mounted external storage.
 */
package com.ralrebex.tools;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Environment;

import com.ralrebex.activity.R;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

/**
 * 常用
 */
public class Ordinary {

	/**************系统 ***************/
	//主线程更新UI 请求频道资源
	public static final int UPDATE_UI = 3;
	//返回请求结果成功和频道集合
	public final static int RESULT_OK_CHANNELS = 5;
	//返回请求结果成功新用户
	public final static int RESULT_FRESH_MAN = 6;
	//返回请求结果成功
	public final static int RESULT_OK = 4;
	//返回请求结果失败
	public final static int RESULT_FAIL= -1;
	//返回数据解析失败
	public final static int RESULT_RECODE = -2;
	//返回系统出错
	public final static int RESULT_EXCEPTION = -3;
	//报纸GRIDVIEW请求返回
	public final static int SUBSCRIBE_GRIDVIEW = 3;
	public static final int INIT = 0;
	//空间限制
	public static final int CWJ_HEAP_SIZE = 1024 * 1024 * 6;
	public static final float TARGET_HEAP_UTILIZATION = 0.75f;

	
	/**************请求参数 ***************/
	public static final String MANAGER_FROM = "from";
	//登录页面标记：top
	public static final String MANAGER_FROM_TOP = "top";
	//登录页面标记：regist
	public static final String MANAGER_FROM_REGIST = "regist";
	//频道
	public static final String CHANNEL_ACTION = "channel/?";
	//用户操作
	public static final String _USERACTION = "user/";
	//用户操作
	public static final String USERACTION = "user/?";
	//根路径
	public static final String HOST_ROOT = "http://api.newsapp.example/";
	//图片路径
	public static final String HOST_IMG = "http://img1.imgcdn.example/imgp/imgp?";
	//图片路径
	public static final String IMAGE_PATH = "http://img1.imgcdn.example/imgp/imgp/";
	//根路径
	public static final String HOST_DATA = "kapi/api/";
	//新闻路径
	public static final String HOST = "http://api.newsapp.example/kapi/api/";
	//开发的host
	public static final String T_HOST = "http://203.0.113.200/kapi/api/";
	//oauth 根路径
	public static final String OAUTH_HOST = "http://api.newsapp.example/kapi/";
	//用户
	public static final String USER = "user";
	//频道TAG
	public static final String CONTENT_CHANNEL = "content_channel";
	//文字频道ID
	public static final int CHANNEL_ID_TEXT = 0;
	//图片频道ID
	public static final int CHANNEL_ID_PIC = 1;
	//滚动条到第一条
	public static final int SCROLL_TOP = 2;
	//滚动条到最后一条
	public static final int SCROLL_BOTTOM = 1;
	//图片频道的单个图片的基准高度
	public static Integer[][] mImageHeight = {{293,354},{293,297},{293,133},{293,407},{293,231}};
	/**
	 * Eight entries, each pointing to the same drawable resource.
	 */
	public static Integer[] mImageChannel = {R.drawable.digital_channel,R.drawable.digital_channel,R.drawable.digital_channel,
			R.drawable.digital_channel,R.drawable.digital_channel,R.drawable.digital_channel,R.drawable.digital_channel,
			R.drawable.digital_channel};
	//图片频道底部高度基准
	public static final int PIC_CHANNEL_BASE_HEIGHT = 68;
	//图片频道底部layout基准
	public static final int PIC_CHANNEL_BASE_LAYOUT_HEIGHT = 420;
	//图片频道左右间距基准
	public static final int PIC_CHANNEL_LEFT_DISTANCE = 17;
	//图片高度基准
	
	public static final int TOPSTORY_BASE_BOTTOM = 74;
	public static final int TOPSTORY_PIC_LAYOUT = 312;
	//置顶频道ID
	public static final String TOP_CHANNEL_ID = "T1O2P";
	//SharedPreferences 图文布局
	public static final String PICTURE_LAYOUT = "picture_layout";

	/**
	 * Each of these four keys has a string value equal to its constant's name.
	 */
	public static final String button2 = "button2";

	public static final String button3 = "button3";

	public static final String button4 = "button4";

	public static final String button5 = "button5";

	//SharedPreferences 文字布局
	public static final String TEXT_LAYOUT = "text_layout";
	//内容描述高度
	public static final int CONTENT_TEXT_HEIGHT = 200;
	//是否启动自动滚动
	public static boolean SROLL_FLAG = false;
	//是否启动自动滚动
	public static boolean SROLLVIEW_HORIZONTAL_FLAG = false;
	//Map类型用于存放图片缓存
	public static Map<String, SoftReference<Drawable>> imageCache = new HashMap<String, SoftReference<Drawable>>();


	// SD卡根目录
	public static final String SDCARD_PATH = Environment
			.getExternalStorageDirectory().getAbsolutePath() + File.separator + "ralrebex" + File.separator;
	// 图片下载目录kuyun_image_download
	public static final String SDCARD_PATH_KUYUNIMAGE = Environment
			.getExternalStorageDirectory().getAbsolutePath() + File.separator + "ralrebex_image_download" + File.separator;


	/**
	 * The cache directory sits inside the SDCARD_PATH directory; like the other paths, it is
	 * worked out once when the class loads, so later changes to the storage root are not picked
	 * up.
	 */
	public static final String SDCARD_PATH_IMAGE_UP = Environment
			.getExternalStorageDirectory().getAbsolutePath() + File.separator + "ralrebex" + File.separator + "RALREBEX_CACH" + File.separator;


	public static final String FINISH_MAIN_PAGE = "com.ralrebex.action.FINISH_MAIN_PAGE";//结束动画界面
	//系统检测SD卡，目录不存在时创建
	public static boolean checkSDCard(String SDPath, Context context) {
		// Returns true only when external storage is mounted and the path either exists already or
		// was created by mkdirs; any other outcome returns false.
		if (Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED)) {
			File file = new File(SDPath);
			// An existing path of any kind counts as success.
			if (!file.exists()) {
				try {
					// mkdirs also creates missing parent folders; a false result here means the
					// directory could not be made.
					if (!file.mkdirs()) {// 创建文件夹（连同上级）
						return false;
					}
				} catch (Exception e) {
					// An exception while creating, such as a SecurityException, is reported the
					// same way as mkdirs returning false.
					return false;
				}
			}
		} else {
			// Read-only or absent storage fails here, since only the MEDIA_MOUNTED state passes.
			return false;
		}
		return true;
	}


}
