/*
 * Downloads installer packages for a text-to-speech engine from the app server into a tts folder
 * under the temp directory. Devices below API level 14 get two packages, an engine and its
 * resource pack, while newer devices get a single service package. Each download is handed to its
 * own DownloadExecutor and started.
 */
package com.dortavo.znpc.android.txzs;

import android.content.Context;
import android.os.Build;

import eb.android.AndroidUtils;
import eb.android.DownloadExecutor;
import eb.client.ParamProviderFactory;

import java.io.File;

public class TtsEngineFile {
	static final String TTS_Service = "TTS_Service_1.0.apk";
	static final String iFly_TTS="iFly_TTS-v1.0.apk";
	static final String iFly_TTS_RESOURCE="iFly_TTS_Resource-v1.0.apk";
	/**
	 * 下载TTS服务引擎
	 */
	public void downloadTtsEngine(Context context){
		String baseUrl = ParamProviderFactory.getParamProvider().getAppURL();
		String sep="/";
		if(!baseUrl.endsWith(sep))baseUrl+=sep;
		// API level 14 is Android 4.0, the split named in the comments below.
		if(Build.VERSION.SDK_INT<14){
			//Android版本低于4.0的安装iFly_TTS-v1.0.apk
			String url=baseUrl+"app/tts/"+iFly_TTS;
			StringBuilder path=new StringBuilder();
			path.append(AndroidUtils.getTempDir()).append("/tts/");
			File ttsDir=new File(path.toString());
			if(!ttsDir.exists()){
				ttsDir.mkdirs();
			}
			path.append(iFly_TTS);
			DownloadExecutor executor = new DownloadExecutor(context, url, path.toString());
			executor.start();
			
			
			// The builder is cleared and rebuilt for the resource package, and the folder created
			// above is reused.
			path.delete(0, path.length());
			path.append(AndroidUtils.getTempDir()).append("/tts/").append(iFly_TTS_RESOURCE);
			String resUrl=baseUrl+"app/tts/"+iFly_TTS_RESOURCE;
			DownloadExecutor executor1 = new DownloadExecutor(context, resUrl, path.toString());
			executor1.start();
		}else{
			//Android版本>=4.0的安装TTS_Service_1.0.apk
			String url=baseUrl+"app/tts/"+TTS_Service;
			StringBuilder path=new StringBuilder();
			path.append(AndroidUtils.getTempDir()).append("/tts/");
			File ttsDir=new File(path.toString());
			if(!ttsDir.exists()){
				ttsDir.mkdirs();
			}
			path.append(TTS_Service);
			DownloadExecutor executor = new DownloadExecutor(context, url, path.toString());
			executor.start();
		}
	}

}
