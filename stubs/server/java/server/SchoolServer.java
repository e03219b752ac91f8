package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import eb.client.ClientFactory;
import eb.io.IOUtils;
import eb.io.InStream;
import eb.io.OutStream;
import eb.service.MethodEntity;
import eb.service.multipart.MultipartInputStream;
import eb.service.multipart.MultipartOutputStream;

import server.im.ImServer;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the school server (the real one is not part of this project). It answers the app's
 * remote calls on 127.0.0.1 with the protocol that eb.client.ClientFactory documents: a POST with
 * the header EB-Method (MethodEntity.getKey()) and the body bytes(MethodEntity.serialize()) plus,
 * for uploads, the multipart data; the answer is 0 + [multipart data] + bytes(result), or
 * 1 + exception class + message + bytes(exception). The call goes to the implementation registered
 * for the service interface; implementations read the caller's session with getSession() and the
 * upload/download streams with getRequestStream()/getResponseStream(). A GET answers a file from
 * the file folder (update XML files, pictures), or, for .../res.do?rt=..., what the service
 * implementations registered for that rt (registerResource), or, for a path that ends in a name
 * given to registerPath (e.g. /showImg.do), what that resource answers for the query's parameters.
 * A plain POST (no EB-Method header) to a path that ends in a name given to registerPost answers
 * what that handler makes of the request body (e.g. a payment provider's notification).
 * <p>
 * In-JVM use (tests): start(0) on a free port, register(...), stop(). Command line: main() takes the
 * port from the first argument or -Dserver.port (default 8090), the file folder from -Dserver.files
 * (default stubs/server/files) and the service implementations from the properties file
 * -Dserver.services (default stubs/server/services.properties; lines "interface=implementation class").
 */
public final class SchoolServer {

	private static final Map<String, Object> services = new ConcurrentHashMap<String, Object>();
	private static final Map<String, Resource> resources = new ConcurrentHashMap<String, Resource>();
	private static final Map<String, Resource> paths = new ConcurrentHashMap<String, Resource>();
	private static final Map<String, Post> posts = new ConcurrentHashMap<String, Post>();
	private static final Map<String, Session> sessions = new ConcurrentHashMap<String, Session>();
	private static final ThreadLocal<Call> current = new ThreadLocal<Call>();
	private static final Map<String, Class<?>> PRIMITIVES = new HashMap<String, Class<?>>();
	static {
		for (Class<?> c : new Class<?>[] { boolean.class, byte.class, char.class, short.class, int.class,
				long.class, float.class, double.class, void.class }) {
			PRIMITIVES.put(c.getName(), c);
		}
	}

	private static HttpServer server;
	private static ExecutorService executor;
	private static File fileRoot = new File("stubs/server/files");

	/** A picture or file that GET .../res.do?rt=&lt;type&gt;&amp;... or a registered path answers (e.g. a stored photo). */
	public interface Resource {
		/** the bytes for the request's parameters, null when there are none */
		byte[] get(Map<String, String> params) throws Exception;
	}

	/** What a plain POST to a path ending in its name answers (see registerPost). */
	public interface Post {
		/** the answer's text for the request body (UTF-8) */
		String post(String body) throws Exception;
	}

	/** What one call can reach through the static accessors. */
	private static class Call {
		Session session;
		MultipartInputStream requestStream;
		MultipartOutputStream responseStream;
	}

	private SchoolServer() {
	}

	/**
	 * Starts the server on 127.0.0.1.
	 *
	 * @param port the port, 0 for a free one
	 * @return the port it listens on
	 */
	public static synchronized int start(int port) throws IOException {
		if (server != null) {
			throw new IllegalStateException("server already started on port " + getPort());
		}
		HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		s.createContext("/", SchoolServer::handle);
		executor = Executors.newCachedThreadPool();
		s.setExecutor(executor);
		s.start();
		server = s;
		return getPort();
	}

	public static synchronized void stop() {
		if (server != null) {
			server.stop(0);
			executor.shutdownNow();
			server = null;
		}
		sessions.clear();
	}

	public static synchronized int getPort() {
		return server == null ? -1 : server.getAddress().getPort();
	}

	/** The base URL of the running server, e.g. http://127.0.0.1:8090 */
	public static String getUrl() {
		return "http://127.0.0.1:" + getPort();
	}

	/** Registers the implementation of a service interface. */
	public static <T> void register(Class<T> serviceInterface, T implementation) {
		services.put(serviceInterface.getName(), implementation);
	}

	public static void register(String serviceInterfaceName, Object implementation) {
		services.put(serviceInterfaceName, implementation);
	}

	/** The implementation registered under this name (a service interface or, e.g., a server cache's impl-class name), null if none. */
	public static Object getService(String name) {
		return name == null ? null : services.get(name);
	}

	public static void unregisterAll() {
		services.clear();
		posts.clear();
		paths.clear();
	}

	/** Registers what a GET of a path ending in name (e.g. "/app/playAudio.do", also signed: name.ssoeb) answers. */
	public static void registerPath(String name, Resource resource) {
		paths.put(name, resource);
	}

	/** Registers what a plain POST to a path ending in name (e.g. "/app/alipayNotify.do") answers. */
	public static void registerPost(String name, Post post) {
		posts.put(name, post);
	}

	/** Registers what GET .../res.do?rt=&lt;rt&gt; answers. */
	public static void registerResource(String rt, Resource resource) {
		resources.put(rt, resource);
	}

	/** The folder that GET requests read files from (the URL path below it). */
	public static void setFileRoot(File dir) {
		fileRoot = dir;
	}

	public static File getFileRoot() {
		return fileRoot;
	}

	/** The session of the call being served. */
	public static Session getSession() {
		Call c = current.get();
		return c == null ? null : c.session;
	}

	/** The session with this id, null if none (e.g. after invalidate()). */
	public static Session findSession(String id) {
		return id == null ? null : sessions.get(id);
	}

	public static Collection<Session> getSessions() {
		return new ArrayList<Session>(sessions.values());
	}

	static void removeSession(String id) {
		sessions.remove(id);
	}

	/** The upload data of the call being served (MultipartRequest services), null if none. */
	public static MultipartInputStream getRequestStream() {
		Call c = current.get();
		return c == null ? null : c.requestStream;
	}

	/** Where the call being served writes its download data (MultipartResponse services), null if none. */
	public static MultipartOutputStream getResponseStream() {
		Call c = current.get();
		return c == null ? null : c.responseStream;
	}

	private static void handle(HttpExchange ex) throws IOException {
		try {
			String key = ex.getRequestHeaders().getFirst(ClientFactory.METHOD_HEADER);
			if ("POST".equalsIgnoreCase(ex.getRequestMethod()) && key != null) {
				handleCall(ex, key);
			} else if ("POST".equalsIgnoreCase(ex.getRequestMethod()) && postOf(ex) != null) {
				byte[] answer = postOf(ex).post(new String(ex.getRequestBody().readAllBytes(), "UTF-8")).getBytes("UTF-8");
				ex.sendResponseHeaders(200, answer.length);
				ex.getResponseBody().write(answer);
			} else if ("GET".equalsIgnoreCase(ex.getRequestMethod())) {
				handleFile(ex);
			} else {
				ex.sendResponseHeaders(405, -1);
			}
		} catch (Throwable e) {
			e.printStackTrace();
			try {
				ex.sendResponseHeaders(500, -1);
			} catch (IOException e2) {
				// headers already sent
			}
		} finally {
			ex.close();
		}
	}

	private static Post postOf(HttpExchange ex) {
		String path = ex.getRequestURI().getPath();
		for (Map.Entry<String, Post> e : posts.entrySet()) {
			if (path.endsWith(e.getKey())) {
				return e.getValue();
			}
		}
		return null;
	}

	private static void handleFile(HttpExchange ex) throws Exception {
		String path = ex.getRequestURI().getPath();
		// res.do, or res.do.ssoeb when the app signs the address with the login token (ebtoken)
		if (path.endsWith("/res.do") || path.endsWith("/res.do.ssoeb")) {
			handleResource(ex, resources.get(query(ex).get("rt")));
			return;
		}
		for (Map.Entry<String, Resource> e : paths.entrySet()) {
			if (path.endsWith(e.getKey()) || path.endsWith(e.getKey() + ".ssoeb")) {
				handleResource(ex, e.getValue());
				return;
			}
		}
		File f = new File(fileRoot, path);
		if (!f.isFile()) {
			// without the first path segment (the app's context path, e.g. /im)
			int idx = path.indexOf('/', 1);
			f = idx > 0 ? new File(fileRoot, path.substring(idx)) : f;
		}
		if (!f.isFile() || !f.getCanonicalPath().startsWith(fileRoot.getCanonicalPath())) {
			ex.sendResponseHeaders(404, -1);
			return;
		}
		ex.sendResponseHeaders(200, f.length());
		try (InputStream is = new FileInputStream(f); OutputStream os = ex.getResponseBody()) {
			is.transferTo(os);
		}
	}

	private static Map<String, String> query(HttpExchange ex) throws Exception {
		Map<String, String> params = new HashMap<String, String>();
		String query = ex.getRequestURI().getRawQuery();
		for (String kv : query == null ? new String[0] : query.split("&")) {
			String[] p = kv.split("=", 2);
			params.put(URLDecoder.decode(p[0], "UTF-8"), p.length > 1 ? URLDecoder.decode(p[1], "UTF-8") : "");
		}
		return params;
	}

	private static void handleResource(HttpExchange ex, Resource r) throws Exception {
		byte[] data = r == null ? null : r.get(query(ex));
		if (data == null) {
			ex.sendResponseHeaders(404, -1);
			return;
		}
		ex.sendResponseHeaders(200, data.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(data);
		}
	}

	private static void handleCall(HttpExchange ex, String key) throws IOException {
		Session session = sessionOf(ex);
		DataInputStream dis = new DataInputStream(new BufferedInputStream(ex.getRequestBody()));
		MethodEntity me = new MethodEntity();
		String[] parts = key.split("~");
		me.setDeclaringClassName(parts[0]);
		me.setMethodName(parts.length > 1 ? parts[1] : null);

		Call call = new Call();
		call.session = session;
		ByteArrayOutputStream download = new ByteArrayOutputStream();
		Object result = null;
		Throwable error = null;
		current.set(call);
		try {
			me.deserialize(new InStream(dis).readBytes());
			if (me.isUseMultipartRequest()) {
				call.requestStream = new MultipartInputStream(dis);
			}
			if (me.isUseMultipartResponse()) {
				call.responseStream = new MultipartOutputStream(new DataOutputStream(download));
			}
			result = invoke(me);
		} catch (InvocationTargetException e) {
			error = e.getCause();
		} catch (Throwable e) {
			error = e;
		} finally {
			current.remove();
		}
		// the rest of the request (an upload the service did not read)
		dis.transferTo(OutputStream.nullOutputStream());
		byte[] resultBytes = null;
		if (error == null) {
			try {
				resultBytes = IOUtils.objToByte(result);
			} catch (IOException e) {
				error = e;
			}
		}

		ex.getResponseHeaders().add("Content-Type", "application/octet-stream");
		ex.sendResponseHeaders(200, 0);
		DataOutputStream dos = new DataOutputStream(ex.getResponseBody());
		OutStream out = new OutStream(dos);
		if (error == null) {
			out.writeByte(ClientFactory.RESULT_OK);
			if (me.isUseMultipartResponse()) {
				dos.write(download.toByteArray());
			}
			out.writeBytes(resultBytes);
		} else {
			out.writeByte(ClientFactory.RESULT_EXCEPTION);
			out.writeString(error.getClass().getName());
			out.writeString(error.getMessage());
			byte[] exBytes;
			try {
				exBytes = IOUtils.objToByte(error);
			} catch (IOException e) {
				exBytes = null;
			}
			out.writeBytes(exBytes);
		}
		dos.flush();
	}

	private static Object invoke(MethodEntity me) throws Exception {
		String iface = me.getDeclaringClassName();
		Object impl = services.get(iface);
		if (impl == null && me.getImplClassName() != null) {
			impl = services.get(me.getImplClassName());
		}
		if (impl == null) {
			throw new UnsupportedOperationException("服务器没有此服务:" + iface);
		}
		String[] types = me.getParamTypes();
		Class<?>[] pts = new Class<?>[types == null ? 0 : types.length];
		for (int i = 0; i < pts.length; i++) {
			pts[i] = classOf(types[i]);
		}
		Method m = Class.forName(iface).getMethod(me.getMethodName(), pts);
		return m.invoke(impl, me.getArgs());
	}

	private static Class<?> classOf(String name) throws ClassNotFoundException {
		Class<?> c = PRIMITIVES.get(name);
		return c != null ? c : Class.forName(name);
	}

	/** The session named by the JSESSIONID cookie; a new one (and its Set-Cookie) when there is none. */
	private static Session sessionOf(HttpExchange ex) {
		String id = null;
		for (String cookie : ex.getRequestHeaders().getOrDefault("Cookie", new ArrayList<String>())) {
			for (String part : cookie.split(";")) {
				String[] kv = part.trim().split("=", 2);
				if (kv.length == 2 && Session.COOKIE_NAME.equals(kv[0])) {
					id = kv[1];
				}
			}
		}
		Session s = findSession(id);
		if (s == null) {
			s = new Session(UUID.randomUUID().toString().replace("-", "").toUpperCase());
			sessions.put(s.getId(), s);
			ex.getResponseHeaders().add("Set-Cookie", s.getCookie() + "; Path=/");
		}
		return s;
	}

	/** Command line: start the stand-in and keep it running. */
	/**
	 * Loads the seed data (Data.load()) and registers the service implementations listed in the
	 * properties file -Dserver.services (default stubs/server/services.properties).
	 */
	public static void loadAll() throws Exception {
		Data.load();
		File servicesFile = new File(System.getProperty("server.services", "stubs/server/services.properties"));
		if (servicesFile.isFile()) {
			Properties p = new Properties();
			try (InputStream is = new FileInputStream(servicesFile)) {
				p.load(is);
			}
			for (String name : p.stringPropertyNames()) {
				register(name, IOUtils.newInstance(p.getProperty(name).trim()));
			}
		}
	}

	public static void main(String[] args) throws Exception {
		int port = Integer.parseInt(args.length > 0 ? args[0] : System.getProperty("server.port", "8090"));
		setFileRoot(new File(System.getProperty("server.files", "stubs/server/files")));
		loadAll();
		start(port);
		int imPort = ImServer.start(Integer.getInteger("im.port", 5222));
		System.out.println("School server stand-in: " + getUrl() + " (" + services.size() + " services, files in "
				+ fileRoot.getAbsolutePath() + "); IM server " + ImServer.getDomain() + " on port " + imPort);
	}
}
