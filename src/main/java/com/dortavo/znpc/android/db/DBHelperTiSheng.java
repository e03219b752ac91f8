/*
 * Keeps per-user records in yxx_ts.db table tstable, each with a key, bt, a counter cs and a
 * linked lxjcjid. As with the course helper, onCreate only stores the handle, so createChatTable
 * must run before the other methods. queryTs, isRepeate and isLxjcid read rows, updateLxjcid
 * writes the id and raises cs, and insert, query, rawQuery, execSQL and del pass straight to
 * SQLiteDatabase. All methods share the public db field, which finalize closes.
 */
package com.dortavo.znpc.android.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import eb.android.AndroidUtils;
import eb.pub.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DBHelperTiSheng extends SQLiteOpenHelper {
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
	
	public static final String TABLE_NAME="tstable";
	
	
	/**
	 * cs defaults to 0, and each call to updateLxjcid raises it by one.
	 */
	public static final String CREATE_INFO = "create table if not exists "
			+ TABLE_NAME + "(" 
			+ "id integer  primary key autoincrement," 
			+ "key \tvarchar(36),"
			+ "bt      varchar(36),"
			+ "cs      int(2) default 0,"
			+ "userid  varchar(36),"
			+ "lxjcjid varchar(100)"
			+ ") ";
	/**
	 * 数据库名称
	 */
	public static final String DB_NAME = "yxx_ts.db";
	
	public SQLiteDatabase db;
	
	public DBHelperTiSheng(Context context) {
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
    public List<Map<String, Object>> queryTs(String userId){
    	// Each row becomes a map with keys key, bt, lxid (from column lxjcjid) and cs as an
    	// Integer; userId in the SQL matches column userid because SQLite column names ignore
    	// case.
    	db = this.getReadableDatabase();
    	List<Map<String, Object>> ListData = new ArrayList<Map<String,Object>>();
    	String sql = "select * from "+TABLE_NAME +" where userId=?";
    	Cursor c1 = null;
    	try{
    		c1 = db.rawQuery(sql, new String[]{String.valueOf(userId)});
    		while(c1.moveToNext()){
    			String key = c1.getString(c1.getColumnIndex("key"));
    			String bt = c1.getString(c1.getColumnIndex("bt"));
    			String lxid = c1.getString(c1.getColumnIndex("lxjcjid"));
    			int cs = c1.getInt(c1.getColumnIndex("cs"));
    			Map<String, Object> mapData = new HashMap<String, Object>();
    			mapData.put("key", key);
    			mapData.put("bt", bt);
    			mapData.put("lxid", lxid);
    			mapData.put("cs", cs);
    			ListData.add(mapData);
    		}
    	}finally{
    		if(c1 != null){
    			c1.close();
    		}
    	}
    	return ListData;
    }
  //查询是否重复
    public boolean isRepeate(String userId,String key){
    	db = this.getReadableDatabase();
    	String sql = "select * from "+TABLE_NAME +" where userId=? and key=?";
    	Cursor c1 = null;
    	int count = 0;
    	try{
    		c1 = db.rawQuery(sql, new String[]{String.valueOf(userId), String.valueOf(key)});
    		// Any matching row counts, so a key stored several times for the user is also reported
    		// as a repeat.
    		count = c1.getCount();
    		if(count>0){
    			return true;
    		}else{
    			return false;
    		}
    	}finally{
    		if(c1 != null){
    			c1.close();
    		}
    	}
    }
    //查询某条记录是否有练习册id
    public boolean isLxjcid(String userid,String sjid){
    	boolean b = false;
    	db = this.getWritableDatabase();
    	String sql = "select * from "+TABLE_NAME +" where key=? and userid=?";
    	Cursor c1 = null;
    	try{
    		c1 = db.rawQuery(sql, new String[]{String.valueOf(sjid), String.valueOf(userid)});
    		// Only the first row for key and userid is checked; no row, or a value that
    		// Utils.isEmpty reports as empty, gives false.
    		if(c1.moveToNext()){
    			String lxid = c1.getString(c1.getColumnIndex("lxjcjid"));
    			boolean isEmpty = Utils.isEmpty(lxid);
    			if(isEmpty){
    				b = false;
    			}else{
    				b = true;
    			}
    		}
    	}finally{
    		if(c1!=null){
    			c1.close();
    		}
    	}
    	return b;
    }
    
    //更新上传练习册id，并将cs加1
    public void updateLxjcid(String userid,String key,String lxjcjid){
    	db = this.getWritableDatabase();
    	//查询cs值
    	String csql = "select cs from "+TABLE_NAME+" where key =? and userid=?";
    	int cs = 0;
    	Cursor c1 = null;
    	try{
    		c1 = db.rawQuery(csql, new String[]{String.valueOf(key), String.valueOf(userid)});
    		// With several matching rows the last row's cs is used; with none, cs stays 0, becomes
    		// 1, and the update then changes no row.
    		while(c1.moveToNext()){
    			cs = c1.getInt(c1.getColumnIndex("cs"));
    		}
    	}finally{
    		if(c1 != null){
    			c1.close();
    		}
    	}
    	// The new count is written into the SQL text, e.g. a stored 2 becomes cs=3, and the update
    	// sets it and the new id on every row with this key and userid.
    	cs++;
    	String sql = "update "+TABLE_NAME+" set lxjcjid= ?,cs="+cs+" where  key =? and userid=?";
    	
    	Log.i("TAG", sql);
    	db.execSQL(sql, new Object[]{String.valueOf(lxjcjid), String.valueOf(key), String.valueOf(userid)});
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
    		// Opens the database only when no handle is stored yet; otherwise it reuses whatever
    		// handle an earlier call left in db.
    		db = this.getWritableDatabase();
    	}
    	 db.delete(TABLE_NAME, "id=?", new String[]{String.valueOf(id)}); 
    }
    
    //升级数据库时调用
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.i("TAG", "onUpgrade");
		// Drops the table and its rows whenever the version code changes; onCreate does not
		// rebuild it, so createChatTable must run again.
		String sql = "drop table if exists " + TABLE_NAME;    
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
