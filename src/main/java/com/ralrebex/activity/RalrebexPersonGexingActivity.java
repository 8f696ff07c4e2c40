/*
 * Edits a short text and hands it back to the calling activity. The current text arrives in the
 * "text" extra, fills the box with the cursor at its end, and input is capped at MAX_INPUT
 * characters. A counter shows how many characters are left, and both the OK button and the back
 * key return the edited text with RESULT_GEXING and close.
 */
package com.ralrebex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

public class RalrebexPersonGexingActivity extends RalrebexBaseActivity {
	EditText etxt_gexing;
	TextView txtCount;
	ImageButton btnOk;
	/**
	 * For example, an existing text of 12 characters shows 38 remaining.
	 */
	private static final int MAX_INPUT = 50;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ralrebex_person_gexing);
		etxt_gexing = (EditText) findViewById(R.id.EditText01);
		btnOk = (ImageButton) findViewById(R.id.ImageView01);
		txtCount = (TextView) findViewById(R.id.TextView01);
		Intent it = getIntent();
		// Without an Intent the screen finishes; with an Intent but no extras nothing is set up.
		if (it != null) {
			Bundle bundle = it.getExtras();
			if (bundle != null) {
				etxt_gexing.requestFocus();
				etxt_gexing.setText(bundle.getString("text"));
				etxt_gexing.setSelection(bundle.getString("text").length());
				btnOk.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						String txt = etxt_gexing.getText().toString();
						// Text longer than 120 characters is cut to its first 100 before it is
						// returned.
						if(txt.length()>120)
						{
							txt = txt.substring(0, 100);
						}
						Intent intent = new Intent();
						intent.putExtra("text", txt);
						setResult(RalrebexPersonActivity.RESULT_GEXING, intent);
						finish();
					}
				});
				txtCount.setText(MAX_INPUT-bundle.getString("text").length()+"字");
				// The LengthFilter rejects input beyond MAX_INPUT, so the counter never goes below
				// zero.
				etxt_gexing.setFilters(new InputFilter[]{new InputFilter.LengthFilter(MAX_INPUT)});
				etxt_gexing.addTextChangedListener(new TextWatcher() {
					
					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
						if(etxt_gexing.getText().length()<=MAX_INPUT){
							// count is the number of characters just inserted; a single change
							// inserting MAX_INPUT characters shows 0, and otherwise the counter is
							// MAX_INPUT minus the current length.
							if(count == MAX_INPUT){
								txtCount.setText("0"+"字");
							}
							else{
								txtCount.setText(MAX_INPUT-etxt_gexing.getText().length()+"字");
							}
						}
							
					}
					
					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					};
					@Override
					public void afterTextChanged(Editable s) {

					}
				});
			}
		}else {
			finish();
		}
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean consumed = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			String txt = etxt_gexing.getText().toString();
			if(txt.length()>120)
			{
				txt = txt.substring(0, 100);
			}
			Intent intent = new Intent();
			intent.putExtra("text", txt);
			// The result is set before finish so the caller receives the edited text even when the
			// user leaves with back.
			setResult(RalrebexPersonActivity.RESULT_GEXING, intent);
			finish();
			consumed = false;
		} else {
			consumed = super.onKeyDown(keyCode, event);
		}
		return consumed;
	}

}
