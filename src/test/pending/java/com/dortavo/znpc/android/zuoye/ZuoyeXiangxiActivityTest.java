package com.dortavo.znpc.android.zuoye;

import static com.dortavo.znpc.android.xs.zuoye.StudentHomeworkTest.open;
import static com.dortavo.znpc.android.xs.zuoye.StudentHomeworkTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.Intent;
import android.view.View;

import com.dortavo.yxx.android.ServerRule;
import com.dortavo.yxx.im.entity.YXXPushMessage;
import com.dortavo.znpc.android.R;

import server.Data;

/**
 * A student reads a homework notice (ZuoyeXiangxiActivity) that a teacher assigned (seed homework
 * zy-0001 of stubs/server/data/homework.json).
 */
@RunWith(RobolectricTestRunner.class)
public class ZuoyeXiangxiActivityTest {

	@Rule
	public ServerRule server = new ServerRule();

	/** the notice as the push opens it: the push message only, its homework id among its parameters */
	@Test
	public void studentReadsTheHomeworkNoticeAndLeavesAReceipt() throws Exception {
		ServerRule.login("xs01");
		YXXPushMessage pm = new YXXPushMessage();
		pm.setId("pm-1");
		pm.setTy(4);
		pm.setTitle("数学作业");
		pm.setNr("完成课本第35页习题");
		pm.setParam("zyid", "zy-0001");
		pm.setPushTime(new java.sql.Timestamp(System.currentTimeMillis()));
		Intent it = new Intent(RuntimeEnvironment.getApplication(), ZuoyeXiangxiActivity.class).putExtra("pm", pm);
		ZuoyeXiangxiActivity notice = open(ZuoyeXiangxiActivity.class, it);

		assertEquals("数学作业", text(notice, R.id.tv_zy_title));
		assertEquals("内容：完成课本第35页习题1、2、3。", text(notice, R.id.tv_zy_nr));
		assertEquals(View.GONE, notice.findViewById(R.id.img_tz_zy).getVisibility());
		assertNotNull(Data.first("ts_zy_hz", "zyid", "zy-0001", "userid", "xs01"));
	}
}
