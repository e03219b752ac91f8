/*
 * Lets a student turn the knowledge points picked in BujiutishengActivity into a practice task and
 * then open it. onCreate reads kmh and kgzsd from the intent extras and the student id from
 * preferences. createJcbb then looks up the matching jch and bbh (and sxh and kgnf when kgzsd is
 * set), and builds one Ts_Tsj per entry of the shared zsdhList. The confirm button runs the
 * executor from createProgressExecutor, which sends those entries to Ts_BjtsRwService, fills the
 * static lxdata with the new paper's questions, saves the task ids and opens
 * YinDaoShowZxlxActivity. The confirm step reads list and rwly, which createJcbb's result step
 * sets.
 */
package com.dortavo.znpc.android.xsjz.xxk;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.dortavo.znpc.android.R;
import com.dortavo.znpc.android.application.ZnpcApplication;
import com.dortavo.znpc.android.main.LoginUser;
import com.dortavo.zntk.jbzl.client.service.JswhService;
import com.dortavo.zntk.jbzl.shared.model.B_Jc;
import com.dortavo.zntk.sjgl.shared.model.Zj_Sj;
import com.dortavo.znts.tsxl.client.service.Ts_BjtsRwService;
import com.dortavo.znts.tsxl.shared.model.Ts_BjtsRw;
import com.dortavo.znts.tsxl.shared.model.Ts_Tsj;
import com.dortavo.znts.zxlx.client.service.Ts_ZxlxService;
import com.dortavo.znts.zxlx.shared.model.LxlxViewModel;

import eb.android.ProgressExecutor;
import eb.client.ClientFactory;
import eb.dao.BaseRowSet;
import eb.dao.paging.PagingRowSet;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class BujiutishengLxActivity extends Activity{
	private short njh;
	private String kmh;
	private String ksh;
	private String jch;
	private String bbh;
	private ProgressExecutor<Void> peXsLx;
	private String sjid;
	SharedPreferences mPerferences;
	SharedPreferences.Editor mEditor;
	private ZnpcApplication app;
	private String sjmc;
	private ArrayList<Ts_Tsj> list;
	private short rwly;
	/**
	 * Static, so it is shared beyond this screen; each submit that returns questions appends one
	 * map per question, with keys STH (the question HTML) and FS, and nothing here clears it.
	 */
	static List<Map<String, Object>> lxdata = new ArrayList<Map<String, Object>>();
	private short zsdlb;
	private boolean kgzsd;
	private short zt;
	private String sxh;
	private String kgnf;
	private int njhh;
	private String stsjkid;
	private String cts;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xsjz_bjts_lx);
		// The stored njh comes back as a string keyed by user id; it is parsed and narrowed to
		// short for the service calls.
		njhh = Integer.parseInt(ZnpcApplication.getNjh(LoginUser
				.getUserid()+"", getBaseContext()));
		njh = (short)njhh;
		zsdlb = 0;
		zt = 0;
		stsjkid = "1";
		cts = "10";
		
		app = (ZnpcApplication)getApplication();
		kmh = getIntent().getExtras().getString("kmh");
		kgzsd = getIntent().getExtras().getBoolean("kgzsd");
		// Overrides the 0 set above: zsdlb is 1 when kgzsd is true and 0 otherwise.
		zsdlb = kgzsd?(short)1:(short)0;
		mPerferences = getSharedPreferences("znpc_sp", MODE_PRIVATE);
		// Falls back to the logged-in user id when no studentId is stored.
		ksh = mPerferences.getString("studentId", LoginUser.getUserid());
		createJcbb();
		peXsLx = createProgressExecutor();
		Button sureBtn = (Button) findViewById(R.id.bt_sure);
		sureBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				peXsLx.start();
			}
		});
		Button cancleBtn = (Button) findViewById(R.id.bt_cancel);
		cancleBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				// Clearing the shared selection on cancel keeps the picked points from carrying
				// over to the next visit.
				BujiutishengActivity.zsdhList.clear();
			}
		});
	}
	protected void createJcbb() {
		Calendar c = Calendar.getInstance();
		int year = c.get(Calendar.YEAR);
		int month = c.get(Calendar.MONTH);
		int day = c.get(Calendar.DAY_OF_MONTH);
		// Calendar.MONTH is zero-based, so one is added and the result is padded; for March, month
		// is 2 and monthString becomes 03, and a day of 7 becomes 07.
		String monthString = month+1 < 10 ? "0" + (month+1)
				: (month+1) + "";
		
		String s = day < 10 ? "0" + day : day + "";
		// sjmc is set synchronously, before the lookup starts, so createProgressExecutor, which
		// onCreate calls next, can show it as the default title.
		sjmc=year + "年" + monthString + "月" + s + "日练习sj";
		ProgressExecutor<Void> peGetJjbb=new ProgressExecutor<Void>(this) {

			@Override
			public Void execute() throws Exception {
				JswhService service = ClientFactory
						.createService(JswhService.class);
				List<B_Jc> jcList = service.getSxJcs(ksh,
						njh, false);
				// Only the first textbook whose kmh matches is used; if none matches, jch and bbh
				// stay null.
				for (B_Jc jc : jcList) {
					if (kmh
							.equals(jc.getKmh())) {
						bbh=jc.getBbh();
						jch=""+jc.getJch();
						break;
					}
				}
				
				if(kgzsd){
					List<Map<String, String>> list = service.getKgInfo(ksh, njh, false);
					for(Map<String, String> mp : list){
						if(kmh.equals(mp.get("kmh"))){
							sxh=mp.get("sxh");
							kgnf=mp.get("nf");
							break;
						}
					}
				}
				
				
				return null;
			}

			@Override
			public void doResult(Void t) {
				Iterator<String> it = BujiutishengActivity.zsdhList.iterator();
				// One Ts_Tsj per selected point, all sharing jch, kmh, student, njh, zsdlb and zt.
				list = new ArrayList<Ts_Tsj>();
				while(it.hasNext()){
					Ts_Tsj tsj = new Ts_Tsj();
					tsj.setJch(jch);
					tsj.setKmh(kmh);
					tsj.setXsh(ksh);
					tsj.setNjh(njh);
					tsj.setZsdlb(zsdlb);
					tsj.setZsdh(it.next());
					tsj.setZt(zt);
					list.add(tsj);
				}
				// Only the first entry carries bbh, and also kgnf and sxh when kgzsd is set.
				Ts_Tsj tsj = list.get(0);
				tsj.setBbh(bbh);
				tsj.setJch(jch);
				if(kgzsd){
					tsj.setKgnf(kgnf);
					tsj.setSxh(sxh);
				}
				rwly = Ts_BjtsRw.RWLY_STUDENT;
			}
		};
		peGetJjbb.start();
	}
	protected ProgressExecutor<Void> createProgressExecutor() {
		final TextView biaotiEd = (TextView) findViewById(R.id.et_biaoti);
		biaotiEd.setText(sjmc);
		return new ProgressExecutor<Void>(this) {

			@Override
			public Void execute() throws Exception {
				Ts_BjtsRw bean = new Ts_BjtsRw();
				bean.setTsjs(list);
				bean.setKmh(kmh);
				bean.setNjh(njh);
				bean.setXsh(ksh);
				bean.setRwly(rwly);
				bean.setBzsj(new Timestamp(System.currentTimeMillis()));
				// The title is read from the view at submit time, so any change to the default
				// date title is what gets saved.
				sjmc=""+biaotiEd.getText();
				bean.setBt(sjmc);
				// cts becomes the number of selected points and replaces the initial 10.
				cts=""+list.size();
				bean = ClientFactory.createService(Ts_BjtsRwService.class).createRwAndZj(bean, (short)0, sjmc, cts, stsjkid);
				sjid=bean.getLxjh();
				Zj_Sj sj = new Zj_Sj();
				sj.setSjid(sjid);
				LxlxViewModel lxModel = ClientFactory.createService(Ts_ZxlxService.class).querySjsts(sj, (short)1, ksh);
				PagingRowSet rsZxlx = lxModel.getPrs();
				BaseRowSet rs2 = rsZxlx.getData();
				// The if followed by do-while processes the first row without skipping it; when
				// the paper has no rows, nothing is saved to preferences and zsdhList is kept.
				if(rs2.next()){
					do{
						String sth = rs2.getString("STH");
						String html = ClientFactory.createService(Ts_ZxlxService.class).getStHtml(sth);
						Map<String, Object> row = new HashMap<String, Object>();
						row.put("STH", html);
						row.put("FS", rs2.getString("FS"));
						lxdata.add(row);
					}while(rs2.next());
					String lxjcjId = bean.getLxjcjh();
					mPerferences = getSharedPreferences("znpc_sp", MODE_PRIVATE);
					mEditor = mPerferences.edit();
					// These three keys in znpc_sp record the title, paper id and lxjcjh of the new
					// task.
					mEditor.putString("yd_jd_bt", sjmc);
					mEditor.putString("yd_jd_lxjh", sjid);
					mEditor.putString("yd_jd_lxjcjh", lxjcjId);
					mEditor.commit();
					BujiutishengActivity.zsdhList.clear();
				}
				return null;
			}

			@Override
			public void doResult(Void t) {
				startActivity(new Intent(BujiutishengLxActivity.this,
						YinDaoShowZxlxActivity.class));
				app.setNewLxrw(1);
				finish();
				Toast.makeText(getBaseContext(), "布置成功！", Toast.LENGTH_SHORT)
						.show();
			}
		};
	}
	


}
