/*
 * Declares a single refresh callback for views that redraw themselves.
 */
package com.ralrebex.application;

public interface ViewRefreshInterface {

	public void refresh();
		
}
