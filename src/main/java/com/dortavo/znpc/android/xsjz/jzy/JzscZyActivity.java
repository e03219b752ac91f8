/*
 * Lets the user gather photos in a temp folder, mark a crop area on the newest one, and upload the
 * cropped JPEG. Photos are stored as files named <userid>_<n>.jpg. On start they are loaded in
 * number order and renumbered 1..n, and the field index then holds the next free number. A camera
 * capture writes to the path getZyTmpPath hands out, and onActivityResult loads that same file
 * into the viewer. Every change to the image list ends in addImageCqRect, so a crop rectangle is
 * present while an image is shown and removed when none is. Save crops with the first drawable,
 * uploads the bytes through a service call, and returns the resource URL to the caller.
 */
package com.dortavo.znpc.android.xsjz.jzy;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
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
import eb.android.view.image.AndroidDrawable;
import eb.android.view.image.ImageView;
import eb.android.view.image.RectDrawable;
import eb.client.ClientFactory;
import eb.client.ParamProviderFactory;
import eb.io.FileUtils;
import eb.io.IOUtils;

import java.io.File;
import java.io.FilenameFilter;
import java.io.InputStream;
import java.math.BigDecimal;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class JzscZyActivity extends Activity{
	private final static String TAG="logcat";

	/**
	 * Bitmap filtering smooths the pixels resampled by the scaling and rotation draws below.
	 */
	private static final Paint PAINT_IMAGE = new Paint(Paint.FILTER_BITMAP_FLAG);
	private ImageView imageShow;
	private Button btSave;
	private Button btPhoto;
	private Button btRotate;
	private Button btDel;
	private Button btUp;
	private Button btDown;
	private Button btZoomFitWidth;
	private Button btZoomSrc;
	private TextView edTitle;
	private Dialog dlg;
	/**
	 * The next file number a capture will use. Between actions it equals the shown image count
	 * plus one, so with 3 images on screen the next capture writes <userid>_4.jpg.
	 */
	private int index;
	/**
	 * ttid and sth come from the launching intent, and ksh comes from the current student. All
	 * three are passed to doSaveImage4Jzy and put into the returned URL.
	 */
	private String sth;
	private String ksh;
	private String ttid;
	private int stxh;
	
	private static final int REQUEST_CAMERA = 0;
	private static final int REQUEST_XC = 1;
	private static final int IMAGE_SCALE_WIDTH = 1280;
	/**
	 * Of these codes, this class only sets RESULT_SAVEPHOTO, after a successful upload, with the
	 * URL under the extra "appUrl".
	 */
	public static final int RESULT_SAVE = 1;
	public static final int RESULT_PARAMERROR = -1;
	public static final int RESULT_BACK = 9;
	public static final int RESULT_SAVEPHOTO = 20;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initData();
		setContentView(R.layout.xs_jzy);
	    // Views must be looked up before initUI and initListener use the fields.
	    initView();
	    initUI();
	    initListener();
	    try{
	    	// Runs last because it fills the configured viewer and sets index. If it fails, only a
	    	// toast is shown and index stays at 0.
	    	showDefaultImage();
	    }catch(Exception e){
	    	DialogUtils.showLongToast(this, "显示默认图片失败:"+e.getMessage());
	    }
	    
	}
	
	@Override
	protected void onDestroy() {
		// Dismissing the confirm dialog here keeps it from outliving the activity's window.
		if (dlg != null) {
			dlg.dismiss();
		}
		super.onDestroy();
	}

	private void initData(){
    	Bundle bundle=getIntent().getExtras();
    	ttid=bundle.getString("ttid");
    	sth=bundle.getString("sth");
    	ksh=ZnpcApplication.getStudent(LoginUser.getParent(), getBaseContext()).getId();
    }
	
	private void initView(){
		imageShow = (ImageView) this.findViewById(R.id.image);
	    btSave = (Button) this.findViewById(R.id.btSave_xs);
	    btPhoto = (Button) this.findViewById(R.id.btPhoto_xs);
	    btRotate = (Button) this.findViewById(R.id.btRotate_xs);
	    btDel = (Button) this.findViewById(R.id.btDel_xs);
	    btZoomFitWidth = (Button) this.findViewById(R.id.btZoomWidth_xs);
	    btZoomSrc = (Button) this.findViewById(R.id.btZoomSrc_xs);
	    edTitle=(TextView)this.findViewById(R.id.edTitle);
	    btUp = (Button) this.findViewById(R.id.btUp_xs);
	    btDown = (Button) this.findViewById(R.id.btDown_xs);
	}
	
	private void initUI(){
	    imageShow.setDrawType((short) 8);
	    imageShow.setDrawTypeButtonVisibility(android.view.View.GONE);
	    imageShow.setOpButtonVisibility(android.view.View.GONE);
	    imageShow.zoomFitWidth();
	    edTitle.setText("编辑图片");
	}
	
	/**
	 * Keeps the crop rectangle in step with the image list. When no drawable exists and the image
	 * has a positive size, it adds one. When drawables exist but the image has no size, it clears
	 * them.
	 */
	private void addImageCqRect() {
		List<AndroidDrawable> rects = imageShow.getImageView().getDrawable();
		if (rects == null || rects.isEmpty()) {
			int w = imageShow.getImageView().getImageWidth();
			int h = imageShow.getImageView().getImageHeight();
			if (w > 0 && h > 0) {
				// The starting rectangle can be resized and reports that it cannot be deleted.
				RectDrawable rd = new RectDrawable(20, 20, 320, 240) {
					@Override
					public boolean canDelete() {
						return false;
					}
				};
				rd.setResizeable(true);
				imageShow.getImageView().addDrawable(rd);
			}

		} else {
			int w = imageShow.getImageView().getImageWidth();
			int h = imageShow.getImageView().getImageHeight();
			if(!(w>0 && h>0)){
				imageShow.getImageView().clearDrawable();
			}
		}
	}
	
	private void showDefaultImage() throws Exception {
		String dir = getZyImageDir();
		Log.i("TAG", "dir=" + dir);
		File fDir = new File(dir);
		// Only files with this prefix and a .jpg ending belong to the current user.
		final String fn = LoginUser.getUserid() + "_";
		File[] files = fDir.listFiles(new FilenameFilter() {

			@Override
			public boolean accept(File dir, String filename) {
				// Matches any .jpg whose name starts with "userid_".
				if (filename.endsWith(".jpg") && filename.startsWith(fn)) {
					return true;
				}
				return false;
			}

		});
		// File.listFiles returns null when the folder cannot be listed; the code then starts
		// numbering at 1.
		if (files != null) {
			Arrays.sort(files, new Comparator<File>() {
				@Override
				public int compare(File f1, File f2) {
					int n1 = getFileNo(f1.getName(), fn);
					int n2 = getFileNo(f2.getName(), fn);
					// The sort is numeric rather than by name, so 1, 3, 10 stay in that order
					// instead of 1, 10, 3.
					return n1 < n2 ? -1 : (n1 == n2 ? 0 : 1);
				}
			});
			int no = 1;
			for (File file : files) {
				// Files are loaded in number order and renumbered 1..n, so view order and file
				// numbers stay in step.
				File target = new File(getZyImagePath(no++));
				// Files are renamed only when their number differs. For example, 2 and 5 become 1
				// and 2. If a rename fails, the image is still loaded from its old path.
				if (!file.equals(target) && file.renameTo(target)) {
					file = target;
				}
				setImageFromFile(file.getPath());
			}
			// The next file number follows the existing files, now numbered 1..n.
			index = files.length + 1;
		} else {
			index = 1;
		}
		addImageCqRect();
	}
	
	/**
	 * Cuts the prefix and the four-character ".jpg" suffix, then parses what is left;
	 * "<userid>_3.jpg" gives 3. A name that is not a number gets Integer.MAX_VALUE, so it sorts
	 * last.
	 */
	private static int getFileNo(String filename, String prefix) {
		try {
			return Integer.parseInt(filename.substring(prefix.length(), filename.length() - 4));
		} catch (NumberFormatException e) {
			return Integer.MAX_VALUE;
		}
	}
	
	private void initListener(){
		btSave.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {
		          try {
						save();
		          } catch (Exception e) {
		        	Map<String, URL> failedImages = null;
		            StringBuilder sb=new StringBuilder();
		            sb.append("保存失败:");
		            if(failedImages!=null){
		            	Iterator<URL> iter=failedImages.values().iterator();
		            	while(iter.hasNext()){
		            		sb.append(iter.next()).append("\n");
		            	}
		            	sb.append("异常:").append(e);
		            	DialogUtils.showLongToast(JzscZyActivity.this, sb.toString());
		            	return;
		            }
		            // Any exception from save ends in this short toast asking the user to crop a
		            // valid area of the image.
		            DialogUtils.showShortToast(JzscZyActivity.this,"请截取图片的有效区域");
	          }
	        }
		});
	    btPhoto.setOnClickListener(new View.OnClickListener() {
		        @Override
		        public void onClick(View v) {
		          try {
		        	int count=0;
		          	final List<Bitmap> images=imageShow.getImage();
		          	if(images!=null){
		          		count=images.size();
		          	}
		          	// With more than one image, the user is asked to drop the oldest photo before
		          	// taking a new one; otherwise the camera starts at once.
		          	if(count>1){
		          		final int total=count;
			        	DialogAction okAction = new DialogAction() {
							@Override
							public boolean action() {
								try {
									//获取最老的临时图片，并删除
									String deleteFn = getZyImagePath(1);
									File delFile = new File(deleteFn);
									delFile.delete();
									// Shift the remaining files down one number to match the view.
									for(int i=2;i<=total;i++){
										new File(getZyImagePath(i)).renameTo(new File(getZyImagePath(i-1)));
									}
									//改变现有照片
									List<Bitmap> listImage=new ArrayList<Bitmap>();
									// Copies positions 1..total-1, which drops the image at
									// position 0, to match the file deleted above.
									for(int i=1;i<total;i++){
										listImage.add(images.get(i));
									}
									imageShow.setImage(listImage);
									addImageCqRect();
									// index was total+1. After the shift, total-1 files remain, so
									// index becomes total and the capture below writes to that
									// free number.
									index--;
									//拍新图片
									Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
								    String fn = getZyTmpPath();
								    // The camera writes its result to this file; onActivityResult
								    // later reads the same path back.
								    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(fn)));
								    intent.putExtra("android.intent.extra.videoQuality", 0.3);
								    JzscZyActivity.this.startActivityForResult(intent, REQUEST_CAMERA);
								} catch (Exception e) {
									DialogUtils.showLongToast(JzscZyActivity.this, "异常："
											+ e);
								}
								return true;
							}
						};
			        	dlg=DialogUtils.showConfirmDialog(JzscZyActivity.this, "提示", "照片所占内存已经达到系统临界值，您是否要删除第一张照片？", okAction);
		          	}else{
		          		Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
			            String fn = getZyTmpPath();
					    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(fn)));
					    intent.putExtra("android.intent.extra.videoQuality", 0.3);
					    JzscZyActivity.this.startActivityForResult(intent, REQUEST_CAMERA);
		          	}
		          } catch (Exception e) {
		            DialogUtils.showLongToast(JzscZyActivity.this, "异常："+e);
		          }
		        }
		});
	    btRotate.setOnClickListener(new View.OnClickListener() {
		        @Override
		        public void onClick(View arg0) {
		        	rotateImage();
		        }
		});
	    btDel.setOnClickListener(new View.OnClickListener() {
		        @Override
		        public void onClick(View arg0) {
			        try {
						deleteImage();
			        } catch (Exception e) {
						DialogUtils.showLongToast(JzscZyActivity.this, "删除失败:"+e.getMessage());
			        }
		        }
		});
	    btZoomFitWidth.setOnClickListener(new View.OnClickListener() {
		        @Override
		        public void onClick(View arg0) {
		        	imageShow.zoomFitWidth();
		        }
		});
	    btZoomSrc.setOnClickListener(new View.OnClickListener() {
		        @Override
		        public void onClick(View arg0) {
		        	imageShow.zoom(1);
		        }
		});
	    btUp.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Each press scrolls by a third of the view, and the two buttons use opposite
				// signs.
				imageShow.getImageView().scrollPercent(0.33f);
			}
		});
	    btDown.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				imageShow.getImageView().scrollPercent(-0.33f);
			}
		});
	}
	
	/**
	 * Removes the last image and deletes its file, which is numbered count because view positions
	 * and file numbers match. For example, with 3 images it deletes <userid>_3.jpg and index drops
	 * from 4 to 3.
	 */
	private void deleteImage() throws Exception {
		List<Bitmap> images=imageShow.getImage();
		int count=0;
		if(images==null){
			count=0;
		}else{
			count=images.size();
		}
		if(count>=1){
			String delFn=getZyImagePath(count);
			File delFile=new File(delFn);
			delFile.delete();
			List<Bitmap> listImage=new ArrayList<Bitmap>();
			for(int i=0;i<count-1;i++){
				listImage.add(images.get(i));
			}
			imageShow.setImage(listImage);
			addImageCqRect();
			index--;
		}
        
	}
	
	/**
	 * Turns only the last image 90 degrees in the viewer. The file on disk is left unchanged.
	 */
	private void rotateImage() {
        List<Bitmap> images=imageShow.getImage();
		int count=0;
		if(images==null){
			count=0;
		}else{
			count=images.size();
		}
        if(count>=1){
        	List<Bitmap> listImage=new ArrayList<Bitmap>();
    		for(int i=0;i<count;i++){
    			Bitmap image=images.get(i);
    			if(i==count-1){
    				int w = image.getWidth();
		            int h = image.getHeight();
		            // The width and height are swapped because a quarter turn turns a w×h image
		            // into an h×w one.
		            Bitmap bitmap = Bitmap.createBitmap(h, w, Bitmap.Config.ARGB_8888);
		            Canvas canvas = new Canvas(bitmap);
		            Matrix matrix = new Matrix();
		            float pivotPointX = (float)w / 2;
		            float pivotPointY = (float)h / 2;
		            matrix.postRotate(90, (int) pivotPointX, (int) pivotPointY);
		            // For w=400 and h=300, rotating about (200,150) puts the image at x
		            // −50..350... corrected: x 50..350 and y −50..350. Shifting by (−50, 50) moves
		            // it to x 0..300 and y 0..400, which fills the 300×400 bitmap.
		            matrix.postTranslate(h / 2 - w / 2, w / 2 - h / 2);
		            canvas.drawBitmap(image, matrix, PAINT_IMAGE);
		            canvas.save(Canvas.ALL_SAVE_FLAG);
		            listImage.add(bitmap);
    			}else{
    				listImage.add(image);
    			}
    		}
    		imageShow.setImage(listImage);
    		addImageCqRect();
        }else{
        	return;
        }
    }
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Undoes the increment from launching the camera, so that dealImage's getZyTmpPath hands
		// out the same number again. For example, index 4 became 5 on launch, drops back to 4
		// here, and the file read is <userid>_4.jpg. On cancel, index stays at 4 so the next
		// capture reuses it.
		index--;
		if (resultCode != RESULT_CANCELED) {
			try {
				dealImage(requestCode, data);
			} catch (Exception e) {
				DialogUtils.showLongToast(this, "异常："+e);
			}
		}
	}
	
	public void dealImage(int requestCode, Intent data) throws Exception {
		if (requestCode == REQUEST_CAMERA) {
			String fn = getZyTmpPath();
			setImageFromFile(fn);
		} else if(requestCode==REQUEST_XC){
			if (data != null) {
				Uri uri = data.getData();
				setImageFromUri(uri);
			}
		}
	}
	
    private void setImageFromFile(String fn) throws Exception {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// 初始化状态，不加载到内存
		opts.inJustDecodeBounds = true;
		// This first decode reads only the size into outWidth and allocates no pixels.
		BitmapFactory.decodeFile(fn, opts);
		// The sample size is outWidth/1280 rounded half up. A 3264-pixel width gives 2.55, so 3. A
		// 600-pixel width gives 0, which the decoder treats as 1; the decoder may also round the
		// value down to a power of two.
		opts.inSampleSize = new BigDecimal(1.0 * opts.outWidth
				/ IMAGE_SCALE_WIDTH).setScale(0, BigDecimal.ROUND_HALF_UP)
				.intValue();
		opts.inJustDecodeBounds = false;
		opts.inInputShareable = true;
		opts.inPurgeable = true;
		Bitmap img = BitmapFactory.decodeFile(fn, opts);
		setImage(img);
	}
    
    @SuppressWarnings("deprecation")
	private void setImageFromUri(Uri uri) throws Exception {
		if (uri != null) {
			ContentResolver resolver = getContentResolver();
			InputStream input = null;
			try {
				input = resolver.openInputStream(uri);
				Bitmap image = BitmapFactory.decodeStream(input);
				// Wide images are redrawn at 1280 pixels wide with the aspect ratio kept;
				// 2560×1920 gets rate 0.5 and becomes 1280×960.
				if (image.getWidth() > IMAGE_SCALE_WIDTH) {
					float rate = (float) IMAGE_SCALE_WIDTH / image.getWidth();
					int width = (int) (image.getWidth() * rate);
					int height = (int) (image.getHeight() * rate);
					Bitmap bitmap = Bitmap.createBitmap(width, height,
							Bitmap.Config.ARGB_8888);
					Canvas canvas = new Canvas(bitmap);
					Matrix matrix = new Matrix();
					matrix.postScale(rate, rate);
					canvas.drawBitmap(image, matrix, PAINT_IMAGE);
					canvas.save(Canvas.ALL_SAVE_FLAG);
					image = bitmap;
				}
				setImage(image);

			} finally {
				// The stream is closed even when decoding throws.
				eb.io.IOUtils.closeInputStream(input);
			}
		}
	}
    
    @SuppressWarnings("deprecation")
	public void setImage(Bitmap image) {
		List<Bitmap> images = imageShow.getImage();
		List<Bitmap> listImage = new ArrayList<Bitmap>();
		if (images == null || images.isEmpty()) {
			listImage.add(image);
		} else {
			int len = images.size();
			for (int i = 0; i < len; i++) {
				listImage.add(images.get(i));
			}
			listImage.add(image);
		}
		imageShow.setImage(listImage);
		addImageCqRect();
	}
    
	/**
	 * The folder path is rebuilt on every call and created if missing. An exception is thrown when
	 * the temp folder or the subfolder cannot be obtained.
	 */
	private String getZyImageDir() throws Exception {
		StringBuilder fnBuilder = new StringBuilder();
		String tmpDir = AndroidUtils.getTempDir();
		if (tmpDir == null) {
			throw new Exception("获取临时目录失败");
		}
		fnBuilder.append(tmpDir).append(File.separator);
		fnBuilder.append("photo_jz_zy");
		String dir = fnBuilder.toString();
		File zyTmpImageDir = FileUtils.makeDir(dir);
		if (zyTmpImageDir == null) {
			throw new Exception("创建图片临时目录失败");
		}

		return dir;
	}
	
	private String getZyImagePath(int index) throws Exception {
		StringBuilder fnBuilder = new StringBuilder();
		fnBuilder.append(getZyImageDir()).append(File.separator);
		fnBuilder.append(LoginUser.getUserid()).append("_").append(index)
				.append(".jpg");
		return fnBuilder.toString();
	}
	
	/**
	 * Hands out the current number and then advances it; onActivityResult's decrement pairs with
	 * this.
	 */
	private String getZyTmpPath() throws Exception {
		String fn = getZyImagePath(index);
		index++;
		return fn;
	}
	
	private void save() throws Exception {
		// Only the first drawable is used for cropping. If it is not a RectDrawable, save does
		// nothing.
		List<AndroidDrawable> rects = imageShow.getImageView().getDrawable();
		if ((rects== null || rects.isEmpty())) {
			DialogUtils.showLongToast(this, "没有指定裁切区域");
			return;
		}

		AndroidDrawable ad = rects.get(0);
		if (ad instanceof RectDrawable) {
			RectF rectf = ((RectDrawable) ad).getRect();

			// The float edges are truncated to whole pixels.
			Rect rect = new Rect((int) rectf.left, (int) rectf.top,
					(int) rectf.right, (int) rectf.bottom);

			Bitmap img = imageShow.cropImage(rect);

			// The crop is encoded as JPEG at quality 60. The bitmap is recycled afterwards because
			// only the bytes go on to the upload.
			final byte[] datas = AndroidUtils.toJpgByteArray(img, 60);
			if (img != null) {
				img.recycle();
			}

			ProgressExecutor<String> exec = new ProgressExecutor<String>(this) {
				@Override
				public String execute() throws Exception {
					Zy_ZyglService service = ClientFactory
							.createService(Zy_ZyglService.class);
					service.doSaveImage4Jzy(ksh, ttid, sth, datas);
					String appUrl = ParamProviderFactory.getParamProvider().getAppURL();
					// The URL returned to the caller is built from the app URL and the same three
					// identifiers that were uploaded.
					return appUrl + "/res.do?rt=zy&ttid=" + ttid + "&sth="
							+ sth + "&ksh=" + ksh;
				}
				@Override
				public void doResult(String appUrl) {
					// On a null or empty URL the activity stays open and only warns the user.
					if (appUrl == null || appUrl == "") {
						DialogUtils.showLongToast(JzscZyActivity.this,
								"没有保存成功请重试！");
					} else {
						// The view is cleared only once the upload succeeds, so a failed save keeps
						// the images on screen to crop again.
						imageShow.getImageView().clear();
						Intent data = new Intent();
						data.putExtra("appUrl", appUrl);
						setResult(RESULT_SAVEPHOTO, data);
						JzscZyActivity.this.finish();
					}
				}
			};
			exec.start();
		}
	}
}
