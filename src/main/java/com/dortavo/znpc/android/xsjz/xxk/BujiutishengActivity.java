/*
 * Shows a table of knowledge points that the logged-in student should remedy in one subject, lets
 * the student tick rows, and opens a practice screen for the ticked ones. onCreate derives a
 * column width unit from the screen, then loads the subject list in the background; when that load
 * finishes it sets the default subject and calls shuaxinData. shuaxinData queries the service with
 * student id, subject and grade, fills rowdata, resets hang and rebuilds the adapter. The tick
 * state of each row lives in isSelected, keyed by row position, and is shared by the adapter, the
 * row click listener and the select-all checkbox. Choosing another subject or switching between
 * syllabus and textbook mode runs the query again.
 */
package com.dortavo.znpc.android.xsjz.xxk;

import android.app.Activity;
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
import com.dortavo.znpc.android.cache.KmClientCache;
import com.dortavo.znpc.android.js.PopMenu;
import com.dortavo.znpc.android.main.LoginUser;
import com.dortavo.znpc.android.utils.AppMethod;
import com.dortavo.znpc.android.view.HVListView;
import com.dortavo.zntk.jbzl.shared.model.Tkmbase;
import com.dortavo.znts.index.client.service.Ts_ZsdzwzbService;

import eb.android.DialogUtils;
import eb.android.ProgressExecutor;
import eb.client.ClientFactory;
import eb.dao.BaseRowSet;
import eb.dao.SqlParam;
import eb.dao.paging.PagingRowSet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 目的：补救缺少的知识点
 */
public class BujiutishengActivity extends Activity {
	/* 变量定义的地方 */
	private DataAdapter1 adapter;
	/* 表格内容集合 */
	private ArrayList<HashMap<Object, Object>> data;
	/* 布局文件中的组件 */
	private HVListView mListView1;
	/**
	 * Select-all state: false means the next press of the header checkbox ticks every row. Each
	 * reload sets it back to false.
	 */
	private boolean xuan = false;
	/**
	 * rowdata：存储最终数据
	 */
	private List<Map<String, Object>> rowdata = new ArrayList<Map<String, Object>>();
	/** 表格行占位 */
	private HashMap<Object, Object> map;
	/** 表格的列宽单位及行数 */
	private int w, hang;
	/*
	 * 获取选中值
	 */
	private HashMap<Integer, Boolean> isSelected;
	/**
	 * Key(用于获取气泡窗值）
	 */
	private static final String KEY = "key";
	/**
	 * 气泡窗口所需要的存储空间
	 */
	private List<Map<String, Object>> kmhDatas = new ArrayList<Map<String, Object>>();
	/**
	 * 下拉按钮
	 */
	private Button btXiala;
	/** 科目号、科目名称、考生号　*/
	private String kmh, kmMc, ksh;
	/** 气泡窗口　*/
	private PopMenu menu;
	/** 选中的知识点代号　*/
	static List<String> zsdhList = new ArrayList<String>();
	/** 知识点开关（按考纲/按教材） */
	private boolean kgzsd = false;
	/** 全选按钮 */
	private Button button;

	/*
	 * 自动执行的地方,Activity的初始化
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xsjz_hv_list_bjdc);
		ksh = LoginUser.getStudent().getId();
		isSelected = new HashMap<Integer, Boolean>();
		/* 实例化全局变量 */
		btXiala = (Button) findViewById(R.id.btBjdcXiala);
		/* 自定义方法 */
		fenbl();
		
		// impButton assigns button, which the doResult of each reload dereferences, so it runs in
		// this method right after the subject load is started.
		getKmxx();
		impButton();
		// hang still holds its default 0 here unless a reload has already finished, so the list
		// starts empty.
		initData();
	}

	@Override
	protected void onResume() {
		// Empties the knowledge point codes gathered by an earlier press of the practice button,
		// so the next press starts from an empty list.
		zsdhList.clear();
		super.onResume();
	}

	/**
	 * 方法：initData 效果：向上部listview中存入数据
	 */
	private void initData() {
		mListView1 = (HVListView) findViewById(android.R.id.list);
		mListView1.mListHead = (LinearLayout) findViewById(R.id.xsjz_head_bujiuducu);
		mListView1.mListHead.setBackgroundResource(R.drawable.ta_bj_icon);
		/* 初始化表头 */
		CheckBox item1Check = (CheckBox) findViewById(R.id.item1bjdc);
		TextView item2Text = (TextView) findViewById(R.id.item2bjdc);
		TextView item3Text = (TextView) findViewById(R.id.item3bjdc);
		TextView item4Text = (TextView) findViewById(R.id.item4bjdc);
		TextView item5Text = (TextView) findViewById(R.id.item5bjdc);
		/* 设置表头列宽 */
		item1Check.setWidth(w);
		// Column widths add up to 14 units (1 + 4 + 3 + 3 + 3), which matches the divisor in
		// fenbl, so the header and the rows span the screen width.
		item2Text.setWidth(4 * w);
		item3Text.setWidth(3 * w);
		item4Text.setWidth(3 * w);
		item5Text.setWidth(3 * w);

		mListView1.setOnItemClickListener(new ItemClickEvent());

		// The maps stay empty and only give the list its size. getView reads its cell text from
		// rowdata by position.
		data = new ArrayList<HashMap<Object, Object>>();
		for (int i = 0; i < hang; i++) {
			map = new HashMap<Object, Object>();
			data.add(map);
		}
		adapter = new DataAdapter1(this, data);

		mListView1.setAdapter(adapter);
	}

	/**
	 * <p>
	 * 方法名：shuaxinData
	 * </p>
	 * <p>
	 * 效果：重新查询补救知识点并刷新列表
	 * </p>
	 * <p>
	 * 描述：通过考生号、科目号和年级参数去访问服务
	 * </p>
	 */
	private void shuaxinData() {
		((BaseAdapter) mListView1.getAdapter()).notifyDataSetChanged();
		/** 清空一下以免冗余 */
		rowdata.clear();
		// The notify and rowdata.clear above run before the query starts, so the old rows are
		// dropped before new results arrive.
		ProgressExecutor<PagingRowSet> peBjts = new ProgressExecutor<PagingRowSet>(
				this) {
			@Override
			public PagingRowSet execute() throws Exception {
				SqlParam params1 = new SqlParam(ksh);
				SqlParam params2 = new SqlParam(kmh);
				// 年级值Njh
				String njh = new StringBuilder().append(
						ZnpcApplication.getNjh(LoginUser.getUserid(),
								getBaseContext())).toString();
				Log.i("TAG", "NJH=" + njh);
				// The grade text must parse as a short value.
				Short nj = Short.valueOf(njh);
				// In syllabus mode the grade is turned into a band code: below 7 gives 91, 7 to 9
				// gives 92, and 10 or more gives 93. For example, grade 8 gives 92. In textbook
				// mode the raw grade is sent.
				if (kgzsd) {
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
				// Parameters are passed in the order student id, subject, grade. The mode flag is
				// passed as well.
				return ts_ZsdzwzbService.query(params, kgzsd);
			}

			// ZSDH ZSDJC XSH KMH KSDFL ZYDFL TSDFL KSCS ZYCS
			@Override
			public void doResult(PagingRowSet bjdcData) {
				// A null result shows a toast and leaves the table with zero rows.
				if (bjdcData != null) {
					/**
					 * 将返回值存入rowdata中去
					 */
					BaseRowSet rs = bjdcData.getData();
					// Each result row is copied into a map of its nine columns as strings. The
					// map's index in rowdata is its row position in the list.
					while (rs.next()) {
						Map<String, Object> row = new HashMap<String, Object>();
						/** 存入每一行的值 */
						row.put("ZSDH", rs.getString("ZSDH"));
						row.put("ZSDJC", rs.getString("ZSDJC"));
						row.put("XSH", rs.getString("XSH"));
						row.put("KMH", rs.getString("KMH"));
						row.put("KSDFL", rs.getString("KSDFL"));
						row.put("ZYDFL", rs.getString("ZYDFL"));
						row.put("TSDFL", rs.getString("TSDFL"));
						row.put("KSCS", rs.getString("KSCS"));
						row.put("ZYCS", rs.getString("ZYCS"));
						rowdata.add(row);
					}
					// hang is the row count that getCount reports.
					hang = rowdata.size();
				} else {
					Toast.makeText(BujiutishengActivity.this, "返回空", Toast.LENGTH_SHORT)
							.show();
					hang = 0;
				}
				// Old ticks refer to rows of the previous query, so they are dropped. The new
				// adapter's constructor fills in false for each new row.
				isSelected.clear();
				data = new ArrayList<HashMap<Object, Object>>();

				for (int i = 0; i < hang; i++) {
					map = new HashMap<Object, Object>();
					data.add(map);
				}
				// The header checkbox is unchecked to match xuan = false.
				xuan = false;
				((CheckBox) button).setChecked(false);
				adapter = new DataAdapter1(BujiutishengActivity.this, data);

				mListView1.setAdapter(adapter);
				/* 全选按钮 */
				button.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// A fresh map replaces isSelected, with one entry per row, so the adapter
						// and the row click listener always find a value for every position.
						isSelected = new HashMap<Integer, Boolean>();
						// First press ticks rows 0 to data.size()-1 and sets xuan. The next press
						// unticks them all and clears it. data.size() equals hang after a reload.
						if (xuan == false) {
							for (int i = 0; i < data.size(); i++) {
								isSelected.put(i, true);
								((BaseAdapter) mListView1.getAdapter())
										.notifyDataSetChanged();

							}
							xuan = true;
						} else {
							for (int i = 0; i < data.size(); i++) {
								isSelected.put(i, false);
								((BaseAdapter) mListView1.getAdapter())
										.notifyDataSetChanged();
							}
							xuan = false;
						}
					}
				});
			}
		};
		peBjts.start();
	}

	/**
	 * <p>
	 * 方法名：impButton
	 * </p>
	 * <p>
	 * 描述：按钮对应事件(知识开关、科目按钮以及练习按钮）
	 * </p>
	 */
	private void impButton() {
		/** ********************知识开关*********************** */
		final Button btKaiguan = (Button) findViewById(R.id.btKaiguan);
		// The label names the current mode, and the flag starts false, so the screen opens in
		// textbook mode.
		if (kgzsd == false) {
			btKaiguan.setText("按-教材");
		} else {
			btKaiguan.setText("按-考纲");
		}
		btKaiguan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each press flips the mode, updates the label, shows a toast and reloads the
				// table.
				if (kgzsd == false) {
					btKaiguan.setText("按-考纲");
					kgzsd = true;
					DialogUtils.showShortToast(getBaseContext(), "你选择了按照考纲！");
				} else {
					btKaiguan.setText("按-教材");
					kgzsd = false;
					DialogUtils.showShortToast(getBaseContext(), "你选择了按照教材！");
				}
				shuaxinData();
			}
		});
		/** ********************科目按钮*********************** */
		btXiala.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// kmhDatas is filled only by the doResult of the subject load. Until then, or when
				// there are no subjects, only a toast appears.
				if (kmhDatas.size() != 0) {
					/** 气泡窗口宽度 */
					int width = AppMethod.getWidthandHeight(BujiutishengActivity.this)[0];
					/** 显示气泡/ */
					menu = new PopMenu(v, BujiutishengActivity.this, kmhDatas,
							new AdapterView.OnItemClickListener() {
								/**
								 * 点击气泡窗口执行该方法
								 */
								@Override
								public void onItemClick(AdapterView<?> parent,
										View view, int position, long id) {
									// The chosen menu row holds the subject name under KEY.
									Map<String, Object> map = (Map<String, Object>) parent
											.getItemAtPosition(position);
									kmMc = map.get(KEY) + "";
									try {
										// Scans the subjects for one whose name matches. With
										// duplicate names the last match wins. If none matches,
										// kmh keeps its old value.
										for (Tkmbase km : listKm) {
											if (kmMc.equals(km.getMc())) {
												kmh = km.getKmh();
											}
										}
									} catch (Exception e) {
										DialogUtils.showShortToast(
												BujiutishengActivity.this, "网络异常！");
										e.printStackTrace();
									}
									// Reloads with the new kmh before the menu is closed and the
									// button label changes to the chosen name.
									shuaxinData();
									if (menu != null) {
										menu.window.dismiss();
										btXiala.setText(new StringBuilder()
												.append(kmMc).toString());
									}
								}
							}, width);
					/* 切换气泡窗口的显示状态 */
					menu.changPopState(v);
				} else {
					Toast.makeText(getBaseContext(), "没有找到科目信息", Toast.LENGTH_SHORT).show();
				}
			}
		});
		/** ********************列表按钮*********************** */
		/* 例题显示 */
		ProgressExecutor<Integer> peBuzhi = new ProgressExecutor<Integer>(this) {
			@Override
			public Integer execute() throws Exception {
				// Walks positions 0 to isSelected.size()-1, which relies on the keys being exactly
				// those positions. Position i matches rowdata index i, so the ZSDH of each ticked
				// row is appended to zsdhList.
				for (int i = 0; i < isSelected.size(); i++) {
					if (isSelected.get(i) == true) {
						/** 收集选中的知识点代号 */

						/*********** KEY:ZSDH ******************/
						zsdhList.add(new StringBuilder().append(
								rowdata.get(i).get("ZSDH")).toString());
					}
				}
				// Returns the size of the whole list. Only onResume clears it.
				return zsdhList.size();
			}

			@Override
			// 根据选中的知识点数量执行下一步
			public void doResult(Integer zsdl) {
				// With nothing gathered, a toast appears. Otherwise the practice screen opens,
				// receiving the subject and mode as extras.
				if (zsdl==0) {
					DialogUtils.showShortToast(BujiutishengActivity.this, "请先选择知识点！");
				}else{
					/** 跳转到练习界面 */
					Intent intent = new Intent(BujiutishengActivity.this,
							BujiutishengLxActivity.class);
					intent.putExtra("kmh", kmh);
					intent.putExtra("kgzsd", kgzsd);
					startActivity(intent);					
				}
			}
		};
		/* 显示下一步试题按钮 */
		final Button btBuzhi = (Button) findViewById(R.id.btBjdcBuzhi);
		btBuzhi.setText("练习");
		btBuzhi.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				peBuzhi.start();
			}
		});
		// button is the header checkbox item1bjdc, which serves as the select-all control.
		button = (Button) findViewById(R.id.item1bjdc);
	}
	/**
	 * Filled by getKmxx and searched by the subject menu to map a name back to its subject number.
	 */
	private List<Tkmbase> listKm;
	/**
	 * 获取科目信息：科目名称KMMC和科目号KMH
	 */
	private void getKmxx() {
		ProgressExecutor<List<Tkmbase>> peKemu = new ProgressExecutor<List<Tkmbase>>(
				this) {
			@Override
			public List<Tkmbase> execute() throws Exception {
				// The first cached subject becomes the default kmh and kmMc. An empty cache makes
				// get(0) throw IndexOutOfBoundsException.
				listKm = KmClientCache.cache.sequenceValues();
				kmMc = listKm.get(0).getMc();
				kmh = listKm.get(0).getKmh();
				return listKm;
			}


			// 将组件中数据搬于气泡窗中
			@Override
			public void doResult(List<Tkmbase> listKm) {
				// Adds one menu entry per subject, holding its name under KEY, then runs the first
				// query for the default subject.
				btXiala.setText(listKm.get(0).getMc());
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

	/**
	 * 计算表格列宽
	 */
	private void fenbl() {
		// UI分辨率
		DisplayMetrics dm = new DisplayMetrics();
		// 调用getWindowManager())取得窗口管理器，getDefaultDisplay()获取显示器
		// getMetrics()把设备相关参数封装到DisplayMetrics类中
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// The screen width is split into 14 units with integer division. For example, 1080 px
		// gives w = 77, so the columns are 77, 308, 231, 231 and 231 px.
		w = dm.widthPixels / 14;

	}

	/*
	 * Activity 启动时执行的方法
	 */
	@Override
	protected void onStart() {
		super.onStart();
	}


	/**
	 * 补救知识点列表的适配器
	 */
	private class DataAdapter1 extends BaseAdapter {
		/** 上下文 */
		private Context mContext;
		// 数组
		ArrayList<HashMap<Object, Object>> mData;
		/**
		 * description:类的构造函数，初始化各行的选中状态
		 * 
		 * @param context
		 *            环境
		 * @param data
		 *            集合
		 */
		public DataAdapter1(Context context, ArrayList<HashMap<Object, Object>> data) {
			// After clamping hang to the list size, positions 0 to hang-1 start unticked. Callers
			// build the list with exactly hang entries, so the clamp normally leaves hang
			// unchanged.
			mContext = context;
			mData = data;
			setmInflater((LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
			if (hang > mData.size()) {
				hang = mData.size();
			}
			for (int i = 0; i < hang; i++) {
				isSelected.put(i, false);
			}
		}

		/**
		 * description:获取个数
		 */
		@Override
		public int getCount() {
			// The count comes from hang rather than mData.size().
			return hang;
		}

		/**
		 * description:获取元素的过程
		 */
		@Override
		public Object getItem(int position) {
			// No item objects are exposed. Row clicks work by position only.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolderBjdc holder;
			/* 为空时创建新的行视图 */
			if (convertView == null) {
				// New rows are inflated from xsjz_yd_bjdc_item. Recycled rows get their holder
				// back from the view tag.
				LayoutInflater mInflater1 = (LayoutInflater) getSystemService(
						Context.LAYOUT_INFLATER_SERVICE);
				convertView = mInflater1.inflate(R.layout.xsjz_yd_bjdc_item, null);
				holder = new ViewHolderBjdc();
				/* ******************表格内容（中间部分)****************** */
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
				/** 局部重用 */
				convertView.setTag(holder);
			} else {
				holder = (ViewHolderBjdc) convertView.getTag();
			}
			/* ******************表格内容**************** */
			/* 不需要点击执行的事件 */
			holder.item1bjdc.setClickable(false);
			// The checkbox ignores taps, so a tick changes only through the row click listener.
			// Unboxing needs an isSelected entry for every position shown.
			holder.item1bjdc.setChecked(isSelected.get(position));
			holder.item1bjdc.setWidth(w);
			holder.item2bjdc.setWidth(4 * w);
			holder.item3bjdc.setWidth(3 * w);
			holder.item4bjdc.setWidth(3 * w);
			holder.item5bjdc.setWidth(3 * w);

			/* 清空复用行的旧值 */
			holder.item2bjdc.setText("");
			holder.item3bjdc.setText("");
			holder.item4bjdc.setText("");
			holder.item5bjdc.setText("");

			// 填充当前行数据
			for (int i = 0; i < rowdata.size(); i++) {
				// Picks the rowdata entry whose index equals the position, the same as
				// rowdata.get(position) for positions inside rowdata.
				if (position == i) {
					Map<String, Object> row = rowdata.get(i);
					/* 给元素赋值 */
					holder.item2bjdc.setText(new StringBuilder().append(
							row.get("ZSDJC")).toString());
					String ksdfl = new StringBuilder().append(row.get("KSDFL"))
							.toString();
					// A score shows blank when it is -1.0, missing (a null value is appended as
					// "null") or empty. For example, "85.0" is shown as is.
					if (ksdfl.equals("-1.0") || ksdfl.equals("null")
							|| ksdfl.length() == 0) {
						holder.item3bjdc.setText("");
					} else {
						holder.item3bjdc.setText(ksdfl);
					}
					String zydfl = new StringBuilder().append(row.get("ZYDFL"))
							.toString();
					if (zydfl.equals("-1.0") || zydfl.equals("null")
							|| zydfl.length() == 0) {
						holder.item4bjdc.setText("");
					} else {
						holder.item4bjdc.setText(zydfl);
					}
					String tsdfl = new StringBuilder().append(row.get("TSDFL"))
							.toString();
					if (tsdfl.equals("-1.0") || tsdfl.equals("null")
							|| tsdfl.length() == 0) {
						holder.item5bjdc.setText("");
					} else {
						holder.item5bjdc.setText(tsdfl);
					}
					
				}
			}
			/* 实现间隔变色 */
			if (position % 2 != 0) {
				// Odd positions use listview_color_1 and even positions use listview_color_2,
				// which gives alternating row colours.
				convertView.setBackgroundResource(R.drawable.listview_color_1);
			} else {
				convertView.setBackgroundResource(R.drawable.listview_color_2);
			}
			return convertView;
		}
		/**
		 * 不做任何处理
		 * 
		 * @param mInflater
		 */
		public void setmInflater(LayoutInflater mInflater) {
		}
	}

	/**
	 * Flips the tick of the clicked row and redraws the list. The unboxing needs an entry for that
	 * position, which the adapter constructor or the select-all checkbox provides.
	 */
	class ItemClickEvent implements AdapterView.OnItemClickListener {
		/* 切换点击行的选中状态 */
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position,
				long arg3) {
			if (isSelected.get(position) == true) {
				isSelected.put(position, false);
			} else {
				isSelected.put(position, true);
			}
			((BaseAdapter) mListView1.getAdapter()).notifyDataSetChanged();
		}
	}

	// 初始化view
	class ViewHolderBjdc {
		/**
		 * The row's tick box, which the adapter sets from isSelected.
		 */
		CheckBox item1bjdc;// 选择
		TextView item2bjdc;// 知识点（名字）
		/**
		 * The three score columns hold KSDFL, ZYDFL and TSDFL in that order.
		 */
		TextView item3bjdc;// KSDFL
		TextView item4bjdc;// ZYDFL

		TextView item5bjdc;// TSDFL
	}
}
