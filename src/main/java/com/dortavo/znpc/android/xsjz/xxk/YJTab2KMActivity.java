/*
 * Shows one category of warning records for the student whose id is kept in shared preferences,
 * twenty rows at a time. onCreate sizes the columns from the screen width, adds the load-more
 * footer and the adapter, and then calls initdata, which builds the query filter and starts the
 * first load. Each shuaXin load fetches one page from YjService in execute, turns each record into
 * a map with a test name from XscxService, and in doResult appends that page to rowdata. The
 * footer click, the loader and the adapter share hang (rows that may be shown), offset (start of
 * the next page) and rowSize (rows loaded).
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

public class YJTab2KMActivity extends Activity {
	
	private DataAdapter1 adapter;
	private LayoutInflater mInflater1;
	private HVListView mListView1;
    private SharedPreferences mPerferences;
    private DisplayMetrics dm;   
	private TextView textMore;
	private View view;
	private int rowSize;
	/**
	 * Starts at 20 and grows by 20 per footer click. It drops to rowSize once a load brings back
	 * no row past it.
	 */
	private int hang;
	/**
	 * Never assigned in this class, so it stays 0 and list positions equal rowdata indexes.
	 */
	private int ye;
	/**
	 * One thirteenth of the screen width, the unit of the 1 : 9 : 3 column split.
	 */
	private int w;
	private int offset = 0;
	private ViewHolderYJ holder;
    private String ksh; 
    private PagingRowSet yjData;
	/**
	 * initdata adds this category to the filter only when it is above 0.
	 */
	private int yjlb = Ts_Xyyj.YJLB_KMCJ.shortValue();
	private FindSqlParamGener gener;
	/**
	 * Loads only append to this list and nothing clears it, so it holds every fetched row in query
	 * order.
	 */
	private List<Map<String, Object>> rowdata=new ArrayList<Map<String, Object>>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xsjz_hv_list_yj_all);
		fenbl();
		mListView1=(HVListView)findViewById(android.R.id.list);
		TextView t11 = (TextView) findViewById(R.id.item1yjall);
		TextView t12 = (TextView) findViewById(R.id.item2yjall);
		TextView t13 = (TextView) findViewById(R.id.item3yjall);
		t11.setWidth(w);
		t12.setWidth(w*9);
		t13.setWidth(w*3);
		mListView1.mListHead=(LinearLayout)findViewById(R.id.xsjz_head_yj_all);
		mListView1.mListHead.setBackgroundResource(R.drawable.ta_bj_icon);
		mListView1.setOnItemClickListener(new ItemClickEvent());
        mInflater1=(LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        addPageMore();
		adapter = new DataAdapter1();
        mListView1.setAdapter(adapter);
        // Runs last because the load it starts writes to textMore and mListView1, which are set up
        // above.
        initdata();
	}
	private void addPageMore(){
		view = LayoutInflater.from(this).inflate(R.layout.list_page_load, null);
		textMore = (TextView) view.findViewById(R.id.more_id);
	    mListView1.addFooterView(view);		
	    view.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				// True only while the last load left rowSize above hang. After a short page sets
				// hang to rowSize, clicks do nothing.
				if (hang<rowSize) {
					hang=hang+20;
					// Notifying before the fetch already lifts the count to min(40, 21) = 21, so
					// the lookahead row from the previous page shows at once.
					adapter.notifyDataSetChanged();
					// With hang=40 after one click, offset becomes 21 and the next query asks for
					// the next 20 rows from there.
					offset=hang-19;
					shuaXin(true);
				}				
			}
		});
	}
	private void fenbl(){
		dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Integer division: a 720-pixel screen gives w = 55, so the columns are 55, 495 and 165
        // pixels, with 5 pixels unused.
        w=dm.widthPixels/13;
	}
	private void initdata(){
		mPerferences = getSharedPreferences("znpc_sp", MODE_PRIVATE);
		ksh = mPerferences.getString("studentId", "");
		gener = FindSqlParamGener.genAndGener();
		gener.addParam(new FindSqlParam("ksh=?",ksh));
		if(yjlb>0){
			gener.addParam(new FindSqlParam("yjlb=?",yjlb));
		}
		// The first load asks for hang + 1 - offset = 21 rows from 0. The extra row is what lets
		// doResult see that more exist.
		hang=20;
		shuaXin(false);
	}
	private void shuaXin(boolean isCancel) {
		ProgressExecutor<PagingRowSet> peYujingKemu = new ProgressExecutor<PagingRowSet>(this) {
			// A fresh list per load, so doResult appends only the page just fetched.
			private final List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
			@Override
			public PagingRowSet execute() throws Exception {
				PagingQueryParam queryObject = new PagingQueryParam(offset, hang + 1 - offset, gener);
				yjData = ClientFactory.createService(YjService.class).query(queryObject, null);
				BaseRowSet rs = yjData.getData();
				while(rs.next()){
					Map<String, Object> row=new HashMap<String, Object>();
					String tesths = rs.getString("testh");
					row.put("xdh", rs.getString("xdh"));
					row.put("testh", tesths);
					row.put("yjlb", rs.getString("yjlb"));
					row.put("yjnr", rs.getString("yjnr"));
					row.put("yjsj", rs.getString("yjsj"));
					row.put("ydsj", rs.getString("ydsj"));
					row.put("jzydsj", rs.getString("jzydsj"));
					row.put("bz", rs.getString("bz"));
					// This makes one getTest call per record. A non-numeric testh or a failed
					// lookup is only printed, and the row is still kept, without a testmc entry.
					try {
						String testmc = ClientFactory.createService(
								XscxService.class).getTest(Integer.parseInt(tesths)).getMc();
						row.put("testmc", testmc);
					}catch (NumberFormatException e){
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
				// With 21 rows loaded and hang 20, the footer offers more. With 13 loaded, hang
				// becomes 13 and the footer text is cleared.
				if(rowSize<=hang){
					hang=rowSize;
					textMore.setText("");
					Log.v("logcat", "hang=" + rowSize);
				}else{
					textMore.setText("加载更多的数据...");
				}
				mListView1.invalidateViews();
			}
		};
		peYujingKemu.start();
	}
     /**
      * Keeps a row's three cell views as the view's tag so recycled rows skip findViewById.
      */
     class ViewHolderYJ{
          TextView item1yjall; 
          TextView item2yjall;
          TextView item3yjall;
     }
  class ItemClickEvent implements AdapterView.OnItemClickListener{
      	@Override
      	public void onItemClick(AdapterView<?> arg0, View arg1, int position,long arg3){    		
    		// Only logs the 1-based row number, e.g. position 4 logs row 5.
    		Log.v("tag", "选中第" + String.valueOf(position + 1+ye) + "行");	
      	}    	
      }
	private class DataAdapter1 extends BaseAdapter{
		@Override
		public int getCount() {
			// This is hang, capped at the rows loaded so far.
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
			if(convertView==null){
	              convertView = mInflater1.inflate(R.layout.xsjz_yd_yj_all_item, null);
	              holder=new ViewHolderYJ();   
	              holder.item1yjall= (TextView)convertView.findViewById(R.id.item1yjall);  	
			      holder.item2yjall= (TextView)convertView.findViewById(R.id.item2yjall); 	
		          holder.item3yjall= (TextView)convertView.findViewById(R.id.item3yjall);           
	              convertView.setTag(holder);
		     }else{
		    	 holder=(ViewHolderYJ)convertView.getTag();
		      }
				// Widths are reapplied and texts cleared on each bind so a recycled row keeps
				// nothing from its last use.
				holder.item1yjall.setWidth(w);
				holder.item1yjall.setText("");
				holder.item2yjall.setWidth(w*9);
				holder.item2yjall.setText("");
				holder.item3yjall.setWidth(w*3);
				holder.item3yjall.setText("");
				// Finds the single i equal to ye + position, which here is rowdata.get(position).
				// getCount keeps position below rowdata.size().
				for(int i = ye; i < rowdata.size(); i++){
					  if ((ye+position)==i) {
						Map<String, Object> row = rowdata.get(i);							  
						holder.item1yjall.setText(i+1+"");
						// yjsj must be at least 10 characters long, or the substring below throws.
						// Only its first 10 characters are shown.
						String yjrq=row.get("yjsj")+"";
						holder.item2yjall.setText(Html.fromHtml("类别:科目成绩<br/>预警内容:<font color=#0000ff>"+row.get("yjnr")+"</font>"+"<br/>预警时间:"+yjrq.substring(0, 10)));
						// A row whose test lookup failed has no testmc, so this cell shows the
						// text null.
						holder.item3yjall.setText(row.get("testmc")+"");
					  }
				}
				if(position % 2 != 0){  //设置奇偶行背景色不同  
		        	convertView.setBackgroundResource(R.drawable.listview_color_1);  
		        }  
		        else{  
		              convertView.setBackgroundResource(R.drawable.listview_color_2);  
			    }  
			return convertView;
		}	
	}
}
