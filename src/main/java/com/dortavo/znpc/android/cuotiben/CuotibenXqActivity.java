/*
 * Shows a student's wrong-question entries one per page in a ViewPager, with question HTML, answer
 * explanation, score rates, memo and answer-sheet image. initData loads the list in the background
 * according to the "type" extra, then initPage builds the pager. Each selected page rebinds the
 * shared widget fields through initView, and refresh fetches that entry's content before
 * setViewtoData writes it into those widgets. ts_ct, the 1-based currentPosition and ctjDatas stay
 * in step as pages change and as entries are deleted, edited or filtered. The filter popup stores
 * level, status and type choices in fields that filtrationRefresh reads to query again and rebuild
 * the pager.
 */
package com.dortavo.znpc.android.cuotiben;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dortavo.znfx.xscx.client.service.XsCtjService;
import com.dortavo.znfx.xscx.client.service.XscxService;
import com.dortavo.znpc.android.R;
import com.dortavo.znpc.android.application.ZnpcApplication;
import com.dortavo.znpc.android.js.PopMenu;
import com.dortavo.znpc.android.utils.AppMethod;
import com.dortavo.znpc.android.view.cuotibenbottomview.CtbBottomPopmenu;
import com.dortavo.znts.tsxl.shared.model.Ts_Ctj;
import com.dortavo.znts.tsxl.shared.model.Ts_Cwlx;
import com.dortavo.znts.zxlx.client.service.Ts_ZxlxService;

import eb.android.DialogAction;
import eb.android.DialogUtils;
import eb.android.ProgressExecutor;
import eb.android.utils.PictureUtils;
import eb.client.ClientFactory;
import eb.pub.Utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 错题本详情Activity
 */
public class CuotibenXqActivity extends Activity{
	/**
	 * Base URL from getPjmarkUrl, set once in initData; refresh prefixes it to the answer-sheet
	 * request when an entry has no stored dtk.
	 */
	private String cturl;
	private PopMenu menu;
	private Context cxt;
	private ArrayList<Map<String, Object>> datas;
	private List<Ts_Ctj> ctjDatas;
	private List<Ts_Cwlx> cwlxDatas;
	private Map<String, Object> typeMap;
	private SharedPreferences spZyse;
	private String mimeType = "text/html";
	private String encoding = "utf-8";
	private Dialog dlg;
	private Ts_Cwlx cwlx;
	private String tmUrl;
	private String jxUrl;
	private String dtkUrl;
	/**
	 * Request code for CuotibenXgGlbsActivity; onActivityResult only acts on results carrying this
	 * code.
	 */
	public static final int GLREQUESTCODE = 7;
	/**
	 * Answer-sheet image of the current entry, replaced by each refresh and recycled in onDestroy.
	 */
	private Bitmap bitmap;
	private int type;
	/**
	 * Filter status choice; it holds either a status value copied from the entry or a RadioButton
	 * id from the popup, and filtrationRefresh tells these apart.
	 */
	private int zwzt;
	/**
	 * Filter error level; 0 means no level filter, and 1 to 4 come from the labels in
	 * getCheckedtoCwjb.
	 */
	private int cwjb = 0;
	private int count;//错题数量
	/**
	 * Entry on screen; null when the list is empty, and every listener checks or reads it.
	 */
	private Ts_Ctj ts_ct;
	/**
	 * Page view whose widgets the widget fields point at; setViewtoData writes only into this
	 * view.
	 */
	private View currentView;
	/**
	 * 1-based page number, so the entry on screen is ctjDatas.get(currentPosition - 1).
	 */
	private int currentPosition;
	/**
	 * Pages are mapped onto these views by position % VIEW_COUNT, so page 4 (index 3) reuses view
	 * 0.
	 */
	private int VIEW_COUNT=3;// 轮换使用的页面数量
	private ArrayList<View> mListViews;
	private LayoutInflater mInflater;
	private AwesomePagerAdapter awesomeAdapter;
	private ViewPager awesomePager;
	private int width;
	private int height;

	private LinearLayout layoutSjtj;//试卷名称布局
	private EditText etBz;//备注
	private ImageView imgDtk;//答题卡
	private TextView tvBjdfl;//班级得分率
	private TextView tvGrdfl;//个人得分率
	private TextView tvCtsl;//错题数量
	private TextView tvSjtj;//试卷题名
	private TextView tvQtdfl;//全体得分率
	private WebView wvCttm;//试题题目
	private WebView wvDajx;//答案解析
	private TextView tvDajx;//答案解析标题
	/**
	 * One flag for all pages, so an answer opened on one page stays open on the next one shown.
	 */
	private boolean isShowDa = false;//答案解析是否展开
	private Button btnBz;//确认备注
	private Button btnDel;//确认删除
	private Button btnGlbs;//关联标识
	private Button btnSx;//错题本筛选
	private Button btnTopLast;//错题本上一页
	private Button btnTopNext;//错题本下一页
	private TextView tvDtk;//答题卡标题

	private CtbBottomPopmenu menuWindow;//底部筛选弹出框
	private ScrollView svCtbxq;//scrollview
	private LinearLayout layoutShow;//显示答案解析布局



	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.cuotiben_xq);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,R.layout.cuotiben_title);
		// initData only starts background work, so initTitle runs first and btnDel is bound before
		// the pager's initListener attaches its click handler.
		initData();
		initTitle();
	}


	@Override
	protected void onDestroy() {

		// bitmap is only the latest image; the dialog and popup are closed so they do not outlive
		// the window.
		if (bitmap != null) {
			bitmap.recycle();
		}
		if (dlg != null) {
			dlg.dismiss();
		}
		if(menu!=null){
			menu.window.dismiss();
		}
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// The result intent is just a carrier for RESULT_OK; setResult does not start the named
		// activity.
		Intent intent = new Intent(this, CuotibenChildActivity.class);
		setResult(RESULT_OK, intent);
		finish();
	}

	private void initData() {
		spZyse = getSharedPreferences("znpc_sp", Context.MODE_PRIVATE);
		// Selects the query in initData and filtrationRefresh: 0 all or a passed list, 1 test, 2
		// knowledge point, 3 error type, 4 error level, 5 status, 6 self-photographed.
		type = getIntent().getExtras().getInt("type");

		new ProgressExecutor<Void>(this, false){

			@Override
			public Void execute() throws Exception {
				//读取pjmark链接
				cturl = ClientFactory.createService(XscxService.class).getPjmarkUrl();
				cturl = ZnpcApplication.getPjmarkUrl(cturl);
				//查询错题本题目
				String kmh = ZnpcApplication.getKmh(CuotibenXqActivity.this);
				String ksh = ZnpcApplication.getKsh(CuotibenXqActivity.this);
				switch (type) {
				case 0://错题集列表(搜索结果只看选中的错题)
					// A list passed in as "data" is shown as is; only when it is absent are all
					// entries queried.
					ctjDatas = (List<Ts_Ctj>) getIntent().getExtras().get("data");
					if (ctjDatas == null)
					ctjDatas = ClientFactory.createService(XsCtjService.class).queryCtjList(ksh, kmh, null, null, null, null, null, null, null, null);
					break;
				case 1://错题集下级试卷名称
					String testh = getIntent().getExtras().getString("testh");
					// The fourth argument is 1 here and 3 in case 6, the same codes getMenuDatas
					// reads from getLylb.
					ctjDatas = ClientFactory.createService(XsCtjService.class).queryCtjList(ksh, kmh, null, (short)1, testh, null, null, null, null, null);
					break;
				case 2://错题集下级知识点
					String zsdh = getIntent().getExtras().getString("zsdh");
					ctjDatas = ClientFactory.createService(XsCtjService.class).queryCtjList(ksh, kmh, null, null, null, null, null, null, zsdh, null);
					break;
				case 3://错题集下级错因类型
					String cwlx_id = getIntent().getExtras().getString("cwlx_id");
					ctjDatas = ClientFactory.createService(XsCtjService.class).queryCtjList(ksh, kmh, null, null, null, cwlx_id, null, null, null, null);
					break;
				case 4://错题集下级错误级别
					// This local shadows the cwjb field, so the filter level chosen later starts
					// at 0, not at this value; case 5 does the same for zwzt.
					short cwjb = getIntent().getExtras().getShort("cwjb");
					ctjDatas = ClientFactory.createService(XsCtjService.class).queryCtjList(ksh, kmh, null, null, null, null, null, cwjb, null, null);
					break;
				case 5://错题集下级掌握状态
					short zwzt = getIntent().getExtras().getShort("zwzt");
					ctjDatas = ClientFactory.createService(XsCtjService.class).queryCtjList(ksh, kmh, null, null, null, null, zwzt, null, null, null);
					break;
				case 6://错题集(自拍错题)
					ctjDatas = ClientFactory.createService(XsCtjService.class).queryCtjList(ksh, kmh, null, (short)3, null, null, null, null, null, null);
					break;
				}
				// Error types are loaded for every type; the association screen and the filter
				// popup need them.
				cwlxDatas = ClientFactory.createService(XsCtjService.class).queryCwlx(kmh, ksh);
				return null;
			}

			@Override
			public void doResult(Void t) {
				if (cwlxDatas != null && !cwlxDatas.isEmpty()) {
					// The first loaded type is the default until the filter popup sets cwlx.
					cwlx = cwlxDatas.get(0);
				}
				// A null result becomes an empty list, so later code can call size and isEmpty
				// without null checks.
				if (ctjDatas == null) {
					ctjDatas = new ArrayList<Ts_Ctj>();
					DialogUtils.showShortToast(CuotibenXqActivity.this, "找不到错题！");
				}
				if (!ctjDatas.isEmpty()) {
					ts_ct = ctjDatas.get(0);
				}else {
					DialogUtils.showShortToast(CuotibenXqActivity.this, "找不到错题！");
				}
				typeMap = (Map<String, Object>) getIntent().getExtras().get("map");
				// Paging always starts on the first entry.
				currentPosition = 1;
				count=ctjDatas.size();
				// The popup labels must exist before initPage, because tvCtsl's listener hands
				// datas to PopMenu.
				getMenuDatas();
				initPage();
			}

		}.start();

	}

	public void getMenuDatas() {
		// datas is cleared and refilled rather than replaced, so the datas field keeps a single
		// list instance.
		if (datas != null) {
			datas.clear();
		} else {
			datas = new ArrayList<Map<String, Object>>();
		}
		// One label per entry in the same order, so popup row i opens ctjDatas entry i in
		// thClickListener. Source 1 gives "testjc-sjtm" or just sjtm when testjc is null; 2 and 3
		// get a prefix before sth; any other source gets an empty label.
		for (Ts_Ctj ct : ctjDatas) {
			String stMc = "";
			if (ct.getLylb() == 1) {
				if (ct.getTestjc() != null) {
					stMc = ct.getTestjc() + "-"
							+ ct.getSjtm();
				} else {
					stMc = ct.getSjtm();
				}
			} else if (ct.getLylb() == 2) {
				stMc = "系统作业" + ct.getSth();
			} else if (ct.getLylb() == 3) {
				stMc = "自拍错题" + ct.getSth();
			}
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("key", stMc);
			datas.add(map);
		}
	}

	private void initTitle(){

		Button btnBack=(Button)findViewById(R.id.btn_ctbxq_back);
		btnBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				onBackPressed();
			}
		});
		TextView tv=(TextView)findViewById(R.id.tv_ctbxq_title);
		tv.setText("错题详情");

		// Delete sits in the title bar rather than on a page, so it is looked up once here;
		// initListener sets its handler again on every initView.
		btnDel=(Button) findViewById(R.id.btn_ctbxq_right);

	}

	private void initPage(){
		cxt = this;
		mListViews = new ArrayList<View>();

		mInflater=getLayoutInflater();

		// Caps inflated views at VIEW_COUNT: 5 entries give 3 views, 2 entries give 2, and 0
		// entries still give one view so initView has widgets to bind.
		if (count <= VIEW_COUNT) {
			if(count==0){
				View view=mInflater.inflate(R.layout.cuotiben_xq_item, null);
				mListViews.add(view);
			}else{
				for (int i = 0; i < count; i++) {
					View view=mInflater.inflate(R.layout.cuotiben_xq_item, null);
					mListViews.add(view);
				}
			}
		}else{
			for (int i = 0; i < VIEW_COUNT; i++) {
				View view=mInflater.inflate(R.layout.cuotiben_xq_item, null);
				mListViews.add(view);
			}
		}

		// The page count comes from count, not from the number of views; with 0 entries the pager
		// has no pages while one view is still bound.
		awesomeAdapter = new AwesomePagerAdapter(mListViews,count);
		awesomePager = (ViewPager) findViewById(R.id.awesomepager);
		awesomePager.setAdapter(awesomeAdapter);
		awesomeAdapter.notifyDataSetChanged();

		// The first page is bound directly, because onPageSelected does not fire for the initial
		// page.
		currentView=awesomeAdapter.getViewForPosition(0);

		initView(currentView);

		// With no entry, the widgets keep their layout defaults until a later setViewtoData.
		if(ts_ct!=null){
			refresh();
		}
		awesomePager.setOnPageChangeListener(new OnPageChangeListener() {
			@Override
			public void onPageSelected(int arg0) {

				Log.i("TAG", "count="+count);
				// Example: swiping to index 2 makes currentPosition 3, shows entry 2 and rebinds
				// the fields to view 2 % 3 = 2.
				currentPosition=arg0+1;
				Log.i("TAG", "arg0="+arg0);
				if(arg0<count){
					ts_ct = ctjDatas.get(arg0);
					currentView=awesomeAdapter.getViewForPosition(arg0%VIEW_COUNT);
					initView(currentView);
					if (ts_ct != null) {
						tvCtsl.setText(currentPosition + "/"
								+ ctjDatas.size());
						refresh();
					}
				}

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});

	}

	private void initView(View view){
		// Repoints every widget field and listener at this page view. Any view reused for another
		// page must pass through here before setViewtoData writes to it.
		layoutSjtj=(LinearLayout) view.findViewById(R.id.layout_ctbxq_sjtj);
		tvSjtj=(TextView) view.findViewById(R.id.tv_ctbxq_sjtm);
		tvCtsl=(TextView) view.findViewById(R.id.tv_ctbxq_tmsl);//错题集张数目
		btnSx=(Button) view.findViewById(R.id.btn_ctbxq_delct);//筛选

		wvCttm=(WebView) view.findViewById(R.id.wv_ctbxq_tm);//错题题目
		wvDajx=(WebView) view.findViewById(R.id.wv_ctbxq_dajx);//答案解析
		// The explanation starts hidden here; setViewtoData shows it again when isShowDa is still
		// set.
		wvDajx.setVisibility(View.GONE);
		tvQtdfl=(TextView) view.findViewById(R.id.tv_ctbxq_qtdfl);//全体得分率
		tvBjdfl=(TextView) view.findViewById(R.id.tv_ctbxq_bjdfl);//班级得分率
		tvGrdfl=(TextView) view.findViewById(R.id.tv_ctbxq_grdfl);//个人得分率

		imgDtk=(ImageView) view.findViewById(R.id.img_ctbxq_dtk);//答题卡
		tvDtk=(TextView) view.findViewById(R.id.tv_ctbxq_dtk);//答题卡标题
		btnGlbs=(Button) view.findViewById(R.id.btn_ctbxq_glbs);//关联标识
		btnTopLast=(Button) view.findViewById(R.id.btn_ctbxq_top_last);//标题上一页
		btnTopNext=(Button) view.findViewById(R.id.btn_ctbxq_top_next);//标题下一页
		btnTopLast.setVisibility(View.GONE);
		btnTopNext.setVisibility(View.GONE);

		// The answer-sheet preference defaults to shown; objective questions (getKgt() == 1) never
		// show the sheet.
		boolean dtkIsCheck=spZyse.getBoolean("dtkIsCheck", true);//设置是否显答题卡Show
		if (dtkIsCheck && ts_ct!=null && ts_ct.getKgt()!= 1) {
			imgDtk.setVisibility(View.VISIBLE);
			tvDtk.setVisibility(View.VISIBLE);
		}else {
			imgDtk.setVisibility(View.GONE);
			tvDtk.setVisibility(View.GONE);
		}

		tvDajx=(TextView) view.findViewById(R.id.tv_ctbxq_dajx);//答案解析
		btnBz=(Button) view.findViewById(R.id.btn_ctbxq_bz);//备注
		etBz=(EditText) view.findViewById(R.id.et_ctbxq_bz);//输入框

		svCtbxq=(ScrollView) view.findViewById(R.id.sv_ctbxq);
		layoutShow=(LinearLayout)view.findViewById(R.id.layout_show);
		WindowManager wm = this.getWindowManager();
		width = wm.getDefaultDisplay().getWidth();
		height = wm.getDefaultDisplay().getHeight();
		// Minimum size is the full display, so a short question still fills the page;
		// setViewtoData clears it for self-photographed entries.
		layoutShow.setMinimumWidth(width);
		layoutShow.setMinimumHeight(height);

		// Listeners are attached to this view's widgets, so every page view that has been bound
		// carries its own handlers.
		initListener();

	}

	private void initListener(){
		tvDajx.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Toggles the shared flag first, so setViewtoData on later pages keeps the same
				// open or closed state.
				isShowDa=!isShowDa;
				if (isShowDa) {
					wvDajx.setVisibility(View.VISIBLE);
				}else {
					wvDajx.setVisibility(View.GONE);
				}
			}
		});

		btnGlbs.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opening is only allowed with at least one error type, because the next screen
				// chooses among cwlxDatas.
				if (ts_ct != null && cwlxDatas != null
						&& !cwlxDatas.isEmpty()) {
					int cwjbPop = 0;//0代表错误级别不限，1代表一般...
					int zwzt = 0;//0代表未掌握，1代表正在记忆...
					String cwlxIdPop = "";//初始化
					if(ts_ct!=null){
						cwjbPop = ts_ct.getCwjb();
						zwzt = ts_ct.getZwzt();
						cwlxIdPop = ts_ct.getCwlx();
					}

					Intent intent=new Intent(CuotibenXqActivity.this, CuotibenXgGlbsActivity.class);
					intent.putExtra("cwjbPop", cwjbPop);
					intent.putExtra("zwztPop", zwzt);
					intent.putExtra("cwlxIdPop", cwlxIdPop);
					intent.putExtra("cwlxDatas",(Serializable)cwlxDatas);
					intent.putExtra("ts_ct", ts_ct);
					// The edited entry comes back through onActivityResult under GLREQUESTCODE.
					startActivityForResult(intent, GLREQUESTCODE);

				}
			}
		});


		imgDtk.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View arg0) {
				String xth = ts_ct.getSth();
				String testh = ts_ct.getLyh();
				String kmh = ts_ct.getKmh();
				String ksh = ZnpcApplication.getKsh(CuotibenXqActivity.this);
				Intent intent = new Intent();
				intent.putExtra("type", 0);
				intent.putExtra("url", dtkUrl);
				intent.putExtra("ksh", ksh);
				intent.putExtra("testh", testh);
				intent.putExtra("kmh", kmh);
				intent.putExtra("xth", xth);
				intent.setClass(CuotibenXqActivity.this, PhotoShowActivity.class);
				startActivity(intent);
				// Returning false leaves the long click unconsumed.
				return false;
			}
		});


		//对错题删除操作
		btnDel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(ts_ct!=null){
					DialogAction okAction = new DialogAction() {
						@Override
						public boolean action() {
							// Deletion runs off the UI thread; the list and pager are updated only
							// in doResult.
							ProgressExecutor<Integer> deleteCtj = new ProgressExecutor<Integer>(CuotibenXqActivity.this, false) {
								@Override
								public Integer execute() throws Exception {
									return ClientFactory.createService(XsCtjService.class)
											.deleteCtj(ts_ct.getId());
								}

								@Override
								public void doResult(Integer t) {
									// A result of exactly 1 counts as success; any other value
									// only shows a toast.
									if(t==1){
										if(ctjDatas!=null && !ctjDatas.isEmpty()){
											// The loop breaks right after removing, so the
											// for-each iterator is not advanced over the changed
											// list.
											for(Ts_Ctj ct:ctjDatas){
												if(ts_ct.getId().equals(ct.getId())) {
													ctjDatas.remove(ct);
													count=ctjDatas.size();
													break;
												}
											}

											// The stored page count changes and the pager is
											// notified of it.
											awesomeAdapter.SizeChange(count);
											awesomeAdapter.notifyDataSetChanged();
											 // Only deleting the last entry moves back a page:
											 // deleting entry 5 of 5 leaves 4 entries and
											 // currentPosition 4, while deleting entry 2 of 5
											 // keeps position 2, which now holds the old third
											 // entry.
											 if(currentPosition-1==ctjDatas.size()){
												 currentPosition=currentPosition-1;
											 }


											if(!ctjDatas.isEmpty()){
												// The same page view is rebound and refilled with
												// the entry that moved into this position.
												ts_ct=ctjDatas.get(currentPosition-1);
												getMenuDatas();
												initView(currentView);
												if (ts_ct != null) {
													refresh();
												}
											}else {
												// With ts_ct null, refresh skips the fetch and
												// setViewtoData shows the empty state.
												ts_ct = null;
												refresh();
											}
										}else{
											// Reached when the list was empty before the delete
											// result arrived.
											ctjDatas.clear();
											ts_ct = null;
											getMenuDatas();
											setViewtoData();
										}
									}else{
										DialogUtils.showShortToast(CuotibenXqActivity.this, "删除失败！");
									}
								}

							};
							deleteCtj.start();
							return true;
						}
					};
					dlg = DialogUtils.showConfirmDialog(CuotibenXqActivity.this,"提示", "您是否要删除该错题？",okAction);
				}
			}
		});


		//确认备注
		btnBz.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (ts_ct != null) {
					ProgressExecutor<Integer> saveCt = new ProgressExecutor<Integer>(CuotibenXqActivity.this, false) {
						@Override
						public Integer execute() throws Exception {
							// The memo is set on ts_ct before the save, so the object on screen
							// carries the new text either way.
							String bz = etBz.getText().toString();
							ts_ct.setMemo(bz);
							return ClientFactory.createService(XsCtjService.class)
									.doSaveCtzp(ts_ct);
						}

						@Override
						public void doResult(Integer t) {
							// A positive count is success; the saved ts_ct replaces the list entry
							// with the same id so paging back shows the new memo.
							if (t > 0) {
								for(int i=0;i<ctjDatas.size();i++){
									if(ctjDatas.get(i).getId().equals(ts_ct.getId())){
										ctjDatas.remove(i);
										ctjDatas.add(i, ts_ct);
										break;
									}
								}
								DialogUtils
										.showShortToast(CuotibenXqActivity.this, "修改备注成功");
							} else {
								DialogUtils.showShortToast(CuotibenXqActivity.this,
										"修改备注失败");
							}
						}

					};
					// The first tap only reveals the memo box; saving starts on a tap while it is
					// visible.
					if (etBz.isShown()) {
						saveCt.start();
					} else {
						etBz.setVisibility(View.VISIBLE);
					}
				}
			}
		});

		//错题本筛选
		btnSx.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				int cwjbPop = 0;//0代表错误级别不限，1代表一般...
				int zwztPop = 0;//0代表未掌握，1代表正在记忆...
				String cwlxIdPop = "";//初始化
				if(ts_ct!=null){
					cwjbPop = ts_ct.getCwjb();
					zwztPop = ts_ct.getZwzt();
					cwlxIdPop = ts_ct.getCwlx();
				}

				// The popup choices start from the current error's level, status and type. cwlx
				// is cleared (不限, as the popup shows) when the error's type id matches no loaded type.
				cwjb = cwjbPop;
				zwzt = zwztPop;
				cwlx = null;
				for(Ts_Cwlx mlx:cwlxDatas != null ? cwlxDatas : new ArrayList<Ts_Cwlx>()){
					if(cwlxIdPop != null && cwlxIdPop.equals(mlx.getId())){
						cwlx = mlx;
					}
				}


				// Level labels become 0 to 4 in the cwjb field through getCheckedtoCwjb.
				RadioGroup.OnCheckedChangeListener cwjbCheckedChangeListener =new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						getCheckedtoCwjb(group);
					}
				};

				RadioGroup.OnCheckedChangeListener sxCwlxCheckedChangeListener=new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group,int checkedId) {
						// Reads the checked button's label; the last checked child wins, and none
						// checked leaves "".
						String checkStr="";
						for(int i=0;i<group.getChildCount();i++) {
							RadioButton rb = (RadioButton) group.getChildAt(i);
							if(rb.isChecked()){
								checkStr=rb.getText().toString();
							}
						}
						// Labels are matched to type names; "不限" clears cwlx, and a label matching
						// nothing leaves cwlx as it was.
						for(Ts_Cwlx lx:cwlxDatas){
							if(checkStr.equals(lx.getMc())){
								cwlx=lx;
								break;
							}else if ("不限".equals(checkStr)) {
								cwlx=null;
								break;
							}
						}
					}
				};

				RadioGroup.OnCheckedChangeListener zwqkCheckedChangeListener=new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// Stores the checked RadioButton's view id, not a status value;
						// filtrationRefresh converts it.
						zwzt = checkedId;
					}
				};


				OnClickListener okListener = new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Queries with the choices held in cwjb, zwzt and cwlx at the moment OK is
						// tapped.
						filtrationRefresh();
						menuWindow.closePopupWindow();
					}
				};

				menuWindow = new CtbBottomPopmenu(CuotibenXqActivity.this,cwlxDatas,cwjbCheckedChangeListener,sxCwlxCheckedChangeListener,zwqkCheckedChangeListener, cwjbPop, zwztPop, cwlxIdPop,okListener);
				menuWindow.showAtLocation((View) findViewById(R.id.layout_ctbxq), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

			}
		});



		//点击错题数量标识
		tvCtsl.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The popup list spans the first value returned by getWidthandHeight.
				int popwidth = AppMethod.getWidthandHeight(CuotibenXqActivity.this)[0];

				menu = new PopMenu(v, CuotibenXqActivity.this, datas,
						thClickListener, null, popwidth);
				menu.changPopState(v);

			}
		});


	}


	/**
	 * Recycles only a bitmap that is present and not yet recycled, so calling it twice is
	 * harmless.
	 */
	public static void MyRecycle(Bitmap bmp){
		if(bmp != null && !bmp.isRecycled()){
			bmp.recycle();
		}
	}

	private void refresh() {
		ProgressExecutor<Void> getTmDtkJx = new ProgressExecutor<Void>(this, false) {
			@Override
			public Void execute() throws Exception {
				if (ts_ct != null) {
					// A whole-group rate of 0.0 triggers one more rate query; ts_ct is replaced by
					// the returned object, while the list still holds the earlier one.
					if(ts_ct.getQtdfl()==0.0){
						ts_ct=ClientFactory.createService(XsCtjService.class)
						.queryCtjDfl(ts_ct);//全体得分率为0时重新加载一次
					}
					String tk_sth = ts_ct.getTk_sth();
					// Entries without a question bank id, including the literal string "null",
					// show "无" for question and explanation instead of calling the HTML service.
					if(Utils.isEmpty(tk_sth)||"null".equals(tk_sth)){//由于自拍错题目题没有数据，单独写
						tmUrl="无";
						jxUrl="无";
					}else{
						String[] urlDatas = ClientFactory.createService(Ts_ZxlxService.class)
								.getStDaAndJxHtml(tk_sth);
						String url0 = urlDatas[0];// 试题
						// The explanation page joins element 2 before element 1 of the returned
						// array; element 0 is the question.
						String url1 = urlDatas[2]+urlDatas[1];// 答案解析
						url0 = PictureUtils.convertHtmlImage(url0);
						url1 = PictureUtils.convertHtmlImage(url1);

						tmUrl = url0;
						jxUrl = ""+url1;
					}
					//试题为客观题时，设置答案解析
					if(ts_ct.getKgt()==1){
						// For objective questions (getKgt() == 1) jxUrl is rebuilt from the
						// student's and standard answers, replacing any fetched explanation; for
						// example zdda "A" and bzda null give "我的作答：A<br>标准答案：无".
						if(ts_ct.getZdda()!=null){
							jxUrl="我的作答："+ts_ct.getZdda()+"<br>";
						}else {
							jxUrl="我的作答：无<br>";
						}
						if(ts_ct.getBzda()!=null){
							jxUrl+="标准答案："+ts_ct.getBzda();
						}else {
							jxUrl+="标准答案：无";
						}
					}
					String xth = ts_ct.getSth();
					String testh = ts_ct.getLyh();
					String kmh = ts_ct.getKmh();
					String ksh = ZnpcApplication.getKsh(CuotibenXqActivity.this);
					String dtk = ts_ct.getDtk();
					// Without a stored sheet path the image URL is built from cturl plus test,
					// subject, question and student numbers; otherwise resdoImageURL converts the
					// stored value.
					if(dtk==null||dtk.equals("")||dtk.equals("无")){
						dtkUrl = cturl + "/res.do?rt=ksdtk&testh=" + testh
								+ "&kmh=" + kmh + "&type=1&th=" + xth + "&ksh="
								+ ksh;
						bitmap = AppMethod.returnBitMap(dtkUrl, ksh, testh + "", kmh, xth + "", CuotibenXqActivity.this);
					}else {
						dtkUrl= AppMethod.resdoImageURL(dtk);
						bitmap = AppMethod.returnBitMap(dtkUrl, ksh, testh + "", kmh, xth + "", CuotibenXqActivity.this);
					}

				}

				return null;
			}

			@Override
			public void doException(Exception ex) {
				// Any fetch failure still redraws, with placeholders and no image, so the previous
				// entry's content is not left on screen.
				DialogUtils.showShortToast(CuotibenXqActivity.this, "操作失败！");
				tmUrl = "无";
				jxUrl = "无";
				bitmap = null;
				setViewtoData();
			}

			@Override
			public void doResult(Void t) {
				// Runs on the UI thread, writing into the widgets of the view bound most recently.
				setViewtoData();
			}

		};
		getTmDtkJx.start();
	}

	public void setViewtoData() {
		boolean dtkIsCheck=spZyse.getBoolean("dtkIsCheck", true);//设置是否显答题卡Show
		// Visibility is decided again here, because ts_ct may have changed since initView ran.
		if (dtkIsCheck && ts_ct!=null && ts_ct.getKgt()!= 1) {
			imgDtk.setVisibility(View.VISIBLE);
			tvDtk.setVisibility(View.VISIBLE);
		}else {
			imgDtk.setVisibility(View.GONE);
			tvDtk.setVisibility(View.GONE);
		}

		// Shows "position/total", for example "3/7".
		if (!ctjDatas.isEmpty() && ts_ct != null) {
			tvCtsl.setText(currentPosition + "/" + ctjDatas.size());
			// An empty or null memo hides the box; tapping the memo button reveals it again.
			if (!"".equals(ts_ct.getMemo()) && ts_ct.getMemo()!=null) {
				etBz.setVisibility(View.VISIBLE);
				etBz.setText(ts_ct.getMemo());
			} else {
				etBz.setVisibility(View.GONE);
			}
			// Self-photographed entries (source 3) have no question HTML, so the text parts are
			// hidden and the minimum size is cleared, leaving only the image area.
			if(ts_ct.getLylb()==3){
				wvCttm.setVisibility(View.GONE);
				wvDajx.setVisibility(View.GONE);
				tvDajx.setVisibility(View.GONE);
				layoutSjtj.setVisibility(View.GONE);
				tvSjtj.setVisibility(View.GONE);
				layoutShow.setMinimumWidth(0);
				layoutShow.setMinimumHeight(0);
			}else {
				wvCttm.setVisibility(View.VISIBLE);
				if (isShowDa) {
					wvDajx.setVisibility(View.VISIBLE);
				}else {
					wvDajx.setVisibility(View.GONE);
				}
				tvDajx.setVisibility(View.VISIBLE);
				layoutSjtj.setVisibility(View.VISIBLE);
				tvSjtj.setVisibility(View.VISIBLE);
				layoutShow.setMinimumWidth(width);
				layoutShow.setMinimumHeight(height);
				wvCttm.loadDataWithBaseURL("", tmUrl,mimeType,encoding,"");
				wvDajx.loadDataWithBaseURL("", jxUrl,mimeType,encoding,"");
				// Each rate passes through get2decimal, is scaled by 100 for display as a
				// percentage, and passes through get2decimal again.
				this.tvQtdfl.setText(AppMethod.get2decimal(AppMethod.get2decimal(ts_ct.getQtdfl())*100.0)+"");
				this.tvBjdfl.setText(AppMethod.get2decimal(AppMethod.get2decimal(ts_ct.getBdfl())*100.0)+"");
				this.tvGrdfl.setText(AppMethod.get2decimal(AppMethod.get2decimal(ts_ct.getDfl())*100.0)+"");

			}

			// The fetched image is used only when the sheet is visible; otherwise the placeholder
			// drawable is shown.
			if (bitmap != null && imgDtk.getVisibility()==View.VISIBLE) {
				imgDtk.setImageBitmap(bitmap);
			} else {
				imgDtk.setImageDrawable(getResources().getDrawable(R.drawable.nopicture));
			}

		} else {
			// Empty state, reached when the list is empty or no entry is selected.
			DialogUtils.showShortToast(CuotibenXqActivity.this, "该条件下没有错题");
			tvCtsl.setText("0/0");
			tvQtdfl.setText("0");
			tvBjdfl.setText("0");
			tvGrdfl.setText("0");
			etBz.setText("");
			etBz.setVisibility(View.GONE);
			tmUrl = "试题题目:无";
			jxUrl = "试题解析:无";
			LayoutParams params=new LayoutParams(LayoutParams.MATCH_PARENT, 0);
			wvCttm.setLayoutParams(params);//wvDa隐藏后取到高度并使其变成0
			wvDajx.setLayoutParams(params);
			LayoutParams params1=new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			wvCttm.setLayoutParams(params1);//设置其宽高自适应内容
			wvDajx.setLayoutParams(params1);
			wvCttm.loadDataWithBaseURL("", tmUrl,mimeType,encoding,"");
			wvDajx.loadDataWithBaseURL("",jxUrl,mimeType,encoding, "");
			if (isShowDa) {
				wvDajx.setVisibility(View.VISIBLE);
			}else {
				wvDajx.setVisibility(View.GONE);
			}
			// A colour resource stands in for the sheet image.
			imgDtk.setImageResource(R.color.wh);

		}
	}

	public void getCheckedtoCwjb(RadioGroup group){
		// Reads the label of the checked RadioButton in the level group.
		String checkStr="";
		for(int i=0;i<group.getChildCount();i++) {
			RadioButton rb = (RadioButton) group.getChildAt(i);
			if(rb.isChecked()){
				checkStr=rb.getText().toString();
			}
		}
			// Unknown labels leave cwjb unchanged; 0 makes filtrationRefresh pass null for the
			// level.
			if ("不限".equals(checkStr)) {
				cwjb = 0;
			} else if ("轻微".equals(checkStr)) {
				cwjb = 1;
			} else if ("一般".equals(checkStr)) {
				cwjb = 2;
			} else if ("严重".equals(checkStr)) {
				cwjb = 3;
			} else if ("0分".equals(checkStr)) {
				cwjb = 4;
			}

	}

	private void filtrationRefresh(){
		ProgressExecutor<Void> iltration = new ProgressExecutor<Void>(this,
				false) {
			@Override
			public Void execute() throws Exception {
				// The dialog layout is inflated only to read the ids of its status buttons, which
				// are compared with zwzt.
				LayoutInflater factory = LayoutInflater.from(CuotibenXqActivity.this);
				final View viewDialog = factory.inflate(R.layout.ctb_alert_dialog, null);
				RadioButton rbWzw=(RadioButton) viewDialog.findViewById(R.id.rb_ctb_alert_dialog_zwyf_wzw);
				RadioButton rbYzw=(RadioButton) viewDialog.findViewById(R.id.rb_ctb_alert_dialog_zwyf_yzw);
				RadioButton rbDjq=(RadioButton) viewDialog.findViewById(R.id.rb_ctb_alert_dialog_zwyf_djq);
				short zt = 0;
				// A checked-button id becomes status 0, 1 or 2; any other value is taken as a
				// status already, as when the popup's initial value comes from ts_ct.getZwzt().
				if(zwzt==rbWzw.getId()){
					zt = 0;
				}else if(zwzt==rbYzw.getId()){
					zt = 1;
				}else if(zwzt==rbDjq.getId()){
					zt = 2;
				}else {
					zt = (short) zwzt;
				}

				String cwlxId = null;
				if(cwlx!=null){
					cwlxId=cwlx.getId();
				}
				String ksh = ZnpcApplication.getKsh(CuotibenXqActivity.this);
				String kmh = ZnpcApplication.getKmh(CuotibenXqActivity.this);

				// Types 0, 3, 4 and 5 run the same query over all entries, filtered only by the
				// popup choices; types 1, 2 and 6 also keep their test, knowledge point or source.
				switch (type) {
				case 0://错题集
					if (cwjb == 0) {
						ctjDatas = ClientFactory.createService(XsCtjService.class)
								.queryCtjList(ksh, kmh, null, null, null, cwlxId, zt, null, null, null);
					} else {
						ctjDatas = ClientFactory.createService(XsCtjService.class)
								.queryCtjList(ksh, kmh, null, null, null, cwlxId, zt, (short)cwjb, null, null);
					}
					break;
				case 1:
					// The test number comes from the "map" extra; a missing key becomes the string
					// "null" through the concatenation.
					String testh=""+typeMap.get("testh");
					if (cwjb == 0) {
						ctjDatas = ClientFactory.createService(XsCtjService.class)
								.queryCtjList(ksh, kmh, null, (short)1, testh, cwlxId, zt, null, null, null);
					} else {
						ctjDatas = ClientFactory.createService(XsCtjService.class)
								.queryCtjList(ksh, kmh, null, (short)1, testh, cwlxId, zt, (short)cwjb, null, null);
					}
					break;
				case 2:
					String zsdh=""+typeMap.get("zsdh");
					if (cwjb == 0) {
						ctjDatas = ClientFactory.createService(XsCtjService.class)
								.queryCtjList(ksh, kmh, null, null, null, cwlxId, zt, null, zsdh, null);
					} else {
						ctjDatas = ClientFactory.createService(XsCtjService.class)
								.queryCtjList(ksh, kmh,  null, null, null, cwlxId, zt, (short)cwjb, zsdh, null);
					}
					break;
				case 3:
					if (cwjb == 0) {
						ctjDatas = ClientFactory.createService(XsCtjService.class)
								.queryCtjList(ksh, kmh, null, null, null, cwlxId, zt, null, null, null);
					} else {
						ctjDatas = ClientFactory.createService(XsCtjService.class)
								.queryCtjList(ksh, kmh, null, null, null, cwlxId, zt, (short)cwjb, null, null);
					}

					break;
				case 4:
					if (cwjb == 0) {
						ctjDatas = ClientFactory.createService(XsCtjService.class)
								.queryCtjList(ksh, kmh, null, null, null, cwlxId, zt, null, null, null);
					} else {
						ctjDatas = ClientFactory.createService(XsCtjService.class)
								.queryCtjList(ksh, kmh, null, null, null, cwlxId, zt, (short)cwjb, null, null);
					}

					break;
				case 5:
					if (cwjb == 0) {
						ctjDatas = ClientFactory.createService(XsCtjService.class)
								.queryCtjList(ksh, kmh, null, null, null, cwlxId, zt, null, null, null);
					} else {
						ctjDatas = ClientFactory.createService(XsCtjService.class)
								.queryCtjList(ksh, kmh, null, null, null, cwlxId, zt, (short)cwjb, null, null);
					}

					break;
				case 6://错题本筛选只有一个背景（自拍错题筛选）
					if (cwjb == 0) {
						ctjDatas = ClientFactory.createService(XsCtjService.class)
								.queryCtjList(ksh, kmh, null, (short)3, null, cwlxId, zt, null, null, null);
					} else {
						ctjDatas = ClientFactory.createService(XsCtjService.class)
								.queryCtjList(ksh, kmh, null, (short)3, null, cwlxId, zt, (short)cwjb, null, null);
					}
					break;
				default:
					// Any other type gives an empty result without a query.
					ctjDatas=new ArrayList<Ts_Ctj>();
					break;
				}



				// Either result starts again at the first page; an empty result still shows one
				// empty page.
				if (ctjDatas != null && !ctjDatas.isEmpty()) {
					ts_ct = ctjDatas.get(0);
					currentPosition=1;
				} else {
					if(ctjDatas==null){
						ctjDatas=new ArrayList<Ts_Ctj>();
					}
					ts_ct = null;
					currentPosition=1;
				}

				return null;
			}
			@Override
			public void doResult(Void t) {
				getMenuDatas();
				// Unlike initPage, one view is inflated per entry, but the adapter still maps page
				// p to view p % VIEW_COUNT.
				mListViews.clear();
				int size = 0;
				if (!ctjDatas.isEmpty()) {
					size = ctjDatas.size();
					for (int i = 0; i < size; i++) {
						View view = mInflater.inflate(R.layout.cuotiben_xq_item, null);
						mListViews.add(view);
					}
				} else {
					View view = mInflater.inflate(R.layout.cuotiben_xq_item, null);
					mListViews.add(view);
					DialogUtils.showShortToast(CuotibenXqActivity.this, "找不到错题");

				}

				// A new adapter resets the pager to the new size; with no entries it has 0 pages
				// while one view is still bound below.
				awesomeAdapter = new AwesomePagerAdapter(mListViews, size);
				awesomePager.setAdapter(awesomeAdapter);
				// currentPosition was set to 1 in execute, so view 0 is bound.
				currentView=awesomeAdapter.getViewForPosition(currentPosition-1);
				initView(currentView);
				if (ts_ct != null) {
					refresh();
				}
			}
			@Override
			public void doException(Exception ex) {
				DialogUtils.showShortToast(CuotibenXqActivity.this, "操作失败！");
				Log.i("TAG", "", ex);
			}

		};
		iltration.start();
	};
	AdapterView.OnItemClickListener thClickListener = new AdapterView.OnItemClickListener() {

		public void onItemClick(AdapterView<?> parent, View arg1, int position,
								long arg3) {
			// Popup row index equals the list index, because getMenuDatas builds datas in ctjDatas
			// order; when the page changes, onPageSelected also rebinds and refreshes.
			awesomePager.setCurrentItem(position);
			currentPosition=position+1;

			// ts_ct is set directly as well, so refresh below loads the chosen entry.
			if(ctjDatas!=null && !ctjDatas.isEmpty()){
				ts_ct=ctjDatas.get(currentPosition-1);
			}else {
				ts_ct=null;
			}

			// Writes into the currently bound view.
			refresh();
			if(menu!=null){
				menu.window.dismiss();
			}
		}

	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case GLREQUESTCODE://判断请求码是否是关联标识功能的请求码
				if (resultCode == RESULT_OK) {
					// The association screen returns the edited entry, which replaces the entry
					// with the same id so the position stays the same.
					ts_ct = (Ts_Ctj) data.getExtras().get(
							"ts_ct");
					for (int i = 0; i < ctjDatas.size(); i++) {
						if (ctjDatas.get(i).getId().equals(ts_ct.getId())) {
							ctjDatas.remove(i);
							ctjDatas.add(i, ts_ct);
							break;
						}
					}
				}
				break;

			default:
				break;
		}
	}

	private class AwesomePagerAdapter extends PagerAdapter {
		/**
		 * Shared with the activity; filtrationRefresh fills the same list before building a new
		 * adapter.
		 */
		private ArrayList<View> listViews;// content
		/**
		 * Page count, separate from the number of views; SizeChange updates it after a delete.
		 */
		private int size;// page 个数

		public AwesomePagerAdapter(ArrayList<View> listViews, int size) {
			this.listViews = listViews;
			this.size = size;
		}

		/**
		 * Only stores the new count; the caller must call notifyDataSetChanged for the pager to
		 * see it.
		 */
		public void SizeChange(int newSize) {
			size = newSize;
		}

		@Override
		public int getCount() {
			return size;
		}

		// 显示position位置的视图，并返回这个视图对象
		@Override
		public Object instantiateItem(View arg0, int arg1) {
			// destroyItem does nothing, so reused views stay attached; adding a view that already
			// has a parent throws, the catch logs it, and the same view is still returned.
			try {
				((ViewPager) arg0).addView(listViews.get(arg1 % VIEW_COUNT), 0);
			} catch (Exception e) {
				Log.e("dev", "exception："+ e.getMessage());
			}
			return listViews.get(arg1 % VIEW_COUNT);
		}

		// 销毁当前position的view
		@Override
		public void destroyItem(View arg0, int arg1, Object arg2) {
		}

		@Override
		public void finishUpdate(View arg0) {

		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// Pages are keyed by the view itself, matching what instantiateItem returns.
			return arg0 == arg1;
		}

		public View getViewForPosition(int position) {
			// Uses the same position % VIEW_COUNT mapping as instantiateItem, so the activity
			// binds the view actually shown for that position.
			return listViews.get(position % VIEW_COUNT);
		}
	}




}
