package com.dortavo.znpc.android.xsjz;

import org.robolectric.RuntimeEnvironment;

import android.content.Context;
import android.content.SharedPreferences;

import com.dortavo.yxx.android.ServerRule;
import com.dortavo.znpc.userParam.shared.Constants;
import com.dortavo.znts.tsxl.shared.model.Ts_BjtsRw;

/**
 * Test support of the student/parent centre: logs in through ServerRule and stores what the older
 * login screen (main.LoginActivity.goToMain) stores for the centre's screens in the "znpc_sp"
 * preferences: the user type ConstantsUTY, the task source rwly and the student's id studentId.
 */
public final class XsjzLogin {

	private XsjzLogin() {
	}

	/** a student: ConstantsUTY 2, rwly 2 (student), studentId his own */
	public static void student(String userid) throws Exception {
		ServerRule.login(userid);
		prefs(Constants.UTY_XS, Ts_BjtsRw.RWLY_STUDENT, userid);
	}

	/** a parent: ConstantsUTY 4, rwly 1 (parent), studentId the chosen child's */
	public static void parent(String userid, String childKsh) throws Exception {
		ServerRule.login(userid);
		prefs(Constants.UTY_JZ, Ts_BjtsRw.RWLY_PARENT, childKsh);
	}

	private static void prefs(int uty, int rwly, String studentId) {
		SharedPreferences.Editor e = RuntimeEnvironment.getApplication()
				.getSharedPreferences("znpc_sp", Context.MODE_PRIVATE).edit();
		e.clear();
		e.putInt("ConstantsUTY", uty);
		e.putInt("rwly", rwly);
		e.putString("studentId", studentId);
		e.commit();
	}
}
