/*
 * SurfaceView that opens the default camera when its surface is created, restarts the preview when
 * the surface changes, and releases the camera when it is destroyed. takePicture asks for one JPEG
 * at a time, guarded by the taking flag. onPicture decodes the bytes, scales the bitmap down into
 * the set size, applies the ImageProcess, and passes the result with jpgRate to the
 * ImageProcessCallback. All of this runs inside the camera's picture callback.
 */
package eb.android.view.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * 相机预览与拍照. 拍得的图片缩放到设定尺寸内, 经 ImageProcess 处理后交给 ImageProcessCallback
 */
@SuppressWarnings("deprecation")
public class CameraSurfaceView extends SurfaceView implements SurfaceHolder.Callback {

	private static final String TAG = "CameraSurfaceView";

	/**
	 * 图片处理
	 */
	public interface ImageProcess {
		public Bitmap process(Bitmap src);
	}

	/**
	 * 拍照完成的回调
	 * 
	 * @see #processCallback(Bitmap, int)
	 */
	public interface ImageProcessCallback {
		/**
		 * @param img 处理后的图片
		 * @param jpgRate 保存为 JPEG 时的质量(0-100)
		 */
		public void processCallback(Bitmap img, int jpgRate);
	}

	/**
	 * 原图
	 */
	public static class OriginImageProcess implements ImageProcess {
		public Bitmap process(Bitmap src) {
			return src;
		}
	}

	/**
	 * 灰度图(在画布上用去饱和的颜色矩阵重画)
	 */
	public static class GrayCanvasProcess implements ImageProcess {
		public Bitmap process(Bitmap src) {
			Bitmap gray = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
			Canvas c = new Canvas(gray);
			ColorMatrix cm = new ColorMatrix();
			cm.setSaturation(0);
			Paint p = new Paint();
			p.setColorFilter(new ColorMatrixColorFilter(cm));
			c.drawBitmap(src, 0, 0, p);
			return gray;
		}
	}

	private Camera camera;
	/**
	 * Identity by default; if set to null, onPicture skips processing.
	 */
	private ImageProcess imageProcess = new OriginImageProcess();
	private ImageProcessCallback callback;
	/**
	 * -1 (any value of 0 or less) means no size limit, so scale() leaves the image alone.
	 */
	private int imageWidth = -1;
	private int imageHeight = -1;
	/**
	 * JPEG quality, 0 to 100, handed to the callback together with the image.
	 */
	private int jpgRate = 80;
	/**
	 * True from takePicture until its picture callback finishes, so repeated taps do not start
	 * overlapping captures.
	 */
	private boolean taking = false;

	public CameraSurfaceView(Context context) {
		this(context, null);
	}

	public CameraSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Registers itself so the three surface lifecycle methods below are called.
		getHolder().addCallback(this);
	}

	public void setImageProcess(ImageProcess imageProcess) {
		this.imageProcess = imageProcess;
	}

	public void setCallback(ImageProcessCallback callback) {
		this.callback = callback;
	}

	public void setImageSize(int width, int height) {
		this.imageWidth = width;
		this.imageHeight = height;
	}

	public void setJpgRate(int jpgRate) {
		this.jpgRate = jpgRate;
	}

	public int getJpgRate() {
		return jpgRate;
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			// Camera.open() opens the first back-facing camera and returns null when the device
			// has none.
			camera = Camera.open();
			if (camera != null) {
				camera.setPreviewDisplay(holder);
			}
		} catch (Exception e) {
			Log.d(TAG, "无法打开相机", e);
			// A partly opened camera is released so later calls see camera == null.
			release();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		if (camera != null) {
			try {
				// Stopped before restarting so the preview picks up the changed surface.
				camera.stopPreview();
				camera.startPreview();
			} catch (Exception e) {
				Log.d(TAG, "无法预览", e);
			}
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		release();
	}

	/**
	 * 拍照
	 */
	public void takePicture() {
		if (camera == null) {
			Log.d(TAG, "相机未打开");
			return;
		}
		if (taking) {
			return;
		}
		taking = true;
		try {
			// Only the JPEG callback is given; the shutter and raw callbacks are null.
			camera.takePicture(null, null, new Camera.PictureCallback() {
				public void onPictureTaken(byte[] data, Camera cam) {
					onPicture(data);
					try {
						// Preview stops after a capture, so it is restarted here for the next
						// shot.
						cam.startPreview();
					} catch (Exception e) {
						Log.d(TAG, "无法重新预览", e);
					}
					// Cleared only after processing and the callback have run, so a new capture
					// cannot begin while one is being handled.
					taking = false;
				}
			});
		} catch (RuntimeException e) {
			// If the request itself throws, the flag is cleared so a later tap can retry, and the
			// exception still reaches the caller.
			taking = false;
			throw e;
		}
	}

	/**
	 * 处理拍得的 JPEG 数据
	 */
	protected void onPicture(byte[] data) {
		Bitmap img = data == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
		if (img == null) {
			Log.d(TAG, "照片无法解码");
			return;
		}
		img = scale(img);
		if (imageProcess != null) {
			img = imageProcess.process(img);
		}
		if (callback != null) {
			callback.processCallback(img, jpgRate);
		}
	}

	/**
	 * 按比例缩小到设定的尺寸内
	 */
	private Bitmap scale(Bitmap img) {
		if (imageWidth <= 0 || imageHeight <= 0) {
			return img;
		}
		// The smaller ratio keeps both sides inside the limit: 4000x3000 into 800x800 gives
		// min(0.2, 0.267) = 0.2, so 800x600. s >= 1 never enlarges.
		float s = Math.min((float) imageWidth / img.getWidth(), (float) imageHeight / img.getHeight());
		if (s >= 1) {
			return img;
		}
		Matrix m = new Matrix();
		m.postScale(s, s);
		return Bitmap.createBitmap(img, 0, 0, img.getWidth(), img.getHeight(), m, true);
	}

	/**
	 * 释放相机
	 */
	public void release() {
		if (camera != null) {
			try {
				// A stopPreview failure is ignored so release() still runs.
				camera.stopPreview();
			} catch (Exception e) {
			}
			camera.release();
			camera = null;
			// Reset here as well, since a pending picture callback may never arrive after release.
			taking = false;
		}
	}
}
