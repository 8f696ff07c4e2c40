/*
 * Runs the launch screen: it removes a legacy database, records launch data into the CommondVar
 * globals, copies two channel asset files into the app's files directory, and then decides where
 * to go next. When the network is reported enabled, a client version check is sent through
 * RalrebexService, possibly after a prompt about network usage; its VersionListener posts the
 * result to updateHandler, which may show an update dialog before calling login. When the network
 * is not enabled, login is called at once. login starts a channel sync, then after a three-second
 * background delay posts a message to startHandler, which opens the next activity and finishes
 * this one.
 */
package com.ralrebex.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;

import com.ralrebex.net.EventListener;
import com.ralrebex.net.RalrebexService;
import com.ralrebex.object.ClientVerify;
import com.ralrebex.setting.RalrebexUserHelpActivity;
import com.ralrebex.tools.CommondVar;
import com.ralrebex.tools.Console;
import com.ralrebex.tools.JsonUtils;
import com.ralrebex.tools.LogRecord;
import com.ralrebex.tools.Store;
import com.ralrebex.tools.Tools;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

public class RalrebexStartActivity extends RalrebexBaseActivity {

	
	/**
	 * Absolute path of the app's private files directory, set in onCreate before init uses it as
	 * the target for the copied asset files.
	 */
	private String outputDirectory;
	
	/**
	 * Message codes for startHandler, chosen in login from whether the UseLogin preference holds a
	 * value; they share the switch with the negative codes and with 4.
	 */
	private static final int START_DEFAULT	= 0;
	private static final int START_LOGIN		= 1;
	protected static final String TAG = "RalrebexStartActivity";
	

	/**
	 * Error code passed to Tools.getErrorByCode in the -2 case of startHandler.
	 */
	private String reCode = "-1";
	

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ralrebex_main_start);
        outputDirectory = this.getFilesDir().getAbsolutePath();
     
        //删除数据库
        deleteOldDB();
        
        // 添加市场号
        try {
        	 // GET_META_DATA is needed for ai.metaData to be filled; MARKET_ID is read as an int
        	 // from this activity's manifest meta-data, and a NameNotFoundException leaves
        	 // CommondVar.market unchanged.
        	 ActivityInfo ai = RalrebexStartActivity.this.getPackageManager().getActivityInfo(RalrebexStartActivity.this.getComponentName(), PackageManager.GET_META_DATA);
             CommondVar.market = ai.metaData.getInt("MARKET_ID");
		} catch (PackageManager.NameNotFoundException e) {
		}
        
        init();
    }
	
	private void init() {
		Store.setPreference(this, "isstart", "1");
		Store.setStartCountRecord(this);
		// Logs an application-launch action before any network step, so it is recorded even when
		// the user goes no further.
		LogRecord.getInstance(this).setLogData(this, LogRecord.KYLogADActionTypeApplicationLaunch, "", "", "");
		//获取IMEI
		CommondVar.imei = Tools.getImei(this);
		CommondVar.width = getWindowManager().getDefaultDisplay().getWidth();
		CommondVar.high = getWindowManager().getDefaultDisplay().getHeight();
		CommondVar.Client_Agent = Tools.getClient_Agent(this);
		CommondVar.Rtime = Tools.getRandom();
		File fout = new File(outputDirectory);
		if (!fout.exists()) {
			fout.mkdirs();
		}
		File channelFile = new File(outputDirectory + "/sys_ralrebex_channel.txt");
		try {
			// The asset is copied only when no file exists yet, so a file already in place from an
			// earlier launch is kept; any IOException is ignored and startup continues.
			if (!channelFile.exists()) {
				InputStream in = getAssets().open("sys_ralrebex_channel.txt");
				byte[] b = new byte[in.available()];
				in.read(b);
				in.close();
				channelFile.createNewFile();
				FileOutputStream out = new FileOutputStream(channelFile);
				out.write(b);
				out.close();
			}
		} catch (IOException e) {
			
		}
		
		File classFile = new File(outputDirectory + "/sys_channel_class.txt");
		try {
			// Same copy-once rule as the channel file above, for the channel class asset.
			if (!classFile.exists()) {
				InputStream in = getAssets().open("sys_channel_class.txt");
				byte[] b = new byte[in.available()];
				in.read(b);
				in.close();
				classFile.createNewFile();
				FileOutputStream out = new FileOutputStream(classFile);
				out.write(b);
				out.close();
			}
		} catch (IOException e) {
			
		}
		
		//判断网络连接是否启用
		if (Tools.networkIsEnable(this)){
			// The prompt appears only when the connection check fails and neither related setting
			// has been saved yet; otherwise the version request is sent directly.
			if (!Tools.checkNetworkConnection(RalrebexStartActivity.this) && notifNoPic()) {
				wifiNetWorkState();
			}else{
				VersionListener verListener = new VersionListener(this, updateHandler);
				RalrebexService.getInstance(getApplicationContext()).getClientVersion(verListener);
			}
		}else{
    		login();
    	}
		
	}
	
	
	
	/**
	 * Created with no Looper argument while the activity is being built, so it is bound to the
	 * main thread and listener results are handled there.
	 */
	Handler updateHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			
			switch (msg.what){
			// Network errors (-3) and non-zero result codes (-2) from VersionListener do not stop
			// startup; both carry on to login.
			case -3:
			case -2:
				login();
				break;
				
			case -10:
				final ClientVerify clientVerify = (ClientVerify) msg.obj;
				
				String newVersion = clientVerify.getNewVersion();
				// newVersion "0" means no update; for "1", mustUpdate "0" offers an optional
				// update, while "1" starts Tools.updateClient without calling login. Any other
				// value of either field leads to no further step here.
				if ("0".equals(newVersion)) {
					login();
				} else if ("1".equals(newVersion)) {
					String mustUpdate = clientVerify.getMustUpdate();
					if ("0".equals(mustUpdate)) {
						AlertDialog.Builder mbuilder = new AlertDialog.Builder(RalrebexStartActivity.this);
						mbuilder.setTitle("更新信息");
						mbuilder.setMessage(clientVerify.getUpdateMessage());
						mbuilder.setPositiveButton("更新", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								// After the update is started, login still runs, so the launch
								// flow continues as it does after Cancel.
								Tools.updateClient(clientVerify.getUpdateURL(),RalrebexStartActivity.this);
								login();
							}
						});
						mbuilder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								login();
							}
						});
						mbuilder.show();
					} else if ("1".equals(mustUpdate)) {
						Tools.updateClient(clientVerify.getUpdateURL(),RalrebexStartActivity.this);
					}
				}
				break;
			}

			super.handleMessage(msg);
		}
	};
	
	/**
	 * 开启登录
	 */
	private void login() {
		SyncChannelListener listener = new SyncChannelListener(RalrebexStartActivity.this);
		Tools.syncChannel(RalrebexStartActivity.this, listener);
		//开启线程
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try{
					// The three-second wait runs off the main thread, so the start layout stays on
					// screen while the channel sync started above runs in parallel.
					Thread.sleep(3000);
				} catch (InterruptedException e) {
					finish();
				}
					Message msg = Message.obtain();
					String userType = Store.getPreference(RalrebexStartActivity.this, "UseLogin");
					// A null or empty UseLogin gives START_DEFAULT; any other value gives
					// START_LOGIN.
					if (userType == null || "".equals(userType)) {
						msg.what = START_DEFAULT;
						
					} else {
						msg.what = START_LOGIN;
					}
					startHandler.sendMessage(msg);
			}
		}).start();
	}
	

	/**
	 * Bound to the main thread like updateHandler, so the activity starts and finish calls below
	 * run on the UI thread even though login posts from a background thread.
	 */
	Handler startHandler = new Handler() {
		public void handleMessage(Message msg) {
			
			switch (msg.what){
			
				case -3:
					Tools.exceptionDeal(RalrebexStartActivity.this, (Exception) msg.obj);
					Intent it3 = new Intent (RalrebexStartActivity.this, RalrebexMainActivity.class);
		    		RalrebexStartActivity.this.startActivity(it3);
		    		RalrebexStartActivity.this.finish();
					break;
					
				case -2:
					Tools.getErrorByCode(RalrebexStartActivity.this, reCode);
					Intent intent = new Intent (RalrebexStartActivity.this, RalrebexMainActivity.class);
		    		RalrebexStartActivity.this.startActivity(intent);
		    		RalrebexStartActivity.this.finish();
					break;

				case START_DEFAULT:
				Intent it = new Intent (RalrebexStartActivity.this, RalrebexMainActivity.class);
	    		RalrebexStartActivity.this.startActivity(it);
	    		RalrebexStartActivity.this.finish();
					
					break;
				case START_LOGIN:
					String userID = Store.getPreference(RalrebexStartActivity.this, "UserID");
					// Only an exactly empty UserID falls back to START_DEFAULT; a non-empty or
					// null value re-posts code 4 to this same handler.
					if (!"".equals(userID)){
						this.sendEmptyMessage(4);
					} else {
						this.sendEmptyMessage(START_DEFAULT);
					}
					break;
					
				case -1:
					Intent it1 = null;
					// UseLogin "1" leads to MainPageActivity, while "3" or "4" leads to
					// RalrebexWeiboActivity; with any other value no activity is started but this
					// one still finishes.
					if (String.valueOf("1").equals(Store.getPreference(RalrebexStartActivity.this, "UseLogin"))){
						it1 = new Intent (RalrebexStartActivity.this, MainPageActivity.class);
					} else if (String.valueOf("3").equals(Store.getPreference(RalrebexStartActivity.this, "UseLogin"))||
							   String.valueOf("4").equals(Store.getPreference(RalrebexStartActivity.this, "UseLogin"))){
						it1 = new Intent (RalrebexStartActivity.this, RalrebexWeiboActivity.class);
					} 
					if (it1 != null){
						RalrebexStartActivity.this.startActivity(it1);
					}
					RalrebexStartActivity.this.finish();
					break;
					
				case 4:
					String is_selected_channel = Store.getPreference(RalrebexStartActivity.this, "is_selected_channel");
					// An empty or "0" is_selected_channel sends the user to RalrebexSubActivity
					// marked as coming from registration; a null value goes to the else branch.
					if (is_selected_channel != null && ("".equals(is_selected_channel) || "0".equals(is_selected_channel))) {
							Intent i = new Intent(RalrebexStartActivity.this,RalrebexSubActivity.class);
							Bundle bundle = new Bundle();
							bundle.putString("from", "regist");
							i.putExtras(bundle);
							RalrebexStartActivity.this.startActivity(i);
							RalrebexStartActivity.this.finish();
					}else{
							String result = Store.getPreference(RalrebexStartActivity.this, "is_read_new_required");
							// Only "1" in is_read_new_required skips the help screen;
							// RalrebexUserHelpActivity is opened with type set to true.
							if (result != null && "1".equals(result)) {
								Intent i = new Intent(RalrebexStartActivity.this, MainPageActivity.class);
								RalrebexStartActivity.this.startActivity(i);
							} else {
								Intent i = new Intent(RalrebexStartActivity.this, RalrebexUserHelpActivity.class);
								i.putExtra("type", true);
								RalrebexStartActivity.this.startActivity(new Intent(i));
							}
							RalrebexStartActivity.this.finish();
					}
					break;
			}
			super.handleMessage(msg);
		}
	};
	
    private void wifiNetWorkState() {
    	View view = LayoutInflater.from(this).inflate(R.layout.ralrebex_dialog_nopicnotif, null);
    	final CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkbox_nopic);
    	
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	builder.setView(view);
    	builder.setTitle(getResources().getString(R.string.remind));
    	builder.setMessage(getResources().getString(R.string.nopic_message));
    	// Both buttons send the same version request, so startup goes on whichever is chosen; a
    	// checked box saves user_setting_notif so notifNoPic returns false on later launches.
    	builder.setPositiveButton(getResources().getString(R.string.nopic_cancel), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				VersionListener verListener = new VersionListener(RalrebexStartActivity.this, updateHandler);
				RalrebexService.getInstance(getApplicationContext()).getClientVersion(verListener);
				
				if(checkBox.isChecked()){
					Store.setPreference(RalrebexStartActivity.this, "user_setting_notif", true);
				}
			}
		});
    	builder.setNegativeButton(getResources().getString(R.string.nopic_ok), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
				VersionListener verListener = new VersionListener(RalrebexStartActivity.this, updateHandler);
				RalrebexService.getInstance(getApplicationContext()).getClientVersion(verListener);
				
				if(checkBox.isChecked()){
					Store.setPreference(RalrebexStartActivity.this, "user_setting_notif", true);
				}
				// Only this button also saves user_setting_nopic.
				Store.setPreference(RalrebexStartActivity.this, "user_setting_nopic", true);
			}
		});
    
    	// Back cannot dismiss the dialog, since that would skip both buttons and leave the version
    	// request unsent.
    	builder.setCancelable(false);
    	builder.show();
	}
    
    private boolean notifNoPic(){
    	boolean notif = Store.getPreferenceBoolean(this, "user_setting_notif");
    	boolean isNopic = Store.getPreferenceBoolean(this, "user_setting_nopic");
    	
    	// Returns true only while neither preference has been saved; one saved preference is
    	// enough to stop the prompt.
    	if (!notif && !isNopic) {
			return true;
		} else {
			return false;
		}
    }
    
    private void deleteOldDB(){
    	String[] dbArray = databaseList();
    	for (String dbName : dbArray) {
			// Only a database named exactly KUYUNDATABASE.db is removed, and finding it also
			// clears all stored preferences; the loop stops after the first match.
			if("KUYUNDATABASE.db".equals(dbName)){
				deleteDatabase(dbName);
				Store.clearPreferences(this);
				break;
			}
		}
    }
    
    public class SyncChannelListener implements EventListener{
        
        private Context mContext;

        public SyncChannelListener(Context c) {
			mContext = c;
		}
        
        
		public void status() {
		}

		public void data(byte[] data, int len) {
		}

		public void error(int id, String description) {
		}

		/**
		 * On type 0 with result code "0", stores the current time in milliseconds as
		 * sys_channel_time and writes the classified channel list through Store.writeToFile; parse
		 * errors are ignored, and nothing is posted to any handler.
		 */
		public void onResult(int type, String data) {
			Message m = new Message();
			if (type == 0) {
				try {
					JsonUtils jsonUtils = new JsonUtils(data);
					String reCode = jsonUtils.getResultCode();
					if ("0".equals(reCode)) {
						long time = System.currentTimeMillis();
						Store.setPreference(mContext, "sys_channel_time", String.valueOf(time));
						ArrayList<HashMap<String, Object>> list = jsonUtils.getClassifyChannels();
						Store.writeToFile(mContext, "sys_ralrebex_channel.txt", list);
					}
				} catch (Exception e) {

				}

			} else {
				// 未知类型错误
				Console.e(TAG, "Network Error!");
				m.what = -3;
			}
		}
        
    }
    
    public class VersionListener implements EventListener{
		private Handler H;
		private Context mContext;

		public VersionListener(Context c, Handler h) {
			mContext = c;
			H = h;
		}

		public void status() {

		}

		public void data(byte[] data, int len) {

		}

		public void error(int id, String description) {

		}

		/**
		 * Always posts exactly one message to H: -10 with the parsed ClientVerify, -2 with the
		 * non-zero result code, -3 with the parse exception, or -3 with no object when type is not
		 * 0.
		 */
		public void onResult(int type, String data) {
			Message m = new Message();
			if (type == 0) {
				try {
					JsonUtils jsonUtils = new JsonUtils(data);
					String reCode = jsonUtils.getResultCode();
					if ("0".equals(reCode)) {
						m.what = -10;
						m.obj = jsonUtils.getClientVersion();
					} else {
						m.what = -2;
						m.obj = reCode;
					}
				} catch (Exception e) {
					m.obj = e;
					m.what = -3;
				}

			} else {
				// 未知类型错误
				Console.e(TAG, "Network Error!");
				m.what = -3;
			}
			H.sendMessage(m);
		}
	}
	
}
