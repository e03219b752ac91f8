/*
 * Contract of two no-argument calls, show and hide.
 */
package com.dortavo.znpc.android.view.expandtabview;

public interface ViewBaseAction {
	public void show();

	public void hide();
}
