/*
 * Static helpers over the logged-in user held in the inherited ClientLoginUser state, namely the
 * static user field and getClientUser(). The role checks call getClientUser() first and print any
 * exception it throws. The is... checks compare the user's uty code with the Constants values, and
 * the checks for teacher roles read flags on a TTeacher user object. getBzr picks one homeroom
 * class for a teacher. The has... methods read single positions of a function-control string from
 * SysparamCache.
 */
package com.dortavo.znpc.android.main;

import com.dortavo.znfx.xscx.client.cache.XdcodeCache;
import com.dortavo.znfx.xscx.shared.model.Txdcode;
import com.dortavo.znpc.userParam.shared.Constants;
import com.dortavo.znpc.userParam.shared.model.JyjUser;
import com.dortavo.znpc.userParam.shared.model.Parent;
import com.dortavo.znpc.userParam.shared.model.Student;
import com.dortavo.znpc.userParam.shared.model.TTeachLbSet;
import com.dortavo.znpc.userParam.shared.model.TTeacher;

import eb.cache.android.SysparamCache;
import eb.client.ClientLoginUser;
import eb.user.model.TUserProfile;

import java.util.ArrayList;
import java.util.List;

/**
 * 全局保存登录用户对象
 * 
 */
public class LoginUser extends ClientLoginUser{

	public static boolean isStudent() {
		boolean result = false;
		try {
			// getClientUser() and user.getUser() must both be non-null; any exception is printed
			// and the result stays false.
			if (getClientUser() != null && user.getUser() != null) {
				Short uty = user.getUser().getUty();
				if (uty != null && uty.equals(Constants.UTY_XS)) {
					result = true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	public static boolean isTeacher() {
		boolean result = false;
		try {
			if (getClientUser() != null && user.getUser() != null) {
				Short uty = user.getUser().getUty();
				if (uty != null && uty.equals(Constants.UTY_JS))
					result = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	public static boolean isBzr() {
		try {
			getClientUser();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// getClientUser() is called only for its effect; if the user object is missing or is not a
		// TTeacher, the result is false.
		TTeacher teacher = user != null && user.getUserObject() instanceof TTeacher ? (TTeacher) user.getUserObject() : null;
		return teacher != null ? teacher.isBzr() : false;
	}

	public static boolean isNjz() {
		try {
			getClientUser();
		} catch (Exception e) {
			e.printStackTrace();
		}
		TTeacher teacher = user != null && user.getUserObject() instanceof TTeacher ? (TTeacher) user.getUserObject() : null;
		return teacher != null ? teacher.isNjz() : false;
	}

	/**
	 * 是否教导主任
	 */
	public static boolean isJdzr() {
		try {
			getClientUser();
		} catch (Exception e) {
			e.printStackTrace();
		}
		TTeacher teacher = user != null && user.getUserObject() instanceof TTeacher ? (TTeacher) user.getUserObject() : null;
		return teacher != null ? teacher.isJdzr() : false;
	}

	/**
	 * 是否校长
	 */
	public static boolean isXz() {
		try {
			getClientUser();
		} catch (Exception e) {
			e.printStackTrace();
		}
		TTeacher teacher = user != null && user.getUserObject() instanceof TTeacher ? (TTeacher) user.getUserObject() : null;
		return teacher != null ? teacher.isXz() : false;
	}

	/**
	 * This needs a set user whose user object is a TTeacher, because the cast here is not guarded.
	 */
	public static TTeachLbSet getBzr() {
		TTeacher teacher = (TTeacher) user.getUserObject();
		TTeachLbSet ret = null;
		if (teacher.isBzr()) {// 是班主任
			// 先选最新的学段，再选最新的班级
			List<Txdcode> xdList = XdcodeCache.cache.sequenceValues();
			List<TTeachLbSet> bzrlist = new ArrayList<TTeachLbSet>();
			// bzrlist is filled only inside this block, so with an empty xd list both ret and
			// bzrlist stay empty and null is returned.
			if (xdList != null && !xdList.isEmpty()) {
				List<TTeachLbSet> bjlist = teacher.getTeachLbList();
				Txdcode maxXd = null;
				for (TTeachLbSet bj : bjlist) {
					// Only entries with lb equal to 3 are treated as homeroom classes.
					if (bj.getLb() == 3) {
						bzrlist.add(bj);
					}
				}
				// Keeps the entry whose xd, looked up by xdh, has the latest jssj. With entries
				// whose jssj are A and then B, where B is later, the entry for B is chosen. On a
				// tie the first entry is kept, and entries with no cached xd are skipped.
				for (TTeachLbSet bj : bzrlist) {
					Txdcode xd = XdcodeCache.cache.get(bj.getXdh());
					if (xd != null
							&& (maxXd == null || xd.getJssj().compareTo(maxXd.getJssj()) > 0)) {
						maxXd = xd;
						ret = bj;
					}
				}
			}
			// This runs when no homeroom entry had a cached xd; the last lb-3 entry is returned.
			if (ret == null && !bzrlist.isEmpty()) // 获取不到，就选最后一个
				ret = bzrlist.get(bzrlist.size() - 1);
		}
		return ret;
	}

	public static boolean isParent() {
		boolean result = false;
		try {
			getClientUser();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (user != null && user.getUser() != null) {
			Short uty = user.getUser().getUty();
			if (uty != null && uty.equals(Constants.UTY_JZ)) {
				result = true;
			}
		}
		return result;
	}

	public static boolean isJyjUser() {
		boolean result = false;
		try {
			getClientUser();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (user != null && user.getUser() != null) {
			Short uty = user.getUser().getUty();
			if (uty != null && uty.equals(Constants.UTY_JYJ)) {
				result = true;
			}
		}
		return result;
	}

	public static JyjUser getJyjUser() {
		// These getters return null when there is no user. Otherwise they cast the user object to
		// the requested role, which throws ClassCastException when the logged-in user has another
		// role.
		return (JyjUser) (user != null ? user.getUserObject() : null);
	}

	public static Student getStudent() {
		return (Student) (user != null ? user.getUserObject() : null);
	}

	public static TTeacher getTeacher() {
		return (TTeacher) (user != null ? user.getUserObject() : null);
	}

	public static Parent getParent() {
		return (Parent) (user != null ? user.getUserObject() : null);
	}

	public static List<TUserProfile> getUserProvile() {
		return user != null ? user.getvProfile() : null;
	}

	public static String getKmh() {
		List<TUserProfile> profiles = getUserProvile();
		if (profiles != null) {
			// The generic profile list is parsed into the tk profile model; if parsing yields
			// null, kmh is null.
			com.dortavo.zntk.jbzl.shared.model.TUserProfile profile = com.dortavo.zntk.jbzl.shared.model.TUserProfile.parserTkUpf(profiles);
			if (profile != null) {
				return profile.getKmh();
			}
		}
		return null;
	}

	public static com.dortavo.zntk.jbzl.shared.model.TUserProfile getUserProfile() {
		List<TUserProfile> profiles = getUserProvile();
		return profiles != null ? com.dortavo.zntk.jbzl.shared.model.TUserProfile.parserTkUpf(profiles) : null;
	}

	public static String getFunctionCtrl() {
		// Reads the flag string stored in the system parameter cache under znpc, android and
		// funcctrl.
		return SysparamCache.cache.getValue("znpc", "android", "funcctrl");
	}

	// idx 从 1 开始，对应功能控制串中的第 idx 位，未配置时默认有权限
	private static boolean hasRight(int idx) {
		String funcCtrl = getFunctionCtrl();
		if (funcCtrl != null && funcCtrl.length() >= idx) {
			// For the string "101", idx 1 gives true and idx 2 gives false; idx 4 is past the end,
			// so it gives true, as does a null string.
			return "1".equals(funcCtrl.substring(idx - 1, idx));
		}
		return true;
	}

	public static boolean hasFx() {
		// Each has... method checks one fixed position, from 1 for hasFx to 9 for hasTxzs.
		return hasRight(1);
	}

	public static boolean hasZz() {
		return hasRight(2);
	}

	public static boolean hasCtj() {
		return hasRight(3);
	}

	public static boolean hasTk() {
		return hasRight(4);
	}

	public static boolean hasZy() {
		return hasRight(5);
	}

	public static boolean hasYj() {
		return hasRight(6);
	}

	public static boolean hasTs() {
		return hasRight(7);
	}

	public static boolean hasHd() {
		return hasRight(8);
	}

	public static boolean hasTxzs() {
		return hasRight(9);
	}
	public static String getToken(){
		// When user is set, getUser() is expected to be non-null here.
		return user != null ? user.getUser().getToken() : null;
	}
}
