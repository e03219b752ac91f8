/*
 * Full-screen image viewer built on a ViewPager whose pages are ImageViews with a
 * PhotoViewAttacher for zoom. In sign mode it shows only the passed path and the send bar. Leaving
 * it reopens ChatActivity with the session extras, the path and whether send was pressed.
 * Otherwise it pages through the imgTotalNumPath list, starting at position, with each page titled
 * as index over total, and leaving just finishes.
 */
package com.dortavo.znpc.android.hudong.huihua;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dortavo.znpc.android.R;
import com.dortavo.znpc.android.photoview.PhotoViewAttacher;

import java.util.ArrayList;
import java.util.List;

/**
 * 看聊天中的图片(可左右翻看、缩放). 从拍照或图库来时(isSign)只显示这一张, 点"发送"回到
 * 聊天界面把它发出.
 */
public class HuDongShowImage extends Activity {
	private ViewPager vpImage;
	private TextView tvTitle;
	private ImageButton ibBack;
	private LinearLayout llSend;
	private Button btnSend;
	private Button btnCancel;
	private List<String> paths;
	private String path;
	/**
	 * True when the image came from the camera or gallery to be sent; it decides the page list,
	 * the title, the send bar and what back does.
	 */
	private boolean isSign;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hudong_show_image);
		initView();
		initData();
		initListener();
	}

	private void initView() {
		vpImage = (ViewPager) findViewById(R.id.vp_show_image);
		tvTitle = (TextView) findViewById(R.id.xsjz_center);
		ibBack = (ImageButton) findViewById(R.id.xsjz_back);
		llSend = (LinearLayout) findViewById(R.id.ll_show_image_send);
		btnSend = (Button) findViewById(R.id.btn_show_image_send);
		btnCancel = (Button) findViewById(R.id.btn_show_image_cancel);
	}

	private void initData() {
		Intent intent = getIntent();
		path = intent.getStringExtra("path");
		isSign = intent.getBooleanExtra("isSign", false);
		int position = 0;
		if (isSign) {
			paths = new ArrayList<String>();
			paths.add(path);
			tvTitle.setText("发送图片");
			llSend.setVisibility(View.VISIBLE);
		} else {
			paths = intent.getStringArrayListExtra("imgTotalNumPath");
			// A missing or empty list falls back to the single path.
			if (paths == null || paths.isEmpty()) {
				paths = new ArrayList<String>();
				paths.add(path);
			}
			position = intent.getIntExtra("position", 0);
			// The title is one-based, so position 2 of 5 shows "3/5".
			tvTitle.setText((position + 1) + "/" + paths.size());
			llSend.setVisibility(View.GONE);
		}
		vpImage.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return paths.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				ImageView iv = new ImageView(HuDongShowImage.this);
				// Each page's bitmap is loaded when the page is created and dropped with its view
				// in destroyItem.
				iv.setImageBitmap(loadBitmap(paths.get(position)));
				container.addView(iv, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
				new PhotoViewAttacher(iv);
				return iv;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		vpImage.setCurrentItem(position);
	}

	private void initListener() {
		vpImage.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				if (!isSign) {
					tvTitle.setText((position + 1) + "/" + paths.size());
				}
			}
		});
		ibBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				back(false);
			}
		});
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				back(false);
			}
		});
		btnSend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				back(true);
			}
		});
	}

	@Override
	public void onBackPressed() {
		// The system back key acts like the back and cancel buttons, never sending.
		back(false);
	}

	/**
	 * 从拍照或图库来的, 聊天界面已经关了, 要重新打开它(发送时带上图片)
	 */
	private void back(boolean send) {
		if (isSign) {
			Intent intent = new Intent(this, ChatActivity.class);
			// The session type, friend and group are copied from this activity's intent, with type
			// 0 if none was given.
			intent.putExtra(ChatActivity.HUIHUA_TYPE, getIntent().getIntExtra(ChatActivity.HUIHUA_TYPE, 0));
			intent.putExtra("friend", getIntent().getSerializableExtra("friend"));
			intent.putExtra("im_Qun", getIntent().getSerializableExtra("im_Qun"));
			// sendPicture is true only from the send button, so cancelling reopens the chat
			// without sending.
			intent.putExtra("sendPicture", send);
			intent.putExtra("path", path);
			startActivity(intent);
		}
		finish();
	}

	private Bitmap loadBitmap(String p) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// The first decode reads only the image size, without allocating pixels.
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(p, opts);
		int size = Math.max(opts.outWidth, opts.outHeight);
		// The sample size is the longer side divided by 1024 and at least 1, so 4000x3000 gives 3
		// and 800x600 gives 1.
		opts.inSampleSize = Math.max(1, size / 1024);
		opts.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(p, opts);
	}
}
