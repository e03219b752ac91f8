/*
 * Keeps rows in yxx_tsdetail.db table tsdetailtable, each tied to a userid, key and lxjcjid and
 * holding text columns such as sth, fs and zdda. onCreate only stores the handle, so
 * createChatTable must run first. queryTs reads a key's rows into maps, updateZdda rewrites zdda
 * for one sth, and insert, query, rawQuery, execSQL and del pass straight to SQLiteDatabase. The
 * schema version follows the app's version code, and an upgrade drops the table.
 */
package com.dortavo.znpc.android.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import eb.android.AndroidUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DBHelperTiShengDetail extends SQLiteOpenHelper {
	public static final String SETDOWNLOAD="setdownload";
	public static final String SETUPLOAD="setupload";
	/** 默认值 */
	public static final int UNDO = 0;
	/** 失败 */
	public static final int FAIL = 1;
	/** 成功 */
	public static final int SUCCESS = 2;
	/** 未知类型 */
	public static final int OTHER_TYPE = 3;
	
	public static final String TABLE_NAME="tsdetailtable";
	
	
	/**
	 * Every data column is text, so fs and sth come back from queryTs as strings and are matched
	 * as strings in updateZdda.
	 */
	public static final String CREATE_INFO = "create table if not exists "
			+ TABLE_NAME + "(" 
			+ "id integer  primary key autoincrement," 
			+ "lxjcjid \tvarchar(100)," 
			+ "key \tvarchar(20),"
			+ "userid  varchar(36),"
			+ "zylx     varchar(20),"
			+ "sth     varchar(20),"
			+ "fs     varchar(20),"//分数
			+ "kgda    varchar(100),"
			+ "tmjx    varchar(100),"
			+ "pxh    varchar(100),"
			+ "zdda     varchar(100)"
			+ ") ";
	/**
	 * 数据库名称
	 */
	public static final String DB_NAME = "yxx_tsdetail.db";
	
	public SQLiteDatabase db;
	
	public DBHelperTiShengDetail(Context context) {
		super(context, DB_NAME, null, AndroidUtils.getVersionCode(context));
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {    
		this.db = db;
	}
    
    //创建表
    public void createChatTable() {    
        db = this.getWritableDatabase();     
        db.execSQL(CREATE_INFO);    
    }
    
     //查询
    public List<Map<String, Object>> queryTs(String userId,String key){
    	db = this.getReadableDatabase();
    	List<Map<String, Object>> ListData = new ArrayList<Map<String,Object>>();
    	String sql = "select * from "+TABLE_NAME +" where userId=? and key=?";
    	Cursor c1 = null;
    	try{
    		c1 = db.rawQuery(sql, new String[]{String.valueOf(userId), String.valueOf(key)});
    		// Some columns are renamed in the map: zylx becomes TX, sth becomes STH, fs becomes FS
    		// and zdda becomes ZDDA, while kgda, tmjx, pxh and lxjcjid keep their names; callers
    		// must read these keys.
    		while(c1.moveToNext()){
    			String kgda = c1.getString(c1.getColumnIndex("kgda"));
    			String tmjx = c1.getString(c1.getColumnIndex("tmjx"));
    			String zylx = c1.getString(c1.getColumnIndex("zylx"));
    			String zdda = c1.getString(c1.getColumnIndex("zdda"));
    			String fs = c1.getString(c1.getColumnIndex("fs"));
    			String sth = c1.getString(c1.getColumnIndex("sth"));
    			String pxh = c1.getString(c1.getColumnIndex("pxh"));
    			String lxjcjid = c1.getString(c1.getColumnIndex("lxjcjid"));
    			Map<String, Object> mapData = new HashMap<String, Object>();
    			mapData.put("kgda", kgda);
    			mapData.put("tmjx", tmjx);
    			mapData.put("TX", zylx);
    			mapData.put("STH", sth);
    			mapData.put("FS", fs);
    			mapData.put("pxh", pxh);
    			mapData.put("ZDDA", zdda);
    			mapData.put("lxjcjid", lxjcjid);
    			ListData.add(mapData);
    		}
    	}finally{
    		if(c1 != null){
    			c1.close();
    		}
    	}
    	return ListData;
    }
    //更新自答
    public void updateZdda(String userId,String key,String lxid,String sth,String zdda){
    	db = this.getWritableDatabase();
  
    	// Rows are chosen by key, userid, lxjcjid and sth together; String.valueOf turns a null
    	// argument into the text "null", so a null zdda is stored as that word and a null filter
    	// matches only a column holding it.
    	String sql = "update "+TABLE_NAME+" set zdda= ? where  key =? and userid=? and lxjcjid=? and sth=?";
     	Log.i("TAG", sql);
    	db.execSQL(sql, new Object[]{String.valueOf(zdda), String.valueOf(key), String.valueOf(userId),
    			String.valueOf(lxid), String.valueOf(sth)});
    }
    
    //插入
    public void insert(ContentValues values,String tableName) {
    	db = this.getWritableDatabase();
    	// Writes to whichever table is named; the row id returned by SQLiteDatabase.insert is
    	// discarded.
    	db.insert(tableName, null, values);
    }
    
    //查询
    public Cursor query(String tableName) {
    	db = this.getWritableDatabase();
    	// Returns every row of the named table; the caller owns the cursor and must close it.
    	return db.query(tableName, null, null, null, null, null, null, null);
    }    
    
    public Cursor rawQuery(String sql, String[] args) {    
    	db = this.getWritableDatabase();
        // The caller owns the returned cursor and must close it.
        return db.rawQuery(sql, args);
    }    
    
    //直接写sql语句
    public void execSQL(String sql){
    	db = this.getWritableDatabase();
    	db.execSQL(sql);
    }
    //删除一条数据
    public void del(int id) {
    	if (db == null) {
    		// Opens the database only when no handle is stored yet, reusing any handle an earlier
    		// call left in db.
    		db = this.getWritableDatabase();
    	}
    	 db.delete(TABLE_NAME, "id=?", new String[]{String.valueOf(id)}); 
    }
    
    //升级数据库时调用
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.i("TAG", "onUpgrade");
		String sql = "drop table if exists " + TABLE_NAME;    
        // Drops the table with its rows; onCreate does not rebuild it, so createChatTable must run
        // again.
        db.execSQL(sql);    
        onCreate(db);    
	}
	
	
	//对象被回收时关闭打开的数据库
    @Override
    protected void finalize() throws Throwable{
    	// Closes the shared handle, if it is still open, when the helper is garbage-collected.
    	if(db != null && db.isOpen()){
    		db.close();
    	}
    	super.finalize();
    }
}
