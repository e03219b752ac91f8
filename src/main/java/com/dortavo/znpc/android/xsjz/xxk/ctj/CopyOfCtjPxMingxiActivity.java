/*
 * Shows one wrong question from a list passed in the launching Intent. The user can switch between
 * the question HTML, its analysis HTML and the answer-sheet image, jump to another question
 * through a pop-up menu, and toggle a "mastered" mark on the question. The shared fields position,
 * xth, kmSt and type decide what each loader fetches and how its result is shown, and the menu
 * listener updates them together before reloading. Each loader fetches its data in
 * ProgressExecutor.execute and then applies it to the views in doResult.
 */
package com.dortavo.znpc.android.xsjz.xxk.ctj;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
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
import com.dortavo.znfx.xscx.shared.model.Tctjzt;
import com.dortavo.znpc.android.R;
import com.dortavo.znpc.android.application.ZnpcApplication;
import com.dortavo.znpc.android.js.PopMenu;
import com.dortavo.znpc.android.main.LoginUser;
import com.dortavo.znpc.android.photoview.PhotoViewAttacher;
import com.dortavo.znpc.android.utils.AppMethod;
import com.dortavo.znpc.android.view.SFWebView;
import com.dortavo.znts.zxlx.client.service.Ts_ZxlxService;

import eb.android.DialogUtils;
import eb.android.ProgressExecutor;
import eb.android.utils.PictureUtils;
import eb.client.ClientFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CopyOfCtjPxMingxiActivity extends Activity {
	private TextView tvTitle;
	private Button btnBack;		//返回键
	private Button btnMore;		//更多：试题列表
	private Button btnTm;
	private Button btnDtk;
	private Button btnStjx;
	private Button btnBjzw;
	private SFWebView webTm;	//试题
	private ImageView imgDtk;	//答题卡

	
	private Bitmap bitmap;	//创建位图对象
	private String mimeType = "text/html";			//显示网页
	private String encoding = "utf-8";
	private List<DataKmSt> zsdList;		//知识点型错题集
	private int position;//当前显示的题在列表中的位置
	private PopMenu menu;
	/**
	 * Question number put into the answer-sheet URL; it is kept in step with position and kmSt.
	 */
	private short xth;
	private DataKmSt kmSt;
	private int type;//0：题目、1：答题卡，2：解析
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A custom title must be requested before setContentView, and its layout is set with
		// setFeatureInt only after the content view exists.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.ctj_px_mx);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,R.layout.biaozhun_top);
		// initData must run first, because initViewData and the listeners read zsdList, position
		// and kmSt, which only initData fills.
		initData();
		initView();
		initViewData();
		initListener();
	}
	private void initData() {
		Intent intent=getIntent();
		if(intent!=null){
			Bundle b1=intent.getExtras();
			if(b1!=null){
				
				// The "zsdList" extra must hold DataKmSt items, and "position" must be a valid
				// index, or the get below throws.
				zsdList=(List<DataKmSt>) b1.get("zsdList");
				//当前显示的哪个题
				position=b1.getInt("position");
				// kmSt starts as the item passed at launch. The menu later changes position, xth
				// and kmSt together.
				kmSt=zsdList.get(position);
				xth=kmSt.getXth();
				

			}
		}
		
		
	}
	private void initView() {
		tvTitle=(TextView) findViewById(R.id.tv_top_title);
		btnBack=(Button) findViewById(R.id.ib_top_back);
		btnMore=(Button) findViewById(R.id.btn_top_ok);
		
		btnTm=(Button) findViewById(R.id.btn_ctj_px_mx_stjx_tm);
		btnDtk=(Button) findViewById(R.id.btn_ctj_px_mx_stjx_dtk);
		btnStjx=(Button) findViewById(R.id.btn_ctj_px_mx_stjx_stjx);
		
		webTm=(SFWebView) findViewById(R.id.wb_ctj_px_mx_stjx);
		imgDtk=(ImageView) findViewById(R.id.img_ctj_px_mx_dtk);
		imgDtk.setVisibility(View.GONE);
		
		btnBjzw=(Button) findViewById(R.id.btn_ctj_px_mx_stjx_bjzw);
	}
	private void initViewData() {
		btnMore.setText("题目列表");
		// The title is set only when position is in range and its entry is non-null, so a list of
		// 3 with position 2 shows "题目：" plus that item's xth.
		if(zsdList.size()>position&&zsdList.get(position)!=null){
			tvTitle.setText("题目："+zsdList.get(position).getXth());
		}
		// type starts at 0, so the first load shows the question HTML.
		loadTm();
		initBtnBjzw();

	}
	private void initListener() {
		//标记掌握
		btnBjzw.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Parents cannot toggle the mark; initBtnBjzw also makes the button unclickable
				// for them.
				if(LoginUser.isParent()){
					return;
				}
				new ZsdBjzw(CopyOfCtjPxMingxiActivity.this).start();
			}
		});
		
		///返回键
		btnBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		//更多
		btnMore.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				//绘制PopwindowMenu,设置PopwindowMenu的显示状态(显示或隐藏)
				if(zsdList.size()>1)
				{
					// The menu is rebuilt on each click from getXtList, so its rows follow the
					// current zsdList; its width is the first value from getWidthandHeight.
					menu=new PopMenu(btnMore, CopyOfCtjPxMingxiActivity.this,getXtList(), new MenuClick(), AppMethod.getWidthandHeight(CopyOfCtjPxMingxiActivity.this)[0]);
					menu.changPopState(v);
				}
				else
				{
					DialogUtils.showShortToast(getBaseContext(), "没有其他知识点了");
				}
			}
		});
		/**
		 * 以下三个按钮用于题目、答题卡、解析切换时加载对应的内容
		 */

		
		btnTm.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				type=0;
				loadTm();
			}
		});
		btnDtk.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				type=1;
				loadDtk();
			}
		});
		btnStjx.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Analysis goes through loadTm as well, because one request returns both the
				// question and analysis HTML, and doResult picks the right one by type.
				type=2;
				loadTm();
			}
		});
		
	}
	/**
	 * 试题
	 */
	private void loadTm() {
		webTm.setVisibility(View.VISIBLE);
		imgDtk.setVisibility(View.GONE);
		// When sth is null or the text "null", no request is made and tmUrl and jxUrl stay null.
		ProgressExecutor<Void> peCuotijiUrl = new ProgressExecutor<Void>(this) {
			private String tmUrl;
			private String jxUrl;
			@Override
			public Void execute() throws Exception {
				DataKmSt zsd = zsdList.get(position);
				String sth=zsd.getSth();
				Ts_ZxlxService ts_ZxlxService = ClientFactory.createService(Ts_ZxlxService.class);
				if(sth!=null&&!"null".equals(sth)){
					// Index 0 is the question HTML and index 1 the analysis HTML; each passes
					// through convertHtmlImage before its label is added.
					String[] urlDatas =ts_ZxlxService.getStAndJxHtml(sth);
					String url0=urlDatas[0];
					String url1=urlDatas[1];
					url0=PictureUtils.convertHtmlImage(url0);
					url1=PictureUtils.convertHtmlImage(url1);
					this.tmUrl="题目:"+url0;
					this.jxUrl="试题解析:"+url1;
				}
				return null;
			}
			@Override
			public void doResult(Void result) {
				// type is read when the result arrives, so a tab switched in the meantime decides
				// what is shown; type 1 shows nothing here.
				if(type==0){
					webTm.loadDataWithBaseURL("", tmUrl, mimeType, encoding, "");
				}else if(type==2){
					webTm.loadDataWithBaseURL("", jxUrl, mimeType, encoding, "");
				}
			}
		};
		peCuotijiUrl.start();
	}
	
	/**
	 * 答题卡
	 */
	private void loadDtk() {
		webTm.setVisibility(View.GONE);
		imgDtk.setVisibility(View.VISIBLE);
		ProgressExecutor<Void> peCuotijiUrl = new ProgressExecutor<Void>(this) {
			@Override
			public Void execute() throws Exception {
				DataKmSt zsd = zsdList.get(position);
				int testh=zsd.getTesth();
				String kmh=zsd.getKmh();
				// If the user is neither parent nor student, ksh stays null and the URL carries
				// "ksh=null".
				String ksh = null;
				if(LoginUser.isParent()){
					 // For a parent account, the chosen child is used.
					 ksh=ZnpcApplication.getStudent(LoginUser.getParent(), CopyOfCtjPxMingxiActivity.this).getId();
				}else if(LoginUser.isStudent()){
					 ksh=LoginUser.getStudent().getId();
				}
				//获取链接
				XscxService xscxService = ClientFactory.createService(XscxService.class);
				String cturl=xscxService.getPjmarkUrl();
				cturl=ZnpcApplication.getPjmarkUrl(cturl);
				Log.i("TAG", "xth="+xth);
				// With testh 12, kmh "03", xth 5 and ksh "s1", this gives cturl +
				// "/res.do?rt=ksdtk&testh=12&kmh=03&type=1&th=5&ksh=s1".
				String dtkUrl=cturl+"/res.do?rt=ksdtk&testh="+testh+"&kmh="+kmh+"&type=1&th="+xth+"&ksh="+ksh;
				//获取位图
				bitmap=AppMethod.returnBitMap(dtkUrl,ksh,testh+"",kmh,xth+"", CopyOfCtjPxMingxiActivity.this);//调用AppMethod中的returnBitMap方法请求图片生成位图对象
				return null;
			}
			@Override
			public void doResult(Void t) {
				//显示答题卡图片，客观题(题号为"00")显示作答内容
				DataKmSt zsd = zsdList.get(position);
				// A dth of "00" marks an objective question, whose typed answer is shown as HTML
				// instead of the fetched image.
				if(!zsd.getDth().equals("00")) {
					if(bitmap!=null){
						imgDtk.setImageBitmap(bitmap);
					}else{
						// When the fetch gives no bitmap, the notfind_img resource is shown in its
						// place.
						bitmap = PictureUtils.decodeRawResource(getResources(), R.drawable.notfind_img);//如果位图对象为空，使用默认的“未找到图片”显示
						imgDtk.setImageBitmap(bitmap);
					}
					if(imgDtk != null) {
						// A new PhotoViewAttacher wraps imgDtk each time an image is shown.
						new PhotoViewAttacher(imgDtk);
					}
				}else {
					imgDtk.setVisibility(View.GONE);
					webTm.setVisibility(View.VISIBLE);
					String urlTm;
					if(zsd.getKgda()!=null){
						urlTm="作答："+zsd.getKgda()+"<br>";
					}else{
						urlTm="作答：无<br>";
					}
					webTm.loadDataWithBaseURL("", urlTm, mimeType, encoding, "");
					
					//可以复制内容
					webTm.setClickable(true);
					webTm.setLongClickable(true);
				}
			}
		};
		peCuotijiUrl.start();
	}
	/**
	 * 题目列表菜单数据
	 */
	private  List<Map<String,Object>> getXtList(){
		// One map per question, holding only a "key" label "题目" plus xth, in zsdList order, so a
		// menu row's index is also its index in zsdList.
		List<Map<String,Object>> xtList=new ArrayList<Map<String,Object>>();
		for (DataKmSt st : zsdList) {
			String xth=""+st.getXth();
			String xtMc="题目"+xth;
			Map<String, Object> xt= new HashMap<String, Object>();
			xt.put("key", xtMc);
			xtList.add(xt);
		}
		return xtList;
	}
	
	/**
	 * A zwzt of 0 shows the dtk_bjzw drawable and any other value shows dtk_qxbj; for users who
	 * are neither parent nor student the button is left as it is.
	 */
	public void initBtnBjzw(){
		if(LoginUser.isParent()){
			btnBjzw.setClickable(false);
			if(kmSt.getZwzt()==0){
				btnBjzw.setBackgroundDrawable(getResources().getDrawable(R.drawable.dtk_bjzw));
			}else{
				btnBjzw.setBackgroundDrawable(getResources().getDrawable(R.drawable.dtk_qxbj));
			}
		}else if(LoginUser.isStudent()){
			if(kmSt.getZwzt()==0){
				btnBjzw.setBackgroundDrawable(getResources().getDrawable(R.drawable.dtk_bjzw));
			}else{
				btnBjzw.setBackgroundDrawable(getResources().getDrawable(R.drawable.dtk_qxbj));
			}
		}
	}
	
	
	/**
	 * 更多--菜单项监听器
	 */
	private class MenuClick implements OnItemClickListener{
			@Override
			public void onItemClick(AdapterView<?> parent, View convterView,int _position, long id) {
				// _position is also used as the zsdList index, which holds because getXtList keeps
				// list order.
				Map<String,Object> map= (Map<String, Object>) parent.getItemAtPosition(_position);
				tvTitle.setText(map.get("key")+"");	
				position=_position;
				xth=zsdList.get(position).getXth();
				kmSt=zsdList.get(position);
				initBtnBjzw();
				// Reloads whichever tab is showing, so switching questions keeps the current view.
				if(type==0){
					loadTm();
				}else if(type==1){
					loadDtk();
				}else if(type==2){
					loadTm();
				}
				
				menu.closeMenu();
			}
	}
	/**
	 * 标记掌握与取消
	 */
	private class ZsdBjzw extends ProgressExecutor<Integer>{
		/**
		 * Holds the last record built; every record gets the same zt from kmSt, so doResult can
		 * read the new state from it.
		 */
		private Tctjzt ctjzt;
		public ZsdBjzw(Context context) {
			super(context);
		}

		@Override
		public Integer execute() throws Exception {
			// One record is built per knowledge-point id of the current question; with none, null
			// is returned and doResult shows "无法标记！".
			List<String> zsdhList=zsdList.get(position).getListZsdh();
			List<Tctjzt> ctjztList=new ArrayList<Tctjzt>();
			if(zsdhList==null||zsdhList.isEmpty()){
				return null;
			}
			//标记掌握
			for (String zsdh : zsdhList) {
				ctjzt =new Tctjzt();
				ctjzt.setTesth(kmSt.getTesth());
				ctjzt.setKmh(kmSt.getKmh());
				if(LoginUser.isParent()){
					ctjzt.setKsh(ZnpcApplication.getStudent(LoginUser.getParent(), getBaseContext()).getId());
				}else if(LoginUser.isStudent()){
					ctjzt.setKsh(LoginUser.getStudent().getId());
				}else{
					// Falls back to the student id, as the student branch does.
					ctjzt.setKsh(LoginUser.getStudent().getId());
				}
				ctjzt.setZsdh(zsdh);
				ctjzt.setXth(kmSt.getXth());
				// The requested state is the opposite of the current one: zwzt 0 sends zt 1 and
				// zwzt 1 sends zt 0; any other zwzt leaves zt unset.
				if(kmSt.getZwzt()==0){
					ctjzt.setZt((short)1);
				}else if(kmSt.getZwzt()==1){
					ctjzt.setZt((short)0);
				}
				
				ctjztList.add(ctjzt);
			}
			
			if(ctjztList==null||ctjztList.isEmpty()){
				return null;
			}
			// Only the first element of the reply is used, and doResult treats 0 as failure.
			int[] zsdBjzw = ClientFactory.createService(XscxService.class).zsdBjzw(ctjztList);
			return zsdBjzw[0];
		}
		@Override
		public void doResult(Integer t) {
			// On success both the drawable and kmSt's zwzt are flipped, so the next click sends
			// the opposite state.
			if(t!=null){
				if(t==0){
					DialogUtils.showShortToast(CopyOfCtjPxMingxiActivity.this,"操作失败！");
				}else if(ctjzt.getZt()==0){
					btnBjzw.setBackgroundDrawable(getResources().getDrawable(R.drawable.dtk_bjzw));
					kmSt.setZwzt((short)0);
					DialogUtils.showShortToast(CopyOfCtjPxMingxiActivity.this,"取消标记！");
				}else if(ctjzt.getZt()==1){
					btnBjzw.setBackgroundDrawable(getResources().getDrawable(R.drawable.dtk_qxbj));
					kmSt.setZwzt((short)1);
					DialogUtils.showShortToast(CopyOfCtjPxMingxiActivity.this,"标记掌握！");
				}
			}else{
				DialogUtils.showShortToast(CopyOfCtjPxMingxiActivity.this,"无法标记！");
			}
		}
		
	}
}
