package server;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the school server: one client session, found by the JSESSIONID cookie.
 * Service implementations keep per-session values here (e.g. the logged-in user).
 */
public class Session {

	public static final String COOKIE_NAME = "JSESSIONID";

	private final String id;
	private final Map<String, Object> attributes = new ConcurrentHashMap<String, Object>();
	private volatile boolean valid = true;

	Session(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}

	/**
	 * The raw Cookie header value of this session ("JSESSIONID=..."), as the client keeps it
	 * (LoginUser.getSessionId()).
	 */
	public String getCookie() {
		return COOKIE_NAME + "=" + id;
	}

	public Object getAttribute(String name) {
		return attributes.get(name);
	}

	public void setAttribute(String name, Object value) {
		if (value == null) {
			attributes.remove(name);
		} else {
			attributes.put(name, value);
		}
	}

	public void removeAttribute(String name) {
		attributes.remove(name);
	}

	public boolean isValid() {
		return valid;
	}

	/**
	 * Ends the session: its values are dropped and its cookie no longer finds it.
	 */
	public void invalidate() {
		valid = false;
		attributes.clear();
		SchoolServer.removeSession(id);
	}
}
