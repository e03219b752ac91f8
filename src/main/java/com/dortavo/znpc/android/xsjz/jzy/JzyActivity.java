/*
 * Lets the user gather photos for one item from the camera or existing files, crop one region and
 * upload it. Photos live as a list of bitmaps in the ImageView, and each append, rotate or delete
 * rebuilds that list and then calls addImageCqRect, so a crop box is added when an image appears
 * and cleared when none is left. The field index is the number the next camera file will take:
 * showDefaultImage sets it past the files found, getZyTmpPath hands it out and advances it, and
 * onActivityResult and deleteImage step it back. save crops by the first drawable, uploads JPEG
 * bytes through Zy_ZyglService and returns a URL with RESULT_SAVEPHOTO.
 */
package com.dortavo.znpc.android.xsjz.jzy;

import android.app.Activity;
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
import com.dortavo.znzy.zygl.client.service.Zy_ZyglService;

import eb.android.AndroidUtils;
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
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public class JzyActivity extends Activity {
	
	
	/**参数错误*/
	public static final int RESULT_PARAMERROR=-1;
	/**返回*/
	public static final int RESULT_BACK=9;
	public static final int RESULT_SAVE=1;
	/**照片保存*/
	public static final int RESULT_SAVEPHOTO=20;
	
	private static final int REQUEST_CAMERA = 0;
	private static final int REQUEST_XC = 1;
	
	private String ksh;
	private String ttid;
	private String sth;
	private int stxh;
	private Button btSave,btPhoto,btRotate,btDel,btZoomFitWidth,btZoomSrc,btUp,btDown;
	private ImageView imageShow;
	private TextView edTitle;
	/**
	 * Number of the next camera file; with n files on disk it is n+1 between calls.
	 */
	private int index;
	// 图片宽度
	private static final int IMAGE_SCALE_WIDTH = 1280;
	private static final String TAG = "logcat";
	/**
	 * Filtering smooths the bitmap when it is drawn through a scaling or rotating Matrix.
	 */
	private static final Paint PAINT_IMAGE = new Paint(Paint.FILTER_BITMAP_FLAG);
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs before setContentView so a bad intent finishes without building the layout.
		boolean isSuccess = checkIntentParam();
		if(isSuccess){
			setContentView(R.layout.xs_jzy);
			initView();
			initUI();
			initListener();
			
			try{
				// Needs the views from initView, since it fills imageShow with the saved files.
				showDefaultImage();
			}catch(Exception ex){
				DialogUtils.showLongToast(this, "显示默认图片失败:"+ex.getMessage());
			}
		}else{
			setResult(RESULT_PARAMERROR);
			finish();
		}
	}
	private boolean checkIntentParam(){
		Intent intent = this.getIntent();
		if(intent==null)return false;
		Bundle bl = intent.getExtras();
		if(bl==null)return false;
		this.ksh = bl.getString("ksh");
		this.ttid= bl.getString("ttid");
		this.sth=bl.getString("sth");
		// Bundle.getInt yields 0 when "stxh" is absent, so the title can read 题目0; stxh is not
		// part of the null check.
		this.stxh=bl.getInt("stxh");
		String token=bl.getString("token");
		// The token is required to be present but is not stored or used elsewhere here.
		if(this.ksh==null||this.ttid==null||this.sth==null||token==null)return false;
		return true;
	} 
	
	private void initView(){
		imageShow=(ImageView)findViewById(R.id.image);
		btSave=(Button)findViewById(R.id.btSave_xs);
		btPhoto=(Button)findViewById(R.id.btPhoto_xs);
		btRotate=(Button)findViewById(R.id.btRotate_xs);
		btDel=(Button)findViewById(R.id.btDel_xs);
		btZoomFitWidth=(Button)findViewById(R.id.btZoomWidth_xs);
		btZoomSrc=(Button)findViewById(R.id.btZoomSrc_xs);
		edTitle=(TextView)findViewById(R.id.edTitle);
		btUp=(Button)findViewById(R.id.btUp_xs);
		btDown=(Button)findViewById(R.id.btDown_xs);
	}
	
	private void initUI(){
		this.imageShow.setDrawType((short) 8);
		this.imageShow.setDrawTypeButtonVisibility(View.GONE);
		this.imageShow.setOpButtonVisibility(View.GONE);
		this.imageShow.zoomFitWidth();
		StringBuilder sb=new StringBuilder();
		sb.append("题目").append(stxh);
		edTitle.setText(sb.toString());
	}
	/**
	 * When images are present and no drawable exists, adds one resizable crop box from (20,20) to
	 * (320,240), a 300×240 area whose canDelete returns false. When drawables exist but the
	 * current image has no size, they are cleared.
	 */
	private void addImageCqRect(){
		List<AndroidDrawable> vDrawable=this.imageShow.getImageView().getDrawable();
		if(vDrawable==null||vDrawable.isEmpty()){
			int w = this.imageShow.getImageView().getImageWidth();
			int h = this.imageShow.getImageView().getImageHeight();
			if (w>0&&h>0){
				RectDrawable rec = new RectDrawable(20f,20f,320f,240f){
					public boolean canDelete(){
						return false;
					}
				};
				rec.setResizeable(true);
				this.imageShow.getImageView().addDrawable(rec);
			}
		}else{
			int w = this.imageShow.getImageView().getImageWidth();
			int h = this.imageShow.getImageView().getImageHeight();
			if (w<=0||h<=0){
				this.imageShow.getImageView().clearDrawable();
			}
		}
	}
	private void showDefaultImage()throws Exception{
		//查出有哪些文件
		String dir=getZyImageDir();
		File file=new File(dir);
		// Matches any .jpg whose name starts with ksh followed by "_", the form getZyImagePath
		// writes.
		final String fnPart=new StringBuilder(""+ksh).append("_").toString();
		File[] fs=file.listFiles(new FilenameFilter(){
			public boolean accept(File dir, String filename) {
				return filename.endsWith(".jpg")&&filename.startsWith(fnPart);
			}
		});
		if(fs!=null){
			// Shorter names sort first, so ksh_9.jpg comes before ksh_10.jpg, giving numeric
			// order; plain compareTo alone would put _10 before _9.
			Arrays.sort(fs, new Comparator<File>(){
				public int compare(File a, File b) {
					String x=a.getName(), y=b.getName();
					if(x.length()!=y.length())return x.length()-y.length();
					return x.compareTo(y);
				}
			});
			for(File f:fs){
				setImageFromFile(f.getPath()); 
			}
			// Three files found gives index 4, the number the next photo will use.
			index=fs.length+1;
		}else{
			index=1;
		}
		// Called even when no file was loaded; with no image it adds nothing.
		addImageCqRect();
	}
	private void initListener(){
		btSave.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				try{
					save();
				}catch(Exception ex){
					StringBuilder sb=new StringBuilder();
					sb.append("保存失败:");
					sb.append("异常:").append(ex);
					DialogUtils.showLongToast(JzyActivity.this, sb.toString());
				}
				
			}		
		});
		btPhoto.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
				try{
					// Reserves a number: getZyTmpPath returns the path for index and advances it,
					// and onActivityResult steps it back.
					String fn=getZyTmpPath();
					// EXTRA_OUTPUT makes the camera write the full picture to this file, which
					// dealImage later reads by the same number.
					intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(fn)));
					intent.putExtra( "android.intent.extra.videoQuality", 0.3); 
					startActivityForResult(intent, REQUEST_CAMERA);
				}catch(Exception ex){
					DialogUtils.showLongToast(JzyActivity.this, "异常："+ex);	
				}
				  
			}			
		});
		btRotate.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				rotateImage();
			}


		});
		btDel.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				try{
					deleteImage();
				}catch(Exception ex){
					DialogUtils.showLongToast(JzyActivity.this, "删除失败:"+ex.getMessage());
				}
			}			
		});
		btZoomFitWidth.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				imageShow.zoomFitWidth();
			}			
		});
		btZoomSrc.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				imageShow.zoom(1);
			}			
		});
		btUp.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				imageShow.getImageView().scrollPercent(0.33f);
			}		
		});
		btDown.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				imageShow.getImageView().scrollPercent(-0.33f);
			}		
		});
		 
	}
	
	/**
	 * Removes only the last image: with three images it deletes ksh_3.jpg, keeps the first two
	 * bitmaps and moves index from 4 to 3. Does nothing when the list is empty.
	 */
	private void deleteImage()throws Exception{
		List<Bitmap> vImage0=this.imageShow.getImage();
		int size=vImage0==null?0:vImage0.size();
		if(size>=1){
			String path=getZyImagePath(size);
			File file=new File(path);
			file.delete();
			List<Bitmap> vImage = new ArrayList<Bitmap>();
			for (int i=0;i<size-1;i++){
				vImage.add(vImage0.get(i));
			}
			this.imageShow.setImage(vImage);
			addImageCqRect();
			index--;
		}
	}

	/**
	 * Only the last bitmap is turned 90° clockwise into a new h×w bitmap; earlier bitmaps are
	 * reused unchanged.
	 */
	private void rotateImage(){
		List<Bitmap> vImage0=this.imageShow.getImage();
		int size=vImage0==null?0:vImage0.size();
		if(size>=1){ 
			List<Bitmap> vImage = new ArrayList<Bitmap>();
			for (int i=0;i<size;i++){
				Bitmap m0= vImage0.get(i);
				if (i==size-1){ 
					int w=m0.getWidth();
					int h=m0.getHeight();
					Bitmap m= Bitmap.createBitmap(h, w, Bitmap.Config.ARGB_8888);
					Canvas cas = new Canvas(m);
					Matrix ma = new Matrix();
					// Rotating about the old centre and then translating moves it to the new
					// centre: for w=400, h=300 the centre (200,150) ends at (150,200) after a
					// shift of (-50,+50).
					ma.postRotate(90 , w/2,h/2);
					ma.postTranslate(h/2-w/2,w/2-h/2);
					cas.drawBitmap(m0, ma, PAINT_IMAGE);
					cas.save(Canvas.ALL_SAVE_FLAG);
					vImage.add(m);
				}else{
					vImage.add(m0);
				}
			}
			this.imageShow.setImage(vImage);
			addImageCqRect();
		}
	}

	
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Undoes the increment from the photo button; for a camera result dealImage calls
		// getZyTmpPath again, which returns the same path and advances index once more. A
		// cancelled photo leaves index where it was before the button.
		index--;
		if (resultCode != RESULT_CANCELED) {
			try{
				dealImage(requestCode, data);
			}catch(Exception ex){
				DialogUtils.showLongToast(this, "异常："+ex);
			}
		}  
	}
	public void dealImage(int requestCode,Intent data)throws Exception{
		if (requestCode == REQUEST_CAMERA) {
			// Relies on index being back at the reserved number, so this path matches the camera's
			// EXTRA_OUTPUT file.
			String fn = getZyTmpPath();
			setImageFromFile(fn);
		} else if (requestCode == REQUEST_XC) {
			if (data != null) { 
				Uri uri = data.getData();
				setImageFromUri(uri);
			}
		}
	}
	
	private void setImageFromFile(String path)throws Exception{
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// First pass reads only the size, so the sample factor is known before any pixels are
		// decoded.
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		// Width divided by 1280, rounded half up: 4000 px gives 3.125 → 3, 1920 px gives 1.5 → 2;
		// below 640 px it rounds to 0, which BitmapFactory treats as 1.
		opts.inSampleSize = new BigDecimal(1.0 * opts.outWidth / IMAGE_SCALE_WIDTH)
		.setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
		opts.inJustDecodeBounds = false;
		opts.inInputShareable = true;
		opts.inPurgeable = true;
		Bitmap img = BitmapFactory.decodeFile(path, opts);
		setImage(img);
	}
	private void setImageFromUri(Uri uri) throws Exception{
		if (uri != null) {
			ContentResolver resolver = getContentResolver();
			InputStream is = null;
			try {
				is = resolver.openInputStream(uri);
				Bitmap image = BitmapFactory.decodeStream(is);
				// Full decode first, then a scaled copy: a 2560×1920 image gets rate 0.5 and
				// becomes 1280×960.
				if (image.getWidth() > IMAGE_SCALE_WIDTH) {
					float rate = IMAGE_SCALE_WIDTH / (float) image.getWidth();
					Bitmap m = Bitmap.createBitmap((int)(image.getWidth() * rate),(int)(image.getHeight()*rate), Bitmap.Config.ARGB_8888);
					Canvas cas = new Canvas(m);
					Matrix ma = new Matrix();
					ma.postScale(rate,rate);
					cas.drawBitmap(image, ma, PAINT_IMAGE);
					cas.save(Canvas.ALL_SAVE_FLAG);
					image = m;
				}
				setImage(image);
			}finally{
				IOUtils.closeInputStream(is);
			}
		}
	}
	/**
	 * Builds a new list of the old bitmaps plus the new one, so the image is always appended at
	 * the end.
	 */
	public void setImage(Bitmap image){
		List<Bitmap> vImage0 = this.imageShow.getImage();
		List<Bitmap> vImage = new ArrayList<Bitmap>();
		if(vImage0==null||vImage0.isEmpty()){
			vImage.add(image);
		}else{
			int  size = vImage0.size();
			for (int i=0;i<size;i++){
				vImage.add(vImage0.get(i));
			}
			vImage.add(image);
		}
		this.imageShow.setImage(vImage);
		addImageCqRect();
	}
	 
	/**
	 * Directory is the app temp dir, then photo_zy, then ttid; it is created if needed and throws
	 * if the temp dir or the folder cannot be had.
	 */
	private String getZyImageDir()throws Exception{
		StringBuilder sb=new StringBuilder();
		String tmpDir=AndroidUtils.getTempDir();
		Log.i("TAG", "tmpDir="+tmpDir);
		if(tmpDir==null)throw new Exception("获取临时目录失败");
		sb.append(tmpDir).append(File.separator);
		sb.append("photo_zy").append(File.separator);
		sb.append(ttid);
		String dir=sb.toString();
		if(FileUtils.makeDir(dir)==null)throw new Exception("创建图片临时目录失败");
		return dir;
	}
	/**
	 * Files are named ksh_N.jpg inside that directory, the form showDefaultImage filters for.
	 */
	private String getZyImagePath(int xh)throws Exception{
		StringBuilder sb=new StringBuilder();
		sb.append(getZyImageDir()).append(File.separator);
		sb.append(ksh).append("_").append(xh).append(".jpg");
		return sb.toString();
	}
	private String getZyTmpPath()throws Exception{
		String path=getZyImagePath(index);
		index++;//计数器加一
		return path;
	}
	
	private void save()throws Exception{
		// Only the first drawable is used; if it is not a RectDrawable nothing happens and no
		// message is shown.
		List<AndroidDrawable> vDrawable=this.imageShow.getImageView().getDrawable();
		if(vDrawable!=null&&!vDrawable.isEmpty()){
			//只考虑第一个有效框的裁切情况
			AndroidDrawable ad=vDrawable.get(0);
			if(ad instanceof RectDrawable){
				RectF recf = ((RectDrawable) ad).getRect();
				// Casting truncates the box to whole pixels before cropping.
				Rect rec = new Rect((int) recf.left, (int) recf.top,
						(int) recf.right, (int) recf.bottom);
				Bitmap img = imageShow.cropImage(rec);
				// JPEG at quality 60; the bytes are taken before the cropped bitmap is recycled,
				// so the upload does not touch the bitmap.
				final byte[] datas=AndroidUtils.toJpgByteArray(img, 60);
				if(img!=null)img.recycle();
				//执行保存操作
				ProgressExecutor<String> exec = new ProgressExecutor<String>(this){
					@Override
					public String execute() throws Exception {
						Zy_ZyglService service=ClientFactory
								.createService(Zy_ZyglService.class);
						// Upload happens before the URL is built, so an exception here skips the
						// URL.
						service.doSaveImage4Jzy(ksh,ttid, sth, datas);
						//返回图片URL
						String appUrl=ParamProviderFactory
								.getParamProvider().getAppURL();
						// String.valueOf turns a null app URL into "null", so the built string is
						// never empty.
						return new StringBuilder(String.valueOf(appUrl))
								.append("/res.do?rt=zy&ttid=")
								.append(ttid).append("&sth=").append(sth).append("&ksh=")
								.append(ksh).toString();
					}
					@Override
					public void doResult(String appUrl) {
						// Only a non-empty URL ends the activity; otherwise the user stays on the
						// screen to retry.
						if(appUrl!=null&&!"".equals(appUrl)){
							Intent data=new Intent();
							data.putExtra("appUrl", appUrl);
							setResult(RESULT_SAVEPHOTO, data);
							finish();
						}else{
							DialogUtils.showLongToast(JzyActivity.this, "没有保存成功请重试！");	
						}
					}
				};
				exec.start();
			}
		}else{
			DialogUtils.showLongToast(this, "没有指定裁切区域");
		}
	}
 
}
