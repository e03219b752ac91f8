package server.notices;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.dortavo.cms.shared.model.OrgObject;

import server.Data;
import server.login.AndroidLoginServiceImpl;

/**
 * Stand-in for the school server: who a notice reaches and the stored notice texts. Receivers of
 * an OrgObject: a class (xxh, njh, bjh), a school (xxh) or a county (sxh: the schools of table
 * "org_xx"), narrowed to the stage xdh when it is set; groupType adds up 2 students, 4 their
 * parents, 8 the teachers of the classes (table js_bj). Table "tz": the urgent notices that
 * TzService.getTz reads (tzid, xxh, bt, nr, pic, cjr, time).
 */
public final class Notices {

	public static final int STUDENTS = 2;
	public static final int PARENTS = 4;
	public static final int TEACHERS = 8;

	private Notices() {
	}

	/** the logged-in user of the calling session */
	public static String sender() {
		return AndroidLoginServiceImpl.getLoginUserid();
	}

	public static Set<String> receivers(List<OrgObject> orgs, int groupType) {
		Set<String> users = new LinkedHashSet<String>();
		for (OrgObject org : orgs) {
			if (org.getBjh() > 0) {
				addClass(users, groupType, org.getXdh(), "xxh", org.getXxh(), "njh", org.getNjh(), "bjh", org.getBjh());
			} else if (org.getXxh() > 0) {
				addClass(users, groupType, org.getXdh(), "xxh", org.getXxh());
			} else {
				for (Map<String, Object> xx : Data.where("org_xx", "qxh", org.getSxh())) {
					addClass(users, groupType, org.getXdh(), "xxh", xx.get("xxh"));
				}
			}
		}
		return users;
	}

	/** the students, parents and teachers of the classes that match where (and stage xdh, if set) */
	private static void addClass(Set<String> users, int groupType, short xdh, Object... where) {
		List<Object> w = new ArrayList<Object>(List.of(where));
		if (xdh > 0) {
			w.add("xdh");
			w.add(xdh);
		}
		Object[] cond = w.toArray();
		for (Map<String, Object> xs : Data.where("xs", cond)) {
			String ksh = Data.str(xs, "ksh");
			if ((groupType & STUDENTS) != 0) {
				users.add(ksh);
			}
			if ((groupType & PARENTS) != 0) {
				for (Map<String, Object> jz : Data.where("jz_xs", "ksh", ksh)) {
					users.add(Data.str(jz, "jzid"));
				}
			}
		}
		if ((groupType & TEACHERS) != 0) {
			for (Map<String, Object> js : Data.where("js_bj", cond)) {
				users.add(Data.str(js, "jsid"));
			}
		}
	}

	/** stores an urgent notice's text and picture; returns its tzid */
	public static String storeTz(int xxh, String bt, String nr, byte[] pic, String cjr) {
		String tzid = Pushes.newId("t");
		Data.insert("tz", "tzid", tzid, "xxh", xxh, "bt", bt, "nr", nr, "pic", pic, "cjr", cjr, "time",
				System.currentTimeMillis());
		return tzid;
	}

	/** the school of a user (users.xxh), 0 when there is none */
	public static int xxhOf(String userid) {
		Map<String, Object> u = Data.first("users", "userid", userid);
		return u == null ? 0 : Data.integer(u, "xxh");
	}
}
