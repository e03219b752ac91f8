/*
 * Lets the user take camera photos or load a picked image, stack them in one view, rotate or drop
 * the newest one, mark a crop rectangle and upload the cropped JPEG with a score and the kwh key.
 * Each camera photo is written as <user id>_<n>.jpg in a temp folder, so showDefaultImage reloads
 * them in sequence order whenever onCreate runs again. The field index is the next free sequence
 * number: getZyTmpPath hands it out and advances it, while onActivityResult, deleteImage and the
 * camera error path step it back, keeping image k in the view tied to file k. addImageCqRect runs
 * after each change to the image list, adding the crop rectangle when none exists and dropping it
 * when no image is left.
 */
package com.dortavo.znpc.android.txzs;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Intent;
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
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;

import com.dortavo.znpc.android.R;
import com.dortavo.znpc.android.application.ZnpcApplication;
import com.dortavo.znpc.android.main.LoginUser;
import com.dortavo.znts.txzs.client.service.Tx_kwscService;
import com.dortavo.znts.txzs.shared.model.Tx_xstxjg;

import eb.android.AndroidUtils;
import eb.android.DialogUtils;
import eb.android.ProgressExecutor;
import eb.android.view.image.AndroidDrawable;
import eb.android.view.image.ImageView;
import eb.android.view.image.RectDrawable;
import eb.client.ClientFactory;
import eb.io.FileUtils;
import eb.io.IOUtils;

import java.io.File;
import java.io.FilenameFilter;
import java.io.InputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public class TxPzscActivity extends Activity {
	private static final int REQUEST_CAMERA = 0;
	private static final int REQUEST_XC = 1;
	/**
	 * Target width in pixels: file decodes are downsampled toward it, and picked images wider than
	 * it are scaled down to it.
	 */
	private static final int IMAGE_SCALE_WIDTH = 1280;
	public final static int RESULT_BACK = 9;
	public final static int RESULT_PARAMERROR = -1;
	public final static int RESULT_SAVE = 1;
	public final static int RESULT_SAVEPHOTO = 20;

	private ImageView imageShow;
	private Button btSave;
	private Button btPhoto;
	private Button btRotate;
	private Button btDel;
	private Button btZoomFitWidth;
	private Button btZoomSrc;
	private Button btUp;
	private Button btDown;

	/**
	 * Shared by the rotate and scale paths so that redrawn bitmaps are filtered rather than
	 * blocky.
	 */
	private static final Paint PAINT_IMAGE = new Paint(Paint.FILTER_BITMAP_FLAG);
	/**
	 * Next sequence number for a camera photo, equal to the number of shown camera images plus one
	 * while no request is pending.
	 */
	private int index;
	/**
	 * Score from the intent extras, sent as a short on save; it stays 0 when the extra is absent.
	 */
	private double jzpf;
	private String kwh;
	/**
	 * True from a restoring onCreate until the first onResume; Android delivers onActivityResult
	 * before onResume, so that callback still sees the flag.
	 */
	private boolean recreated;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		recreated = savedInstanceState != null;
		setContentView(R.layout.tx_pzsc);
		// The views must be bound before initUI and initListener use them, and images load last so
		// that the crop rectangle can be sized against a shown image.
		initData();
		initView();
		initUI();
		initListener();
		try {
			showDefaultImage();
		} catch (Exception e) {
			DialogUtils.showLongToast(TxPzscActivity.this,
					"显示默认图片失败:" + e.getMessage());
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		recreated = false;
	}

	private void initData() {
		Intent intent = getIntent();
		if (intent != null) {
			Bundle bl = intent.getExtras();
			if (bl != null) {
				this.kwh = bl.getString("kwh");
				this.jzpf = bl.getDouble("jzpf");
			}
		}
		Log.i("TAG", "pzsc_kwh:" + kwh);
		Log.i("TAG", "pzsc_jzpf:" + jzpf);
	}

	private void initView() {
		imageShow = (ImageView) findViewById(R.id.image);
		btSave = (Button) findViewById(R.id.btSave_xs);
		btPhoto = (Button) findViewById(R.id.btPhoto_xs);
		btRotate = (Button) findViewById(R.id.btRotate_xs);
		btDel = (Button) findViewById(R.id.btDel_xs);
		btZoomFitWidth = (Button) findViewById(R.id.btZoomWidth_xs);
		btZoomSrc = (Button) findViewById(R.id.btZoomSrc_xs);
		btUp = (Button) findViewById(R.id.btUp_xs);
		btDown = (Button) findViewById(R.id.btDown_xs);
	}

	private void initUI() {
		// Hides the view's own buttons so that only this screen's buttons change the image.
		imageShow.setDrawType(ImageView.DRAW_SELECT);
		imageShow.setDrawTypeButtonVisibility(View.GONE);
		imageShow.setOpButtonVisibility(View.GONE);
		imageShow.zoomFitWidth();
	}

	/**
	 * Adds a resizable crop rectangle at (20,20)-(320,240) when none exists and the image has a
	 * size; it overrides canDelete so the user can't remove it. If a rectangle exists but the
	 * image is now empty, every drawable is cleared instead.
	 */
	private void addImageCqRect() {
		List<AndroidDrawable> drawables = imageShow.getImageView().getDrawable();
		if (drawables == null || drawables.isEmpty()) {
			int w = imageShow.getImageView().getImageWidth();
			int h = imageShow.getImageView().getImageHeight();
			if (w > 0 && h > 0) {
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
			if (w <= 0 || h <= 0) {
				imageShow.getImageView().clearDrawable();
			}
		}
	}

	private void showDefaultImage() throws Exception {
		String dir = getZyImageDir();
		File file = new File(dir);
		final String fnPart = LoginUser.getUserid() + "_";
		// Only this user's .jpg files are picked up; another user's photos in the same folder are
		// ignored.
		File[] fs = file.listFiles(new FilenameFilter() {
			public boolean accept(File dir, String filename) {
				return filename.endsWith(".jpg") && filename.startsWith(fnPart);
			}
		});
		// Files load in sequence order.
		if (fs != null) {
			Arrays.sort(fs, new Comparator<File>() {
				public int compare(File a, File b) {
					int x = fileSeq(a.getName(), fnPart);
					int y = fileSeq(b.getName(), fnPart);
					return x < y ? -1 : (x == y ? 0 : 1);
				}
			});
			for (File f : fs) {
				setImageFromFile(f.getPath());
			}
			// For example, three files found give index 4; a null listing (folder unreadable)
			// gives 1.
			index = fs.length + 1;
		} else {
			index = 1;
		}
		addImageCqRect();
	}

	private static int fileSeq(String name, String prefix) {
		try {
			// Cuts the prefix and the 4-character ".jpg" suffix; for prefix "u1_", "u1_12.jpg"
			// gives 12, and a non-numeric middle sorts last as Integer.MAX_VALUE.
			return Integer.parseInt(name.substring(prefix.length(), name.length() - 4));
		} catch (NumberFormatException e) {
			return Integer.MAX_VALUE;
		}
	}

	private void initListener() {
		btSave.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					save();
				} catch (Exception e) {
					DialogUtils.showShortToast(TxPzscActivity.this,
							"系统异常，请稍候再试！");
				}

			}

		});

		btPhoto.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				try {
					// index is advanced here before the camera starts; EXTRA_OUTPUT makes the
					// camera write to that file, which is why dealImage reads the file rather than
					// the result intent.
					String fn = getZyTmpPath();
					intent.putExtra(MediaStore.EXTRA_OUTPUT,
							Uri.fromFile(new File(fn)));
					intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0.3);
					startActivityForResult(intent, REQUEST_CAMERA);
				} catch (ActivityNotFoundException e) {
					// No camera started, so no result comes back to undo the increment.
					index--;
					DialogUtils.showLongToast(TxPzscActivity.this, "异常：" + e);
				} catch (Exception e) {
					DialogUtils.showLongToast(TxPzscActivity.this, "异常：" + e);
				}
			}
		});
		btRotate.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				rotateImage();
			}
		});
		btDel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					deleteImage();
				} catch (Exception e) {
					DialogUtils.showShortToast(TxPzscActivity.this,
							"删除失败:" + e.getMessage());
				}
			}
		});
		btZoomFitWidth.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				imageShow.zoomFitWidth();
			}
		});
		btZoomSrc.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				imageShow.zoom(1);
			}
		});
		btUp.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				imageShow.getImageView().scrollPercent(0.33f);
			}
		});
		btDown.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				imageShow.getImageView().scrollPercent(-0.33f);
			}
		});
	}

	/**
	 * Only the newest image can go: with 3 images it deletes <user id>_3.jpg, keeps the first two
	 * bitmaps and moves index from 4 back to 3.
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
	 * Rebuilds the list with only the last bitmap replaced by a copy turned 90 degrees into a
	 * bitmap whose width and height are swapped.
	 */
	private void rotateImage() {
		List<Bitmap> oldImages = imageShow.getImage();
		int size = oldImages == null ? 0 : oldImages.size();
		if (size >= 1) {
			List<Bitmap> newImages = new ArrayList<Bitmap>();
			for (int i = 0; i < size; i++) {
				Bitmap src = oldImages.get(i);
				if (i == size - 1) {
					int w = src.getWidth();
					int h = src.getHeight();
					Bitmap dst = Bitmap.createBitmap(h, w, Config.ARGB_8888);
					Canvas canvas = new Canvas(dst);
					Matrix matrix = new Matrix();
					// Rotating about the old centre and then shifting moves that centre to the new
					// bitmap's centre: for w=400, h=300 the centre (200,150) shifts by (-50,50) to
					// (150,200), the middle of a 300x400 bitmap.
					matrix.postRotate(90, w / 2, h / 2);
					matrix.postTranslate(h / 2 - w / 2, w / 2 - h / 2);
					canvas.drawBitmap(src, matrix, PAINT_IMAGE);
					canvas.save(Canvas.ALL_SAVE_FLAG);
					newImages.add(dst);
				} else {
					newImages.add(src);
				}
			}
			imageShow.setImage(newImages);
			addImageCqRect();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// After recreation, showDefaultImage has already loaded the camera's file and set the
		// index from the files found.
		if (recreated && requestCode == REQUEST_CAMERA) {
			return;
		}
		// Undoes the advance made by the photo button, and dealImage advances again: with index 4
		// the camera gets file 4 and index becomes 5, this line sets 4, and dealImage reads file 4
		// and leaves 5. A cancelled result leaves 4, so the slot is reused.
		index--;
		// A cancelled result loads nothing.
		if (resultCode != RESULT_CANCELED) {
			try {
				dealImage(requestCode, data);
			} catch (Exception e) {
				DialogUtils.showLongToast(TxPzscActivity.this, "异常:" + e);
			}
		}

	}

	public void dealImage(int requestCode, Intent data) throws Exception {
		if (requestCode == REQUEST_CAMERA) {
			// Returns the same path the camera was given, because onActivityResult has just
			// stepped index back.
			String fn = getZyTmpPath();
			setImageFromFile(fn);
		} else if (requestCode == REQUEST_XC && data != null) {
			Uri uri = data.getData();
			setImageFromUri(uri);
		}
	}

	private void setImageFromFile(String path) throws Exception {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		// Sample size is the width divided by 1280, rounded half up: 3264 gives 2.55, so 3 (1088
		// wide); widths under 640 give 0, which BitmapFactory treats as 1.
		opts.inSampleSize = new BigDecimal(1.0 * opts.outWidth
				/ IMAGE_SCALE_WIDTH).setScale(0, BigDecimal.ROUND_HALF_UP)
				.intValue();
		opts.inJustDecodeBounds = false;
		opts.inInputShareable = true;
		opts.inPurgeable = true;
		Bitmap img = BitmapFactory.decodeFile(path, opts);
		// A file that can't be decoded adds no image.
		if (img != null) {
			setImage(img);
		}
	}

	private void setImageFromUri(Uri uri) throws Exception {
		if (uri != null) {
			ContentResolver resolver = this.getContentResolver();
			InputStream is = null;
			try {
				is = resolver.openInputStream(uri);
				Bitmap image = BitmapFactory.decodeStream(is);
				// For example, 2560x1920 gives rate 0.5 and a 1280x960 copy; narrower images are
				// kept as decoded.
				if (image.getWidth() > IMAGE_SCALE_WIDTH) {
					float rate = IMAGE_SCALE_WIDTH / (float) image.getWidth();
					Bitmap m = Bitmap.createBitmap(
							(int) (image.getWidth() * rate),
							(int) (image.getHeight() * rate),
							Bitmap.Config.ARGB_8888);
					Canvas canvas = new Canvas(m);
					Matrix matrix = new Matrix();
					matrix.postScale(rate, rate);
					canvas.drawBitmap(image, matrix, PAINT_IMAGE);
					canvas.save(Canvas.ALL_SAVE_FLAG);
					image = m;
				}
				setImage(image);
			} finally {
				IOUtils.closeInputStream(is);
			}
		}
	}

	/**
	 * Builds a new list holding the old bitmaps plus this one and hands the whole list back to the
	 * view, so the appended image shows at the end.
	 */
	public void setImage(Bitmap image) {
		List<Bitmap> oldImages = imageShow.getImage();
		List<Bitmap> newImages = new ArrayList<Bitmap>();
		if (oldImages != null && !oldImages.isEmpty()) {
			int size = oldImages.size();
			for (int i = 0; i < size; i++) {
				newImages.add(oldImages.get(i));
			}
			newImages.add(image);
		} else {
			newImages.add(image);
		}
		imageShow.setImage(newImages);
		addImageCqRect();
	}

	/**
	 * Throws when no temp dir is available or when FileUtils.makeDir returns null, so callers
	 * never get a path in a folder that failed to be created.
	 */
	private String getZyImageDir() throws Exception {
		StringBuilder sb = new StringBuilder();
		String tmpDir = AndroidUtils.getTempDir();
		if (tmpDir == null) {
			throw new Exception("获取临时目录失败");
		}
		sb.append(tmpDir).append(File.separator);
		sb.append("znpc/photo_tx").append(File.separator);
		String dir = sb.toString();
		if (FileUtils.makeDir(dir) == null) {
			throw new Exception("创建图片临时目录失败");
		}
		return dir;
	}

	/**
	 * Same name pattern that showDefaultImage filters and fileSeq parses.
	 */
	private String getZyImagePath(int seq) throws Exception {
		StringBuilder sb = new StringBuilder();
		sb.append(getZyImageDir()).append(File.separator);
		sb.append(LoginUser.getUserid()).append("_").append(seq).append(".jpg");
		return sb.toString();
	}

	private String getZyTmpPath() throws Exception {
		String path = getZyImagePath(index);
		index++;
		return path;
	}

	/**
	 * Only the first drawable is used, and only when it is a RectDrawable; otherwise nothing
	 * happens. Its float bounds are truncated to ints, and the crop is encoded at JPEG quality 60.
	 */
	private void save() throws Exception {
		List<AndroidDrawable> drawables = imageShow.getImageView().getDrawable();
		if (drawables == null || drawables.isEmpty()) {
			DialogUtils.showShortToast(TxPzscActivity.this, "没有指定裁切区域");
		} else {
			AndroidDrawable first = drawables.get(0);
			if (first instanceof RectDrawable) {

				RectF recf = ((RectDrawable) first).getRect();
				Rect rec = new Rect((int) recf.left, (int) recf.top,
						(int) recf.right, (int) recf.bottom);
				final byte[] datas = AndroidUtils.toJpgByteArray(
						imageShow.cropImage(rec), 60);
				ProgressExecutor<Boolean> saveImg = new ProgressExecutor<Boolean>(
						TxPzscActivity.this) {

					@Override
					public Boolean execute() throws Exception {
						Tx_xstxjg jg = new Tx_xstxjg();
						jg.setKwh(kwh);
						// The student id comes from the parent's current student or the logged-in
						// student; for neither role it stays unset.
						if (LoginUser.isParent()) {

							jg.setXsh(ZnpcApplication.getStudent(
									LoginUser.getParent(), getBaseContext())
									.getId());

						} else if (LoginUser.isStudent()) {

							jg.setXsh(LoginUser.getStudent().getId());
						}
						// The cast truncates the score, so 85.7 is sent as 85.
						jg.setJzpf((short) jzpf);
						jg.setImage(datas);
						return ClientFactory
								.createService(Tx_kwscService.class)
								.saveTx_xstxjg(jg);
					}

					@Override
					public void doResult(Boolean t) {
						if (t) {
							DialogUtils.showShortToast(TxPzscActivity.this,
									"保存成功！");
							List<Bitmap> oldImages = imageShow.getImage();
							int size = oldImages == null ? 0 : oldImages.size();
							// Deletes the files for sequence 0 through the image count, covering
							// every shown camera photo, before the screen closes.
							for (int i = 0; i <= size; i++) {
								String path = null;
								try {
									path = getZyImagePath(i);
								} catch (Exception e) {
									e.printStackTrace();
								}
								File file = new File(path);
								file.delete();
							}
							finish();
							// The view is cleared only after a successful save.
							imageShow.getImageView().clear();
						} else {
							DialogUtils.showShortToast(TxPzscActivity.this,
									"保存失败请重新再试!");
						}
					}
				};
				saveImg.start();
			}
		}
	}
}
