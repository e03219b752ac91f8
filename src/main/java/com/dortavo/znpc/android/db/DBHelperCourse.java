/*
 * Keeps per-user course timetables in the local SQLite file yxx_course.db, one row per named
 * timetable, found by the numbers xdh, xxh, njh and bjh plus userid and the name kcbmz, with the
 * timetable body held as xml text. onCreate only stores the handle, so createChatTable must run
 * before any other method uses the table. After that, each method opens the writable database,
 * keeps it in the shared db field and runs one or two statements. The xz column marks the
 * timetable in use: updateNXzToXz sets one named row to 0 and turns every other row that was 0
 * into 1.
 */
package com.dortavo.znpc.android.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import eb.android.AndroidUtils;

import java.util.ArrayList;
import java.util.List;

public class DBHelperCourse extends SQLiteOpenHelper {

	/**
	 * 学生课程表名
	 */
	public static final String STUDENT_TABLE_NAME="xskcb";
	
	/**
	 * Column xz holds the 0/1 state that updateNXzToXz and updateXzToNXz switch, and xml holds the
	 * body that queryCourseContent and queryZdKcb read back; SQLite fills id.
	 */
	public static final String CREATE_STUDENT_INFO = "create table if not exists " + STUDENT_TABLE_NAME + "( "
			+ "id integer  primary key autoincrement," 
			+ "xdh int(4) not null,"
			+ "xxh int(4) not null,"
			+ "njh int(4) not null,"
			+ "bjh int(4) not null,"
			+"kcbmz  varchar not null,"
			+ "xz  int(4) not null,"
			+ "cjr varchar,"
			+ "cjsj varchar,"
			+ "userid varchar,"
			+ "xml varchar"
			+ ")";
	
	/**
	 * 数据库名称
	 */
	public static final String DB_NAME = "yxx_course.db";
	
	/**
	 * Shared handle that each method reassigns before use and that finalize closes; it is public,
	 * so code outside this class can reach it as well.
	 */
	public SQLiteDatabase db;
	
	public DBHelperCourse(Context context) {
		// The schema version is the app's version code, so any change to that code makes
		// SQLiteOpenHelper call onUpgrade, which drops the table.
		super(context, DB_NAME, null, AndroidUtils.getVersionCode(context));
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {    
		// Only stores the handle; the table itself comes from createChatTable, which callers must
		// run first.
		this.db = db;
	}
    
    //创建表
    public void createChatTable() {    
        db = this.getWritableDatabase();     
        // Because of create table if not exists, calling this again keeps the existing rows and
        // does not fail.
        db.execSQL(CREATE_STUDENT_INFO);    
    }
    
   /**
    * 添加学生
    * @param stu
    */
	public void insertStudent(StudentEntity stu){
		// The eleven placeholders match the eleven columns in their declared order; slot 0 stays
		// null, so SQLite assigns the next id rather than taking one from the entity.
		String sql = "insert into "+STUDENT_TABLE_NAME +" values(?,?,?,?,?,?,?,?,?,?,?)";
		db = this.getWritableDatabase();
		Object obj[] = new Object[11];
		obj[1] = stu.getXdh();
		obj[2] = stu.getXxh();
		obj[3] = stu.getNjh();
		obj[4] = stu.getBjh();
		obj[5] = stu.getKcbmz();
		obj[6] = stu.getXz();
		obj[7] = stu.getCjr();
		obj[8] = stu.getCjsj();
		obj[9] = stu.getUserid();
		obj[10] = stu.getXml();
		db.execSQL(sql,obj);
	}
	/**
	 * 查询学生
	 * @param xdh
	 * @param xxh
	 * @param njh
	 * @param bjh
	 * @return 参数不完整时返回null
	 */
	public List<StudentEntity> queryStudent(int xdh,int xxh,int njh,int bjh,String userid){
		List<StudentEntity> listStu = null;
		// If any of the four numbers is 0 or userid is null, the query is skipped and null is
		// returned, whereas a complete set with no match returns an empty list.
		if((0 != xdh)&&(0 != xxh)&&(0 != njh)&&(0 != bjh)&&(null != userid)){
			String sql = "select * from " + STUDENT_TABLE_NAME + " where xdh=\""+xdh+
					"\" and xxh=\""+xxh+"\" and njh=\""+njh+"\" and bjh=\""+bjh+
					"\" and userid=?";
			db = this.getWritableDatabase();
			Cursor c1 = null;
			try {
				listStu = new ArrayList<StudentEntity>();
				c1 = db.rawQuery(sql, new String[]{userid});
				while (c1.moveToNext()) {
					StudentEntity stu = new StudentEntity();
					//获取学生使用状态
					int xz = c1.getInt(c1.getColumnIndex("xz"));
					//获取课程表名称
					String kcbmz = c1.getString(c1.getColumnIndex("kcbmz"));
					//获取xml内容
					String xml = c1.getString(c1.getColumnIndex("xml"));
					//获取创建时间
					String cjsj = c1.getString(c1.getColumnIndex("cjsj"));
					//获取创建人
					String cjrs = c1.getString(c1.getColumnIndex("cjr"));
					// xdh, xxh, njh and bjh are copied from the arguments, which the where clause
					// made equal to the row's columns; userid is not set on the entity.
					stu.setBjh(bjh);
					stu.setCjr(cjrs);
					stu.setCjsj(cjsj);
					stu.setKcbmz(kcbmz);
					stu.setNjh(njh);
					stu.setXdh(xdh);
					stu.setXml(xml);
					stu.setXxh(xxh);
					stu.setXz(xz);
					listStu.add(stu);
				}
			} finally {
				if (c1 != null) {
					c1.close();
				}
			}
		}
		return listStu;
	}
	
	/**
	 * 更新xml
	 */
	public void updateXml(StudentEntity stu){
		// String.valueOf turns a null xml, userid or kcbmz into the text "null", so such a value
		// is written or matched as that word; every row with the same four numbers, userid and
		// name gets the new xml.
		String sql = "update "+STUDENT_TABLE_NAME+" set xml=? where xdh=\""+stu.getXdh() +
				"\" and xxh=\""+stu.getXxh() +"\" and njh=\""+stu.getNjh() +
				"\" and bjh=\""+stu.getBjh() +"\" and userid=?" +
				" and kcbmz=?";
		db = this.getWritableDatabase();
		db.execSQL(sql, new Object[]{String.valueOf(stu.getXml()), String.valueOf(stu.getUserid()),
				String.valueOf(stu.getKcbmz())});
	}
	/**
	 * 将其余xz为0的课程表改为1，指定课程表的xz改为0
	 */
	public void updateNXzToXz(StudentEntity stu){
		//其他xz为0的课程表改为1
		String sql10 = "update "+STUDENT_TABLE_NAME+" set xz=\"1\" where xdh=\""+stu.getXdh() +
				"\" and xxh=\""+stu.getXxh() +"\" and njh=\""+stu.getNjh() +
				"\" and bjh=\""+stu.getBjh() +"\" and userid=? and xz=\"0\"";
		//指定课程表xz改为0
		String sql01 = "update "+STUDENT_TABLE_NAME+" set xz=\"0\" where xdh=\""+stu.getXdh() +
				"\" and xxh=\""+stu.getXxh() +"\" and njh=\""+stu.getNjh() +
				"\" and bjh=\""+stu.getBjh() +"\" and userid=? and kcbmz=?";
		db = this.getWritableDatabase();
		// Order matters: clearing the old 0 first and then setting the target leaves only the
		// target at 0, e.g. rows A=0, B=1 with B chosen end as A=1, B=0, while the reverse order
		// would turn B back to 1.
		db.execSQL(sql10, new Object[]{String.valueOf(stu.getUserid())});
		db.execSQL(sql01, new Object[]{String.valueOf(stu.getUserid()), String.valueOf(stu.getKcbmz())});
	}
	/**
	 * 记录点击的自定义课程标识
	 */
	public void updateXzToNXz(StudentEntity stu){
		String sql20 = "update "+STUDENT_TABLE_NAME+" set xz=\"1\" where xdh=\""+stu.getXdh() +
				"\" and xxh=\""+stu.getXxh() +"\" and njh=\""+stu.getNjh() +
				"\" and bjh=\""+stu.getBjh() +"\" and userid=? and kcbmz=?";
		db = this.getWritableDatabase();
		// Sets only the named timetable's xz to 1; if it was the row at 0, no row for this user
		// keeps 0 afterwards.
		db.execSQL(sql20, new Object[]{String.valueOf(stu.getUserid()), String.valueOf(stu.getKcbmz())});
	}
	/**
	 * 删除学生相应的课程表
	 */
	public void deleteStudent(StudentEntity stu){
		String sql = "delete from "+STUDENT_TABLE_NAME+" where xdh=\""+stu.getXdh() +
				"\" and xxh=\""+stu.getXxh() +"\" and njh=\""+stu.getNjh() +
				"\" and bjh=\""+stu.getBjh() +"\" and userid=? and kcbmz=?";
		db = this.getWritableDatabase();
		// Removes every row matching the four numbers, userid and name, so rows sharing that name
		// are deleted together.
		db.execSQL(sql, new Object[]{String.valueOf(stu.getUserid()), String.valueOf(stu.getKcbmz())});
	}
	/**
	 * 查询课程xml字符串
	 */
	public String queryCourseContent(int xdh,int xxh,int njh,int bjh,String userid,String courseName){
		String sql = "select xml from " + STUDENT_TABLE_NAME + " where xdh=\"" + xdh + "\" and xxh=\"" 
				+ xxh + "\" and njh=\"" + njh + "\" and bjh=\"" + bjh + "\" and userid=? and kcbmz=?";
		db = this.getWritableDatabase();
		Cursor c1 = null;
		try {
			c1 = db.rawQuery(sql, new String[]{String.valueOf(userid), String.valueOf(courseName)});
			// Starts as an empty string so no match returns it; with several matching rows the
			// loop keeps the last row's xml, and a null column yields null.
			String xml = "";
			while (c1.moveToNext()) {
				xml = c1.getString(c1.getColumnIndex("xml"));
			}
			return xml;
		} finally {
			if (c1 != null) {
				c1.close();
			}
		}
	}
	/**
	 * 查询同名课程
	 * @param xdh
	 * @param xxh
	 * @param njh
	 * @param bjh
	 * @param userid
	 * @return true-同名  false-不是同名
	 */
	public boolean querySameCourseName(int xdh,int xxh,int njh,int bjh,String userid,String newCourseName){
		String sql = "select kcbmz from " + STUDENT_TABLE_NAME + " where xdh=\"" + xdh + "\" and xxh=\"" 
				+ xxh + "\" and njh=\"" + njh + "\" and bjh=\"" + bjh + "\" and userid=?";
		db = this.getWritableDatabase();
		Cursor c1 = null;
		try {
			// Becomes true once any stored name equals newCourseName exactly (case-sensitive),
			// though the loop still reads every row; a null newCourseName never matches, and kcbmz
			// is declared not null, so equals always has a value to work on.
			boolean isSame = false;
			c1 = db.rawQuery(sql, new String[]{String.valueOf(userid)});
			while (c1.moveToNext()) {
				String kcbmz = c1.getString(c1.getColumnIndex("kcbmz"));
				if(kcbmz.equals(newCourseName)){
					isSame = true;
				}
			}
			return isSame;
		} finally {
			if (c1 != null) {
				c1.close();
			}
		}
	}
	/**
	 * 查询自己所有的课程标识名称
	 * @param xdh
	 * @param xxh
	 * @param njh
	 * @param bjh
	 * @param userid
	 * @return
	 */
	public List<String> queryAllKcbName(int xdh,int xxh,int njh,int bjh,String userid) {
		// Names come back in cursor order, one entry per row, so repeated names appear more than
		// once; no match gives an empty list.
		List<String> kcbNames = new ArrayList<String>();
		String sql = "select kcbmz from " + STUDENT_TABLE_NAME + " where xdh=\"" + xdh + "\" and xxh=\"" 
				+ xxh + "\" and njh=\"" + njh + "\" and bjh=\"" + bjh + "\" and userid=?";
		db = this.getWritableDatabase();
		Cursor c1 = null;
		try {
			c1 = db.rawQuery(sql, new String[]{String.valueOf(userid)});
			while (c1.moveToNext()) {
				String kcbmz = c1.getString(c1.getColumnIndex("kcbmz"));
				kcbNames.add(kcbmz);
			}
		} finally {
			if (c1 != null) {
				c1.close();
			}
		}
		return kcbNames;
	}
	/**
	 * 查询某课程自定义课程表基本信息
	 */
	public StudentEntity queryZdKcb(int xdh,int xxh,int njh,int bjh,String userid,String kcbName){
		// A new entity is returned even when nothing matches, so callers get default field values
		// rather than null; with several rows the last row's values win, and kcbmz and userid are
		// not filled in.
		StudentEntity stu = new StudentEntity();
		String sql = "select * from " + STUDENT_TABLE_NAME + " where xdh=\"" + xdh + "\" and xxh=\"" 
				+ xxh + "\" and njh=\"" + njh + "\" and bjh=\"" + bjh + "\" and userid=? and kcbmz=?";
		db = this.getWritableDatabase();
		Cursor c1 = null;
		try {
			c1 = db.rawQuery(sql, new String[]{String.valueOf(userid), String.valueOf(kcbName)});
			while (c1.moveToNext()) {
				//获取学生使用状态
				int xz = c1.getInt(c1.getColumnIndex("xz"));
				//获取xml内容
				String xml = c1.getString(c1.getColumnIndex("xml"));
				//获取创建时间
				String cjsj = c1.getString(c1.getColumnIndex("cjsj"));
				//获取创建人
				String cjrs = c1.getString(c1.getColumnIndex("cjr"));
				stu.setBjh(bjh);
				stu.setCjr(cjrs);
				stu.setCjsj(cjsj);
				stu.setNjh(njh);
				stu.setXdh(xdh);
				stu.setXml(xml);
				stu.setXxh(xxh);
				stu.setXz(xz);
			}
		} finally {
			if (c1 != null) {
				c1.close();
			}
		}
		return stu;
	}
	
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.i("TAG", "onUpgrade");
		// Drops the table with all its rows; onCreate does not rebuild it, so createChatTable has
		// to run again after an upgrade.
		String sql = "drop table if exists " + STUDENT_TABLE_NAME;
        db.execSQL(sql);    
        onCreate(db);    
	}
	
    @Override
    protected void finalize() throws Throwable{
    	// Closes the shared handle, if it is still open, when the helper is garbage-collected.
    	if(db != null && db.isOpen()){
    		db.close();
    	}
    	super.finalize();
    }
}
