/*
 * Shared static helpers for the app's activities: input checks, device and version strings, error
 * toasts, sharing intents, HTML wrapping, screen and layout sizes, cache and file cleanup, logout,
 * update prompts, brightness control, and parsing of callback and image URLs. Most methods take
 * the caller's Context or Activity and act through Android services, the Store preference wrapper,
 * DbTools, HttpHelper and RalrebexService. The one piece of mutable state is a single static
 * progress dialog, shared by showProgressDialog and dialogDismiss. The channel sync methods keep
 * their last-sync time in preferences and fetch again only once a fixed interval has passed since
 * then.
 */
package com.ralrebex.tools;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.SeekBar;

import com.ralrebex.activity.RalrebexMainActivity;
import com.ralrebex.activity.RalrebexMainLoginActivity;
import com.ralrebex.activity.RalrebexWeiboActivity;
import com.ralrebex.activity.R;
import com.ralrebex.application.RalrebexToast;
import com.ralrebex.net.EventListener;
import com.ralrebex.net.RalrebexService;
import com.ralrebex.object.Channel;
import com.ralrebex.object.ClientVerify;
import com.ralrebex.object.Content_Channel;
import com.ralrebex.object.User;
import com.ralrebex.override.AsyncImageView;
import com.ralrebex.setting.UserSetting;
import com.ralrebex.sql.DbTools;

import greendroid.image.ImageLoader;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.regex.Pattern;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONArray;
import org.json.JSONException;

public class Tools {

	private static final String TAG = "Tools";
	/**
	 * Only one progress dialog exists at a time; showProgressDialog replaces it and dialogDismiss
	 * closes it.
	 */
	private static ProgressDialog progressDialog;

	public static boolean isEmail(String email){
		Pattern pattern = Pattern.compile("^[a-z0-9A-Z]([_\\-.]?[a-z0-9A-Z])+@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$"); 
		return pattern.matcher(email).find();
	}

	//检查电话号码序列格式
	public static boolean isPhone(String phone){
		// The number must be exactly 11 characters, all of them digits.
		return phone.length()==11&&isNumeric(phone);   		
	}

	public static boolean isNumeric(String str){
		// Because of the '*', an empty string also counts as numeric here.
		Pattern pattern = Pattern.compile("[0-9]*");
		return pattern.matcher(str).matches();  
	}

	public static boolean isPs(String ps){
		boolean matches=false;
		// Passwords must be 6 to 16 characters long, using only ASCII letters and digits.
		if(ps.length()<6||ps.length()>16){
			matches=false;
		}else{
			Pattern pattern = Pattern.compile("^[A-Za-z0-9]+$");  
			matches=pattern.matcher(ps).matches(); 
		}
		return matches;
	}


	public static String getImei(Context context){
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getDeviceId();
	}

	public static String getClient_Agent(Context context){
		StringBuffer stringBuffer=new StringBuffer();
		// The result joins six fields with '/': model, the word Android, OS release, width*high
		// from CommondVar, app version name and market.
		stringBuffer.append(Build.MODEL).append("/")
		.append("Android").append("/")
		.append(Build.VERSION.RELEASE).append("/")
		.append(CommondVar.width+"*"+CommondVar.high).append("/")
		.append(getAppVersionName(context)).append("/")
		.append(CommondVar.market);
		return stringBuffer.toString();
	}

	/**
	 * 得到程序版本
	 * @return
	 */
	public static String getAppVersionName(Context context) {  
		String versionName = "";  
		try {  
			// ---get the package info---  
			PackageManager pm = context.getPackageManager();  
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);  
			// A missing or empty versionName comes back as "". Any lookup failure is swallowed and
			// also leaves "".
			versionName = pi.versionName;  
			if (versionName == null || versionName.length() <= 0) {  
				return ""; 
			}  
		} catch (Exception e) {  

		}  
		return versionName;  
	}  

	public static String getRandom(){
		StringBuffer string=new StringBuffer();
		Random r=new Random();
		// The result is eight decimal digits, each drawn from nextInt(9), which means 0 through 8.
		for(int i=0;i<8;i++){
			string.append(r.nextInt(9));
		}
		return string.toString();
	}



	public static Drawable getBitmapFromUrl(String imgUrl) {  
		Drawable bmpDraw=null;
		// A null or empty URL, or any failure while opening or decoding the stream, gives null
		// rather than an exception.
		if(imgUrl!=null&&!"".equals(imgUrl)){
			try {  
				URL url = new URL(imgUrl);  
				InputStream is = url.openConnection().getInputStream();  
				BufferedInputStream bis = new BufferedInputStream(is);  
				bmpDraw = new BitmapDrawable(is);
				bis.close();  
			} catch (Exception e) {  
				bmpDraw=null;
			}  
		}
		return bmpDraw;  
	}

	public static void getErrorByCode(Context context,String code){
		int codeNum=-1,resultNum=-1;
		// A code that is not purely digits is treated as a ready-made message and shown as the
		// toast text unchanged.
		if(isNumeric(code)){
			codeNum=Integer.parseInt(code);
		}else{
			new RalrebexToast(context).showToast(code);
			return;
		}
		// Known server codes map to string resources. 3031 and 2030 share one message, and any
		// other number falls back to the generic operation-failed string.
		switch (codeNum) {
		case 3001:
			resultNum=R.string.net_timeout_error;
			break;
		case 3101:
			resultNum=R.string.userid_error;
			break;
		case 3118:
			resultNum=R.string.ralrebex_error_3118;
			break;
		case 3119:
			resultNum=R.string.ralrebex_error_3119;
			break;
		case 2026:
			resultNum=R.string.ralrebex_error_2026;
			break;
		case 2025:
			resultNum=R.string.caozuo_error;
			break;
		case 2036:
			resultNum=R.string.net_error_usere;
			break;
		case -1:
			resultNum=R.string.net_no_error;
			break;
		case 3031:
		case 2030:
			resultNum=R.string.idno_error;
			break;
		case 2031:
			resultNum=R.string.idpsfail_error;
			break;
		default:
			resultNum=R.string.caozuo_error;
			break;
		}
		new RalrebexToast(context).showToast(context.getResources().getString(resultNum));
	}

	public static void exceptionDeal(Context activity,Exception e){
		// Socket timeouts and connect timeouts both show the timeout message, other socket errors
		// show the no-network message, and a null or unknown exception shows the
		// unknown-connection message.
		int msg_id = R.string.j_conn_unknow_err;
		if (e != null) {
			if (e instanceof SocketTimeoutException) {
				msg_id = R.string.net_timeout_error;
			} else if (e instanceof SocketException) {
				msg_id = R.string.net_no_error;
			} else if (e instanceof ConnectTimeoutException) {
				msg_id = R.string.net_timeout_error;
			}
		}
		new RalrebexToast(activity).showToast(activity.getResources().getString(msg_id));
	}

	/**
	 * This is three days in milliseconds (259,200,000); syncChannel compares it with the age of
	 * the stored sync time.
	 */
	private static final long syncChannelTime=3*24*60*60*1000;
	/**
	 * This is six hours in milliseconds (21,600,000), the minimum age before syncChannelClass
	 * fetches again.
	 */
	private static final long syncChannelClassTime=6*60*60*1000;

	public static String getNowLong(){
		// The date and time are formatted in LONG style, always with the Chinese locale from
		// getLocale.
		DateFormat df = DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.LONG, getLocale());
		return df.format(new Date());
	}

	private static Locale getLocale() {
		return Locale.CHINESE;
	}

	public static ArrayList<Content_Channel> getSelectContentChannel(ArrayList<Content_Channel> contentList,
			String tag) {
		ArrayList<Content_Channel> list = new ArrayList<Content_Channel>();
		// An empty tag returns an empty list instead of every item. An item is matched by a
		// substring of its title first, then by any of its tags, and the break keeps it from being
		// added twice.
		if (!"".equals(tag)) {
			int size = contentList.size();
			for (int i = 0; i < size; i++) {
				Content_Channel content = contentList.get(i);
				if (content.getTitle().indexOf(tag) > -1) {
					list.add(content);
				} else {
					List<String> listTag = content.getListTag();

					if (listTag == null || listTag.size() == 0) {
						continue;
					}
					int sizeSecond = listTag.size();
					for (int j = 0; j < sizeSecond; j++) {
						if (listTag.get(j).indexOf(tag) > -1) {
							list.add(content);
							break;
						}
					}
				}
			}
		}
		return list;
	}

	public static boolean testUser(Activity context){
		String user=Store.getPreference(context, Store.USER_LOGIN_TYPE);
		// An anonymous login type opens the login screen and returns false, so the caller can stop
		// the action it was about to do.
		if(Store.USER_TYPE_NONAME.equals(user)){
			Intent i=new Intent(context,RalrebexMainLoginActivity.class);
			context.startActivity(i);
			return false;
		}else{
			return true;
		}
	}

	public static boolean isInto(ArrayList<String> list,String string) {
		int size=list.size();
		for (int i = 0; i < size; i++) {
			// Elements are compared with string.equals, so a null string throws here, while null
			// elements in the list are only skipped.
			if(string.equals(list.get(i))){
				return true;
			}
		}
		return false;
	}

	public static void sendSMS(Context context,String body){
		Intent it = new Intent(Intent.ACTION_VIEW);   
		it.putExtra("sms_body",  body);   
		it.setType("vnd.android-dir/mms-sms");   
		context.startActivity(it);
	}

	public static void sendEmail(Context context, String body, String type, String[] reciver , String title) {
		Intent email = new Intent(android.content.Intent.ACTION_SEND); 
		// The chooser title is the fixed text "Loading". Recipients are added only when the array
		// is non-null.
		email.setType(type);
		if (reciver != null) {
			email.putExtra(android.content.Intent.EXTRA_EMAIL, reciver);
		} 
		email.putExtra(android.content.Intent.EXTRA_SUBJECT, title); 
		email.putExtra(android.content.Intent.EXTRA_TEXT, body); 
		email.setType(type);
		context.startActivity(Intent.createChooser(email, "Loading"));
	}

	public static void sendEmail(Context context,String body,String path,String title){
		File file = new File(path);
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.putExtra(Intent.EXTRA_TEXT, body);
		intent.putExtra(Intent.EXTRA_SUBJECT, title);
		intent.putExtra(Intent.EXTRA_STREAM,Uri.fromFile(file));
		// The MIME type comes from the file extension: .gz becomes gzip, .txt becomes plain text,
		// and anything else is sent as octet-stream.
		if (file.getName().endsWith(".gz")) {
			intent.setType("application/x-gzip");
		} else if (file.getName().endsWith(".txt")) {
			intent.setType("text/plain");
		} else {
			intent.setType("application/octet-stream");
		}
		context.startActivity(intent); 
	}


	public static void sendOther(Context context, String body, String type, String title) {
		Intent other = new Intent(android.content.Intent.ACTION_SEND);
		other.setType(type);
		other.putExtra(android.content.Intent.EXTRA_SUBJECT, title); 
		other.putExtra(android.content.Intent.EXTRA_TEXT, body); 
		other.setType(type);
		context.startActivity(Intent.createChooser(other, context.getText(R.string.ralrebex_share_title)));
	}

	/**
	 * 格式化html
	 * @param source 内容
	 * @return
	 */
	public static String getHtmlText(String source,String head){
		StringBuffer dataSource=new StringBuffer();
		// The source text is placed between a fixed HTML 4.0 header with a UTF-8 content-type meta
		// tag and the closing body and html tags.
		dataSource.append("<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.0 TRANSITIONAL//EN\"><HTML><HEAD><META HTTP-EQUIV=\"Content-Type\" CONTENT=\"text/html; CHARSET=UTF-8\"><META NAME=\"GENERATOR\" CONTENT=\"GtkHTML/3.24.5\"></HEAD><BODY>");
		dataSource.append(source);	
		dataSource.append("</BODY></HTML>");
		return dataSource.toString();
	}



	/**
	 * These are position codes for getPicUrl; each chooses the suffix added to the built image
	 * URL.
	 */
	public static final int RALREBEX_IMAGE_POSITION_LIST=0;
	public static final int RALREBEX_IMAGE_POSITION_CONTENT=1;
	public static final int RALREBEX_IMAGE_POSITION_PIC=2;


	/**
	 * The result code is 0, so the caller's onActivityResult gets the bind result. The extras
	 * carry the binding code and a title resource id.
	 */
	public static void sendBindWeibo(Activity mContext,int code,int id){
		Intent intent=new Intent(mContext,RalrebexWeiboActivity.class);
		Bundle bundle=new Bundle();
		bundle.putInt("weibo_code", code);
		bundle.putInt("title", id);
		intent.putExtras(bundle);
		mContext.startActivityForResult(intent, 0);
	}

	/**
	 * 注销
	 */
	public static void logoutLogin(final Context context){
		// The work runs off the UI thread because it clears the database and preferences. The
		// context must be an Activity, since the method finishes it after starting the main screen
		// and broadcasting FINISH_MAIN_PAGE.
		Thread threedLogout=new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					//清除数据库
					DbTools.clearAllData(context);
					//清除用户配置信息
					Store.clearPreferences(context);
					//清除当前用户
					CommondVar.user=new User();
					// The main activity is started and the finish broadcast is sent before this
					// activity finishes, so the user lands on a fresh main screen.
					Intent it=new Intent(context,RalrebexMainActivity.class);
					context.startActivity(it);
					Intent killer=new Intent(Ordinary.FINISH_MAIN_PAGE);
					context.sendBroadcast(killer);
					((Activity)context).finish();
				} catch (Exception e) {
					Console.printStackTrace(e);
					// The failure toast is posted to the main looper because this catch block runs
					// on the worker thread.
					Handler handler=new Handler(Looper.getMainLooper());
					handler.post(new Runnable(){
						@Override
						public void run() {
							new RalrebexToast(context).showToast("注销失败!");		
						}});
				}
			}
		});
		if(!threedLogout.isAlive()){
			threedLogout.start();
		}
	}

	/**
	 * 获取可用屏幕高度
	 * @param mContext
	 * @return
	 */
	public static int getVisibleHigh(Activity mContext){
		Rect rect = new Rect();
		// The visible display frame leaves out system decorations such as the status bar, so this
		// is the height the app can actually use.
		mContext.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
		return rect.height();
	}

	/**
	 * 得到中间主要显示内容的高度,也就是列表内容的高度
	 * @param mContext
	 * @return
	 */
	public static int getMiddleListHigh(Activity mContext){
		// The top_height dimension is subtracted twice. For example, 1000 px visible with
		// top_height at 50 px gives 900.
		return getVisibleHigh(mContext)-mContext.getResources().getDimensionPixelSize(R.dimen.top_height)-mContext.getResources().getDimensionPixelSize(R.dimen.top_height);
	}

	/**
	 * 得到中间主要显示内容的高度,也就是列表内容的高度
	 * @param mContext
	 * @return
	 */
	public static int getGridViewListHigh(Activity mContext){
		// This is the visible height minus the top bar and the medal grid bottom offset.
		return getVisibleHigh(mContext)-mContext.getResources().getDimensionPixelSize(R.dimen.top_height)-mContext.getResources().getDimensionPixelSize(R.dimen.medal_grid_buttomoffset);
	}

	/**
	 * 得到获得的图片临时显示的
	 * 地址
	 * @return
	 */
	public static String getCachFilePath(Activity mContext,Bitmap bitmap){

		if (Ordinary.checkSDCard(Ordinary.SDCARD_PATH_IMAGE_UP, mContext)) {
			// An empty path is returned when ImageLoader reports less than 10 free space on the SD
			// card.
			if (10 > ImageLoader.freeSpaceOnSd()) {
				return "";
			}
			// The file name is the current time in milliseconds plus "_cach", so each call
			// normally writes a new file.
			String path = String.valueOf(System.currentTimeMillis()) + "_cach";
			String s = "";
			try {
				File f = new File(Ordinary.SDCARD_PATH_IMAGE_UP + path);
				if (!f.exists() && !f.isDirectory()) {
					f.createNewFile();

					FileOutputStream fOut = null;
					try {
						fOut = new FileOutputStream(f);
					} catch (FileNotFoundException e) {
					}

					// The bitmap is written as PNG at quality 100. The path is returned only when
					// a new file was created; an existing file or any exception leads to "".
					bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
					try {
						fOut.flush();
					} catch (IOException e) {
					}
					try {
						fOut.close();
					} catch (IOException e) {
					}

					s = Ordinary.SDCARD_PATH_IMAGE_UP + path;

					return s;
				}
			} catch (Exception e) {
				return s;
			}

		}

		return "";
	}

	/**
	 * 得到获得的图片view的cach 不建议使用，有些view一开始cach可能为null
	 * @return
	 */
	public static Bitmap getImgDrawCach(View view){
		// The old cache is destroyed and caching re-enabled so the capture reflects the view's
		// current drawing. createBitmap then copies that cache into a separate bitmap.
		view.destroyDrawingCache();
		view.setDrawingCacheEnabled(true);
		return Bitmap.createBitmap(view.getDrawingCache());
	}

	/**
	 * 根据code设置CheckBox的选中状态
	 * @param code
	 */
	public static void settingControlCheckBox(CheckBox checkBox,int code){
		// Code 0 checks the box, code 1 unchecks it, and any other value leaves it as it is.
		switch (code) {
		case 0:
			checkBox.setChecked(true);
			break;
		case 1:
			checkBox.setChecked(false);
			break;
		default:
			break;
		}
	}

	public static void clearCach(final Activity activity,final Handler handler) throws InterruptedException{
		// The worker thread deletes SD card cache files, clears cached database data, sends empty
		// message 0 to the handler if one is given, and then dismisses the spinner.
		final ProgressDialog progressDialog=new ProgressDialog(activity);
		progressDialog.setMessage("缓存清除中...");
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		Thread thread=new Thread(new Runnable() {

			@Override
			public void run() {
				//删除SD卡缓存文件
				delAllFile(Ordinary.SDCARD_PATH);
				try {
					//删除数据库内容
					DbTools.clearCachData(activity);
				} catch (Exception e) {
					progressDialog.dismiss();
				}
				if(handler!=null){
					handler.sendEmptyMessage(0);
				}
				progressDialog.dismiss();
			}
		});
		// The thread is started before show() is called, and the calling thread then sleeps 300
		// ms, so this method blocks its caller briefly.
		thread.start();
		progressDialog.show();
		Thread.sleep(300);
	}

	public static boolean delAllFile(String path) {
		// The result is true only if at least one subdirectory was found. A folder holding only
		// files, a missing path, or a path that is not a directory all return false.
		boolean flag = false;
		File file = new File(path);
		if (!file.exists()) {
			return flag;
		}
		if (!file.isDirectory()) {
			return flag;
		}
		String[] tempList = file.list();
		File temp = null;
		for (int i = 0; i < tempList.length; i++) {
			// A separator is added only when the path lacks a trailing one, so both "dir" and
			// "dir/" build valid child paths.
			if (path.endsWith(File.separator)) {
				temp = new File(path + tempList[i]);
			} else {
				temp = new File(path + File.separator + tempList[i]);
			}
			if (temp.isFile()) {
				temp.delete();
			}
			if (temp.isDirectory()) {
				// Subdirectories are emptied first and then removed through delFolder, which
				// empties them again before deleting. The top-level directory itself is kept.
				delAllFile(path + "/" + tempList[i]);// 先删除文件夹里面的文件
				delFolder(path + "/" + tempList[i]);// 再删除空文件夹
				flag = true;
			}
		}
		return flag;
	}
	/**
	 * 删除文件夹
	 * @param folderPath
	 */
	public static void delFolder(String folderPath) {
		try {
			delAllFile(folderPath);
			java.io.File myFilePath = new java.io.File(folderPath);
			// File.delete only removes an empty directory, which is why delAllFile runs first.
			// Failures here are ignored.
			myFilePath.delete();
		} catch (Exception e) {
		}
	}

	/**
	 * 获得channelclass
	 * 
	 */
	public static void syncChannelClass(Context c){
		String stringTime=Store.getPreference(c, Store.SYSCHANNELCLASS_TIME);
		// A fetch happens when there is no stored sync time or no cached file. Otherwise it
		// happens only when more than six hours have passed, for example 7 hours after the stored
		// time.
		if("".equals(stringTime)||!Store.fileExists(c, Store.SYSCHANNELCLASS_FILENAME)){
			HttpHelper.getClassifyChannels(c);
		}else{
			long time=System.currentTimeMillis();
			long oldTime=Long.parseLong(stringTime);
			if(syncChannelClassTime<(time-oldTime)){//获取频道6小时后可更新
				HttpHelper.getClassifyChannels(c);
			}
		}
	}


	/**
	 * 获取channel
	 * @param activity
	 * @param listener
	 */
	public static void syncChannel(Activity activity,EventListener listener){
		String stringTime=Store.getPreference(activity, Store.SYSCHANNEL_TIME);
		// This follows the same rule as syncChannelClass, but with a three-day interval, and the
		// request goes through RalrebexService with the caller's listener.
		if (!"".equals(stringTime)
				&& Store.fileExists(activity, Store.SYSCHANNEL_FILENAME)) {
			long time = System.currentTimeMillis();
			long oldTime = Long.parseLong(stringTime);
			if (syncChannelTime < (time - oldTime)) {// 获取频道3天后可更新
				RalrebexService.getInstance(activity).getSystemChannels(listener);
			}
		} else {
			RalrebexService.getInstance(activity).getSystemChannels(listener);
		}
	}


	public static void showClientMessage(final ClientVerify clientVerify,final Context context){
		String newVersion=clientVerify.getNewVersion();
		// newVersion "0" means the client is current and only a toast is shown. With "1",
		// mustUpdate "0" offers an optional dialog and mustUpdate "1" opens the download directly.
		// Any other value does nothing.
		if("0".equals(newVersion)){//当前版本已是最新版本
			new RalrebexToast(context).showToast("已是最新版本");
		}else if("1".equals(newVersion)){
			if("0".equals(clientVerify.getMustUpdate())){//当前版本不是最新的
				new AlertDialog.Builder(context).setTitle("更新信息")
				.setMessage(clientVerify.getUpdateMessage())
				.setPositiveButton("更新", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						updateClient(clientVerify.getUpdateURL(), context);
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				}).show();
			}else if("1".equals(clientVerify.getMustUpdate())){//当前版本必须更新
				updateClient(clientVerify.getUpdateURL(), context);
			}
		}
	}


	/**
	 * @return 没有能打开下载地址的浏览器时为false
	 */
	public static boolean updateClient(String url,Context context){
		try {
			// The built-in browser component is tried first. If starting it throws, any app
			// handling ACTION_VIEW for the URL is used, and the method returns false only if that
			// also throws.
			Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url)); 
			i.setClassName("com.android.browser", "com.android.browser.BrowserActivity"); 
			context.startActivity(i) ; 
		} catch (Exception e) {
			try {
				context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));// 没有自带浏览器时交给任一浏览器
			} catch (Exception e1) {
				return false;
			}
		} 
		return true;
	}

	public static int[] getScreenWH(Activity activity){
		// The array holds width at index 0 and height at index 1, taken from the default display.
		return new int[]{activity.getWindowManager().getDefaultDisplay().getWidth(),activity.getWindowManager().getDefaultDisplay().getHeight()};
	}
	/**
	 * 显示节目单时,是否显示该节目
	 * @param type 频道类型,2为视频
	 * @return
	 */
	public static boolean notDisplayChannel(String type){
		// Only type "2" is hidden from the channel listing; every other type, including null, is
		// shown.
		if ("2".equals(type)) { // 只过滤视频类别
			Console.e(TAG, "type is video");
			return true;
		}
		return false;
	}


	/**
	 * 通过 type 设置背景
	 * 
	 * @param channel
	 * @param imageView
	 */
	public static void setBackByTpye(Channel channel ,AsyncImageView imageView){
		String type=channel.getChannel_id();
		if(!"".equals(type)){
			// The default icon depends on the first two characters of the channel id: SS, US or
			// UT. Other prefixes and empty ids leave the image view's default unchanged.
			type=type.substring(0, 2);
			if("SS".equals(type)){
				imageView.setDefaultImageResource(R.drawable.reader_blank_feed_icon);
			}else if("US".equals(type)){
				imageView.setDefaultImageResource(R.drawable.channel_classi_fault);
			}else if("UT".equals(type)){
				imageView.setDefaultImageResource(R.drawable.default_channelicon);
			}
		}
	}
	
	/**
	 * 检查网络是否可用
	 * @param context
	 * @return
	 */
	public static boolean networkIsEnable(Context context){
        ConnectivityManager connMgr = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkinfo = connMgr.getActiveNetworkInfo();
        // This is true if any active network, of any type, is reported as available.
        if (networkinfo == null || !networkinfo.isAvailable()) {
            return false;
        }else
		return true;
	}

	public static boolean checkNetworkConnection(Context context) {
		ConnectivityManager connMgr = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifi = connMgr
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		// This is true only when Wi-Fi specifically is available and connected.
		if (wifi != null && wifi.isAvailable() && wifi.isConnected()) {
			return true;
		} else {
			return false;
		}
	}

	public static void noPicStateChange(Context context,boolean change){
		Store.setPreference(context, Store.USER_SETTING_NOPIC, change);
	}

	public static boolean getNopicState(Context context){
		return Store.getPreferenceBoolean(context, Store.USER_SETTING_NOPIC);
	}

	public static void wifiRefreshStateChange(Context context,boolean change){
		Store.setPreference(context, Store.USER_SETTING_WIFI_REFRESH, change);
	}

	public static boolean getWifiRefreshState(Context context){
		// This returns true only when Wi-Fi is connected and the stored wifi-refresh flag is
		// false.
		return checkNetworkConnection(context)&&!Store.getPreferenceBoolean(context, Store.USER_SETTING_WIFI_REFRESH);
	}

	public static void screenLightChange(final Activity activity){
		AlertDialog.Builder dialog=new AlertDialog.Builder(activity);
		dialog.setMessage(activity.getResources().getString(R.string.brightness_change));
		View view=LayoutInflater.from(activity).inflate(R.layout.change_brightness, null);
		final SeekBar screenBrightnessSeekBar =(SeekBar)view.findViewById(R.id.seekBar1);
		// The starting level comes from the saved preference, or else the system setting. It is
		// kept so Cancel can restore it.
		final int bright=Tools.getScreenBrightness(activity);
		screenBrightnessSeekBar.setMax(255);
		screenBrightnessSeekBar.setProgress(bright);
		screenBrightnessSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Values below 10 are not applied live, which keeps the screen from being dimmed
				// to near black while dragging.
				if(progress>=10){
					Tools.setScreenBrightness(activity, progress);                  
				}
			}
		});
		dialog.setPositiveButton(activity.getResources().getString(R.string.ralrebex_ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				int progress=screenBrightnessSeekBar.getProgress();
				// Saved values are raised to at least 10, so 4 is stored as "10".
				if(progress<=10){
					progress=10;
				}
				Store.setPreference(activity, Store.USER_SETTING_SCREEN_LIGHT, String.valueOf(progress));
			}
		});
		dialog.setNegativeButton(activity.getResources().getString(R.string.ralrebex_cannel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// A starting level of 0 is not restored on Cancel, so the window keeps whatever
				// was applied during dragging.
				if(bright!=0){
					Tools.setScreenBrightness(activity, bright);
				}
			}
		});
		
		dialog.setView(view);
		dialog.show();
	}
	
	public static void setScreenBrightness(Activity activity,int brightness){                     
	    Window window=activity.getWindow(); 
	    WindowManager.LayoutParams lp=window.getAttributes();                           
	    // The 0–255 seek value is scaled to the window's 0–1 brightness, so 128 becomes about
	    // 0.502.
	    lp.screenBrightness=brightness/255.0f;
	    window.setAttributes(lp);
	}  
	
	public static int getScreenBrightness(Activity activity){ 
		String light=Store.getPreference(activity, Store.USER_SETTING_SCREEN_LIGHT);
		int brightness=0;
		if("".equals(light)){
			// With no saved value, the system brightness is read, with -1 returned if the setting
			// is missing.
			brightness=android.provider.Settings.System.getInt(activity.getContentResolver(),android.provider.Settings.System.SCREEN_BRIGHTNESS, -1);                                     
		}else{
			brightness=Integer.parseInt(light);
		}
		return brightness;
	}
	
	public static void showProgressDialog(Context context,String message){
		// Any dialog still showing is dismissed before the static field is replaced, so it is not
		// left on screen.
		dialogDismiss();
		progressDialog=new ProgressDialog(context);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage(message);
		progressDialog.show();
	}
	
	public static void dialogDismiss(){
		if(progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}
	
	
	/**
	 * 得到token
	 * @param url
	 * @return
	 */
	public static HashMap<String, String> getToken(final String url) {
		String code;
		// Each value runs from just after its "key=" up to the next '&' or the end of the string.
		// For "resultcode=0&weibo_token=abc&weibo_tokenSecret=xyz" the map holds userKey=abc and
		// userSecret=xyz.
		int indexCode = url.indexOf("resultcode=") + "resultcode=".length();
		int indexCodeNode = url.indexOf("&", indexCode);
		if (-1 != indexCodeNode) {
			code = url.substring(indexCode, indexCodeNode);
		} else {
			code = url.substring(indexCode);
		}
		// Any result code other than "0" makes the method return null, without reading the token
		// fields.
		if ("0".equals(code)) {
			String userKey;
			int indexKey = url.indexOf("weibo_token=") + "weibo_token=".length();
			int indexKeyNode = url.indexOf("&", indexKey);
			if (-1 != indexKeyNode) {
				userKey = url.substring(indexKey, indexKeyNode);
			} else {
				userKey = url.substring(indexKey);
			}
			
			
			int indexSecret =   url.indexOf("weibo_tokenSecret=") + "weibo_tokenSecret=".length();
			int indexSecretNode = url.indexOf("&", indexSecret);
			
			String userSecret;
			if (-1 != indexSecretNode) {
				userSecret = url.substring(indexSecret, indexSecretNode);
			} else {
				userSecret = url.substring(indexSecret);
			}
			
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("userKey", userKey);
			map.put("userSecret", userSecret);
			return map;
		}
		return null;
	}
	
	/**
	 * 根据类型得到获取图片的地址
	 * @param url 图片地址
	 * @param picPosition 图片位置
	 * @return
	 */
	public static String getPicUrl(Context context, String url, int picPosition) {
		if (url == null) {
			return null;
		}
		
		final String hostUrl = "http://img1.kyimg.com/imgp/imgp?";
		// If the URL already points at the image host, the original address is taken back out of
		// its "u=" parameter before the URL is rebuilt, so the host prefix is not nested.
		if (-1 != url.indexOf(hostUrl)) {
			int indexU = url.indexOf("&u=");
			int indexNode = url.indexOf("&", indexU + 1);
			if (-1 != indexNode) {
				url = url.substring(indexU + 3, indexNode);
			} else {
				url = url.substring(indexU + 3);
			}
		}
		// The rebuilt URL always uses d=1 and the user's picture quality code. Position CONTENT
		// then appends "&&" and PIC appends "&", while LIST and unknown positions add nothing.
		url = hostUrl + "d=1&q=" + UserSetting.getPicCode(context) + "&u=" + url;
		switch (picPosition) {
		case Tools.RALREBEX_IMAGE_POSITION_LIST:
			
			break;

		case Tools.RALREBEX_IMAGE_POSITION_CONTENT:
			url += "&&";
			
			break;
		case Tools.RALREBEX_IMAGE_POSITION_PIC:
			url += "&";
			
			break;
		default:
			break;
		}
		
		return url;
	}
	
	/**
	 * 根据Sring类型的得到Arraylist<String> 类型
	 * @param json
	 * @return
	 */
	public static ArrayList<String> getList(String json) {
		JSONArray jsonArray;
		try {
			// Each element is read with getString, so numbers in the array come back as strings.
			// Malformed JSON returns null, not an empty list.
			jsonArray = new JSONArray(json);
			final ArrayList<String> list = new ArrayList<String>();
			for (int n = 0; n < jsonArray.length(); n++) {
				list.add(jsonArray.getString(n));
			}

			return list;
		} catch (JSONException e) {
			Console.printStackTrace(e);
		}
		return null;

	}
	/**
	 * 
	 * @param s ArrayList<String> 转成 String
	 * @return
	 */
	public static String getString(List<String> s) {
		// This is the reverse of getList: it builds a JSON array string, so ["a","b"] becomes
		// ["a","b"] in JSON text.
		final JSONArray jsonArray = new JSONArray();
		for (int n = 0; n < s.size(); n++) {
			jsonArray.put(s.get(n));
		}
		return jsonArray.toString();
	}
}
