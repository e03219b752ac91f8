/*
 * Loads the logged-in teacher's exams, runs a server query for one exam with a chosen subject,
 * level and percentage threshold, and lists the returned rows. upDate runs once from onCreate
 * inside a ProgressExecutor: its execute step fetches the exams, takes the first one, builds the
 * subject-code list and queries, and its doResult step fills the buttons and a new PksAdapter. The
 * pop menus and the settings dialog write shared fields (testh, kmVkscj, cdNum and the threshold
 * text), and queryPks rereads them and feeds new rows into the same adapter. vKmhZfty is shared
 * with the adapter, which uses it to decide which score columns each row shows.
 */
package com.dortavo.znpc.android.js.fenxi.njz;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dortavo.xmfx.jxzljc.kszlfx.xk.client.service.MKsXkCxService;
import com.dortavo.xmfx.jxzljc.kszlfx.xk.shared.model.Vkscj;
import com.dortavo.znfx.bzr.client.service.BzrcxService;
import com.dortavo.znfx.njz.client.service.NjzcxService;
import com.dortavo.znfx.xscx.shared.model.Vbjks;
import com.dortavo.znpc.android.R;
import com.dortavo.znpc.android.cache.KmClientCache;
import com.dortavo.znpc.android.js.PopMenu;
import com.dortavo.znpc.android.main.LoginUser;
import com.dortavo.znpc.android.utils.AppMethod;

import eb.android.DialogUtils;
import eb.android.ProgressExecutor;
import eb.client.ClientFactory;
import eb.pub.ListWrap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NjzFenxiPksActivity extends NjzFenxiActivity {
	private ListView mListView;
	private Button btnMore, btnAddTest, btnKm, btXialaCd;

	private AlertDialog dialog;

	private String cdMc;

	/**
	 * Level value sent to queryPjs; it starts at 0.6, the third entry of listCdd, while the level
	 * button shows no label until a pick.
	 */
	private double cdNum = 0.6;

	@Override
	protected int getLayoutResID(int layout) {
		return R.layout.njz_fx_pks_main;
	}

	private List<Map<String, Object>> njmcList;

	private List<Map<String, Object>> testmcList;

	private List<Object[]> pksList;

	private List<Vkscj> kmList;

	/**
	 * Label list paired by index with listCdd: label i goes with value i.
	 */
	private List<String> listCd;

	private List<Double> listCdd;

	/**
	 * One map per label under KEY, the item shape handed to PopMenu for the level menu.
	 */
	private List<Map<String, Object>> cdDatas = new ArrayList<Map<String, Object>>();

	private PopMenu menu;
	private Button btnKs;
	private EditText etSxl;
	private View moreView;
	private PksAdapter adapter;
	private TextView tvFsx;

	private String testmc;

	/**
	 * Exam number used by every service call; set to the first exam in upDate and changed by the
	 * exam menus.
	 */
	private int testh;

	/**
	 * School number from the logged-in teacher; it stays 0 until upDate's execute step sets it.
	 */
	private int xxh;

	/**
	 * Selected subject; null means all subjects.
	 */
	private Vkscj kmVkscj;

	private List<Vbjks> listTest;

	private static final String KEY = "key";

	/**
	 * Number of exams requested from getJsbjks; each press of the add button raises it by 5.
	 */
	private int testSize = 5;

	/**
	 * Subject codes of the last query; PksAdapter pairs entry i with column i+4 of each row, so it
	 * must match the rows being shown.
	 */
	private List<String> vKmhZfty;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		initViewData();
		initListener();
	}

	private void initView() {
		ImageButton btnBack = (ImageButton) findViewById(R.id.xsjz_back);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				NjzFenxiPksActivity.this.onBackPressed();

			}
		});

		btnKm = (Button) findViewById(R.id.xsjz_km);
		btnAddTest = (Button) findViewById(R.id.bt_add);
		btnKs = (Button) findViewById(R.id.btnKs);
		mListView = (ListView) findViewById(android.R.id.list);
		btnMore = (Button) findViewById(R.id.bt_bzr_bjs_more);
		moreView = LayoutInflater.from(this).inflate(R.layout.bzr_fx_pjs_more,
				null);
		btXialaCd = (Button) moreView.findViewById(R.id.bt_bzr_bjs_cd);
		etSxl = (EditText) moreView.findViewById(R.id.et_bzr_bjs_sxl);
		// Default threshold in percent; it is divided by 100 before querying, so "70" becomes 0.7,
		// and non-numeric text makes parseDouble throw.
		etSxl.setText("70");

		// Only the positive button requeries, so a level picked in moreView takes effect when this
		// dialog is confirmed.
		dialog = new AlertDialog.Builder(this).setTitle("提示")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						queryPks();

					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (dialog != null) {
							dialog.dismiss();
						}
					}
				}).setView(moreView).create();
	}

	private void initViewData() {
		listCd = new ArrayList<String>();
		listCdd = new ArrayList<Double>();
		// Three labels paired with 0.2, 0.4 and 0.6 in the same order.
		listCd.add("程度低");
		listCdd.add(0.2d);
		listCd.add("程度中");
		listCdd.add(0.4d);
		listCd.add("程度高");
		listCdd.add(0.6d);

		for (String s : listCd) {
			Map<String, Object> mapcd = new HashMap<String, Object>();
			mapcd.put(KEY, s);
			cdDatas.add(mapcd);
		}

		pksList = new ArrayList<Object[]>();
		kmList = new ArrayList<Vkscj>();
		// Called after pksList and kmList exist, because upDate's empty-result branch clears both.
		upDate();
	}

	private void initListener() {
		btnAddTest.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Grows the request before it is sent: the first press asks for 10 exams, the next
				// for 15.
				testSize = testSize + 5;
				ProgressExecutor<Void> addTest = new ProgressExecutor<Void>(
						NjzFenxiPksActivity.this) {
					@Override
					public Void execute() throws Exception {
						listTest = ClientFactory.createService(NjzcxService.class).getJsbjks(LoginUser.getUserid(), (short) 1,  null,xxh, testSize);
						// Cleared in place when it exists, so the exam menu, which is built from
						// this field on each click, shows the larger list.
						if(testmcList!=null){
							testmcList.clear();
						}else{
							testmcList = new ArrayList<Map<String,Object>>();
						}
						if(listTest!=null&&listTest.size()>0){
							for (Vbjks vbj : listTest) {
								Map<String, Object> map = new HashMap<String, Object>();
								map.put(KEY, vbj.getValueName());
								testmcList.add(map);
							}
						}
						return null;
					}

					@Override
					public void doResult(Void v) {
						AdapterView.OnItemClickListener ksClickListener = new AdapterView.OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> arg0,
									View arg1, int arg2, long arg3) {
								Map<String, Object> map = (Map<String, Object>) arg0
										.getItemAtPosition(arg2);
								testmc = map.get(KEY) + "";
								// No break: if two exams share a name, the last one's testh is
								// kept.
								for(Vbjks v:listTest){
									if (testmc.equals(v.getValueName())) {
										testh = v.getTesth();
									}
								}

								btnKs.setText(testmc + "");
								queryPks();

								if (menu != null) {
									menu.window.dismiss();
								}

							}
						};								
						// Shows the enlarged exam list at full screen width, anchored to the add
						// button; a pick sets the exam and requeries.
						menu = new PopMenu(btnAddTest, NjzFenxiPksActivity.this,
								getTestToPopData(listTest), ksClickListener,
								AppMethod.getWidthandHeight(NjzFenxiPksActivity.this)[0]);
						menu.changPopState(btnAddTest);
						
						
					}

				};
				addTest.start();
			}
		});

		btnKm.setOnClickListener(new View.OnClickListener() {
			private AdapterView.OnItemClickListener kmitemClickListener = new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {
					Map<String, Object> map = (Map<String, Object>) arg0
							.getItemAtPosition(arg2);
					String kmMc = (String) map.get(KEY);
					// Each non-matching subject resets the choice to null and "全部"; a match sets
					// kmVkscj and stops, so with no match the choice ends as all subjects, and an
					// empty kmList leaves it unchanged.
					for (Vkscj vk : kmList) {
						if (vk.getMc().equals(kmMc)) {
							kmVkscj = vk;
							btnKm.setText(kmVkscj.getMc());
							break;

						} else {
							kmVkscj = null;
							btnKm.setText("全部");
						}
					}
					if (menu != null) {
						menu.window.dismiss();
					}
					queryPks();

				}

			};

			@Override
			public void onClick(View v) {
				// Subject menu is half the screen width.
				int width = (int) (AppMethod
						.getWidthandHeight(NjzFenxiPksActivity.this)[0] * 0.5);
				menu = new PopMenu(v, NjzFenxiPksActivity.this,
						getKmToPopData(kmList),
						kmitemClickListener, width);
				menu.changPopState(v);

			}
		});

		btXialaCd.setOnClickListener(new View.OnClickListener() {
			AdapterView.OnItemClickListener cdClickListener = new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {
					// Value is taken by position from listCdd, which relies on cdDatas keeping the
					// same order; position 1 gives 0.4.
					cdNum = listCdd.get(arg2);
					Map<String, Object> map = (Map<String, Object>) arg0
							.getItemAtPosition(arg2);
					cdMc = map.get(KEY) + "";
					btXialaCd.setText(cdMc + "");
					if (menu != null) {
						menu.window.dismiss();
					}

				}
			};

			@Override
			public void onClick(View v) {
				int width = AppMethod.getWidthandHeight(NjzFenxiPksActivity.this)[0];
				menu = new PopMenu(v, NjzFenxiPksActivity.this, cdDatas,
						cdClickListener, width);
				menu.changPopState(v);

			}
		});

		btnMore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.show();

			}
		});

		// Lists testmcList as it is at click time.
		btnKs.setOnClickListener(new View.OnClickListener() {
			AdapterView.OnItemClickListener ksClickListener = new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {
					Map<String, Object> map = (Map<String, Object>) arg0
							.getItemAtPosition(arg2);
					testmc = map.get(KEY) + "";
					// Same lookup as the add-button menu: last exam with the picked name wins.
					for(Vbjks v:listTest){
						if (testmc.equals(v.getValueName())) {
							testh = v.getTesth();
						}
					}

					btnKs.setText(testmc + "");
					queryPks();

					if (menu != null) {
						menu.window.dismiss();
					}

				}
			};

			@Override
			public void onClick(View v) {
				menu = new PopMenu(v, NjzFenxiPksActivity.this, testmcList,
						ksClickListener, AppMethod.getWidthandHeight(NjzFenxiPksActivity.this)[0]);
				menu.changPopState(v);
			}
		});
	}

	private void upDate() {
		ProgressExecutor<ListWrap<Object[]>[]> initData = new ProgressExecutor<ListWrap<Object[]>[]>(
				NjzFenxiPksActivity.this) {
			@Override
			public ListWrap<Object[]>[] execute() throws Exception {
				// Fresh lists are built on each load, replacing any earlier ones.
				njmcList = new ArrayList<Map<String, Object>>();
				testmcList = new ArrayList<Map<String, Object>>();
				
				xxh = LoginUser.getTeacher().getXxh();
				listTest = ClientFactory.createService(NjzcxService.class).getJsbjks(LoginUser.getUserid(), (short) 1,  null,xxh, testSize);
				if(listTest!=null&&listTest.size()>0){
					for (Vbjks vbj : listTest) {
						Map<String, Object> map = new HashMap<String, Object>();
						map.put(KEY, vbj.getValueName());
						testmcList.add(map);
					}
					// The first returned exam becomes the current one.
					testh = listTest.get(0).getTesth();
					kmList = ClientFactory.createService(MKsXkCxService.class).getUserVkscj(testh, true,true,null);
					testmc = listTest.get(0).getTestmc().toString();
					List<String> kmData = ClientFactory.createService(BzrcxService.class).getKmhZfty(testh);
					vKmhZfty = new ArrayList<String>();
					if(kmVkscj!=null){
						for(String s:kmData){
							// && binds before ||, so a code is kept when it is "zf" and the
							// selected code is "00", or when it equals the selected code; with
							// "00" selected "zf" and "00" pass, with "03" only "03".
							if(s.equals("zf")&&kmVkscj.getKmh().equals("00")||s.equals(kmVkscj.getKmh())) {
								vKmhZfty.add(s);
							}
						}
					}else{
						// With no subject selected every code returned for the exam is kept.
						for(String s:kmData){
							vKmhZfty.add(s);
						}
					}
					// Threshold percent to fraction: "70" gives 0.7.
					String ss = etSxl.getText() + "";
					double sxbl = Double.parseDouble(ss)/100;
					// doResult uses only element 1 of the returned array.
					return ClientFactory.createService(NjzcxService.class).queryPjs(xxh, testh,vKmhZfty, cdNum, sxbl);
				}else{
					// With no exams, returning null sends doResult into its empty branch and the
					// exam label falls back to "请选择考试".
					if (listTest != null) {
						listTest.clear();
					}
					testmc = "";
				}
				return null;
			}

			@Override
			public void doResult(ListWrap<Object[]>[] t) {
				if (testmc != null&&!"".equals(testmc)) {
					btnKs.setText(testmc);
				} else {
					btnKs.setText("请选择考试");
				}
				
				if(t!=null){
					if (kmVkscj == null) {
						btnKm.setText("全部");
					} else {
						btnKm.setText(kmVkscj.getMc());
					}
					// Rows come from the second ListWrap; a new adapter is created around that
					// list.
					pksList = t[1].getList();
					if (pksList != null && pksList.size() > 0) {
						adapter = new PksAdapter(NjzFenxiPksActivity.this,
								pksList);
						mListView.setAdapter(adapter);
					} else {
						adapter = new PksAdapter(NjzFenxiPksActivity.this, null);
						mListView.setAdapter(adapter);
						DialogUtils.showShortToast(NjzFenxiPksActivity.this, "没有找到该考试的偏科生信息！");
					}
				}else{			
					// No result: clears rows and subjects and resets both button labels.
					pksList.clear();
					kmList.clear();
					btnKs.setText("请选择考试");	
					btnKm.setText("全部");
					adapter = new PksAdapter(NjzFenxiPksActivity.this, null);
					mListView.setAdapter(adapter);
					DialogUtils.showShortToast(NjzFenxiPksActivity.this, "没有找到该考试的偏科生信息！");
				}
			}

		};
		initData.start();

	}

	/**
	 * Reloads the current exam's subjects, re-runs the query for the current exam, subject, level
	 * and threshold, and refreshes the existing adapter.
	 */
	public void queryPks() {
		ProgressExecutor<ListWrap<Object[]>[]> queryPks = new ProgressExecutor<ListWrap<Object[]>[]>(
				this) {
			private List<String> kmhList;

			@Override
			public ListWrap<Object[]>[] execute() throws Exception {
				// Reloads subjects for the current testh so the subject menu matches the exam just
				// chosen.
				kmList = ClientFactory.createService(MKsXkCxService.class).getUserVkscj(testh, true,true,null);
				List<String> kmData = ClientFactory.createService(BzrcxService.class).getKmhZfty(testh);
				kmhList = new ArrayList<String>();
				if(kmVkscj!=null){
					for(String s:kmData){
						if(s.equals("zf")&&kmVkscj.getKmh().equals("00")||s.equals(kmVkscj.getKmh())) {
							kmhList.add(s);
						}
					}
				}else{
					for(String s:kmData){
						kmhList.add(s);
					}
				}
				String ss = etSxl.getText() + "";
				double sxbl = Double.parseDouble(ss)/100;
				return ClientFactory.createService(
						NjzcxService.class).queryPjs(xxh, testh,kmhList, cdNum, sxbl);
			}

			@Override
			public void doResult(ListWrap<Object[]>[] t) {
				// Reuses the adapter created by upDate, or creates it when that load did not, and
				// only swaps its list.
				vKmhZfty = kmhList;
				if (adapter == null) {
					adapter = new PksAdapter(NjzFenxiPksActivity.this, null);
					mListView.setAdapter(adapter);
				}
				// A result with rows replaces the list; otherwise the list is emptied and a toast
				// is shown.
				if (t != null && t[1].getList().size() > 0) {
					pksList.clear();
					List<Object[]> data = t[1].getList();
					if (kmVkscj == null) {
						pksList = t[1].getList();	
					}else{
						// Subject code "00" shows every row unfiltered.
						if(kmVkscj.getKmh().equals("00")){
							pksList = t[1].getList();
						}else{
							// Keeps rows whose column 3 text contains the subject's name.
							for(Object[] o:data){
								String km = o[3].toString();
								if(km.contains(kmVkscj.getMc())){
									pksList.add(o);
								}
							}
						}
					}
					adapter.notifyData(pksList);
				} else {
					pksList.clear();
					adapter.notifyData(pksList);
					DialogUtils.showShortToast(NjzFenxiPksActivity.this, "没有找到该考试的偏科生信息！");
				}
			}
		};
		queryPks.start();

	}

	/**
	 * Each row is an Object[]: index 0 and 1 fill the first two text views, index 3 the subject
	 * text, and index 4 onward hold score values aligned with vKmhZfty.
	 */
	private class PksAdapter extends BaseAdapter {

		private LayoutInflater mInflater;
		private List<Object[]> pkskList;

		public PksAdapter(Context context, List<Object[]> pksList) {

			// A null list becomes an empty one so getCount returns 0.
			if (pksList != null) {
				pkskList = pksList;
			} else {
				pkskList = new ArrayList<Object[]>();
			}

			mInflater = LayoutInflater.from(context);
		}

		/**
		 * Keeps the given list itself, so later changes to it show after the next
		 * notifyDataSetChanged.
		 */
		public void notifyData(List<Object[]> cjckList) {
			pkskList = cjckList;

			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return pkskList.size();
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

			ViewHolder holder;
			// Inflates and caches views only for new rows; recycled rows reuse the holder from
			// their tag.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.njz_fenxi_pks_item,
						null);
				// 创建item对象
				holder = new ViewHolder();
				holder.xh = (TextView) convertView
						.findViewById(R.id.tv_njz_fx_pks_xh);
				holder.xm = (TextView) convertView
						.findViewById(R.id.tv_njz_fx_pks_xm);
				holder.layoutFs = (LinearLayout) convertView
						.findViewById(R.id.layout_njz_fx_pks_fs);
				holder.km = (TextView) convertView
						.findViewById(R.id.tv_njz_fx_pks_pkkm);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			Object[] data = pkskList.get(position);

			// Missing values fall back to an empty number, "未知" and "无".
			holder.xh.setText(data[0] == null ? "" : data[0].toString());
			holder.xm.setText(data[1] == null ? "未知" : data[1].toString());
			String km;
			if (data[3] == null) {
				km = "无";
			} else {
				km = data[3].toString();
			}
			// Drops one trailing comma: "A,B," becomes "A,B".
			if (km.length() > 0 && ",".equals(km.substring(km.length() - 1, km.length()))) {
				km = km.substring(0, km.length() - 1);
			}
			holder.km.setText(km);

			// Recycled rows still hold score views from their last position, so they are removed
			// before new ones are added.
			holder.layoutFs.removeAllViews();
			for(int i=0;i<vKmhZfty.size();i++){
				// Codes found in KmClientCache show the cached subject name; any other code, such
				// as "zf", is labelled "总分".
				if(KmClientCache.cache.get(vKmhZfty.get(i))!=null){
					String kmmc = KmClientCache.cache.get(vKmhZfty.get(i)).getMc();
					LinearLayout rowLayout = (LinearLayout) mInflater.inflate(
							R.layout.njz_fenxi_item_item, null);
					TextView tvKm = (TextView) rowLayout
							.findViewById(R.id.tv_njz_fx_km_km);
					TextView tvKmMc = (TextView) rowLayout
							.findViewById(R.id.tv_njz_fx_km_km_mc);
						// A value of "-1" hides that score row; a null value adds the row with
						// blank text.
						if (data != null && data[i+4] != null) {
							if (!"-1".equals(data[i+4].toString())) {
								tvKm.setText(kmmc);
								tvKmMc.setText(data[i+4]
										.toString());
							} else {
								rowLayout.setVisibility(View.GONE);
							}
						}
					holder.layoutFs.addView(rowLayout);
				}else{
					String kmmc = "总分";
					LinearLayout rowLayout = (LinearLayout) mInflater.inflate(
							R.layout.njz_fenxi_item_item, null);
					TextView tvKm = (TextView) rowLayout
							.findViewById(R.id.tv_njz_fx_km_km);
					TextView tvKmMc = (TextView) rowLayout
							.findViewById(R.id.tv_njz_fx_km_km_mc);
						// Same handling as the named-subject branch, with the fixed label.
						if (data != null && data[i+4] != null) {
							if (!"-1".equals(data[i+4].toString())) {
								tvKm.setText(kmmc);
								tvKmMc.setText(data[i+4]
										.toString());
							} else {
								rowLayout.setVisibility(View.GONE);
							}
						}
					holder.layoutFs.addView(rowLayout);
				}
			}

			return convertView;
		}

		class ViewHolder {
			private LinearLayout layoutFs;
			TextView xh, xm, km;
		}

	}
}
