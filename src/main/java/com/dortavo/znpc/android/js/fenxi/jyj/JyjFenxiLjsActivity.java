/*
 * Shows a list of result rows from NjzcxService.queryLjs for one test, with a percentile and
 * per-subject scores for each row. onCreate reads the launch extras, builds the views and a
 * reusable dialog holding a score range and a percentage field, then upDate loads the subject
 * list, preselects the subject matching kmh and runs the first query, which creates the adapter.
 * Picking a subject from the popup, or confirming the dialog, runs queryLjs, which refreshes that
 * adapter in place. The two paths share kmVkscj, vKmhZfty, ljsList and adapter, and vKmhZfty
 * decides both which codes are queried and which score columns each row renders.
 */
package com.dortavo.znpc.android.js.fenxi.jyj;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dortavo.xmfx.jxzljc.kszlfx.xk.client.service.MKsXkCxService;
import com.dortavo.xmfx.jxzljc.kszlfx.xk.shared.model.Vkscj;
import com.dortavo.znfx.bzr.client.service.BzrcxService;
import com.dortavo.znfx.njz.client.service.NjzcxService;
import com.dortavo.znfx.xscx.shared.model.Vbjks;
import com.dortavo.znpc.android.R;
import com.dortavo.znpc.android.cache.KmClientCache;
import com.dortavo.znpc.android.js.PopMenu;
import com.dortavo.znpc.android.utils.AppMethod;

import eb.android.DialogUtils;
import eb.android.ProgressExecutor;
import eb.client.ClientFactory;
import eb.pub.ListWrap;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@SuppressLint("NewApi")
public class JyjFenxiLjsActivity extends Activity {

	private short xdh;
	private int testh;
	private ListView mListView;
	private Button btnKm;
	private Button btnMore;
	private View moreView;
	private List<Object[]> ljsList;
	private List<Object[]> fsXzList;
	private String xxmc;
	private EditText etFsDown, etFsUp, etSxl;
	private AlertDialog dialog;
	/**
	 * Passed with testh to every NjzcxService query.
	 */
	private int xxh;
	/**
	 * Subject code from the extras; upDate uses it once to pick the initial kmVkscj.
	 */
	private String kmh;
	private List<Vkscj> kmList;
	/**
	 * Selected subject, or null for all subjects; it drives code filtering, row filtering and the
	 * button text.
	 */
	private Vkscj kmVkscj;
	private PopMenu menu;
	private PksAdapter adapter;
	/**
	 * Key of the display name in each popup item map built by getKmToPopData.
	 */
	private final static String KEY = "key";
	/**
	 * Codes sent with the last query; the adapter reads one score column per entry, so its size
	 * must match the row layout the server returned.
	 */
	private List<String> vKmhZfty;
	private List<Vbjks> listTest;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.njz_fx_pks_main);
		initData();
		initView();
		initViewData();
		initListener();
	}

	private void initData() {
		Bundle bundle = getIntent().getExtras();
		xdh = bundle.getShort("xdh");
		testh = bundle.getInt("testh");
		xxh = bundle.getInt("xxh");
		kmh = bundle.getString("kmh");
		xxmc = bundle.getString("xxmc");
	}

	private void initView() {
		TextView tvTitle = (TextView) findViewById(R.id.title);
		tvTitle.setText(xxmc);
		ImageButton btnBack = (ImageButton) findViewById(R.id.xsjz_back);
		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		btnKm = (Button) findViewById(R.id.xsjz_km);
		Button btnKs = (Button) findViewById(R.id.btnKs);
		btnKs.setVisibility(View.GONE);
		mListView = (ListView) findViewById(android.R.id.list);
		btnMore = (Button) findViewById(R.id.bt_bzr_bjs_more);
		// The dialog view is inflated once, so the range and percentage fields keep their text
		// between queries and both query paths read them.
		moreView = LayoutInflater.from(this).inflate(
				R.layout.bzr_fx_pjs_more_fsx, null);
		etFsDown = (EditText) moreView.findViewById(R.id.et_bzr_bjs_fsx_down);
		etFsUp = (EditText) moreView.findViewById(R.id.et_bzr_bjs_fsx_up);
		etSxl = (EditText) moreView.findViewById(R.id.et_bzr_bjs_sxl);
		etSxl.setText("70");// 默认值为 70
		// Created once and reused; confirming re-queries with the current subject and the edited
		// fields.
		dialog = new AlertDialog.Builder(this)
				.setTitle("提示")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						queryLjs();

					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (dialog != null) {
							dialog.dismiss();
						}
					}
				}).setView(moreView).create();
	}

	private void initViewData() {
		ljsList = new ArrayList<Object[]>();
		fsXzList = new ArrayList<Object[]>();
		kmList = new ArrayList<Vkscj>();
		upDate();
	}

	private void initListener() {
		btnKm.setOnClickListener(new View.OnClickListener() {
			// Finds the popup entry's name in kmList: on a match the loop stops with that subject
			// selected, otherwise every miss resets to null and "全部". For names A, B, C and a
			// click on B, A resets and B is selected. With an empty kmList the previous selection
			// stays.
			private AdapterView.OnItemClickListener kmitemClickListener = new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {
					String kmMc = (String) ((Map<String, Object>) arg0
							.getItemAtPosition(arg2)).get(KEY);
					for (Vkscj vkscj : kmList) {
						if (vkscj.getMc().equals(kmMc)) {
							kmVkscj = vkscj;
							btnKm.setText(kmVkscj.getMc());
							break;
						} else {
							kmVkscj = null;
							btnKm.setText("全部");
						}
					}
					// The popup is rebuilt on every button press, so only the latest instance
					// needs dismissing.
					if (menu != null) {
						menu.window.dismiss();
					}

					queryLjs();
				}
			};

			@Override
			public void onClick(View v) {
				int[] wh = AppMethod
						.getWidthandHeight(JyjFenxiLjsActivity.this);
				int wwidth = (int) (wh[0] * 0.5);
				menu = new PopMenu(v, JyjFenxiLjsActivity.this,
						JyjFenxiNjzbActivity.getKmToPopData(kmList),
						kmitemClickListener, wwidth);
				menu.changPopState(v);
			}
		});
		btnMore.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				dialog.show();
			}
		});
	}

	private void upDate() {
		ProgressExecutor<ListWrap<Object[]>[]> initData = new ProgressExecutor<ListWrap<Object[]>[]>(
				this) {

			@Override
			public ListWrap<Object[]>[] execute() throws Exception {

				// Replaces kmList, so the popup later lists exactly the subjects this call
				// returned.
				kmList = ClientFactory.createService(MKsXkCxService.class)
						.getUserVkscj(testh, true, true, null);

				List<String> kmData = ClientFactory.createService(
						BzrcxService.class).getKmhZfty(testh);
				// No break, so with duplicate codes the last matching subject wins; no match
				// leaves kmVkscj null.
				for (Vkscj vkscj : kmList) {
					if (kmh.equals(vkscj.getKmh())) {
						kmVkscj = vkscj;
					}
				}
				vKmhZfty = new ArrayList<String>();
				// "00" keeps "zf" plus any "00" entry, any other subject keeps only its own code,
				// and no selection keeps every code. For codes zf, 01, 02: subject 01 gives [01],
				// subject 00 gives [zf].
				if(kmVkscj!=null){
					for (String s : kmData) {
						if(s.equals("zf") && kmVkscj.getKmh().equals("00") || s.equals(kmVkscj.getKmh())){
							vKmhZfty.add(s);
						}
					}
				}else{
					for (String s : kmData) {
						vKmhZfty.add(s);
					}
				}
				
				String ss = etSxl.getText() + "";

				// The field holds a percentage, so "70" becomes 0.7; a blank or non-numeric value
				// makes parseDouble throw out of execute.
				double sxbl = Double.parseDouble(ss) / 100;
				Double[] zffsfw = null;
				double fsDown;
				double fsUP;
				// The range is sent only when both ends are filled; otherwise null goes to the
				// service.
				if (etFsDown.getText() != null
						&& !etFsDown.getText().toString().isEmpty()
						&& etFsUp.getText() != null
						&& !etFsUp.getText().toString().isEmpty()) {
					fsDown = Double.parseDouble(etFsDown.getText().toString());
					fsUP = Double.parseDouble(etFsUp.getText().toString());
					zffsfw = new Double[2];
					zffsfw[0] = fsDown;
					zffsfw[1] = fsUP;
				}

				return ClientFactory.createService(
						NjzcxService.class).queryLjs(xxh, testh, vKmhZfty,
						sxbl, zffsfw);
			}

			@Override
			public void doResult(ListWrap<Object[]>[] t) {

				if (kmVkscj == null) {
					btnKm.setText("全部");
				} else {
					btnKm.setText(kmVkscj.getMc());
				}

				if (t != null) {
					ljsList.clear();
					// Rows carry score columns from index 4 on, so for a single non-"00" subject
					// index 4 is that subject's score and rows holding -1 are dropped. A null
					// there becomes "null" via String.valueOf and the row is kept.
					if (kmVkscj != null) {
						if (!"00".equals(kmVkscj.getKmh())) {
							List<Object[]> datas = t[1].getList();
							if (datas != null && !datas.isEmpty()) {

								for (Object[] objects : datas) {
									if (!"-1".equals(String.valueOf(objects[4]))) {
										ljsList.add(objects);
									}
								}
							} else {
								ljsList.clear();
							}

						} else {
							ljsList = t[1].getList();
						}
					} else {
						ljsList = t[1].getList();
					}

					// Covers a null row list from the unfiltered branches so the size checks below
					// can run.
					if (ljsList == null) {
						ljsList = new ArrayList<Object[]>();
					}
					// The first row of t[0] carries the range ends at indexes 1 and 2; writing
					// them back pre-fills the dialog with the range the server used.
					fsXzList = t[0].getList();
					if (fsXzList != null && fsXzList.size() > 0) {
						if (fsXzList.get(0) != null
								&& fsXzList.get(0)[1] != null) {
							etFsDown.setText(fsXzList.get(0)[1].toString());
						}
						if (fsXzList.get(0) != null
								&& fsXzList.get(0)[2] != null) {
							etFsUp.setText(fsXzList.get(0)[2].toString());
						}
					}
					if (ljsList != null && ljsList.size() > 0) {
						// A new adapter is created here, and queryLjs later relies on it existing
						// when it calls notifyData.
						adapter = new PksAdapter(JyjFenxiLjsActivity.this,
								ljsList);
						mListView.setAdapter(adapter);
					} else {
						adapter = new PksAdapter(JyjFenxiLjsActivity.this, null);
						mListView.setAdapter(adapter);
						DialogUtils.showShortToast(JyjFenxiLjsActivity.this,
								"没有找到该考试的成绩册信息！");
						;
					}
				} else {
					// A null result also empties kmList, leaving the subject popup empty until
					// upDate runs again.
					ljsList.clear();
					kmList.clear();
					btnKm.setText("全部");
					adapter = new PksAdapter(JyjFenxiLjsActivity.this, null);
					mListView.setAdapter(adapter);
					DialogUtils.showShortToast(JyjFenxiLjsActivity.this,
							"没有找到该考试的成绩册信息！");
					;
				}
			}
		};
		initData.start();
	}

	public void queryLjs() {
		ProgressExecutor<ListWrap<Object[]>[]> queryLjs = new ProgressExecutor<ListWrap<Object[]>[]>(
				this) {
			// Holds the codes built in execute until doResult publishes them, so rows already on
			// screen keep rendering with the codes they were fetched with.
			private List<String> kmhList;

			@Override
			public ListWrap<Object[]>[] execute() throws Exception {

				List<String> kmData = ClientFactory.createService(
						BzrcxService.class).getKmhZfty(testh);

				// This local list shadows the vKmhZfty field; the field changes only in doResult.
				List<String> vKmhZfty = new ArrayList<String>();
				kmhList = vKmhZfty;
				if(kmVkscj!=null){
					for (String s : kmData) {
						if(s.equals("zf") && kmVkscj.getKmh().equals("00") || s.equals(kmVkscj.getKmh())){
							vKmhZfty.add(s);
						}
					}
				}else{
					for (String s : kmData) {
						vKmhZfty.add(s);
					}
				}
				
				String ss = etSxl.getText() + "";

				double sxbl = Double.parseDouble(ss) / 100;
				Double[] zffsfw = null;
				double fsDown, fsUP;
				if (etFsDown.getText() != null
						&& !etFsDown.getText().toString().isEmpty()
						&& etFsUp.getText() != null
						&& !etFsUp.getText().toString().isEmpty()) {
					fsDown = Double.parseDouble(etFsDown.getText().toString());
					fsUP = Double.parseDouble(etFsUp.getText().toString());
					zffsfw = new Double[2];
					zffsfw[0] = fsDown;
					zffsfw[1] = fsUP;
				}

				return ClientFactory.createService(
						NjzcxService.class).queryLjs(xxh, testh, vKmhZfty,
						sxbl, zffsfw);
			}

			@Override
			public void doResult(ListWrap<Object[]>[] t) {

				// Published before the emptiness check, so even an empty result leaves the new
				// codes in place for later binds.
				vKmhZfty = kmhList;
				// Unlike upDate, this also treats an empty or missing row list as no result and
				// keeps the current button text.
				if (t != null && t[1].getList() != null && t[1].getList().size() > 0) {
					ljsList.clear();
					if (kmVkscj != null) {
						if (!"00".equals(kmVkscj.getKmh())) {
							List<Object[]> datas = t[1].getList();
							if (datas != null && !datas.isEmpty()) {

								for (Object[] objects : datas) {
									if (!"-1".equals(String.valueOf(objects[4]))) {
										ljsList.add(objects);
									}
								}
							} else {
								ljsList.clear();
							}

						} else {
							ljsList = t[1].getList();
						}
					} else {
						ljsList = t[1].getList();
					}

					fsXzList = t[0].getList();
					if (fsXzList != null && fsXzList.size() > 0) {
						if (fsXzList.get(0) != null
								&& fsXzList.get(0)[1] != null) {
							etFsDown.setText(fsXzList.get(0)[1].toString());
						}
						if (fsXzList.get(0) != null
								&& fsXzList.get(0)[2] != null) {
							etFsUp.setText(fsXzList.get(0)[2].toString());
						}
					}

					// The adapter now holds a reference to ljsList itself, so the clear calls on
					// the next result also empty the shown list before the refresh.
					adapter.notifyData(ljsList);
				} else {
					ljsList.clear();
					adapter.notifyData(ljsList);
					DialogUtils.showShortToast(JyjFenxiLjsActivity.this,
							"没有找到该考试的成绩册信息！");
					;
				}
			}
		};
		queryLjs.start();
	}

	/**
	 * Rows are Object arrays: index 0 and 1 are shown as text, index 3 is a fraction shown as a
	 * percentage, and index 4 plus i is the score for vKmhZfty entry i.
	 */
	private class PksAdapter extends BaseAdapter {

		private List<Object[]> pkskList;

		private LayoutInflater mInflater;

		/**
		 * A null list becomes an empty one so getCount never sees null.
		 */
		public PksAdapter(Context context, List<Object[]> pksList) {
			if (pksList != null) {
				pkskList = pksList;
			} else {
				pkskList = new ArrayList<Object[]>();
			}
			this.mInflater = LayoutInflater.from(context);
		}

		public void notifyData(List<Object[]> cjckList) {
			pkskList = cjckList;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return pkskList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.njz_fenxi_pks_item,
						null);
				holder = new ViewHolder();
				holder.xh = (TextView) convertView
						.findViewById(R.id.tv_njz_fx_pks_xh);
				holder.xm = (TextView) convertView
						.findViewById(R.id.tv_njz_fx_pks_xm);
				holder.xbfwmc = (TextView) convertView
						.findViewById(R.id.tv_njz_fx_pks_pkkm_r);
				holder.layoutFs = (LinearLayout) convertView
						.findViewById(R.id.layout_njz_fx_pks_fs);
				holder.km = (TextView) convertView
						.findViewById(R.id.tv_njz_fx_pks_pkkm);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			Object[] data = pkskList.get(position);
			holder.xh.setText(data[0] == null ? "" : data[0].toString());
			holder.xm.setText(data[1] == null ? "未知" : data[1].toString());
			holder.xbfwmc.setText("校百分位：");
			DecimalFormat df = new DecimalFormat("0.00");
			String bfw = "0";
			if (data[3] != null && !"".equals(data[3].toString())) {
				// The value is a fraction: 0.8534 shows as "85.34%", and 0.005 as "0.50%".
				bfw = df.format((Double.parseDouble(data[3].toString()) * 100))
						+ "%";
			}

			holder.km.setText(bfw);
			// Recycled views still hold the previous row's score lines, so they are removed before
			// rebuilding.
			holder.layoutFs.removeAllViews();
			for (int i = 0; i < vKmhZfty.size(); i++) {

				String kmmc = "";
				// Codes known to KmClientCache are labelled with the cached name, and any other
				// code, such as "zf", gets "总分". With codes [zf, 01] and a row ending in 512, -1,
				// the row shows 总分 512 and the second line is hidden.
				if (KmClientCache.cache.get(vKmhZfty.get(i)) != null) {
					kmmc = KmClientCache.cache.get(vKmhZfty.get(i)).getMc();
					LinearLayout rowLayout = (LinearLayout) mInflater.inflate(
							R.layout.njz_fenxi_item_item, null);
					TextView tvKm = (TextView) rowLayout
							.findViewById(R.id.tv_njz_fx_km_km);
					TextView tvKmMc = (TextView) rowLayout
							.findViewById(R.id.tv_njz_fx_km_km_mc);
					// A null score still adds the line, with its layout's default texts; a -1
					// score adds it hidden.
					if (data != null && data[4 + i] != null) {

						if (!"-1".equals(data[4 + i].toString())) {
							tvKm.setText(kmmc);
							tvKmMc.setText(data[4 + i].toString());
						} else {
							rowLayout.setVisibility(View.GONE);
						}
					}
					holder.layoutFs.addView(rowLayout);
				} else {
					kmmc = "总分";
					LinearLayout rowLayout = (LinearLayout) mInflater.inflate(
							R.layout.njz_fenxi_item_item, null);
					TextView tvKm = (TextView) rowLayout
							.findViewById(R.id.tv_njz_fx_km_km);
					TextView tvKmMc = (TextView) rowLayout
							.findViewById(R.id.tv_njz_fx_km_km_mc);
					if (data != null && data[4 + i] != null) {

						if (!"-1".equals(data[4 + i].toString())) {
							tvKm.setText(kmmc);
							tvKmMc.setText(data[4 + i].toString());
						} else {
							rowLayout.setVisibility(View.GONE);
						}
					}
					holder.layoutFs.addView(rowLayout);
				}
			}

			return convertView;
		}

		/**
		 * Caches one row's views; km shows the percentile text, and layoutFs receives one line per
		 * code.
		 */
		class ViewHolder {
			TextView xh;
			TextView xm;
			TextView xbfwmc;
			TextView km;
			private LinearLayout layoutFs;
		}

	}
}
