/*
 * Sends each path in a list as a file message to the current conversation. Sends are started in a
 * loop without waiting, and each callback keeps its own path. On success it picks the message type
 * from the path and builds a sent entity with status 8. It then inserts a row into "chattable",
 * adds the local file of an image message to listContent, appends the entity to mDataArrays and
 * refreshes the chat. Both lists belong to the caller and are changed in place.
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

public class ChatSendFile {

    private ChatActivity chatActivity;
    private List<ChatMsgEntity> mDataArrays;
    private List<String> listContent;
    private String friendid;
    private DBHelperChat helper;

    public ChatSendFile(ChatActivity chatActivity, List<ChatMsgEntity> mDataArrays, List<String> listContent,
                        String friendid, DBHelperChat helper) {
        this.chatActivity = chatActivity;
        this.mDataArrays = mDataArrays;
        this.listContent = listContent;
        this.friendid = friendid;
        this.helper = helper;
    }

    /**
     * A null list sends nothing. Entities are appended in the order the callbacks run.
     */
    public void sendFile(List<String> listPath, final String appid) {
        if (listPath != null) {
            for (int i = 0; i < listPath.size(); i++) {
                final String path = listPath.get(i);
                Callback<MsgParse> callback = new Callback<MsgParse>() {

                    @Override
                    public void onFailure(Throwable caught) {
                        // On failure nothing is stored or shown in the list; the user only sees a
                        // toast and the message is logged.
                        DialogUtils.showLongToast(chatActivity, caught.getMessage());
                        ChatUntils.saveToLog4j(caught.getMessage());
                    }

                    @Override
                    public void onSuccess(MsgParse msg) {
                        // The message id from the server reply is used both as the entity's id and
                        // in the stored row.
                        String packedId = msg.getId();
                        String userId = MyLoginUser.getUserid();
                        NrObject nr = ChatUntils.getNr(msg);
                        String objid = nr.getHref();
                        // The timestamp is taken when the success callback runs, not when sending
                        // began. The same milliseconds feed the entity and the stored date string.
                        Timestamp chatDate = new Timestamp(System.currentTimeMillis());
                        int msgType;
                        // The type comes from substrings of the path, so "a.jpg.txt" counts as an
                        // image. Only .bmp must be the suffix. Matching is case-sensitive, so ".JPG"
                        // gives SEND_FILE.
                        if (path.contains(".jpg") || path.contains(".jpeg") || path.contains(".png")
                                || path.contains(".gif") || path.endsWith(".bmp")) {
                            msgType = ChatMsgEntity.SEND_IMG;
                        } else if (path.contains(".amr") || path.contains(".mp3")) {
                            msgType = ChatMsgEntity.SEND_VOICE;
                        } else {
                            msgType = ChatMsgEntity.SEND_FILE;
                        }
                        ChatMsgEntity entity = ChatMsgEntity.genSendChatMsgEntity(msgType, msg, path, packedId, 0, chatDate,
                                true, chatActivity.getUserName(), chatActivity.getHhType(), userId, friendid, objid, chatDate.getTime(), 0);
                        // The status is set before putContentValues receives the entity.
                        entity.setStatus((short) 8);
                        ContentValues values = ChatUntils.putContentValues(entity, Long.toString(chatDate.getTime()), userId, packedId, appid, 0, 0, 0, 0, 3, 0);
                        helper.insert(values, "chattable");
                        // Order on success: database insert, image path list, message list, then a
                        // screen refresh.
                        refreshChatImg(msg);
                        mDataArrays.add(entity);
                        ChatActivity.refresh();
                    }
                };
                sendMessageFile0(path, 0, callback);
            }
        }

    }

    /***
     * 刷新图片路径
     *
     * @param result
     *            传过来的消息
     */
    public void refreshChatImg(MsgParse result) {
        // Only the first content object of the message is checked, and only when NrImage.isMe
        // accepts its id. Its stored object record gives the local path, which is added only if
        // the file exists. An IOException is printed and the list is left unchanged.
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
        // A personal chat sends straight to the friend id. A group chat first turns the id into a
        // group or discussion address. Callers in this class always pass size 0.
        if (chatActivity.getHhType() == ChatActivity.HUIHUA_TYPE_GR) {
            IMManager.sendMessageFile(chatActivity, chatActivity.getFriendId(), path, size, callback);
        } else if (chatActivity.getHhType() == ChatActivity.HUIHUA_TYPE_QUNZU) {
            String to = IMManager.getImQunOrDiscussUrl(chatActivity.getFriendId());
            IMManager.sendQunOrDiscusMessageFile(chatActivity, to, path, size, callback);
        }

    }

}
