/*
 * Static helpers shared by the chat code. They read a message's first content object and resolve
 * an object id to a local file that still exists. They also build the chattable row for a message
 * and lay out emoticon pages that insert the chosen emoticon as an image span. Voice files play
 * through one shared MediaPlayer. sendMsgToFriend sends an already-uploaded message and then
 * updates both its row and its entity. All logging goes through saveToLog4j.
 */
package com.dortavo.znpc.android.hudong.huihua;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SimpleAdapter;

import com.dortavo.jsxx.imc.android.IMManager;
import com.dortavo.jsxx.imc.msg.MsgParse;
import com.dortavo.jsxx.imc.msg.NrObject;
import com.dortavo.jsxx.imc.msg.NrText;
import com.dortavo.jsxx.imc.service.MessageObject;
import com.dortavo.jsxx.imc.service.MessageObjectFile;
import com.dortavo.znpc.android.R;
import com.dortavo.znpc.android.db.DBHelperChat;
import com.dortavo.znpc.android.main.LoginUser;

import eb.android.AndroidUtils;
import eb.android.DialogUtils;
import eb.pub.Callback;
import eb.pub.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * 聊天用到的公共方法: 消息内容、本地记录、表情、语音播放、发送已上传的消息
 */
public class ChatUntils {

	private static final Logger log = Logger.getLogger(ChatUntils.class);

	/**
	 * One player for the whole process: starting a new voice resets it, so only one voice plays at
	 * a time.
	 */
	private static MediaPlayer mMediaPlayer = new MediaPlayer();

	/**
	 * 消息的第一个内容对象; 空消息为一段空文字
	 */
	public static NrObject getNr(MsgParse msg) {
		List<NrObject> vNr = msg.list();
		// A message with a null or empty content list yields an empty NrText, so callers never get
		// null.
		if (vNr == null || vNr.isEmpty()) {
			return new NrText("");
		}
		return vNr.get(0);
	}

	/**
	 * 消息对象在本机上的路径(自己发出的原文件或已下载的文件), 没有时为 ""
	 */
	public static String getPath(String objid) {
		try {
			MessageObject mo = MessageObjectFile.read(objid);
			// A path is returned only while the recorded local file is still on disk; a deleted
			// file gives "" just like a missing record.
			if (mo != null && mo.getLocalPath() != null && new File(mo.getLocalPath()).exists()) {
				return mo.getLocalPath();
			}
		} catch (Exception e) {
			// A read error is logged and treated as having no local file.
			saveToLog4j("读取消息对象失败:" + objid + " " + e);
		}
		return "";
	}

	/**
	 * 一条消息在 chattable 中的记录
	 * 
	 * @param sendStatus
	 *            消息还没有发送状态(0)时记录的发送状态
	 */
	public static ContentValues putContentValues(ChatMsgEntity entity, String chattime, String userId, String packedId,
			String appid, int isUpload, int isDownload, int voiceTime, int sendStatus, int isShowHz, int isReceiveMsg) {
		ContentValues values = new ContentValues();
		values.put("senderId", entity.getSenderid());
		values.put("content", entity.getText());
		values.put("chattime", chattime);
		values.put("servertime", String.valueOf(entity.getServertime()));
		values.put("userId", userId);
		values.put("appid", appid);
		values.put("friendId", entity.getFriendid());
		values.put("path", entity.getPath());
		values.put("objid", entity.getObjid() == null ? "" : entity.getObjid());
		values.put("isUpload", isUpload);
		values.put("isDownload", isDownload);
		values.put("packedId", packedId == null ? "" : packedId);
		values.put("isGR", entity.getHhType());
		// A non-zero entity status wins. For example, entity status 8 with sendStatus 0 stores
		// "8", and entity status 0 with sendStatus 1 stores "1"; the value is stored as a string.
		values.put("sendStatus", String.valueOf(entity.getStatus() != 0 ? entity.getStatus() : sendStatus));
		values.put("voicetime", voiceTime);
		values.put("isShowHz", isShowHz);
		values.put("isReceiveMsg", isReceiveMsg);
		return values;
	}

	public static boolean isNetworkConnected(Context context) {
		return AndroidUtils.isNetworkConnect(context);
	}

	/**
	 * 把一页表情放到表格中, 点击一个表情时把它的文字(显示为图片)插到输入框
	 * 
	 * @param texts
	 *            表情的文字, 为 null 时取 arrayRes
	 */
	public static void TextToFace(String[] texts, int arrayRes, final int[] resIds, GridView grid, final EditText input,
			final Context context) {
		// Explicit texts take precedence; arrayRes is read only when texts is null.
		final String[] faceTexts = texts != null ? texts : context.getResources().getStringArray(arrayRes);
		List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
		// The page gets as many cells as the shorter of the two arrays, so every clicked position
		// indexes both arrays within range.
		for (int i = 0; i < resIds.length && i < faceTexts.length; i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("img", resIds[i]);
			items.add(map);
		}
		grid.setAdapter(new SimpleAdapter(context, items, R.layout.chat_face_item, new String[] { "img" },
				new int[] { R.id.iv_chat_face }));
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				SpannableString face = new SpannableString(faceTexts[position]);
				Drawable d = context.getResources().getDrawable(resIds[position]);
				// The emoticon is drawn square at 1.5 times the input's text size, so 20px text
				// gives a 30 by 30 image.
				int size = (int) (input.getTextSize() * 1.5);
				d.setBounds(0, 0, size, size);
				face.setSpan(new ImageSpan(d), 0, face.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				// The span covers the emoticon's text, so the input still holds that text and only
				// its display is the image; it goes in at the cursor start.
				input.getText().insert(input.getSelectionStart(), face);
			}
		});
	}

	/**
	 * 表情页码: 当前页的点亮, 另外两页的变暗
	 */
	public static void setDottedBg(ImageView on, ImageView off1, ImageView off2, Context context) {
		on.setImageResource(R.drawable.page_focused);
		off1.setImageResource(R.drawable.page_unfocused);
		off2.setImageResource(R.drawable.page_unfocused);
	}

	public static MediaPlayer getmMediaPlayer() {
		return mMediaPlayer;
	}

	/**
	 * 播放语音
	 * 
	 * @param pos
	 *            语音消息在列表中的位置
	 */
	public static void playMusic(String path, int pos) {
		// An empty path or a missing file is logged and nothing plays; the player keeps whatever
		// state it had.
		if (Utils.isEmpty(path) || !new File(path).exists()) {
			saveToLog4j("语音文件不存在:" + path);
			return;
		}
		try {
			// Reset returns the shared player to its idle state so a new data source can be set
			// even while another voice is playing; prepare runs on the caller's thread.
			mMediaPlayer.reset();
			mMediaPlayer.setDataSource(path);
			mMediaPlayer.prepare();
			mMediaPlayer.start();
			saveToLog4j("播放第" + pos + "条语音:" + path);
		} catch (Exception e) {
			saveToLog4j("播放语音失败:" + path + " " + e);
		}
	}

	public static void saveToLog4j(String msg) {
		log.info(msg);
	}

	/**
	 * 消息对象上传完后, 把引用它的消息发给好友(或群), 并记下消息包标识和发送状态
	 * 
	 * @param chattime
	 *            消息在本机记录中的聊天时间
	 * @param helper
	 *            本机记录, 为 null 时另开
	 * @param callback
	 *            发送完成后的回调, 可为 null
	 * @param status
	 *            本机记录现在的发送状态, 0 取消息的状态
	 * @param showError
	 *            发送失败时是否提示
	 */
	public static void sendMsgToFriend(final Context con, final ChatMsgEntity entity, final long chattime,
			DBHelperChat helper, final Callback<MsgParse> callback, int status, final boolean showError) {
		// Without a helper, a new DBHelperChat is opened for this send.
		final DBHelperChat db = helper != null ? helper : new DBHelperChat(con);
		// oldStatus is the row's status before this send; a status of 0 means the entity's own
		// status is used.
		final short oldStatus = (short) (status != 0 ? status : entity.getStatus());
		final String userId = LoginUser.getUserid();
		MsgParse msg = entity.getMsg();
		// An entity without a parsed message gets one built from its text as the body.
		if (msg == null) {
			msg = new MsgParse();
			msg.setBody(entity.getText());
		}
		Callback<MsgParse> sent = new Callback<MsgParse>() {
			@Override
			public void onSuccess(MsgParse result) {
				String packedId = result.getId();
				// The packet id is recorded with oldStatus while the row still has it, and only
				// afterwards is the status set to 1.
				db.updatePackid(packedId, oldStatus, chattime, entity.getObjid(), userId, entity.getFriendid());
				db.updateSendStatus(1, chattime, entity.getObjid(), userId, entity.getFriendid());
				entity.setId(packedId);
				entity.setStatus((short) 1);
				ChatActivity.refresh();
				if (callback != null) {
					callback.onSuccess(result);
				}
			}

			@Override
			public void onFailure(Throwable caught) {
				// On failure both the row and the entity get status 9, so the message shows as
				// resendable; the toast appears only when showError is set.
				db.updateSendStatus(9, chattime, entity.getObjid(), userId, entity.getFriendid());
				entity.setStatus((short) 9);
				ChatActivity.refresh();
				saveToLog4j("发送消息失败:" + caught);
				if (showError) {
					DialogUtils.showShortToast(con, "发送失败:" + caught.getMessage());
				}
				if (callback != null) {
					callback.onFailure(caught);
				}
			}
		};
		if (entity.getHhType() == ChatActivity.HUIHUA_TYPE_QUNZU) {
			IMManager.sendQunOrDiscusMessage(con, entity.getFriendid(), msg, sent);
		} else {
			IMManager.sendMessage(con, entity.getFriendid(), msg, sent);
		}
	}
}
