/*
 * Runs a grading screen where a teacher marks one student's photographed homework answers one at a
 * time. A two-page ViewPager splits the controls: page one holds the answer image, the score
 * buttons and the navigation buttons, and page two shows the question number, status, score and
 * question HTML. Startup reads the student and class identifiers from the launching Intent and
 * fetches the answer list in the background. Only items with getZxks() equal to 1 are kept, and
 * the first of them is shown. The fields index, mx and sth track the current item; a score button
 * saves that item's annotations and score, then advances to the next one.
 */
package com.dortavo.znpc.android.js.zuoye;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dortavo.znpc.android.R;
import com.dortavo.znpc.android.main.LoginUser;
import com.dortavo.znpc.android.utils.AppMethod;
import com.dortavo.znts.zxlx.client.service.Ts_ZxlxService;
import com.dortavo.znzy.zygl.client.service.Zy_ZyglService;
import com.dortavo.znzy.zygl.shared.model.Zy_Xszymx;

import eb.android.ProgressExecutor;
import eb.android.view.image.AndroidPaint;
import eb.android.view.image.ImageShowView;
import eb.android.view.image.ImageSignData;
import eb.android.view.image.WordDrawable;
import eb.client.ClientFactory;
import eb.client.ParamProviderFactory;
import eb.pub.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class PigaiTab extends Activity {
	private final String mimeType = "text/html";
	private final String encoding = "utf-8";
	private Short njh;
	private Short xdh;
	private Short bjh;
	private Integer xxh;
	private String kmh;
	private String tth;
	private String xm;
	/**
	 * Last score given with a score button, redrawn on the image after the save returns.
	 */
	private short cj;
	private String ksh;
	private List<Zy_Xszymx> mxlist;
	/**
	 * Subset of mxlist with getZxks() == 1; index and every navigation bound refer to this list,
	 * not mxlist.
	 */
	private List<Zy_Xszymx> mxlistzx;
	private Zy_Xszymx mx;
	/**
	 * Count of items in mxlistzx, shown as the total number of questions.
	 */
	private int hang;
	/**
	 * Question id of the current item, set by mxChange; it is sent with each save and used to
	 * fetch the question HTML.
	 */
	private String sth;
	private int index;
	private TextView tvTh;
	private TextView tvZt;
	private TextView tvDf;
	private TextView tvYpg;
	private TextView tvXm;
	private TextView tvZts;
	private Double[] cjs;
	/**
	 * Serialized annotation data from the most recent save.
	 */
	private byte[] pz;

	private ImageView[] dots;
	// 定义界面控件
	private ImageButton btBack;
	private TextView edTitle;
	private Button btLast;
	private Button btNext;
	private Button btSaveAll;
	private Button bt0;
	private Button bt1;
	private Button bt2;

	// ViewPager实例变量
	private ViewPager viewPager;

	private View view1, view2;

	private String tmnr;

	private WebView wvTmxq;

	private List<View> views;

	/**
	 * Page whose dot is currently disabled; a disabled dot marks the visible page.
	 */
	private int currentIndex;

	private Button btExit;

	private eb.android.view.image.ImageView imageShow;

	private String token;

	/**
	 * Rebuilt for each item in mxChange as an SSO-signed image URL.
	 */
	private String appUrl;

	private Double df;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires the custom-title feature to be requested before setContentView, and the
		// title layout to be set after it.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.viewpager_main);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.xy_top);
		biaoTiLan();
		// initView must run before initViewPager, which adds view1 and view2 and starts loading
		// with the Intent values read here.
		initView();
		initViewPager();
	}

	private void initView() {
		LayoutInflater mInflater = getLayoutInflater();
		view1 = mInflater.inflate(R.layout.page_pigai_one, null);
		view2 = mInflater.inflate(R.layout.page_pigai_two, null);
		viewPager = (ViewPager) findViewById(R.id.viewPager);
		try {
			// If no user can be read, the stack trace is printed and token stays null.
			token = LoginUser.getClientUser().getUser().getToken();
		} catch (Exception e) {
			e.printStackTrace();
		}
		Intent intent = getIntent();
		// Missing numeric extras default to 0 and missing string extras are null, and they are
		// sent to the service as is.
		xxh = intent.getIntExtra("xxh", 0);
		kmh = intent.getStringExtra("kmh");
		xdh = intent.getShortExtra("xdh", (short) 0);
		njh = intent.getShortExtra("njh", (short) 0);
		bjh = intent.getShortExtra("bjh", (short) 0);
		tth = intent.getStringExtra("tth");
		ksh = intent.getStringExtra("ksh");
		xm = intent.getStringExtra("xm");
		appUrl = ParamProviderFactory.getParamProvider().getAppURL();
		appUrl = appUrl + "/res.do?rt=zy&path=";
	}

	private void initViewPager() {
		views = new ArrayList<View>();
		views.add(view1);
		views.add(view2);

		ArrayList<String> titleList = new ArrayList<String>();
		titleList.add("上一堂课");
		titleList.add("开学至今分析");
		MyViewPagerAdapter adapter = new MyViewPagerAdapter(views, titleList);

		viewPager.setAdapter(adapter);
		viewPager.setCurrentItem(0);
		viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
		// Dots are set up after the adapter, and view1s runs last because it starts the background
		// load.
		initDots();
		view1s();
	}

	/**
	 * 标题
	 */
	private void biaoTiLan() {
		edTitle = (TextView) findViewById(R.id.xsjz_center);
		edTitle.setText("批改作业");
		btBack = (ImageButton) findViewById(R.id.xsjz_back);
		btBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				PigaiTab.this.onBackPressed();
			}
		});

	}

	private void view1s() {
		initView1();
		TextView gfq = (TextView) view1.findViewById(R.id.gfq);
		gfq.setText("给分区:");
	}

	/**
	 * Saves the current item's annotations and score off the UI thread, then shows the saved
	 * result and moves on. Creating one re-enables both navigation buttons.
	 */
	class SaveSingleZytExecutor extends ProgressExecutor<byte[]> {
		public SaveSingleZytExecutor() {
			super(PigaiTab.this);
			PigaiTab.this.btLast.setEnabled(true);
			PigaiTab.this.btNext.setEnabled(true);
		}

		@Override
		public byte[] execute() throws Exception {
			pz = imageShow.getImageSignData().serialize();
			Double[] cjs;
			// One score is sent normally; when getSfzmt() is nonzero the same score is repeated
			// getXts() times, e.g. xts 3 and score 2 give {2.0, 2.0, 2.0}.
			if (mx.getSfzmt() == null) {
				cjs= new Double[1];
				cjs[0] = mx.getCj();
			} else {
				if (mx.getSfzmt() == 0) {
					cjs= new Double[1];
					cjs[0] = mx.getCj();
				} else {
					short xts = mx.getXts();
					cjs = new Double[xts];
					for (int i = 0; i < cjs.length; i++) {
						cjs[i] = mx.getCj();
					}
				}
			}

			// A one-byte placeholder replaces missing annotation data, so the service always
			// receives an array.
			if (pz == null) {
				pz = new byte[1];
			}
			ClientFactory.createService(Zy_ZyglService.class)
					.doSaveXszymx4Gzy(ksh, xxh, kmh, xdh, njh, bjh, tth, sth,
							cjs, pz);
			return pz;
		}

		@Override
		public void doResult(byte[] pz) {
			// Reloads the returned annotation bytes into the image and redraws the score text over
			// it.
			if (pz != null) {
				ImageSignData sd = new ImageSignData();
				try {
					sd.deserialize(pz);
					imageShow.setImageSignData(sd);
					setImgFenShu("得分：" + cj,imageShow.getWidth());
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else {
				Toast.makeText(getBaseContext(), "请批注", Toast.LENGTH_SHORT)
						.show();
			}
			// Advances whether or not the annotations could be parsed.
			nextMx();
		}
	}

	/**
	 * 给分按钮: 当前题记为 fen 分, 保存批注和成绩后转到下一题
	 */
	class GeiFenOnClick implements View.OnClickListener {
		private short fen;

		public GeiFenOnClick(short fen) {
			this.fen = fen;
		}

		@Override
		public void onClick(View v) {
			// Does nothing until an item is loaded. The local item gets its score and graded
			// status 1 before saving, so the button highlight matches when it is shown again.
			if (mx != null) {
				mx.setCj((double) fen);
				mx.setPgzt((short) 1);
				cj = fen;
				new SaveSingleZytExecutor().start();
			}
		}
	}

	/**
	 * 显示第一个视图
	 */
	private void initView1() {
		// Looks up controls on both pages; the number, status and score labels and the WebView are
		// on page two.
		imageShow = (eb.android.view.image.ImageView) view1.findViewById(R.id.image_zypg);
		tvTh = (TextView) view2.findViewById(R.id.ed_jsgzy_th);
		tvZt = (TextView) view2.findViewById(R.id.ed_jsgzy_zt);
		tvDf = (TextView) view2.findViewById(R.id.ed_jsgzy_df);
		tvYpg = (TextView) view1.findViewById(R.id.ed_jsgzy_ypg);
		tvZts = (TextView) view1.findViewById(R.id.ed_jsgzy_zts);
		tvXm = (TextView) view1.findViewById(R.id.ed_jsgzy_xm);
		tvXm.setText(xm);
		wvTmxq = (WebView) view2.findViewById(R.id.wv_jsgzy_tmxq);

		// Created before loading starts, so navigating before the result arrives sees an empty
		// list.
		mxlistzx = new ArrayList<Zy_Xszymx>();
		ProgressExecutor<List<Zy_Xszymx>> peMxList = new ProgressExecutor<List<Zy_Xszymx>>(
				this) {
			@Override
			public List<Zy_Xszymx> execute() throws Exception {
				mxlist = ClientFactory.createService(Zy_ZyglService.class)
						.getXszy4Gzy(xxh, kmh, xdh, njh, bjh, tth, ksh);
				return mxlist;
			}

			@Override
			public void doResult(List<Zy_Xszymx> mxlist) {
				for (int i = 0; i < mxlist.size(); i++) {
					if (mxlist.get(i).getZxks() == 1) {
						mxlistzx.add(mxlist.get(i));
					}
				}
				hang = mxlistzx.size();
				cjs = new Double[hang];
				// With items present, shows the total and displays the item at index 0; otherwise
				// it only shows a toast.
				if (mxlistzx != null && hang != 0) {
					tvZts.setText(hang + "");
					mxChange();
				} else {
					Toast.makeText(getBaseContext(), "没有作业需要批改的", Toast.LENGTH_SHORT).show();
				}
			}
		};
		peMxList.start();
		bt0 = (Button) view1.findViewById(R.id.bt_jsgzy_zero);
		bt1 = (Button) view1.findViewById(R.id.bt_jsgzy_one);
		bt2 = (Button) view1.findViewById(R.id.bt_jsgzy_two);
		// The three buttons give scores of 0, 1 and 2.
		bt0.setOnClickListener(new GeiFenOnClick((short) 0));
		bt1.setOnClickListener(new GeiFenOnClick((short) 1));
		bt2.setOnClickListener(new GeiFenOnClick((short) 2));

		btLast = (Button) view1.findViewById(R.id.bt_jsgzy_last);
		btNext = (Button) view1.findViewById(R.id.bt_jsgzy_next);
		btLast.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				lastMx();
			}
		});

		btNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				nextMx();
			}
		});
		btSaveAll = (Button) view1.findViewById(R.id.bt_jsgzy_saveAll);
		btSaveAll.setVisibility(View.GONE);
	}

	/**
	 * 上一题
	 */
	private void lastMx() {
		// Always re-enables Next; at the first item it shows a toast and disables Previous instead
		// of moving.
		btNext.setEnabled(true);
		if (index > 0) {
			index--;
			mxChange();
		} else {
			Toast.makeText(this, "这是第一题", Toast.LENGTH_SHORT).show();
			btLast.setEnabled(false);
		}
	}

	/**
	 * 下一题
	 */
	private void nextMx() {
		btLast.setEnabled(true);
		// With an empty list the bound is -1, so index 0 fails the test and only the toast
		// appears.
		if (index < mxlistzx.size() - 1) {
			index++;
			mxChange();
		} else {
			Toast.makeText(this, "这是最后一题", Toast.LENGTH_SHORT).show();
			btNext.setEnabled(false);
		}

	}

	// 已批改时按成绩的首位数字高亮对应的给分按钮
	private void setButtonStyle() {
		// For a graded item the first character of the score text picks the button, e.g. 2.0 gives
		// "2.0", then "2", then bt2Style. A first digit other than 0–2 leaves the styles
		// unchanged.
		if (mx.getPgzt() == 1) {
			String chengji = mx.getCj() + "";
			String chengji1 = chengji.substring(0, 1);
			int cj = Integer.parseInt(chengji1);
			switch (cj) {
			case 0:
				bt0Style();
				break;
			case 1:
				bt1Style();
				break;
			case 2:
				bt2Style();
				break;
			}
		} else {
			bt0.setTextColor(Color.BLACK);
			bt1.setTextColor(Color.BLACK);
			bt2.setTextColor(Color.BLACK);
			bt0.setBackgroundResource(R.drawable.point_button_style);
			bt1.setBackgroundResource(R.drawable.point_button_style);
			bt2.setBackgroundResource(R.drawable.point_button_style);
		}
	}

	/**
	 * Highlights only the 2-point button with the hover background and white text; the two
	 * siblings below do the same for 1 and 0.
	 */
	private void bt2Style() {
		bt0.setBackgroundResource(R.drawable.point_button_style);
		bt0.setTextColor(Color.BLACK);
		bt1.setBackgroundResource(R.drawable.point_button_style);
		bt1.setTextColor(Color.BLACK);
		bt2.setBackgroundResource(R.drawable.point_button_hover);
		bt2.setTextColor(Color.WHITE);

	}

	private void bt1Style() {
		bt0.setBackgroundResource(R.drawable.point_button_style);
		bt0.setTextColor(Color.BLACK);
		bt1.setBackgroundResource(R.drawable.point_button_hover);
		bt1.setTextColor(Color.WHITE);
		bt2.setBackgroundResource(R.drawable.point_button_style);
		bt2.setTextColor(Color.BLACK);

	}

	private void bt0Style() {// 0
		bt0.setBackgroundResource(R.drawable.point_button_hover);
		bt0.setTextColor(Color.WHITE);
		bt1.setBackgroundResource(R.drawable.point_button_style);
		bt1.setTextColor(Color.BLACK);
		bt2.setBackgroundResource(R.drawable.point_button_style);
		bt2.setTextColor(Color.BLACK);
	}

	/**
	 * Fetches the HTML for question sth, rewrites its image URLs, and loads it into the page-two
	 * WebView with zoom enabled.
	 */
	private void sttm() {
		ProgressExecutor<String> peZxlxtm = new ProgressExecutor<String>(this) {
			@Override
			public String execute() throws Exception {
				tmnr = ClientFactory.createService(Ts_ZxlxService.class)
						.getStHtml(sth);
				tmnr = AppMethod.replaceHtmlImageURL(tmnr);
				return tmnr;
			}

			@Override
			public void doResult(String t) {
				// tmnr holds the same string that execute returned as t.
				wvTmxq.loadDataWithBaseURL("", "题目:" + tmnr, mimeType,
						encoding, "");
				wvTmxq.getSettings().setSupportZoom(true);
				wvTmxq.getSettings().setBuiltInZoomControls(true);
				wvTmxq.getSettings().setUseWideViewPort(true);
			}
		};
		peZxlxtm.start();
	}

	/**
	 * Shows the item at index: builds its signed image URL, resets the view, downloads and decodes
	 * the image, applies its saved annotations, and fills the labels.
	 */
	private void mxChange() {
		try {
			mx = mxlistzx.get(index);
		} catch (Exception e) {
			Toast.makeText(getBaseContext(), "没有拍照批改题目", Toast.LENGTH_SHORT)
					.show();
		}
		appUrl = ParamProviderFactory.getParamProvider().getAppURL();
		appUrl = appUrl + "/res.do?rt=zy&path=";
		appUrl = appUrl + mx.getImgpath();
		appUrl = Utils.genSsoUrl(appUrl, token);
		setButtonStyle();
		byte[] pzdatas = mx.getPz();
		ImageSignData sd = new ImageSignData();
		// Clearing first makes a failed download leave a blank view instead of the previous item's
		// picture and marks.
		imageShow.setImage((Bitmap) null);
		imageShow.setImageSignData(new ImageSignData());
		try {
			// The download runs here, and its parsing shares one try with the annotation parse; a
			// failure in either is printed and the labels are still updated.
			byte[] data = ImageService.getImage(appUrl);
			Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
			imageShow.setImage(bitmap);		
			sd.deserialize(pzdatas);
			imageShow.setImageSignData(sd);
		} catch (Exception e) {
			e.printStackTrace();
		}
		sth = mx.getSth();
		short zt = mx.getPgzt();
		df=mx.getCj();
		tvTh.setText(sth);
		tvZt.setText(zt + "");
		tvYpg.setText((index + 1) + "");
		tvDf.setText(df + "");
		setImgFenShu("得分： "+df,imageShow.getWidth());
		sttm();
	}
	
	/**
	 * 在图片上显示得分文字
	 *
	 * @param str
	 */
	private void setImgFenShu(String str,int x) {
		ImageShowView im=imageShow.getImageView();
		// Clearing keeps only one score text on the image.
		im.clearDrawable();
		WordDrawable wd=new WordDrawable();
		AndroidPaint p=new AndroidPaint();
		p.setFontName("testPaint");
		p.setFontSize(50);
		p.setColor(Color.BLUE);
		wd.setAndroidPaint(p);
		wd.setValue(50.0F, 50.0F, str);
		im.addDrawable(wd);
	}

	/**
	 * 初始化点
	 */
	private void initDots() {
		// Uses the first views.size() children of the bottom layout as dots, so that layout needs
		// at least two ImageView children. Each dot is tagged with its page number.
		LinearLayout layoutButtom = (LinearLayout) findViewById(R.id.layout_jxa_buttom);
		dots = new ImageView[views.size()];
		for (int i = 0; i < views.size(); i++) {
			dots[i] = (ImageView) layoutButtom.getChildAt(i);
			dots[i].setEnabled(true);
			dots[i].setTag(Integer.valueOf(i));
		}
		currentIndex = 0;
		dots[currentIndex].setEnabled(false);
	}

	/**
	 * 当前点
	 * 
	 * @param positon
	 */
	private void setCurDot(int positon) {
		// Ignores out-of-range positions and the current page, so the enabled and disabled dots
		// never get out of step.
		if (positon < 0 || positon > views.size() - 1
				|| currentIndex == positon) {
			return;
		}
		dots[positon].setEnabled(false);
		dots[currentIndex].setEnabled(true);
		currentIndex = positon;
	}

	@Override
	public void onBackPressed() {
		// Result code 1 is set before finishing so the calling Activity receives it.
		setResult(1);
		super.onBackPressed();
	}

	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int position) {
			setCurDot(position);
		}

	}
}
