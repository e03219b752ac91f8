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

@RunWith(RobolectricTestRunner.class)
public class CaptureActivityTest {

	@Test
	public void scansTheQrCodeOfThePreview() throws Exception {
		CaptureActivity a = Robolectric.buildActivity(CaptureActivity.class).setup().get();
		SurfaceView sv = (SurfaceView) a.findViewById(R.id.preview_view);
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(sv).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback c : holder.getCallbacks()) {
			c.surfaceCreated(holder);
		}
		Field f = CaptureActivity.class.getDeclaredField("camera");
		f.setAccessible(true);
		Camera camera = (Camera) f.get(a);
		Camera.Size size = camera.getParameters().getPreviewSize();
		System.out.println("size " + size.width + "x" + size.height);
		byte[] blank = new byte[size.width * size.height * 3 / 2];
		Arrays.fill(blank, (byte) 200);
		shadowOf(camera).invokePreviewCallback(blank);
		ServerRule.settle();
		assertFalse(a.isFinishing());
		shadowOf(camera).invokePreviewCallback(frame("http://127.0.0.1/yxx/res.do?rt=ewmdl&code=abc", size.width, size.height));
		ServerRule.settle();
		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertEquals("http://127.0.0.1/yxx/res.do?rt=ewmdl&code=abc", shadowOf(a).getResultIntent().getStringExtra(CaptureActivity.RESULT));
	}

	/** a preview frame (NV21) that shows the QR code of text */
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
