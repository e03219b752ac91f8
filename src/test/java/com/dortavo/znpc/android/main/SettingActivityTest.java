/*
 * Opens the settings screens along the app's own paths, then checks what their rows start, cache
 * clearing, the camera path for a new head photo and the back-key dialog. open builds the student
 * or parent screen from the intent sent by the main screen's menu. openTeachersSettingsTab builds
 * the teacher screen from the intent the tab host holds for its 设置 tab. Both log in through
 * MainScreenTest.open and read started activities in order with MainScreenTest.next.
 */
package com.dortavo.znpc.android.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;

import com.dortavo.yxx.android.ServerRule;
import com.dortavo.yxx.android.main.GdMain;
import com.dortavo.yxx.android.main.StartPathTest;
import com.dortavo.znpc.android.R;
import com.dortavo.znpc.android.hudong.huihua.ChangeHeadPhotoActivity;
import com.dortavo.znpc.android.hudong.taolunzu.ListViewSelected;
import com.dortavo.znpc.android.zf.main.BookingOrderActivity;
import com.dortavo.znpc.android.zf.main.MyOrderActivity;

/**
 * The settings screens: SettingActivity, which the title menu opens for
 * students and parents, and SettingActivity_JS, the settings tab of teachers and the education
 * bureau, against the school server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

	@Rule
	public ServerRule server = new ServerRule();

	@Test
	public void aStudentsSettingsClearTheCacheAndOpenAboutBookingAndOrders() throws Exception {
		// xs01 is a student, so the booking and orders rows show, unlike on the teacher's tab.
		SettingActivity s = open("xs01");
		assertEquals(View.VISIBLE, s.findViewById(R.id.layout_setting_fxsz).getVisibility());
		assertEquals(View.VISIBLE, s.findViewById(R.id.layout_setting_wddd).getVisibility());
		s.findViewById(R.id.layout_setting_gyyxx).performClick();
		MainScreenTest.next(GuanyuActivity.class);
		s.findViewById(R.id.layout_setting_fxsz).performClick();
		MainScreenTest.next(BookingOrderActivity.class);
		s.findViewById(R.id.layout_setting_wddd).performClick();
		// The orders screen must receive a ListViewSelected under the result extra.
		assertTrue(MainScreenTest.next(MyOrderActivity.class).getSerializableExtra("result") instanceof ListViewSelected);

		// A file is put in the user's folder so clearing has something to remove. Afterwards the
		// whole userDir must be gone, not only the file.
		File kept = new File(LoginUser.userDir, "xml/kcb.xml");
		kept.getParentFile().mkdirs();
		Files.write(kept.toPath(), new byte[] { 1 });
		s.findViewById(R.id.layout_setting_qlhh).performClick();
		// Nothing is cleared until the confirmation dialog's positive button is pressed.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ServerRule.settle();
		assertEquals("清理完成", ShadowToast.getTextOfLatestToast());
		assertFalse(new File(LoginUser.userDir).exists());
	}

	@Test
	public void aNewHeadPhotoFromTheCameraGoesToTheHeadPhotoScreen() throws Exception {
		SettingActivity s = open("jz01");
		s.findViewById(R.id.iv_setting_touxiang).performClick();
		// Tapping the head photo offers a list, and its first item starts the camera for a result.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // 拍照
		IntentForResult camera = shadowOf(s).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		// The picture's path is read from the EXTRA_OUTPUT uri the screen put in its camera
		// intent, and a few bytes are written there as a camera app would.
		File photo = new File(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		Files.write(photo.toPath(), new byte[] { 1, 2, 3 }); // the camera app's picture
		// RESULT_OK with no data is enough, because the picture already sits at the chosen path.
		shadowOf(s).receiveResult(camera.intent, Activity.RESULT_OK, null);
		// That same path is passed on under the path extra, and the settings screen finishes.
		assertEquals(photo.getPath(), MainScreenTest.next(ChangeHeadPhotoActivity.class).getStringExtra("path"));
		assertTrue(s.isFinishing());
	}

	@Test
	public void aTeachersSettingsTabHasNoBookingOrOrders() throws Exception {
		SettingActivity_JS s = openTeachersSettingsTab();
		assertEquals(View.GONE, s.findViewById(R.id.layout_setting_fxsz).getVisibility());
		assertEquals(View.GONE, s.findViewById(R.id.layout_setting_wddd).getVisibility());
	}

	@Test
	public void backOnATeachersSettingsTabAsksBeforeClosingTheApp() throws Exception {
		SettingActivity_JS s = openTeachersSettingsTab();
		// A whole back press, down then up, is dispatched as the system sends it.
		s.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		s.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertEquals("您确定要退出程序？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertFalse(s.isFinishing()); // nothing closes before the user answers
	}

	/** the settings that the title menu of the user's main screen opens */
	static SettingActivity open(String userid) throws Exception {
		GdMain main = MainScreenTest.open(userid);
		// Main.SZ is the settings item of the title menu, and the intent it sends must carry style
		// yxx.
		StartPathTest.menu(main, Main.SZ);
		Intent it = MainScreenTest.next(SettingActivity.class);
		assertEquals("yxx", it.getStringExtra("style"));
		SettingActivity s = Robolectric.buildActivity(SettingActivity.class, it).setup().get();
		ServerRule.settle();
		return s;
	}

	/** js01's 设置 tab, opened as the main screen's tab host opens it, with its loads done */
	private static SettingActivity_JS openTeachersSettingsTab() throws Exception {
		GdMain main = MainScreenTest.open("js01");
		// Takes the intent the tab host holds for 设置, so the screen starts with the same extras as
		// in the app.
		Intent it = StartPathTest.contentIntent(main.getTabHost(), "设置");
		SettingActivity_JS s = Robolectric.buildActivity(SettingActivity_JS.class, it).setup().get();
		ServerRule.settle();
		return s;
	}
}
