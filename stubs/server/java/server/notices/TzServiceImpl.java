package server.notices;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import com.dortavo.jsxx.imc.PushMsg;
import com.dortavo.yxx.ts.model.TTs_tz;
import com.dortavo.yxx.ts.model.TreeModel;
import com.dortavo.yxx.ts.service.TzService;

import server.Data;

/**
 * Stand-in for the school server: urgent notices between the teachers of a school. The receiver
 * tree is school - group - teacher: a group "全体教师" and one per grade (the teachers of its
 * classes, table js_bj); a teacher node's id is the teacher's user id.
 */
public class TzServiceImpl implements TzService {

	/** stores the notice, pushes it (ty 3 with its tzid) to the school's teachers among jsids */
	@Override
	public Integer sendTz(int xxh, String jsids, String bt, String nr, byte[] pic, String cjr) throws Exception {
		Set<String> receivers = new LinkedHashSet<String>();
		for (String jsid : jsids.split(",")) {
			Map<String, Object> u = Data.first("users", "userid", jsid.trim(), "uty", 1, "xxh", xxh);
			if (u != null) {
				receivers.add(Data.str(u, "userid"));
			}
		}
		if (receivers.isEmpty()) {
			return 0;
		}
		PushMsg msg = new PushMsg();
		msg.setVer(1);
		msg.setTy(3);
		msg.setTarget("activity");
		msg.setTitle(bt);
		msg.setNr(nr);
		msg.setParam("tzid", Notices.storeTz(xxh, bt, nr, pic, cjr));
		Pushes.send(cjr, bt, msg.getBody(), receivers);
		return receivers.size();
	}

	@Override
	public List<TreeModel> getRecvJson(int xxh) throws Exception {
		Map<String, Object> school = Data.first("xx", "xxh", xxh);
		List<TreeModel> tree = new ArrayList<TreeModel>();
		if (school == null) {
			return tree;
		}
		List<TreeModel> groups = new ArrayList<TreeModel>();
		List<TreeModel> all = new ArrayList<TreeModel>();
		for (Map<String, Object> u : Data.where("users", "uty", 1, "xxh", xxh)) {
			all.add(teacher(u));
		}
		groups.add(node("all", "全体教师", all));
		// grade -> its teachers, in grade order
		Map<String, Map<String, TreeModel>> grades = new TreeMap<String, Map<String, TreeModel>>();
		for (Map<String, Object> bj : Data.where("js_bj", "xxh", xxh)) {
			String key = Data.integer(bj, "xdh") * 100 + Data.integer(bj, "njh") + "";
			Map<String, Object> u = Data.first("users", "userid", bj.get("jsid"));
			if (u != null) {
				grades.computeIfAbsent(key, k -> new LinkedHashMap<String, TreeModel>())
						.putIfAbsent(Data.str(u, "userid"), teacher(u));
			}
		}
		for (Map.Entry<String, Map<String, TreeModel>> e : grades.entrySet()) {
			int k = Integer.parseInt(e.getKey());
			Map<String, Object> nj = Data.first("nj", "xdh", k / 100, "njh", k % 100);
			String mc = (nj == null ? String.valueOf(k % 100) : Data.str(nj, "mc")) + "年级组";
			groups.add(node("nj" + k, mc, new ArrayList<TreeModel>(e.getValue().values())));
		}
		tree.add(node(String.valueOf(xxh), Data.str(school, "mc"), groups));
		return tree;
	}

	@Override
	public TTs_tz getTz(String tzid) throws Exception {
		Map<String, Object> row = tzid == null ? null : Data.first("tz", "tzid", tzid);
		if (row == null) {
			return null;
		}
		TTs_tz tz = new TTs_tz();
		tz.setBt(Data.str(row, "bt"));
		tz.setNr(Data.str(row, "nr"));
		tz.setPic((byte[]) row.get("pic"));
		return tz;
	}

	private static TreeModel teacher(Map<String, Object> user) {
		return node(Data.str(user, "userid"), Data.str(user, "name"), null);
	}

	private static TreeModel node(String id, String mc, List<TreeModel> children) {
		TreeModel t = new TreeModel();
		t.setId(id);
		t.setMc(mc);
		t.setChildren(children);
		return t;
	}
}
