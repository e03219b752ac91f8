/*
 * Shows one question at a time from a list of DataKmSt passed in the intent, either as HTML
 * question content in a web view (type 0) or as an answer-sheet image (any other type). initData
 * reads the extras and starts at position 0, initView picks which view is visible, and loadUrl
 * fills it through a background ProgressExecutor. The Last/Next buttons, gestures and a popup list
 * each change position, refresh xth and sth, then call loadUrl again. HTML is cached per sth in
 * stMap for the activity's lifetime; the image is read from a local file when one exists,
 * otherwise fetched from a URL built from the server's base address.
 */
package com.dortavo.znpc.android.xueye;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.WebSettings.ZoomDensity;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dortavo.znfx.xscx.client.service.XscxService;
import com.dortavo.znfx.xscx.shared.model.DataKmSt;
import com.dortavo.znpc.android.R;
import com.dortavo.znpc.android.application.ZnpcApplication;
import com.dortavo.znpc.android.js.PopMenu;
import com.dortavo.znpc.android.photoview.PhotoViewAttacher;
import com.dortavo.znpc.android.utils.AppMethod;
import com.dortavo.znpc.android.view.SFWebView;
import com.dortavo.znpc.android.view.mygesturelistener.MyGestureListener;
import com.dortavo.znts.zxlx.client.service.Ts_ZxlxService;

import eb.android.DialogUtils;
import eb.android.ProgressExecutor;
import eb.client.ClientFactory;
import eb.pub.Utils;
import eb.android.utils.PictureUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class XtDtkActivity extends Activity {
	/**
	 * Passed with encoding to loadDataWithBaseURL, so content is rendered as UTF-8 HTML.
	 */
	private static final String mimeType = "text/html";
	private static final String encoding = "utf-8";
	private Button btnBack, btnMore, btnLast, btnNext;
	private TextView tvTitle;
	/**
	 * xth and sth are refreshed on every navigation; dth is only set in initData.
	 */
	private String testName, xth, sth, ksh, dth;
	private List<DataKmSt> data;
	private GestureDetector mGestureDetector;
	/**
	 * type 0 selects HTML mode; position is the index into data of the question shown.
	 */
	private int testh, type, position;
	private String kmhh;
	private SFWebView webView;
	private PopMenu menu;
	/**
	 * Maps sth to processed HTML so revisiting a question skips the remote call.
	 */
	private Map<String, String> stMap = new HashMap<String, String>();
	private ImageView imgPhoto;
	private PhotoViewAttacher attacher;  //图片浏览缩放类
	/**
	 * Holds the fetched or fallback image so onDestroy can recycle it.
	 */
	private Bitmap bitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, otherwise Android throws when the feature is requested
		// after content exists.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.xiaoti_dtk);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.biaozhun_top);
		mGestureDetector = new GestureDetector(this, new mGestureListener());
		// Order matters: initView reads xth and type set here, loadUrl needs the views from
		// initView, and listeners come last.
		initData();
		initView();
		loadUrl();
		initListener();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (bitmap != null)
		{
			bitmap.recycle();
		}
	}

	private void initData() {
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		bundle.get("rowdata");
		// Unchecked cast; the result is null when the extra is absent.
		data = (List<DataKmSt>) getIntent().getSerializableExtra("data");
		position = 0;
		// A null or empty list leaves xth, sth and dth null.
		if (data != null && !data.isEmpty() && data.size() > position) {
			xth = data.get(position).getXth() + "";
			sth = data.get(position).getSth();
			dth = data.get(position).getDth();
		}
		// getInt returns 0 for a missing key, so an absent "type" selects HTML mode.
		ksh = bundle.getString("ksh");
		testh = bundle.getInt("testh");
		kmhh = bundle.getString("kmhh");
		testName = bundle.getString("testName");
		type = bundle.getInt("type");
	}

	private void initView() {
		webView = (SFWebView) findViewById(R.id.fx_tm_webview);
		imgPhoto = (ImageView) findViewById(R.id.img_photo);
		btnBack = (Button) findViewById(R.id.ib_top_back);
		btnMore = (Button) findViewById(R.id.btn_top_ok);
		btnMore.setText("题目列表");
		// The list button and bottom bar start hidden, so the popup list is reachable only if
		// visibility is changed.
		btnMore.setVisibility(View.GONE);
		LinearLayout ll = (LinearLayout) findViewById(R.id.bottom);
		ll.setVisibility(View.GONE);
		btnLast = (Button) findViewById(R.id.btn_dtk_last);
		btnNext = (Button) findViewById(R.id.btn_dtk_next);

		tvTitle = (TextView) findViewById(R.id.tv_top_title);
		tvTitle.setText("题目" + xth);

		if (type == 0) {
			imgPhoto.setVisibility(View.GONE);
			adapterToTel();
		} else {
			webView.setVisibility(View.GONE);
		}

	}

	public void adapterToTel() {
		// Maps screen density to a web zoom level: 120 dpi gives CLOSE, 240 gives FAR, and any
		// other value such as 320 keeps MEDIUM.
		int densityDpi = getResources().getDisplayMetrics().densityDpi;

		ZoomDensity zoomDensity = ZoomDensity.MEDIUM;
		switch (densityDpi) {
		case DisplayMetrics.DENSITY_LOW: // 120
			zoomDensity = ZoomDensity.CLOSE;
			break;
		case DisplayMetrics.DENSITY_MEDIUM: // 160
			zoomDensity = ZoomDensity.MEDIUM;
			break;
		case DisplayMetrics.DENSITY_HIGH: // 240
			zoomDensity = ZoomDensity.FAR;
			break;
		}
		webView.getSettings().setDefaultZoom(zoomDensity);
	}

	public void loadUrl() {
		if (type == 0) {
			// 试题内容显示
			ProgressExecutor<String> peXtTm = new ProgressExecutor<String>(this) {
				@Override
				public String execute() throws Exception {
					String urlTm = "";
					// A null, empty or short sth such as "12345" (5 chars) shows a notice instead
					// of calling the server.
					if (Utils.isEmpty(sth) || sth.length() < 6) {
						urlTm = "<br/><p>试题未处理（绑定），请等推送通知！</p>";
					} else {
						if (stMap.containsKey(sth)) {
							urlTm = stMap.get(sth);
						} else {
							// 调用远程方法获取
							Ts_ZxlxService zxlxService = ClientFactory
									.createService(Ts_ZxlxService.class);
							urlTm = zxlxService.getStAll(sth);
							// 处理图片
							urlTm = AppMethod.replaceHtmlImageURL(urlTm);
							stMap.put(sth, urlTm);
						}						
					}
					return urlTm;
				}

				@Override
				public void doResult(String urlTm) {
					// 数据不为空时
					if (!Utils.isEmpty(urlTm)) {
						// 设置返回个服务器数据
						webView.loadDataWithBaseURL("", urlTm, mimeType,
								encoding, "");
					} else {
						// 数据为空时
						webView.loadDataWithBaseURL("", "找不到该题目", mimeType,
								encoding, "");
					}
				}
			};
			peXtTm.start();
		} else {
			// 答题卡图片显示
			ProgressExecutor<Void> peXtDtk = new ProgressExecutor<Void>(this) {
				
				@Override
				public Void execute() throws Exception {
					// 调用XscxService接口方法获取url
					XscxService xscService = ClientFactory.createService(XscxService.class);
					// The base address from the service is passed through
					// ZnpcApplication.getPjmarkUrl before use.
					String cturl = xscService.getPjmarkUrl();
					cturl = ZnpcApplication.getPjmarkUrl(cturl);
					// 图片url地址
					String url = cturl + "/res.do?rt="
							+ "ksdtk"
							+ "&testh=" + testh + "&kmh=" + kmhh + "&type=" + 1
							+ "&th=" + xth + "&ksh=" + ksh;
					url = url + "&pz=1" + "&cjmx=1";
					// Stored in the field so doResult and onDestroy can reach it.
					bitmap = AppMethod.returnBitMap(url, ksh, testh+"", kmhh, sth, XtDtkActivity.this);
					return null;
				}
				
				@Override
				public void doResult(Void result) {
					
					Log.i("TAG", "DTH="+dth);
					if (bitmap != null) {
						// 设置返回个服务器数据
						imgPhoto.setImageBitmap(bitmap);
					} else {
						// Falls back to a bundled "not found" drawable when nothing was returned.
						bitmap = PictureUtils.decodeRawResource(getResources(), R.drawable.notfind_img);
						imgPhoto.setImageBitmap(bitmap);
					}
					if (imgPhoto != null) {
						// Attaching enables pinch zoom and panning on the image.
						attacher = new PhotoViewAttacher(imgPhoto);
					}
				}
				
			};
			
			// Cache file lives in a folder per ksh_testh_kmhh and is named after sth; its
			// existence decides between reading locally and starting the executor.
			String path = "/mnt/sdcard/temp/eb/dtk/" + ksh + "_" + testh + "_" + kmhh + "/" + sth + ".jpg";
			File cacheFile = new File(path);
			if (!cacheFile.exists()) {
				Log.i("TAG", "DTH="+dth);
				peXtDtk.start();
			} else {
				Log.i("TAG", "DTH="+dth);
				BitmapFactory.Options op = new BitmapFactory.Options();
				// inJustDecodeBounds = true <-- 不解析图片像素
				op.inJustDecodeBounds = true;
				op.inPreferredConfig = Config.ARGB_8888; //--[Width x Height] x 4

				BitmapFactory.decodeFile(path, op);
				op.inJustDecodeBounds = false;
				// The second pass decodes pixels; it returns null for an unreadable file, in which
				// case the view keeps its previous image.
				Bitmap decoded = BitmapFactory.decodeFile(path, op);
				//根据解码出的bitmap是否为null来进行创建图片
				if (decoded != null)
				{
					Bitmap newbitmap = Bitmap.createBitmap(decoded);
					imgPhoto.setImageBitmap(newbitmap);
				}
				if (imgPhoto != null) {
					attacher = new PhotoViewAttacher(imgPhoto);
				}
			}
		}
	}

	private void initListener() {
		// 返回按钮事件
		btnBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}

		});
		// 上一题
		btnLast.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Moving back always makes a next item available again; at position 0 the toast
				// shows and Last is disabled.
				btnNext.setClickable(true);
				if (position > 0) {
					position--;
					xth = data.get(position).getXth() + "";
					tvTitle.setText("题目" + xth);
					sth = data.get(position).getSth();
					loadUrl();
				} else {
					DialogUtils.showShortToast(getBaseContext(), "没有题了");
					btnLast.setClickable(false);
				}
			}
		});
		// 下一题
		btnNext.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				btnLast.setClickable(true);
				// Upper bound is data.size() - 1; at the end the toast shows and Next is disabled.
				if (position < data.size() - 1) {
					position++;
					xth = data.get(position).getXth() + "";
					tvTitle.setText("题目" + xth);
					sth = data.get(position).getSth();
					loadUrl();
				} else {
					DialogUtils.showShortToast(getBaseContext(), "没有题了");
					btnNext.setClickable(false);
				}

			}
		});
		btnMore.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 题目列表
				menu = new PopMenu(btnMore, XtDtkActivity.this, getXtList(),
						new MenuClick(),
						AppMethod.getWidthandHeight(XtDtkActivity.this)[0]);
				menu.changPopState(v);

			}
		});
	}

	/**
	 * One map per item under "key", in the same order as data, so a list index equals a data
	 * index.
	 */
	private List<Map<String, Object>> getXtList() {
		List<Map<String, Object>> xtList = new ArrayList<Map<String, Object>>();
		for (DataKmSt st : data) {
			String xth = st.getXth() + "";
			String xtMc = "题目" + xth;
			Map<String, Object> xt = new HashMap<String, Object>();
			xt.put("key", xtMc);
			xtList.add(xt);
		}
		return xtList;
	}

	class MenuClick implements OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View convterView,
				int position, long id) {
			// The position parameter shadows the field; the tapped index becomes the current
			// question.
			Map<String, Object> map = (Map<String, Object>) parent
					.getItemAtPosition(position);
			tvTitle.setText(map.get("key") + "");
			XtDtkActivity.this.position = position;
			xth = data.get(XtDtkActivity.this.position).getXth() + "";
			sth = data.get(XtDtkActivity.this.position).getSth();
			loadUrl();
			menu.closeMenu();
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The detector sees every touch first, but its result is ignored so child views still
		// receive the event.
		mGestureDetector.onTouchEvent(ev);
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Routes the next()/last() hooks of MyGestureListener to the same navigation as the buttons.
	 */
	class mGestureListener extends MyGestureListener {
		@Override
		protected void next() {
			nextTm();
		}

		@Override
		protected void last() {
			lastTm();
		}
	}

	/**
	 * Same logic as the Last button listener, shared with the gesture path.
	 */
	private void lastTm() {
		btnNext.setClickable(true);
		if (position > 0) {
			position--;
			xth = data.get(position).getXth() + "";
			tvTitle.setText("题目" + xth);
			sth = data.get(position).getSth();
			loadUrl();
		} else {
			DialogUtils.showShortToast(getBaseContext(), "没有题了");
			btnLast.setClickable(false);
		}

	}

	private void nextTm() {
		btnLast.setClickable(true);
		if (position < data.size() - 1) {
			position++;
			xth = data.get(position).getXth() + "";
			tvTitle.setText("题目" + xth);
			sth = data.get(position).getSth();
			loadUrl();
		} else {
			DialogUtils.showShortToast(getBaseContext(), "没有题了");
			btnNext.setClickable(false);
		}

	}
}
