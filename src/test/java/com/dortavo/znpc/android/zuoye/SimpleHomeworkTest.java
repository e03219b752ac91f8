/*
 * Logs in teacher js01, assigns homework through BzzyActivity, then reads the server's ts_zy and
 * im_push tables. In the photo test the picture button starts ZyCameraActivity, and the test
 * writes a photo to the path that camera intent carries and returns it as the activity result.
 * After OK, the local file is gone and its bytes are stored in pic, and each student and parent of
 * the class gets a push naming the new homework. The text-only test checks that no picture is
 * stored.
 */
package com.dortavo.znpc.android.zuoye;

import static com.dortavo.znpc.android.xs.zuoye.StudentHomeworkTest.text;
import static com.dortavo.znpc.android.xs.zuoye.StudentHomeworkTest.writePhoto;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.dortavo.jsxx.imc.PushMsg;
import com.dortavo.yxx.android.ServerRule;
import com.dortavo.znpc.android.R;

import eb.android.view.camera.CameraIntent;
import server.Data;

/**
 * Simple homework: a teacher (js01) assigns a text and a photo to a class (BzzyActivity, from the
 * main screen's 布置作业 menu).
 */
@RunWith(RobolectricTestRunner.class)
public class SimpleHomeworkTest {

	@Rule
	public ServerRule server = new ServerRule();

	@Test
	public void teacherAssignsTextAndPhotoToTheClass() throws Exception {
		ServerRule.login("js01");
		BzzyActivity bzzy = Robolectric.buildActivity(BzzyActivity.class).setup().get();
		// The subject comes preset for js01 without choosing one, and it is saved as kmh "02".
		assertEquals("数学", text(bzzy, R.id.btn_bzzy_km));
		((EditText) bzzy.findViewById(R.id.et_bzzy_nr)).setText("背诵乘法公式");

		bzzy.findViewById(R.id.img_bzzy_pic).performClick();
		Intent camera = shadowOf(bzzy).getNextStartedActivity();
		assertEquals(ZyCameraActivity.class.getName(), camera.getComponent().getClassName());
		File photo = new File(CameraIntent.getPath(camera));
		writePhoto(photo);
		// The result carries the photo under "path", as the camera screen would return it.
		shadowOf(bzzy).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("path", photo.getPath()));
		bzzy.findViewById(R.id.btn_top_ok).performClick();
		ServerRule.settle();

		assertEquals("布置完毕", ShadowToast.getTextOfLatestToast());
		// The photo file is removed once the homework has been sent.
		assertFalse(photo.exists());
		// Several rows could match the same content, so the newest, last one is checked.
		Map<String, Object> zy = last(Data.where("ts_zy", "cjr", "js01", "nr", "背诵乘法公式"));
		assertEquals(1001, Data.integer(zy, "xxh"));
		assertEquals(7, Data.integer(zy, "njh"));
		assertEquals(1, Data.integer(zy, "bjh"));
		assertEquals("02", Data.str(zy, "kmh"));
		assertTrue(((byte[]) zy.get("pic")).length > 0);
		// pushed to the class's students and their parents
		for (String userid : new String[] { "xs01", "xs02", "xs03", "jz01", "jz02" }) {
			PushMsg pm = new PushMsg();
			// Each recipient's latest push content is parsed back into a PushMsg: type 4, the
			// subject title, and zyid matching the stored homework id.
			pm.setBody(Data.str(last(Data.where("im_push", "userid", userid)), "content"));
			assertEquals(4, pm.getTy());
			assertEquals("数学作业", pm.getTitle());
			assertEquals(Data.str(zy, "id"), pm.getParam("zyid"));
		}
		// xs04 gets no push at all.
		assertTrue(Data.where("im_push", "userid", "xs04").isEmpty());
	}

	@Test
	public void teacherAssignsTextOnly() throws Exception {
		ServerRule.login("js01");
		BzzyActivity bzzy = Robolectric.buildActivity(BzzyActivity.class).setup().get();
		((EditText) bzzy.findViewById(R.id.et_bzzy_nr)).setText("预习第三章");
		bzzy.findViewById(R.id.btn_top_ok).performClick();
		ServerRule.settle();

		assertEquals("布置完毕", ShadowToast.getTextOfLatestToast());
		assertNull(last(Data.where("ts_zy", "nr", "预习第三章")).get("pic"));
	}

	/**
	 * Takes the last of the rows in the order returned, failing on an empty result.
	 */
	private static Map<String, Object> last(List<Map<String, Object>> rows) {
		assertFalse(rows.isEmpty());
		return rows.get(rows.size() - 1);
	}
}
