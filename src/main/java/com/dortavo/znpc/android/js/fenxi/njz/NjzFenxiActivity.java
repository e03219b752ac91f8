/*
 * Base activity whose onCreate takes its layout from the subclass's getLayoutResID, plus helpers
 * that turn exam and subject lists into pop-up menu data. Each helper returns a list of
 * single-entry maps holding one display string under KEY, in the same order as the input list.
 */
package com.dortavo.znpc.android.js.fenxi.njz;

import android.app.Activity;
import android.os.Bundle;

import com.dortavo.xmfx.jxzljc.kszlfx.xk.shared.model.Vkscj;
import com.dortavo.znfx.xscx.shared.model.Vbjks;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 年级长分析界面的基类: 界面布局由子类给出, 并为考试和科目的下拉菜单准备数据
 */
public abstract class NjzFenxiActivity extends Activity {
	// 弹出菜单列表项中显示文字的Key
	private static final String KEY = "key";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The argument 0 is passed as is; what to return for it is up to the subclass.
		setContentView(getLayoutResID(0));
	}

	/**
	 * 界面的布局
	 */
	protected abstract int getLayoutResID(int layoutResId);

	/**
	 * 考试下拉菜单的数据: 每项以 KEY 存放考试的显示名
	 */
	protected List<Map<String, Object>> getTestToPopData(List<Vbjks> listTest) {
		List<Map<String, Object>> testList = new ArrayList<Map<String, Object>>();
		if (listTest != null) {
			for (Vbjks ks : listTest) {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put(KEY, ks.getValueName());
				testList.add(map);
			}
		}
		return testList;
	}

	/**
	 * 科目下拉菜单的数据: 第一项为"全部"(不限科目), 其后为各科目名称; 没有科目时为空
	 */
	protected List<Map<String, Object>> getKmToPopData(List<Vkscj> kmList) {
		List<Map<String, Object>> kmmcList = new ArrayList<Map<String, Object>>();
		// A null or empty subject list yields an empty list, so a lone "全部" entry is never
		// produced; otherwise n subjects give n + 1 entries.
		if (kmList == null || kmList.isEmpty()) {
			return kmmcList;
		}
		Map<String, Object> allMap = new HashMap<String, Object>();
		allMap.put(KEY, "全部");
		kmmcList.add(allMap);
		for (Vkscj km : kmList) {
			Map<String, Object> kmMap = new HashMap<String, Object>();
			kmMap.put(KEY, km.getMc());
			kmmcList.add(kmMap);
		}
		return kmmcList;
	}
}
