/*
 * Shows how one student's results in one subject have moved across exams, as a list of per-exam
 * rows and a line chart. The "km" and "ksh" intent extras are read first, and then the work runs
 * in a fixed order. A ProgressExecutor calls XscxService.queryKmlcmx in execute and hands the
 * result to doResult. doResult fills the adapter rows and the shared arrays nums, labels and xbfw.
 * The toggle listener later redraws the chart from those same arrays, switching between the xbfw
 * line and the ratio line held in nums.
 */
package com.dortavo.znpc.android.xueye;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.dortavo.znfx.xscx.client.service.XscxService;
import com.dortavo.znfx.xscx.shared.model.DataKmZf;
import com.dortavo.znpc.android.R;
import com.dortavo.znpc.android.utils.AppMethod;
import com.dortavo.zntk.jbzl.shared.model.Tkmbase;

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

@SuppressLint("NewApi")
public class Zhuizhong_KemuActivity extends Activity {
	private ListView lvZz;
	private ChartView chartView;
	private ToggleButton tbQhqx;//是切换各种各样的属性
	private Tkmbase km;
	/**
	 * Chart values for the ratio line, one per point. They are set only in doResult and read by
	 * the toggle listener.
	 */
	private Float[] nums;
	private String[] labels;
	/**
	 * Chart values for the xbfw line, already scaled by 100. This is the line drawn first.
	 */
	private Double[] xbfw;
	private String ksh;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initData must run before initTitle and initViewData, because both of them read km, and
		// the query also reads ksh.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xy_zhuizong_kmzz);
		initData();
		initTitle();
		initView();
		initViewData();
		initListener();
	}
	private void initTitle() {
		final TextView tvTitle = (TextView) findViewById(R.id.edTitleText);
		final ImageButton ibBack = (ImageButton) findViewById(R.id.btBack);
		// If the "km" extra is absent, a fixed title is shown instead of the subject name.
		if (km != null) {
			tvTitle.setText(km.getMc());
		} else {
			tvTitle.setText("科目追踪");
		}
		ibBack.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				Zhuizhong_KemuActivity.this.onBackPressed();
				
			}});

	}
	private void initData() {
		// Both extras must be put on the starting intent. The cast requires "km" to be a Tkmbase.
		km = (Tkmbase) getIntent().getExtras().get("km");
		ksh = getIntent().getExtras().getString("ksh");
	}
	private void initView() {
		lvZz = (ListView)findViewById(R.id.lv_xqcj_show);	
		chartView = (ChartView) findViewById(R.id.chartview);
		tbQhqx = (ToggleButton) findViewById(R.id.tb_xueye_kmzz_toggle);
		// The toggle starts unchecked and the first chart is the xbfw line, so the xbfw icon is
		// set to match. The listener swaps the icon on every change.
		tbQhqx.setBackgroundDrawable(getResources().getDrawable(R.drawable.icon_xbfw));
	}
	private void initViewData() {
		final ProgressExecutor<List<DataKmZf>> peKmlcmx = new ProgressExecutor<List<DataKmZf>>(this) {
			@Override
			public List<DataKmZf> execute() throws Exception {
				// The query runs in execute, and its list is passed unchanged to doResult.
				return ClientFactory
					.createService(XscxService.class)
					.queryKmlcmx(ksh,
							km.getKmh());
			}

			@Override
			public void doResult(List<DataKmZf> listData) {
				List<Map<String, Object>> rowdata = new ArrayList<Map<String, Object>>();
				List<Double> listXbfw = new ArrayList<Double>();
				List<String> listlab = new ArrayList<String>();
				List<Float> listCjl = new ArrayList<Float>();
				// The loop walks the service list from its last element to its first, so the list
				// rows and the chart points come out in reverse of the service order.
				for (int i = listData.size()-1;i>=0;i--) {
					DataKmZf dataKmZf = listData.get(i);
					final Map<String, Object> row = new HashMap<String, Object>();
					//区分 yong "（第几次考试）" 
					final String cj = dataKmZf.getCj();
					String mc = dataKmZf.getMc();
					String xpjf = dataKmZf.getXpjf();
					int testh = dataKmZf.getTesth(); 		
					// Float.parseFloat throws NumberFormatException if cj or xpjf is not numeric
					// text.
					float cjf = Float.parseFloat(cj);
					float xpjff = Float.parseFloat(xpjf);
					float cjl = 0;
					// Guard against dividing by zero: when xpjf is 0 the ratio stays 0. Example:
					// cj "90" and xpjf "75" give (90-75)/75 = 0.2, formatted as "0.20" and parsed
					// back to 0.2f.
					if(xpjff!=0){
						// Locale.US keeps '.' as the decimal separator. Without it, a locale that
						// writes "0,20" would make Float.parseFloat fail on the formatted text.
						DecimalFormat df = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US));
						String cjls = df.format((cjf - xpjff)/xpjff);
						cjl = Float.parseFloat(cjls);
					}
					double cybfw = dataKmZf.getXbfw();
					double xbfw = dataKmZf.getXbfw();
					double bbfw = dataKmZf.getBbfw();
					
					// The fractions are multiplied by 100 and passed through AppMethod.get2decimal
					// before display. For example, 0.8534 becomes 85.34 before that call.
					cybfw = AppMethod.get2decimal(100*cybfw);
			        xbfw = AppMethod.get2decimal(100*xbfw);
			        bbfw = AppMethod.get2decimal(100*bbfw);
					row.put("testh", testh);
					row.put("mc", mc);
					row.put("cj", cj);
					row.put("mf", dataKmZf.getMf());
					row.put("bpjf", dataKmZf.getBpjf());
					row.put("xpjf", xpjf);
					row.put("xzgf", dataKmZf.getXzgf());
					row.put("bbfw", bbfw);
					row.put("xbfw", xbfw);
					// Only cybfw is stored as a String with a "%" suffix. bbfw and xbfw stay
					// Double, because the adapter casts them back to Double.
					row.put("cybfw", cybfw+"%");
					listXbfw.add(xbfw);
					listlab.add(testh+"考试");
					listCjl.add(cjl);
					rowdata.add(row);
				}
				//chartjs 进行两次考试
				if(rowdata.size() == 1){
					// The chart series gets a copy of its only point, giving two identical points.
					// rowdata is not copied, so the list still shows one row. An empty result
					// skips this branch and leaves all arrays empty.
					listCjl.add(listCjl.get(0));
					listlab.add(listlab.get(0));
					listXbfw.add(listXbfw.get(0));
				}
				// These arrays are shared with the toggle listener. They stay null until this
				// callback has run.
				nums = listCjl.toArray(new Float[0]);
				labels = listlab.toArray(new String[0]);
				xbfw = listXbfw.toArray(new Double[0]);
				KmZzDataAdapter adapter = new KmZzDataAdapter(getBaseContext(),
						rowdata);
				lvZz.setAdapter(adapter);
				// The first chart matches the unchecked toggle state.
				showXBFZZhexian(labels,xbfw);
			}
		};
		peKmlcmx.start();
	}
	private void initListener() {
		tbQhqx.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				// Checked shows the ratio line and unchecked shows the xbfw line. Both reuse the
				// arrays set in doResult.
				if (isChecked) {
					showCJLZhexian(labels,nums);
					tbQhqx.setBackgroundDrawable(getResources().getDrawable(R.drawable.icon_cjl));
				} else {
					showXBFZZhexian(labels,xbfw);
					tbQhqx.setBackgroundDrawable(getResources().getDrawable(R.drawable.icon_xbfw));
				}
			}
		});
	}
	/**
	 * Binds the map rows built in doResult to the item layout, one row per exam.
	 */
	private class KmZzDataAdapter extends BaseAdapter {private LayoutInflater mInflater;

	private List<Map<String, Object>> rowdata;

	public KmZzDataAdapter(Context context, List<Map<String, Object>> _rowdata) {
		this.rowdata = _rowdata;
		this.mInflater = LayoutInflater.from(context);
	}

	@Override
	public Object getItem(int position) {

		return rowdata.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public int getCount() {

		return rowdata.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolderZzKeMu holder;
		// A recycled view reuses the holder stored in its tag, so findViewById runs only when a
		// view is first inflated.
		if (convertView == null) {
			convertView = mInflater.inflate(
					R.layout.xsjz_zhuizong_km_item_new, null);
			holder = new ViewHolderZzKeMu();
			holder.tvXq = (TextView) convertView.findViewById(R.id.tv_xqks);
			holder.tvCj = (TextView) convertView.findViewById(R.id.tv_cj);
			holder.tvCfl = (TextView) convertView.findViewById(R.id.tv_cy_bfw);
			holder.tvMf = (TextView) convertView.findViewById(R.id.tv_mf);
			holder.tvBjf= (TextView) convertView.findViewById(R.id.tv_bjf);
			holder.tvXjf= (TextView) convertView.findViewById(R.id.tv_xjf);
			holder.tvBbfb= (TextView) convertView.findViewById(R.id.tv_bbfw);
			holder.tvXbfb= (TextView) convertView.findViewById(R.id.tv_xbfw);
			holder.tvXzgf= (TextView) convertView.findViewById(R.id.tv_xzgf);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolderZzKeMu) convertView.getTag();
		}
			Map<String, Object> row = rowdata.get(position);
		// Html.fromHtml lets the exam number, in parentheses after the name, appear in red.
		holder.tvXq.setText(Html.fromHtml(row.get("mc").toString()+"<font color='red'>("+row.get("testh")+"考试)</font>"));
		holder.tvCj.setText(row.get("cj").toString());
		holder.tvMf.setText(row.get("mf").toString());
		holder.tvBjf.setText(row.get("bpjf").toString());
		holder.tvXzgf.setText(row.get("xzgf").toString());
		holder.tvXjf.setText(row.get("xpjf").toString());
		// Rows built in doResult always hold a Double here. The "0.0%" text is used only when the
		// key is missing or null.
		if(row.get("bbfw") != null){
			double bbfw = (Double) row.get("bbfw");
			holder.tvBbfb.setText(bbfw+"");
		}else{
			holder.tvBbfb.setText("0.0%");
		}
		if(row.get("xbfw") != null){
			double xbfw = (Double) row.get("xbfw");
			holder.tvXbfb.setText(xbfw+"");
		}else{
			holder.tvXbfb.setText("0.0%");
		}
		holder.tvCfl.setText(row.get("cybfw").toString());
	
		return convertView;
	}

}

class ViewHolderZzKeMu {
	TextView tvXq;
	TextView tvCj;
	TextView tvCfl;
	TextView tvMf;
	TextView tvBjf;
	TextView tvXjf;
	TextView tvBbfb;
	TextView tvXbfb;
	TextView tvXzgf;
}
	/**
	 * Draws a single line from the xbfw values on a fixed 0 to 100 axis with steps of 20, with
	 * labels as the bottom x-axis. The chart is rebuilt from scratch on each call.
	 */
	private void showXBFZZhexian(String[] labels,Double[] xbfw) {
		String chatrTitle = "校百分位";
		LineData data = new LineData();
		data.setColor("#1f7e92");//颜色
		data.addData(xbfw);
		data.setLineWidth(3);
		ChartData cd = new ChartData();
		cd.addData(data);
		LineBasic2D chart = new LineBasic2D();
		chart.setDefault();
		chart.setChartData(cd);
		chart.setTitle(chatrTitle);
		Scale scale = new Scale(0, 100, 20.0);
		Coordinate2D coor = new Coordinate2D();
		Scale x = new Scale();
		x.setLabels(labels);
		x.setPosition("bottom");
		coor.setScale(x,scale);
		chart.setCoordinate(coor);
		chart.setDefaultLineSegment();
		chartView.showChart(chart);
	}
	/**
	 * Draws the ratio values on a fixed -1 to 1 axis with steps of 0.5. A ratio of 0.2 therefore
	 * sits just above the zero line.
	 */
	private void showCJLZhexian(String[] labels,Float[] nums) {
		String chatrTitle = "超均率";
		ChartData cd = new ChartData();
		LineData data2 = new LineData();
		data2.addData(nums);
		data2.setColor("#008000");
		data2.setLineWidth(3);
		cd.addData(data2);
		LineBasic2D chart = new LineBasic2D();
		chart.setDefault();
		chart.setChartData(cd);
		chart.setTitle(chatrTitle);
		Scale scale = new Scale(-1,1,0.5);
		Coordinate2D coor = new Coordinate2D();
		Scale x = new Scale();
		x.setLabels(labels);
		x.setPosition("bottom");
		coor.setScale(scale,x);
		chart.setCoordinate(coor);
		chart.setDefaultLineSegment();
		chartView.showChart(chart);
	}

}
