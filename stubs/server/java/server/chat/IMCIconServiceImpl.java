package server.chat;

import com.dortavo.jsxx.imc.bean.IM_Icon;
import com.dortavo.jsxx.imc.service.IMCIconService;

import java.util.Map;
import java.util.UUID;

import server.Data;

/**
 * Stand-in for the school server: users' head photos. Table im_icon: userid, iconid, mc (the name
 * of the file it was cut from), img (the JPEG bytes); a user has at most one.
 */
public class IMCIconServiceImpl implements IMCIconService {

	static final String TABLE = "im_icon";

	@Override
	public IM_Icon getMyIcon(String userid) throws Exception {
		Map<String, Object> row = Data.first(TABLE, "userid", userid);
		return row == null ? null : icon(row);
	}

	/** the caller's new head photo */
	@Override
	public IM_Icon uploadMyIcon(String userid, byte[] img, String mc) throws Exception {
		if (!Chat.me().equals(userid)) {
			throw new Exception("只能修改自己的头像");
		}
		if (img == null || img.length == 0) {
			throw new Exception("头像是空的");
		}
		Data.delete(TABLE, "userid", userid);
		return icon(Data.insert(TABLE, "userid", userid, "iconid", UUID.randomUUID().toString().replace("-", ""), "mc", mc,
				"img", img));
	}

	private static IM_Icon icon(Map<String, Object> row) {
		IM_Icon icon = new IM_Icon();
		icon.setIconid(Data.str(row, "iconid"));
		icon.setImg((byte[]) row.get("img"));
		return icon;
	}
}
