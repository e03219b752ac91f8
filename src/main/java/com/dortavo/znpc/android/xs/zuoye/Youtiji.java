/*
 * Shows a student's 优题集 rows for one chosen 学段 and 科目, and opens Ytjxx on a tapped row. onCreate
 * loads the saved default codes. getXdPop then picks the 学段 and calls getKmPop, which loads
 * subjects asynchronously, picks km in its result and starts QueryYctXq. The 学段 and 科目 buttons
 * open PopMenus whose item listeners replace xdCode or km and start the query again. The activity
 * and its inner classes share xdCode, km, zymxsList and menu, and QueryYctXq may only run once
 * both xdCode and km are non-null.
 */
package com.dortavo.znpc.android.xs.zuoye;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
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

public class Youtiji extends Activity {

	private Button btnKm,btnXd;
	private ListView lvYtj;
	/**
	 * Shared by both buttons: each click replaces it with a new PopMenu, and the item listeners
	 * dismiss its window through it.
	 */
	private PopMenu menu;
	private Dialog dlg;
	/**
	 * Set only when a query returns rows; it is the list Ytjxx pages through, so it is handed over
	 * whole on a row tap.
	 */
	private List<Zy_Xszymx> zymxsList;
	private SharedPreferences spZysz;
	/**
	 * Default codes read from the "znpc_sp" preferences; an empty string means no default was
	 * saved.
	 */
	private String mrKmh,mrXdh;
	/**
	 * Current selections; QueryYctXq dereferences both, so it is only started after each has been
	 * set.
	 */
	private Tkmbase km;
	private Txdcode xdCode;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		 super.onCreate(savedInstanceState);
	     setContentView(R.layout.xs_zuoye_youtiji_main);
		 
		 // Order matters: initData must load the defaults that getXdPop and getKmPop match
		 // against, and initView must find the buttons before initViewData writes to them.
		 initData();
		 initView();
		 initViewData();
		
	}
	
	@Override
	protected void onDestroy() {
		// Dismisses any open dialog before the activity is torn down so its window is not left
		// attached.
		if(dlg !=null){
			dlg.dismiss();
		}
		super.onDestroy();
	}
	
	/**
	 * 初始化数据
	 */
	private void initData(){
		spZysz = this.getSharedPreferences("znpc_sp", MODE_PRIVATE);
		mrXdh = spZysz.getString("defaultXdh", "");
		mrKmh = spZysz.getString("defaultKmh", "");
	}
	
	/**
	 * 初始化控件
	 */
	private void initView(){
		btnKm = (Button)findViewById(R.id.btn_xs_zuoye_youtiji_km);
		btnXd = (Button)findViewById(R.id.btn_xs_zuoye_youtiji_xd);
		lvYtj = (ListView)findViewById(R.id.lv_xs_zuoye_youtiji);
	}
	
	/**
	 * 初始化控件数据
	 */
	private void initViewData(){
		getXdPop();
		// Passes the whole result list plus the tapped index so Ytjxx can step to neighbouring
		// rows; type 1 makes Ytjxx title the screen 优题详细.
		lvYtj.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(Youtiji.this,Ytjxx.class);
				intent.putExtra("position", position);
				intent.putExtra("type", 1);
				intent.putExtra("zymxsList", (Serializable) zymxsList);
				startActivity(intent);
			}
		});
	}
	
	/**
	 * 获取学段cache
	 */
	private void getXdPop(){
		// With a saved default, takes the last cached entry whose xdh, converted to text, equals
		// it; otherwise the cache's current one. A saved default that matches nothing leaves
		// xdCode null, and a toast is shown instead of loading subjects.
		List<Txdcode> listXd = XdcodeCache.cache.sequenceValues();
		
		if(mrXdh!=null && !"".equals(mrXdh)){
			for(Txdcode txdcode:listXd){
				if(mrXdh.equals(txdcode.getXdh()+"")){
					xdCode = txdcode;
				}
			}
		}else{
			xdCode = XdcodeCache.cache.getCurrentXd();
		}
		
		if(xdCode!=null){
			btnXd.setText(xdCode.getMc());
			btnXd.setOnClickListener(new XdClick(listXd));
			// Subjects are loaded only once a 学段 is known, because the query started from their
			// result needs both.
			getKmPop();
		}else{
			DialogUtils.showShortToast(Youtiji.this, "无法获取学段信息");
		}
	}
	
	/**
	 * 获取科目popmenu
	 */
	private void getKmPop(){
		// execute fetches the subject list; doResult receives it, selects km, labels the button
		// and attaches its menu.
		ProgressExecutor<List<Tkmbase>> getKm = new ProgressExecutor<List<Tkmbase>>(Youtiji.this){

			@Override
			public List<Tkmbase> execute() throws Exception {
				return ZnpcApplication.getCurrentKmList(Youtiji.this);
			}

			@Override
			public void doResult(final List<Tkmbase> listKm) {
				if(listKm!=null && !listKm.isEmpty()){
					
					// Picks the subject whose kmh equals the saved default, else the first. Each
					// non-matching pass resets km to the first item and a match breaks out, so
					// with kmh values "02","05" and default "05" km becomes "02" then "05" and the
					// loop stops.
					if(mrKmh!=null && !"".equals(mrKmh)){
						for(Tkmbase _km:listKm){
							if(mrKmh.equals(_km.getKmh())){
								km = _km;
								break;
							}
							km = listKm.get(0);
						}
					}else {
						km = listKm.get(0);
					}
				
					btnKm.setText(km.getMc());
					new QueryYctXq().start();
				}else{
					DialogUtils.showShortToast(Youtiji.this, "科目资料为空!");
					// On a null or empty list the 科目 button gets no listener, so no menu can be
					// opened.
					return;
				}
				btnKm.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The listener captures listKm, so the menu rows and the name lookup use
						// the same fetched list.
						menu = new PopMenu(v,
								Youtiji.this,CreateDataKm(listKm), new ListClickListenerKm(
										listKm),AppMethod.getWidthandHeight(Youtiji.this)[0]);
						menu.changPopState(v);
					}
				});		
			}
			
		};
		getKm.start();
	}
	
	/**
	 * 同步时获取科目集合
	 * 
	 * @param _listKm
	 * @return
	 */
	private List<Map<String, Object>> CreateDataKm(List<Tkmbase> _listKm) {

		// Each row map holds the subject name under "key", which ListClickListenerKm reads back
		// through getItemAtPosition and matches against getMc.
		List<Map<String, Object>> itemsKm = new ArrayList<Map<String, Object>>();
		for (Tkmbase _km : _listKm) {
			Map<String, Object> mapKm = new HashMap<String, Object>();
			mapKm.put("key", _km.getMc());
			itemsKm.add(mapKm);
		}

		return itemsKm;
	}
	
	/**
	 * 获取学段集合
	 * @param _listXd
	 * @return
	 */
	private List<Map<String, Object>> CreateDataXd(List<Txdcode> _listXd) {

		// Same shape as CreateDataKm, but the "key" is the short name from getJc.
		List<Map<String, Object>> itemsXd = new ArrayList<Map<String, Object>>();
		for (Txdcode xd : _listXd) {
			Map<String, Object> mapXd = new HashMap<String, Object>();
			mapXd.put("key", xd.getJc());
			itemsXd.add(mapXd);
		}

		return itemsXd;
	}
	
	/**
	 * Maps a chosen 科目 row back to a Tkmbase by name, relabels the button and reruns the query.
	 */
	class ListClickListenerKm implements AdapterView.OnItemClickListener {
		private List<Tkmbase> listKm;

		public ListClickListenerKm(List<Tkmbase> _listKm) {
			this.listKm = _listKm;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			if (menu.window != null) {
				menu.window.dismiss();
			}
			Map<String, Object> map = (Map<String, Object>) parent
					.getItemAtPosition(position);
			
			btnKm.setText(""+ map.get("key"));
			
			// Matches by display name; with duplicate names the last one wins, and if none matches
			// km keeps its previous value.
			for (Tkmbase _km : listKm) {
				if (_km.getMc().equals(map.get("key").toString())) {
					km = _km;
				}
			}
			
			new QueryYctXq().start();
		}
	}
	
	/**
	 * Maps a chosen 学段 row back to a Txdcode by comparing the row's "key" with getMc, then reruns
	 * the query.
	 */
	class ListClickListenerXd implements AdapterView.OnItemClickListener {
		private List<Txdcode> listXd;

		public ListClickListenerXd(List<Txdcode> _listXd) {
			this.listXd = _listXd;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			if (menu.window != null) {
				menu.window.dismiss();
			}
			Map<String, Object> map = (Map<String, Object>) parent
					.getItemAtPosition(position);
			
			btnXd.setText(""+ map.get("key"));
			
			for (Txdcode xd : listXd) {
				if (xd.getMc().equals(map.get("key").toString())) {
					xdCode = xd;
				}
			}
			
			// A 学段 can be picked before the subject load has set km; the query is skipped then
			// because execute reads km.
			if (km != null) {
				new QueryYctXq().start();
			}
		}
	}
	
	/**
	 * 取得优题集
	 */
	class QueryYctXq extends ProgressExecutor<List<Zy_Xszymx>> {
		 /**
		  * execute queries rows for the current xdCode, km and logged-in student; doResult
		  * receives them and rebinds lvYtj.
		  */
		 public QueryYctXq() {
		     super(Youtiji.this);
		 }
		
		 public List<Zy_Xszymx> execute() throws Exception {
			 Log.i("TAG", "xdCode.getXdh()="+xdCode.getXdh());
			 Log.i("TAG", " km.getKmh()="+km.getKmh());
			 return ClientFactory.createService(Zy_ZyglService.class).queryYctXq(xdCode.getXdh(), km.getKmh(), LoginUser.getStudent().getId(), (short)1);  
		 }
		
		 public void doResult(List<Zy_Xszymx> zymxs) {
			 // A null or empty result still installs an empty adapter so the previous selection's
			 // rows are cleared; zymxsList is left unchanged then.
			 if(zymxs!=null && !zymxs.isEmpty()){
				 zymxsList = zymxs;
				 YtjAdapter adapter = new YtjAdapter(zymxs);
				 lvYtj.setAdapter(adapter);
				 
			 }else{
				 YtjAdapter adapter = new YtjAdapter(null);
				 lvYtj.setAdapter(adapter);
				 DialogUtils.showShortToast(Youtiji.this, "没有找到优题集信息！");
			 }
		 }
	}
	
	class YtjAdapter extends BaseAdapter {
		
		private List<Zy_Xszymx> zymxsData;
		private LayoutInflater inflater;
		
		/**
		 * Null input becomes an empty list so getCount and getView never see null.
		 */
		public YtjAdapter(List<Zy_Xszymx> _zymxs){
			if(_zymxs!=null){
				zymxsData = _zymxs;
			}else{
				zymxsData = new ArrayList<Zy_Xszymx>(); 
			}
			inflater = LayoutInflater.from(Youtiji.this);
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
			ViewHolder holder;
			// Rows are recycled: a view is inflated and its TextViews cached in a ViewHolder tag
			// only when convertView is null.
			if(convertView == null){
				convertView = inflater.inflate(R.layout.xs_zuoye_youtiji_item, null);	
				holder = new ViewHolder();
				holder.edTth = (TextView)convertView.findViewById(R.id.ed_xs_zy_ytj_item_tth);
				holder.edXh = (TextView)convertView.findViewById(R.id.ed_xs_zy_ytj_item_xh);
				holder.edCj = (TextView)convertView.findViewById(R.id.ed_xs_zy_ytj_item_cj);
				holder.edBjf = (TextView)convertView.findViewById(R.id.ed_xs_zy_ytj_item_bjf);
				
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder)convertView.getTag();
			}
			
			Zy_Xszymx zymx = zymxsData.get(position);
			holder.edTth.setText(""+zymx.getTth());
			holder.edXh.setText(""+zymx.getXh());
			holder.edCj.setText(""+zymx.getCj());
			// Rounds the class average to two decimals: 78.456 becomes round(7845.6)=7846, then
			// 78.46; a null value shows as 0.0.
			if(zymx.getBjf()!=null){
				Double dou = Double.parseDouble(""+zymx.getBjf());
				dou = (double) (Math.round(dou*100))/100;
				holder.edBjf.setText(""+dou);
			}else{
				holder.edBjf.setText("0.0");
			}
			
			// Odd and even positions get different backgrounds, set on every bind because recycled
			// views keep the last one.
			if(position%2 != 0){
				convertView.setBackgroundResource(R.drawable.listview_color_1);							
			}else{
				convertView.setBackgroundResource(R.drawable.listview_color_2);
			}
			
			return convertView;
		}
		
		class ViewHolder{
			TextView edTth;
			TextView edXh;
			TextView edCj;
			TextView edBjf;
		}
		
	}
	
	class XdClick implements View.OnClickListener{
		
		private List<Txdcode> listXd;

		public XdClick(List<Txdcode> _listXd) {
			this.listXd = _listXd;
		}
		
		@Override
		public void onClick(View v) {
			// Menu rows come from ZnpcApplication.getXdhList while the listener searches the
			// cached listXd, so a pick changes xdCode only when some entry's getMc equals the
			// row's "key".
			ArrayList<Map<String, Object>> xdlist = ZnpcApplication
			.getXdhList(Youtiji.this);
			menu = new PopMenu(v, Youtiji.this,xdlist,
					new ListClickListenerXd(listXd), AppMethod.getWidthandHeight(Youtiji.this)[0]);
			menu.changPopState(v);
		}
	}

}
