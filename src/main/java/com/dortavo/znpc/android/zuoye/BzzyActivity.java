/*
 * Screen for a teacher to assign homework: one of the teacher's classes, one subject those classes
 * carry, optional text and an optional photo, sent through ZyService.createZy. Class and subject
 * are picked by tapping buttons that cycle bjPosition and kmPosition through the lists filled in
 * initViewData. The photo comes from ZyCameraActivity through onActivityResult, which stores its
 * path in picPathName. The send handler reads that path, and a successful send deletes the file.
 */
package com.dortavo.znpc.android.zuoye;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dortavo.yxx.ts.service.ZyService;
import com.dortavo.znpc.android.R;
import com.dortavo.znpc.android.application.ZnpcApplication;
import com.dortavo.znpc.android.cache.KmClientCache;
import com.dortavo.znpc.android.main.LoginUser;
import com.dortavo.znpc.android.utils.AppMethod;
import com.dortavo.znpc.userParam.shared.model.TTeachBjSet;
import com.dortavo.zntk.jbzl.shared.model.Tkmbase;

import eb.android.AndroidUtils;
import eb.android.DialogUtils;
import eb.android.ProgressExecutor;
import eb.android.view.camera.CameraIntent;
import eb.client.ClientFactory;
import eb.android.utils.PictureUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 描述：布置作业Activity
 */ 
public class BzzyActivity extends Activity{

	private TextView tvTitle;
	private Button btnBack;
	private Button btnSend;
	private EditText edNr;
	private Button btnKm;
	private Button btnBj;
	private ImageView imgPic;
	/**
	 * Classes returned by getBj for the current xdh; the class and subject click handlers return
	 * early when their list is null or empty.
	 */
	private List<TTeachBjSet> bjsets;
	/**
	 * Cached subjects whose kmh matches at least one class in bjsets, in cache order and without
	 * repeats.
	 */
	private List<Tkmbase> drKms;
	/**
	 * Path of the photo returned by the camera screen; stays null until one comes back.
	 */
	private String picPathName;
	private Bitmap bitmap;
	/**
	 * Indexes into drKms and bjsets chosen by cycling the buttons; both start at 0.
	 */
	private int kmPosition;
	private int bjPosition;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to come before setContentView, and the custom title layout is
		// set right after it.
		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.buzhi_zuoye);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.biaozhun_top);
		initView();
		initViewData();
		initListener();
	}
	
	
	private void initView(){
		tvTitle = (TextView)findViewById(R.id.tv_top_title);
		btnBack = (Button)findViewById(R.id.ib_top_back);
		btnSend = (Button)findViewById(R.id.btn_top_ok);
		imgPic = (ImageView)findViewById(R.id.img_bzzy_pic);
		// The picture box is a third of the screen width with a 2:3 shape, e.g. a width of 1080
		// gives 360 × 540.
		int[] wh = AppMethod.getWidthandHeight(BzzyActivity.this);
		int w = wh[0]/3;
		int h = w*3/2;
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(w,h);
		imgPic.setLayoutParams(lp);
		edNr = (EditText)findViewById(R.id.et_bzzy_nr);
		btnKm = (Button)findViewById(R.id.btn_bzzy_km);
		btnBj = (Button)findViewById(R.id.btn_bzzy_bj);
	}
	private void initViewData(){
		drKms =  new ArrayList<Tkmbase>();
		tvTitle.setText("布置作业");
		btnSend.setText("发送");
		bjsets = LoginUser.getTeacher().getBj(ZnpcApplication.getXdh(BzzyActivity.this));
		if(bjsets!=null&&!bjsets.isEmpty()){
			setBjMc();
		}else{
			btnBj.setText("没有担任班级");
		}
		// For each cached subject the inner loop stops at the first matching class, so a subject
		// taught in several classes is added once; with no classes the list stays empty.
		List<Tkmbase> kms = KmClientCache.cache.sequenceValues();
		for(Tkmbase tkmbase:kms){
			if(bjsets==null){
				break;
			}
			for(TTeachBjSet tTeachBj:bjsets){
				if(tTeachBj.getKmh().equals(tkmbase.getKmh())){
					drKms.add(tkmbase);
					break;
				}
			}
		}
		if(drKms!=null&&!drKms.isEmpty()){
			btnKm.setText(drKms.get(kmPosition).getMc());
		}else{
			btnKm.setText("没有担任科目");
		}
	}
	
	private void setBjMc(){
		// For bjh below 10 a "0" goes between njh and the class name, e.g. njh 3 and name "X" give
		// "30X".
		if(bjsets.get(bjPosition).getBjh()<10){
			btnBj.setText(bjsets.get(bjPosition).getNjh()+"0"+bjsets.get(bjPosition).getMc());
		}else{
			btnBj.setText(bjsets.get(bjPosition).getNjh()+bjsets.get(bjPosition).getMc());
		}
	}
	private void initListener(){
		btnSend.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// execute collects the selection and calls createZy; doResult receives its return
				// value and doException any exception it throws.
				ProgressExecutor<Integer> createZy = new ProgressExecutor<Integer>(BzzyActivity.this){

					@Override
					public Integer execute() throws Exception {
						int xxh = LoginUser.getTeacher().getXxh();
						short njh = bjsets.get(bjPosition).getNjh();
						short bjh = bjsets.get(bjPosition).getBjh();
						String kmh = drKms.get(kmPosition).getKmh();
						String nr = edNr.getText().toString();
						// 只填写内容时没有照片路径
						File file = picPathName!=null ? new File(picPathName) : null;
						Bitmap bmp1=null;
						// A missing file leaves pic null, so only the text is sent.
						if(file!=null&&file.exists()){
							bmp1=BitmapFactory.decodeFile(picPathName);
						}
						byte[] pic = bmp1 != null ? AndroidUtils.toJpgByteArray(bmp1, 100) : null;
						String cjr = LoginUser.user.getUserid();
						return ClientFactory.createService(ZyService.class).createZy(xxh,njh,bjh,kmh,nr,pic,cjr);
					}

					@Override
					public void doResult(Integer t) {
						Log.i("TAG", " t="+t);
						// Only a return value of 1 counts as success, and only then is the photo
						// file deleted, so a failed send keeps it for another try.
						if(t==1){
							DialogUtils.showShortToast(BzzyActivity.this,  "布置完毕");
							//布置完毕删除照片
							if(picPathName!=null){
								File file = new File(picPathName);
								if(file.exists()){
									file.delete();
								}
							}
						}else{
							DialogUtils.showShortToast(BzzyActivity.this,  "布置失败");
						}
						
					}

					@Override
					public void doException(Exception ex) {
						DialogUtils.showShortToast(BzzyActivity.this,  "布置失败:"+ex.getMessage());
					}
					
				};
				// Sending is refused only when the text is exactly empty and no photo path exists;
				// whitespace-only text passes.
				if("".equals(edNr.getText().toString())&&("".equals(picPathName)||picPathName==null)){
					DialogUtils.showShortToast(BzzyActivity.this,  "内容和照片不能同时为空");
				}else{
					createZy.start();
				}
				
				
				
			}
			
		});
		
		btnKm.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				if(drKms.isEmpty()){
					return;
				}
				// Wraps to the first subject past the end, e.g. with 3 subjects index 2 goes to 0;
				// the label here uses getJc while the first label used getMc.
				kmPosition++;
				if(kmPosition>=drKms.size()){
					kmPosition = kmPosition-drKms.size();
				}
				btnKm.setText(drKms.get(kmPosition).getJc());
			}
		});
		
		btnBj.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				if(bjsets==null||bjsets.isEmpty()){
					return;
				}
				bjPosition++;
				if(bjPosition>=bjsets.size()){
					bjPosition = bjPosition -bjsets.size();
				}
				setBjMc();
			}
		});
		
		btnBack.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				BzzyActivity.this.finish();
			}
			
		});
		
		imgPic.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// A new timestamped file path is saved under "jzPhotoPath" in the "znpc_sp"
				// preferences before the camera screen starts with request code 22.
				String jzPhotoPath = AndroidUtils.getAppDir("camera")+File.separator+"camera_"+System.currentTimeMillis()+".jpg";
				SharedPreferences sp = BzzyActivity.this.getSharedPreferences("znpc_sp", MODE_PRIVATE);
				SharedPreferences.Editor editor = sp.edit();
				editor.putString("jzPhotoPath", jzPhotoPath);
				editor.commit();
				Intent intent =  CameraIntent.genFileIntent(500, 500, jzPhotoPath);
				CameraIntent.setHasPreview(intent, false);
				intent.setAction(Intent.ACTION_VIEW);
				intent.setClass(BzzyActivity.this, ZyCameraActivity.class);
				BzzyActivity.this.startActivityForResult(intent, 22);
			}
		});
	}
	
	
	
	
	@SuppressLint("NewApi")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Neither requestCode nor resultCode is checked; any returned Intent is treated as the
		// camera result and its "path" extra becomes picPathName.
		if(data!=null){
			picPathName = data.getExtras().getString("path");
			if(picPathName==null||picPathName.isEmpty()){
				Resources res = getResources();
				bitmap = BitmapFactory.decodeResource(res,R.drawable.nopicture);
			}else{
				File file = new File(picPathName);
				if(file.exists()){
					bitmap=BitmapFactory.decodeFile(picPathName);
				}else{
					Resources res = getResources();
					bitmap = BitmapFactory.decodeResource(res,R.drawable.nopicture);
				}
			}
			// If decoding still gives null, the notfind_img resource is shown instead.
			if(bitmap!=null){
				imgPic.setImageBitmap(bitmap);
			}else{
				bitmap = PictureUtils.decodeRawResource(getResources(), R.drawable.notfind_img);
				imgPic.setImageBitmap(bitmap);
			}
		}
	}
	
	
}
