/*
 * Drives AddNewFriendsActivity as the teacher js01 through its search form and its result list. It
 * checks the toasts, the rows shown, the details screen a row opens and the friend request sent
 * from a row. Each search fills the key, picks a type radio button, clicks search and then calls
 * ServerRule.settle, so the assertions run after the reply. The request test then reads the server
 * through Data. It finds a row in im_friend_sq holding the typed message, and a push queued for
 * the target user whose parameters point back at that row and at the requester.
 */
package com.dortavo.znpc.android.hudong.huihua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dortavo.jsxx.imc.PushMsg;
import com.dortavo.yxx.android.ServerRule;
import com.dortavo.znpc.android.hudong.ChatLogin;
import com.dortavo.znpc.android.R;
import com.dortavo.znpc.android.hudong.taolunzu.FindFriendDataActivity;

import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import server.Data;
import server.im.ImServer;

/**
 * Finding and adding a friend: AddNewFriendsActivity (main menu 加好友) against the stand-in's
 * FriendsService and IMCService.
 */
@RunWith(RobolectricTestRunner.class)
public class AddNewFriendsActivityTest {

	@Rule
	public ServerRule server = new ServerRule();


	/**
	 * The type radio button is clicked before search so the query uses that type, and settle comes
	 * last so the caller's checks see the result of this search, not the previous one.
	 */
	private static void search(AddNewFriendsActivity a, String key, int type) throws Exception {
		((EditText) a.findViewById(R.id.et_add_new_friend_name)).setText(key);
		a.findViewById(type).performClick();
		a.findViewById(R.id.btn_add_new_friend_search).performClick();
		ServerRule.settle();
	}

	/**
	 * Three searches in turn: an exact id that is already a friend, a teacher-only search that
	 * finds nobody, and an all-types search whose first row is then opened and asked to be a
	 * friend.
	 */
	@Test
	public void aTeacherFindsAStudentSeesDetailsAndAsksToBeFriends() throws Exception {
		ChatLogin.login("js01");
		AddNewFriendsActivity a = Robolectric.buildActivity(AddNewFriendsActivity.class).setup().get();
		ListView list = (ListView) a.findViewById(R.id.lv_find_friends);

		// xs01 is already js01's friend
		search(a, "xs01", R.id.rb_add_new_friend_xs);
		assertEquals("此人已经是您的好友", ShadowToast.getTextOfLatestToast());
		search(a, "李", R.id.rb_add_new_friend_js);
		assertEquals("没有找到符合条件的人选", ShadowToast.getTextOfLatestToast());

		// The same key as the teacher-only search, now over all types, lists two people.
		search(a, "李", R.id.rb_add_new_friend_all);
		// populateItems makes the ListView create its child rows; without it getChildAt(0) has no
		// row to return.
		shadowOf(list).populateItems();
		assertEquals(2, list.getAdapter().getCount());
		TextView xm = (TextView) list.getChildAt(0).findViewById(R.id.tv_add_new_friend_item_xm);
		assertEquals("李小红", xm.getText().toString());
		assertEquals("第一中学", ((TextView) list.getChildAt(0).findViewById(R.id.tv_add_new_friend_item_xx)).getText().toString());

		// the name opens the person's details
		xm.performClick();
		// Robolectric only records the started intent, so the details activity is built from it by
		// hand to check the identity and class it shows.
		Intent details = shadowOf(a).getNextStartedActivity();
		assertEquals(FindFriendDataActivity.class.getName(), details.getComponent().getClassName());
		FindFriendDataActivity d = Robolectric.buildActivity(FindFriendDataActivity.class, details).setup().get();
		assertEquals("学生", ((TextView) d.findViewById(R.id.tv_find_friend_sf)).getText().toString());
		assertEquals("初一(1)班", ((TextView) d.findViewById(R.id.tv_find_friend_bj)).getText().toString());

		// The row's add button opens a dialog for the request text; its positive button sends it,
		// and settle is needed before the toast can be read.
		list.getChildAt(0).findViewById(R.id.btn_add_new_friend_item_jwhy).performClick();
		AlertDialog dlg = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		((EditText) dlg.findViewById(R.id.ed_add_new_friend_dialog_qqxx)).setText("我是你的数学老师");
		dlg.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ServerRule.settle();
		assertEquals("已发送申请", ShadowToast.getTextOfLatestToast());

		// The request is found by requester js01 and target xs02, which shows the first listed row
		// is xs02.
		Map<String, Object> sq = Data.first("im_friend_sq", "userid", "js01", "friendid", "xs02");
		assertNotNull(sq);
		assertEquals("我是你的数学老师", Data.str(sq, "nr"));
		// xs02 is told by a system push, which the notices page answers
		PushMsg push = new PushMsg();
		// The first push row for xs02 is parsed with PushMsg so its type, its sqid (equal to the
		// stored request's id) and its fid (the requester) can be compared.
		push.setBody(Data.str(Data.first(ImServer.PUSH_TABLE, "userid", "xs02"), "content"));
		assertEquals("friend_find", push.getParam("type"));
		assertEquals(Data.str(sq, "sqid"), push.getParam("sqid"));
		assertEquals("js01", push.getParam("fid"));
		assertEquals("我是你的数学老师", push.getNr());
	}

	/**
	 * A partial name matching five students must leave the one existing friend out and still list
	 * the other four, rather than ending with the toast seen for the exact search.
	 */
	@Test
	public void aMatchThatIsAlreadyAFriendLeavesTheOthersListed() throws Exception {
		ChatLogin.login("js01");
		AddNewFriendsActivity a = Robolectric.buildActivity(AddNewFriendsActivity.class).setup().get();
		ListView list = (ListView) a.findViewById(R.id.lv_find_friends);

		// 张小明 (xs01) is already js01's friend; 李小红, 王小刚, 赵小丽 and 孙小军 are not
		search(a, "小", R.id.rb_add_new_friend_xs);
		shadowOf(list).populateItems();
		assertEquals(4, list.getAdapter().getCount());
		assertEquals("李小红", ((TextView) list.getChildAt(0).findViewById(R.id.tv_add_new_friend_item_xm)).getText().toString());
	}
}
