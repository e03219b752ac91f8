/*
 * Checks that an open ReceiveActivity gets each IM broadcast once, even after a pause and resume,
 * and that a destroyed one gets none. The broadcast helper builds the same intent the service
 * sends: a package-qualified action with the encoded message under "msg".
 */
package com.dortavo.jsxx.imc.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Open screens receive the IM service's broadcasts through IMManager.registerListener.
 */
@RunWith(RobolectricTestRunner.class)
public class ReceiveActivityTest {

	public static class Screen extends ReceiveActivity {
		final List<String> got = new ArrayList<String>();

		@Override
		public boolean onMessageReceive(IMMsg msg) {
			got.add(msg.getBody());
			return true;
		}
	}

	private static void broadcast(String body) {
		Application app = RuntimeEnvironment.getApplication();
		IMMsg im = IMMsg.genMessage();
		im.setId(body);
		im.setBody(body);
		// The action must be the package-qualified form, because that is what the screen's
		// receiver filters on.
		Intent intent = new Intent(IMMsg.getAction(app.getPackageName(), im.getAction()));
		intent.setPackage(app.getPackageName());
		intent.putExtra("msg", im.encode());
		app.sendBroadcast(intent);
		// Idling the main looper delivers the broadcast before the caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void aScreenThatComesBackGetsEachMessageOnceAndAClosedOneNone() {
		// If resuming added a second registration, m1 would arrive twice; a count of 1 rules that
		// out.
		Screen screen = Robolectric.buildActivity(Screen.class).setup().pause().resume().get();
		broadcast("m1");
		assertEquals(1, screen.got.size());

		// A screen taken through stop and destroy must no longer be registered, so m2 must not
		// reach it.
		Screen closed = Robolectric.buildActivity(Screen.class).setup().pause().stop().destroy().get();
		broadcast("m2");
		assertEquals(0, closed.got.size());
	}
}
