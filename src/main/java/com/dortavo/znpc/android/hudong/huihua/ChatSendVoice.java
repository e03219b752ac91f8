/*
 * Sends a recorded voice file by handing IMManager its path and length in seconds, using the group
 * or the one-to-one file call according to the session type. When the IM layer reports success,
 * the callback builds an outgoing voice entity from the returned message, its packet id and the
 * href of its first content object. It marks the entity status 8, stores it in chattable, appends
 * it to the shared list and refreshes the chat screen. A failure only shows a toast and logs the
 * error text.
 */
package com.dortavo.znpc.android.hudong.huihua;

import android.content.ContentValues;

import com.dortavo.jsxx.imc.android.IMManager;
import com.dortavo.jsxx.imc.msg.MsgParse;
import com.dortavo.jsxx.imc.msg.NrObject;
import com.dortavo.znpc.android.db.DBHelperChat;
import com.dortavo.znpc.android.main.LoginUser;

import eb.android.DialogUtils;
import eb.pub.Callback;

import java.sql.Timestamp;
import java.util.List;
import java.util.Map;

/**
 * 发送录好的语音: 在服务器上建消息对象, 加入聊天列表并存入 chattable(状态 8 待上传).
 * 语音由列表(ChatMsgVoiceUpDown)上传, 上传完后才发出消息.
 */
public class ChatSendVoice {
	private ChatActivity chatActivity;
	private List<ChatMsgEntity> mDataArrays;
	private String friendid;
	private DBHelperChat helper;

	/**
	 * @param packetStatus
	 *            聊天界面记下的消息包发送状态; 语音上传完才发出, 这里不用
	 */
	public ChatSendVoice(ChatActivity chatActivity, List<ChatMsgEntity> mDataArrays, Map<String, String> packetStatus,
			String friendid, DBHelperChat helper) {
		this.chatActivity = chatActivity;
		this.mDataArrays = mDataArrays;
		this.friendid = friendid;
		this.helper = helper;
	}

	/**
	 * @param time
	 *            语音秒数
	 * @param path
	 *            录音文件(.amr)
	 */
	public void sendVoice(final int time, final String path, final String appid) {
		Callback<MsgParse> callback = new Callback<MsgParse>() {
			@Override
			public void onSuccess(MsgParse msg) {
				String packedId = msg.getId();
				NrObject nr = ChatUntils.getNr(msg);
				// The href of the message's first content object becomes the object id, stored on
				// the entity and in the objid column.
				String objid = nr.getHref();
				String userId = LoginUser.getUserid();
				// The chat time is taken when the IM layer reports back, not when sendVoice was
				// called.
				Timestamp chatDate = new Timestamp(System.currentTimeMillis());
				ChatMsgEntity entity = ChatMsgEntity.genSendChatMsgEntity(ChatMsgEntity.SEND_VOICE, msg, path, packedId,
						time, chatDate, true, chatActivity.getUserName(), chatActivity.getHhType(), userId, friendid,
						objid, chatDate.getTime(), 0);
				// Setting 8 on the entity makes putContentValues store 8 instead of the 0 passed
				// as its sendStatus.
				entity.setStatus((short) 8);
				// The voice length goes into the voicetime column; the upload and download flags
				// start at 0.
				ContentValues values = ChatUntils.putContentValues(entity, String.valueOf(chatDate.getTime()), userId,
						packedId, appid, 0, 0, time, 0, 3, 0);
				helper.insert(values, "chattable");
				mDataArrays.add(entity);
				ChatActivity.refresh();
			}

			@Override
			public void onFailure(Throwable caught) {
				DialogUtils.showShortToast(chatActivity, "语音发送失败:" + caught.getMessage());
				ChatUntils.saveToLog4j(caught.getMessage());
			}
		};
		if (chatActivity.getHhType() == ChatActivity.HUIHUA_TYPE_QUNZU) {
			IMManager.sendQunOrDiscusMessageFile(chatActivity, friendid, path, time, callback);
		} else {
			IMManager.sendMessageFile(chatActivity, friendid, path, time, callback);
		}
	}
}
