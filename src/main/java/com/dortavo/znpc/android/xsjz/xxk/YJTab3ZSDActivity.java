/*
 * Lists the warning records of the yjlb category for the student id kept in shared preferences,
 * twenty rows at a time. onCreate fixes the column widths from the screen width, adds the
 * load-more footer and the adapter, and last calls initdata. initdata builds the filter on ksh
 * and, when positive, yjlb, then starts the first load. shuaXin runs a ProgressExecutor: its
 * execute queries YjService for one page and maps each record, adding a test name from
 * XscxService, and its doResult appends that page to rowdata and updates hang and the footer. The
 * footer click, the loader and the adapter all read and write hang, offset and rowSize.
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

public class YJTab3ZSDActivity extends Activity {
	
	DataAdapter1 adapter;
	private LayoutInflater mInflater1;
	private HVListView mListView1;
    SharedPreferences mPerferences;
	SharedPreferences.Editor mEditor;
    private DisplayMetrics dm;  
	private TextView textMore;
	private View view;
	/**
	 * Equals rowdata.size() after each load. The footer compares hang against it.
	 */
	private int rowSize;
	/**
	 * Caps the rows shown: 20 at first, plus 20 per footer click, cut to rowSize once a load
	 * returns no row past it.
	 */
	private int hang;
	/**
	 * Never assigned here, so it is 0 and positions map straight to rowdata indexes.
	 */
	private int ye;
	private int w;
	/**
	 * Starts at 0 and becomes hang - 19 on each footer click, e.g. 21 when hang goes to 40 and 41
	 * when it goes to 60.
	 */
	private int offset = 0;
	ViewHolderYJ holder;
    String ksh; 
    PagingRowSet yjData;
	int yjlb = Ts_Xyyj.YJLB_ZSD.shortValue();
	FindSqlParamGener gener;
	ArrayList<HashMap> data;
	HashMap map;
    /**
     * Grows by one page per load and is never cleared.
     */
    List<Map<String, Object>> rowdata=new ArrayList<Map<String, Object>>();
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
        // Comes after the footer and adapter exist because the load it starts writes to textMore
        // and mListView1.
        initdata();
	}
	private void initdata(){
		mPerferences = getSharedPreferences("znpc_sp", MODE_PRIVATE);
		// Every query is filtered by this id, read from the studentId entry.
		ksh = mPerferences.getString("studentId", "");
		gener = FindSqlParamGener.genAndGener();
		gener.addParam(new FindSqlParam("ksh=?",ksh));
		if(yjlb>0){
			gener.addParam(new FindSqlParam("yjlb=?",yjlb));
		}
		// With hang 20 and offset 0, the first load requests 21 rows. If all arrive, rowSize 21
		// exceeds hang and the footer offers more.
		hang=20;
		shuaXin();
	}
	private void shuaXin() {
		ProgressExecutor<PagingRowSet> peYujingZSD = new ProgressExecutor<PagingRowSet>(this) {
			// A new list per load, so doResult appends just this page and not earlier ones.
			private final List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
			@Override
			public PagingRowSet execute() throws Exception {
				// Asks for the rows from offset up to hang + 1.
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
					// This makes one getTest call per record. A non-numeric testh or any lookup
					// failure is printed, and the row is still added without testmc.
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
				rowSize=rowdata.size();
				// A page of no more than hang rows shrinks hang to the loaded count and blanks the
				// footer text, which also stops further footer clicks.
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
		peYujingZSD.start();
	}
	private void addPageMore(){
		view = LayoutInflater.from(this).inflate(R.layout.list_page_load, null);
		textMore = (TextView) view.findViewById(R.id.more_id);
	    mListView1.addFooterView(view);		
	    view.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				// Holds only while the last load left rowSize above hang. After a short page sets
				// hang to rowSize, clicking does nothing.
				if (hang<rowSize) {
					hang=hang+20;
					// Notifying before the fetch already raises the count to min(hang,
					// rowdata.size()), e.g. 21 when hang is 40, revealing the previous page's
					// lookahead row.
					adapter.notifyDataSetChanged();
					// This makes the next count hang + 1 - offset equal 20, e.g. 20 rows starting
					// at 21 when hang is 40.
					offset=hang-19;
					shuaXin();
				}				
			}
		});
	}
	private void fenbl(){
		dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // A 1080-pixel screen gives w = 83, so the columns are 83, 747 and 249 pixels, with 1
        // pixel lost to the truncating division.
        w=dm.widthPixels/13;
	}
     /**
      * Holds one row's three cell views and is stored as that view's tag for reuse.
      */
     class ViewHolderYJ{
          TextView item1yjall; 
          TextView item2yjall;
          TextView item3yjall;
     }
  class ItemClickEvent implements AdapterView.OnItemClickListener{
      	@Override
      	public void onItemClick(AdapterView<?> arg0, View arg1, int position,long arg3){    		
    		// Only logs the 1-based row number, e.g. position 2 logs row 3.
    		Log.v("tag", "选中第" + String.valueOf(position + 1+ye) + "行");	
      	}    	
      }
	private class DataAdapter1 extends BaseAdapter{
		@Override
		public int getCount() {
			// This reports hang, capped at the number of loaded rows.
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
			// Only a newly inflated row gets a new holder. A recycled row reads its holder back
			// from the tag.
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
				// Widths are reset and texts cleared on every bind so leftover values from a
				// recycled row cannot remain.
				holder.item1yjall.setWidth(w);
				holder.item1yjall.setText("");
				holder.item2yjall.setWidth(w*9);
				holder.item2yjall.setText("");
				holder.item3yjall.setWidth(w*3);
				holder.item3yjall.setText("");
				// Scans for i equal to ye + position. With ye at 0 that is rowdata.get(position),
				// which getCount keeps in range.
				for(int i = ye; i < rowdata.size(); i++){
					  if ((ye+position)==i) {
						Map<String, Object> row = rowdata.get(i);							  
						// Shows i + 1, so the first row reads 1.
						holder.item1yjall.setText(i+1+"");
						// yjsj needs at least 10 characters, since only the first 10 are shown and
						// substring throws on shorter text.
						String yjrq=row.get("yjsj")+"";
						holder.item2yjall.setText(Html.fromHtml("类别:知识点<br/>预警内容:<font color=#0000ff>"+row.get("yjnr")+"</font>"+"<br/>预警时间:"+yjrq.substring(0, 10)));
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
