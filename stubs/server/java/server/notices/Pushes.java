package server.notices;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import com.dortavo.jsxx.imc.PushMsg;

import server.Data;
import server.im.ImServer;

/**
 * Stand-in for the school server: the pushed messages of the notice centre and the notices
 * (sending tasks) they came from. Table im_push (the IM stand-in's, whose pull request hands the
 * pushes to the devices): id, userid (receiver), content (the PushMsg body),
 * status (7 read), push_time, receive_time, read_time (ms, 0 = not yet), task (the notice it
 * belongs to). Table "notice": id, sender, title, time. Other areas create their pushes (scores,
 * homework, tasks) with push(userid, content, null).
 */
public final class Pushes {

	public static final String TABLE = ImServer.PUSH_TABLE;
	public static final short READ = 7;

	private static final AtomicLong SEQ = new AtomicLong(System.currentTimeMillis());

	private Pushes() {
	}

	/** a new id for a notice or a stored notice text */
	public static String newId(String prefix) {
		return prefix + SEQ.incrementAndGet();
	}

	/**
	 * Pushes to one receiver through the IM stand-in (it stores the push and notifies the user's
	 * device), as part of notice task (null for a push that is no notice).
	 *
	 * @return the push id
	 */
	public static String push(String userid, String content, String task) throws Exception {
		PushMsg msg = new PushMsg();
		msg.setBody(content);
		String id = ImServer.push(userid, msg);
		Data.first(TABLE, "id", id).put("task", task);
		return id;
	}

	/**
	 * Records a notice (a sending task) and pushes it to every receiver once.
	 *
	 * @return the notice id, or null when there is nobody to send it to
	 */
	public static String send(String sender, String title, String content, Collection<String> receivers)
			throws Exception {
		if (receivers.isEmpty()) {
			return null;
		}
		String task = newId("n");
		Data.insert("notice", "id", task, "sender", sender, "title", title, "time", System.currentTimeMillis());
		for (String userid : new LinkedHashSet<String>(receivers)) {
			push(userid, content, task);
		}
		return task;
	}

	/** the pushes of a user, oldest first */
	public static List<Map<String, Object>> ofUser(String userid) {
		List<Map<String, Object>> rows = Data.where(TABLE, "userid", userid);
		rows.sort(Comparator.comparingLong(r -> millis(r, "push_time")));
		return rows;
	}

	/** a time column as ms, 0 when it is not set */
	public static long millis(Map<String, Object> row, String column) {
		Timestamp t = Data.time(row, column);
		return t == null ? 0 : t.getTime();
	}

	/**
	 * The app's user id in an IM address: "yxx_js01@127.0.0.1" (prefix, user, domain) gives
	 * "js01"; a plain user id stays as it is.
	 */
	public static String userOf(String imUser) {
		String u = imUser;
		int idx = u.indexOf('@');
		if (idx > -1) {
			u = u.substring(0, idx);
		}
		String prefix = imPrefix();
		if (prefix != null && u.startsWith(prefix)) {
			u = u.substring(prefix.length());
		}
		return u;
	}

	/** the IM address of a user: prefix + user + "@" + domain (sysparam im/app) */
	public static String imUser(String userid) {
		Map<String, Object> domain = Data.first("sysparam", "xtdm", "im", "mkdm", "app", "key", "domain");
		String prefix = imPrefix();
		return (prefix == null ? "" : prefix) + userid + (domain == null ? "" : "@" + Data.str(domain, "value"));
	}

	private static String imPrefix() {
		Map<String, Object> p = Data.first("sysparam", "xtdm", "im", "mkdm", "app", "key", "prefix");
		return p == null ? null : Data.str(p, "value");
	}

	/** the rows from offset, at most size of them */
	public static <T> List<T> page(List<T> rows, int offset, int size) {
		List<T> page = new ArrayList<T>();
		for (int i = Math.max(offset, 0); i < rows.size() && page.size() < size; i++) {
			page.add(rows.get(i));
		}
		return page;
	}
}
