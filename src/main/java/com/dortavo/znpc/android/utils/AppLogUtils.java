/*
 * Records app usage events as rows in a local "tapp_log" table and later empties that table.
 * insertLog opens a DBHelperAppLog and hands off to insertWithNewId, which picks a generated id
 * and calls insert. insert fills one row with the logged-in user id, the app URL from the
 * parameter provider, the current time and a zt status of 0. uploading sets zt to 1 on every row
 * and then deletes all rows. The string constants can be passed as the module and func arguments,
 * and the int constants as oper.
 */
package com.dortavo.znpc.android.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.dortavo.znpc.android.db.DBHelperAppLog;
import com.dortavo.znpc.android.main.LoginUser;

import eb.client.ParamProviderFactory;
import eb.pub.UIDUtils;

import java.sql.Date;
import java.text.SimpleDateFormat;

public class AppLogUtils {
	
	
	//登陆模块
	public static final String MODULE_LOGIN = "module_login";
	
	
	//互动模块
	public static final String MODULE_HUDONG = "module_hudong";
	//会话	
	public static final String FUNC_HUDONG_HH = "huihua";
	//联系人	
	public static final String FUNC_HUDONG_LXR = "lianxiren";
	//群组	
	public static final String FUNC_HUDONG_QZ = "qunzu";
	//通知	
	public static final String FUNC_HUDONG_TZ = "tongzhi";
	
	
	//错题本模块
	public static final String MODULE_CUOTIBEN = "module_cuotiben";
	//自拍错题	
	public static final String FUNC_CUOTIBEN_ZPCT = "zipaicuoti";
	
	//所有错题	
	public static final String FUNC_CUOTIBEN_SYCT = "suoyoucuoti";
	//考试错题	
	public static final String FUNC_CUOTIBEN_KSCT = "kaoshicuoti";
	//按知识点错题	
	public static final String FUNC_CUOTIBEN_ZSDCT = "zhishidiancuoti";
	//按错误类型错题	
	public static final String FUNC_CUOTIBEN_CTLX = "cuowuleixing";
	//按错误级别错题	
	public static final String FUNC_CUOTIBEN_CTJB = "cuowujibie";
	//按掌握状态错题	
	public static final String FUNC_CUOTIBEN_ZWZT = "zhangwozhuangtai";
	//错题详情	
	public static final String FUNC_CUOTIBEN_CTXQ = "cuotixiangqing";
	
	//错题本错题编辑	
	public static final String FUNC_CUOTIBEN_ZPCTBJ = "zipaicuotibianji";
	
	
	//学业模块
	public static final String MODULE_XUEYE = "module_xueye";
	//分析	
	public static final String FUNC_XUEYE_FX = "fenxi";
	//题型分析
	public static final String FUNC_XUEYE_FX_TX = "tixingfenxi";
	//小题分析
	public static final String FUNC_XUEYE_FX_XT = "xiaotifenxi";
	//小题分析小题详情
	public static final String FUNC_XUEYE_FX_XTFX_XTXQ = "xiaotifenxixiaotixiangqing";
	//知识块分析
	public static final String FUNC_XUEYE_FX_ZSK = "zhishikuaifenxi";
	//知识点分析
	public static final String FUNC_XUEYE_FX_ZSD = "zhishidianfenxi";
	
	
	//追踪	
	public static final String FUNC_XUEYE_ZZ = "zhuizong";
	
	
	//设置模块
	public static final String MODULE_SHEZHI = "module_shezhi";
	//关于易学习
	public static final String FUNC_SHEZHI_GYYXX = "guanyuyixuexi";
	//清理缓存
	public static final String FUNC_SHEZHI_QLHC = "qinglihuancun";
	//套餐订阅
	public static final String FUNC_SHEZHI_TCDY = "taocandingyue";
	//修改密码
	public static final String FUNC_SHEZHI_XGMM = "xiugaimima";
	//我的订阅
	public static final String FUNC_SHEZHI_WDDY = "wodedingyue";
	//修改手机邮箱
	public static final String FUNC_SHEZHI_XGSJYX = "xiugaishoujiyouxiang";
	//修改默认参数
	public static final String FUNC_SHEZHI_XGMRCS = "xiugaimorencanshu";
	
	
	/**
	 * Operation codes 1 to 4; insert stores the chosen code unchanged in the oper column.
	 */
	public static final int QUERY = 1;
	public static final int INSERT = 2;
	public static final int UPDATA = 3;
	public static final int DELETE = 4;
	/**
	 * Opens a new DBHelperAppLog on each call. Any of module, func, operty and operobj may be
	 * null, and a null value leaves that column out of the row.
	 */
	public static void insertLog(Context context ,String module,
			String func,int oper, String operty,String operobj){
		DBHelperAppLog dbHelper = new DBHelperAppLog(context);
		//id生成
		insertWithNewId(module,func,oper,operty,operobj,dbHelper);	
	}
	private static void insert(String id,String module,
			String func,int oper, String operty,String operobj,DBHelperAppLog dbHelper){
		// Read at insert time, so the row carries whoever is logged in when the event is logged.
		String userId =  LoginUser.getUserid();
		String appid = ParamProviderFactory.getParamProvider().getAppURL();
		long longtime = System.currentTimeMillis();
	    // Formats the current time as text such as year-month-day hour:minute:second, in the
	    // device's default time zone.
	    SimpleDateFormat myFmt2=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	    Date opertime=new Date(longtime);
	    String opertimeText=myFmt2.format(opertime);
	    ContentValues values = new ContentValues();
		values.put("id", id);
		values.put("userid", userId);
		values.put("appid", appid);
		// Null arguments are skipped rather than put into the values, so the row is stored without
		// those columns.
		if(module!=null){
			values.put("module", module);
		}
		if(func!=null){
			values.put("func", func);
		}
		values.put("oper", oper);
		if(operty!=null){
			values.put("operty", operty);
		}
		if(operobj!=null){
			values.put("operobj", operobj);
		}
		values.put("opertime", opertimeText);
		// Every new row starts with zt 0; uploading later sets zt to 1.
		values.put("zt", 0);
		dbHelper.insert(values, "tapp_log");
	}
	/**
	 * Generates an id and checks whether a row already holds it. On a clash, it draws one more id
	 * and inserts with that id without checking again.
	 */
	private static void insertWithNewId(String module,
			String func,int oper, String operty,String operobj,DBHelperAppLog dbHelper){
		String id =  UIDUtils.genUID();
		String sql = "select * from tapp_log where id='" +id+"'";
		Cursor  cursor= dbHelper.rawQuery(sql, null);
		boolean exists = cursor.getCount() > 0;
		// The cursor is closed before the insert, once the count has been read.
		cursor.close();
		 if(exists) {
			 id =  UIDUtils.genUID();
			 insert(id,module,func,oper,operty,operobj,dbHelper);
		 }else{
			 insert(id,module,func,oper,operty,operobj,dbHelper);
		
		 }
	}
	/**
	 * Runs the update to zt 1 first and then the delete, so the table ends empty.
	 */
	public static void uploading(Context context){
		DBHelperAppLog dbHelper = new DBHelperAppLog(context);
		String sql = "update tapp_log set zt =1";
		dbHelper.execSQL(sql);
		sql = "delete  from tapp_log";
		dbHelper.execSQL(sql);
	}
}
