package com.dortavo.znpc.android.main;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dortavo.znpc.android.R;
import com.dortavo.znpc.android.utils.AppMethod;

import eb.android.DialogAction;
import eb.android.DialogUtils;
import eb.android.UpdateManager;

public class GuanyuActivity extends Activity {
	/**
	 * First value returned by AppMethod.getWidthandHeight; used only to size the logo.
	 */
	private int width;
	
	private TextView tvBbxx;// 软件版本信息
	private TextView tvBqgs;// 版权信息
	private String Bbhxx;
	protected LinearLayout layoutRjjs;// 软件介绍
	protected LinearLayout layoutJcgx;// 检查更新
	private ImageView imgLogo;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.guanyu);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,R.layout.xy_top);
		this.initData();
		this.initView();
		this.initViewData();
		this.initListener();
	}

	private void initData() {
		width = AppMethod.getWidthandHeight(this)[0];
		Bbhxx = getVersion();
	}

	private void initView() {
		this.layoutRjjs = (LinearLayout) findViewById(R.id.layout_guanyu_rjjs);
		this.layoutJcgx = (LinearLayout) findViewById(R.id.layout_guanyu_jcgx);
		this.tvBbxx = (TextView) findViewById(R.id.tv_guanyu_bb);
		this.tvBqgs = (TextView) findViewById(R.id.tv_guanyu_bqgs);
		this.imgLogo=(ImageView)findViewById(R.id.img_guanyu_logo);
		TextView edTitle = (TextView) findViewById(R.id.xsjz_center);
		edTitle.setText("关于"+getString(R.string.app_name));
		ImageButton btBack = (ImageButton) findViewById(R.id.xsjz_back);
		btBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				GuanyuActivity.this.onBackPressed();
			}
		});
	}

	private void initViewData() {
		
		this.tvBbxx.setText(Bbhxx);
		this.tvBqgs.setText("©Example Corp.");
		// The logo is a square a quarter of width on each side, so 1080 gives 270 by 270, and
		// integer division drops any remainder.
		LinearLayout.LayoutParams imgvwDimens = new LinearLayout.LayoutParams(
				width/4, width/4);
		imgLogo.setLayoutParams(imgvwDimens);
		Bitmap bitmap=BitmapFactory.decodeResource(getResources(), R.drawable.logo_big);
		imgLogo.setImageBitmap(bitmap);
	}

	private void initListener() {
		this.layoutRjjs.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(GuanyuActivity.this,
						AppIntroduceActivity.class);
				GuanyuActivity.this.startActivity(intent);
			}
		});
		this.layoutJcgx.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Passed to UpdateManager.check; whenever it is invoked it shows a short toast and
				// returns true.
				DialogAction dialogAction=new DialogAction() {
					@Override
					public boolean action() {
						DialogUtils.showShortToast(GuanyuActivity.this, "没有检测到新版本或者更新已被取消");
						return true;
					}
				};
				UpdateManager.check(GuanyuActivity.this,dialogAction);
			}
		});
	}
	/**
	 * Builds the app name, then "V", then versionName, so versionName 2.1 gives the name followed
	 * by "V2.1". Any exception, such as the package not being found, returns the
	 * can_not_find_version_name string instead.
	 */
	public String getVersion() {
		String versionName = null;
		try {
			PackageManager pm = this.getPackageManager();
			PackageInfo pInfo = pm.getPackageInfo(this.getPackageName(), 0);
			versionName = pInfo.versionName;
			return getString(R.string.app_name) + "V" + versionName;
		} catch (Exception e) {
			e.printStackTrace();
			return getString(R.string.can_not_find_version_name);
		}
	}

	
}
