/*
 * Binds one voice-message row to its audio. It shows the duration and the icon on the correct
 * side, finds a local file path for the audio, and then uploads, downloads, offers a download
 * button or shows a no-voice icon. Last, it sets tap-to-play on the row. The static `uploading`
 * set is shared by every instance and keyed by object id. An id is claimed before uploadVoice
 * starts and released by the upload callbacks or when the upload call throws. Uploads and
 * downloads run as ProgressExecutor tasks. Their outcome is written to DBHelperChat as
 * UNDO/FAIL/SUCCESS flags, and the row's tap listener is replaced with one that plays the
 * resulting path.
 */
package com.dortavo.znpc.android.hudong.huihua;

import android.content.Context;
import android.view.View;

import com.dortavo.jsxx.imc.android.IMManager;
import com.dortavo.znpc.android.R;
import com.dortavo.znpc.android.db.DBHelperChat;
import com.dortavo.znpc.android.login.MyLoginUser;

import eb.android.ProgressExecutor;
import eb.io.StreamMonitor;
import eb.pub.Callback;

import java.io.File;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class ChatMsgVoiceUpDown {

    /**
     * Object ids with an upload in progress, shared across all rows. Set.add returns false for an
     * id already present, so a row rebound while its upload is still running does not start a
     * second upload. The synchronized wrapper makes each single add or remove atomic.
     */
    private static final Set<Object> uploading = Collections.synchronizedSet(new HashSet<Object>());

    private ChatMsgEntity entity;
    private ChatMsgViewAdapter.ViewHolder holder;
    private ChatMsgViewAdapter adapter;
    private Context ctx;
    private DBHelperChat helper;
    private String userid;
    private String appid;
    private int clickCount = 0;

    public ChatMsgVoiceUpDown(Context ctx, ChatMsgEntity entity, ChatMsgViewAdapter.ViewHolder holder,
                              ChatMsgViewAdapter adapter, DBHelperChat helper, String userid, String appid) {
        this.entity = entity;
        this.holder = holder;
        this.adapter = adapter;
        this.ctx = ctx;
        this.helper = helper;
        this.userid = userid;
        this.appid = appid;
    }

    /**
     * isFailure only blocks the first upload of a sent message whose upload flag is UNDO. A row
     * whose flag is FAIL retries whatever isFailure is, and whichever direction the message went.
     */
    public void ChatVoice(boolean isFailure) {
        // Uses the value under key "s": 12 shows as 12" and 0 falls back to the content's
        // description text.
        int voiceTime = Integer.valueOf(entity.getNr().getInt("s"));
        if (voiceTime == 0) {
            holder.tvTime.setText(entity.getNr().getDesc());
        } else {
            holder.tvTime.setText(voiceTime + "\"");
        }
        holder.tvContent.setText("");
        // Received messages put the voice icon on the left, sent ones on the right.
        if (!entity.isSend()) {
            holder.tvContent.setCompoundDrawablesWithIntrinsicBounds(R.drawable.chatto_voice_playing_left, 0, 0, 0);
        } else {
            holder.tvContent.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.chatto_voice_playing_f3, 0);
        }
        // Path lookup order: first the database path for this object, user, app and friend. If
        // that is null or empty, a sent message uses the entity's own path and a received one uses
        // the path recorded for a successful download.
        String path = helper.getPath(entity.getObjid(), userid, appid, entity.getFriendid());
        if (path == null || path.equals("")) {
            if (entity.isSend()) {
                path = entity.getPath();
            } else {
                path = helper.queryFileDownloadSuccess(entity.getObjid(), entity.getSenderid(),
                        entity.getFriendid());
            }
        }
        // Read once here because both the path-found and no-path branches below decide on it.
        int downloadflag = helper.isLoadStatus("setdownload", entity.getObjid(), userid, appid,
                entity.getFriendid());
        if (path != null && !path.equals("")) {
            File file = new File(path);
            if (file.exists()) {
                int uploadflag = helper.isLoadStatus("setupload", entity.getObjid(), userid, appid,
                        entity.getFriendid());
                // Upload runs when (sent, not isFailure, flag UNDO) or when the flag is FAIL.
                // uploading.add is the last operand, so an id is only claimed when the rest is
                // true. Example: sent, isFailure false, UNDO, id not in the set gives add true and
                // an upload; rebinding before the callback gives add false and no upload.
                if (((entity.isSend() && !isFailure && uploadflag == DBHelperChat.UNDO) || uploadflag == DBHelperChat.FAIL)
                        && uploading.add(entity.getObjid())) {
                    uploadVoice();
                }
            } else {
                // The path is known but the file is gone. UNDO or FAIL leads to a re-download; any
                // other flag shows the no-voice icon instead.
                if (downloadflag == DBHelperChat.UNDO || downloadflag == DBHelperChat.FAIL) {
                    // Auto-download only when the adapter setting is exactly the string "true".
                    // Otherwise the user must tap the download button.
                    if (adapter.getVoiceDownload().equals("true")) {
                        receiveVoice();
                    } else {
                        holder.btnReload.setVisibility(View.VISIBLE);
                        holder.btnReload.setBackgroundResource(R.drawable.download);
                        holder.btnReload.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                holder.btnReload.setVisibility(View.GONE);
                                // The background is switched to the reload image, so if this
                                // download fails and onFailure reveals the button again, it
                                // appears as a retry button.
                                holder.btnReload.setBackgroundResource(R.drawable.reload);
                                receiveVoice();
                            }
                        });
                    }
                } else {
                    if (!entity.isSend()) {
                        holder.tvContent.setCompoundDrawablesWithIntrinsicBounds(R.drawable.novoice, 0, 0, 0);
                    } else {
                        holder.tvContent.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.novoice, 0);
                    }

                }
            }
        } else {
            // No path at all. UNDO behaves as above. FAIL shows the button with whatever
            // background it currently has. Any other flag leaves the button as it is.
            if (downloadflag == DBHelperChat.UNDO) {
                if (adapter.getVoiceDownload().equals("true")) {
                    receiveVoice();
                } else {
                    holder.btnReload.setVisibility(View.VISIBLE);
                    holder.btnReload.setBackgroundResource(R.drawable.download);
                    holder.btnReload.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            holder.btnReload.setVisibility(View.GONE);
                            holder.btnReload.setBackgroundResource(R.drawable.reload);
                            receiveVoice();
                        }
                    });
                }
            } else if (downloadflag == DBHelperChat.FAIL) {
                holder.btnReload.setVisibility(View.VISIBLE);
                holder.btnReload.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        holder.btnReload.setVisibility(View.GONE);
                        receiveVoice();
                    }
                });
            }

        }
        // A tap only stops playback whenever the player is playing, even if another row started
        // it. The path is looked up at tap time with the same fallbacks, not taken from the path found above.
        holder.tvContent.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (ChatUntils.getmMediaPlayer().isPlaying()) {
                    ChatUntils.getmMediaPlayer().stop();
                } else {
                    String localPath = helper.getPath(entity.getObjid(), userid, appid, entity.getFriendid());
                    if (localPath == null || localPath.equals("")) {
                        localPath = entity.isSend() ? entity.getPath() : helper.queryFileDownloadSuccess(
                                entity.getObjid(), entity.getSenderid(), entity.getFriendid());
                    }
                    ChatUntils.playMusic(localPath, entity.getPosition());
                }

            }
        });
    }

    /**
     * Starts a download as a ProgressExecutor task. The string returned from
     * processDownloadMessage goes to an empty doResult. All follow-up work is in the callback:
     * hide the button, cache the path in the adapter map by row position, set it on the entity,
     * rebind the tap to that path and record SUCCESS with the path in the database.
     */
    private void receiveVoice() {
        final ProgressExecutor<String> downloadVoice = new ProgressExecutor<String>(null) {

            @Override
            public String execute() throws Exception {
                Callback<String> callback = new Callback<String>() {

                    @Override
                    public void onFailure(Throwable caught) {
                        // Failure leaves the database download flag untouched and only reveals the
                        // button so the user can retry.
                        holder.btnReload.setVisibility(View.VISIBLE);

                    }

                    @Override
                    public void onSuccess(final String localPath) {
                        holder.btnReload.setVisibility(View.GONE);
                        adapter.getMap().put(entity.getPosition(), localPath);
                        entity.setPath(localPath);
                        holder.tvContent.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                if (ChatUntils.getmMediaPlayer().isPlaying()) {
                                    ChatUntils.getmMediaPlayer().stop();
                                } else {
                                    ChatUntils.playMusic(localPath, entity.getPosition());
                                }
                            }
                        });
                        // The database is updated after the row's state, so the stored SUCCESS
                        // flag and path match what the row now plays.
                        helper.updateISDownload(DBHelperChat.SUCCESS, localPath, entity.getObjid(), userid, appid,
                                entity.getFriendid());
                        // 更新下载成功
                        System.out.println("下载语音成功");
                    }
                };
                // Progress events are ignored; only the callback outcome matters here.
                StreamMonitor streamMonitor = new StreamMonitor() {

                    @Override
                    public void fireStreamStart(String fileName) {
                    }

                    @Override
                    public void fireStreamProcess(String fileName, long length, long totalLength) {
                    }

                    @Override
                    public void fireStreamFinish(String fileName, long totalLength) {
                    }
                };
                return IMManager.processDownloadMessage(entity.getObjid(), entity.getTotalLen(), callback,
                        streamMonitor);
            }

            @Override
            public void doResult(String result) {

            }
        };
        downloadVoice.start();
    }

    private void uploadVoice() {
        // The user id comes from the logged-in user, not from the userid field. The status updates
        // in the callbacks below use this value.
        final String userId = MyLoginUser.getUserid();
        // Captured before the task starts and passed to updateSendStatus if the upload fails.
        final long currentTime = entity.getDate();

        final ProgressExecutor<String> uploadVoice = new ProgressExecutor<String>(null) {

            @Override
            public String execute() throws Exception {
                Callback<String> callback = new Callback<String>() {

                    @Override
                    public void onFailure(Throwable caught) {
                        // Marks send status 9 and upload flag FAIL. A FAIL flag makes the upload
                        // condition in ChatVoice true again on the next bind, and releasing the id
                        // lets that retry claim it.
                        helper.updateSendStatus(9, currentTime, entity.getObjid(), userId, entity.getFriendid());
                        helper.updateIsUpload(DBHelperChat.FAIL, entity.getObjid(), userId, entity.getFriendid());
                        uploading.remove(entity.getObjid());
                    }

                    @Override
                    public void onSuccess(String result) {
                        helper.updateIsUpload(DBHelperChat.SUCCESS, entity.getObjid(), userId, entity.getFriendid());
                        // The chat message for this voice is sent to the friend only after the
                        // upload reports success. The id is released after that call.
                        ChatUntils.sendMsgToFriend(ctx, entity, entity.getDate(), null, null, 0, false);
                        uploading.remove(entity.getObjid());
                    }
                };
                StreamMonitor streamMonitor = new StreamMonitor() {

                    @Override
                    public void fireStreamStart(String fileName) {
                        System.out.println("语音开始上传");
                    }

                    @Override
                    public void fireStreamProcess(String fileName, long length, long totalLength) {
                    }

                    @Override
                    public void fireStreamFinish(String fileName, long totalLength) {

                    }
                };

                String path;
                // If the upload call itself throws, the id is released before rethrowing so it
                // does not stay claimed.
                try {
                    path = IMManager.processUploadMessage(entity.getObjid(), callback, streamMonitor);
                } catch (Exception e) {
                    uploading.remove(entity.getObjid());
                    throw e;
                }

                return path;

            }

            // The tap is rebound to the path returned by the upload call, replacing the
            // lookup-based listener set in ChatVoice.
            @Override
            public void doResult(final String path) {

                holder.tvContent.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        if (ChatUntils.getmMediaPlayer().isPlaying()) {
                            ChatUntils.getmMediaPlayer().stop();
                        } else {
                            ChatUntils.playMusic(path, entity.getPosition());
                        }
                    }
                });

            }
        };
        uploadVoice.start();
    }

}
