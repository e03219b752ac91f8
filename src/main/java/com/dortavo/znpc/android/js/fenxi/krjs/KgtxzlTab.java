/*
 * Builds the "客观题分析" screen from the subject and class held in static state on FenxiActivity.
 * KgtxzlExecutor asks RkjscxService for the per-question results and turns them into a list of
 * distinct answer options. AutoRow lays those options out as the header columns, and KgtxzlAdapter
 * fills the list with the same column figures. The subject and class dropdowns are built with
 * PopMenu; picking an item writes the choice back to FenxiActivity and starts a new fetch. The
 * add-test row raises the shared test count by 5, reloads the subject list and opens the subject
 * menu.
 */
package com.dortavo.znpc.android.js.fenxi.krjs;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dortavo.znfx.rkjs.client.service.RkjscxService;
import com.dortavo.znfx.rkjs.shared.model.Kgxzl;
import com.dortavo.znfx.rkjs.shared.model.RkjsKgxzl;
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
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class KgtxzlTab extends Activity {
	public static final String KEY = "key";
	private ListView lvKgtxzl;
	private TextView edKm, edBj;// 科目、班级：下拉选项
	private RelativeLayout relaLayoutKm, relaLayoutBj,
			relaLayoutAddTest;// relativelayout;用户触发下拉事件
	private LinearLayout kgt_head;// listview头部头部
	private PopMenu menu;// 下拉菜单
	private LinearLayout layoutDas;
	/**
	 * Distinct answer options from the latest result, in first-seen order; AutoRow turns each one
	 * into a header column.
	 */
	private List<String> listDa;
	private KgtxzlAdapter kgtxzlAdapter;
	/**
	 * Set by AutoRow and handed to the adapter so that row cells use the same layout choice as the
	 * header.
	 */
	private int chaochumokuai, avgwidth;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.js_fx_kgtxzl_main_1);
		// initView has to run first, because initViewData sets text and listeners on the views it
		// finds.
		initView();
		Main.initTitle(KgtxzlTab.this, "客观题分析");
		initViewData();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	private void initView() {
		kgt_head = (LinearLayout) findViewById(R.id.kgt_head);
		kgt_head.setFocusable(true);
		kgt_head.setClickable(true);
		kgt_head.setOnTouchListener(new ListViewAndHeadViewTouchLinstener());
		edKm = (TextView) findViewById(R.id.ed_js_pop_km);
		edBj = (TextView) findViewById(R.id.ed_js_pop_bj);
		layoutDas=(LinearLayout) findViewById(R.id.js_fx_kgtxzl_item_das);
		layoutDas.setGravity(Gravity.CENTER);
		relaLayoutKm = (RelativeLayout) findViewById(R.id.js_layout_km);
		relaLayoutBj = (RelativeLayout) findViewById(R.id.js_layout_bj);
		relaLayoutAddTest=(RelativeLayout) findViewById(R.id.js_layout_add_test);
		lvKgtxzl = (ListView) findViewById(R.id.lv_js_fx_kgtxzl);
		lvKgtxzl.setOnTouchListener(new ListViewAndHeadViewTouchLinstener());
	}

	private void initViewData() {
		edKm.setText(FenxiActivity.getVrkkm() != null ? FenxiActivity.getVrkkm()
				.getKmmc() : "科目");
		edBj.setText(FenxiActivity.getVrkkmbj() != null ? FenxiActivity
				.getVrkkmbj().getBjmc() : "班级");
		// The first fetch uses whatever subject and class FenxiActivity currently holds.
		new KgtxzlExecutor().start();
		// 科目下拉
		relaLayoutKm.setOnClickListener(new KmPop(FenxiActivity.getVrkkms()));
		// 班级下拉
		relaLayoutBj
				.setOnClickListener(new BjPop(FenxiActivity.getVrkkmbjs()));
		relaLayoutAddTest.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ProgressExecutor<List<Vrkkm>> pro=new ProgressExecutor<List<Vrkkm>>(KgtxzlTab.this) {

					@Override
					public List<Vrkkm> execute() throws Exception {
						// Each press adds 5 to the shared test count before the request (for
						// example, 10 becomes 15) and asks getRkkmList for that many.
						int testSize=FenxiActivity.getTestSize();
						testSize+=5;
						FenxiActivity.setTestSize(testSize);
						String userId=LoginUser.getClientUser().getUserid();
						return ClientFactory.createService(RkjscxService.class).getRkkmList(userId, null, testSize);
					}

					@Override
					public void doResult(List<Vrkkm> data) {
						if(data!=null&&!data.isEmpty()){
							FenxiActivity.setVrkkms(data);
							// The shared class list is reset to the first subject's classes, or to
							// an empty list when that subject has none.
							List<Vrkkmbj> vrkkmbjs=data.get(0).getLsKmbj();
							if(vrkkmbjs==null||vrkkmbjs.isEmpty()){
								 vrkkmbjs=new ArrayList<Vrkkmbj>();
							}
							FenxiActivity.setVrkkmbjs(vrkkmbjs);
						}
						// 宽度
						int width = AppMethod.getWidthandHeight(KgtxzlTab.this)[0];
						// Menus are half the screen width; for example, 1080 gives 540.
						width = (int) (width * 0.5);
						// 科目下拉菜单
						menu = new PopMenu(
								relaLayoutKm, KgtxzlTab.this, CreateDataKm(FenxiActivity.getVrkkms()),
								new ListClickListenerKm(FenxiActivity.getVrkkms()),
								null, width);
						//显示pop
						menu.changPopState(relaLayoutKm);
					}
				};
				pro.start();
			}
		});
		

	}
	

	/**
	 * Rebuilds the option header: for each option it adds a 1-pixel divider image, then a label
	 * reading "选" plus the option. It also leaves chaochumokuai and avgwidth set for the adapter.
	 */
	public void AutoRow() {
		layoutDas.removeAllViews();
		LinearLayout.LayoutParams tvparamsStrecth = new LinearLayout.LayoutParams(
				0, LayoutParams.WRAP_CONTENT, 1);
		LinearLayout.LayoutParams imgParam = new LinearLayout.LayoutParams(
				1, LayoutParams.MATCH_PARENT);
		LinearLayout.LayoutParams tvparam = new LinearLayout.LayoutParams(
				125, LayoutParams.WRAP_CONTENT);
		LinearLayout.LayoutParams tvparam2;
		int width = AppMethod.getWidthandHeight(this)[0];
		// 56 pixels are kept aside; mokuai is how many 150-pixel columns fit in the rest. For
		// example, 1080 gives otherwidth 1024 and mokuai 6.
		int otherwidth = width - 56;// 出去选择的图像
		int mokuai = otherwidth / 150;// 一行能容纳的选择项个数
		int totalmokuai = 0;
		if (listDa != null) {
			totalmokuai = listDa.size();
		}
		// The nonzero check keeps the division from failing on zero options. With 8 options on
		// 1024 pixels, chaochumokuai is 2 and avgwidth is 128. With 4 options, they are -2 and
		// 256.
		if (totalmokuai != 0) {
			chaochumokuai = totalmokuai - mokuai;//超出多少个模块
			avgwidth = otherwidth / totalmokuai;
		} else {
			avgwidth = 0;
			chaochumokuai = 0;
		}
		tvparam2 = new LinearLayout.LayoutParams(avgwidth,
				LayoutParams.WRAP_CONTENT);
		Log.i("TAG", "chaochumokuai=" + chaochumokuai);
		// When there are more options than fit, each label is a fixed 125 pixels wide; otherwise
		// the labels share the free width equally through tvparam2.
		if (chaochumokuai > 0) {
			if (listDa.size() > 0) {
				for (int i = 0; i < listDa.size(); i++) {
					ImageView img = new ImageView(this);
					img.setBackgroundResource(R.drawable.domo_toolbar_bg3_black);
					img.setLayoutParams(imgParam);
					layoutDas.addView(img);
					TextView tv = new TextView(this);
					tv.setGravity(Gravity.CENTER);
					tv.setTextColor(Color.BLACK);
					tv.setLayoutParams(tvparam);
					tv.setText("选" + listDa.get(i));
					tv.setTextSize(15);
					layoutDas.addView(tv);
				}
			}
		} else {
			if (listDa != null) {
				if (listDa.isEmpty()) {
					layoutDas.removeAllViews();
				} else {
					for (int i = 0; i < listDa.size(); i++) {
						ImageView img = new ImageView(this);
						img.setBackgroundResource(R.drawable.domo_toolbar_bg3_black);
						img.setLayoutParams(imgParam);
						layoutDas.addView(img);
						TextView tv = new TextView(this);
						tv.setGravity(Gravity.CENTER);
						tv.setTextColor(Color.BLACK);
						tv.setLayoutParams(tvparam2);
						tv.setText("选" + listDa.get(i));
						tv.setTextSize(15);
						layoutDas.addView(tv);
					}
				}

			} else {
				layoutDas.removeAllViews();
			}
		}
	}

	/**
	 * 
	 * 初始化科目列表数据
	 * 
	 * @return List<Map<String,Object>>
	 */
	private List<Map<String, Object>> CreateDataKm(List<Vrkkm> vrkkms) {
		// Each subject becomes a map with a single KEY entry holding its name, which is the row
		// form PopMenu is given. A null list gives an empty menu and a network toast.
		List<Map<String, Object>> itemsKm = new ArrayList<Map<String, Object>>();
		if (vrkkms != null) {
			itemsKm = new ArrayList<Map<String, Object>>();
			for (Vrkkm km : vrkkms) {
				Map<String, Object> mapKm = new HashMap<String, Object>();
				mapKm.put(KEY, km.getKmmc());
				itemsKm.add(mapKm);
			}
		} else {
			DialogUtils.showLongToast(KgtxzlTab.this, "无法获取数据，请检查网络后重试！");
		}
		return itemsKm;
	}

	/**
	 * 
	 * 初始化班级列表数据
	 * 
	 * @return List<Map<String,Object>>
	 */
	private List<Map<String, Object>> CreateDataBj(List<Vrkkmbj> vrkkmbjs) {
		List<Map<String, Object>> itemsBj = new ArrayList<Map<String, Object>>();
		if (vrkkmbjs != null) {
			itemsBj = new ArrayList<Map<String, Object>>();
			for (Vrkkmbj bj : vrkkmbjs) {
				// Only classes whose kmh and testh match the current subject are listed, so a
				// class from another test of the same subject is left out.
				// FenxiActivity.getVrkkm() must be set here.
				if(FenxiActivity.getVrkkm().getKmh().equals(bj.getKmh())&&FenxiActivity.getVrkkm().getTesth() == bj.getTesth()){
					Map<String, Object> mapBj = new HashMap<String, Object>();
					mapBj.put(KEY, bj.getBjmc());
					itemsBj.add(mapBj);
				}
			}
		} else {
			DialogUtils.showLongToast(KgtxzlTab.this, "无法获取数据，请检查网络后重试！");
		}

		return itemsBj;
	}

	// 科目下拉菜单
	class KmPop implements OnClickListener {
		private List<Vrkkm> vrkkms;

		public KmPop(List<Vrkkm> vrkkms) {
			this.vrkkms = vrkkms;
		}

		@Override
		public void onClick(View v) {
			// 宽度
			int width = AppMethod.getWidthandHeight(KgtxzlTab.this)[0];
			width = (int) (width * 0.5);
			// The shared list is read again on every click, which replaces the list passed to the
			// constructor.
			vrkkms = FenxiActivity.getVrkkms();

			menu = new PopMenu(v, KgtxzlTab.this, CreateDataKm(vrkkms),
					new ListClickListenerKm(vrkkms), null, width);
			menu.changPopState(v);
		}
	}

	// 科目下拉菜单列表点击事件
	class ListClickListenerKm implements OnItemClickListener {
		private List<Vrkkm> vrkkms;

		public ListClickListenerKm(List<Vrkkm> vrkkms) {
			this.vrkkms = vrkkms;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The chosen position is also stored in ZnpcApplication.
			ZnpcApplication.setRkkm(position);
			// 取得用户选择项的数据
			@SuppressWarnings("unchecked")
			Map<String, Object> map = (Map<String, Object>) parent
					.getItemAtPosition(position);
			// 将用户选择项的数据设置到text上面
			edKm.setText(map.get(KEY) + "");
			if (vrkkms == null) {
				DialogUtils.showLongToast(KgtxzlTab.this, "无法获取数据，请检查网络后重试！");
			}
			for (Vrkkm km : vrkkms) {
				// The subject is matched by its display name, and the loop does not stop early, so
				// if two names repeat the last one wins. The match becomes the current subject and
				// its class list becomes the shared class list. The first class with the same
				// testh becomes the current class; when the list is empty, the class text just
				// prompts and the previous class stays current.
				if (km.getKmmc().equals(map.get(KEY).toString())) {
					FenxiActivity.setVrkkm(km);
					FenxiActivity.setVrkkmbjs(km.getLsKmbj());
					List<Vrkkmbj> vrkkmbjs = FenxiActivity.getVrkkmbjs();
					if (vrkkmbjs == null || vrkkmbjs.isEmpty()) {
						edBj.setText("请选择班级");
					} else {
						for(Vrkkmbj bj:vrkkmbjs){
							if(FenxiActivity.getVrkkm().getTesth() == bj.getTesth()){
								FenxiActivity.setVrkkmbj(bj);
								break;
							}
						}
					}
					
				}
			}
			if (menu.window != null) {
				menu.window.dismiss();
			}
			// Fetches again with the new subject and class.
			new KgtxzlExecutor().start();
		}
	}

	// 班内下拉菜单
	class BjPop implements OnClickListener {
		private List<Vrkkmbj> vrkkmbjs;

		public BjPop(List<Vrkkmbj> vrkkmbjs) {
			this.vrkkmbjs = vrkkmbjs;
		}

		@Override
		public void onClick(View v) {
			// 宽度
			int width = AppMethod.getWidthandHeight(KgtxzlTab.this)[0];
			width = (int) (width * 0.5);
			// Like KmPop, this reads the shared class list again on each click.
			vrkkmbjs = FenxiActivity.getVrkkmbjs();
			menu = new PopMenu(v, KgtxzlTab.this, CreateDataBj(vrkkmbjs),
					new ListClickListenerBj(vrkkmbjs), null, width);
			menu.changPopState(v);
		}
	}

	// 班内下拉菜单列表点击事件
	class ListClickListenerBj implements OnItemClickListener {
		private List<Vrkkmbj> vrkkmbjs;

		public ListClickListenerBj(List<Vrkkmbj> vrkkmbjs) {
			this.vrkkmbjs = vrkkmbjs;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			ZnpcApplication.setRkbj(position);
			@SuppressWarnings("unchecked")
			Map<String, Object> map = (Map<String, Object>) parent
					.getItemAtPosition(position);
			// 将用户选择的班级显示到编辑框中
			edBj.setText(map.get(KEY) + "");
			if (vrkkmbjs == null) {
				DialogUtils.showLongToast(KgtxzlTab.this, "无法获取数据，请检查网络后重试！");
			}
			for (Vrkkmbj bj : vrkkmbjs) {
				// The class is matched by name with no early exit, so the last class with that
				// name becomes current.
				if (bj.getBjmc().equals(map.get(KEY).toString())) {
					FenxiActivity.setVrkkmbj(bj);
				}
			}
			if (menu.window != null) {
				menu.window.dismiss();
			}
			new KgtxzlExecutor().start();
		}
	}

	// 首次 选择各项后从服务器获取客观题分析数据
	class KgtxzlExecutor extends ProgressExecutor<List<RkjsKgxzl>> {
		public KgtxzlExecutor() {
			super(KgtxzlTab.this);
		}

		@Override
		public List<RkjsKgxzl> execute() throws Exception {
			// The query uses the current subject's testh, kmh and xxh together with the current
			// class's bjh.
			return ClientFactory
					.createService(RkjscxService.class).queryKgxzl_M(
							FenxiActivity.getVrkkm().getTesth(),
							FenxiActivity.getVrkkm().getKmh(),
							FenxiActivity.getVrkkm().getXxh(),
							FenxiActivity.getVrkkmbj().getBjh());
		}

		@Override
		public void doResult(List<RkjsKgxzl> data) {
			if (data != null && data.size() > 0) {
				// 去掉重复的选项
				Set<String> daSet = new LinkedHashSet<String>();
				for (RkjsKgxzl rkjsKgxzl : data) {
					List<Kgxzl> lsKgxzl = rkjsKgxzl.getLsKgxzl();
					for (Kgxzl kgxzl : lsKgxzl) {
						daSet.add(kgxzl.getDa());
					}
				}
				listDa = new ArrayList<String>();
				for (String string : daSet) {
					listDa.add(string);
				}

				// Shows the current class, which a subject change may have switched.
				edBj.setText(FenxiActivity.getVrkkmbj().getBjmc());
				// AutoRow has to run before the adapter is built or updated, because that is where
				// chaochumokuai and avgwidth get the values for this option set.
				AutoRow();
				// The adapter is created once and updated with notiAdapter after that, but it is
				// set on the list every time.
				if (kgtxzlAdapter == null) {
					kgtxzlAdapter = new KgtxzlAdapter(KgtxzlTab.this, data,
							listDa, kgt_head, chaochumokuai, avgwidth);
				} else {
					kgtxzlAdapter.notiAdapter(data, listDa, kgt_head, chaochumokuai, avgwidth);
				}
				lvKgtxzl.setAdapter(kgtxzlAdapter);
			} else {
				// On a null or empty result, the options are cleared and the header is emptied.
				// The first time, the adapter is created and then given the same update that
				// follows.
				if (kgtxzlAdapter == null) {
					if (listDa != null) {
						listDa.clear();
					}
					AutoRow();
					kgtxzlAdapter = new KgtxzlAdapter(KgtxzlTab.this, data,
							listDa, kgt_head, chaochumokuai, avgwidth);
					lvKgtxzl.setAdapter(kgtxzlAdapter);
				}
				if (listDa != null) {
					listDa.clear();
				}
				AutoRow();
				kgtxzlAdapter.notiAdapter(data, listDa, kgt_head, chaochumokuai, avgwidth);
				DialogUtils.showShortToast(KgtxzlTab.this, "客观题分析数据为空！");
			}
		}
	}

	// 将触摸事件传给表头的横向滚动视图
	class ListViewAndHeadViewTouchLinstener implements OnTouchListener {
		/**
		 * Each touch on the list or the header is passed to the header's HorizontalScrollView.
		 * Returning false lets the touched view handle the event as well.
		 */
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			HorizontalScrollView headSrcrollView = (HorizontalScrollView) kgt_head
					.findViewById(R.id.horizontalScrollView2);
			headSrcrollView.onTouchEvent(event);
			return false;
		}
	}

}
