/*
 * Shows one exam subject's questions one at a time, either as an HTML explanation in a web view or
 * as an answer-sheet image, and lets the user page between them. onCreate runs initData, initView
 * and initViewData in that order. initViewData fetches the question list in the background,
 * selects the first question and only then calls loadUrl and installs the navigation listeners.
 * Every way of moving (Last, Next or the question menu) updates position, xth and sth before
 * calling loadUrl, which reads those fields. HTML is cached in memory per sth, and answer-sheet
 * images are looked up on disk first.
 */
package com.dortavo.znpc.android.hudong.tongzhi;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dortavo.znfx.xscx.client.service.XscxService;
import com.dortavo.znfx.xscx.shared.model.DataKmSt;
import com.dortavo.znpc.android.R;
import com.dortavo.znpc.android.application.ZnpcApplication;
import com.dortavo.znpc.android.js.PopMenu;
import com.dortavo.znpc.android.login.MyLoginUser;
import com.dortavo.znpc.android.main.LoginUser;
import com.dortavo.znpc.android.photoview.PhotoViewAttacher;
import com.dortavo.znpc.android.utils.AppMethod;
import com.dortavo.znpc.android.view.SFWebView;
import com.dortavo.znts.zxlx.client.service.Ts_ZxlxService;

import eb.android.DialogUtils;
import eb.android.ProgressExecutor;
import eb.client.ClientFactory;
import eb.pub.ListWrap;
import eb.pub.Utils;
import eb.android.utils.PictureUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 消息中心跳转到答题卡 （根据题目序号跳转，设置左右按钮翻阅小题答题卡）
 */
public class XiaoxiToXtDtkActivity extends Activity {
	private int testh;	
	private String sth;	
	private String ksh;
	private String kmhh;
	private String xth;
	/**
	 * One map per question with string keys "xth" and "sth", in the order the service returned
	 * them; the menu item index and position both index into this list.
	 */
	private List<Map<String, String>> rowdata;
	/**
	 * Defaults to 0, which matches the first row selected after loading.
	 */
	private int position;
	private TextView tvTitle;
	private Button btnLast;
	private Button btnNext;
	private ImageView imgPhoto;
	private PhotoViewAttacher attacher;
	private Bitmap bitmap;
	private Button btnMore;
	private Button btnBack;
	private PopMenu menu;
	private String testName;
	// 14：以网页显示题目解析，其他：显示答题卡图片
	private int type;
	// webView加载
	private SFWebView webView;
	private static final String mimeType = "text/html";
	private static final String encoding = "utf-8";	
	/**
	 * In-memory HTML cache keyed by sth, kept for the life of the activity, so paging back to a
	 * question skips the service call.
	 */
	private Map<String,String> stMap = new HashMap<String, String>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	

		// The custom title feature has to be requested before setContentView, and the title layout
		// is applied after it.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.xiaoti_dtk);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.biaozhun_top);
		
		// initView reads type, which initData sets, so this order must be kept.
		initData();
		initView();
		initViewData();
	}

	/**
	 * 每个界面加载通用的数据
	 */
	private void initData() {
		Bundle bundle = getIntent().getExtras();
		bundle.get("rowdata");
		// ksh comes from the logged-in student or from the parent's linked student; for any other
		// user it stays null.
		if(MyLoginUser.isStudent()){
			this.ksh = MyLoginUser.getStudent().getId();
		}else if(MyLoginUser.isParent()){
			this.ksh = ZnpcApplication.getStudent(MyLoginUser.getParent(), this.getBaseContext()).getId();
		}
		this.testh = bundle.getInt("testh");
		this.kmhh=bundle.getString("kmhh");
		this.testName=bundle.getString("testName");
		this.type=bundle.getInt("type");
		
	}

	

	/**
	 * 初始化每个界面控件
	 */
	private void initView() {
		this.webView = (SFWebView) this.findViewById(R.id.fx_tm_webview);
		this.imgPhoto=(ImageView)this.findViewById(R.id.img_photo);
		this.btnBack=(Button) this.findViewById(R.id.ib_top_back);
		this.btnMore=(Button) this.findViewById(R.id.btn_top_ok);
		this.btnLast=(Button)this.findViewById(R.id.btn_dtk_last);
		this.btnNext=(Button)this.findViewById(R.id.btn_dtk_next);
		this.tvTitle=(TextView)this.findViewById(R.id.tv_top_title);
		if(this.type==14){
			imgPhoto.setVisibility(View.GONE);
			webView.getSettings().setBuiltInZoomControls(true); //显示放大缩小 
			webView.getSettings().setSupportZoom(true); 
			webView.getSettings().setUseWideViewPort(true);
		}else {
			webView.setVisibility(View.GONE);
		}
	}

	/**
	 * 初始化每个界面的数据
	 */
	private void initViewData() {
		this.btnMore.setText("题目列表");								
		btnBack.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				XiaoxiToXtDtkActivity.this.onBackPressed();
			}
		});
		ProgressExecutor<ListWrap<DataKmSt>> peFenXi = new ProgressExecutor<ListWrap<DataKmSt>>(null) {
			public ListWrap<DataKmSt> execute() throws Exception {				
					return ClientFactory
							.createService(XscxService.class).queryKmst_M(
									testh, kmhh, ksh);
			}

			public void doResult(ListWrap<DataKmSt> lxiaoti) {
				List<DataKmSt> xiaotiData=new ArrayList<DataKmSt>();
				// A null result still falls through with an empty list, which leads to the "not
				// found" branch below.
				if (lxiaoti != null) {
					xiaotiData = lxiaoti.getList();
				} else {
					DialogUtils.showLongToast(XiaoxiToXtDtkActivity.this, "获取不到科目明细数据！");
				}
				rowdata=new ArrayList<Map<String,String>>();
				for (int i = 0; i < xiaotiData.size(); i++) {
					DataKmSt row = xiaotiData.get(i);
					Map<String, String> rowi = new HashMap<String, String>();
					// Appending "" turns the values into strings so they fit the map.
					rowi.put("xth", row.getXth()+"");
					rowi.put("sth", row.getSth()+"");
					rowdata.add(rowi);
				}
				// Listeners are installed only when rowdata has rows, so Last, Next and the menu
				// never index an empty list.
				if (rowdata.size() > 0) {
					xth = rowdata.get(0).get("xth");
					sth = rowdata.get(0).get("sth");
					loadUrl();
					initListener();
				} else {
					if(type==14){
						webView.loadDataWithBaseURL("", "没有找到答案解析", mimeType, encoding, "");
					}else {
						Bitmap bitmap = PictureUtils.decodeRawResource(XiaoxiToXtDtkActivity.this.getResources(), R.drawable.notfind_img);
							imgPhoto.setImageBitmap(bitmap);
					}
					if (imgPhoto != null) {
						attacher = new PhotoViewAttacher(imgPhoto);
					}
					DialogUtils.showShortToast(XiaoxiToXtDtkActivity.this,
							"该考试没有试题解析或答题卡！");
				}
			}
		};
		peFenXi.start();
	}

	/**
	 * Shows the question in sth and xth, so callers must set both first; the type chosen at start
	 * decides between HTML and image.
	 */
	public void loadUrl() {
		if(this.type==14){
			ProgressExecutor<String> peXtTm = new ProgressExecutor<String>(this) {
				public String execute() throws Exception {
					String urlTm="";
					// Only an sth of at least 6 characters is fetched; otherwise urlTm stays "",
					// doResult only updates the title, and the web view keeps its previous page.
					if(!Utils.isEmpty(sth)&&sth.length()>=6){
						if(stMap.containsKey(sth)){
							urlTm = stMap.get(sth);
						}else {
							urlTm=ClientFactory.createService(Ts_ZxlxService.class).getStHtml(sth);
							// Image URLs are rewritten before caching, so a cache hit is ready to
							// load.
							urlTm = AppMethod.replaceHtmlImageURL(urlTm);
							stMap.put(sth, urlTm);
						}
					}
					return urlTm;
				}

				public void doResult(String urlTm) {
					XiaoxiToXtDtkActivity.this.tvTitle.setText("题目"+xth);
					if(!Utils.isEmpty(urlTm))
						webView.loadDataWithBaseURL("", /*html*/urlTm, mimeType, encoding, "");
				}
			};
			peXtTm.start();
		}else {
			ProgressExecutor<Void> peXtDtk = new ProgressExecutor<Void>(this) {			
				public Void execute() throws Exception {				
					
					// The base URL from the service goes through ZnpcApplication.getPjmarkUrl. For
					// example, testh=5, kmhh="02", xth="3", ksh="k1" gives
					// base+"/res.do?rt=ksdtk&testh=5&kmh=02&type=1&th=3&ksh=k1&pz=1&cjmx=1".
					String cturl = ClientFactory.createService(XscxService.class).getPjmarkUrl();
					cturl = ZnpcApplication.getPjmarkUrl(cturl);
					
					String url = cturl+"/res.do?rt=ksdtk&testh="
							+ testh+ "&kmh="+kmhh+"&type=1&th="+ xth+ "&ksh="+ ksh;
					url += "&pz="+1;
					url+="&cjmx="+1;
					Log.i("TAG", "url="+url);
					// The result goes into the field because execute returns nothing; doResult
					// reads it afterwards.
					bitmap = AppMethod.returnBitMap(url,ksh,testh+"",kmhh,sth,XiaoxiToXtDtkActivity.this);
					return null;
				}
	
				public void doResult(Void T) {
					XiaoxiToXtDtkActivity.this.tvTitle.setText("题目"+xth);
					if (bitmap != null) {
						imgPhoto.setImageBitmap(bitmap);
					} else {
                        // A failed download shows the placeholder image instead of leaving the
                        // previous picture.
                        bitmap = PictureUtils.decodeRawResource(XiaoxiToXtDtkActivity.this.getResources(), R.drawable.notfind_img);
						imgPhoto.setImageBitmap(bitmap);
					}
					if (imgPhoto != null) {
						attacher = new PhotoViewAttacher(imgPhoto);
					}
				}
			};			
			// A cached answer sheet is stored as userDir/dtk/<ksh>_<testh>_<kmhh>/<sth>.jpg; if it
			// exists, no network request is made.
			String path=LoginUser.userDir+"/dtk/"+ksh+"_"+testh+"_"+kmhh+"/"+sth+".jpg";
			File cacheFile = new File(path);
			if(!cacheFile.exists()){
				peXtDtk.start();
			}else {
				// 本地已缓存答题卡图片，直接解码显示
				Bitmap bitmap =null;
				BitmapFactory.Options opts = new BitmapFactory.Options();  
	            // The first decode only reads the image bounds into opts; the second, with the
	            // flag cleared, decodes the pixels at full size because no sample size is set.
	            opts.inJustDecodeBounds = true;  
	            opts.inPreferredConfig = Bitmap.Config.ARGB_8888;  
	            BitmapFactory.decodeFile(path, opts);  
			    opts.inJustDecodeBounds = false;
			    Bitmap decoded = BitmapFactory.decodeFile(path, opts);
			    if(decoded!=null){  
			        // If decoding fails, bitmap stays null and the image view is cleared.
			        bitmap = Bitmap.createBitmap(decoded); 
			    } 
                imgPhoto.setImageBitmap(bitmap);
				if (imgPhoto != null){
					attacher = new PhotoViewAttacher(imgPhoto);
				}
			}
		}
	}
	private void initListener() {
		this.btnLast.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Moving back always re-enables Next, which may have disabled itself at the last
				// question.
				XiaoxiToXtDtkActivity.this.btnNext.setClickable(true);
				// At the first question, Last shows a toast and disables itself until Next is
				// pressed.
				if (XiaoxiToXtDtkActivity.this.position > 0) {
					XiaoxiToXtDtkActivity.this.position = XiaoxiToXtDtkActivity.this.position - 1;
					XiaoxiToXtDtkActivity.this.xth=XiaoxiToXtDtkActivity.this.rowdata.get(XiaoxiToXtDtkActivity.this.position).get("xth");
					XiaoxiToXtDtkActivity.this.tvTitle.setText("题目"+xth);
					sth = rowdata.get(position).get("sth");
					loadUrl();
				}else{
					Toast.makeText(XiaoxiToXtDtkActivity.this.getBaseContext(),"没有题了",Toast.LENGTH_SHORT).show();
					XiaoxiToXtDtkActivity.this.btnLast.setClickable(false);	
				}			
			}
		});
		
		this.btnNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				XiaoxiToXtDtkActivity.this.btnLast.setClickable(true);
				// The last index is size-1; with 3 rows, pressing Next at position 2 shows the
				// toast and disables Next.
				if (XiaoxiToXtDtkActivity.this.position < XiaoxiToXtDtkActivity.this.rowdata.size() - 1) {
					XiaoxiToXtDtkActivity.this.position = XiaoxiToXtDtkActivity.this.position + 1;
					XiaoxiToXtDtkActivity.this.xth=XiaoxiToXtDtkActivity.this.rowdata.get(XiaoxiToXtDtkActivity.this.position).get("xth");
					XiaoxiToXtDtkActivity.this.tvTitle.setText("题目"+xth);
					sth = rowdata.get(position).get("sth");
					loadUrl();				
				}else{
					Toast.makeText(XiaoxiToXtDtkActivity.this.getBaseContext(),"没有题了",Toast.LENGTH_SHORT).show();
					XiaoxiToXtDtkActivity.this.btnNext.setClickable(false);
				}
			}
		});
		
		this.btnMore.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){	
				// Uses the first element of the returned array as the popup width.
				int width = AppMethod.getWidthandHeight(XiaoxiToXtDtkActivity.this)[0];	
				// A new PopMenu is built on each click from getXtList, so it reflects the current
				// rowdata.
				menu= new PopMenu(XiaoxiToXtDtkActivity.this.btnMore, XiaoxiToXtDtkActivity.this,getXtList(),new MenuClick(),width);
				XiaoxiToXtDtkActivity.this.menu.changPopState(v);
			}
		});
	}
	
	/**
	 * Labels are built in rowdata order, so a menu item's index equals its rowdata index, which
	 * MenuClick relies on.
	 */
	private List<Map<String, Object>> getXtList(){
		List<Map<String, Object>> xtList = new ArrayList<Map<String, Object>>();
		for (Map<String, String> map : rowdata) {	
			String xth = map.get("xth");
			String xtMc="题目"+xth;
			Map<String, Object> xt = new HashMap<String, Object>();
			xt.put("key", xtMc);
			xtList.add(xt);
		}
		return xtList;
	}
	
	class MenuClick implements AdapterView.OnItemClickListener{
		@SuppressWarnings("unchecked")
		@Override
		public void onItemClick(AdapterView<?> parent, View convterView, int _position,	long arg3) {
			
			// The title comes from the item label, and the selection is applied by index through
			// position, xth and sth.
			Map<String, Object> map = (Map<String, Object>)parent.getItemAtPosition(_position);
			XiaoxiToXtDtkActivity.this.tvTitle.setText(map.get("key")+"");
			position = _position;
			xth = rowdata.get(position).get("xth");
			sth = rowdata.get(position).get("sth");
			loadUrl();
			// The menu field is set by the btnMore click, so it refers to the popup that delivered
			// this click.
			menu.closeMenu();
		}
	}
	
}
