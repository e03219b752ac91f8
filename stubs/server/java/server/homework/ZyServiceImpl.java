package server.homework;

import java.sql.Timestamp;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import com.dortavo.jsxx.imc.PushMsg;
import com.dortavo.yxx.ts.model.TTs_zy;
import com.dortavo.yxx.ts.service.ZyService;

import server.Data;
import server.im.ImServer;

/**
 * 教师布置的简单作业 (ZyService) of the school server stand-in: a text and/or a picture for a class
 * and subject. Tables (stubs/server/data/homework.json): ts_zy (id, xxh, njh, bjh, kmh, nr, pic (JPEG
 * bytes, only for homework made while running), cjr, cjsj) and ts_zy_hz, the receipts of the users who
 * read it (zyid, userid, sj). The homework is pushed (type 4 with its zyid, through the IM stand-in)
 * to the class's students and their parents.
 */
public class ZyServiceImpl implements ZyService {

	/**
	 * @return 1 when the homework was made (the app's BzzyActivity reports success on 1)
	 */
	@Override
	public int createZy(int xxh, short njh, short bjh, String kmh, String nr, byte[] pic, String cjr)
			throws Exception {
		String id = UUID.randomUUID().toString();
		Data.insert("ts_zy", "id", id, "xxh", xxh, "njh", njh, "bjh", bjh, "kmh", kmh, "nr", nr, "pic", pic, "cjr",
				cjr, "cjsj", new Timestamp(System.currentTimeMillis()).toString());
		Set<String> receivers = new LinkedHashSet<String>();
		for (Map<String, Object> xs : Data.where("xs", "xxh", xxh, "njh", njh, "bjh", bjh)) {
			receivers.add(Data.str(xs, "ksh"));
			for (Map<String, Object> jz : Data.where("jz_xs", "ksh", xs.get("ksh"))) {
				receivers.add(Data.str(jz, "jzid"));
			}
		}
		Map<String, Object> km = Data.first("km", "kmh", kmh);
		for (String userid : receivers) {
			PushMsg msg = new PushMsg();
			msg.setVer(1);
			msg.setTy(4);
			msg.setTarget("activity");
			msg.setTitle((km == null ? "" : Data.str(km, "mc")) + "作业");
			msg.setNr(nr);
			msg.setParam("zyid", id);
			ImServer.push(userid, msg);
		}
		return 1;
	}

	@Override
	public TTs_zy getZy(String zyid) throws Exception {
		Map<String, Object> row = Data.first("ts_zy", "id", zyid);
		if (row == null) {
			return null;
		}
		TTs_zy zy = new TTs_zy();
		zy.setId(Data.str(row, "id"));
		zy.setNr(Data.str(row, "nr"));
		zy.setPic((byte[]) row.get("pic"));
		return zy;
	}

	@Override
	public void saveReceipt(String zyid, String userid) throws Exception {
		if (Data.first("ts_zy_hz", "zyid", zyid, "userid", userid) == null) {
			Data.insert("ts_zy_hz", "zyid", zyid, "userid", userid, "sj",
					new Timestamp(System.currentTimeMillis()).toString());
		}
	}
}
