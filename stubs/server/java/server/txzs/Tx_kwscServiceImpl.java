package server.txzs;

import com.dortavo.znts.txzs.client.service.Tx_kwscService;
import com.dortavo.znts.txzs.shared.model.Tx_Jckw;
import com.dortavo.znts.txzs.shared.model.Tx_kwsc;
import com.dortavo.znts.txzs.shared.model.Tx_xsccj;
import com.dortavo.znts.txzs.shared.model.Tx_xstxjg;

import java.io.File;
import java.nio.file.Files;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import server.Data;
import server.SchoolServer;

/**
 * Stand-in for the school server: the dictation assistant (听写助手). Tables: tx_jckw (lessons: id,
 * kmh, xdh, njh, sxc, sxh as the app asks for them, xh the order in the book, kwmc), tx_kwsc (a
 * lesson's words: kwh, xh, sc, pyzw, js, audio the name of its reading or empty), tx_xsccj (a
 * student's wrong words: xsh, kwh, scxh, zt 0 not mastered / 1 mastered) and tx_xstxjg (results:
 * id, xsh, kwh, jzpf the parent's score, tjsj, and the photo of the written sheet: the file photo
 * under files/txzs/photo/ for the seed rows, the uploaded bytes image for saved ones).
 * <p>
 * Plain GETs: .../app/playAudio.do?kwh=&amp;audio= answers a word's reading, the file
 * files/txzs/audio/&lt;kwh&gt;/&lt;audio&gt; of a word that names it; .../showImg.do?txjgid= (signed with
 * the login token: showImg.do.ssoeb) answers a result's photo.
 */
public class Tx_kwscServiceImpl implements Tx_kwscService {

	public Tx_kwscServiceImpl() {
		SchoolServer.registerPath("/app/playAudio.do", params -> audio(params.get("kwh"), params.get("audio")));
		SchoolServer.registerPath("/showImg.do", params -> photo(params.get("txjgid")));
	}

	@Override
	public List<Tx_Jckw> getJckw(String kmh, short xdh, short njh, short sxc, short sxh) throws Exception {
		List<Map<String, Object>> rows = Data.where("tx_jckw", "kmh", kmh, "xdh", xdh, "njh", njh, "sxc", sxc, "sxh", sxh);
		rows.sort(Comparator.comparingInt(r -> Data.integer(r, "xh")));
		List<Tx_Jckw> list = new ArrayList<Tx_Jckw>();
		for (Map<String, Object> r : rows) {
			Tx_Jckw kw = new Tx_Jckw();
			kw.setId(Data.str(r, "id"));
			kw.setKwmc(Data.str(r, "kwmc"));
			list.add(kw);
		}
		return list;
	}

	@Override
	public List<Tx_kwsc> getKwsc(String kwh) throws Exception {
		List<Map<String, Object>> rows = Data.where("tx_kwsc", "kwh", kwh);
		rows.sort(Comparator.comparingInt(r -> Data.integer(r, "xh")));
		List<Tx_kwsc> list = new ArrayList<Tx_kwsc>();
		for (Map<String, Object> r : rows) {
			list.add(word(r));
		}
		return list;
	}

	@Override
	public List<Tx_xsccj> getXsccj(String xsh, String kmh, short xdh, short njh, short zt) throws Exception {
		List<Tx_xsccj> list = new ArrayList<Tx_xsccj>();
		for (Map<String, Object> kw : lessons(kmh, xdh, njh)) {
			List<Map<String, Object>> rows = Data.where("tx_xsccj", "xsh", xsh, "kwh", Data.str(kw, "id"), "zt", zt);
			rows.sort(Comparator.comparingInt(r -> Data.integer(r, "scxh")));
			for (Map<String, Object> r : rows) {
				Map<String, Object> sc = Data.first("tx_kwsc", "kwh", r.get("kwh"), "xh", r.get("scxh"));
				if (sc == null) {
					continue;
				}
				Tx_xsccj cc = new Tx_xsccj();
				cc.setXsh(Data.str(r, "xsh"));
				cc.setKwh(Data.str(r, "kwh"));
				cc.setScxh(Data.shortv(r, "scxh"));
				cc.setZt(Data.shortv(r, "zt"));
				cc.setKwmc(Data.str(kw, "kwmc"));
				cc.setKwsc(word(sc));
				list.add(cc);
			}
		}
		return list;
	}

	/** a new wrong word of the student, or the new state of one he has; false for a word that does not exist */
	@Override
	public Boolean saveXsccj(Tx_xsccj cc) throws Exception {
		if (cc.getXsh() == null || Data.first("tx_kwsc", "kwh", cc.getKwh(), "xh", cc.getScxh()) == null) {
			return false;
		}
		synchronized (Data.rows("tx_xsccj")) {
			Map<String, Object> r = Data.first("tx_xsccj", "xsh", cc.getXsh(), "kwh", cc.getKwh(), "scxh", cc.getScxh());
			if (r == null) {
				Data.insert("tx_xsccj", "xsh", cc.getXsh(), "kwh", cc.getKwh(), "scxh", (int) cc.getScxh(), "zt", (int) cc.getZt());
			} else {
				r.put("zt", (int) cc.getZt());
			}
		}
		return true;
	}

	/** the student's results for the lessons of the subject and grade, newest first (without the photos: showImg.do gives them) */
	@Override
	public List<Tx_xstxjg> getTx_xstxjg(String xsh, String kmh, short xdh, short njh) throws Exception {
		List<Tx_xstxjg> list = new ArrayList<Tx_xstxjg>();
		for (Map<String, Object> kw : lessons(kmh, xdh, njh)) {
			for (Map<String, Object> r : Data.where("tx_xstxjg", "xsh", xsh, "kwh", Data.str(kw, "id"))) {
				Tx_xstxjg jg = new Tx_xstxjg();
				jg.setId(Data.str(r, "id"));
				jg.setXsh(xsh);
				jg.setKwh(Data.str(r, "kwh"));
				jg.setKwmc(Data.str(kw, "kwmc"));
				jg.setJzpf(Data.shortv(r, "jzpf"));
				jg.setTjsj(Data.time(r, "tjsj"));
				list.add(jg);
			}
		}
		list.sort(Comparator.comparing(Tx_xstxjg::getTjsj).reversed());
		return list;
	}

	/** a result with its photo, submitted now; false for a lesson that does not exist or no student */
	@Override
	public Boolean saveTx_xstxjg(Tx_xstxjg jg) throws Exception {
		if (jg.getXsh() == null || Data.first("tx_jckw", "id", jg.getKwh()) == null) {
			return false;
		}
		Data.insert("tx_xstxjg", "id", UUID.randomUUID().toString().replace("-", ""), "xsh", jg.getXsh(), "kwh", jg.getKwh(),
				"jzpf", (int) jg.getJzpf(), "tjsj", new Timestamp(System.currentTimeMillis()).toString(), "image", jg.getImage());
		return true;
	}

	private static List<Map<String, Object>> lessons(String kmh, short xdh, short njh) {
		List<Map<String, Object>> rows = Data.where("tx_jckw", "kmh", kmh, "xdh", xdh, "njh", njh);
		rows.sort(Comparator.comparingInt(r -> Data.integer(r, "xh")));
		return rows;
	}

	private static Tx_kwsc word(Map<String, Object> r) {
		Tx_kwsc sc = new Tx_kwsc();
		sc.setKwh(Data.str(r, "kwh"));
		sc.setXh(Data.shortv(r, "xh"));
		sc.setSc(Data.str(r, "sc"));
		sc.setPyzw(Data.str(r, "pyzw"));
		sc.setJs(Data.str(r, "js"));
		sc.setAudio(Data.str(r, "audio"));
		return sc;
	}

	/** the reading of a word of the lesson that names this file, null if there is none */
	private static byte[] audio(String kwh, String audio) throws Exception {
		if (audio == null || audio.isEmpty() || Data.first("tx_kwsc", "kwh", kwh, "audio", audio) == null) {
			return null;
		}
		File f = new File(SchoolServer.getFileRoot(), "txzs/audio/" + kwh + "/" + audio);
		return f.isFile() ? Files.readAllBytes(f.toPath()) : null;
	}

	/** the photo of a result, null if it has none */
	private static byte[] photo(String txjgid) throws Exception {
		Map<String, Object> r = txjgid == null ? null : Data.first("tx_xstxjg", "id", txjgid);
		if (r == null) {
			return null;
		}
		if (r.get("image") instanceof byte[]) {
			return (byte[]) r.get("image");
		}
		String photo = Data.str(r, "photo");
		File f = photo == null ? null : new File(SchoolServer.getFileRoot(), "txzs/photo/" + photo);
		return f != null && f.isFile() ? Files.readAllBytes(f.toPath()) : null;
	}
}
