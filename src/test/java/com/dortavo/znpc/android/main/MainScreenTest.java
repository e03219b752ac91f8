/*
 * Drives a logged-in user's main screen through three jobs: logging in a web page by QR code,
 * picking a subject on the error book tab, and opening notifications. Each job is checked against
 * the server's rows, the screen's preferences and the activities it starts. The static helpers
 * open, tap and next are also used by other test classes. open logs a user in and builds GdMain as
 * the login screen would. tap builds PushActionActivity from a notification intent, then builds
 * the Main that it started. next takes the application's next started activity and checks its
 * class. Every step that reaches the server is followed by ServerRule.settle() before anything is
 * asserted.
 */
package com.dortavo.znpc.android.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dortavo.jsxx.imc.android.IMMsg;
import com.dortavo.jsxx.imc.bean.IM_Friend;
import com.dortavo.jsxx.imc.bean.IM_Qun;
import com.dortavo.yxx.android.ServerRule;
import com.dortavo.yxx.android.main.GdMain;
import com.dortavo.yxx.im.entity.YXXPushMessage;
import com.dortavo.znpc.android.R;
import com.dortavo.znpc.android.google.zxing.CaptureActivity;
import com.dortavo.znpc.android.google.zxing.CaptureActivityTest;
import com.dortavo.znpc.android.hudong.huihua.ChatActivity;
import com.dortavo.znpc.android.hudong.tongzhi.JjTongzhiActivity;
import com.dortavo.znpc.android.login.MyLoginActivity;
import com.dortavo.zntk.jbzl.shared.model.Tkmbase;

import eb.android.AppParam;
import eb.client.ClientLoginUser;
import eb.client.ParamProviderFactory;
import eb.http.HttpClientManager;
import server.Data;
import server.SchoolServer;
import server.Session;

/**
 * The main screen's own jobs against the school server stand-in: the QR-code login of a web page,
 * the subject picker of the error book tab and opening a push or chat notification.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	/**
	 * Every test here logs in or settles against the server this rule provides.
	 */
	@Rule
	public ServerRule server = new ServerRule();

	@Test
	public void aWebPageIsLoggedInByScanningItsQrCode() throws Exception {
		GdMain main = open("xs01");
		// The code row is seeded with zt 0. The first scan must turn zt to 1 and record xs01 as
		// its userid, and a second scan of the same code is refused.
		Data.insert("ewm_dl", "code", "W1", "zt", 0);
		// The page address is built from the configured app URL, so the screen takes it for one of
		// its own login codes.
		String page = ParamProviderFactory.getParamProvider().getAppURL() + "/app/ewmdl.do?code=W1";

		scan(main, page);
		assertEquals("网页已登录", ShadowToast.getTextOfLatestToast());
		Map<String, Object> row = Data.first("ewm_dl", "code", "W1");
		assertEquals(1, Data.integer(row, "zt"));
		assertEquals("xs01", Data.str(row, "userid"));

		scan(main, page); // 已用过的二维码
		assertEquals("二维码已失效，请刷新网页后重新扫描", ShadowToast.getTextOfLatestToast());

		scan(main, "http://203.0.113.9/login?code=W1"); // 别的网站的二维码不带令牌访问
		// The foreign code's full text follows a newline in the alert, so the message must match
		// character for character.
		assertEquals("不是本系统的登录二维码：\nhttp://203.0.113.9/login?code=W1",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	/** 二维码登陆 in the title menu, the scanner with a picture of text, its result back to main */
	static void scan(Activity main, String text) throws Exception {
		// The scanner is reached only through the title menu item Main.EWMDL, which must start
		// CaptureActivity for a result. The scanner is then built from that very intent.
		com.dortavo.yxx.android.main.StartPathTest.menu(main, Main.EWMDL);
		IntentForResult it = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(CaptureActivity.class.getName(), it.intent.getComponent().getClassName());
		CaptureActivity c = Robolectric.buildActivity(CaptureActivity.class, it.intent).setup().get();
		CaptureActivityTest.show(c, text);
		// The scanner's own result code and data are handed back to main unchanged, as the
		// platform does when a started-for-result activity ends.
		shadowOf(main).receiveResult(it.intent, shadowOf(c).getResultCode(), shadowOf(c).getResultIntent());
		// Settling here lets the request for the scanned code finish before the caller reads the
		// toast or dialog.
		ServerRule.settle();
	}

	@Test
	public void theErrorBookTabsSubjectPicker() throws Exception {
		GdMain main = open("xs01");
		// Points subject icons at the server's public kmicon folder before the tab loads its
		// subjects.
		AppParam.getInstance().setString("KmIconURL", SchoolServer.getUrl() + "/yxx/public/kmicon/");
		// A one-element array lets the anonymous receiver count broadcasts, because a captured
		// local must be effectively final.
		final int[] changes = { 0 };
		LocalBroadcastManager.getInstance(main).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				changes[0]++;
			}
		}, new IntentFilter(Main.TITLE_KM_CHANGE));
		// Tab index 2 is the error book tab, and switching to it loads its subjects, hence the
		// settle.
		main.getTabHost().setCurrentTab(2);
		ServerRule.settle();
		TextView km = (TextView) main.findViewById(R.id.btKm);
		assertEquals("语文", km.getText().toString());

		km.performClick();
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		GridView grid = (GridView) pop.getContentView().findViewById(R.id.gv_pop_km);
		// The server offers three subjects; position 1 is 数学.
		assertEquals(3, grid.getCount());
		assertEquals("数学", ((Tkmbase) grid.getItemAtPosition(1)).getMc());
		// Picking position 1 must relabel the button, store 02 as defaultKmh, send exactly one
		// TITLE_KM_CHANGE broadcast and dismiss the popup.
		grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 0);
		ServerRule.settle();
		assertEquals("数学", km.getText().toString());
		assertEquals("02", main.getSharedPreferences("znpc_sp", Context.MODE_PRIVATE).getString("defaultKmh", null));
		assertEquals(1, changes[0]);
		assertFalse(pop.isShowing());
	}

	@Test
	public void aNotificationOpensItsScreenOverANewMainScreen() throws Exception {
		GdMain old = open("xs01");

		// a push of an urgent notice
		YXXPushMessage pm = new YXXPushMessage();
		// The notice is a JSON body with target activity and tzid 12, copied into a push IMMsg as
		// its body.
		pm.setBody("{\"ver\":\"1\",\"ty\":\"3\",\"target\":\"activity\",\"title\":\"停课通知\",\"nr\":\"明天停课\",\"tzid\":\"12\"}");
		IMMsg push = IMMsg.genPush();
		push.setId("p1");
		push.setBody(pm.getBody());
		// Kind 4 carries the push. The new Main finishes the old screen, and the next started
		// screen is JjTongzhiActivity with the parsed message under pm.
		Main main = tap(4, push);
		assertTrue(old.isFinishing());
		Intent notice = next(JjTongzhiActivity.class);
		assertEquals("停课通知", ((YXXPushMessage) notice.getSerializableExtra("pm")).getTitle());

		// a friend's chat message and a group's
		IMMsg msg = IMMsg.genMessage();
		// Kind 0 is a friend message. The friend id xs02 is the sender address's local part
		// without its yxx_ prefix, as the assertion shows.
		msg.setFrom("yxx_xs02@127.0.0.1/android");
		msg.setTo("yxx_xs01@127.0.0.1");
		tap(0, msg);
		assertEquals("xs02", ((IM_Friend) next(ChatActivity.class).getSerializableExtra("friend")).getFriendid());
		// Each tap builds a fresh Main, so the one from the notice tap is finishing by now.
		assertTrue(main.isFinishing());
		IMMsg qmsg = IMMsg.genQunMessage();
		// Kind 1 is a group message, sent from a conference address whose local part without yxx_
		// gives the group id q1.
		qmsg.setFrom("yxx_q1@conference.127.0.0.1/yxx_js01");
		tap(1, qmsg);
		assertEquals("q1", ((IM_Qun) next(ChatActivity.class).getSerializableExtra("im_Qun")).getQid());
	}

	@Test
	public void aNotificationAfterALoginOnAnotherPhoneOpensTheLoginScreen() throws Exception {
		ServerRule.login("xs01");
		// Every server session gets a changed mc attribute, after which a notification must lead
		// to the login screen rather than Main.
		for (Session s : SchoolServer.getSessions()) {
			s.setAttribute("mc", "另一台手机");
		}
		ClientLoginUser.user = null; // the app was closed
		// With no user and a fresh HTTP client, the app has no login of its own when the
		// notification is tapped.
		HttpClientManager.getInstance().resetHttpClient();
		Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse("jsxx_com.dortavo.yxx.android://4"));
		it.setClass(RuntimeEnvironment.getApplication(), PushActionActivity.class);
		it.putExtra("msg", IMMsg.genPush().encode());
		it.putExtra("single", true);
		Robolectric.buildActivity(PushActionActivity.class, it).setup();
		ServerRule.settle();
		// Only the class check matters here, so the returned intent is dropped.
		next(MyLoginActivity.class);
	}

	/** taps a notification of the IM service (host: its kind) and opens the main screen it starts */
	static Main tap(int kind, IMMsg msg) throws Exception {
		// The URI host carries the notification's kind; the tests use 4 for a push, 0 for a friend
		// message and 1 for a group message.
		Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse("jsxx_com.dortavo.yxx.android://" + kind));
		it.setClass(RuntimeEnvironment.getApplication(), PushActionActivity.class);
		it.putExtra("msg", msg.encode());
		it.putExtra("single", true);
		Robolectric.buildActivity(PushActionActivity.class, it).setup();
		ServerRule.settle();
		// PushActionActivity only starts Main. The test builds that Main from the started intent
		// so that its own loading runs.
		Main main = Robolectric.buildActivity(Main.class, next(Main.class)).setup().get();
		ServerRule.settle();
		return main;
	}

	/** the main screen of a logged-in user as the login screen opens it */
	static GdMain open(String userid) throws Exception {
		// Logs in before building the screen, as the login screen would have done before opening
		// it.
		ServerRule.login(userid);
		Intent it = new Intent(RuntimeEnvironment.getApplication(), GdMain.class).putExtra("type", "other");
		GdMain main = Robolectric.buildActivity(GdMain.class, it).setup().get();
		ServerRule.settle();
		return main;
	}

	/**
	 * Removes one entry from the application's queue of started activities, so calls must follow
	 * the order the screens were started. It fails and names the expected class when nothing was
	 * started.
	 */
	static Intent next(Class<? extends Activity> c) {
		Intent it = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertNotNull("no activity started, expected " + c.getSimpleName(), it);
		assertEquals(c.getName(), it.getComponent().getClassName());
		return it;
	}
}
