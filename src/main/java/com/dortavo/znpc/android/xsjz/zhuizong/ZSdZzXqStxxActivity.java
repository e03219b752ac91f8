/*
 * Shows one question from a list passed in by the caller and switches between two views of it: the
 * question content as HTML, and an answer-sheet image fetched by URL. initData copies the chosen
 * entry's fields into the activity's fields, and every later load reads those fields. Swipe
 * gestures, the hidden last and next buttons, and the popup menu each move position and recopy
 * xth, sth and dth. They then reload whichever view isDtk selects. Each load runs in a
 * ProgressExecutor, where execute produces the value and doResult puts it on screen.
 */
package com.dortavo.znpc.android.xsjz.zhuizong;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dortavo.znfx.xscx.client.service.XscxService;
import com.dortavo.znfx.xscx.shared.model.DataKmZsd;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ZSdZzXqStxxActivity extends Activity {
	// ==============控件=================

	// --------------topbar----------------
	private Button btnBack;
	private Button btnMore;
	private TextView tvTitle;

	// ------------内容------------
	private Button btnLast;
	private Button btnNext;
	private Button btnDtk;
	private PopMenu menu;
	private SFWebView webTm;
	private ImageView imgDtk;
	// =========变量================
	private List<DataKmZsd> zsdList;
	// =================数据===============
	private short xth;
	/**
	 * Key for fetching the question content and for the stMap cache; content is fetched only when
	 * it has at least six characters.
	 */
	private String sth;
	/**
	 * When this is "00", the answer-sheet view shows text answers instead of an image; it must not
	 * be null when loadDtk's result arrives.
	 */
	private String dth;
	private String ksh;
	private int testh;
	private String kmh;
	private int sum;
	/**
	 * True while the answer-sheet view is shown, false for the question view; every navigation
	 * path reloads according to it.
	 */
	private boolean isDtk;
	/**
	 * Bitmap last produced by loadDtk, replaced on each answer-sheet load and recycled in
	 * onDestroy.
	 */
	private Bitmap photo;
	private GestureDetector gestureDetector;
	/**
	 * Index into zsdList; lastTm and nextTm keep it within 0 to sum - 1.
	 */
	private int position;
	private static final String mimeType = "text/html";
	private static final String encoding = "utf-8";
	/**
	 * Cache from sth to HTML whose image URLs are already rewritten, so revisiting a question
	 * skips the service call; it lasts only as long as this activity instance.
	 */
	private Map<String, String> stMap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Android requires the custom-title feature to be requested before setContentView, and
		// setFeatureInt to be called after it.
		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.xsjz_xiaoti_dtk);
		this.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.biaozhun_top);
		gestureDetector = new GestureDetector(this, new MGestureListener());
		// The order matters: initData fills the fields that initViewData reads, and initViewData
		// uses the views that initView finds.
		initData();
		initView();
		initViewData();
		initListener();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (photo != null) {
			photo.recycle();
		}
	}

	private void initData() {
		// Both extras are required: without "zsdList" the size call throws, and "position" must be
		// a valid index into the list.
		zsdList = (List<DataKmZsd>) getIntent().getSerializableExtra("zsdList");
		position = getIntent().getExtras().getInt("position");
		sum = zsdList.size();
		DataKmZsd zsd = zsdList.get(position);
		xth = zsd.getXth();
		sth = zsd.getSth();
		dth = zsd.getDth();
		ksh = zsd.getKsh();
		testh = zsd.getTesth();
		kmh = zsd.getKmh();
		// Every new screen starts on the question view, so the first load in initViewData is
		// always loadTm.
		isDtk = false;
	}

	private void initView() {
		tvTitle = (TextView) findViewById(R.id.tv_top_title);
		btnBack = (Button) findViewById(R.id.ib_top_back);
		btnMore = (Button) findViewById(R.id.btn_top_ok);
		btnMore.setText("题目列表");
		// The more, last and next buttons start hidden, so on a fresh screen, moving between
		// questions is done by swiping.
		btnMore.setVisibility(View.GONE);
		btnLast = (Button) findViewById(R.id.btn_dtk_last);
		btnLast.setVisibility(View.GONE);
		btnDtk = (Button) findViewById(R.id.btn_dtk_dtk);

		btnNext = (Button) findViewById(R.id.btn_dtk_next);
		btnNext.setVisibility(View.GONE);
		webTm = (SFWebView) findViewById(R.id.fx_tm_webview);
		imgDtk = (ImageView) findViewById(R.id.fx_xt_img);
	}

	private void initViewData() {
		stMap = new HashMap<String, String>();
		tvTitle.setText("题目" + xth);
		if (isDtk) {
			loadDtk();
		} else {
			loadTm();
		}
	}

	private void initListener() {
		btnMore.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The menu is rebuilt on every click from getXtList, and its width is the first
				// value returned by AppMethod.getWidthandHeight.
				menu = new PopMenu(btnMore, ZSdZzXqStxxActivity.this, getXtList(), new MenuClick(),
						AppMethod.getWidthandHeight(ZSdZzXqStxxActivity.this)[0]);
				menu.changPopState(v);
			}
		});
		btnBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		btnDtk.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Toggles the mode; loadTm and loadDtk also set isDtk themselves, so the flag
				// stays correct when they are called from navigation.
				isDtk = !isDtk;
				if (isDtk) {
					loadDtk();
				} else {
					loadTm();
				}
			}
		});
		btnLast.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				lastTm();
			}
		});
		btnNext.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				nextTm();
			}
		});
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Every touch goes to the gesture detector first, and its return value is ignored. The
		// touch is then dispatched normally, so the web view and buttons still receive it.
		gestureDetector.onTouchEvent(ev);
		return super.dispatchTouchEvent(ev);
	}

	private void loadTm() {
		btnDtk.setText("答题卡");
		isDtk = false;
		imgDtk.setVisibility(View.GONE);
		webTm.setVisibility(View.VISIBLE);
		ProgressExecutor<String> getTm = new ProgressExecutor<String>(this) {
			@Override
			public String execute() throws Exception {
				String urlTm = "";
				// Short or empty keys skip the service and show the "试题解析为空！" message instead.
				if (!Utils.isEmpty(sth) && sth.length() >= 6) {
					if (stMap.containsKey(sth)) {
						urlTm = stMap.get(sth);
					} else {
						Ts_ZxlxService service = ClientFactory.createService(Ts_ZxlxService.class);
						urlTm = service.getStAll(sth);
						urlTm = AppMethod.replaceHtmlImageURL(urlTm);
						stMap.put(sth, urlTm);
					}

				} else {
					urlTm = "试题解析为空！";
				}

				return urlTm;
			}

			@Override
			public void doResult(String result) {
				// An empty result leaves whatever the web view was showing.
				if (!Utils.isEmpty(result)) {
					webTm.loadDataWithBaseURL("", result, mimeType, encoding, "");
					webTm.setClickable(true);
					webTm.setLongClickable(true);
				}
			}
		};
		getTm.start();

	}

	private void loadDtk() {
		isDtk = true;
		btnDtk.setText("试题分析");
		webTm.setVisibility(View.GONE);
		imgDtk.setVisibility(View.VISIBLE);
		ProgressExecutor<Void> getDtk = new ProgressExecutor<Void>(this) {

			@Override
			public Void execute() throws Exception {
				// The base URL comes from the service and is passed through
				// ZnpcApplication.getPjmarkUrl. For example, testh 12, kmh "01", xth 3 and ksh
				// "K1" give base +
				// "/res.do?rt=ksdtk&testh=12&kmh=01&type=1&th=3&ksh=K1&pz=1&cjmx=1".
				String cturl = ClientFactory.createService(XscxService.class).getPjmarkUrl();
				cturl = ZnpcApplication.getPjmarkUrl(cturl);
				String url = cturl + "/res.do?rt=ksdtk&testh=" + testh + "&kmh=" + kmh + "&type=1&th=" + xth + "&ksh="
						+ ksh;
				url = url + "&pz=1&cjmx=1";
				// photo is set here in execute and read in doResult, which runs after it.
				photo = AppMethod.returnBitMap(url, ksh, testh + "", kmh, xth + "", ZSdZzXqStxxActivity.this);

				return null;
			}

			@Override
			public void doResult(Void result) {
				// For dth "00" the text shows the student's answer (kgda, or "无" when null) and
				// the standard answer bzda. Otherwise the fetched image is shown, and the
				// notfind_img drawable is used when no bitmap came back.
				if (!dth.equals("00")) {
					if (photo != null) {
						imgDtk.setImageBitmap(photo);
					} else {
						photo = PictureUtils.decodeRawResource(getResources(), R.drawable.notfind_img);
						imgDtk.setImageBitmap(photo);
					}
					if (imgDtk != null)
						new PhotoViewAttacher(imgDtk);
				} else {
					imgDtk.setVisibility(View.GONE);
					webTm.setVisibility(View.VISIBLE);
					String urlTm;
					if (zsdList.get(position).getKgda() != null) {
						urlTm = "作答：" + zsdList.get(position).getKgda() + "<br>";
					} else {
						urlTm = "作答：无<br>";
					}
					urlTm += "标准答案：" + zsdList.get(position).getBzda();
					webTm.loadDataWithBaseURL("", urlTm, mimeType, encoding, "");
					webTm.setClickable(true);
					webTm.setLongClickable(true);
				}
			}
		};
		getDtk.start();

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		if (requestCode == 1 && intent != null) {
			// Moves to the question described by the returned extras; a missing xth or position
			// defaults to 0, while ksh, testh and kmh keep their values.
			xth = intent.getShortExtra("xth", (short) 0);
			sth = intent.getStringExtra("sth");
			dth = intent.getStringExtra("dth");
			position = intent.getIntExtra("position", 0);
			tvTitle.setText("题目" + xth);
			if (isDtk) {
				loadDtk();
			} else {
				loadTm();
			}
		}
	}

	/**
	 * Builds one entry per zsdList item, in list order, so a menu index is also a zsdList index;
	 * MenuClick relies on this.
	 */
	private List<Map<String, Object>> getXtList() {
		List<Map<String, Object>> xtList = new ArrayList<Map<String, Object>>();
		for (DataKmZsd zsd : zsdList) {
			String xth = zsd.getXth() + "";
			String xtMc = "题目" + xth;
			Map<String, Object> xt = new HashMap<String, Object>();
			xt.put("key", xtMc);
			xtList.add(xt);
		}
		return xtList;
	}

	class MenuClick implements OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View convterView, int _position, long arg3) {
			// The chosen row's index becomes the new position because the menu rows match zsdList
			// one to one.
			Map<String, Object> map = (Map<String, Object>) parent.getItemAtPosition(_position);
			tvTitle.setText("" + map.get("key"));
			position = _position;
			xth = zsdList.get(position).getXth();
			sth = zsdList.get(position).getSth();
			dth = zsdList.get(position).getDth();
			if (isDtk) {
				loadDtk();
			} else {
				loadTm();
			}
			menu.closeMenu();
		}
	}

	/**
	 * Re-enables next first, since stepping back always leaves a later question; at position 0 it
	 * only shows a toast and disables last.
	 */
	private void lastTm() {
		btnNext.setEnabled(true);
		if (position > 0) {
			position--;
			xth = zsdList.get(position).getXth();
			sth = zsdList.get(position).getSth();
			dth = zsdList.get(position).getDth();
			tvTitle.setText("题目" + xth);
			if (isDtk) {
				loadDtk();
			} else {
				loadTm();
			}
		} else {
			DialogUtils.showShortToast(getBaseContext(), "已经是第一题了");
			btnLast.setEnabled(false);

		}
	}

	private void nextTm() {
		btnLast.setEnabled(true);
		// For example, with sum 5 and position 4 there is no next question, so a toast is shown
		// and next is disabled.
		if (position < sum - 1) {
			position++;
			xth = zsdList.get(position).getXth();
			sth = zsdList.get(position).getSth();
			dth = zsdList.get(position).getDth();
			tvTitle.setText("题目" + xth);
			if (isDtk) {
				loadDtk();
			} else {
				loadTm();
			}
		} else {
			DialogUtils.showShortToast(getBaseContext(), "已经是最后一题了");
			btnNext.setEnabled(false);
		}
	}

	/**
	 * Connects the next and last callbacks of MyGestureListener to nextTm and lastTm, so swipes
	 * move through the list.
	 */
	class MGestureListener extends MyGestureListener {

		@Override
		protected void next() {
			nextTm();
		}

		@Override
		protected void last() {
			lastTm();
		}

	}

}
