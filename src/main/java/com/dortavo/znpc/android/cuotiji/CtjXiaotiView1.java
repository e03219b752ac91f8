/*
 * Builds a screen that lists a student's wrong-question records, with a subject picker, a
 * score-band picker, a mastered/unmastered toggle and a ListView backed by CtjPxAdapter over
 * ctjList. Each picker or toggle change updates km, level or zwzt and then calls initQueryXthPx,
 * which fetches records through XsCtjService for the current student and subject. It then keeps
 * only those whose getDfl falls in the chosen band and hands the result to the adapter. getView
 * must run before any query, because it creates adapter and sets xdh and level. notifyData lets
 * outside code swap in a new list.
 */
package com.dortavo.znpc.android.cuotiji;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.dortavo.znfx.xscx.client.service.XsCtjService;
import com.dortavo.znfx.xscx.shared.model.Vxskm;
import com.dortavo.znpc.android.R;
import com.dortavo.znpc.android.application.ZnpcApplication;
import com.dortavo.znpc.android.js.PopMenu;
import com.dortavo.znpc.android.login.MyLoginUser;
import com.dortavo.znpc.android.main.LoginUser;
import com.dortavo.znts.tsxl.shared.model.Ts_Ctj;

import eb.android.DialogUtils;
import eb.android.ProgressExecutor;
import eb.client.ClientFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CtjXiaotiView1 {
	/**
	 * Chosen subject; its kmh goes to the service, and a null km sends a null subject code.
	 */
	private Vxskm km;
	/**
	 * Mastered flag sent to the service: 0 until btnZwzt is first pressed, then alternating
	 * between 1 and 0.
	 */
	private short zwzt;
	/**
	 * Score band applied client-side: 100 keeps every record, 90, 75 and 60 keep records whose
	 * getDfl is below 0.9, 0.75 or 0.6, and 0 keeps only records with getDfl exactly 0.
	 */
	private int level;
	private short xdh;
	private List<Ts_Ctj> ctjList;
	private LinearLayout llKm;
	private LinearLayout llDj;
	private Button btnKm;
	private List<Vxskm> listKm;
	private Button btnZwzt;
	private Button btnDj;
	/**
	 * Created in initViewData or notifyData; doResult calls notity on it, so it must exist before
	 * a query result arrives.
	 */
	public CtjPxAdapter adapter;
	private Button btnGd;
	private ListView lvCjpx;
	private Button btnCamera;
	private Context mContext;
	private int width;
	/**
	 * Picks the subject whose kmh matches the one stored in the application; a null list becomes
	 * an empty one so later clear and add calls have a list to work on.
	 */
	public CtjXiaotiView1(Context context,List<Vxskm> listKm,List<Ts_Ctj> ctjList,int width){
		this.mContext=context;
		this.listKm=listKm;
		this.width = width;
		String kmh = ZnpcApplication.getKmh(mContext);
		for(Vxskm vk : listKm){
			if(kmh.equals(vk.getKmh())){
				km=vk;
				break;
			}
		}
		if(ctjList!=null){
			Log.i("TAG","1ctjList="+ctjList.size());
			for(Ts_Ctj ts_Ctj : ctjList){
				Log.i("TAG","ts_Ctj="+ts_Ctj.getTestmc());
			}
		}
		if(ctjList!=null){
			this.ctjList = ctjList;
		}else{
			this.ctjList=new ArrayList<Ts_Ctj>();
		}
	}
	
	/**
	 * Order matters: initView looks up the widgets that initViewData and initListener then use.
	 */
	public View getView(){
		View v = LayoutInflater.from(mContext).inflate(R.layout.cuotiji_paixu1, null);
		initView(v);
		initViewData();
		initListener();
		return v;
	}
	private void initView(View v) {
		llKm=(LinearLayout)v.findViewById(R.id.ll_ctj_px_km);
		llDj=(LinearLayout)v.findViewById(R.id.ll_ctj_px_dj);
		btnKm=(Button)v.findViewById(R.id.btn_ctj_px_km);
		btnZwzt=(Button)v.findViewById(R.id.btn_ctj_px_zwzt);
		btnDj=(Button)v.findViewById(R.id.btn_ctj_px_dj);
		btnGd=(Button)v.findViewById(R.id.btn_ctj_px_gd);
		lvCjpx=(ListView)v.findViewById(R.id.lv_xsjz_cuotiji_px);
		btnCamera=(Button)v.findViewById(R.id.img_camera);
	}

	private void initViewData() {
		if(listKm!=null&&!listKm.isEmpty()){
			// Selects the first subject in the list, replacing any subject the constructor
			// matched.
			km=listKm.get(0);
			btnKm.setText(km.getKmmc());
		}
		btnDj.setText("全部");
		// 100 matches the label shown on btnDj, so the first query keeps every record.
		level=100;
		xdh=ZnpcApplication.getXdh(mContext);
		adapter = new CtjPxAdapter(ctjList, mContext);
		lvCjpx.setAdapter(adapter);
	}

	private void initListener() {
		llDj.setOnClickListener(new View.OnClickListener() {
			// Kept so the item listener can dismiss the menu window it was opened from.
			private PopMenu menu;
			private String zero="=0";
			private String sixty="<60";
			private String seventy_five="<75";
			private String ninety="<90";
			private String all="全部";

			@Override
			public void onClick(View v) {
				ArrayList<Map<String, Object>> xialaDatas = new ArrayList<Map<String, Object>>();
				
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("key", zero);
				xialaDatas.add(map);
				
				Map<String, Object> map1 = new HashMap<String, Object>();
				map1.put("key", sixty);
				xialaDatas.add(map1);
				
				Map<String, Object> map2 = new HashMap<String, Object>();
				map2.put("key", seventy_five);
				xialaDatas.add(map2);
				
				Map<String, Object> map3 = new HashMap<String, Object>();
				map3.put("key", ninety);
				xialaDatas.add(map3);
				
				Map<String, Object> map4 = new HashMap<String, Object>();
				map4.put("key", all);
				xialaDatas.add(map4);
				AdapterView.OnItemClickListener djClickListener = new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// The label is read back through "key"; appending "" turns a null into
						// "null", which matches no branch and leaves level unchanged.
						String djMc = (String) ((Map<String, Object>)parent.getItemAtPosition(position)).get("key")+"";
						if(djMc.equals(zero)) level=0;
						else if(djMc.equals(sixty)) level=60;
						else if(djMc.equals(seventy_five)) level=75;
						else if(djMc.equals(ninety)) level=90;
						else if(djMc.equals(all)) level=100;
						btnDj.setText(djMc);
						if(menu!=null){
							menu.window.dismiss();
						}
						initQueryXthPx();
					}
				};
				// A new menu is built on each click from the five entries above, in that order.
				menu=new PopMenu(llDj, mContext, xialaDatas, djClickListener, width);
				menu.changPopState(llDj);
			}
		});
		llKm.setOnClickListener(new View.OnClickListener() {
			private PopMenu menu;
			@Override
			public void onClick(View v) {
				ArrayList<Map<String, Object>> xialaDatas = new ArrayList<Map<String, Object>>();
				// With no subjects there is nothing to pick, so no menu opens.
				if(listKm==null||listKm.size()<=0)return;
				for(Vxskm vk : listKm){
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("key", vk.getKmmc());
					xialaDatas.add(map);
				}
				
				AdapterView.OnItemClickListener kmClickListener = new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						String kmMc = (String) ((Map<String, Object>)parent.getItemAtPosition(position)).get("key")+"";
						// Matches by display name; if two subjects share a name the first wins,
						// and no match leaves km as it was.
						for(Vxskm mkm:listKm){
							if(kmMc.equals(mkm.getKmmc())){
								km=mkm;
								break;
							}
						}
						btnKm.setText(kmMc);
						if(menu!=null){
							menu.window.dismiss();
						}
						initQueryXthPx();
					}
				};
				menu=new PopMenu(llKm, mContext, xialaDatas, kmClickListener, width);
				menu.changPopState(llKm);
			}
		});
		btnZwzt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Flips between 0 and 1, shows the new state on the button, then queries again.
				if(zwzt==0){
					btnZwzt.setText("已掌握");
					zwzt=1;
				}else{
					btnZwzt.setText("未掌握");
					zwzt=0;
				}
				initQueryXthPx();
			}
		});
	}
	/*************初始化相同题型的数据*********************************/
	public void initQueryXthPx(){
		ProgressExecutor<List<Ts_Ctj>> QueryXthPx = new ProgressExecutor<List<Ts_Ctj>>(mContext) {
			@Override
			public List<Ts_Ctj> execute() throws Exception {
			   List<Ts_Ctj> list = null;
				String kmh=null;
				if(km!=null){
					kmh=km.getKmh();
				}
				String ksh=null;
				// A parent queries for the student stored for that parent, a student for themself;
				// any other user gets null without a service call.
				if(LoginUser.isParent()){
					ksh=ZnpcApplication.getStudent(MyLoginUser.getParent(), mContext).getId();
				}else if(LoginUser.isStudent()){
					ksh=LoginUser.getStudent().getId();
				}else{
					return list;
				}
				// Error level 0 and a null question-type list are always sent; band filtering
				// happens in doResult instead.
				short cwjb =0;
				List<Integer> txlxArray=null;
				list=ClientFactory.createService(XsCtjService.class).queryCtj_Xtpx(ksh,kmh, xdh, zwzt, cwjb, txlxArray);
				return list;
			}

			@Override
			public void doResult(List<Ts_Ctj> t) {
				if(t!=null){
					Log.i("TAG", "t="+t.size());
					for(Ts_Ctj ts_Ctj : t){
						Log.i("TAG","ts_Ctj="+ts_Ctj.getTestmc());
					}
				}
				// Cleared first so records from the previous query never mix with the new ones.
				ctjList.clear();
				if(t!=null&&!t.isEmpty()){
					// Example: with level 75, a record with getDfl 0.8 is dropped and one with 0.5
					// is kept.
					if(level==100){
						for(Ts_Ctj ctj:t){
							ctjList.add(ctj);
						}
					}else if(level==90){
						for(Ts_Ctj ctj:t){
							if(ctj.getDfl()<0.9)ctjList.add(ctj);
						}
					}else if(level==75){
						for(Ts_Ctj ctj:t){
							if(ctj.getDfl()<0.75)ctjList.add(ctj);
						}
					}else if(level==60){
						for(Ts_Ctj ctj:t){
							if(ctj.getDfl()<0.6)ctjList.add(ctj);
						}
					}else if(level==0){
						for(Ts_Ctj ctj:t){
							if(ctj.getDfl()==0)ctjList.add(ctj);
						}
					}
					adapter.notity(ctjList);
				}else{
					// A null or empty result shows a toast chosen by zwzt, then empties the list
					// shown.
					if(0 == zwzt){
						DialogUtils.showShortToast(mContext, "没有查找到未掌握的错题集资料！");
					}else if(1 == zwzt){
						DialogUtils.showShortToast(mContext, "没有查找到已掌握的错题集资料！");
					}
					ctjList.clear();
					adapter.notity(ctjList);
				}
			}

			@Override
			public void doException(Exception ex) {
				// The exception's own message is shown as a short toast.
				DialogUtils.showShortToast(mContext, ex.getMessage());
			}
		} ;
		QueryXthPx.start();
	}
	
	/**
	 * Replaces the shown list from outside; a null argument becomes an empty list kept in ctjList.
	 */
	public void notifyData(List<Ts_Ctj> ctjList, Context context) {
		if(ctjList!=null){
			this.ctjList = ctjList;
		}else{
			this.ctjList=new ArrayList<Ts_Ctj>();
		}
		if(adapter!=null){
			adapter.notity(ctjList);
		}else{
			adapter = new CtjPxAdapter(ctjList, context);
			//TODO 这里没有加载view
		}
	}
}
