/*
 * Shows a student's per-subject statistics of wrong answers by knowledge point, as a five-column
 * table, and opens a detail screen for a tapped row. onCreate reads the student id from shared
 * preferences, then fenbl computes a column unit width that biaoTou and the adapter use for the
 * header and row cells. huoquKemu fetches the student's subjects, labels up to three subject
 * buttons and builds a dropdown of other subjects, then installs the adapter and calls shuaXin.
 * shuaXin queries statistics for the current kmh and rebuilds rowdata. The subject buttons and the
 * dropdown both change kmh and call shuaXin again.
 */
package com.dortavo.znpc.android.xsjz.xxk.ctj;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dortavo.znfx.xscx.client.service.XscxService;
import com.dortavo.znfx.xscx.shared.model.Vxskm;
import com.dortavo.znpc.android.R;
import com.dortavo.znpc.android.application.ZnpcApplication;
import com.dortavo.znpc.android.js.PopMenu;
import com.dortavo.znpc.android.main.UserMsg;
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

//错题集
@SuppressWarnings("unchecked")
public class XsjzCtjTjActivity extends Activity implements
		android.view.View.OnClickListener {
	private ImageButton btnBack;//返回按钮
	private PopMenu menu;
	public Button btXiala;
	
	private TextView edTitle;//标题
	private ViewHolderCtj holder;
	private DisplayMetrics dm;
	private List<Map<String, String>> rowdata = new ArrayList<Map<String, String>>();//全部数据     每一行是一个map
	private int w;//宽度
	private DataAdapter1 mAdapter;
	private HVListView mListView1; // 展示键值对的
	private LayoutInflater mInflater1;
	/**
	 * Row count the adapter reports; it is set to rowdata.size() whenever a query result is
	 * applied.
	 */
	private int hang;
	private Button btnKm_01, btnKm_02, btnKm_03;
	private String ksh, kmh, kmMc;
	private Button btnUserManage;

	/**
	 * Subjects returned by the server; index 0, 1 and 2 back the three subject buttons.
	 */
	private List<Vxskm> listKmx;
	private static final String KEY = "key";
	
	/**
	 * Dropdown entries, each a map holding one subject name under KEY, filled once when the
	 * subject list arrives.
	 */
	private List<Map<String, Object>> kmhDatas = new ArrayList<Map<String,Object>>();

	private SharedPreferences mPerferences;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xsjz_cuotiji);
		mPerferences = getSharedPreferences("znpc_sp", MODE_PRIVATE);
		// Falls back to an empty id when no student id is stored, and that value is still sent to
		// the server.
		ksh = mPerferences.getString("studentId", "");
		// fenbl must run before biaoTou, because the header widths are multiples of w.
		fenbl();
		biaoTou();
		huoquKemu();// 根据考生号取得科目
		
	}

	/**
	 * 根据学生考试号获得科目和科目号
	 * */
	private void huoquKemu() {
		btnKm_01 = (Button) findViewById(R.id.btn_zsdzz_km_01);
		btnKm_02 = (Button) findViewById(R.id.btn_zsdzz_km_02);
		btnKm_03 = (Button) findViewById(R.id.btn_zsdzz_km_03);
		btnKm_01.setOnClickListener(this);
		btnKm_02.setOnClickListener(this);
		btnKm_03.setOnClickListener(this);
		// The fetch in execute also stores listKmx and the first subject, and doResult then
		// applies the same list to the views.
		ProgressExecutor<List<Vxskm>> peKemu = new ProgressExecutor<List<Vxskm>>(this) {
			@Override
			public List<Vxskm> execute() throws Exception {
				Log.i("TAG", "ksh="+ksh);
				listKmx = ClientFactory.createService(XscxService.class).getXsKm(ksh);
				if(listKmx!=null && !listKmx.isEmpty()){
					kmMc = listKmx.get(0).getKmmc();
					kmh = listKmx.get(0).getKmh();
				}
				return listKmx;
			}
			
			@Override
			public void doResult(List<Vxskm> listKmx) {
				// The button count follows the subject count: one subject disables buttons two and
				// three, two disables button three.
				switch (listKmx == null ? 0 : listKmx.size()) {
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
				// Reached for zero subjects and for more than three; with more than three only the
				// first three names are shown on buttons.
				default:
					if(listKmx!=null && !listKmx.isEmpty()){
						btnKm_01.setText(listKmx.get(0).getKmmc());
						btnKm_02.setText(listKmx.get(1).getKmmc());
						btnKm_03.setText(listKmx.get(2).getKmmc());
					}
					break;
				}
				if(listKmx!=null && !listKmx.isEmpty()){
					kmMc = listKmx.get(0).getKmmc();
					kmh = listKmx.get(0).getKmh();
				}
				// The first subject starts selected, matching the kmh set just above.
				btnKm_01.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_hover));
				if(listKmx!=null){
					for (Vxskm vx : listKmx) {
						String string = vx.getKmmc();
						// Subjects whose names are one of the three listed here get no dropdown
						// entry; all others do.
						if(!"语文".equals(string)&&!"数学".equals(string)&&!"英语".equals(string)){
							Map<String, Object> map = new HashMap<String, Object>();
							map.put(KEY, string);
							
							kmhDatas.add(map);
						}
					}
				}
				buttonXiala();
				// The adapter and inflater are created only here, so shuaXin, which notifies the
				// adapter, must not run before this point.
				mAdapter = new DataAdapter1();
				mListView1.setAdapter(mAdapter);
				mListView1.setOnItemClickListener(new ItemClickEvent());
				mInflater1 = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				hang = rowdata.size();
				shuaXin();
			}
			
		};
		peKemu.start();
	}

	private void biaoTou() {
		mListView1 = (HVListView) findViewById(android.R.id.list);
		// The list view is given the header layout so it can manage the header together with its
		// rows.
		mListView1.mListHead = (LinearLayout) findViewById(R.id.xsjz_head_cuotiji);
		mListView1.mListHead.setBackgroundResource(R.drawable.ta_bj_icon);
		TextView t11 = (TextView) findViewById(R.id.item1ctj);
		TextView t12 = (TextView) findViewById(R.id.item2ctj);
		TextView t13 = (TextView) findViewById(R.id.item3ctj);
		TextView t14 = (TextView) findViewById(R.id.item4ctj);
		TextView t15 = (TextView) findViewById(R.id.item5ctj);

		// Header widths use the same multiples as the row cells in getView, so columns line up.
		t11.setWidth(w);
		t12.setWidth(w * 6);
		t13.setWidth(w * 3);
		t14.setWidth(w * 3);
		t15.setWidth(w * 3);
	}

	// 在这里做科目的处理
	private void buttonXiala() {
		// 按钮科目
		btXiala = (Button) findViewById(R.id.bt_ctj_xl);
		btXiala.setOnClickListener(new View.OnClickListener() {
			AdapterView.OnItemClickListener kmClickListener = new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					Map<String, Object> map = (Map<String, Object>) parent
							.getItemAtPosition(position);
					// Reads the entry by the literal "key", which is the value of KEY used when
					// the entries were built.
					kmMc = "" + map.get("key");
					// Looks up the subject number by name; if two subjects share a name, the last
					// match wins.
					for (Vxskm km : listKmx) {
						if (kmMc.equals(km.getKmmc())) {
							kmh = km.getKmh();
						}
					}
					shuaXin();
					btXiala.setText(kmMc + "");

					if (menu != null) {
						menu.window.dismiss();
					}
					// A dropdown choice is not one of the three buttons, so all three go back to
					// the plain background.
					btnKm_01.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.button));
					btnKm_02.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.button));
					btnKm_03.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.button));

				}
			};

			@Override
			public void onClick(View v) {
				// With no extra subjects the popup is not built and a toast is shown instead.
				if (kmhDatas.size() != 0) {
					int[] screen_width_height = AppMethod
							.getWidthandHeight(XsjzCtjTjActivity.this);
					int screen_width = screen_width_height[0];
					menu = new PopMenu(v, XsjzCtjTjActivity.this,
							kmhDatas, kmClickListener,
							screen_width);
					menu.changPopState(v);
				} else {
					DialogUtils.showShortToast(XsjzCtjTjActivity.this,
							"没有找到科目信息");
				}
			}
		});
	}

	private void fenbl() {
		// 屏幕分辨率
		dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int W = dm.widthPixels;// 屏幕宽度

		// The screen is split into 16 units: a 720-pixel-wide screen gives w = 45, and columns of
		// 1, 6, 3, 3 and 3 units give 45 + 270 + 135 + 135 + 135 = 720.
		w = W / 16;

	}

	// 通过科目号取得错题集统计
	protected void shuaXin() {

		mAdapter.notifyDataSetChanged();
		// Old rows are dropped before the query, so the table never mixes rows from two subjects.
		rowdata.clear();

		ProgressExecutor<ListWrap<Object[]>> peCuotiji = new ProgressExecutor<ListWrap<Object[]>>(
				this) {

			@Override
			public ListWrap<Object[]> execute() throws Exception {
				// The query is keyed by ksh and the current kmh, with two null arguments, a zero
				// short and the value from ZnpcApplication.getXdh.
				return ClientFactory.createService(XscxService.class).queryZsdtj(ksh, kmh, null, null, (short)0, ZnpcApplication.getXdh(
						XsjzCtjTjActivity.this));
			}

			@Override
			public void doResult(ListWrap<Object[]> lcuoti) {
				Map<String, String> row;
				List<Object[]> cuotiData = lcuoti.getList();
				if (cuotiData != null) {
					// Each result array is read by position: 0 knowledge point, 1 dfl, 2 exam
					// count, 3 wrong-answer count, 4 knowledge point id.
					for (Object[] vxskskm : cuotiData) {
						row = new HashMap<String, String>();
						// String concatenation turns a null element into the text "null" rather
						// than failing.
						row.put("zsd", vxskskm[0] + "");
						row.put("dfl", vxskskm[1] + "");
						row.put("kaoshicishu", vxskskm[2] + "");
						row.put("cuotishu", vxskskm[3] + "");
						row.put("zsdid", vxskskm[4] + "");
						rowdata.add(row);
					}
				} else {
					DialogUtils.showShortToast(XsjzCtjTjActivity.this, "返回空");
				}
				// Counting rows only after the loop makes the adapter report exactly the rows just
				// added.
				hang = rowdata.size();
				mListView1.invalidateViews();;// 刷新
			}
		};
		peCuotiji.start();
	}

	@Override
	public void onClick(View v) {
		if (v.equals(btnKm_01)) {
			btnKm_01.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.button_hover));
			btnKm_02.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.button));
			btnKm_03.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.button));
			if (listKmx != null && listKmx.size() > 0) {
				kmh = listKmx.get(0).getKmh();
				rowdata.clear();
				// hang is replaced by the real row count when the query result arrives in shuaXin.
				hang = 20;
				shuaXin();
			}

		} else if (v.equals(btnKm_02)) {

			btnKm_01.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.button));
			btnKm_02.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.button_hover));
			btnKm_03.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.button));
			if (listKmx != null && listKmx.size() >= 1) {
				kmh = listKmx.get(1).getKmh();
				rowdata.clear();
				hang = 20;
				shuaXin();
			}

		} else if (v.equals(btnKm_03)) {
			// The third button refreshes only when a third subject exists, but its highlight
			// changes either way.
			if (listKmx != null && listKmx.size() > 2) {
				kmh = listKmx.get(2).getKmh();
				rowdata.clear();
				hang = 20;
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

	@Override
	public boolean onCreateOptionsMenu(android.view.Menu menu) {
		super.onCreateOptionsMenu(menu);
		menu.add(Menu.NONE, Menu.FIRST, 1, "修改密码").setIcon(
				R.drawable.icon_setting);

		return true;

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		// Any other item id goes to the default handling.
		case Menu.FIRST:
			Intent mIntent = new Intent(this, UserMsg.class);
			startActivity(mIntent);
			return true;
		}
		return super.onOptionsItemSelected(item);

	}

	// 列表项点击事件
	class ItemClickEvent implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position,
				long arg3) {
			// If the row lookup fails, a toast is shown and the detail screen does not open.
			String cuotimc = null;
			String zsdid = null;
			try {
				cuotimc = rowdata.get(position).get("zsd") + "";
				zsdid = rowdata.get(position).get("zsdid") + "";

			} catch (Exception e) {
				Toast.makeText(getBaseContext(), "返回空", Toast.LENGTH_SHORT)
						.show();
				e.printStackTrace();
				return;
			}

			// The detail screen receives the knowledge point name and id from the tapped row, plus
			// the student id and the value from getXdh.
			Intent intent = new Intent();
			intent.setClass(XsjzCtjTjActivity.this, XsjzCtjTjXqActivity.class);
			intent.putExtra("cuotimc", cuotimc);
			intent.putExtra("zsdid", zsdid);
			intent.putExtra("ksh", ksh);
			intent.putExtra("xdh", ZnpcApplication.getXdh(XsjzCtjTjActivity.this));
			startActivity(intent);
		}

	}

	/**
	 * Caches the five cell views of one row; it is stored as the row view's tag so recycled rows
	 * skip findViewById.
	 */
	class ViewHolderCtj {
		TextView item1ctj;
		TextView item2ctj;
		TextView item3ctj;
		TextView item4ctj;
		TextView item5ctj;
	}

	private class DataAdapter1 extends BaseAdapter {

		@Override
		public int getCount() {
			// Uses hang rather than rowdata.size(), so the count can differ from rowdata until a
			// query result is applied.
			return hang;
		}

		@Override
		public Object getItem(int arg0) {
			// No item object is exposed; the click handler reads rowdata directly by position.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Widths and blank text are set only on newly inflated rows; a recycled row keeps its
			// widths and gets its text overwritten below.
			if (convertView == null) {
				convertView = mInflater1
						.inflate(R.layout.xsjz_cuotiji_item, null);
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
				// 此处是宽度分辨率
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
			// The index column is set whenever rowdata is non-empty, and the data columns are
			// filled only when the position is inside rowdata.
			for (int i = 0; i < rowdata.size(); i++) {
				holder.item1ctj.setText((position + 1) + "");
				if (position == i) {
					Map<String, String> mapdata = rowdata.get(position);
					holder.item2ctj.setText(mapdata.get("zsd") + "");
					holder.item3ctj.setText(mapdata.get("dfl") + "");
					holder.item4ctj.setText(mapdata.get("kaoshicishu") + "");
					holder.item5ctj.setText(mapdata.get("cuotishu") + "");
				}
			}
			// Rows alternate backgrounds: even positions such as 0 and 2 use listview_color_2, odd
			// ones use listview_color_1.
			if (position % 2 != 0) {
				convertView.setBackgroundResource(R.drawable.listview_color_1);
			} else {
				convertView.setBackgroundResource(R.drawable.listview_color_2);
			}
			return convertView;
		}
	}
}
