/*
 * Shows a picture passed as a byte array in the "bytePic" extra, under a custom title bar holding
 * the "title" extra and a back button. It reuses a layout that also holds a web view, hides that
 * view, the top section and the extra button, shows only the image view, and adds
 * PhotoViewAttacher handling to it.
 */
package com.dortavo.znpc.android.main;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dortavo.znpc.android.R;
import com.dortavo.znpc.android.photoview.PhotoViewAttacher;
import com.dortavo.znpc.android.view.SFWebView;

import eb.android.utils.PictureUtils;

public class ShowImageActivity extends Activity {

	private String title;

	private byte[] bytePic;
	private TextView tvTitle;
	private Button btnBack;
	private ImageView imgPic;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The custom title feature must be requested before setContentView, and setFeatureInt can
		// only set its layout after the content view exists.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.xsjz_xiaoti_dtk);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.biaozhun_top);
		title = getIntent().getExtras().getString("title");
		// The extra is read as a raw object and cast, so it must have been put as a byte array.
		bytePic = (byte[]) getIntent().getExtras().get("bytePic");
		initView();
		initViewData();
		initListener();
	}

	private void initView() {
		tvTitle = (TextView) findViewById(R.id.tv_top_title);
		btnBack = (Button) findViewById(R.id.ib_top_back);
		Button btnMore = (Button) findViewById(R.id.btn_top_ok);
		btnMore.setVisibility(View.GONE);
		LinearLayout layout = (LinearLayout) findViewById(R.id.top);
		layout.setVisibility(View.GONE);
		SFWebView sfwv = (SFWebView) findViewById(R.id.fx_tm_webview);
		sfwv.setVisibility(View.GONE);
		imgPic = (ImageView) findViewById(R.id.fx_xt_img);
		imgPic.setVisibility(View.VISIBLE);
	}

	private void initViewData() {
		tvTitle.setText(title);
		Bitmap bm = PictureUtils.Bytes2Bimap(bytePic);
		imgPic.setImageBitmap(bm);
		// The attacher is attached after the bitmap is set, and no reference to it is kept here.
		new PhotoViewAttacher(imgPic);
	}

	private void initListener() {
		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ShowImageActivity.this.onBackPressed();
			}
		});

	}

}
