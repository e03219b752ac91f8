/*
 * Plain LinearLayout subclass built from a Context. It adds no layout or behavior of its own.
 */
package com.dortavo.znpc.android.main;

import android.content.Context;
import android.widget.LinearLayout;

public class PushMessageView extends LinearLayout {
	public PushMessageView(Context context) {
		super(context);
		myInit();
	}

	private void myInit() {
		
	}
	
	
}
