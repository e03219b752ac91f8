/*
 * Downloads a URL to a local file in the background and then opens it, showing a horizontal
 * progress dialog meanwhile. The FileDownloadProcess asks this executor for its monitor, and
 * getMonitor and getProgressDialog lazily create the same DownloadDialog, so the dialog on screen
 * is also the one receiving byte counts. A token set with setToken before start turns the URL into
 * an SSO URL when execute runs.
 */
package eb.android;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import eb.http.DownloadProcess;
import eb.http.DownloadProcessMonitor;
import eb.http.FileDownloadProcess;
import eb.http.HttpClientManager;
import eb.pub.Utils;

public class DownloadExecutor extends ProgressExecutor<Void> {
	/**
	 * Progress dialog that doubles as the download monitor: the total length becomes its maximum
	 * and each processed length its progress, so the bar counts bytes rather than percent; the
	 * finish event dismisses it.
	 */
	public static class DownloadDialog extends ProgressDialog implements DownloadProcessMonitor{

		public DownloadDialog(Context context,String title) {
			super(context);
			if(title==null)title="正在下载，请稍候...";
			setTitle(title);
			setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			setIndeterminate(false);
		}
		public DownloadDialog(Context context) {
			this(context,null);
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			init();
		}
		
		@SuppressLint("NewApi")
		private void init(){
			// Not cancellable by back key or outside touch; fireFinish is what dismisses it.
			setCancelable(false);
			setCanceledOnTouchOutside(false);
			setMax(100);
			setProgress(0);
			Window window = getWindow();// 让ProgressDialog背景颜色变暗到没有
			WindowManager.LayoutParams opt = window.getAttributes();
			opt.alpha = 1f;
			opt.dimAmount = 0.0f;
			window.setAttributes(opt);
			if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB){
				// Hides the numeric count text; API levels before Honeycomb have no setter for it.
				setProgressNumberFormat(null);
			}
		}
		@Override
		public void fireTotalLen(long len) {
			setMax((int)len);
		}

		@Override
		public void fireProcessLen(long processLen) {
			setProgress((int)processLen);
		}

		@Override
		public void fireFinish(long len) {
			dismiss();
		}
	}
	private String url;
	private String token;
	private String path;
	private DownloadProcess process;
	
	private DownloadDialog dialog;

	public DownloadExecutor(Context context,String url,String path) {
		super(context);
		this.url=url;
		this.path=path;
		process=new FileDownloadProcess(path){
			@Override
			public DownloadProcessMonitor getMonitor() {
				return DownloadExecutor.this.getMonitor();
			}
		};
	}
	
	public void setToken(String token){
		this.token=token;
	}

	@Override
	public Void execute() throws Exception {
		String url0=url;
		if(token!=null){
			url0=Utils.genSsoUrl(url0, token);
		}
		HttpClientManager.getInstance().getHttpClient().downloadFile(url0, process);
		return null;
	}

	@Override
	public void doResult(Void t) {
		AndroidUtils.openFile(getContext(), path);
	}
	
	/**
	 * Goes through getProgressDialog, which creates the dialog if needed, so the title can be set
	 * before start.
	 */
	public void setDialogTitle(String title){
		Dialog dlg=getProgressDialog();
		dlg.setTitle(title);
	}
	
	@Override
	public Dialog getProgressDialog() {
		if(dialog==null){
			dialog=new DownloadDialog(getContext());
		}
		return dialog;
	}
	
	protected DownloadProcessMonitor getMonitor(){
		if(dialog==null){
			dialog=new DownloadDialog(getContext());
		}
		return dialog;
	}

}
