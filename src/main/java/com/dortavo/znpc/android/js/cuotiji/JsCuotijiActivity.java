/*
 * Shows, for one selected subject and class, the questions whose class score rate is below 1, each
 * with its knowledge points and class statistics. onCreate sets up the custom title bar and views,
 * then reads the subject and class lists from the intent extras and selects the first of each. A
 * ProgressExecutor queries RkjscxService using the shared fields vrkkm and vrkkmbj, filters the
 * returned rows and hands them to CtjAdapter. The subject and class popups replace those shared
 * fields and restart the same executor. Tapping a row opens JsCuotijiXqActivity with the current
 * selection and that row.
 */
package com.dortavo.znpc.android.js.cuotiji;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dortavo.znfx.rkjs.client.service.RkjscxService;
import com.dortavo.znfx.xscx.shared.model.DataKmSt;
import com.dortavo.znfx.xscx.shared.model.Vrkkm;
import com.dortavo.znfx.xscx.shared.model.Vrkkmbj;
import com.dortavo.znpc.android.R;
import com.dortavo.znpc.android.js.PopMenu;
import com.dortavo.znpc.android.utils.AppMethod;

import eb.android.DialogUtils;
import eb.android.ProgressExecutor;
import eb.client.ClientFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class JsCuotijiActivity extends Activity implements AdapterView.OnItemClickListener {

	/**
	 * Holds the activity itself, so the anonymous executor and the adapter can refer to it where
	 * `this` would mean the inner object.
	 */
	private Context context = this;

	private TextView edKm;
	private TextView edBj;
	private ListView lvCtj;
	private RelativeLayout layoutAdd;
	/**
	 * Currently selected subject. The executor reads it at each run, and the item click reads it
	 * when opening the detail screen.
	 */
	private Vrkkm vrkkm;
	private Vrkkmbj vrkkmbj;
	/**
	 * Most recently opened popup. Both list listeners dismiss its window after a choice.
	 */
	private PopMenu menu;

	/**
	 * Built once in initViewData and restarted after every subject or class change. It stays null
	 * when the extras are missing, but in that case no listener that starts it is ever attached.
	 */
	private ProgressExecutor<List<DataKmSt>> peCuotiji;
	/**
	 * Map key shared by CreateDataKm, CreateDataBj and the listeners that read the chosen label
	 * back.
	 */
	private static final String KEY = "key";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The custom title must be requested before setContentView, and its layout is set only
		// after.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.js_cuotiji);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.xy_top);
		// initView must run before initViewData, because initViewData writes into the views it
		// finds.
		initTop();
		initView();
		initViewData();
	}

	private void initTop() {
		TextView titile = (TextView) findViewById(R.id.xsjz_center);
		titile.setText("错题集");
		ImageButton btBack = (ImageButton) findViewById(R.id.xsjz_back);
		btBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

	private void initView() {
		edKm = (TextView) findViewById(R.id.ed_js_pop_km);
		edBj = (TextView) findViewById(R.id.ed_js_pop_bj);
		lvCtj = (ListView) findViewById(R.id.js_ctj_list);
		layoutAdd = (RelativeLayout) findViewById(R.id.js_layout_add_test);
		layoutAdd.setVisibility(View.GONE);
	}

	@SuppressWarnings("unchecked")
	private void initViewData() {

		if (getIntent() != null) {
			if (getIntent().getExtras() != null) {
				List<Vrkkm> vrkkms = (List<Vrkkm>) getIntent().getExtras()
						.get("vrkkmList");
				List<Vrkkmbj> vrkkmbjs = (List<Vrkkmbj>) getIntent()
						.getExtras().get("vrkkmbjList");
				vrkkm = null;
				vrkkmbj = null;

				// Both lists must be non-empty. Otherwise only a toast appears, and no popup,
				// executor or list click is set up.
				if (vrkkms == null || vrkkmbjs == null || vrkkms.isEmpty()
						|| vrkkmbjs.isEmpty()) {
					DialogUtils
							.showLongToast(
									this,
									"无法获取该教师担任的班级科目数据，请检查网络后或仔细检查该教师的任课资料后重试！");
				} else {
					// The first entries become the default selection. The first class is taken as
					// is, without checking that its subject matches the first subject.
					vrkkm = vrkkms.get(0);
					vrkkmbj = vrkkmbjs.get(0);

					edKm.setText(vrkkm.getKmmc());
					edBj.setText(vrkkmbj.getBjmc());

					// 科目下拉列表
					RelativeLayout layout = (RelativeLayout) findViewById(R.id.js_layout_km);
					layout.setOnClickListener(new KmPop(vrkkms, vrkkmbjs));
					// 班级下拉列表
					RelativeLayout layoutBj = (RelativeLayout) findViewById(R.id.js_layout_bj);
					layoutBj.setOnClickListener(new BjPop(vrkkmbjs));

					lvCtj.setOnItemClickListener(this);

					// execute reads vrkkm and vrkkmbj when it runs, so restarting after changing
					// them queries the new selection.
					peCuotiji = new ProgressExecutor<List<DataKmSt>>(this) {

						@Override
						public List<DataKmSt> execute() throws Exception {
							return ClientFactory.createService(
									RkjscxService.class).queryXkStfx_M(
									vrkkm.getTesth(), vrkkm.getKmh(),
									vrkkm.getXxh(), vrkkmbj.getBjh());
						}

						@Override
						public void doResult(List<DataKmSt> result) {

							// Rows are kept only when bdfl is non-null and parses below 1, and
							// when dth is none of kmzf, kmzgf or kmkgf. For example, bdfl "0.85"
							// is kept, while "1.0" is dropped.
							if ((null != result) && !result.isEmpty()) {
								List<DataKmSt> ctjData = new ArrayList<DataKmSt>();
								for (DataKmSt st : result) {
									if (st.getBdfl() != null
											&& Double.parseDouble(st.getBdfl()) < 1) {
										if (!"kmzf".equals(st.getDth())
												&& !"kmzgf".equals(st.getDth())
												&& !"kmkgf".equals(st.getDth()))
											ctjData.add(st);

									}
								}
								CtjAdapter adapter = new CtjAdapter(context,
										ctjData);
								lvCtj.setAdapter(adapter);
							} else {
								DialogUtils.showShortToast(context, "没有数据！");
								// Passing null gives an adapter backed by an empty list, which
								// clears any rows left from the previous selection.
								CtjAdapter adapter = new CtjAdapter(context,
										null);
								lvCtj.setAdapter(adapter);
							}
						}
					};
					peCuotiji.start();
				}
			} else {
				DialogUtils
						.showLongToast(
								this,
								"无法获取该教师担任的班级科目数据，请检查网络后或仔细检查该教师的任课资料后重试！");
			}
		}
	}

	class CtjAdapter extends BaseAdapter {

		private List<DataKmSt> listdata;
		private LayoutInflater inflater;

		/**
		 * A null list is replaced with an empty one, so getCount returns 0 instead of failing.
		 */
		public CtjAdapter(Context context, List<DataKmSt> _listdata) {
			if (_listdata != null) {
				listdata = _listdata;
			} else {
				listdata = new ArrayList<DataKmSt>();
			}

			this.inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return listdata.size();
		}

		@Override
		public Object getItem(int position) {
			return listdata.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row reuses the TextViews cached in its tag, so findViewById runs only for
			// newly inflated rows.
			ViewHolderCtj holder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.js_cuotiji_item, null);
				holder = new ViewHolderCtj();
				holder.item1ctj = (TextView) convertView
						.findViewById(R.id.item1jsctj);
				holder.item2ctj = (TextView) convertView
						.findViewById(R.id.item2jsctj);
				holder.item3ctj = (TextView) convertView
						.findViewById(R.id.item3jsctj);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolderCtj) convertView.getTag();
			}

			DataKmSt st = listdata.get(position);
			holder.item1ctj.setText((st.getMc() == null) ? "未知" : st.getMc());
			// Knowledge points are joined one per line, each followed by a newline. For example,
			// ["A","B"] becomes "A\nB\n".
			List<String> zsdJcList = (st.getListZsdJc() == null) ? null : st
					.getListZsdJc();
			if (zsdJcList != null) {
				String zsd = "";
				for (String zsdJc : zsdJcList) {
					zsd = zsd + zsdJc + "\n";
				}
				holder.item2ctj.setText(zsd);
			} else {
				holder.item2ctj.setText("找不到知识点");
			}

			// Each missing statistic is shown as 未知 instead of the text "null".
			String grDfl = (st.getBdfl() == null) ? "未知" : st.getBdfl();
			String pjf = (st.getBpjf() == null) ? "未知" : st.getBpjf();
			String mf = (st.getMf() == null) ? "未知" : st.getMf();
			String jgl = (st.getJgl() == null) ? "未知" : st.getJgl();
			String xpjf = (st.getXpjf() == null) ? "未知" : st.getXpjf();
			String sknum = (st.getSknum() == null) ? "未知" : st.getSknum();
			if (st.getCtrs() != null) {
				st.getCtrs();
			}

			holder.item3ctj.setText("班得分率：" + grDfl + "\n 班平均分:" + pjf + "\n 满分:"
					+ mf + "\n 及格率:" + jgl + "\n校均分:" + xpjf + "\n 实考人数:"
					+ sknum);

			// Rows alternate between two backgrounds by even or odd position.
			if (position % 2 == 0) {
				convertView.setBackgroundResource(R.drawable.listview_color_2);
			} else {
				convertView.setBackgroundResource(R.drawable.listview_color_1);
			}
			return convertView;
		}

		class ViewHolderCtj {
			TextView item1ctj;
			TextView item2ctj;
			TextView item3ctj;
			TextView item4ctj;
			TextView item5ctj;
		}

	}

	/**
	 * Builds one map per subject, with its name under KEY, for the subject popup. A null input
	 * returns null.
	 */
	private List<Map<String, Object>> CreateDataKm(List<Vrkkm> vrkkms) {
		List<Map<String, Object>> itemsKm = null;
		if (vrkkms != null) {
			itemsKm = new ArrayList<Map<String, Object>>();

			for (Vrkkm km : vrkkms) {
				Map<String, Object> mapKm = new HashMap<String, Object>();
				mapKm.put(KEY, km.getKmmc());
				itemsKm.add(mapKm);
			}
		}
		return itemsKm;
	}

	// 创建班级列表
	private List<Map<String, Object>> CreateDataBj(List<Vrkkmbj> vrkkmbjs,
			Vrkkm vrkkm) {
		// Keeps only the classes whose kmh equals the subject's and whose testh is ==. For
		// example, with subject kmh "02", a class with kmh "03" is left out.
		List<Map<String, Object>> itemsBj = null;
		if (vrkkmbjs != null) {
			itemsBj = new ArrayList<Map<String, Object>>();
			for (Vrkkmbj bj : vrkkmbjs) {
				if (vrkkm.getKmh().equals(bj.getKmh())
						&& vrkkm.getTesth() == bj.getTesth()) {
					Map<String, Object> mapBj = new HashMap<String, Object>();
					mapBj.put(KEY, bj.getBjmc());
					itemsBj.add(mapBj);
				}

			}
		}

		return itemsBj;
	}

	// 班级下拉列表 弹出窗口处理
	class BjPop implements View.OnClickListener {

		private List<Vrkkmbj> vrkkmbjs;

		public BjPop(List<Vrkkmbj> vrkkmbjs) {
			this.vrkkmbjs = vrkkmbjs;
		}

		@Override
		public void onClick(View v) {

			// The popup is half as wide as the first value from getWidthandHeight.
			int width = AppMethod.getWidthandHeight(JsCuotijiActivity.this)[0];
			width = (int) (width * 0.5);
			// The current vrkkm is passed, so the class popup lists only the classes of the
			// selected subject.
			menu = new PopMenu(v, JsCuotijiActivity.this, CreateDataBj(
					vrkkmbjs, vrkkm), new ListClickListenerBj(vrkkmbjs), null,
					width);
			menu.changPopState(v);
		}
	}

	// 科目下有列表 弹出窗口按钮
	class KmPop implements View.OnClickListener {

		private List<Vrkkm> vrkkms;
		private List<Vrkkmbj> vrkkmbjs;

		public KmPop(List<Vrkkm> vrkkms, List<Vrkkmbj> vrkkmbjs) {
			this.vrkkms = vrkkms;
			this.vrkkmbjs = vrkkmbjs;
		}

		@Override
		public void onClick(View v) {
			int width = AppMethod.getWidthandHeight(JsCuotijiActivity.this)[0];
			width = (int) (width * 0.5);
			menu = new PopMenu(v, JsCuotijiActivity.this, CreateDataKm(vrkkms),
					new ListClickListenerKm(vrkkms, vrkkmbjs), null, width);
			menu.changPopState(v);
		}
	}

	// listview单击事件

	class ListClickListenerBj implements AdapterView.OnItemClickListener {

		private List<Vrkkmbj> vrkkmbjs;

		public ListClickListenerBj(List<Vrkkmbj> vrkkmbjs) {
			this.vrkkmbjs = vrkkmbjs;
		}

		@Override
		public void onItemClick(AdapterView<?> adapterView, View view,
				int position, long id) {
			Map<String, Object> map = (Map<String, Object>) adapterView
					.getItemAtPosition(position);

			if (menu != null) {
				menu.window.dismiss();
			}

			// The name is matched against the full, unfiltered class list. If several classes
			// share that name, the last match in the list wins.
			edBj.setText("" + map.get(KEY));
			for (Vrkkmbj bj : vrkkmbjs) {
				if (bj.getBjmc().equals(map.get(KEY).toString())) {

					vrkkmbj = bj;
				}
			}

			// Reruns the query for the new class and replaces the list contents.
			peCuotiji.start();
		}
	}

	class ListClickListenerKm implements AdapterView.OnItemClickListener {

		private List<Vrkkm> vrkkms;
		private List<Vrkkmbj> vrkkmbjs;

		public ListClickListenerKm(List<Vrkkm> vrkkms, List<Vrkkmbj> vrkkmbjs) {
			this.vrkkms = vrkkms;
			this.vrkkmbjs = vrkkmbjs;
		}

		@Override
		public void onItemClick(AdapterView<?> adapterView, View view,
				int position, long id) {
			Map<String, Object> map = (Map<String, Object>) adapterView
					.getItemAtPosition(position);

			if (menu.window != null) {
				menu.window.dismiss();
			}

			edKm.setText("" + map.get(KEY));

			// The subject is matched by name, and a later duplicate name overrides an earlier one.
			for (Vrkkm km : vrkkms) {

				if (km.getKmmc().equals(map.get(KEY).toString())) {

					vrkkm = km;
					for (Vrkkmbj bj : vrkkmbjs) {
						// Takes the first class with the same subject and testh, so the class
						// label follows the subject change. If no class matches, vrkkmbj keeps
						// its previous value.
						if (vrkkm.getKmh().equals(bj.getKmh())
								&& vrkkm.getTesth() == bj.getTesth()) {
							vrkkmbj = bj;
							break;
						}
					}
				}
			}

			// The class label is refreshed from vrkkmbj after the loop. It shows the class picked
			// for the new subject, or the previous class when none matched.
			edBj.setText(vrkkmbj.getBjmc());
			peCuotiji.start();

		}
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position,
			long id) {
		// The item is a DataKmSt from CtjAdapter.getItem, which is the filtered row that was
		// shown.
		DataKmSt st = (DataKmSt) adapterView.getItemAtPosition(position);

		Intent intent = new Intent();
        intent.setClass(context, JsCuotijiXqActivity.class);
        // The detail screen receives the same four ids the query used, plus the row. Putting the
        // row in an extra means DataKmSt must be Serializable or Parcelable.
        intent.putExtra("testh", vrkkm.getTesth());
        intent.putExtra("kmh", vrkkm.getKmh());
        intent.putExtra("xxh", vrkkm.getXxh());
        intent.putExtra("bjh", vrkkmbj.getBjh());
        intent.putExtra("dataKmSt", st);

		startActivity(intent);
	}

}
