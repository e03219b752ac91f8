/*
 * Lists the questions of one test and opens the question detail screen for the row tapped. The
 * test name and question list come from a DataKmZsdInTest extra; when it is absent, the list is
 * empty and the title stays null. Each tap passes the whole list and the tapped index, so the
 * detail screen can move between the questions.
 */
package com.dortavo.znpc.android.xsjz.zhuizong;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dortavo.znfx.xscx.shared.model.DataKmZsd;
import com.dortavo.znpc.android.R;
import com.dortavo.znpc.android.main.BaseActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ZSdZzXqTestXqActivity extends BaseActivity {
	// ---------控件------------
	private LinearLayout layoutChart;

	private ListView mListView;

	// --------数据--------

	private DataAdapter mAdapter;

	/**
	 * Test name taken from the DataKmZsdInTest extra and shown in the top bar.
	 */
	private CharSequence titleMc;
	private List<DataKmZsd> zsdList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xsjz_zhuizong_zsd_xq_1);
		initData();
		initView();
		initViewData();
		initListener();
	}

	private void initData() {
		zsdList =new ArrayList<DataKmZsd>();
		Bundle extras = getIntent().getExtras();
		// extras must not be null, or this lookup throws before the null check below is reached.
		DataKmZsdInTest dataKmZsdInTest = (DataKmZsdInTest) extras.get("dataKmZsdInTest");
		if(dataKmZsdInTest != null){
			titleMc = dataKmZsdInTest.getTestMc();
			zsdList = dataKmZsdInTest.getZsdList();	
		}
	}

	private void initView() {
		TextView edTitle = (TextView) findViewById(R.id.tv_top_title);
		edTitle.setTextSize(15);
		edTitle.setText(titleMc);
		Button btnBack = (Button) findViewById(R.id.ib_top_back);
		btnBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ZSdZzXqTestXqActivity.this.onBackPressed();
			}
		});
		layoutChart = (LinearLayout) findViewById(R.id.layout_chart);
		layoutChart.setVisibility(View.GONE);
		mListView = (ListView) findViewById(android.R.id.list);

	}

	private void initViewData() {
		// The adapter keeps the same list instance as zsdList, so list positions and zsdList
		// indexes match.
		mAdapter = new DataAdapter(ZSdZzXqTestXqActivity.this, zsdList);
		mListView.setAdapter(mAdapter);
	}

	private void initListener() {
		mListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				DataKmZsd zsd = (DataKmZsd) parent.getItemAtPosition(position);
				Intent intent = new Intent(ZSdZzXqTestXqActivity.this, ZSdZzXqStxxActivity.class);
				intent.putExtra("position", position);
				intent.putExtra("zsd", zsd);
				// The cast succeeds only if the list returned by getZsdList is Serializable at
				// runtime; the detail screen reads it back with getSerializableExtra.
				intent.putExtra("zsdList", (Serializable)zsdList);
				startActivity(intent);
			}
		});

	}

	private class DataAdapter extends BaseAdapter {
		private LayoutInflater mInflater1;
		private List<DataKmZsd> dataList;

		/**
		 * A null list is replaced by an empty one, so getCount returns 0 rather than throwing.
		 */
		public DataAdapter(Context context, List<DataKmZsd> zsdList) {
			this.mInflater1 = LayoutInflater.from(context);
			if (zsdList != null) {
				dataList = zsdList;
			} else {
				dataList = new ArrayList<DataKmZsd>();
			}
		}

		/**
		 * Swaps in a new list, treating null as empty, and tells the ListView to redraw.
		 */
		private void dataChange(List<DataKmZsd> list) {
			if (list != null) {
				dataList = list;
			} else {
				dataList = new ArrayList<DataKmZsd>();
			}
			notifyDataSetChanged();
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
			// Reuses the holder stored in a recycled row's tag, so the three findViewById calls
			// run only when a row is first inflated.
			ViewHolderCtjXq holder;
			if (convertView == null) {
				convertView = mInflater1.inflate(R.layout.xsjz_zsdzhuizong_xq_item, null);
				holder = new ViewHolderCtjXq();
				holder.tvKs = (TextView) convertView.findViewById(R.id.tv_fenxi_zsdzz_ks);
				holder.tvTh = (TextView) convertView.findViewById(R.id.tv_fenxi_zsdzz_th);
				holder.tvDfl = (TextView) convertView.findViewById(R.id.tv_fenxi_zsdzz_dfl);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolderCtjXq) convertView.getTag();
			}
			DataKmZsd e = dataList.get(position);
			// For a null entry the texts are not set, so a recycled row keeps what it showed
			// before.
			if (e != null) {
				holder.tvKs.setText(e.getTestmc() == null ? "" : e.getTestmc());
				holder.tvTh.setText(e.getXth() + "");
				holder.tvDfl.setText(e.getGrdfl() + "");
			}

			// Odd rows get listview_color_1 and even rows get listview_color_2; for example, row 0
			// uses color_2 and row 1 uses color_1.
			if (position % 2 != 0) {
				convertView.setBackgroundResource(R.drawable.listview_color_1);
			} else {
				convertView.setBackgroundResource(R.drawable.listview_color_2);
			}
			return convertView;
		}
	}

	/**
	 * Holds one row's three text views: test name, question number and score rate.
	 */
	class ViewHolderCtjXq {
		TextView tvKs;
		TextView tvTh;
		TextView tvDfl;
	}
}
