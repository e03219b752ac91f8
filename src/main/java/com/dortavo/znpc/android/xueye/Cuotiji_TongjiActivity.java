/*
 * Shows wrong-question statistics per knowledge point for one subject and one student, filtered by
 * a Txdcode option chosen from a popup menu. onCreate loads the cached Txdcode list, the current
 * xdh and the "km" and "ksh" extras, then binds the views, and refresh runs a background query
 * whose rows fill the list through CtjTjAdapter. Choosing an option in the popup updates xdh and
 * the button text, then calls refresh again. Tapping a row runs a second query keyed by that row
 * and opens CtjTjMingxiActivity with the result.
 */
package com.dortavo.znpc.android.xueye;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.dortavo.znfx.xscx.client.service.XsCtjService;
import com.dortavo.znfx.xscx.shared.model.Txdcode;
import com.dortavo.znpc.android.R;
import com.dortavo.znpc.android.application.ZnpcApplication;
import com.dortavo.znpc.android.cache.XdcodeCache;
import com.dortavo.znpc.android.js.PopMenu;
import com.dortavo.znpc.android.utils.AppMethod;
import com.dortavo.znpc.android.xsjz.xxk.ctj.CtjTjMingxiActivity;
import com.dortavo.zntk.jbzl.shared.model.Tkmbase;
import com.dortavo.znts.tsxl.shared.model.Ts_Ctj;
import com.dortavo.znts.tsxl.shared.model.Ts_Ctzsd;

import eb.android.DialogUtils;
import eb.android.ProgressExecutor;
import eb.client.ClientFactory;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Cuotiji_TongjiActivity extends Activity {

	private ListView lvCtjtj;

	private Button btnXd;

	private List<Txdcode> listXd;

	private short xdh;

	private Tkmbase km;

	private PopMenu menu;

	private static final String KEY = "key";

	private String ksh;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xy_cuotiji_tongji);
		initData();
		initView();
		initViewData();
	}

	private void initData() {
		listXd = XdcodeCache.cache.sequenceValues();
		xdh = ZnpcApplication.getXdh(this);
		// Both extras are required; if the intent carries no extras bundle, getExtras returns null
		// and these lines throw.
		km = (Tkmbase) getIntent().getExtras().get("km");
		ksh = getIntent().getExtras().getString("ksh");
	}

	private void initView() {
		lvCtjtj = (ListView) findViewById(R.id.list);
		btnXd = (Button) this.findViewById(R.id.btn_ctj_tj_xd);
		TextView title = (TextView) this.findViewById(R.id.xsjz_center);
		title.setText("错题集");
		ImageButton btBack = (ImageButton) this.findViewById(R.id.xsjz_back);
		btBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

	private void initViewData() {
		// Sets the button label to the entry whose xdh equals the current one; if several match,
		// the last one wins, and if none match, the layout's own text stays.
		for (Txdcode xd : listXd) {
			if (xdh == xd.getXdh()) {
				btnXd.setText(xd.getMc());
			}
		}
		refresh();
		btnXd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				menu = new PopMenu(v, Cuotiji_TongjiActivity.this, CreateDataXd(), new ListClickListenerXd(),
						AppMethod.getWidthandHeight(Cuotiji_TongjiActivity.this)[0]);
				menu.changPopState(v);
			}
		});
	}

	/**
	 * Each call starts a new executor and, on success, installs a fresh adapter, so earlier rows
	 * are fully replaced rather than merged.
	 */
	private void refresh() {
		ProgressExecutor<List<Ts_Ctzsd>> peCuotiji = new ProgressExecutor<List<Ts_Ctzsd>>(this) {

			@Override
			public List<Ts_Ctzsd> execute() throws Exception {
				// The query uses the subject's kmh, the student's ksh and the current xdh, with
				// zero passed for both trailing short arguments.
				return ClientFactory.createService(XsCtjService.class).queryCtj_Zsdtj(km.getKmh(), ksh, xdh, (short) 0,
						(short) 0);
			}

			@Override
			public void doResult(List<Ts_Ctzsd> lcuoti) {
				if (lcuoti != null && !lcuoti.isEmpty()) {
					CtjTjAdapter adapter = new CtjTjAdapter(Cuotiji_TongjiActivity.this.getBaseContext(), lcuoti);
					lvCtjtj.setAdapter(adapter);
					lvCtjtj.setOnItemClickListener(new ItemClickEvent());
				} else {
					// On an empty or null result the list is cleared and a toast is shown.
					lvCtjtj.setAdapter(null);
					DialogUtils.showShortToast(Cuotiji_TongjiActivity.this, "本学段没有数据，请更换学段或离开该界面！");
				}
			}

		};
		peCuotiji.start();
	}

	/**
	 * Builds one single-entry map per Txdcode, keyed by KEY, which is the form PopMenu receives
	 * and ListClickListenerXd reads back.
	 */
	private List<Map<String, Object>> CreateDataXd() {
		List<Map<String, Object>> itemsXd = new ArrayList<Map<String, Object>>();
		Map<String, Object> mapXd;
		for (int i = 0; i < listXd.size(); i++) {
			mapXd = new HashMap<String, Object>();
			Txdcode xd = listXd.get(i);
			if (xd.getMc().equals("无")) {
				// The rename is made on the Txdcode object held in listXd, so the later name
				// lookup in ListClickListenerXd compares against "全部", not "无".
				xd.setMc("全部");
			}
			mapXd.put(KEY, xd.getMc());
			itemsXd.add(mapXd);
		}

		return itemsXd;
	}

	private class CtjTjAdapter extends BaseAdapter {
		private List<Ts_Ctzsd> lcuoti;
		private LayoutInflater mInflater;

		public CtjTjAdapter(Context context, List<Ts_Ctzsd> lcuoti) {
			this.lcuoti = lcuoti;
			mInflater = LayoutInflater.from(context);
		}

		public int getCount() {
			return lcuoti.size();
		}

		public Object getItem(int position) {
			return lcuoti.get(position);
		}

		public long getItemId(int position) {
			// The row position doubles as the id; the rows carry no stable id of their own.
			return position;
		}

		// 根据布局来定义每个条目显示的内容
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolderCtj holder;
			// Inflates and caches the three TextViews only for new rows; recycled rows reuse the
			// holder stored in the tag.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.xsjz_cuotiji_item, null);
				holder = new ViewHolderCtj();
				holder.item2ctj = (TextView) convertView.findViewById(R.id.item2ctj);
				holder.item3ctj = (TextView) convertView.findViewById(R.id.item3ctj);
				holder.item5ctj = (TextView) convertView.findViewById(R.id.item5ctj);
				convertView.setTag(holder);

			} else {
				holder = (ViewHolderCtj) convertView.getTag();
			}
			Ts_Ctzsd ctzsd = lcuoti.get(position);
			if (ctzsd != null && ctzsd.getKeyjc() != null) {
				holder.item2ctj.setText(ctzsd.getKeyjc());
			} else {
				holder.item2ctj.setText("未知知识点");
			}
			if (ctzsd != null) {
				// getDfl is treated as a fraction: 0.456 becomes 45.6 and shows "45.6%". A value
				// of 0.00049 gives 0.049, which shows "0.0%" but is still green because the test
				// uses the unrounded percent.
				double percent = ctzsd.getDfl() * 100;
				DecimalFormat df = new DecimalFormat("0.0");
				holder.item3ctj.setText(df.format(percent) + "%");
				if (percent > 0) {
					holder.item3ctj.setTextColor(getResources().getColor(R.color.green_number));
				} else {
					holder.item3ctj.setTextColor(getResources().getColor(R.color.red_number));
				}
				holder.item5ctj.setText(ctzsd.getXts() + "");
			} else {
				// A null row shows a bare "0" with no percent sign, in red.
				holder.item3ctj.setText("0");
				holder.item3ctj.setTextColor(getResources().getColor(R.color.red_number));
				holder.item5ctj.setText("0");
			}
			// Alternates backgrounds: odd positions use listview_color_1 and even positions use
			// listview_color_2.
			if (position % 2 != 0) {
				convertView.setBackgroundResource(R.drawable.listview_color_1);
			} else {
				convertView.setBackgroundResource(R.drawable.listview_color_2);
			}
			return convertView;
		}

	}

	// 显示列表中的内容的类
	class ViewHolderCtj {
		public TextView item2ctj;
		public TextView item3ctj;
		public TextView item5ctj;
	}

	/**
	 * listview中点击事件
	 */
	class ItemClickEvent implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The item comes from CtjTjAdapter.getItem, so it is the Ts_Ctzsd shown in that row.
			final Ts_Ctzsd ctzsd = (Ts_Ctzsd) parent.getItemAtPosition(position);
			ProgressExecutor<List<Ts_Ctj>> peCuotijiXq = new ProgressExecutor<List<Ts_Ctj>>(Cuotiji_TongjiActivity.this) {

				@Override
				public List<Ts_Ctj> execute() throws Exception {
					// Uses the row's own xdh and kmh, not the activity's current selection; only
					// ksh comes from the activity.
					short xdh = ctzsd.getXdh();
					String zsdid = ctzsd.getKeyid();
					String kmh = ctzsd.getKmh();
					XsCtjService xsCtjService = ClientFactory.createService(XsCtjService.class);
					return xsCtjService.queryCtj_zsdxt(kmh, ksh, xdh, zsdid);
				}

				@Override
				public void doResult(List<Ts_Ctj> zsdList) {
					// The detail screen opens whatever the query returns, including an empty or
					// null list.
					Intent intent = new Intent();
					intent.setClass(Cuotiji_TongjiActivity.this, CtjTjMingxiActivity.class);
					intent.putExtra("zsdList", (Serializable) zsdList);
					Cuotiji_TongjiActivity.this.startActivity(intent);
				}

			};
			peCuotijiXq.start();
		}
	}

	private class ListClickListenerXd implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			@SuppressWarnings("unchecked")
			Map<String, Object> map = (Map<String, Object>) parent.getItemAtPosition(position);
			// Closes the popup, if it has a window, before applying the choice.
			if (menu.window != null) {
				menu.window.dismiss();
			}
			btnXd.setText("" + map.get(KEY));
			// Finds the xdh by display name; if no name matches, xdh keeps its previous value even
			// though the button text has already changed.
			for (Txdcode xd : listXd) {
				if (xd.getMc().equals("" + map.get(KEY))) {
					xdh = xd.getXdh();
				}
			}
			refresh();
		}

	}
}
