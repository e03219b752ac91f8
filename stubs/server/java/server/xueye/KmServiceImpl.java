package server.xueye;

import com.dortavo.yxx.dy.service.KmService;
import com.dortavo.zntk.jbzl.shared.model.Tkmbase;

import java.util.List;

import server.Data;
import server.SchoolServer;

/**
 * KmService of the stand-in: the address of a whole answer card (served by KsdtkResource, GET
 * .../res.do?rt=ksdtk&amp;...); a student's subjects come from server.ctb.KmServiceImpl.
 */
public class KmServiceImpl implements KmService {

	private final server.ctb.KmServiceImpl errorBook = new server.ctb.KmServiceImpl();

	public KmServiceImpl() {
		SchoolServer.registerResource("ksdtk", new KsdtkResource());
	}

	/** the subjects the student has scores in (the error book's) */
	@Override
	public List<Tkmbase> getKms(String ksh) throws Exception {
		return errorBook.getKms(ksh);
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
