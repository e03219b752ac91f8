/*
 * Drives the app's start sequence under Robolectric: the launcher, the guide pager, the login form
 * and the main screen. Each screen is built from the Intent that the previous screen actually
 * started, and ServerRule.settle() runs after each step so that queued server replies and
 * main-looper work finish before anything is asserted. The helpers share the application's queue
 * of started activities. next() pops one Intent and checks its class, so screens must be consumed
 * in the order they were started. The tests cover per-role tabs, icons and title menus, a parent's
 * child switch that restarts the chat service, and automatic re-login until the user exits.
 */
package com.dortavo.yxx.android.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.security.Permission;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.jivesoftware.smack.packet.Message;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TabHost;
import android.widget.TextView;

import com.dortavo.jsxx.imc.android.IMManager;
import com.dortavo.jsxx.imc.android.IMService;
import com.dortavo.jsxx.imc.msg.MsgParse;
import com.dortavo.yxx.android.AppStart;
import com.dortavo.yxx.android.ServerRule;
import com.dortavo.znpc.android.R;
import com.dortavo.znpc.android.cuotiben.CuotibenFragementActivity;
import com.dortavo.znpc.android.cuotiben.CuotibenFragementActivity_JZ;
import com.dortavo.znpc.android.js.TitleMenuBean;
import com.dortavo.znpc.android.main.Main;
import com.dortavo.znpc.android.main.SettingActivity_JS;
import com.dortavo.znpc.android.hudong.huihua.AddNewFriendsActivity;
import com.dortavo.znpc.android.hudong.taolunzu.CreateTaolunzu;
import com.dortavo.znpc.android.hudong.taolunzu.ShenqingruqunActivity;
import com.dortavo.znpc.android.hudong.tongzhi.FatongzhiActivity_js;
import com.dortavo.znpc.android.zuoye.BzzyActivity;
import com.dortavo.znpc.android.js.fenxi.jyj.JyjXueyeActivity;

import eb.android.AppParam;
import eb.client.ClientLoginUser;
import eb.http.HttpClientManager;
import server.SchoolServer;
import server.Session;
import com.dortavo.znpc.android.hudong.HuDongFragmentActivity;
import com.dortavo.znpc.android.hudong.ImTestSupport;
import com.dortavo.znpc.android.ts.TsMainActivity;
import com.dortavo.znpc.android.xueye.XueyeActivity;

/**
 * The start path: the launcher GdAppEntry, the guide, the login screen GdLogin
 * and the main screen GdMain with the tabs of each role, against the school server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class StartPathTest {

	/**
	 * JUnit 4 creates a new instance of the test class for each test method, so every test gets
	 * its own ServerRule.
	 */
	@Rule
	public ServerRule server = new ServerRule();

	@Test
	public void aStudentsFirstStartGoesThroughTheGuideToTheTabsOfAStudent() throws Exception {
		// Walks the launcher, the guide and the login form, then logs in as xs01 with the password
		// 123456 and returns the GdMain that the login reply starts.
		GdMain main = login(startAsNewUser(), "xs01");
		// The first run must have stored false under firstLogin. The default of true makes a
		// missing key fail this check too.
		assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("FirstLogin", Context.MODE_PRIVATE).getBoolean("firstLogin", true));
		assertEquals("张小明", text(main, R.id.edTitleText));
		TabHost tabs = main.getTabHost();
		// content() reads only the class that the tab's Intent targets, so this checks which
		// activity the tab would open without launching it.
		assertEquals(HuDongFragmentActivity.class.getName(), content(tabs, "互动"));
		assertEquals(XueyeActivity.class.getName(), content(tabs, "学业"));
		assertEquals(CuotibenFragementActivity.class.getName(), content(tabs, "错题本"));
		assertEquals(TsMainActivity.class.getName(), content(tabs, "提升"));
		assertEquals("互动", tabs.getCurrentTabTag());
		// The current tab shows its hover drawable and every other tab shows the plain one. The
		// icon is compared by the resource id it was created from.
		assertEquals(R.drawable.nav_three_hover, icon(tabs, "互动"));
		assertEquals(R.drawable.nav_four, icon(tabs, "错题本"));
		// The subject button is hidden while the error-book tab is not selected.
		assertEquals(View.GONE, main.findViewById(R.id.btKm).getVisibility());

		// the error book shows the subject picker with the student's default subject
		tabs.setCurrentTab(2);
		// Settles the tab change so the icon swap and the subject button's label are applied
		// before they are read. Index 2 is the error-book tab, as its hover icon shows.
		ServerRule.settle();
		assertEquals(R.drawable.nav_three, icon(tabs, "互动"));
		assertEquals(R.drawable.nav_four_hover, icon(tabs, "错题本"));
		assertEquals(View.VISIBLE, main.findViewById(R.id.btKm).getVisibility());
		assertEquals("语文", text(main, R.id.btKm));
		// Index 3 is the improvement tab. Leaving the error book hides the subject button again,
		// without a settle.
		tabs.setCurrentTab(3);
		assertEquals(R.drawable.nav_five_hover, icon(tabs, "提升"));
		assertEquals(View.GONE, main.findViewById(R.id.btKm).getVisibility());
	}

	@Test
	public void aParentPicksAChildAtLoginAndSwitchesLater() throws Exception {
		GdLogin login = startAsNewUser();
		((EditText) login.findViewById(R.id.edUserId)).setText("jz01");
		((EditText) login.findViewById(R.id.edPwd)).setText("123456");
		// This test does not use login(), because a parent's login first shows a child picker and
		// starts no main screen until a child is chosen.
		login.findViewById(R.id.btLogin).performClick();
		ServerRule.settle();
		// The latest AlertDialog is the child picker, whose items are the parent's children in
		// order.
		AlertDialog pick = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("张小明", shadowOf(pick).getItems()[0]);
		assertEquals("赵小丽", shadowOf(pick).getItems()[1]);
		// Choosing item 1 picks the second child. Only then is GdMain started, and main() consumes
		// that start.
		shadowOf(pick).clickOnItem(1);
		GdMain main = main();
		assertEquals("赵小丽家长", text(main, R.id.edTitleText));
		// A parent's error-book tab opens the parent variant CuotibenFragementActivity_JZ instead
		// of the student's activity.
		assertEquals(CuotibenFragementActivity_JZ.class.getName(), content(main.getTabHost(), "错题本"));

		// Taps the switch entry and collects the full menu. For a parent, the switch entry comes
		// first, ahead of the items a teacher also sees.
		List<String> items = menu(main, "切换孩子");
		assertEquals(Arrays.asList("切换孩子", "二维码登陆", "发起群聊", "加入群组", "加好友", "设置", "安全退出"), items);
		AlertDialog sw = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(Arrays.asList("张小明", "赵小丽"), Arrays.asList(shadowOf(sw).getItems()));
		// Empties the started-service queue so that the next service read below is the one started
		// by the switch.
		shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
		shadowOf(sw).clickOnItem(0);
		// The switch restarts the main screen as Main rather than GdMain, so main(Main.class) is
		// what consumes that Intent.
		assertEquals("张小明家长", text(main(Main.class), R.id.edTitleText));
		// the chat service, stopped for the switch, is started again for the parent
		Intent im = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(IMService.class.getName(), im.getComponent().getClassName());
		// The chat service's userid is the parent's login with the yxx_ prefix, not the chosen
		// child's id.
		assertEquals("yxx_jz01", im.getStringExtra("userid"));
	}

	@Test
	public void theStartRunsTheChatServiceAndAMessageArrivesOnTheChatPage() throws Exception {
		// AppStart.start logs in as xs01 and returns the activity it opens, which for a student is
		// the interaction screen.
		HuDongFragmentActivity a = (HuDongFragmentActivity) AppStart.start("xs01", "123456");
		// Holds the test's own chat clients, which act as the other users.
		ImTestSupport im = new ImTestSupport();
		try {
			// The message is only sent once IMManager reports a login, so the app's client is
			// connected when the packet goes out.
			ImTestSupport.waitFor(IMManager::isLogin);
			((ViewPager) a.findViewById(R.id.pager)).setCurrentItem(1);
			// The message is addressed to xs01's chat address as IMManager builds it.
			Message m = new Message(IMManager.getImUrl("xs01"));
			MsgParse body = new MsgParse();
			body.add("明天见");
			// The body is MsgParse's encoding of the text, not the plain text itself.
			m.setBody(body.getBody());
			// The message is sent from js01's client, so js01 is the conversation partner on the
			// chat page.
			im.other("js01").sendPacket(m);
			ListView list = (ListView) a.findViewById(R.id.lv_hudong_huihua);
			// Polls, because the packet arrives on another thread. The row only counts once its
			// content view shows the sent text.
			ImTestSupport.waitFor(() -> list.getChildCount() > 0
					&& "明天见".equals(((TextView) list.getChildAt(0).findViewById(R.id.tv_huihua_content)).getText().toString()));
			// The conversation row names the sender by display name, not by the id js01.
			assertEquals("陈老师", ((TextView) list.getChildAt(0).findViewById(R.id.tv_huihua_name)).getText().toString());
		} finally {
			// Runs even when an assertion fails, so no later test inherits the test client or the
			// app's running chat service.
			im.close();
			AppStart.stopServices();
		}
	}

	@Test
	public void aTeachersTabsAndTitleMenu() throws Exception {
		GdMain main = login(startAsNewUser(), "js01");
		assertEquals("陈老师", text(main, R.id.edTitleText));
		TabHost tabs = main.getTabHost();
		assertEquals(XueyeActivity.class.getName(), content(tabs, "学业"));
		assertEquals(SettingActivity_JS.class.getName(), content(tabs, "设置"));

		assertEquals(Arrays.asList("二维码登陆", "发起群聊", "加入群组", "加好友", "发通知", "布置作业", "安全退出"),
				menu(main, "发通知"));
		// next() checks that the item started the notice activity and consumes its Intent. This is
		// why each item's start must be read before the next item is tapped.
		next(FatongzhiActivity_js.class);
		menu(main, "布置作业");
		next(BzzyActivity.class);
		menu(main, "发起群聊");
		// Starting a group chat opens CreateTaolunzu with the extra type set to cjq.
		assertEquals("cjq", next(CreateTaolunzu.class).getStringExtra("type"));
		menu(main, "加入群组");
		next(ShenqingruqunActivity.class);
		menu(main, "加好友");
		next(AddNewFriendsActivity.class);

		// on another tab the menu is short; the user button opens the settings tab
		tabs.setCurrentTab(1);
		// On the second tab the title menu shrinks to these two items.
		assertEquals(Arrays.asList("二维码登陆", "安全退出"), menu(main, "二维码登陆"));
		main.findViewById(R.id.bt_user_mes).performClick();
		// The user button does not switch the tab in place: it starts Main, and that Main has the
		// settings tab selected.
		assertEquals("设置", main(Main.class).getTabHost().getCurrentTabTag());
	}

	@Test
	public void theUserButtonOpensATeachersSettingsTabWithItsShortMenu() throws Exception {
		GdMain main = login(startAsNewUser(), "js01");
		main.findViewById(R.id.bt_user_mes).performClick();
		Main settings = main(Main.class);
		assertEquals("设置", settings.getTabHost().getCurrentTabTag());
		// The settings tab carries the same two-item menu.
		assertEquals(Arrays.asList("二维码登陆", "安全退出"), menu(settings, "二维码登陆"));
	}

	@Test
	public void anEducationBureauUsersTabsAndTitleMenu() throws Exception {
		GdMain main = login(startAsNewUser(), "jyj01");
		assertEquals("周科长", text(main, R.id.edTitleText));
		assertEquals(JyjXueyeActivity.class.getName(), content(main.getTabHost(), "学业"));
		assertEquals(SettingActivity_JS.class.getName(), content(main.getTabHost(), "设置"));
		// An education-bureau user gets the teacher's menu without the homework item.
		assertEquals(Arrays.asList("二维码登陆", "发起群聊", "加入群组", "加好友", "发通知", "安全退出"), menu(main, "发通知"));
	}

	@Test
	public void theNextStartLogsInAgainUntilTheUserExits() throws Exception {
		// Logs in once so that the next start has a stored login to reuse.
		login(startAsNewUser(), "xs01");
		restart();
		Robolectric.buildActivity(GdAppEntry.class).setup();
		// On a second start the launcher skips the guide and goes straight to GdLogin.
		GdLogin login = Robolectric.buildActivity(GdLogin.class, next(GdLogin.class)).setup().get();
		assertNull(login.findViewById(R.id.edUserId)); // 自动登录
		// Lets the automatic login finish. Its reply is what starts GdMain.
		ServerRule.settle();
		GdMain main = main();
		assertEquals("张小明", text(main, R.id.edTitleText));

		menu(main, "安全退出");
		// Confirming the exit dialog queues the logout and the exit. exitStatus() runs that queued
		// work and catches the System.exit call.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals(Integer.valueOf(0), exitStatus());
		assertTrue(main.isFinishing());
		assertTrue(AppParam.getInstance().isLogout());
		// After the exit, the server holds no session whose userid is xs01.
		assertNull(sessionOf("xs01"));

		// A start after an explicit exit shows the form again instead of logging in automatically.
		restart();
		Robolectric.buildActivity(GdAppEntry.class).setup();
		login = Robolectric.buildActivity(GdLogin.class, next(GdLogin.class)).setup().get();
		ServerRule.settle();
		assertEquals("xs01", text(login, R.id.edUserId));
		// The user id is prefilled from the last login, but the password is not.
		assertEquals("", text(login, R.id.edPwd));
	}

	/** what a new process of the app starts with: no user in memory, no session cookie */
	static void restart() {
		// Clears the static login user, as a fresh process would have it.
		ClientLoginUser.user = null;
		HttpClientManager.getInstance().resetHttpClient();
	}

	/** the status of the System.exit that running the main looper's work reaches, null if none */
	@SuppressWarnings("removal")
	static Integer exitStatus() throws Exception {
		// A local exception type that carries the exit status out of settle(). It extends
		// SecurityException because checkExit is allowed to throw that type.
		class Exit extends SecurityException {
			final int status;

			Exit(int status) {
				this.status = status;
			}
		}
		// Saved so the previous security manager can be put back.
		SecurityManager before = System.getSecurityManager();
		// The empty checkPermission allows every other check, so only System.exit is intercepted.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				// Throwing here stops System.exit from ending the JVM. The exception unwinds
				// through settle() to the catch below.
				throw new Exit(status);
			}
		});
		try {
			ServerRule.settle();
			// Returns null when nothing in the settled work called System.exit.
			return null;
		} catch (Exit e) {
			return e.status;
		} finally {
			// Restores the previous manager on every path, so later tests do not run under the
			// intercepting one.
			System.setSecurityManager(before);
		}
	}

	/**
	 * Scans every session on the server and returns the first whose userid attribute equals the
	 * given id, or null if none matches. The userid argument must not be null, because equals is
	 * called on it.
	 */
	static Session sessionOf(String userid) {
		for (Session s : SchoolServer.getSessions()) {
			if (userid.equals(s.getAttribute("userid"))) {
				return s;
			}
		}
		return null;
	}

	/** opens the title menu and taps the item name; returns the menu's items */
	public static List<String> menu(Activity main, String name) {
		// btchoose opens the title menu as a PopupWindow. The latest popup window is read back
		// through the application's shadow.
		main.findViewById(R.id.btchoose).performClick();
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView list = (ListView) pop.getContentView().findViewById(R.id.js_pop_list);
		List<String> names = new ArrayList<String>();
		// -1 means the name was not found. If a name occurs twice, the loop keeps the last
		// matching position.
		int pos = -1;
		for (int i = 0; i < list.getCount(); i++) {
			names.add(((TitleMenuBean) list.getItemAtPosition(i)).getName());
			pos = name.equals(names.get(i)) ? i : pos;
		}
		// On failure, the message lists every item name, which shows what the menu offered
		// instead.
		assertTrue(name + " not in " + names, pos >= 0);
		// performItemClick needs a row view, so one is built through the adapter with no recycled
		// view. The id passed is 0.
		list.performItemClick(list.getAdapter().getView(pos, null, list), pos, 0);
		// The names are collected before the click, so they describe the menu that was open when
		// the item was tapped.
		return names;
	}

	static String content(TabHost tabs, String tag) {
		// Reduces the tab's Intent to the class name of its target component.
		return contentIntent(tabs, tag).getComponent().getClassName();
	}

	/** what the tab opens */
	public static Intent contentIntent(TabHost tabs, String tag) {
		// Uses two shadows: the TabHost's shadow finds the TabSpec by tag, and the TabSpec's
		// shadow returns its content Intent.
		return shadowOf(shadowOf(tabs).getSpecByTag(tag)).getContentAsIntent();
	}

	/** the drawable of the tab's icon */
	static int icon(TabHost tabs, String tag) {
		View item = shadowOf(shadowOf(tabs).getSpecByTag(tag)).getIndicatorAsView();
		// Returns the resource id that the icon view's background drawable was created from, which
		// the tests compare with R.drawable ids.
		return shadowOf(item.findViewById(R.id.view_tab_icon).getBackground()).getCreatedFromResId();
	}

	/** a new user's start: the launcher, the guide to its last page and its button, the login form */
	static GdLogin startAsNewUser() throws Exception {
		// The launcher, set up on its own, starts the guide. The guide is then built from that
		// started Intent.
		Robolectric.buildActivity(GdAppEntry.class).setup();
		GdInitAppActivity guide = Robolectric.buildActivity(GdInitAppActivity.class, next(GdInitAppActivity.class))
				.setup().get();
		((ViewPager) guide.findViewById(com.dortavo.yxx.android.R.id.viewpager)).setCurrentItem(2);
		// The button starts GdLogin, and next() consumes that start on the following line.
		guide.findViewById(com.dortavo.yxx.android.R.id.btn_init_yxx).performClick();
		GdLogin login = Robolectric.buildActivity(GdLogin.class, next(GdLogin.class)).setup().get();
		// Lets the login screen's start-up work finish before the tests fill in the form.
		ServerRule.settle();
		return login;
	}

	/** logs in on the login form with the stand-in's password of userid and opens the main screen */
	static GdMain login(GdLogin login, String userid) throws Exception {
		((EditText) login.findViewById(R.id.edUserId)).setText(userid);
		((EditText) login.findViewById(R.id.edPwd)).setText("123456");
		login.findViewById(R.id.btLogin).performClick();
		ServerRule.settle();
		// The login reply starts GdMain, and main() builds it from that started Intent.
		return main();
	}

	static GdMain main() throws Exception {
		return main(GdMain.class);
	}

	/** the main screen (GdMain, or Main where the app's own screens restart it) that was started */
	static <T extends Main> T main(Class<T> c) throws Exception {
		// Building the activity from the Intent that was actually started keeps its extras.
		// Settling afterwards runs the requests the screen makes on start.
		T main = Robolectric.buildActivity(c, next(c)).setup().get();
		ServerRule.settle();
		return main;
	}

	/** the next activity that was started, which must be of class c */
	static Intent next(Class<? extends Activity> c) {
		Application app = RuntimeEnvironment.getApplication();
		// Pops the next started activity. Each call consumes one Intent, and the result is null
		// when the queue is empty.
		Intent it = shadowOf(app).getNextStartedActivity();
		assertNotNull("no activity started, expected " + c.getSimpleName(), it);
		// Compares full class names, so a class with the same simple name in another package
		// fails.
		assertEquals(c.getName(), it.getComponent().getClassName());
		return it;
	}

	static String text(Activity a, int id) {
		// The cast also covers EditText and Button, which are TextView subclasses.
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
