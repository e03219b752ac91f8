/*
 * Runs a subclass's execute() either on a shared thread pool or inline, then reports the outcome
 * on the main thread. start() may show a progress dialog first, run() packs the outcome into a
 * two-slot {result, exception} array, and finish() dismisses the dialog and calls doResult or
 * doException. While execute() runs, sendProcessMessage posts intermediate data to
 * doProcessMessage on the main looper. The dialog is built lazily and kept, so repeated start()
 * calls reuse it.
 */
package eb.android;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 后台执行: execute() 在工作线程中运行(访问服务器等), 完成后 doResult 或 doException 在主线程运行.
 * 可显示进度对话框; 同一对象可多次 start().
 */
public abstract class ProgressExecutor<T> {

	private static final String TAG = "ProgressExecutor";
	/**
	 * Shared by every instance; a cached pool makes threads on demand and reuses idle ones, so
	 * concurrent start() calls do not wait on each other.
	 */
	private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

	private final Context context;
	private final boolean showProgressDialog;
	private Dialog progressDialog;

	public ProgressExecutor(Context context) {
		this(context, true);
	}

	/**
	 * @param showProgressDialog 执行时是否显示进度对话框
	 */
	public ProgressExecutor(Context context, boolean showProgressDialog) {
		this.context = context;
		this.showProgressDialog = showProgressDialog;
	}

	/**
	 * 后台执行的操作
	 */
	public abstract T execute() throws Exception;

	/**
	 * 执行成功后在主线程处理结果
	 */
	public void doResult(T t) {
	}

	/**
	 * 执行失败后在主线程处理异常, 默认显示异常信息
	 */
	public void doException(Exception ex) {
		Log.d(TAG, "执行失败", ex);
		// getMessage() can be null (a bare NullPointerException, for one), so toString() supplies
		// at least the class name.
		String msg = ex.getMessage() != null ? ex.getMessage() : ex.toString();
		DialogUtils.showMessageDialog(context, msg);
	}

	/**
	 * 在 execute 中调用, 把进度等信息转到主线程的 doProcessMessage
	 */
	public void sendProcessMessage(final String name, final Object obj) {
		// Posting to the main looper means doProcessMessage runs on the UI thread whatever thread
		// calls this, in the order the calls were made.
		mainHandler().post(new Runnable() {
			public void run() {
				doProcessMessage(name, obj);
			}
		});
	}

	/**
	 * 在主线程处理 sendProcessMessage 发来的信息
	 */
	protected void doProcessMessage(String name, Object obj) {
	}

	private static Handler mainHandler() {
		// A fresh Handler each time, but all of them share the main looper's single queue, so
		// posting order is kept.
		return new Handler(Looper.getMainLooper());
	}

	public Context getContext() {
		return context;
	}

	public boolean isShowProgressDialog() {
		return showProgressDialog;
	}

	/**
	 * 是否在工作线程中执行; false 时在调用 start 的线程中直接执行
	 */
	public boolean isAsync() {
		return true;
	}

	public Dialog getProgressDialog() {
		if (progressDialog == null) {
			ProgressDialog pd = new ProgressDialog(context);
			pd.setMessage("正在处理,请稍候...");
			pd.setIndeterminate(true);
			// Not cancelable, so the user cannot close it while work runs; finish() is what
			// dismisses it.
			pd.setCancelable(false);
			progressDialog = pd;
		}
		return progressDialog;
	}

	public void start() {
		if (!isAsync()) {
			// Synchronous path: no dialog, and the result is handled at once on the calling
			// thread.
			finish(run(), null);
			return;
		}
		// Shown on the caller's thread before the work is queued; null when showDialog declines,
		// and finish() then skips dismissal.
		final Dialog dlg = showDialog();
		EXECUTOR.execute(new Runnable() {
			public void run() {
				final Object[] r = ProgressExecutor.this.run();
				// The outcome is computed on the worker thread and only handed to finish() through
				// the main looper, so the callbacks can touch views.
				mainHandler().post(new Runnable() {
					public void run() {
						finish(r, dlg);
					}
				});
			}
		});
	}

	/**
	 * @return {结果, 异常}
	 */
	private Object[] run() {
		try {
			return new Object[] { execute(), null };
		} catch (Exception e) {
			return new Object[] { null, e };
		} catch (Throwable e) {
			// Errors and other non-Exception throwables are wrapped, with the original as cause,
			// so doException still receives them.
			return new Object[] { null, new Exception(e.getMessage() != null ? e.getMessage() : e.toString(), e) };
		}
	}

	@SuppressWarnings("unchecked")
	private void finish(Object[] r, Dialog dlg) {
		if (dlg != null) {
			// A dismiss failure, for example on a window that is already gone, is only logged so
			// the result is still delivered.
			try {
				dlg.dismiss();
			} catch (Exception e) {
				Log.d(TAG, "关闭进度对话框失败", e);
			}
		}
		// A failure is recognised only by a non-null second slot; execute() returning null with no
		// exception reaches doResult(null).
		if (r[1] != null) {
			doException((Exception) r[1]);
		} else {
			doResult((T) r[0]);
		}
	}

	private Dialog showDialog() {
		// A dialog needs all three: the flag set, an Activity context, and the current thread
		// being the main thread.
		if (!isShowProgressDialog() || !(context instanceof Activity)
				|| Looper.myLooper() != Looper.getMainLooper()) {
			return null;
		}
		Activity ac = (Activity) context;
		if (ac.isFinishing()) {
			return null;
		}
		try {
			Dialog dlg = getProgressDialog();
			dlg.show();
			return dlg;
		} catch (Exception e) {
			Log.d(TAG, "无法显示进度对话框", e);
			return null;
		}
	}
}
