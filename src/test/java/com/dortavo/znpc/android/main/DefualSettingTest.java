/*
 * Logs in as xs01 and opens DefualSetting. It counts the local broadcasts sent with action
 * android.intent.action.CART_BROADCAST. After changing stage, subject and the ring toggle, it
 * checks the string values written to the znpc_sp preferences and that at least two broadcasts
 * arrived.
 */
package com.dortavo.znpc.android.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.Spinner;
import android.widget.ToggleButton;

import com.dortavo.yxx.android.ServerRule;
import com.dortavo.znpc.android.R;

/**
 * Default parameters and notification switches: DefualSetting with the stage and subject
 * caches that the school server stand-in serves.
 */
@RunWith(RobolectricTestRunner.class)
public class DefualSettingTest {

	@Rule
	public ServerRule server = new ServerRule();

	@Test
	public void stageSubjectAndSwitchesAreKept() throws Exception {
		ServerRule.login("xs01");
		// The counter is an AtomicInteger because the anonymous receiver can change the contents
		// of an effectively final variable but cannot reassign it.
		final AtomicInteger changes = new AtomicInteger();
		DefualSetting a = Robolectric.buildActivity(DefualSetting.class).setup().get();
		LocalBroadcastManager.getInstance(a).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				changes.incrementAndGet();
			}
		}, new IntentFilter("android.intent.action.CART_BROADCAST"));
		Spinner xd = (Spinner) a.findViewById(R.id.sp_defual_xd);
		Spinner km = (Spinner) a.findViewById(R.id.sp_defual_km);
		// The stage spinner holds two entries, and position 1 of the subject spinner is 数学.
		assertEquals(2, xd.getCount());
		assertEquals("数学", km.getItemAtPosition(1));

		// Stage position 1 is saved as 3 and subject position 2 as 03, so the stored values are
		// codes, not positions.
		xd.setSelection(1);
		km.setSelection(2);
		((ToggleButton) a.findViewById(R.id.tb_ring_open)).performClick();
		// settle runs before the preferences are read, so work queued by the three changes has
		// finished.
		ServerRule.settle();
		SharedPreferences sp = a.getSharedPreferences("znpc_sp", Context.MODE_PRIVATE);
		assertEquals("3", sp.getString("defaultXdh", null));
		assertEquals("03", sp.getString("defaultKmh", null));
		// One click on the ring toggle stores the string false, not a boolean.
		assertEquals("false", sp.getString("defaultRingStatus", null));
		assertTrue(changes.get() >= 2); // one for each choice (the screen's first selections also send one)
	}
}
