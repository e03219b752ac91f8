/*
 * Shows a score-segment and rank-segment breakdown for the subject and class currently held in
 * FenxiActivity's static selection. initViewData labels the two selector fields and computes
 * segment bounds with CxPub.getFsds. AutoRow then builds the header cells, and FdpmfbExecutor asks
 * RkjscxService.queryPmFdFb for the rows and binds them to two list adapters. Picking an item in
 * the subject or class popup updates the FenxiActivity selection, clears and rebuilds the header,
 * dismisses the popup and reruns the query. The fields vFsd, menu and the three widths set by
 * AutoRow are shared between these steps and the score-segment adapter.
 */
package com.dortavo.znpc.android.js.fenxi.krjs;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dortavo.znfx.rkjs.client.service.RkjscxService;
import com.dortavo.znfx.xscx.shared.CxPub;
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
import eb.pub.ListWrap;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FdpmfbTab extends Activity {
	private LinearLayout layoutFsd;
	private ListView fsd_listView;
	private RelativeLayout fsd_head;
	private TextView edKm;
	private TextView edBj;
	private PopMenu menu;
	private RelativeLayout relaLayoutKm;
	private RelativeLayout relaLayoutBj;
	private RelativeLayout relaLayoutAddTest;
	/**
	 * Map key under which each popup row stores a subject or class name; the item click listeners
	 * read the name back under this key to find the matching object.
	 */
	private final static String KEY = "key";
	/**
	 * Lower bounds of the score segments, read as descending: AutoRow pairs entry i with entry i-1
	 * as its upper bound and pairs entry 0 with full marks. The same list is sent to the server
	 * query and to the score-segment adapter.
	 */
	private List<Double> vFsd;
	/**
	 * Passed as the second argument of every CxPub.getFsds call; set once to 20 in initViewData.
	 */
	private int fsjg;
	/**
	 * Written by AutoRow and handed to FdpmfbFsdAdapter so the list rows can use the same cell
	 * widths as the header.
	 */
	private int avgwidth, otherwidth, chaochumokuai;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.js_fx_fdpmfb_main_1);
		// Must run before initViewData, which writes to edKm and edBj and attaches listeners to
		// the layouts found here.
		initView();
		Main.initTitle(this, "分段分析");
		initViewData();
	}
	private void initView() {
		fsd_head = (RelativeLayout) findViewById(R.id.fsd_head);
		fsd_head.setFocusable(true);
		fsd_head.setClickable(true);
		fsd_head.setOnTouchListener(new ListViewAndHeadViewTouchLinstener());
		fsd_listView = (ListView) findViewById(R.id.lv_js_fx_fdpmfb_fsd);
		fsd_listView.setOnTouchListener(new ListViewAndHeadViewTouchLinstener());
		edKm = (TextView) findViewById(R.id.ed_js_pop_km);
		edBj = (TextView) findViewById(R.id.ed_js_pop_bj);
		layoutFsd = (LinearLayout) findViewById(R.id.layout_js_fdpmfb_item_fsd);
		layoutFsd.setGravity(Gravity.CENTER);
		relaLayoutKm = (RelativeLayout) findViewById(R.id.js_layout_km);
		relaLayoutBj = (RelativeLayout) findViewById(R.id.js_layout_bj);
		relaLayoutAddTest = (RelativeLayout) findViewById(R.id.js_layout_add_test);
	}
	protected void initViewData() {
		// Placeholder texts are shown when FenxiActivity holds no subject or no class yet.
		edKm.setText(FenxiActivity.getVrkkm()!=null?FenxiActivity.getVrkkm().getKmmc():"科目");
		edBj.setText(FenxiActivity.getVrkkmbj()!=null?FenxiActivity.getVrkkmbj().getBjmc():"班级");
		fsjg = 20;
		vFsd = CxPub.getFsds(FenxiActivity.getVrkkm().getMfval(), fsjg, 35.0);
		// One label slot per segment; AutoRow fills each slot.
		String[] strs = new String[vFsd.size()];
		AutoRow(vFsd, strs);
		// Started after AutoRow so the widths and vFsd are already set when the result is bound to
		// the adapter.
		new FdpmfbExecutor().start();// 初始化数据
		
		// KmPop rereads FenxiActivity's subject list on every click, so a list reloaded later by
		// the add-test button is what the popup shows.
		relaLayoutKm.setOnClickListener(new KmPop(FenxiActivity.getVrkkms()));
		relaLayoutBj.setOnClickListener(new BjPop(FenxiActivity.getVrkkmbjs()));
		relaLayoutAddTest.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				new ProgressExecutor<List<Vrkkm>>(FdpmfbTab.this) {

					@Override
					public List<Vrkkm> execute() throws Exception {
						// The test count lives in FenxiActivity and grows by 5 on each click, e.g.
						// 10 becomes 15, and it is passed as the third argument of getRkkmList.
						int testSize = FenxiActivity.getTestSize();
						testSize += 5;
						FenxiActivity.setTestSize(testSize);
						String userId = LoginUser.getClientUser().getUserid();// 用户id
						return ClientFactory.createService(RkjscxService.class).getRkkmList(userId, null, testSize);// 用户科目
					}

					@Override
					public void doResult(List<Vrkkm> data) {
						// If the reload returns null or nothing, the stored lists stay as they
						// were and the menu below is built from the old subject list.
						if (data != null && !data.isEmpty()) {
							FenxiActivity.setVrkkms(data);// keep vrkkms
							// Only the first subject's class list is kept as the current class
							// list.
							List<Vrkkmbj> vrkkmbjs = data.get(0).getLsKmbj();
							if (vrkkmbjs != null && !vrkkmbjs.isEmpty()) {
								FenxiActivity.setVrkkmbjs(vrkkmbjs);// keep vrkkmbjs
							} else {
								// An empty class list is stored instead of null; BjPop reads it when
								// it opens.
								vrkkmbjs = new ArrayList<Vrkkmbj>();
								FenxiActivity.setVrkkmbjs(vrkkmbjs);// keep vrkkmbjs
							}
						}
						// The popup is half the screen width, e.g. 540 on a 1080-pixel-wide
						// screen.
						int width = AppMethod.getWidthandHeight(FdpmfbTab.this)[0];
						width = (int) (width * 0.5);
						menu = new PopMenu(relaLayoutKm, FdpmfbTab.this, CreateDataKm(FenxiActivity.getVrkkms()), new ListClickListenerKm(FenxiActivity.getVrkkms()), null,
								width);
						menu.changPopState(relaLayoutKm);
					}
				}.start();
			}
		});
	}
	/**
	 * Adds a 1-pixel divider and then a "[low,high)" label for each segment to layoutFsd, with
	 * both bounds cut to whole numbers by ROUND_DOWN. otherwidth is the screen width minus 56, and
	 * mokuai counts how many 100-pixel cells fit in it. If there are more segments than that, each
	 * label is otherwidth/6 wide so the header overflows and scrolls; otherwise each label is
	 * otherwidth divided by the segment count. Example: at 1080 pixels wide, otherwidth is 1024
	 * and mokuai is 10, so 6 segments get 170 pixels each and 12 segments get 1024/6 = 170 each.
	 */
	@SuppressLint("NewApi")
	public void AutoRow(List<Double> vFsd, String[] strs) {
		// Weighted width, used only by the single "0分及以上" label.
		LayoutParams params = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
		// Divider is one pixel wide and fills the row height.
		LayoutParams imgParams = new LayoutParams(1, LayoutParams.MATCH_PARENT);
		int width = AppMethod.getWidthandHeight(FdpmfbTab.this)[0];
		otherwidth = width - 56;
		int mokuai = otherwidth / 100;
		int totalmokuai = vFsd.size();
		chaochumokuai = totalmokuai - mokuai;
		avgwidth = otherwidth / totalmokuai;
		System.out.println("OtherWidth:" + otherwidth);
		LayoutParams tvparam = new LayoutParams(otherwidth / 6, LayoutParams.WRAP_CONTENT);
		LayoutParams tvparam2 = new LayoutParams(avgwidth, LayoutParams.WRAP_CONTENT);
		if (chaochumokuai > 0) {
			if (vFsd.size() > 0) {
				for (int i = 0; i < vFsd.size(); i++) {
					View view = new View(FdpmfbTab.this);
					view.setBackgroundColor(getResources().getColor(R.color.divider_color));
					view.setLayoutParams(imgParams);
					layoutFsd.addView(view);
					// 给分数段list数组赋值
					BigDecimal low = new BigDecimal(vFsd.get(i));
					// Example with full marks 150 and vFsd [130, 110]: labels are "[130,150)" and
					// "[110,130)"; a bound of 129.5 would show as 129.
					if (i == 0) {
						BigDecimal high = new BigDecimal(FenxiActivity.getVrkkm().getMfval());
						strs[i] = "[" + low.setScale(0, BigDecimal.ROUND_DOWN) + "," + high.setScale(0, BigDecimal.ROUND_DOWN) + ")";
					} else {
						BigDecimal high = new BigDecimal(vFsd.get(i - 1));
						strs[i] = "[" + low.setScale(0, BigDecimal.ROUND_DOWN) + "," + high.setScale(0, BigDecimal.ROUND_DOWN) + ")";
					}
					TextView textView = new TextView(FdpmfbTab.this);
					textView.setLayoutParams(tvparam);
					textView.setPadding(3, 0, 3, 0);
					textView.setGravity(Gravity.CENTER);
					textView.setTextColor(Color.BLACK);
					textView.setText(strs[i]);
					textView.setTextSize(15);
					layoutFsd.addView(textView);
				}
			} else {
				View view = new View(FdpmfbTab.this);
				view.setBackgroundColor(getResources().getColor(R.color.divider_color));
				view.setLayoutParams(imgParams);
				layoutFsd.addView(view);
				TextView textView = new TextView(FdpmfbTab.this);
				textView.setGravity(Gravity.CENTER);
				textView.setTextColor(Color.BLACK);
				textView.setLayoutParams(params);
				textView.setText("0分及以上");
				textView.setTextSize(15);
				layoutFsd.addView(textView);
			}
		} else {
			// Same labels as the branch above; only the width changes, to otherwidth divided by
			// the segment count, so the cells fill the row.
			for (int i = 0; i < vFsd.size(); i++) {
				View view = new View(FdpmfbTab.this);
				view.setBackgroundColor(getResources().getColor(R.color.divider_color));
				view.setLayoutParams(imgParams);
				layoutFsd.addView(view);
				// 给分数段list数组赋值
				BigDecimal low = new BigDecimal(vFsd.get(i));
				if (i == 0) {
					BigDecimal high = new BigDecimal(FenxiActivity.getVrkkm().getMfval());
					strs[i] = "[" + low.setScale(0, BigDecimal.ROUND_DOWN) + "," + high.setScale(0, BigDecimal.ROUND_DOWN) + ")";
				} else {
					BigDecimal high = new BigDecimal(vFsd.get(i - 1));
					strs[i] = "[" + low.setScale(0, BigDecimal.ROUND_DOWN) + "," + high.setScale(0, BigDecimal.ROUND_DOWN) + ")";
				}
				TextView textView = new TextView(FdpmfbTab.this);
				textView.setLayoutParams(tvparam2);
				textView.setPadding(3, 0, 3, 0);
				textView.setGravity(Gravity.CENTER);
				textView.setTextColor(Color.BLACK);
				textView.setText(strs[i]);
				textView.setTextSize(15);
				layoutFsd.addView(textView);
			}
		}
	}
	// 科目Pop选显
	class KmPop implements android.view.View.OnClickListener {

		private List<Vrkkm> vrkkms;

		public KmPop(List<Vrkkm> vrkkms) {
			this.vrkkms = vrkkms;
		}

		@Override
		public void onClick(View v) {
			int width = AppMethod.getWidthandHeight(FdpmfbTab.this)[0];// activity width
			width = (int) (width * 0.5);
			// The list given to the constructor is replaced here by the current static list.
			vrkkms = FenxiActivity.getVrkkms();
			menu = new PopMenu(v, FdpmfbTab.this, CreateDataKm(vrkkms), new ListClickListenerKm(vrkkms), null, width);
			menu.changPopState(v);
		}
	}

	// 科目ListView选显
	class ListClickListenerKm implements OnItemClickListener {

		private List<Vrkkm> vrkkms;

		public ListClickListenerKm(List<Vrkkm> vrkkms) {
			this.vrkkms = vrkkms;
		}

		@SuppressWarnings("unchecked")
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Stores the picked position in ZnpcApplication before the selection is applied.
			ZnpcApplication.setRkkm(position);
			Map<String, Object> map = (Map<String, Object>) parent.getItemAtPosition(position);
			// The header is cleared before AutoRow rebuilds it; otherwise the new labels would be
			// appended after the old ones.
			layoutFsd.removeAllViews();
			edKm.setText(map.get(KEY) + "");
			for (Vrkkm km : vrkkms) {
				// Subjects are matched by display name; if two share a name, the last one in the
				// list becomes the selection.
				if (km.getKmmc().equals(map.get(KEY).toString())) {
					FenxiActivity.setVrkkm(km);
					FenxiActivity.setVrkkmbjs(km.getLsKmbj());// keep vrkkmbjs
					List<Vrkkmbj> vrkkmbjs = FenxiActivity.getVrkkmbjs();
					// A subject with no classes shows a prompt in the class field, and the
					// previously selected class stays in FenxiActivity.
					if (vrkkmbjs == null || vrkkmbjs.isEmpty()) {
						edBj.setText("请选择班级");
					} else {
						for (Vrkkmbj bj : vrkkmbjs) {
							// Selects the first class whose test number equals the new subject's
							// test number.
							if (FenxiActivity.getVrkkm().getTesth() == bj.getTesth()) {
								FenxiActivity.setVrkkmbj(bj);
								break;
							}
						}
					}
				}
			}
			// Writes the field vFsd so the query and the adapter use bounds based on the new
			// subject's full marks.
			vFsd = CxPub.getFsds(FenxiActivity.getVrkkm().getMfval(), fsjg, 35.0);
			String[] strs = new String[vFsd.size()];
			AutoRow(vFsd, strs);
			// menu is the popup that produced this click; it is closed before the reload starts.
			if (menu.window != null) {
				menu.window.dismiss();
			}
			new FdpmfbExecutor().start();
		}
	}

	// 创建科目的数据源
	private List<Map<String, Object>> CreateDataKm(List<Vrkkm> vrkkms) {
		// 初始数据
		List<Map<String, Object>> itemsKm = new ArrayList<Map<String, Object>>();
		// A null list shows a network toast and returns an empty list, so the popup opens with no
		// rows.
		if (vrkkms != null) {
			itemsKm = new ArrayList<Map<String, Object>>();
			for (Vrkkm km : vrkkms) {
				Map<String, Object> mapKm = new HashMap<String, Object>();
				mapKm.put(KEY, km.getKmmc());
				itemsKm.add(mapKm);
			}
		} else {
			DialogUtils.showLongToast(FdpmfbTab.this, "无法获取数据，请检查网络后重试！");
		}
		return itemsKm;
	}

	// 班级Pop选显
	class BjPop implements android.view.View.OnClickListener {

		private List<Vrkkmbj> vrkkmbjs;

		public BjPop(List<Vrkkmbj> vrkkmbjs) {
			this.vrkkmbjs = vrkkmbjs;
		}

		@Override
		public void onClick(View v) {
			int width = AppMethod.getWidthandHeight(FdpmfbTab.this)[0];// activity width
			width = (int) (width * 0.5);
			// The class rows are filtered by CreateDataBj to the currently selected subject.
			menu = new PopMenu(v, FdpmfbTab.this, CreateDataBj(FenxiActivity.getVrkkmbjs(), FenxiActivity.getVrkkm()), new ListClickListenerBj(FenxiActivity.getVrkkmbjs()), null, width);
			menu.changPopState(v);
		}
	}

	// 班级ListView选显
	class ListClickListenerBj implements OnItemClickListener {

		private List<Vrkkmbj> vrkkmbjs;

		public ListClickListenerBj(List<Vrkkmbj> vrkkmbjs) {
			this.vrkkmbjs = vrkkmbjs;
		}

		@SuppressWarnings("unchecked")
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Stores the picked class position in ZnpcApplication.
			ZnpcApplication.setRkbj(position);
			Map<String, Object> map = (Map<String, Object>) parent.getItemAtPosition(position);
			layoutFsd.removeAllViews();
			edBj.setText(map.get(KEY) + "");
			// Classes are matched by name; when names repeat, the last match becomes the
			// selection.
			for (Vrkkmbj bj : vrkkmbjs) {
				if (bj.getBjmc().equals(map.get(KEY).toString())) {
					FenxiActivity.setVrkkmbj(bj);
				}
			}
			// This local list only labels the header; the query and the adapter still read the
			// field vFsd, which is left as it was.
			List<Double> vFsd = CxPub.getFsds(FenxiActivity.getVrkkm().getMfval(), fsjg, 35.0);
			String[] strs = new String[vFsd.size()];
			AutoRow(vFsd, strs);
			if (menu.window != null) {
				menu.window.dismiss();
			}
			new FdpmfbExecutor().start();
		}
	}

	// 创建班级的数据源
	private List<Map<String, Object>> CreateDataBj(List<Vrkkmbj> vrkkmbjs, Vrkkm vrkkm) {
		// 初始数据源
		List<Map<String, Object>> itemsBj = new ArrayList<Map<String, Object>>();
		if (vrkkmbjs != null) {
			itemsBj = new ArrayList<Map<String, Object>>();
			for (Vrkkmbj bj : vrkkmbjs) {
				// Keeps only classes whose subject number and test number both equal the selected
				// subject's.
				if (vrkkm.getKmh().equals(bj.getKmh()) && vrkkm.getTesth() == bj.getTesth()) {
					Map<String, Object> mapBj = new HashMap<String, Object>();
					mapBj.put(KEY, bj.getBjmc());
					itemsBj.add(mapBj);
				}
			}
		} else {
			DialogUtils.showLongToast(FdpmfbTab.this, "无法获取数据，请检查网络后重试！");
		}
		return itemsBj;
	}
	// 初始化数据
	class FdpmfbExecutor extends ProgressExecutor<ListWrap[]> {
		public FdpmfbExecutor() {
			super(FdpmfbTab.this);
		}

		@Override
		public ListWrap[] execute() throws Exception {
			// Every query parameter comes from the subject and class selected in FenxiActivity at
			// the time the query runs.
			int testh = FenxiActivity.getVrkkm().getTesth();
			String kmh = FenxiActivity.getVrkkm().getKmh();// 科目号
			double mfValue = (FenxiActivity.getVrkkm().getMfval());// 满分值
			int xxh = FenxiActivity.getVrkkm().getXxh();// 学校号
			short bjh = FenxiActivity.getVrkkmbj().getBjh();// 班级号
			for (Double fsd : vFsd) {
				Log.i("TAG", "fsd=" + fsd);
			}

			// The result is read by index: element 0 holds the rank-segment rows and element 1
			// holds the score-segment rows.
			return ClientFactory.createService(RkjscxService.class).queryPmFdFb(testh, kmh, mfValue, xxh, bjh, vFsd);// 初始化数据
		}

		@Override
		public void doResult(ListWrap[] result) {
			// The class field is refreshed from the stored selection, which replaces the "请选择班级"
			// prompt set by the subject listener.
			edBj.setText(FenxiActivity.getVrkkmbj().getBjmc());
			
			if (result != null) {
				List<Object[]> listPmd = result[0].getList();
				List<Object[]> listFsd = result[1].getList();
				if (listPmd != null && listFsd != null) {
					// An adapter is set even when the list is empty, so rows from the previous
					// subject or class are cleared; the toast only informs the user.
					if (listPmd.isEmpty()) {
						Toast.makeText(FdpmfbTab.this, "排名段数据为0", Toast.LENGTH_SHORT).show();
						FdpmfbPmdAdapter pmdAdapter = new FdpmfbPmdAdapter(FdpmfbTab.this, listPmd);
						ListView listView = (ListView) findViewById(R.id.lv_js_fx_fdpmfb_pmd);
						listView.setAdapter(pmdAdapter);
					} else {
						FdpmfbPmdAdapter pmdAdapter = new FdpmfbPmdAdapter(FdpmfbTab.this, listPmd);
						ListView listView = (ListView) findViewById(R.id.lv_js_fx_fdpmfb_pmd);
						listView.setAdapter(pmdAdapter);
					}
					if (listFsd.isEmpty()) {
						Toast.makeText(FdpmfbTab.this, "分数段数据为0", Toast.LENGTH_SHORT).show();
						// The header view and the widths from AutoRow are passed on so the
						// score-segment rows line up with the header cells.
						FdpmfbFsdAdapter fsdAdapter = new FdpmfbFsdAdapter(FdpmfbTab.this, listFsd, vFsd, fsd_head, chaochumokuai, avgwidth, otherwidth);
						fsd_listView.setAdapter(fsdAdapter);
					} else {
						FdpmfbFsdAdapter fsdAdapter = new FdpmfbFsdAdapter(FdpmfbTab.this, listFsd, vFsd, fsd_head, chaochumokuai, avgwidth, otherwidth);
						fsd_listView.setAdapter(fsdAdapter);
					}
				} else {
					DialogUtils.showLongToast(FdpmfbTab.this, "数据为空");
				}
			} else {
				DialogUtils.showLongToast(FdpmfbTab.this, "数据为空");
			}
		}
	}

	/**
	 * Sends every touch on the header or the score-segment list to the header's
	 * HorizontalScrollView, so dragging either one scrolls the header.
	 */
	class ListViewAndHeadViewTouchLinstener implements OnTouchListener {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			HorizontalScrollView headSrcrollView = (HorizontalScrollView) fsd_head.findViewById(R.id.horizontalScrollView1);
			headSrcrollView.onTouchEvent(event);
			// Returning false lets the touched view's own onTouchEvent run as well.
			return false;
		}
	}
}
