/*
 * Shows three privacy switches, each tied to a setting key ("13", "14" or "15"). On creation, the
 * boxes are set from the stored values through Tools.settingControlCheckBox. Tapping the button
 * beside a box flips the box and sends a value for that key over HTTP. No listener is attached to
 * the checkboxes, so only the button taps send changes.
 */
package com.ralrebex.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;

import com.ralrebex.activity.RalrebexBaseActivity;
import com.ralrebex.activity.R;
import com.ralrebex.tools.HttpHelper;
import com.ralrebex.tools.Store;
import com.ralrebex.tools.Tools;

public class RalrebexSettingPrivacyActivity extends RalrebexBaseActivity implements View.OnClickListener{
	
	ImageButton imgBack;
	Button btnMyMedal;
	Button btnMyCool;
	Button btnMyStatistics;
	CheckBox checkMyMedal;
	CheckBox checkMyCool;
	CheckBox checkMyStatistics;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ralrebex_setting_privacy);
		bindControl();
		
	}
	
	private void bindControl(){
		imgBack = (ImageButton)findViewById(R.id.ImageButton01);
		btnMyMedal = (Button)findViewById(R.id.button01);
		btnMyCool = (Button)findViewById(R.id.button02);
		btnMyStatistics = (Button)findViewById(R.id.button03);
		checkMyMedal = (CheckBox)findViewById(R.id.checkbox1);
		checkMyCool = (CheckBox)findViewById(R.id.checkbox2);
		checkMyStatistics = (CheckBox)findViewById(R.id.checkbox3);
		imgBack.setOnClickListener(this);
		btnMyMedal.setOnClickListener(this);
		btnMyCool.setOnClickListener(this);
		btnMyStatistics.setOnClickListener(this);
		initUI();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ImageButton01:
			finish();
			break;
		case R.id.button01:
			changeSetting(0);
			break;
		case R.id.button02:
			changeSetting(1);
			break;
		case R.id.button03:
			changeSetting(2);
			break;
		default:
			break;
		}
	}
	private void initUI(){
		// Stored values are strings parsed to int; a non-numeric value would throw
		// NumberFormatException here during onCreate.
		Tools.settingControlCheckBox(checkMyMedal, Integer.parseInt(Store.getUserSetting(RalrebexSettingPrivacyActivity.this, UserSetting.BROWSE_MEDAL)));
		Tools.settingControlCheckBox(checkMyCool, Integer.parseInt(Store.getUserSetting(RalrebexSettingPrivacyActivity.this, UserSetting.BROWSE_COOL)));
		Tools.settingControlCheckBox(checkMyStatistics, Integer.parseInt(Store.getUserSetting(RalrebexSettingPrivacyActivity.this, UserSetting.BROWSE_STATS)));
	}
	
	/**
	 * which is 0, 1 or 2 from onClick and selects both the box and its key; for example, 1 selects
	 * the second box and key "14".
	 */
	private void changeSetting(int which){
		CheckBox checkBox = null;
		String settingCode = "";
		switch (which) {
		case 0:
			checkBox = checkMyMedal;
			settingCode = UserSetting.BROWSE_MEDAL;
			break;
		case 1:
			checkBox = checkMyCool;
			settingCode = UserSetting.BROWSE_COOL;
			break;
		case 2:
			checkBox = checkMyStatistics;
			settingCode = UserSetting.BROWSE_STATS;
			break;
		default:
			break;
		}
		
		// The value sent comes from the state before the flip: a box that was checked sends 1, and
		// one that was unchecked sends 0.
		boolean isChecked = checkBox.isChecked();
		int code;
		if (isChecked) {
			code = 1;
		} else {
			code = 0;
		}
		checkBox.setChecked(!isChecked);
		// Only the network call is made here and nothing is written to Store, so initUI reads
		// whatever Store already holds.
		HttpHelper.setUserSetting(this, settingCode, code);
	}
	
}
