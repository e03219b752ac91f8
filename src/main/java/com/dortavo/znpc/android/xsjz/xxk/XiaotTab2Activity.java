/*
 * Shows one subject's knowledge-point results for a test as a list with no row click handling. The
 * adapter is attached empty at start, and its row count comes from hang, which stays 0 until the
 * ProgressExecutor's doResult stores the sorted result in zhishidianData, updates hang and
 * notifies the adapter. The intent extras testh, ksh and kmhh are read inside execute and passed
 * to XscxService.queryKmzsd_M. Rows are sorted ascending by getGrdfl and styled by their getZwqk
 * text.
 */
package com.dortavo.znpc.android.xsjz.xxk;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.dortavo.znfx.xscx.client.service.XscxService;
import com.dortavo.znfx.xscx.shared.model.DataKmZsd;
import com.dortavo.znpc.android.R;

import eb.android.DialogUtils;
import eb.android.ProgressExecutor;
import eb.client.ClientFactory;
import eb.pub.ListWrap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class XiaotTab2Activity extends Activity {
	/**
	 * Written only in doResult; getView reads it only for positions below hang, so its initial
	 * null is never indexed.
	 */
	private List<DataKmZsd> zhishidianData;
	private ListView mListView1;
	private ViewHolderZSD holder;
	private LayoutInflater mInflater1;
	private boolean isShowSq;
	private String sqjfMc;
	private String kmhh;
	private String ksh;
	private int testh;
	/**
	 * Row count reported by DataAdapter2, kept apart from the list so the adapter can exist before
	 * any data arrives.
	 */
	private int hang;
	private DisplayMetrics dm; // 屏幕
	private int w;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xsjz_hv_list_zhishidian);

		initTitle();
		initData();
	}

	private void initTitle() {
		TextView tvTitle = (TextView) findViewById(R.id.edTitleText);
		ImageButton ibBack = (ImageButton) findViewById(R.id.btBack);
		tvTitle.setText("知识点分析");
		ibBack.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

	private void initData() {
		mListView1 = (ListView) findViewById(android.R.id.list);
		mInflater1 = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		// Attached while hang is still 0, so the list shows no rows until doResult notifies it.
		mListView1.setAdapter(new DataAdapter2()); 
		ProgressExecutor<ListWrap<DataKmZsd>> peFenXi = new ProgressExecutor<ListWrap<DataKmZsd>>(
				this) {

			@Override
			public ListWrap<DataKmZsd> execute() throws Exception {
				// The extras are stored in fields here, just before the query that uses them.
				testh = getIntent().getExtras().getInt("testh");
				ksh = getIntent().getExtras().getString("ksh");
				kmhh = getIntent().getExtras().getString("kmhh");
				return ClientFactory.createService(
						XscxService.class).queryKmzsd_M(testh, kmhh, ksh);

			}

			@Override
			public void doResult(ListWrap<DataKmZsd> lxiaoti) {
				if (lxiaoti != null) {
					zhishidianData = lxiaoti.getList();
					// Ascending by getGrdfl, the same ordering used on the question-level screen.
					Collections.sort(zhishidianData, new PriceComparator());
				} else {
					DialogUtils.showShortToast(XiaotTab2Activity.this,
							"该科目没有知识点分析");
					// An empty list stands in for a null result so hang can still be taken from
					// size(), giving 0 rows.
					zhishidianData = new ArrayList<DataKmZsd>();
				}
				// hang must be updated before notifyDataSetChanged(). getCount() returns it, so an
				// older value would keep the old row count.
				hang = zhishidianData.size();
				// Logs the row count, then each row's getJc and getCj, under the tag "TAG".
				Log.i("TAG", "hang=" + hang);
				for (DataKmZsd zsd : zhishidianData) {
					Log.i("TAG", "zsd=" + zsd.getJc() + ":cj=" + zsd.getCj());
				}
				((BaseAdapter) mListView1.getAdapter()).notifyDataSetChanged();
				// A toast is shown for an empty result; a null result was announced above.
				if(zhishidianData != null && zhishidianData.size()>0){
				}else if (lxiaoti != null) {
					DialogUtils.showShortToast(XiaotTab2Activity.this,
							"该科目没有知识点分析");
				}
			}

		};
		peFenXi.start();
	}
 
	/**
	 * Backed by zhishidianData but sized by hang, so the two must change together, as they do in
	 * doResult.
	 */
	private class DataAdapter2 extends BaseAdapter {
		public int getCount() {
			return hang;
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row inflates the item layout and caches its TextViews in a holder set as the
			// view's tag; recycled rows read the holder back.
			if (convertView == null) {
				convertView = mInflater1
						.inflate(R.layout.xsjz_fx_zsd_item, null);
				holder = new ViewHolderZSD();
				holder.tvZsd = (TextView) convertView
						.findViewById(R.id.tv_fenxi_zsdfx_zsd);
				holder.tvCj = (TextView) convertView
						.findViewById(R.id.tv_fenxi_zsdfx_cj);
				holder.tvMf = (TextView) convertView
						.findViewById(R.id.tv_fenxi_zsdfx_mf);
				holder.tvBjf = (TextView) convertView
						.findViewById(R.id.tv_fenxi_zsdfx_bjf);
				holder.tvZwqk = (TextView) convertView
						.findViewById(R.id.tv_fenxi_zsdfx_zwqk);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolderZSD) convertView.getTag();
			}

			// Bounds are checked against hang, the same value getCount returns.
			if (position >= 0 && position < hang) {
				DataKmZsd row = zhishidianData.get(position);
				holder.tvZsd.setText(row.getNr() == null ? "" : row.getNr()
						.toString());
				holder.tvCj.setText(row.getCj() == null ? "" : row.getCj()
						.toString());
				holder.tvMf.setText(row.getMf() == null ? "" : row.getMf()
						.toString());
				// Unlike the question-level screen, getBpjf is shown with plain toString, without
				// two-decimal formatting.
				holder.tvBjf.setText(row.getBpjf() == null ? "" : row.getBpjf()
						.toString());
				holder.tvZwqk.setText(row.getZwqk() == null ? "" : row.getZwqk()
						.toString());

				// The style is chosen from the text just set on the TextView, so a null getZwqk,
				// shown as empty, reaches the last branch; each branch sets a background because
				// recycled rows keep the previous style.
				if (holder.tvZwqk.getText().equals("优秀")) {
					holder.tvZwqk.setBackgroundResource(R.drawable.youxiu_style);
					holder.tvZwqk.setPadding(15, 5, 15, 5);
				} else if (holder.tvZwqk.getText().equals("薄弱")) {
					holder.tvZwqk.setBackgroundResource(R.drawable.boruo_style);
					holder.tvZwqk.setPadding(15, 5, 15, 5);
				} else if (holder.tvZwqk.getText().equals("良好")) {
					holder.tvZwqk
							.setBackgroundResource(R.drawable.lianghao_style);
					holder.tvZwqk.setPadding(15, 5, 15, 5);
				} else if (holder.tvZwqk.getText().length() == 4) {// 四字评价显示为“加把劲”
					holder.tvZwqk.setText("加把劲"); 
					holder.tvZwqk.setPadding(5, 5, 5, 5);
					holder.tvZwqk
							.setBackgroundResource(R.drawable.jiabajin_style);
				} else {
					// Any text not matched above, including the empty one, is replaced by a fixed
					// label on a plain background.
					holder.tvZwqk.setText("未知");
					holder.tvZwqk.setBackgroundResource(R.color.wh);
				}
			}
			// Striped rows: odd positions such as 5 get listview_color_1, even ones
			// listview_color_2.
			if (position % 2 != 0) {
				convertView
						.setBackgroundResource(R.drawable.listview_color_1);
			} else {
				convertView
						.setBackgroundResource(R.drawable.listview_color_2);

			}
			return convertView;
		}
	}

	class ViewHolderZSD {
		TextView tvZsd;
		TextView tvCj;
		TextView tvMf;
		TextView tvBjf;
		TextView tvZwqk;
	}

	/**
	 * Same ascending getGrdfl ordering as in XiaotTab1Activity, declared separately for DataKmZsd.
	 */
	static class PriceComparator implements Comparator<DataKmZsd> {
		public int compare(DataKmZsd o1, DataKmZsd o2) {
			return new Double(o1.getGrdfl()).compareTo(new Double(o2
					.getGrdfl()));
		}
	}

}
