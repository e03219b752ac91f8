package server.xueye;

import com.dortavo.yxx.dy.service.KmService;
import com.dortavo.zntk.jbzl.shared.model.Tkmbase;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import server.Data;
import server.SchoolServer;

/**
 * KmService of the stand-in: a student's subjects (those the student has scores in) and the address
 * of a whole answer card (served by KsdtkResource, GET .../res.do?rt=ksdtk&amp;...).
 */
public class KmServiceImpl implements KmService {

	public KmServiceImpl() {
		SchoolServer.registerResource("ksdtk", new KsdtkResource());
	}

	@Override
	public List<Tkmbase> getKms(String ksh) throws Exception {
		List<Tkmbase> list = new ArrayList<Tkmbase>();
		for (String kmh : XueyeData.subjectsOf(ksh)) {
			Map<String, Object> km = Data.first("km", "kmh", kmh);
			Tkmbase t = new Tkmbase();
			t.setKmh(kmh);
			t.setMc(Data.str(km, "mc"));
			t.setJc(Data.str(km, "jc"));
			list.add(t);
		}
		return list;
	}

	/**
	 * The answer card's res.do address (relative to the app's URL, as the server keeps it), null when
	 * the student's card of that exam subject has not been scanned.
	 */
	@Override
	public String getFullDtk(int testh, String kmh, String ksh) throws Exception {
		if (Data.first("dtk", "testh", testh, "kmh", kmh, "ksh", ksh) == null) {
			return null;
		}
		return "res.do?rt=ksdtk&testh=" + testh + "&kmh=" + kmh + "&type=0&ksh=" + ksh;
	}
}
