/*
 * Each test logs in as xs01 and drives ShiJuanActivity under Robolectric against the ServerRule
 * stub server. The paper is opened from the intent that MyLoginUser.getIntent builds for push p8.
 * The first test answers both questions, saves each one, confirms the hand-in dialog, then checks
 * the lxj_cj row and the device record. The second test repeats the same hand-in, then reopens the
 * paper with zqda true, the extras the answer button passes, and checks that the save button is
 * hidden. ServerRule.settle follows each step that starts server work, so the assertions see
 * finished results.
 */
package com.dortavo.znpc.android.hudong.tongzhi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dortavo.yxx.android.ServerRule;
import com.dortavo.yxx.im.entity.YXXPushMessage;
import com.dortavo.znpc.android.R;
import com.dortavo.znpc.android.db.DBHelperTiSheng;
import com.dortavo.znpc.android.login.MyLoginUser;

import server.Data;
import server.notices.Pushes;

/**
 * A pushed test paper, opened with the push router's intent (sjid, sjbt, zy_lxjcjh, zqda):
 * answer each question, save, hand in.
 */
@RunWith(RobolectricTestRunner.class)
public class ShiJuanActivityTest {

	/**
	 * A fresh stub server for each test, so the saved answers and the result row of one test never
	 * reach the other.
	 */
	@Rule
	public ServerRule server = new ServerRule();

	/**
	 * Clicks the view with this id, then settles so the save or hand-in request has finished
	 * before the caller asserts.
	 */
	private static void click(ShiJuanActivity a, int id) throws Exception {
		a.findViewById(id).performClick();
		ServerRule.settle();
	}

	/** xs01 opens the paper of the seed push p8 */
	private static ShiJuanActivity openSeedPaper() throws Exception {
		// The login sets xs01 as the student whose lxj_cj row and device record the tests look up
		// later.
		ServerRule.login("xs01");
		// the push router's intent for the seed push of the paper (it also notes the paper on the device)
		YXXPushMessage pm = new YXXPushMessage();
		pm.setId("p8");
		// The body is the content column of push p8's row in the pushes table, so the router gets
		// the same extras a real push would give it.
		pm.setBody(Data.str(Data.first(Pushes.TABLE, "id", "p8"), "content"));
		Intent it = MyLoginUser.getIntent(RuntimeEnvironment.getApplication(), pm);
		// setup() runs create, start and resume, and the settle that follows lets the first
		// question load before it is read.
		ShiJuanActivity a = Robolectric.buildActivity(ShiJuanActivity.class, it).setup().get();
		ServerRule.settle();
		return a;
	}

	@Test
	public void studentAnswersAndHandsInThePaper() throws Exception {
		ShiJuanActivity a = openSeedPaper();
		// "1/2" is the counter for question 1 of 2. tv_fs shows that question's score, which is 5
		// of the paper's 10.
		assertEquals("1/2", ((Button) a.findViewById(R.id.btn_sj_tms)).getText().toString());
		assertEquals("5分", ((TextView) a.findViewById(R.id.tv_fs)).getText().toString());
		// The question reaches the WebView through loadDataWithBaseURL, so its HTML is read from
		// the shadow's last call.
		assertTrue(shadowOf((WebView) a.findViewById(R.id.webview_dt)).getLastLoadDataWithBaseURL().data
				.contains("化简 3a-2a"));

		((RadioButton) a.findViewById(R.id.RadioButtonA)).setChecked(true);
		// Saving confirms the choice in a toast and moves the counter on to question 2.
		click(a, R.id.button_sj_save);
		assertEquals("保存答案：A，成功！", ShadowToast.getTextOfLatestToast());
		assertEquals("2/2", ((Button) a.findViewById(R.id.btn_sj_tms)).getText().toString());
		((RadioButton) a.findViewById(R.id.RadioButtonWrong)).setChecked(true);
		// The true-false question is answered "wrong", which gives 0 of its 5 points. This is why
		// the result below is 5 of 10.
		click(a, R.id.button_sj_save);

		click(a, R.id.btn_sj_jiaojuan);
		// Handing in only opens a confirmation dialog. Nothing is graded until its positive button
		// is clicked.
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ServerRule.settle();
		// 3a-2a = a is right, "x=1 is a root of 3x-1=2" is true: 5 of 10
		Map<String, Object> cj = Data.first("lxj_cj", "lxjh", "SJ001", "xsh", "xs01");
		// zt 1 marks the paper as handed in. df is compared with a delta of 0, so the score must
		// be exactly 5.0.
		assertEquals(1, Data.integer(cj, "zt"));
		assertEquals(5.0, Data.dbl(cj, "df"), 0);
		// The toast begins with the score and then the total, so 5 out of 10 reads "5,10,".
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("5,10,"));
		// handed in: the next opening shows the paper from the device
		assertTrue(new DBHelperTiSheng(a).isLxjcid("xs01", "SJ001"));
	}

	@Test
	public void theCorrectAnswersOfAHandedInPaperOfferNoSave() throws Exception {
		// The same answers and hand-in as the first test, so the paper is already handed in when
		// its answers are opened.
		ShiJuanActivity a = openSeedPaper();
		((RadioButton) a.findViewById(R.id.RadioButtonA)).setChecked(true);
		click(a, R.id.button_sj_save);
		((RadioButton) a.findViewById(R.id.RadioButtonWrong)).setChecked(true);
		click(a, R.id.button_sj_save);
		click(a, R.id.btn_sj_jiaojuan);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ServerRule.settle();

		// the 对答案 button's intent (TsSjAdatper)
		Intent it = new Intent(RuntimeEnvironment.getApplication(), ShiJuanActivity.class);
		// sjid is fixed to SJ001, sjbt is copied from the first activity's intent, and zy_lxjcjh
		// is left empty.
		it.putExtra("sjid", "SJ001");
		it.putExtra("sjbt", a.getIntent().getStringExtra("sjbt"));
		it.putExtra("zy_lxjcjh", "");
		it.putExtra("zqda", true);
		ShiJuanActivity answers = Robolectric.buildActivity(ShiJuanActivity.class, it).setup().get();
		ServerRule.settle();
		// On the answers view the save button is GONE, not just INVISIBLE.
		assertEquals(View.GONE, answers.findViewById(R.id.button_sj_save).getVisibility());
	}
}
