package server.jszy;

import com.dortavo.zntk.jbzl.client.service.JswhService;
import com.dortavo.zntk.jbzl.shared.model.B_Jc;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import server.Data;

/**
 * Stand-in for the school server: 教材维护, the teacher's part: the question-bank textbooks a
 * teacher uses (tables js_jc and tk_jc, see Tiku).
 * <p>
 * getSxJcs and getKgInfo belong to the student/parent centre's implementation of this interface,
 * which the lead joins with this one; here they throw UnsupportedOperationException.
 */
public class JswhServiceJs implements JswhService {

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

	/** the student/parent centre's */
	@Override
	public List<B_Jc> getSxJcs(String ksh, short njh, boolean all) throws Exception {
		throw new UnsupportedOperationException("JswhService.getSxJcs: not in the teacher-homework part");
	}

	/** the student/parent centre's */
	@Override
	public List<Map<String, String>> getKgInfo(String ksh, short njh, boolean all) throws Exception {
		throw new UnsupportedOperationException("JswhService.getKgInfo: not in the teacher-homework part");
	}
}
