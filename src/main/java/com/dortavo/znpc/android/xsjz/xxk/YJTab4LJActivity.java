/*
 * Shows the signed-in student's alerts of the YJLB_LJ category as a paged three-column list.
 * onCreate sizes the header, adds a "load more" footer, sets the adapter and then calls initdata,
 * which builds the query filter from the stored studentId and calls shuaXin. shuaXin runs the
 * YjService query through a ProgressExecutor, turns each result row into a map, adds the test name
 * from XscxService, and doResult appends the block to rowdata. The adapter shows at most hang
 * rows. Each fetch reads one row past hang so the footer can tell whether more rows exist.
 */
package com.dortavo.znpc.android.xsjz.xxk;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dortavo.znfx.xscx.client.service.XscxService;
import com.dortavo.znpc.android.R;
import com.dortavo.znpc.android.view.HVListView;
import com.dortavo.znts.yj.client.service.YjService;
import com.dortavo.znts.yj.shared.model.Ts_Xyyj;

import eb.android.ProgressExecutor;
import eb.client.ClientFactory;
import eb.dao.BaseRowSet;
import eb.dao.FindSqlParam;
import eb.dao.FindSqlParamGener;
import eb.dao.paging.PagingQueryParam;
import eb.dao.paging.PagingRowSet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class YJTab4LJActivity extends Activity {
	private HVListView mListView1;
	private LayoutInflater mInflater1;
	/**
	 * One thirteenth of the screen width; the columns take 1, 9 and 3 of these units, so header
	 * and rows split the same 13 units.
	 */
	private int w;
	/**
	 * Added to the adapter position when picking a row and in the logged row number; it keeps its
	 * default 0 here.
	 */
	private int ye;
	private DisplayMetrics dm;
	ArrayList<HashMap> data;
	SharedPreferences mPerferences;
	SharedPreferences.Editor mEditor;
	HashMap map;
	private View view;
	private TextView textMore;
	/**
	 * Upper bound on rows the adapter shows: it starts at 20, grows by 20 per footer click, and
	 * drops to the loaded count once the data runs out.
	 */
	private int hang;
	/**
	 * Size of rowdata after the latest fetch; the footer compares it with hang.
	 */
	private int rowSize;
	/**
	 * Index of the first row the next query asks for.
	 */
	private int offset = 0;
	PagingRowSet yjData;
	DataAdapter1 adapter;
	ViewHolderYJ holder;
	int yjlb = Ts_Xyyj.YJLB_LJ.shortValue();
	FindSqlParamGener gener;
	String ksh;
	/**
	 * Every row loaded so far, in query order; it only grows, in doResult.
	 */
	List<Map<String, Object>> rowdata = new ArrayList<Map<String, Object>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xsjz_hv_list_yj_all);
		dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		w = dm.widthPixels / 13;
		mListView1 = (HVListView) findViewById(android.R.id.list);
		TextView t11 = (TextView) findViewById(R.id.item1yjall);
		TextView t12 = (TextView) findViewById(R.id.item2yjall);
		TextView t13 = (TextView) findViewById(R.id.item3yjall);
		t11.setWidth(w);
		t12.setWidth(w * 9);
		t13.setWidth(w * 3);
		mListView1.mListHead = (LinearLayout) findViewById(R.id.xsjz_head_yj_all);
		mListView1.mListHead.setBackgroundResource(R.drawable.ta_bj_icon);
		mListView1.setOnItemClickListener(new ItemClickEvent());
		mInflater1 = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// The footer is added before setAdapter, because ListView on older Android versions
		// accepts footer views only before an adapter is set.
		addPageMore();
		adapter = new DataAdapter1();
		mListView1.setAdapter(adapter);

		initdata();
	}

	private void initdata() {
		mPerferences = getSharedPreferences("znpc_sp", MODE_PRIVATE);
		ksh = mPerferences.getString("studentId", "");
		gener = FindSqlParamGener.genAndGener();
		gener.addParam(new FindSqlParam("ksh=?", ksh));
		// The category filter is added only for a positive value; otherwise all of the student's
		// alerts would match.
		if (yjlb > 0) {
			gener.addParam(new FindSqlParam("yjlb=?", yjlb));
		}
		hang = 20;
		shuaXin();

	}

	private void shuaXin() {
		ProgressExecutor<PagingRowSet> peYujingLJ = new ProgressExecutor<PagingRowSet>(
				this) {
			// Each shuaXin call builds a new executor, so this list holds only the block from one
			// fetch.
			private final List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
			@Override
			public PagingRowSet execute() throws Exception {
				// Asks for the rows from offset up to hang + 1. On the first load that is 21 rows
				// from 0.
				PagingQueryParam queryObject = new PagingQueryParam(offset,
						hang + 1 - offset, gener);
				yjData = ClientFactory.createService(
						YjService.class).query(queryObject, null);
				BaseRowSet rs = yjData.getData();
				while (rs.next()) {
					Map<String, Object> row = new HashMap<String, Object>();
					String tesths = rs.getString("testh");
					row.put("xdh", rs.getString("xdh"));
					row.put("testh", tesths);
					row.put("yjlb", rs.getString("yjlb"));
					row.put("yjnr", rs.getString("yjnr"));
					row.put("yjsj", rs.getString("yjsj"));
					row.put("ydsj", rs.getString("ydsj"));
					row.put("jzydsj", rs.getString("jzydsj"));
					row.put("bz", rs.getString("bz"));
					// If testh is not a number or the lookup fails, the error is printed and the
					// row is kept with no testmc entry.
					try {
						String testmc = ClientFactory
								.createService(XscxService.class)
								.getTest(Integer.parseInt(tesths)).getMc();
						row.put("testmc", testmc);
					} catch (NumberFormatException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
					rows.add(row);
				}
				return yjData;
			}

			@Override
			public void doResult(PagingRowSet yjData) {
				rowdata.addAll(rows);
				rowSize = rowdata.size();
				// Example: a first fetch returning 21 rows gives rowSize 21 > hang 20, so the
				// footer offers more while only 20 show. If 12 come back, hang becomes 12 and the
				// footer text is cleared.
				if (rowSize <= hang) {
					hang = rowSize;
					textMore.setText("");
					Log.v("logcat", "hang=" + rowSize);
				} else {
					textMore.setText("加载更多的数据...");
				}
				mListView1.invalidateViews();
			}
		};
		peYujingLJ.start();
	}

	private void addPageMore() {
		view = LayoutInflater.from(this).inflate(R.layout.list_page_load, null);
		textMore = (TextView) (view.findViewById(R.id.more_id));
		mListView1.addFooterView(view);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Example: hang 20, rowSize 21 gives hang 40 and offset 21, so the query asks for
				// 41 - 21 = 20 rows, indexes 21 to 40. That is again one past the new hang. Once
				// hang equals rowSize, clicks do nothing.
				if (hang < rowSize) {
					hang += 20;
					// Notifying before the fetch lets the look-ahead row already loaded appear at
					// once, since getCount is now min(40, 21).
					adapter.notifyDataSetChanged();
					offset = hang - 19;
					shuaXin();
				}
			}

		});
	}

	private class DataAdapter1 extends BaseAdapter {

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public int getCount() {
			// The cap keeps the look-ahead row hidden until the footer is clicked.
			return Math.min(hang, rowdata.size());
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = mInflater1.inflate(R.layout.xsjz_yd_yj_all_item,
						null); // 获得ListView每一行的布局文件
				holder = new ViewHolderYJ();
				holder.item1yjall = (TextView) convertView
						.findViewById(R.id.item1yjall);
				holder.item2yjall = (TextView) convertView
						.findViewById(R.id.item2yjall);
				holder.item3yjall = (TextView) convertView
						.findViewById(R.id.item3yjall);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolderYJ) convertView.getTag();
			}
			// Widths and texts are reset on every call because row views are recycled, so a reused
			// view cannot keep another row's text.
			holder.item1yjall.setWidth(w);
			holder.item1yjall.setText("");
			holder.item2yjall.setWidth(w * 9);
			holder.item2yjall.setText("");
			holder.item3yjall.setWidth(w * 3);
			holder.item3yjall.setText("");
			// Only the row at index ye + position is written; the first column shows that index
			// 1-based.
			for (int i = ye; i < rowdata.size(); i++) {
				if (ye + position == i) {
					Map<String, Object> row = rowdata.get(i);
					holder.item1yjall.setText(i + 1 + "");
					// substring(0, 10) keeps the first ten characters, so each yjsj must be at
					// least ten characters long.
					String yjrq = row.get("yjsj") + "";
					// The category label is fixed text and is not read from the row's yjlb; yjnr
					// is shown in blue.
					holder.item2yjall.setText(Html
							.fromHtml("类别:临界<br/>预警内容:"
									+ "<font color=#0000ff>" + "" + row.get("yjnr")
									+ "</font>" + "<br/>预警时间:"
									+ yjrq.substring(0, 10)));
					// A row whose lookup failed has no testmc, so it shows an empty cell.
					holder.item3yjall.setText(row.get("testmc") == null ? "" : row.get("testmc") + "");
				}
			}
			// Alternates row backgrounds: odd positions get listview_color_1, even ones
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
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Logs the clicked row's 1-based number; getItem and getItemId give no row data, so
			// only the position is used.
			Log.v("tag", "选中第" + String.valueOf(position + 1 + ye) + "行");
		}
	}

	class ViewHolderYJ {
		TextView item1yjall;
		TextView item2yjall;
		TextView item3yjall;
	}
}
