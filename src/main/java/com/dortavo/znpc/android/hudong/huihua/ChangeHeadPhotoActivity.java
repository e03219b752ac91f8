/*
 * Crops a picture chosen elsewhere and uploads it as the user's icon. initData reads the "path"
 * extra, loads the image at a bounded size, rotates it by the degree read from that file and shows
 * it in the clip layout, so initView must run first. On confirm, the clipped area is scaled to 120
 * by 120, encoded as JPEG and uploaded with the file's name. The result screen depends on the
 * user's role.
 */
package com.dortavo.znpc.android.hudong.huihua;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.dortavo.jsxx.imc.bean.IM_Icon;
import com.dortavo.jsxx.imc.service.IMCIconService;
import com.dortavo.znpc.android.R;
import com.dortavo.znpc.android.application.ZnpcApplication;
import com.dortavo.znpc.android.main.LoginUser;
import com.dortavo.znpc.android.main.Main;
import com.dortavo.znpc.android.main.SettingActivity;
import com.dortavo.znpc.android.view.ClipImageLayout;

import eb.android.ProgressExecutor;
import eb.android.utils.PictureUtils;
import eb.client.ClientFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;

/**
 * @description 剪切图像并上传为头像
 */
public class ChangeHeadPhotoActivity extends Activity {
	private Button btnClip; // 确定按钮
	private Button btnBack; // 返回按钮
	private String path;
	private ClipImageLayout mClipImageLayout; // 剪切区域布局
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.change_head_photos);

		initView();
		initData();
		initListener();
	}

	/**
	 * @description 初始化页面控件
	 */
	private void initView() {
		btnClip = (Button) findViewById(R.id.btn_change_ok);
		btnBack = (Button) findViewById(R.id.btn_change_back);
		mClipImageLayout = (ClipImageLayout) findViewById(R.id.clipImageLayout);
	}

	/**
	 * @description 初始化数据
	 */
	private void initData() {
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// The starting Intent must carry a "path" extra; with no extras at all getExtras returns
		// null and this line throws.
		path = bundle.getString("path");
		int degree = PictureUtils.readPictureDegree(path);
		// 480 and 800 bound the loaded size, so the bitmap is kept small before it is rotated and
		// shown.
		Bitmap bm = PictureUtils.getSmallBitmap(path, 480, 800);// 加载图片
		Bitmap mBitmap = PictureUtils.rotaingImageView(degree, bm);
		mClipImageLayout.setBg(mClipImageLayout.getmZoomImageView(), mBitmap);
	}

	/**
	 * @description 初始化监听器
	 */
	private void initListener() {
		btnClip.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bitmap outMap = mClipImageLayout.clip();
				// 缩小图片120*120
				Bitmap resizeMp = PictureUtils.getBitmapResize(outMap, 120, 120);
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				resizeMp.compress(Bitmap.CompressFormat.JPEG, 100, baos);
				// The same JPEG bytes are both uploaded and passed on in the result Intent under
				// "bitmap".
				final byte[] datas = baos.toByteArray();
				ProgressExecutor<IM_Icon> uploadPhoto = new ProgressExecutor<IM_Icon>(ChangeHeadPhotoActivity.this) {
					@Override
					public IM_Icon execute() throws Exception {
						IMCIconService service = ClientFactory.createService(IMCIconService.class);
						File file = new File(ChangeHeadPhotoActivity.this.path);
						// Only the file name of the source path is sent, e.g. "photos/a.png" gives
						// "a.png", even though the bytes are a new JPEG.
						String mc = file.getName();
						return service.uploadMyIcon(LoginUser.getUserid(), datas, mc);
					}
					@Override
					public void doResult(IM_Icon icon) {
						Intent intent = new Intent();
						intent.putExtra("bitmap", datas);
						// iconId is the id the server gave the uploaded icon.
						intent.putExtra("iconId", icon.getIconid());
						// Students and parents go back to SettingActivity with isShow true; every
						// other role goes to Main with type "other".
						if (LoginUser.isParent() || LoginUser.isStudent()) {
							if (datas != null) {
								intent.putExtra("isShow", true);
							}
							intent.setClass(ChangeHeadPhotoActivity.this.getBaseContext(), SettingActivity.class);
						} else {
							intent.setClass(ChangeHeadPhotoActivity.this.getBaseContext(), Main.class);
							intent.putExtra("type", "other");
							((ZnpcApplication) ChangeHeadPhotoActivity.this.getApplication()).setTag("设置");
						}
						ChangeHeadPhotoActivity.this.startActivity(intent);
						// Finishing removes the crop screen, so Back from the next screen does not
						// return here.
						ChangeHeadPhotoActivity.this.finish();
					}
				};
				uploadPhoto.start();
			}
		});
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Back closes the screen without clipping or uploading.
				finish();
			}
		});
	}
}
