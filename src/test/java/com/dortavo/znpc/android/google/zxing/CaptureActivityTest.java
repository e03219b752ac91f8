package com.dortavo.znpc.android.google.zxing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSurfaceView;

import android.app.Activity;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.dortavo.yxx.android.ServerRule;
import com.dortavo.znpc.android.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

/**
 * The QR scanner: the camera (Robolectric's) shows pictures that the test makes; the scanner
 * keeps looking until a picture holds a QR code, then returns its text.
 */
@RunWith(RobolectricTestRunner.class)
public class CaptureActivityTest {

	@Test
	public void scansPicturesUntilOneHoldsAQrCode() throws Exception {
		CaptureActivity a = Robolectric.buildActivity(CaptureActivity.class).setup().get();
		Camera camera = camera(a);
		Camera.Size size = camera.getParameters().getPreviewSize();
		byte[] wall = new byte[size.width * size.height * 3 / 2];
		Arrays.fill(wall, (byte) 200);
		shadowOf(camera).invokePreviewCallback(wall);
		ServerRule.settle();
		assertFalse(a.isFinishing());

		show(a, "http://127.0.0.1/yxx/app/ewmdl.do?code=abc");
		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertEquals("http://127.0.0.1/yxx/app/ewmdl.do?code=abc",
				shadowOf(a).getResultIntent().getStringExtra(CaptureActivity.RESULT));
	}

	/** the camera picture of a QR code of text before the scanner, which scans it */
	public static void show(CaptureActivity a, String text) throws Exception {
		Camera camera = camera(a);
		Camera.Size size = camera.getParameters().getPreviewSize();
		shadowOf(camera).invokePreviewCallback(frame(text, size.width, size.height));
		ServerRule.settle();
	}

	/** the scanner's camera, its preview started once the preview surface is there */
	static Camera camera(CaptureActivity a) throws Exception {
		SurfaceView sv = (SurfaceView) a.findViewById(R.id.preview_view);
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(sv).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback c : holder.getCallbacks()) {
			c.surfaceCreated(holder);
		}
		Field f = CaptureActivity.class.getDeclaredField("camera");
		f.setAccessible(true);
		return (Camera) f.get(a);
	}

	/** a preview picture (NV21) of w x h that shows the QR code of text */
	static byte[] frame(String text, int w, int h) throws Exception {
		int side = Math.min(w, h);
		BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
		byte[] nv21 = new byte[w * h * 3 / 2];
		Arrays.fill(nv21, (byte) 128);
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				nv21[y * w + x] = x < side && y < side && m.get(x, y) ? 0 : (byte) 255;
			}
		}
		return nv21;
	}
}
