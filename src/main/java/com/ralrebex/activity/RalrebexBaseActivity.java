/*
 * Base activity that subclasses extend to share start-up, resume and back-key handling. onCreate
 * reads an integer source flag from the launching intent. onResume makes sure the shared
 * CommondVar.user exists and reapplies any stored screen brightness. The back key goes through
 * fromSource, which uses that flag and the "isstart" preference to choose between finishing and
 * opening the start screen.
 */
package com.ralrebex.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.ralrebex.object.User;
import com.ralrebex.sql.DbTools;
import com.ralrebex.tools.CommondVar;
import com.ralrebex.tools.Console;
import com.ralrebex.tools.LogRecord;
import com.ralrebex.tools.Store;
import com.ralrebex.tools.Tools;

/**
 * 基类，用于处理公共方法
 *
 */

public class RalrebexBaseActivity extends Activity {
	public static final String FROM_FLAG = "from_flag_";
	
	/**
	 * Read from the FROM_FLAG intent extra and defaults to 0; fromSource finishes on 0 and opens
	 * the start activity on 1.
	 */
	protected int from_flag = 0;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		from_flag = getIntent().getIntExtra(FROM_FLAG, 0);
	}
	
	@Override
	protected void onPause() {
		LogRecord.getInstance(this).onPauseState(this);
		super.onPause();
	}
	
	protected void onResume() {
		// 用户为空时，有保存的用户ID则读取刷脸用户，否则新建用户
		if (CommondVar.user == null) {
			String userId = Store.getPreference(this, "UserID");
			// With a saved user ID, the face-login user is loaded from the database. If the load
			// throws or returns null, CommondVar.user stays null and this check runs again on the
			// next resume.
			if (!"".equals(userId)) {
				User user = null;
				try {
					user = DbTools.getFaceUser(this);
				} catch (Exception e) {
					Console.printStackTrace(e);
				}
				if (user != null) {
					CommondVar.user = user;
				}
			} else {
				CommondVar.user = new User();
			}
		}
		// 改变屏幕亮色
		String light = Store.getPreference(this, "user_setting_screen_light");
		if (!"".equals(light)) {
			Tools.setScreenBrightness(this, Integer.parseInt(light));
		}
		super.onResume();
	}

	/**
	 * 根据来源处理返回键
	 */
	protected void fromSource() {
		if ("0".equals(Store.getPreference(this, "isstart"))) {
			switch (from_flag) {
			case 0:
				finish();
				break;
			case 1:
				Intent it = new Intent(RalrebexBaseActivity.this,
						RalrebexStartActivity.class);
				startActivity(it);
				break;

			default:
				break;
			}
		}else {
			finish();
		}
	}

	/**
	 * 重写返回键方法
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			fromSource();
			// Returning false without calling super keeps the default back handling from also
			// running.
			return false;
		} else if(keyCode == KeyEvent.KEYCODE_HOME){
			LogRecord.getInstance(this).setLogData(this, LogRecord.KYLogADActionTypeApplicationEnterBackground, "", "", "");
		}
		return super.onKeyDown(keyCode, event);
	}
}
