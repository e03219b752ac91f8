/*
 * Shows one picture in a custom-titled screen, with the back button and the title text taken from
 * the "xth" extra. The "type" extra picks the source: 0 fetches the bitmap through
 * `AppMethod.returnBitMap` with the url/ksh/testh/kmh/xth extras on a `ProgressExecutor`, and 1
 * decodes a local file from "picPathName". A missing or failed bitmap shows the nopicture
 * drawable. `PhotoViewAttacher` is attached to the image view, and the bitmap is recycled in
 * `onDestroy`.
 */
package com.dortavo.znpc.android.cuotiben;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dortavo.znpc.android.R;
import com.dortavo.znpc.android.photoview.PhotoViewAttacher;
import com.dortavo.znpc.android.utils.AppMethod;

import eb.android.ProgressExecutor;

import java.io.File;

public class PhotoShowActivity extends Activity {
	private ImageView imageView;
	private Bitmap bitmap;
	private String url;
	private String ksh;
	private String testh;
	private String kmh;
	private String xth;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.photo_show_main);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.cuotiben_title);
		// `initData` runs before the views are set up. Type 1 fills `bitmap` right away so
		// `initViewData` shows it at once; type 0 shows the placeholder first and `doResult` calls
		// `initViewData` again.
		initData();
		initTitle();
		initView();
		initViewData();
	}

	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(bitmap!=null){
			bitmap.recycle();
		}
	}


	private void initTitle() {
		Button btnBack = (Button) findViewById(R.id.btn_ctbxq_back);
		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		TextView tvTitle = (TextView) findViewById(R.id.tv_ctbxq_title);
		// Requires the starting intent to carry extras, since `getExtras()` is dereferenced
		// directly.
		tvTitle.setText(getIntent().getExtras().getString("xth"));
		Button btnRight = (Button) findViewById(R.id.btn_ctbxq_right);

		btnRight.setVisibility(View.GONE);

	}

	private void initData() {
		int type=getIntent().getExtras().getInt("type");
		// `getInt` returns 0 when "type" is absent, so a missing type takes the fetch path; any
		// value other than 0 or 1 leaves `bitmap` null and the placeholder is shown.
		switch (type) {
		
		case 0:
			ProgressExecutor<Void> getBitmap = new ProgressExecutor<Void>(this) {

				@Override
				public Void execute() throws Exception {
					url=getIntent().getExtras().getString("url");
					ksh=getIntent().getExtras().getString("ksh");
					testh=getIntent().getExtras().getString("testh");
					kmh=getIntent().getExtras().getString("kmh");
					xth=getIntent().getExtras().getString("xth");
					// Concatenating with "" turns a null `testh` or `xth` into the text "null".
					bitmap=AppMethod.returnBitMap(url,  ksh,testh+"",kmh,xth+"",PhotoShowActivity.this);
					return null;
				}

				@Override
				public void doResult(Void t) {
					initViewData();
				}

				@Override
				public void doException(Exception ex) {
					// On failure `bitmap` stays null and the views are not touched, so the
					// placeholder remains.
					bitmap=null;
				}

			};
			getBitmap.start();
			break;
		case 1:
			String picPathName = getIntent().getExtras().getString("picPathName");
			File file=new File(picPathName);
			// A missing file falls back to the nopicture drawable. If `decodeFile` cannot decode
			// the file it returns null, and `initViewData` shows the placeholder as well.
			if(file.exists()){
				bitmap=BitmapFactory.decodeFile(picPathName);
			}else {
				Resources res=getResources();  
				bitmap=BitmapFactory. decodeResource(res,R.drawable. nopicture);
			}
			break;
		}
		
	}

	private void initView() {
		imageView = (ImageView) findViewById(R.id.iv_photo_show_main);
	}

	private void initViewData() {
		if(bitmap!=null){
			imageView.setImageBitmap(bitmap);
		}else {
			imageView.setImageDrawable(getResources().getDrawable(R.drawable.nopicture));
		}
		if (imageView != null) {
			// Attaches zoom and pan handling to the image view; this runs on every `initViewData`
			// call.
			new PhotoViewAttacher(imageView);
		}
	}


}
