package server.xsjz;

import com.dortavo.znpc.userParam.shared.model.Parent;
import com.dortavo.znpc.userParam.shared.model.Student;
import com.dortavo.znpc.userParam.shared.model.TTeacher;
import com.dortavo.znts.hd.client.service.ForumService;
import com.dortavo.znts.hd.shared.model.ForumTreeModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import server.Data;

/**
 * Stand-in for the school server: the forums (学业互动) a user sees, from table hd_forum (id, name,
 * pid, xxh, xdh, njh, bjh, pxh). A top-level forum (no pid) belongs to a school (xxh) and, when it
 * has a class (xdh, njh, bjh), to that class only; its sub-forums have its id as pid. A student
 * sees the forums of his school and class, a parent those of the children's, a teacher those of
 * the classes he teaches. A parent forum without an id asks for the top level, like null.
 */
public class ForumServiceImpl implements ForumService {

	@Override
	public List<ForumTreeModel> getStudentForum(Student student, ForumTreeModel parent) throws Exception {
		List<Map<String, Object>> classes = new ArrayList<Map<String, Object>>();
		if (student != null) {
			classes.addAll(Data.where("xs", "ksh", student.getId()));
		}
		return forums(classes, parent);
	}

	@Override
	public List<ForumTreeModel> getParentForum(Parent jz, ForumTreeModel parent) throws Exception {
		List<Map<String, Object>> classes = new ArrayList<Map<String, Object>>();
		if (jz != null && jz.getStudents() != null) {
			for (Student s : jz.getStudents()) {
				classes.addAll(Data.where("xs", "ksh", s.getId()));
			}
		}
		return forums(classes, parent);
	}

	@Override
	public List<ForumTreeModel> getTeacherForum(TTeacher teacher, ForumTreeModel parent) throws Exception {
		List<Map<String, Object>> classes = new ArrayList<Map<String, Object>>();
		if (teacher != null) {
			classes.addAll(Data.where("js_bj", "jsid", teacher.getTeacherId()));
		}
		return forums(classes, parent);
	}

	/** the ids of every forum the user with these classes (rows with xxh, xdh, njh, bjh) sees */
	static Set<String> visibleIds(List<Map<String, Object>> classes) {
		Set<String> ids = new LinkedHashSet<String>();
		for (Map<String, Object> f : topLevel(classes)) {
			collect(Data.str(f, "id"), ids);
		}
		return ids;
	}

	/** the forum and all forums below it */
	static void collect(String id, Set<String> ids) {
		if (ids.add(id)) {
			for (Map<String, Object> c : Data.where("hd_forum", "pid", id)) {
				collect(Data.str(c, "id"), ids);
			}
		}
	}

	/** the classes (xs rows of a student, the children, or js_bj rows) of a users row */
	static List<Map<String, Object>> classesOf(Map<String, Object> user) {
		List<Map<String, Object>> classes = new ArrayList<Map<String, Object>>();
		String userid = Data.str(user, "userid");
		switch (Data.integer(user, "uty")) {
		case 2:
			classes.addAll(Data.where("xs", "ksh", userid));
			break;
		case 4:
			for (Map<String, Object> r : Data.where("jz_xs", "jzid", userid)) {
				classes.addAll(Data.where("xs", "ksh", r.get("ksh")));
			}
			break;
		case 1:
			classes.addAll(Data.where("js_bj", "jsid", userid));
			break;
		default:
			break;
		}
		return classes;
	}

	private static List<ForumTreeModel> forums(List<Map<String, Object>> classes, ForumTreeModel parent) {
		List<Map<String, Object>> rows;
		if (parent == null || parent.getId() == null) {
			rows = topLevel(classes);
		} else if (visibleIds(classes).contains(parent.getId())) {
			rows = sorted(Data.where("hd_forum", "pid", parent.getId()));
		} else {
			rows = new ArrayList<Map<String, Object>>();
		}
		List<ForumTreeModel> list = new ArrayList<ForumTreeModel>();
		for (Map<String, Object> r : rows) {
			ForumTreeModel f = new ForumTreeModel();
			f.setId(Data.str(r, "id"));
			f.setName(Data.str(r, "name"));
			list.add(f);
		}
		return list;
	}

	private static List<Map<String, Object>> topLevel(List<Map<String, Object>> classes) {
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> f : Data.where("hd_forum", "pid", null)) {
			for (Map<String, Object> c : classes) {
				if (Data.same(f.get("xxh"), c.get("xxh")) && (f.get("bjh") == null
						|| (Data.same(f.get("xdh"), c.get("xdh")) && Data.same(f.get("njh"), c.get("njh"))
								&& Data.same(f.get("bjh"), c.get("bjh"))))) {
					rows.add(f);
					break;
				}
			}
		}
		return sorted(rows);
	}

	private static List<Map<String, Object>> sorted(List<Map<String, Object>> rows) {
		Collections.sort(rows, new Comparator<Map<String, Object>>() {
			@Override
			public int compare(Map<String, Object> a, Map<String, Object> b) {
				return Integer.compare(Data.integer(a, "pxh"), Data.integer(b, "pxh"));
			}
		});
		return rows;
	}
}
