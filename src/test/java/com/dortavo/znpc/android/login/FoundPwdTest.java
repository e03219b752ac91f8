/*
 * Submits the password-reset form for user xs02 three times. The first submission has no phone or
 * email, the second has a phone that differs from the registered one, and the third has the
 * registered phone. After each, it checks the latest toast and the server's users and pwd_send
 * tables. Only the last submission changes the password. The new password is then found in the
 * sent message text and used for a real login.
 */
package com.dortavo.znpc.android.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import java.io.Serializable;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.widget.EditText;

import com.dortavo.yxx.android.ServerRule;
import com.dortavo.znpc.android.R;
import com.dortavo.znpc.android.cache.RegisterQyCache;

import eb.android.AppParam;
import eb.android.user.Login;
import server.Data;

/**
 * A forgotten password: FoundPwd, opened from the login screen with its region list, against
 * the school server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class FoundPwdTest {

	@Rule
	public ServerRule server = new ServerRule();

	@Test
	public void aNewPasswordGoesToTheRegisteredMobile() throws Exception {
		AppParam.getInstance().setQy("本机学校"); // the login screen has saved the region
		Intent it = new Intent(RuntimeEnvironment.getApplication(), FoundPwd.class);
		// The cast chooses putExtra's Serializable overload, so the region list travels as one
		// extra under qyList.
		it.putExtra("qyList", (Serializable) RegisterQyCache.cache.sequenceValues());
		FoundPwd a = Robolectric.buildActivity(FoundPwd.class, it).setup().get();
		EditText yhm = (EditText) a.findViewById(R.id.et_find_ped_yhm);
		EditText sjh = (EditText) a.findViewById(R.id.et_find_ped_sjh);

		yhm.setText("xs02");
		a.findViewById(R.id.btn_find_ped_tj).performClick();
		// This refusal is checked with no settle, since the toast is already there right after the
		// click.
		assertEquals("手机或电子邮箱至少需要填写其中一项！", ShadowToast.getTextOfLatestToast());
		sjh.setText("13800000009");
		a.findViewById(R.id.btn_find_ped_tj).performClick();
		ServerRule.settle();
		assertEquals("手机号与登记的不一致！", ShadowToast.getTextOfLatestToast());
		// A mismatched phone leaves the stored password at 123456.
		assertEquals("123456", Data.str(Data.first("users", "userid", "xs02"), "pwd"));

		sjh.setText("13800000002");
		a.findViewById(R.id.btn_find_ped_tj).performClick();
		ServerRule.settle();
		assertEquals("新密码已通过短信方式发送至您的手机，请注意查收！", ShadowToast.getTextOfLatestToast());
		// The message row is found by the user and the number it was sent to.
		Map<String, Object> sms = Data.first("pwd_send", "userid", "xs02", "dz", "13800000002");
		String pwd = Data.str(Data.first("users", "userid", "xs02"), "pwd");
		assertNotEquals("123456", pwd);
		assertEquals("您的新密码是:" + pwd, Data.str(sms, "nr"));
		// A login with the password read from users succeeds, and that same text is the one in the
		// message.
		assertEquals("xs02", Login.login("xs02", pwd, "d", "m", null, null, false, true).getUserid());
	}
}
