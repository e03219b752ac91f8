/*
 * Sends a text message to a friend or group through IMManager, using the group call or the
 * one-to-one call according to the chat screen's session type. send rejects empty text, wraps the
 * text in a MsgParse, and hands the IM layer a callback. On success the callback reads the
 * returned packet id and any early report in the shared packetStatus map. It then either updates
 * the resent entity and its database row, or appends a new entity through add. On failure a
 * message is still recorded with status 9, so the user can resend it.
 */
package com.dortavo.znpc.android.hudong.huihua;

import android.content.ContentValues;

import com.dortavo.jsxx.imc.android.IMManager;
import com.dortavo.jsxx.imc.msg.MsgParse;
import com.dortavo.znpc.android.db.DBHelperChat;
import com.dortavo.znpc.android.main.LoginUser;

import eb.android.DialogUtils;
import eb.pub.Callback;

import java.sql.Timestamp;
import java.util.List;
import java.util.Map;

/**
 * 发送文字(含表情文字)消息. 发出后加入聊天列表并存入 chattable; 发送失败的消息状态为 9,
 * 可以重发.
 */
public class ChatSendText {
	/**
	 * The chat screen that owns the input box, the toast context and the session type.
	 */
	private ChatActivity chatActivity;
	private List<ChatMsgEntity> mDataArrays;
	/**
	 * Shared with the chat screen, which fills it as send reports arrive; it is only read here.
	 */
	private Map<String, String> packetStatus;
	private String friendid;
	private DBHelperChat helper;

	/**
	 * @param packetStatus
	 *            聊天界面记下的消息包发送状态(包标识 -> "1" 成功 / "0" 失败)
	 */
	public ChatSendText(ChatActivity chatActivity, List<ChatMsgEntity> mDataArrays, Map<String, String> packetStatus,
			String friendid, DBHelperChat helper) {
		this.chatActivity = chatActivity;
		this.mDataArrays = mDataArrays;
		this.packetStatus = packetStatus;
		this.friendid = friendid;
		this.helper = helper;
	}

	/**
	 * @param failed
	 *            重发时为发送失败的那条消息
	 * @param isResend
	 *            是否重发 failed
	 * @param callback
	 *            发送完成后的回调, 可为 null
	 */
	public void send(String text, final ChatMsgEntity failed, final boolean isResend, final Callback<MsgParse> callback,
			final String appid) {
		if (text == null || text.length() == 0) {
			DialogUtils.showShortToast(chatActivity, "不能发送空消息");
			return;
		}
		// A resend keeps the failed message's original time, because the database updates in
		// onSuccess are given that time together with the user and friend ids.
		final Timestamp chatDate = isResend ? new Timestamp(failed.getDate()) : new Timestamp(System.currentTimeMillis());
		final String userId = LoginUser.getUserid();
		final MsgParse msg = new MsgParse();
		msg.add(text);
		if (!isResend) {
			// Only a first send takes its text from the input box, so a resend leaves whatever the
			// user is typing untouched.
			chatActivity.getmEditTextContent().setText("");
		}
		Callback<MsgParse> sent = new Callback<MsgParse>() {
			@Override
			public void onSuccess(MsgParse result) {
				String packedId = result.getId();
				// 发送状态报告可能先于发送结果到达
				short status = "0".equals(packetStatus.get(packedId)) ? (short) 9 : (short) 1;
				if (isResend) {
					// The packet id is written while the row's status is still the failed
					// message's old one, and only then is the send status changed.
					helper.updatePackid(packedId, failed.getStatus(), chatDate.getTime(), "", userId, friendid);
					helper.updateSendStatus(status, chatDate.getTime(), "", userId, friendid);
					failed.setId(packedId);
					failed.setStatus(status);
				} else {
					add(result, packedId, status, chatDate, appid);
				}
				ChatActivity.refresh();
				if (callback != null) {
					callback.onSuccess(result);
				}
			}

			@Override
			public void onFailure(Throwable caught) {
				if (isResend) {
					failed.setStatus((short) 9);
				} else {
					// No packet id came back, so the unsent message is stored with an empty one
					// and status 9.
					add(msg, "", (short) 9, chatDate, appid);
				}
				ChatActivity.refresh();
				DialogUtils.showShortToast(chatActivity, "发送失败:" + caught.getMessage());
				if (callback != null) {
					callback.onFailure(caught);
				}
			}
		};
		if (chatActivity.getHhType() == ChatActivity.HUIHUA_TYPE_QUNZU) {
			IMManager.sendQunOrDiscusMessage(chatActivity, friendid, msg, sent);
		} else {
			IMManager.sendMessage(chatActivity, friendid, msg, sent);
		}
	}

	/**
	 * 发出的消息加入聊天列表并存入 chattable
	 */
	private void add(MsgParse msg, String packedId, short status, Timestamp chatDate, String appid) {
		String userId = LoginUser.getUserid();
		// Builds the outgoing text entity with no path, no object id and zero voice length,
		// stamped with chatDate for both chat time and server time.
		ChatMsgEntity entity = ChatMsgEntity.genSendChatMsgEntity(ChatMsgEntity.SEND_TEXT, msg, "", packedId, 0, chatDate,
				true, chatActivity.getUserName(), chatActivity.getHhType(), userId, friendid, "", chatDate.getTime(), 0);
		// The status is set before putContentValues, so that non-zero value is written, not the
		// sendStatus argument.
		entity.setStatus(status);
		// The entity joins the shared list before its row is inserted; the screen redraws only
		// when the caller runs ChatActivity.refresh.
		mDataArrays.add(entity);
		ContentValues values = ChatUntils.putContentValues(entity, String.valueOf(chatDate.getTime()), userId, packedId,
				appid, 0, 0, 0, status, 3, 0);
		helper.insert(values, "chattable");
	}
}
