package com.dortavo.znpc.android.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.EditText;

import com.dortavo.yxx.android.ServerRule;
import com.dortavo.znpc.android.R;
import com.dortavo.znpc.android.js.JsMainActivity;
import com.dortavo.znpc.android.xsjz.JzMainActivity;
import com.dortavo.znpc.android.xsjz.XsMainActivity;

import eb.android.AndroidUtils;
import eb.client.ClientLoginUser;

/**
 * The older login screen: it logs in with the user id in capitals and opens the role's home
 * screen, storing the user type, the task source and the student for the centre's screens.
 */
@RunWith(RobolectricTestRunner.class)
public class LegacyLoginTest {

	@Rule
	public ServerRule server = new ServerRule();

	private final String appDir = ClientLoginUser.curDir;

	@After
	public void tearDown() {
		// the screen moved the app's folder to "znpc"
		ClientLoginUser.curDir = appDir;
	}

	/** logs userid in on the form with the stand-in's password; the screen */
	private static LoginActivity logIn(String userid) throws Exception {
		// the screen keeps its settings in its own folder "znpc": they point it at the stand-in too
		Files.copy(new File(ClientLoginUser.curDir, "AppParam.properties").toPath(),
				new File(AndroidUtils.getAppDir("znpc"), "AppParam.properties").toPath(),
				StandardCopyOption.REPLACE_EXISTING);
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		ServerRule.settle();
		((EditText) login.findViewById(R.id.edUserId)).setText(userid);
		((EditText) login.findViewById(R.id.edPwd)).setText("123456");
		login.findViewById(R.id.btLogin).performClick();
		ServerRule.settle();
		return login;
	}

	/** the home screen that the login opened */
	private static String home(LoginActivity login) {
		return shadowOf(login).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void studentLogsInAndGetsTheStudentsHome() throws Exception {
		LoginActivity login = logIn("xs05");
		assertEquals(XsMainActivity.class.getName(), home(login));
		SharedPreferences sp = login.getSharedPreferences("znpc_sp", Context.MODE_PRIVATE);
		assertEquals(2, sp.getInt("ConstantsUTY", 0));
		assertEquals(2, sp.getInt("rwly", 0));
		assertEquals("XS05", sp.getString("studentId", null));
		assertEquals("XS05", sp.getString("user_name", null));
	}

	@Test
	public void theSeedsLowerCaseUsersReachTheirHomes() throws Exception {
		assertEquals(XsMainActivity.class.getName(), home(logIn("xs01")));
		assertEquals(JzMainActivity.class.getName(), home(logIn("jz01")));
		assertEquals(JsMainActivity.class.getName(), home(logIn("js01")));
	}
}
