/*
 * Reads flags from the private "znpc_sp" preferences file that DefualSetting writes to, through
 * one static getter per key. Each call opens the file again by name, so a value committed
 * elsewhere is seen on the next call. Every boolean getter answers false when its key is absent,
 * while getXfeTs answers "0".
 */
package com.dortavo.znpc.android.main;

import android.content.Context;
import android.content.SharedPreferences;

public class DefualSettingUtil {

	/**
	 * 在线课堂设置
	 */
	public static final String DEFAULTZKTSSTATUS = "defaultZktsStatus";
	public static final String DEFAULTYKTSSTATUS = "defaultYktsStatus";
	public static final String DEFAULTQZQMKTSSTATUS = "defaultQzqmktsStatus";

	
	public static boolean getZktsStatus(Context con) {
		SharedPreferences sp = con.getSharedPreferences("znpc_sp", Context.MODE_PRIVATE);  
		// getBoolean throws ClassCastException if the key holds a non-boolean value, so writers
		// must use putBoolean under this key; the same applies to every boolean getter here.
		boolean zktsStatus = sp.getBoolean(DEFAULTZKTSSTATUS, false);
		if(zktsStatus){
			return true;
		}else{
			return false;
		}
	}
	public static boolean getYktsStatus(Context con) {
		SharedPreferences sp = con.getSharedPreferences("znpc_sp", Context.MODE_PRIVATE);  
		boolean yktsSatus = sp.getBoolean(DEFAULTYKTSSTATUS, false);
		if(yktsSatus){
			return true;
		}else{
			return false;
		}
	}
	public static boolean getQzqmktsStatus(Context con) {
		SharedPreferences sp = con.getSharedPreferences("znpc_sp", Context.MODE_PRIVATE);  
		boolean qzqmSatus = sp.getBoolean(DEFAULTQZQMKTSSTATUS, false);
		if(qzqmSatus){
			return true;
		}else{
			return false;
		}
	}

	/**
	 * 作业设置
	 */
	public static final String DEFAULTCZTSSTATUS = "defaultCztsStatus";
	public static final String DEFAULTJLXYCDKTSSTATUS = "defaultJlxycdktsStatus";
	public static final String DEFAULTSSYCDKSTATUS = "defaultSsycdktsStatus";
	public static final String DEFAULMTXFETS = "defaultMtxfets";
	
	public static boolean getCztsStatus(Context con) {
		SharedPreferences sp = con.getSharedPreferences("znpc_sp", Context.MODE_PRIVATE);  
		boolean CztsStatus = sp.getBoolean(DEFAULTCZTSSTATUS, false);
		if(CztsStatus){
			return true;
		}else{
			return false;
		}
	}
	public static boolean getJlxycdktsStatus(Context con) {
		SharedPreferences sp = con.getSharedPreferences("znpc_sp", Context.MODE_PRIVATE);  
		boolean jlxycdktsStatus = sp.getBoolean(DEFAULTJLXYCDKTSSTATUS, false);
		if(jlxycdktsStatus){
			return true;
		}else{
			return false;
		}
	}
	public static boolean getSsycdktsStatus(Context con) {
		SharedPreferences sp = con.getSharedPreferences("znpc_sp", Context.MODE_PRIVATE);  
		boolean ssycdktsStatus = sp.getBoolean(DEFAULTSSYCDKSTATUS, false);
		if(ssycdktsStatus){
			return true;
		}else{
			return false;
		}
	}
	public static String getXfeTs(Context con) {
		SharedPreferences sp = con.getSharedPreferences("znpc_sp", Context.MODE_PRIVATE);
		// The value is kept as a string rather than a number, so the caller parses it; a missing
		// key gives "0".
		return sp.getString(DEFAULMTXFETS,"0");
	}
}
