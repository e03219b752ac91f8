package server.login;

import com.dortavo.znpc.userParam.shared.model.JyjUser;
import com.dortavo.znpc.userParam.shared.model.Parent;
import com.dortavo.znpc.userParam.shared.model.Student;
import com.dortavo.znpc.userParam.shared.model.TTeachBjSet;
import com.dortavo.znpc.userParam.shared.model.TTeachLbSet;
import com.dortavo.znpc.userParam.shared.model.TTeacher;
import com.dortavo.znpc.userParam.shared.model.Xsbj;

import eb.dao.DataAccessException;
import eb.user.AndroidLoginService;
import eb.user.LoginUser;
import eb.user.model.TUserProfile;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import server.Data;
import server.SchoolServer;
import server.Session;
import server.im.ImServer;

/**
 * Stand-in for the school server: logging in. A login checks the password of table users (the user
 * id found whatever its case) and puts the user into the caller's session (attributes userid, sid,
 * mc = the device); the answer carries
 * the user object that the app's LoginUser casts by user type (uty 2 Student, 4 Parent with its
 * children, 1 TTeacher, 8 JyjUser), the user's profile rows (table user_profile) and a token (the
 * IM password). A user still logged in on another device gets status 2 (STATUS_FOURCELOGOUT) with
 * that login's sid and session cookie, so that the app can ask whether to force it out; the same
 * device just takes the login over.
 * <p>
 * Other services read the logged-in user with {@link #getLoginUserid()}.
 */
public class AndroidLoginServiceImpl implements AndroidLoginService {

	/** session attributes of a login */
	static final String A_USERID = "userid", A_SID = "sid", A_MC = "mc", A_TOKEN = "token";
	/** the message of a call made without a login; the app looks for "会话" */
	static final String SESSION_LOST = "会话丢失,请重新登录";

	public AndroidLoginServiceImpl() {
		// the web pages' QR-code login goes by the login token
		SchoolServer.registerPath(EwmdlResource.PATH, new EwmdlResource());
	}

	/** the userid logged in in the caller's session; an exception "会话丢失..." when none */
	public static String getLoginUserid() {
		Session s = SchoolServer.getSession();
		String userid = s == null ? null : (String) s.getAttribute(A_USERID);
		if (userid == null) {
			throw new IllegalStateException(SESSION_LOST);
		}
		return userid;
	}

	/** the users row of the logged-in user (see getLoginUserid) */
	public static Map<String, Object> getLoginUserRow() {
		return Data.first("users", "userid", getLoginUserid());
	}

	@Override
	public LoginUser login(String userId, String password, String mc, String deviceName, String appStr, String ip,
			boolean isCheckDevice) throws DataAccessException {
		return doLogin(user(userId), password, mc);
	}

	/** the users row of a user id whatever its case (the older login form sends it in capitals), null if none */
	private static Map<String, Object> user(String userId) {
		for (Map<String, Object> r : Data.where("users")) {
			if (Data.str(r, "userid").equalsIgnoreCase(userId)) {
				return r;
			}
		}
		return null;
	}

	/** 账号登录: the account is the user id, or the registered mobile number or e-mail */
	@Override
	public LoginUser accountLogin(String userId, String password, String mc, String deviceName, String appStr,
			String ip, boolean isCheckDevice) throws DataAccessException {
		Map<String, Object> row = user(userId);
		if (row == null && userId != null && !userId.isEmpty()) {
			row = Data.first("users", "mobile", userId);
			if (row == null) {
				row = Data.first("users", "email", userId);
			}
		}
		return doLogin(row, password, mc);
	}

	private LoginUser doLogin(Map<String, Object> row, String password, String mc) throws DataAccessException {
		if (row == null || password == null || !password.equals(Data.str(row, "pwd"))) {
			throw new DataAccessException("用户名或密码错误!");
		}
		String userid = Data.str(row, "userid");
		Session current = SchoolServer.getSession();
		LoginUser lu = new LoginUser();
		lu.setUserid(userid);
		lu.setUserName(Data.str(row, "name"));
		lu.setUty(Data.shortv(row, "uty"));
		lu.setServerIp("127.0.0.1");
		lu.setServerPort(SchoolServer.getPort());
		lu.setServerTime(new Timestamp(System.currentTimeMillis()));

		for (Session other : SchoolServer.getSessions()) {
			if (other == current || !userid.equals(other.getAttribute(A_USERID))) {
				continue;
			}
			Object otherMc = other.getAttribute(A_MC);
			if (mc != null && otherMc != null && !mc.equals(otherMc)) {
				// 已在别的设备登录且没有退出
				lu.setStatus(LoginUser.STATUS_FOURCELOGOUT);
				lu.setSid((String) other.getAttribute(A_SID));
				lu.setSessionId(other.getCookie());
				return lu;
			}
			other.invalidate();
		}

		String sid = UUID.randomUUID().toString();
		String token = UUID.randomUUID().toString().replace("-", "");
		current.setAttribute(A_USERID, userid);
		current.setAttribute(A_SID, sid);
		current.setAttribute(A_MC, mc);
		current.setAttribute(A_TOKEN, token);
		lu.setStatus(LoginUser.STATUS_LOGINED);
		lu.setSid(sid);
		lu.setSessionId(current.getCookie());
		lu.setToken(token);
		lu.setFlag((short) (row.get("dlsj") == null ? 0 : 1));
		row.put("dlsj", lu.getServerTime().toString());
		lu.setUserObject(userObject(row));
		lu.setvUserProfile(profiles(userid));
		// the IM server takes the token as the IM user's password
		ImServer.addUser(userid, token);
		return lu;
	}

	/** the user object of a users row by its uty: Student, Parent, TTeacher or JyjUser (null for others) */
	public static Serializable userObject(Map<String, Object> row) {
		String userid = Data.str(row, "userid");
		switch (Data.integer(row, "uty")) {
		case 2:
			return student(userid);
		case 4:
			Parent p = new Parent();
			List<Student> students = new ArrayList<Student>();
			for (Map<String, Object> r : Data.where("jz_xs", "jzid", userid)) {
				Student s = student(Data.str(r, "ksh"));
				if (s != null) {
					students.add(s);
				}
			}
			p.setStudents(students);
			return p;
		case 1:
			return teacher(row);
		case 8:
			Map<String, Object> j = Data.first("jyj", "userid", userid);
			JyjUser u = new JyjUser();
			u.setUserid(userid);
			if (j != null) {
				u.setSxh(Data.integer(j, "sxh"));
				u.setSxmc(Data.str(j, "sxmc"));
				u.setDs(Boolean.TRUE.equals(j.get("ds")));
			}
			return u;
		default:
			return null;
		}
	}

	/** the student of table xs with this ksh (its class as the current one), null if none */
	public static Student student(String ksh) {
		Map<String, Object> r = Data.first("xs", "ksh", ksh);
		if (r == null) {
			return null;
		}
		Student s = new Student();
		s.setId(ksh);
		s.setName(Data.str(r, "xm"));
		s.setXxh(Data.integer(r, "xxh"));
		Xsbj bj = new Xsbj();
		bj.setXdh(Data.shortv(r, "xdh"));
		bj.setNjh(Data.shortv(r, "njh"));
		bj.setBjh(Data.shortv(r, "bjh"));
		List<Xsbj> list = new ArrayList<Xsbj>();
		list.add(bj);
		s.setXsbjList(list);
		s.setCurrXsbj(bj);
		return s;
	}

	private static TTeacher teacher(Map<String, Object> row) {
		String userid = Data.str(row, "userid");
		TTeacher t = new TTeacher();
		t.setTeacherId(userid);
		t.setXm(Data.str(row, "name"));
		t.setXxh(Data.integer(row, "xxh"));
		List<TTeachBjSet> bjs = new ArrayList<TTeachBjSet>();
		for (Map<String, Object> r : Data.where("js_bj", "jsid", userid)) {
			TTeachBjSet bj = new TTeachBjSet();
			bj.setXdh(Data.shortv(r, "xdh"));
			bj.setNjh(Data.shortv(r, "njh"));
			bj.setBjh(Data.shortv(r, "bjh"));
			bj.setKmh(Data.str(r, "kmh"));
			Map<String, Object> b = Data.first("bj", "xxh", r.get("xxh"), "xdh", r.get("xdh"), "njh", r.get("njh"), "bjh",
					r.get("bjh"));
			bj.setMc(b == null ? null : Data.str(b, "mc"));
			bjs.add(bj);
		}
		t.setTeachBjList(bjs);
		List<TTeachLbSet> lbs = new ArrayList<TTeachLbSet>();
		for (Map<String, Object> r : Data.where("js_lb", "jsid", userid)) {
			TTeachLbSet lb = new TTeachLbSet();
			lb.setLb(Data.shortv(r, "lb"));
			lb.setXdh(Data.shortv(r, "xdh"));
			lb.setNjh(Data.shortv(r, "njh"));
			lb.setBjh(Data.shortv(r, "bjh"));
			lbs.add(lb);
		}
		t.setTeachLbList(lbs);
		return t;
	}

	/** the user's settings rows of table user_profile (xtdm, key, value) */
	private static List<TUserProfile> profiles(String userid) {
		List<TUserProfile> list = new ArrayList<TUserProfile>();
		for (Map<String, Object> r : Data.where("user_profile", "userid", userid)) {
			TUserProfile p = new TUserProfile();
			p.setUserid(userid);
			p.setXtdm(Data.str(r, "xtdm"));
			p.setKey(Data.str(r, "key"));
			p.setValue(Data.str(r, "value"));
			list.add(p);
		}
		return list;
	}

	@Override
	public String genDeviceAppStr(String userId, String mc) throws DataAccessException {
		throw new UnsupportedOperationException("替身未实现: 设备授权");
	}

	@Override
	public void setDeviceAppStr(String userId, String mc, String appStr) throws DataAccessException {
		throw new UnsupportedOperationException("替身未实现: 设备授权");
	}

	@Override
	public void setDeviceMc(String userId, String oMc, String nMc) throws DataAccessException {
		throw new UnsupportedOperationException("替身未实现: 设备授权");
	}

	@Override
	public void setDeviceZt(String userId, String mc, short zt) throws DataAccessException {
		throw new UnsupportedOperationException("替身未实现: 设备授权");
	}

	@Override
	public void appDevice(String userId, String mc, String appStr) throws DataAccessException {
		throw new UnsupportedOperationException("替身未实现: 设备授权");
	}
}
