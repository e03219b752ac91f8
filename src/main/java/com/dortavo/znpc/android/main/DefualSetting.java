/*
 * Lets the user pick default values for two lists taken from XdcodeCache and KmClientCache, and
 * set eight on/off switches. Each change is saved at once into the private "znpc_sp" preferences.
 * onCreate looks up the views, fills them from stored values, and only then attaches listeners, so
 * the initial setChecked calls do not trigger any writes. Spinner choices are stored as strings
 * and announced with a local broadcast. Five switches store "true"/"false" strings, and the last
 * three store booleans under keys shared with DefualSettingUtil, which reads them back.
 */
package com.dortavo.znpc.android.main;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.dortavo.znfx.xscx.shared.model.Txdcode;
import com.dortavo.znpc.android.R;
import com.dortavo.znpc.android.application.ZnpcApplication;
import com.dortavo.znpc.android.cache.KmClientCache;
import com.dortavo.znpc.android.cache.XdcodeCache;
import com.dortavo.zntk.jbzl.shared.model.Tkmbase;

import eb.android.DialogUtils;

import java.util.ArrayList;
import java.util.List;

public class DefualSetting extends Activity  {

	private Spinner spKm;
	private Spinner spXd;
	/**
	 * Kept in the same order as the spinner adapter built from it, so a spinner position indexes
	 * straight into this list in the selection listener; the same holds for listXd.
	 */
	private List<Tkmbase> listKm;
	private List<Txdcode> listXd;
	private TextView edTitle;
	private ImageButton btBack;
	private Tkmbase kmCode;
	/**
	 * Entry chosen most recently in each spinner; set only by the selection listeners in
	 * initListener.
	 */
	private Txdcode xdCode;
	private ToggleButton tbImg;
	private ToggleButton tbVoice;
	private ToggleButton tbFile;
	private ToggleButton tbRing;
	private ToggleButton tbShark;
	//在线课堂
	protected TextView tvYkt;
	protected LinearLayout layoutYkt;
	private ToggleButton tbZkts;
	private ToggleButton tbYkts;
	private ToggleButton tbQzqmkts;
	protected SharedPreferences spZyse;
	/**
	 * Position of the stored default in listXd, and kmIndex likewise in listKm; each stays 0, the
	 * first entry, when nothing matches.
	 */
	private int xdIndex;
	private int kmIndex;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 自定义标题栏 要在setContentView前面
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.defual_setting);
		super.onCreate(savedInstanceState);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,R.layout.xy_top);
		// This is the same preferences file DefualSettingUtil opens by name, so keys written here
		// are visible to its getters.
		spZyse=getSharedPreferences("znpc_sp", MODE_PRIVATE);
		initView();
		initViewData();
		initListener();
	}
	protected void initView() {
		spKm=(Spinner) findViewById(R.id.sp_defual_km);
		spXd=(Spinner) findViewById(R.id.sp_defual_xd);
		edTitle = (TextView) findViewById(R.id.xsjz_center);
		btBack = (ImageButton) findViewById(R.id.xsjz_back);
		tbRing = (ToggleButton) findViewById(R.id.tb_ring_open);
		tbShark= (ToggleButton) findViewById(R.id.tb_shark_open);
		tbImg= (ToggleButton) findViewById(R.id.tb_img_open);
		tbVoice= (ToggleButton) findViewById(R.id.tb_voice_open);
		tbFile= (ToggleButton) findViewById(R.id.tb_file_open);
		tvYkt=(TextView)findViewById(R.id.tv_ykt);
		layoutYkt=(LinearLayout)findViewById(R.id.layout_ykt);
		tbZkts= (ToggleButton) findViewById(R.id.tb_zhkt_zkts_open);
		tbYkts= (ToggleButton) findViewById(R.id.tb_zhkt_ykts_open);
		tbQzqmkts= (ToggleButton) findViewById(R.id.tb_zhkt_qmqzkts_open);
	}

	protected void initViewData() {
		// Guarded because findViewById returns null when the inflated layout has no view with that
		// id.
		if(tvYkt!=null)tvYkt.setVisibility(View.GONE);
		if(layoutYkt!=null)layoutYkt.setVisibility(View.GONE);
		edTitle.setText("设置默认参数");
		listXd = XdcodeCache.cache.sequenceValues();
		listKm = KmClientCache.cache.sequenceValues();
		// With no entries the spinner gets no adapter, so its selection listener never fires and
		// nothing is stored for it.
		if (listXd == null || listXd.isEmpty()) {
			DialogUtils.showShortToast(this, "无法获取学段列表！");
		}else{
			ArrayList<String> xds=new ArrayList<String>();
			final short defualXd = ZnpcApplication.getXdh(this);
			for (Txdcode xd : listXd) {
				// A later match overwrites an earlier one, so with duplicate codes the last
				// matching entry is preselected; the names list is filled in list order
				// regardless.
				if(xd.getXdh() == defualXd){
					xdIndex=listXd.indexOf(xd);
				}
				xds.add(xd.getMc());
			}
			ArrayAdapter<String> xdAdapter=new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, xds);
			xdAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spXd.setAdapter(xdAdapter);
			// The selection is set before initListener attaches the listener, but a spinner
			// normally reports its initial selection once laid out, so opening the screen writes
			// the current choice back and sends one broadcast.
			spXd.setSelection(xdIndex);
		}
		if (listKm == null || listKm.isEmpty()) {
			DialogUtils.showShortToast(this, "无法获取科目列表！");
		}else{
			ArrayList<String> kms=new ArrayList<String>();
			String defaulKm = ZnpcApplication.getKmh(this);
			for (Tkmbase km : listKm) {
				kms.add(km.getMc());
				// Subject codes are compared as strings with equals, unlike the numeric comparison
				// used for the other list.
				if(km.getKmh().equals(defaulKm)){
					kmIndex=listKm.indexOf(km);
				}
			}
			ArrayAdapter<String> kmAdapter=new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, kms);
			kmAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spKm.setAdapter(kmAdapter);
			spKm.setSelection(kmIndex);
		}
        String imgStatus = ZnpcApplication.getImgStatus(this);
        // Only the exact string "true" checks the switch; "false" or any other stored text leaves
        // it unchecked, and the four switches below follow the same rule.
        if(imgStatus.equals("true")){
        	tbImg.setChecked(true);
        }else{
        	tbImg.setChecked(false);
        }
        
        String voiceStatus = ZnpcApplication.getVoiceStatus(this);
        if(voiceStatus.equals("true")){
        	tbVoice.setChecked(true);
        }else{
        	tbVoice.setChecked(false);
        }
        
        String fileStatus = ZnpcApplication.getFileStatus(this);
        if(fileStatus.equals("true")){
        	tbFile.setChecked(true);
        }else{
        	tbFile.setChecked(false);
        }
        
        String ringStatus = ZnpcApplication.getRingStatus(this);
        if(ringStatus.equals("true")){
        	tbRing.setChecked(true);
        }else{
        	tbRing.setChecked(false);
        }
        
        String sharkStatus = ZnpcApplication.getSharkStatus(this);
        if(sharkStatus.equals("true")){
        	tbShark.setChecked(true);
        }else{
        	tbShark.setChecked(false);
        }
        //在线课堂
        boolean zktsStatus = DefualSettingUtil.getZktsStatus(this);
        if(zktsStatus){
        	tbZkts.setChecked(true);
        }else{
        	tbZkts.setChecked(false);
        }
        boolean yktsSatus = DefualSettingUtil.getYktsStatus(this);
        if(yktsSatus){
        	tbYkts.setChecked(true);
        }else{
        	tbYkts.setChecked(false);
        }
        boolean qzqmktsSatus = DefualSettingUtil.getQzqmktsStatus(this);
        if(qzqmktsSatus){
        	tbQzqmkts.setChecked(true);
        }else{
        	tbQzqmkts.setChecked(false);
        }
        
	}

	private void unknow() {
	}

	protected void initListener() {
		
		btBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DefualSetting.this.onBackPressed();
				DefualSetting.this.finish();
			}
		});

		spKm.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position,long id) {
				// The position comes from the adapter built in initViewData from listKm, so it
				// indexes that list directly.
				kmCode=listKm.get(position);
				// commit writes synchronously before the broadcast goes out, so a receiver that
				// reads "defaultKmh" sees the new value.
				spZyse.edit().putString("defaultKmh", kmCode.getKmh()).commit();
				// LocalBroadcastManager delivers only to receivers registered in this process; the
				// intent carries no extras, so the new value exists only in the preferences.
				Intent intent = new Intent("android.intent.action.CART_BROADCAST");
				LocalBroadcastManager.getInstance(DefualSetting.this).sendBroadcast(intent); 
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});
		
		spXd.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position,long id) {
				xdCode=listXd.get(position);
				// The numeric code is saved as its decimal text, so a code of 3 is stored as "3"
				// and comes back to a reader as a string.
				spZyse.edit().putString("defaultXdh", xdCode.getXdh()+"").commit();
				Intent intent = new Intent("android.intent.action.CART_BROADCAST");
				LocalBroadcastManager.getInstance(DefualSetting.this).sendBroadcast(intent); 
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});
		
		tbImg.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				// isChecked+"" yields "true" or "false", the exact strings initViewData tests for
				// on the next visit.
				spZyse.edit().putString("defaultImgStatus", isChecked+"").commit();
			}
		});
		
        tbFile.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				spZyse.edit().putString("defaultFileStatus", isChecked+"").commit();
			}
		});
        
        tbVoice.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				spZyse.edit().putString("defaultVoiceStatus", isChecked+"").commit();
			}
		});
        
        tbRing.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				spZyse.edit().putString("defaultRingStatus", isChecked+"").commit();
			}
		});
        
        tbShark.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				spZyse.edit().putString("defaultSharkStatus", isChecked+"").commit();
			}
		});
        
      //在线课堂
        tbZkts.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				// Written with putBoolean under the DefualSettingUtil key to match the getBoolean
				// read in getZktsStatus; a string stored under this key would make that read throw
				// ClassCastException.
				spZyse.edit().putBoolean(DefualSettingUtil.DEFAULTZKTSSTATUS, isChecked).commit();
			}
        });
        
        tbYkts.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				spZyse.edit().putBoolean(DefualSettingUtil.DEFAULTYKTSSTATUS, isChecked).commit();
				
			}
        });
        
        tbQzqmkts.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				spZyse.edit().putBoolean(DefualSettingUtil.DEFAULTQZQMKTSSTATUS, isChecked).commit();
			}
        });
        
	}
	
	
	
}
