package server.chat;

import com.dortavo.znfx.bzr.client.service.FriendsService;
import com.dortavo.znfx.xscx.shared.model.Friend_js;
import com.dortavo.znfx.xscx.shared.model.Friend_jz;
import com.dortavo.znfx.xscx.shared.model.Friend_xs;
import com.dortavo.znfx.xscx.shared.model.Tksbj;
import com.dortavo.znpc.userParam.shared.model.TTeachBjSet;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import server.Data;

/**
 * Stand-in for the school server: finding people to add as friends among the users (table users):
 * the key is a user id or part of a name; lx picks teachers (1), students (2), parents (4), added
 * up (7 everyone). The caller is never found. Teachers come with the classes they teach (js_bj),
 * students with their class (xs), parents with their children (jz_xs).
 */
public class FriendsServiceImpl implements FriendsService {

	/** [0] teachers, [1] students, [2] parents; null for a kind lx does not ask for */
	@Override
	public List[] queryFriends(String gjc, short lx) throws Exception {
		String me = Chat.me();
		String key = gjc == null ? "" : gjc.trim();
		List<Friend_js> js = (lx & 1) != 0 ? new ArrayList<Friend_js>() : null;
		List<Friend_xs> xs = (lx & 2) != 0 ? new ArrayList<Friend_xs>() : null;
		List<Friend_jz> jz = (lx & 4) != 0 ? new ArrayList<Friend_jz>() : null;
		if (key.isEmpty()) {
			return new List[] { js, xs, jz };
		}
		for (Map<String, Object> u : Data.rows("users")) {
			String userid = Data.str(u, "userid");
			if (userid.equals(me) || !(userid.equalsIgnoreCase(key) || Data.str(u, "name").contains(key))) {
				continue;
			}
			int uty = Data.integer(u, "uty");
			if (uty == 1 && js != null) {
				js.add(teacher(u));
			} else if (uty == 2 && xs != null) {
				xs.add(student(userid));
			} else if (uty == 4 && jz != null) {
				jz.add(parent(u));
			}
		}
		return new List[] { js, xs, jz };
	}

	private static String school(Object xxh) {
		Map<String, Object> row = Data.first("xx", "xxh", xxh);
		return row == null ? "" : Data.str(row, "mc");
	}

	private static String className(Object xxh, Object xdh, Object njh, Object bjh) {
		Map<String, Object> row = Data.first("bj", "xxh", xxh, "xdh", xdh, "njh", njh, "bjh", bjh);
		return row == null ? "" : Data.str(row, "mc");
	}

	private static Friend_js teacher(Map<String, Object> u) {
		Friend_js f = new Friend_js();
		f.setUserid(Data.str(u, "userid"));
		f.setXm(Data.str(u, "name"));
		f.setXxmc(school(u.get("xxh")));
		List<TTeachBjSet> bjs = new ArrayList<TTeachBjSet>();
		for (Map<String, Object> row : Data.where("js_bj", "jsid", f.getUserid())) {
			TTeachBjSet b = new TTeachBjSet();
			b.setXdh(Data.shortv(row, "xdh"));
			b.setNjh(Data.shortv(row, "njh"));
			b.setBjh(Data.shortv(row, "bjh"));
			b.setKmh(Data.str(row, "kmh"));
			b.setMc(className(row.get("xxh"), row.get("xdh"), row.get("njh"), row.get("bjh")));
			bjs.add(b);
		}
		f.setLsBj(bjs);
		return f;
	}

	private static Friend_xs student(String userid) {
		Friend_xs f = new Friend_xs();
		f.setUserid(userid);
		f.setXm(Chat.name(userid));
		List<Tksbj> bjs = new ArrayList<Tksbj>();
		Map<String, Object> row = Data.first("xs", "ksh", userid);
		if (row != null) {
			f.setXxmc(school(row.get("xxh")));
			Tksbj b = new Tksbj();
			b.setMc(className(row.get("xxh"), row.get("xdh"), row.get("njh"), row.get("bjh")));
			bjs.add(b);
		}
		f.setLsBj(bjs);
		return f;
	}

	private static Friend_jz parent(Map<String, Object> u) {
		Friend_jz f = new Friend_jz();
		f.setUserid(Data.str(u, "userid"));
		f.setXm(Data.str(u, "name"));
		f.setXxmc(school(u.get("xxh")));
		List<Friend_xs> children = new ArrayList<Friend_xs>();
		for (Map<String, Object> row : Data.where("jz_xs", "jzid", f.getUserid())) {
			children.add(student(Data.str(row, "ksh")));
		}
		f.setLsXs(children);
		return f;
	}
}
