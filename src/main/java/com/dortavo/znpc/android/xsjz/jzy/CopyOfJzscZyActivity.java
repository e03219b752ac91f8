/*
 * Lets the user take or load a page photo, place a crop rectangle on it and upload the cropped
 * JPEG, then hands the resulting resource URL back to the caller. onCreate reads the ids, builds
 * the view, wires the buttons and reloads the last photo path kept under "jzPhotoPath" in the
 * "znpc_sp" preferences. The image view holds a list of bitmaps, and each path that changes that
 * list then calls addImageCqRect, which adds a crop rectangle when an image appears and drops it
 * when none is left. The photo button writes a new file path to the preferences before starting
 * CameraActivity, and onActivityResult loads that file back. save crops with the first drawable's
 * rectangle, encodes it and sends it through Zy_ZyglService inside a ProgressExecutor, then
 * finishes with RESULT_SAVEPHOTO.
 */
package com.dortavo.znpc.android.xsjz.jzy;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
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
import android.widget.Button;
import android.widget.TextView;

import com.dortavo.znpc.android.R;
import com.dortavo.znpc.android.application.ZnpcApplication;
import com.dortavo.znpc.android.main.LoginUser;
import com.dortavo.znzy.zygl.client.service.Zy_ZyglService;

import eb.android.AndroidUtils;
import eb.android.DialogAction;
import eb.android.DialogUtils;
import eb.android.ProgressExecutor;
import eb.android.view.camera.CameraActivity;
import eb.android.view.camera.CameraIntent;
import eb.android.view.image.AndroidDrawable;
import eb.android.view.image.ImageView;
import eb.android.view.image.RectDrawable;
import eb.client.ClientFactory;
import eb.client.ParamProviderFactory;
import eb.io.FileUtils;
import eb.io.IOUtils;

import java.io.File;
import java.io.InputStream;
import java.math.BigDecimal;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class CopyOfJzscZyActivity extends Activity {
	public static final int RESULT_SAVE = 1;
	public static final int RESULT_BACK = 9;
	public static final int RESULT_PARAMERROR = -1;
	/**
	 * Request codes matched in onActivityResult; the photo button always starts the camera with
	 * REQUEST_XC, whose result is read back from a file path.
	 */
	private final static int REQUEST_CAMERA = 0;
	private final static int REQUEST_XC = 1;

	/**
	 * Result code given to setResult after a successful upload, with the URL in the "appUrl"
	 * extra.
	 */
	public static final int RESULT_SAVEPHOTO = 20;

	private Button btSave, btPhoto, btDel, btUp, btDown, btRotate, btZoomFitWidth,
			btZoomSrc;
	private ImageView imageShow;
	private Dialog dlg;

	/**
	 * FILTER_BITMAP_FLAG smooths pixels when rotateImage and setImageFromUri draw a bitmap through
	 * a rotating or scaling matrix.
	 */
	private static final Paint PAINT_IMAGE = new Paint(Paint.FILTER_BITMAP_FLAG);
	/**
	 * Target width in pixels that decoded images are scaled or sampled down towards.
	 */
	private static final int IMAGE_SCALE_WIDTH = 1280;
	/**
	 * Sequence number for temp image file names: getZyTmpPath reads and then increments it, and
	 * both delete paths decrement it after removing an image.
	 */
	private int index;

	private String ksh;

	private String ttid;

	private String sth;

	private TextView edTitle;

	private int stxh;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initData();
		// initData runs before the layout because it only reads extras; initView must come before
		// initUI and initListener, which use the fields it fills.
		setContentView(R.layout.xs_jzy);
		initView();
		initUI();
		initListener();
		// A failure loading the last saved photo becomes a toast instead of aborting creation.
		try {
			showDefaultImage();
		} catch (Exception e) {
			DialogUtils
					.showLongToast(this, "显示默认图片失败:" + e.getMessage());
		}
	}

	@Override
	protected void onDestroy() {
		// Dismissing the confirm dialog here keeps its window from leaking if the activity is
		// destroyed while it is showing.
		if (dlg != null) {
			dlg.dismiss();
		}
		super.onDestroy();
	}

	private void initData() {
		// The launching intent must carry extras; getExtras returns null otherwise and the next
		// line throws.
		Bundle bl = getIntent().getExtras();
		ttid = bl.getString("ttid");
		sth = bl.getString("sth");
		 ksh = ZnpcApplication.getStudent(LoginUser.getParent() ,getBaseContext()).getId();

	}

	private void initView() {
		imageShow = (ImageView) findViewById(R.id.image);
		btSave = (Button) findViewById(R.id.btSave_xs);
		btPhoto = (Button) findViewById(R.id.btPhoto_xs);
		btRotate = (Button) findViewById(R.id.btRotate_xs);
		btDel = (Button) findViewById(R.id.btDel_xs);
		btZoomFitWidth = (Button) findViewById(R.id.btZoomWidth_xs);
		btZoomSrc = (Button) findViewById(R.id.btZoomSrc_xs);
		edTitle = (TextView) findViewById(R.id.edTitle);
		btUp=(Button) findViewById(R.id.btUp_xs);
		btDown=(Button) findViewById(R.id.btDown_xs);
	}

	private void initUI() {
		imageShow.setDrawType((short) 8);
		// The view's own draw-type and operation buttons are hidden because this screen drives it
		// through its own buttons.
		imageShow.setDrawTypeButtonVisibility(View.GONE);
		imageShow.setOpButtonVisibility(View.GONE);
		imageShow.zoomFitWidth();
		edTitle.setText("编辑图片");
	}

	/**
	 * Keeps the crop rectangle in step with the image: adds one when there is an image of positive
	 * size and no drawable yet, and removes drawables once the image is gone.
	 */
	private void addImageCqRect() {
		List<AndroidDrawable> vDrawable = imageShow.getImageView()
				.getDrawable();
		if (vDrawable == null || vDrawable.isEmpty()) {
			int w = imageShow.getImageView().getImageWidth();
			int h = imageShow.getImageView().getImageHeight();
			if (w > 0 && h > 0) {
				// Default crop box from (20,20) to (320,240); canDelete returns false so the user
				// cannot remove it, while setResizeable lets its size change.
				RectDrawable rec = new RectDrawable(20, 20, 320, 240) {
					public boolean canDelete() {
						return false;
					}
				};
				rec.setResizeable(true);
				imageShow.getImageView().addDrawable(rec);
			}
		} else {
			int w = imageShow.getImageView().getImageWidth();
			int h = imageShow.getImageView().getImageHeight();
			// A leftover rectangle with no image is cleared, so save then reports that no crop
			// area is set.
			if (w <= 0 || h <= 0) {
				imageShow.getImageView().clearDrawable();
			}
		}
	}

	private void showDefaultImage() throws Exception {
		String path = getSharedPreferences("znpc_sp",Context.MODE_PRIVATE).getString(
				"jzPhotoPath", "");
		setImageFromFile(path);
		addImageCqRect();
		
	}

	private void initListener() {
		btSave.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				try {
					save();
				} catch (Exception e) {
					Map<String, URL> m = null;
					StringBuilder sb = new StringBuilder();
					sb.append("保存失败:");
					if (m != null) {
						for (Iterator<URL> iter = m.values().iterator(); iter
								.hasNext();) {
							URL url = iter.next();
							sb.append(url).append("\n");
						}
						sb.append("异常:").append(e);
						DialogUtils.showLongToast(CopyOfJzscZyActivity.this,
								sb.toString());
					} else {
						DialogUtils.showShortToast(CopyOfJzscZyActivity.this,
								"请截取图片的有效区域");
					}
				}

			}
		});
		btPhoto.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				try {
					int size = 0;
					// With more than one image held, a confirm dialog offers to drop the first
					// before shooting; otherwise the camera starts at once. Example: three images
					// give the dialog, and on OK images 1 and 2 are kept.
					final List<Bitmap> vImage0 = imageShow.getImage();
					if (vImage0 != null) {
						size = vImage0.size();
					}
					if (size > 1) {
						final int count = size;
						DialogAction okAction = new DialogAction() {
							public boolean action() {
								try {
									// Deletes the file numbered 1, "<tmp>/camera/<userid>_1.jpg",
									// which goes with the first image.
									String path = getZyImagePath(1);
									File file = new File(path);
									file.delete();
									List<Bitmap> vImage = new ArrayList<Bitmap>();
									for (int i = 1; i < count; i++) {
										vImage.add(vImage0.get(i));
									}
									imageShow.setImage(vImage);
									addImageCqRect();
									index--;
									// The new capture path is committed to the preferences before
									// launching, so showDefaultImage can reload it the next time
									// this screen opens.
									String path1 = AndroidUtils
											.getAppDir("camera")
											+ File.separator
											+ "camera_"
											+ System.currentTimeMillis()
											+ ".jpg";
									SharedPreferences sp = getSharedPreferences(
											"znpc_sp", Context.MODE_PRIVATE);
									Editor editor = sp.edit();
									editor.putString("jzPhotoPath", path1);
									editor.commit();
									Log.i("TAG", "path1=" + path1);
									 // This branch asks the camera for 1080x1920, the direct
									 // branch below for 500x500.
									 Intent intent = CameraIntent.genFileIntent(1080, 1920, path1);
						        	 CameraIntent.setHasPreview(intent, false);
						        	 intent.setAction("android.intent.action.VIEW");
						             intent.setClass(CopyOfJzscZyActivity.this, CameraActivity.class);
						             startActivityForResult(intent, REQUEST_XC);
								} catch (Exception e) {
									DialogUtils.showLongToast(
											CopyOfJzscZyActivity.this,
											"异常：" + e);
								}
								return true;
							}
						};
						// dlg is kept so onDestroy can dismiss it.
						dlg = DialogUtils.showConfirmDialog(
								CopyOfJzscZyActivity.this, "提示",
								"照片所占内存已经达到系统临界值，您是否要删除第一张照片？", okAction);
					} else {
						String path = AndroidUtils.getAppDir("camera")
								+ File.separator + "camera_"
								+ System.currentTimeMillis() + ".jpg";
						SharedPreferences sp = getSharedPreferences("znpc_sp",
								Context.MODE_PRIVATE);
						Editor editor = sp.edit();
						editor.putString("jzPhotoPath", path);
						editor.commit();
						Log.i("TAG", "path=" + path);
						 Intent intent = CameraIntent.genFileIntent(500, 500, path);
			        	 CameraIntent.setHasPreview(intent, false);
			        	 intent.setAction("android.intent.action.VIEW");
			             intent.setClass(CopyOfJzscZyActivity.this, CameraActivity.class);
			             startActivityForResult(intent, REQUEST_XC);
					}
				} catch (Exception e) {
					DialogUtils.showLongToast(CopyOfJzscZyActivity.this, "异常："
							+ e);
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
					DialogUtils.showLongToast(CopyOfJzscZyActivity.this, "删除失败:"
							+ e.getMessage());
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
				imageShow.zoom(1.0f);
			}
		});
		btUp.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Each press scrolls by 0.33 of the view; the down button uses -0.33.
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
	 * Drops the last bitmap and its numbered file. Example: with three images it deletes
	 * "<userid>_3.jpg", keeps images 0 and 1 and lowers index by one; an empty list does nothing.
	 */
	private void deleteImage() throws Exception {
		int size;
		List<Bitmap> vImage0 = imageShow.getImage();
		if (vImage0 == null) {
			size = 0;
		} else {
			size = vImage0.size();
		}
		if (size >= 1) {
			String path = getZyImagePath(size);
			File file = new File(path);
			file.delete();
			List<Bitmap> vImage = new ArrayList<Bitmap>();
			for (int i = 0; i < size - 1; i++) {
				vImage.add(vImage0.get(i));
			}
			imageShow.setImage(vImage);
			addImageCqRect();
			index--;
		}

	}

	/**
	 * 图片旋转90度
	 */
	private void rotateImage() {
		int size;
		List<Bitmap> vImage0 = imageShow.getImage();
		if (vImage0 == null) {
			size = 0;
		} else {
			size = vImage0.size();
		}
		// Only the last image is rotated; earlier ones are copied into the new list unchanged.
		if (size >= 1) {
			List<Bitmap> vImage = new ArrayList<Bitmap>();
			for (int i = 0; i < size; i++) {
				Bitmap m0 = vImage0.get(i);
				if (i == size - 1) {
					int w = m0.getWidth();
					int h = m0.getHeight();
					// The target bitmap swaps width and height to hold the turned image.
					Bitmap m = Bitmap.createBitmap(h, w, Config.ARGB_8888);
					Canvas cas = new Canvas(m);
					Matrix ma = new Matrix();
					// Rotating about the centre leaves the result off the swapped canvas, so the
					// translation moves it back. Example w=4, h=2: after rotation x spans 1..3 and
					// y spans -1..3; shifting by (-1, 1) gives x 0..2 and y 0..4, filling the 2x4
					// bitmap.
					ma.postRotate(90, w / 2, h / 2);
					ma.postTranslate(h / 2 - w / 2, w / 2 - h / 2);
					cas.drawBitmap(m0, ma, PAINT_IMAGE);
					cas.save(Canvas.ALL_SAVE_FLAG);
					vImage.add(m);
				} else {
					vImage.add(m0);
				}
			}
			imageShow.setImage(vImage);
			addImageCqRect();
		}
	}

	/**
	 * On RESULT_OK the image is loaded and the crop rectangle refreshed; any other result code
	 * only shows a toast.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			if (requestCode == REQUEST_CAMERA) {
				try {
					Bitmap img = CameraIntent.getImage(data);
					// setImage appends the returned bitmap after the images already shown.
					imageShow.setImage(img);
				} catch (Exception e) {
					DialogUtils.showLongToast(this, "异常:" + e.getMessage());// 提示异常信息
				}
			} else if (requestCode == REQUEST_XC) {
				String path = CameraIntent.getPath(data);
				try {
					// Reads the file whose path the camera returns into the view as bytes; a read
					// failure is shown as a toast.
					imageShow.setImageWithByte(IOUtils.loadFromFile(path));
				} catch (Exception e) {
					DialogUtils.showLongToast(this, e.getMessage());
				}
			}
			addImageCqRect();
		} else {
			DialogUtils.showLongToast(this, "取消");
		}
	}

	/**
	 * Decodes twice: the first pass with inJustDecodeBounds only fills outWidth, the second
	 * samples by the rounded ratio to IMAGE_SCALE_WIDTH. Example: 3000 px wide gives 3000/1280 =
	 * 2.34, rounded to 2, decoded 1500 wide; a 500 px image gives 0, which BitmapFactory treats as
	 * 1.
	 */
	private void setImageFromFile(String path) throws Exception {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		opts.inSampleSize = new BigDecimal((1.0 * opts.outWidth)
				/ IMAGE_SCALE_WIDTH).setScale(0, BigDecimal.ROUND_HALF_UP)
				.intValue();
		opts.inJustDecodeBounds = false;
		opts.inInputShareable = true;
		opts.inPurgeable = true;
		Bitmap img = BitmapFactory.decodeFile(path, opts);
		setImage(img);
	}

	/**
	 * Images wider than IMAGE_SCALE_WIDTH are redrawn at that width with aspect kept, e.g.
	 * 2560x1920 gives rate 0.5 and 1280x960; the stream is closed in finally even if decoding
	 * throws.
	 */
	private void setImageFromUri(Uri uri) throws Exception {
		if (uri != null) {
			ContentResolver resolver = getContentResolver();
			InputStream is = null;
			try {
				is = resolver.openInputStream(uri);
				Bitmap image = BitmapFactory.decodeStream(is);
				if (image.getWidth() > IMAGE_SCALE_WIDTH) {
					float rate = ((float) IMAGE_SCALE_WIDTH) / image.getWidth();
					int w = (int) (image.getWidth() * rate);
					int h = (int) (image.getHeight() * rate);
					Bitmap m = Bitmap.createBitmap(w, h, Config.ARGB_8888);
					Canvas cas = new Canvas(m);
					Matrix ma = new Matrix();
					ma.postScale(rate, rate);
					cas.drawBitmap(image, ma, PAINT_IMAGE);
					cas.save(Canvas.ALL_SAVE_FLAG);
					image = m;
				}
				setImage(image);
			} finally {
				IOUtils.closeInputStream(is);
			}
		}
	}

	/**
	 * Builds a new list from the current bitmaps plus the new one and hands it to the view; a null
	 * or empty current list yields a one-element list.
	 */
	public void setImage(Bitmap image) {
		List<Bitmap> vImage0 = imageShow.getImage();
		List<Bitmap> vImage = new ArrayList<Bitmap>();
		if (vImage0 != null && !vImage0.isEmpty()) {
			int size = vImage0.size();
			for (int i = 0; i < size; i++) {
				vImage.add(vImage0.get(i));
			}
			vImage.add(image);
		} else {
			vImage.add(image);
		}
		imageShow.setImage(vImage);
		addImageCqRect();
	}

	/**
	 * Returns "<tempDir>/camera", creating it if needed, and throws if the temp directory is null
	 * or the folder cannot be made.
	 */
	private String getZyImageDir() throws Exception {
		StringBuilder sb = new StringBuilder();
		String tmpDir = AndroidUtils.getTempDir();
		Log.i("TAG","tmpDir="+tmpDir);
		if (tmpDir == null) {
			throw new Exception("获取临时目录失败");
		}
		sb.append(tmpDir).append(File.separator);
		sb.append("camera");
		String dir = sb.toString();
		if (FileUtils.makeDir(dir) == null) {
			throw new Exception("创建图片临时目录失败");
		}
		return dir;
	}

	/**
	 * Example: xh 3 gives "<tempDir>/camera/<userid>_3.jpg".
	 */
	private String getZyImagePath(int xh) throws Exception {
		StringBuilder sb = new StringBuilder();
		sb.append(getZyImageDir()).append(File.separator);
		sb.append(LoginUser.getUserid()).append("_").append(xh).append(".jpg");
		return sb.toString();
	}
	private String getZyTmpPath() throws Exception {
		// Returns the path for the current index before advancing it: index 0 yields "_0.jpg" and
		// leaves index at 1.
		String path = getZyImagePath(index);
		index++;
		return path;
	}

	private void save() throws Exception {
		List<AndroidDrawable> vDrawable = imageShow.getImageView()
				.getDrawable();
		if (vDrawable == null || vDrawable.isEmpty()) {
			DialogUtils.showLongToast(this, "没有指定裁切区域");
			return;
		}
		// Only the first drawable is used, and only when it is a RectDrawable; otherwise save does
		// nothing more.
		AndroidDrawable ad = vDrawable.get(0);
		if (ad instanceof RectDrawable) {
			RectF recf = ((RectDrawable) ad).getRect();
			// The float rectangle is truncated to whole pixels before cropping.
			Rect rec = new Rect((int) recf.left, (int) recf.top,
					(int) recf.right, (int) recf.bottom);
			Bitmap img = imageShow.cropImage(rec);
			// Encoded at JPEG quality 60 before the crop is recycled, since the byte array must
			// come from live pixels.
			final byte[] datas = AndroidUtils.toJpgByteArray(img,60);
			if (img != null) {
				img.recycle();
			}
			
			ProgressExecutor<String> exec = new ProgressExecutor<String>(this)
			{
				@Override
				public String execute() throws Exception 
				{
					// Uploads the bytes, then builds the result URL from the app URL,
					// "/res.do?rt=zy" and the ttid, sth and ksh values.
					Zy_ZyglService service = ClientFactory.createService(Zy_ZyglService.class);
					service.doSaveImage4Jzy(ksh,ttid,sth,datas);
					String appUrl = ParamProviderFactory.getParamProvider().getAppURL();
					appUrl = appUrl+"/res.do?rt=zy&ttid=" +ttid+ "&sth=" +sth+ "&ksh=" +ksh;
					return  appUrl;
				}

				@Override
				public void doResult(String appUrl) {					
					// A URL from execute sends it back to the caller and closes the screen;
					// otherwise a retry toast is shown.
					if(appUrl != null && appUrl!="")
					{
						// The view is cleared only once the upload succeeds, so a failed save keeps
						// the image on screen to crop again.
						imageShow.getImageView().clear();
						Intent data = new Intent();
						data.putExtra("appUrl", appUrl);
						CopyOfJzscZyActivity.this.setResult(RESULT_SAVEPHOTO, data); 
						finish();
					}else
					{
						DialogUtils.showLongToast(CopyOfJzscZyActivity.this, "没有保存成功请重试！");
					}
						
				}	
			};
			// The activity stays open while the executor runs; doResult finishes it after a
			// successful upload.
			exec.start();
		}
	}
}
