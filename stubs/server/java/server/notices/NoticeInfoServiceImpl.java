package server.notices;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.dortavo.cms.client.service.NoticeInfoService;
import com.dortavo.cms.shared.model.OrgObject;
import com.dortavo.cms.shared.model.T_Cms_Info;
import com.dortavo.jsxx.imc.PushMsg;

import eb.dao.BaseRowSet;
import eb.dao.paging.PagingRowSet;
import server.Data;

/**
 * Stand-in for the school server: notices pushed to organisations and classes, the sender's
 * history of them, the organisations an education bureau may notify (tables "org_qx": the
 * counties qxh of a city sxh, "org_xx": the schools of a county) and the news/announcement texts
 * (table "cms_info": infoId, nr).
 */
public class NoticeInfoServiceImpl implements NoticeInfoService {

	/**
	 * Pushes msg to everyone the orgs reach in groupType; an urgent notice (ty 3) is stored with
	 * its picture first and the push names it (tzid). Returns the notice id, null when nobody was
	 * reached.
	 */
	@Override
	public String pushMessageNotice(PushMsg msg, List<OrgObject> orgs, int groupType, byte[] img, String ext)
			throws Exception {
		String sender = Notices.sender();
		Set<String> receivers = Notices.receivers(orgs, groupType);
		if (receivers.isEmpty()) {
			return null;
		}
		if (msg.getTy() == 3) {
			String tzid = Notices.storeTz(Notices.xxhOf(sender), msg.getTitle(), msg.getNr(), img, sender);
			msg.setParam("tzid", tzid);
		}
		return Pushes.send(sender, msg.getTitle(), msg.getBody(), receivers);
	}

	/**
	 * type 1 (a city's bureau, sxh): its counties, each as an org of type 2; type 2 (a county's
	 * bureau): its schools (xxh).
	 */
	@Override
	public List<OrgObject> listOrg(OrgObject org) throws Exception {
		List<OrgObject> orgs = new ArrayList<OrgObject>();
		if (org.getType() == 1) {
			for (Map<String, Object> qx : Data.where("org_qx", "sxh", org.getSxh())) {
				OrgObject o = new OrgObject();
				o.setSxh(Data.shortv(qx, "qxh"));
				o.setType(2);
				o.setMc(Data.str(qx, "mc"));
				orgs.add(o);
			}
		} else if (org.getType() == 2) {
			for (Map<String, Object> xx : Data.where("org_xx", "qxh", org.getSxh())) {
				Map<String, Object> school = Data.first("xx", "xxh", xx.get("xxh"));
				OrgObject o = new OrgObject();
				o.setSxh(org.getSxh());
				o.setXxh(Data.integer(xx, "xxh"));
				o.setMc(school == null ? null : Data.str(school, "mc"));
				orgs.add(o);
			}
		}
		return orgs;
	}

	/**
	 * The notices userid sent, newest first: rows (id, title, time) from start (1-based; 0 is the
	 * first row too), at most size of them, with the total count.
	 */
	@Override
	public PagingRowSet getMyNotice(String userid, int start, int size) throws Exception {
		List<Map<String, Object>> found = Data.where("notice", "sender", userid);
		found.sort(Comparator.comparingLong((Map<String, Object> r) -> Pushes.millis(r, "time")).reversed());
		List<Object[]> rows = new ArrayList<Object[]>();
		for (Map<String, Object> row : Pushes.page(found, Math.max(start, 1) - 1, size)) {
			rows.add(new Object[] { Data.str(row, "id"), Data.str(row, "title"),
					new Timestamp(Pushes.millis(row, "time")) });
		}
		PagingRowSet prs = new PagingRowSet();
		prs.setData(new BaseRowSet(new String[] { "id", "title", "time" }, rows));
		prs.setTotalCount(found.size());
		return prs;
	}

	@Override
	public T_Cms_Info getInfo(String infoId) throws Exception {
		Map<String, Object> row = infoId == null ? null : Data.first("cms_info", "infoId", infoId);
		if (row == null) {
			return null;
		}
		T_Cms_Info info = new T_Cms_Info();
		info.setNr(Data.str(row, "nr"));
		return info;
	}
}
