/*
 * Serves as a Callback base whose failure handling logs the throwable at debug level and then
 * shows its message in a dialog on the stored context. Subclasses supply success handling and can
 * override showMessage to change how the failure is displayed.
 */
package eb.android;

import android.content.Context;
import android.util.Log;

import eb.pub.Callback;

public abstract class DefaultCallback<T> implements Callback<T> {
	private static final String TAG = "callback";

	private Context context;

	public DefaultCallback(Context context) {
		this.context = context;
	}

	public void onFailure(Throwable caught) {
		String msg = "操作失败:\n" + caught.getMessage();
		Log.d(TAG, msg, caught);
		showMessage(caught);
	}

	protected void showMessage(Throwable caught) {
		String msg = "操作失败:\n" + caught.getMessage();
		DialogUtils.showMessageDialog(context, msg);
	}

	public Context getContext() {
		return context;
	}
}
