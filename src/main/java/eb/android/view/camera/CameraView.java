/*
 * FrameLayout that stacks a CameraSurfaceView, a take-photo button and a hidden preview panel. It
 * installs its own callback on the surface. With preview on, the photo is held and shown until
 * "use" delivers it or "retake" discards it; with preview off it is delivered at once. deliver
 * passes the photo to the single callback field, which each of the three setters overwrites.
 */
package eb.android.view.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import eb.io.IOUtils;
import eb.pub.Callback;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 拍照界面: 相机预览与"拍照"按钮; 需要预览时拍照后显示照片, 按"使用"交出照片, 按"重拍"重新拍.
 * 照片交给 setBitmapCallback / setFileCallback / setCallback 中最后设定的一个
 */
public class CameraView extends FrameLayout {

	private final CameraSurfaceView surface;
	private final LinearLayout previewLayout;
	private final ImageView previewImage;
	private boolean hasPreview = true;
	private CameraSurfaceView.ImageProcessCallback callback;
	private Bitmap picture;
	/**
	 * Quality saved alongside the held picture so that a later "use" delivers it unchanged.
	 */
	private int pictureRate;

	public CameraView(Context context, AttributeSet attrs) {
		super(context, attrs);
		surface = new CameraSurfaceView(context);
		addView(surface, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		Button btTake = new Button(context);
		btTake.setText("拍照");
		btTake.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				surface.takePicture();
			}
		});
		addView(btTake, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));

		previewLayout = new LinearLayout(context);
		previewLayout.setOrientation(LinearLayout.VERTICAL);
		previewLayout.setBackgroundColor(Color.BLACK);
		previewImage = new ImageView(context);
		previewImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
		previewLayout.addView(previewImage, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
		LinearLayout buttons = new LinearLayout(context);
		buttons.setGravity(Gravity.CENTER);
		Button btOk = new Button(context);
		btOk.setText("使用");
		btOk.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Copied first because hidePreview clears the picture field.
				Bitmap img = picture;
				hidePreview();
				deliver(img, pictureRate);
			}
		});
		buttons.addView(btOk);
		Button btRetake = new Button(context);
		btRetake.setText("重拍");
		btRetake.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				hidePreview();
			}
		});
		buttons.addView(btRetake);
		previewLayout.addView(buttons);
		previewLayout.setVisibility(GONE);
		// Added last so it is drawn above the surface and the take button when visible.
		addView(previewLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		surface.setCallback(new CameraSurfaceView.ImageProcessCallback() {
			public void processCallback(Bitmap img, int jpgRate) {
				if (hasPreview) {
					picture = img;
					pictureRate = jpgRate;
					previewImage.setImageBitmap(img);
					previewLayout.setVisibility(VISIBLE);
				} else {
					deliver(img, jpgRate);
				}
			}
		});
	}

	private void hidePreview() {
		picture = null;
		previewImage.setImageBitmap(null);
		previewLayout.setVisibility(GONE);
	}

	private void deliver(Bitmap img, int jpgRate) {
		// With no callback set, or a null image, the photo is dropped without notice.
		if (callback != null && img != null) {
			callback.processCallback(img, jpgRate);
		}
	}

	public void setImageProcess(CameraSurfaceView.ImageProcess process) {
		surface.setImageProcess(process);
	}

	/**
	 * 照片直接交给回调
	 */
	public void setCallback(CameraSurfaceView.ImageProcessCallback callback) {
		this.callback = callback;
	}

	/**
	 * 照片(Bitmap)交给回调
	 */
	public void setBitmapCallback(final Callback<Bitmap> bitmapCallback) {
		// The jpgRate argument is not used in bitmap mode.
		this.callback = new CameraSurfaceView.ImageProcessCallback() {
			public void processCallback(Bitmap img, int jpgRate) {
				bitmapCallback.onSuccess(img);
			}
		};
	}

	/**
	 * 照片按 JPEG 保存到 path 后, 把 path 交给回调
	 */
	public void setFileCallback(final String path, final Callback<String> fileCallback) {
		this.callback = new CameraSurfaceView.ImageProcessCallback() {
			public void processCallback(Bitmap img, int jpgRate) {
				FileOutputStream fos = null;
				try {
					// Absolute path so that a bare file name still yields a parent directory to
					// create.
					File parent = new File(path).getAbsoluteFile().getParentFile();
					if (parent != null) {
						parent.mkdirs();
					}
					fos = new FileOutputStream(path);
					// Written at the surface's jpgRate; a false return is turned into an exception
					// so it takes the failure path.
					if (!img.compress(Bitmap.CompressFormat.JPEG, jpgRate, fos)) {
						throw new Exception("保存照片失败:" + path);
					}
					fos.flush();
				} catch (Exception e) {
					IOUtils.closeOutputStream(fos);
					// Reports the failure and returns, so onSuccess is never called for the same
					// photo.
					fileCallback.onFailure(e);
					return;
				} finally {
					IOUtils.closeOutputStream(fos);
				}
				// Reached only on success, after the finally block has closed the stream.
				fileCallback.onSuccess(path);
			}
		};
	}

	public void setHasPreview(boolean hasPreview) {
		this.hasPreview = hasPreview;
	}

	public void setImageSize(int width, int height) {
		surface.setImageSize(width, height);
	}

	public void release() {
		surface.release();
	}
}
