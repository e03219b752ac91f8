/*
 * Shows the submission list a teacher grades for one class and one problem set (套题), then opens
 * one student's grading screen. Loading is a three-stage asynchronous chain. buttonXiala loads the
 * teacher's classes and picks a default class. buttontt loads that class's problem sets and picks
 * the first one. shuaXin queries the students' submissions for the chosen set. Each stage stores
 * its selection in the shared fields xxh/kmh/xdh/njh/bjh/tth, which the next stage reads. The
 * dropdown buttons re-run the later stages when the selection changes. After a grading screen
 * returns with result code 1, the list reloads.
 */
package com.dortavo.znpc.android.js.zuoye;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dortavo.znfx.rkjs.client.service.RkjscxService;
import com.dortavo.znfx.xscx.shared.model.Vrkbj;
import com.dortavo.znpc.android.R;
import com.dortavo.znpc.android.application.ZnpcApplication;
import com.dortavo.znpc.android.js.PopMenu;
import com.dortavo.znpc.android.main.LoginUser;
import com.dortavo.znpc.android.main.UserMsg;
import com.dortavo.znpc.android.utils.AppMethod;
import com.dortavo.znzy.zygl.client.service.Zy_ZyglService;
import com.dortavo.znzy.zygl.shared.model.Zy_Zytt;

import eb.android.DialogUtils;
import eb.android.ProgressExecutor;
import eb.client.ClientFactory;
import eb.dao.BaseRowSet;
import eb.dao.FindSqlParamGener;
import eb.dao.paging.PagingQueryParam;
import eb.dao.paging.PagingRowSet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 老师端的作业--批改--选择班级
 * 
 **/
public class PiGaiStudentsActivity extends Activity {

	// 作业信息
	private String kmh;
	private String tth;
	private short xdh;
	private short bjh;
	private short njh;
	private String ksh;
	private int xxh;

	// 教师信息及下拉按钮
	private String jsid;
	/**
	 * Both buttons are looked up only inside the class loader's doResult. Anything that uses them
	 * must run after that callback.
	 */
	public Button btXiala;
	public Button btXiala2;

	// 年级班级参数
	private List<Vrkbj> vrkkmbjs = new ArrayList<Vrkbj>();
	private String bjMc;
	private Vrkbj vrkkmbj;

	// 获取屏幕尺寸
	private int w;
	private DisplayMetrics dm;

	// 数据集合
	private List<Map<String, Object>> studatas = new ArrayList<Map<String, Object>>();
	private List<Zy_Zytt> zytts = new ArrayList<Zy_Zytt>();
	/**
	 * Each map holds one dropdown label under KEY, which is the form PopMenu receives.
	 */
	private List<Map<String, Object>> bjhDatas = new ArrayList<Map<String, Object>>(); // 班级
	private List<Map<String, Object>> tthDatas = new ArrayList<Map<String, Object>>(); // 套题

	// ListView
	private ListView mListView1;
	private DataAdapter1 mAdapter;

	private LayoutInflater mInflater1;
	/**
	 * One holder is shared by the whole activity and replaced on every getView call, so it only
	 * means anything inside getView.
	 */
	private ViewHolderCtj holder;
	private PagingRowSet stuData;

	// 弹出菜单
	private PopMenu menu;

	// 行数
	private int hang;

	private static final String KEY = "key";

	// 初始化

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.js_gzy_students);

		jsid = LoginUser.getUserid();
		buttonXiala();
		fenbl();
		biaoTou();
		mAdapter = new DataAdapter1();
		mListView1.setAdapter(mAdapter);
		mListView1.setOnItemClickListener(new ItemClickEvent());
		this.mInflater1 = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// This load runs before any class or problem set is chosen, so the selection fields still
		// hold their defaults. The chain started by buttonXiala triggers another refresh later.
		shuaXin();
	}

	// 表头
	private void biaoTou() {
		mListView1 = (ListView) findViewById(android.R.id.list);
	}

	// 点击年级班级下拉

	private void buttonXiala() {
		ProgressExecutor<List<Vrkbj>> getbjs = new ProgressExecutor<List<Vrkbj>>(
				this) {
			@Override
			public List<Vrkbj> execute() throws Exception {
				RkjscxService rkjscxService = ClientFactory
						.createService(RkjscxService.class);
				List<Vrkbj> rkbjs = rkjscxService.getRkbjList(jsid);
				Log.v("TEST", "教师id" + jsid + "..." + rkbjs.size());
				return rkbjs;
			}

			@Override
			public void doResult(List<Vrkbj> vrkkmbjss) {
				// Classes are de-duplicated on the key njh + "_" + bjh. For example, two entries
				// with njh 3 and bjh 2 both map to "3_2", and only the first is kept.
				HashMap<String, Vrkbj> hsbj = new HashMap<String, Vrkbj>();
				if (null != vrkkmbjss) {

					for (Vrkbj vrkbj : vrkkmbjss) {
						if (!hsbj.containsKey(vrkbj.getNjh() + "_"
								+ vrkbj.getBjh())) {
							Log.i("TAG", "hsbj=" + hsbj);
							Log.i("TAG", "vrkbj=" + vrkbj);
							hsbj.put(vrkbj.getNjh() + "_" + vrkbj.getBjh(),
									vrkbj);
							// The dropdown label and the later name lookup both use bjmc, so it is
							// overwritten with the combined grade-and-class name.
							vrkbj.setBjmc(vrkbj.getNjbjmc());
							vrkkmbjs.add(vrkbj);

						}
					}

				} else {
					Toast.makeText(PiGaiStudentsActivity.this, "错误",
							Toast.LENGTH_SHORT).show();
				}

				if (vrkkmbjs != null) {
					for (Vrkbj bj : vrkkmbjs) {
						Map<String, Object> map = new HashMap<String, Object>();
						map.put(KEY, bj.getBjmc());
						bjhDatas.add(map);
					}
				}

				if (vrkkmbjs != null && !vrkkmbjs.isEmpty()) {

					// The default is the first class whose xdh matches the app's current xdh. If
					// no class matches, vrkkmbj stays null: the button keeps its text and buttontt
					// is not called.
					for (Vrkbj bj : vrkkmbjs) {// //默认学段的年级班级
						if (bj.getXdh() == ZnpcApplication
								.getXdh(PiGaiStudentsActivity.this)) {
							vrkkmbj = bj;
							break;
						}
					}// for
				} else {
					DialogUtils.showShortToast(PiGaiStudentsActivity.this,
							"无法获取数据，请检查网络后重试！");
				}
				btXiala = (Button) findViewById(R.id.bt_js_ctj_bj);
				btXiala2 = (Button) findViewById(R.id.bt_js_ctj_ks);
				if (vrkkmbj != null) {
					btXiala.setText(vrkkmbj.getBjmc() + "");
					njh = vrkkmbj.getNjh();
					bjh = vrkkmbj.getBjh();
					xxh = vrkkmbj.getXxh();
					xdh = vrkkmbj.getXdh();
					kmh = ZnpcApplication.getProfile(PiGaiStudentsActivity.this).getKmh();

					// This call must follow the findViewById calls above, because buttontt uses
					// btXiala2 straight away.
					buttontt();
				}

				btXiala.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						if (bjhDatas.size() != 0) {
							int width = AppMethod
									.getWidthandHeight(PiGaiStudentsActivity.this)[0];
							menu = new PopMenu(v, PiGaiStudentsActivity.this,
									bjhDatas, bjClickListener, width);
							menu.changPopState(v);
						} else {
							DialogUtils.showShortToast(
									PiGaiStudentsActivity.this, "没有找到班级信息");
						}
					}
				});
			}

			AdapterView.OnItemClickListener bjClickListener = new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					Map<String, Object> map = (Map<String, Object>) parent
							.getItemAtPosition(position);
					// A class is identified by its display name. Because the loop uses continue
					// rather than break, the last class with that name supplies the fields.
					bjMc = map.get(KEY) + "";

					for (Vrkbj bj : vrkkmbjs) {
						if (bjMc.equals(bj.getBjmc())) {
							bjh = bj.getBjh();
							njh = bj.getNjh();
							xdh = bj.getXdh();
							xxh = bj.getXxh();
							continue;
						}
					}

					btXiala.setText((bjMc) + "");

					// Changing the class reloads its problem sets, and those in turn refresh the
					// student list.
					buttontt();
					if (menu != null) {
						menu.window.dismiss();
					}
				}
			};
		};
		getbjs.start();

	}

	// //点击套题下拉菜单
	private void buttontt() {
		// The old options are cleared at once, so the dropdown is empty while the fetch is
		// running.
		tthDatas.clear();
		ProgressExecutor<List<Zy_Zytt>> petth = new ProgressExecutor<List<Zy_Zytt>>(
				this) {
			// The list size is captured on the worker thread and then read in doResult to choose
			// the branch.
			int zyttSize;

			@Override
			public List<Zy_Zytt> execute() throws Exception {
				zytts = ClientFactory.createService(Zy_ZyglService.class)
						.getZytts(xxh, kmh, xdh, njh, bjh);
				zyttSize = zytts.size();
				return zytts;
			}

			@Override
			public void doResult(List<Zy_Zytt> zytts) {
				if (zyttSize > 0) {
					// The first problem set becomes the current one. The dropdown holds only tth
					// values.
					tth = zytts.get(0).getTth() + "";
					for (Zy_Zytt tt : zytts) {
						Map<String, Object> map2 = new HashMap<String, Object>();
						map2.put(KEY, tt.getTth());
						tthDatas.add(map2);
					}

				} else {
					Toast.makeText(PiGaiStudentsActivity.this, "没有数据",
							Toast.LENGTH_SHORT).show();
					// With no sets, this label text becomes tth and is still passed to the
					// submission query below.
					tth = "套题号";
				}

				btXiala2.setText(tth);
				shuaXin();
			}
		};
		petth.start();
		// Every call installs a fresh listener, replacing the previous one. There is one shared
		// menu field for both dropdowns.
		btXiala2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (tthDatas.size() != 0) {
					int width = AppMethod
							.getWidthandHeight(PiGaiStudentsActivity.this)[0];
					menu = new PopMenu(v, PiGaiStudentsActivity.this, tthDatas,
							ksClickListener, width);
					menu.changPopState(v);
				} else {
					DialogUtils.showShortToast(PiGaiStudentsActivity.this,
							"没有找到套题信息");
				}

			}

			private AdapterView.OnItemClickListener ksClickListener = new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					Map<String, Object> map2 = (Map<String, Object>) parent
							.getItemAtPosition(position);
					// The selected tth is kept as a string, and the list is reloaded for it
					// without changing the class.
					tth = map2.get(KEY) + "";

					btXiala2.setText((tth) + "");
					shuaXin();
					if (menu != null) {
						menu.window.dismiss();
					}
				}
			};

		});
	}

	// 分配比例
	private void fenbl() {
		dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// One fifth of the screen width in pixels.
		w = dm.widthPixels / 5;
	}

	protected void shuaXin() {
		ProgressExecutor<PagingRowSet> peStudents = new ProgressExecutor<PagingRowSet>(
				this) {

			@Override
			public PagingRowSet execute() throws Exception {
				// The paging parameter is built from a fresh generator. The actual filtering comes
				// from the explicit selection arguments.
				FindSqlParamGener gener = FindSqlParamGener.genAndGener();
				PagingQueryParam queryParam = new PagingQueryParam(0, 0, gener);
				queryParam.setGener(gener);
				stuData = ClientFactory.createService(Zy_ZyglService.class)
						.queryZy4Gzy(queryParam, xxh, kmh, xdh, njh, bjh, tth);
				return stuData;
			}

			@Override
			public void doResult(PagingRowSet stuData) {
				BaseRowSet rs = stuData.getData();
				// The list is cleared only when the new result arrives, so the old rows stay
				// visible while the query runs.
				studatas.clear();
				while (rs.next()) {
					Map<String, Object> row = new HashMap<String, Object>();
					row.put("ksh", rs.getString("ksh"));
					row.put("xm", rs.getString("xm"));
					row.put("tjsj", rs.getTimestamp("tjsj"));
					// pgzt decides the status label in getView, where the value 1 means grading is
					// finished.
					row.put("pgzt", rs.getShort("pgzt"));
					row.put("pgsj", rs.getTimestamp("pgsj"));

					studatas.add(row);
				}
				// getCount reads hang, so it must be updated before notifyDataSetChanged.
				hang = studatas.size();
				mAdapter.notifyDataSetChanged();
			}
		};
		peStudents.start();

	}

	// <第二部分>
	// 菜单配置
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		menu.add(0, 1, 1, "修改密码").setIcon(R.drawable.icon_setting);
		return true;
	}

	// 菜单监听
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		// Item id 1 is the password entry added in onCreateOptionsMenu.
		case 1:
			Intent intent = new Intent(this, UserMsg.class);
			startActivity(intent);
			return true;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	// 第三部分
	// //配置ListView
	private class DataAdapter1 extends BaseAdapter {

		@Override
		public int getCount() {
			// The count comes from hang rather than studatas.size(). The two agree only after
			// doResult has set hang.
			return hang;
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
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			if (convertView == null) {
				// Rows are inflated without a parent, so the root layout parameters of the item
				// layout are not applied.
				convertView = mInflater1.inflate(R.layout.js_gzy_stu_item, null);
				holder = new ViewHolderCtj();
				holder.item1ctj = (TextView) convertView
						.findViewById(R.id.item1jsstu);
				holder.item2ctj = (TextView) convertView
						.findViewById(R.id.item2jsstu);
				holder.item3ctj = (TextView) convertView
						.findViewById(R.id.item3jsstu);
				holder.item4ctj = (TextView) convertView
						.findViewById(R.id.item4jsstu);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolderCtj) convertView.getTag();
			}

			// The loop just matches i to position, which works the same as indexing studatas
			// directly when position < hang.
			for (int i = 0; i < hang; i++) {
				if (position == i) {
					Map<String, Object> row = studatas.get(position);

					holder.item1ctj.setText(row.get("ksh") + "");
					holder.item2ctj.setText(row.get("xm") + "");

					String tjsj = row.get("tjsj") + "";
					// A Timestamp prints with fractional seconds, so the first 19 characters give
					// the date and time to the second. Shorter text, including "null" for a
					// missing value, is shown blank.
					if (tjsj.length() > 20) {
						holder.item3ctj.setText(tjsj.subSequence(0, 19));
					} else {
						holder.item3ctj.setText("");
					}

					// The value is compared as text, so the short 1 prints as "1". Any other
					// value, including null, shows red "未批完".
					if ((row.get("pgzt") + "").equals("1")) {
						holder.item4ctj.setText("已批完");
						holder.item4ctj.setTextColor(Color.parseColor("#0000FF"));
							} else {
						holder.item4ctj.setText("未批完");
						holder.item4ctj.setTextColor(Color.parseColor("#FF0000"));
					}

				}
			}

			// Odd and even rows alternate background drawables. Because the background is set
			// every time, recycled views do not keep the wrong stripe.
			if (position % 2 != 0)
				convertView.setBackgroundResource(R.drawable.listview_color_1);
			else
				convertView.setBackgroundResource(R.drawable.listview_color_2);
			return convertView;
		}
	}

	// 给已绘制的Item添加点击时的动作
	class ItemClickEvent implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// Any exception while reading the row shows a toast and returns before the Intent is
			// built. That covers a position out of range or a null ksh or xm.
			String xm = null;
			try {
				Map<String, Object> row = studatas.get(position);
				// If the row is missing, PigaiTab is not opened.
				ksh = row.get("ksh").toString();
				xm = row.get("xm").toString();
			} catch (Exception e) {

				Toast.makeText(PiGaiStudentsActivity.this, "返回空",
						Toast.LENGTH_SHORT).show();
				e.printStackTrace();
				return;
			}

			Intent intent = new Intent();
			intent.setClass(PiGaiStudentsActivity.this, PigaiTab.class);

			// The grading screen receives the full current selection plus the student's ksh and
			// name. The types (short, int, String) match the fields.
			intent.putExtra("xxh", xxh);
			intent.putExtra("kmh", kmh);
			intent.putExtra("xdh", xdh);
			intent.putExtra("njh", njh);
			intent.putExtra("tth", tth);
			intent.putExtra("ksh", ksh);
			intent.putExtra("bjh", bjh);
			intent.putExtra("xm", xm);

			// Request code 1 is the one onActivityResult checks.
			startActivityForResult(intent, 1);

		}
	}

	// 单个组件
	class ViewHolderCtj {
		TextView item1ctj;
		TextView item2ctj;
		TextView item3ctj;
		TextView item4ctj;
		TextView item5ctj;

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a result code of 1 from the grading screen triggers a reload. Other results leave
		// the list unchanged.
		if (requestCode == 1 && resultCode == 1) {
			shuaXin();
		}
	}

}
