/*
 * Shows one wrong-answer item, taken from a list passed in the intent extras, in a single view
 * area that switches between the question HTML, an answer-card image and the solution HTML. It
 * also lets a student toggle the item's mastery flag. onCreate runs initData, initView,
 * initViewData and initListener in that order, because each step reads fields set by the one
 * before. The fields position, xth and kmSt are shared: the popup menu rewrites them and the
 * loaders read them. loadTm and loadDtk fetch through services in ProgressExecutor.execute and
 * update the views in doResult.
 */
package com.dortavo.znpc.android.xsjz.xxk.ctj;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dortavo.znfx.xscx.client.service.XsCtjService;
import com.dortavo.znfx.xscx.client.service.XscxService;
import com.dortavo.znpc.android.R;
import com.dortavo.znpc.android.application.ZnpcApplication;
import com.dortavo.znpc.android.js.PopMenu;
import com.dortavo.znpc.android.main.LoginUser;
import com.dortavo.znpc.android.photoview.PhotoViewAttacher;
import com.dortavo.znpc.android.utils.AppMethod;
import com.dortavo.znpc.android.view.SFWebView;
import com.dortavo.znts.tsxl.shared.model.Ts_Ctj;
import com.dortavo.znts.zxlx.client.service.Ts_ZxlxService;

import eb.android.DialogUtils;
import eb.android.ProgressExecutor;
import eb.android.utils.PictureUtils;
import eb.client.ClientFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 错题明细：题目、答题卡与试题解析
 */
public class CtjPxMingxiActivity extends Activity {
	private Button btnMore;
	private TextView tvTitle;
	private Button btnBack;
	private SFWebView webTm;
	private Button btnTm;
	private Button btnDtk;
	private Button btnStjx;
	private Button btnBjzw;
	private ImageView imgDtk;
	
	private String xth;
	private int position;
	private List<Ts_Ctj> ctjList;
	private Ts_Ctj kmSt;
	
	private PopMenu menu;
	
	/**
	 * Selects the content: 0 for the question, 1 for the answer card, 2 for the solution. It
	 * starts at 0, so the first loadTm shows the question.
	 */
	private int type;
	
	/**
	 * Written in loadDtk's execute and read in its doResult, which is why it is a field rather
	 * than a local.
	 */
	private Bitmap bitmap;//答题卡
	private String mimeType = "text/html";
	private String encoding = "utf-8";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.ctj_px_mx);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.biaozhun_top);
		initData();
		initView();
		initViewData();
		initListener();
	}
	
	private void initData() {
		Intent intent = getIntent();
		if(intent != null){
			Bundle bl = intent.getExtras();
			if(bl != null){
				// The list arrives under the key "zsdList", and position indexes it; kmSt and xth
				// are then taken from that entry.
				ctjList = (List<Ts_Ctj>)bl.get("zsdList");
				position = bl.getInt("position");
				kmSt = ctjList.get(position);
				xth = kmSt.getSth();
			}
		}
	}
	
	private void initView(){
		tvTitle = (TextView) findViewById(R.id.tv_top_title);
		btnBack = (Button) findViewById(R.id.ib_top_back);
		btnMore = (Button) findViewById(R.id.btn_top_ok);
		
		btnTm = (Button) findViewById(R.id.btn_ctj_px_mx_stjx_tm);
		btnDtk = (Button) findViewById(R.id.btn_ctj_px_mx_stjx_dtk);
		btnStjx = (Button) findViewById(R.id.btn_ctj_px_mx_stjx_stjx);
		
		webTm = (SFWebView) findViewById(R.id.wb_ctj_px_mx_stjx);
		imgDtk = (ImageView) findViewById(R.id.img_ctj_px_mx_dtk);
		imgDtk.setVisibility(View.GONE);//默认是隐藏的
		btnBjzw = (Button) findViewById(R.id.btn_ctj_px_mx_stjx_bjzw);
		
	}
	
	private void initViewData() {
		btnMore.setText("题目列表");
		//默认先显示试题信息， 如果没有试题信息，显示习题号
		if(ctjList.size() >position && ctjList.get(position) != null){
			tvTitle.setText("题目："+ctjList.get(position).getSjtm());
			if(ctjList.get(position).getSjtm() == null){
				tvTitle.setText("题目："+ctjList.get(position).getSth());
			}
		}
		loadTm();
		//按登录身份设置标记按钮
		initBtnBjzw();
	}
	
	private void initListener() {
		
		//标记掌握或者取消掌握
		btnBjzw.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Parents only see the mastery state; initBtnBjzw also makes the button
				// unclickable for them.
				if(LoginUser.isParent()){
					return;
				}
				new ZsdBjzw(CtjPxMingxiActivity.this).start();
				
			}
		});
		//返回上一个页面
		btnBack.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		//是否又其他的识点
		btnMore.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// With a single item the menu would list only the current entry, so a toast is
				// shown instead.
				if(ctjList.size() > 1){
					menu = new PopMenu(btnMore, CtjPxMingxiActivity.this, getXtList(),new MenuClick(),AppMethod.getWidthandHeight(CtjPxMingxiActivity.this)[0]);
					menu.changPopState(v);
				}else{
					DialogUtils.showShortToast(getBaseContext(), "没有其他知识点了");
				}
				
			}
		});
		
		btnTm.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// type is set before loading because doResult reads it to choose which HTML to
				// show.
				type = 0;
				loadTm();
			}
		});
		btnDtk.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				type = 1;
				loadDtk();
			}
		});
		btnStjx.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				type = 2;
				loadTm();
			}
		});
	}
	
	/**
	 * 加载习题号的习题信息
	 */
	private void loadTm(){
		webTm.setVisibility(View.VISIBLE);
		imgDtk.setVisibility(View.GONE);
		// One task fetches both the question and the solution HTML, and doResult picks one of them
		// by type.
		ProgressExecutor<Void> peCuotijiUrl = new ProgressExecutor<Void>(this) {
			private String jxUrl;
			private String tmUrl;
			@Override
			public Void execute() throws Exception {
				Ts_Ctj ctj = ctjList.get(position);
				String tk_sth = ctj.getTk_sth();
				com.dortavo.znts.zxlx.client.service.Ts_ZxlxService ts_ZxlxService = ClientFactory.createService(Ts_ZxlxService.class);
				// tk_sth may be null or the literal text "null"; either way both panes show the
				// placeholder "无".
				if(tk_sth != null && !"null".equals(tk_sth)){
					// The returned array holds the question HTML at index 0 and the solution HTML
					// at index 1. Each has its images passed through convertHtmlImage before a
					// label prefix is added.
					String [] urlDatas = ts_ZxlxService.getStAndJxHtml(tk_sth);
					String url0 = urlDatas[0];
					String url1 = urlDatas[1];
					url0 = PictureUtils.convertHtmlImage(url0);
					url1 = PictureUtils.convertHtmlImage(url1);
					tmUrl = "题目:"+url0;
					jxUrl = "试题解析:"+url1;
				}else{
					tmUrl = "题目:无";
					jxUrl = "试题解析:无";
				}
				
				return null;
			}
			@Override
			public void doResult(Void result) {
				if(type == 0){
					// The HTML string is loaded directly, using the mimeType and encoding fields
					// and an empty base URL.
					webTm.loadDataWithBaseURL("",tmUrl, mimeType, encoding, "");
				}else if(type == 2){
					webTm.loadDataWithBaseURL("",jxUrl, mimeType, encoding, "");
				}
			}
		};
		peCuotijiUrl.start();
	}
	/**
	 * 加载答题卡
	 */
	private void loadDtk(){
		webTm.setVisibility(View.GONE);
		imgDtk.setVisibility(View.VISIBLE);
		ProgressExecutor<Void> peCuotijiUrl = new ProgressExecutor<Void>(this) {
			@Override
			public Void execute() throws Exception {
				Ts_Ctj ctj = ctjList.get(position);
				String testh = ctj.getLyh();
				String kmh = ctj.getKmh();
				// ksh stays null unless the login is a parent or a student. For a parent, the
				// chosen child's id is used.
				String ksh = null;
				//考号从登录状态中得到
				if(LoginUser.isParent()){
					ksh = ZnpcApplication.getStudent(LoginUser.getParent(), CtjPxMingxiActivity.this).getId();
				}else if(LoginUser.isStudent()){
					ksh = LoginUser.getStudent().getId();
				}
				String dtk = ctj.getDtk();
				// When the item has no stored card, or the card is "无", the URL is built from the
				// pjmark service address. For example, testh T1, kmh K2, xth 5 and ksh S3 give
				// cturl + "/res.do?rt=ksdtk&testh=T1&kmh=K2&type=1&th=5&ksh=S3". Otherwise the
				// stored value is converted with resdoImageURL.
				if(dtk == null || dtk.equals("") || dtk.equals("无")){
					//xscxService 动态获取pjmarkUrl
					XscxService xscxService = ClientFactory.createService(XscxService.class);
					String cturl = xscxService.getPjmarkUrl();
					cturl = ZnpcApplication.getPjmarkUrl(cturl);
					dtk = cturl+"/res.do?rt=ksdtk&testh="+testh+"&kmh="+kmh+"&type=1&th="+xth+"&ksh="+ksh;
					bitmap = AppMethod.returnBitMap(dtk,ksh,testh+"",kmh,xth+"",CtjPxMingxiActivity.this);
				}else{
					dtk = AppMethod.resdoImageURL(dtk);
					bitmap = AppMethod.returnBitMap(dtk,ksh,testh+"",kmh,xth+"",CtjPxMingxiActivity.this);
				}
				
				return null;
			}
			
			@Override
			public void doResult(Void result) {
				Ts_Ctj ctj = ctjList.get(position);
				
				// A null bitmap falls back to the notfind_img drawable, so the image view is never
				// left without an image.
				if(bitmap != null){
					imgDtk.setImageBitmap(bitmap);
				}else{
					bitmap = PictureUtils.decodeRawResource(getResources(), R.drawable.notfind_img);
					imgDtk.setImageBitmap(bitmap);
				}
				if(imgDtk != null){
					new PhotoViewAttacher(imgDtk);
				}
			}
		};
		peCuotijiUrl.start();
	}
	/**
	 * 装配题目列表
	 */
	private List<Map<String, Object>> getXtList() {
		// Builds one map per list entry, in list order, labelled "题目" plus sjtm, or plus sth when
		// sjtm is null. The label is stored under "key", which MenuClick reads back.
		List<Map<String, Object>> xtList = new ArrayList<Map<String, Object>>();
		for (Ts_Ctj st : ctjList) {
			String xth = st.getSjtm();
			if(st.getSjtm() == null){
				xth = st.getSth(); 
			}
			String xtMc = "题目"+ xth;
			Map<String, Object> xt = new HashMap<String, Object>();
			xt.put("key", xtMc);
			xtList.add(xt);
		}
		return xtList;
	}
	/**
	 * 监听popiwindow的点击事件
	 */
	private class MenuClick implements OnItemClickListener{
		@Override
		public void onItemClick(AdapterView<?> parent, View arg1, int _position,
				long arg3) {
			
			// _position can index ctjList directly because getXtList builds exactly one menu row
			// per entry, in the same order.
			Map<String, Object> map = (Map<String, Object>) parent.getItemAtPosition(_position);// 获得Map对象
			tvTitle.setText(""+map.get("key"));
			position = _position;
			xth = ctjList.get(position).getSth();
			kmSt = ctjList.get(position);
			// Refreshes the mastery button for the newly chosen item, then reloads whichever view
			// type is active.
			initBtnBjzw();
			if(type == 0){
				loadTm();
			}else if(type ==1){
				loadDtk();
			}else if(type == 2){
				loadTm();
			}
			menu.closeMenu();
		}
	}
	
	/**
	 * 标记掌握与与取消掌握
	 */
	private class ZsdBjzw extends ProgressExecutor<Integer>{
	
		public ZsdBjzw(Context context) {
			super(context);
		}

		@Override
		public Integer execute() throws Exception {
			List<Ts_Ctj> lsCtj = new ArrayList<Ts_Ctj>();
			// The old state is saved, then flipped: 1 becomes 0 and any other value becomes 1. The
			// item is sent to the service as a one-element list.
			short zwzt = kmSt.getZwzt();
			if(kmSt. getZwzt() == 1){
				kmSt.setZwzt((short) 0);
			}else{
				kmSt.setZwzt( (short) 1);
			}
			lsCtj.add(kmSt);
			Integer result = null;
			try {
				result = ClientFactory.createService(XsCtjService.class).doBjCtzwzt(lsCtj);
			} finally {
				// 未保存时恢复原状态
				if(result == null || result == 0){
					// This runs even when the service call throws, so kmSt never keeps a flag the
					// server did not accept.
					kmSt.setZwzt(zwzt);
				}
			}
			return result;
		}

		@Override
		public void doResult(Integer result) {
			// A result of 0 means the save failed and the flag has already been restored. A null
			// result gives "无法标记！".
			if(result != null){
				if(result == 0){
					DialogUtils.showShortToast(CtjPxMingxiActivity.this, "操作失败！");
				}else{
					// The background follows the same mapping as initBtnBjzw: 0 shows
					// dtk_bjzw, and 1 shows dtk_qxbj.
					if( kmSt.getZwzt() == 0){
						btnBjzw.setBackgroundDrawable(getResources().getDrawable(R.drawable.dtk_bjzw));
						kmSt.setZwzt((short)0);
						DialogUtils.showShortToast(CtjPxMingxiActivity.this, "取消标记！");
					}else if( kmSt.getZwzt() == 1){
						btnBjzw.setBackgroundDrawable(getResources().getDrawable(R.drawable.dtk_qxbj));
						kmSt.setZwzt((short)1);
						DialogUtils.showShortToast(CtjPxMingxiActivity.this, "标记掌握！");
					}
				}
			}else{
				DialogUtils.showShortToast(CtjPxMingxiActivity.this, "无法标记！");
			}
			
		}

	
	}
	/**
	 * 家长端或学生端设置标记掌握按钮
	 * 家长端不能标记已经掌握
	 */
	public void initBtnBjzw(){
		// Parents get an unclickable button that only shows the state. Students get the same
		// zwzt-to-drawable mapping with a clickable button. Other logins leave the button
		// unchanged.
		if(LoginUser.isParent()){
			btnBjzw.setClickable(false);
			if(kmSt. getZwzt() == 0){
				btnBjzw.setBackgroundDrawable(getResources().getDrawable(R.drawable.dtk_bjzw));
			}else{
				btnBjzw.setBackgroundDrawable(getResources().getDrawable(R.drawable.dtk_qxbj));
			}
		}else if(LoginUser.isStudent()){
			if(kmSt. getZwzt() == 0){
				btnBjzw.setBackgroundDrawable(getResources().getDrawable(R.drawable.dtk_bjzw));
			}else{
				btnBjzw.setBackgroundDrawable(getResources().getDrawable(R.drawable.dtk_qxbj));
			}
		}
	}
}
