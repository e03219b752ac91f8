/*
 * Shows a one-time guide overlay on a screen, keyed by a flag in a caller-chosen preference file.
 * On the first call, it adds a full-size image and a positioned wrap-content image to the
 * FrameLayout holding the given view. Tapping the full-size image removes both and stores the flag
 * as false, so later calls with the same preference name show nothing.
 */
package com.dortavo.znpc.android.login;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;

public class HintTools {

	public static final String FIRSTLOGIN_KEY = "hint_firstLogin";

	/**
	 * Each distinct preferenceName keeps its own flag, so separate screens get separate one-time
	 * hints; img1X and img1Y set the small image's position in pixels through setX and setY.
	 */
	@SuppressLint("NewApi")
	public static void setGuidImage(final Activity act, int viewID,final int img1,final int img2,String preferenceName,float img1X,float img1Y) {
		// 读取配置文件
		SharedPreferences preferences = act.getSharedPreferences(preferenceName,
				Activity.MODE_PRIVATE);
		final SharedPreferences.Editor editor = preferences.edit();
		if (!preferences.contains(FIRSTLOGIN_KEY)) {
			editor.putBoolean(FIRSTLOGIN_KEY, true);
			editor.commit();
		}
		if (preferences.getBoolean(FIRSTLOGIN_KEY, true)) {				//首次登陆显示引导图片
			// The decor view must contain viewID, or the getParent call throws a
			// NullPointerException.
			View parentView = act.getWindow().getDecorView().findViewById(viewID);
			ViewParent parent = parentView.getParent();
			// Only a FrameLayout parent gets the overlay; otherwise nothing is added and the flag
			// stays true, so the hint is tried again on the next call.
			if (parent instanceof FrameLayout) {
				final FrameLayout frameLayout = (FrameLayout) parent;
				final ImageView guideImage = new ImageView(act.getApplication());
				FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
				guideImage.setX(img1X);
				guideImage.setY(img1Y);
				guideImage.setLayoutParams(layoutParams);
				guideImage.setScaleType(ImageView.ScaleType.FIT_XY);
				guideImage.setImageResource(img1);
				final ImageView guideImage1 = new ImageView(
						act.getApplication());
				FrameLayout.LayoutParams layoutParams1 = new FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);
				guideImage1.setLayoutParams(layoutParams1);
				guideImage1.setScaleType(ImageView.ScaleType.FIT_XY);
				guideImage1.setImageResource(img2);
				guideImage1.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						frameLayout.removeView(guideImage);
						frameLayout.removeView(guideImage1);
						// The flag is written only on dismissal, so leaving the screen without
						// tapping shows the hint again next time.
						editor.putBoolean(FIRSTLOGIN_KEY, false);
						editor.commit();
					}
				});
				// Added in this order so the positioned image is drawn above the full-size
				// backdrop, since later FrameLayout children draw on top.
				frameLayout.addView(guideImage1);
				frameLayout.addView(guideImage);
			}
		}
	}
}
