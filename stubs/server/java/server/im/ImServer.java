package server.im;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import org.apache.mina.core.filterchain.DefaultIoFilterChainBuilder;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.transport.socket.nio.NioSocketAcceptor;
import org.apache.vysper.mina.StanzaLoggingFilter;
import org.apache.vysper.mina.XmppIoHandlerAdapter;
import org.apache.vysper.mina.codec.XMPPProtocolCodecFactory;
import org.apache.vysper.storage.OpenStorageProviderRegistry;
import org.apache.vysper.storage.StorageProviderRegistry;
import org.apache.vysper.xmpp.addressing.Entity;
import org.apache.vysper.xmpp.addressing.EntityImpl;
import org.apache.vysper.xmpp.authorization.AccountManagement;
import org.apache.vysper.xmpp.authorization.UserAuthorization;
import org.apache.vysper.xmpp.delivery.StanzaRelayBroker;
import org.apache.vysper.xmpp.delivery.failure.IgnoreFailureStrategy;
import org.apache.vysper.xmpp.delivery.inbound.DeliveringInternalInboundStanzaRelay;
import org.apache.vysper.xmpp.modules.extension.xep0045_muc.MUCModule;
import org.apache.vysper.xmpp.modules.extension.xep0119_xmppping.XmppPingModule;
import org.apache.vysper.xmpp.modules.extension.xep0160_offline_storage.MemoryOfflineStorageProvider;
import org.apache.vysper.xmpp.protocol.ProtocolWorker;
import org.apache.vysper.xmpp.protocol.SessionStateHolder;
import org.apache.vysper.xmpp.server.Endpoint;
import org.apache.vysper.xmpp.server.ServerRuntimeContext;
import org.apache.vysper.xmpp.server.SessionContext;
import org.apache.vysper.xmpp.server.SessionState;
import org.apache.vysper.xmpp.server.XMPPServer;
import org.apache.vysper.xmpp.stanza.MessageStanza;
import org.apache.vysper.xmpp.stanza.MessageStanzaType;
import org.apache.vysper.xmpp.stanza.Stanza;
import org.apache.vysper.xmpp.stanza.StanzaBuilder;

import com.dortavo.jsxx.imc.PushMsg;

import server.Data;

/**
 * The IM (XMPP) server of the school server stand-in: Apache Vysper, embedded, on 127.0.0.1.
 * Its domain and the IM user prefix are the sysparams im/app/domain and im/app/prefix of the seed
 * data; the IM user of an app user is prefix + userid (yxx_ + xs01 = yxx_xs01@domain).
 * <ul>
 * <li>Log in: with the token the login service gave the user; the login service calls
 * {@link #addUser(String, String)} with it (the latest token of a user counts).</li>
 * <li>Groups: MUC rooms at conference.domain (a room is made when its first member joins);
 * XEP-0199 ping; offline messages are kept and delivered at the next log-in.</li>
 * <li>Pushes: {@link #push(String, PushMsg)} stores a push in the table im_push and sends the user
 * the notify packet (a message from the domain with {@code <notify xmlns="jsxx:push"><id>..</id></notify>},
 * kept offline like other messages); the app then pulls it with the IQ get
 * {@code <pull xmlns="jsxx:push"><id>..</id></pull>} (answered with
 * {@code <push id="..">body</push>} elements; status becomes 6 = received), and a pull without ids
 * answers the pushes the user has not received yet (see com.dortavo.jsxx.imc.IMPConnection).</li>
 * <li>Rosters: a user's friends (table im_friend), so friends get each other's presence (see
 * FriendRosterManager).</li>
 * <li>Archive: the chat messages clients send are kept in the tables im_msg and im_qun_msg (see
 * ArchiveFilter); {@link #isOnline(String)} tells whether a user is online.</li>
 * </ul>
 * Table im_push (one row a push and user): id, userid (app user), content (the push body), status
 * (0 sent, 6 received, 7 read), push_time, receive_time, read_time (milliseconds).
 */
public final class ImServer {

	public static final String PUSH_TABLE = "im_push";
	/** the archive of chat messages between users, see ArchiveFilter */
	public static final String MSG_TABLE = "im_msg";
	/** the archive of chat messages in groups, see ArchiveFilter */
	public static final String QUN_MSG_TABLE = "im_qun_msg";
	static final String PUSH_NAMESPACE = "jsxx:push";

	/** IM user (lower case, without domain) -> token */
	private static final Map<String, String> tokens = new ConcurrentHashMap<String, String>();

	private static XMPPServer server;
	private static LoopbackEndpoint endpoint;
	private static String domain;
	private static String prefix;

	private ImServer() {
	}

	/**
	 * Starts the server on 127.0.0.1 with the domain and prefix of the data (Data must be loaded).
	 *
	 * @param port the port, 0 for a free one
	 * @return the port it listens on
	 */
	public static synchronized int start(int port) throws Exception {
		if (server != null) {
			throw new IllegalStateException("IM server already started on port " + getPort());
		}
		domain = sysparam("domain");
		prefix = sysparam("prefix");
		OpenStorageProviderRegistry storage = new OpenStorageProviderRegistry();
		storage.add(new TokenAuthorization());
		storage.add(new FriendRosterManager());
		storage.add(new MemoryOfflineStorageProvider());
		XMPPServer s = new XMPPServer(domain);
		s.setStorageProviderRegistry(storage);
		// Vysper wants a key store; an empty one will do, since no client here uses TLS (see
		// LoopbackEndpoint)
		KeyStore keys = KeyStore.getInstance("JKS");
		keys.load(null, null);
		ByteArrayOutputStream keyBytes = new ByteArrayOutputStream();
		keys.store(keyBytes, "vysper".toCharArray());
		s.setTLSCertificateInfo(new ByteArrayInputStream(keyBytes.toByteArray()), "vysper");
		LoopbackEndpoint e = new LoopbackEndpoint(port);
		s.addEndpoint(e);
		s.start();
		ServerRuntimeContext ctx = s.getServerRuntimeContext();
		((StanzaRelayBroker) ctx.getStanzaRelay()).setInternalRelay(new InOrderRelay(ctx, storage));
		s.addModule(new XmppPingModule());
		s.addModule(new MUCModule("conference"));
		s.addModule(new PushModule());
		server = s;
		endpoint = e;
		return getPort();
	}

	public static synchronized void stop() {
		if (server != null) {
			server.stop();
			server = null;
			endpoint = null;
		}
		tokens.clear();
	}

	public static synchronized int getPort() {
		return endpoint == null ? -1 : endpoint.port;
	}

	/** the IM domain (sysparam im/app/domain) */
	public static String getDomain() {
		return domain;
	}

	/**
	 * Lets the user log in to the IM server with this token (called by the login service).
	 *
	 * @param userid the app user
	 */
	public static void addUser(String userid, String token) {
		tokens.put(imUser(userid), token);
	}

	/**
	 * Pushes a message to a user: stores it (a new id, set on msg) and notifies the user.
	 *
	 * @param userid the app user
	 * @return the push id
	 */
	public static String push(String userid, PushMsg msg) throws Exception {
		String id = UUID.randomUUID().toString().replace("-", "");
		msg.setId(id);
		Data.insert(PUSH_TABLE, "id", id, "userid", userid, "content", msg.getBody(), "status", 0, "push_time",
				System.currentTimeMillis(), "receive_time", null, "read_time", null);
		ServerRuntimeContext ctx = context();
		if (ctx != null) {
			Entity to = EntityImpl.parse(imUser(userid) + "@" + domain);
			Stanza notify = new MessageStanza(StanzaBuilder.createMessageStanza(ctx.getServerEnitity(), to, MessageStanzaType.NORMAL, null, null)
					.startInnerElement("notify", PUSH_NAMESPACE).startInnerElement("id", PUSH_NAMESPACE).addText(id)
					.endInnerElement().endInnerElement().build());
			ctx.getStanzaRelay().relay(to, notify, IgnoreFailureStrategy.IGNORE_FAILURE_STRATEGY);
		}
		return id;
	}

	/**
	 * Whether the user is online: logged in to the IM server with an available presence.
	 *
	 * @param userid the app user
	 */
	public static boolean isOnline(String userid) throws Exception {
		ServerRuntimeContext ctx = context();
		if (ctx == null) {
			return false;
		}
		Entity jid = EntityImpl.parse(imUser(userid) + "@" + domain);
		// getAvailableResources fails for a user who never logged in
		return !ctx.getResourceRegistry().getBoundResources(jid, false).isEmpty()
				&& !ctx.getResourceRegistry().getAvailableResources(jid).isEmpty();
	}

	private static synchronized ServerRuntimeContext context() {
		return server == null ? null : server.getServerRuntimeContext();
	}

	/** the IM user (lower case) of an app user */
	static String imUser(String userid) {
		return (prefix + userid).toLowerCase();
	}

	/** the app user of an IM user, null if it has not the prefix */
	static String appUser(String imUser) {
		String u = imUser.toLowerCase();
		return u.startsWith(prefix.toLowerCase()) ? imUser.substring(prefix.length()) : null;
	}

	private static String sysparam(String key) {
		Map<String, Object> row = Data.first("sysparam", "xtdm", "im", "mkdm", "app", "key", key);
		if (row == null) {
			throw new IllegalStateException("sysparam im/app/" + key + " is missing");
		}
		return Data.str(row, "value");
	}

	/** the pushes of a user: those with the ids, or (no ids) those not received yet */
	static List<Map<String, Object>> pushes(String userid, List<String> ids) {
		List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> row : Data.where(PUSH_TABLE, "userid", userid)) {
			if (ids.isEmpty() ? Data.integer(row, "status") == 0 : ids.contains(Data.str(row, "id"))) {
				found.add(row);
			}
		}
		return found;
	}

	/** Log-in with the token of addUser; an account exists for every user of the data. */
	static class TokenAuthorization implements UserAuthorization, AccountManagement {

		@Override
		public boolean verifyCredentials(Entity jid, String passwordCleartext, Object credentials) {
			return verifyCredentials(jid.getNode(), passwordCleartext, credentials);
		}

		/** username: the bare JID (user@domain) */
		@Override
		public boolean verifyCredentials(String username, String passwordCleartext, Object credentials) {
			String token = username == null ? null : tokens.get(username.split("@")[0].toLowerCase());
			return token != null && token.equals(passwordCleartext);
		}

		@Override
		public boolean verifyAccountExists(Entity jid) {
			String userid = jid.getNode() == null ? null : appUser(jid.getNode());
			return userid != null && Data.first("users", "userid", userid) != null;
		}

		@Override
		public void addUser(Entity username, String password) {
			tokens.put(username.getNode().toLowerCase(), password);
		}

		@Override
		public void changePassword(Entity username, String password) {
			addUser(username, password);
		}
	}

	/**
	 * Vysper's relay of the stanzas to this server's users and rooms, with one thread instead of the
	 * stock pool, so that the stanzas of a sender reach a receiver in the order sent, as XMPP has it
	 * (RFC 6120, 10.1): a room does not take a client's leave after the join that the client sent next.
	 */
	static class InOrderRelay extends DeliveringInternalInboundStanzaRelay {

		InOrderRelay(ServerRuntimeContext context, StorageProviderRegistry storage) {
			super(context.getServerEnitity(), context.getResourceRegistry(), storage);
			executor = Executors.newSingleThreadExecutor();
			setServerRuntimeContext(context);
		}
	}

	/**
	 * Vysper's TCP endpoint, bound to 127.0.0.1 (the stock one binds every address), whose streams
	 * need no STARTTLS before log-in.
	 */
	static class LoopbackEndpoint implements Endpoint {

		private final ProtocolWorker worker = new ProtocolWorker();
		private ServerRuntimeContext context;
		private NioSocketAcceptor acceptor;
		int port;

		LoopbackEndpoint(int port) {
			this.port = port;
		}

		@Override
		public void setServerRuntimeContext(ServerRuntimeContext context) {
			this.context = context;
		}

		@Override
		public void start() throws IOException {
			NioSocketAcceptor a = new NioSocketAcceptor();
			DefaultIoFilterChainBuilder chain = new DefaultIoFilterChainBuilder();
			chain.addLast("xmppCodec", new ProtocolCodecFilter(new XMPPProtocolCodecFactory()));
			chain.addLast("loggingFilter", new StanzaLoggingFilter());
			chain.addLast("archive", new ArchiveFilter());
			a.setFilterChainBuilder(chain);
			XmppIoHandlerAdapter handler = new XmppIoHandlerAdapter() {
				@Override
				public void sessionCreated(IoSession session) throws Exception {
					super.sessionCreated(session);
					// Vysper lets a client log in only over TLS; on this loopback endpoint a new
					// stream counts as encrypted, so clients log in without STARTTLS
					((SessionStateHolder) session.getAttribute("vysperSessionStateHolder"))
							.setState(SessionState.ENCRYPTED);
				}

				@Override
				public void messageReceived(IoSession session, Object message) throws Exception {
					if (!(message instanceof Stanza)) {
						super.messageReceived(session, message);
						return;
					}
					// a client's stanzas are handled in the order sent, as XMPP has it (RFC 6120,
					// 10.1), here one after another (Vysper's own processor hands them to a pool of
					// threads, which can let a client's leave of a room come after its next join)
					worker.processStanza(context, (SessionContext) session.getAttribute("vysperSession"), (Stanza) message,
							(SessionStateHolder) session.getAttribute("vysperSessionStateHolder"));
				}
			};
			handler.setServerRuntimeContext(context);
			a.setHandler(handler);
			a.setReuseAddress(true);
			a.bind(new InetSocketAddress("127.0.0.1", port));
			port = a.getLocalAddress().getPort();
			acceptor = a;
		}

		@Override
		public void stop() {
			if (acceptor != null) {
				// the streams of the logged-in users end with the server
				for (IoSession session : acceptor.getManagedSessions().values()) {
					((SessionContext) session.getAttribute("vysperSession"))
							.endSession(SessionContext.SessionTerminationCause.SERVER_SHUTDOWN);
				}
				acceptor.unbind();
				// waits until the port is free again
				acceptor.dispose(true);
				acceptor = null;
			}
		}
	}
}
