/*
 * Screen listing per-question-type results for one exam, subject and examinee. onCreate sets up
 * the title bar, then initData reads the exam number, examinee number and subject code from the
 * Intent extras. It attaches an adapter over the tixingData field and starts a ProgressExecutor
 * whose execute() queries the service and whose doResult() replaces tixingData and refreshes the
 * list. The adapter reads the field on every call, so swapping the list reference is enough. Rows
 * are sorted by grdfl ascending, and each row styles its mastery label by its text.
 */
package com.dortavo.znpc.android.xsjz.xxk;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.dortavo.znfx.xscx.client.service.XscxService;
import com.dortavo.znfx.xscx.shared.model.DataKmTx;
import com.dortavo.znpc.android.R;

import eb.android.DialogUtils;
import eb.android.ProgressExecutor;
import eb.client.ClientFactory;
import eb.pub.ListWrap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 小题分析的题型页：一次考试一个科目按题型统计的得分、满分、班均分与掌握情况。
 */
public class XiaotTab3Activity extends Activity {
	/**
	 * Starts empty, so the list shows no rows until the query returns.
	 */
	private List<DataKmTx> tixingData = new ArrayList<DataKmTx>();
	private ListView mListView1;
	private LayoutInflater mInflater1;
	private String kmhh;
	private String ksh;
	private int testh;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xsjz_hv_list_tixing);

		initTitle();
		initData();
	}

	private void initTitle() {
		TextView tvTitle = (TextView) findViewById(R.id.edTitleText);
		ImageButton ibBack = (ImageButton) findViewById(R.id.btBack);
		tvTitle.setText("题型分析");
		ibBack.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// The back button behaves like the system back key.
				onBackPressed();
			}
		});
	}

	private void initData() {
		// 考试号(int)、考生号、科目号由 XiaotiMActivity 传来
		testh = getIntent().getExtras().getInt("testh");
		ksh = getIntent().getExtras().getString("ksh");
		kmhh = getIntent().getExtras().getString("kmhh");
		mListView1 = (ListView) findViewById(android.R.id.list);
		mInflater1 = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		final DataAdapter adapter = new DataAdapter();
		mListView1.setAdapter(adapter);
		ProgressExecutor<ListWrap<DataKmTx>> peFenXi = new ProgressExecutor<ListWrap<DataKmTx>>(
				this) {

			@Override
			public ListWrap<DataKmTx> execute() throws Exception {
				// Arguments in order: exam number, subject code, examinee number.
				return ClientFactory.createService(XscxService.class)
						.queryKmtx_M(testh, kmhh, ksh);
			}

			@Override
			public void doResult(ListWrap<DataKmTx> result) {
				// A null wrapper, a null list and an empty list all take the same path: an empty
				// list and a short toast.
				if (result != null && result.getList() != null
						&& !result.getList().isEmpty()) {
					// The service's list is used as is and sorted in place.
					tixingData = result.getList();
					// 按个人得分率从低到高，薄弱的排在前面
					Collections.sort(tixingData, new PriceComparator());
				} else {
					tixingData = new ArrayList<DataKmTx>();
					DialogUtils.showShortToast(XiaotTab3Activity.this,
							"该科目没有题型分析");
				}
				// Needed on both branches, because the adapter's count comes from the replaced
				// field.
				adapter.notifyDataSetChanged();
			}

		};
		peFenXi.start();
	}

	private class DataAdapter extends BaseAdapter {
		public int getCount() {
			return tixingData.size();
		}

		public Object getItem(int position) {
			return tixingData.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				// A new row is inflated only when there is no recycled view to reuse.
				convertView = mInflater1.inflate(R.layout.xsjz_fx_tx_item, null);
				holder = new ViewHolder();
				holder.tvMc = (TextView) convertView
						.findViewById(R.id.tv_fenxi_txfx_mc);
				holder.tvCj = (TextView) convertView
						.findViewById(R.id.tv_fenxi_txfx_cj);
				holder.tvMf = (TextView) convertView
						.findViewById(R.id.tv_fenxi_txfx_mf);
				holder.tvBjf = (TextView) convertView
						.findViewById(R.id.tv_fenxi_txfx_bjf);
				holder.tvZwqk = (TextView) convertView
						.findViewById(R.id.tv_fenxi_txfx_zwqk);
				// The holder is stored in the row's tag, so recycled rows skip the findViewById
				// lookups.
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			DataKmTx row = tixingData.get(position);
			// Null fields show as empty text, not the string "null".
			holder.tvMc.setText(row.getMc() == null ? "" : row.getMc());
			holder.tvCj.setText(row.getCj() == null ? "" : row.getCj());
			holder.tvMf.setText(row.getMf() == null ? "" : row.getMf());
			holder.tvBjf.setText(row.getBpjf() == null ? "" : row.getBpjf());
			String zwqk = row.getZwqk() == null ? "" : row.getZwqk();
			holder.tvZwqk.setText(zwqk);
			// 掌握情况的标记与小题、知识点页相同；复用的行每次都重设背景
			if (zwqk.equals("优秀")) {
				holder.tvZwqk.setBackgroundResource(R.drawable.youxiu_style);
				holder.tvZwqk.setPadding(15, 5, 15, 5);
			} else if (zwqk.equals("薄弱")) {
				holder.tvZwqk.setBackgroundResource(R.drawable.boruo_style);
				holder.tvZwqk.setPadding(15, 5, 15, 5);
			} else if (zwqk.equals("良好")) {
				holder.tvZwqk.setBackgroundResource(R.drawable.lianghao_style);
				holder.tvZwqk.setPadding(15, 5, 15, 5);
			} else if (zwqk.equals("有待加强")) {
				// This value's displayed text is replaced by a shorter label with smaller padding.
				holder.tvZwqk.setText("加把劲");
				holder.tvZwqk.setPadding(5, 5, 5, 5);
				holder.tvZwqk.setBackgroundResource(R.drawable.jiabajin_style);
			} else {
				// Any other text, including empty, gets the plain wh colour background.
				holder.tvZwqk.setBackgroundResource(R.color.wh);
			}
			// Striped rows: odd positions use listview_color_1 and even ones listview_color_2. The
			// background is set on every bind because rows are recycled.
			if (position % 2 != 0) {
				convertView.setBackgroundResource(R.drawable.listview_color_1);
			} else {
				convertView.setBackgroundResource(R.drawable.listview_color_2);
			}
			return convertView;
		}
	}

	/**
	 * Caches the five text views of one row.
	 */
	class ViewHolder {
		TextView tvMc;
		TextView tvCj;
		TextView tvMf;
		TextView tvBjf;
		TextView tvZwqk;
	}

	static class PriceComparator implements Comparator<DataKmTx> {
		public int compare(DataKmTx o1, DataKmTx o2) {
			// Ascending by the Double value of grdfl; for example, 0.35 sorts before 0.8.
			// Double.compareTo places NaN after every number.
			return Double.valueOf(o1.getGrdfl()).compareTo(Double.valueOf(o2.getGrdfl()));
		}
	}

}
