/*
 * Lazily builds one shared ParamProvider from assets/param.properties, read as UTF-8 through the
 * application context.
 */
package eb.client;

import android.content.Context;
import android.util.Log;

import eb.android.EBApplication;
import eb.io.IOUtils;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

/**
 * 取应用参数. 设置文件 assets/param.properties 随应用发布(键见 ParamProvider).
 */
public class ParamProviderFactory {

	private static final String TAG = "ParamProvider";
	public static final String PARAM_FILE = "param.properties";

	private static ParamProvider provider;

	public static synchronized ParamProvider getParamProvider() {
		// Synchronized so that concurrent first calls end up with a single cached provider.
		if (provider == null) {
			Context context = EBApplication.app;
			Properties settings = new Properties();
			if (context != null) {
				InputStream is = null;
				try {
					is = context.getAssets().open(PARAM_FILE);
					settings.load(new InputStreamReader(is, "UTF-8"));
				} catch (Exception e) {
					Log.w(TAG, "读取设置文件失败:" + PARAM_FILE, e);
				} finally {
					IOUtils.closeInputStream(is);
				}
				provider = new ParamProvider(settings);
			} else {
				// 应用还没有初始化, 暂不保存, 下次再读设置文件
				Log.w(TAG, "应用未初始化, 无法读取设置文件:" + PARAM_FILE);
				return new ParamProvider(settings);
			}
		}
		return provider;
	}
}
