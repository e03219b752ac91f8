/*
 * Downloads message objects on a background ProgressExecutor and reports to every registered
 * Handler. download first checks the object's local record and reports success at once if the
 * downloaded file still exists. Otherwise it hands IMManager a StreamMonitor, which sends progress
 * messages, and the done callback, which sends success or failure. notifyHandlers skips
 * MyBaseHandler instances bound to a different friend or group id, and gives each handler its own
 * copy of the payload map.
 */
package com.dortavo.znpc.android.hudong.huihua;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.dortavo.jsxx.imc.android.IMManager;
import com.dortavo.jsxx.imc.service.MessageObject;
import com.dortavo.jsxx.imc.service.MessageObjectFile;

import eb.android.ProgressExecutor;
import eb.io.StreamMonitor;
import eb.pub.Callback;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 聊天文件的下载管理, 保存在应用(ZnpcApplication)中, 各聊天界面共用. 下载的进度通过登记的
 * Handler 通知界面: what 为 3 进度(arg1 已下载, arg2 总长), 2 下载成功, -2 下载失败;
 * obj 为 HashMap{position, flagStart, objid, filePath}.
 */
public class DownloadManager {

	public static final int DOWNLOAD_FAIL = -2;
	public static final int DOWNLOAD_SUCCESS = 2;
	public static final int DOWNLOAD_PROGRESS = 3;

	private final Context context;
	/**
	 * A copy-on-write list lets handlers be added while another thread is iterating it in
	 * notifyHandlers.
	 */
	private final List<Handler> handlers = new CopyOnWriteArrayList<Handler>();

	public DownloadManager(Context context) {
		// Only the application context is kept, so the shared manager holds no reference to an
		// activity.
		this.context = context.getApplicationContext();
	}

	/**
	 * 登记接收下载进度的 Handler
	 */
	public void addDownloadHandler(Handler handler) {
		handlers.add(handler);
	}

	/**
	 * 下载一个消息对象, 进度发给登记的 Handler
	 * 
	 * @param id
	 *            下载所属的好友或群
	 * @param position
	 *            消息在聊天列表中的位置
	 * @param callback
	 *            下载完成(本地路径)或失败时的回调, 可为 null
	 */
	public void download(final String id, final String objid, final int len, final int position,
			final Callback<String> callback) {
		final Callback<String> done = new Callback<String>() {
			@Override
			public void onSuccess(String filePath) {
				// The success payload carries the file path in addition to position, state text
				// and object id.
				HashMap<String, Object> map = callbackObjs(position, "已下载", objid);
				map.put("filePath", filePath);
				notifyHandlers(id, DOWNLOAD_SUCCESS, 0, 0, map);
				if (callback != null) {
					callback.onSuccess(filePath);
				}
			}

			@Override
			public void onFailure(Throwable caught) {
				notifyHandlers(id, DOWNLOAD_FAIL, 0, 0, callbackObjs(position, "下载失败", objid));
				if (callback != null) {
					callback.onFailure(caught);
				}
			}
		};
		final StreamMonitor monitor = new StreamMonitor() {
			@Override
			public void fireStreamStart(String fileName) {
				// The start message reports 0 of len bytes.
				notifyHandlers(id, DOWNLOAD_PROGRESS, 0, len, callbackObjs(position, "下载中", objid));
			}

			@Override
			public void fireStreamProcess(String fileName, long length, long totalLength) {
				// The byte counts are narrowed to int to fit arg1 and arg2.
				notifyHandlers(id, DOWNLOAD_PROGRESS, (int) length, (int) totalLength,
						callbackObjs(position, "下载中", objid));
			}

			@Override
			public void fireStreamFinish(String fileName, long totalLength) {
			}
		};
		ProgressExecutor<String> pe = new ProgressExecutor<String>(null) {
			@Override
			public String execute() throws Exception {
				MessageObject mo = MessageObjectFile.read(objid);
				// A file is reused only if the record says it was downloaded and the file still
				// exists; otherwise it is fetched again.
				if (mo != null && mo.isDownload() && new File(mo.getLocalPath()).exists()) {
					return mo.getLocalPath();
				}
				IMManager.processDownloadMessage(objid, len, done, monitor);
				// Null means the download was handed to IMManager, whose done callback reports the
				// result, so doResult does nothing.
				return null;
			}

			@Override
			public void doResult(String downloaded) {
				// 已下载过的文件
				if (downloaded != null) {
					done.onSuccess(downloaded);
				}
			}

			@Override
			public void doException(Exception ex) {
				// Errors from reading the record or from starting the download go through the same
				// done failure path as download errors.
				done.onFailure(ex);
			}
		};
		pe.start();
	}

	private static HashMap<String, Object> callbackObjs(int position, String flagStart, String objid) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("position", position);
		map.put("flagStart", flagStart);
		map.put("objid", objid);
		return map;
	}

	private void notifyHandlers(String id, int what, int arg1, int arg2, HashMap<String, Object> obj) {
		for (Handler h : handlers) {
			// A handler is skipped only if it is a MyBaseHandler with a non-null id that differs
			// from id, ignoring case; every other handler gets every message.
			if (h instanceof MyBaseHandler && ((MyBaseHandler) h).getId() != null
					&& !((MyBaseHandler) h).getId().equalsIgnoreCase(id)) {
				continue;
			}
			// Each handler gets a fresh map, so one handler changing its payload cannot affect
			// another.
			Message msg = h.obtainMessage(what, arg1, arg2, new HashMap<String, Object>(obj));
			msg.sendToTarget();
		}
	}
}
