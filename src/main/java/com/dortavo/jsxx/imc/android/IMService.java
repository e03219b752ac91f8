/*
 * Runs an Android background service that keeps one IMPConnection logged in for a domain, user and
 * token, and passes incoming chat, group, presence, push and send-status events to the app as
 * broadcasts limited to its own package. ParamStore saves credentials, notification settings and
 * name maps to a properties file, so onCreate and onStartCommand can restore a session after a
 * restart. Clients bind through IMBinder to send messages, join groups, set names and acknowledge
 * messages. An acknowledgement removes the entry from mMsg; a 3-second timer turns messages still
 * in mMsg after 3 seconds into status-bar notifications. A 2-minute timer and screen-on/time-tick
 * broadcasts keep starting KeepAliveService, and connect and login are synchronized on the
 * service.
 */
package com.dortavo.jsxx.imc.android;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.dortavo.jsxx.imc.IMPConnection;
import com.dortavo.jsxx.imc.MessageListener;
import com.dortavo.jsxx.imc.Presence;
import com.dortavo.jsxx.imc.PresenceListener;
import com.dortavo.jsxx.imc.PushMsg;
import com.dortavo.jsxx.imc.PushNotifyListener;
import com.dortavo.jsxx.imc.msg.MsgParse;
import com.dortavo.jsxx.imc.msg.NrObject;
import com.dortavo.jsxx.imc.msg.NrSysFile;

import eb.android.AndroidUtils;
import eb.client.SyncThread;
import eb.io.PropertyWriter;
import eb.pub.Utils;

import java.io.File;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Logger;
import org.jivesoftware.smack.AbstractConnectionListener;
import org.jivesoftware.smack.ReconnectionManager;
import org.jivesoftware.smack.SmackAndroid;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.tcp.PacketWriteListener;
import org.jivesoftware.smack.util.StringUtils;
import org.jivesoftware.smackx.muc.DefaultParticipantStatusListener;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.ping.PingManager;

public class IMService extends Service {

	private static final String TAG ="IMPService";
	private static final org.apache.log4j.Logger log= Logger.getLogger(IMService.class);

	/**
	 * Null until the first connect; set back to null on a user switch, on a failed ping in login,
	 * on a normal stop and in onDestroy.
	 */
	private IMPConnection conn;
	/**
	 * The current session is assigned in connect once the connection step passes, cleared on a
	 * user switch or a normal stop, and persisted by ParamStore.
	 */
	private String currentDomain;
	private String currentToken;
	private String currentUserid;
	private NotificationManager nm;
	/**
	 * Notification settings: nmring and nmshark are compared with the strings "true" and "false"
	 * in showNotification.
	 */
	private String nmAction;
	private int nmIcon;
	private String nmTitle;
	private String nmring;
	private String nmshark;
	/**
	 * Set by setIsNormalStop and cleared by any start that is not a keep-alive start; while it is
	 * true, keep-alive starts do not log in.
	 */
	private boolean isExit;
	private Timer keepAliveTimer;
	private AliveReceiver aliveReceiver;
	private Timer receiveCheckTimer;
	private SmackAndroid smack;

	/**
	 * Messages waiting for acknowledgement, keyed by message id; broadcast fills it, and
	 * fireReceived and the check timer drain it. ConcurrentHashMap lets the timer thread iterate
	 * while binder calls remove entries.
	 */
	private Map<String, IMMsg> mMsg = new ConcurrentHashMap<String, IMMsg>();
	/**
	 * Maps a user id to a display name; ParamStore persists it as "id..name," pairs.
	 */
	private Map<String, String> mUserName = new HashMap<String, String>();
	private Map<String, String> mQunName = new HashMap<String, String>();
	/**
	 * Per-sender count of notified messages, keyed by the message's from value; resetNotify
	 * empties it.
	 */
	private Map<String, Integer> mNotify = new HashMap<String, Integer>();
	/**
	 * Holds each jid currently seen as online with value 1; presence and room-participant
	 * listeners update it.
	 */
	private Map<String, Integer> mOnline = new HashMap<String, Integer>();


	/**
	 * Maps a room jid to its joined MultiUserChat; joinQun locks on this map while it changes it.
	 */
	private final Map<String,MultiUserChat> id_muc_map=new HashMap<String, MultiUserChat>();
	/**
	 * Each instance is bound to the path from getImParamFile. getParamStore creates a new instance
	 * per call, so the synchronized store and load only lock that one instance.
	 */
	private class ParamStore extends PropertyWriter{
		private static final String DOMAIN = "domain";
		private static final String USER = "user";
		private static final String TOKEN = "token";
	    private static final String ICON="icon";
	    private static final String ACTION="action";
        private static final String TITLE="title";
        private static final String RING="ring";
        private static final String SHARK="shark";
	    private static final String EXIT="exit";
    	private static final String SJ = "sj";
    	private static final String USERNAME = "users";
    	private static final String QUNNAME = "quns";
		public ParamStore() {
			super(getImParamFile());
		}

		/**
		 * Serializes both name maps as "id..name," pairs, e.g. {a=X, b=Y} becomes "a..X,b..Y,".
		 * For load to split them back, ids must not contain ".." and no part may contain ",". An
		 * empty map is not written at all.
		 */
		public synchronized void store(){
	    	setLong(SJ, System.currentTimeMillis());
			setString(DOMAIN, currentDomain);
			setString(USER, currentUserid);
			setString(TOKEN, currentToken);
			setInt(ICON, nmIcon);
			setString(ACTION, nmAction);
	        setString(TITLE, nmTitle);
	        setString(RING, nmring);
	        setString(SHARK, nmshark);
	        setBoolean(EXIT, isExit);
	        if(!mQunName.isEmpty()){
	        	StringBuilder sb = new StringBuilder();
	        	for(Iterator<String> iter=mQunName.keySet().iterator();iter.hasNext();){
	        		String qid = iter.next();
	        		String qmc = mQunName.get(qid);
	        		sb.append(qid).append("..").append(qmc).append(",");
	        	}
	        	setString(QUNNAME, sb.toString());
	        }
	        if(!mUserName.isEmpty()){
	        	StringBuilder sb = new StringBuilder();
	        	for(Iterator<String> iter=mUserName.keySet().iterator();iter.hasNext();){
	        		String userid = iter.next();
	        		String username = mUserName.get(userid);
	        		sb.append(userid).append("..").append(username).append(",");
	        	}
	        	setString(USERNAME, sb.toString());
	        }
			// A failed save is only printed; the fields in memory keep their values.
			try {
				save();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * Domain, user and token are always overwritten with what the file holds. The notification
		 * fields change only when their key has a value, so settings made earlier survive a file
		 * that lacks them.
		 */
		public synchronized void load() {
			currentDomain = getString(DOMAIN);
			currentUserid = getString(USER);
			currentToken = getString(TOKEN);
			String value = getString(ICON);
			if(value!=null)
			nmIcon = Integer.parseInt(value);
			value = getString(ACTION);
            if(value!=null)
            nmAction = value;
            value = getString(TITLE);
            if(value!=null)
            nmTitle = value;
            value = getString(RING);
            if(value!=null)
                nmring = value;
            value = getString(SHARK);
            if(value!=null)
                nmshark = value;
			value = getString(EXIT);
			// Only the stored string "1" counts as true; a missing or other value gives false.
			isExit = "1".equals(value);
			value = getString(QUNNAME);
			if(value!=null){
				mQunName.clear();
				// Strips the trailing comma before splitting. "a..X,b..Y," yields a->X and b->Y.
				// The idx>0 check skips entries that have an empty id or no "..".
				if(value.endsWith(",")){
					value = value.substring(0,value.length()-1);
				}
				String[] parts = value.split("[,]");
				if(parts!=null){
					for(String s:parts){
						int idx = s.indexOf("..");
						if(idx>0){
							String qid = s.substring(0,idx);
							String qmc = s.substring(idx+2);
							mQunName.put(qid, qmc);
						}
					}
				}
			}
			value = getString(USERNAME);
			if(value!=null){
				mUserName.clear();
				if(value.endsWith(",")){
					value = value.substring(0,value.length()-1);
				}
				String[] parts = value.split("[,]");
				if(parts!=null){
					for(String s:parts){
						int idx = s.indexOf("..");
						if(idx>0){
							String userid = s.substring(0,idx);
							String username = s.substring(idx+2);
							mUserName.put(userid, username);
						}
					}
				}
			}
		}
	}

	@Override
	public boolean onUnbind(Intent intent) {
		// Returning false tells Android not to call onRebind when a client binds again.
		return false;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}
	private IMBinder binder = new IMBinder();
	/**
	 * initTimer registers this receiver for ACTION_TIME_TICK, which arrives once a minute, and for
	 * ACTION_SCREEN_ON. Each of these restarts KeepAliveService.
	 */
	private class AliveReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			String action =intent.getAction();
			 if(Intent.ACTION_SCREEN_ON.equals(action)||Intent.ACTION_TIME_TICK.equals(action)){

	             //屏幕亮起或时钟信号到达时，检查一下服务的状态
				 if(log.isDebugEnabled()){
					 log.debug("IMService Alive: " +action);
				 }
				 keepAlive();
			 }
		}
		
	}
	/**
	 * Stores every message that has an id, except send-status messages, in mMsg before sending, so
	 * the check timer can notify it if no client acknowledges it. The action comes from the
	 * package name and the message action, and the encoded message travels in the "msg" extra.
	 */
	private void broadcast(IMMsg im){
		if(im.getId()!=null&&!im.isSendStatusMessage()) mMsg.put(im.getId(), im);
		Intent intent = new Intent(IMMsg.getAction(this.getPackageName(),im.getAction()));
		intent.setPackage(this.getPackageName());
		intent.putExtra("msg",im.encode());
		this.sendBroadcast(intent);
	}
	public class IMBinder extends IM.Stub{
		@Override
		public String sendMessage(final String to, final String msg) throws RemoteException {
			String s = null;
			if(conn!=null){
				if(to.contains("@conference.") ){
					SyncThread<String,RuntimeException> st = new SyncThread<String, RuntimeException>() {
						@Override
						public String doMethod() throws RuntimeException {
							try {
								if(!id_muc_map.containsKey(to))
									joinQun(to);
								return conn.sendMucMessage(id_muc_map.get(to), msg);
							} catch (SmackException.NotConnectedException e) {
								throw new RuntimeException("发送群消息失败, 未连接");
							} catch (RemoteException e) {
								throw new RuntimeException("发送群消息失败");
							} catch (XMPPException e) {
								throw new RuntimeException("发送群消息失败"+":"+e);
							}
						}
					};
					s = st.execute();
				}else{
					// Direct messages are sent from the connection's full user jid.
					final Message message = new Message(to);
					message.setFrom(conn.getUser());
					message.setBody(msg);
					SyncThread<String,RuntimeException> st = new SyncThread<String, RuntimeException>() {
						@Override
						public String doMethod() throws RuntimeException {
							try {
								return conn.sendMessage(message);
							} catch (SmackException.NotConnectedException e) {
								throw new RuntimeException("未连接:"+e.getMessage());
							}
						}
					};
					s = st.execute();
				}
			}
			return s;
		}

		@Override
		public String getLoginedUser() throws RemoteException {
			return currentUserid;
		}

		@Override
		public boolean isLogined() throws RemoteException {
			return conn!=null&&conn.isConnected()&&conn.isAuthenticated();
		}

		@Override
		public void disconnect() throws RemoteException {
			// Leaves conn and the credentials set, so reConnection or a later login can reuse
			// them.
			if(conn!=null){
				SyncThread<Void,RuntimeException> st = new SyncThread<Void,RuntimeException>() {

					@Override
					public Void doMethod() throws RuntimeException {
						try {
							conn.disconnect();
						} catch (SmackException.NotConnectedException e) {
							throw new IllegalArgumentException(e);
						}
						return null;
					}
				};
				st.execute();
			}

		}

		@Override
		public void setNotificationParam(int icon, String action,
										 String title, String ring, String shark) throws RemoteException {
			// An icon of 0 rejects the whole call, so none of the five settings change.
			if(icon==0){
				if(log.isDebugEnabled())log.debug("setNotificationParam保存参数: icon为０，不保存");
				return;
			}
		    nmIcon=icon;
		    nmAction=action;
		    nmTitle=title;
		    nmring=ring;
		    nmshark=shark;
			// Persists only when a session is known and all five settings are non-null.
			if(currentDomain!=null&&
					currentToken!=null
					&&nmIcon!=0&&nmAction!=null&&nmTitle!=null&&nmring!=null&&nmshark!=null){
				if(log.isDebugEnabled())log.debug("setNotificationParam保存参数:"+currentDomain+","+currentUserid);
				getParamStore().store();
			}
		}

		@Override
		public boolean fireReceived(String id) throws RemoteException {
			boolean result = false;
			if(id!=null&&mMsg.containsKey(id)){
				mMsg.remove(id);
				result = true;
			}
			return result;
		}

		@Override
		public void setIsNormalStop() throws RemoteException {
			isExit = true;
			if(conn!=null&&conn.isConnected()){
				SyncThread<Void,Exception> st = new SyncThread<Void,Exception>() {

					@Override
					public Void doMethod() throws Exception {
						getParamStore().store();
						conn.disconnect();
						conn=null;
						currentDomain=null;
						currentUserid=null;
						currentToken=null;
						if(log.isDebugEnabled())log.debug("正常退出");
						return null;
					}
				};
				try{st.execute();}catch(Exception e){
					Log.d(TAG, "断开连接",e);
				}
			}
		}

		@Override
		public boolean isExit() throws RemoteException {
			return isExit;
		}
		@Override
		public Map<String, Integer> getOnlineFriend() throws RemoteException {
			return mOnline;
		}
		@Override
		public synchronized boolean pingServer() throws RemoteException {
			return IMService.this.pingServer();
		}
		@Override
		public synchronized boolean reConnection() throws RemoteException {
			boolean result = true;
			if(conn!=null){
				ReconnectionManager rm = conn.getReconnectionManager();
				if(rm==null){
					if(log.isDebugEnabled())log.debug("没有重连管理");
					if(currentDomain!=null&&currentUserid!=null){
						try{
							if(log.isDebugEnabled())log.debug("开始重连");
							connect(currentDomain,currentUserid,currentToken);
						}catch(Exception e){
							if(log.isDebugEnabled())log.debug("重连失败",e);
						}
					}else
						result = false;
				}else{
					if(!conn.isAuthenticated()){
						try{
							connect(currentDomain,currentUserid,currentToken);
						}catch(Exception e){
							if(log.isDebugEnabled()){
								log.debug("重新登录失败",e);
							}
							result = false;
						}
					}else{
						if(!conn.isConnected()){
							rm.reconnectImmediate();
						}else if(!pingServer()){
							try {
								conn.disconnect();
							} catch (SmackException.NotConnectedException e) {
								if(log.isDebugEnabled())
									log.debug("断开连接失败",e);
							}
							rm.reconnectImmediate();
						}
					}
				}
			}else{
				SyncThread<Void,Exception> st = new SyncThread<Void,Exception>() {
					@Override
					public Void doMethod() throws Exception {
						// Fails if another path has created a connection by the time this body
						// runs.
						if(conn!=null) throw new Exception("conn is not null");
						ParamStore ps = getParamStore();
						ps.load();
						if((currentDomain!=null)&&(currentUserid!=null)){
							login(currentDomain, currentUserid, currentToken);
						}else throw new Exception("domain is null");
						return null;
					}
				};
				try{
					st.execute();
				}catch(Exception e){
					if(log.isDebugEnabled())
						log.debug("reConnection faild", e);
					result = false;
				}
			}
			return result;
		}
		@Override
		public void setUserNameMap(Map<String, String> mUser)
				throws RemoteException {
			mUserName.clear();
			mUserName.putAll(mUser);
			if(isLogined()&& currentDomain!=null&&
				 currentUserid!=null
				){
				getParamStore().store();
			}
		}
		@Override
		public void setQunNameMap(Map<String, String> mName)
				throws RemoteException {
			mQunName.clear();
			mQunName.putAll(mName);
			if(isLogined()&& currentDomain!=null&&
				 currentUserid!=null
				){
				getParamStore().store();
			}
		}
		@Override
		public boolean joinQun(final String qid) throws RemoteException {
			return IMService.this.joinQun(qid);
		}
		@Override
		public void resetNotify() throws RemoteException {
			Log.i("TAG", "mNotify.clear()");
			mNotify.clear();
		}
	}
	/**
	 * Fetches the push messages for the notified id and broadcasts each one as a push IMMsg. On
	 * any failure, a single push IMMsg that carries the exception text is broadcast instead.
	 */
	private void broadcasePushMsg(String id){
		final Collection<String> ids = new ArrayList<String>();
		ids.add(id);
		SyncThread<Void,RuntimeException> st = new SyncThread<Void, RuntimeException>() {
			@Override
			public Void doMethod() throws RuntimeException {
				try {
					List<PushMsg> list = conn.getPullMessageManager().getPushMsgs(ids);
					if(list!=null&&!list.isEmpty()){
						for(PushMsg pm:list){
							IMMsg im = IMMsg.genPush();
							im.setId(pm.getId());
							im.setBody(pm.getBody());
							broadcast(im);
						}
					}
				} catch (Exception e) {
					IMMsg im = IMMsg.genPush();
					im.setEx(e.getMessage());
					broadcast(im);
				}
				return null;
			}
		};
		st.execute();
	}
	/**
	 * Keys are bare group ids; genQunUrl turns each one into a room jid before joining.
	 */
	private void resetQun(){
		for(Iterator<String> iter=mQunName.keySet().iterator();iter.hasNext();){
			String qid = iter.next();
			joinQun(genQunUrl(qid));
		}
	}
	/**
	 * Drops messages whose sender has no resource part and echoes from the client's own full jid.
	 * A group message is stored with its sender's id in "to", which showNotification later reads
	 * as the sender name.
	 */
	private void processMessage(Message message){
		Log.d(TAG, "收到消息:"+message.getFrom());
		String from = message.getFrom();
		if(from!=null){
			String res = StringUtils.parseResource(from);
			if(res==null||"".equals(res)) return;
			if(from.equalsIgnoreCase(conn.getUser())) return;
			IMMsg im;
			if(message.getType()==Message.Type.groupchat){
				// The group resource is cut at the first "~", e.g. "u1~abc" becomes "u1", and
				// compared with currentUserid to skip the user's own group messages.
				int idx = res.indexOf("~");
				if(idx>0)
					res = res.substring(0,idx);
				if(currentUserid.equalsIgnoreCase(res))
					//群消息忽略自己发的
					return;
				im = IMMsg.genQunMessage();
				im.setTo(res);
			}else {
				im = IMMsg.genMessage();
				im.setTo(message.getTo());
			}
			// Error messages carry their full XML as the exception text and get type 99.
			if(message.getError()!=null){
				im.setEx(message.toXML().toString());
				im.setType(99);
			}
			im.setId(message.getPacketID());
			im.setFrom(from);
			im.setBody(message.getBody());
			// The check timer measures the 3-second delay from this send time.
			im.setSendTime(new Timestamp(IMPConnection.getMessageTime(message)));
			broadcast(im);
		}
	}

	/**
	 * connect calls this once for each newly created IMPConnection.
	 */
	private void initIMPListener(){
		conn.addConnectionListener(new AbstractConnectionListener() {
			@Override
			public void reconnectionSuccessful() {
				if(!conn.isAuthenticated()){
					if(log.isDebugEnabled())
						log.debug("重连成功，未登录，重新登录");
					try {
						conn.login(currentUserid, currentToken);
					} catch (Exception e) {
						if(log.isDebugEnabled())
							log.debug("重连成功，重新登录失败", e);
					}
				}
				resetQun();
				try {
					conn.preparedForPresences();
				} catch (SmackException.NotConnectedException e) {
					if(log.isDebugEnabled())
						log.debug("设置自己在线失败：" + e);
				}
				try {
					conn.checkPushMsg();
				} catch (Exception e) {
					Log.d(TAG, "检查推送消息失败", e);
				}
			}
		});
		conn.addMessageListener(new MessageListener() {
			@Override
			public void onMessageReceived(Message message) {
				processMessage(message);
			}});
		conn.addPushNotifyListener(new PushNotifyListener() {
			@Override
			public void onNotifyReceived(String id) {
				broadcasePushMsg(id);
			}});
		conn.addPresenceListener("",new PresenceListener() {
			@Override
			public void onPresenceChanged(Presence presence) {
				String from = presence.getLowerJid();
				IMMsg im = IMMsg.genPresence();
				im.setFrom(from);
				// The body is "1" for available and "0" otherwise; mOnline follows the same value.
				im.setBody(String.valueOf(presence.isAvailable()?"1":"0"));
				if(im.isPresenceOnline()){
					mOnline.put(im.getFrom(), 1);
				}else{
					mOnline.remove(im.getFrom());
				}
				broadcast(im);
			}
		});
		conn.addPacketWriteListener(new PacketWriteListener() {
			@Override
			public void onWriteSuccess(Packet packet) {
				if(packet instanceof Message){
					IMMsg im = IMMsg.genSendStatusMessage();
					im.setId(packet.getPacketID());
					im.setFrom(packet.getFrom());
					im.setTo(packet.getTo());
					im.setBody(String.valueOf("1"));
					broadcast(im);
				}
			}

			@Override
			public void onWriteFailed(Packet packet) {
				if(packet instanceof Message){
					IMMsg im = IMMsg.genSendStatusMessage();
					im.setId(packet.getPacketID());
					im.setFrom(packet.getFrom());
					im.setTo(packet.getTo());
					im.setBody(String.valueOf("9"));
					broadcast(im);
				}
			}
		});
	}
	@Override
	public void onCreate() {
		getParamStore().load();
		log.info("Service创建: icon=" + nmIcon);
		nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		smack = SmackAndroid.init(this);
		initTimer();
		super.onCreate();
	}
	private void keepAlive(){
		Intent it = new Intent(this,KeepAliveService.class);
        this.startService(it);
	}
	/**
	 * The receive check first runs after 1 s and then every 3 s on a non-daemon Timer. The
	 * keep-alive timer is a daemon and fires at once, then every 2 minutes.
	 */
	private void initTimer(){
		aliveReceiver = new AliveReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_TIME_TICK);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        this.registerReceiver(aliveReceiver, filter);
		receiveCheckTimer = new Timer();
		receiveCheckTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				// Nothing to check without pending messages or a session.
				if(mMsg.isEmpty()||currentUserid==null) return;
				long l = System.currentTimeMillis();
				List<String> vKey = new ArrayList<String>();
				for(Iterator<IMMsg> iter=mMsg.values().iterator();iter.hasNext();){
					IMMsg msg = iter.next();
					// A message becomes due 3 s after its send time; one sent 2 s ago waits for
					// the next run. Messages without a send time stay in mMsg until fireReceived
					// removes them.
					if(msg.getSendTime()!=null&&l - msg.getSendTime().getTime()>=3000){
						boolean mustShow = true;
						String from = IMMsg.getAppUserid(msg.getFrom());
						String to = IMMsg.getAppUserid(msg.getTo());
						String u = IMMsg.getAppUserid(currentUserid);
						//自己发出的消息
						if(u!=null&&u.equalsIgnoreCase(from)){
							//群消息
							if(msg.isQunMessage())
								mustShow = false;
							else if(!u.equalsIgnoreCase(to))
								mustShow = false;
						}
						if(mustShow)
							showNotification(msg);
						// Due messages are removed whether or not they were shown, so this loop
						// looks at each one only once.
						vKey.add(msg.getId());
					}
				}
				for(String key:vKey)
					mMsg.remove(key);
			}
		}, 1000,3000);
		keepAliveTimer = new Timer(true);
		keepAliveTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				if(log.isDebugEnabled()){
					log.debug("KeepAlive");
				}
				keepAlive();
			}
		}, 0,1000*60*2);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		String domain=null;
		String userid=null;
		String token=null;
		boolean isKeepAlive = false;
		Bundle bl = intent.getExtras();
		if(bl!=null){
			domain = bl.getString("domain");
			userid = bl.getString("userid");
			token = bl.getString("token");
            isKeepAlive = "1".equals( bl.getString("alive"));
		}
		if((domain==null)||(userid==null)){
			getParamStore().load();
			domain = currentDomain;
			userid = currentUserid;
			token = currentToken;
		}
		if(log.isDebugEnabled()){
			log.debug("start:"+(isKeepAlive?"keepAlive":"NotKeepAlive"));
		}
		// A keep-alive start after a normal stop does nothing; any other start clears the exit
		// flag.
		if(isKeepAlive&&isExit){
		}else{
	    	isExit = false;
			if(domain!=null&&userid!=null){
				final String domain0=domain;
				final String userid0=userid;
				final String token0=token;
				SyncThread<Boolean,RuntimeException> st = new SyncThread<Boolean, RuntimeException>() {
					@Override
					public Boolean doMethod() throws RuntimeException {
						boolean b = false;
						try{
							login(domain0,userid0,token0);
							b = true;
						}catch(Exception e){
							Log.i(TAG, "登录失败", e);
						}
						return b;
					}
				};
				st.execute();
			}
		}
        return START_REDELIVER_INTENT;
	}
	
	/**
	 * A missing conn is created, connected and given listeners; a disconnected one is connected
	 * again. If a connected one fails ping, it is disconnected, and when a ReconnectionManager
	 * exists this returns at once without saving credentials or logging in. Otherwise it records
	 * and persists the credentials and, if not yet authenticated, logs in and sets a 180-second
	 * ping interval. It then rejoins groups and announces presence. Exceptions reach the caller.
	 */
	private synchronized void connect(String domain,String userid,String token)throws Exception{
		if(conn==null){
			if(log.isDebugEnabled()){
				log.debug("conn is null");
			}
			// A fresh connection rebuilds online state from its own presence events.
			mOnline.clear();
			conn = new IMPConnection(domain);
			conn.connect();
			initIMPListener();
		}else if(!conn.isConnected()){
			if(log.isDebugEnabled()){
				log.debug("connection");
			}
			conn.connect();
		}else if(!pingServer()){
			if(log.isDebugEnabled()){
				log.debug("conn ping faild");
			}
			conn.disconnect();
			ReconnectionManager rm = conn.getReconnectionManager();
			if(rm!=null){
				if(log.isDebugEnabled())
					log.debug("登录已连接，断开重连");
				rm.reconnectImmediate();
				return;
			}
		}
		currentDomain = domain;
		currentUserid = userid;
		currentToken = token;
		if(log.isDebugEnabled()){
			log.debug("登录保存参数:"+domain+","+userid);
		}
		getParamStore().store();
	if(conn.isAuthenticated()){
		if(log.isDebugEnabled())
			log.debug("已登录，直接返回");
	}else{
			if(log.isDebugEnabled()){
				log.debug("login");
			}
			mOnline.clear();
			conn.login(userid, token);
			PingManager pm = PingManager.getInstanceFor(conn);
			if(pm!=null)
				pm.setPingInterval(3*60);
			resetQun();
			conn.preparedForPresences();
		}
	}

	/**
	 * Does nothing unless both userid and token are given, and a null domain falls back to a fixed
	 * default. A different user, compared without case, or no current user, tears down the
	 * connection, rooms and credentials before connecting. With an existing authenticated
	 * connection, a good ping keeps it, and a failed ping drops it and connects fresh. An
	 * unauthenticated one reuses connect.
	 */
	private synchronized void login(String domain,String userid,String token)throws Exception{
		if(log.isDebugEnabled()){
			log.debug("start login! domain="+domain+"; userid="+userid);
		}
		if((userid!=null)&&(token!=null)){
			if(domain==null)
				domain = "im.example";
			if(conn!=null){
				if(currentUserid==null||!currentUserid.equalsIgnoreCase(userid)){
					if(log.isDebugEnabled())
						log.debug("切换用户");
					try {
						conn.disconnect();
					} catch (SmackException.NotConnectedException e) {
						if(log.isDebugEnabled())
							log.debug("断开连接失败",e);
					}
					conn=null;
					id_muc_map.clear();
					currentDomain = null;
					currentUserid = null;
					currentToken = null;
				}
			}
			if(conn==null){
				if(log.isDebugEnabled())
					log.debug("连接");
				connect(domain, userid, token);
			}else{
				boolean mustRelogin = false;
				if(conn.isConnected()&&conn.isAuthenticated()){
					if(pingServer()){
						if(log.isDebugEnabled())
							log.debug("已登录");
					}else{
						conn.disconnect();
						conn=null;
						mustRelogin = true;
					}
				}else{
					if(log.isDebugEnabled())
						log.debug("未登录，断开重连, 重新登录");
					mustRelogin = true;
				}
				if(mustRelogin){
					connect(domain,userid,token);
				}
			}
		}
	}

	/**
	 * Returns true only when a PingManager exists and pingMyServer succeeds; a
	 * NotConnectedException gives false.
	 */
	private boolean pingServer(){
		boolean result = false;
		PingManager pm = PingManager.getInstanceFor(conn);
		if(pm!=null){
			try {
				if(!pm.pingMyServer()){
					if(log.isDebugEnabled())
						log.debug("ping failed");
				}else{
					if(log.isDebugEnabled())
						log.debug("ping success");
					result = true;
				}
			} catch (SmackException.NotConnectedException e) {
				if(log.isDebugEnabled()){
					log.debug("ping 异常", e);
				}
			}
		}else{
			if(log.isDebugEnabled()){
				log.debug("没有PingManager");
			}
		}
		return result;
	}

	@Override
	public void onRebind(Intent intent) {
		super.onRebind(intent);
	}
	@Override
	public void onDestroy() {
		if(log.isDebugEnabled()){
			log.debug("销毁");
		}
		if(keepAliveTimer!=null){
			keepAliveTimer.cancel();
			keepAliveTimer=null;
		}
		if(aliveReceiver!=null){
			IMService.this.unregisterReceiver(aliveReceiver);
		}
        Intent it = new Intent(this,KeepAliveService.class);
        this.stopService(it);
		if(conn!=null){
			try {
				conn.disconnect();
			} catch (Exception e) {
			}
		}
		if(smack!=null)
	    smack.onDestroy();
		conn=null;
		if(receiveCheckTimer!=null){
			receiveCheckTimer.cancel();
			receiveCheckTimer=null;
		}
		super.onDestroy();
	}

	/**
	 * Counts messages per sender: lxrnum is the number of distinct senders, xxnum the total. With
	 * {a=2, b=1}, lxrnum is 2 and xxnum is 3, which gives the summary text. Chat, group and
	 * summary notifications use id 1 and push uses id 0, so each kind replaces its own earlier
	 * notification.
	 */
	protected void showNotification(IMMsg msg) {
		String key = msg.getFrom();
		if (mNotify.containsKey(key)) {
			int num = mNotify.get(key).intValue();
			num++;
			mNotify.put(key, num);
		} else {
			mNotify.put(key, 1);
		}
		int lxrnum = mNotify.size();
		int xxnum = 0;
		for (Iterator<Integer> iter = mNotify.values().iterator(); iter.hasNext();) {
			xxnum += iter.next().intValue();
		}
		CharSequence cs = msg.getTitle();
		long when = System.currentTimeMillis();
		int icon = nmIcon;
		if(icon==0)
			icon = android.R.drawable.ic_notification_overlay;
		Notification notification = new Notification(icon, cs, when);
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		String ring = nmring;
		String shark = nmshark;
		// Sound and vibration depend on both strings; any pair other than these three gets
		// neither, and lights are always added.
		if ("true".equals(ring) && "false".equals(shark)) {
			notification.defaults |= Notification.DEFAULT_SOUND;
		} else if ("false".equals(ring) && "true".equals(shark)){
			notification.defaults |= Notification.DEFAULT_VIBRATE;
		} else if ("true".equals(ring) && "true".equals(shark)){
			notification.defaults |= Notification.DEFAULT_SOUND;
			notification.defaults |= Notification.DEFAULT_VIBRATE;
		}
		notification.defaults |= Notification.DEFAULT_LIGHTS;
		Context context = getApplicationContext();
		int hd = 0;
		CharSequence contentTitle = nmTitle;
		StringBuilder sb = new StringBuilder();
		// With one sender: type 4 is push, 0 is direct and 1 is group. Any other type leaves the
		// text empty and uses id 0.
		if(lxrnum<2){
			if(msg.getType()==4){
				hd = tuisongContentTitle(msg, sb);
			}else if(msg.getType()==0){
				hd = 1;
				sb.append("[消息] ");
				String u = IMMsg.getAppUserid(msg.getFrom());
				// The user's own outgoing message shows "->" and the recipient instead of the
				// sender.
				if(u.equalsIgnoreCase(IMMsg.getAppUserid(currentUserid))){
					sb.append("->");
					u = IMMsg.getAppUserid(msg.getTo());
				}
				if (mUserName.containsKey(u)) {
					sb.append(mUserName.get(u));
				} else {
					sb.append(u);
				}
				sb.append(":");
				MsgParse parse = new MsgParse();
				parse.setBody(msg.getBody());
				sb.append(parse.getText());
			}else if(msg.getType()==0){
				hd = 1;
				sb.append("[消息] ");
				String u = IMMsg.getAppUserid(msg.getFrom());
				if(u.equalsIgnoreCase(IMMsg.getAppUserid(currentUserid))){
					sb.append("->");
					u = IMMsg.getAppUserid(msg.getTo());
				}
				if (mUserName.containsKey(u)) {
					sb.append(mUserName.get(u));
				} else {
					sb.append(u);
				}
				sb.append(":");
				MsgParse parse = new MsgParse();
				parse.setBody(msg.getBody());
				sb.append(parse.getText());
			}else if(msg.getType()==1){
				hd = 1;
				sb.append("[群消息] ");
				String q = IMMsg.getAppUserid(msg.getFrom());
				if (mQunName.containsKey(q)) {
					sb.append("[").append(mQunName.get(q)).append("] ");
				} else {
					sb.append("[").append(q).append("] ");
				}
				String u = IMMsg.getAppUserid(msg.getTo());
				if (mUserName.containsKey(u)) {
					sb.append(mUserName.get(u));
				} else {
					sb.append(u);
				}
				sb.append(":");
				MsgParse parse = new MsgParse();
				parse.setBody(msg.getBody());
				//系统文件类型的消息只通知给其接收者
				List<NrObject> vNr = parse.getNrParse().list();
				for(NrObject nr: vNr){
					if(NrSysFile.isMe(nr.getId())){
						NrSysFile ns = NrSysFile.copyFrom_2(nr);
						String appuserid = IMMsg.getAppUserid(currentUserid);
						if(appuserid!=null&&!appuserid.equalsIgnoreCase(ns.getJsz())){
							return;
						}
					}
				}
				sb.append(parse.getText());
			}
		}else{
			if(msg.getType()==4){
				hd = tuisongContentTitle(msg, sb);
			}else {
				hd = 1;
				sb.append("有").append(lxrnum).append("个好友给你发送了").append(xxnum).append("条消息");
			}
		}
		CharSequence contentText = sb.toString();
		Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(this.nmAction+"://"+msg.getType()));
		intent.putExtra("msg",msg.encode());
		if(lxrnum>1) {
            intent.putExtra("single",false);
        }else {
            intent.putExtra("single",true);
        }
		// Request code 0 with FLAG_UPDATE_CURRENT means the one pending intent takes the extras of
		// the latest message.
		PendingIntent contentIntent = PendingIntent.getActivity(this,0,intent,PendingIntent.FLAG_UPDATE_CURRENT);
		notification.setLatestEventInfo(context, contentTitle, contentText,
				contentIntent);

		nm.notify(hd, notification);
	}
	/**
	 * Shows the push text parsed from the body, or the raw body when parsing fails or gives no
	 * text; always returns 0 as the notification id.
	 */
	private int tuisongContentTitle(IMMsg msg,StringBuilder sb){
		int hd =0;
		sb.append("[推送] ");
		try{
			PushMsg pm = new PushMsg();
			pm.setBody(msg.getBody());
			String nr = pm.getNr();
			if(nr==null) nr = msg.getBody();
			sb.append(nr);
		}catch(Exception e){
			sb.append(msg.getBody());
		}
		return hd;
	}

	/**
	 * Returns a new store on each call, so settings are read from or written to the file each
	 * time.
	 */
	private ParamStore getParamStore(){
		return new ParamStore();
	}

	/**
	 * Runs under the id_muc_map lock. It leaves a room instance already joined for this jid, then
	 * joins again only while authenticated. Participant joins and leaves update mOnline and are
	 * broadcast as presence. Returns true only after a successful join; connection and XMPP errors
	 * are logged and give false.
	 */
	private boolean joinQun(final String qid){
		boolean result = false;
		synchronized (id_muc_map) {
			try {
				if(id_muc_map.containsKey(qid)){
					MultiUserChat muc = id_muc_map.get(qid);
					if(muc.isJoined())
						muc.leave();
				}
				if(conn.isAuthenticated()){
					MultiUserChat muc = conn.joinRoom(qid, 25);
					if(muc==null) return result;
					id_muc_map.put(qid, muc);
					muc.addParticipantStatusListener(new DefaultParticipantStatusListener(){
						@Override
						public void joined(String mucJid) {
							IMMsg im = IMMsg.genPresence();
							im.setFrom(mucJid);
							im.setBody(String.valueOf("1"));
							mOnline.put(im.getFrom(), 1);
							broadcast(im);
						}
						@Override
						public void left(String mucJid) {
							IMMsg im = IMMsg.genPresence();
							im.setFrom(mucJid);
							im.setBody(String.valueOf("0"));
							mOnline.remove(im.getFrom());
							broadcast(im);
						}
					});
					result = true;
				}
			} catch (SmackException.NotConnectedException e) {
				Log.d(TAG, "加入群",e);
			} catch (SmackException.NoResponseException e) {
				Log.d(TAG, "加入群",e);
			} catch (XMPPException e) {
				Log.d(TAG, "加入群",e);
			}
		}
		return result;
	}
	/**
	 * Example: package "com.x.app" gives "<ebim app dir>/com.x.app_im.properties"; an empty
	 * package name gives "im.properties".
	 */
	protected String getImParamFile() {
		StringBuilder sb = new StringBuilder();
		sb.append(AndroidUtils.getAppDir("ebim"));
		sb.append(File.separator);
		String pn = this.getPackageName();
		if(Utils.isEmpty(pn)){
			sb.append("im.properties");
		}else{
			sb.append(pn).append("_im.properties");
		}
		return sb.toString();
	}
	private String genQunUrl(String qid){
		String s = null;
		if(currentUserid!=null){
			int idx = currentUserid.indexOf("_");
			if(idx>=0){
				String pre = currentUserid.substring(0,idx);
				s = new StringBuilder(pre).append("_").append(qid).append("@conference.").append(currentDomain).toString();
			}
		}
		return s;
	}

}
