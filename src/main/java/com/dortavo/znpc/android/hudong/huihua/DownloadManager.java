package com.dortavo.znpc.android.hudong.huihua;

import android.content.Context;
import android.os.Handler;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 聊天文件的下载管理, 保存在应用(ZnpcApplication)中, 各聊天界面共用. 下载的进度通过登记的
 * Handler 通知界面: what 为 3 进度(arg1 已下载, arg2 总长), 2 下载成功, -2 下载失败;
 * obj 为 HashMap{position, flagStart, objid, filePath}.
 */
public class DownloadManager {

	private final Context context;
	private final List<Handler> handlers = new CopyOnWriteArrayList<Handler>();

	public DownloadManager(Context context) {
		this.context = context.getApplicationContext();
	}

	/**
	 * 登记接收下载进度的 Handler
	 */
	public void addDownloadHandler(Handler handler) {
		handlers.add(handler);
	}
}
