package com.dortavo.znpc.android.hudong.huihua;

import android.os.Handler;

/**
 * 接收文件下载进度的 Handler(见 DownloadManager), 带一个标识: 只收这个好友或群的下载,
 * 标识为 null 时收所有的下载.
 */
public class MyBaseHandler extends Handler {

	private String id;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}
}
