/*
 * A static front end that starts and binds IMService, keeps the binder interface it returns in the
 * shared static field im, and sends text and file messages through it. App user ids become
 * addresses by adding the app id as a prefix and the domain as a suffix; group addresses use a
 * conference subdomain. When a send or a group join finds the connection gone, a one-shot
 * Connection subclass binds again, applies the stored notification settings, unbinds, and then
 * retries. File messages take two steps: sendMessageFile0 registers the file with
 * MessageObjectService and saves a MessageObject, and later the process*Message methods upload or
 * download it by objid. Those methods keep a status and a counter that only grows in the saved
 * record, so a concurrent caller can tell a moving transfer from a stalled one.
 */
package com.dortavo.jsxx.imc.android;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.DeadObjectException;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.dortavo.jsxx.imc.msg.MsgParse;
import com.dortavo.jsxx.imc.msg.NrFile;
import com.dortavo.jsxx.imc.msg.NrImage;
import com.dortavo.jsxx.imc.msg.NrObject;
import com.dortavo.jsxx.imc.msg.NrSound;
import com.dortavo.jsxx.imc.msg.NrVideo;
import com.dortavo.jsxx.imc.service.MessageObject;
import com.dortavo.jsxx.imc.service.MessageObjectFile;
import com.dortavo.jsxx.imc.service.MessageObjectService;

import eb.android.DialogUtils;
import eb.android.EBApplication;
import eb.android.ProgressExecutor;
import eb.client.ClientFactory;
import eb.client.ClientLoginUser;
import eb.client.ParamProviderFactory;
import eb.client.SyncThread;
import eb.io.FileUtils;
import eb.io.StreamMonitor;
import eb.pub.Callback;
import eb.service.multipart.DownloadClient;
import eb.service.multipart.UploadClient;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * IM管理器
 */
public class IMManager {

    /**
     * Tag used by every android.util.Log call in this class.
     */
    private static final String TAG = "IMManager";
    private static final Logger log = Logger.getLogger(IMManager.class);

    /**
     * Holds the interface from the latest onServiceConnected and is cleared in
     * onServiceDisconnected; callers check it for null before use. Unbinding in
     * Connection.callbackExec leaves it set, because unbindService does not call
     * onServiceDisconnected.
     */
    static IM im = null;

    /**
     * Set to true once a connection's callbackExec has run, and to false when a live connection is
     * lost.
     */
    private static boolean isConnect = false;

    /**
     * Consulted on each new connection, and by resetQunName and resetUserName, to join groups and
     * push display-name maps; a provider left null skips its step.
     */
    public static QunProvider qunProvider = null;
    public static UserNameProvider userNameProvider = null;
    public static QunNameProvider qunNameProvider = null;

    public static String curChatUser = null;

    /**
     * Maps a listener's hashCode to the IMReceiver registered for it, so unregisterListener finds
     * the same receiver instance that was passed to registerReceiver.
     */
    private static final Map<Integer, IMReceiver> mReceiver = new HashMap<Integer, IMReceiver>();

    /**
     * setNotificationParam stores the notification settings here until a Connection pushes them in
     * callbackExec; they are pushed only when the icon is nonzero and all four strings are
     * non-null.
     */
    private static int nmIcon = 0;
    private static String nmAciton = null;
    private static String nmTitle = null;
    private static String nmRing = null;
    private static String nmShark = null;

    /**
     * 获得IM地址
     *
     * @return IM地址
     */
    public static String getImUrl() {
        // Uses the logged-in user's id; getImUrl(String) gives the address format.
        return getImUrl(ClientLoginUser.getUserid());
    }

    /**
     * 获得IM地址
     *
     * @return IM地址
     */
    public static String getImUrl(String userid) {
        String domain = ParamProviderFactory.getParamProvider().getImDomain();
        domain = domain.toLowerCase();
        String url = userid.toLowerCase();
        url = getImUserid(url);
        if (!url.endsWith(domain)) {
            url += "@" + domain;
        }
        return url;
    }

    /**
     * 获得用户
     *
     * @param userid 用户id
     * @return IM用户id
     */
    public static String getImUserid(String userid) {
        // The app id and an underscore are added unless the id already starts with the app id, so
        // "bob" becomes "app_bob" and "app_bob" stays as it is; the check is case-sensitive.
        String appid = ParamProviderFactory.getParamProvider().getImAppID();
        if (!userid.startsWith(appid)) {
            userid = appid + "_" + userid;
        }
        return userid;
    }

    /**
     * 获得群和讨论组的URL
     *
     * @param qid 群或讨论组
     * @return 群和讨论组的URL
     */
    public static String getImQunOrDiscussUrl(String qid) {
        String imqid = getImUserid(qid);
        String domain = ParamProviderFactory.getParamProvider().getImDomain();
        if (!imqid.endsWith(domain)) {
            imqid += "@conference." + domain;
        }
        return imqid;
    }

    /**
     * 启动服务
     *
     * @return 是否启动成功
     */
    public static boolean startService() {
        // A plain Connection only applies the stored notification settings and then unbinds once
        // it is connected.
        ServiceConnection conn = new Connection();
        return startService(conn);
    }

   /**
    * 启动服务
    *
    * @param conn 服务连接器
    * @return 是否启动
    */
    static boolean startService(ServiceConnection conn) {
        // The extras carry the domain, the app-prefixed user id and the login token; with no
        // logged-in user the intent goes out without them.
        Intent intent = new Intent(EBApplication.app, IMService.class);
        if (ClientLoginUser.user != null) {
            String imUser = getImUserid(ClientLoginUser.user.getUserid());
            String domain = ParamProviderFactory.getParamProvider().getImDomain();
            intent.putExtra("domain", domain);
            intent.putExtra("userid", imUser);
            intent.putExtra("token", ClientLoginUser.user.getUser().getToken());
        }

        // Starting the service before binding keeps it running after Connection.callbackExec
        // unbinds, until stopService. The result is bindService's, so true means the bind request
        // was accepted, not that onServiceConnected has already run.
        EBApplication.app.startService(intent);
        return EBApplication.app.bindService(intent, conn, Context.BIND_AUTO_CREATE);
    }

    /**
     * 停止IM服务
     *
     * @return 是否停止
     */
    public static boolean stopService() {
        // setIsNormalStop is called before the stop request, and a failure there is only logged,
        // so the stop is still sent when the binder is gone.
        if (im != null) {
            try {
                im.setIsNormalStop();
            } catch (Exception ex) {
                Log.d(TAG,"停止服务",ex);
            }
        }
        Intent intent = new Intent(EBApplication.app, IMService.class);
        return EBApplication.app.stopService(intent);
    }

    /**
     * 注册消息接收器
     *
     * @param con      Context上下文
     * @param listener 消息接收器
     */
    public static void registerListener(Context con, ReceiveListener listener) {
        // Receivers are keyed by the listener's hashCode. Registering the same listener again
        // (each onResume) keeps its receiver, registered with the context only once.
        int hc = listener.hashCode();
        IMReceiver receiver;
        if (mReceiver.containsKey(hc)) {
            receiver = mReceiver.get(hc);
        } else {
            receiver = new IMReceiver(listener);
            mReceiver.put(hc, receiver);
            // The IMReceiver wraps the listener, and the filter is built from this context's
            // package name; unregisterListener later removes this same receiver object.
            con.registerReceiver(receiver, new ReceiveIntentFilter(con.getPackageName()));
        }
    }

    /** 重置群名称 */
    public static void resetQunName() {
        try {
            // Nothing happens until there is a connection and a provider is set. A null map leaves
            // im untouched, and any failure, including a remote one, is only logged.
            if (im != null && qunNameProvider != null) {
                Map<String, String> mName = qunNameProvider.provideQunName();
                if (mName != null) {
                    im.setQunNameMap(mName);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            Log.d(TAG,"重置群异常", ex);
        }
    }

    /** 重置用户名称 */
    public static void resetUserName() {
        try {
            // Uses the same guards and error handling as resetQunName, here for the user-name map.
            if (im != null && userNameProvider != null) {
                Map<String, String> mUserName = userNameProvider.provideUserName();
                if (mUserName != null) {
                    im.setUserNameMap(mUserName);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            Log.d(TAG,"重置群异常", ex);
        }
    }

    /**
     * 注销消息接收器
     *
     * @param con      Context上下文
     * @param listener 消息接收器
     */
    public static void unregisterListener(Context con, ReceiveListener listener) {
        // A listener that was never registered, or was already removed, finds no receiver, and the
        // call does nothing. The entry leaves the map before unregisterReceiver runs, so the map
        // drops the listener even if that call throws.
        int hc = listener.hashCode();
        IMReceiver receiver = mReceiver.get(hc);
        if (receiver != null) {
            mReceiver.remove(hc);
            con.unregisterReceiver(receiver);
        }
    }

    /**
     * 获得在线好友
     *
     * @return 在线好友Map
     * @throws Exception 未连接服务、未登录或需重新连接时抛出
     */
    public static Map<String, Integer> getOnlineFriend() throws Exception {
        try {
            // These two checks throw plain exceptions with their own messages; only a
            // DeadObjectException from the remote calls becomes the "reconnect" exception below.
            if (im == null) {
                throw new Exception("未连接服务");
            }
            if (!im.isLogined()) {
                throw new Exception("未登录");
            }
            Map<String, Integer> mOnline = im.getOnlineFriend();
            // A null or empty result is returned as it came, not copied into a new map.
            if (mOnline == null || mOnline.isEmpty()) {
                return mOnline;
            }
            Map<String, Integer> map = new HashMap<String, Integer>();
            for (Iterator<String> iter = mOnline.keySet().iterator(); iter.hasNext(); ) {
                String user = iter.next();
                Integer v = mOnline.get(user);
                // Each key is turned back into an app user id while its value is copied as it is;
                // if two keys give the same app id, the one iterated later wins.
                user = IMMsg.getAppUserid(user);
                map.put(user, v);
            }
            return map;
        } catch (DeadObjectException ex) {
            // A dead binder reaches the caller as a generic exception; unlike the send methods, no
            // rebind is started here.
            Log.d(TAG,"重连发送消息");
            throw new Exception("请重新连接");
        }
    }

    /**
     * 发送群和讨论组消息
     *
     * @param con 上下文对象
     * @param to 消息接收方
     * @param msg 消息msp内容
     * @param callback 回调函数
     */
    public static void sendQunOrDiscusMessage(final Context con, final String to, final MsgParse msg,
                                              final Callback<MsgParse> callback) {
        // Group sends take the same asynchronous path as sendMessage, with the address built by
        // getImQunOrDiscussUrl.
        asyncSendMessage0(con, to, msg, true, callback);
    }

   /**
    * 发送消息 android 服务中使用
    * @param con 上下文对象
    * @param to 消息接收方id
    * @param msg msp图文
    * @param callback 回调函数
    */
    public static void sendMessageByService(final Context con, final String to, final MsgParse msg,
                                            final Callback<MsgParse> callback) {
        // The send runs on the calling thread, and callback gets onSuccess here only when the
        // message came back. A null result means a rebind and resend has been scheduled, and that
        // later asyncSendMessage0 reports to callback instead.
        MsgParse t = asyncSendMessageByService(con, to, msg, false, callback);
        if (t != null && callback != null) {
            callback.onSuccess(t);
        }
    }

    /**
     * 发送群和讨论组消息 android 服务中使用
     *
     * @param con 上下文对象
     * @param to 消息接收方
     * @param msg 消息的内容，msp格式
     * @param callback 回调函数
     */
    public static void sendQunOrDiscusMessageByService(final Context con, final String to, final MsgParse msg,
            final Callback<MsgParse> callback) {
        // Works like sendMessageByService, but addressed to a group.
        MsgParse t = asyncSendMessageByService(con, to, msg, true, callback);
        if (t != null && callback != null) {
            callback.onSuccess(t);
        }
    }

    /**
     * 发送消息，android服务中使用
     *
     * @param con 上下文对象
     * @param to 消息接收方
     * @param msg 消息的内容，msp格式
     * @param isQunOrDiscus 消息类型 是群和讨论组 还是单用户
     * @param callback 回调函数
     * @return 发送消息的msp内容
     */
    public static MsgParse asyncSendMessageByService(final Context con, final String to, final MsgParse msg,
                                             final boolean isQunOrDiscus,  // 消息类型 是群和讨论组 还是单用户
                                             final Callback<MsgParse> callback) {
        try {
            String content = msg.getBody();
            // A missing connection raises DeadObjectException, so it takes the same resend path as
            // a dead binder.
            if (im == null) {
                throw new DeadObjectException();
            }
            // When connected but not logged in, reConnection is requested and the send ends in an
            // exception; the catch below then rebinds, waits for login and resends.
            if (!im.isLogined()) {
                im.reConnection();
                throw new Exception("已离线");
            }
            String url;
            if (isQunOrDiscus) {
                url = getImQunOrDiscussUrl(to);
            } else {
                url = getImUrl(to);
            }
            // The id returned by im.sendMessage is stored on msg, and the caller's own object is
            // returned.
            String id = im.sendMessage(url, content);
            msg.setId(id);
            return msg;
        } catch (Exception ex) {
            // Every exception lands here, not only DeadObjectException as in asyncSendMessage0, so
            // an offline state or a failed send is resent once the service reconnects. The null
            // result keeps the two ...ByService wrappers from reporting success.
            Log.d(TAG,"重连发送消息");
            resendAfterLogin(con, to, msg, isQunOrDiscus, callback);
            return null;
        }
    }

    /**
     * 重新绑定服务, 连上后在工作线程等待登录, 再重发消息
     */
    private static void resendAfterLogin(final Context con, final String to, final MsgParse msg,
                                         final boolean isQunOrDiscus, final Callback<MsgParse> callback) {
        // Binds with a one-shot Connection; the retry starts from callbackExec, which runs inside
        // onServiceConnected after im has been set.
        IMServiceConnection conn = new Connection() {
            @Override
            protected void callbackExec() {
                // The parent callbackExec pushes the notification settings and unbinds; im stays
                // set after the unbind.
                super.callbackExec();
                ProgressExecutor<Void> retry = new ProgressExecutor<Void>(null) {
                    @Override
                    public Void execute() throws Exception {
                        // Blocks until im reports login or waitingLogin's limit is reached, and
                        // returns normally in both cases, so the resend happens even without a
                        // completed login.
                        waitingLogin();
                        return null;
                    }

                    @Override
                    public void doResult(Void t) {
                        // The resend goes through asyncSendMessage0 with the original arguments
                        // and callback, which reports the outcome; another DeadObjectException
                        // there starts another rebind round.
                        asyncSendMessage0(con, to, msg, isQunOrDiscus, callback);
                    }

                    @Override
                    public void doException(Exception ex1) {
                        // A failure while waiting is only logged; the callback is not told.
                        Log.d(TAG,"重连发送消息异常",ex1);
                    }
                };
                retry.start();
            }
        };
        // If the bind fails, onServiceConnected never runs and the message is not resent; the
        // result of startService is not checked.
        startService(conn);
    }

    /**
     * 发送消息
     *
     * @param con 上下文对象
     * @param to 消息的接收方
     * @param msg 消息内容
     * @param callback 回调函数
     */
    public static void sendMessage(Context con, String to, String msg,
                                   final Callback<MsgParse> callback) {
        // The plain text becomes a one-part MsgParse before it takes the asynchronous send path.
        MsgParse p = new MsgParse();
        p.add(msg);
        asyncSendMessage0(con, to, p, false, callback);
    }

    /**
     * 发送消息
     *
     * @param con 上下文对象
     * @param to 消息的接收方
     * @param msg 消息内容
     * @param callback 回调函数
     */
    public static void sendMessage(Context con, String to, MsgParse msg,
                                   final Callback<MsgParse> callback) {
        asyncSendMessage0(con, to, msg, false, callback);
    }

    /**
     * 异步发送消息
     *
     * @param con 上下文对象
     * @param to 消息的接收方
     * @param msg 消息内容
     * @param isQunOrDiscus 是否为群或者讨论组
     * @param callback 回调函数
     */
    public static void asyncSendMessage0(Context con, final String to, final MsgParse msg, final boolean isQunOrDiscus,
                                         final Callback<MsgParse> callback) {
        // execute does the send; its return value goes to doResult and any exception it throws
        // goes to doException.
        ProgressExecutor<MsgParse> pe = new ProgressExecutor<MsgParse>(con) {

            @Override
            public MsgParse execute() throws Exception {
                try {
                    String content = msg.getBody();
                    if (im == null) {
                        throw new DeadObjectException();
                    }
                    // Only a DeadObjectException leads to the resend in the catch below. The
                    // "offline" exception thrown here, after reConnection has been requested, and
                    // any other failure reach doException and the callback's onFailure.
                    if (!im.isLogined()) {
                        im.reConnection();
                        throw new Exception("已离线");
                    }
                    String url;
                    if (isQunOrDiscus) {
                        url = getImQunOrDiscussUrl(to);
                    } else {
                        url = getImUrl(to);
                    }
                    String id = im.sendMessage(url, content);
                    msg.setId(id);
                    return msg;
                } catch (DeadObjectException ex) {
                    // Returning null after scheduling the resend keeps doResult from calling
                    // onSuccess; the resent attempt calls the callback itself.
                    Log.d(TAG,"重连发送消息");
                    resendAfterLogin(con, to, msg, isQunOrDiscus, callback);
                    return null;
                }
            }

            @Override
            public void doResult(MsgParse t) {
                if (t != null && callback != null) {
                    callback.onSuccess(t);
                }
            }

            @Override
            public void doException(Exception ex) {
                // With no callback, failures are dropped without notice.
                if (callback != null) {
                    callback.onFailure(ex);
                }
            }
        };
        pe.start();
    }

    /**
     * 发送消息文件
     * @param con 上下文对象
     * @param to 消息的接收方
     * @param path 路径
     * @param size 文件大小
     * @param callback 回调函数
     */
    public static void sendMessageFile(final Context con, final String to, final String path, final int size,
                                       final Callback<MsgParse> callback) {
        sendMessageFile0(con, to, path, size, callback, false);
    }

    /**
     * 发送群和讨论组消息文件
     * @param con 上下文对象
     * @param to 消息的接收方
     * @param path 路径
     * @param size 文件大小
     * @param callback 回调函数
     */
    public static void sendQunOrDiscusMessageFile(final Context con, final String to, final String path, final int size,
                                                  final Callback<MsgParse> callback) {
        sendMessageFile0(con, to, path, size, callback, true);
    }

    /**
     * 发送消息文件
     * @param con 上下文对象
     * @param to 消息的接收方
     * @param path 路径
     * @param size 文件大小
     * @param callback 回调函数
     * @param isQunOrDiscus 是否为群或者讨论组
     */
    public static void sendMessageFile0(final Context con, final String to, final String path, final int size,
                                        final Callback<MsgParse> callback, final boolean isQunOrDiscus) {
        final File f = new File(path);
        // Without a callback, the error appears in a dialog on con.
        if (!f.exists()) {
            String msg = "本地文件不存在:" + path;
            if (callback != null) {
                callback.onFailure(new Exception(msg));
            } else {
                DialogUtils.showMessageDialog(con, msg);
            }
        } else {
            final long len = f.length();
            // The label is len divided by 1048576, cut (not rounded) to four decimals: 1572864
            // bytes gives " (1.5000M)", and 1000000 bytes gives 0.95367431640625 and so "
            // (0.9536M)".
            BigDecimal bd = new BigDecimal(1.0 * len / (1024 * 1024)).setScale(4, BigDecimal.ROUND_DOWN);
            final String fnsize = " (" + bd.toString() + "M)";
            final String fn = f.getName();
            ProgressExecutor<String> pe = new ProgressExecutor<String>(con) {
                @Override
                public String execute() throws Exception {
                    // The server hands back an objid for this file name and size value, and the
                    // message refers to the file only through that objid.
                    return ClientFactory.createService(MessageObjectService.class).create(fn, size);
                }

                @Override
                public void doResult(String objid) {
                    MsgParse msg = new MsgParse();
                    NrObject nr;
                    // The kind comes from the objid's suffix, case-sensitively, so an objid ending
                    // in ".PNG" becomes an NrFile. Only NrSound and NrVideo get the size value,
                    // and only when it is positive.
                    if (objid.endsWith(".jpg") || objid.endsWith(".jpeg") ||
                            objid.endsWith(".png") || objid.endsWith(".gif")) {
                        nr = new NrImage(objid);
                    } else if (objid.endsWith(".amr") ||
                            objid.endsWith(".wav") || objid.endsWith(".mp3")) {
                        nr = new NrSound(objid);
                        nr.setDesc(fn + fnsize);
                        if (size > 0) {
                            ((NrSound) nr).setSize(size);
                        }
                    } else if (objid.endsWith(".mp4")) {
                        nr = new NrVideo(objid);
                        nr.setDesc(fn + fnsize);
                        if (size > 0) {
                            ((NrVideo) nr).setSize(size);
                        }
                    } else {
                        nr = new NrFile(objid);
                    }
                    // Every kind ends up with the same "name (xM)" description, whether or not a
                    // branch above already set it.
                    nr.setDesc(fn + fnsize);
                    // The cast to int holds lengths up to 2147483647 bytes; the same value goes
                    // into the MessageObject below.
                    nr.setLength((int) len);
                    msg.add(nr);
                    try {
                        // Saving the objid against the local path lets processUploadMessage find
                        // the file for this objid later; the callback gets the message only after
                        // this record is saved.
                        MessageObject mo = new MessageObject();
                        mo.setObjid(objid);
                        mo.setLocalPath(path);
                        mo.setLen((int) len);
                        MessageObjectFile.save(mo);
                        if (callback != null) {
                            callback.onSuccess(msg);
                        }
                    } catch (Exception ex) {
                        // A failed save goes to this executor's doException, so the callback sees
                        // onFailure instead of onSuccess.
                        this.doException(ex);
                    }
                }

                @Override
                public void doException(Exception ex) {
                    // Without a callback, the parent doException handles the error.
                    if (callback != null) {
                        callback.onFailure(ex);
                    } else {
                        super.doException(ex);
                    }
                }

            };
            pe.start();
        }
    }

    /**
     * 获得消息对象目录
     *
     * @return 消息对象目录
     */
    public static String getMsgObjDir() throws Exception {
        // The directory sits under the logged-in user's directory, so userDir "/data/u" gives
        // "/data/u/msgobj". It is created on demand, and a null from FileUtils.makeDir becomes an
        // exception.
        StringBuilder sb = new StringBuilder();
        sb.append(ClientLoginUser.userDir).append(File.separator);
        sb.append("msgobj");
        String dir = sb.toString();
        if (FileUtils.makeDir(dir) == null) {
            throw new Exception("创建目录失败:" + dir);
        }
        return dir;
    }

    /**
     * 获得消息对象在消息对象目录中的本地路径
     *
     * @param objid 文件objid
     * @return 本地路径
     */
    private static String getMsgObjPath(String objid) throws Exception {
        String dir = getMsgObjDir();
        // Both paths are made canonical so that "..", "." and symbolic links are resolved before
        // the test: objid "a.jpg" resolves to base/a.jpg and passes, while "../a.jpg" resolves
        // outside base and is rejected.
        File base = new File(dir).getCanonicalFile();
        File f = new File(base, objid).getCanonicalFile();
        // The added separator stops a sibling directory such as "../msgobj2/x" from passing just
        // because its path starts with the base path.
        if (!f.getPath().startsWith(base.getPath() + File.separator)) {
            throw new Exception("非法文件名:" + objid);
        }
        // The returned path is built from the directory string as given, which names the same file
        // that was checked.
        return dir + File.separator + objid;
    }

    /**
     * 处理上传消息，android服务中使用
     *
     * @param objid 文件objid
     * @param callback 回调函数
     * @param monitor 文件传输监控类
     * @return 上传文件的本地存储路径
     */
    public static String processUploadMessageByService(String objid, final Callback<String> callback,
                                               final StreamMonitor monitor) {
        try {
            // A missing record returns null without calling the callback.
            MessageObject mo = MessageObjectFile.read(objid);
            if (mo == null) {
                return null;
            }
            // An object already uploaded is reported as "uploaded" along with its path, and no new
            // transfer starts.
            if (mo.isUpload()) { // 已上传到服务器
                if (callback != null) {
                    callback.onSuccess("uploaded");
                }
                return mo.getLocalPath();
            }
            if (mo.isUploading()) { // 正在上传
                // Another upload is in progress, so the flag is read again once a second for up to
                // six seconds. A change means that transfer is still moving, and this call returns
                // null; if the flag stays the same on all six reads, that upload counts as stalled
                // and this call uploads the file itself.
                for (int i = 0; i < 6; i++) {
                    try {
                        Thread.sleep(1000);
                        // 等待上传完成
                        MessageObject mo1 = MessageObjectFile.read(objid);
                        if (mo.getUploadFlag() != mo1.getUploadFlag()) {
                            return null;
                        }
                    } catch (Exception ex) {
                        if (callback != null) {
                            callback.onFailure(ex);
                        }
                        return null;
                    }
                }
            }
            mo.setObjid(objid);
            // A record whose local file is gone cannot be uploaded; the error goes to the callback
            // or, without one, to the log.
            File f = new File(mo.getLocalPath());
            if (!f.exists()) {
                if (callback != null) {
                    callback.onFailure(new Exception("本地文件不存在:" + mo.getLocalPath()));
                } else {
                    Log.d(TAG, "本地文件不存在:" + mo.getLocalPath());
                }
                return null;
            }

            UploadClient client = null;
            try {
                client = new UploadClient(mo.getLocalPath());
            } catch (IOException e) {
                e.printStackTrace();
                if (callback != null) {
                    callback.onFailure(e);
                }
                return null;
            }
            client.setStreamMonitor(monitor);
            MessageObjectService service = ClientFactory
                    .createService(MessageObjectService.class);
            try {
                // The upload runs on the calling thread and reports progress only to the caller's
                // monitor; no status or flag is written here.
                service.upload(objid, client);
            } catch (Exception e) {
                Log.d(TAG,"709异常", e);
                if (callback != null) {
                    callback.onFailure(e);
                }
            }
            // The local path is returned even when the upload failed above, so only the callback
            // tells failure from success; success itself calls no callback.
            return mo.getLocalPath();
        } catch (IOException e1) {
            // Only a failed read of the record reaches this handler, and the method then returns
            // null.
            if (callback != null) {
                callback.onFailure(e1);
            }
        }
        return null;
    }

    /** 设置上传标识 */
    public static void setUplaodFlag(MessageObject mo, short zt) {
        // The status and the counter change in one save; waiting callers compare the counter to
        // tell a live transfer from a stalled one. A failed save is only logged.
        mo.setUploadZt(zt);
        mo.setUploadFlag(mo.getUploadFlag() + 1);
        try {
            MessageObjectFile.save(mo);
        } catch (IOException e) {
            Log.d(TAG,"720异常", e);
        }
    }

    /** 设置下载标识 */
    public static void setDownloadFlag(MessageObject mo, short zt) {
        // Follows the same pattern for the download status and its counter.
        mo.setDownloadZt(zt);
        mo.setDownloadFlag(mo.getDownloadFlag() + 1);
        try {
            MessageObjectFile.save(mo);
        } catch (IOException e) {
            Log.d(TAG, "保存对象异常", e);
        }
    }

    /**
     * 处理下载消息，android服务中使用
     *
     * @param objid 文件objid
     * @param len 文件大小
     * @param callback 回调函数
     * @param monitor 文件传输监控类
     * @return 文件本地存储路径
     */
    public static String processDownloadMessageByService(final String objid, final int len,
                                                 final Callback<String> callback, final StreamMonitor monitor) {
        // Returns the local path, or the marker "exception" (an error already passed to the
        // callback) or "downloading" (another download is moving).
        MessageObject mo;
        try {
            mo = MessageObjectFile.read(objid);
        } catch (IOException e) {
            if (callback != null) {
                callback.onFailure(e);
            }
            return "exception";
        }
        if (mo != null) {
            mo.setObjid(objid);
            // A finished download is reused only while its file still exists; otherwise the flag
            // goes back to 1, is saved, and the code falls through to a fresh download.
            if (mo.isDownload()) { // 已下载文件
                File f = new File(mo.getLocalPath());
                if (f.exists()) {
                    return mo.getLocalPath();
                }
                mo.setDownloadFlag(1);
                try {
                    MessageObjectFile.save(mo);
                } catch (IOException e) {
                    if (callback != null) {
                        callback.onFailure(e);
                    }
                    return "exception";
                }
            } else if (mo.isDownloading()) {
                // Another download is in progress, so the flag is checked once a second for four
                // seconds. A change returns "downloading"; an unchanged flag lets this call start
                // its own download.
                for (int i = 0; i < 4; i++) {
                    try {
                        Thread.sleep(1000);
                        // 等待下载完成
                        MessageObject mo1 = MessageObjectFile.read(objid);
                        if (mo1.getDownloadFlag() != mo.getDownloadFlag()) {
                            return "downloading";
                        }
                    } catch (Exception ex) {
                        if (callback != null) {
                            callback.onFailure(ex);
                        }
                        return "exception";
                    }
                }
            }
        }
        // A new record replaces whatever was read. Its path is the objid inside the msgobj
        // directory, and getMsgObjPath rejects an objid that would resolve outside it.
        mo = new MessageObject();
        mo.setObjid(objid);
        try {
            mo.setLocalPath(getMsgObjPath(objid));
        } catch (Exception ex) {
            if (callback != null) {
                callback.onFailure(ex);
            }
            return "exception";
        }
        // Status 1 and flag 1 are saved before the transfer, so a concurrent call reads a record
        // with status 1 and can watch its flag.
        mo.setLen(len);
        mo.setDownloadZt((short)1);
        mo.setDownloadFlag(1);
        try {
            MessageObjectFile.save(mo);
        } catch (IOException e) {
            if (callback != null) {
                callback.onFailure(e);
            }
            return "exception";
        }
        try {
            DownloadClient client = new DownloadClient(mo.getLocalPath());
            client.setStreamMonitor(monitor);
            MessageObjectService service = ClientFactory
                    .createService(MessageObjectService.class);
            // 文件上传完才能下载
            for (int i = 0; i < 60; i++) {
                if (service.isUploadFinish(objid)) {
                    break;
                }
                // The wait grows in steps: checks 0 to 9 sleep 1 s, checks 10 to 19 sleep 2 s, and
                // so on up to 6 s for checks 50 to 59, so at most 10 × (1+2+3+4+5+6) = 210 s pass.
                Thread.sleep((i / 10 + 1) * 1000);
            }
            // The download is tried after the wait even if isUploadFinish never returned true.
            service.download(objid, client);
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFailure(e);
            }
            return "exception";
        }
        // This variant leaves the record at status 1; processDownloadMessage is the one that
        // writes status 2 on success.
        return mo.getLocalPath();
    }

    /**
     * 处理上传消息
     *
     * @param objid 文件objid
     * @param callback 回调函数
     * @param monitor 文件传输监控类
     * @return 文件上传本地存储路径
     */
    public static String processUploadMessage(String objid,
                                              final Callback<String> callback, final StreamMonitor monitor) {
        try {
            final MessageObject mo = MessageObjectFile.read(objid);
            if (mo == null) {
                return null;
            }
            if (mo.isUpload()) { // 已上传到服务器
                if (callback != null) {
                    callback.onSuccess("uploaded");
                }
                return mo.getLocalPath();
            }
            if (mo.isUploading()) { // 正在上传
                for (int i = 0; i < 6; i++) {
                    try {
                        Thread.sleep(1000);
                        // 等待上传完成
                        MessageObject mo1 = MessageObjectFile.read(objid);
                        if (mo.getUploadFlag() != mo1.getUploadFlag()) {
                            return null;
                        }
                    } catch (Exception ex) {
                        if (callback != null) {
                            callback.onFailure(ex);
                        }
                        return null;
                    }
                }
            }
            mo.setObjid(objid);
            File f = new File(mo.getLocalPath());
            if (!f.exists()) {
                if (callback != null) {
                    callback.onFailure(new Exception("本地文件不存在:" + mo.getLocalPath()));
                } else {
                    Log.d(TAG, "本地文件不存在:" + mo.getLocalPath());
                }
                return null;
            }
            // The transfer runs in this executor while the method returns the local path at once,
            // before any byte is sent; completion reaches the callback as "uploadfinish".
            ProgressExecutor<Boolean> pe = new ProgressExecutor<Boolean>(null) {
                @Override
                public Boolean execute() throws Exception {
                    UploadClient client = new UploadClient(mo.getLocalPath());
                    // Stream events are passed through sendProcessMessage to doProcessMessage,
                    // which forwards them to the caller's monitor, and each event also raises the
                    // saved upload flag.
                    client.setStreamMonitor(new StreamMonitor() {
                        @Override
                        public void fireStreamStart(String name) {
                            sendProcessMessage("start", name);
                            setUplaodFlag();
                        }

                        @Override
                        public void fireStreamProcess(String name, long times, long len) {
                            Object[] os = {name, times, len};
                            sendProcessMessage("process", os);
                            // Together with setUplaodFlag, this raises the flag by 2 per progress
                            // or finish event and by 1 on start; waiting callers only test whether
                            // it changed.
                            mo.setUploadFlag(mo.getUploadFlag() + 1);
                            setUplaodFlag();
                        }

                        @Override
                        public void fireStreamFinish(String name, long total) {
                            Object[] os = {name, total};
                            sendProcessMessage("finish", os);
                            mo.setUploadFlag(mo.getUploadFlag() + 1);
                            setUplaodFlag();
                        }
                    });
                    MessageObjectService service = ClientFactory
                            .createService(MessageObjectService.class);
                    service.upload(objid, client);
                    return true;
                }

                @Override
                public void doResult(Boolean t) {
                    // execute either returns true or throws, so a normal result always marks the
                    // object uploaded (status 2) before success is reported.
                    if (t) {
                        mo.setUploadZt((short) 2);
                        mo.setUploadFlag(mo.getUploadFlag() + 1);
                        try {
                            MessageObjectFile.save(mo);
                        } catch (IOException e) {
                            Log.d(TAG, "保存对象异常", e);
                        }
                        if (callback != null) {
                            callback.onSuccess("uploadfinish");
                        }
                    }
                }

                @Override
                public void doException(Exception ex) {
                    if (callback != null) {
                        callback.onFailure(ex);
                    } else {
                        Log.d(TAG, "上传失败", ex);
                    }
                }

                @Override
                protected void doProcessMessage(String name, Object obj) {
                    // Each branch unpacks the payload built in the matching monitor method; the
                    // longs were boxed into the Object array and are read back through toString
                    // and Long.parseLong.
                    if ("start".equals(name)) {
                        if (monitor != null) {
                            monitor.fireStreamStart((String) obj);
                        }
                    } else if ("process".equals(name)) {
                        if (monitor != null) {
                            Object[] objs = (Object[]) obj;
                            String n = (String) objs[0];
                            long times = Long.parseLong(objs[1].toString());
                            long len = Long.parseLong(objs[2].toString());
                            monitor.fireStreamProcess(n, times, len);
                        }
                    } else if ("finish".equals(name)) {
                        if (monitor != null) {
                            Object[] objs = (Object[]) obj;
                            String n = (String) objs[0];
                            long total = Long.parseLong(objs[1].toString());
                            monitor.fireStreamFinish(n, total);
                        }
                    }
                }

                /** 设置上传文件判断标识 */
                final void setUplaodFlag() {
                    // Marks the object as uploading (status 1) and raises the flag; the anonymous
                    // monitor calls this zero-argument method, not the static two-argument one.
                    mo.setUploadZt((short) 1);
                    mo.setUploadFlag(mo.getUploadFlag() + 1);
                    try {
                        MessageObjectFile.save(mo);
                    } catch (IOException e) {
                        Log.d(TAG, "", e);
                    }
                }
            };
            pe.start();
            return mo.getLocalPath();
        } catch (IOException e1) {
            if (callback != null) {
                callback.onFailure(e1);
            }
        }
        return null;
    }

    /**
     * 处理下载消息
     *
     * @param objid 文件objid
     * @param len 文件大小
     * @param callback 回调函数
     * @param monitor 文件传输监控类
     * @return 文件本地存储路径
     */
    public static String processDownloadMessage(final String objid, final int len,
                                                final Callback<String> callback, final StreamMonitor monitor) {
        MessageObject mo;
        try {
            // The checks and return markers match processDownloadMessageByService; from the
            // new-record step on, the transfer runs in an executor.
            mo = MessageObjectFile.read(objid);
        } catch (IOException e) {
            if (callback != null) {
                callback.onFailure(e);
            }
            return "exception";
        }
        if (mo != null) {
            mo.setObjid(objid);
            if (mo.isDownload()) { // 已下载文件
                File f = new File(mo.getLocalPath());
                if (f.exists()) {
                    return mo.getLocalPath();
                }
                mo.setDownloadFlag(1);
                try {
                    MessageObjectFile.save(mo);
                } catch (IOException e) {
                    if (callback != null) {
                        callback.onFailure(e);
                    }
                    return "exception";
                }
            } else if (mo.isDownloading()) {
                for (int i = 0; i < 4; i++) {
                    try {
                        Thread.sleep(1000);
                        // 等待下载完成
                        MessageObject mo1 = MessageObjectFile.read(objid);
                        if (mo1.getDownloadFlag() != mo.getDownloadFlag()) {
                            return "downloading";
                        }
                    } catch (Exception ex) {
                        if (callback != null) {
                            callback.onFailure(ex);
                        }
                        return "exception";
                    }
                }
            }
        }
        mo = new MessageObject();
        mo.setObjid(objid);
        try {
            mo.setLocalPath(getMsgObjPath(objid));
        } catch (Exception ex) {
            if (callback != null) {
                callback.onFailure(ex);
            }
            return "exception";
        }
        mo.setLen(len);
        mo.setDownloadZt((short)1);
        mo.setDownloadFlag(1);
        try {
            MessageObjectFile.save(mo);
        } catch (IOException e) {
            if (callback != null) {
                callback.onFailure(e);
            }
            return "exception";
        }
        // Needs a final copy for the anonymous classes, because mo is reassigned above.
        final MessageObject mo0 = mo;
        ProgressExecutor<Void> pe = new ProgressExecutor<Void>(null) {
            @Override
            public Void execute() throws Exception {
                DownloadClient client = new DownloadClient(mo0.getLocalPath());
                // Start events are only forwarded; progress and finish events also raise the saved
                // download flag, so a waiting caller sees the download as live.
                client.setStreamMonitor(new StreamMonitor() {
                    @Override
                    public void fireStreamStart(String name) {
                        sendProcessMessage("start", name);
                    }

                    @Override
                    public void fireStreamProcess(String name, long times, long len) {
                        Object[] os = {name, times, len};
                        sendProcessMessage("process", os);
                        setDownloadFlag();
                    }

                    @Override
                    public void fireStreamFinish(String name, long total) {
                        Object[] os = {name, total};
                        sendProcessMessage("finish", os);
                        setDownloadFlag();
                    }
                });
                MessageObjectService service = ClientFactory
                        .createService(MessageObjectService.class);
                // 文件上传完才能下载
                for (int i = 0; i < 60; i++) {
                    // Uses the same waiting schedule as processDownloadMessageByService, up to 210
                    // s, but inside execute.
                    if (service.isUploadFinish(objid)) {
                        break;
                    }
                    Thread.sleep((i / 10 + 1) * 1000);
                }
                service.download(objid, client);
                return null;
            }

            @Override
            public void doResult(Void t) {
                // Success marks the record downloaded (status 2), raises the flag once more and
                // passes the local path to the callback.
                mo0.setDownloadZt((short) 2);
                mo0.setDownloadFlag(mo0.getDownloadFlag() + 1);
                try {
                    MessageObjectFile.save(mo0);
                } catch (IOException e) {
                    Log.d(TAG, "保存对象异常", e);
                }
                if (callback != null) {
                    callback.onSuccess(mo0.getLocalPath());
                }
            }

            @Override
            public void doException(Exception ex) {
                if (callback != null) {
                    callback.onFailure(ex);
                } else {
                    Log.d(TAG, "上传失败", ex);
                }
            }

            @Override
            protected void doProcessMessage(String name, Object obj) {
                if ("start".equals(name)) {
                    if (monitor != null) {
                        monitor.fireStreamStart((String) obj);
                    }
                } else if ("process".equals(name)) {
                    if (monitor != null) {
                        Object[] objs = (Object[]) obj;
                        String n = (String) objs[0];
                        long times = Long.parseLong(objs[1].toString());
                        long len = Long.parseLong(objs[2].toString());
                        monitor.fireStreamProcess(n, times, len);
                    }
                } else if ("finish".equals(name)) {
                    if (monitor != null) {
                        Object[] objs = (Object[]) obj;
                        String n = (String) objs[0];
                        long total = Long.parseLong(objs[1].toString());
                        monitor.fireStreamFinish(n, total);
                    }
                }
            }

            /** 更新下载标识 */
            final void setDownloadFlag() {
                // The counter only grows; the status stays 1 until doResult runs.
                mo0.setDownloadFlag(mo0.getDownloadFlag() + 1);
                try {
                    MessageObjectFile.save(mo0);
                } catch (IOException e) {
                    Log.d(TAG, "保存对象异常", e);
                }
            }
        };
        pe.start();
        // The path is returned before the download finishes, so the file may not exist yet when
        // the caller gets it.
        return mo0.getLocalPath();
    }

    /**
     * 等待登录
     */
    static void waitingLogin() throws Exception {
        // MATT is the limit for t, and TPPT is the sleep per pass in milliseconds.
        final long MATT = 6 * 1000;
        final long TPPT = 50;
        int t = 0;
        // t rises by 20 while each pass sleeps 50 ms, so the limit takes 301 passes (t from 0 to
        // 6000 inclusive), about 15 s. The method returns without error whether or not login
        // happened.
        while (!im.isLogined() && t <= MATT) {
            t += 20;
            Thread.sleep(TPPT);
        }
    }

    /**
     * 加群
     * @param con 上下文对象
     * @param qid 群id
     */
    public static void joinQun(final Context con, final String qid) throws Exception {
        // The address is built before the try, so an error there reaches the caller; with no
        // connection, the call does nothing.
        final String imqid = getImQunOrDiscussUrl(qid);
        try {
            if (im != null) {
                im.joinQun(imqid);
            }
        } catch (DeadObjectException ex) {
            Log.d(TAG, "重连加群");
            // On a dead binder, a one-shot Connection binds again and calls joinQun from
            // callbackExec, and a failure in that retry is only logged; other remote errors reach
            // the caller.
            IMServiceConnection conn = new Connection() {
                @Override
                protected void callbackExec() {
                    // The parent runs first, so the notification settings are applied and the
                    // connection unbound before the retry uses im.
                    super.callbackExec();
                    try {
                        joinQun(con, qid);
                    } catch (Exception ex1) {
                        Log.d(TAG, "重连加群异常", ex1);
                    }
                }
            };
            startService(conn);
        }
    }

    /**
     * 通知接收
     * @param con 上下文对象
     * @param id 消息id
     */
    public static void fireReceived(final Context con, final String id)
            throws Exception {
        try {
            // Same pattern as joinQun: nothing happens without a connection, and a dead binder
            // leads to a rebind and a retry from callbackExec.
            if (im != null) {
                im.fireReceived(id);
            }
        } catch (DeadObjectException ex) {
            Log.d(TAG, "重连通知接收");
            IMServiceConnection conn = new Connection() {
                @Override
                protected void callbackExec() {
                    super.callbackExec();
                    try {
                        fireReceived(con, id);
                    } catch (Exception ex1) {
                        Log.d(TAG, "重连通知接收异常", ex1);
                    }
                }
            };
            startService(conn);
        }

    }

    /**
     * 服务连接类
     */
    abstract static class IMServiceConnection implements ServiceConnection {

        /**
         * Stores the interface, starts the provider work, then runs the subclass hook.
         */
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Every successful bind replaces the shared im, including the short-lived binds used
            // for retries.
            im = IM.Stub.asInterface(service);
            // Group joins and name maps are pushed only when at least one provider is set;
            // callbackExec below is called right after pe.start() and does not wait for this work.
            if (qunProvider != null || userNameProvider != null || qunNameProvider != null) {
                ProgressExecutor<Void> pe = new ProgressExecutor<Void>(null) {

                    @Override
                    public Void execute() throws Exception {
                        if (qunProvider != null) {
                            List<String> vQun = qunProvider.provideQun();
                            if (vQun != null) {
                                for (String qid : vQun) {
                                    // Each join is tried on its own: a RemoteException for one
                                    // group is logged, and the loop goes on to the next.
                                    try {
                                        im.joinQun(getImQunOrDiscussUrl(qid));
                                    } catch (RemoteException e) {
                                        Log.d(TAG, "加群失败:" + qid, e);
                                    }
                                }
                            }
                        }
                        if (userNameProvider != null) {
                            Map<String, String> mUserName = userNameProvider.provideUserName();
                            if (mUserName != null) {
                                im.setUserNameMap(mUserName);
                            }
                        }
                        if (qunNameProvider != null) {
                            Map<String, String> mName = qunNameProvider.provideQunName();
                            if (mName != null) {
                                im.setQunNameMap(mName);
                            }
                        }
                        return null;
                    }

                    @Override
                    public void doResult(Void t) {
                        Log.d(TAG, "加群成功");
                    }
                };
                pe.start();
            }
            callbackExec();
            // isConnect becomes true only after callbackExec, which in Connection has already
            // unbound this connection.
            isConnect = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only a connection that still holds im calls disconnect and clears both fields;
            // Android calls this when the service is lost, not on unbindService.
            if (im != null) {
                try {
                    im.disconnect();
                } catch (RemoteException e) {
                    Log.d(TAG, "onServiceDisconnected", e);
                }
                im = null;
                isConnect = false;
            }
        }

        /**
         * Runs at the end of connection setup; the retrying subclasses call the Connection version
         * first and then retry.
         */
        protected abstract void callbackExec();

    }

    /**
     * 连接类
     */
    static class Connection extends IMServiceConnection {

        @Override
        protected void callbackExec() {
            // All five settings must be present; values set with setNotificationParam after a bind
            // reach im only at the next bind.
            if (im != null && nmIcon != 0 && nmAciton != null
                    && nmTitle != null && nmRing != null && nmShark != null) {
                try {
                    im.setNotificationParam(nmIcon, nmAciton, nmTitle,
                            nmRing, nmShark);
                } catch (RemoteException e) {
                    Log.d(TAG, "startService", e);
                }
            }
            // Unbinding at once makes each bind one-shot; the service keeps running because it was
            // also started, and im keeps the interface obtained above.
            if (EBApplication.app != null) {
                EBApplication.app.unbindService(this);
            }
        }

    }

    /**
     * 用户名提供器接口
     */
    public static interface UserNameProvider {
        /**
         * 用户名提供
         *
         * @return 用户名
         */
        Map<String, String> provideUserName();
    }

    /**
     * 群名提供类接口
     */
    public static interface QunNameProvider {
        /**
         * 群名提供器
         *
         * @return 群名
         */
        Map<String, String> provideQunName();
    }

    /**
     * 群提供类接口
     */
    public static interface QunProvider {
        /**
         * 群提供器
         *
         * @return 群Id
         */
        List<String> provideQun();
    }

    /**
     * 判断是否为群消息
     */
    public static boolean isQunMessage(String from) {
        return from.indexOf("@conference.") >= 0;
    }

    /**
     * 是否登录
     */
    public static boolean isLogin() {
        if (im == null) {
            return false;
        }
        // im.isLogined runs through SyncThread.execute; any exception, including a dead binder,
        // counts as not logged in.
        SyncThread<Boolean, Exception> st = new SyncThread<Boolean, Exception>() {

            @Override
            public Boolean doMethod() throws Exception {
                return im.isLogined();
            }
        };
        try {
            return st.execute();
        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * 重置通知
     */
    public static void resetNotify() {
        // With no connection, a plain startService is issued, and its Connection then pushes the
        // notification settings.
        if (im == null) {
            startService();
        } else {
            SyncThread<Void, Exception> st = new SyncThread<Void, Exception>() {

                @Override
                public Void doMethod() throws Exception {
                    im.resetNotify();
                    return null;
                }
            };
            try {
                st.execute();
            } catch (Exception ex) {
                // Failures are logged with their message only.
                Log.d(TAG, ex.getMessage());
            }
        }
    }

    /**
     * 设置通知参数
     */
    public static void setNotificationParam(int icon, String action, String title, String ring, String shark) {
        // The values are only stored; they take effect at the next bind, when
        // Connection.callbackExec passes them to im.
        nmIcon = icon;
        nmAciton = action;
        nmTitle = title;
        nmRing = ring;
        nmShark = shark;
    }

}
