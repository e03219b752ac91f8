/*
 * Screen that lists a student's records from queryYctXq, filtered by one Txdcode and one Tkmbase.
 * onCreate runs initData, initView and initViewData in that order. initData reads the stored
 * default codes, and getXdPop uses them to pick xdCode. Only then does getKmPop load the Tkmbase
 * list and pick kmbase, and it starts the first QueryYctXq. Both popup listeners overwrite the
 * shared xdCode or kmbase fields and start a new QueryYctXq. Tapping a row opens Ytjxx with the
 * last fetched list and the row position.
 */
package com.dortavo.znpc.android.xs.zuoye;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.dortavo.znfx.xscx.shared.model.Txdcode;
import com.dortavo.znpc.android.R;
import com.dortavo.znpc.android.application.ZnpcApplication;
import com.dortavo.znpc.android.cache.XdcodeCache;
import com.dortavo.znpc.android.js.PopMenu;
import com.dortavo.znpc.android.main.LoginUser;
import com.dortavo.znpc.android.utils.AppMethod;
import com.dortavo.zntk.jbzl.shared.model.Tkmbase;
import com.dortavo.znzy.zygl.client.service.Zy_ZyglService;
import com.dortavo.znzy.zygl.shared.model.Zy_Xszymx;

import eb.android.DialogUtils;
import eb.android.ProgressExecutor;
import eb.client.ClientFactory;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Coutiji extends Activity {
	private SharedPreferences spZysz;
	private PopMenu menu;

	private Button btnKm;
	private Button btnXd;

	/**
	 * Null until getKmPop's result picks a subject; ListClickListenerXd checks it before querying.
	 */
	private Tkmbase kmbase;

	/**
	 * Read by QueryYctXq at execute time, so a popup choice made before start is what gets
	 * queried.
	 */
	private Txdcode xdCode;

	/**
	 * Empty string when the preference was never stored, which routes getXdPop and doResult to
	 * their fallbacks.
	 */
	private String mrXdh;
	private String mrKmh;

	private ListView lvYtj;

	/**
	 * Replaced only by a non-empty query result; it is sent whole to Ytjxx so that screen can find
	 * the tapped row by position.
	 */
	private List<Zy_Xszymx> zymxsList;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xs_zuoye_youtiji_main);
		// initData must run before initViewData because getXdPop reads mrXdh, and initView must
		// too because the buttons and list are used there.
		initData();
		initView();
		initViewData();
	}

	private void initData() {
		spZysz = getSharedPreferences("znpc_sp", MODE_PRIVATE);
		mrXdh = spZysz.getString("defaultXdh", "");
		mrKmh = spZysz.getString("defaultKmh", "");
	}	

	private void initView() {
		btnKm = (Button) findViewById(R.id.btn_xs_zuoye_youtiji_km);
		btnXd = (Button) findViewById(R.id.btn_xs_zuoye_youtiji_xd);
		lvYtj = (ListView) findViewById(R.id.lv_xs_zuoye_youtiji);
	}
	private void initViewData() {
		getXdPop();
		lvYtj.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent  = new Intent(Coutiji.this,Ytjxx.class);
				intent.putExtra("position", position);
				intent.putExtra("type", 0);
				// Type 0 is sent along with the whole list and the tapped position.
				intent.putExtra("zymxsList", (Serializable) zymxsList);
				startActivity(intent);
			}
		});
	}
	private void getXdPop() {
		List<Txdcode> listXd = XdcodeCache.cache.sequenceValues();
		
		// A stored default is matched against the string form of each getXdh(), so a stored "3"
		// matches xdh 3. There is no break, so the last match wins. If nothing matches, xdCode
		// stays null and the toast below is shown.
		if(mrXdh != null&&!"".equals(mrXdh)){
			for(Txdcode txdcode : listXd){
				if(mrXdh.equals(txdcode.getXdh()+"")){
					xdCode = txdcode;
				}
			}
		}else{
			// Without a stored default, the cache's current Txdcode is used.
			xdCode = XdcodeCache.cache.getCurrentXd();
		}
		
		if (xdCode != null) {
			btnXd.setText(xdCode.getMc());
			btnXd.setOnClickListener(new XdClick(listXd));
			// Subjects load only after xdCode is known, so every later query path can rely on a
			// non-null xdCode.
			getKmPop();
		} else {
			DialogUtils.showShortToast(this, "无法获取学段信息!");
		}
	}
	private void getKmPop() {
		ProgressExecutor<List<Tkmbase>> getKm = new ProgressExecutor<List<Tkmbase>>(this) {

			@Override
			public List<Tkmbase> execute() throws Exception {
				// execute returns the subject list that doResult then receives as listKm.
				return ZnpcApplication.getCurrentKmList(getBaseContext());
			}

			@Override
			public void doResult(final List<Tkmbase> listKm) {
				if (listKm != null && !listKm.isEmpty()) {
					if(mrKmh != null &&!"".equals(mrKmh)){
						// Each non-matching item resets kmbase to the first entry, and a match
						// breaks out. For [A, B, C] with default B, A sets kmbase to A, then B
						// sets it to B and stops. With an unknown default the result is A.
						for(Tkmbase kmItem: listKm){
							if(mrKmh.equals(kmItem.getKmh())){
								kmbase = kmItem;
								break;
							}else{
								kmbase = listKm.get(0);
							}
						}
					}else{
						kmbase = listKm.get(0);
					}
					btnKm.setText(kmbase.getMc());
					// First query, started once both xdCode and kmbase are set.
					new QueryYctXq().start();
					btnKm.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// A new popup is built on every click and kept in menu so
							// ListClickListenerKm can dismiss it.
							menu = new PopMenu(v, Coutiji.this, CreateDataKm(listKm), new ListClickListenerKm(listKm), AppMethod.getWidthandHeight(Coutiji.this)[0]);
							menu.changPopState(v);	
						}
						
					});
					
				} else {
					DialogUtils.showShortToast(Coutiji.this, "无法获取到科目资料");
				}
			}
		};
		getKm.start();
	}
	/**
	 * Each popup row carries only the subject name under "key", so the click listeners map a
	 * choice back to a Tkmbase by name.
	 */
	private List<Map<String, Object>> CreateDataKm(List<Tkmbase> _listKm) {
		List<Map<String, Object>> itemsKm = new ArrayList<Map<String, Object>>();
		for (Tkmbase km : _listKm) {
			Map<String, Object> mapKm = new HashMap<String, Object>();
			mapKm.put("key", km.getMc());
			itemsKm.add(mapKm);
		}
		return itemsKm;

	}
	class XdClick implements View.OnClickListener {
		private List<Txdcode> listXd;

		public XdClick(List<Txdcode> _listXd) {
			listXd = _listXd;
		}

		@Override
		public void onClick(View v) {
			// Rows come from getXdhList rather than listXd, and ListClickListenerXd matches the
			// picked "key" back against listXd by name.
			ArrayList<Map<String, Object>> xdlist = ZnpcApplication.getXdhList(Coutiji.this);
			menu = new PopMenu(v, Coutiji.this, xdlist, new ListClickListenerXd(listXd), AppMethod.getWidthandHeight(Coutiji.this)[0]);
			menu.changPopState(v);
		}

	}

	// 学段的弹出框
	class ListClickListenerXd implements AdapterView.OnItemClickListener {
		private List<Txdcode> listXd;

		public ListClickListenerXd(List<Txdcode> _listXd) {
			listXd = _listXd;
		}

		@Override
		public void onItemClick(AdapterView<?> adp, View v, int po, long id) {
			if(menu.window != null){
				menu.window.dismiss();
			}
			@SuppressWarnings("unchecked")
			Map<String, Object> map = (Map<String, Object>) adp.getItemAtPosition(po);
			btnXd.setText("" + map.get("key"));
			// Matched by name with no break, so on duplicate names the last one wins. If no name
			// matches, xdCode keeps its earlier value.
			for (Txdcode xd : listXd) {
				if (xd.getMc().equals(map.get("key").toString())) {
					xdCode = xd;
				}
			}
			// kmbase can still be null if the subject list has not arrived or was empty.
			if (kmbase != null) {
				new QueryYctXq().start();
			}
		}
	}
	// 科目菜单弹出框
	class ListClickListenerKm implements AdapterView.OnItemClickListener {
		private List<Tkmbase> listKm;

		public ListClickListenerKm(List<Tkmbase> _listKm) {
			listKm = _listKm;
		}

		@Override
		public void onItemClick(AdapterView<?> adp, View v, int po, long id) {
			if(menu.window != null){
				menu.window.dismiss();
			}
			@SuppressWarnings("unchecked")
			Map<String, Object> map = (Map<String, Object>) adp.getItemAtPosition(po);
			btnKm.setText("" + map.get("key"));
			for (Tkmbase km : listKm) {
				if (km.getMc().equals(map.get("key").toString())) {
					kmbase = km;
				}
			}
			// xdCode is non-null here because the subject button listener is attached only after
			// getXdPop found one.
			new QueryYctXq().start();
		}
	}

	class QueryYctXq extends ProgressExecutor<List<Zy_Xszymx>> {

		public QueryYctXq() {
			super(Coutiji.this);
		}

		@Override
		public List<Zy_Xszymx> execute() throws Exception {
			// Uses xdCode, kmbase and the logged-in student's id as they are when execute runs.
			return ClientFactory.createService(Zy_ZyglService.class).queryYctXq(xdCode.getXdh(), kmbase.getKmh(), LoginUser.getStudent().getId(),(short)2);
		}

		@Override
		public void doResult(List<Zy_Xszymx> zymxs) {
			if(zymxs != null && !zymxs.isEmpty()){
				zymxsList= zymxs;
				YtjAdapter adapter = new YtjAdapter(zymxs);
				lvYtj.setAdapter(adapter);
				
			}else{
				// A null list becomes an empty adapter, which clears rows left from the previous
				// selection.
				YtjAdapter adapter = new YtjAdapter(null);
				lvYtj.setAdapter(adapter);
				DialogUtils.showShortToast(Coutiji.this, "没有找到错题集信息！");
			}
		}
		
	}
	class YtjAdapter extends BaseAdapter{
		private List<Zy_Xszymx> zymxsData;

		private LayoutInflater inflater;
		/**
		 * Null input is replaced by an empty list, so getCount returns 0 instead of failing.
		 */
		public YtjAdapter(List<Zy_Xszymx> _zymxs){
			if(_zymxs != null){
				zymxsData = _zymxs;
			}else{
				zymxsData = new ArrayList<Zy_Xszymx>();
			}
			inflater = LayoutInflater.from(Coutiji.this);
		}
		@Override
		public int getCount() {
			return zymxsData.size();
		}

		@Override
		public Object getItem(int position) {
			return zymxsData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final ViewHolder holder ;
			// Recycles row views: inflate once, cache the TextViews in a ViewHolder via the tag,
			// and reuse them through getTag.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.xs_zuoye_youtiji_item, null);
				holder = new ViewHolder();
				holder.edTth = (TextView) convertView.findViewById(R.id.ed_xs_zy_ytj_item_tth);// 套题号
				holder.edXh = (TextView) convertView.findViewById(R.id.ed_xs_zy_ytj_item_xh);
				holder.edCj = (TextView) convertView.findViewById(R.id.ed_xs_zy_ytj_item_cj);// 得分
				holder.edBjf = (TextView) convertView.findViewById(R.id.ed_xs_zy_ytj_item_bjf);// 班均分
	
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			Zy_Xszymx zymx = zymxsData.get(position);
			// 套题号
			holder.edTth.setText(zymx.getTth()+"");
			holder.edXh.setText(zymx.getXh()+"");
			// 得分
			holder.edCj.setText(zymx.getCj()+"");
			// 班均分，保留两位小数
			if(zymx.getBjf()!= null){
				// Rounds to two decimals: 78.456 becomes 7845.6, Math.round gives 7846, and
				// dividing by 100 gives 78.46.
				Double dou = Double.parseDouble(zymx.getBjf()+"");
				dou = (double) Math.round(dou*100)/100;

				holder.edBjf.setText(dou+"");
			}else{
				holder.edBjf.setText("0.0");
			}
			// Odd positions use listview_color_1 and even positions use listview_color_2, so
			// backgrounds alternate.
			if(position%2!=0){
				convertView.setBackgroundResource(R.drawable.listview_color_1);
			}else{
				convertView.setBackgroundResource(R.drawable.listview_color_2);
			}
			return convertView;
		}
		
		 class ViewHolder {
			TextView edTth;// 套题号
			TextView edXh;
			TextView edCj;// 得分
			TextView edBjf;// 班均分
	
		}
	}
}
