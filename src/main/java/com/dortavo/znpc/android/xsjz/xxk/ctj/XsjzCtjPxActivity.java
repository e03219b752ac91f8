/*
 * Shows a student's wrong-question collection for one exam subject as a list that can be narrowed
 * by mastery state and by score-rate level. onCreate finds the views, then initViewData fetches
 * the student's subjects in the background, stores the chosen one in vxskm and starts QueryXthPx.
 * The mastery popup, the level dialog and a return to the activity each rerun QueryXthPx. It reads
 * the shared fields vxskm, zwzt and level: execute queries the service, and doResult filters by
 * level into zsdList and replaces the list adapter. Until vxskm is set, a query returns nothing
 * and changes nothing.
 */
package com.dortavo.znpc.android.xsjz.xxk.ctj;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dortavo.znfx.xscx.client.service.XscxService;
import com.dortavo.znfx.xscx.shared.model.DataKmSt;
import com.dortavo.znfx.xscx.shared.model.Vxskm;
import com.dortavo.znpc.android.R;
import com.dortavo.znpc.android.application.ZnpcApplication;
import com.dortavo.znpc.android.js.PopMenu;
import com.dortavo.znpc.android.main.LoginUser;
import com.dortavo.znpc.android.utils.AppMethod;

import eb.android.DialogUtils;
import eb.android.ProgressExecutor;
import eb.client.ClientFactory;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 学生精准_错题集排序
 */
public class XsjzCtjPxActivity extends Activity implements View.OnClickListener {
	/**
	 * Kept as a field so ListClickListenerZt can dismiss the popup's window after a pick.
	 */
	private PopMenu menu;
	/**
	 * Map key for popup item text, used both when building items and when reading the picked item
	 * back.
	 */
	public final static String KEY = "key";
	private Button btnZt;
	private ListView lvCjpx;
	/**
	 * Filtered result of the latest query; a row tap passes the whole list to the detail screen.
	 */
	private List<DataKmSt> zsdList;
	private Button btnGdgl;
	/**
	 * 0 means not mastered and 1 means mastered, matching the two popup labels; sent as-is to
	 * queryXthPx.
	 */
	private short zwzt;// 掌握状态
	private Vxskm vxskm;// 当前考试科目
	/**
	 * Score-rate filter applied in doResult: 100 keeps all rows, 90/75/60 keep rows below that
	 * percent, 0 keeps only zero-score rows.
	 */
	private int level = 100;
	private RadioGroup rgGdtj;
	private RadioButton rb0, rb60, rb75, rb90, rbAll;
	private DataKmSt kmst;

	@Override
	protected void onRestart() {
		// Rerunning the query here refreshes the list on return from the detail screen.
		super.onRestart();
		new QueryXthPx(this).start();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xsjz_cuotiji_paixu);
		initView();
		initViewData();
	}

	/**
	 * 初始化界面组件
	 */
	private void initView() {
		btnZt = (Button) findViewById(R.id.bt_ctj_px_zt);
		lvCjpx = (ListView) findViewById(R.id.lv_xsjz_cuotiji_px);
		btnGdgl = (Button) findViewById(R.id.btn_ctj_px_gd);
	}

	/**
	 * 初始化界面组件数据
	 */
	private void initViewData() {
		// Loads the subjects for the logged-in parent's student or the student; any other role
		// gets null, which doResult handles like an empty list.
		ProgressExecutor<List<Vxskm>> getKms = new ProgressExecutor<List<Vxskm>>(
				this) {
			@Override
			public List<Vxskm> execute() throws Exception {
				if (LoginUser.isParent()) {
					return ClientFactory.createService(XscxService.class)
							.getXsKm(
									ZnpcApplication.getStudent(
											LoginUser.getParent(),
											XsjzCtjPxActivity.this.getBaseContext()).getId());
				} else if (LoginUser.isStudent()) {
					return ClientFactory.createService(XscxService.class)
							.getXsKm(LoginUser.getStudent().getId());
				}
				return null;
			}

			@Override
			public void doResult(List<Vxskm> kmList) {
				if (null != kmList && !kmList.isEmpty()) {
					// Each non-matching entry resets vxskm to the first subject, and a match
					// breaks out, so the first subject is the fallback. Example: subjects A, B, C
					// with stored kmh B gives A after one pass, then B.
					for (Vxskm _km : kmList) {
						if (_km.getKmh().equals(
								ZnpcApplication
										.getKmh(XsjzCtjPxActivity.this))) {
							vxskm = _km;
							break;
						} else {
							vxskm = kmList.get(0);
						}
					}
					// The query starts only after a subject is chosen, because execute returns
					// null while vxskm is null.
					new QueryXthPx(XsjzCtjPxActivity.this).start();
				} else {
					DialogUtils.showShortToast(XsjzCtjPxActivity.this, "无法获取数据！");
				}
			}
		};
		getKms.start();
		// Starting label and zwzt 0 match the popup's first item.
		btnZt.setText("未掌握");
		zwzt = 0;
		btnZt.setOnClickListener(this);
		// 排序明细
		lvCjpx.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(XsjzCtjPxActivity.this,
						CopyOfCtjPxMingxiActivity.class);
				// zsdList is an ArrayList whenever rows are shown, which is what makes this cast
				// to Serializable hold.
				intent.putExtra("zsdList", (Serializable) zsdList);
				intent.putExtra("position", position);
				startActivity(intent);
			}
		});
		// 按得分率过滤
		btnGdgl.setOnClickListener(this);
	}

	/*
	 * 创建掌握状态数据
	 */
	private List<Map<String, Object>> CreateDataZt() {
		// Two items in this order; the labels must equal the strings compared in
		// ListClickListenerZt.
		List<Map<String, Object>> itemsZt = new ArrayList<Map<String, Object>>();

		Map<String, Object> mapZt = new HashMap<String, Object>();
		mapZt.put(KEY, "未掌握");
		itemsZt.add(mapZt);

		Map<String, Object> mapZt01 = new HashMap<String, Object>();
		mapZt01.put(KEY, "已掌握");
		itemsZt.add(mapZt01);

		return itemsZt;
	}

	/*
	 * 创建科目数据
	 */
	private List<Map<String, Object>> CreateDataKm(List<Vxskm> Vxskms) {
		// Returns null for null input, otherwise one map per subject holding its name under KEY.
		List<Map<String, Object>> itemsKm = null;
		if (Vxskms != null) {
			itemsKm = new ArrayList<Map<String, Object>>();

			for (Vxskm km : Vxskms) {
				Map<String, Object> mapKm = new HashMap<String, Object>();
				mapKm.put(KEY, km.getKmmc());
				itemsKm.add(mapKm);
			}
		}
		return itemsKm;
	}

	/**
	 * 按钮响应事件
	 */
	@Override
	public void onClick(final View v) {

		if (v.equals(btnZt)) {
			menu = new PopMenu(v, this, CreateDataZt(), new ListClickListenerZt(), AppMethod.getWidthandHeight(this)[0]);
			menu.changPopState(v);
		} else if (v.equals(btnGdgl)) {
			// The dialog view is inflated fresh on each click, so the radio-button fields are
			// rebound every time and none is checked by this code.
			View view = LayoutInflater.from(this).inflate(R.layout.xsjz_ctj_px_gdtj, null);
			rgGdtj = (RadioGroup) view.findViewById(R.id.rg_xsjz_ctj_px_gdtj);
			rb0 = (RadioButton) view.findViewById(R.id.rb_xsjz_ctj_px_del_0);
			rb60 = (RadioButton) view.findViewById(R.id.rb_xsjz_ctj_px_del_60);
			rb75 = (RadioButton) view.findViewById(R.id.rb_xsjz_ctj_px_del_75);
			rb90 = (RadioButton) view.findViewById(R.id.rb_xsjz_ctj_px_del_90);
			rbAll = (RadioButton) view.findViewById(R.id.rb_xsjz_ctj_px_del_all);

			// level changes as soon as a button is checked, before OK is pressed; pressing Cancel
			// keeps the new value for the next query.
			rgGdtj.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(RadioGroup group, int checkedId) {
							if (checkedId == rb0.getId()) {
								level = 0;
							} else if (checkedId == rb60.getId()) {
								level = 60;
							} else if (checkedId == rb75.getId()) {
								level = 75;
							} else if (checkedId == rb90.getId()) {
								level = 90;
							} else if (checkedId == rbAll.getId()) {
								level = 100;
							}
						}
					});

			new AlertDialog.Builder(this)
					.setTitle("根据得分率等级过滤错题集")
					.setIcon(android.R.drawable.ic_dialog_info)
					.setView(view)
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// Refetches from the service; the level filter itself runs
									// client-side in doResult.
									new QueryXthPx(XsjzCtjPxActivity.this)
											.start();
								}
							}).setNegativeButton("取消", null).show();
		}
	}

	/**
	 * 错题集排序列表适配器
	 */
	class CtjPxAdapter extends BaseAdapter {

		private LayoutInflater inflater;

		private List<DataKmSt> dataList;

		public CtjPxAdapter(List<DataKmSt> _dataList, Context context) {
			inflater = LayoutInflater.from(context);

			// A null list becomes an empty one so getCount returns 0.
			if (_dataList != null) {
				dataList = _dataList;
			} else {
				dataList = new ArrayList<DataKmSt>();
			}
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
			// Inflates a row and caches its text views in a ViewHolder only for new views;
			// recycled views reuse the tag.
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.xsjz_cuotiji_px_item, null);
				holder = new ViewHolder();
				holder.tvKs = (TextView) convertView
						.findViewById(R.id.tv_xsjz_cuotiji_px_item_ks);
				holder.tvXth = (TextView) convertView
						.findViewById(R.id.tv_xsjz_cuotiji_px_item_xth);
				holder.tvDfl = (TextView) convertView
						.findViewById(R.id.tv_xsjz_cuotiji_px_item_dfl);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			DataKmSt zsd = dataList.get(position);
			// Concatenating with an empty string shows a null value as the text "null".
			holder.tvKs.setText(zsd.getTestmc() + "");
			holder.tvXth.setText(zsd.getXth() + "");
			holder.tvDfl.setText(zsd.getGrdfl() + "");

			// The background is set on every call because a recycled view keeps the background of
			// its previous position.
			if (position % 2 != 0) { // 奇偶数行不同颜色
				convertView.setBackgroundResource(R.drawable.listview_color_1);
			} else {
				convertView.setBackgroundResource(R.drawable.listview_color_2);
			}

			return convertView;
		}

		class ViewHolder {
			TextView tvKs;
			TextView tvXth;
			TextView tvDfl;
		}
	}

	/**
	 * 
	 * @Description: 掌握状态数据项的点击监听器
	 */
	class ListClickListenerZt implements AdapterView.OnItemClickListener {
		public ListClickListenerZt() {
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			@SuppressWarnings("unchecked")
			Map<String, Object> map = (Map<String, Object>) parent
					.getItemAtPosition(position);
			// Closes the popup before applying the pick.
			if (menu.window != null) {
				menu.window.dismiss();
			}
			btnZt.setText(map.get(KEY) + "");
			btnZt.setGravity(Gravity.CENTER);
			// Only the two known labels change zwzt; any other text leaves it as it was.
			if ("未掌握".equals(map.get(KEY).toString())) {
				zwzt = 0;
			} else if ("已掌握".equals(map.get(KEY).toString())) {
				zwzt = 1;
			}
			new QueryXthPx(XsjzCtjPxActivity.this).start();
		}
	}

	/**
	 * Background query for the current subject and mastery state; doResult applies the level
	 * filter and rebuilds the list.
	 */
	class QueryXthPx extends ProgressExecutor<List<DataKmSt>> {

		public QueryXthPx(Context activity) {
			super(activity);
		}

		@Override
		public List<DataKmSt> execute() throws Exception {
			List<DataKmSt> list = null;
			// With no subject chosen yet, nothing is queried, and doResult returns early, so no
			// toast is shown.
			if (vxskm == null) {
				return list;
			}
			String kmh = vxskm.getKmh();
			// Parent and student branches differ only in the student id; the fixed arguments are
			// passed unchanged, and any other role leaves list null.
			if (LoginUser.isParent()) {
				list = ClientFactory.createService(XscxService.class)
						.queryXthPx(
								ZnpcApplication.getStudent(LoginUser.getParent(),XsjzCtjPxActivity.this.getBaseContext()).getId(),
								kmh, zwzt, (short) 0, null, null, null, true,ZnpcApplication.getXdh(XsjzCtjPxActivity.this));
			} else if (LoginUser.isStudent()) {
				list = ClientFactory.createService(XscxService.class).queryXthPx(LoginUser.getStudent().getId(), kmh, zwzt, (short) 0, null, null, null, true,ZnpcApplication.getXdh(XsjzCtjPxActivity.this));
			}
			return list;
		}

		@Override
		public void doResult(List<DataKmSt> t) {
			if (vxskm == null) {
				return;
			}
			// A new list replaces the previous result rather than modifying it.
			zsdList = new ArrayList<DataKmSt>();
			if (null != t && !t.isEmpty()) {
				// grdfl is a string parsed as a fraction. Rows with a null grdfl are dropped at
				// every level except 100, and a non-numeric value would throw
				// NumberFormatException here. Example: "0.85" is kept at level 90 and dropped at
				// level 75.
				if (level == 100) {
					for (DataKmSt zsd : t) {
						zsdList.add(zsd);
					}
				} else if (level == 90) {
					for (DataKmSt zsd : t) {
						// 删除得分率在90%以上的考试题
						if (zsd.getGrdfl() != null
								&& Double.parseDouble(zsd.getGrdfl()) < 0.9) {
							zsdList.add(zsd);
						}
					}
				} else if (level == 75) {
					for (DataKmSt zsd : t) {
						// 删除得分率在75%以上的考试题
						if (zsd.getGrdfl() != null
								&& Double.parseDouble(zsd.getGrdfl()) < 0.75) {
							zsdList.add(zsd);
						}
					}
				} else if (level == 60) {
					for (DataKmSt zsd : t) {
						// 删除得分率在60%以上的考试题
						if (zsd.getGrdfl() != null
								&& Double.parseDouble(zsd.getGrdfl()) < 0.6) {
							zsdList.add(zsd);
						}
					}
				} else if (level == 0) {
					// Level 0 keeps only rows whose score rate is exactly zero.
					for (DataKmSt zsd : t) {
						// 删除得分率在0%以上的考试题(这一个显示所有得0分的考试题)
						if (zsd.getGrdfl() != null
								&& Double.parseDouble(zsd.getGrdfl()) == 0.00) {
							zsdList.add(zsd);
						}
					}
				}
				// Set even when filtering empties the list, in which case no toast is shown.
				CtjPxAdapter adapter = new CtjPxAdapter(zsdList,
						XsjzCtjPxActivity.this);
				lvCjpx.setAdapter(adapter);
			} else {
				// An empty server result shows a toast naming the mastery state and subject, then
				// an empty adapter clears the old rows.
				if (zwzt == 0) {
					DialogUtils.showShortToast(XsjzCtjPxActivity.this, "没有查找到未掌握的"
							+ vxskm.getKmmc() + "错题集资料！");
				} else if (zwzt == 1) {
					DialogUtils.showShortToast(XsjzCtjPxActivity.this, "没有查找到已掌握的"
							+ vxskm.getKmmc() + "错题集资料！");

				}
				CtjPxAdapter adapter = new CtjPxAdapter(null,
						XsjzCtjPxActivity.this);
				lvCjpx.setAdapter(adapter);
			}
		}
	}
}
