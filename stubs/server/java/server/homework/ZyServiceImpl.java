package server.homework;

import java.sql.Timestamp;
import java.util.Map;
import java.util.UUID;

import com.dortavo.yxx.ts.model.TTs_zy;
import com.dortavo.yxx.ts.service.ZyService;

import server.Data;

/**
 * 教师布置的简单作业 (ZyService) of the school server stand-in: a text and/or a picture for a class
 * and subject. Tables (stubs/server/data/homework.json): ts_zy (id, xxh, njh, bjh, kmh, nr, pic (JPEG
 * bytes, only for homework made while running), cjr, cjsj) and ts_zy_hz, the receipts of the users who
 * read it (zyid, userid, sj).
 */
public class ZyServiceImpl implements ZyService {

	/**
	 * @return 1 when the homework was made (the app's BzzyActivity reports success on 1)
	 */
	@Override
	public int createZy(int xxh, short njh, short bjh, String kmh, String nr, byte[] pic, String cjr)
			throws Exception {
		Data.insert("ts_zy", "id", UUID.randomUUID().toString(), "xxh", xxh, "njh", njh, "bjh", bjh, "kmh", kmh,
				"nr", nr, "pic", pic, "cjr", cjr, "cjsj", new Timestamp(System.currentTimeMillis()).toString());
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
