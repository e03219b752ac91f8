/*
 * Fills UserMsg's password form three times and checks each outcome. A mismatched confirmation is
 * refused at once. A wrong old password is refused after the server answers. The right one shows a
 * dialog whose positive button finishes the screen and leaves the new password stored for js01.
 */
package com.dortavo.znpc.android.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import com.dortavo.yxx.android.ServerRule;
import com.dortavo.znpc.android.R;

import server.Data;

/**
 * Changing one's password: UserMsg against the school server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class UserMsgTest {

	@Rule
	public ServerRule server = new ServerRule();

	@Test
	public void passwordChangesOnlyWithTheRightOldOne() throws Exception {
		ServerRule.login("js01");
		UserMsg a = Robolectric.buildActivity(UserMsg.class).setup().get();
		((EditText) a.findViewById(R.id.ed_old_pwd)).setText("111111");
		((EditText) a.findViewById(R.id.ed_new_pwd)).setText("654321");
		((EditText) a.findViewById(R.id.ed_again_new_pwd)).setText("654320");
		a.findViewById(R.id.bt_change_pwd_ok).performClick();
		// The toast is read without settling, so the mismatch must be reported before any server
		// round trip.
		assertEquals("新密码与确认密码不一致！", ShadowToast.getTextOfLatestToast());

		((EditText) a.findViewById(R.id.ed_again_new_pwd)).setText("654321");
		a.findViewById(R.id.bt_change_pwd_ok).performClick();
		ServerRule.settle();
		assertEquals("原密码不正确，修改失败！", ShadowToast.getTextOfLatestToast());

		((EditText) a.findViewById(R.id.ed_old_pwd)).setText("123456");
		a.findViewById(R.id.bt_change_pwd_ok).performClick();
		ServerRule.settle();
		AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("修改密码成功，退出修改密码页面！", shadowOf(done).getMessage().toString());
		done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ServerRule.settle();
		assertTrue(a.isFinishing());
		// The users row is read directly, so the check is on what the server stored, not on what
		// the screen shows.
		assertEquals("654321", Data.str(Data.first("users", "userid", "js01"), "pwd"));
	}
}
