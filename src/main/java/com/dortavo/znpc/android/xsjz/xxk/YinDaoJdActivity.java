/*
 * Shows a paged, six-column table of one student's tasks for one subject, and opens a task's
 * detail screen when a row is tapped. onCreate reads the student id from shared preferences and
 * sizes the columns from the screen width, then loads the subject list in the background. When the
 * list arrives, it labels up to three subject buttons, fills a popup with other subjects, wires
 * the list, adapter and "more" footer, and makes the first query. Every subject change resets
 * offset, hang and rowdata before calling refresh, which queries by xsh and kmh and appends the
 * rows; the adapter reports hang rows and draws them from rowdata. Tapping a row stores its fields
 * in shared preferences and starts one of two activities depending on its status, first asking the
 * service for a new LXJCJH value when the stored one is short.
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

public class YinDaoJdActivity extends Activity implements View.OnClickListener{
	private DataAdapter1 adapter;
	private LayoutInflater mInflater1;
	/**
	 * Read as a row offset everywhere but never changed from 0 in this class, so list position p
	 * maps to rowdata index p.
	 */
	private int ye=0;
	/**
	 * Number of rows the adapter reports; it is set to 20 on each fresh load, raised by 20 per
	 * "more" tap, and lowered to the held row count when a reply comes back short.
	 */
	private int hang;
	/**
	 * Size of rowdata after the last reply; the footer compares it with hang to see whether the
	 * extra probe row arrived.
	 */
	private int rowSize;
	private HVListView mListView1;
	/**
	 * First row requested by the next query; 0 for a fresh load.
	 */
	private int offset=0;
	// 明细数据对象
	private PagingRowSet lxrwData;
	private PopMenu menu;
	// 结果显示数据
	private List<Map<String,Object>> rowdata=new ArrayList<Map<String,Object>>();//明细数据内容
	DisplayMetrics dm=null;
	/**
	 * One thirteenth of the screen width; the six columns take 1, 4, 1, 3, 3 and 1 of these units.
	 */
	int w;
	private View view;
	private ZnpcApplication app;
	private static final String KEY = "key";
	SharedPreferences mPerferences;
	SharedPreferences.Editor mEditor;
	private String xsh;
	/**
	 * Starts from the application's value and is replaced by the first subject's code once the
	 * subject list loads.
	 */
	private String kmh = ZnpcApplication.getKmh();
	private Button btnKm_01,btnKm_02,btnKm_03,btXiala;
	private List<Tkmbase> listKm;
	private String kmMc;
	/**
	 * Rows for the subject popup, each holding a subject name under KEY.
	 */
	List<Map<String, Object>> kmhDatas = new ArrayList<Map<String, Object>>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xsjz_hv_list_jd);
		app = (ZnpcApplication) this.getApplication();
		mPerferences = getSharedPreferences("znpc_sp", MODE_PRIVATE);
		// Empty when no id is stored; it is the xsh filter of every query and goes into the bean
		// sent when a row is opened.
		xsh = mPerferences.getString("studentId", "");
		// Order matters: fenbl sets w before biaoTou sizes the header, and biaoTou finds
		// mListView1 before huoquKemu wires it.
		fenbl();
		biaoTou();
		huoquKemu();
	}

	// 加载数据
	private void refresh() {
		ProgressExecutor<PagingRowSet> peJd = new ProgressExecutor<PagingRowSet>(
				this) {
			@Override
			public PagingRowSet execute() throws Exception {
				FindSqlParamGener gener = FindSqlParamGener.genAndGener();
				gener.addParam(new FindSqlParam("xsh=?", xsh));
				gener.addParam(new FindSqlParam("kmh=?", kmh));
				// Asks for the rows from offset up to hang + 1; callers set hang to 20 first, so a
				// fresh load requests 21 rows and each "more" the next 20.
				PagingQueryParam queryObject = new PagingQueryParam(
						offset, hang + 1 - offset, gener);
				lxrwData = ClientFactory.createService(Ts_BjtsRwService.class).query(
						queryObject, null);
				return lxrwData;
			}

			@Override
			public void doResult(PagingRowSet lxrwData) {
				BaseRowSet rs = lxrwData.getData();
				// The rows are appended to rowdata (a fresh load clears it first), and a short
				// reply shrinks hang to the rows held.
				while (rs.next()) {
					Map<String, Object> row = new HashMap<String, Object>();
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
				// Example: a fresh load that gets 21 rows leaves rowSize 21 and hang 20, so the
				// footer can load more; a reply of 12 rows sets hang to 12, rowSize then equals
				// hang, and further footer taps do nothing.
				rowSize = rowdata.size();
				if (rowSize < hang) {
					hang = rowSize;
				}
				mListView1.invalidateViews();
			}
		};
		peJd.start();
	}

	@Override
	protected void onResume() {
		// A value of 1 forces a full reload from the first page, and the flag goes back to 0 so
		// later resumes keep the current rows.
		if (app.getNewLxrw() == 1) {
			offset=0;
			hang=20;
			rowdata.clear();
			refresh();
			app.setNewLxrw(0);
		}
		super.onResume();
	}

	// 布局表头
	private void biaoTou() {
		mListView1 = (HVListView) findViewById(android.R.id.list);
		TextView t11 = (TextView) findViewById(R.id.item1jd);
		TextView t12 = (TextView) findViewById(R.id.item2jd);
		TextView t13 = (TextView) findViewById(R.id.item3jd);
		TextView t14 = (TextView) findViewById(R.id.item4jd);
		TextView t15 = (TextView) findViewById(R.id.item5jd);
		TextView t16 = (TextView) findViewById(R.id.item6jd);
		
		// Same unit widths as the row cells in getView, so the header and the columns line up.
		t11.setWidth(w);
		t12.setWidth(w*4);
		t13.setWidth(w);
		t14.setWidth(w*3);
		t15.setWidth(w*3);
		t16.setWidth(w);
		
		mListView1.mListHead = (LinearLayout) findViewById(R.id.xsjz_head_jiandu);
		mListView1.mListHead.setBackgroundResource(R.drawable.ta_bj_icon);
	}
	/**
	 * Called only after the subject list has loaded, because the popup reads kmhDatas and its item
	 * listener reads listKm.
	 */
	private void buttonXiala(){
		btXiala = (Button)findViewById(R.id.btJdXiala);
		btXiala.setOnClickListener(new View.OnClickListener() {
			// 选择弹出框中的科目
			AdapterView.OnItemClickListener kmClickListener=new AdapterView.OnItemClickListener(){
				@Override
				public void onItemClick(AdapterView<?> parent,
						View view, int position, long id) {
					// Entries come from kmhDatas, so KEY holds the subject name.
					Map<String,Object> map=(Map<String, Object>) parent.getItemAtPosition(position);
					kmMc=map.get(KEY)+"";
					// Matches by name; if no subject matches, kmh keeps its old value, and if
					// several match, the last one wins.
					for (Tkmbase km : listKm) {
						if(kmMc.equals(km.getMc())){
							kmh=km.getKmh();
						}
					}
					// Same reset as the subject buttons: restart from offset 0 with 20 rows for
					// the new subject.
					hang = 20;
					rowdata.clear();
					offset = 0;
					refresh();
					btXiala.setText(kmMc + "");
					if(menu!=null){
						menu.window.dismiss();
					}
					// The popup choice is shown on the dropdown button instead, so all three
					// subject buttons go back to the plain background.
					btnKm_01.setBackgroundDrawable(getResources().getDrawable(R.drawable.button));
					btnKm_02.setBackgroundDrawable(getResources().getDrawable(R.drawable.button));
					btnKm_03.setBackgroundDrawable(getResources().getDrawable(R.drawable.button));
				}
			};
			@Override
			public void onClick(View v) {
				// A new PopMenu is built on each tap from the current kmhDatas; with no entries, a
				// toast reports that no subject information was found.
				if(kmhDatas.size()!=0){
					int width= AppMethod.getWidthandHeight(YinDaoJdActivity.this)[0];
					menu=new PopMenu(v,YinDaoJdActivity.this,kmhDatas,kmClickListener,width);
					menu.changPopState(v);
				}else{
					DialogUtils.showShortToast(YinDaoJdActivity.this, "没有找到科目信息");
				}
			}
		});
	}
	// 布局按钮行内容;
	private void huoquKemu() {
		btnKm_01 = (Button) findViewById(R.id.btn_bjts_km_01);
		btnKm_02 = (Button) findViewById(R.id.btn_bjts_km_02);
		btnKm_03 = (Button) findViewById(R.id.btn_bjts_km_03);
		btnKm_01.setOnClickListener(this);
		btnKm_02.setOnClickListener(this);
		btnKm_03.setOnClickListener(this);
		ProgressExecutor<List<Tkmbase>> peKemu = new ProgressExecutor<List<Tkmbase>>(
				this) {
			@Override
			public List<Tkmbase> execute() throws Exception {
				listKm = ZnpcApplication.getCurrentKmList(YinDaoJdActivity.this);
				kmMc=listKm.get(0).getMc();
				kmh = listKm.get(0).getKmh();
				return listKm;
			}

			@Override
			public void doResult(List<Tkmbase> listKmx) {
				// 设置按钮名称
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
				kmMc=listKmx.get(0).getMc();
				kmh = listKmx.get(0).getKmh();
				btnKm_01.setBackgroundDrawable(getResources().getDrawable(R.drawable.language_blue));
				//将除语数英的科目放到弹出框里面
				if(listKm!=null){
					for (Tkmbase km : listKm) {
						String kmmc=km.getMc();
						// Every subject whose name is none of these three goes to the popup,
						// whether or not it also has a button.
						if(!"语文".equals(kmmc)&&!"数学".equals(kmmc)&&!"英语".equals(kmmc)){
							Map<String, Object> map=new HashMap<String, Object>();
							map.put(KEY, km.getMc());
							kmhDatas.add(map);
						}
					}
				}
				// mInflater1 must be set before the adapter draws rows, and the footer is added
				// before setAdapter, which older Android versions require.
				buttonXiala();
				mListView1.setOnItemClickListener(new ItemClickEvent());
				mInflater1 = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				addPageMore();
				adapter = new DataAdapter1();
				mListView1.setAdapter(adapter);
				adapter.notifyDataSetChanged();
				// First query for the default subject, from offset 0.
				hang = 20;
				rowdata.clear();
				offset = 0;
				refresh();
			}
		};
		peKemu.start();
	}

	// 计算分辨率
	private void fenbl() {
		dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Example: a 720-pixel-wide screen gives w = 55 by integer division, so the columns take
		// 55, 220, 55, 165, 165 and 55 pixels.
		w = dm.widthPixels / 13;
	}

	/**
	 * Adds a footer row whose tap asks for the next 20 rows.
	 */
	private void addPageMore() {
		view = LayoutInflater.from(this).inflate(R.layout.list_page_load, null);
		mListView1.addFooterView(view);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// hang < rowSize holds only when the last reply included the extra probe row, so a
				// short final page stops further loads.
				if (hang < rowSize) {
					hang = hang + 20;
					// The list grows to the new hang at once; positions past the end of rowdata
					// draw blank until refresh appends rows.
					adapter.notifyDataSetChanged();
					// Example: hang 20 becomes 40 and offset becomes 21, the rows already held.
					offset = hang - 19;
					refresh();
				}
			}

		});
	}

	@Override
	public void onClick(View v) {
		if (v.equals(btnKm_01)) {
			btnKm_01.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_hover));
			btnKm_02.setBackgroundDrawable(getResources().getDrawable(R.drawable.button));
			btnKm_03.setBackgroundDrawable(getResources().getDrawable(R.drawable.button));
			kmh = listKm.get(0).getKmh();
			rowdata.clear();
			offset=0;
			hang=20;
			refresh();	
		} else if (v.equals(btnKm_02)) {
			btnKm_01.setBackgroundDrawable(getResources().getDrawable(R.drawable.button));
			btnKm_02.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_hover));
			btnKm_03.setBackgroundDrawable(getResources().getDrawable(R.drawable.button));
			kmh = listKm.get(1).getKmh();
			rowdata.clear();
			offset=0;
			hang=20;
			refresh();	
		} else if (v.equals(btnKm_03)) {
			kmh = listKm.get(2).getKmh();
			rowdata.clear();
			offset=0;
			hang=20;
			refresh();
			btnKm_01.setBackgroundDrawable(getResources().getDrawable(R.drawable.button));
			btnKm_02.setBackgroundDrawable(getResources().getDrawable(R.drawable.button));
			btnKm_03.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_hover));
		}
		
	}

	private class DataAdapter1 extends BaseAdapter {

		@Override
		public int getCount() {
			// Can exceed rowdata.size() while a "more" load is pending; getView leaves those
			// positions blank.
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
		public View getView(int position, View convertView, ViewGroup parent) {
			// Row views are recycled through ViewHolderJD tags, so every cell is cleared below
			// before this position's values are set.
			View view = convertView;
			ViewHolderJD holder;
			if (view == null) {
				view = mInflater1.inflate(R.layout.xsjz_yd_jd_item, null);
				holder = new ViewHolderJD();
				holder.item1jd = (TextView) view.findViewById(R.id.item1jd);
				holder.item2jd = (TextView) view.findViewById(R.id.item2jd);
				holder.item3jd = (TextView) view.findViewById(R.id.item3jd);
				holder.item4jd = (TextView) view.findViewById(R.id.item4jd);
				holder.item5jd = (TextView) view.findViewById(R.id.item5jd);
				holder.item6jd = (TextView) view.findViewById(R.id.item6jd);
	
				view.setTag(holder);
			} else {
				holder = (ViewHolderJD) view.getTag();
			}
			// 设置列宽
			holder.item1jd.setWidth(w);
			holder.item1jd.setText("");
			holder.item2jd.setWidth(w*4);
			holder.item2jd.setText("");
			holder.item3jd.setWidth(w);
			holder.item3jd.setText("");
			holder.item4jd.setWidth(w*3);
			holder.item4jd.setText("");
			holder.item5jd.setWidth(w*3);
			holder.item5jd.setText("");
			holder.item6jd.setWidth(w);
			holder.item6jd.setText("");
			// Scans for index ye + position; when that index is past the end of rowdata, no cell
			// is filled and the row stays blank.
			for (int i = ye; i < rowdata.size(); i++) {
				if (ye + position == i) {
					Map<String, Object> row = rowdata.get(i);
					// The serial number is 1-based: index 0 shows 1.
					holder.item1jd.setText(new StringBuilder().append(i + 1).toString());
					holder.item2jd.setText(row.get("BT") + "");
					String ztString = row.get("ZT") + "";
					// ZT "1" shows a not-finished label in red, "2" a finished label in blue, and
					// any other value a cancelled label in the title's colours, which also clears
					// any red or blue left on a recycled view.
					if (ztString.equals("1")) {
						holder.item3jd.setText("未完成");
						holder.item3jd.setTextColor(Color.parseColor("#FF0000"));
					} else if(ztString.equals("2")){
						holder.item3jd.setText("已完成");
						holder.item3jd.setTextColor(Color.parseColor("#0000FF"));
					}else {
						holder.item3jd.setText("已取消");
						holder.item3jd.setTextColor(holder.item2jd.getTextColors());
					}
					
					// Keeps the first 19 characters of BZSJ.
					holder.item4jd.setText(row.get("BZSJ").toString().substring(0, 19));
					String sjwscj = row.get("SJWCSJ") + "";
					// A missing value becomes "null" (4 characters) through the string
					// concatenation, so it and any value under 20 characters show blank; longer
					// values keep their first 19 characters.
					if(sjwscj.length()<20){
						holder.item5jd.setText("");
					}else{
						holder.item5jd.setText(sjwscj.substring(0, 19));
					}
					
					// RWLY 1, 2 and 3 map to parent, student and system labels; any other value
					// shows blank.
					String rwly = row.get("RWLY")+"";
					if(rwly.equals("1")){
						holder.item6jd.setText("家长");
					}else if(rwly.equals("2")){
						holder.item6jd.setText("学生");
					}else if(rwly.equals("3")){
						holder.item6jd.setText("系统");
					}else{
						holder.item6jd.setText("");
					}
				}
			}
			// Odd and even positions get different background drawables, giving alternating row
			// shading.
			if(position % 2 != 0){
				view.setBackgroundResource(R.drawable.listview_color_1);
		    }else{
		    	view.setBackgroundResource(R.drawable.listview_color_2);
		    }
			return view;
		}
	}

	/**
	 * Caches the six cells of a row view so getView skips findViewById on recycled views.
	 */
	class ViewHolderJD {
		
		TextView item1jd;// 序号
		TextView item2jd;// 任务标题
		TextView item3jd;// 状态
		TextView item4jd;// 提出时间
		TextView item5jd;// 完成时间
		TextView item6jd;// 发起人

	}
	// 监听item
	class ItemClickEvent implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position,
				long arg3) {
			// Ignores taps on positions with no row behind them, such as the blank rows the
			// adapter pads.
			if (ye + position >= rowdata.size()) {
				return;
			}
			String Lxjcjh=rowdata.get(ye + position).get("LXJCJH")+"";
			final Ts_BjtsRw bean = new Ts_BjtsRw();
			bean.setId(rowdata.get(ye + position).get("ID")+"");
			bean.setLxjh(rowdata.get(ye + position).get("LXJH")+"");
			bean.setXsh(xsh);
			// A value shorter than 5 characters (including "null") makes the service issue a new
			// one; if the call fails, the task is not opened.
			if(Lxjcjh.length()<5){
				// Captured as final because the callback below runs later and still needs the
				// tapped position.
				final int pos = position;
				new ProgressExecutor<String>(YinDaoJdActivity.this) {
					@Override
					public String execute() throws Exception {
						try {
							return ClientFactory.createService(Ts_BjtsRwService.class).updateRwLxjcjh(bean).getLxjcjh();
						} catch (Exception e) {
							e.printStackTrace();
							return null;
						}
					}

					@Override
					public void doResult(String newLxjcjh) {
						Log.v("yindaoJd", "Lxjcjh2="+newLxjcjh );
						// A null here comes from the catch in execute; the toast asks the user to
						// try again.
						if (newLxjcjh == null) {
							DialogUtils.showShortToast(YinDaoJdActivity.this, "操作失败，请重试");
							return;
						}
						openRw(pos, newLxjcjh);
					}
				}.start();
				return;
			}
			openRw(position, Lxjcjh);
		}

		/**
		 * Stores the row's values, plus the LXJCJH passed in (possibly the new one from the
		 * service), in the same "znpc_sp" preferences that hold the student id; commit writes them
		 * synchronously before the next activity starts.
		 */
		private void openRw(int position, String Lxjcjh) {
			String zt=rowdata.get(ye + position).get("ZT")+"";
			mPerferences = getSharedPreferences("znpc_sp", MODE_PRIVATE);
			mEditor = mPerferences.edit();
			mEditor.putString("yd_jd_lxjcjh", Lxjcjh);
			mEditor.putString("yd_jd_lxjh", rowdata.get(ye + position).get("LXJH")+"");
			mEditor.putString("yd_jd_bt", rowdata.get(ye + position).get("BT")+"");
			mEditor.putString("yd_jd_zt", rowdata.get(ye + position).get("ZT")+"");
			mEditor.putString("yd_jd_id", rowdata.get(ye + position).get("ID")+"");
			mEditor.commit();
			// Status "1" opens YinDaoShowZxlxActivity; any other status opens
			// YinDaoShowWcqkActivity.
			if(zt.equals("1")){
				startActivity(new Intent(YinDaoJdActivity.this,YinDaoShowZxlxActivity.class));
			}else{
				startActivity(new Intent(YinDaoJdActivity.this,YinDaoShowWcqkActivity.class));
			}
			
		}

	}
}
