/*
 * Shows one subject's per-question results for a test as a list, and opens a detail screen for a
 * tapped row. On creation the activity reads testh, ksh and kmhh from the launching intent and
 * queries XscxService.queryKmst_M through a ProgressExecutor. The returned rows are sorted
 * ascending by getGrdfl with PriceComparator, and only then is DataAdapter1 attached. The adapter
 * and the click listener both read the shared xiaotiData list, so a row's list position is the
 * index forwarded to XiaotiDtkActivity along with the whole list.
 */
package com.dortavo.znpc.android.xsjz.xxk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.dortavo.znfx.xscx.client.service.XscxService;
import com.dortavo.znfx.xscx.shared.model.DataKmSt;
import com.dortavo.znpc.android.R;

import eb.android.DialogUtils;
import eb.android.ProgressExecutor;
import eb.client.ClientFactory;
import eb.pub.ListWrap;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class XiaotTab1Activity extends Activity {
	/**
	 * Filled only in doResult and stays null until the query returns; DataAdapter1 is attached
	 * only once it holds at least one row.
	 */
	private List<DataKmSt> xiaotiData;
	private ListView mListView1;
	/**
	 * Holder of the row most recently bound in getView, shared across calls, so it is meaningful
	 * only within a single getView call.
	 */
	private ViewHolderXiaoti holder;
	private LayoutInflater mInflater1;
	private String xth;
	private String sth;
	private String dth;
	private String kgda;
	private int testh;
	private String ksh;
	private String kmhh;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xsjz_hv_list_xiaoti);
		mListView1 = (ListView) findViewById(R.id.lv_xiaotifenxi);
		initTitle();
		initData();

	}

	private void initTitle() {
		TextView tvTitle = (TextView) findViewById(R.id.edTitleText);
		ImageButton ibBack = (ImageButton) findViewById(R.id.btBack);
		tvTitle.setText("小题分析");
		ibBack.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

	private void initData() {
		// Read before the query starts, because execute passes testh, kmhh and ksh to the service
		// and the click handler forwards them.
		testh = getIntent().getExtras().getInt("testh");
		ksh = getIntent().getExtras().getString("ksh");
		kmhh = getIntent().getExtras().getString("kmhh");
		// Setting the listener before any data exists is harmless: rows, and therefore clicks,
		// appear only after doResult attaches the adapter.
		mListView1.setOnItemClickListener(new ItemClickEvent());
		mInflater1 = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		ProgressExecutor<ListWrap<DataKmSt>> peFenXi = new ProgressExecutor<ListWrap<DataKmSt>>(
				this) {

			@Override
			public ListWrap<DataKmSt> execute() throws Exception {
				return ClientFactory.createService(
						XscxService.class).queryKmst_M(testh, kmhh, ksh);
			}

			@Override
			public void doResult(ListWrap<DataKmSt> lxiaoti) {
				if (lxiaoti != null) {
					xiaotiData = lxiaoti.getList();
					// Sorting happens before any adapter exists, so list positions follow the
					// sorted order that the click handler relies on.
					Collections.sort(xiaotiData, new PriceComparator());
				} else {
					DialogUtils.showShortToast(XiaotTab1Activity.this,
							"该科目没有小题分析");
					// An empty list replaces a null result so the size check below has a list to
					// test; the toast here covers only the null case.
					xiaotiData = new ArrayList<DataKmSt>();
				}
				if (xiaotiData != null && xiaotiData.size() > 0) {
					mListView1.setAdapter(new DataAdapter1());
				}else if (lxiaoti != null){
					DialogUtils.showShortToast(XiaotTab1Activity.this,
							"该科目没有小题分析");
				}

			}

		};
		peFenXi.start();

	}

	/**
	 * Orders rows by the short getXth value, ascending.
	 */
	public static class ComparatorXth implements Comparator<DataKmSt> {
		public int compare(DataKmSt arg0, DataKmSt arg1) {
			short numX0 = arg0.getXth();
			short numX1 = arg1.getXth();
			return numX0 > numX1 ? 1 : -1;
		}
	}

	private class DataAdapter1 extends BaseAdapter {

		public int getCount() {
			return xiaotiData.size();
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row inflates the item layout and caches its five TextViews in a holder set as
			// the view's tag; a recycled row reads that holder back.
			if (convertView == null) {
				convertView = mInflater1.inflate(R.layout.xsjz_fx_xt_item, null);
				holder = new ViewHolderXiaoti();
				holder.tvXth = (TextView) convertView
						.findViewById(R.id.tv_fenxi_xtfx_xth);
				holder.tvCj = (TextView) convertView
						.findViewById(R.id.tv_fenxi_xtfx_cj);
				holder.tvMf = (TextView) convertView
						.findViewById(R.id.tv_fenxi_xtfx_mf);
				holder.tvBjf = (TextView) convertView
						.findViewById(R.id.tv_fenxi_xtfx_bjf);
				holder.tvZwqk = (TextView) convertView
						.findViewById(R.id.tv_fenxi_xtfx_zwqk);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolderXiaoti) convertView.getTag();
			}

			if (position >= 0 && position < xiaotiData.size()) {
				DataKmSt row = xiaotiData.get(position);
				xth = row.getXth() + "";
				holder.tvXth.setText(xth); 
				holder.tvCj.setText(row.getCj() == null ? "" : row.getCj().toString());
				holder.tvMf.setText(row.getMf() == null ? "" : row.getMf().toString());
				// getBpjf is shown with two decimals through saveTwoDotted, while the other
				// numbers use plain toString.
				holder.tvBjf.setText(row.getBpjf() == null ? "": saveTwoDotted(row.getBpjf()));
				String zwqk = row.getZwqk() == null ? "" : row.getZwqk()
						.toString();
				holder.tvZwqk.setText(zwqk);
				// Each branch sets its own background because recycled views keep the previous
				// row's styling; the final else resets it to the plain color resource.
				if (zwqk.equals("优秀")) {
					holder.tvZwqk.setBackgroundResource(R.drawable.youxiu_style);
					holder.tvZwqk.setPadding(15, 5, 15, 5);
				}else if(zwqk.equals("薄弱")) {
					holder.tvZwqk.setBackgroundResource(R.drawable.boruo_style);
					holder.tvZwqk.setPadding(15, 5, 15, 5);
				}else if(zwqk.equals("良好")) {
					holder.tvZwqk.setBackgroundResource(R.drawable.lianghao_style);
					holder.tvZwqk.setPadding(15, 5, 15, 5);
				}else if(zwqk.equals("有待 加强")) {
					holder.tvZwqk.setText("加把劲"); 
					holder.tvZwqk.setPadding(5, 5, 5, 5);
					holder.tvZwqk.setBackgroundResource(R.drawable.jiabajin_style);
				}
				else{
					holder.tvZwqk.setBackgroundResource(R.color.wh);
				}
			}
			// Striped rows: positions 0, 1, 2 get listview_color_2, listview_color_1,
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

	class ItemClickEvent implements AdapterView.OnItemClickListener {
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// position indexes xiaotiData directly because the adapter shows the list in the same
			// sorted order.
			DataKmSt row = xiaotiData.get(position);
			xth = String.valueOf(row.getXth());
			sth = row.getSth() + "";
			dth = row.getDth();
			String zdda = row.getZdda();
			if (zdda == null) {
				kgda = "暂时没有答案";
			} else {
				kgda = zdda;
			}
			Intent mIntent = new Intent(XiaotTab1Activity.this,
					XiaotiDtkActivity.class);
			mIntent.putExtra("xth", xth);
			mIntent.putExtra("sth", sth);
			mIntent.putExtra("dth", dth);
			mIntent.putExtra("testh", testh);
			mIntent.putExtra("kmhh", kmhh);
			mIntent.putExtra("ksh", ksh);
			mIntent.putExtra("position", position);
			mIntent.putExtra("isDtk", false);
			// The whole sorted list travels with the tapped position, so the receiver can address
			// the same row; the Serializable cast succeeds only if the runtime list implements it.
			mIntent.putExtra("list", (Serializable) xiaotiData);
			startActivity(mIntent);

		}
	}

	/**
	 * Parses the text as a double and formats it with two decimals, e.g. "85.5" gives "85.50" and
	 * "7.456" gives "7.46"; text that is not a number throws NumberFormatException.
	 */
	public String saveTwoDotted(String t) {
		DecimalFormat df = new DecimalFormat("0.00");
		return df.format(Double.parseDouble(t));

	}

	class ViewHolderXiaoti {
		TextView tvXth;
		TextView tvCj;
		TextView tvMf;
		TextView tvBjf;
		TextView tvZwqk;

	}

	/**
	 * Compares getGrdfl values as Double in ascending order, e.g. 0.3 sorts before 0.8.
	 */
	static class PriceComparator implements Comparator<DataKmSt> {
		public int compare(DataKmSt o1, DataKmSt o2) {
			return new Double(o1.getGrdfl()).compareTo(new Double(o2
					.getGrdfl()));
		}
	}

}
