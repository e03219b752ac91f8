/*
 * Logs in as the parent jz01 and works through the child's homework sets and the marking screen.
 * The marking screen starts a photo editor, which starts the in-app camera. Each screen's result
 * is fed back to its opener with receiveResult. After hand-in, the tests check the answer rows in
 * zy_xszymx and the set's jzyzt state in zy_xszy.
 */
package com.dortavo.znpc.android.xsjz.jzy;

import static com.dortavo.znpc.android.xs.zuoye.StudentHomeworkTest.confirm;
import static com.dortavo.znpc.android.xs.zuoye.StudentHomeworkTest.open;
import static com.dortavo.znpc.android.xs.zuoye.StudentHomeworkTest.row;
import static com.dortavo.znpc.android.xs.zuoye.StudentHomeworkTest.writePhoto;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RadioButton;

import com.dortavo.yxx.android.ServerRule;
import com.dortavo.znpc.android.R;

import eb.android.view.camera.CameraIntent;
import server.Data;

/**
 * The parent's homework screens (parent jz01, child xs01): the child's homework sets, then marking
 * the child's photo answer taken with the in-app camera and handing the homework in.
 */
@RunWith(RobolectricTestRunner.class)
public class ParentHomeworkTest {

	@Rule
	public ServerRule server = new ServerRule();

	@Test
	public void marksTheChildsPhotoAnswerAndHandsIn() throws Exception {
		ServerRule.login("jz01");
		// The subject code is stored before the list screen is built, so the list opens with that
		// subject's sets.
		RuntimeEnvironment.getApplication().getSharedPreferences("znpc_sp", Context.MODE_PRIVATE).edit().putString("defaultKmh", "02")
				.commit();
		JzZyttActivity list = Robolectric.buildActivity(JzZyttActivity.class).setup().get();
		ServerRule.settle();
		ListView sets = (ListView) list.findViewById(R.id.lv_jz_zy_zytt);
		// Only the third set is listed as entered at first.
		assertEquals("1 12161 6 17.0 未录入", row(sets, 0));
		assertEquals("2 15310 3 15.0 未录入", row(sets, 1));
		assertEquals("3 09151 3 6.0 已录入", row(sets, 2));
		sets.performItemClick(null, 0, 0);
		ServerRule.settle();
		JzZyPaizhaoActivity marking = open(JzZyPaizhaoActivity.class, shadowOf(list).getNextStartedActivity());
		Button save = (Button) marking.findViewById(R.id.xsjz_yd_show_bt_baocun_dt);
		// The marking moves past the first question before any answer is entered.
		next(marking);
		// the child's answers written on paper: a multiple choice one, then a true/false one
		((CheckBox) marking.findViewById(R.id.checkbox1a)).setChecked(true);
		// Save is pressed after each answer, so each answer is stored before the next one is set.
		save.performClick();
		ServerRule.settle();
		((RadioButton) marking.findViewById(R.id.RadioButtonRight)).setChecked(true);
		save.performClick();
		ServerRule.settle();
		next(marking);
		// On the photo question, the score bar shows and the save button turns into 拍照.
		assertEquals(View.VISIBLE, marking.findViewById(R.id.layout_dafen).getVisibility());
		assertEquals("拍照", save.getText().toString());

		// The same button now starts the photo editor.
		save.performClick();
		Intent toPhoto = shadowOf(marking).getNextStartedActivity();
		CopyOfJzscZyActivity editor = open(CopyOfJzscZyActivity.class, toPhoto);
		editor.findViewById(R.id.btPhoto_xs).performClick();
		Intent camera = shadowOf(editor).getNextStartedActivity();
		assertEquals("eb.android.view.camera.CameraActivity", camera.getComponent().getClassName());
		// The camera intent carries the target file path. The test writes a picture there and
		// returns RESULT_OK with the same path, as a finished capture would.
		String path = CameraIntent.getPath(camera);
		writePhoto(new File(path));
		shadowOf(editor).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra(CameraIntent.PATH, path));
		editor.findViewById(R.id.btSave_xs).performClick();
		ServerRule.settle();
		assertEquals(CopyOfJzscZyActivity.RESULT_SAVEPHOTO, shadowOf(editor).getResultCode());
		// The editor's result code and intent go back to the marking screen, matched to the intent
		// that started the editor.
		shadowOf(marking).receiveResult(toPhoto, CopyOfJzscZyActivity.RESULT_SAVEPHOTO,
				shadowOf(editor).getResultIntent());
		ServerRule.settle();

		// 1 point of 5 for the photo answer (the preset is 2)
		marking.findViewById(R.id.btn_jz_zy_pz_1).performClick();
		marking.findViewById(R.id.xsjz_yd_show_bt_jiaojuan_dt).performClick();
		// confirm answers the hand-in dialog, and only then does the marking screen finish.
		confirm();
		assertTrue(marking.isFinishing());

		// The checkbox was stored as answer A and the radio button as 对, and the true/false answer
		// scored 1.0.
		assertEquals("A", Data.str(answer("st-202"), "da"));
		assertEquals("对", Data.str(answer("st-203"), "da"));
		assertEquals(1.0, Data.dbl(answer("st-203"), "cj"), 0.001);
		Map<String, Object> mx = answer("st-205");
		// The photo answer holds the tapped score of 1 and non-empty picture bytes.
		assertEquals(1.0, Data.dbl(mx, "cj"), 0.001);
		byte[] zp = (byte[]) mx.get("zp");
		assertTrue(zp != null && zp.length > 0);
		// A jzyzt value of 1 is what the last test sees listed as 已录入.
		assertEquals(1, Data.integer(Data.first("zy_xszy", "ttid", "tt-1216", "ksh", "xs01"), "jzyzt"));
	}

	@Test
	public void theScoreBarLeavesWithThePhotoQuestion() throws Exception {
		ServerRule.login("jz01");
		JzZyPaizhaoActivity marking = open(JzZyPaizhaoActivity.class, new Intent(RuntimeEnvironment.getApplication(),
				JzZyPaizhaoActivity.class).putExtra("ttid", "tt-1216").putExtra("zt", (short) 0));
		// Four taps on next reach the photo question, where the score bar shows.
		for (int i = 0; i < 4; i++) {
			next(marking);
		}
		assertEquals(View.VISIBLE, marking.findViewById(R.id.layout_dafen).getVisibility());
		// the next question is answered in the app, and scored by the answer
		next(marking);
		assertEquals(View.GONE, marking.findViewById(R.id.layout_dafen).getVisibility());
	}

	@Test
	public void aHandedInMarkingIsListedAsEntered() throws Exception {
		ServerRule.login("jz01");
		RuntimeEnvironment.getApplication().getSharedPreferences("znpc_sp", Context.MODE_PRIVATE).edit().putString("defaultKmh", "02")
				.commit();
		JzZyttActivity list = Robolectric.buildActivity(JzZyttActivity.class).setup().get();
		ServerRule.settle();
		((ListView) list.findViewById(R.id.lv_jz_zy_zytt)).performItemClick(null, 0, 0);
		ServerRule.settle();
		JzZyPaizhaoActivity marking = open(JzZyPaizhaoActivity.class, shadowOf(list).getNextStartedActivity());
		// The set is handed in without marking any answer.
		marking.findViewById(R.id.xsjz_yd_show_bt_jiaojuan_dt).performClick();
		confirm();
		// A fresh list screen is built so the list is loaded again after the hand-in.
		list = Robolectric.buildActivity(JzZyttActivity.class).setup().get();
		ServerRule.settle();
		// After the hand-in, the first set changes from 未录入 to 已录入.
		assertEquals("1 12161 6 17.0 已录入", row((ListView) list.findViewById(R.id.lv_jz_zy_zytt), 0));
	}

	private static void next(Activity marking) throws Exception {
		// Every next is followed by a settle, so the next question is in place before the test
		// reads the screen.
		marking.findViewById(R.id.xsjz_yd_show_bt_next_dt).performClick();
		ServerRule.settle();
	}

	private static Map<String, Object> answer(String sth) {
		// Returns the child's answer row for one question of the set tt-1216.
		return Data.first("zy_xszymx", "ttid", "tt-1216", "ksh", "xs01", "sth", sth);
	}
}
