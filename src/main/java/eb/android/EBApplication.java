/*
 * Application subclass that, on creation, publishes itself through the static app field, caches
 * the default display's pixel width, height and rotation, and points ClientLoginUser.curDir at the
 * app's directory. The cached values are read once in init and are not refreshed afterwards.
 */
package eb.android;

import android.app.Application;
import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import eb.client.ClientLoginUser;

public class EBApplication extends Application {
	private static final String TAG = "APP";
	public static EBApplication app = null;

	@Override
	public void onCreate() {
		init();
	}

	@Override
	public void onLowMemory() {
		Log.d(TAG, "onLowMemory");
		super.onLowMemory();
	}

	@Override
	public void onTerminate() {
		Log.d(TAG, "onTerminate");
		super.onTerminate();
	}

	private void init() {
		String myClass = String.valueOf(this.getClass());
		Log.d(TAG, "Applicaiton is init:" + myClass);
		// Assigned before the display queries, so other code can reach the instance through app
		// once onCreate has run.
		app = this;
		WindowManager mWindowManager = ((WindowManager) this.getSystemService(Context.WINDOW_SERVICE));
		Display mDisplay = mWindowManager.getDefaultDisplay();// 为获取屏幕宽、高
		DisplayMetrics mDisplayMetrics = new DisplayMetrics();
		mDisplay.getMetrics(mDisplayMetrics);
		rotation = mDisplay.getRotation();

		width = mDisplayMetrics.widthPixels;
		height = mDisplayMetrics.heightPixels;
		ClientLoginUser.curDir = AndroidUtils.getAppDir(getPackageName());
	}

	private int width;
	private int height;
	private int rotation;

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public int getRotaion() {
		return rotation;
	}

	/**
	 * True for any rotation other than 0, the display's natural orientation, as read at startup.
	 */
	public boolean isRotate() {
		return rotation != 0;
	}
}
