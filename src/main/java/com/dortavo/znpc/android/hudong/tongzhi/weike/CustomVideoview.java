/*
 * VideoView subclass that also implements SurfaceHolder.Callback and passes each of its three
 * constructors straight to the superclass. Each surface callback only logs a numbered marker under
 * the tag TEXT: 1 for changed, 2 for created and 3 for destroyed.
 */
package com.dortavo.znpc.android.hudong.tongzhi.weike;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.widget.VideoView;

public class CustomVideoview extends VideoView implements
		SurfaceHolder.Callback {

	public CustomVideoview(Context context) {
		super(context);
	}

	public CustomVideoview(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomVideoview(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void surfaceChanged(SurfaceHolder arg0, int arg1, int arg2, int arg3) {
		Log.i("TEXT","1-->");
	}

	@Override
	public void surfaceCreated(SurfaceHolder arg0) {
		Log.i("TEXT","2-->");
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder arg0) {
		Log.i("TEXT","3-->");
	}

}
