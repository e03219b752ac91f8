/*
 * Shows a student's task records for one subject in a paged table and opens a tapped task in one
 * of two follow-up screens. onCreate sizes the header columns from the screen width, then loads
 * the subject list in the background. Only when that list arrives are the subject buttons,
 * drop-down, footer and adapter wired up and the first page fetched. Every subject change clears
 * rowdata, resets offset and hang, and calls refresh, which appends the fetched rows and decides
 * whether the footer offers more. hang, offset, rowSize and rowdata are shared by refresh, the
 * footer listener and the adapter, so paging relies on them being changed together.
 */
package com.dortavo.znpc.android.xsjz.xxk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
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

import com.dortavo.znpc.android.R;
import com.dortavo.znpc.android.application.ZnpcApplication;
import com.dortavo.znpc.android.js.PopMenu;
import com.dortavo.znpc.android.utils.AppMethod;
import com.dortavo.znpc.android.view.HVListView;
import com.dortavo.zntk.jbzl.shared.model.Tkmbase;
import com.dortavo.znts.tsxl.client.service.Ts_BjtsRwService;
import com.dortavo.znts.tsxl.shared.model.Ts_BjtsRw;

import eb.android.DialogUtils;
import eb.android.ProgressExecutor;
import eb.client.ClientFactory;
import eb.dao.BaseRowSet;
import eb.dao.FindSqlParam;
import eb.dao.FindSqlParamGener;
import eb.dao.paging.PagingQueryParam;
import eb.dao.paging.PagingRowSet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BujiuWdRwActivity extends Activity implements View.OnClickListener {
	//声明
	private int w;  //列宽单位
	/**
	 * Index of the first row the next refresh requests; 0 after every reset and hang - 19 after a
	 * footer click.
	 */
	private int offset = 0; //偏移
	private Button btXiala;//下拉按钮
	private List<Tkmbase> listKmx;//科目
	private String kmMc, kmh;
	private PagingRowSet lxrwData;
	private DataAdapter1 adapter;
	/**
	 * Rows fetched so far, in order, as column-name to string maps; refresh only appends, so every
	 * caller that starts a new list clears it first. Adapter and click positions index straight
	 * into it.
	 */
	private List<Map<String,Object>> rowdata = new ArrayList<Map<String,Object>>();
	/**
	 * Upper bound on rows shown, since getCount is min(hang, rowdata.size()); set to 20 on each
	 * reset, grown by 20 per footer click, and lowered to the held count when a reply shows no
	 * more rows exist.
	 */
	private int hang; //行数
	/**
	 * Size of rowdata after the last reply; the footer loads more only while hang is below it.
	 */
	private int rowSize;
	private View view;
	private TextView textMore;
	private final static String KEY = "key";
	SharedPreferences mPerferences;
	SharedPreferences.Editor mEditor;
	private PopMenu menu;
	/**
	 * Drop-down entries, each a map from KEY to a subject name, filled once when the subject list
	 * arrives.
	 */
	List<Map<String, Object>> kmhDatas = new ArrayList<Map<String, Object>>();
	private LayoutInflater mInflater1;
	private HVListView mListView1;
	// 科目按钮
	private Button btnKm_01, btnKm_02, btnKm_03;
	private DisplayMetrics dm;
	private ZnpcApplication app;
	/**
	 * Student id from preferences, empty when none is stored, sent as the xsh filter of every
	 * query.
	 */
	private String xsh;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xsjz_hv_list_jd);

		app = (ZnpcApplication)getApplication();
		mPerferences = getSharedPreferences("znpc_sp", MODE_PRIVATE);
		xsh = mPerferences.getString("studentId", "");
		//分辨率
		fenbl();
		//表头
		biaoTou();
		//获取科目
		huoquKemu();
	}

	@Override
	protected void onResume() {
		// When the application-wide flag is 1 the list is rebuilt from the first row, keeping the
		// current hang, and the flag is cleared so the reload happens once.
		if(app.getNewLxrw() == 1) {
			rowdata.clear();
			offset = 0;
			refresh();
			app.setNewLxrw(0);
		}
		super.onResume();
	}

	//刷新获取内容
	private void refresh(){
		// Both the query and the row handling read the current kmh, xsh, offset and hang, so
		// callers set those before calling refresh.
		ProgressExecutor<PagingRowSet> peJd = new ProgressExecutor<PagingRowSet>(this){
			@Override
			public PagingRowSet execute() throws Exception {
				FindSqlParamGener gener = FindSqlParamGener.genAndGener();
				gener.addParam(new FindSqlParam("xsh=?",xsh));
				gener.addParam(new FindSqlParam("kmh=?", kmh));
				// Asks for hang+1-offset rows, one past the visible limit: a fresh list with
				// offset 0 and hang 20 asks for 21; after one footer click offset 21 and hang 40
				// ask for 20 more, giving 41 held. The spare row is how doResult tells that more
				// rows exist.
				PagingQueryParam queryObject = new PagingQueryParam(offset,hang+1-offset,gener);
				lxrwData = ClientFactory.createService(Ts_BjtsRwService.class).query(queryObject, null);
				return lxrwData;
			}

			@Override
			public void doResult(PagingRowSet lxrwData) {
				BaseRowSet rs = lxrwData.getData();
				while(rs.next()){
					Map<String,Object> row = new HashMap<String,Object>();
					row.put("BT", rs.getString("BT"));
					row.put("ZT", rs.getString("ZT"));
					row.put("SJWCSJ", rs.getString("SJWCSJ"));
					row.put("BZSJ", rs.getString("BZSJ"));
					row.put("ID", rs.getString("ID"));
					row.put("LXJH", rs.getString("LXJH"));
					row.put("LXJCJH", rs.getString("LXJCJH"));
					row.put("RWLY", rs.getString("RWLY"));
					rowdata.add(row);
				}
				rowSize = rowdata.size();
				// A reply of no more than hang rows shrinks hang to the rows actually held and
				// blanks the footer, because no further rows exist.
				if(rowSize<=hang){
					hang = rowSize;
					textMore.setText("");
					Log.v("logcat", "hang="+rowSize);
				}else{
					textMore.setText("加载更多的数据...");
				}
				// Redraws visible rows; the adapter reads rowdata directly, so no new adapter is
				// needed.
				mListView1.invalidateViews();
			};
		};peJd.start();
	}
	/**
	 * Header widths use the same 1,4,1,3,3,1 split of w as the adapter's cells, 13 units in all,
	 * so header and rows line up.
	 */
	private void biaoTou(){
		mListView1 = (HVListView) findViewById(android.R.id.list);
		TextView t11 = (TextView)findViewById(R.id.item1jd);
		TextView t12 = (TextView)findViewById(R.id.item2jd);
		TextView t13 = (TextView)findViewById(R.id.item3jd);
		TextView t14 = (TextView)findViewById(R.id.item4jd);
		TextView t15 = (TextView)findViewById(R.id.item5jd);
		TextView t16 = (TextView)findViewById(R.id.item6jd);
		t11.setWidth(w);
		t12.setWidth(w*4);
		t13.setWidth(w);
		t14.setWidth(w*3);
		t15.setWidth(w*3);
		t16.setWidth(w);
		
		mListView1.mListHead = (LinearLayout)findViewById(R.id.xsjz_head_jiandu);
		mListView1.mListHead.setBackgroundResource(R.drawable.ta_bj_icon);
	}
	private void buttonXiala(){
		btXiala = (Button)findViewById(R.id.btJdXiala);
		btXiala.setOnClickListener(new View.OnClickListener() {

			// Created once with the button listener and passed to every PopMenu built in onClick.
			AdapterView.OnItemClickListener kmClickListener = new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {

					Map<String, Object> map = (Map<String, Object>) parent
							.getItemAtPosition(position);
					kmMc = "" + map.get(KEY);
					// Finds the subject code by display name; if several subjects share the name
					// the last one wins, and if none matches kmh keeps its previous value.
					for(Tkmbase km: listKmx){
						if(kmMc.equals(km.getMc())){
							kmh = km.getKmh();
						}
					}
					// 更改数据，必须将rowdata里的数据清空，否则数据会累加，并且将offset重置为0
					rowdata.clear();
					offset = 0;
					hang = 20;
					refresh();

					if (menu != null) {
						menu.window.dismiss();
						btXiala.setText(kmMc);
					}
					//将科目按钮背景改为默认背景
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
				// A new PopMenu sized to the screen width is built on each click; with no eligible
				// subjects a message is shown instead.
				if(kmhDatas.size() != 0){
					int width= AppMethod.getWidthandHeight(BujiuWdRwActivity.this)[0];
					menu = new PopMenu(v, getBaseContext(), kmhDatas, kmClickListener,width);
					menu.changPopState(v);
					
				}else{
					DialogUtils.showMessageDialog(BujiuWdRwActivity.this, "没有找到科目信息");
				}
			}
		});
	}
	private void huoquKemu(){
		btnKm_01 = (Button) findViewById(R.id.btn_bjts_km_01);
		btnKm_02 = (Button) findViewById(R.id.btn_bjts_km_02);
		btnKm_03 = (Button) findViewById(R.id.btn_bjts_km_03);
		// The buttons respond at once, but onClick ignores them until listKmx has loaded.
		btnKm_01.setOnClickListener(this);
		btnKm_02.setOnClickListener(this);
		btnKm_03.setOnClickListener(this);

		ProgressExecutor<List<Tkmbase>> peKemu = new ProgressExecutor<List<Tkmbase>>(this) {

			@Override
			public List<Tkmbase> execute() throws Exception {
				listKmx = ZnpcApplication.getCurrentKmList(BujiuWdRwActivity.this);
				return listKmx;
			}

			@Override
			public void doResult(List<Tkmbase> listKmx) {
				if(listKmx == null||listKmx.isEmpty()){
					DialogUtils.showShortToast(BujiuWdRwActivity.this, "没有数据");
				} else {
					// Labels one button per subject up to three and disables the unused ones; with
					// more than three, the extra subjects are reachable only through the
					// drop-down.
					switch (listKmx.size()) {
					case 1:
						btnKm_01.setText(listKmx.get(0).getMc());
						btnKm_02.setEnabled(false);
						btnKm_03.setEnabled(false);
						break;
					case 2:
						btnKm_01.setText(listKmx.get(0).getMc());
						btnKm_02.setText(listKmx.get(1).getMc());
						btnKm_03.setEnabled(false);
						break;
					case 3:
						btnKm_01.setText(listKmx.get(0).getMc());
						btnKm_02.setText(listKmx.get(1).getMc());
						btnKm_03.setText(listKmx.get(2).getMc());
						break;
					default:
						btnKm_01.setText(listKmx.get(0).getMc());
						btnKm_02.setText(listKmx.get(1).getMc());
						btnKm_03.setText(listKmx.get(2).getMc());
						break;
					}
					//设置第一科目默认选中
					kmMc = listKmx.get(0).getMc();
					kmh = listKmx.get(0).getKmh();
					btnKm_01.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.button_hover));
					
					if(listKmx!=null){
						for(Tkmbase _km : listKmx){
							String kmmc = _km.getMc();
							// The drop-down holds every subject except the three names checked
							// here, including subjects already on a button.
							if(!"语文".equals(kmmc)&&!"数学".equals(kmmc)&&!"英语".equals(kmmc)){
								Map<String, Object> map = new HashMap<String, Object>();
								map.put(KEY, kmmc);
								kmhDatas.add(map);
							}
						}
					}
					// Listeners, footer and adapter are set up only after subjects load, because
					// refresh's result step writes to textMore and redraws the list. The footer is
					// added before setAdapter, which older Android releases require.
					buttonXiala();
					mListView1.setOnItemClickListener(new ItemClickEvent());
					mInflater1 = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					addPageMore();
					adapter = new DataAdapter1();
					mListView1.setAdapter(adapter);
					// 初始化adapter，让listview能显示内容
					adapter.notifyDataSetChanged();
					// First page: up to 20 visible rows, with offset still 0 from its declaration
					// or the last reset.
					hang = 20;
					rowdata.clear();
					refresh();
				}
			}
		};peKemu.start();
	}

	private void fenbl(){
		//分辨率
		dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// One thirteenth of the screen width, matching the 13 units the six columns take; integer
		// division, so a 1080-pixel screen gives w = 83.
		w = dm.widthPixels/13;
	}

	private void addPageMore() {
		view = LayoutInflater.from(this).inflate(R.layout.list_page_load, null);
		textMore = (TextView) view.findViewById(R.id.more_id);
		mListView1.addFooterView(view);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Example: after the first page hang is 20 and rowSize 21, so a click sets hang to
				// 40, shows the spare 21st row at once through notifyDataSetChanged, and fetches
				// from offset 21. Once a reply lowers hang to rowSize the test fails and clicks do
				// nothing.
				if (hang < rowSize) {
					hang = hang + 20;
					adapter.notifyDataSetChanged();
					offset = hang - 19;
					refresh();
				}
			}
		});
	}

	@Override
	public void onClick(View v) {

		// Subject buttons do nothing until the subject list has loaded.
		if (listKmx == null || listKmx.isEmpty()) {
			return;
		}
		if (v.equals(btnKm_01)) {
			btnKm_01.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.button_hover));
			btnKm_02.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.button));
			btnKm_03.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.button));
			// Each button maps to the subject at the same index in listKmx and restarts paging
			// with the first 20 rows.
			kmh = listKmx.get(0).getKmh();
			rowdata.clear();
			offset = 0;
			hang = 20;
			refresh();

		} else if (v.equals(btnKm_02)) {

			btnKm_01.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.button));
			btnKm_02.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.button_hover));
			btnKm_03.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.button));
			kmh = listKmx.get(1).getKmh();
			rowdata.clear();
			offset = 0;
			hang = 20;
			refresh();

		} else if (v.equals(btnKm_03)) {
			// Same reset as the other two buttons; only the background swap comes after refresh
			// here.
			kmh = listKmx.get(2).getKmh();
			rowdata.clear();
			offset = 0;
			hang = 20;
			refresh();

			btnKm_01.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.button));
			btnKm_02.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.button));
			btnKm_03.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.button_hover));
		}

	}

	/**
	 * Opens the tapped task: makes sure it has an LXJCJH value, stores the row's fields in
	 * preferences, then picks the next screen by status.
	 */
	class ItemClickEvent implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position,
				long arg3) {
			// position indexes rowdata directly, in the same order the adapter shows.
			Map<String, Object> row = rowdata.get(position) ;
			String lxjcjh = ""+row.get("LXJCJH");
			Log.i("TAG", "Lxjcjh="+lxjcjh);
			Ts_BjtsRw bean = new Ts_BjtsRw();
			bean.setId(""+row.get("ID"));
			bean.setLxjh(""+row.get("LXJH"));
			bean.setXsh(xsh);
			// A null value concatenates to "null", which is 4 characters, so a missing LXJCJH also
			// triggers the service call. The returned value is then cached in the row; if the call
			// fails, the task is not opened.
			if(lxjcjh.length()<5){
				try {
					bean  = ClientFactory.createService(Ts_BjtsRwService.class).updateRwLxjcjh(bean);
					lxjcjh = bean.getLxjcjh();
					row.put("LXJCJH", lxjcjh);
				} catch (Exception e) {
					e.printStackTrace();
					DialogUtils.showShortToast(BujiuWdRwActivity.this, "操作失败，请重试");
					return;
				}
			}
			String zt=""+rowdata.get(position).get("ZT");
			mPerferences = getSharedPreferences("znpc_sp", MODE_PRIVATE);
			mEditor = mPerferences.edit();
			// Written with commit, which finishes before startActivity runs, so the values are
			// stored when the next screen starts.
			mEditor.putString("yd_jd_lxjcjh", lxjcjh);
			mEditor.putString("yd_jd_lxjh", ""+rowdata.get(position).get("LXJH"));
			mEditor.putString("yd_jd_bt", ""+rowdata.get(position).get("BT"));
			mEditor.putString("yd_jd_zt", ""+rowdata.get(position).get("ZT"));
			mEditor.putString("yd_jd_id", ""+rowdata.get(position).get("ID"));
			mEditor.commit();
			// Status 1, shown as unfinished in the list, opens YinDaoShowZxlxActivity; any other
			// status opens YinDaoShowWcqkActivity.
			if(zt.equals("1")){
				startActivity(new Intent(BujiuWdRwActivity.this, YinDaoShowZxlxActivity.class));
			}else{
				startActivity(new Intent(BujiuWdRwActivity.this, YinDaoShowWcqkActivity.class));
			}
		}
	}

	/**
	 * Holds the six cell views of a recycled row so getView skips repeated findViewById calls.
	 */
	class ViewHolderJD {
		TextView item1jd;
		TextView item2jd;
		TextView item3jd;
		TextView item4jd;
		TextView item5jd;
		TextView item6jd;
	}
	/**
	 * getItem and getItemId return fixed values because rows are read from rowdata by position
	 * instead.
	 */
	class DataAdapter1 extends BaseAdapter{
		@Override
		public Object getItem(int position) {
			return null;
		}
		@Override
		public long getItemId(int position) {
			return 0;
		}
		@Override
		public int getCount() {
			// Hides the spare row fetched beyond hang: with 21 rows held and hang 20, 20 are
			// shown.
			return Math.min(hang, rowdata.size());
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolderJD holder;
			if (convertView == null) {			
				convertView = mInflater1.inflate(R.layout.xsjz_yd_jd_item, null);
				holder = new ViewHolderJD();
				holder.item1jd = (TextView)convertView.findViewById(R.id.item1jd);
				holder.item2jd = (TextView)convertView.findViewById(R.id.item2jd);
				holder.item3jd = (TextView)convertView.findViewById(R.id.item3jd);
				holder.item4jd = (TextView)convertView.findViewById(R.id.item4jd);
				holder.item5jd = (TextView)convertView.findViewById(R.id.item5jd);
				holder.item6jd = (TextView)convertView.findViewById(R.id.item6jd);
				convertView.setTag(holder);
			}else {
				holder = (ViewHolderJD) convertView.getTag();
			}
			// Widths and texts are reset on every call because a recycled view keeps whatever its
			// previous row set.
			holder.item1jd.setWidth(w) ;
			holder.item1jd.setText("");
			holder.item2jd.setWidth(w*4) ;
			holder.item2jd.setText("");
			holder.item3jd.setWidth(w) ;
			holder.item3jd.setText("");
			holder.item4jd.setWidth(w*3) ;
			holder.item4jd.setText("");
			holder.item5jd.setWidth(w*3);
			holder.item5jd.setText("");
			holder.item6jd.setWidth(w);
			holder.item6jd.setText("");

			// Only the row equal to position fills the cells; any other position leaves them
			// blank.
			for (int i = 0; i < rowdata.size(); i++) {
				if (position == i) {
					Map<String, Object> row = rowdata.get(i) ;

					// Column one is a 1-based row number, not the record id.
					holder.item1jd.setText(""+(i+1));
					holder.item2jd.setText(""+row.get("BT"));
					String ztString = ""+row.get("ZT");
					// Status 1 is red, 2 is blue, and anything else, including a missing value,
					// takes the title column's colours.
					if(ztString.equals("1")){
						holder.item3jd.setText("未完成");
						holder.item3jd.setTextColor(Color.parseColor("#FF0000"));
					}else if(ztString.equals("2")){
						holder.item3jd.setText("已完成");
						holder.item3jd.setTextColor(Color.parseColor("#0000FF"));
					}else{
						holder.item3jd.setText("已取消");
						holder.item3jd.setTextColor(holder.item2jd.getTextColors());
					}
					// Keeps the first 19 characters, so a null BZSJ or one shorter than 19
					// characters throws here.
					holder.item4jd.setText(row.get("BZSJ").toString().substring(0, 19));
					String sjwscj = ""+row.get("SJWCSJ");
					// Values under 20 characters, including "null" from a missing value, show
					// blank; longer ones are cut to 19.
					if(sjwscj.length()<20){
						holder.item5jd.setText("");
					}else{
						holder.item5jd.setText(sjwscj.substring(0, 19));
					}
					// RWLY must parse as an integer; the two constants and 3 map to source labels,
					// anything else shows blank.
					int rwly = Integer.parseInt(row.get("RWLY").toString());
					if(Ts_BjtsRw.RWLY_PARENT==rwly){
						holder.item6jd.setText("家长");
					}else if(Ts_BjtsRw.RWLY_STUDENT==rwly){
						holder.item6jd.setText("学生");
					}else if(3==rwly){
						holder.item6jd.setText("系统");
					}else{
						holder.item6jd.setText("");
					}
				}
			}
			// Odd and even positions get alternating backgrounds, set on each call since views are
			// recycled.
			if(position%2 !=0){
				convertView.setBackgroundResource(R.drawable.listview_color_1);
			}else{
				convertView.setBackgroundResource(R.drawable.listview_color_2);
			}
			return convertView;
		}
	}
}
