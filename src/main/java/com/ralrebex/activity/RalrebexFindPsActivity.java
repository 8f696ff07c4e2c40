/*
 * Menu screen for password recovery. Back finishes it, and the two buttons open the email-based or
 * phone-based recovery screen on top of it.
 */
package com.ralrebex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

public class RalrebexFindPsActivity extends RalrebexBaseActivity implements View.OnClickListener {

	private Button btnOk;
	private ImageButton btnBack;
	private Button btnToEmail;
	private Button btnToPhone;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ralrebex_findps);
		init();
	}
	
	private void init(){
		btnOk = (Button)findViewById(R.id.btnok);
		// The layout's OK button is hidden because this screen offers only choices, with nothing
		// to confirm.
		btnOk.setVisibility(View.GONE);
		btnBack = (ImageButton)findViewById(R.id.btnback);
		btnToEmail = (Button)findViewById(R.id.Button01);
		btnToPhone = (Button)findViewById(R.id.Button02);
		
		btnBack.setOnClickListener(this);
		btnToEmail.setOnClickListener(this);
		btnToPhone.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btnback:
			finish();
			break;
		case R.id.Button01:
			Intent it = new Intent(RalrebexFindPsActivity.this, RalrebexFindPsEmailActivity.class);
			startActivity(it);
			break;
		case R.id.Button02:
			Intent itt = new Intent(RalrebexFindPsActivity.this, RalrebexFindPsPhoneActivity.class);
			startActivity(itt);
			break;
		}
	}

}
