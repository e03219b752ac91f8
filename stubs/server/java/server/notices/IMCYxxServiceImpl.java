package server.notices;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import com.dortavo.jsxx.imc.PushMsg;

import eb.dao.DataAccessException;
import eb.dao.ResultSetData;
import eb.dao.paging.PagingResultSetData;
import server.Data;

/**
 * Stand-in for the school server: IMCService/IMCYxxService (registered for both), the chat
 * stand-in's friend, session and chat-history calls with the push-message calls added: the notice
 * centre's history, read marks, deletion, the receipt status of a sent notice, pushing to users,
 * over the tables of Pushes.
 */
public class IMCYxxServiceImpl extends server.chat.IMCYxxServiceImpl {

	private static final String[] PUSH_COLUMNS = { "id", "content", "status", "read_time", "receive_time",
			"push_time" };

	/**
	 * The pushes of the user named by the IM address, pushed after rq (startAt) or before it,
	 * oldest first, at most pageSize. What the device fetches counts as received.
	 */
	@Override
	public PagingResultSetData queryHistoryPushMessage2(String userid, boolean startAt, long rq, int pageSize)
			throws Exception {
		List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> row : Pushes.ofUser(Pushes.userOf(userid))) {
			long t = Pushes.millis(row, "push_time");
			if (startAt ? t > rq : t < rq) {
				found.add(row);
			}
		}
		if (!startAt) {
			// the newest ones before rq
			found = found.subList(Math.max(0, found.size() - pageSize), found.size());
		}
		List<Object[]> rows = new ArrayList<Object[]>();
		long now = System.currentTimeMillis();
		for (Map<String, Object> row : Pushes.page(found, 0, pageSize)) {
			if (Pushes.millis(row, "receive_time") == 0) {
				row.put("receive_time", now);
			}
			rows.add(new Object[] { Data.str(row, "id"), Data.str(row, "content"), Data.shortv(row, "status"),
					Pushes.millis(row, "read_time"), Pushes.millis(row, "receive_time"),
					Pushes.millis(row, "push_time") });
		}
		PagingResultSetData data = new PagingResultSetData();
		data.setData(new ResultSetData(PUSH_COLUMNS, rows));
		return data;
	}

	@Override
	public void readPushMsg(String msgid) throws Exception {
		Map<String, Object> row = Data.first(Pushes.TABLE, "id", msgid);
		if (row == null) {
			throw new Exception("没有此消息");
		}
		if (Data.shortv(row, "status") != Pushes.READ) {
			row.put("status", Pushes.READ);
			row.put("read_time", System.currentTimeMillis());
		}
	}

	@Override
	public int deletePushHistorys(String... ids) throws DataAccessException {
		int n = 0;
		for (String id : ids) {
			n += Data.delete(Pushes.TABLE, "id", id);
		}
		return n;
	}

	/**
	 * The receivers of the notice (task) userid with the times it reached and was read by each,
	 * page current (1 and 0 both mean the first) of pageSize rows, in receiver order.
	 */
	@Override
	public PagingResultSetData getMsgStatus(String userid, int current, int pageSize) throws Exception {
		List<Map<String, Object>> found = Data.where(Pushes.TABLE, "task", userid);
		found.sort(Comparator.comparing(r -> Data.str(r, "userid")));
		List<Object[]> rows = new ArrayList<Object[]>();
		for (Map<String, Object> row : Pushes.page(found, (Math.max(current, 1) - 1) * pageSize, pageSize)) {
			rows.add(new Object[] { Pushes.imUser(Data.str(row, "userid")), Pushes.millis(row, "receive_time"),
					Pushes.millis(row, "read_time") });
		}
		PagingResultSetData data = new PagingResultSetData();
		data.setData(new ResultSetData(new String[] { "receiver_jid", "receive_time", "read_time" }, rows));
		return data;
	}

	/** pushes msg to the users as one notice of the caller; returns the notice id */
	@Override
	public String pushMessage(PushMsg msg, List<String> targUserids) throws Exception {
		return Pushes.send(Notices.sender(), msg.getTitle(), msg.getBody(), targUserids);
	}
}
