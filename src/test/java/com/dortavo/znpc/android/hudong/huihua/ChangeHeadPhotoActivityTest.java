/*
 * Checks that confirming a picture in ChangeHeadPhotoActivity uploads it as the user's head photo
 * and then returns to the settings screen carrying it. The test writes a small file under external
 * storage and passes its path as the "path" extra. It clicks OK, settles, and reads the user's
 * im_icon row. That row's bytes and id are compared with the extras of the intent that starts
 * SettingActivity.
 */
package com.dortavo.znpc.android.hudong.huihua;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;

import com.dortavo.yxx.android.ServerRule;
import com.dortavo.znpc.android.R;
import com.dortavo.znpc.android.main.SettingActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.Data;

/**
 * Changing the head photo: ChangeHeadPhotoActivity with a picture chosen in the settings,
 * against the stand-in's IMCIconService.
 */
@RunWith(RobolectricTestRunner.class)
public class ChangeHeadPhotoActivityTest {

	@Rule
	public ServerRule server = new ServerRule();

	@Test
	public void theCutPhotoBecomesTheUsersHeadPhoto() throws Exception {
		ServerRule.login("xs01");
		// the picture taken or chosen
		File photo = new File(Environment.getExternalStorageDirectory(), "DCIM/me.jpg");
		// Files.write fails when the parent folder is missing, so the DCIM folder is made first on
		// Robolectric's external storage.
		photo.getParentFile().mkdirs();
		Files.write(photo.toPath(), "jpeg".getBytes());
		Intent it = new Intent(RuntimeEnvironment.getApplication(), ChangeHeadPhotoActivity.class).putExtra("path",
				photo.getPath());
		ChangeHeadPhotoActivity a = Robolectric.buildActivity(ChangeHeadPhotoActivity.class, it).setup().get();
		a.findViewById(R.id.btn_change_ok).performClick();
		ServerRule.settle();

		Map<String, Object> icon = Data.first("im_icon", "userid", "xs01");
		// The stored name is the file's own name, without its directory.
		assertEquals("me.jpg", Data.str(icon, "mc"));
		byte[] img = (byte[]) icon.get("img");
		// The stored bytes are only required to be non-empty here; the same array must then equal
		// the "bitmap" extra passed back to the settings.
		assertTrue(img.length > 0);
		// a student goes back to the settings, which show the new photo
		Intent back = shadowOf(a).getNextStartedActivity();
		assertEquals(SettingActivity.class.getName(), back.getComponent().getClassName());
		assertArrayEquals(img, back.getByteArrayExtra("bitmap"));
		assertTrue(back.getBooleanExtra("isShow", false));
		assertEquals(Data.str(icon, "iconid"), back.getStringExtra("iconId"));
		// After starting the settings screen the activity finishes itself.
		assertTrue(a.isFinishing());
	}
}
