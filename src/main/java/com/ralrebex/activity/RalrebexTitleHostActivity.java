/*
 * Base for screens sharing the ralrebex_top_login title layout: onCreate sets the layout, binds
 * the title, back and OK controls, then calls the subclass's init and showStubView in that order.
 */
package com.ralrebex.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public abstract class RalrebexTitleHostActivity extends RalrebexBaseActivity
{

	TextView txtTitle;
	Button btnBack;
	Button btnOk;

	// 子页面去填充的部分，子类可继承使用
	View viewBelow;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
        setContentView(R.layout.ralrebex_top_login);
		// Binding first lets subclasses use txtTitle, btnBack and btnOk inside init.
		bindControl();
		init();
		showStubView();
	}

	private void bindControl()
	{
		txtTitle = (TextView) findViewById(R.id.txt_title);
		btnBack = (Button) findViewById(R.id.btnback);
		btnOk = (Button) findViewById(R.id.btnok);
	}

	protected abstract void init();

	protected abstract void showStubView();

}
