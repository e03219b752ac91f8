/*
 * A hand-written binder interface for the IM service. Clients obtain an IM through
 * Stub.asInterface, which returns the service object itself within the same process or a Proxy
 * across processes. Each Proxy method writes the interface token and its arguments into a Parcel
 * and transacts with a fixed code. Stub.onTransact checks the token, reads the arguments in the
 * same order, calls the service implementation, and writes a no-exception header followed by the
 * result. Codes, argument order and result encoding must match on both sides, because only
 * position identifies a value in the Parcel.
 */
package com.dortavo.jsxx.imc.android;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.Map;

/**
 * IMService 的绑定接口(跨进程). 按 aidl 生成代码的样子手写: aidl 生成的
 * setUserNameMap(java.util.Map) 与 IMBinder 的 setUserNameMap(Map&lt;String,String&gt;) 擦除后同名冲突,
 * 所以 Map 参数和返回值在这里带类型, 用 Parcel.writeMap/readHashMap 传递.
 */
public interface IM extends IInterface {

	/** 发送消息(to 为用户或群的 jid), 返回消息包标识 */
	String sendMessage(String to, String msg) throws RemoteException;

	String getLoginedUser() throws RemoteException;

	boolean isLogined() throws RemoteException;

	void disconnect() throws RemoteException;

	void setNotificationParam(int icon, String action, String title, String ring, String shark) throws RemoteException;

	/** 界面已收到消息 id, 不必再通知; 返回该消息是否还在等待 */
	boolean fireReceived(String id) throws RemoteException;

	void setIsNormalStop() throws RemoteException;

	boolean isExit() throws RemoteException;

	/** 在线的好友和群成员: jid -> 1 */
	Map<String, Integer> getOnlineFriend() throws RemoteException;

	boolean pingServer() throws RemoteException;

	boolean reConnection() throws RemoteException;

	void setUserNameMap(Map<String, String> mUser) throws RemoteException;

	void setQunNameMap(Map<String, String> mName) throws RemoteException;

	boolean joinQun(String qid) throws RemoteException;

	void resetNotify() throws RemoteException;

	/** 服务端: IMService 的 binder 继承它 */
	public static abstract class Stub extends Binder implements IM {

		/**
		 * Every Proxy call writes this as the interface token, and enforceInterface checks it. It
		 * is also the answer to INTERFACE_TRANSACTION, so both sides must use the same string.
		 */
		private static final String DESCRIPTOR = "com.dortavo.jsxx.imc.android.IM";

		/**
		 * Codes are consecutive from FIRST_CALL_TRANSACTION. The range check in onTransact relies
		 * on sendMessage being the lowest code and resetNotify the highest, so a new method needs
		 * the next code and an updated upper bound.
		 */
		static final int TRANSACTION_sendMessage = IBinder.FIRST_CALL_TRANSACTION;
		static final int TRANSACTION_getLoginedUser = IBinder.FIRST_CALL_TRANSACTION + 1;
		static final int TRANSACTION_isLogined = IBinder.FIRST_CALL_TRANSACTION + 2;
		static final int TRANSACTION_disconnect = IBinder.FIRST_CALL_TRANSACTION + 3;
		static final int TRANSACTION_setNotificationParam = IBinder.FIRST_CALL_TRANSACTION + 4;
		static final int TRANSACTION_fireReceived = IBinder.FIRST_CALL_TRANSACTION + 5;
		static final int TRANSACTION_setIsNormalStop = IBinder.FIRST_CALL_TRANSACTION + 6;
		static final int TRANSACTION_isExit = IBinder.FIRST_CALL_TRANSACTION + 7;
		static final int TRANSACTION_getOnlineFriend = IBinder.FIRST_CALL_TRANSACTION + 8;
		static final int TRANSACTION_pingServer = IBinder.FIRST_CALL_TRANSACTION + 9;
		static final int TRANSACTION_reConnection = IBinder.FIRST_CALL_TRANSACTION + 10;
		static final int TRANSACTION_setUserNameMap = IBinder.FIRST_CALL_TRANSACTION + 11;
		static final int TRANSACTION_setQunNameMap = IBinder.FIRST_CALL_TRANSACTION + 12;
		static final int TRANSACTION_joinQun = IBinder.FIRST_CALL_TRANSACTION + 13;
		static final int TRANSACTION_resetNotify = IBinder.FIRST_CALL_TRANSACTION + 14;

		public Stub() {
			// Registers this object under DESCRIPTOR, so queryLocalInterface in the same process
			// returns it directly.
			this.attachInterface(this, DESCRIPTOR);
		}

		/**
		 * 同一进程内返回服务的 binder 本身, 否则返回代理
		 */
		public static IM asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			// Non-null only when the binder lives in this process; calls then go straight to the
			// object with no Parcel.
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (iin instanceof IM) {
				return (IM) iin;
			}
			return new Proxy(obj);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			// Answers the interface descriptor query before the token check below, since that
			// transaction carries no token.
			if (code == INTERFACE_TRANSACTION) {
				reply.writeString(DESCRIPTOR);
				return true;
			}
			// Unknown codes go to Binder's own handling. Everything past this check is one of the
			// fifteen codes, which is why the default branch below can only be resetNotify.
			if (code < TRANSACTION_sendMessage || code > TRANSACTION_resetNotify) {
				return super.onTransact(code, data, reply, flags);
			}
			// Throws SecurityException when the caller's token differs from DESCRIPTOR, so a
			// mismatched client fails before any argument is read.
			data.enforceInterface(DESCRIPTOR);
			// The class loader readHashMap uses to resolve the classes of map values.
			ClassLoader cl = getClass().getClassLoader();
			switch (code) {
			case TRANSACTION_sendMessage: {
				String to = data.readString();
				String msg = data.readString();
				String result = sendMessage(to, msg);
				// The no-exception header must precede the result, because Proxy.call reads it
				// with readException before the caller reads the value.
				reply.writeNoException();
				reply.writeString(result);
				return true;
			}
			case TRANSACTION_getLoginedUser: {
				String result = getLoginedUser();
				reply.writeNoException();
				reply.writeString(result);
				return true;
			}
			case TRANSACTION_isLogined:
				writeBoolean(reply, isLogined());
				return true;
			case TRANSACTION_disconnect:
				disconnect();
				reply.writeNoException();
				return true;
			case TRANSACTION_setNotificationParam: {
				int icon = data.readInt();
				String action = data.readString();
				String title = data.readString();
				String ring = data.readString();
				String shark = data.readString();
				setNotificationParam(icon, action, title, ring, shark);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_fireReceived:
				writeBoolean(reply, fireReceived(data.readString()));
				return true;
			case TRANSACTION_setIsNormalStop:
				setIsNormalStop();
				reply.writeNoException();
				return true;
			case TRANSACTION_isExit:
				writeBoolean(reply, isExit());
				return true;
			case TRANSACTION_getOnlineFriend: {
				Map<String, Integer> result = getOnlineFriend();
				reply.writeNoException();
				// writeMap tags each key and value with its type; the Proxy reads them back with
				// readHashMap, which yields a HashMap.
				reply.writeMap(result);
				return true;
			}
			case TRANSACTION_pingServer:
				writeBoolean(reply, pingServer());
				return true;
			case TRANSACTION_reConnection:
				writeBoolean(reply, reConnection());
				return true;
			case TRANSACTION_setUserNameMap:
				// readHashMap returns a raw HashMap, hence the suppressed unchecked warning. The
				// entries are whatever the Proxy wrote with writeMap.
				setUserNameMap(data.readHashMap(cl));
				reply.writeNoException();
				return true;
			case TRANSACTION_setQunNameMap:
				setQunNameMap(data.readHashMap(cl));
				reply.writeNoException();
				return true;
			case TRANSACTION_joinQun:
				writeBoolean(reply, joinQun(data.readString()));
				return true;
			// Reached only by TRANSACTION_resetNotify, because of the range check above.
			default:
				resetNotify();
				reply.writeNoException();
				return true;
			}
		}

		/**
		 * A boolean travels as an int, 1 or 0, after the header; callBoolean treats any non-zero
		 * value as true.
		 */
		private static void writeBoolean(Parcel reply, boolean b) {
			reply.writeNoException();
			reply.writeInt(b ? 1 : 0);
		}

		/** 客户端代理: 每个方法打包参数, 经 binder 调用服务端的同名方法 */
		private static class Proxy implements IM {

			private final IBinder remote;

			Proxy(IBinder remote) {
				this.remote = remote;
			}

			@Override
			public IBinder asBinder() {
				return remote;
			}

			/**
			 * data is always recycled here, so callers must not touch it after the call. On
			 * success the caller owns the reply and must recycle it; on failure the reply is
			 * recycled before the exception is rethrown.
			 */
			private Parcel call(int code, Parcel data) throws RemoteException {
				Parcel reply = Parcel.obtain();
				try {
					// Flags 0 make this a two-way call that blocks until the service has written
					// the reply.
					remote.transact(code, data, reply, 0);
					// Rethrows any exception the service side wrote in place of the no-exception
					// header; otherwise leaves the reply positioned at the result.
					reply.readException();
				} catch (RemoteException | RuntimeException e) {
					reply.recycle();
					throw e;
				} finally {
					data.recycle();
				}
				return reply;
			}

			private Parcel data() {
				Parcel data = Parcel.obtain();
				// Every request starts with the token that enforceInterface checks in onTransact.
				data.writeInterfaceToken(DESCRIPTOR);
				return data;
			}

			private void callVoid(int code, Parcel data) throws RemoteException {
				// Void methods still read the header, so a failure on the service side reaches the
				// caller.
				call(code, data).recycle();
			}

			private boolean callBoolean(int code, Parcel data) throws RemoteException {
				Parcel reply = call(code, data);
				try {
					return reply.readInt() != 0;
				} finally {
					reply.recycle();
				}
			}

			private String callString(int code, Parcel data) throws RemoteException {
				Parcel reply = call(code, data);
				try {
					return reply.readString();
				} finally {
					reply.recycle();
				}
			}

			@Override
			public String sendMessage(String to, String msg) throws RemoteException {
				Parcel data = data();
				data.writeString(to);
				data.writeString(msg);
				return callString(TRANSACTION_sendMessage, data);
			}

			@Override
			public String getLoginedUser() throws RemoteException {
				return callString(TRANSACTION_getLoginedUser, data());
			}

			@Override
			public boolean isLogined() throws RemoteException {
				return callBoolean(TRANSACTION_isLogined, data());
			}

			@Override
			public void disconnect() throws RemoteException {
				callVoid(TRANSACTION_disconnect, data());
			}

			@Override
			public void setNotificationParam(int icon, String action, String title, String ring, String shark)
					throws RemoteException {
				Parcel data = data();
				data.writeInt(icon);
				data.writeString(action);
				data.writeString(title);
				data.writeString(ring);
				data.writeString(shark);
				callVoid(TRANSACTION_setNotificationParam, data);
			}

			@Override
			public boolean fireReceived(String id) throws RemoteException {
				Parcel data = data();
				data.writeString(id);
				return callBoolean(TRANSACTION_fireReceived, data);
			}

			@Override
			public void setIsNormalStop() throws RemoteException {
				callVoid(TRANSACTION_setIsNormalStop, data());
			}

			@Override
			public boolean isExit() throws RemoteException {
				return callBoolean(TRANSACTION_isExit, data());
			}

			@SuppressWarnings("unchecked")
			@Override
			public Map<String, Integer> getOnlineFriend() throws RemoteException {
				Parcel reply = call(TRANSACTION_getOnlineFriend, data());
				try {
					// Uses the proxy's class loader to resolve value classes while reading the map
					// that onTransact wrote with writeMap.
					return reply.readHashMap(getClass().getClassLoader());
				} finally {
					reply.recycle();
				}
			}

			@Override
			public boolean pingServer() throws RemoteException {
				return callBoolean(TRANSACTION_pingServer, data());
			}

			@Override
			public boolean reConnection() throws RemoteException {
				return callBoolean(TRANSACTION_reConnection, data());
			}

			@Override
			public void setUserNameMap(Map<String, String> mUser) throws RemoteException {
				Parcel data = data();
				// A null map is written as a null marker and read back as null on the service
				// side.
				data.writeMap(mUser);
				callVoid(TRANSACTION_setUserNameMap, data);
			}

			@Override
			public void setQunNameMap(Map<String, String> mName) throws RemoteException {
				Parcel data = data();
				data.writeMap(mName);
				callVoid(TRANSACTION_setQunNameMap, data);
			}

			@Override
			public boolean joinQun(String qid) throws RemoteException {
				Parcel data = data();
				data.writeString(qid);
				return callBoolean(TRANSACTION_joinQun, data);
			}

			@Override
			public void resetNotify() throws RemoteException {
				callVoid(TRANSACTION_resetNotify, data());
			}
		}
	}
}
