/*
 * Turns a push message into the Intent that opens the matching screen, as a static helper on top
 * of LoginUser. getIntent checks a web target first, then, for activity targets, branches on the
 * message type code. Each branch reads string parameters from the message, parses the numeric ones
 * and attaches the extras its screen reads. The current user's role, from LoginUser, can change
 * the target screen or give null. Two branches also write data: type 21 "zysj" stores the paper
 * once per user and key in a DBHelperTiSheng table, and types 1 and 2 mark the message read on the
 * server and in the static DBHelper.
 */
package com.dortavo.znpc.android.login;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import com.dortavo.yxx.im.entity.YXXPushMessage;
import com.dortavo.yxx.im.service.IMCYxxService;
import com.dortavo.znpc.android.application.ZnpcApplication;
import com.dortavo.znpc.android.cache.KmClientCache;
import com.dortavo.znpc.android.db.DBHelper;
import com.dortavo.znpc.android.db.DBHelperTiSheng;
import com.dortavo.znpc.android.hudong.tongzhi.JjTongzhiActivity;
import com.dortavo.znpc.android.hudong.tongzhi.PushWebActivity;
import com.dortavo.znpc.android.hudong.tongzhi.ShiJuanActivity;
import com.dortavo.znpc.android.hudong.tongzhi.XiaoxiToJpbgActivity;
import com.dortavo.znpc.android.hudong.tongzhi.XiaoxiToXtDtkActivity;
import com.dortavo.znpc.android.hudong.tongzhi.XiaoxiToXyFengXiActivity;
import com.dortavo.znpc.android.hudong.tongzhi.XiaoxiToZhiXun;
import com.dortavo.znpc.android.hudong.tongzhi.weike.WeikeActivity01;
import com.dortavo.znpc.android.js.fenxi.krjs.FenxiActivity;
import com.dortavo.znpc.android.main.LoginUser;
import com.dortavo.znpc.android.xsjz.xxk.XiaotiMActivity;
import com.dortavo.znpc.android.zuoye.ZuoyeXiangxiActivity;

import eb.client.ClientFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MyLoginUser extends LoginUser {
	private ArrayList<Map<String, String>> rowdata;
	public static Map<String, Integer> mImOnline = new HashMap<String,Integer>();
	public static void notifyOnline(String userid){
	}
	/**
	 * Replaced by a new DBHelper(con) on every type 1 or 2 message, so it always belongs to the
	 * Context of the latest such call.
	 */
	private static DBHelper helper;
	/**
	 * Maps a push message to the Intent that opens its screen. It returns null when the message
	 * targets neither an activity nor a web page, when a required parameter is missing, or when the
	 * user's role does not match. Numeric parameters go through Integer.parseInt, so a non-numeric value
	 * throws NumberFormatException to the caller.
	 */
	public static Intent getIntent(Context con,YXXPushMessage pm) throws Exception{
		Intent intent;
		// 打开网页的推送(target 为 web)
		if(pm.isTargetWeb()){
			intent=new Intent(con,PushWebActivity.class);
			intent.putExtra(PushWebActivity.INTENT_URL, pm.getUrl());
			intent.putExtra("type", 2);
			return intent;
		}
		// Activity targets branch on getTy(); a type that matches no branch and is not isZy()
		// falls through to the final return null.
		if(pm.isTargetActivity()){
			// Type 11: testh and xdh are each added as int extras only when present, so the screen
			// must cope with either being absent.
			if(pm.getTy()==11){
				intent=new Intent(con,XiaoxiToXyFengXiActivity.class);
				String testh = pm.getParam("testh");
				if(testh!=null){
					intent.putExtra("testh", Integer.parseInt(testh));
				}
				String xdh = pm.getParam("xdh");
				if(xdh!=null){
					intent.putExtra("xdh", Integer.parseInt(xdh));
				}
				String title = pm.getTitle();
				if(title != null){
					intent.putExtra("title",title);
				}
				intent.putExtra("type", 0);
				return intent;
			}
			
			// The Intent starts with no target class; only zy_type "zywk" or "zysj" sets one, and
			// any other value returns it without a component.
			if(pm.getTy()==21){
				String zy_type=pm.getParam("zy_type");
				intent=new Intent();
				if("zywk".equals(zy_type)){
					intent.setClass(con, WeikeActivity01.class);
					String url=pm.getParam("zy_url");
					intent.putExtra("url", url);
					String key=pm.getParam("zy_key");
					// Dashes are stripped before the key is used, so key "a-b-c" gives the extra
					// "abc" and the cache path <external storage>/VideoCache/abc.mp4.
					key=key.replace("-", "");
					intent.putExtra("key", key);
					String hzm=pm.getParam("zy_hzm");
					intent.putExtra("hzm", hzm);
					intent.putExtra("cache", Environment.getExternalStorageDirectory().getAbsolutePath()+"/VideoCache/"+key+".mp4");
				}else if("zysj".equals(zy_type)){
					intent.setClass(con, ShiJuanActivity.class);
					String key=pm.getParam("zy_key");
					intent.putExtra("sjid", key);
					String bt=pm.getParam("zy_bt");
					intent.putExtra("sjbt", bt);
					String zy_lxjcjh=pm.getParam("zy_lxjcjh");
					intent.putExtra("zy_lxjcjh", zy_lxjcjh);
					intent.putExtra("zqda", false);
					// createChatTable runs before the lookup and insert. A row is inserted only
					// when isRepeate finds no row for this user and key, so repeated pushes of the
					// same paper are stored once.
					DBHelperTiSheng helpers=new DBHelperTiSheng(con);
					helpers.createChatTable();
					boolean flag=helpers.isRepeate(LoginUser.getUserid(), key);
					if(flag==false){
						ContentValues c=new ContentValues();
						c.put("key", key);
						c.put("bt", bt);
						c.put("userid", LoginUser.getUserid());
						helpers.insert(c, "tstable");
					}
				}
				return intent;
			}else if(pm.getTy()==16){
				String testhValue = pm.getParam("testh");
				String kmhValue = pm.getParam("kmh");
				if(testhValue==null){
					return null;
				}
				// testh is required, but kmh is optional; "kmhh" and "kmmc" are added only when
				// kmh is present, with kmmc looked up in KmClientCache by kmh.
				int testh = Integer.parseInt(testhValue);
				
				intent = new Intent(con,XiaoxiToJpbgActivity.class);
				intent.putExtra("testh", testh);
				String kmh = "";
				if(kmhValue!=null){
					kmh = kmhValue;
					intent.putExtra("kmhh", kmh);
					String kmmc = KmClientCache.cache.get(kmhValue).toString();
					intent.putExtra("kmmc", kmmc);
				}
				// The Intent is built for every role and then dropped unless the user is a
				// teacher, so type 16 opens a screen only for teachers.
				if(!LoginUser.isTeacher()){
					intent = null;
				}
				return intent;
			}else if(pm.getTy()==12){
				// Type 12 needs both testh and kmh. Parents and students get XiaotiMActivity and
				// teachers get FenxiActivity, each with type 1. Any other role gets null.
				if(LoginUser.isParent()||LoginUser.isStudent()){
					String testhValue = pm.getParam("testh");
					String kmhValue = pm.getParam("kmh");
					if(testhValue==null||kmhValue==null){
						return null;
					}
					int testh = Integer.parseInt(testhValue);
					String kmh = kmhValue;
					intent = new Intent(con,XiaotiMActivity.class);
					intent.putExtra("testh", testh);
					intent.putExtra("kmhh", kmh);
					intent.putExtra("type", 1);
					String ksh = "";
					// ksh is the student's id: the logged-in student's own, or for a parent the
					// student found through ZnpcApplication.getStudent.
					if(isStudent()){
						ksh = getStudent().getId();
					}else if (isParent()){
						ksh = ZnpcApplication.getStudent(getParent(), con).getId();
					}
					String kmmc = KmClientCache.cache.get(kmhValue).toString();
					intent.putExtra("ksh", ksh);
					intent.putExtra("kmmc", kmmc);
				}else if(LoginUser.isTeacher()){
					String testhValue = pm.getParam("testh");
					String kmhValue = pm.getParam("kmh");
					if(testhValue==null||kmhValue==null){
						return null;
					}
					int testh = Integer.parseInt(testhValue);
					String kmh = kmhValue;
					intent = new Intent(con,FenxiActivity.class);
					intent.putExtra("testh", testh);
					intent.putExtra("kmhh", kmh);
					intent.putExtra("type", 1);
					String ksh = "";
					if(isStudent()){
						ksh = getStudent().getId();
					}else if (isParent()){
						ksh = ZnpcApplication.getStudent(getParent(), con).getId();
					}
					String kmmc = KmClientCache.cache.get(kmhValue).toString();
					intent.putExtra("ksh", ksh);
					intent.putExtra("kmmc", kmmc);
				}else{
					return null;
				}
				return intent;
			}else if(pm.getTy()==15||pm.getTy()==14){
				// Types 15 and 14 open the same screen and differ only in the "type" extra, which
				// repeats the type code.
				intent = new Intent(con,XiaoxiToXtDtkActivity.class);
				if(pm.getTy()==15){
					intent.putExtra("type", 15);
				}else if(pm.getTy()==14){
					intent.putExtra("type", 14);
				}
				String testhValue = pm.getParam("testh");
				int testh = Integer.parseInt(testhValue);
				intent.putExtra("testh", testh);
				String kmhValue = pm.getParam("kmh");
				String kmh = kmhValue;
				intent.putExtra("kmhh", kmh);
				intent.putExtra("kmmc", KmClientCache.cache.get(kmh).toString());
				return intent;
			}else if(pm.getTy()==1||pm.getTy()==2){
				helper = new DBHelper(con);
				// The server call comes first, so if it throws, status 7 is not written locally.
				// The failure is only printed and the Intent is still returned.
				try {
					IMCYxxService imcYxxService = ClientFactory.createService(IMCYxxService.class);
					imcYxxService.readPushMsg(pm.getId());
					helper.modifyStatus(7, pm.getId());
				} catch (Exception e) {
					e.printStackTrace();
				}
				intent=new Intent(con,XiaoxiToZhiXun.class);
				// Type 1 gives zxlx 1 and type 2 gives zxlx 0.
				if(pm.getTy()==1){
					intent.putExtra("zxlx", 1);
				}else if(pm.getTy()==2){
					intent.putExtra("zxlx", 0);
				}else if(pm.getTy()==3){
					intent.putExtra("zxlx", 2);
				}
				String nr = null;
				String infoId=null;
				// Only one of zxnr and infoId is filled. A message with an "infoId" parameter
				// passes that id and a null zxnr, otherwise the message body nr is passed with a
				// null infoId.
				if(pm.getParam("infoId")==null){
					nr = pm.getNr();
				}else{
					infoId = pm.getParam("infoId");
				}
				intent.putExtra("zxnr", nr);
				intent.putExtra("infoId", infoId);
				intent.putExtra("pmId", pm.getId());
				return intent;
			}else if(pm.getTy()==3){
				intent=new Intent(con,JjTongzhiActivity.class);
				// The whole message goes in as one extra, which Intent.putExtra allows only for
				// Serializable or Parcelable values.
				intent.putExtra("pm", pm);
				return intent;
			}else if(pm.isZy()){
				intent=new Intent(con,ZuoyeXiangxiActivity.class);
				intent.putExtra("pm", pm);
				return intent;
			}
		}
		return null;
	}
}
