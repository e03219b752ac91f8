/*
 * Shows one sub-question full screen, configured entirely from intent extras that initData reads
 * before initView and initViewData use them. Type 0 renders the "url" extra as HTML content in a
 * zoomable web view. Type 1 either shows the typed answer and standard answer as text when dth is
 * "00", or decodes a JPEG from a path built from ksh, testh, kmh and xth into a pannable image
 * view.
 */
package com.dortavo.znpc.android.xsjz.xxk;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dortavo.znpc.android.R;
import com.dortavo.znpc.android.photoview.PhotoViewAttacher;
import com.dortavo.znpc.android.view.SFWebView;


/**
 * 小题题目/答题卡全屏显示界面
 * */
public class XiaotiDtkQpActivity extends Activity{
	private TextView edTitle;
	private TextView tvDa; //作答
	private TextView tvBzda; // 标准答案
	private ImageButton btBack;
	private SFWebView webViewDtk;
	private ImageView imgPhoto;
	private LinearLayout layoutDa;
	private String url;
	/**
	 * Any other value hides the web view in initView, and initViewData then fills nothing.
	 */
	private int type;  //0 用网页显示, 1 显示答题卡
	private String sth;
	private String xth;
	private String kmh;
	private int testh;
	private String ksh;
	
	private String dth;
	private String kgda;
	private String zdda;
	
	private static final String mimeType = "text/html";
	private static final String encoding = "utf-8";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);// 采用自定义标题
		setContentView(R.layout.xt_dtk_qp);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.xy_top);// 自定义标题
		initData();
		initView();
		initViewData();
	}

	
	private void initData(){
		Bundle bundle = this.getIntent().getExtras();
		// This extra is passed to loadDataWithBaseURL as the page content, not as an address to
		// load.
		url = bundle.getString("url");
		type = bundle.getInt("type");
		
		sth = bundle.getString("sth");
		xth = bundle.getString("xth");
		kmh = bundle.getString("kmh");
		testh = bundle.getInt("testh");
		ksh = bundle.getString("ksh");
		// Only consulted when type is 1; initViewData calls equals on it in that case.
		dth = bundle.getString("dth"); //用来判断显示作答文字还是答题卡图片
		
		kgda = bundle.getString("kgda");//作答
		zdda = bundle.getString("zdda");//标准答案
	}
	
	private void initView(){
		edTitle = (TextView) findViewById(R.id.xsjz_center);
		edTitle.setText("题目"+xth);
		
		btBack = (ImageButton) findViewById(R.id.xsjz_back);
		btBack.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		webViewDtk = (SFWebView) findViewById(R.id.webview);
		imgPhoto = (ImageView) findViewById(R.id.img_photo);
		if(type==0){ //0 用网页显示，其余显示答题卡
			imgPhoto.setVisibility(View.GONE);
			// The zoom and wide-viewport settings are applied only in web mode.
			webViewDtk.getSettings().setBuiltInZoomControls(true);
			webViewDtk.getSettings().setSupportZoom(true);
			webViewDtk.getSettings().setUseWideViewPort(true);
		}else{
			webViewDtk.setVisibility(View.GONE);
		}
			// These answer views are looked up in either mode because type 1 with dth "00" fills
			// them.
			tvDa = (TextView) findViewById(R.id.xsjz_dtk_xq_da);
			tvBzda = (TextView) findViewById(R.id.xsjz_dtk_xq_bzda);
			layoutDa = (LinearLayout) findViewById(R.id.layout_dtk_xq_da);
	}
	
	private void initViewData(){
		if(type==0){
			
				webViewDtk.loadDataWithBaseURL("", url, mimeType,
						encoding, "");
		}else if(type==1){
			Log.i("TAG", "type == 1");
			if(dth.equals("00")){//作答 标准答案  直接在客户端显示
				Log.i("TAG", "dth.equals(00)");
				
				imgPhoto.setVisibility(View.GONE);
				layoutDa.setVisibility(View.VISIBLE);
				// A null answer shows "无", while zdda is appended as it is.
				tvDa.setText("作答："+(kgda==null?"无":kgda));
				tvBzda.setText("标准答案："+zdda);
			}else{//其他题型用本地答题卡图片显示
			
				Log.i("TAG", "!dth.equals(00)");
				// For ksh "A", testh 5, kmh "01" and xth "3", this is
				// /mnt/sdcard/temp/eb/dtk/A_5_01/3.jpg.
				String path = "/mnt/sdcard/temp/eb/dtk/"+ksh+"_"+testh+"_"+kmh+"/"+xth+".jpg";
				 Bitmap bitmap = GetLocalOrNetBitmap(path);
				 imgPhoto.setVisibility(View.VISIBLE);
				 // If decoding returned null, the image view is simply left empty.
				 imgPhoto.setImageBitmap(bitmap);
				 if(imgPhoto != null){
						new PhotoViewAttacher(imgPhoto);
					}
				 layoutDa.setVisibility(View.GONE);
				
			}
		}
	}
	 
	 /**
	  * The first decodeFile with inJustDecodeBounds only fills the image size in options. No
	  * sample size is set, so the second pass decodes at full size as ARGB_8888. A missing or
	  * undecodable file returns null, and a decoded image is passed through Bitmap.createBitmap
	  * before being returned.
	  */
	 public static Bitmap GetLocalOrNetBitmap(String url) {
		        BitmapFactory.Options options = new BitmapFactory.Options();
		        options.inJustDecodeBounds = true;
		        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		        BitmapFactory.decodeFile(url, options);
		        options.inJustDecodeBounds = false;
		        
		         Bitmap decoded = BitmapFactory.decodeFile(url, options);
		         if (decoded != null) {
		              return Bitmap.createBitmap(decoded);
		         }
		         return null;
	}
	 
	
}
