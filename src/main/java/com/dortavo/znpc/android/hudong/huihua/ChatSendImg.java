/*
 * Sends one picture to the current conversation through the same personal or group send path as
 * the file sender. On success it builds a sent entity with status 8, records the local image path
 * in listContent, appends the entity to the caller's mDataArrays and refreshes the chat. Only then
 * does it insert the row into "chattable". The insert is guarded by a status check.
 */
package com.dortavo.znpc.android.hudong.huihua;

import android.content.ContentValues;

import com.dortavo.jsxx.imc.android.IMManager;
import com.dortavo.jsxx.imc.msg.MsgParse;
import com.dortavo.jsxx.imc.msg.NrImage;
import com.dortavo.jsxx.imc.msg.NrObject;
import com.dortavo.jsxx.imc.service.MessageObject;
import com.dortavo.jsxx.imc.service.MessageObjectFile;
import com.dortavo.znpc.android.db.DBHelperChat;
import com.dortavo.znpc.android.login.MyLoginUser;

import eb.android.DialogUtils;
import eb.pub.Callback;

import java.io.File;
import java.io.IOException;
import java.sql.Timestamp;
import java.util.List;

/**
 * Sends one picture. Every success becomes a SEND_IMG message, whatever the file extension.
 */
public class ChatSendImg {
    private ChatActivity chatActivity;
    private List<ChatMsgEntity> mDataArrays;
    private List<String> listContent;
    private String friendid;
    private DBHelperChat helper;

    public ChatSendImg(ChatActivity chatActivity, List<ChatMsgEntity> mDataArrays, List<String> listContent,
                       String friendid, DBHelperChat helper) {
        this.chatActivity = chatActivity;
        this.mDataArrays = mDataArrays;
        this.listContent = listContent;
        this.friendid = friendid;
        this.helper = helper;
    }

    /**
     * Failure only shows a toast and logs the message; no entity or database row is created.
     */
    public void sendPicture(final String path, final String appid) {
        Callback<MsgParse> callback = new Callback<MsgParse>() {

            @Override
            public void onFailure(Throwable caught) {
                DialogUtils.showLongToast(chatActivity, caught.getMessage());
                ChatUntils.saveToLog4j(caught.getMessage());
            }

            @Override
            public void onSuccess(MsgParse msg) {
                String packedId = msg.getId();
                NrObject nr = ChatUntils.getNr(msg);
                String objid = nr.getHref();
                String userId = MyLoginUser.getUserid();
                // The timestamp is taken at success time, and the same milliseconds are used for
                // the entity and the stored date string.
                Timestamp chatDate = new Timestamp(System.currentTimeMillis());
                ChatMsgEntity entity = ChatMsgEntity.genSendChatMsgEntity(ChatMsgEntity.SEND_IMG, msg, path, packedId, 0, chatDate,
                        true, chatActivity.getUserName(), chatActivity.getHhType(), userId, friendid, objid, chatDate.getTime(), 0);
                entity.setStatus((short) 8);
                // Unlike the file sender, the lists and the screen are updated before the database
                // insert.
                refreshChatImg(msg);
                mDataArrays.add(entity);
                ChatActivity.refresh();
                // The status compared here was set to 8 just above, before the values are built.
                if (entity.getStatus() != 9) {
                    ContentValues values = ChatUntils.putContentValues(entity, String.valueOf(chatDate.getTime()), userId, packedId, appid, 0, 0, 0, 0, 3,
                            0);
                    helper.insert(values, "chattable");
                }
            }
        };
        sendMessageFile0(path, 0, callback);
    }

    /***
     * 刷新图片路径
     *
     * @param result 传过来的消息
     */
    public void refreshChatImg(MsgParse result) {
        // Same behaviour as in the file sender: only the first content object, only image ids, and
        // only a local file that exists gets added. An IOException is printed and ignored.
        if (listContent == null) {
            return;
        }
        List<NrObject> vNr = result.list();
        if (vNr == null || vNr.isEmpty()) {
            return;
        }
        NrObject nr = vNr.get(0);
        if (NrImage.isMe(nr.getId())) {
            String objid = nr.getHref();
            MessageObject mo;
            try {
                mo = MessageObjectFile.read(objid);
                mo.setObjid(objid);
                String localpath = mo.getLocalPath();
                File f = new File(localpath);
                if (!f.exists()) {
                    return;
                }
                listContent.add(localpath);
            } catch (IOException e1) {
                e1.printStackTrace();
            }

        }

    }

    /**
     * Any hhType other than HUIHUA_TYPE_GR or HUIHUA_TYPE_QUNZU sends nothing, so the callback never
     * runs.
     */
    private void sendMessageFile0(String path, int size, Callback<MsgParse> callback) {
        // Personal chats use the friend id directly, and group chats resolve a group or discussion
        // address first.
        if (chatActivity.getHhType() == ChatActivity.HUIHUA_TYPE_GR) {
            IMManager.sendMessageFile(chatActivity, chatActivity.getFriendId(), path, size, callback);
        } else if (chatActivity.getHhType() == ChatActivity.HUIHUA_TYPE_QUNZU) {
            String to = IMManager.getImQunOrDiscussUrl(chatActivity.getFriendId());
            IMManager.sendQunOrDiscusMessageFile(chatActivity, to, path, size, callback);
        }

    }
}
