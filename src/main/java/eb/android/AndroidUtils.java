/*
 * Provides static Android helpers: app exit and exit-to-login flows, external temp and app
 * directories, JPEG encoding, opening files by intent, network and orientation checks, StrictMode
 * setup, and chaining ProgressExecutors. Both exit flows run Login.logout inside a
 * ProgressExecutor and take the same finishing path whether logout succeeds or throws. The full
 * exit also clears the remembered password in the AppParam singleton before ending the process.
 */
package eb.android;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.StrictMode;
import android.view.inputmethod.InputMethodManager;

import eb.android.user.Login;
import eb.io.FileUtils;
import eb.io.IOUtils;
import eb.pub.ContentTypeMap;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

public class AndroidUtils {
	public static void exit() {
		exit(null);
	}

	/**
	 * Nothing happens unless the user confirms the dialog; only then does the dialog action start
	 * exit(ac).
	 */
	public static void confirmExit(Activity ac) {
		DialogUtils.showConfirmDialog(ac, "警告", "确实要退出系统吗?", new DialogAction() {
			public boolean action() {
				exit(ac);
				return true;
			}
		});
	}

	public static void exit(Activity ac) {
		ProgressExecutor<Void> exec = new ProgressExecutor<Void>(ac) {

			@Override
			public Void execute() throws Exception {
				Login.logout();
				return null;
			}

			@Override
			public void doResult(Void t) {
				exit();
			}

			@Override
			public void doException(Exception ex) {
				exit();
			}

			// This private exit() shadows the static AndroidUtils.exit(), so the unqualified calls
			// in doResult and doException resolve to this method.
			private void exit() {
				// This is the String overload, which stores an empty encrypted password value
				// (encode leaves "" unchanged). It does not change the remember-password flag.
				AppParam.getInstance().setRememberPassword("");
				// A failed save is only printed, so the process still finishes and exits.
				try {
					AppParam.getInstance().save();
				} catch (Exception e) {
					e.printStackTrace();
				}
				Context conent = getContext();
				if (conent != null) {
					((Activity) conent).finish();
				}
				// Ends the whole process after the activity finish, so nothing after this call
				// runs.
				System.exit(0);
			}
		};
		exec.start();
	}

	/**
	 * Whether logout succeeds or throws, this starts loginAc from finiAc and then finishes the
	 * executor's context activity.
	 */
	public static void exitToLogin(final Activity finiAc, final Class<?> loginAc) {
		ProgressExecutor<Void> exec = new ProgressExecutor<Void>(finiAc) {

			@Override
			public Void execute() throws Exception {
				Login.logout();
				return null;
			}

			@Override
			public void doResult(Void t) {
				exit(finiAc, loginAc);
			}

			@Override
			public void doException(Exception ex) {
				exit(finiAc, loginAc);
			}

			private void exit(final Activity finiAc, final Class<?> loginAc) {
				Intent intent = new Intent(finiAc, loginAc);
				finiAc.startActivity(intent);
				Context conent = getContext();
				if (conent != null) {
					((Activity) conent).finish();
				}
			}
		};
		exec.start();
	}

	/**
	 * Builds <external storage>/temp/eb, creating each level in turn. It returns null when
	 * external storage is not mounted.
	 */
	public static String getTempDir() {
		String state = Environment.getExternalStorageState();
		String tempDir;
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			String sd = Environment.getExternalStorageDirectory().toString();
			String dir = sd + File.separator + "temp";
			FileUtils.makeDir(dir);
			tempDir = dir + File.separator + "eb";
			FileUtils.makeDir(tempDir);
		} else {
			tempDir = null;
		}
		return tempDir;
	}

	/**
	 * A null temp directory propagates as null; otherwise the result is the temp directory plus
	 * appName, created if needed.
	 */
	public static String getAppDir(String appName) {
		String appDir = getTempDir();
		if (appDir != null) {
			appDir = appDir + File.separator + appName;
			FileUtils.makeDir(appDir);
		} else {
			appDir = null;
		}
		return appDir;
	}

	/**
	 * quality is passed straight to Bitmap.compress, which expects 0 to 100.
	 */
	public static byte[] toJpgByteArray(Bitmap img, int quality) throws Exception {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		img.compress(Bitmap.CompressFormat.JPEG, quality, bos);
		return bos.toByteArray();
	}

	/**
	 * Always writes JPEG data whatever the path's extension, and closes the stream in finally even
	 * if compress or flush throws.
	 */
	public static void toFile(Bitmap img, int quality, String path) throws Exception {
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(path);
			img.compress(Bitmap.CompressFormat.JPEG, quality, fos);
			fos.flush();
		} finally {
			IOUtils.closeOutputStream(fos);
		}
	}

	public static void openFile(Context context, String path) {
		openFile(context, path, null);
	}

	public static void openFile(Context context, String path, String contentType) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		String type = contentType;
		if (type == null) {
			type = ContentTypeMap.getContentType(path);
		}
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(Uri.parse("file://" + path), type);
		context.startActivity(intent);
	}

	public static int getAndroidSDKVersion() {
		return android.os.Build.VERSION.SDK_INT;
	}

	public static boolean isServiceRunning(Context context, String serviceClassName) {
		final ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

		// Integer.MAX_VALUE as the limit keeps the list from being cut short. The match is an
		// exact comparison on the fully qualified class name.
		final List<ActivityManager.RunningServiceInfo> services = activityManager.getRunningServices(Integer.MAX_VALUE);

		for (ActivityManager.RunningServiceInfo runningServiceInfo : services) {
			if (runningServiceInfo.service.getClassName().equals(serviceClassName)) {
				return true;
			}
		}
		return false;
	}

	@SuppressWarnings("deprecation")
	public static boolean isLandscape(Activity ac) { // 判断当前屏幕方向:横屏
		// Width must be strictly greater than height, so a square display counts as not landscape.
		return ac.getWindow().getWindowManager().getDefaultDisplay().getWidth() > ac.getWindow().getWindowManager().getDefaultDisplay().getHeight();
	}

	public static boolean isWifiNetwork(Context context) {
		boolean result = false;
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (manager != null) {
			NetworkInfo info = manager.getActiveNetworkInfo();
			// True only when an active network exists, is connected and is of Wi-Fi type.
			result = info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
		}
		return result;
	}

	public static boolean isNetworkConnect(Context context) {
		boolean result = false;
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (manager != null) {
			NetworkInfo info = manager.getActiveNetworkInfo();
			if (info != null && info.isConnected()) {
				result = true;
			}
		}
		return result;
	}

	public static void hideKeyboard(Activity ac) {
		InputMethodManager im = (InputMethodManager) ac.getSystemService(Context.INPUT_METHOD_SERVICE);
		// With no focused view there is no window token to use, so nothing is hidden.
		if (ac.getCurrentFocus() != null) {
			im.hideSoftInputFromWindow(ac.getCurrentFocus().getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	@SuppressLint("NewApi")
	public static void initNetworkOnMainThread(Context context) {
		// 让主线程可以访问网络和文件
		float release = Float.valueOf(android.os.Build.VERSION.RELEASE.substring(0, Math.min(3, android.os.Build.VERSION.RELEASE.length())).trim());
		if (release > 2.3) {
			// The thread policy only detects and logs, so main-thread disk and network access is
			// logged rather than blocked. The VM policy kills the process on a leaked SQLite
			// object.
			StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().detectDiskReads().detectDiskWrites().detectNetwork() // or detectAll() for all detectable problems
					.penaltyLog().build());
			StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().detectLeakedSqlLiteObjects().penaltyLog().penaltyDeath().build());
		}
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static void seqExecute(ProgressExecutor... pe) {
		if (pe != null && pe.length > 0) {
			if (pe.length == 1) {
				pe[0].start();
			} else {
				SeqExecutor<?, ?> se = null;
				for (int i = pe.length - 1; i >= 1; i--) {
					if (i == (pe.length - 1)) {
						se = new SeqExecutor(pe[i - 1], pe[i]);
					} else {
						se = new SeqExecutor(pe[i - 1], se);
					}
				}
				se.start();
			}
		}
	}
	
	/**
	   * 截屏
	   * @param path 路径
	   * @throws IOException 
	   */
	  public static void screencap(String path) throws IOException{ 
	    // Runtime.exec splits the command on whitespace, so a path containing spaces becomes
	    // several arguments. The call returns without waiting, so the file may not exist yet when
	    // this method returns.
	    String cmd = "screencap "+ path; 
	    Runtime.getRuntime().exec(cmd); 
	  }
	  
	  //获取当前APK的版本号
	  public static int getVersionCode(Context context) {
		  // Returned unchanged when the package lookup throws NameNotFoundException.
		  int versionCode =1;
		     String packname = context.getPackageName();
		      try {
		    	  versionCode = context.getPackageManager()
		             .getPackageInfo(packname, 0).versionCode;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			  return versionCode;
	  	}
}
