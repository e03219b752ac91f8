/*
 * Shows one student's exam history per subject as a table and a two-line chart. onCreate resolves
 * the student id from the login, sizes columns from the screen width, attaches the list adapter,
 * and then starts the subject fetch. The fetch callback labels three subject buttons, fills the
 * dropdown data, selects the first subject and calls shuaXin. Choosing a subject, by button or
 * dropdown, sets kmh and calls shuaXin again. shuaXin fetches that subject's exams, rebuilds
 * rowdata and hang for DataAdapter1, and fills the nums, labels and xbfw arrays that showZhexian
 * draws.
 */
package com.dortavo.znpc.android.xsjz.zhuizong;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dortavo.znfx.xscx.client.service.XscxService;
import com.dortavo.znfx.xscx.shared.model.DataKmZf;
import com.dortavo.znfx.xscx.shared.model.Vxskm;
import com.dortavo.znpc.android.R;
import com.dortavo.znpc.android.application.ZnpcApplication;
import com.dortavo.znpc.android.js.PopMenu;
import com.dortavo.znpc.android.main.LoginUser;
import com.dortavo.znpc.android.utils.AppMethod;
import com.dortavo.znpc.android.view.HVListView;

import eb.android.DialogUtils;
import eb.android.ProgressExecutor;
import eb.android.view.ChartView;
import eb.client.ClientFactory;
import eb.ichartjs.ChartData;
import eb.ichartjs.LineBasic2D;
import eb.ichartjs.LineData;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 科目分析界面
 * 
 */
public class KeMuZzActivity extends Activity implements View.OnClickListener {

	/**
	 * Each map holds one subject name under KEY. huoquKemu fills it with every subject except the
	 * three core ones, and it becomes the dropdown's items.
	 */
	private List<Map<String, Object>> kmhDatas = new ArrayList<Map<String, Object>>();// 下拉列表科目数据

	private List<Map<String, String>> zxtDatas = new ArrayList<Map<String, String>>();// 选择折线图数据

	/**
	 * One map per exam of the selected subject. shuaXin rebuilds it on each load, and getView
	 * reads it by position.
	 */
	private List<Map<String, Object>> rowdata = new ArrayList<Map<String, Object>>();// listView展示数据

	private ViewHolderZzKeMu holder;

	private LayoutInflater mInflater1;// listview行

	private String ksh;// 学生学号

	// 界面其他监听事件
	private Button btnKm_01;

	private Button btnKm_02;

	private Button btnKm_03;

	/**
	 * Subjects returned by getXsKm. Indexes 0 to 2 back the three buttons, and kmClickListener
	 * searches it by name to find the subject id.
	 */
	private List<Vxskm> listKmx;

	private List<String> listZxt;

	private String kmMc;

	/**
	 * Id of the selected subject; shuaXin sends it with ksh to queryKmlcmx.
	 */
	private String kmh;

	private Button btXiala;

	// 控制分屏
	private int width;

	/**
	 * One fourteenth of the screen width. The three columns are 3, 3 and 10 of these units wide.
	 */
	private int w;

	// 控制listView
	private HVListView mListView1;

	private DataAdapter1 mAdapter;

	/**
	 * nums, labels and xbfw are parallel arrays with one entry per exam; shuaXin replaces them
	 * before each chart draw.
	 */
	private Float[] nums;

	/**
	 * Row count reported to the list. It is reset to 0 before each fetch, so the table empties
	 * while loading.
	 */
	private int hang;

	private ChartView chartView;

	private String ChatrTitle;

	private String[] labels;

	private Double[] xbfw;

	private PopMenu menu;

	/**
	 * Map key under which kmhDatas and zxtDatas store display text; kmClickListener reads the
	 * chosen subject name back with it.
	 */
	private static final String KEY = "key";

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xsjz_zhuizong_kemu);
		// 判断是学生还是家长
		if (LoginUser.isStudent()) {
			// For a parent login, the id comes from the student ZnpcApplication links to that
			// parent.
			ksh = LoginUser.getStudent().getId();
			System.out.println("student" + ksh);
		} else if (LoginUser.isParent()) {
			ksh = ZnpcApplication.getStudent(LoginUser.getParent(),
					getBaseContext()).getId();
			System.out.println("teacher" + ksh);
		}
		// 公用的函数
		fenbl();// 获得屏幕分辨率

		// 函数(科目追踪)
		biaoTou();

		// Order matters here: fenbl sets w before biaoTou sizes the header columns, and biaoTou
		// assigns mListView1 before the adapter is attached to it.
		mAdapter = new DataAdapter1();// listview展示

		mListView1.setAdapter(mAdapter);

		mListView1.setOnItemClickListener(new ItemClickEvent());// 行点击监听事件

		// getView only needs the inflater once rows exist. hang stays 0 until the first fetch
		// returns, so setting it after setAdapter is early enough.
		mInflater1 = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);// listview行

		// Runs last; its callback chains into shuaXin and buttonXiala once subjects arrive.
		huoquKemu();// 获得科目

	}

	// *********************获取科目begin******************************** //
	/*
	 * 获得科目
	 */
	private void huoquKemu() {
		// 控制科目按钮显示
		btnKm_01 = (Button) this.findViewById(R.id.btn_kmzz_km_01);
		btnKm_02 = (Button) this.findViewById(R.id.btn_kmzz_km_02);
		btnKm_03 = (Button) this.findViewById(R.id.btn_kmzz_km_03);

		// 按钮监听事件
		btnKm_01.setOnClickListener(this);
		btnKm_02.setOnClickListener(this);
		btnKm_03.setOnClickListener(this);

		// 获取科目
		ProgressExecutor<List<Vxskm>> peKemu = new ProgressExecutor<List<Vxskm>>(
				this) {
			// Besides fetching subjects, this also adds the two chart-type names to zxtDatas.
			// doResult below receives the subject list.
			public List<Vxskm> execute() throws Exception {
				listKmx = ClientFactory.createService(XscxService.class)
						.getXsKm(ksh);
				listZxt = new ArrayList<String>();
				listZxt.add("超均率图");
				listZxt.add("校百分位图");
				for (String string : listZxt) {
					Map<String, String> mapt = new HashMap<String, String>();
					mapt.put(KEY, string);
					zxtDatas.add(mapt);
				}
				return listKmx;
			}

			public void doResult(List<Vxskm> listKmx) {
				// Dropdown entries are all subjects except 语文, 数学 and 英语. With a null result the
				// dropdown stays empty, and its button shows a toast.
				if (listKmx != null) {
					for (Vxskm vxskm : listKmx) {
						String kmmc = vxskm.getKmmc();
						if (!"语文".equals(kmmc) && !"数学".equals(kmmc)
								&& !"英语".equals(kmmc)) {
							Map<String, Object> map = new HashMap<String, Object>();
							map.put(KEY, kmmc);
							kmhDatas.add(map);
						}
					}
				}
				// Button labels depend on the subject count: 1 subject disables buttons 2 and 3, 2
				// subjects disables button 3, and 3 or more fills all three with the first three
				// names. A count of 0 or null reaches default, where the guard does nothing.
				switch (listKmx != null ? listKmx.size() : 0) {
				case 1:
					if (listKmx != null && listKmx.size() > 0) {
						btnKm_01.setText(listKmx.get(0).getKmmc());
						btnKm_02.setEnabled(false);
						btnKm_03.setEnabled(false);
					}
					break;
				case 2:
					if (listKmx != null && listKmx.size() > 1) {
						btnKm_01.setText(listKmx.get(0).getKmmc());
						btnKm_02.setText(listKmx.get(1).getKmmc());
						btnKm_03.setEnabled(false);
					}
					break;
				case 3:
					if (listKmx != null && listKmx.size() > 2) {
						btnKm_01.setText(listKmx.get(0).getKmmc());
						btnKm_02.setText(listKmx.get(1).getKmmc());
						btnKm_03.setText(listKmx.get(2).getKmmc());
					}
					break;
				default:
					if (listKmx != null && listKmx.size() > 2) {
						btnKm_01.setText(listKmx.get(0).getKmmc());
						btnKm_02.setText(listKmx.get(1).getKmmc());
						btnKm_03.setText(listKmx.get(2).getKmmc());
					}
					break;
				}
				// With at least one subject, the first one is highlighted and loaded. Only then is
				// the dropdown button given its listener, so clicks on it do nothing before
				// subjects arrive.
				if (listKmx != null && listKmx.size() > 0) {
					kmMc = listKmx.get(0).getKmmc();
					kmh = listKmx.get(0).getKmh();
					btnKm_01.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.button_hover));
					shuaXin();
					buttonXiala();
				}
			};
		};
		peKemu.start();

	}

	// *********************获取科目end******************************** //

	// *********************下拉列表begin******************************** //
	private void buttonXiala() {
		btXiala = (Button) this.findViewById(R.id.bt_zzkm_xl);
		btXiala.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each click builds a new PopMenu over kmhDatas, as wide as the screen, with
				// kmClickListener handling the choice.
				if (kmhDatas.size() == 0 ) {
					DialogUtils.showShortToast(KeMuZzActivity.this, "没有找到科目信息");
				} else {
					int width = AppMethod.getWidthandHeight(KeMuZzActivity.this)[0];
					menu = new PopMenu(v, KeMuZzActivity.this, kmhDatas,
							kmClickListener, width);
					menu.changPopState(v);
				}

			}
		});
	}
	/**
	 * 科目点击事件处理
	 */
	AdapterView.OnItemClickListener kmClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Map<String, Object> map = (Map<String, Object>) parent
					.getItemAtPosition(position);
			kmMc = map.get(KEY) + "";
			// The subject id is found by name. With duplicate names the last match wins, and with
			// no match kmh keeps its previous value.
			for (Vxskm km : listKmx) {
				if (kmMc.equals(km.getKmmc())) {
					kmh = km.getKmh();
				}
			}
			shuaXin();// 更新页面
			btXiala.setText(kmMc + "");
			if (menu != null) {
				menu.window.dismiss();
			}
			// All three buttons lose their highlight because the selection came from the dropdown.
			btnKm_01.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.button));
			btnKm_02.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.button));
			btnKm_03.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.button));
		}

	};

	// *********************下拉列表end******************************** //

	// *********************更新数据begin******************************//

	private void shuaXin() {
		// Clears the table at once, so the previous subject's rows are not shown while the request
		// runs.
		rowdata.clear();
		hang = 0;
		mAdapter.notifyDataSetChanged();

		ProgressExecutor<List<DataKmZf>> peCuotijiXq = new ProgressExecutor<List<DataKmZf>>(
				this) {
			@Override
			public List<DataKmZf> execute() throws Exception {
				return ClientFactory.createService(
						XscxService.class).queryKmlcmx(ksh, kmh);
			}

			@Override
			public void doResult(List<DataKmZf> listData) {
				List<Double> listXbfw = new ArrayList<Double>();
				List<String> listlab = new ArrayList<String>();
				List<Float> listCjl = new ArrayList<Float>();
				// Each record becomes one table row and one point on each chart line.
				for (DataKmZf dataKmZf : listData) {
					Map<String, Object> row = new HashMap<String, Object>();
					String cj = dataKmZf.getCj();
					String mc = dataKmZf.getMc();
					String xpjf = dataKmZf.getXpjf();
					double xbfw= dataKmZf.getXbfw();
					int testh = dataKmZf.getTesth();
					//超均率
					float cjf = Float.parseFloat(cj);
					float xpjff = Float.parseFloat(xpjf);
					float cjl = 0;
					// Above-average rate is (cj − xpjf) / xpjf rounded to four places. For
					// example, cj "90" and xpjf "75" give 15/75 → "0.2000" → 0.2. Locale.US keeps
					// '.' as the decimal separator so parseFloat can read the string back. With
					// xpjf 0 the rate stays 0.
					if (xpjff != 0) {
						DecimalFormat df = new DecimalFormat("0.0000",
								new DecimalFormatSymbols(Locale.US));
						String cjls = df.format((cjf - xpjff) / xpjff);
						cjl = Float.parseFloat(cjls);
					}
					row.put("testh", testh);
					row.put("mc", mc);
					row.put("cj", cj);
					row.put("mf", dataKmZf.getMf());
					row.put("bpjf", dataKmZf.getBpjf());
					row.put("xpjf", xpjf);
					row.put("xzgf", dataKmZf.getXzgf());
					row.put("bbfw", dataKmZf.getBbfw());
					row.put("xbfw",xbfw);
					
					listXbfw.add(xbfw);
					// Axis label is the test number plus "考试", e.g. 3 → "3考试".
					listlab.add(testh+"考试");
					listCjl.add(cjl);
					
					rowdata.add(row);
					hang = rowdata.size();
					mListView1.invalidateViews();

				}
				// 无数据时同步行数，避免沿用上一科目的行数
				hang = rowdata.size();
				mListView1.invalidateViews();
				
				// A single exam is duplicated so each series has two points. For example, one rate
				// 0.2 becomes [0.2, 0.2] with its label repeated. With zero exams the arrays stay
				// empty.
				if (hang==1){
					listCjl.add(listCjl.get(0));
					listlab.add(listlab.get(0));
					listXbfw.add(listXbfw.get(0));
				}
				// The arrays are replaced before chartViewShow, which reads them through
				// showZhexian.
				nums= listCjl.toArray(new Float[0]);
				labels=listlab.toArray(new String[0]);
				xbfw=listXbfw.toArray(new Double[0]);
		        chartViewShow();
			}
		};
		peCuotijiXq.start();
	}

	// *********************更新数据end******************************//

	// *********************listView表明begin******************************//
	private void biaoTou() {
		mListView1 = (HVListView) findViewById(android.R.id.list);
		mListView1.mListHead = (LinearLayout) findViewById(R.id.xsjz_head_zhuiziong_kemu);// 表头
		mListView1.mListHead.setBackgroundResource(R.drawable.ta_bj_icon);

		TextView t1 = (TextView) findViewById(R.id.item1zzkm);
		TextView t2 = (TextView) findViewById(R.id.item2zzkm);
		TextView t3 = (TextView) findViewById(R.id.item3zzkm);
		// Header widths match the widths getView gives each row's cells, so the columns line up.
		t1.setWidth(w * 3);
		t2.setWidth(w * 3);
		t3.setWidth(w * 10);

	}

	// *********************listView表明end****************************//

	// *********************controler begin ******************************//
	class ViewHolderZzKeMu {
		public TextView item1zzkm;
		public TextView item2zzkm;
		public TextView item3zzkm;
	}

	// *********************controler end ******************************//

	// *********************对应controler数据填充begin******************************//

	private class DataAdapter1 extends BaseAdapter {

		public int getCount() {
			// Returns hang rather than rowdata.size(); shuaXin sets hang to rowdata.size() after
			// each load.
			return hang;
		}

		public Object getItem(int i) {
			return null;
		}

		public long getItemId(int i) {
			return 0;
		}

		public View getView(int position, View view, ViewGroup parent) {
			// New row views get their holder stored as the tag and their column widths set once;
			// reused views take the holder back from the tag.
			if (view == null) {
				view = mInflater1.inflate(R.layout.xsjz_zhuizong_km_item, null);
				// 设置控制器
				holder = new ViewHolderZzKeMu();
				holder.item1zzkm = (TextView) view
						.findViewById(R.id.item1zzkm);
				holder.item2zzkm = (TextView) view
						.findViewById(R.id.item2zzkm);
				holder.item3zzkm = (TextView) view
						.findViewById(R.id.item3zzkm);
				view.setTag(holder);
				// 分屏
				holder.item1zzkm.setWidth(w * 3);
				holder.item2zzkm.setWidth(w * 3);
				holder.item3zzkm.setWidth(w * 10);
			} else {
				holder = (ViewHolderZzKeMu) view.getTag();
			}

			// Finds the row whose index equals position. The third cell stacks six statistics,
			// each passed through saveTwoDotted, so each value's text must parse as a number.
			for (int i = 0; i < rowdata.size(); i++) {
				if (position == i) {
					Map<String, Object> row = rowdata.get(position);

					holder.item1zzkm
							.setText(row.get("testh") + ":" + row.get("mc"));
					holder.item2zzkm.setText(saveTwoDotted(row.get("cj")
							.toString()));
					holder.item3zzkm.setText("满分:"
							+ saveTwoDotted(row.get("mf").toString())
							+ "\n 班均分:"
							+ saveTwoDotted(row.get("bpjf").toString())
							+ "\n校最高:"
							+ saveTwoDotted(row.get("xzgf").toString())
							+ "\n 校均分:"
							+ saveTwoDotted(row.get("xpjf").toString())
							+ "\n班百分位:"
							+ saveTwoDotted(row.get("bbfw").toString())
							+ "\n校百分位:"
							+ saveTwoDotted(row.get("xbfw").toString()));
				}
			}

			// 一行背景改变
			if (position % 2 != 0) {
				// Odd and even rows alternate between two backgrounds.
				view.setBackgroundResource(R.drawable.listview_color_2);
			} else {
				view.setBackgroundResource(R.drawable.listview_color_1);
			}
			return view;
		}

	}

	// *********************对应controler数据填充end******************************//

	/**
	 * listView行点击事件（不做处理）
	 */
	class ItemClickEvent implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

		}

	}

	// *********************折线图begin******************************//
	/**
	 * 显示折线图
	 */
	private void chartViewShow() {
		// 显示折线图
		chartView = (ChartView) findViewById(R.id.chartview);
		showZhexian();// 折线图

	}

	/**
	 * 显示折线图
	 */
	private void showZhexian() {

		// Two series share labels as x-axis points: xbfw in #1f7e92 and nums in green. The title
		// names the colour of each series.
		LineData data = new LineData();

		ChatrTitle = "蓝：校百分位  ||  绿：超均率";

		data.setColor("#1f7e92");// 线的颜色

		data.addData(xbfw);// 数据
		data.setLineWidth(3);// 线的宽度

		ChartData cd = new ChartData();
		cd.addData(data);
		
		LineData data2 = new LineData();
		data2.addData(nums);

		data2.setColor("#008000");// 线的颜色
		data2.setLineWidth(3);// 线的宽度
		cd.addData(data2);

		LineBasic2D chart = new LineBasic2D();
		chart.setDefault();
		chart.setChartData(cd);
		chart.setTitle(ChatrTitle);// 获取封装好的标题栏
		chart.setLabels(labels);// 坐标标签
		chart.setDefaultLineSegment();

		chartView.showChart(chart);

	}

	// *********************折线图end******************************//

	// *********************分屏begin******************************//
	private void fenbl() {

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		width = dm.widthPixels;
		// Integer division drops the remainder. For example, 1080 px gives w 77 and columns of
		// 231, 231 and 770 px.
		w = width / 14;
	}

	// *********************分屏end******************************//

	// 按钮监听事件
	public void onClick(View v) {
		// Each button highlights itself and resets the other two. It reloads only if listKmx has
		// an entry at that button's index.
		if (v.equals(btnKm_01)) {
			btnKm_01.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.button_hover));
			btnKm_02.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.button));
			btnKm_03.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.button));
			if (listKmx != null && listKmx.size() > 0) {
				kmh = listKmx.get(0).getKmh();
				shuaXin();
			}
		} else if (v.equals(btnKm_02)) {
			btnKm_01.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.button));
			btnKm_02.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.button_hover));
			btnKm_03.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.button));
			if (listKmx != null && listKmx.size() > 1) {
				kmh = listKmx.get(1).getKmh();
				shuaXin();
			}
		} else if (v.equals(btnKm_03)) {
			if (listKmx != null && listKmx.size() > 2) {
				kmh = listKmx.get(2).getKmh();
				shuaXin();
			}
			btnKm_01.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.button));
			btnKm_02.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.button));
			btnKm_03.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.button_hover));
		}
	}

	// 保留俩位 小数
	public String saveTwoDotted(String str) {
		// DecimalFormat rounds half-even in the default locale, e.g. "87.456" → "87.46" and "90" →
		// "90.00". Text that is not a number throws NumberFormatException.
		DecimalFormat df = new DecimalFormat("0.00");

		str = df.format(Double.parseDouble(str));
		return str;
	}
}
