package server.login;

import java.nio.charset.StandardCharsets;
import java.util.Map;

import server.Data;
import server.SchoolServer;
import server.Session;

/**
 * Stand-in for the school server: QR-code login (二维码登陆) of the web pages. A web page that waits
 * for a login shows a QR code of the address {@code <appURL>/app/ewmdl.do?code=<code>}, a row of
 * table ewm_dl (code, zt 0 waiting) that the page made. The app, logged in, requests that address
 * signed with its login token (ewmdl.do.ssoeb?ebtoken=...); the row then gets the token's user (userid,
 * zt 1 logged in) and the page is logged in as that user. An unknown or used code, or a token of no
 * current login, answers nothing (404).
 */
public class EwmdlResource implements SchoolServer.Resource {

	public static final String PATH = "/app/ewmdl.do";

	@Override
	public byte[] get(Map<String, String> params) {
		Map<String, Object> row = Data.first("ewm_dl", "code", params.get("code"), "zt", 0);
		String token = params.get("ebtoken");
		if (row == null || token == null) {
			return null;
		}
		for (Session s : SchoolServer.getSessions()) {
			if (token.equals(s.getAttribute(AndroidLoginServiceImpl.A_TOKEN))) {
				row.put("userid", s.getAttribute(AndroidLoginServiceImpl.A_USERID));
				row.put("zt", 1);
				return "1".getBytes(StandardCharsets.UTF_8);
			}
		}
		return null;
	}
}
