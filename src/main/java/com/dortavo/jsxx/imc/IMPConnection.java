/*
 * Wraps a Smack TCP connection with the push protocol. The constructor hooks one listener on every
 * outgoing packet, which reports success to the write listeners, and one on incoming messages,
 * which turns server notify stanzas into ids for the push listeners. Those ids are then fetched
 * through PullMessageManager, whose pull sends a PullIQ and waits for the reply that
 * PullIQProvider parses; the static block registers that provider. Login announces no presence, so
 * callers invoke preparedForPresences after authenticating. joinRoom also needs an authenticated
 * connection.
 */
package com.dortavo.jsxx.imc;

import eb.client.ParamProvider;
import eb.client.ParamProviderFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.ReconnectionManager;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.DefaultPacketExtension;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.IQProvider;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smack.tcp.PacketWriteListener;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.util.StringUtils;
import org.jivesoftware.smackx.delay.packet.DelayInformation;
import org.jivesoftware.smackx.muc.DiscussionHistory;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.xmlpull.v1.XmlPullParser;

/**
 * 与 IM 服务器的连接.
 * <p>
 * 服务器地址: 设置 ImHost(空则用 IM 域名), 端口: 设置 ImPort(空则 5222); 断线后自动重连.
 * <p>
 * 推送扩展(命名空间 {@value #PUSH_NAMESPACE}):
 * <ul>
 * <li>通知: 服务器(from 为 IM 域名)发来的消息带
 * {@code <notify xmlns="jsxx:push"><id>推送标识</id></notify>}, 交给 PushNotifyListener;</li>
 * <li>拉取: 向服务器发 IQ get {@code <pull xmlns="jsxx:push"><id>..</id>...</pull>}, 应答
 * {@code <pull xmlns="jsxx:push"><push id="..">消息体</push>...</pull>} 给出这些推送(服务器记为已收到);
 * 不带 id 时应答本用户还没有收到的推送.</li>
 * </ul>
 */
public class IMPConnection extends XMPPTCPConnection {

	public static final String PUSH_NAMESPACE = "jsxx:push";
	public static final String PUSH_NOTIFY = "notify";
	public static final String PUSH_PULL = "pull";

	/** 设置: IM 服务器的主机(空则用域名)和端口 */
	public static final String K_IM_HOST = "ImHost";
	public static final String K_IM_PORT = "ImPort";
	private static final int DEFAULT_PORT = 5222;

	static {
		// Registered once per class load, so any IQ whose child is pull in the push namespace is
		// parsed into a PullIQ. pull casts the reply to PullIQ and depends on this registration.
		ProviderManager.addIQProvider(PUSH_PULL, PUSH_NAMESPACE, new PullIQProvider());
	}

	/**
	 * Copy-on-write, so Smack threads iterating these lists never hit a concurrent modification
	 * when listeners are added from another thread. No method removes a listener.
	 */
	private final List<PacketWriteListener> writeListeners = new CopyOnWriteArrayList<PacketWriteListener>();
	private final List<PushNotifyListener> pushListeners = new CopyOnWriteArrayList<PushNotifyListener>();
	private final PullMessageManager pullMessageManager = new PullMessageManager();

	public IMPConnection(String domain) {
		super(createConfiguration(domain));
		// A null filter means every outgoing packet, not only messages, is reported to the write
		// listeners as a success.
		addPacketSendingListener(new PacketListener() {
			@Override
			public void processPacket(Packet packet) {
				for (PacketWriteListener l : writeListeners) {
					l.onWriteSuccess(packet);
				}
			}
		}, null);
		addPacketListener(new PacketListener() {
			@Override
			public void processPacket(Packet packet) {
				// Runs for every incoming message. Only messages getNotifyId accepts reach the
				// push listeners, and a notify with no id child yields null and is dropped.
				String id = getNotifyId(packet);
				if (id != null) {
					for (PushNotifyListener l : pushListeners) {
						l.onNotifyReceived(id);
					}
				}
			}
		}, new PacketTypeFilter(Message.class));
	}

	private static ConnectionConfiguration createConfiguration(String domain) {
		ParamProvider pp = ParamProviderFactory.getParamProvider();
		String host = pp.getValue(K_IM_HOST);
		String port = pp.getValue(K_IM_PORT);
		// An unset ImHost falls back to the domain and an unset ImPort to 5222. For example, with
		// ImPort set to 5223 the socket goes to domain:5223 while the service name stays domain. A
		// non-numeric ImPort makes parseInt throw, so construction fails.
		ConnectionConfiguration config = new ConnectionConfiguration(host == null ? domain : host,
				port == null ? DEFAULT_PORT : Integer.parseInt(port), domain);
		// Lets the ReconnectionManager returned by getReconnectionManager reconnect after the
		// connection drops.
		config.setReconnectionAllowed(true);
		// 登录后由 preparedForPresences 上线
		config.setSendPresence(false);
		return config;
	}

	/**
	 * 推送通知中的推送标识; 不是服务器发来的推送通知时为 null
	 */
	private String getNotifyId(Packet packet) {
		PacketExtension ext = packet.getExtension(PUSH_NOTIFY, PUSH_NAMESPACE);
		// Smack keeps an extension with no registered provider as a DefaultPacketExtension, and
		// getValue reads its child text from that form. Any other kind is not treated as a notify.
		if (!(ext instanceof DefaultPacketExtension)) {
			return null;
		}
		String from = packet.getFrom();
		// A missing from is accepted as coming from the server. Any other sender, compared without
		// case, is rejected, so a notify element inside a message from a user is ignored.
		if (from != null && !from.equalsIgnoreCase(getServiceName())) {
			return null;
		}
		return ((DefaultPacketExtension) ext).getValue("id");
	}

	/**
	 * 消息的发送时间: 离线或历史消息带的延迟时间戳(XEP-0203 / XEP-0091), 没有时为现在
	 */
	public static long getMessageTime(Message message) {
		// The standard delay element is checked first; the older jabber:x:delay is used only when
		// the standard one is absent.
		PacketExtension ext = message.getExtension("urn:xmpp:delay");
		if (ext == null) {
			ext = message.getExtension("jabber:x:delay");
		}
		if (ext instanceof DelayInformation && ((DelayInformation) ext).getStamp() != null) {
			return ((DelayInformation) ext).getStamp().getTime();
		}
		// Live messages carry no stamp, so the current time is used as their send time.
		return System.currentTimeMillis();
	}

	/**
	 * 发送消息, 返回消息包标识
	 */
	public String sendMessage(Message message) throws SmackException.NotConnectedException {
		try {
			sendPacket(message);
		} catch (SmackException.NotConnectedException e) {
			// Write listeners learn of the failure, keyed by the packet ID, before the exception
			// reaches the caller.
			fireWriteFailed(message);
			throw e;
		}
		// This is the same ID the write listeners receive, which lets callers match later success
		// or failure callbacks to this message.
		return message.getPacketID();
	}

	/**
	 * 向群(已加入的聊天室)发送消息, 返回消息包标识
	 */
	public String sendMucMessage(MultiUserChat muc, String body) throws SmackException.NotConnectedException,
			XMPPException {
		// createMessage addresses the message to the room as a group chat, so only the body needs
		// setting here.
		Message message = muc.createMessage();
		message.setBody(body);
		try {
			muc.sendMessage(message);
		} catch (SmackException.NotConnectedException e) {
			fireWriteFailed(message);
			throw e;
		}
		return message.getPacketID();
	}

	private void fireWriteFailed(Packet packet) {
		for (PacketWriteListener l : writeListeners) {
			l.onWriteFailed(packet);
		}
	}

	/**
	 * 加入群的聊天室, 昵称为 "IM用户~资源"(收到的群消息据此认出自己发的). 不取聊天室的历史消息
	 * (历史消息由应用服务器查询).
	 *
	 * @param roomJid 聊天室(appid_qid@conference.域名)
	 * @param timeout 等待加入应答的秒数
	 * @return 聊天室; 未登录时为 null
	 */
	public MultiUserChat joinRoom(String roomJid, int timeout) throws SmackException.NotConnectedException,
			SmackException.NoResponseException, XMPPException {
		// Without authentication there is no full user JID to build the nickname from, so no join
		// is attempted.
		if (!isAuthenticated()) {
			return null;
		}
		String user = getUser();
		MultiUserChat muc = new MultiUserChat(this, roomJid);
		DiscussionHistory history = new DiscussionHistory();
		history.setMaxStanzas(0);
		// For user app_u1@domain/android the nickname becomes app_u1~android. The timeout is in
		// seconds, so 10 becomes 10000 ms, and the long literal keeps large values from
		// overflowing int.
		muc.join(StringUtils.parseName(user) + "~" + StringUtils.parseResource(user), null, history, timeout * 1000L);
		return muc;
	}

	/**
	 * 自动重连管理
	 */
	public ReconnectionManager getReconnectionManager() {
		return ReconnectionManager.getInstanceFor(this);
	}

	/**
	 * 上线(发送在线状态), 此后服务器送来好友的在线状态
	 */
	public void preparedForPresences() throws SmackException.NotConnectedException {
		// Needed because the configuration turns off the automatic presence at login; nothing is
		// announced until this is sent.
		sendPacket(new org.jivesoftware.smack.packet.Presence(org.jivesoftware.smack.packet.Presence.Type.available));
	}

	/**
	 * 取服务器上还没有收到的推送, 每个推送通知一次 PushNotifyListener
	 */
	public void checkPushMsg() throws Exception {
		// An empty id list asks the server for every push not yet received. Each returned id goes
		// to the listeners just as a live notify would. The bodies in this reply are not kept, so
		// listeners fetch them again by id.
		for (PushMsg pm : pullMessageManager.pull(Collections.<String> emptyList())) {
			for (PushNotifyListener l : pushListeners) {
				l.onNotifyReceived(pm.getId());
			}
		}
	}

	/**
	 * 单聊和群聊消息(有内容的消息, 不含推送通知)
	 */
	public void addMessageListener(final MessageListener listener) {
		addPacketListener(new PacketListener() {
			@Override
			public void processPacket(Packet packet) {
				Message message = (Message) packet;
				// Each call registers another packet listener, and none can be removed. Messages
				// without a body, and push notifies, are skipped.
				if (message.getBody() != null && getNotifyId(message) == null) {
					listener.onMessageReceived(message);
				}
			}
		}, new PacketTypeFilter(Message.class));
	}

	public void addPushNotifyListener(PushNotifyListener listener) {
		pushListeners.add(listener);
	}

	/**
	 * 上线/下线状态
	 *
	 * @param jidFilter 只要 jid 以它开头(不分大小写)的, "" 为全部
	 */
	public void addPresenceListener(final String jidFilter, final PresenceListener listener) {
		PacketFilter filter = new PacketTypeFilter(org.jivesoftware.smack.packet.Presence.class);
		addPacketListener(new PacketListener() {
			@Override
			public void processPacket(Packet packet) {
				org.jivesoftware.smack.packet.Presence p = (org.jivesoftware.smack.packet.Presence) packet;
				String from = p.getFrom();
				// The prefix test ignores case, so an empty jidFilter passes every sender, and a
				// bare JID prefix also matches that user's full JIDs with resources.
				if (from == null || !from.toLowerCase().startsWith(jidFilter.toLowerCase())) {
					return;
				}
				// Subscription and error presences are dropped; only these two types reach the
				// listener.
				if (p.getType() == org.jivesoftware.smack.packet.Presence.Type.available
						|| p.getType() == org.jivesoftware.smack.packet.Presence.Type.unavailable) {
					listener.onPresenceChanged(new Presence(from, p.isAvailable()));
				}
			}
		}, filter);
	}

	/**
	 * 消息发出或发送失败
	 */
	public void addPacketWriteListener(PacketWriteListener listener) {
		writeListeners.add(listener);
	}

	public PullMessageManager getPullMessageManager() {
		return pullMessageManager;
	}

	/**
	 * 从服务器拉取推送消息的内容
	 */
	public class PullMessageManager {

		/**
		 * 取这些推送(服务器记为已收到)
		 */
		public List<PushMsg> getPushMsgs(Collection<String> ids) throws Exception {
			// An empty request would make the server return every unreceived push, so no request
			// is sent and an empty list comes back instead.
			if (ids == null || ids.isEmpty()) {
				return new ArrayList<PushMsg>();
			}
			return pull(ids);
		}

		List<PushMsg> pull(Collection<String> ids) throws Exception {
			PullIQ request = new PullIQ();
			request.setType(IQ.Type.GET);
			request.setTo(getServiceName());
			request.ids.addAll(ids);
			// The collector is created before sending so a fast reply cannot be missed. It matches
			// only the reply carrying this request's packet ID.
			PacketCollector collector = createPacketCollector(new PacketIDFilter(request.getPacketID()));
			try {
				sendPacket(request);
				// Throws if no reply arrives within Smack's reply timeout, or if the server
				// answers with an error IQ.
				PullIQ result = (PullIQ) collector.nextResultOrThrow();
				return result.pushs;
			} finally {
				// Cancelling unregisters the collector on both success and failure, so collectors
				// do not pile up on the connection.
				collector.cancel();
			}
		}
	}

	/**
	 * 拉取推送的请求与应答
	 */
	static class PullIQ extends IQ {

		/**
		 * The same class serves as both request and reply. A request fills only ids, a reply
		 * parsed by PullIQProvider fills pushs, and getChildElementXML writes whichever is
		 * present.
		 */
		final List<String> ids = new ArrayList<String>();
		final List<PushMsg> pushs = new ArrayList<PushMsg>();

		@Override
		public CharSequence getChildElementXML() {
			StringBuilder sb = new StringBuilder();
			sb.append('<').append(PUSH_PULL).append(" xmlns=\"").append(PUSH_NAMESPACE).append("\">");
			for (String id : ids) {
				sb.append("<id>").append(StringUtils.escapeForXML(id)).append("</id>");
			}
			for (PushMsg pm : pushs) {
				sb.append("<push id=\"").append(StringUtils.escapeForXML(pm.getId())).append("\">");
				// A push without a body is written as an empty element.
				if (pm.getBody() != null) {
					sb.append(StringUtils.escapeForXML(pm.getBody()));
				}
				sb.append("</push>");
			}
			sb.append("</").append(PUSH_PULL).append('>');
			return sb;
		}
	}

	static class PullIQProvider implements IQProvider {

		@Override
		public IQ parseIQ(XmlPullParser parser) throws Exception {
			PullIQ iq = new PullIQ();
			// This is the depth of the pull element itself. The loop ends at its matching end tag,
			// so nested elements of any depth are passed over.
			int depth = parser.getDepth();
			while (true) {
				int event = parser.next();
				if (event == XmlPullParser.END_TAG && parser.getDepth() == depth) {
					break;
				}
				// For <push id="7">text</push> this adds a PushMsg with id 7 and the text as its
				// body, and nextText leaves the parser on the push end tag. id elements, as in a
				// request, go to ids instead.
				if (event == XmlPullParser.START_TAG && "push".equals(parser.getName())) {
					PushMsg pm = new PushMsg();
					pm.setId(parser.getAttributeValue(null, "id"));
					pm.setBody(parser.nextText());
					iq.pushs.add(pm);
				} else if (event == XmlPullParser.START_TAG && "id".equals(parser.getName())) {
					iq.ids.add(parser.nextText());
				}
			}
			return iq;
		}
	}
}
