/*
 * Lists the signed-in student's alerts of the YJLB_BJ category, 20 at a time, in a three-column
 * list with a "load more" footer. onCreate lays out the header widths, attaches the footer and
 * adapter, and then initdata builds a filter on the stored studentId and the category before the
 * first shuaXin. shuaXin queries YjService through a ProgressExecutor and copies each row into a
 * map with its test name from XscxService. doResult appends the block to rowdata and updates the
 * footer. The shared counters hang, rowSize and offset decide how many rows the adapter shows and
 * where the next query starts.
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

public class YJTab5BJActivity extends Activity {
	private HVListView mListView1;
	private LayoutInflater mInflater1;
	/**
	 * Column unit of screen width / 13; columns use 1, 9 and 3 units, matching the header sizes
	 * set in onCreate.
	 */
	private int w;
	/**
	 * Keeps its default 0 here; it shifts both the row index chosen in getView and the number
	 * logged on click.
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
	 * Most rows the adapter may show. It starts at 20, rises by 20 per footer click, and is
	 * lowered to rowSize when a fetch comes back short.
	 */
	private int hang;
	/**
	 * Count of rows in rowdata after the last fetch.
	 */
	private int rowSize;
	/**
	 * Start index of the next query; 0 for the first load.
	 */
	private int offset = 0;
	PagingRowSet yjData;
	DataAdapter1 adapter;
	ViewHolderYJ holder;
	int yjlb = Ts_Xyyj.YJLB_BJ.shortValue();
	FindSqlParamGener gener;
	String ksh;
	/**
	 * Accumulates each fetched block in order; doResult is the only place it changes.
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

		// addFooterView comes before setAdapter, since older Android ListView versions accept
		// footers only before an adapter is attached.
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
		// Unlike an optional category check, this filter is always applied.
		gener.addParam(new FindSqlParam("yjlb=?", yjlb));
		hang = 20;
		shuaXin();

	}

	private void shuaXin() {
		ProgressExecutor<PagingRowSet> peYujingBJ = new ProgressExecutor<PagingRowSet>(
				this) {
			// Holds just the rows of this one fetch, because each shuaXin call creates a fresh
			// executor.
			private final List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();

			@Override
			public PagingRowSet execute() throws Exception {
				// Requests the rows from offset up to hang + 1, which is 21 rows from 0 on the first
				// load.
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
					// Lookup errors are only printed, and the row is added with an empty testmc.
					row.put("testmc", "");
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
				// Example: 21 rows on the first load give rowSize 21 > hang 20, so "load more"
				// shows while 20 rows are visible. A short result of 7 sets hang to 7 and blanks
				// the footer.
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
		peYujingBJ.start();
	}

	private void addPageMore() {
		view = LayoutInflater.from(this).inflate(R.layout.list_page_load, null);
		textMore = (TextView) (view.findViewById(R.id.more_id));
		mListView1.addFooterView(view);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Example: from hang 20 and rowSize 21, hang becomes 40 and offset 21, so the
				// request covers 41 - 21 = 20 rows, indexes 21 to 40, one beyond the new hang.
				// When hang equals rowSize, the click is ignored.
				if (hang < rowSize) {
					hang += 20;
					// Notifying first shows the already-loaded look-ahead row right away, since
					// getCount becomes min(40, 21).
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
			// Bounding by hang hides the extra row each fetch reads ahead.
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
			// Every field is reset because recycled row views would otherwise keep text from an
			// earlier row.
			holder.item1yjall.setWidth(w);
			holder.item1yjall.setText("");
			holder.item2yjall.setWidth(w * 9);
			holder.item2yjall.setText("");
			holder.item3yjall.setWidth(w * 3);
			holder.item3yjall.setText("");
			// Writes only the row whose index is ye + position; the first column prints that index
			// plus one.
			for (int i = ye; i < rowdata.size(); i++) {
				if (ye + position == i) {
					Map<String, Object> row = rowdata.get(i);
					holder.item1yjall.setText(i + 1 + "");
					// The date column takes the first ten characters of yjsj, so any yjsj shorter
					// than ten characters cannot be shown.
					String yjrq = row.get("yjsj") + "";
					// The category label is a fixed string rather than the row's yjlb; yjnr is
					// shown in blue.
					holder.item2yjall.setText(Html
							.fromHtml("类别:跛脚<br/>预警内容:"
									+ "<font color=#0000ff>" + "" + row.get("yjnr")
									+ "</font>" + "<br/>预警时间:"
									+ yjrq.substring(0, 10)));
					// Shows the test name, or the empty string set before the lookup when the
					// lookup failed.
					holder.item3yjall.setText(row.get("testmc") + "");
				}
			}
			// Odd positions use listview_color_1 and even ones listview_color_2, giving striped
			// rows.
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
			// Only logs the row's 1-based number; getItem returns null and getItemId 0, so no row
			// data reaches this handler.
			Log.v("tag", "选中第" + String.valueOf(position + 1 + ye) + "行");
		}
	}

	class ViewHolderYJ {
		TextView item1yjall;
		TextView item2yjall;
		TextView item3yjall;
	}
}
