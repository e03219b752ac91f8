/*
 * Extends PushMsg with a status and three timestamps kept on the server, and adds boolean helpers
 * that classify a message by the numeric type from getTy() and by string parameters read through
 * getParam. Type 21 is split further by its zy_type parameter.
 */
package com.dortavo.yxx.im.entity;

import com.dortavo.jsxx.imc.PushMsg;

import java.sql.Timestamp;

/**
 * 通知中心的推送消息: 在 PushMsg 的消息体之外, 带有服务器记录的状态和时间.
 * 类型(ty): 1 公告, 2 资讯(新闻), 3 紧急通知(参数 tzid), 4 作业(参数 zyid),
 * 11 考试成绩, 12 科目成绩, 13 临界提醒, 14/15 小题解析/答题卡, 16 讲评报告,
 * 21 提升任务(参数 zy_type: zywk 微课, zysj 试卷), 22 复习任务.
 */
public class YXXPushMessage extends PushMsg {

	private static final long serialVersionUID = 1L;

	/**
	 * isRead compares status with this value only, so any other status, including the default 0,
	 * counts as unread.
	 */
	private static final short STATUS_READ = 7;// 已读

	private short status;// 状态 7:已读
	private Timestamp readTime;// 阅读时间
	private Timestamp sj;// 接收时间
	private Timestamp pushTime;// 推送时间

	public YXXPushMessage() {
	}

	public short getStatus() {
		return status;
	}

	public void setStatus(short status) {
		this.status = status;
	}

	public boolean isRead() {
		return status == STATUS_READ;
	}

	public void setReadTime(Timestamp readTime) {
		this.readTime = readTime;
	}

	public void setSj(Timestamp sj) {
		this.sj = sj;
	}

	public Timestamp getPushTime() {
		return pushTime;
	}

	public void setPushTime(Timestamp pushTime) {
		this.pushTime = pushTime;
	}

	/**
	 * 描述(资讯的摘要)
	 */
	public String getDes() {
		return getParam("des");
	}

	/**
	 * 网页推送打开的地址
	 */
	public String getUrl() {
		return getParam("url");
	}

	public boolean isTargetWeb() {
		// The literal is the receiver, so if getParam returns null the result is false and no
		// exception is thrown.
		return "web".equals(getParam("target"));
	}

	public boolean isSys() {
		return isSysMessage();
	}

	public boolean isGg() {
		return getTy() == 1;
	}

	public boolean isInformation() {
		return getTy() == 2;
	}

	public boolean isNotice() {
		return getTy() == 3;
	}

	public boolean isZy() {
		return getTy() == 4;
	}

	/**
	 * 成绩类: 考试成绩、科目成绩、临界提醒、小题解析、答题卡
	 */
	public boolean isCj() {
		int ty = getTy();
		// Both ends are inclusive: ty 11 and 15 give true, ty 16 (isJpbg) gives false.
		return ty >= 11 && ty <= 15;
	}

	public boolean isJpbg() {
		return getTy() == 16;
	}

	public boolean isTishen() {
		return getTy() == 21;
	}

	public boolean isWeike() {
		// isTishen holds for every type 21, but this and isShijuan also need a matching zy_type,
		// so a type 21 message with another or no zy_type satisfies neither.
		return getTy() == 21 && "zywk".equals(getParam("zy_type"));
	}

	public boolean isShijuan() {
		return getTy() == 21 && "zysj".equals(getParam("zy_type"));
	}

	public boolean isFuxi() {
		return getTy() == 22;
	}
}
