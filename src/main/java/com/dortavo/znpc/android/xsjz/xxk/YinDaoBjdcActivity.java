/*
 * Shows a checkable table of knowledge points for the logged-in student's current subject, so the
 * user can pick rows and move on to assigning them. On create it measures the screen, builds the
 * header and the three buttons, and starts loading the subject list in the background. The subject
 * result fills the dropdown and calls shuaxinData. shuaxinData queries rows by student id, subject
 * code and grade, fills rowdata, and installs a fresh adapter. Checks live in isSelected, keyed by
 * row position. The assign task copies the ZSDH of each checked row into the static zsdhList, then
 * opens YinDaoBzlxActivity.
 */
package com.dortavo.znpc.android.xsjz.xxk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dortavo.znpc.android.R;
import com.dortavo.znpc.android.application.ZnpcApplication;
import com.dortavo.znpc.android.js.PopMenu;
import com.dortavo.znpc.android.main.LoginUser;
import com.dortavo.znpc.android.utils.AppMethod;
import com.dortavo.znpc.android.view.HVListView;
import com.dortavo.zntk.jbzl.shared.model.Tkmbase;
import com.dortavo.znts.index.client.service.Ts_ZsdzwzbService;

import eb.android.ProgressExecutor;
import eb.client.ClientFactory;
import eb.dao.BaseRowSet;
import eb.dao.SqlParam;
import eb.dao.paging.PagingRowSet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

// 功能：学生进展-本节对策

public class YinDaoBjdcActivity extends Activity {

	/**
	 * Map key under which each subject name is stored in kmhDatas for PopMenu; the dropdown
	 * listener reads the chosen name back with the same key.
	 */
	private static final String KEY = "key";
	private PopMenu menu; 
	/**
	 * Overwritten by huoquKemu with the first subject's code, and again by a dropdown pick that
	 * matches a subject name.
	 */
	private String kmh = ZnpcApplication.getKmh();
	private String ksh;
	private List<Tkmbase> listKm;
	static String kmMc;
	/**
	 * One tenth of the screen width in pixels, set by fenbl; header and row cells take 1, 3, 2, 2
	 * and 2 of these units, so together they span the screen width.
	 */
	private int w;
	/**
	 * One map per query row holding the seven copied columns; list position i shows
	 * rowdata.get(i).
	 */
	private List<Map<String, Object>> rowdata = new ArrayList<Map<String, Object>>();
	private HashMap<Object, Object> map;
	/**
	 * Placeholder maps, one per row; the adapter uses only their count.
	 */
	private ArrayList<HashMap<Object, Object>> data;
	private DataAdapter1 adapter;
	private HVListView mListView1;
	/**
	 * Row count the adapter reports; zero on create, then rowdata.size() after each query.
	 */
	private int hang;

	private Button btKaiguan;
	private Button btXiala;
	/**
	 * false sends the student's grade as is; true sends a grade band instead, and the flag itself
	 * is also passed to the query.
	 */
	private boolean kgzsd = false;

	private Button button;
	/**
	 * Whether the last select-all click checked every row; reset whenever a new result loads.
	 */
	private boolean xuan = false;
	private HashMap<Integer, Boolean> isSelected;// 选中状态信息

	List<Map<String, Object>> kmhDatas = new ArrayList<Map<String, Object>>();

	/**
	 * Static, so it outlives this screen; cleared in onResume and filled by the assign task.
	 */
	static List<String> zsdhList = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.xsjz_hv_list_bjdc);

		this.getSharedPreferences("znpc_sp",
				Context.MODE_PRIVATE);
		ksh = ZnpcApplication.getStudent(LoginUser.getParent(), getBaseContext())
				.getId();
		isSelected = new HashMap<Integer, Boolean>();

		// Must run before biaoTou and the adapter, because both read w.
		fenbl();// 定义分辨率

		// Only starts the background load; its result later triggers the first data query.
		huoquKemu();
		impButton();// 开关按钮的选择
		// Assigns mListView1, so it has to precede the listener and adapter calls below.
		biaoTou();

		// 添加单击事件
		mListView1.setOnItemClickListener(new ItemClickEvent());

		// hang is still zero here, so the list stays empty until the query returns.
		data = new ArrayList<HashMap<Object, Object>>();
		for (int i = 0; i < hang; i++) {
			map = new HashMap<Object, Object>();
			data.add(map);
		}
		adapter = new DataAdapter1(this, data); // 第一列根据选择项的个数变化
		mListView1.setAdapter(adapter);

		// Same id as the header checkbox in biaoTou; it acts as the select-all toggle and is cast
		// to CheckBox after each load.
		button = (Button) findViewById(R.id.item1bjdc);

	}

	private void shuaxinData() {

		((BaseAdapter) mListView1.getAdapter()).notifyDataSetChanged();
		// Cleared before the query so the new result replaces the old rows instead of appending.
		rowdata.clear();

		// 全选 / 全不选
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Example: with 3 rows, a first click puts true at 0 to 2, and the next click puts
				// false back.
				if (!xuan) {
					for (int i = 0; i < data.size(); i++) {
						isSelected.put(i, true);
						adapter.notifyDataSetChanged();
					}
					xuan = true;
				} else {
					for (int i = 0; i < data.size(); i++) {
						isSelected.put(i, false);
						adapter.notifyDataSetChanged();
					}
					xuan = false;
				}
			}
		});

		// 工具，获取本节对策数据
		ProgressExecutor<PagingRowSet> peBjdc = new ProgressExecutor<PagingRowSet>(
				YinDaoBjdcActivity.this) {
			@Override
			public PagingRowSet execute() throws Exception {
				SqlParam params1 = new SqlParam(ksh);
				SqlParam params2 = new SqlParam(kmh);
				String njh = ZnpcApplication.getNjh(ZnpcApplication.getStudent(LoginUser.getParent(),getBaseContext())
						.getId(),getBaseContext())+"";
				Log.i("TAG", "NJH="+njh);
				// The grade is read from the application for this student and parsed from text
				// into a Short.
				Short nj=Short.valueOf(njh);
				// Syllabus mode turns the grade into a band: below 7 gives 91, 7 to 9 gives 92, 10
				// and up gives 93. For example, grade 8 sends 92.
				if (kgzsd) { // 根据开关设置是否按照考纲来展示数据,按照考纲为--考纲，按照教材为--教材
					if (nj < 7) {
						nj = 91;
					} else if (nj < 10) {
						nj = 92;
					} else {
						nj = 93;
					}
				}
				SqlParam params3 = new SqlParam(nj);
				SqlParam[] params = { params1, params2, params3 };
				Ts_ZsdzwzbService ts_ZsdzwzbService = ClientFactory
						.createService(Ts_ZsdzwzbService.class);
				return ts_ZsdzwzbService.query(params, kgzsd);
			}

			@Override
			public void doResult(PagingRowSet bjdcData) {
				// 判断是否查询出值来。解空的情况。
				if (bjdcData != null) {
					BaseRowSet rs = bjdcData.getData();
					while (rs.next()) {
						Map<String, Object> row = new HashMap<String, Object>();
						row.put("ZSDH", rs.getString("ZSDH"));
						row.put("ZSDJC", rs.getString("ZSDJC"));
						row.put("XSH", rs.getString("XSH"));
						row.put("KMH", rs.getString("KMH"));
						row.put("KSDFL", rs.getString("KSDFL"));
						row.put("ZYDFL", rs.getString("ZYDFL"));
						row.put("TSDFL", rs.getString("TSDFL"));
						rowdata.add(row);
					}
				} else {
					Toast.makeText(YinDaoBjdcActivity.this, "返回空", Toast.LENGTH_SHORT)
							.show();
				}

				// Must be set before the adapter is built, because the constructor sizes
				// isSelected from hang.
				hang = rowdata.size(); // 行数等于数据的条数

				data = new ArrayList<HashMap<Object, Object>>();
				for (int i = 0; i < hang; i++) {
					map = new HashMap<Object, Object>();
					data.add(map);
				}
				xuan = false;
				((CheckBox) button).setChecked(false);
				// A new adapter resets every row to unchecked, matching xuan and the header box
				// above.
				adapter = new DataAdapter1(YinDaoBjdcActivity.this, data); // 第一列根据选择项的个数变化
				mListView1.setAdapter(adapter);
			}

		};
		peBjdc.start();

	}

	@Override
	protected void onResume() {
		// Drops codes gathered by an earlier assign, so returning from the next screen starts with
		// an empty selection.
		zsdhList.clear();
		super.onResume();
	}

	// 左下角的标头
	private void biaoTou() {
		mListView1 = (HVListView) findViewById(android.R.id.list);
		mListView1.mListHead = (LinearLayout) findViewById(R.id.xsjz_head_bujiuducu);
		mListView1.mListHead.setBackgroundResource(R.drawable.ta_bj_icon);

		CheckBox t11 = (CheckBox) findViewById(R.id.item1bjdc);
		TextView t12 = (TextView) findViewById(R.id.item2bjdc);
		TextView t13 = (TextView) findViewById(R.id.item3bjdc);
		TextView t14 = (TextView) findViewById(R.id.item4bjdc);
		TextView t15 = (TextView) findViewById(R.id.item5bjdc);

		// Widths match those set per row in getView, so the header columns line up with the data
		// columns.
		t11.setWidth(w);
		t12.setWidth(3 * w);
		t13.setWidth(2 * w);
		t14.setWidth(2 * w);
		t15.setWidth(2 * w);

	}

	private void impButton() {
		btKaiguan = (Button) findViewById(R.id.btKaiguan);

		if (!kgzsd) {
			btKaiguan.setText("按-教材");
		} else {
			btKaiguan.setText("按-考纲");
		}

		btKaiguan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each click flips the mode, relabels the button, shows a toast and reloads the
				// table.
				if (!kgzsd) {
					btKaiguan.setText("按-考纲");
					kgzsd = true;
					Toast.makeText(YinDaoBjdcActivity.this, "你选择了按照考纲！", Toast.LENGTH_SHORT)
							.show();
				} else if (kgzsd) {
					btKaiguan.setText("按-教材");
					kgzsd = false;
					Toast.makeText(YinDaoBjdcActivity.this, "你选择了按照教材！", Toast.LENGTH_SHORT)
							.show();
				}
				shuaxinData();
			}
		});

		btXiala = (Button) findViewById(R.id.btBjdcXiala);
		btXiala.setOnClickListener(new View.OnClickListener() {
			AdapterView.OnItemClickListener kmClickListener = new AdapterView.OnItemClickListener() {// 为每一项添加监听事件
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					Map<String, Object> selectKmh = (Map<String, Object>) parent
							.getItemAtPosition(position);
					kmMc = ""+selectKmh.get(KEY);
					// Looks up the code by name; with no match kmh keeps its old value, and with
					// duplicate names the last match wins.
					if (listKm != null) {
						for (Tkmbase km : listKm) {
							if (kmMc.equals(km.getMc())) {
								kmh = km.getKmh();
							}
						}
					}
					shuaxinData();
					// menu is only set once the dropdown has been opened.
					if (menu != null) {
						menu.window.dismiss();
						btXiala.setText(kmMc+"");
					}
				}
			};

			@Override
			public void onClick(View v) {
				// kmhDatas stays empty until the subject load finishes, so an early tap only shows
				// a toast.
				if (kmhDatas.size() != 0) {
					int[] xy = AppMethod.getWidthandHeight(YinDaoBjdcActivity.this);
					int width = xy[0];
					menu = new PopMenu(v, YinDaoBjdcActivity.this, kmhDatas, kmClickListener, width);
					menu.changPopState(v);
				} else {
					Toast.makeText(getBaseContext(), "没有找到科目信息",
							Toast.LENGTH_SHORT).show();
				}
			}
		});

		// 收集选中的知识点代码，然后跳转到布置类型的界面（YinDaoBzlxActivity）
		final ProgressExecutor<Integer> peBzlx = new ProgressExecutor<Integer>(
				YinDaoBjdcActivity.this) {
			int zListSize ;
			@Override
			public Integer execute() throws Exception {
				// 遍历所选择的复选框，将被选中的知识点代码准备组合成，然后传递给下个页面
				for (int i = 0; i < isSelected.size(); i++) {
					// Walks positions 0 to size-1 in order. Example: rows 0 and 2 checked appends
					// two codes and returns 2.
					if (isSelected.get(i)) {
						zsdhList.add(rowdata.get(i).get("ZSDH") + ""); // 获取知识点代码
					}
				}

				zListSize = zsdhList.size();
				return zListSize;
			}

			@Override
			public void doResult(Integer zListSize) {
				// With nothing checked a dialog asks for a selection; otherwise only kmh goes in
				// the intent, and the codes travel through the static zsdhList.
				if (zListSize == 0) {
					AlertDialog.Builder builder1 = new AlertDialog.Builder(
							YinDaoBjdcActivity.this);
					builder1.setMessage("囧~请先选择知识点！");
					builder1.show();
				} else {
					Intent intent = new Intent(YinDaoBjdcActivity.this,
							YinDaoBzlxActivity.class);
					intent.putExtra("kmh", kmh);
					startActivity(intent);
				}
			}
		};

		// 创建布置按钮
		Button btBuzhi = (Button) findViewById(R.id.btBjdcBuzhi);
		btBuzhi.setText("布置");
		btBuzhi.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) { // 开始后台执行任务
				peBzlx.start();
			}
		});

	}

	/**
	 * 获取科目方法
	 */
	private void huoquKemu() {
		// 工具，获取科目的数据
		ProgressExecutor<List<Tkmbase>> peKemu = new ProgressExecutor<List<Tkmbase>>(
				YinDaoBjdcActivity.this) {
			@Override
			public List<Tkmbase> execute() throws Exception {
				// Runs in the background and takes the first subject as the default name and code.
				listKm = ZnpcApplication.getCurrentKmList(YinDaoBjdcActivity.this);
				kmMc = listKm.get(0).getMc();
				kmh  = listKm.get(0).getKmh();
				return listKm;
			}

			@Override
			public void doResult(List<Tkmbase> listKm) {
				btXiala.setText(kmMc);
				// 遍历，取出当前科目列表，码放在以科目为名称的按钮下拉选中
				for (Tkmbase km : listKm) {
					Map<String, Object> map = new HashMap<String, Object>();
					map.put(KEY, km.getMc());
					kmhDatas.add(map);
				}
				shuaxinData();
			}
		};
		peKemu.start();
	}

	private void fenbl() {
		// 获取手机屏幕分辨率
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		// Example: a 720-pixel-wide screen gives w = 72.
		w = dm.widthPixels / 10;
	}

	/**
	 * 自己定义适配器---Adapter
	 */
	private class DataAdapter1 extends BaseAdapter {
		private LayoutInflater mInflater;
		Context mContext;
		ArrayList<HashMap<Object, Object>> mData;

		/**
		 * Building an adapter clamps hang to the data size and resets every position to unchecked,
		 * so a new adapter clears all checks.
		 */
		public DataAdapter1(Context context,
				ArrayList<HashMap<Object, Object>> data) {
			mContext = context;
			mData = data;
			setmInflater((LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
			// Example: hang 5 with 3 placeholder maps becomes 3.
			if (hang > mData.size()) {
				hang = mData.size();
			}
			System.out.println("data.size()=" + data.size());
			// 第一列的复选框
			isSelected.clear();
			for (int i = 0; i < hang; i++) { // 全部没有被选中
				isSelected.put(i, false);
			}
		}

		@Override
		public int getCount() {
			// Reports hang rather than mData.size(), so the row count comes from the last query.
			return hang; // 必须是全部是数据的条数
		}

		@Override
		public Object getItem(int position) {
			// Rows are not looked up here; getView reads rowdata by position instead.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolderBjdc holder;
			// Inflates the row once and caches its child views in the tag; recycled views reuse
			// the holder.
			if (convertView == null) {
				LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = mInflater.inflate(R.layout.xsjz_yd_bjdc_item,
						null);
				holder = new ViewHolderBjdc();
				/* 得到各个控件的对象 */
				holder.item1bjdc = (CheckBox) convertView
						.findViewById(R.id.item1bjdc);
				holder.item2bjdc = (TextView) convertView
						.findViewById(R.id.item2bjdc);
				holder.item3bjdc = (TextView) convertView
						.findViewById(R.id.item3bjdc);
				holder.item4bjdc = (TextView) convertView
						.findViewById(R.id.item4bjdc);
				holder.item5bjdc = (TextView) convertView
						.findViewById(R.id.item5bjdc);
				convertView.setTag(holder); // 绑定ViewHolder对象
			} else {
				holder = (ViewHolderBjdc) convertView.getTag(); // 取出ViewHolder对象
			}
			/* 设置TextView显示的内容，即我们存放在动态数组中的数据 */
			holder.item1bjdc.setClickable(false);
			holder.item1bjdc.setChecked(isSelected.get(position));

			holder.item1bjdc.setWidth(w);
			holder.item2bjdc.setWidth(3 * w);
			holder.item3bjdc.setWidth(2 * w);
			holder.item4bjdc.setWidth(2 * w);
			holder.item5bjdc.setWidth(2 * w);

			String num;

			// Cleared first because a recycled view still shows the previous row's text.
			holder.item2bjdc.setText("");
			holder.item3bjdc.setText("");
			holder.item4bjdc.setText("");
			holder.item5bjdc.setText("");
			for (int i = 0; i < rowdata.size(); i++) { // 遍历查询到的数据
				if (position == i) {

					Map<String, Object> row = rowdata.get(i);

					// 开始对页面数据进行赋值
					holder.item2bjdc.setText(row.get("ZSDJC") + ""); // 知识点简称

					// A score shows blank when its text is "-1.0", "null" or empty. A missing
					// value becomes "null" through concatenation, while 85.0 shows as "85.0".
					num = "" + row.get("KSDFL");
					if (num.equals("-1.0") || num.equals("null")
							|| num.length() == 0) {
						holder.item3bjdc.setText("");
					} else {
						holder.item3bjdc.setText(num);
					}
					num = "" + row.get("ZYDFL");
					if (num.equals("-1.0") || num.equals("null")
							|| num.length() == 0) {
						holder.item4bjdc.setText("");
					} else {
						holder.item4bjdc.setText(num);
					}
					num = "" + row.get("TSDFL");
					if (num.equals("-1.0") || num.equals("null")
							|| num.length() == 0) {
						holder.item5bjdc.setText("");
					} else {
						holder.item5bjdc.setText(num);
					}

				}
			}

			// 奇偶行使用不同的背景
			if (position % 2 != 0) {
				convertView
						.setBackgroundResource(R.drawable.listview_color_1);
			} else {
				convertView
						.setBackgroundResource(R.drawable.listview_color_2);
			}

			return convertView;
		}

		public void setmInflater(LayoutInflater mInflater) {
			this.mInflater = mInflater;
		}

	}

	/**
	 * ListView中某项被选中后的逻辑
	 */
	class ItemClickEvent implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position,
				long arg3) {

			// Flips the flag for the tapped position and redraws, so the checkbox follows on the
			// next getView.
			if (isSelected.get(position)) { // item被选中了
				isSelected.put(position, false);
				adapter.notifyDataSetChanged();
			} else { // item没有被选中
				isSelected.put(position, true);
				adapter.notifyDataSetChanged();
			}

		}
	}

	// 布局出来的控件的集合
	class ViewHolderBjdc {
		/**
		 * Cached cells of one row: the checkbox, the name, then three score columns.
		 */
		CheckBox item1bjdc;
		TextView item2bjdc;
		TextView item3bjdc;
		TextView item4bjdc;
		TextView item5bjdc;
	}
}
