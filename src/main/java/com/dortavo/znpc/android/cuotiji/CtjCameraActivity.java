/*
 * Full-screen camera screen that reads its launch extras to set up a CameraView: image size,
 * preview flag, an image-processing step and one of several ways of handling the captured picture.
 * It then returns the picture to the caller, or hands a saved file on to CtjTupianChuliActivity.
 * onCreate builds the view before reading the extras, because every setting is applied to the
 * camera field that initView creates. The save mode decides which callback is registered; an
 * unknown mode registers a callback that only shows a toast. Pressing back reports a cancelled
 * result, and pausing releases the camera.
 */
package com.dortavo.znpc.android.cuotiji;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import eb.android.DefaultCallback;
import eb.android.DialogUtils;
import eb.android.view.camera.CameraIntent;
import eb.android.view.camera.CameraSurfaceView;
import eb.android.view.camera.CameraView;
import eb.io.IOUtils;

import java.io.FileOutputStream;

/*
 * 拍照
 * */
public class CtjCameraActivity extends Activity{
	private static final String TAG = "CameraActivity";
	private CameraView camera;
	/**
	 * The extras default this to 1, meaning the bitmap is returned in the result intent without
	 * writing any file.
	 */
	private int saveType;//0:保存文件后进行回调2:原始图片压缩保存保存后回调
	/**
	 * Read only for save modes 0 and 2; otherwise it stays null.
	 */
	private String path;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // The order is required: initParam calls setters on camera, which initView creates.
        initView();
        initParam();
	}
	
	/**初始化界面**/
	private void initView(){
		// Android only accepts window features requested before content is set, so this must stay
		// ahead of setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		//隐藏android系统的状态栏
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
				
		Context context = getApplicationContext();
		//创建相机对象
        camera = new CameraView(context,null);
		setContentView(camera);
	}
	
	/**初始化参数**/
	private void initParam(){
		Intent intent = getIntent();
		// Callers must launch with extras, since the bundle is used without a null check.
		Bundle bundle = intent.getExtras();
		int width = bundle.getInt("width", -1);
		int height = bundle.getInt("height", -1);
		// The size is applied only when both values are positive. For example, width 800 with no
		// height (-1) leaves the camera's own size unchanged.
		if(width > 0 && height > 0){
			this.setImageSize(width, height);
		}
		// Preview is on unless the caller passes false.
		boolean hasPreview = bundle.getBoolean("preview", true);
        this.setHasPreview(hasPreview);
        
        /**********设置图片处理业务**********/
        int process = bundle.getInt("process", 0);
        if(process == 0){//原始图
			camera.setImageProcess(new CameraSurfaceView.OriginImageProcess());
		}else if(process == 1){//灰度图
			camera.setImageProcess(new CameraSurfaceView.GrayCanvasProcess());
		}else if(process == 2){//黑白图
			//FIXME 黑白图
			Log.d(TAG,"暂未实现黑白图,用原始图代替");
			camera.setImageProcess(new CameraSurfaceView.OriginImageProcess());
		}else if(process == 9){//自定义，通过类名反射实例化
			String processClass = bundle.getString("process_class");
			if(processClass == null){
				Log.d(TAG,"图片处理实现类为空,用原始图代替");
				camera.setImageProcess(new CameraSurfaceView.OriginImageProcess());
			}else{
				try {
					// The named class must implement CameraSurfaceView.ImageProcess. A failed
					// lookup, construction or cast lands in the catch below and falls back to the
					// original image.
					camera.setImageProcess((CameraSurfaceView.ImageProcess) IOUtils.newInstance(processClass));
				} catch (Exception e) {
					Log.d(TAG,"实例化图像处理类出错:"+processClass,e);
					camera.setImageProcess(new CameraSurfaceView.OriginImageProcess());
				}
			}
		}else{
			Log.d(TAG,"不支持的处理类型:"+process);
			camera.setImageProcess(new CameraSurfaceView.OriginImageProcess());
		}
        /**********设置图片处理业务**********/
        
        /**********设置图片保存方式**********/
        saveType = bundle.getInt("save", 1);
        if(saveType == 0 || saveType == 2){//0:保存文件后回调 2:原始图压缩保存后回调显示
        	path = bundle.getString("path");
        }
        if(saveType == 1){//不保存文件
        	// On failure the activity stays open with a toast, so the user can take the picture
        	// again.
        	camera.setBitmapCallback(new DefaultCallback<Bitmap>(this){
				@Override
				public void onSuccess(Bitmap image) {
					try {
						Intent it = new Intent();
						CameraIntent.setImage(it,image);
						setResult(Activity.RESULT_OK, it);
						finish();
					} catch (Exception e) {
						String msg = e.getMessage();
						Log.d(TAG,msg,e);
						DialogUtils.showLongToast(getApplicationContext(),"异常："+msg);
					}
				}
			});
        }else if(saveType == 0){//保存文件
        	//设置保存图片的回调
        	camera.setFileCallback(path,new DefaultCallback<String>(this){
				@Override
				public void onSuccess(String filePath) {	
					Intent intent=new Intent(CtjCameraActivity.this, CtjTupianChuliActivity.class);
					intent.putExtra("path", filePath);
					startActivity(intent);
					finish();
				}
			});
        }else if(saveType == 2){//压缩保存
        	camera.setCallback(new CameraSurfaceView.ImageProcessCallback() {
				@Override
				public void processCallback(Bitmap img, int jpgRate) {
					// With no path the capture is dropped with a toast and the activity stays
					// open.
					if(path == null){
						DialogUtils.showLongToast(CtjCameraActivity.this,"图片保存路径为空");
						return;
					}
					FileOutputStream fos = null;
					try {
						fos = new FileOutputStream(path);
						//原始图像压缩保存
  						boolean result = img.compress(Bitmap.CompressFormat.JPEG, jpgRate, fos);
		
  						// If compression fails, the method returns before any result is set; the
  						// finally block still closes the stream.
  						if(result){
  							fos.flush();
  						}else{
  							DialogUtils.showLongToast(CtjCameraActivity.this,"压缩保存图片失败");
  							return;
  						}
					} catch (Exception e) {
						String msg = "压缩保存图片失败:"+e.getMessage();
						Log.d(TAG,msg,e);
						DialogUtils.showLongToast(CtjCameraActivity.this,msg);
						return;
					}finally{
						// Runs on every exit from the try, including the early returns, so the
						// stream is always closed.
						IOUtils.closeOutputStream(fos);
					}
					
  					// Reached only after a successful write; the result carries both the bitmap
  					// and the file path.
  					try {
  						Intent it = new Intent();
  						CameraIntent.setImage(it,img);						
  						it.putExtra("path", path);
  						setResult(Activity.RESULT_OK, it);
  						finish();
  					} catch (Exception e) {
  						String msg = e.getMessage();
  						Log.d(TAG,msg,e);
  						DialogUtils.showLongToast(getApplicationContext(),msg);
  					} 
				}
			});
        }else{
        	
        	// An unsupported mode still lets the camera capture, but the picture is discarded with
        	// a toast and no result is set.
        	camera.setBitmapCallback(new DefaultCallback<Bitmap>(this){

				@Override
				public void onSuccess(Bitmap result) {
					DialogUtils.showLongToast(CtjCameraActivity.this,"不支持保存方式:"+saveType);
				}
        		
        	});
        }
        /**********设置图片保存方式**********/
	}
	
	public void setHasPreview(boolean hasPreview){
		this.camera.setHasPreview(hasPreview);
	}
	
	/**设置图片尺寸**/
	public void setImageSize(int width,int height){
		this.camera.setImageSize(width, height);
	}
	
	public CameraView getCamera() {
		return camera;
	}

	@Override
	public void onBackPressed() {
		// The cancelled code is set before super.onBackPressed() finishes the activity.
		setResult(Activity.RESULT_CANCELED);
		super.onBackPressed();
	}
	
	@Override
	protected void onPause() {
		// Released before super.onPause(), on every pause including after a successful capture.
		camera.release();
		super.onPause();
	}
}
