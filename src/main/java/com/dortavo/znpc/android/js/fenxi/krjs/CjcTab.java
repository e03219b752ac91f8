/*
 * Shows the score book for the selected subject and class. The user can pick another subject or
 * class, load more tests, or sort by clicking a column header. The selection lives in static state
 * on FenxiActivity: the subject and class popups write it, and initData reads it to query
 * KmkscjService, then installs a new adapter over the returned list. onCreate runs initView, which
 * fills the labels and starts the first load through initViewData; initListener then attaches the
 * sort handlers. Sorting reorders listKmkscj in place, the same list the adapter shows.
 */
package com.dortavo.znpc.android.js.fenxi.krjs;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dortavo.znfx.rkjs.client.service.RkjscxService;
import com.dortavo.znfx.rkjs.server.Kmkscj;
import com.dortavo.znfx.rkjs.server.KmkscjService;
import com.dortavo.znfx.xscx.shared.model.Vrkkm;
import com.dortavo.znfx.xscx.shared.model.Vrkkmbj;
import com.dortavo.znpc.android.R;
import com.dortavo.znpc.android.application.ZnpcApplication;
import com.dortavo.znpc.android.js.PopMenu;
import com.dortavo.znpc.android.main.LoginUser;
import com.dortavo.znpc.android.main.Main;
import com.dortavo.znpc.android.utils.AppMethod;

import eb.android.DialogUtils;
import eb.android.ProgressExecutor;
import eb.client.ClientFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CjcTab extends Activity {
	private TextView edKm;
	private RelativeLayout relaLayoutKm;
	private TextView edBj;
	private RelativeLayout relaLayoutBj;
	private static final String KEY = "key";
	/**
	 * One popup field is shared by the subject and class menus; the list click listeners dismiss
	 * whichever was opened last.
	 */
	private PopMenu menu;
	private RelativeLayout relaLayoutAddTest;

	/**
	 * Assigned only in initData's doResult when the query returns a non-null list; the header
	 * listeners sort this exact list.
	 */
	private List<Kmkscj> listKmkscj;

	private CjcAdapter adapter;
	private ListView lvCjc;

	/**
	 * 是否升排序
	 */
	private boolean isKsh = false;
	/**
	 * Each flag is passed to Comparators as isSecond: false sorts that column ascending, true
	 * descending, and every click on that header flips it.
	 */
	private boolean isZf = false;
	private boolean isKgf = false;
	private boolean isZgf = false;

	private TextView tvKsh;
	private TextView tvZf;
	private TextView tvKgf;
	private TextView tvZgf;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.js_fx_cjc_main);
		initView();
		initListener();
		Main.initTitle(this, "成绩册");
	}

	/**
	 * 初始化组建
	 */
	private void initView() {
		edKm = (TextView) findViewById(R.id.ed_js_pop_km);
		edBj = (TextView) findViewById(R.id.ed_js_pop_bj);
		relaLayoutKm = (RelativeLayout) findViewById(R.id.js_layout_km);
		relaLayoutBj = (RelativeLayout) findViewById(R.id.js_layout_bj);
		relaLayoutAddTest = (RelativeLayout) findViewById(R.id.js_layout_add_test);
		lvCjc = (ListView) findViewById(R.id.lv_js_fx_cjc);
		tvKsh = (TextView) findViewById(R.id.ed_fx_cjc_ksh);
		tvZf = (TextView) findViewById(R.id.ed_fx_cjc_zf);
		tvKgf = (TextView) findViewById(R.id.ed_fx_cjc_kgf);
		tvZgf = (TextView) findViewById(R.id.ed_fx_cjc_zgf);
		// Runs after all findViewById lookups because initViewData writes to edKm and edBj and
		// registers listeners on the layouts.
		initViewData();
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		ProgressExecutor<List<Kmkscj>> queryKmkscj = new ProgressExecutor<List<Kmkscj>>(
				this) {

			@Override
			public List<Kmkscj> execute() throws Exception {
				// Needs both FenxiActivity.getVrkkm() and getVrkkmbj() to be non-null. The test,
				// subject and school numbers come from the subject; the section, grade and class
				// numbers come from the class.
				return ClientFactory.createService(KmkscjService.class).queryKsCjmx(FenxiActivity.getVrkkm().getTesth(),
						FenxiActivity.getVrkkm().getKmh(), FenxiActivity.getVrkkm().getXxh(), FenxiActivity.getVrkkmbj().getXdh(),
						FenxiActivity.getVrkkmbj().getNjh(), FenxiActivity.getVrkkmbj().getBjh());
			}

			@Override
			public void doResult(List<Kmkscj> t) {
				// The class label is refreshed here because a subject change may have picked a new
				// default class.
				edBj.setText(FenxiActivity.getVrkkmbj() != null ? FenxiActivity.getVrkkmbj().getBjmc() : "班级");
				// On a null result the previous list and adapter stay and only a toast is shown.
				// An empty list still replaces the adapter, so the old rows disappear.
				if(t != null) {
					listKmkscj = t;
					if (t.isEmpty()) {
						Toast.makeText(CjcTab.this, "数据记录为0", Toast.LENGTH_SHORT).show();
						adapter = new CjcAdapter(CjcTab.this, t);
						lvCjc.setAdapter(adapter);
					} else {
						adapter = new CjcAdapter(CjcTab.this, t);
						lvCjc.setAdapter(adapter);
					}
				} else {
					DialogUtils.showLongToast(CjcTab.this, "数据空");
				}
			}
		};
		queryKmkscj.start();
	}

	/**
	 * 初始化监听
	 */
	private void initListener() {
		tvKsh.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Example: on the first click isKsh is false, so rows sort by candidate number
				// ascending, then the flag turns true and the up arrow is shown. The next click
				// sorts descending and shows the down arrow. listKmkscj and adapter must already
				// be set by a finished load.
				Collections.sort(listKmkscj, new Comparators("ksh", isKsh));
				adapter.notifyDataSetChanged();
				if(isKsh) {
					isKsh = false;
					setTextViewDrawableRight(tvKsh, isKsh);
				} else {
					isKsh = true;
					setTextViewDrawableRight(tvKsh, isKsh);
				}

			}
		});
		
		tvZf.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				Collections.sort(listKmkscj, new Comparators("zf", isZf));
				adapter.notifyDataSetChanged();
				if(isZf) {
					isZf = false;
					setTextViewDrawableRight(tvZf, isZf);
				} else {
					isZf = true;
					setTextViewDrawableRight(tvZf, isZf);
				}

			}
		});
		
		tvKgf.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				Collections.sort(listKmkscj, new Comparators("kgf", isKgf));
				adapter.notifyDataSetChanged();
				if(isKgf) {
					isKgf = false;
					setTextViewDrawableRight(tvKgf, isKgf);
				} else {
					isKgf = true;
					setTextViewDrawableRight(tvKgf, isKgf);
				}
				
			}
		});
		 
		tvZgf.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				Collections.sort(listKmkscj, new Comparators("zgf", isZgf));
				adapter.notifyDataSetChanged();
				if(isZgf) {
					isZgf = false;
					setTextViewDrawableRight(tvZgf, isZgf);
				} else {
					isZgf = true;
					setTextViewDrawableRight(tvZgf, isZgf);
				}
				
			}
		});
	}
	
	private void setTextViewDrawableRight(TextView myTextview, boolean way) {
		Drawable select_up = getResources().getDrawable(R.drawable.select_up);
		// setCompoundDrawables draws nothing for a drawable without bounds, so each arrow is first
		// sized to its minimum width and height.
		select_up.setBounds(0, 0, select_up.getMinimumWidth(), select_up.getMinimumHeight());
		Drawable select_down = getResources().getDrawable(R.drawable.select_down);
		select_down.setBounds(0, 0, select_down.getMinimumWidth(), select_down.getMinimumHeight());
		if(way) {
			myTextview.setCompoundDrawables(null, null, select_up, null);
		} else {
			myTextview.setCompoundDrawables(null, null, select_down, null);
		}
	}

	/**
	 * 初始化控件的默认值
	 */
	protected void initViewData() {
		edKm.setText(FenxiActivity.getVrkkm() != null ? FenxiActivity.getVrkkm().getKmmc() : "科目");
		edBj.setText(FenxiActivity.getVrkkmbj() != null ? FenxiActivity.getVrkkmbj().getBjmc() : "班级");
		// The first load starts once the subject and class labels show the current selection or
		// the fallback text.
		initData();
		relaLayoutKm.setOnClickListener(new KmPop(FenxiActivity.getVrkkms()));
		relaLayoutAddTest.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				new ProgressExecutor<List<Vrkkm>>(CjcTab.this) {

					@Override
					public List<Vrkkm> execute() throws Exception {
						// Each tap widens the test count by 5 and stores it back, so taps
						// accumulate: starting from 10, the requests ask for 15, then 20.
						int testSize = FenxiActivity.getTestSize();
						testSize += 5;
						FenxiActivity.setTestSize(testSize);
						String userId = LoginUser.getClientUser().getUserid();
						return ClientFactory.createService(RkjscxService.class).getRkkmList(userId, null, testSize);
					}

					@Override
					public void doResult(List<Vrkkm> data) {
						// A null or empty result leaves the stored subjects untouched. Otherwise
						// the class list is reset to the first subject's classes, or to an empty
						// list when it has none.
						if (data != null && !data.isEmpty()) {
							FenxiActivity.setVrkkms(data);
							List<Vrkkmbj> vrkkmbjs = data.get(0).getLsKmbj();
							if(vrkkmbjs != null && !vrkkmbjs.isEmpty()){
								FenxiActivity.setVrkkmbjs(vrkkmbjs);
							} else {
								FenxiActivity.setVrkkmbjs(new ArrayList<Vrkkmbj>());
							}
						}
						int width = AppMethod.getWidthandHeight(CjcTab.this)[0];
						width = (int) (width * 0.5);
						// The subject popup opens anchored on the subject layout, not the add-test
						// button, at half the screen width.
						menu = new PopMenu(relaLayoutKm, CjcTab.this, CreateDataKm(FenxiActivity.getVrkkms(), FenxiActivity.getVrkkm()),
								new ListClickListenerKm(FenxiActivity.getVrkkms()), null, width);
						menu.changPopState(relaLayoutKm);
					}
				}.start();
			}
		});

		// This BjPop keeps the start-up class list only as a fallback; its onClick prefers the
		// list FenxiActivity holds at click time.
		relaLayoutBj.setOnClickListener(new BjPop(FenxiActivity.getVrkkmbjs()));
	}
	
	/**
	 * 为科目弹出框准备数据
	 */
	private List<Map<String, Object>> CreateDataKm(List<Vrkkm> vrkkms,
			Vrkkm vrkkm) {
		// Returns null after a toast when no subject is selected. Otherwise it builds one map per
		// subject, in list order, holding the name under KEY.
		List<Map<String, Object>> itemsKm = null;
		if (vrkkm != null) {
			itemsKm = new ArrayList<Map<String, Object>>();
			for (Vrkkm km : vrkkms) {
				Map<String, Object> mapKm = new HashMap<String, Object>();
				mapKm.put(KEY, km.getKmmc());
				itemsKm.add(mapKm);
			}
		} else {
			DialogUtils.showLongToast(CjcTab.this, "无法获取数据，请检查网络后重试！");
		}
		return itemsKm;
	}

	/**
	 * 为班级弹出框准备数据
	 */
	private List<Map<String, Object>> CreateDataBj(List<Vrkkmbj> vrkkmbjs, Vrkkm vrkkm,
			Vrkkmbj vrkkmbj) {
		// Returns null after a toast when no class is selected. Otherwise it keeps only classes
		// whose subject number and test number both equal the selected subject's, so classes from
		// other tests are dropped.
		List<Map<String, Object>> itemsBj = null;
		if (vrkkmbj != null) {
			itemsBj = new ArrayList<Map<String, Object>>();
			for (Vrkkmbj bj : vrkkmbjs) {
				// 判断班级所属科目的科目号是否等于选中的科目的科目号，且班级表的测试号等于选中的测试号。
				if (vrkkm.getKmh().equals(bj.getKmh())
						&& vrkkm.getTesth() == bj.getTesth()) {
					Map<String, Object> mapBj = new HashMap<String, Object>();
					mapBj.put(KEY, bj.getBjmc());
					itemsBj.add(mapBj);
				}
			}
		} else {
			DialogUtils.showLongToast(CjcTab.this, "无法获取数据，请检查网络后重试！");
		}
		return itemsBj;
	}

	/**
	 * 科目选择点击事件
	 */
	class KmPop implements View.OnClickListener {

		private List<Vrkkm> vrkkms;

		public KmPop(List<Vrkkm> vrkkms) {
			this.vrkkms = vrkkms;
		}

		@Override
		public void onClick(View v) {
			int width = AppMethod.getWidthandHeight(CjcTab.this)[0];
			width = (int) (width * 0.5);
			// The constructor's list is replaced by FenxiActivity's current one on each click, so
			// subjects added by the load-more action appear.
			vrkkms = FenxiActivity.getVrkkms();
			menu = new PopMenu(v, CjcTab.this,
					CreateDataKm(vrkkms, FenxiActivity.getVrkkm()), new ListClickListenerKm(
							vrkkms), null, width);
			menu.changPopState(v);
		}

	}

	/**
	 * 科目选择框selet选择事件
	 */
	class ListClickListenerKm implements AdapterView.OnItemClickListener {

		private List<Vrkkm> vrkkms;

		public ListClickListenerKm(List<Vrkkm> vrkkms) {
			this.vrkkms = vrkkms;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The clicked position is stored in ZnpcApplication before the selection is matched by
			// name.
			ZnpcApplication.setRkkm(position);
			if (menu.window != null) {
				menu.window.dismiss();
			}
			Map<String, Object> map = (Map<String, Object>) parent
					.getItemAtPosition(position);
			edKm.setText("" + map.get(KEY));

			// 根据新的选择的科目来填充班级的数据
			for (Vrkkm km : vrkkms) {
				// 首先判断所选科目是否一致
				if (km.getKmmc().equals(map.get(KEY).toString())) {
					// 更改选择的科目
					FenxiActivity.setVrkkm(km);
					FenxiActivity.setVrkkmbjs(km.getLsKmbj());
					List<Vrkkmbj> vrkkmbjs = FenxiActivity.getVrkkmbjs();
					// With no classes, the label asks for a choice and the previously selected
					// class is left unchanged.
					if(vrkkmbjs == null || vrkkmbjs.isEmpty()) {
						edBj.setText("请选择班级");
						continue;
					}
					// 然后判断班级的测试号是否等于所选科目的测试号
					for (Vrkkmbj bj : vrkkmbjs) {
						// The default class is the first one whose test number equals the
						// subject's; if none matches, the earlier class stays selected.
						if (FenxiActivity.getVrkkm().getTesth() == bj
								.getTesth()) {
							// 如果一致那么设置默认班级
							FenxiActivity.setVrkkmbj(bj);
							break;
						}
					}
				}
			}
			// Reloads scores for the new selection whether or not a class matched.
			initData();
		}
	}

	/**
	 * 班级的按钮点击事件
	 */
	class BjPop implements View.OnClickListener {

		private List<Vrkkmbj> vrkkmbjs;

		public BjPop(List<Vrkkmbj> vrkkmbjs) {
			// Logging the size requires the list given here to be non-null.
			Log.i("TAG", "vrkkmbjs.size=" + vrkkmbjs.size());
			this.vrkkmbjs = vrkkmbjs;
		}

		@Override
		public void onClick(View v) {
			int width = AppMethod.getWidthandHeight(CjcTab.this)[0];
			width = (int) (width * 0.5);
			List<Vrkkmbj> current = FenxiActivity.getVrkkmbjs();
			// A null current list keeps the list from construction.
			if (current != null) {
				vrkkmbjs = current;
			}
			menu = new PopMenu(v, CjcTab.this, CreateDataBj(vrkkmbjs,
					FenxiActivity.getVrkkm(), FenxiActivity.getVrkkmbj()), new ListClickListenerBj(
					vrkkmbjs), null, width);
			menu.changPopState(v);
		}
	}

	/**
	 * 班级的pop框选择事件
	 */
	class ListClickListenerBj implements AdapterView.OnItemClickListener {

		private List<Vrkkmbj> vrkkmbjs;

		public ListClickListenerBj(List<Vrkkmbj> vrkkmbjs) {
			this.vrkkmbjs = vrkkmbjs;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			ZnpcApplication.setRkbj(position);
			if (menu.window != null) {
				menu.window.dismiss();
			}
			Map<String, Object> map = (Map<String, Object>) parent
					.getItemAtPosition(position);
			edBj.setText("" + map.get(KEY));
			for (Vrkkmbj bj : vrkkmbjs) {
				// Classes are matched by name; if several share it, the last match becomes the
				// selected class.
				if (bj.getBjmc().equals(map.get(KEY).toString())) {
					FenxiActivity.setVrkkmbj(bj);
				}
			}
			initData();
		}
	}
	
	/**
	 * Orders score records by the column named in flag. "ksh" parses candidate numbers as doubles,
	 * so each must be numeric text or parseDouble throws. "zf", "kgf" and "zgf" compare the total,
	 * objective and subjective scores. Any other flag compares 0 with 0, so every pair counts as
	 * equal.
	 */
	static class Comparators implements Comparator<Kmkscj> {
		private String flag;
		private boolean isSecond;
		public Comparators(String flag, boolean isSecond) {
    		this.flag = flag;
    		this.isSecond = isSecond;
		}
        @Override
        public int compare(Kmkscj o1, Kmkscj o2) {
        	double km1 = 0.0;
        	double km2 = 0.0;
        	if(flag.equals("ksh")) {
        		km1 = Double.parseDouble(o1.getKsh());
        		km2 = Double.parseDouble(o2.getKsh());
        	}else if(flag.equals("zf")) {
        		km1 = o1.getKmzf();
        		km2 = o2.getKmzf();
        	} else if(flag.equals("kgf")) {
        		km1 = o1.getKmkgf();
        		km2 = o2.getKmkgf();
        	} else if(flag.equals("zgf")) {
        		km1 = o1.getKmzgf();
        		km2 = o2.getKmzgf();
        	}
        	/**
         	 * 根据是否升序排序
         	 **/
        	double diff;
        	// isSecond true reverses the difference, which gives descending order.
        	if(isSecond) {
        		diff = km2 - km1;
        	}
        	else{
        		diff = km1 - km2;
        	}
	       	// Differences under 0.01 count as equal: 85.005 against 85.0 returns 0. In ascending
	       	// mode, 85.5 against 85.0 gives a diff of 0.5 and returns 1, placing the 85.5 row
	       	// after.
	       	if(diff > 0.01) {
	       		return 1;
	       	}
	        else if(Math.abs(diff) < 0.01) {
	        	return 0;
	        }
	        else {
	            return -1;
	        }
        }
	}
}
