/*
 * Shows the logged-in student's homework sets for one study stage and one subject, and lets the
 * student switch either one through popup menus. On creation it reads the saved default stage and
 * subject codes and picks the matching stage from XdcodeCache. It then loads the subject list
 * through a ProgressExecutor and picks a subject, after which QueryXszybs fetches rows for that
 * stage, subject and student id. Each result fills the list adapter and three parallel string
 * lists, and tapping a row hands those lists, the row position and the current stage and subject
 * to Ttxx.
 */
package com.dortavo.znpc.android.xs.zuoye;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.dortavo.znfx.xscx.shared.model.Txdcode;
import com.dortavo.znpc.android.R;
import com.dortavo.znpc.android.application.ZnpcApplication;
import com.dortavo.znpc.android.cache.XdcodeCache;
import com.dortavo.znpc.android.js.PopMenu;
import com.dortavo.znpc.android.main.LoginUser;
import com.dortavo.znpc.android.utils.AppMethod;
import com.dortavo.zntk.jbzl.shared.model.Tkmbase;
import com.dortavo.znzy.zygl.client.service.Zy_ZyglService;

import eb.android.DialogUtils;
import eb.android.ProgressExecutor;
import eb.client.ClientFactory;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 作业本
 */
public class Zuoyeben extends Activity {
	private Button btnKm;
	private Button btnXd;
	private PopMenu menu;
	private ListView lvZyb;
	// 本地保存的默认学段科目数据
	private SharedPreferences spZysz;
	// 下拉框默认学段、科目
	private String mrXdh, mrKmh;
	// 作业套题号、成绩信息数据
	private List<String> tthList, ttCjList, ttBjfList;
	/**
	 * Currently selected stage; QueryXszybs.execute dereferences it, so every query must run after
	 * it is set.
	 */
	private Txdcode xdCode;
	/**
	 * Currently selected subject; set by getKmPop or the subject menu, and dereferenced by
	 * QueryXszybs.execute just like xdCode.
	 */
	private Tkmbase km;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xs_zuoye_zuoyeben_main);
		// The order matters: initData must fill mrXdh and mrKmh, and initView must bind the
		// buttons, before initViewData reads and uses them.
		initData();
		initView();
		initViewData();
	}

	/**
	 * 初始化变量
	 */
	private void initData() {
		// A missing key yields "", which getXdPop and getKmPop treat as having no saved default.
		spZysz = this.getSharedPreferences("znpc_sp", MODE_PRIVATE);
		mrXdh = spZysz.getString("defaultXdh", "");
		mrKmh = spZysz.getString("defaultKmh", "");
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		btnKm = (Button) findViewById(R.id.btn_xs_zuoye_zuoyeben_main_km);
		btnXd = (Button) findViewById(R.id.btn_xs_zuoye_zuoyeben_main_xd);
		lvZyb = (ListView) findViewById(R.id.lv_xs_zy_zyb);
	}

	/**
	 * 初始化控件数据
	 */
	private void initViewData() {
		getXdPop();
		lvZyb.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id) {
				// The three lists are built by QueryXszybs.doResult from the same rows, in the
				// same order, as the adapter, so pos indexes the matching entry in each list.
				Intent intent = new Intent(Zuoyeben.this, Ttxx.class);
				intent.putExtra("km", km);
				intent.putExtra("xdCode", xdCode);
				intent.putExtra("position", pos);
				intent.putExtra("tthList", (Serializable) tthList);
				intent.putExtra("ttCjList", (Serializable) ttCjList);
				intent.putExtra("ttBjfList", (Serializable) ttBjfList);
				startActivity(intent);
			}
		});
	}

	/**
	 * 获取默认学段
	 */
	private void getXdPop() {
		// 初始化学段对象
		List<Txdcode> listXd = XdcodeCache.cache.sequenceValues();
		// With no saved stage code, the cache's current stage is used instead of searching the
		// list.
		if (mrXdh == null || "".equals(mrXdh)) {
			xdCode = XdcodeCache.cache.getCurrentXd();
		} else {
			// The loop does not break, so if several stages share the code the last one wins; if
			// none matches, xdCode stays null and the toast below is shown.
			for (Txdcode xd : listXd) {
				if (mrXdh.equals("" + xd.getXdh())) {
					xdCode = xd;
				}
			}
		}
		if (xdCode != null) {
			btnXd.setText(xdCode.getMc());
			btnXd.setOnClickListener(new XdClick(listXd));
			// Subjects are loaded only once a stage exists, so the first query never runs with a
			// null xdCode.
			getKmPop();
		} else {
			DialogUtils.showShortToast(Zuoyeben.this, "无法获取学段信息");
		}
	}

	/**
	 * 获取默认科目
	 */
	private void getKmPop() {
		ProgressExecutor<List<Tkmbase>> getKm = new ProgressExecutor<List<Tkmbase>>(
				this) {
			@Override
			public List<Tkmbase> execute() throws Exception {
				// Whatever execute returns, including null, is handed to doResult.
				return ZnpcApplication
						.getCurrentKmList(Zuoyeben.this);
			}

			@Override
			public void doResult(List<Tkmbase> listKm) {
				if (listKm != null && !listKm.isEmpty()) {
					// 判断科目
					if (mrKmh == null || "".equals(mrKmh)) {
						km = listKm.get(0);
					} else {
						// A mismatch sets km to the first subject and the loop continues, while a
						// match breaks out, so km ends up as the match or as item 0. For the list
						// [A, B] with default B, A sets km=A, then B matches and sets km=B.
						for (Tkmbase kmItem : listKm) {
							if (mrKmh.equals(kmItem.getKmh())) {
								km = kmItem;
								break;
							} else {
								km = listKm.get(0);
							}
						}
					}
					btnKm.setText(km.getMc());
					QueryXszybs query = new QueryXszybs(Zuoyeben.this);
					query.start();
					// The listener keeps this listKm, so the subject menu always offers the list
					// from this load.
					btnKm.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							menu = new PopMenu(v, Zuoyeben.this,
									CreateDataKm(listKm),
									new ListClickListenerKm(listKm),
									AppMethod.getWidthandHeight(Zuoyeben.this)[0]);
							menu.changPopState(v);
						}
					});
				} else
					DialogUtils.showShortToast(Zuoyeben.this, "找不到科目资料");
			}
		};
		getKm.start();
	}

	/**
	 * 创建科目下拉框
	 */
	private List<Map<String, Object>> CreateDataKm(List<Tkmbase> kmList) {
		// Each entry holds only the display name under "key"; ListClickListenerKm maps a chosen
		// entry back to a Tkmbase by comparing names.
		List<Map<String, Object>> items_km = new ArrayList<Map<String, Object>>();
		for (Tkmbase kmItem : kmList) {
			Map<String, Object> map_km = new HashMap<String, Object>();
			map_km.put("key", kmItem.getMc());
			items_km.add(map_km);
		}
		return items_km;
	}

	/**
	 * 创建学段下拉框
	 */
	private List<Map<String, Object>> CreateDataXd(List<Txdcode> xdList) {
		List<Map<String, Object>> items_xd = new ArrayList<Map<String, Object>>();
		for (Txdcode xd : xdList) {
			Map<String, Object> map_xd = new HashMap<String, Object>();
			map_xd.put("key", xd.getJc());
			items_xd.add(map_xd);
		}
		return items_xd;
	}

	/**
	 * 科目下拉框监听类
	 */
	class ListClickListenerKm implements AdapterView.OnItemClickListener {
		private List<Tkmbase> listKm;

		public ListClickListenerKm(List<Tkmbase> kmList) {
			this.listKm = kmList;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, final View view,
				int position, long id) {
			// menu is the popup created by the button click that opened this list; it is closed
			// before the selection is applied.
			if (menu.window != null) {
				menu.window.dismiss();
			}
			@SuppressWarnings("unchecked")
			Map<String, Object> itemData = (Map<String, Object>) parent
					.getItemAtPosition(position);
			btnKm.setText("" + itemData.get("key"));
			// 记录选择的科目
			for (Tkmbase km_select : listKm) {
				// The subject is matched by name without breaking, so the last equal name wins; if
				// no name matches, km keeps its previous value while the button text still
				// changes.
				if (km_select.getMc().equals(itemData.get("key").toString())) {
					km = km_select;
				}
			}
			QueryXszybs query = new QueryXszybs(Zuoyeben.this);
			query.start();
		}
	}

	/**
	 * 学段下拉框监听类
	 */
	class ListClickListenerXd implements AdapterView.OnItemClickListener {
		private List<Txdcode> listXd;

		public ListClickListenerXd(List<Txdcode> xdList) {
			this.listXd = xdList;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, final View view,
				int position, long id) {
			if (menu.window != null) {
				menu.window.dismiss();
			}
			@SuppressWarnings("unchecked")
			Map<String, Object> itemData = (Map<String, Object>) parent
					.getItemAtPosition(position);
			btnXd.setText("" + itemData.get("key"));
			// 记录选择的学段
			for (Txdcode xd_select : listXd) {
				// The stage is matched against getMc of the cached stages, while the menu entries
				// come from ZnpcApplication.getXdhList.
				if (xd_select.getMc().equals(itemData.get("key").toString())) {
					xdCode = xd_select;
				}
			}
			// km is still null if the subject list failed or has not loaded yet, and execute would
			// dereference it, so the query is skipped.
			if (km != null) {
				QueryXszybs query = new QueryXszybs(Zuoyeben.this);
				query.start();
			}
		}
	}

	/**
	 * 学段按钮点击监听类
	 */
	class XdClick implements View.OnClickListener {
		private List<Txdcode> listXd;

		@Override
		public void onClick(View v) {
			// Menu entries are fetched fresh on every click, but the chosen entry is resolved
			// against the listXd captured when the listener was created.
			ArrayList<Map<String, Object>> xdlist = ZnpcApplication
					.getXdhList(Zuoyeben.this);
			menu = new PopMenu(v, Zuoyeben.this, xdlist, new ListClickListenerXd(
					listXd), AppMethod.getWidthandHeight(Zuoyeben.this)[0]);
			menu.changPopState(v);
		}

		public XdClick(List<Txdcode> xdList) {
			this.listXd = xdList;
		}

	}

	/**
	 * 查询学生作业本信息
	 */
	class QueryXszybs extends ProgressExecutor<List<Object[]>> {
		public QueryXszybs(Context context) {
			super(context);
		}

		@Override
		public List<Object[]> execute() throws Exception {
			// The adapter shows row indexes 0 to 3 in its tth, cj, mf and bjf views.
			return ClientFactory.createService(Zy_ZyglService.class)
					.queryXszybs(xdCode.getXdh(), km.getKmh(),
							LoginUser.getStudent().getId());
		}

		@Override
		public void doResult(List<Object[]> result) {
			// The lists are recreated on every result so that entries from an earlier stage or
			// subject never remain; on an empty result they stay empty.
			tthList = new ArrayList<String>();
			ttCjList = new ArrayList<String>();
			ttBjfList = new ArrayList<String>();
			if (result != null && !result.isEmpty()) {
				for (Object[] objects : result) {
					// Index 1 and index 3 get placeholder text when null, so each list keeps
					// exactly one entry per result row.
					tthList.add(objects[0].toString());
					if (objects[1] != null) {
						ttCjList.add(objects[1].toString());
					} else {
						ttCjList.add("无法获取成绩");
					}
					if (objects[3] != null) {
						ttBjfList.add(objects[3].toString());
					} else {
						ttBjfList.add("无法获取班均分");
					}
				}
				ZybAdapter adapter = new ZybAdapter(result);
				lvZyb.setAdapter(adapter);
				return;
			} else {
				// An adapter over an empty list clears whatever rows were shown before.
				ZybAdapter adapter = new ZybAdapter(null);
				lvZyb.setAdapter(adapter);
				DialogUtils.showShortToast(Zuoyeben.this, "无法查询作业本信息！");
				return;
			}
		}
	}

	/**
	 * 作业本数据适配器
	 */
	class ZybAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private List<Object[]> dataList;

		public ZybAdapter(List<Object[]> data) {
			if (data != null) {
				dataList = data;
			} else {
				dataList = new ArrayList<Object[]>();
			}
			inflater = LayoutInflater.from(Zuoyeben.this);
		}

		@Override
		public int getCount() {
			return dataList.size();
		}

		@Override
		public Object getItem(int position) {
			return dataList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Only newly inflated rows look up their views; recycled rows get the holder back from
			// the tag.
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.xs_zuoye_zuoyeben_item, null);
				holder = new ViewHolder();
				holder.edTth = (TextView) convertView
						.findViewById(R.id.ed_xs_zy_zyb_item_tth);
				holder.edCj = (TextView) convertView
						.findViewById(R.id.ed_xs_zy_zyb_item_cj);
				holder.edMf = (TextView) convertView
						.findViewById(R.id.ed_xs_zy_zyb_item_mf);
				holder.edBjf = (TextView) convertView
						.findViewById(R.id.ed_xs_zy_zyb_item_bjf);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			Object[] objs = dataList.get(position);
			if (objs[0] != null) {
				holder.edTth.setText("" + objs[0]);
			} else {
				holder.edTth.setText("套题号");
			}
			if (objs[1] != null) {
				holder.edCj.setText("" + objs[1]);
			} else {
				holder.edCj.setText("0.0");
			}
			if (objs[2] != null) {
				holder.edMf.setText("" + objs[2]);
			} else {
				holder.edMf.setText("0.0");
			}
			if (objs[3] != null) {
				// 班均分保留两位小数
				Double dou = Double.parseDouble("" + objs[3]);
				// This rounds to two decimals, for example 85.456 → 8545.6 → 8546 → 85.46.
				// parseDouble throws if the value's text is not numeric.
				dou = Math.round(dou * 100) / 100.0;
				holder.edBjf.setText("" + dou);
			} else {
				holder.edBjf.setText("0.0");
			}
			// Row colours alternate: position 0 gets listview_color_2, position 1 gets
			// listview_color_1, and so on.
			if (position % 2 != 0) {
				convertView.setBackgroundResource(R.drawable.listview_color_1);
			} else {
				convertView.setBackgroundResource(R.drawable.listview_color_2);
			}
			return convertView;
		}

		class ViewHolder {
			TextView edTth;
			TextView edCj;
			TextView edMf;
			TextView edBjf;
		}
	}

}
