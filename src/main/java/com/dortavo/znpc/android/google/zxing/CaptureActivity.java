/*
 * Opens the default back-facing camera once the preview surface exists, and asks for one preview
 * frame at a time. Each frame is decoded inside a ProgressExecutor. A miss or an exception re-arms
 * the one-shot callback for the next frame, while a hit returns the text and finishes. hasSurface
 * tracks the surface across pause and resume, so the camera is opened either directly in onResume
 * or later from surfaceCreated.
 */
package com.dortavo.znpc.android.google.zxing;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dortavo.znpc.android.R;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import eb.android.DialogUtils;
import eb.android.ProgressExecutor;

import java.io.IOException;
import java.util.EnumMap;
import java.util.Map;

/**
 * 二维码扫描：相机预览的画面一帧一帧交给 zxing 解码，扫到二维码后把其中的文字
 * (Intent 的 RESULT)以 RESULT_OK 返回给调用者；按返回则不带结果关闭。
 */
@SuppressWarnings("deprecation")
public class CaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {
	/** 返回的 Intent 中扫描结果(二维码的文字)的键 */
	public static final String RESULT = "result";

	private SurfaceView surfaceView;
	private Camera camera;
	/**
	 * True between surfaceCreated and surfaceDestroyed.
	 */
	private boolean hasSurface;
	private final QRCodeReader reader = new QRCodeReader();
	/**
	 * Only the UTF-8 character set hint is ever put into this map, in onCreate.
	 */
	private final Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.capture);
		((TextView) findViewById(R.id.xsjz_center)).setText("扫一扫");
		((ImageButton) findViewById(R.id.xsjz_back)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		surfaceView = (SurfaceView) findViewById(R.id.preview_view);
		hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 预览画面要等 SurfaceView 建好之后才能开始
		SurfaceHolder holder = surfaceView.getHolder();
		// After a pause the surface may still exist, and surfaceCreated will not fire again, so
		// the camera is opened here.
		if (hasSurface) {
			openCamera(holder);
		} else {
			holder.addCallback(this);
		}
	}

	@Override
	protected void onPause() {
		closeCamera();
		// The callback is removed only while it is still waiting for a surface. Once a surface
		// exists, it stays registered so it can see surfaceDestroyed.
		if (!hasSurface) {
			surfaceView.getHolder().removeCallback(this);
		}
		super.onPause();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if (!hasSurface) {
			hasSurface = true;
			openCamera(holder);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
	}

	private void openCamera(SurfaceHolder holder) {
		// Returning early keeps onResume and surfaceCreated from opening the camera twice.
		if (camera != null) {
			return;
		}
		try {
			camera = Camera.open();
			// Camera.open() returns null when there is no back-facing camera. Throwing here routes
			// that case through the same catch and message below.
			if (camera == null) {
				throw new IOException("没有可用的相机");
			}
			// This rotates only the on-screen preview by 90 degrees. The bytes passed to
			// onPreviewFrame stay in sensor orientation.
			camera.setDisplayOrientation(90);
			camera.setPreviewDisplay(holder);
			camera.startPreview();
			// A one-shot callback delivers at most one frame until it is set again, so only one
			// decode is ever in flight.
			camera.setOneShotPreviewCallback(this);
		} catch (Exception e) {
			// Releasing a partly opened camera lets a later resume try again.
			closeCamera();
			DialogUtils.showMessageDialog(this, "无法打开相机", e);
		}
	}

	private void closeCamera() {
		if (camera != null) {
			// The callback is cleared before release so that no frame arrives for a released
			// camera.
			camera.setOneShotPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	/** 一帧预览画面(NV21)：在后台解码，没有二维码就取下一帧 */
	@Override
	public void onPreviewFrame(final byte[] data, Camera cam) {
		// The size is read from the camera at frame time, so decoding uses the actual preview
		// dimensions.
		final Camera.Size size = cam.getParameters().getPreviewSize();
		new ProgressExecutor<String>(this, false) {
			@Override
			public String execute() throws Exception {
				return decode(data, size.width, size.height);
			}

			@Override
			public void doResult(String text) {
				if (text == null) {
					nextFrame();
				} else {
					setResult(RESULT_OK, new Intent().putExtra(RESULT, text));
					finish();
				}
			}

			@Override
			public void doException(Exception ex) {
				// An exception during decoding is treated like a miss.
				nextFrame();
			}
		}.start();
	}

	private void nextFrame() {
		// camera is null after closeCamera, so a decode that finishes after a pause does not
		// re-arm a released camera.
		if (camera != null) {
			camera.setOneShotPreviewCallback(this);
		}
	}

	/** 画面的亮度(NV21 的前 width*height 字节)中的二维码文字，没有时为 null */
	private String decode(byte[] data, int width, int height) {
		// The crop spans the whole frame, and false turns off horizontal mirroring. For a 640 by
		// 480 preview, only the first 307200 bytes are read.
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height,
				false);
		try {
			return reader.decode(new BinaryBitmap(new HybridBinarizer(source)), hints).getText();
		} catch (ReaderException e) {
			return null;
		} finally {
			// reset clears the reader's state after every attempt, hit or miss, before the next
			// frame.
			reader.reset();
		}
	}
}
