package server.login;

import com.dortavo.yxx.sms.PwdRetrieveService;

import java.sql.Timestamp;
import java.util.Map;
import java.util.Random;

import server.Data;

/**
 * Stand-in for the school server: a forgotten password. When the given mobile and/or e-mail match
 * the user's, the user gets a new password, "sent" by e-mail (when an e-mail was given) or by SMS:
 * the message is kept in table pwd_send (userid, fs 0 e-mail / 1 SMS, dz address, nr text, sj time).
 */
public class PwdRetrieveServiceImpl implements PwdRetrieveService {

	private static final Random RANDOM = new Random();

	@Override
	public String sendPwd2MobileOrEmail(String userid, String mobile, String email) throws Exception {
		Map<String, Object> row = Data.first("users", "userid", userid);
		if (row == null) {
			return "用户不存在！";
		}
		boolean byMail = email != null && !email.isEmpty();
		boolean bySms = mobile != null && !mobile.isEmpty();
		if (!byMail && !bySms) {
			return "请填写手机号或电子邮箱！";
		}
		if (bySms && !mobile.equals(Data.str(row, "mobile"))) {
			return "手机号与登记的不一致！";
		}
		if (byMail && !email.equals(Data.str(row, "email"))) {
			return "电子邮箱与登记的不一致！";
		}
		String pwd = String.format("%06d", RANDOM.nextInt(1000000));
		row.put("pwd", pwd);
		Data.insert("pwd_send", "userid", userid, "fs", byMail ? 0 : 1, "dz", byMail ? email : mobile, "nr",
				"您的新密码是:" + pwd, "sj", new Timestamp(System.currentTimeMillis()).toString());
		return byMail ? "0" : "1";
	}
}
