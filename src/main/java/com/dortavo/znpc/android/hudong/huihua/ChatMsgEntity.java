/*
 * Holds one chat row's data: its type code, the parsed message, the local file path, ids, times
 * and send status. The static helpers turn a message content id into a type code for sent or
 * received rows. genSendChatMsgEntity fills every field except status, isShowHz and position,
 * which stay 0. getNr reads content from the parsed message, building it from text when none was
 * set.
 */
package com.dortavo.znpc.android.hudong.huihua;

import com.dortavo.jsxx.imc.msg.MsgParse;
import com.dortavo.jsxx.imc.msg.NrFile;
import com.dortavo.jsxx.imc.msg.NrImage;
import com.dortavo.jsxx.imc.msg.NrObject;
import com.dortavo.jsxx.imc.msg.NrSound;
import com.dortavo.jsxx.imc.msg.NrSys;
import com.dortavo.jsxx.imc.msg.NrSysFile;
import com.dortavo.jsxx.imc.msg.NrText;
import com.dortavo.jsxx.imc.msg.NrVideo;

import java.sql.Timestamp;
import java.util.List;

/**
 * 聊天列表中的一条消息
 */
public class ChatMsgEntity {

	// 消息类型: 收到的为偶数, 发出的为奇数(文件为 8), 系统提示不分收发
	public static final int RECEIVE_TEXT = 0;
	public static final int SEND_TEXT = 1;
	public static final int RECEIVE_VOICE = 2;
	public static final int SEND_VOICE = 3;
	public static final int RECEIVE_IMG = 4;
	public static final int SEND_IMG = 5;
	public static final int RECEIVE_FILE = 6;
	/**
	 * No constant uses 7.
	 */
	public static final int SEND_FILE = 8;
	public static final int SYS = 9;

	private int msgType;// 消息类型
	private MsgParse msg;// 消息内容
	private String text;// 消息体
	private String path;// 图片、语音、文件的本地路径
	private String id;// 消息包标识
	private int voiceTime;// 语音秒数
	private Timestamp date;// 聊天时间
	private boolean isSend;// 是否是自己发出的
	private String name;// 显示的称呼
	private int hhType;// 0：个人聊天；1：群组
	private String senderid;
	private String friendid;// 好友或群的标识
	private String objid;// 消息对象标识
	private long servertime;// 服务器时间
	private int isReceiveMsg;// 1：已接收到
	private short status;// 1：成功；8：待上传；9：失败
	private int isShowHz;// 0：本人的文件回执；1：他人的文件回执；2：本人的系统提示；3：其它
	private int position;// 在列表中的位置

	public ChatMsgEntity() {
	}

	/**
	 * 自己发出的消息类型
	 */
	public static int SendTypeForChat(String id, String jsz) {
		// Checked in order: sound, image, file or video, then system. Anything else is text, so an
		// unrecognised id becomes SEND_TEXT.
		if (NrSound.isMe(id)) {
			return SEND_VOICE;
		} else if (NrImage.isMe(id)) {
			return SEND_IMG;
		} else if (NrFile.isMe(id) || NrVideo.isMe(id)) {
			return SEND_FILE;
		} else if (NrSys.isMe(id) || NrSysFile.isMe(id)) {
			return SYS;
		}
		return SEND_TEXT;
	}

	/**
	 * 收到的消息类型
	 */
	public static int ReceiveTypeForChat(String id, String jsz) {
		// Same order as SendTypeForChat. For example, an id that NrVideo accepts gives
		// RECEIVE_FILE, so videos are shown as files.
		if (NrSound.isMe(id)) {
			return RECEIVE_VOICE;
		} else if (NrImage.isMe(id)) {
			return RECEIVE_IMG;
		} else if (NrFile.isMe(id) || NrVideo.isMe(id)) {
			return RECEIVE_FILE;
		} else if (NrSys.isMe(id) || NrSysFile.isMe(id)) {
			return SYS;
		}
		return RECEIVE_TEXT;
	}

	public static ChatMsgEntity genSendChatMsgEntity(int type, MsgParse msg, String path, String packedId, int voiceTime,
			Timestamp date, boolean isSend, String name, int hhType, String senderId, String friendId, String objid,
			long servertime, int isReceiveMsg) {
		ChatMsgEntity entity = new ChatMsgEntity();
		entity.setMsgType(type);
		entity.setMsg(msg);
		// A null message leaves the text empty rather than null.
		entity.setText(msg == null ? "" : msg.getBody());
		entity.setPath(path);
		entity.setId(packedId);
		entity.setVoiceTime(voiceTime);
		entity.setDate(date);
		entity.setSend(isSend);
		entity.setName(name);
		entity.setHhType(hhType);
		entity.setSenderid(senderId);
		entity.setFriendid(friendId);
		entity.setObjid(objid);
		entity.setServertime(servertime);
		entity.setIsReceiveMsg(isReceiveMsg);
		return entity;
	}

	/**
	 * 消息的第一个内容对象; 空消息为一段空文字
	 */
	public NrObject getNr() {
		// The message built from text is stored back in msg, so later calls reuse it; changing
		// text afterwards does not rebuild it.
		if (msg == null) {
			msg = new MsgParse();
			msg.setBody(text);
		}
		List<NrObject> vNr = msg.list();
		// A message with no content objects yields an empty NrText, so callers get an object and
		// never null from here.
		return vNr.isEmpty() ? new NrText("") : vNr.get(0);
	}

	/**
	 * 文件长度(字节)
	 */
	public int getTotalLen() {
		// Reads the "l" parameter of the first content object.
		return getNr().getInt("l");
	}

	public int getMsgType() {
		return msgType;
	}

	public void setMsgType(int msgType) {
		this.msgType = msgType;
	}

	public MsgParse getMsg() {
		return msg;
	}

	public void setMsg(MsgParse msg) {
		this.msg = msg;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public int getVoiceTime() {
		return voiceTime;
	}

	public void setVoiceTime(int voiceTime) {
		this.voiceTime = voiceTime;
	}

	/**
	 * 聊天时间(毫秒), 没有时为 0
	 */
	public long getDate() {
		// A missing date gives 0, which formats as the epoch.
		return date == null ? 0 : date.getTime();
	}

	public void setDate(Timestamp date) {
		this.date = date;
	}

	public boolean isSend() {
		return isSend;
	}

	public void setSend(boolean isSend) {
		this.isSend = isSend;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getHhType() {
		return hhType;
	}

	public void setHhType(int hhType) {
		this.hhType = hhType;
	}

	public String getSenderid() {
		return senderid;
	}

	public void setSenderid(String senderid) {
		this.senderid = senderid;
	}

	public String getFriendid() {
		return friendid;
	}

	public void setFriendid(String friendid) {
		this.friendid = friendid;
	}

	public String getObjid() {
		return objid;
	}

	public void setObjid(String objid) {
		this.objid = objid;
	}

	public long getServertime() {
		return servertime;
	}

	public void setServertime(long servertime) {
		this.servertime = servertime;
	}

	public int getIsReceiveMsg() {
		return isReceiveMsg;
	}

	public void setIsReceiveMsg(int isReceiveMsg) {
		this.isReceiveMsg = isReceiveMsg;
	}

	public short getStatus() {
		return status;
	}

	public void setStatus(short status) {
		this.status = status;
	}

	public int getIsShowHz() {
		return isShowHz;
	}

	public void setIsShowHz(int isShowHz) {
		this.isShowHz = isShowHz;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}
}
