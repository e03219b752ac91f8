/*
 * Opens the local log database and creates its single table. insert, rawQuery and execSQL each
 * fetch the writable database first and then run the given statement. The database version is
 * whatever AndroidUtils.getVersionCode returns, so each time that value rises, onUpgrade drops the
 * table, losing every stored row, and creates it again.
 */
package com.dortavo.znpc.android.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import eb.android.AndroidUtils;

/**
 * 应用使用日志(表 tapp_log): 谁(userid)在哪个应用地址(appid)用了哪个模块(module)的哪个功能(func),
 * 操作(oper: 查询、新增、修改、删除)、操作类型(operty)、操作对象(operobj)、操作时间(opertime)和上传状态(zt)
 */
public class DBHelperAppLog extends SQLiteOpenHelper {

	/**
	 * "if not exists" makes a repeated run of this statement a no-op.
	 */
	public static final String CREATE_INFO = "create table if not exists tapp_log(id varchar(36) primary key,"
			+ "userid varchar(36),appid varchar(120),module varchar(60),func varchar(60),oper int,"
			+ "operty varchar(60),operobj varchar(120),opertime varchar(20),zt int)";
	public static final String TABLE_NAME = "tapp_log";
	public static final String DB_NAME = "yxx_log.db";
	/**
	 * This handle is reassigned from getWritableDatabase on every call, so callers never open or
	 * close the database themselves.
	 */
	private SQLiteDatabase db;

	public DBHelperAppLog(Context context) {
		super(context, DB_NAME, null, AndroidUtils.getVersionCode(context));
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		this.db = db;
		db.execSQL(CREATE_INFO);
	}

	public void insert(ContentValues values, String tableName) {
		db = getWritableDatabase();
		db.insert(tableName, null, values);
	}

	public Cursor rawQuery(String sql, String[] args) {
		db = getWritableDatabase();
		// The caller owns the returned Cursor and must close it.
		return db.rawQuery(sql, args);
	}

	public void execSQL(String sql) {
		db = getWritableDatabase();
		db.execSQL(sql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("drop table if exists " + TABLE_NAME);
		onCreate(db);
	}

}
