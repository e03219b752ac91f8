package server.jszy;

import com.dortavo.zntk.jbzl.shared.model.B_Jc;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import server.Data;
import server.xsjz.JswhServiceImpl;

/**
 * Stand-in for the school server: 教材维护, joined: the teacher's part here, the question-bank
 * textbooks a teacher uses (tables js_jc and tk_jc, see Tiku); the student/parent centre's calls
 * (getSxJcs, getKgInfo) from server.xsjz.JswhServiceImpl.
 */
public class JswhServiceJs extends JswhServiceImpl {

	@Override
	public List<B_Jc> getUserJc(String teacherId) throws Exception {
		List<B_Jc> list = new ArrayList<B_Jc>();
		for (Map<String, Object> r : Data.where("js_jc", "jsid", teacherId)) {
			Map<String, Object> jc = Data.first("tk_jc", "xdh", r.get("xdh"), "kmh", r.get("kmh"), "jch", r.get("jch"), "bbh",
					r.get("bbh"));
			if (jc != null) {
				list.add(Tiku.jc(jc));
			}
		}
		return list;
	}
}
