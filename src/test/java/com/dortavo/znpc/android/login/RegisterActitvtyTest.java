/*
 * Covers the two registration screens. The region tests read the region field and its popup list
 * after setup and a settle. Picking a region writes the region name, its app URL and its IM app id
 * to AppParam. The registration test fills step 1 and follows the started Intent into step 2.
 * There it tries a taken account and then a free one. Finally it logs in as the new account to
 * check it is a parent with the named child.
 */
package com.dortavo.znpc.android.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dortavo.yxx.android.ServerRule;
import com.dortavo.znpc.android.R;
import com.dortavo.znpc.android.main.LoginUser;

import eb.android.AppParam;
import server.SchoolServer;

/**
 * The region list and choice and self-registration: RegisterActitvty (step 1) and
 * RegisterQrActivity (step 2) against the school server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class RegisterActitvtyTest {

	@Rule
	public ServerRule server = new ServerRule();

	@Test
	public void regionsComeFromTheDirectoryAndThePickedOneIsSaved() throws Exception {
		// settle runs before the region field is read, so work started during setup has finished.
		RegisterActitvty a = Robolectric.buildActivity(RegisterActitvty.class).setup().get();
		ServerRule.settle();
		TextView dq = (TextView) a.findViewById(R.id.sp_reg_dq);
		// Before any pick, the field shows 本机学校.
		assertEquals("本机学校", dq.getText().toString());

		dq.performClick();
		ListView list = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.js_pop_list);
		// Two regions are offered, and item 1 is 示范区.
		assertEquals(2, list.getAdapter().getCount());
		shadowOf(list).performItemClick(1);
		assertEquals("示范区", dq.getText().toString());
		assertEquals("示范区", AppParam.getInstance().getQy());
		// For 示范区 the app URL becomes the server's URL plus /yxx, and the IM app id becomes sfq.
		assertEquals(SchoolServer.getUrl() + "/yxx", AppParam.getInstance().getSpecAppUrl());
		assertEquals("sfq", AppParam.getInstance().getSpecImAppID());
	}

	@Test
	public void withoutTheDirectoryTheBuiltInRegionsAreOffered() throws Exception {
		// With QyCodeURL pointing at port 1 on the local host, the list cannot be fetched there.
		// The field then shows 厦门 from the screen's built-in regions.
		AppParam.getInstance().setString("QyCodeURL", "http://127.0.0.1:1/yxx");
		RegisterActitvty a = Robolectric.buildActivity(RegisterActitvty.class).setup().get();
		ServerRule.settle();
		assertEquals("厦门", ((TextView) a.findViewById(R.id.sp_reg_dq)).getText().toString());
	}

	@Test
	public void aParentRegistersForTheirChildAndLogsIn() throws Exception {
		RegisterActitvty a = Robolectric.buildActivity(RegisterActitvty.class).setup().get();
		ServerRule.settle();
		a.findViewById(R.id.btn_reg_xyb).performClick();
		// Step 1 refuses to go on until both the student name and the school name are filled.
		assertEquals("请填写考生姓名和学校名称！", ShadowToast.getTextOfLatestToast());
		((EditText) a.findViewById(R.id.et_reg_ksxm)).setText("王小刚");
		((EditText) a.findViewById(R.id.et_reg_xxmc)).setText("第一中学");
		a.findViewById(R.id.btn_reg_xyb).performClick();
		// next is the Intent step 1 started; step 2 is built from it and shows the student name
		// typed on step 1.
		Intent next = shadowOf(a).getNextStartedActivity();

		RegisterQrActivity qr = Robolectric.buildActivity(RegisterQrActivity.class, next).setup().get();
		assertEquals("王小刚", ((TextView) qr.findViewById(R.id.et_reg_qr_ksxm)).getText().toString());
		TextView dq = (TextView) qr.findViewById(R.id.sp_reg_qr_dq);
		assertEquals("本机学校", dq.getText().toString());
		dq.performClick();
		// The region can be picked again on step 2, and it updates AppParam the same way step 1
		// does.
		shadowOf((ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.js_pop_list)).performItemClick(1);
		assertEquals("示范区", AppParam.getInstance().getQy());
		assertEquals("sfq", AppParam.getInstance().getSpecImAppID());
		EditText account = (EditText) qr.findViewById(R.id.et_reg_qr_dlzh);
		account.setText("xs01");
		// The focus listener is called directly with false, standing for the field losing focus;
		// settle waits for the account check this starts.
		account.getOnFocusChangeListener().onFocusChange(account, false);
		ServerRule.settle();
		assertEquals("该账号已经注册！", ShadowToast.getTextOfLatestToast());
		// A taken account also makes the marker image beside the account field visible.
		assertEquals(View.VISIBLE, qr.findViewById(R.id.img_reg_qr_dlzh_sfcz).getVisibility());
		((EditText) qr.findViewById(R.id.et_reg_qr_sjhm)).setText("13911112222");
		((EditText) qr.findViewById(R.id.et_reg_qr_dzyx)).setText("wang@school.test");
		((EditText) qr.findViewById(R.id.et_reg_qr_mm)).setText("abc123");
		((EditText) qr.findViewById(R.id.et_reg_qr_qrmm)).setText("abc123");
		qr.findViewById(R.id.btn_reg_qr_zc).performClick();
		// With the taken account still in the field, registering is refused, even with phone,
		// email and two matching passwords filled.
		assertEquals("注册信息有误请重新输入！", ShadowToast.getTextOfLatestToast());

		// A free account is checked the same way first. The later settle then waits for the
		// registration request itself.
		account.setText("wangjz");
		account.getOnFocusChangeListener().onFocusChange(account, false);
		ServerRule.settle();
		qr.findViewById(R.id.btn_reg_qr_zc).performClick();
		ServerRule.settle();
		assertEquals("完成注册！", ShadowToast.getTextOfLatestToast());

		// Logging in as the new account shows it was stored as a parent whose first student is
		// 王小刚.
		ServerRule.login("wangjz");
		assertTrue(LoginUser.isParent());
		assertEquals("王小刚", LoginUser.getParent().getStudents().get(0).getName());
	}
}
