/*
 * Shows toasts and alert dialogs from any thread on Android. Every public method funnels into
 * showToast or show. When the context is null these log instead. Off the main thread they re-post
 * the same call to the main looper and return at once, and show returns null in that case. show
 * builds an AlertDialog, then takes over the buttons' click handling so that a DialogAction
 * returning false keeps the dialog open.
 */
package eb.android;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

/**
 * 提示信息与对话框. 在非主线程调用时转到主线程显示, 此时返回 null
 */
public class DialogUtils {

	private static final String TAG = "DialogUtils";
	private static final String TITLE = "提示";
	private static final String OK = "确定";
	private static final String CANCEL = "取消";

	public static void showShortToast(Context context, String msg) {
		showToast(context, msg, Toast.LENGTH_SHORT);
	}

	public static void showLongToast(Context context, String msg) {
		showToast(context, msg, Toast.LENGTH_LONG);
	}

	private static void showToast(final Context context, final String msg, final int duration) {
		// With no context there is nothing to show on, so the text goes to the log. String.valueOf
		// turns a null msg into the text null.
		if (context == null) {
			Log.i(TAG, String.valueOf(msg));
			return;
		}
		if (!isMainThread()) {
			// The Runnable repeats this call on the main thread, where the check passes. By then
			// the original caller has already returned.
			post(new Runnable() {
				public void run() {
					showToast(context, msg, duration);
				}
			});
			return;
		}
		Toast.makeText(context, msg, duration).show();
	}

	public static Dialog showMessageDialog(Context context, String msg) {
		return showMessageDialog(context, TITLE, msg, null);
	}

	/**
	 * 显示信息及异常的信息
	 */
	public static Dialog showMessageDialog(Context context, String msg, Throwable e) {
		// The dialog text is msg alone when e is null and the exception text alone when msg is
		// null. Otherwise it is both joined by a colon and a newline, e.g. msg Save failed with
		// message timeout gives Save failed, a colon, a line break and timeout.
		Log.d(TAG, msg, e);
		String text = msg;
		if (e != null) {
			// An exception with no message falls back to toString, which gives at least the class
			// name.
			String em = e.getMessage() != null ? e.getMessage() : e.toString();
			text = msg == null ? em : msg + ":\n" + em;
		}
		return showMessageDialog(context, TITLE, text, null);
	}

	/**
	 * 显示异常的信息
	 */
	public static Dialog showMessageDialog(Context context, Throwable e) {
		// A null msg leaves only the exception text in the dialog.
		return showMessageDialog(context, null, e);
	}

	/**
	 * 信息对话框, 按确定时执行 action(返回 false 时不关闭)
	 */
	public static Dialog showMessageDialog(Context context, String title, String msg, DialogAction action) {
		// hasCancel false gives only the OK button.
		return show(context, title, msg, null, action, null, false);
	}

	public static Dialog showConfirmDialog(Context context, String title, String msg, DialogAction okAction) {
		return show(context, title, msg, null, okAction, null, true);
	}

	public static Dialog showConfirmDialog(Context context, String title, String msg, DialogAction okAction,
			DialogAction cancelAction) {
		return show(context, title, msg, null, okAction, cancelAction, true);
	}

	/**
	 * 以 view 为内容的对话框, 带确定和取消按钮
	 */
	public static Dialog showDialog(Context context, String title, View view, DialogAction okAction) {
		return show(context, title, null, view, okAction, null, true);
	}

	private static Dialog show(final Context context, final String title, final String msg, final View view,
			final DialogAction okAction, final DialogAction cancelAction, final boolean hasCancel) {
		// Returns null rather than a dialog here, so callers must allow for null.
		if (context == null) {
			Log.i(TAG, title + ":" + msg);
			return null;
		}
		if (!isMainThread()) {
			post(new Runnable() {
				public void run() {
					show(context, title, msg, view, okAction, cancelAction, hasCancel);
				}
			});
			// The dialog built later on the main thread is never handed back to this caller.
			return null;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		if (title != null) {
			builder.setTitle(title);
		}
		if (msg != null) {
			builder.setMessage(msg);
		}
		if (view != null) {
			builder.setView(view);
		}
		// A null listener still makes the button appear. bind replaces its click handling once the
		// dialog is shown.
		builder.setPositiveButton(OK, null);
		if (hasCancel) {
			builder.setNegativeButton(CANCEL, null);
		}
		// The back key and outside taps close the dialog without running any action. This is
		// allowed only when there is no cancel button or no cancelAction to skip. For example,
		// showConfirmDialog with a cancelAction cannot be cancelled this way, while showDialog
		// can.
		builder.setCancelable(!hasCancel || cancelAction == null);
		final AlertDialog dlg = builder.create();
		try {
			// The buttons exist only after show, so the getButton calls below must come after this
			// step.
			dlg.show();
		} catch (Exception e) {
			// 界面已关闭等情况下无法显示
			Log.d(TAG, "无法显示对话框:" + msg, e);
			// The dialog comes back unshown, with no handlers bound.
			return dlg;
		}
		// 按钮动作返回 false 时保持对话框打开, 所以自己处理按钮的点击
		bind(dlg, dlg.getButton(DialogInterface.BUTTON_POSITIVE), okAction);
		if (hasCancel) {
			bind(dlg, dlg.getButton(DialogInterface.BUTTON_NEGATIVE), cancelAction);
		}
		return dlg;
	}

	private static void bind(final Dialog dlg, Button bt, final DialogAction action) {
		// getButton may give null, and then no handler is bound.
		if (bt == null) {
			return;
		}
		bt.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// A null action just closes the dialog. Otherwise the action runs first, and its
				// result decides whether to dismiss.
				if (action == null || action.action()) {
					dlg.dismiss();
				}
			}
		});
	}

	private static boolean isMainThread() {
		// A thread with no looper gets null here and so counts as off the main thread.
		return Looper.myLooper() == Looper.getMainLooper();
	}

	private static void post(Runnable r) {
		// Builds a new Handler on the main looper each time. The Runnable runs later on the main
		// thread, in queue order.
		new Handler(Looper.getMainLooper()).post(r);
	}
}
