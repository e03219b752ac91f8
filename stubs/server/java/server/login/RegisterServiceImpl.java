package server.login;

import com.dortavo.znpc.main.client.service.RegisterService;
import com.dortavo.znpc.main.shared.model.TRegister;

import java.util.List;
import java.util.Map;

import server.Data;

/**
 * Stand-in for the school server: self-registration of a parent. The new account (table users, uty
 * 4) is bound to the child (table jz_xs) found by the student's name (TRegister.username) in the
 * school named TRegister.xxmc.
 */
public class RegisterServiceImpl implements RegisterService {

	@Override
	public Boolean isRegisterMobile(String mobile) throws Exception {
		return Data.first("users", "mobile", mobile) != null;
	}

	@Override
	public Boolean isRegisterEmail(String email) throws Exception {
		return Data.first("users", "email", email) != null;
	}

	@Override
	public Boolean isRegisterAccount(String account) throws Exception {
		return Data.first("users", "userid", account) != null;
	}

	@Override
	public synchronized void doRegister(TRegister r) throws Exception {
		if (empty(r.getAccount()) || empty(r.getPwd()) || empty(r.getMobile()) || empty(r.getEmail())) {
			throw new Exception("请完整填写注册信息！");
		}
		if (isRegisterAccount(r.getAccount()) || isRegisterMobile(r.getMobile()) || isRegisterEmail(r.getEmail())) {
			throw new Exception("账号、手机号或电子邮箱已经注册！");
		}
		Map<String, Object> xx = Data.first("xx", "mc", r.getXxmc());
		if (xx == null) {
			throw new Exception("没有此学校:" + r.getXxmc());
		}
		List<Map<String, Object>> xs = Data.where("xs", "xm", r.getUsername(), "xxh", xx.get("xxh"));
		if (xs.size() != 1) {
			throw new Exception("学校中找不到此考生:" + r.getUsername());
		}
		Data.insert("users", "userid", r.getAccount(), "pwd", r.getPwd(), "name", r.getUsername() + "家长", "uty", 4,
				"mobile", r.getMobile(), "email", r.getEmail(), "xxh", xx.get("xxh"));
		Data.insert("jz_xs", "jzid", r.getAccount(), "ksh", xs.get(0).get("ksh"));
	}

	private static boolean empty(String s) {
		return s == null || s.isEmpty();
	}
}
