/*
 * Shows a photo, lets the user add photos from a camera activity, rotate or delete the newest one,
 * and crop the region under a resizable rectangle, then saves that crop and opens
 * CtjCuotibianjiActivity with its file path. The image list lives in imageShow, and each path that
 * changes it also calls addImageCqRect so a crop rectangle exists while an image of positive size
 * is shown. The photo button stores its target file under the preference key jzPhotoPath before
 * each camera launch, and onCreate reads that key back through showDefaultImage. initView must run
 * before initUI and initListener, which use the views it looks up.
 */
package com.dortavo.znpc.android.cuotiji;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.dortavo.znpc.android.R;
import com.dortavo.znpc.android.main.LoginUser;
import com.dortavo.znpc.android.utils.AppMethod;

import eb.android.AndroidUtils;
import eb.android.DialogAction;
import eb.android.DialogUtils;
import eb.android.view.camera.CameraActivity;
import eb.android.view.camera.CameraIntent;
import eb.android.view.image.AndroidDrawable;
import eb.android.view.image.ImageView;
import eb.android.view.image.RectDrawable;
import eb.io.FileUtils;
import eb.io.IOUtils;

import java.io.File;
import java.io.InputStream;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class CtjTupianChuliActivity extends Activity {

	
	private Button btnBack, btnOk;
	private ImageView imageShow;
	private Button btSave;
	private Button btPhoto;
	private Button btRotate;
	private Button btDel;
	private Button btZoomFitWidth;
	private Button btZoomSrc;
	private Button btUp;
	private Button btDown;
	public static final int RESULT_BACK = 9;
	public static final int RESULT_SAVE = 1;
	public static final int RESULT_SAVEPHOTO = 20;
	public static final int RESULT_PARAMERROR = -1;
	private Dialog dialog;
	private TextView tvTitle;
	/**
	 * Both camera launches in this class use REQUEST_XC, so their results are read in
	 * onActivityResult as a file path.
	 */
	private static final int REQUEST_CAMERA = 0;
	private static final int REQUEST_XC = 1;
	/**
	 * Filtering smooths pixels when bitmaps are drawn through the rotate and scale matrices below.
	 */
	private static final Paint PAINT_IMAGE = new Paint(
			Paint.FILTER_BITMAP_FLAG);
	/**
	 * Running image number: it starts at 0, is decremented by deleteImage and by the delete-first
	 * confirmation, and is incremented after use by getZyTmpPath.
	 */
	private int index;
	/**
	 * Target width in pixels: setImageFromFile picks a sample size from it and setImageFromUri
	 * scales wider images down to it.
	 */
	private static final int IMAGE_SCALE_WIDTH = 1280;
	/**
	 * Path extra from the launching intent; it is only logged in showDefaultImage.
	 */
	private String result;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.ctj_photo);
		this.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.biaozhun_top);
		initData();
		initView();
		initUI();
		initListener();
		try {
			this.showDefaultImage();
		} catch (Exception e) {
			DialogUtils.showLongToast(this, "显示默认图片失败:" + e.getMessage());
		}
	}

	@Override
	protected void onDestroy() {

		if (dialog != null)
			dialog.dismiss();

		super.onDestroy();
	}

	private void initData() {
		// Requires the launching intent to carry extras, as getExtras is used without a null
		// check.
		Bundle bundle = getIntent().getExtras();
		result = bundle.getString("path");
	}

	private void initView() {
		// 标题
		btnBack = (Button) findViewById(R.id.ib_top_back);
		tvTitle = (TextView) findViewById(R.id.tv_top_title);

		tvTitle.setText("自拍错题");
		btnOk = (Button) findViewById(R.id.btn_top_ok);
		btnOk.setText("保存");
		// 内容
		imageShow = (ImageView) findViewById(R.id.image);

		// 底部按钮
		btSave = (Button) findViewById(R.id.btSave_xs);
		btSave.setVisibility(View.GONE);
		btPhoto = (Button) findViewById(R.id.btPhoto_xs);
		btRotate = (Button) findViewById(R.id.btRotate_xs);
		btDel = (Button) findViewById(R.id.btDel_xs);
		btZoomFitWidth = (Button) findViewById(R.id.btZoomWidth_xs);
		btZoomSrc = (Button) findViewById(R.id.btZoomSrc_xs);
		btUp = (Button) findViewById(R.id.btUp_xs);
		btDown = (Button) findViewById(R.id.btDown_xs);
	}

	private void initUI() {
		imageShow.setDrawType(ImageView.DRAW_SELECT);
		imageShow.setDrawTypeButtonVisibility(View.GONE);
		imageShow.setOpButtonVisibility(View.GONE);
		imageShow.zoomFitWidth();
	}

	/**
	 * Adds a resizable, undeletable crop rectangle from (20,20) to (320,240), 300 by 180, when
	 * there are no drawables and the current image has positive width and height. Existing
	 * drawables are kept as placed, so a rectangle the user adjusted survives rotate, delete and
	 * new photos; they are cleared only when the image size is not positive.
	 */
	private void addImageCqRect() {
		List<AndroidDrawable> drawables = imageShow.getImageView().getDrawable();
		if (drawables == null || drawables.isEmpty()) {
			int iw = imageShow.getImageView().getImageWidth();
			int ih = imageShow.getImageView().getImageHeight();
			if (iw > 0 && ih > 0) {
				RectDrawable rec = new RectDrawable(20f, 20f, 320f, 240f) {
					public boolean canDelete() {
						return false;
					}
				};
				rec.setResizeable(true);
				imageShow.getImageView().addDrawable(rec);
			}
		} else {
			int iw = imageShow.getImageView().getImageWidth();
			int ih = imageShow.getImageView().getImageHeight();
			if (iw <= 0 || ih <= 0) {
				imageShow.getImageView().clearDrawable();
			}
		}
	}

	private void showDefaultImage() throws Exception {
		
		// Reads the file path the photo button stored before its most recent camera launch, so
		// that photo is shown when the activity is created.
		SharedPreferences sp = getSharedPreferences("znpc_sp",
				MODE_PRIVATE);
		String path = sp.getString("jzPhotoPath", "");
		Log.i("TAG", "result=" + result+"\\    path=" + path);
		setImageFromFile(path);
		
	}

	private void initListener() {

		btnBack.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				CtjTupianChuliActivity.this.onBackPressed();
			}
		});

		btnOk.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {

				// Because m is always null here, any exception from save ends in the short toast
				// asking the user to crop a valid area; the URL list branch does not run.
				try {
					save();
				} catch (Exception e) {
					Map<String, URL> m = null;
					StringBuilder sb = new StringBuilder();
					sb.append("保存失败:");
					if (m != null) {
						Iterator<URL> iter = m.values().iterator();
						while (iter.hasNext()) {
							URL u = iter.next();
							sb.append(u).append("\n");
						}
						sb.append("异常:").append(e);
						DialogUtils.showLongToast(CtjTupianChuliActivity.this,
								sb.toString());
					} else {
						DialogUtils.showShortToast(
								CtjTupianChuliActivity.this, "请截取图片的有效区域");
					}
				}
			}
		});
		btPhoto.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				try {
					
					// With more than one image held, the user is asked to drop the first one
					// before a new photo is taken; otherwise the camera opens at once. Either way
					// the target path goes into jzPhotoPath before launching, and the new photo is
					// appended in onActivityResult. Example: with 3 images, confirming removes
					// image 0 and the file <userid>_1.jpg, leaving 2, and the new photo brings the
					// count back to 3.
					List<Bitmap> oldImages = imageShow.getImage();
					int oldSize = oldImages == null ? 0 : oldImages.size();
					if (oldSize > 1) {
						final int imageCount = oldSize;
						final List<Bitmap> oldImages2 = oldImages;
						DialogAction okAction = new DialogAction() {
							@Override
							public boolean action() {
								try {
									 //删除第一张图片
									String path = getZyImagePath(1);
									File file = new File(path);
									file.delete();
									List<Bitmap> newImages = new ArrayList<Bitmap>();
									// Starting at 1 copies every image but the first.
									for (int i = 1; i < imageCount; i++) {
										newImages.add(oldImages2.get(i));
									}
									imageShow.setImage(newImages);
									addImageCqRect();
									index--;
									// A millisecond timestamp gives each capture its own file in
									// the app's camera directory.
									String path1 = AndroidUtils.getAppDir("camera") + 
									File.separator + "camera_" + System.currentTimeMillis() + ".jpg";
									
									SharedPreferences sp = getSharedPreferences("znpc_sp",MODE_PRIVATE);
									Editor editor = sp.edit();
									editor.putString("jzPhotoPath",  path1);
									editor.commit();
									Log.i("TAG","path1="+path1);
									
									Intent intent = CameraIntent.genFileIntent(1080, 1920, path1);
									CameraIntent.setHasPreview(intent, false);
									intent.setAction(Intent.ACTION_VIEW);
									intent.setClass(CtjTupianChuliActivity.this, CameraActivity.class);
									startActivityForResult(intent, REQUEST_XC);
								} catch (Exception e) {
									DialogUtils.showLongToast(
											CtjTupianChuliActivity.this,
											"异常：" + e);
								}
								return true;
							}
						};
						// The dialog is kept in a field so onDestroy can dismiss it if the
						// activity ends while it is showing.
						dialog = DialogUtils.showConfirmDialog(
								CtjTupianChuliActivity.this, "提示",
								"照片所占内存已经达到系统临界值，您是否要删除第一张照片？", okAction);
					} else {
						String path = AndroidUtils.getAppDir("camera") + 
						File.separator + "camera_" + System.currentTimeMillis() + ".jpg";
						
						SharedPreferences sp = getSharedPreferences("znpc_sp",MODE_PRIVATE);
						Editor editor = sp.edit();
						editor.putString("jzPhotoPath",  path);
						editor.commit();
						Log.i("TAG","path="+path);
						
						Intent intent = CameraIntent.genFileIntent(500, 500,
								path);
						CameraIntent.setHasPreview(intent, false);
						intent.setAction(Intent.ACTION_VIEW);
						intent.setClass(CtjTupianChuliActivity.this,
								CameraActivity.class);
						startActivityForResult(intent, REQUEST_XC);
					}
				} catch (Exception e) {
					Log.i("TAG", "e="+e.getMessage());
					DialogUtils.showLongToast(CtjTupianChuliActivity.this,
							"异常：" + e);
				}
			}
		});
		btRotate.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				rotateImage();
			}
		});
		btDel.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {

				try {
					deleteImage();
				} catch (Exception e) {
					DialogUtils.showLongToast(CtjTupianChuliActivity.this,
							"删除失败:" + e.getMessage());
				}
			}
		});
		btZoomFitWidth.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				imageShow.zoomFitWidth();
			}
		});
		btZoomSrc.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				imageShow.zoom(1f);
			}
		});
		btUp.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				imageShow.getImageView().scrollPercent(0.33f);
			}
		});
		btDown.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				imageShow.getImageView().scrollPercent(-0.33f);
			}
		});
	}

	/**
	 * Removes the newest image and deletes the file numbered by the current count. Example: with 3
	 * images it deletes <userid>_3.jpg and keeps images 0 and 1. File.delete just returns false
	 * when the file is absent, so a missing file does not stop the removal. With no images nothing
	 * changes, index included.
	 */
	private void deleteImage() throws Exception {
		
		List<Bitmap> oldImages = imageShow.getImage();
		int size = oldImages == null ? 0 : oldImages.size();
		if (size >= 1) {

			String path = getZyImagePath(size);
			File file = new File(path);
			file.delete();

			List<Bitmap> newImages = new ArrayList<Bitmap>();
			for (int i = 0; i < size - 1; i++) {
				newImages.add(oldImages.get(i));
			}
			imageShow.setImage(newImages);
			
			addImageCqRect();
			index--;
		}
		
	}

	/**
	 * Rotates only the newest image 90 degrees clockwise into a new bitmap with width and height
	 * swapped; older images are passed through unchanged.
	 */
	private void rotateImage() {
		List<Bitmap> oldImages = imageShow.getImage();
		int size = oldImages == null ? 0 : oldImages.size();
		if (size >= 1) {
			List<Bitmap> newImages = new ArrayList<Bitmap>();
			for (int i = 0; i < size; i++) {
				Bitmap img1 = oldImages.get(i);
				if (i == size - 1) {
					int w = img1.getWidth();
					int h = img1.getHeight();
					Bitmap img2 = Bitmap.createBitmap(h, w,
							Bitmap.Config.ARGB_8888);
					Canvas cas = new Canvas(img2);
					Matrix matrix = new Matrix();
					// Rotating about the source center keeps that point fixed, then the translate
					// moves it to the center of the swapped bitmap. Example: w=400, h=300 gives a
					// 300 by 400 bitmap; the center (200,150) is shifted by (-50, 50) to
					// (150,200), the new center.
					matrix.postRotate(90f, w / 2, h / 2);
					matrix.postTranslate(h / 2 - w / 2, w / 2 - h / 2);
					cas.drawBitmap(img1, matrix, PAINT_IMAGE);
					cas.save(Canvas.ALL_SAVE_FLAG);
					newImages.add(img2);
				} else {
					newImages.add(img1);
				}
			}
			imageShow.setImage(newImages);
			addImageCqRect();
		}
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK // -1
		) {
			// The REQUEST_CAMERA branch takes a bitmap from the result data, while REQUEST_XC
			// reads the bytes of the file whose path the result carries.
			if (requestCode == REQUEST_CAMERA) {
				try {
					Bitmap img = CameraIntent.getImage(data);
					imageShow.setImage(img);
				} catch (Exception e) {
					DialogUtils.showLongToast(this, "异常:" + e.getMessage());
				}
			} else if (requestCode == REQUEST_XC) {

				String path = CameraIntent.getPath(data);
				try {
					imageShow.setImageWithByte(IOUtils.loadFromFile(path));

				} catch (Exception e) {
					DialogUtils.showLongToast(this, "异常：" + e.getMessage());
				}
			}
			// Runs for either request code, even when loading failed, so the crop rectangle
			// follows whatever image is now shown.
			addImageCqRect();
		} else {
			// Any result other than RESULT_OK, for any request, only shows a cancel toast.
			DialogUtils.showLongToast(this, "取消");
		}
	}

	/**
	 * Decodes in two passes: the first reads only the size, the second decodes with a sample size
	 * of width / 1280 rounded half up. Examples: 4000 px gives 3.125, so 3, which the decoder
	 * rounds down to the power of two 2; 1900 px gives 1; 500 px gives 0, which the decoder treats
	 * as 1.
	 */
	private void setImageFromFile(String path)
			throws Exception {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		
		// 计算缩放比
		opts.inSampleSize = new BigDecimal(1.0 * opts.outWidth / IMAGE_SCALE_WIDTH)
				.setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
		// 根据缩放比得到新的图片
		opts.inJustDecodeBounds = false;
		opts.inInputShareable = true;
		opts.inPurgeable = true;
		// When the path is empty or the file can't be decoded, this returns null, and then no
		// image is added.
		Bitmap img = BitmapFactory.decodeFile(path, opts);
		if (img != null) {
			setImage(img);
		}
	}

	/**
	 * Decodes the full stream, then redraws any image wider than 1280 px at that width with the
	 * aspect ratio kept. Example: 2560 by 1440 gives rate 0.5 and a 1280 by 720 bitmap. A null uri
	 * does nothing, and the stream is closed in finally even when decoding throws.
	 */
	private void setImageFromUri(Uri uri) throws Exception {
		if (uri != null) {
			ContentResolver resolver1 = getContentResolver();
			InputStream is = null;
			try {
				is = resolver1.openInputStream(uri);
				Bitmap image = BitmapFactory.decodeStream(is);
				// 处理超出屏幕的图片，进行缩小
				if (image.getWidth() > IMAGE_SCALE_WIDTH) {
					float rate = 1f * IMAGE_SCALE_WIDTH / image.getWidth();
					Bitmap img2 = Bitmap.createBitmap(
							(int) (image.getWidth() * rate),
							(int) (image.getHeight() * rate),
							Bitmap.Config.ARGB_8888);
					Canvas cas = new Canvas(img2);
					Matrix matrix = new Matrix();
					matrix.postScale(rate, rate);
					cas.drawBitmap(image, matrix, PAINT_IMAGE);
					cas.save(Canvas.ALL_SAVE_FLAG);
					image = img2;
				}
				setImage(image);
			} finally {
				IOUtils.closeInputStream(is);
			}
		}
	}

	/**
	 * Appends the image to a new copy of the current list, so the view always receives a fresh
	 * list, then makes sure a crop rectangle exists.
	 */
	public void setImage(Bitmap image) {
		List<Bitmap> oldImages = imageShow.getImage();
		List<Bitmap> newImages = new ArrayList<Bitmap>();
		if (oldImages == null || oldImages.isEmpty()) {
			newImages.add(image);
		} else {
			int size = oldImages.size();
			for (int i = 0; i < size; i++) {
				newImages.add(oldImages.get(i));
			}
			newImages.add(image);
		}
		imageShow.setImage(newImages);
		addImageCqRect();
	}

	/**
	 * Returns the camera folder under the temp dir, creating it when needed; throws when the temp
	 * dir is null or the folder can't be made.
	 */
	private String getZyImageDir() throws Exception {
		StringBuilder sb = new StringBuilder();
		String tmpDir = AndroidUtils.getTempDir();
		Log.i("TAG", "tmpDir=" + tmpDir);
		if (tmpDir == null) {
			throw new Exception("获取临时目录失败");
		}
		sb.append(tmpDir).append(File.separator);
		sb.append("camera");
		String dir = sb.toString();
		File file = FileUtils.makeDir(dir);
		if (file == null)
			throw new Exception("创建图片临时目录失败");
		return dir;
	}

	/**
	 * Builds <userid>_<xh>.jpg in that folder; deleteImage passes the image count and the photo
	 * button passes 1, so numbers are 1-based.
	 */
	private String getZyImagePath(int xh) throws Exception {
		StringBuilder sb = new StringBuilder();
		sb.append(getZyImageDir()).append(File.separator);
		sb.append(LoginUser.getUserid()).append("_").append(xh)
				.append(".jpg");
		return sb.toString();
	}

	/**
	 * Returns the path for the current index and then increments it, so consecutive calls give
	 * consecutive numbers.
	 */
	private String getZyTmpPath() throws Exception {
		String path = getZyImagePath(index);
		index++;
		return path;
	}

	/**
	 * Crops with only the first drawable, and only if it is a RectDrawable; any other first
	 * drawable makes this return with no message. The float rectangle is truncated to ints, so
	 * (20.7, 20.2, 320.9, 240.5) becomes (20, 20, 320, 240). Exceptions from cropping or saving
	 * reach the OK button's catch; those from starting the next activity are only logged.
	 */
	private void save() throws Exception {
		List<AndroidDrawable> drawables = imageShow.getImageView().getDrawable();
		if (drawables != null && !drawables.isEmpty()) {
			AndroidDrawable drawable = drawables.get(0);
			if (drawable instanceof RectDrawable) {
				RectF rectF = ((RectDrawable) drawable).getRect();
				Rect rec = new Rect((int) rectF.left, (int) rectF.top,
						(int) rectF.right, (int) rectF.bottom);
				Bitmap img = imageShow.cropImage(rec);
				// 保存图片
				String path = LoginUser.userDir + "/crop/";
				Date curDate = new Date(System.currentTimeMillis());
				// java.sql.Date prints only the day (yyyy-mm-dd), so the time in milliseconds is
				// added to give each crop its own file name.
				String picName = curDate.toString() + "_" + curDate.getTime() + ".jpg";
				Log.i("TAG", "路径="+path+picName);
				AppMethod.saveBitmap(path,picName, img);
				
				try {
					Intent intent = new Intent(this, CtjCuotibianjiActivity.class);
					intent.putExtra("imgPathName", path + picName);
					startActivity(intent);
					finish();
					// The bitmap is recycled only after saveBitmap has written it, and just its
					// path went into the intent.
					if (img != null) {
						img.recycle(); // 回收裁切图片占用的内存
					}
				} catch (Exception e) {
					Log.i("TAG", "e="+e);
				}
			}
		} else {
			DialogUtils.showLongToast(this, "没有指定裁切区域");
		}
	}
}
