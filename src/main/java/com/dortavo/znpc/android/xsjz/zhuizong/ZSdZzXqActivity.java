/*
 * Shows one student's history for a single knowledge point. Extras from the launching intent name
 * the student, knowledge point, stage and title. The background query's rows are grouped by test
 * number, each group's score rate is averaged, and the groups are drawn as a line chart and listed
 * one row per test. Tapping a row opens ZSdZzXqTestXqActivity with that test's group. onCreate
 * must run initData before initView, because the title uses zsdmc, and initView before
 * initViewData, because initViewData needs the list and chart views.
 */
package com.dortavo.znpc.android.xsjz.zhuizong;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.dortavo.znfx.xscx.client.service.XscxService;
import com.dortavo.znfx.xscx.shared.model.DataKmZsd;
import com.dortavo.znpc.android.R;

import eb.android.ProgressExecutor;
import eb.android.view.ChartView;
import eb.client.ClientFactory;
import eb.ichartjs.ChartData;
import eb.ichartjs.Coordinate2D;
import eb.ichartjs.LineBasic2D;
import eb.ichartjs.LineData;
import eb.ichartjs.Scale;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 成绩跟踪-知识点追踪详情页面
 * @ClassName:ZSdZzXqActivity
 */
public class ZSdZzXqActivity extends Activity{

	private ListView mListView;
	private DataAdapter mAdapter;
	private ChartView chartView;
	/** 考生号 */
	private String ksh;
	/** 知识点id */
	private String keyid;
	/** 学段号 */
	private short xdh;
	/** 知识点名称 */
	private String zsdmc;
	/**
	 * Raw rows from the last query, stored in doResult before they are grouped.
	 */
	protected List<DataKmZsd> zsdList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		
		setContentView(R.layout.xsjz_zhuizong_zsd_xq_1);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.xy_top);  
		
		// The order of these calls matters; each one uses fields set by the one before it.
		initData();
		initView();
		initViewData();
		initListener();
	}

	private void initData() {
		Bundle bundle = getIntent().getExtras();
		ksh = bundle.getString("ksh");
		// The extra key is "zsdid", not "keyid"; the launcher must use that exact name.
		keyid = bundle.getString("zsdid");
		xdh = bundle.getShort("xdh");
		zsdmc = bundle.getString("zsdmc");
	}

	private void initView(){
		TextView edTitle=(TextView) findViewById(R.id.xsjz_center);
		edTitle.setText(zsdmc);
		ImageButton btBack=(ImageButton) findViewById(R.id.xsjz_back);
		btBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		mListView = (ListView) findViewById(android.R.id.list);
		chartView = (ChartView) findViewById(R.id.chartviewxq);
	}
	
	private void initViewData() {
		// The adapter starts with an empty list, so the ListView can be bound before the query
		// returns.
		mAdapter = new DataAdapter(this,null);
		mListView.setAdapter(mAdapter);

		// The service call goes in execute, and its returned list is handled in doResult, which
		// builds both the chart and the list.
		ProgressExecutor<List<DataKmZsd>> peCuotijiXq = new ProgressExecutor<List<DataKmZsd>>(this){
			
			@SuppressWarnings("static-access")
			public List<DataKmZsd> execute() throws Exception {
				XscxService xscxService = ClientFactory.createService(XscxService.class);
				return xscxService.queryZsdmx(ksh, xdh, keyid, null, null, true);
			};
			
			public void doResult(List<DataKmZsd> result) {
				zsdList=result;
				List<String> listlab = new ArrayList<String>();
			    List<Float> listnum = new ArrayList<Float>();

		    	// Rows are grouped by test number; a new list is created the first time a test
		    	// number appears.
		    	Map<Integer,List<DataKmZsd>> resultZsd = new HashMap<Integer, List<DataKmZsd>>();
		    	for(int i=0;i<result.size();i++){
		    		DataKmZsd zsdItem=result.get(i);
		    		if(resultZsd.containsKey(zsdItem.getTesth())){
		    			resultZsd.get(zsdItem.getTesth()).add(zsdItem);
		    		}else{
		    			List<DataKmZsd> li = new ArrayList<DataKmZsd>();
		    			li.add(zsdItem);
		    			resultZsd.put(zsdItem.getTesth(), li);
		    		}
		    	}
		    	
		    	List<DataKmZsdInTest> dataList = new ArrayList<DataKmZsdInTest>();
		    	// Groups come out in HashMap iteration order, so chart points and list rows follow
		    	// that order rather than being sorted by test number.
		    	for(Integer key : resultZsd.keySet()){
		    		
		    		DataKmZsdInTest dataKmZsdInTest = new DataKmZsdInTest();
		    		dataKmZsdInTest.setTesth(key);
		    		dataKmZsdInTest.setZsdList(resultZsd.get(key));
		    		List<DataKmZsd> zsdList = dataKmZsdInTest.getZsdList();
		    		
		    		String testMc = "";
		    		double testDfl = 0;
		    		
		    		for(DataKmZsd dataKmZsd : zsdList){
		    			// The test name comes from the group's rows whose test number matches the
		    			// key; if several match, the last one wins.
		    			if(key == dataKmZsd.getTesth()){
		    				testMc = dataKmZsd.getTestmc();
		    			}
		    			// A null or empty rate adds nothing to the sum but still counts in the
		    			// divisor. For example, rates "0.8", "" and "0.6" give (0.8+0+0.6)/3 =
		    			// 0.4667.
		    			if(dataKmZsd.getGrdfl()==null || ("").equals(dataKmZsd.getGrdfl())){
		    			}else{
		    				testDfl += Double.parseDouble(dataKmZsd.getGrdfl());
		    			}
		    		}
		    		dataKmZsdInTest.setTestMc(testMc);
		    		// Each group holds at least one row, so this divisor is never zero.
		    		testDfl = testDfl/zsdList.size();
		    		dataKmZsdInTest.setTestDfl(testDfl+"");
		    		dataList.add(dataKmZsdInTest);
		    		
		    	}
		    	
		    	for(DataKmZsdInTest dataKmZsdInTest : dataList){
		    		// The average is rounded to two decimals before parsing; for example, 0.4667
		    		// is plotted as 0.47.
		    		listnum.add(Float.parseFloat(saveTwoDotted(dataKmZsdInTest.getTestDfl())));
					listlab.add(dataKmZsdInTest.getTesth() + "考试");
		    	}
			    
			    // With only one test, the point and its label are duplicated so the chart has two
			    // points to join.
			    if(listnum.size()==1){
			    	listnum.add(listnum.get(0));
					listlab.add(listlab.get(0));
			    }
			    
			    Float[] nums = listnum.toArray(new Float[0]);
			    String[] labels = listlab.toArray(new String[0]);
			    
			    showZhexian(labels,nums);
			    
				mAdapter.dataChange(dataList);
			};
		};
		peCuotijiXq.start();
	}
	
	private void showZhexian(String labels[],Float nums[]){
		
		LineData data = new LineData();
		data.addData(nums);
		data.setColor("#1f7e92");
		data.setLineWidth(1);
		ChartData cd = new ChartData();
		cd.addData(data);

		LineBasic2D chart = new LineBasic2D();
		chart.setDefault();
		chart.setChartData(cd);
		chart.setTitle("得分率");
		// The fixed scale (0, 1, 0.2) is passed to setScale alongside x, which carries the test
		// labels at the bottom.
		Scale scale = new Scale(0,1,0.2);
		Coordinate2D coor = new Coordinate2D();
		Scale x = new Scale();
		x.setLabels(labels);
		x.setPosition("bottom");
		coor.setScale(x, scale);
		chart.setCoordinate(coor);
		
		chart.setDefaultLineSegment();
		chartView.showChart(chart);
	}
	
	private void initListener() {
		mListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// The clicked row's group is passed on under the key "dataKmZsdInTest",
						// which the next activity reads.
						DataKmZsdInTest dataKmZsdInTest = (DataKmZsdInTest) parent.getItemAtPosition(position);
						Intent intent = new Intent(ZSdZzXqActivity.this, ZSdZzXqTestXqActivity.class);
						intent.putExtra("dataKmZsdInTest", dataKmZsdInTest);
						ZSdZzXqActivity.this.startActivity(intent);
					}
				});
	}
	
	/**
	 * Backs the list with one DataKmZsdInTest per test. dataChange replaces the whole list, and a
	 * null list becomes an empty one.
	 */
	private class DataAdapter extends BaseAdapter {

		private List<DataKmZsdInTest> dataList;

		private LayoutInflater mInflater1;

		public DataAdapter(Context context, List<DataKmZsdInTest> zsdList) {
			mInflater1 = LayoutInflater.from(context);
			if (zsdList != null) {
				dataList = zsdList;
			} else {
				dataList = new ArrayList<DataKmZsdInTest>();
			}
		}

		private void dataChange(List<DataKmZsdInTest> zsdList) {
			if (zsdList != null) {
				dataList = zsdList;
			} else {
				dataList = new ArrayList<DataKmZsdInTest>();
			}
			notifyDataSetChanged();
		}

		public int getCount() {
			return dataList.size();
		}

		public Object getItem(int position) {
			return dataList.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Recycled rows reuse the ViewHolderCtjXq kept in the view tag, so findViewById runs only
		 * when a row is first inflated.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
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

			DataKmZsdInTest dataKmZsd = dataList.get(position);

			if (dataKmZsd != null) {

				holder.tvKs.setText(dataKmZsd.getTestMc()==null?"":dataKmZsd.getTestMc());
				
				List<DataKmZsd> dataKmZsds = dataKmZsd.getZsdList();
				String thString = "";
				// Joins the group's question numbers with "、"; the trailing separator is then cut
				// off. A group with xth 3 and 7 gives "3、7".
				for(DataKmZsd ds : dataKmZsds){
					thString += ds.getXth() + "、";
				}
				thString = thString.substring(0, thString.length()-1);
				holder.tvTh.setText(thString);
				
				String dfl = ZSdZzXqActivity.this.saveTwoDotted(dataKmZsd.getTestDfl());
				holder.tvDfl.setText(dfl);
				
			}

			// The background is set on every call, because a recycled view may carry the other
			// row's colour.
			if ((position % 2) != 0) {
				convertView.setBackgroundResource(R.drawable.listview_color_1);
			} else {
				convertView.setBackgroundResource(R.drawable.listview_color_2);
			}

			return convertView;
		}
	}
	
	/**
	 * Locale.US keeps '.' as the decimal separator, which Float.parseFloat in doResult relies on.
	 * Input must be a parseable number string; for example, "0.46666" becomes "0.47".
	 */
	public String saveTwoDotted(String text){
		DecimalFormat df = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US));
		return df.format(Double.parseDouble(text));
	}

	/**
	 * Caches the three text views of one list row.
	 */
	class ViewHolderCtjXq {
		TextView tvKs;
		TextView tvTh;
		TextView tvDfl;
	}

}
