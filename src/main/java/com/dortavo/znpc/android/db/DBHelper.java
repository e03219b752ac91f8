/*
 * Stores pushed messages in one SQLite table, msg, inside yxx.db, keyed by a string id, with a
 * status column that callers set, check and update. Each method first gets the writable database
 * and assigns it to the shared db field. insert closes that connection, while query and both
 * rawQuery methods return open cursors that the caller must close.
 */
package com.dortavo.znpc.android.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import eb.android.AndroidUtils;

public class DBHelper extends SQLiteOpenHelper {

	public static final String CREATE_INFO = "create table if not exists msg(id varchar(30) primary key,msgtype int,"
			+ "msgtitle varchar(60),msgcenter varchar(1000),pushtime varchar(20),msgupdatatime varchar(20),"
			+ "target varchar(36),url varchar(120),appid varchar(36),userId varchar(36),status int)";
	public static final String TABLE_NAME = "msg";
	public static final String DB_NAME = "yxx.db";
	/**
	 * Last handle obtained; almost every method reassigns it before use, so callers cannot rely on
	 * its value between calls.
	 */
	private SQLiteDatabase db;

	public DBHelper(Context context) {
		// The app's version code is the schema version, so any higher code runs onUpgrade, which
		// drops msg and rebuilds it empty.
		super(context, DB_NAME, null, AndroidUtils.getVersionCode(context));
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		this.db = db;
		db.execSQL(CREATE_INFO);
	}

	public void insert(ContentValues values, String tableName) {
		db = getWritableDatabase();
		// SQLiteDatabase.insert reports a conflict, such as a repeated id, by returning -1 instead
		// of throwing; that result is discarded here.
		db.insert(tableName, null, values);
		db.close();
	}

	public Cursor query(String tableName) {
		db = getWritableDatabase();
		return db.query(tableName, null, null, null, null, null, null);
	}

	public Cursor rawQuery(String sql, String[] args) {
		db = getWritableDatabase();
		return db.rawQuery(sql, args);
	}

	public Cursor rawQuery(String sql) {
		db = getWritableDatabase();
		return db.rawQuery(sql, null);
	}

	public void execSQL(String sql) {
		db = getWritableDatabase();
		db.execSQL(sql);
	}

	public void del(int id) {
		// Reopens only when no handle exists yet or the last one was closed, for example by
		// insert.
		if (db == null || !db.isOpen()) {
			db = getWritableDatabase();
		}
		db.delete(TABLE_NAME, "id=?", new String[] { String.valueOf(id) });
	}

	public void modifyStatus(int status,String id) {
		db = getWritableDatabase();
		// status is an int joined into the SQL text, while id is bound as a parameter.
		String sql = "update msg set status = "+status+" where id = ?;";
		db.execSQL(sql, new Object[] { id });
	}
	
	//根据id判断数据是否存在
	public boolean isExit(String id){
		db = getWritableDatabase();
		String sql = "select * from msg where id=?";
		Cursor c = db.rawQuery(sql,new String[] { id });
		// id is the primary key, so the count here is 0 or 1.
		boolean exists = c.getCount()>0;
		c.close();
		return exists;
	}
	
	//更新数据
	public void update(String id,String status,String pushtime){
		db = getWritableDatabase();
		String sql = "update msg set status = ?, pushtime = ? where id = ?;";
		db.execSQL(sql, new Object[] { status, pushtime, id });
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		String sql = "drop table if exists msg";
		db.execSQL(sql);
		onCreate(db);
	}

}
