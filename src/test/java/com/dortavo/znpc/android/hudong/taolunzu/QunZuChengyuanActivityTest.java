/*
 * Opens QunZuChengyuanActivity for a cached group and checks what its creator and an ordinary
 * member may do with the member list. open takes the group from IMQunAndDiscusCache, passes it in
 * the intent and settles before returning, so the members are there when callers assert. The
 * creator sees the titles, the roles and the invite button, and removes a member through a long
 * press and the confirm dialog. A member sees no invite button, and a long press is not handled.
 */
package com.dortavo.znpc.android.hudong.taolunzu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dortavo.jsxx.imc.bean.IM_Qun;
import com.dortavo.yxx.android.ServerRule;
import com.dortavo.znpc.android.hudong.ChatLogin;
import com.dortavo.znpc.android.R;
import com.dortavo.znpc.android.cache.IMQunAndDiscusCache;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import server.Data;

/**
 * A group's members (the right button of a group chat): QunZuChengyuanActivity against the
 * stand-in's IMCQunService.
 */
@RunWith(RobolectricTestRunner.class)
public class QunZuChengyuanActivityTest {

	@Rule
	public ServerRule server = new ServerRule();


	private static QunZuChengyuanActivity open(String qid) throws Exception {
		// The cached group object is passed under the extra "im_Qun", so the group must be in the
		// cache when open is called.
		IM_Qun qun = IMQunAndDiscusCache.cache.getQun(qid);
		Intent it = new Intent(RuntimeEnvironment.getApplication(), QunZuChengyuanActivity.class).putExtra("im_Qun", qun);
		QunZuChengyuanActivity a = Robolectric.buildActivity(QunZuChengyuanActivity.class, it).setup().get();
		ServerRule.settle();
		return a;
	}

	private static String row(ListView list, int i, int id) {
		// Reads one text field of child row i. The list must have been populated first, or
		// getChildAt returns null and the cast line throws.
		return ((TextView) list.getChildAt(i).findViewById(id)).getText().toString();
	}

	@Test
	public void theCreatorSeesTheMembersAndRemovesOne() throws Exception {
		ChatLogin.login("js01");
		QunZuChengyuanActivity a = open("q1");
		ListView list = (ListView) a.findViewById(R.id.lv_qunzu_chengyuan);
		shadowOf(list).populateItems();
		// The title carries the member count in brackets: 3 before the removal, 2 after it.
		assertEquals("初一(1)班家校群(3人)", ((TextView) a.findViewById(R.id.tv_top_title)).getText().toString());
		assertEquals("陈老师", row(list, 0, R.id.tv_chengyuan_xm));
		assertEquals("群主", row(list, 0, R.id.tv_chengyuan_jb));
		assertEquals("张大山", row(list, 1, R.id.tv_chengyuan_xm));
		assertEquals("成员", row(list, 1, R.id.tv_chengyuan_jb));
		assertEquals(View.VISIBLE, a.findViewById(R.id.btn_top_ok).getVisibility());

		// the invite button opens the member picker for this group
		a.findViewById(R.id.btn_top_ok).performClick();
		// The invite button does not invite directly. It starts CreateTaolunzu with type "yq", the
		// same picker that creation opens with "cjq".
		Intent invite = shadowOf(a).getNextStartedActivity();
		assertEquals(CreateTaolunzu.class.getName(), invite.getComponent().getClassName());
		assertEquals("yq", invite.getStringExtra("type"));

		// Row 1 (张大山, userid jz01) is long pressed and the dialog's positive button confirms. The
		// list is populated again after settle, so the rows read afterwards are the new ones.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(1), 1, 1);
		AlertDialog dlg = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		dlg.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ServerRule.settle();
		shadowOf(list).populateItems();
		assertNull(Data.first("im_qun_member", "qid", "q1", "userid", "jz01"));
		assertEquals("初一(1)班家校群(2人)", ((TextView) a.findViewById(R.id.tv_top_title)).getText().toString());
		// With jz01 gone, the next member, 张小明, has moved up to row 1.
		assertEquals("张小明", row(list, 1, R.id.tv_chengyuan_xm));
	}

	@Test
	public void aMemberOnlyLooks() throws Exception {
		ChatLogin.login("xs01");
		QunZuChengyuanActivity a = open("q1");
		assertEquals(View.GONE, a.findViewById(R.id.btn_top_ok).getVisibility());
		ListView list = (ListView) a.findViewById(R.id.lv_qunzu_chengyuan);
		shadowOf(list).populateItems();
		// A false return means the long press was not consumed, so no removal dialog is expected
		// for a member.
		assertFalse(list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(1), 1, 1));
	}
}
