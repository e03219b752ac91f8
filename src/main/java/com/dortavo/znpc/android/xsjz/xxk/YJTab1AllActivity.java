/*
 * Shows the current student's warnings as a paged list with three columns: row number, category
 * with content and date, and test name. onCreate measures the screen, builds the header, footer
 * and adapter, sets hang to 20 and starts the first load. shuaXin runs the YjService query through
 * a ProgressExecutor and turns each result row into a map, looking up the test name for each row.
 * Its doResult then appends those maps to rowdata and refreshes the list. hang is the shared limit
 * on how many rows the adapter shows; tapping the footer raises it by 20, moves offset and loads
 * again.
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

public class YJTab1AllActivity extends Activity  {
	private DisplayMetrics dm;
	/**
	 * One thirteenth of the screen width. The three columns take 1, 9 and 3 units, so a 1080 px
	 * screen gives w = 83 and widths of 83, 747 and 249.
	 */
	private int w;
	private HVListView mListView1;
	/**
	 * Number of rows the adapter may show. It starts at 20, grows by 20 per footer tap, and is cut
	 * down to the loaded count when a load brings back no more rows than it.
	 */
	private int hang;
	private LayoutInflater mInflater1;
	/**
	 * Start position passed to the next paged query; it is 0 for the first load.
	 */
	private int offset=0;
	private SharedPreferences mPerferences;
    private String ksh;
	private TextView textMore;
	private FindSqlParamGener gener;
	private PagingRowSet yjData;
	private int rowSize;
	private View view;
	private int yjlb;
	@Override
	protected void onCreate(final Bundle savedInstance) {  
		super.onCreate(savedInstance);  
		this.setContentView(R.layout.xsjz_hv_list_yj_all);
			Log.v("tag", "onCreate ........."+Thread.currentThread().getName());
		// fenbl must run before biaogetou, because the header widths are multiples of w.
		fenbl();
		biaogetou();
		// Set before initdata so the first query is sized from 20.
		hang=20;  
		 initdata();
	}  

	/*	设置列表头	*/
	private void biaogetou(){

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

		// The footer is added before setAdapter, which ListView on older Android versions
		// requires.
		addPageMore();
		
		adapter =new DataAdapter1(); 
		mListView1.setAdapter(adapter); 
	}

	/*	获取分辨率,确定列宽	*/
	private void fenbl(){
		dm = new DisplayMetrics();  
		getWindowManager().getDefaultDisplay().getMetrics(dm); 
		w= dm.widthPixels/13;
	}

	private void initdata(){
		mPerferences = this.getSharedPreferences("znpc_sp", MODE_PRIVATE);
		// An empty string is used when no student id is stored.
		ksh = mPerferences.getString("studentId", "");
		gener = FindSqlParamGener.genAndGener();
		gener.addParam(new FindSqlParam("ksh=?",ksh));
		// The category filter is added only for a positive yjlb; otherwise all categories for the
		// student are queried.
		if (yjlb>0) {
			gener.addParam(new FindSqlParam("yjlb=?", yjlb));
		}
		shuaXin(false);
	}
	
	private void shuaXin(final boolean isCancel){
		ProgressExecutor<PagingRowSet> peYujingAll = new ProgressExecutor<PagingRowSet>(YJTab1AllActivity.this) {
			private final List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
			@Override
			public PagingRowSet execute() throws Exception {
			// The second argument is hang+1-offset. The first load passes 0 and 21, and after one
			// footer tap (hang 40, offset 21) it passes 21 and 20.
			PagingQueryParam queryObject = new PagingQueryParam(offset,hang+1-offset, gener);
			queryObject.setGener(gener);
	
			yjData =ClientFactory.createService(YjService.class).query(queryObject, null);

				BaseRowSet rs = yjData.getData();
				while (rs.next()) {
					Map<String, Object> row = new HashMap<String, Object>();
					row.put("xdh", rs.getString("xdh"));
					row.put("testh", rs.getString("testh"));
					row.put("yjlb", rs.getString("yjlb"));
					row.put("yjnr", rs.getString("yjnr"));
					row.put("yjsj", rs.getString("yjsj"));
					row.put("ydsj", rs.getString("ydsj"));
					row.put("jzydsj", rs.getString("jzydsj"));
					row.put("bz", rs.getString("bz"));
					
					row.put("testmc", "");
					try {
						// If this lookup fails, the row is still added, with an empty testmc.
						String testmc=ClientFactory.createService(XscxService.class).getTest(Integer.parseInt(rs.getString("testh"))).getMc();
						row.put("testmc", testmc);
					} catch (NumberFormatException e) {
						System.out.println("NumberFormatException");
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					
					rows.add(row);
				}
				return yjData;
			}
			@Override
			public void doResult(PagingRowSet result) {
				// Rows are appended, so each load adds to what earlier loads brought in.
				rowdata.addAll(rows);
				rowSize = rowdata.size();
				// A result of no more than hang rows shrinks hang to the real count, so the list
				// stops at the last row and the footer goes blank.
				if (rowSize <= hang) {
					hang = rowSize;
					textMore.setText("");
					Log.v("logcat", "hang="+rowSize);
				}else {
					textMore.setText("加载更多的数据...");
				}
				// Redraws the visible rows so they pick up the new rowdata.
				mListView1.invalidateViews();
			}
		};
			peYujingAll.start();

	}
	
	//点击加载更多
	private void addPageMore() {
		view = LayoutInflater.from(this).inflate(R.layout.list_page_load, null);
		textMore = (TextView)view.findViewById(R.id.more_id);
		mListView1.addFooterView(view);	
		view.setOnClickListener(new View.OnClickListener() {				
			@Override
			public void onClick(View v) {
				// A tap does nothing unless more rows are loaded than are shown.
				if (hang<rowSize) {
					hang+=20;
					// Notifying before the fetch lets rows already loaded beyond the old hang
					// appear at once. With 21 rows loaded and hang now 40, the count becomes 21.
					adapter.notifyDataSetChanged();
					// offset becomes the old hang plus one, for example 21 when hang goes from 20
					// to 40.
					offset=hang-19;			
					shuaXin(true);
				}
			}
		});
	}
	
	private class DataAdapter1 extends BaseAdapter {  
		@Override
		public int getCount() {
			// The count follows hang, capped at the rows loaded so far.
			return Math.min(hang, rowdata.size());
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

			// A new row view is inflated and its holder stored as the tag; recycled views reuse
			// the stored holder.
			if (convertView == null) {
				
				convertView = mInflater1.inflate(R.layout.xsjz_yd_yj_all_item, null);
				holder = new ViewHolderYJ();

				holder.item1yjall = (TextView) convertView.findViewById(R.id.item1yjall);
				holder.item2yjall = (TextView) convertView.findViewById(R.id.item2yjall);
				holder.item3yjall = (TextView) convertView.findViewById(R.id.item3yjall);
				
				convertView.setTag(holder);			
			} else {
				holder = (ViewHolderYJ) convertView.getTag();
			}

			// All three cells are cleared first so that a recycled view does not keep another
			// row's text.
			holder.item1yjall.setWidth(w);//序号
			holder.item1yjall.setText("");	
			holder.item2yjall.setWidth(w*9);//预警内容
			holder.item2yjall.setText("");
			holder.item3yjall.setWidth(w*3);//所属考试
			holder.item3yjall.setText("");

			
			// ye is never assigned in this class, so it is 0. The loop fills the cells only where
			// i equals position, which shows rowdata[position].
			for(int i = ye;i<rowdata.size();i++){
				if(ye+position==i){
				
				Map<String, Object> row = rowdata.get(i);
				
				// Shows the 1-based row number.
				holder.item1yjall.setText(i+1+"");
				
				// The date shown is the first 10 characters of yjsj, so a shorter value makes
				// substring throw.
				String yjrq = row.get("yjsj")+"";
				// yjlb is compared as a string against each Ts_Xyyj constant; a category that
				// matches none leaves the content cell empty.
				if (row.get("yjlb").equals(""+Ts_Xyyj.YJLB_KMCJ)) {
					holder.item2yjall.setText(Html.fromHtml("类别:"+"科目成绩"+"<br/>"+"预警内容:<font color=#0000ff>"+row.get("yjnr")+"</font>"+"<br/>"+"预警时间:"+yjrq.substring(0, 10)));
				}else if (row.get("yjlb").equals(""+Ts_Xyyj.YJLB_ZSD)) {
					holder.item2yjall.setText(Html.fromHtml("类别:"+"知识点"+"<br/>"+"预警内容:<font color=#0000ff>"+row.get("yjnr")+"</font>"+"<br/>"+"预警时间:"+yjrq.substring(0, 10)));
				}else if (row.get("yjlb").equals(""+Ts_Xyyj.YJLB_LJ)) {
					holder.item2yjall.setText(Html.fromHtml("类别:"+"临界"+"<br/>"+"预警内容:<font color=#0000ff>"+row.get("yjnr")+"</font>"+"<br/>"+"预警时间:"+yjrq.substring(0, 10)));
				}else if (row.get("yjlb").equals(""+Ts_Xyyj.YJLB_BJ)) {
					holder.item2yjall.setText(Html.fromHtml("类别:"+"跛脚"+"<br/>"+"预警内容:<font color=#0000ff>"+row.get("yjnr")+"</font>"+"<br/>"+"预警时间:"+yjrq.substring(0, 10)));
				} 

				
				holder.item3yjall.setText(row.get("testmc")+"");
				
				}
			}
			// Odd and even positions get alternating backgrounds.
			if (position % 2 != 0) {
				convertView.setBackgroundResource(R.drawable.listview_color_1);
				}else {
				convertView.setBackgroundResource(R.drawable.listview_color_2);	
				}

			return convertView;
		}  
	}
	
	// 点击line事件
	class ItemClickEvent implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View itemView, int position,
				long id) {
				// Logs the 1-based row number, shifted by ye.
				Log.v("tag", "选中第"+String.valueOf(position+1+ye)+"行");
		}
	}	
	private int ye;
	private ViewHolderYJ holder;
	private DataAdapter1 adapter;
	private List<Map<String, Object>> rowdata = new ArrayList<Map<String, Object>>(); 
	/**
	 * Caches the three cell views of one row view, stored as that view's tag.
	 */
	class ViewHolderYJ {
		TextView item1yjall;
		TextView item2yjall;
		TextView item3yjall;
	}

}
