/*
 * Shows a per-student table for one exam, for the class of a head teacher: a number and name, a
 * percentage, and each subject or group score listed by name. onCreate sizes the columns and binds
 * the views, then loads the teacher's exams and the first exam's table on a background executor.
 * Picking another exam from the popup, or confirming the threshold dialog, reruns the query
 * through shuaXin. Exam names must be loaded for the current testh before a result is turned into
 * rows, because result columns from index 3 follow the order of vKmhZfty. DataAdapter draws
 * rowdata, but takes its row count from hang, which changes only when a load finishes.
 */
package com.dortavo.znpc.android.js.fenxi.bzr;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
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

public class Fenxi4ljsActivity extends Activity {
	private static final String KEY = "key";
	// 表格每行的数据
	private List<Map<String, String>> rowdata = new ArrayList<Map<String, String>>();
	private DataAdapter mAdapter;
	private LayoutInflater mInflater1;
	private ListView mListView1;
	/**
	 * Width unit set by fenbl as one seventh of the screen width; the three table columns take 2,
	 * 2 and 3 units.
	 */
	private int w;// 控制每列的长度
	private DisplayMetrics dm;// 封装手机屏幕的属性
	private String testMc;// 存放考试名称
	private short njh;
	private short bjh;
	private int xxh;
	private Button btnKs;// 选择考试按钮
	/**
	 * Text shown after the cut-off label; keeps "0.0" until a result's first list has a row, and
	 * keeps the last loaded value if a later result's first list is empty.
	 */
	private String fenshuxian = "0.0";
	/**
	 * Exam whose table is shown; 0 means no exam was returned, and then shuaXin sends no query.
	 */
	private int testh;// 考试号
	private List<Vbjks> listTest;
	private List<Integer> listTesth;
	private List<Map<String, Object>> kshDatas = new ArrayList<Map<String, Object>>();
	private List<Map<String, Object>> testDatas = new ArrayList<Map<String, Object>>();
	/**
	 * Score column keys for testh; the key at position k labels result column 3 + k.
	 */
	private List<String> vKmhZfty;
	private List<Vkszf> zfList;
	private List<Tkm> kmList;
	private PopMenu menu;
	private HashMap<String, String> hskm;// 以kmh为键的科目名称
	/**
	 * Group names keyed by ty, used for keys of vKmhZfty that hskm lacks.
	 */
	private HashMap<String, String> hszf;
	private AlertDialog dialog;
	private EditText etSxl;// 上线率输入框
	private Button btnMore;
	private View moreView;// 更多布局
	private ViewHolder holder;
	/**
	 * Row count reported by DataAdapter, copied from rowdata.size() at the end of each load rather
	 * than read live.
	 */
	private int hang;// 所有数据的行数
	private Button btnAddTest;	
	private TextView tvFsx;
	private Button btXialaCd;
	/**
	 * Passed as the last argument of getJsbjks; starts at 5 and grows by 5 on each press of the
	 * add-exam button.
	 */
	private int testSize = 5;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bzr_fx_ljs_main);
		// fenbl runs first because getView sizes cells from w, and initView comes before
		// initViewData because the dialog embeds moreView and the load reads etSxl.
		fenbl();
		initView();
		initViewData();
		initListner();
	}
 
	private void initView() {
		ImageButton btnBack = (ImageButton) findViewById(R.id.xsjz_back);
		btnBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Fenxi4ljsActivity.this.onBackPressed();
			}
		});
		Button btnKm = (Button) findViewById(R.id.xsjz_km);
		btnKm.setVisibility(View.GONE);
		// 布局
		mListView1 = (ListView) findViewById(android.R.id.list);
		btnKs = (Button) findViewById(R.id.bt_bzr_ljs_ks);
		btnAddTest = (Button) findViewById(R.id.bt_bzr_ljs_add);
		// 分数线
		tvFsx = (TextView) findViewById(R.id.tv_bzr_ljs_fsx);

		// 更多按钮
		btnMore = (Button) findViewById(R.id.bt_bzr_ljs_more);
		// 更多底部布局
		moreView = LayoutInflater.from(this).inflate(
				R.layout.bzr_fx_pjs_more, null);

		btXialaCd = (Button) moreView.findViewById(R.id.bt_bzr_bjs_cd);
		btXialaCd.setVisibility(View.GONE);

		etSxl = (EditText) moreView.findViewById(R.id.et_bzr_bjs_sxl);
		// Default threshold in percent; each load divides it by 100, so 70 becomes 0.7 for
		// queryLjs.
		etSxl.setText("70");

	}

	private void initViewData() {
		// Confirming reruns the query with whatever threshold is now in etSxl.
		dialog = new AlertDialog.Builder(this).setTitle("提示")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						shuaXin();
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						if (dialog != null) {
							dialog.dismiss();
						}
					}

				}).setView(moreView).create();
		List<TTeachLbSet> lbSet = LoginUser.getTeacher().getTeachLbList();
		// Takes the class from the teacher's entries with lb 3; with several matches the last one
		// wins, and with none njh, bjh and xxh stay 0.
		for (TTeachLbSet tTeachLbSet : lbSet) {
			if (3 == tTeachLbSet.getLb().shortValue()) {
				this.njh = tTeachLbSet.getNjh();
				this.bjh = tTeachLbSet.getBjh();
				this.xxh = LoginUser.getTeacher().getXxh();
			}
		}
		ProgressExecutor<ListWrap<Object[]>[]> initData = new ProgressExecutor<ListWrap<Object[]>[]>(
				this) {

			@Override
			public ListWrap<Object[]>[] execute() throws Exception {

				hskm = new HashMap<String, String>();
				hszf = new HashMap<String, String>();
				listTest = new ArrayList<Vbjks>();

				// 清空考试集合
				testDatas.clear();

				listTest = ClientFactory.createService(NjzcxService.class)
						.getJsbjks(LoginUser.getUserid(), (short) 3, null, xxh,
								testSize);
				// 考试id集合
				listTesth = new ArrayList<Integer>();

				for (Vbjks vxsks : listTest) {
					// 把考试ID加到集合中
					listTesth.add(vxsks.getTesth());
					Map<String, Object> map = new HashMap<String, Object>();
					map.put(KEY, vxsks.getTestmc());
					// 把考试名称加到集合中
					testDatas.add(map);
				}

				// The first exam returned becomes the current one, or 0 when the list is empty.
				if (listTesth.size() > 0) {
					testh = listTesth.get(0);

				} else {
					testh = 0;
				}
				// Names and column keys must be loaded for testh before the query, since vKmhZfty
				// is passed to queryLjs and later drives the row text.
				loadNames();
				// A threshold that is not a number makes parseDouble throw here.
				String ss = etSxl.getText() + "";
				// 默认上线率
				double sxbl = Double.parseDouble(ss) / 100;
				return ClientFactory.createService(
						BzrcxService.class).queryLjs(xxh, bjh, testh,
						vKmhZfty, sxbl, null);
			} 

			public void doResult(ListWrap<Object[]>[] lpjs) {
				if (lpjs != null) {
					List<Object[]> datadsx = lpjs[0].getList();
					// The cut-off is the first column of the last row in lpjs[0].
					for (Object[] objects : datadsx) {
						fenshuxian = objects[0] + "";
					}
					tvFsx.setText("分数线: " + fenshuxian);
					List<Object[]> data = lpjs[1].getList();
					for (Object[] objects : data) {
						Map<String, String> row = new HashMap<String, String>();
						// The newline puts the name, which shares this cell, below the number.
						row.put("ksh", objects[0] + "\n ");
						row.put("xm", objects[1] + "");
						// Column 2 is a fraction scaled by 100, e.g. 0.85 becomes 85.0, then
						// formatted with 2 as the digits argument and suffixed with %.
						String bfw1 = NumberFormat.format(Double
								.parseDouble(objects[2].toString()) * 100, 2);

						row.put("bfw", bfw1 + "%");
						String str = "";
						// Score columns start at index 3 and advance once per key, named or not; a
						// null or "-1" score is left out, so keys a and b with 88 and -1 give only
						// a's "name:88" line.
						int i = 3;
						for (String kmhzfty : vKmhZfty) {
							// A key found in both maps is labelled with the subject name.
							if (hskm.containsKey(kmhzfty)) {
								if (objects[i] == null
										|| "-1".equals(objects[i].toString())) {

								} else {
									str += hskm.get(kmhzfty) + ":"
											+ objects[i] + " \n ";
								}
							} else if (hszf.containsKey(kmhzfty)) {
								if (objects[i] == null
										|| "-1".equals(objects[i].toString())) {

								} else {
									str += hszf.get(kmhzfty) + ":" + objects[i]
											+ " \n ";
								}
							}
							row.put("fs", str);
							i++;
						}
						rowdata.add(row);
					}
				} else {
					DialogUtils.showShortToast(
							Fenxi4ljsActivity.this, "该学段没有考试!");
				}

				mAdapter = new DataAdapter();
				mListView1.setAdapter(mAdapter);
				mListView1.setOnItemClickListener(new ItemClickEvent());
				mInflater1 = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

				// The list stays empty until this point, since getCount reads hang.
				hang = rowdata.size();

				// 首选考试
				if (listTest.size() > 0) {
					btnKs.setText(listTest.get(0).getTestmc() + "");

				} else {
					DialogUtils.showShortToast(
							Fenxi4ljsActivity.this, "该学段没有考试!");
				}

				mAdapter = new DataAdapter();
				mListView1.setAdapter(mAdapter);
				mListView1.setOnItemClickListener(new ItemClickEvent());
				mInflater1 = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

			}

		};
		initData.start();
	}

	@SuppressWarnings("static-access")
	private void initListner() {
		btnMore.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				dialog.show();
			}
		});
		btnKs.setOnClickListener(new View.OnClickListener() {
			// One listener is shared by every popup opened from this button.
			AdapterView.OnItemClickListener ksClickListener = new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View v,
						int position, long id) {

					Map<String, Object> map = (Map<String, Object>) parent
							.getItemAtPosition(position);
					testMc = map.get(KEY) + "";
					// Maps the picked name back to an exam; if two exams share a name, the last
					// one wins.
					for (Vbjks test : listTest) {
						if (testMc.equals(test.getTestmc())) {
							testh = test.getTesth();
						}
					}
					btnKs.setText(testMc + "");
					shuaXin();
					if (menu != null) {
						menu.window.dismiss();
					}
				}
			};

			public void onClick(View v) {
				menu = new PopMenu(v, Fenxi4ljsActivity.this,
						testDatas, ksClickListener, AppMethod
								.getWidthandHeight(Fenxi4ljsActivity.this)[0]);
				menu.changPopState(v);
			}
		});
		//添加考试
		btnAddTest.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				// Each press widens the exam list by 5, reloads the names for the current exam and
				// reopens the popup with the longer list.
				testSize = testSize +5;
				ProgressExecutor<Void> initData = new ProgressExecutor<Void>(
						Fenxi4ljsActivity.this) {

					@SuppressWarnings("static-access")
					@Override
					public Void execute() throws Exception {
						// Both lists are emptied in place before being refilled from the new
						// request.
						if (listTest != null) {
							listTest.clear();
						}
						if (testDatas != null) {
							testDatas.clear();
						} else {

							testDatas = new ArrayList<Map<String, Object>>();
						}

						listTest = ClientFactory.createService(
								NjzcxService.class).getJsbjks(
								LoginUser.getUserid(), (short) 3, null, xxh,testSize);
						// 考试id集合
						listTesth = new ArrayList<Integer>();

						for (Vbjks vxsks : listTest) {
							// 把考试ID加到集合中
							listTesth.add(vxsks.getTesth());
							Map<String, Object> map = new HashMap<String, Object>();
							map.put(KEY, vxsks.getTestmc());

							// 把考试名称加到集合中
							testDatas.add(map);
						}

						// The current exam is kept if it is still returned, else the first one is
						// taken, and 0 when none is returned.
						if (listTesth.size() > 0) {
							if (!listTesth.contains(testh)) {
								testh = listTesth.get(0);
							}
						} else {
							testh = 0;
						}

						vKmhZfty = ClientFactory.createService(
								BzrcxService.class).getKmhZfty(testh);
						String ss = etSxl.getText() + "";
						zfList = ClientFactory.createService(
								BzrcxService.class).getVkszfs(testh);
						kmList = ClientFactory.createService(
								BzrcxService.class).getAllKm(testh);
						if (zfList == null) {
							zfList = new ArrayList<Vkszf>();
						}
						if (kmList == null) {
							kmList = new ArrayList<Tkm>();
						}
						// 把科目集合 组装成HashMap类型 以kmh为key值
						for (Tkm km : kmList) {
							// Unlike loadNames, this adds to the existing maps, so a name already
							// present for a key is kept.
							if (!hskm.containsKey(km.getKmh())) {
								hskm.put(km.getKmh(), km.getMc());
							}
						}
						// 把组分集合 组装成HashMap类型 以ty为key值
						for (Vkszf zf : zfList) {
							if (!hszf.containsKey(zf.getTy())) {
								hszf.put(zf.getTy(), zf.getTyname());
							}
						}
						return null;
					}

					@Override
					public void doResult(Void t) {
						// The popup is reopened on btnKs only when at least one exam came back.
						if (listTesth.size() > 0) {
							AdapterView.OnItemClickListener ksClickListener = new AdapterView.OnItemClickListener() {
								public void onItemClick(AdapterView<?> parent,
										View v, int position, long id) {
									Map<String, Object> map = (Map<String, Object>) parent
											.getItemAtPosition(position);
									testMc = map.get(KEY) + "";

									for (Vbjks test : listTest) {
										if (testMc.equals(test.getTestmc())) {
											testh = test.getTesth();
										}
									}
									shuaXin();
									btnKs.setText(testMc + "");

									if (menu != null) {
										menu.window.dismiss();
									}
								}
							};
							menu = new PopMenu(btnKs, Fenxi4ljsActivity.this,
									testDatas, ksClickListener, AppMethod
											.getWidthandHeight(Fenxi4ljsActivity.this)[0]);
							menu.changPopState(btnKs);
						} else {
							DialogUtils.showShortToast(
									Fenxi4ljsActivity.this, "该学段没有考试!");
						}
					}
				};
				initData.start();
			}
		});
	}

	/**
	 * Loads the column order (vKmhZfty) and the subject and group names of exam testh into new
	 * hskm and hszf maps. Only the first name seen for a key is kept.
	 */
	private void loadNames() throws Exception {
		vKmhZfty = ClientFactory.createService(BzrcxService.class)
				.getKmhZfty(testh);
		zfList = ClientFactory.createService(BzrcxService.class)
				.getVkszfs(testh);
		kmList = ClientFactory.createService(BzrcxService.class)
				.getAllKm(testh);
		if (zfList == null) {
			zfList = new ArrayList<Vkszf>();
		}
		if (kmList == null) {
			kmList = new ArrayList<Tkm>();
		}
		// Names are built in local maps and assigned at the end, so hskm and hszf are replaced
		// whole and names from an earlier exam do not carry over.
		HashMap<String, String> kmMap = new HashMap<String, String>();
		// 把科目集合 组装成HashMap类型 以kmh为key值
		for (Tkm km : kmList) {
			if (!kmMap.containsKey(km.getKmh())) {
				kmMap.put(km.getKmh(), km.getMc());
			}
		}
		HashMap<String, String> zfMap = new HashMap<String, String>();
		// 把组分集合 组装成HashMap类型 以ty为key值
		for (Vkszf zf : zfList) {
			if (!zfMap.containsKey(zf.getTy())) {
				zfMap.put(zf.getTy(), zf.getTyname());
			}
		}
		hskm = kmMap;
		hszf = zfMap;
	}

	private void shuaXin() {
		mAdapter.notifyDataSetChanged();
		// Rows are cleared before the query, but hang keeps the old count until doResult, and the
		// list is redrawn with new rows only by invalidateViews at the end.
		rowdata.clear();
		ProgressExecutor<ListWrap<Object[]>[]> peJiaZai = new ProgressExecutor<ListWrap<Object[]>[]>(
				Fenxi4ljsActivity.this) {

			@SuppressWarnings("static-access")
			@Override
			public ListWrap<Object[]>[] execute() throws Exception {
				ListWrap<Object[]> lpjs[] =null;
				String ss = etSxl.getText() + "";
				// With testh 0 nothing is queried, the null result reaches doResult and a toast is
				// shown.
				if (testh != 0) {
					loadNames();

					double sxbl = Double.parseDouble(ss) / 100;
					lpjs = ClientFactory.createService(BzrcxService.class)
							.queryLjs(xxh, bjh, testh, vKmhZfty, sxbl, null);
				} 
				return lpjs;
			}

			public void doResult(ListWrap<Object[]>[] lpjs) {
				if (lpjs != null) {
					List<Object[]> datadsx = lpjs[0].getList();
					for (Object[] objects : datadsx) {
						fenshuxian = objects[0] + "";
					}
					tvFsx.setText("分数线: " + fenshuxian);
					List<Object[]> data = lpjs[1].getList();
					for (Object[] objects : data) {
						Map<String, String> row = new HashMap<String, String>();
						row.put("ksh", objects[0] + "\n ");
						row.put("xm", objects[1] + "");

						String bfw2 = NumberFormat.format(Double
								.parseDouble(objects[2].toString()) * 100, 2);
						row.put("bfw", bfw2 + "%");
						String str = "";
						int i = 3;
						// Same row building as the initial load: column index 3 + k for the k-th
						// key.
						for (String kmhzfty : vKmhZfty) {
							if (hskm.containsKey(kmhzfty)) {
								// A null or "-1" value is left out of the text, as on the
								// initial load.
								if (objects[i] == null
										|| "-1".equals(objects[i].toString())) {

								} else {
									str += hskm.get(kmhzfty) + ":"
											+ objects[i] + " \n ";
								}
							} else if (hszf.containsKey(kmhzfty)) {
								if (objects[i] == null
										|| "-1".equals(objects[i].toString())) {

								} else {
									str += hszf.get(kmhzfty) + ":" + objects[i]
											+ " \n ";
								}
							}
							row.put("fs", str);
							i++;
						}
						rowdata.add(row);
					}
				} else {
					DialogUtils.showLongToast(
							Fenxi4ljsActivity.this, "没有找到考试数据");
				}
				// Count updated before the redraw so getView is asked for exactly the new rows.
				hang = rowdata.size();
				mListView1.invalidateViews();
			}
		};
		peJiaZai.start();
	}

	private void fenbl() {
		Display display = getWindowManager().getDefaultDisplay();
		dm = new DisplayMetrics();
		display.getMetrics(dm);
		// For a 1080 px wide screen, w is 154, giving columns of 308, 308 and 462 px.
		w = dm.widthPixels / 7;
	}

	/**
	 * Set as the list's item listener; a tap on a row does nothing.
	 */
	class ItemClickEvent implements AdapterView.OnItemClickListener {

		public void onItemClick(AdapterView<?> parent, View v, int position,
				long id) {

		}
	}

	private class DataAdapter extends BaseAdapter {

		/**
		 * Follows the last finished load, not the live size of rowdata.
		 */
		public int getCount() {
			return hang;
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		/**
		 * New views get a ViewHolder stored as their tag and fixed widths, while recycled views
		 * reuse theirs; the holder field is overwritten on every call.
		 */
		public View getView(int position, View view, ViewGroup parent) {

			if (view == null) {
				view = mInflater1
						.inflate(R.layout.bzr_fx_ljs_table_item, null);
				holder = new ViewHolder();
				holder.item1 = (TextView) view.findViewById(R.id.item1bzrljs);
				holder.item2 = (TextView) view.findViewById(R.id.item2bzrljs);
				holder.item3 = (TextView) view.findViewById(R.id.item3bzrljs);
				view.setTag(holder);
				holder.item1.setWidth(w * 2);
				holder.item2.setWidth(w * 2);

				holder.item3.setWidth(w * 3);

				holder.item1.setText("");
				holder.item2.setText("");
				holder.item3.setText("");

			} else {
				holder = (ViewHolder) view.getTag();
			}

			// 设置表格数据
			for (int i = 0; i < rowdata.size(); i++) {
				if (position == i) {
					Map<String, String> row = rowdata.get(position);
					holder.item1.setText(" " + row.get("ksh") + row.get("xm"));
					holder.item2.setText(" " + row.get("bfw"));
					holder.item3.setText(" " + row.get("fs"));
				}
			}
			// Odd positions use listview_color_1 and even ones listview_color_2, so the first row,
			// position 0, gets color_2.
			if (position % 2 != 0) {
				view.setBackgroundResource(R.drawable.listview_color_1);
			} else {
				view.setBackgroundResource(R.drawable.listview_color_2);
			}

			return view;
		}
	}

	class ViewHolder {
		TextView item1;
		TextView item2;
		TextView item3;
	}
}
