/*
 * Keeps chat history in table chattable of yxx_chat.db, one row per message, scoped by owner
 * userId, appid and conversation friendId. Rows also track attachment upload and download flags, a
 * download resume offset, send status and receipt. onCreate creates nothing, so createChatTable
 * must run before the other methods can find the table. Each method reassigns the public db field
 * before using it, and most close their own cursors, while query and rawQuery return open ones.
 * Attachment rows are found by objid within the user and friend scope, and outgoing messages by
 * chattime combined with objid or packedId.
 */
package com.dortavo.znpc.android.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.dortavo.znpc.android.hudong.huihua.ChatMsgEntity;

import eb.android.AndroidUtils;
import eb.pub.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DBHelperChat extends SQLiteOpenHelper {

	// 未读
	public static final int UNDO = 0;
	// 失败
	public static final int FAIL = 1;
	// 成功
	public static final int SUCCESS = 2;
	public static final int OTHER_TYPE = 3;
	/**
	 * isLoadStatus returns the upload flag only for exactly this string; any other value,
	 * SETDOWNLOAD included, selects the download flag.
	 */
	public static final String SETUPLOAD = "setupload";
	public static final String SETDOWNLOAD = "setdownload";
	
	/*
	 * @param isUpload
图片，声音已上传的字段

@param isDownload
图片，声音已下载的字段

@param sendStatus
消息发送状态 0未读 1失败 2成功  

@param isGR
是否是群

@param objid
图片或者声音的objid

@param path
图片或者声音的地址

@param packedId
消息包的id

@param voicetime
声音的长度

@param isShowHz
控制字段，能否查看会话记录
0表示可以看到，1表示看不到

@param isReceiveMsg
用于记录消息是否已接收到，1表示已接收到，0表示未接收到。

	 */
	public static final String CREATE_INFO = "create table if not exists chattable"
			+ "(id integer  primary key autoincrement,"
			+ "senderId 	varchar(36),"
			+ "content      varchar(2048),"
			+ "chattime     varchar(20), "
			+ "servertime     varchar(20), "
			+ "userId       varchar(36),"
			+ "appid        varchar(36),"
			+ "friendId     varchar(36),"
			+ "path         varchar(300) null,"
			+ "objid        varchar(100) null,"
			+ "isUpload     int(2) default 0,"
			+ "isDownload   int(2) default 0,"
			+ "packedId     varchar(120) default noPackedId,"
			+ "isGR int(2)  default 0 ," + "sendStatus   varchar(2) default 1,"
			+ "voicetime    int(3) default 0," 
			+ "isShowHz int(2) default 0 ,"
			+ "isReceiveMsg int(2) default 0, "
			+ "downloadPos  int default 0 "
			+ ")";

	public static final String TABLE_NAME = "chattable";
	// 数据库名称
	public static final String DB_NAME = "yxx_chat.db";
	/**
	 * Public and shared; almost every method reassigns it, and finalize closes it if it is still
	 * open.
	 */
	public SQLiteDatabase db;

	public DBHelperChat(Context context) {
		super(context, DB_NAME, null, AndroidUtils.getVersionCode(context));
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Only keeps the handle; the table is built by createChatTable, not here.
		this.db = db;
	}

	public void createChatTable() {
		db = getWritableDatabase();
		// "if not exists" lets this run on every start without error once the table is there.
		db.execSQL(CREATE_INFO);
	}

	public void insert(ContentValues values, String tableName) {
		db = getWritableDatabase();
		db.insert(tableName, null, values);
	}

	public Cursor query(String tableName) {
		db = getWritableDatabase();
		return db.query(tableName, null, null, null, null, null, null, null);
	}

	public Cursor rawQuery(String sql, String[] args) {
		db = getWritableDatabase();
		return db.rawQuery(sql, args);
	}

	public void execSQL(String sql) {
		db = getWritableDatabase();
		db.execSQL(sql);
	}

	public void del(int id) {
		// Unlike the other methods, this keeps any existing handle and does not check whether it
		// is still open.
		if (db == null) {
			db = getWritableDatabase();
		}
		db.delete(TABLE_NAME, "id=?", new String[] { String.valueOf(id) });
	}

	// 查询聊天记录的总数
	public int getQueryChatCount(String userId, String appid, String friendId) {
		db = getWritableDatabase();
		String sql = "select * from chattable where userId=? and appid=? and friendId=?";
		String[] obj = { userId, appid, friendId };
		Cursor c = db.rawQuery(sql, obj);
		// Counts every stored row in the conversation, hidden isShowHz=1 rows included.
		int count = c.getCount();
		if (c != null) {
			c.close();
		}
		return count;
	}

	// 查询指定时间消息的发送者id
	public String QueryExitQunName(String userId, String appid, String friendId,String chattime) {
		String senderName = "";
		db = getWritableDatabase();
		// A chattime of "0" returns the fixed label without querying.
		if (chattime.equals("0")) {
			senderName = "未知";
		} else {
			String sql = "select senderId from chattable where userId=? and friendId=? and chattime=? and appid=?";
			Cursor c = db.rawQuery(sql, new String[] { userId, friendId, chattime, appid });
			if (c.getCount() > 0) {
				// If several rows share the chattime, the last one read wins; no match leaves "".
				while (c.moveToNext()) {
					senderName = c.getString(c.getColumnIndex("senderId"));
				}
			}
			if (c != null) {
				c.close();
			}
		}
		return senderName;
	}

	// 判断消息是否已经存在
	public boolean IsMsgRepeate(String userId, String appid, String friendId,
			String newpackedid) {
		db = getWritableDatabase();
		String sql = "select packedId from chattable where userId=? and friendId=? and packedId=? and appid=?";
		Cursor c = db.rawQuery(sql, new String[] { userId, friendId, newpackedid, appid });
		// True when any row in this conversation already carries the same packedId.
		if (c.getCount() > 0) {
			c.close();
			return true;
		}
		if (c != null) {
			c.close();
		}
		return false;
	}

	// 根据时间，返回指定条的消息
	public List<Map<String, Object>> queryChat(String userId, String appid, String friendId,long chattime,int limit) {
		db = this.getReadableDatabase();
		List<Map<String, Object>> ListData = new ArrayList<Map<String, Object>>();
		// Rows with isShowHz = 1 are left out; SQLite matches isShowHZ to the isShowHz column
		// because identifiers ignore case.
		String sql = "select * from chattable where userId=? and friendId=? and isShowHZ != 1 ";
		if(chattime>0){
			// Positive chattime returns only older rows. The column is varchar and the bound is
			// quoted, so comparison is textual: "10" sorts before "9". Numeric order holds only
			// when stored times have the same digit count.
			sql += " and chattime<\""+chattime+"\"";
		}
		// Newest first, at most limit rows; offset is always 0, so earlier pages come from passing
		// the oldest chattime already shown.
		sql += " order by chattime desc limit "
				+ limit + " offset " + 0;
		System.out.println("SQL:" + sql);
		Log.i("TAG","按时间获取指定条的记录数sql="+ sql);
		Cursor c = null;
		try {
			c = db.rawQuery(sql, new String[] { userId, friendId });
			while (c.moveToNext()) {
				String senderId = c.getString(c.getColumnIndex("senderId"));
				String content = c.getString(c.getColumnIndex("content"));
				String path = c.getString(c.getColumnIndex("path"));
				// chattime and servertime are stored as text and read with getLong, which converts
				// numeric text.
				long chatTime = c.getLong(c.getColumnIndex("chattime"));
				long servertime = c.getLong(c.getColumnIndex("servertime"));

				String packedId = c.getString(c.getColumnIndex("packedId"));
				String status = c.getString(c.getColumnIndex("sendStatus"));
				int isShowHz = c.getInt(c.getColumnIndex("isShowHz"));
				int isReceiveMsg =  c.getInt(c.getColumnIndex("isReceiveMsg"));

				Map<String, Object> mapData = new HashMap<String, Object>();
				mapData.put("senderId", senderId);
				mapData.put("content", content);
				mapData.put("chattime", Long.valueOf(chatTime));
				mapData.put("servertime",Long.valueOf(servertime));
				mapData.put("path", path);
				mapData.put("packedId", packedId);
				mapData.put("sendStatus", status);
				mapData.put("isShowHz", isShowHz);
				mapData.put("isReceiveMsg", isReceiveMsg);

				ListData.add(mapData);
			}

			return ListData;
		} finally {
			if (c != null) {
				c.close();
			}
		}
	}

	// 上传或者下载是否成功
	public int isLoadStatus(String type, String objid, String userId,
			String appid, String friendId) {
		db = getWritableDatabase();
		int upStatus = 0;
		int downStatus = 0;
		// 查询上传和下载状态
		String sql = "select isUpload,isDownload from chattable where objid=? and userId=? and appid=? and friendId=? ";
		String[] obj = { objid, userId, appid, friendId };
		Cursor c = db.rawQuery(sql, obj);
		// If several rows share the objid, the last one read wins; no match leaves both flags at
		// 0.
		while (c.moveToNext()) {
			upStatus = c.getInt(c.getColumnIndex("isUpload"));
			downStatus = c.getInt(c.getColumnIndex("isDownload"));
		}
		if (c != null) {
			c.close();
		}
		// type must not be null, or equals throws.
		if (type.equals(SETUPLOAD)) {
			return upStatus;
		} else {
			return downStatus;
		}
	}

	public String getPath(String objid, String userId, String appid,
			String friendId) {
		db = getWritableDatabase();
		String path = null;
		String sql = "select path from chattable where objid=? and userId=? and appid=? and friendId=?";
		String[] obj = { objid, userId, appid, friendId };
		Cursor c = db.rawQuery(sql, obj);
		// No match returns null, unlike queryFileDownloadSuccess, which returns "".
		while (c.moveToNext()) {
			path = c.getString(c.getColumnIndex("path"));
		}
		if (c != null) {
			c.close();
		}
		return path;

	}

	// 更新上传状态
	public void updateIsUpload(int isUpload, String objid, String userId,
			String friendId) {
		db = getWritableDatabase();
		// No appid condition, so rows with this objid, user and friend change whatever their
		// appid.
		String sql = "update chattable set isUpload =? where objid=? and userId=? and friendId=?";
		Object[] obj = { isUpload, objid, userId, friendId };
		db.execSQL(sql, obj);
	}

	// 更新下载完成的状态，以及声音文件的path
	public void updateISDownload(int isDownload, String path, String objid,
			String userId, String appid, String friendId) {
		db = getWritableDatabase();
		// Flag and local path change in one statement, so readers of path see both together.
		String sql = "update chattable set isDownload =?,path=? where objid=? and userId=? and appid=? and friendId=?";
		Object[] obj = { isDownload, path, objid, userId, appid, friendId };
		db.execSQL(sql, obj);
	}

	public int queryDownloadPos(String objid, String userId, String appid,
			String friendId) {
		int downladPos = 0;
		db = getWritableDatabase();
		String sql = "select downloadPos from chattable where objid=? and userId=? and appid=? and friendId=?";
		String[] selectionArgs = { objid, userId, appid, friendId };
		Cursor c = db.rawQuery(sql, selectionArgs);
		// No matching row returns 0, so a download resumes from the start; with several rows, the
		// last one wins.
		if (c.getCount() > 0) {
			while (c.moveToNext()) {
				downladPos = c.getInt(c.getColumnIndex("downloadPos"));
			}
		} else {
			c.close();
			return downladPos;
		}
		c.close();
		return downladPos;
	}

	public void updateDownloadPos(int dowloadPos, String objid, String userId,
			String appid, String friendId) {
		db = getWritableDatabase();
		String sql = "update chattable set downloadPos=? where objid=? and userId=? and appid=? and friendId=?";
		// Saves the resume offset that queryDownloadPos reads back.
		Object[] obj = { dowloadPos, objid, userId, appid, friendId };
		db.execSQL(sql, obj);
	}

	public void deleteFileHz(ChatMsgEntity entity, String userId, String friendId) {

		db = getWritableDatabase();
		// The entity id is matched as packedId and its date as chattime; all four values must
		// match exactly, or no row is deleted.
		String sql = "delete from chattable where packedId=?  and userId=? and friendId=? and chattime=?";
		Object[] obj = { entity.getId(), userId, friendId, entity.getDate() };
		db.execSQL(sql, obj);

	}

	/**
	 * @param userId
	 * @param friendId
	 * @return 获取所有的图片地址
	 */
	public List<String> getAllImgPath(String userId, String friendId) {
		db = getWritableDatabase();
		List<String> list = new ArrayList<String>();
		String sql = "select path from chattable where  userId=? and friendId=? and path is not null";
		Cursor c = db.rawQuery(sql, new String[] { userId, friendId });
		if (c.getCount() != 0) {
			while (c.moveToNext()) {
				String path = c.getString(c.getColumnIndex("path"));
				// The extension test is case-sensitive, so "a.JPG" is left out, as are paths with
				// other extensions, such as voice files.
				if (path.endsWith(".jpg") || path.endsWith(".png")
						|| path.endsWith(".gif") || path.endsWith(".jpeg")
						|| path.endsWith(".bmp")) {
					list.add(path);
				}
			}
		}
		c.close();
		return list;
	}

	public void updatePackid(String packedId, short status, long chattime,
			String objid, String userId, String friendid) {
		db = getWritableDatabase();
		// Binding "" matches only rows whose objid is the empty string, not rows where it is NULL,
		// since = never matches NULL in SQL.
		if (Utils.isEmpty(objid)) {
			objid = "";
		}
		String sql = "update chattable set packedId = ? where objid = ?"
				+ " and userId=? and friendId=? and chattime=? and sendStatus=" + status;
		Object[] obj = { packedId, objid, userId, friendid, String.valueOf(chattime) };
		db.execSQL(sql, obj);
	}

	public String queryFileDownloadSuccess(String objid, String senderId,
			String friendid) {
		String path = "";
		db = getWritableDatabase();
		String sql = "select path from chattable where objid = ? and senderId=? and friendId=?"
				+ " and isDownload = 2";
		// This calls the class's own rawQuery, which gets the writable database once more.
		Cursor c = rawQuery(sql, new String[] { objid, senderId, friendid });
		if (c.getCount() > 0) {
			while (c.moveToNext()) {
				path = c.getString(c.getColumnIndex("path"));
			}
		}
		if (c != null) {
			c.close();
		}
		return path;
	}

	// 更新发送状态
	public void updateSendStatus(int sendStatus, long chattime, String objid, String userId,
			String friendid) {
		db = getWritableDatabase();
		String sql = "update chattable set sendStatus = " + sendStatus
				+ " where objid = ? and userId=? and friendId=? and chattime=?";
		Object[] obj = { objid, userId, friendid, String.valueOf(chattime) };
		db.execSQL(sql, obj);
	}

	//更新是否已接收到字段
	public void updateReceiveMsg(int isReceiveMsg, String packedId,long serverTime) {
		db = getWritableDatabase();
		// Every row with this packedId is updated, whatever its user or friend; serverTime is
		// joined into the SQL text.
		String sql = "update chattable set isReceiveMsg = " + isReceiveMsg
				+ ", servertime = "+serverTime+" where packedId = ? ";
		db.execSQL(sql, new Object[] { packedId });
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.i("TAG","onUpgrade");
		String sql = "drop table if exists chattable";
		// Dropping the table discards all history, and onCreate does not rebuild it, so it stays
		// missing until createChatTable runs.
		db.execSQL(sql);
		onCreate(db);
	}

	@Override
	protected void finalize() throws Throwable {
		// Closes the shared handle when the helper is garbage collected, if it is still open.
		if (db != null && db.isOpen()) {
			db.close();
		}
		super.finalize();
	}

}
