/*
 * Shows one sub-question from a list passed in the launching intent, switching between the
 * question analysis as HTML in a web view and the answer-sheet image (or the typed answers) for
 * that same question. The fields position, xth, sth and dth describe the current question. Every
 * navigation path updates them and then calls loadDtk or loadTm, depending on isDtk: swipe
 * gestures, the popup list, the mode button and results returned from another activity. loadTm
 * fetches HTML through Ts_ZxlxService and caches it per sth in stMap. loadDtk builds a result URL
 * from the XscxService base and fetches a bitmap into photo, which is recycled before every reload
 * and in onDestroy.
 */
package com.dortavo.znpc.android.xsjz.xxk;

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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 *小题答题卡界面
 */
public class XiaotiDtkActivity extends Activity {
	/**
	 * Passed, together with mimeType, to every loadDataWithBaseURL call so the HTML strings render
	 * as UTF-8 text/html.
	 */
	private static final String encoding = "utf-8";
	private static final String mimeType = "text/html";
	private Button btnBack;
	private Button btnMore;
	private Button btnDtk;// 答题卡按钮
	private Button btnLast;// 上一题
	private Button btnNext;// 下一题
	private SFWebView webTm; // 题目容器
	private ImageView imgDtk; // 小题答题卡容器
	private TextView tvTitle;
	private String xth; // 小题号
	private String sth;
	private String dth;
	/**
	 * Index into xiaotiData; lastTm, nextTm and MenuClick keep xth, sth and dth in step with the
	 * entry at this index.
	 */
	private int position; // 当前位置
	private List<DataKmSt> xiaotiData; // 小题数组
	/**
	 * Stays 0 when no "list" extra was passed, because it is only set from the list's size.
	 */
	private int sum; // 小题总数
	private String ksh;
	private int testh;
	private String kmh;
	/**
	 * Decides which loader every navigation path calls after the current question changes.
	 */
	private boolean isDtk; // 是否是答题卡状态
	/**
	 * Holds the bitmap currently shown in imgDtk; each loader recycles it before loading something
	 * new.
	 */
	private Bitmap photo;
	/**
	 * Maps sth to the processed HTML, so revisiting a question during this activity's life reuses
	 * it.
	 */
	private Map<String,String> stMap;
	
	private PopMenu menu;
	private GestureDetector mGestureDetector;// 手势滑动
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView; Android rejects window features
		// requested after the content is set.
		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);//采用自定义标题
		setContentView(R.layout.xsjz_xiaoti_dtk);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.biaozhun_top);//自定义标题
		mGestureDetector = new GestureDetector(this, new mGestureListener());
		// initData must run first because initViewData reads isDtk and xth, and initView must
		// precede initViewData because the loaders touch the views.
		initData();
		initView();
		initViewData();
		initListener();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		//释放图片资源
		if(photo!=null){
			photo.recycle();
		}
	}
	
	private void initData(){
		Bundle bundle = this.getIntent().getExtras();
		xth = bundle.getString("xth");
		sth = bundle.getString("sth");
		dth = bundle.getString("dth");
		position = bundle.getInt("position");
		xiaotiData = (List<DataKmSt>) this.getIntent().getSerializableExtra("list");
		if(xiaotiData!=null){
			sum = xiaotiData.size();
		}
		ksh = bundle.getString("ksh");
		testh = bundle.getInt("testh");
		// The subject number is read from the extra key "kmhh".
		kmh = bundle.getString("kmhh");
		isDtk = bundle.getBoolean("isDtk");
	}
	
	private void initView(){
		tvTitle = (TextView)findViewById(R.id.tv_top_title);
		btnBack = (Button)findViewById(R.id.ib_top_back);
		btnMore = (Button)findViewById(R.id.btn_top_ok);
		btnMore.setText("题目列表");
		// btnMore, btnLast and btnNext start hidden, so previous/next is reached through the swipe
		// gestures routed to lastTm and nextTm.
		btnMore.setVisibility(View.GONE);
		btnLast = (Button) findViewById(R.id.btn_dtk_last);
		btnLast.setVisibility(View.GONE);
		btnDtk = (Button) findViewById(R.id.btn_dtk_dtk);
		btnNext = (Button) findViewById(R.id.btn_dtk_next);
		btnNext.setVisibility(View.GONE);
		webTm = (SFWebView) findViewById(R.id.fx_tm_webview);
		imgDtk = (ImageView) findViewById(R.id.fx_xt_img);
	}
	
	private void initViewData(){
		stMap = new HashMap<String,String>();
		tvTitle.setText("题目" + xth);
		if (isDtk) {
			loadDtk();
		} else {
			loadTm();
		}
	}
	
	private void initListener(){
		btnMore.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The menu is rebuilt on every click from the current xiaotiData, using element 0
				// of the array from AppMethod.getWidthandHeight.
				menu= new PopMenu(btnMore, XiaotiDtkActivity.this, getXtList(), new MenuClick(), 
						AppMethod.getWidthandHeight(XiaotiDtkActivity.this)[0]);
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
				// Flips the mode and reloads the same question in the other view.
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

	private void loadTm() {
		btnDtk.setText("答题卡");
		isDtk = false;
		imgDtk.setVisibility(View.GONE);
		webTm.setVisibility(View.VISIBLE);
		if (photo!=null) {
			//释放图片资源
			imgDtk.setImageDrawable(null);
			photo.recycle();
		}
		
		ProgressExecutor<String> getTm = new ProgressExecutor<String>(this){

			@Override
			public String execute() throws Exception {
				String urlTm;
				// An empty sth, or one shorter than 6 characters (for example "12345"), shows the
				// fixed message instead of calling the service.
				if (!Utils.isEmpty(sth)&&sth.length()>=6) {
					// On a cache hit, both the network call and replaceHtmlImageURL are skipped.
					if(stMap.containsKey(sth)){
						urlTm = stMap.get(sth);
					}else{
						urlTm = ClientFactory.createService(Ts_ZxlxService.class)
						.getStAll(sth);
						urlTm = AppMethod.replaceHtmlImageURL(urlTm);
						stMap.put(sth, urlTm);
					}
				} else {
					urlTm = "试题解析为空！";
				}
				return urlTm;
			}

			@Override
			public void doResult(String urlTm) {
				// An empty result leaves whatever the web view showed before.
				if (!Utils.isEmpty(urlTm)) {
					webTm
							.loadDataWithBaseURL("", urlTm, mimeType,
									encoding, "");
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
		//释放图片资源
		if (photo!=null) {
			imgDtk.setImageDrawable(null);
			photo.recycle();
		}
		ProgressExecutor<Void> getDtk = new ProgressExecutor<Void>(this){

			@Override
			public Void execute() throws Exception {
				String cturl = ClientFactory.createService(XscxService.class).getPjmarkUrl();
				cturl = ZnpcApplication.getPjmarkUrl(cturl);
				// For testh 5, kmh "01", xth "3" and ksh "A", this gives cturl +
				// "/res.do?rt=ksdtk&testh=5&kmh=01&type=1&th=3&ksh=A", and the next two lines
				// append "&pz=1&cjmx=1".
				String url = cturl + "/res.do?rt=ksdtk&testh=" + testh+"&kmh="+kmh+"&type=1&th="+xth+"&ksh="+ksh;
				url+="&pz=1";
				url += "&cjmx=1";
				photo = AppMethod.returnBitMap(url, ksh, testh+"", kmh, xth, XiaotiDtkActivity.this);
				return null;
			}

			@Override
			public void doResult(Void t) {
				// When dth is "00", the fetched bitmap is not shown; the answer text is written
				// into the web view instead.
				if(!dth.equals("00")){
					if(photo !=null){
						imgDtk.setImageBitmap(photo);
					}else{
						// The placeholder is stored in photo, so the next reload or onDestroy
						// recycles it like a fetched image.
						photo = PictureUtils.decodeRawResource(getResources(), R.drawable.notfind_img);// 找不到图片
						imgDtk.setImageBitmap(photo);
					}
					if (imgDtk != null) {
						// A new attacher is created on every load of the answer sheet.
						new PhotoViewAttacher(imgDtk);
					}
				}else{
					//dth 为 "00" 时用webview显示考生作答以及标准答案
					imgDtk.setVisibility(View.GONE);
					webTm.setVisibility(View.VISIBLE);
					String urlTm ;
					// Builds a two-line HTML snippet; a null answer or null standard answer is
					// shown as "无".
					if(xiaotiData.get(position).getKgda()!=null){
						urlTm = "作答："+xiaotiData.get(position).getKgda()+"<br>";
					}else{
						urlTm = "作答：无<br>";
					}
					if(xiaotiData.get(position).getZdda()!=null){
						urlTm += "标准答案："+xiaotiData.get(position).getZdda();
					}else{
						urlTm += "标准答案：无";
					}
					
					webTm
							.loadDataWithBaseURL("", urlTm, mimeType,
									encoding, "");
					webTm.setClickable(true);
					webTm.setLongClickable(true);
				}
				
			}
			
		};
		getDtk.start();
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 1 with a non-null result updates the question; position falls back to
		// 0 when the extra is absent, and the current mode is kept.
		if(requestCode==1&&data!=null){
			xth = data.getStringExtra("xth");
			sth = data.getStringExtra("sth");
			dth = data.getStringExtra("dth");
			position = data.getIntExtra("position", 0);
			tvTitle.setText("题目" + xth);
			if(isDtk){
				loadDtk();
			}else{
				loadTm();
			}
		}
		
	}
	//获取题目列表
		private List<Map<String,Object>> getXtList(){
			// Builds one map per sub-question with a single "key" entry, such as "题目3", in
			// xiaotiData order, so a menu index equals a list index.
			List<Map<String,Object>> xtList = new ArrayList<Map<String,Object>>();
			String xtMc;
			String xth;
			Map<String,Object> xt;
			for(DataKmSt d:xiaotiData){
				xth = d.getXth()+"";
				xtMc = "题目" +xth;
				xt = new HashMap<String, Object>();
				xt.put("key", xtMc);
				xtList.add(xt);
			}
			return xtList;
		}
		
	/**
	 * 题目列表菜单点击事件监听器
	 * 
	 * */
	class MenuClick implements OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View convterView,
				int _position, long arg3) {
			@SuppressWarnings("unchecked")
			Map<String, Object> map = (Map<String, Object>) parent
					.getItemAtPosition(_position);
			// The title uses the clicked item's label, and position relies on the menu order
			// matching xiaotiData.
			tvTitle.setText(""+map.get("key"));
			position = _position;
			xth = xiaotiData.get(position).getXth()+"";
			sth = xiaotiData.get(position).getSth();
			dth = xiaotiData.get(position).getDth();
			if(isDtk){
				loadDtk();
			}else{
				loadTm();
			}
			// The popup is closed only after the new question's load has started.
			menu.closeMenu();
		}

	}
	
	class mGestureListener extends MyGestureListener {
		/**
		 * Maps the swipe directions reported by MyGestureListener onto the same navigation used by
		 * the buttons.
		 */
		@Override
		protected void next() {
			nextTm();
		}
		@Override
		protected void last() {
			lastTm();
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) { //交给手势检测后继续分发
		// The detector sees every touch first, and returning the normal dispatch result lets child
		// views still handle the event.
		mGestureDetector.onTouchEvent(ev);
		return super.dispatchTouchEvent(ev);
	}

	private void lastTm() {
		// Moving back always makes "next" possible again.
		btnNext.setEnabled(true);
		if (position > 0) {
			position--;
			xth = xiaotiData.get(position).getXth()+"";
			sth = xiaotiData.get(position).getSth();
			dth = xiaotiData.get(position).getDth();
			tvTitle.setText("题目" + xth);
			if (isDtk) {
				loadDtk();
			} else {
				loadTm();
			}
		} else {
			// At the first question nothing is reloaded; the toast is shown and the previous
			// button is disabled.
			DialogUtils.showShortToast(getBaseContext(), "已经是第一题了");
			btnLast.setEnabled(false);
		}
	}

	private void nextTm() {
		btnLast.setEnabled(true);
		// With sum 5, positions run from 0 to 4; at 4 the else branch shows the toast and disables
		// the next button.
		if (position < sum-1) {
			position++;
			xth = xiaotiData.get(position).getXth()+"";
			sth = xiaotiData.get(position).getSth();
			dth = xiaotiData.get(position).getDth();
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

}
