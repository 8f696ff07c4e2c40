/*
 * Shows the static privacy agreement layout and closes when the back icon is tapped.
 */
package com.ralrebex.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import com.ralrebex.activity.RalrebexBaseActivity;
import com.ralrebex.activity.R;

public class RalrebexSettingPrivacyagreementActivity extends RalrebexBaseActivity implements View.OnClickListener{
	
	ImageButton imgBack;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ralrebex_setting_privacyagreement);
		bindControl();
	}
	
	private void bindControl(){
		imgBack = (ImageButton)findViewById(R.id.ImageButton01);
		
		// The back icon is the only control this screen listens to.
		imgBack.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ImageButton01:
			finish();
			break;
		default:
			break;
		}
	}
	
}
