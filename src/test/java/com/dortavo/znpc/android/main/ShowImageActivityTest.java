/*
 * Builds ShowImageActivity from a JPEG of a 200 by 150 bitmap. It checks the title, the hidden web
 * view, the decoded width, a double-tap zoom and the back button. scale reads the horizontal scale
 * of the image view's matrix, and tap sends a down and an up 50 ms apart at one point.
 */
package com.dortavo.znpc.android.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.ByteArrayOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dortavo.znpc.android.R;

/**
 * Viewing a picture zoomable: ShowImageActivity shows the picture it is given (as a notice or
 * homework screen passes it) under its title; a double tap zooms in.
 */
@RunWith(RobolectricTestRunner.class)
public class ShowImageActivityTest {

	/**
	 * MSCALE_X indexes the horizontal scale among the nine matrix values; the zoom check compares
	 * it before and after.
	 */
	private static float scale(ImageView v) {
		float[] m = new float[9];
		v.getImageMatrix().getValues(m);
		return m[Matrix.MSCALE_X];
	}

	private static void tap(View v, long down, float x, float y) {
		// Both events share one down time, so a gesture detector sees them as one touch.
		v.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	@Test
	public void pictureIsShownUnderItsTitleAndZoomsOnDoubleTap() {
		Bitmap b = Bitmap.createBitmap(200, 150, Bitmap.Config.ARGB_8888);
		b.eraseColor(Color.rgb(200, 60, 60));
		ByteArrayOutputStream jpg = new ByteArrayOutputStream();
		b.compress(Bitmap.CompressFormat.JPEG, 90, jpg);
		Intent it = new Intent().putExtra("title", "作业图片").putExtra("bytePic", jpg.toByteArray());
		ShowImageActivity a = Robolectric.buildActivity(ShowImageActivity.class, it).setup().visible().get();

		assertEquals("作业图片", ((TextView) a.findViewById(R.id.tv_top_title)).getText().toString());
		assertEquals(View.GONE, a.findViewById(R.id.fx_tm_webview).getVisibility());
		ImageView img = (ImageView) a.findViewById(R.id.fx_xt_img);
		// The width of 200 survives the JPEG round trip and the decoding.
		assertEquals(200, img.getDrawable().getIntrinsicWidth());

		float before = scale(img);
		long t = SystemClock.uptimeMillis();
		tap(img, t, 100, 100);
		// The second tap starts 150 ms after the first, inside the platform's double-tap timeout,
		// so the pair counts as a double tap.
		tap(img, t + 150, 100, 100);
		// The looper is advanced 500 ms so any zoom animation posted to it has run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertTrue(scale(img) + " after " + before, scale(img) > before * 1.5f);

		a.findViewById(R.id.ib_top_back).performClick();
		assertTrue(a.isFinishing());
	}
}
