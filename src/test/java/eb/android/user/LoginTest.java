/*
 * Tests eb.android.user.Login against SchoolServer under ServerRule. Each test checks the client
 * state that login leaves behind: the role objects in LoginUser, the stored account and password
 * in the AppParam singleton, and the static ClientLoginUser.user. To simulate a fresh start, a
 * test clears ClientLoginUser.user and calls resetHttpClient, which drops the session cookie.
 * Another phone is simulated by logging in directly through AndroidLoginService. Login.login
 * finishes in the background, so each call is followed by ServerRule.settle() before any
 * assertion.
 */
package eb.android.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.dortavo.yxx.android.ServerRule;
import com.dortavo.znpc.android.main.LoginUser;

import eb.android.AppParam;
import eb.android.DialogAction;
import eb.client.ClientLoginUser;
import eb.client.ClientFactory;
import eb.http.HttpClientManager;
import eb.user.AndroidLoginService;
import eb.user.UserService;
import server.Data;
import server.SchoolServer;
import server.Session;

/**
 * Logging in, auto-login and logging out through eb.android.user.Login, as the
 * login screen calls it, against the school server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	@Rule
	public ServerRule server = new ServerRule();

	private Activity screen;
	/**
	 * Counts how often the completion action ran; the tests expect 0 after a failed login and 1
	 * after a successful one.
	 */
	private final AtomicInteger logins = new AtomicInteger();
	private final DialogAction loginedAction = new DialogAction() {
		public boolean action() {
			logins.incrementAndGet();
			return true;
		}
	};

	@Before
	public void setUp() {
		// A new activity for each test hosts the login's dialogs, such as the error message and
		// the repeat-login confirmation.
		screen = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@Test
	public void logsInAsEachRoleWithItsUserObject() throws Exception {
		Login.login("xs01", "123456", false, screen, loginedAction, true);
		ServerRule.settle();
		assertEquals(1, logins.get());
		assertTrue(LoginUser.isStudent());
		assertEquals("张小明", LoginUser.getStudent().getName());
		assertEquals(1, LoginUser.getStudent().getCurrXsbj().getBjh().shortValue());
		assertEquals("xs01", AppParam.getInstance().getLoginAccount());
		assertFalse(AppParam.getInstance().isLogout());

		// ServerRule.login switches the logged-in user within the same test, and each role check
		// below reflects only the latest account.
		ServerRule.login("jz01");
		assertTrue(LoginUser.isParent());
		assertEquals(2, LoginUser.getParent().getStudents().size());
		assertEquals("赵小丽", LoginUser.getParent().getStudents().get(1).getName());

		ServerRule.login("js01");
		assertTrue(LoginUser.isTeacher());
		assertTrue(LoginUser.isBzr());
		// getBj((short) 2) returns a list, and its second entry is expected to be 初一(2)班.
		assertEquals("初一(2)班", LoginUser.getTeacher().getBj((short) 2).get(1).getMc());

		ServerRule.login("jyj01");
		assertTrue(LoginUser.isJyjUser());
		assertEquals("本市", LoginUser.getJyjUser().getSxmc());
	}

	@Test
	public void theSamePasswordOfTwoAccountsIsStoredUnalike() throws Exception {
		ServerRule.login("xs01");
		// This is the raw value kept under "login_pwd". Two accounts with the same password 123456
		// must store different strings, while getLoginPwd still returns the plain 123456 for the
		// current account.
		String stored = AppParam.getInstance().getString("login_pwd");
		ServerRule.login("js01");
		assertNotEquals(stored, AppParam.getInstance().getString("login_pwd"));
		assertEquals("123456", AppParam.getInstance().getLoginPwd());
	}

	@Test
	public void wrongPasswordShowsTheServerMessage() throws Exception {
		// With a wrong password, the completion action never runs, no user is set, and the
		// server's message is shown in an alert.
		Login.login("xs01", "654321", false, screen, loginedAction, true);
		ServerRule.settle();
		assertEquals(0, logins.get());
		assertNull(ClientLoginUser.user);
		assertEquals("用户名或密码错误!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void loginLeftOnAnotherPhoneIsForcedOutAfterConfirm() throws Exception {
		// xs01 logged in on another phone and never logged out
		String oldSid = ClientFactory.createService(AndroidLoginService.class)
				.accountLogin("xs01", "123456", "other-phone", "M1", null, null, false).getSid();
		// Dropping the client loses that login's cookie, so the Login below arrives as a separate
		// session, as from another phone.
		HttpClientManager.getInstance().resetHttpClient();

		Login.login("xs01", "123456", false, screen, loginedAction, true);
		ServerRule.settle();
		// The login stops at a confirmation: ClientLoginUser.user stays null until the positive
		// button is pressed.
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("重复登录确认", shadowOf(confirm).getTitle().toString());
		assertNull(ClientLoginUser.user);
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ServerRule.settle();

		assertEquals(1, logins.get());
		// logged in again by account, as first asked, so the next start logs in the same way
		assertTrue(AppParam.getInstance().isLoginUseAccount());
		assertNotEquals(oldSid, ClientLoginUser.getSid());
		// After the forced logout, no server session still carries the other phone's sid.
		for (Session s : SchoolServer.getSessions()) {
			assertNotEquals(oldSid, s.getAttribute("sid"));
		}
	}

	@Test
	public void autoLoginOnTheNextStartUsesTheStoredAccount() throws Exception {
		ServerRule.login("js01");
		// the next start: a new process
		ClientLoginUser.user = null;
		// A new client without a cookie, together with the cleared user, stands for a new process.
		HttpClientManager.getInstance().resetHttpClient();
		assertTrue(Login.autoLogin());
		assertEquals("js01", LoginUser.getUserid());
		assertTrue(LoginUser.isTeacher());

		// meanwhile this phone's session ended and the user logged in on another phone: no user to
		// open the main screen with
		for (Session s : SchoolServer.getSessions()) {
			// Invalidating every session and then logging in from another phone leaves this phone
			// with nothing to resume, so autoLogin must report false.
			s.invalidate();
		}
		HttpClientManager.getInstance().resetHttpClient();
		ClientFactory.createService(AndroidLoginService.class).accountLogin("js01", "123456", "other-phone", "M1", null,
				null, false);
		ClientLoginUser.user = null;
		HttpClientManager.getInstance().resetHttpClient();
		assertFalse(Login.autoLogin());
		assertNull(ClientLoginUser.user);
	}

	@Test
	public void autoLoginByUserIdRefusedForAPasswordChangedMeanwhileReturnsFalse() throws Exception {
		Login.login("xs01", "123456", false, screen, loginedAction, false);
		ServerRule.settle();
		assertEquals(1, logins.get());
		// the next start, after the password was changed elsewhere
		Data.first("users", "userid", "xs01").put("pwd", "654321");
		// The stored password is now stale, so the automatic login is refused and no user is left
		// set.
		ClientLoginUser.user = null;
		HttpClientManager.getInstance().resetHttpClient();
		assertFalse(Login.autoLogin());
		assertNull(ClientLoginUser.user);
	}

	@Test
	public void logoutEndsTheServerSession() throws Exception {
		ServerRule.login("jz01");
		// Besides clearing the user and marking AppParam as logged out, logout must end the server
		// session. The next call through the same client therefore fails with a message containing
		// 会话丢失.
		Login.logout();
		assertNull(ClientLoginUser.user);
		assertTrue(AppParam.getInstance().isLogout());
		try {
			ClientFactory.createService(UserService.class).getValueFromSession("check");
			fail("still logged in");
		} catch (RuntimeException e) {
			assertTrue(e.getMessage().contains("会话丢失"));
		}
	}

	/**
	 * This file does not import Shadows.shadowOf statically, so this helper supplies the
	 * ShadowAlertDialog with its getMessage and getTitle.
	 */
	private static org.robolectric.shadows.ShadowAlertDialog shadowOf(AlertDialog d) {
		return org.robolectric.Shadows.shadowOf(d);
	}
}
