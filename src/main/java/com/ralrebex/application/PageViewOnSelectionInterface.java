/*
 * Contract a page view implements so its host can initialise it and get its root View.
 */
package com.ralrebex.application;

import android.view.View;

public interface PageViewOnSelectionInterface {
	public void initUI();
	public void initComm();
	public boolean getFlag();
	public View getView();
}
