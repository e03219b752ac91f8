/*
 * Shows a class teacher's per-student score sheet for one exam. On start it takes the class, grade
 * and school numbers from the logged-in teacher's category-3 entry, then a background task fetches
 * the latest testSize exams and selects the newest. It then calls shuaXin, which loads label maps,
 * the column order and the score rows, and turns each row into a map that DataAdapter1 draws. The
 * exam button opens a pop-up built from testDatas, and picking an entry sets testh and reloads the
 * sheet. The add button widens the exam window by five, refetches the exams and reopens that
 * pop-up.
 */
package com.dortavo.znpc.android.js.fenxi.bzr;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.dortavo.znfx.bzr.client.service.BzrcxService;
import com.dortavo.znfx.njz.client.service.NjzcxService;
import com.dortavo.znfx.xscx.shared.model.Tkm;
import com.dortavo.znfx.xscx.shared.model.Vbjks;
import com.dortavo.znfx.xscx.shared.model.Vkszf;
import com.dortavo.znpc.android.R;
import com.dortavo.znpc.android.js.PopMenu;
import com.dortavo.znpc.android.main.LoginUser;
import com.dortavo.znpc.android.utils.AppMethod;
import com.dortavo.znpc.userParam.shared.model.TTeachLbSet;

import eb.android.DialogUtils;
import eb.android.ProgressExecutor;
import eb.client.ClientFactory;
import eb.pub.ListWrap;
import eb.pub.NumberFormat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Fenxi2cjcActivity extends Activity {
	/**
	 * Map key for each exam name in testDatas; the pop-up listeners read the chosen name back
	 * through it.
	 */
	private final static String KEY = "key";
	private PopMenu menu;
	private Button btnKs, btnAddTest;
	private ListView mListView;
	private String teacherid, banjiMc, testMc;
	private short njh, bjh;
	private int xxh;
	private List<Tkm> kmList;
	private List<Vkszf> zfList;
	private List<Vbjks> listTest;
	private List<Map<String, Object>> listDatas = new ArrayList<Map<String, Object>>(); // 加载成绩分析的列表数据
	private List<Map<String, Object>> testDatas = new ArrayList<Map<String, Object>>(); // 考试的列表数据
	/**
	 * Exam numbers in the order the service returned them; index 0 is treated as the newest exam.
	 */
	private List<Integer> listTesth;
	/**
	 * testh is the exam every grade query uses, and 0 when no exams were found; hang is the
	 * adapter's row count, set to listDatas.size() only after a load finishes.
	 */
	private int testh, hang;
	private DataAdapter1 mAdapter;
	private ViewHoldercjc holder;
	private LayoutInflater mInflater1;
	/**
	 * Shared scratch reference, reassigned to a fresh map before each exam or row entry is filled.
	 */
	private Map<String, Object> map;
	/**
	 * Number of exams requested; each add-button press adds 5, giving 5, 10, 15 and so on, with no
	 * upper bound.
	 */
	private int testSize = 5;
	private ListWrap<Object[]> lws;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bzr_fx_cjc_main);
		initView();
		initViewData();
		initListener();
	}

	private void initView() {
		ImageButton btnBack = (ImageButton) findViewById(R.id.xsjz_back);
		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		Button btKm = (Button) findViewById(R.id.xsjz_km);
		// The subject button from the shared layout is hidden on this screen.
		btKm.setVisibility(View.GONE);

		btnKs = (Button) findViewById(R.id.btKs);
		btnAddTest = (Button) findViewById(R.id.bt_add);
		mListView = (ListView) findViewById(android.R.id.list);
	}

	/**
	 * 初始化数据
	 */
	private void initViewData() {
		teacherid = LoginUser.getUserid();
		// get userparam
		List<TTeachLbSet> lbSet = LoginUser.getTeacher().getTeachLbList();
		// If several entries have category 3, the last one wins; with none, njh, bjh and xxh stay
		// 0.
		for (TTeachLbSet tTeachLbSet : lbSet) {
			if (3 == tTeachLbSet.getLb()) {
				njh = tTeachLbSet.getNjh();
				bjh = tTeachLbSet.getBjh();
				xxh = LoginUser.getTeacher().getXxh();
			}
		}

		ProgressExecutor<Void> initData = new ProgressExecutor<Void>(this) {

			@Override
			public Void execute() throws Exception {
				// 查询所有考试
				listTest = new ArrayList<Vbjks>();
				testDatas.clear();
				listTest = ClientFactory
						.createService(NjzcxService.class)
						.getJsbjks(LoginUser.getUserid(), (short) 3, null, xxh, testSize);
				// 加载考试
				listTesth = new ArrayList<Integer>();
				for (Vbjks vxsks : listTest) {
					listTesth.add(vxsks.getTesth());
					map = new HashMap<String, Object>();
					map.put(KEY, vxsks.getTestmc());
					testDatas.add(map);
				}
				// With an empty exam list testh falls back to 0, and doResult shows a toast
				// instead of loading scores.
				if (listTesth.size() > 0) {
					testh = listTesth.get(0); // 默认取最新一次
				} else {
					testh = 0;
				}
				return null;
			}

			@Override
			public void doResult(Void t) {
				// 显示考试名
				if (listTesth.size() > 0) {
					// The + "" turns a null exam name into the text "null" rather than failing.
					btnKs.setText(listTest.get(0).getTestmc() + "");
					// 成绩
					mAdapter = new DataAdapter1();
					mListView.setAdapter(mAdapter);
					// The inflater must be set before the list draws its first row, because
					// getView inflates with mInflater1.
					mInflater1 = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					// hang is 0 here, so the list stays empty until shuaXin's load completes.
					hang = listDatas.size();
					shuaXin();
				} else {
					DialogUtils.showShortToast(Fenxi2cjcActivity.this, "该学段没有考试!");
				}

			}

		};
		initData.start();

	}

	/**
	 * 相应控件事件初始化
	 */
	private void initListener() {

		/**
		 * 选择考试
		 */
		btnKs.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				// 给考试控件增加监听
				AdapterView.OnItemClickListener ksClickListener = new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// The exam is found by name, so if two exams share a name the last one in
						// listTest wins; with no match testh keeps its previous value.
						Map<String, Object> map = (Map<String, Object>) parent
								.getItemAtPosition(position);
						testMc = "" + map.get(KEY);
						for (Vbjks test : listTest) {
							if (testMc.equals(test.getTestmc())) {
								// 考试号
								testh = test.getTesth();
							}
						}
						shuaXin();
						// 重新设置考试按钮框中的内容
						btnKs.setText(testMc + "");
						if (menu != null) {
							menu.window.dismiss();
						}
					}
				};
				// The pop-up is as wide as the first value returned by AppMethod.getWidthandHeight
				// and is anchored at the pressed button.
				menu = new PopMenu(v, Fenxi2cjcActivity.this, testDatas, ksClickListener, AppMethod
						.getWidthandHeight(Fenxi2cjcActivity.this)[0]);
				menu.changPopState(v);
			}
		});
		/**
		 * 增加/刷新考试列表
		 */
		btnAddTest.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				testSize = testSize + 5;
				ProgressExecutor<Void> initData = new ProgressExecutor<Void>(
						Fenxi2cjcActivity.this) {

					@Override
					public Void execute() throws Exception {
						// 查询所有考试
						if (listTest != null) {
							listTest.clear();
						}
						if (testDatas != null) {
							testDatas.clear();
						} else {
							testDatas = new ArrayList<Map<String, Object>>();
						}
						// listTest is replaced by the new result; the earlier clear only empties
						// the old list.
						listTest = ClientFactory
								.createService(NjzcxService.class)
								.getJsbjks(LoginUser.getUserid(), (short) 3,
										null, xxh, testSize);
						// 加载考试
						if (listTesth != null) {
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
						if (listTesth.size() > 0) {
							// testh is reset to the newest exam here, but the sheet is not
							// reloaded until an entry is picked in the pop-up, which calls
							// shuaXin.
							testh = listTesth.get(0); // 默认取最新一次
						} else {
							testh = 0;
						}
						return null;
					}

					@Override
					public void doResult(Void t) {
						if (listTesth.size() > 0) {
							// --------此处跟上面的ks监听不同的是btnKs(即显示按钮)
							AdapterView.OnItemClickListener ksClickListener = new AdapterView.OnItemClickListener() {
								public void onItemClick(AdapterView<?> parent,
										View view, int position, long id) {
									Map<String, Object> map = (Map<String, Object>) parent
											.getItemAtPosition(position);
									testMc = "" + map.get(KEY);
									for (Vbjks test : listTest) {
										if (testMc.equals(test.getTestmc())) {
											// 考试号
											testh = test.getTesth();
										}
									}
									shuaXin();
									// 把考试加载上去
									btnKs.setText(testMc + "");
									if (menu != null) {
										menu.window.dismiss();
									}
								}
							};
							// Anchored at btnKs rather than the add button, so the list appears
							// under the exam name.
							menu = new PopMenu(btnKs, Fenxi2cjcActivity.this,
									testDatas, ksClickListener, AppMethod
											.getWidthandHeight(Fenxi2cjcActivity.this)[0]);
							menu.changPopState(btnKs);
						} else {
							DialogUtils.showShortToast(Fenxi2cjcActivity.this,
									"该学段没有考试!");
						}

					}

				};
				initData.start();
			}
		});
	}

	/**
	 * 刷新界面
	 */
	public void shuaXin() {
		// mAdapter is created here when the first load found no exams.
		if (mAdapter == null) {
			mAdapter = new DataAdapter1();
			mListView.setAdapter(mAdapter);
			mInflater1 = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		mAdapter.notifyDataSetChanged();
		listDatas.clear();
		// Runs the service calls in execute and builds the rows in doResult; listDatas was just
		// cleared, so rows from the previous exam are never mixed in.
		ProgressExecutor<ListWrap<Object[]>> peFenXi = new ProgressExecutor<ListWrap<Object[]>>(
				this) {
			// hskm maps subject number to subject name and hszf maps total-score type to its
			// display name; for duplicate keys the first entry is kept.
			HashMap<String, String> hskm = new HashMap<String, String>();
			HashMap<String, String> hszf = new HashMap<String, String>();
			List<String> vKmhZfty;

			@Override
			public ListWrap<Object[]> execute() throws Exception {
				zfList = ClientFactory.createService(BzrcxService.class)
						.getVkszfs(testh);
				kmList = ClientFactory.createService(BzrcxService.class)
						.getAllKm(testh);
				// Null service results become empty lists, so the loops below simply run zero
				// times.
				if (zfList == null) {
					zfList = new ArrayList<Vkszf>();
				}
				if (kmList == null) {
					kmList = new ArrayList<Tkm>();
				}
				for (Tkm km : kmList) {
					if (!hskm.containsKey(km.getKmh())) {
						hskm.put(km.getKmh(), km.getMc());
					}
				}

				for (Vkszf zf : zfList) {
					if (!hszf.containsKey(zf.getTy())) {
						hszf.put(zf.getTy(), zf.getTyname());
					}
				}

				// The ordered code list fixes which row column each subject or total occupies,
				// starting at obj[6]; the same list is passed to queryCjc.
				vKmhZfty = ClientFactory
						.createService(BzrcxService.class).getKmhZfty(testh);
				lws = ClientFactory
						.createService(BzrcxService.class).queryCjc(xxh,bjh,testh,vKmhZfty);
				return lws;
			}

			@Override
			public void doResult(ListWrap<Object[]> lws) {
					// On a null result a toast is shown, and hang becomes 0 because listDatas was
					// cleared.
					if(lws != null){
						List<Object[]> data = lws.getList();
						for(int i = 0;i < data.size();i ++){
							Object[] obj = data.get(i);
							map = new HashMap<String,Object>();
							map.put("ksh", obj[0]+"");
							map.put("xm", obj[1]+"");
							
							String bfw1;
							if(obj[4] != null){
								// The column holds a fraction that is multiplied by 100 before
								// formatting with 2 as the digit argument: 0.8531 becomes 85.31. A
								// null value shows the unknown marker instead.
								double bfw = Double.parseDouble(obj[4].toString());
								bfw1 = NumberFormat.format(bfw*100,2);
							}else {
								bfw1 = "未知";
							}
							String xfw1; 
							if(obj[5] != null){
								double xfw =  Double.parseDouble(obj[5].toString());
								xfw1 = NumberFormat.format(xfw*100,2);
							}else {
								xfw1 = "未知";
							}
							map.put("bfw","班百分位：" + bfw1 + "%" + "\n" + "校百分位：" + xfw1 + "%");
							// Columns 0, 1, 4 and 5 are read above; columns 2 and 3 are not used,
							// and score columns begin at 6.
							int index = 6;
							StringBuilder str = new StringBuilder();
							// index advances for every code, including codes found in neither map,
							// so each later code stays aligned with its own column.
							for (String vkm : vKmhZfty) {
								if (hskm.containsKey(vkm)) {
									// A null or "-1" value counts as no score, and that subject is
									// left out of the cell.
									if (obj[index] != null && !"-1".equals(obj[index].toString())) {
										str.append(new StringBuilder(" ").append(hskm.get(vkm)).append(":").append(obj[index]).toString()).append("\n ");
									}
								} else if (hszf.containsKey(vkm)) {
									if (obj[index] != null && !"-1".equals(obj[index].toString())) {
										str.append(new StringBuilder(" ").append(hszf.get(vkm)).append(":").append(obj[index]).toString()).append("\n ");
									}
								}
								index++;
							}
							if(!str.toString().equals("")){
								// Each entry ends with "\n ", so dropping the last character
								// removes only the trailing space. For example " Math:90\n "
								// becomes " Math:90\n".
								String strr = str.toString().substring(0, str.length() - 1);
								map.put("fs", strr);
							}else {
								// A student with no usable scores shows "0".
								map.put("fs", "0");
							}
							listDatas.add(map);
						}
					}else {
						DialogUtils.showLongToast(Fenxi2cjcActivity.this, "数据为空");
					}
					hang = listDatas.size();
					// hang is updated first so getCount matches the new rows, then the visible
					// rows are redrawn.
					mListView.invalidateViews();
			}

		};
		peFenXi.start();
	}

	/**
	 * Caches the three text views of a row in its tag, so a recycled row skips the findViewById
	 * lookups.
	 */
	private class ViewHoldercjc {
		TextView item2cjc;
		TextView item3cjc;
		TextView item4cjc;
	}

	/**
	 * 自定义适配器
	 */
	private class DataAdapter1 extends BaseAdapter {

		@Override
		public int getCount() {
			// Uses hang rather than listDatas.size(), so the count changes only when a load
			// finishes.
			return hang;
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself, and getItemId always returns 0; the adapter's own data
			// is never read through them.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = mInflater1.inflate(R.layout.bzr_fx_cjc_head_item,	null);
				holder = new ViewHoldercjc();
				holder.item2cjc = (TextView) convertView
						.findViewById(R.id.item2bzrcjc);
				holder.item3cjc = (TextView) convertView
						.findViewById(R.id.item3bzrcjc);
				holder.item4cjc = (TextView) convertView
						.findViewById(R.id.item4bzrcjc);
				convertView.setTag(holder);
			} else {
				holder = (ViewHoldercjc) convertView.getTag();
			}
			// Writes text only when position is below listDatas.size(); otherwise a recycled view
			// keeps its earlier text.
			for (int i = 0; i < listDatas.size(); i++) {
				if (position == i) {
					Map<String, Object> row = listDatas.get(position);
					holder.item2cjc.setText(" " + row.get("ksh") + "\n " + row.get("xm"));
					holder.item3cjc.setText(" " + row.get("fs"));
					holder.item4cjc.setText(row.get("bfw").toString());
				}
			}
			// Rows alternate backgrounds: odd positions get color_1 and even ones color_2, so row
			// 0 gets color_2.
			if(position % 2 != 0){
				convertView.setBackgroundResource(R.drawable.listview_color_1);
			}
				else {
					convertView.setBackgroundResource(R.drawable.listview_color_2);
				}
			return convertView;
		}
	}
}
