package server.ctb;

import com.dortavo.yxx.dy.service.KmService;
import com.dortavo.zntk.jbzl.shared.model.Tkmbase;

import eb.service.Service;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import server.Data;

/**
 * Stand-in for the school server: the subjects of a student (KmService.getKms), from base.json's
 * scores and subjects. getFullDtk is not served here.
 */
public class KmServiceImpl implements KmService {

	/** the subjects the student has scores in */
	public List<Tkmbase> getKms(String ksh) throws Exception {
		List<Tkmbase> l = new ArrayList<Tkmbase>();
		for (Map<String, Object> km : CtbData.subjects(ksh)) {
			Tkmbase t = new Tkmbase();
			t.setKmh(Data.str(km, "kmh"));
			t.setMc(Data.str(km, "mc"));
			t.setJc(Data.str(km, "jc"));
			l.add(t);
		}
		return l;
	}

	public String getFullDtk(int testh, String kmh, String ksh) throws Exception {
		throw new UnsupportedOperationException("KmService.getFullDtk");
	}

}
