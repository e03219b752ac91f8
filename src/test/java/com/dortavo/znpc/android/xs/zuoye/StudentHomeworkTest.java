/*
 * Exercises the student homework screens against the server's data through ServerRule. setUp logs
 * in xs01 and stores defaultKmh in znpc_sp before any screen is built. Each test builds a screen
 * with Robolectric, settles its server calls and reads list rows through the adapters. A tap is
 * followed by taking the next started intent and building the screen it names with open, which
 * also checks that the intent targets that class. Answers are checked in the server's zy_xszymx
 * rows through Data after saving or handing in. Screens are built one by one, so results from
 * child screens are passed back by hand with receiveResult.
 */
package com.dortavo.znpc.android.xs.zuoye;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dortavo.yxx.android.ServerRule;
import com.dortavo.znpc.android.R;
import com.dortavo.znpc.android.main.UserMsg;
import com.dortavo.znpc.android.xsjz.jzy.JzyActivity;

import server.Data;

/**
 * The student's homework (student xs01, class 初一(1)班, default subject 数学): the homework book, the
 * good and wrong questions, and doing and handing in homework set 12161 (stubs/server/data/homework.json).
 */
@RunWith(RobolectricTestRunner.class)
public class StudentHomeworkTest {

	/**
	 * JUnit wraps each test in this rule, and the static ServerRule.login and ServerRule.settle
	 * calls work against it.
	 */
	@Rule
	public ServerRule server = new ServerRule();

	@Before
	public void setUp() throws Exception {
		ServerRule.login("xs01");
		// the default subject chosen in the settings (DefualSetting)
		RuntimeEnvironment.getApplication().getSharedPreferences("znpc_sp", Context.MODE_PRIVATE).edit().putString("defaultKmh", "02")
				.commit();
	}

	/** the homework screen: its tabs, the homework book first, and its menu's 修改密码 */
	@Test
	public void homeworkScreenOpensOnTheBookAndItsMenuChangesThePassword() throws Exception {
		XsZuoyeActivity zuoye = Robolectric.buildActivity(XsZuoyeActivity.class).setup().get();
		assertEquals("作业", text(zuoye, R.id.edTitleText));
		assertEquals("作业本", zuoye.getTabHost().getCurrentTabTag());
		// Tab index 3 is the tab tagged 做作业.
		zuoye.getTabHost().setCurrentTab(3);
		assertEquals("做作业", zuoye.getTabHost().getCurrentTabTag());

		// Menu item id 1 starts UserMsg.
		shadowOf(zuoye).clickMenuItem(1);
		assertEquals(UserMsg.class.getName(), shadowOf(zuoye).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void homeworkBookShowsScoresPerSetThenPerQuestionThenTheQuestion() throws Exception {
		Zuoyeben book = Robolectric.buildActivity(Zuoyeben.class).setup().get();
		ServerRule.settle();
		ListView sets = (ListView) book.findViewById(R.id.lv_xs_zy_zyb);
		// Each set row reads: set number, the student's score, the full score and the class
		// average.
		assertEquals(2, sets.getAdapter().getCount());
		// set 09151: 4 of 6 points; class average of xs01 (4) and xs02 (2)
		assertEquals("09151 4.0 6.0 3.0", row(sets, 0));
		// set 15310 (the teacher-homework data): its photo answers not marked yet
		assertEquals("15310 5.0 15.0 6.0", row(sets, 1));

		// Tapping a set opens Ttxx for that set; its question rows use the same column layout as
		// the set rows.
		Ttxx set = open(Ttxx.class, click(book, sets, 0));
		ListView questions = (ListView) set.findViewById(R.id.lv_xs_zuoye_zuoyeben_ttxx);
		assertEquals(3, questions.getAdapter().getCount());
		assertEquals("2 0.0 2.0 1.0", row(questions, 1));
		assertEquals("得分：4.0", text(set, R.id.tv_xs_zuoye_zuoyeben_df));

		Xtxx question = open(Xtxx.class, click(set, questions, 1));
		assertEquals("得分：0.0", text(question, R.id.tv_xs_zuoye_zuoyeben_xtxx_cj));
		// The question page holds the question, the student's answer and the key.
		String html = shown((WebView) question.findViewById(R.id.wv_xs_zuoye_zuoyeben_xtxx));
		assertTrue(html, html.contains("0 是正数") && html.contains("作答：对") && html.contains("答案：错"));
	}

	@Test
	public void goodQuestionsListTheTeachersChoiceAndOpenTheQuestion() throws Exception {
		Youtiji good = Robolectric.buildActivity(Youtiji.class).setup().get();
		ServerRule.settle();
		ListView list = (ListView) good.findViewById(R.id.lv_xs_zuoye_youtiji);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("09151 3 2.0 1.0", row(list, 0));

		Ytjxx detail = open(Ytjxx.class, click(good, list, 0));
		// Good and wrong questions open the same detail class; only the title differs.
		assertEquals("优题详细", text(detail, R.id.xsjz_center));
		assertTrue(shown((WebView) detail.findViewById(R.id.wv_xs_zuoye_youtiji_ytjxx)).contains("-3 的相反数"));
	}

	@Test
	public void wrongQuestionsListTheWronglyAnsweredOnes() throws Exception {
		Coutiji wrong = Robolectric.buildActivity(Coutiji.class).setup().get();
		ServerRule.settle();
		ListView list = (ListView) wrong.findViewById(R.id.lv_xs_zuoye_youtiji);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("09151 2 0.0 1.0", row(list, 0));

		Ytjxx detail = open(Ytjxx.class, click(wrong, list, 0));
		assertEquals("错题详细", text(detail, R.id.xsjz_center));
	}

	/**
	 * Answers the single choice, multiple choice, true/false and fill-in questions, saving each,
	 * and hands in: the objective answers are scored, the fill-in one waits for the teacher, and
	 * the list shows the set handed in.
	 */
	@Test
	public void answersAndHandsInHomework() throws Exception {
		Zuozuoye list = Robolectric.buildActivity(Zuozuoye.class).setup().get();
		ServerRule.settle();
		// The screen's list uses the platform list id.
		ListView sets = (ListView) list.findViewById(android.R.id.list);
		// the newest first; rows are drawn in order, the handed-in set last
		assertEquals("1 12161 6 17.0 未交", row(sets, 0));
		assertEquals("2 15310 3 15.0 已交", row(sets, 1));

		Intent started = click(list, sets, 0);
		// The set not yet handed in is opened with zt 0; the default of -1 makes a missing extra
		// fail.
		assertEquals((short) 0, started.getShortExtra("zt", (short) -1));
		ZuozuoyeZuoda zuoda = open(ZuozuoyeZuoda.class, started);
		// The title carries the question count, the current question and its points.
		assertEquals("（共6题）第1题2.0分", text(zuoda, R.id.xsjz_center));
		assertTrue(shown((WebView) zuoda.findViewById(R.id.webview_dt)).startsWith("题目:<p>单项式"));
		Button save = (Button) zuoda.findViewById(R.id.xsjz_yd_show_bt_baocun_dt);
		assertEquals(View.VISIBLE, save.getVisibility());

		((RadioButton) zuoda.findViewById(R.id.RadioButtonC)).setChecked(true);
		// Each save stores the answer and moves on to the next question, as the unanswered-save
		// test shows.
		saveAndSettle(save);
		((CheckBox) zuoda.findViewById(R.id.checkbox3c)).setChecked(true);
		((CheckBox) zuoda.findViewById(R.id.checkbox1a)).setChecked(true);
		// Options are ticked C first, then A, and the answer is stored as AC.
		saveAndSettle(save);
		// true/false after the multiple choice one: its own radio answer is saved
		((RadioButton) zuoda.findViewById(R.id.RadioButtonWrong)).setChecked(true);
		saveAndSettle(save);
		((EditText) zuoda.findViewById(R.id.et_jieda)).setText("2x");
		saveAndSettle(save);
		// The fifth question takes a photo, so the save button now reads 拍照.
		assertEquals("拍照", save.getText().toString());

		zuoda.findViewById(R.id.xsjz_yd_show_bt_jiaojuan_dt).performClick();
		// Hand-in asks for confirmation first; confirm taps the dialog's positive button.
		confirm();
		assertTrue(zuoda.isFinishing());
		// Result code 1 is what the list receives back further down.
		assertEquals(1, shadowOf(zuoda).getResultCode());

		assertAnswer("st-201", "C", 2.0);
		assertAnswer("st-202", "AC", 3.0);
		assertAnswer("st-203", "错", 0.0);
		// The fill-in answer has no score until a teacher marks it.
		assertAnswer("st-204", "2x", null);
		// The true/false answer is stored with lx 2.
		assertEquals(2, Data.integer(answer("st-203"), "lx"));
		Map<String, Object> xszy = Data.first("zy_xszy", "ttid", "tt-1216", "ksh", "xs01");
		assertEquals(1, Data.integer(xszy, "jzyzt"));
		assertEquals(0, Data.integer(xszy, "pgzt"));

		// The list gets the result back by hand, reloads, and the first row shows the set handed
		// in.
		shadowOf(list).receiveResult(started, 1, null);
		ServerRule.settle();
		assertEquals("1 12161 6 17.0 已交", row(sets, 0));
	}

	/** A choice question saved before a choice is made keeps no answer. */
	@Test
	public void aChoiceQuestionSavedUnansweredKeepsNoAnswer() throws Exception {
		ZuozuoyeZuoda zuoda = openSet12161();
		// Saving with nothing chosen still moves on to question 2.
		saveAndSettle((Button) zuoda.findViewById(R.id.xsjz_yd_show_bt_baocun_dt));
		assertEquals("（共6题）第2题3.0分", text(zuoda, R.id.xsjz_center));
		// An empty answer string is stored, and no score.
		assertAnswer("st-201", "", null);
	}

	/** A group question: each sub-question is answered on its own screen, then saved joined. */
	@Test
	public void answersAGroupQuestionThroughItsSubQuestionScreens() throws Exception {
		ZuozuoyeZuoda zuoda = openSet12161();
		// Five taps on next go from question 1 to question 6.
		for (int i = 0; i < 5; i++) {
			zuoda.findViewById(R.id.xsjz_yd_show_bt_next_dt).performClick();
			ServerRule.settle();
		}
		assertEquals("（共6题）第6题4.0分", text(zuoda, R.id.xsjz_center));
		// This group question has only two sub-questions, so the third button is hidden.
		assertEquals(View.GONE, zuoda.findViewById(R.id.zmtB3).getVisibility());

		zuoda.findViewById(R.id.zmtB1).performClick();
		Intent single = shadowOf(zuoda).getNextStartedActivity();
		ZDZmtSingleActivity first = open(ZDZmtSingleActivity.class, single);
		((RadioButton) first.findViewById(R.id.RadioButtonB)).setChecked(true);
		// The close button finishes the sub-question screen with its answer as the result.
		first.findViewById(R.id.bt_guanbi).performClick();
		returnResult(zuoda, single, first);
		assertEquals("B", text(zuoda, R.id.zmtDa1));

		zuoda.findViewById(R.id.zmtB2).performClick();
		Intent panduan = shadowOf(zuoda).getNextStartedActivity();
		ZDZmtPanduanActivity second = open(ZDZmtPanduanActivity.class, panduan);
		((RadioButton) second.findViewById(R.id.RadioButtonWrong)).setChecked(true);
		second.findViewById(R.id.bt_guanbi).performClick();
		returnResult(zuoda, panduan, second);

		saveAndSettle((Button) zuoda.findViewById(R.id.xsjz_yd_show_bt_baocun_dt));
		// The sub-answers are joined with ~!~ in sub-question order.
		assertAnswer("st-206", "B~!~错", null);
		zuoda.findViewById(R.id.xsjz_yd_show_bt_jiaojuan_dt).performClick();
		confirm();
		// The group question is scored only at hand-in.
		assertAnswer("st-206", "B~!~错", 4.0);
	}

	/** A photo question: the photo screen takes the picture (a file the test provides) and uploads its crop. */
	@Test
	public void answersAPhotoQuestionWithACroppedPhoto() throws Exception {
		ZuozuoyeZuoda zuoda = openSet12161();
		// Four taps on next reach question 5, the photo question.
		for (int i = 0; i < 4; i++) {
			zuoda.findViewById(R.id.xsjz_yd_show_bt_next_dt).performClick();
			ServerRule.settle();
		}
		Button photo = (Button) zuoda.findViewById(R.id.xsjz_yd_show_bt_baocun_dt);
		assertEquals("拍照", photo.getText().toString());
		photo.performClick();
		Intent toJzy = shadowOf(zuoda).getNextStartedActivity();
		assertEquals("st-205", toJzy.getStringExtra("sth"));
		JzyActivity jzy = open(JzyActivity.class, toJzy);
		assertEquals("题目5", text(jzy, R.id.edTitle));

		jzy.findViewById(R.id.btPhoto_xs).performClick();
		Intent camera = shadowOf(jzy).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The test writes the photo at the path the camera intent names.
		writePhoto(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
		shadowOf(jzy).receiveResult(camera, Activity.RESULT_OK, null);
		jzy.findViewById(R.id.btSave_xs).performClick();
		ServerRule.settle();

		assertTrue(jzy.isFinishing());
		assertEquals(JzyActivity.RESULT_SAVEPHOTO, shadowOf(jzy).getResultCode());
		byte[] saved = (byte[]) answer("st-205").get("zp");
		assertTrue(saved != null && saved.length > 0);
		// The answer field holds the marker paizhao, and the picture itself is in zp.
		assertEquals("paizhao", Data.str(answer("st-205"), "da"));

		// Passing the result back makes the question screen show the uploaded photo.
		shadowOf(zuoda).receiveResult(toJzy, JzyActivity.RESULT_SAVEPHOTO, shadowOf(jzy).getResultIntent());
		ServerRule.settle();
		String url = shadowOf((WebView) zuoda.findViewById(R.id.wv_photo)).getLastLoadedUrl();
		// The photo is loaded from the server by set, question and student, with a login token.
		assertTrue(url, url.contains("/res.do.ssoeb?ebtoken=") && url.contains("rt=zy&ttid=tt-1216&sth=st-205&ksh=xs01"));
	}

	/** The photo answer screen, opened for a question already answered, shows the uploaded photo. */
	@Test
	public void thePhotoAnswerScreenShowsThePhotoAlreadyUploaded() throws Exception {
		Intent it = new Intent(RuntimeEnvironment.getApplication(), ZDZmtPaizhaoActivity.class);
		it.putExtra("ttid", "tt-1216");
		it.putExtra("sth", "st-205");
		it.putExtra("zdda", "paizhao");
		ZDZmtPaizhaoActivity photo = open(ZDZmtPaizhaoActivity.class, it);
		String url = shadowOf((WebView) photo.findViewById(R.id.wv_photo)).getLastLoadedUrl();
		assertTrue(url, url.contains("/res.do.ssoeb?ebtoken=") && url.contains("rt=zy&ttid=tt-1216&sth=st-205&ksh=xs01"));
		// The same intent is reused with an empty answer, and a single space is then loaded
		// instead of a photo URL.
		it.putExtra("zdda", "");
		photo = open(ZDZmtPaizhaoActivity.class, it);
		assertEquals(" ", shadowOf((WebView) photo.findViewById(R.id.wv_photo)).getLastLoadedUrl());
	}

	// ---- helpers ----

	private ZuozuoyeZuoda openSet12161() throws Exception {
		Intent it = new Intent(RuntimeEnvironment.getApplication(), ZuozuoyeZuoda.class);
		it.putExtra("ttid", "tt-1216");
		it.putExtra("zt", (short) 0);
		return open(ZuozuoyeZuoda.class, it);
	}

	public static <T extends Activity> T open(Class<T> screen, Intent intent) throws Exception {
		// Fails here when no screen was started, not later with a null intent.
		assertNotNull("no screen started", intent);
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		T a = Robolectric.buildActivity(screen, intent).setup().get();
		ServerRule.settle();
		return a;
	}

	/** taps a list row (after the list has drawn its rows) and returns the screen it starts */
	public static Intent click(Activity screen, ListView list, int position) {
		// Passes no row view, so the list's item listener must not need one.
		list.performItemClick(null, position, position);
		return shadowOf(screen).getNextStartedActivity();
	}

	/** the texts of a list row, as the list draws it */
	public static String row(ListView list, int position) {
		ListAdapter adapter = list.getAdapter();
		// Every child of the row must be a TextView, and their texts are joined with single
		// spaces.
		ViewGroup row = (ViewGroup) adapter.getView(position, null, list);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < row.getChildCount(); i++) {
			sb.append(i == 0 ? "" : " ").append(((TextView) row.getChildAt(i)).getText());
		}
		return sb.toString();
	}

	public static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	public static String shown(WebView web) {
		// Only content loaded through loadDataWithBaseURL is seen here, not pages loaded by URL.
		return shadowOf(web).getLastLoadDataWithBaseURL().data;
	}

	public static void confirm() throws Exception {
		// Takes the most recent dialog, which must be an AlertDialog.
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ServerRule.settle();
	}

	/** the photo the camera takes: a small JPEG written where the photo screen asked for it */
	public static void writePhoto(File file) throws Exception {
		// Creates the folder first, because the photo screen only named the file.
		file.getParentFile().mkdirs();
		// A solid 400 × 300 picture is enough for the screens to crop and upload.
		Bitmap img = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
		img.eraseColor(Color.rgb(200, 220, 240));
		try (FileOutputStream out = new FileOutputStream(file)) {
			img.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
	}

	private static void saveAndSettle(Button save) throws Exception {
		save.performClick();
		ServerRule.settle();
	}

	private static void returnResult(Activity caller, Intent request, Activity answered) {
		// The child screen must already have finished and set its result.
		assertTrue(answered.isFinishing());
		shadowOf(caller).receiveResult(request, shadowOf(answered).getResultCode(), shadowOf(answered).getResultIntent());
	}

	private static Map<String, Object> answer(String sth) {
		// The first zy_xszymx row for set tt-1216, student xs01 and the given question.
		return Data.first("zy_xszymx", "ttid", "tt-1216", "ksh", "xs01", "sth", sth);
	}

	private static void assertAnswer(String sth, String da, Double cj) {
		Map<String, Object> mx = answer(sth);
		assertEquals(da, Data.str(mx, "da"));
		// A null expected score asserts that no score is stored.
		if (cj == null) {
			assertNull(mx.get("cj"));
		} else {
			assertEquals(cj, Data.dbl(mx, "cj"), 0.001);
		}
	}
}
