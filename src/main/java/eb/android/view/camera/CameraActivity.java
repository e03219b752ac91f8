/*
 * Full-screen activity that hosts a CameraView, configures it from the launching intent's extras,
 * and returns the photo through setResult. initParam reads size, preview, processing mode and save
 * mode, then installs one of three callbacks, each of which sets RESULT_OK and finishes on
 * success. A failure shows a toast and keeps the activity open. Pressing back returns
 * RESULT_CANCELED, and onPause releases the camera.
 */
package eb.android.view.camera;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import eb.android.DefaultCallback;
import eb.android.DialogUtils;
import eb.io.IOUtils;

import java.io.FileOutputStream;

/**
 * 拍照界面, 参数与结果见 CameraIntent. 拍照后以 RESULT_OK 返回:
 * 返回图片时结果中有 image, 保存文件时结果中有 path, 压缩保存时两者都有
 */
public class CameraActivity extends Activity {

	private static final String TAG = "CameraActivity";
	private CameraView camera;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		camera = new CameraView(getApplicationContext(), null);
		setContentView(camera);
		// Must follow creation of the view, since every setting is applied to it.
		initParam();
	}

	private void initParam() {
		Intent intent = getIntent();
		int width = intent.getIntExtra(CameraIntent.WIDTH, -1);
		int height = intent.getIntExtra(CameraIntent.HEIGHT, -1);
		// Applied only when both are positive; otherwise the surface keeps its -1 defaults and
		// does no scaling.
		if (width > 0 && height > 0) {
			camera.setImageSize(width, height);
		}
		camera.setHasPreview(intent.getBooleanExtra(CameraIntent.PREVIEW, true));

		int process = intent.getIntExtra(CameraIntent.PROCESS, 0);
		// Original image is the default for mode 0, for any unknown mode, and when the class named
		// for mode 9 is missing or cannot be instantiated.
		CameraSurfaceView.ImageProcess ip = new CameraSurfaceView.OriginImageProcess();
		if (process == 1) {// 灰度图
			ip = new CameraSurfaceView.GrayCanvasProcess();
		} else if (process == 9) {// 自定义, 通过类名反射实例化
			String processClass = intent.getStringExtra(CameraIntent.PROCESS_CLASS);
			if (processClass != null) {
				try {
					ip = (CameraSurfaceView.ImageProcess) IOUtils.newInstance(processClass);
				} catch (Exception e) {
					Log.d(TAG, "实例化图像处理类出错:" + processClass, e);
				}
			}
		}
		camera.setImageProcess(ip);

		// A missing save extra means the bitmap is returned in the result.
		int saveType = intent.getIntExtra(CameraIntent.SAVE, CameraIntent.SAVE_BITMAP);
		final String path = intent.getStringExtra(CameraIntent.PATH);
		if (saveType == CameraIntent.SAVE_FILE) {
			// File mode: CameraView writes the JPEG itself, and the result carries only the path.
			camera.setFileCallback(path, new DefaultCallback<String>(this) {
				@Override
				public void onSuccess(String filePath) {
					Intent it = new Intent();
					it.putExtra(CameraIntent.PATH, filePath);
					setResult(Activity.RESULT_OK, it);
					finish();
				}
			});
		} else if (saveType == CameraIntent.SAVE_COMPRESS) {
			camera.setCallback(new CameraSurfaceView.ImageProcessCallback() {
				@Override
				public void processCallback(Bitmap img, int jpgRate) {
					// No path means a toast and no result; the activity stays open so the user can
					// go back.
					if (path == null) {
						DialogUtils.showLongToast(CameraActivity.this, "图片保存路径为空");
						return;
					}
					FileOutputStream fos = null;
					try {
						fos = new FileOutputStream(path);
						// compress() returning false ends the attempt with a toast; the finally
						// block still closes the stream.
						if (!img.compress(Bitmap.CompressFormat.JPEG, jpgRate, fos)) {
							DialogUtils.showLongToast(CameraActivity.this, "压缩保存图片失败");
							return;
						}
						fos.flush();
						Intent it = new Intent();
						// Compress mode returns both the JPEG bytes and the path of the saved
						// file.
						CameraIntent.setImage(it, img);
						it.putExtra(CameraIntent.PATH, path);
						setResult(Activity.RESULT_OK, it);
						finish();
					} catch (Exception e) {
						Log.d(TAG, "压缩保存图片失败", e);
						DialogUtils.showLongToast(CameraActivity.this, "压缩保存图片失败:" + e.getMessage());
					} finally {
						IOUtils.closeOutputStream(fos);
					}
				}
			});
		} else {
			camera.setBitmapCallback(new DefaultCallback<Bitmap>(this) {
				@Override
				public void onSuccess(Bitmap image) {
					try {
						Intent it = new Intent();
						CameraIntent.setImage(it, image);
						setResult(Activity.RESULT_OK, it);
						finish();
					} catch (Exception e) {
						Log.d(TAG, e.getMessage(), e);
						DialogUtils.showLongToast(CameraActivity.this, "异常:" + e.getMessage());
					}
				}
			});
		}
	}

	@Override
	public void onBackPressed() {
		// Set explicitly before the default back handling finishes the activity.
		setResult(Activity.RESULT_CANCELED);
		super.onBackPressed();
	}

	@Override
	protected void onPause() {
		// The camera is freed whenever the activity leaves the foreground; the surface's next
		// surfaceCreated opens it again.
		camera.release();
		super.onPause();
	}
}
