/*
 * Shows a grade-level table of per-subject score statistics for one school and exam, with a button
 * that filters the rows by subject. onCreate reads the intent extras and binds the views. It then
 * calls upDate, which runs one background task that loads the subject list, picks the subject
 * whose number matches the kmh extra, and fetches every row; its result step builds the list
 * adapter. Choosing an entry from the subject pop-up menu sets kmVkscj and calls queryNjzb, which
 * fetches every row again and keeps only that subject's rows. A null kmVkscj means all subjects
 * are shown.
 */
package com.dortavo.znpc.android.js.fenxi.jyj;

import android.app.Activity;
import android.content.Context;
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

import com.dortavo.xmfx.jxzljc.kszlfx.xk.client.service.MKsXkCxService;
import com.dortavo.xmfx.jxzljc.kszlfx.xk.shared.model.Vkscj;
import com.dortavo.znfx.njz.client.service.NjzcxService;
import com.dortavo.znfx.xscx.shared.model.DataBjKmZf;
import com.dortavo.znpc.android.R;
import com.dortavo.znpc.android.js.PopMenu;
import com.dortavo.znpc.android.utils.AppMethod;

import eb.android.DialogUtils;
import eb.android.ProgressExecutor;
import eb.client.ClientFactory;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 
 * 年级总表
 * 
 */
public class JyjFenxiNjzbActivity extends Activity {

	private Button btnKm;
	private short xdh;
	private int testh;
	private int xxh;
	private ListView mListView;// 列表显示
	/**
	 * Rows currently shown. After an unfiltered query this field holds the returned list itself.
	 */
	private List<DataBjKmZf> njzbList;// 用来存储数据
	/**
	 * Subjects of the exam, loaded in upDate's background step. Both the pop-up menu and the name
	 * lookup read it.
	 */
	private List<Vkscj> kmList;
	/**
	 * Created only in upDate's result step. queryNjzb calls into it, so upDate must have finished
	 * first.
	 */
	private NjzbAdapter adapter;
	private String kmh;
	private PopMenu menu;
	/**
	 * Subject filter. Null means all subjects are shown.
	 */
	private Vkscj kmVkscj;
	/**
	 * Map key under which each pop-up menu entry holds its subject name.
	 */
	private static final String KEY = "key";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.njz_fx_njzb_main);
		// The order matters. The extras must be read before the title uses xxmc, and the views
		// must be bound before upDate's result step touches btnKm and mListView.
		initData();
		initView();
		initViewData();
		this.initListener();

	}

	private void initData() {
		// All five values come from the launching intent's extras. kmh must be present, because
		// upDate calls equals on it.
		this.xdh = getIntent().getExtras().getShort("xdh");
		this.testh = this.getIntent().getExtras().getInt("testh");
		this.xxh = this.getIntent().getExtras().getInt("xxh");
		this.kmh = this.getIntent().getExtras().getString("kmh");
		this.xxmc = this.getIntent().getExtras().getString("xxmc");
	}

	private void initView() {
		ImageButton btnBack = (ImageButton) this.findViewById(R.id.xsjz_back);
		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				JyjFenxiNjzbActivity.this.onBackPressed();

			}
		});
		TextView tvTitle = (TextView) this.findViewById(R.id.title);
		tvTitle.setText(this.xxmc);// 学校名
		btnKm = (Button) this.findViewById(R.id.xsjz_km);
		// 隐藏不需要的按钮
		Button btnKs = (Button) findViewById(R.id.btnKs);
		btnKs.setVisibility(View.GONE);

		mListView = (ListView) this.findViewById(android.R.id.list);

	}

	private void initViewData() {

		this.njzbList = new ArrayList<DataBjKmZf>();
		upDate();

	}

	/**
	 * 初始化监听
	 */
	private void initListener() {
		this.btnKm.setOnClickListener(new View.OnClickListener() {

			// Matches the tapped name against kmList. A match sets the filter and the button text,
			// then stops. A miss sets the filter to null and the text to 全部. Choosing the 全部 entry
			// matches no subject, so it ends with no filter.
			private AdapterView.OnItemClickListener kmitemClickListener = new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					Map<String, String> actual = (Map<String, String>) parent.getItemAtPosition(position);
					String kmMc = actual.get(KEY);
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
					// 关闭弹出菜单
					if (menu != null) {
						// The pop-up is closed before the new query starts.
						menu.window.dismiss();
					}
					queryNjzb();
				}
			};

			@Override
			public void onClick(View v) {

				// 弹框的宽度
				int width = (int) (AppMethod.getWidthandHeight(JyjFenxiNjzbActivity.this)[0] * 0.5);

				// The menu is rebuilt from the current kmList on every tap.
				menu = new PopMenu(v, JyjFenxiNjzbActivity.this, JyjFenxiNjzbActivity.getKmToPopData(kmList), kmitemClickListener, width);
				menu.changPopState(v);

			}

		});
	}

	/**
	 * 查询年级总表
	 */
	private void queryNjzb() {
		ProgressExecutor<List<DataBjKmZf>> queryNjzb = new ProgressExecutor<List<DataBjKmZf>>(this) {

			@Override
			public List<DataBjKmZf> execute() throws Exception {

				// Always passes -1 as the last argument. The subject filter is then applied on the
				// client in doResult.
				return ClientFactory.createService(NjzcxService.class).queryNjzb_M(xxh, testh, (short) (-1));
			}

			@Override
			public void doResult(List<DataBjKmZf> result) {
				// A null or empty result clears the table and shows a toast instead.
				if (result != null && result.size() > 0) {
					if (njzbList != null) {
						njzbList.clear();
					}
					if (kmVkscj != null)// 需要判断
					{
						for (DataBjKmZf bjkmzf : result) {
							if (kmVkscj.getKmh().equals(bjkmzf.getKmh())) {
								njzbList.add(bjkmzf);
							}
						}
					} else {
						// With no filter, the returned list itself becomes both njzbList and the
						// adapter's data.
						njzbList = result;
					}
					adapter.notifyData(njzbList);
				} else {
					njzbList.clear();
					adapter.notifyData(njzbList);
					DialogUtils.showShortToast(JyjFenxiNjzbActivity.this, "没有找到该考试的年级总表信息！");
				}
			}

		};
		queryNjzb.start();
	}

	private String xxmc;

	/**
	 * 更新数据
	 */
	private void upDate() {
		ProgressExecutor<List<DataBjKmZf>> initData = new ProgressExecutor<List<DataBjKmZf>>(this) {

			@Override
			public List<DataBjKmZf> execute() throws Exception {
				// 科目列表
				kmList = ClientFactory.createService(MKsXkCxService.class).getUserVkscj(testh, true, true, null);

				// If no subject number equals kmh, kmVkscj keeps its current value, which is null
				// at first, and all rows are shown.
				for (Vkscj vkscj : kmList) {
					// 查找传入科目号对应的科目
					if (kmh.equals(vkscj.getKmh())) {
						kmVkscj = vkscj;
						break;
					}
				}
				// 获取年级总表信息
				return ClientFactory.createService(NjzcxService.class).queryNjzb_M(xxh, testh, (short) (-1));
			}

			@Override
			public void doResult(List<DataBjKmZf> result) {
				if (result != null && result.size() > 0) {

					njzbList.clear();
					if (kmVkscj == null) {
						btnKm.setText("全部");
						for (DataBjKmZf bjkmzf : result) {
							njzbList.add(bjkmzf);
						}
					} else {
						for (DataBjKmZf bjkmzf : result) {
							if (kmVkscj.getKmh().equals(bjkmzf.getKmh())) {
								njzbList.add(bjkmzf);
							}
						}
						btnKm.setText(kmVkscj.getMc());
					}

					// A new adapter is created on each run and replaces the ListView's previous
					// one.
					adapter = new NjzbAdapter(JyjFenxiNjzbActivity.this, njzbList);
					mListView.setAdapter(adapter);
				} else {
					njzbList.clear();
					// Emptying kmList makes getKmToPopData return an empty menu with no 全部 entry.
					kmList.clear();
					btnKm.setText("全部");
					// A null list makes the adapter use an empty list, so the table shows zero
					// rows.
					adapter = new NjzbAdapter(JyjFenxiNjzbActivity.this, null);
					mListView.setAdapter(adapter);
					DialogUtils.showShortToast(JyjFenxiNjzbActivity.this, "没有找到该考试的年级总表信息！");
				}
			}
		};
		initData.start();
	}

	/**
	 * Builds the pop-up entries, each a map holding one name under KEY. A null or empty list gives
	 * no entries. Otherwise 全部 comes first, then each subject name in order, so the subjects 语文
	 * and 数学 give three entries.
	 */
	public static List<Map<String, Object>> getKmToPopData(List<Vkscj> kmList) {
		List<Map<String, Object>> kmmcList = new ArrayList<Map<String, Object>>();
		if (kmList == null || kmList.isEmpty()) {
			return kmmcList;
		} else {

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

	/**
	 * 年级总表适配器
	 */
	private class NjzbAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private List<DataBjKmZf> bjKmZfList;

		public NjzbAdapter(Context context, List<DataBjKmZf> list1) {
			if (list1 != null) {
				bjKmZfList = list1;
			} else {
				bjKmZfList = new ArrayList<DataBjKmZf>();
			}

			mInflater = LayoutInflater.from(context);
		}

		/**
		 * Swaps in the new list and asks the ListView to redraw. The caller's list is used
		 * directly.
		 */
		public void notifyData(List<DataBjKmZf> result) {
			this.bjKmZfList = result;
			this.notifyDataSetChanged();
		}

		public int getCount() {
			return bjKmZfList.size();
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Inflates a new row only when there is no recycled view. A recycled view reuses the
			// TextViews cached in its tag.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.njz_fenxi_njzb_item, null);
				holder = new ViewHolder();
				holder.km = (TextView) convertView.findViewById(R.id.tv_njz_fx_njzb_km);
				holder.skrs = (TextView) convertView.findViewById(R.id.tv_njz_fx_njzb_skrs);
				holder.dfrs = (TextView) convertView.findViewById(R.id.tv_njz_fx_njzb_dfrs);
				holder.yxrs = (TextView) convertView.findViewById(R.id.tv_njz_fx_njzb_yxrs);
				holder.zdf = (TextView) convertView.findViewById(R.id.tv_njz_fx_njzb_zdf);
				holder.zgf = (TextView) convertView.findViewById(R.id.tv_njz_fx_njzb_zuigaofen);
				holder.pjf = (TextView) convertView.findViewById(R.id.tv_njz_fx_njzb_pjf);
				holder.jgl = (TextView) convertView.findViewById(R.id.tv_njz_fx_njzb_jgl);
				holder.pjf1 = (TextView) convertView.findViewById(R.id.tv_njz_fx_njzb_pjf1);
				holder.dfl = (TextView) convertView.findViewById(R.id.tv_njz_fx_njzb_dfl1);
				holder.yxl = (TextView) convertView.findViewById(R.id.tv_njz_fx_njzb_yxl);
				holder.difenlv = (TextView) convertView.findViewById(R.id.tv_njz_fx_njzb_difenlv);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			DataBjKmZf zf = bjKmZfList.get(position);

			// A null subject name is shown as 未知.
			holder.km.setText(zf.getMc() == null ? "未知" : zf.getMc());
			holder.skrs.setText("" + zf.getSknum());
			holder.dfrs.setText("" + zf.getDfrs());
			holder.yxrs.setText("" + zf.getYxrs());
			holder.zdf.setText("" + zf.getZdf());
			holder.zgf.setText("" + zf.getZgf());
			// One decimal is kept. For example, 0.856 prints "85.6%" and 0.004 prints "0.4%".
			DecimalFormat df = new DecimalFormat("0.0");
			holder.pjf.setText("" + zf.getBpjf());
			holder.pjf1.setText("" + zf.getXpjf());
			// The rates are held as fractions and scaled by 100 before formatting.
			String jgl = df.format(zf.getXjgl() * 100) + "%";
			holder.jgl.setText("" + jgl);
			String dfl = df.format(zf.getXdfl() * 100) + "";
			holder.dfl.setText(dfl + "%");
			String ydl = df.format(zf.getYdl() * 100) + "%";
			holder.yxl.setText("" + ydl);
			String ddl = df.format(zf.getDdl() * 100) + "%";
			holder.difenlv.setText("" + ddl);
			return convertView;
		}

		/**
		 * Caches the twelve TextViews of one row, so getView does not call findViewById again for
		 * a recycled view.
		 */
		class ViewHolder {
			TextView km;
			TextView skrs;
			TextView dfrs;
			TextView yxrs;
			TextView zdf;
			TextView zgf;
			TextView pjf;

			TextView jgl;
			TextView dfl;
			TextView pjf1;
			TextView yxl;
			TextView difenlv;

		}
	}

}
