package server.xueye;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import javax.imageio.ImageIO;

import server.Data;
import server.SchoolServer;

/**
 * res.do?rt=ksdtk: a student's answer card of an exam subject (testh, kmh, ksh), from the picture
 * file named in table dtk. type=1 with th=question number answers that question's part of the card
 * (its region x/y/w/h in dtk_xt); otherwise the whole card. Registered by KmServiceImpl.
 */
public class KsdtkResource implements SchoolServer.Resource {

	@Override
	public byte[] get(Map<String, String> params) throws Exception {
		int testh = Integer.parseInt(params.get("testh"));
		String kmh = params.get("kmh");
		Map<String, Object> dtk = Data.first("dtk", "testh", testh, "kmh", kmh, "ksh", params.get("ksh"));
		if (dtk == null) {
			return null;
		}
		File file = new File(SchoolServer.getFileRoot(), Data.str(dtk, "file"));
		if (!file.isFile()) {
			return null;
		}
		if (!"1".equals(params.get("type"))) {
			return Files.readAllBytes(file.toPath());
		}
		Map<String, Object> q = Data.first("dtk_xt", "testh", testh, "kmh", kmh, "xth", Integer.parseInt(params.get("th")));
		if (q == null) {
			return null;
		}
		BufferedImage card = ImageIO.read(file);
		int x = Data.integer(q, "x"), y = Data.integer(q, "y");
		int w = Math.min(Data.integer(q, "w"), card.getWidth() - x);
		int h = Math.min(Data.integer(q, "h"), card.getHeight() - y);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(card.getSubimage(x, y, w, h), "png", out);
		return out.toByteArray();
	}
}
