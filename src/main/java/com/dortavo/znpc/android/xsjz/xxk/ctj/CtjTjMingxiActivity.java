/*
 * Shows a list of wrong-answer questions passed in the launching intent, one at a time, in one of
 * three views chosen by the type field: the question HTML, the answer-card image, or the analysis
 * HTML. The list and the current position are shared by the previous/next buttons, the popup
 * question list and both loaders. Each navigation path moves position first and then reloads
 * whatever view type currently selects. loadTm fetches both HTML parts from the server on each
 * call, and loadDtk builds an answer-card URL and downloads its bitmap.
 */
package com.dortavo.znpc.android.xsjz.xxk.ctj;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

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
 * 错题集--统计 题目详情html
 * 
 */
public class CtjTjMingxiActivity extends Activity {
    private TextView tvTitle;
    private Button btnBack;
    private Button btnMore;
    private Button btnLast;
    private Button btnNext;
    private Button btnTm;
    private Button btnDtk;
    private Button btnStjx;
    private SFWebView webTm;
    private PopMenu menu;

    /**
     * Index into zsdList of the question on screen; every loader and listener reads the question
     * at this index.
     */
    private int position; 
    /**
     * Selected view: 0 for the question, 1 for the answer card, 2 for the analysis; it starts at
     * 0, so the question shows first.
     */
    private int type;
    private String xth;

    private ImageView imgDtk;
    /**
     * Answer-card image set in loadDtk's execute and shown in its doResult.
     */
    private Bitmap bitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Custom-title windows must be requested before setContentView, and the title layout can
        // only be set after it.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.ctj_tj_mx);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.biaozhun_top);
        // initData must run before initViewData, which reads zsdList and position.
        initData();
        initView();
        initViewData();
        initListener();
    }

    /**
     * 初始化数据
     */
    private void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            Bundle bl = intent.getExtras();
            if (bl != null) {
            	// The intent must carry a "zsdList" extra holding a list of Ts_Ctj; without extras
            	// zsdList stays unset.
            	zsdList=(List<Ts_Ctj>)bl.get("zsdList");
            	position=0;
            }
        }
    }
    
    /**
     * 初始化控件
     */
    private void initView() {
        tvTitle = (TextView) findViewById(R.id.tv_top_title);
        btnBack = (Button) findViewById(R.id.ib_top_back);
        btnMore = (Button) findViewById(R.id.btn_top_ok);
        btnLast=(Button) findViewById(R.id.btn_ctj_tj_mx_stjx_last);
        btnNext=(Button) findViewById(R.id.btn_ctj_tj_mx_stjx_next);
        btnTm=(Button) findViewById(R.id.btn_ctj_tj_mx_stjx_tm);
        btnDtk=(Button) findViewById(R.id.btn_ctj_tj_mx_stjx_dtk);
        btnStjx=(Button) findViewById(R.id.btn_ctj_tj_mx_stjx_stjx);
        webTm=(SFWebView) findViewById(R.id.wb_ctj_tj_mx_stjx);
        imgDtk=(ImageView) findViewById(R.id.img_ctj_tj_mx_dtk);
        imgDtk.setVisibility(View.GONE);
    }
    
    /**
     * 初始化控件数据
     */
    private void initViewData(){
        btnMore.setText("题目列表");
        // The title is set only when position is within the list and that entry is not null.
        if(zsdList.size()>position&&zsdList.get(position)!=null)
        tvTitle.setText("题目"+zsdList.get(position).getSjtm());
        loadTm();
    }

    /**
     * 初始化监听
     */
    private void initListener() {
    	//上一题的监听
    	btnLast.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Moving back always makes next usable again; at position 0 the button turns
				// itself off instead.
				btnNext.setEnabled(true);
				if(position > 0) {
					position -= 1;
					// This handler titles the question with getSth, while next and initViewData
					// use getSjtm.
					xth = zsdList.get(position).getSth();
					tvTitle.setText("题目"+xth);
					if(type==0){
						loadTm();	
					}
					else if(type==1){
						loadDtk();
					}
					else if(type==2){
						loadTm();
					}
				}else{
					DialogUtils.showShortToast(getBaseContext(), "已经是第一题了");
					btnLast.setEnabled(false);
				}
				
			}
		});
    	//下一题的监听
    	btnNext.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				btnLast.setEnabled(true);
				// With 3 questions, position 2 fails 2 < 2, so the last-question toast shows and
				// next is disabled.
				if(position<zsdList.size()-1){
					position=position+1;
					xth = zsdList.get(position).getSth();
					tvTitle.setText("题目"+zsdList.get(position).getSjtm());
					if(type==0){
						loadTm();	
					}
					else if(type==1){
						loadDtk();
					}
					else if(type==2){
						loadTm();
					}
				}else{
					DialogUtils.showShortToast(getBaseContext(), "已经是最后一题了");
					btnNext.setEnabled(false);
				}
				
			}
		});
    	//返回的监听
        btnBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        //设置弹出列表监听
        btnMore.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            	// The popup is built again on each click from the current list, and only when
            	// there is more than one question.
            	if(zsdList.size()>1){
            		menu = new PopMenu(btnMore,
                            CtjTjMingxiActivity.this,
                            getXtList(),
                            new MenuClick(),AppMethod.getWidthandHeight(CtjTjMingxiActivity.this)[0]); 
                    menu.changPopState(v);
            	}else{
            		DialogUtils.showShortToast(getBaseContext(), "该知识点没有其他题目了！");
            	}
            
            }
        });
        //题目的监听
        btnTm.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Changing type before loading also decides which HTML part loadTm's doResult
				// shows.
				type=0;
				loadTm();
				
			}
		});
        //答题卡的监听
        btnDtk.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				type=1;
				loadDtk();
				
			}
		});
        //试题解析的监听
        btnStjx.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				type=2;
				loadTm();
			}
		});
    }
    
    /**
     * 获取下拉列表的数据
     */
    private List<Map<String, Object>> getXtList() {
        List<Map<String, Object>> xtList = new ArrayList<Map<String, Object>>();
        // Items follow zsdList order, so a popup index maps straight back to the same question.
        for (Ts_Ctj zsd:zsdList) {
        	String xth=zsd.getSth();
        	String xtMc = "题目" + xth;
            Map<String, Object> xt = new HashMap<String, Object>();
            xt.put("key", xtMc);
            xtList.add(xt);
        }
        return xtList;
    }
    
    /**
     * Passed to loadDataWithBaseURL so the fetched strings are rendered as UTF-8 HTML.
     */
    private String mimeType = "text/html";
	private String encoding = "utf-8";
	private List<Ts_Ctj> zsdList;
    
    /**
     * 题目点击监听
     * 
     */
    private class MenuClick implements AdapterView.OnItemClickListener {
        @SuppressWarnings("unchecked")
        @Override
        public void onItemClick(AdapterView<?> parent, View convterView,
                int _position, long arg3) {
            // The title takes the label built in getXtList, such as "题目" followed by the
            // question's getSth value.
            Map<String, Object> map = (Map<String, Object>) parent
                    .getItemAtPosition(_position);
            tvTitle.setText("" + map.get("key"));
            // Both buttons are re-enabled, since either may have been switched off at an end of
            // the list.
            position=_position;
            btnLast.setEnabled(true);
            btnNext.setEnabled(true);
            xth=zsdList.get(position).getSth();
            if(type==0){
        		loadTm();	
        	}
        	else if(type==1){
        		loadDtk();
        	}
        	else if(type==2){
        		loadTm();
        	}
            menu.closeMenu();

        }
    }
    /**
     * Shows the web view, fetches the question and analysis HTML for the current question, and in
     * doResult loads the part matching type.
     */
    private void loadTm(){
    	webTm.setVisibility(View.VISIBLE);
    	imgDtk.setVisibility(View.GONE);
    	ProgressExecutor<Void> peCuotijiUrl = new ProgressExecutor<Void>(this){
			private String jxUrl;
			private String tmUrl;
			@Override
			public Void execute() throws Exception {
				Ts_Ctj ct=zsdList.get(position);
				String sth=ct.getTk_sth();
				Ts_ZxlxService ts_ZxlxService=ClientFactory.createService(Ts_ZxlxService.class);
				// When getTk_sth is null or the text "null", no request is made and tmUrl and
				// jxUrl stay null.
				if(sth!=null&&!"null".equals(sth)){
					Log.i("TAG", "sth="+sth);
					// Index 0 is used as the question HTML and index 1 as the analysis HTML, each
					// passed through PictureUtils.convertHtmlImage.
					String[] urlDatas=ts_ZxlxService.getStAndJxHtml(sth);
					Log.i("TAG", "urlDatas="+urlDatas);
					String url0=urlDatas[0];
					String url1=urlDatas[1];
					url0=PictureUtils.convertHtmlImage(url0);
					url1=PictureUtils.convertHtmlImage(url1);
					tmUrl="题目:"+url0;
					jxUrl="试题解析:"+url1;
				}
				return null;
			}

			@Override
			public void doResult(Void n) {
				// type 1 loads nothing here; loadDtk handles that view.
				if(type==0){
					webTm.loadDataWithBaseURL("", tmUrl, mimeType, encoding,"");
				}else if(type==2){
					webTm.loadDataWithBaseURL("", jxUrl, mimeType, encoding,"");
				}
			}};
			peCuotijiUrl.start();
    }
    /**
     * Shows the image view, builds the answer-card URL for the current question and user, and
     * downloads it as a bitmap.
     */
    private void loadDtk() {
    	webTm.setVisibility(View.GONE);
    	imgDtk.setVisibility(View.VISIBLE);
		ProgressExecutor<Void> peCuotijiUrl = new ProgressExecutor<Void>(this) {
			@Override
			public Void execute() throws Exception {
				Ts_Ctj ct=zsdList.get(position);
				String testh=ct.getLyh();
				String kmh=ct.getKmh();
				String xth=ct.getSth();
				String ksh=null;
				// A parent uses the chosen child's id. For any other role ksh stays null and is
				// concatenated as "null".
				if(LoginUser.isParent()){
					ksh=ZnpcApplication.getStudent(LoginUser.getParent(), CtjTjMingxiActivity.this).getId();
				}else if(LoginUser.isStudent()){
					ksh=LoginUser.getStudent().getId();
				}
				XscxService xscxService = ClientFactory
						.createService(XscxService.class);
				String cturl = xscxService.getPjmarkUrl();
				cturl = ZnpcApplication.getPjmarkUrl(cturl);
				// With testh 5, kmh 2, sth 7 and ksh s1, this gives cturl +
				// "/res.do?rt=ksdtk&testh=5&kmh=2&type=1&th=7&ksh=s1".
				String dtkUrl=cturl+"/res.do?rt=ksdtk"+"&testh="+testh+"&kmh="+
						kmh+"&type=1"+"&th="+xth+"&ksh="+ksh;
				bitmap = AppMethod.returnBitMap(dtkUrl, ksh, 
						testh+"", kmh, xth+"", CtjTjMingxiActivity.this);
				return null;
			}

			@Override
			public void doResult(Void t) {
				// When the download yields no bitmap, the notfind_img drawable is decoded and
				// shown instead.
				if (bitmap != null) {
					imgDtk.setImageBitmap(bitmap);
				} else {
					bitmap = PictureUtils.decodeRawResource(getResources(), R.drawable.notfind_img);
					imgDtk.setImageBitmap(bitmap);
				}
				if (imgDtk != null) {
					// A new attacher is made on each load, bound to the image view after its
					// bitmap is set.
					new PhotoViewAttacher(imgDtk);
				}
			}
		};
		peCuotijiUrl.start();
	}
}
