/*
 * Shows one class's score-band and rank-band distribution for a chosen exam, with a popup menu for
 * picking the exam and a button that widens the exam list. After binding views, initViewData reads
 * the class from the teacher's type-3 entry, fetches the exam list, picks the first exam and
 * queries its three-part result, which doResult turns into a header row and two single-row
 * adapters. Picking an exam from the PopMenu sets testh and runs FdpmfbExecutor, which re-queries
 * and redraws the same way. The fields listTest, testDatas, listTesth, testh and queryPmFdFb are
 * filled in execute steps and read by later callbacks, so menu lookups use whichever list was
 * loaded last.
 */
package com.dortavo.znpc.android.js.fenxi.bzr;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dortavo.znfx.bzr.client.service.BzrcxService;
import com.dortavo.znfx.njz.client.service.NjzcxService;
import com.dortavo.znfx.xscx.shared.model.Vbjks;
import com.dortavo.znpc.android.R;
import com.dortavo.znpc.android.js.PopMenu;
import com.dortavo.znpc.android.main.LoginUser;
import com.dortavo.znpc.android.utils.AppMethod;
import com.dortavo.znpc.userParam.shared.model.TTeachLbSet;

import eb.android.DialogUtils;
import eb.android.ProgressExecutor;
import eb.client.ClientFactory;
import eb.pub.ListWrap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 班主任 分数段、排名段分布分析
 */
public class Fenxi5fdpmActivity extends Activity {
	/**
	 * Result of queryPmFdFb, read by index: element 0 holds the band rows whose first value labels
	 * each header column, element 1 the rank-band rows, element 2 the score-band rows; null when
	 * no exam was found.
	 */
	private ListWrap[] queryPmFdFb; 
	private Button btnAddTest;
	private Button btnKs;
	private ListView lvPmd;
	/**
	 * Count passed to getJsbjks; starts at 1, and each tap on btnAddTest adds one, so the next
	 * fetch asks for one more exam.
	 */
	private int testSize = 1;
	private Vbjks vbjks;
	private List<Vbjks> listTest;
	private List<Integer> listTesth;
	private String testMc;
	private int testh;
	private PopMenu menu;
	/**
	 * Menu rows for PopMenu: one map per exam holding its name under KEY, in the same order as
	 * listTest and listTesth.
	 */
	private List<Map<String, Object>> testDatas;
	private static final String KEY = "key";
	private Map<String, Object> map;
	private Fenxi5fdpmFsdAdapter fsdAdapter;
	private Fenxi5fdpmPmdAdapter pmdAdapter;
	private ListView lvFsd;
	private LinearLayout layoutFsd;
	private List<Object[]> listPmd;
	private List<Object[]> listFsd;
	private List<Object[]> vFsd;
	private short njh;
	private short bjh;
	private int xxh;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bzr_fx_fdpmfb_main_1);
		
		initView();

		initViewData();

		initListener();
	}

	private void initView() {
		// 头部控件
		ImageButton btnBack = (ImageButton) findViewById(R.id.xsjz_back);
		btnBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onBackPressed();
			}
		});
		Button btnKm = (Button) findViewById(R.id.xsjz_km);
		btnKm.setVisibility(View.GONE);

		btnKs = (Button) findViewById(R.id.btKs);
		btnAddTest = (Button) findViewById(R.id.bt_add);
		lvFsd = (ListView) findViewById(R.id.lv_bzr_fx_fdpmfb_fsd);
		lvPmd = (ListView) findViewById(R.id.lv_bzr_fx_fdpmfb_pmd);
		layoutFsd=(LinearLayout) findViewById(R.id.layout_bzr_fdpmfb_fsd);
	}

	/**
	 * 初始化第一次查询数据
	 */
	private void initViewData() {
		List<TTeachLbSet> lbSet = LoginUser.getTeacher().getTeachLbList();
		// When several entries have type 3, the last one wins; if none match, njh, bjh and xxh
		// keep their default of 0.
		for (TTeachLbSet tTeachLbSet : lbSet) {
			if(3 == tTeachLbSet.getLb()){
				njh = tTeachLbSet.getNjh();
				bjh = tTeachLbSet.getBjh();
				xxh = LoginUser.getTeacher().getXxh();
			}
		}
		
		ProgressExecutor<Void> initData = new ProgressExecutor<Void>(this) {

			@Override
			public Void execute() throws Exception {
				listTest = new ArrayList<Vbjks>();
				 testDatas = new ArrayList<Map<String, Object>>();
				// Replaces the list assigned just above, passing the fixed type 3, xxh and
				// testSize as the requested count.
				listTest = ClientFactory.createService(NjzcxService.class).getJsbjks(
						LoginUser.getUserid(),
						(short)3,
						null,xxh,testSize);
				listTesth = new ArrayList<Integer>();
				for (Vbjks vxsks : listTest) {
					listTesth.add(vxsks.getTesth());
					 map = new HashMap<String, Object>();
					map.put(KEY, vxsks.getTestmc());
					testDatas.add(map);
				}

				// Only the first exam is queried at start; with no exams, testh becomes 0 and
				// queryPmFdFb null, which doResult reports with a toast instead of drawing.
				if(listTesth.size()>0){
					testh = listTesth.get(0);
					queryPmFdFb = ClientFactory.createService(BzrcxService.class).queryPmFdFb(
							testh, xxh, bjh);
				}else{
					testh=0;
					queryPmFdFb=null;
				}
				return null;
			}

			public void doResult(Void t) {
				if(queryPmFdFb != null){
				vFsd=queryPmFdFb[0].getList();
				String[] strs = new String[vFsd.size()];
				
				// The header is built from element 0 before the adapters are set, so each count
				// cell in the score row sits under one threshold column.
				AutoRow(vFsd,strs);
				
				listPmd = queryPmFdFb[1]
						.getList();
				
				
				listFsd = queryPmFdFb[2].getList();
				
				if (listPmd == null || listFsd == null) {
					DialogUtils.showLongToast(Fenxi5fdpmActivity.this, "数据空");
				}else{
					if(listPmd.isEmpty()){
						DialogUtils.showShortToast(Fenxi5fdpmActivity.this, "排名段数据为0");
					}
					if(listFsd.isEmpty()){
						DialogUtils.showShortToast(Fenxi5fdpmActivity.this, "分数段数据为0");
					}
				}
				// Unlike FdpmfbExecutor, adapters are set here even when a list is empty or null;
				// both adapters then fall back to their empty-row display.
				pmdAdapter = new Fenxi5fdpmPmdAdapter(Fenxi5fdpmActivity.this, listPmd);
				lvPmd.setAdapter(pmdAdapter);
				fsdAdapter = new Fenxi5fdpmFsdAdapter(Fenxi5fdpmActivity.this, listFsd,vFsd);
				lvFsd.setAdapter(fsdAdapter);
				
				btnKs.setText(listTest.get(0).getTestmc() + "");
				}else{
				DialogUtils.showShortToast(Fenxi5fdpmActivity.this, "该学段没有考试");
				}
				
			}

		};

		initData.start();		

	}

	private void initListener() {
		/**
		 * 点击试卷选项的逻辑， 存储当前页面试卷名称、考试号，查询结果数据，然后关闭菜单
		 */
		final AdapterView.OnItemClickListener ksClickListener = new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Map<String, Object> map = (Map<String, Object>) parent
						.getItemAtPosition(position);
				testMc = map.get(KEY) + "";
				// Exams are matched by name, so if two share a name the last one's testh is used;
				// with no match, testh keeps its previous value.
				for (Vbjks test : listTest) {
					if(testMc.equals(test.getTestmc())){
						testh=test.getTesth();
						Log.i("TAG", "testh="+testh);
					}
				}
				new FdpmfbExecutor().start();				
				btnKs.setText(testMc + "");
				if (menu != null)
					menu.window.dismiss();
			}
		};

		/**
		 * 点击按钮，显示试卷
		 */
		btnKs.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// A new PopMenu is built on each tap from the current testDatas, sized by the
				// first value of getWidthandHeight, so a list refetched by btnAddTest shows up
				// here.
				menu = new PopMenu(v, Fenxi5fdpmActivity.this, testDatas, ksClickListener,AppMethod.getWidthandHeight(Fenxi5fdpmActivity.this)[0]);
				menu.changPopState(v);
			}
		});

		btnAddTest.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				testSize +=1;
				
				ProgressExecutor<Void> initData = new ProgressExecutor<Void>(
						Fenxi5fdpmActivity.this) {

					@Override
					public Void execute() throws Exception {
						// testDatas and listTesth are cleared and refilled rather than replaced,
						// keeping the same list objects; listTest is replaced by the new fetch.
						if (listTest != null) {
							listTest.clear();
						}
						if(testDatas!=null){
							testDatas.clear();
						} else {
							testDatas = new ArrayList<Map<String, Object>>();
						}
						listTest = ClientFactory.createService(NjzcxService.class)
								.getJsbjks(LoginUser.getUserid(),
										(short)3, null,xxh,
										testSize);
						if(listTesth!=null){
							listTesth.clear();
						} else {
							listTesth = new ArrayList<Integer>();
						}
						for (Vbjks vxsks : listTest) {
							listTesth.add(vxsks.getTesth());
							map = new HashMap<String, Object>();
							map.put(KEY, vxsks.getTestmc());
							testDatas.add(map);
						}

						// testh is reset to the first exam, but no result query runs here; the
						// shown data changes only after an exam is picked from the menu that
						// doResult opens.
						if(listTesth.size()>0){
							testh = listTesth.get(0);
						}else{
							testh=0;
						}
						return null;
					}

					

					public void doResult(Void t) {

						if (listTesth.size() > 0) {
							AdapterView.OnItemClickListener ksClickListener = new AdapterView.OnItemClickListener() {
								public void onItemClick(AdapterView<?> parent,
										View view, int position, long id) {
									Map<String, Object> map = (Map<String, Object>) parent
											.getItemAtPosition(position);
									testMc = map.get(KEY) + "";
									for (Vbjks test : listTest) {
										if(testMc.equals(test.getTestmc())){
											testh=test.getTesth();
										}
									}
									new FdpmfbExecutor().start();
									
									btnKs.setText(testMc + "");
									if (menu != null)
										menu.window.dismiss();
								}
							};

							menu = new PopMenu(btnKs,
									Fenxi5fdpmActivity.this, testDatas,
									ksClickListener,
									AppMethod.getWidthandHeight(Fenxi5fdpmActivity.this)[0]);
							menu.changPopState(btnKs);
						} else {
							DialogUtils
									.showShortToast(
											Fenxi5fdpmActivity.this,
											"该学段没有考试!");
						}

					}

				};

				initData.start();
			}
		});
	}
	
	/**
	 * 按分数段生成表头，每段前加一条分隔线
	 */
	public void AutoRow(List<Object[]> vFsd,String[] strs){
		// Old header cells are removed first, because this runs again on every result and would
		// otherwise append a second set.
		layoutFsd.removeAllViews();
		LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(
				0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);

		LinearLayout.LayoutParams linearParams1 = new LinearLayout.LayoutParams(
				1, LinearLayout.LayoutParams.MATCH_PARENT);
		// Each band adds a 1-pixel divider and then a weight-1 text cell, the same layout the
		// score adapter uses, so the columns line up.
		for (int i = 0; i < vFsd.size(); i++) {
			View view = new View(this);
			view.setBackgroundColor(getResources().getColor(R.color.divider_color));
			view.setLayoutParams(linearParams1);
			layoutFsd.addView(view);

			// Only the part before the first dot of the band value is kept; for example, 85.0
			// gives the label >=85, and a value with no dot is used whole.
			String[] parts = vFsd.get(i)[0].toString().split("\\.");
			strs[i] = ">=" + parts[0];

			TextView textView = new TextView(this);
			textView.setGravity(Gravity.CENTER);
			textView.setTextColor(Color.BLACK);
			textView.setLayoutParams(linearParams);
			textView.setText(strs[i]);
			textView.setTextSize(12);
			layoutFsd.addView(textView);
		}
	}
	
	/**
	 * Queries the result for the current testh, xxh and bjh, stores it in queryPmFdFb, and redraws
	 * the header and both lists from it.
	 */
	class FdpmfbExecutor extends ProgressExecutor<ListWrap[]>{
		public FdpmfbExecutor() {
			super(Fenxi5fdpmActivity.this);
		}
		
		@Override
		public ListWrap[] execute() throws Exception {
			queryPmFdFb = ClientFactory.createService(
					BzrcxService.class).queryPmFdFb(testh, xxh,
					bjh);
			return queryPmFdFb;
		}
		
		@Override
		public void doResult(ListWrap[] t) {
			if(t != null){
				vFsd = t[0].getList();
				String[] strs = new String[vFsd.size()];

				AutoRow(vFsd,strs);
				
				listPmd = t[1].getList();

				listFsd = t[2].getList();
				
				if (listPmd == null || listFsd == null) {
					DialogUtils.showLongToast(Fenxi5fdpmActivity.this,
							"数据空");
				} else {
					if (listPmd.isEmpty()) {
						DialogUtils.showShortToast(Fenxi5fdpmActivity.this,
								"排名段数据为0");
						// An empty list clears its ListView instead of showing a zero row, unlike
						// the first load.
						lvPmd.setAdapter(null);
					}else{
						pmdAdapter = new Fenxi5fdpmPmdAdapter(Fenxi5fdpmActivity.this, listPmd);
						lvPmd.setAdapter(pmdAdapter);
					}
					if (listFsd.isEmpty()) {
						DialogUtils.showShortToast(Fenxi5fdpmActivity.this,
								"分数段数据为0");
						lvFsd.setAdapter(null);
					}else{
						fsdAdapter = new Fenxi5fdpmFsdAdapter(Fenxi5fdpmActivity.this, listFsd,vFsd);
						lvFsd.setAdapter(fsdAdapter);
					}
				}
				
			}else{
				DialogUtils.showLongToast(Fenxi5fdpmActivity.this,
						"数据空");
			}
		}
	}

}
