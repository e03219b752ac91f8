/*
 * Lists each question of a practice with its score and answers, and shows the selected question's
 * text and analysis in a WebView. onCreate reads every row from Ts_ZxlxService.querySjStAndJx into
 * lxdata, one map per question, using the id saved under yd_jd_lxjcjh. The index i marks the
 * selected question. The next, previous and list-click handlers change i and call refresh, which
 * redraws the highlight, rewrites the title and loads the HTML for lxdata[i]. When there are no
 * rows, refresh leaves for JzMainActivity.
 */
package com.dortavo.znpc.android.xsjz.xxk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dortavo.znpc.android.R;
import com.dortavo.znpc.android.utils.AppMethod;
import com.dortavo.znpc.android.view.HVListView;
import com.dortavo.znpc.android.xsjz.JzMainActivity;
import com.dortavo.znts.zxlx.client.service.Ts_ZxlxService;

import eb.client.ClientFactory;
import eb.dao.BaseRowSet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class YinDaoShowZxlxAndJxActivity extends Activity {
	final String mimeType = "text/html";
	final String encoding = "utf-8";
	private LayoutInflater mInflater1;
	private DataAdapter1 mAdapter;
	private HVListView mListView1;
	private ImageButton btBack;
	private TextView edTitle;

	private WebView wv_timu;
	private Button bt_next;
	private Button bt_pre;
	private Button bt_shuaxin;
	String lxjcjId = null;// 获取练习布置主键

	private SharedPreferences mPerferences;
	
	/**
	 * One holder is shared by every row, and getView re-points it at the current row's views
	 * before writing text.
	 */
	private ViewHolderLxcj holder;
	/**
	 * Zero-based index of the selected question. The navigation handlers keep it between 0 and
	 * lxdata.size()-1.
	 */
	private int i = 0;
	private List<Map<String, Object>> lxdata = new ArrayList<Map<String, Object>>();
	/**
	 * Column unit width in pixels: one seventh of the screen width.
	 */
	private int w;
	/**
	 * Adapter row count. It equals lxdata.size() after a complete load and stays 0 when there are
	 * no rows.
	 */
	private int hang; // 行
	private DisplayMetrics dm;
	// [start]第一个列表的数据适配器
		private class DataAdapter1 extends BaseAdapter {
			@Override
			public int getCount() {
				return hang;
			}

			@Override
			public Object getItem(int arg0) {
				return null;
			}

			@Override
			public long getItemId(int arg0) {
				return 0;
			}

			public View getView(int position, View convertView, ViewGroup parent) {

				if (convertView == null) {
					convertView = mInflater1.inflate(R.layout.xsjz_lxcj_item,
							null);
					holder = new ViewHolderLxcj();
					holder.item1lxcj = (TextView) convertView
							.findViewById(R.id.item1lxcj);
					holder.item2lxcj = (TextView) convertView
							.findViewById(R.id.item2lxcj);
					holder.item3lxcj = (TextView) convertView
							.findViewById(R.id.item3lxcj);
					holder.item4lxcj = (TextView) convertView
							.findViewById(R.id.item4lxcj);
					holder.item5lxcj = (TextView) convertView
							.findViewById(R.id.item5lxcj);
					convertView.setTag(holder);
				}

				// Columns take 1, 1, 1, 2 and 2 units, seven in all, so a row spans the screen.
				// For example, on a 1080-pixel screen w is 154 and the widths are 154, 154, 154,
				// 308 and 308.
				holder.item1lxcj.setWidth(w);
				holder.item2lxcj.setWidth(w);
			    holder.item3lxcj.setWidth(w);
			    holder.item4lxcj.setWidth(w*2);
			    holder.item5lxcj.setWidth(w*2);
			    
				

				int j = 0;
				// Only the pass where j equals position writes the score and answer columns, so
				// row n shows lxdata[n]. The other passes just re-find the views and rewrite the
				// row number.
				for (j = 0; j < lxdata.size(); j++) {

					holder.item1lxcj = (TextView) convertView
							.findViewById(R.id.item1lxcj);
					holder.item2lxcj = (TextView) convertView
							.findViewById(R.id.item2lxcj);
					holder.item3lxcj = (TextView) convertView
							.findViewById(R.id.item3lxcj);
					holder.item4lxcj = (TextView) convertView
							.findViewById(R.id.item4lxcj);
					holder.item5lxcj = (TextView) convertView
							.findViewById(R.id.item5lxcj);
					
					//赋值
					holder.item1lxcj.setText((position + 1) + "");
					//判断如果行相等，其他列数值赋值
					if (position == j) {
						// Concatenating a null value yields the text "null", which is why the
						// checks below compare against that string.
						String defen = lxdata.get(j).get("DF")+"";
						//如果得分为0,分数变红
						if(!defen.equals("null") && Float.parseFloat(defen)==0){
							holder.item2lxcj.setTextColor(Color
									.parseColor("#FF0000"));
						}else{
							holder.item2lxcj.setTextColor(Color
									.parseColor("#000000"));
						}
						holder.item2lxcj.setText(defen);//分数
						holder.item3lxcj.setText(lxdata.get(j).get("FS")+"");//满分
						String zdda = lxdata.get(j).get("ZDDA")+"";
						String daan = lxdata.get(j).get("KGTDA")+"";//客观题答案
						
						if(zdda.equals("null")){
							holder.item4lxcj.setText("");
						}else{
							holder.item4lxcj.setText(zdda);
						}
//						判断不相等变红
						if(zdda.equals(daan)){
							holder.item4lxcj.setTextColor(Color
									.parseColor("#000000"));
						}else{
							holder.item4lxcj.setTextColor(Color
									.parseColor("#FF0000"));
						}
						if(daan.equals("null")){
							holder.item5lxcj.setText("");
						}else{
							holder.item5lxcj.setText(daan);
						}
						
					}

				}
				//选中当前选项，变色
				if(position==i){
					convertView.setBackgroundResource(R.drawable.listview_color_2);
				}else{
					convertView.setBackgroundResource(R.drawable.listview_color_1);
				}

				return convertView;
			}

		}
	class ViewHolderLxcj {
		TextView item1lxcj;
		TextView item2lxcj;
		TextView item3lxcj;
		TextView item4lxcj;
		TextView item5lxcj;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature must come before setContentView. The custom title layout is set
		// only after the content view exists.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);//自定义标题栏
		setContentView(R.layout.xsjz_yd_showlx);
		
		
		//这里的R.layout.xy_top是你顶部内容哦 
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.xy_top);  
		
		super.onCreate(savedInstanceState);

		dm = new DisplayMetrics();   
		getWindowManager().getDefaultDisplay().getMetrics(dm);//计算分辨率
	    // Integer division drops the remainder; for example, 1080/7 gives 154 and leaves 2 pixels
	    // unused.
	    w = dm.widthPixels / 7;
	    
	    //读取 sp
	    mPerferences = this.getSharedPreferences("znpc_sp", MODE_PRIVATE);
		mPerferences.edit();
		
		lxjcjId = mPerferences.getString("yd_jd_lxjcjh", "");
		System.out.println("zxlxAndJx_lxjcjId="+lxjcjId);
		
		BaseRowSet rs;
		try {

			// The query runs directly inside onCreate, so the list is not built until it returns
			// or fails.
			rs = ClientFactory.createService(Ts_ZxlxService.class).querySjStAndJx(lxjcjId).getData();
			lxdata.clear();
			if (!rs.next()) {
				// With no rows, lxdata stays empty and refresh below handles the no-data case.
				hang = 0;
			} else {
				do {

					System.out.println("STH"+ rs.getString("STH"));
						
						// Each row becomes a map keyed by column name, which getView and refresh
						// read back.
						Map<String, Object> data = new HashMap<String, Object>();
						data.put("STH", rs.getString("STH"));
						data.put("FS", rs.getString("FS"));
						data.put("ZDDA", rs.getString("ZDDA"));
						data.put("DF", rs.getString("DF"));//得分
						data.put("KGTDA", rs.getString("KGTDA"));//客观题答案
						data.put("TMHTM", rs.getString("TMHTM"));//题目html

						lxdata.add(data);

				} while (rs.next());
				//计算出多少条数据,根据数据条数计算列表行数
				hang = lxdata.size();
			}
		} catch (Exception e) {
			Toast.makeText(getBaseContext(), "网络异常！", Toast.LENGTH_LONG).show();
			e.printStackTrace();
		}
		

		
		mListView1 = (HVListView) findViewById(android.R.id.list);
		//从新设置头信息
		mListView1.mListHead = (LinearLayout) findViewById(R.id.xsjz_head_lxcj);
		//设置头背景
		mListView1.mListHead.setBackgroundResource(R.color.BiaoTou);
		
		// These header cells use the same ids as a list row and get the same 1, 1, 1, 2, 2 widths,
		// so the header lines up with the columns.
		TextView t11 = (TextView) findViewById(R.id.item1lxcj);
		TextView t12 = (TextView) findViewById(R.id.item2lxcj);
		TextView t13 = (TextView) findViewById(R.id.item3lxcj);
		TextView t14 = (TextView) findViewById(R.id.item4lxcj);
		TextView t15 = (TextView) findViewById(R.id.item5lxcj);
	    t11.setWidth(w);
	    t12.setWidth(w);
	    t13.setWidth(w);
	    t14.setWidth(w*2);
	    t15.setWidth(w*2);
	    
		mAdapter = new DataAdapter1();
		mListView1.setAdapter(mAdapter);

		mListView1.setOnItemClickListener(new ItemClickEvent());
		mInflater1 = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// 加载题目,翻页
		// 加载webView
		wv_timu = (WebView) findViewById(R.id.wv_timu);
		
		// 标题
		edTitle = (TextView) findViewById(R.id.xsjz_center);
		
		
		bt_next = (Button) findViewById(R.id.xsjz_yd_show_bt_next);
		bt_pre = (Button) findViewById(R.id.xsjz_yd_show_bt_pre);
		bt_shuaxin = (Button) findViewById(R.id.xsjz_yd_show_bt_shuaxin);
		btBack = (ImageButton) findViewById(R.id.xsjz_back);
		refresh();
	}

	// 刷新,定义
		protected void refresh() {
			mAdapter.notifyDataSetChanged();
			//2.获取练习总数
			try{
			// For example, with 5 questions, i=1 and FS "10", the title reads 共5题,第2题10分. With no
			// data, get(i) throws and the catch block leaves for JzMainActivity.
			edTitle.setText("共"+lxdata.size()+"题"+",第"+(i+1)+"题"+lxdata.get(i).get("FS")+"分");
			}catch(Exception e){
				Toast.makeText(this, "暂时查无数据", Toast.LENGTH_SHORT).show();
				YinDaoShowZxlxAndJxActivity.this.finish();
				startActivity(new Intent(YinDaoShowZxlxAndJxActivity.this,JzMainActivity.class));
			}

			// 显示图片和html文件
			try {

				// Fetches the HTML for the selected question number: index 0 is the question and
				// index 1 is the analysis.
				String[] urls = ClientFactory
						.createService(Ts_ZxlxService.class)
						.getStAndJxHtml(lxdata.get(i).get("STH")+"");
				String url0 = urls[0];
				String url1 = urls[1];

				url0 = AppMethod.replaceHtmlImageURL(url0);
				url1 = AppMethod.replaceHtmlImageURL(url1);

				// Both parts appear in one page behind the labels 题目: and 解析:, loaded with an
				// empty base URL.
				wv_timu.loadDataWithBaseURL("", "题目:" + url0 + "解析:" + url1,
						mimeType, encoding, "");

				wv_timu.getSettings().setSupportZoom(true);
				wv_timu.getSettings().setBuiltInZoomControls(true);
				wv_timu.getSettings().setUseWideViewPort(true);
				
			} catch (Exception e) {
				// 返回;
				e.printStackTrace();
				// Any failure here, including the empty-list case, backs out of the screen.
				this.onBackPressed();

			}
			
			//点击下一题
			bt_next.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					if(i<lxdata.size()-1){
						i++;
						refresh();
					}else{
						Toast.makeText(getBaseContext(), "没有下一题", Toast.LENGTH_SHORT).show();
					}
				}

			});

			bt_pre.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					if (i > 0) {
						i--;
						refresh();
					} else {
						Toast.makeText(getBaseContext(), "没有上一题", Toast.LENGTH_SHORT)
								.show();
					}
				}

			});
			
			bt_shuaxin.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					refresh();
				}
			});
			btBack.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					onBackPressed();
					YinDaoShowZxlxAndJxActivity.this.finish();
				}
			});

		}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	class ItemClickEvent implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			// The clicked row position becomes the selected index, which matches lxdata's order
			// because row n shows lxdata[n].
			i = arg2;
			refresh();
		}
	}

}
