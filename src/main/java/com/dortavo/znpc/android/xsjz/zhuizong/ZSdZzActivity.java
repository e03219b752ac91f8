/*
 * Shows a student's knowledge-point table for one subject, with three subject buttons and a
 * drop-down of further subjects. onCreate reads the student number from the logged-in student or
 * parent, computes a column unit from the screen width and sizes the header. It then loads the
 * student's subjects in the background. When the subjects arrive, the first one becomes current,
 * the adapter is attached, and shuaXin fetches that subject's rows into rowdata. Picking a subject
 * changes kmh and calls shuaXin again, and tapping a row opens the detail screen for that
 * knowledge point.
 */
package com.dortavo.znpc.android.xsjz.zhuizong;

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
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dortavo.znfx.xscx.client.service.XscxService;
import com.dortavo.znfx.xscx.shared.model.Vxskm;
import com.dortavo.znpc.android.R;
import com.dortavo.znpc.android.application.ZnpcApplication;
import com.dortavo.znpc.android.js.PopMenu;
import com.dortavo.znpc.android.main.LoginUser;
import com.dortavo.znpc.android.utils.AppMethod;
import com.dortavo.znpc.android.view.HVListView;

import eb.android.DialogUtils;
import eb.android.ProgressExecutor;
import eb.client.ClientFactory;
import eb.pub.ListWrap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/***
 *知识点追踪
 */
public class ZSdZzActivity extends Activity {
	private String kmh; // 科目号
	private String ksh; // 考生号
	private String kmMc;
	private HVListView mListView1;
	private LayoutInflater mInflater1;
	private DataAdapter1 mAdapter;
	private Button btnKm_01, btnKm_02, btnKm_03;// 科目按钮
	/**
	 * Column unit in pixels, one sixteenth of the screen width. Header and row cells take
	 * 1+6+3+3+3 = 16 units, so the five columns together span the screen.
	 */
	private int w;
	public Button btXiala;
	private PopMenu menu;
	private static final String KEY = "key";
	/**
	 * Holder for the row that getView is binding; it is shared across calls and reassigned on each
	 * bind.
	 */
	private ViewHolderCtj holder;
	private DisplayMetrics dm;

	/**
	 * Subjects returned for ksh, in server order. Indexes 0 to 2 feed the three buttons, and the
	 * drop-down matches names against this list to find kmh.
	 */
	private List<Vxskm> listKmx;
	/**
	 * Cleared at the start of each shuaXin and refilled when its result arrives, with keys zsd,
	 * dfl, kaoshicishu, tishu and zsdid.
	 */
	private List<Map<String, String>> rowdata = new ArrayList<Map<String, String>>();// 临时存储逐行读取数据,以供绘图使用
	/**
	 * Drop-down entries, each a map whose KEY entry holds one subject name.
	 */
	private List<Map<String, Object>> kmhDatas = new ArrayList<Map<String, Object>>();// 存储数据
	/**
	 * Row count that getCount returns; it is copied from rowdata.size() when a query result is
	 * handled.
	 */
	private int hang;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xsjz_cuotiji);
		// If the user is neither a student nor a parent, ksh stays null and is passed to the
		// service as is.
		if (LoginUser.isStudent()) {
			ksh = LoginUser.getStudent().getId();
			System.out.println("student"+ ksh);
		} else if (LoginUser.isParent()) {
			ksh = ZnpcApplication.getStudent(LoginUser.getParent(), getBaseContext()).getId();
			System.out.println("teacher"+ ksh);
		}
		System.out.println("zsdzzactivity:" + ksh);
		// Order matters: fenbl must set w before biaoTou sizes the header, and biaoTou must find
		// mListView1 before huoquKemu's result attaches the adapter to it.
		fenbl();
		biaoTou();
		huoquKemu();

	}

	// 设置科目按钮
	private void huoquKemu() {
		btnKm_01 = (Button) findViewById(R.id.btn_zsdzz_km_01);
		btnKm_02 = (Button) findViewById(R.id.btn_zsdzz_km_02);
		btnKm_03 = (Button) findViewById(R.id.btn_zsdzz_km_03);
		btnKm_01.setOnClickListener(new ZkmClick());
		btnKm_02.setOnClickListener(new ZkmClick());
		btnKm_03.setOnClickListener(new ZkmClick());
		// execute fetches the subjects for ksh, and doResult fills the drop-down data, labels the
		// buttons and starts the first table load.
		ProgressExecutor<List<Vxskm>> peKemu = new ProgressExecutor<List<Vxskm>>(
				this) {

			@Override
			public List<Vxskm> execute() throws Exception {
				listKmx = ClientFactory.createService(XscxService.class)
						.getXsKm(ksh);
				return listKmx;
			}

			@Override
			public void doResult(List<Vxskm> listKmx) {
				if (listKmx == null || listKmx.isEmpty()) {
					DialogUtils.showShortToast(ZSdZzActivity.this, "没有数据");
				} else {
					if (listKmx != null) {
						for (Vxskm kemu : listKmx) {
							String mc = kemu.getKmmc();
							// Only the drop-down list is filtered by these names; the buttons
							// below still take the first entries of the unfiltered list.
							if ("语文".equals(mc) || "数学".equals(mc) || "英语".equals(mc)) {
								// 去除语数英科目
								continue;
							} else {
								Map<String, Object> row = new HashMap<String, Object>();
								row.put(KEY, mc);// 科目名称
								kmhDatas.add(row);
							}
						}
					}

					// Labels come from the unfiltered list. One subject disables buttons 2 and 3,
					// two subjects disable button 3, and three or more label all three buttons and
					// leave the rest to the drop-down.
					switch (listKmx.size()) {
					case 1:
						btnKm_01.setText(listKmx.get(0).getKmmc());
						btnKm_02.setEnabled(false);
						btnKm_03.setEnabled(false);
						break;
					case 2:
						btnKm_01.setText(listKmx.get(0).getKmmc());
						btnKm_02.setText(listKmx.get(1).getKmmc());
						btnKm_03.setEnabled(false);
						break;
					case 3:
						btnKm_01.setText(listKmx.get(0).getKmmc());
						btnKm_02.setText(listKmx.get(1).getKmmc());
						btnKm_03.setText(listKmx.get(2).getKmmc());
						break;
					default:
						btnKm_01.setText(listKmx.get(0).getKmmc());
						btnKm_02.setText(listKmx.get(1).getKmmc());
						btnKm_03.setText(listKmx.get(2).getKmmc());
						break;
					} 
					// The first subject becomes current, and button 1 is drawn as selected to
					// match.
					kmMc = listKmx.get(0).getKmmc();
					kmh = listKmx.get(0).getKmh();
					btnKm_01.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.button_hover));

					// 科目下拉
					buttonXiala();
					mAdapter = new DataAdapter1();
					mListView1.setAdapter(mAdapter);// 实例化适配器
					mListView1.setOnItemClickListener(new ItemClickEvent());// 单击具体条目
					mInflater1 = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE); // 根据xml文件创建相应的View对象
					// rowdata is still empty here, so hang starts at 0 and the list draws no rows
					// until shuaXin's result is handled.
					hang = rowdata.size();

					// 刷新列表
					shuaXin();
				}

			}
		};
		peKemu.start();

	}

	// 设置标头
	private void biaoTou() {
		mListView1 = ((HVListView) findViewById(android.R.id.list));// 获取对象
		// The header layout is handed to HVListView through its mListHead field.
		mListView1.mListHead = (LinearLayout) findViewById(R.id.xsjz_head_cuotiji);// 表头
	    mListView1.mListHead.setBackgroundResource(R.drawable.ta_bj_icon);
		final TextView t11 = (TextView) findViewById(R.id.item1ctj);
		final TextView t12 = (TextView) findViewById(R.id.item2ctj);
		final TextView t13 = (TextView) findViewById(R.id.item3ctj);
		final TextView t14 = (TextView) findViewById(R.id.item4ctj);
		final TextView t15 = (TextView) findViewById(R.id.item5ctj);
		// Widths are 1, 6, 3, 3 and 3 units of w, the same split getView uses, so the header and
		// rows line up. On a 1080-pixel-wide screen w is 67, giving 67, 402, 201, 201 and 201.
		t11.setWidth(w);
		t12.setWidth(w * 6);
		t13.setWidth(w * 3);
		t14.setWidth(w * 3);
		t15.setWidth(w * 3);
	}

	// 按钮下拉列表
	private void buttonXiala() {
		btXiala = (Button) findViewById(R.id.bt_ctj_xl); // 科目下拉按钮
		// Each click builds a new PopMenu from the current kmhDatas, the listener below and the
		// screen width taken from AppMethod.
		btXiala.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (kmhDatas.size() != 0) {
					int[] wh = AppMethod.getWidthandHeight(ZSdZzActivity.this);
					int width = wh[0];
					menu = new PopMenu(v, ZSdZzActivity.this, kmhDatas,
							kmClickListener, width);
					menu.changPopState(v);

				} else {
					DialogUtils.showShortToast(ZSdZzActivity.this, "没有找到科目信息");
				}
			}

			AdapterView.OnItemClickListener kmClickListener = new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position,
						long id) {
					@SuppressWarnings("unchecked")
					Map<String, Object> row = (Map<String, Object>) parent
							.getItemAtPosition(position);
					// Appending "" turns a null name into the text null. kmh is looked up by name:
					// with duplicate names the last match wins, and with no match kmh keeps its
					// previous value.
					kmMc = row.get(KEY) + "";// 科目名称
					for (Vxskm km : listKmx) {
						if (kmMc.equals(km.getKmmc())) {
							kmh = km.getKmh();
						}
					}
					// 刷新列表
					shuaXin();
					// The drop-down button shows the chosen name, and all three subject buttons
					// are reset below because none of them is selected.
					btXiala.setText(kmMc + "");
					if (menu != null) {
						menu.window.dismiss();
					}

					// 下拉时，取消点击效果
					btnKm_01.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.button));
					btnKm_02.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.button));
					btnKm_03.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.button));

				}

			};

		});

	}

	private void fenbl() {
		dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Integer division drops the remainder, so up to 15 pixels of width are left unassigned;
		// for example, 1080 / 16 gives 67.
		w = dm.widthPixels / 16;
	}

	// 刷新列表
	protected void shuaXin() {

		// The adapter is notified before rowdata is cleared, and hang keeps the old count until
		// the new result is handled.
		mAdapter.notifyDataSetChanged();
		rowdata.clear();
		ProgressExecutor<ListWrap<Object[]>> peCuotiji = new ProgressExecutor<ListWrap<Object[]>>(
				this) {
			@Override
			public ListWrap<Object[]> execute() throws Exception {
				short type = 2;
				short currentXdh = ZnpcApplication.getXdh(ZSdZzActivity.this);
				Log.i("TAG", "currentXdh=" + currentXdh);
				// The query uses the current ksh and kmh, along with type and the value from
				// ZnpcApplication.getXdh.
				return ClientFactory.createService(XscxService.class)
						.queryZsdtj(ksh, kmh, null, null, type, currentXdh);
			}

			@Override
			public void doResult(ListWrap<Object[]> lcuoti) {
				if (lcuoti != null) {
					List<Object[]> cuotiData = lcuoti.getList();
					if (cuotiData == null || cuotiData.isEmpty()) {
						DialogUtils.showShortToast(ZSdZzActivity.this, "没有数据");
					} else {
						// Each result array is read by position: 0 is the name, 1 dfl, 2
						// kaoshicishu, 3 tishu and 4 zsdid. Null entries become the text null, and
						// an array shorter than five throws.
						for (Object[] vxskskm : cuotiData) {
							Map<String, String> row = new HashMap<String, String>();
							row.put("zsd", vxskskm[0] + "");
							row.put("dfl", vxskskm[1] + "");
							row.put("kaoshicishu", vxskskm[2] + "");
							row.put("tishu", vxskskm[3] + "");
							row.put("zsdid", vxskskm[4] + "");
							rowdata.add(row);
						}
					}
					// hang is also updated when the result list is empty, so a subject with no
					// data shows an empty table.
					hang = rowdata.size();
					mAdapter.notifyDataSetChanged();
					mListView1.invalidateViews();// 重画
				} else {
					DialogUtils.showShortToast(ZSdZzActivity.this, "没有数据");
				}

			}
		};

		peCuotiji.start();
	}

	// --------------------------------------适配器----------------------
	private class DataAdapter1 extends BaseAdapter {
		@Override
		public int getCount() {
			return hang;
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A row view is inflated only when none is recycled. Its holder is stored as the tag,
			// so recycled views reuse the cells already looked up.
			if (convertView == null) {
				convertView = mInflater1.inflate(R.layout.xsjz_cuotiji_item,
						null);
				holder = new ViewHolderCtj();
				holder.item1ctj = (TextView) convertView
						.findViewById(R.id.item1ctj);
				holder.item2ctj = (TextView) convertView
						.findViewById(R.id.item2ctj);
				holder.item3ctj = (TextView) convertView
						.findViewById(R.id.item3ctj);
				holder.item4ctj = (TextView) convertView
						.findViewById(R.id.item4ctj);
				holder.item5ctj = (TextView) convertView
						.findViewById(R.id.item5ctj);

				convertView.setTag(holder);

				holder.item1ctj.setWidth(w);
				holder.item2ctj.setWidth(w * 6);
				holder.item3ctj.setWidth(w * 3);
				holder.item4ctj.setWidth(w * 3);
				holder.item5ctj.setWidth(w * 3);

				holder.item1ctj.setText("");
				holder.item2ctj.setText("");
				holder.item3ctj.setText("");
				holder.item4ctj.setText("");
				holder.item5ctj.setText("");

			} else {
				holder = (ViewHolderCtj) convertView.getTag();
			}
			// The loop sets the row number on every pass and fills the data cells only when i
			// equals position, so the net effect is one read of rowdata.get(position); zsdid is
			// not displayed.
			for (int i = 0; i < rowdata.size(); i++) {
				// （零时存储的信息）标号,知识点。。。状态
				holder.item1ctj.setText((position + 1) + "");
				if (position == i) {
					Map<String, String> row = rowdata.get(position);
					holder.item2ctj.setText((row.get("zsd")) + "");// 知识点名称
					holder.item3ctj.setText((row.get("dfl")) + "");// 得分率
					holder.item4ctj.setText((row.get("kaoshicishu")) + "");// 考试次数
					holder.item5ctj.setText((row.get("tishu")) + "");
				}

			}
			// 设置奇数偶数行颜色深浅
			if (position % 2 != 0) {
				convertView.setBackgroundResource(R.drawable.listview_color_1);
			} else {
				convertView.setBackgroundResource(R.drawable.listview_color_2);
			}
			return convertView;
		}

	}
	
	class ItemClickEvent implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position,
				long arg3) {
			String cuotimc = null;
			String zsdid = null;
			// If position is past the end of rowdata, the exception is caught, a toast is shown,
			// and both extras are sent as null.
			try {
				cuotimc = rowdata.get(position).get("zsd") + "";
				zsdid = rowdata.get(position).get("zsdid") + "";
			} catch (Exception e) {
				Toast.makeText(getBaseContext(), "返回空", Toast.LENGTH_SHORT).show();
				e.printStackTrace();
			}
			// The detail screen receives the knowledge-point name, its id and the student number.
			Intent intent = new Intent();
			intent.setClass(ZSdZzActivity.this, ZSdZzXqActivity.class);

			intent.putExtra("zsdmc", cuotimc);
			intent.putExtra("zsdid", zsdid); // 知识点编号
			intent.putExtra("ksh", ksh); // 考生号
			startActivity(intent);
		}

	}

	/**
	 * The five cells of one row, looked up once per inflated view.
	 */
	class ViewHolderCtj {
		TextView item1ctj;
		TextView item2ctj;
		TextView item3ctj;
		TextView item4ctj;
		TextView item5ctj;
	}

	// 科目选择
	class ZkmClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Each branch highlights its own button and resets the drop-down label. It reloads
			// only if listKmx has an entry at that button's index, so a click before the subjects
			// load, or on a missing slot, changes only the look.
			if (v.equals(btnKm_01)) { 
				btnKm_01.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.button_hover));
				btnKm_02.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.button));
				btnKm_03.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.button));
				if (btXiala != null) {
					btXiala.setText("更多科目");
				}
				if (listKmx != null && listKmx.size() > 0) {
					kmh = listKmx.get(0).getKmh();
					// 刷新列表
					shuaXin();
				}

			} else if (v.equals(btnKm_02)) {
				btnKm_01.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.button));
				btnKm_02.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.button_hover));
				btnKm_03.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.button));
				if (btXiala != null) {
					btXiala.setText("更多科目");
				}
				if (listKmx != null && listKmx.size() > 1) {
					kmh = listKmx.get(1).getKmh();
					// 刷新列表
					shuaXin();
				}

			} else if (v.equals(btnKm_03)) {
				if (btXiala != null) {
					btXiala.setText("更多科目");
				}
				if (listKmx != null && listKmx.size() > 2) {
					kmh = listKmx.get(2).getKmh();
					// 刷新列表
					shuaXin();
				}
				btnKm_01.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.button));
				btnKm_02.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.button));
				btnKm_03.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.button_hover));
			}

		}

	}
}
