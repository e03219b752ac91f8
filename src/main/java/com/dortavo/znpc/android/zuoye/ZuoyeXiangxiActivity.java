/*
 * Shows one homework notice. It reads the push message and homework id from the intent and marks
 * the message read. It then fetches the homework through ZyService, records a receipt for the
 * logged-in user, and shows the text and picture. onCreate runs initData before initViewData
 * because the fetch needs zyid and pm, and initView before it because doResult writes into the
 * views.
 */
package com.dortavo.znpc.android.zuoye;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dortavo.yxx.im.entity.YXXPushMessage;
import com.dortavo.yxx.ts.model.TTs_zy;
import com.dortavo.yxx.ts.service.ZyService;
import com.dortavo.znpc.android.R;
import com.dortavo.znpc.android.db.DBHelper;
import com.dortavo.znpc.android.hudong.tongzhi.JjTongzhiActivity;
import com.dortavo.znpc.android.main.LoginUser;
import com.dortavo.znpc.android.main.ShowImageActivity;

import eb.android.ProgressExecutor;
import eb.android.utils.PictureUtils;
import eb.client.ClientFactory;

public class ZuoyeXiangxiActivity extends Activity{

	private TextView tvTitle;
	private Button btnBack;
	private Button btnOk;
	
	private TextView tvZyTitle;
	private TextView tvZyNr;
	private ImageView imgZypic;
	
	private YXXPushMessage pm;
	private DBHelper helper;
	private String zyid;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.tongzhi_zuoye);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.biaozhun_top);
		initData();
		initView();
		initViewData();
		initListener();
	}
	private void initData(){
		helper = new DBHelper(ZuoyeXiangxiActivity.this);
		pm = (YXXPushMessage) getIntent().getExtras().get("pm");
		zyid = getIntent().getExtras().getString("zyid");
		// An explicit "zyid" extra wins; otherwise the id comes from the push message's "zyid"
		// parameter.
		if (zyid == null && pm != null) zyid = pm.getParam("zyid");
	}
	private void initView(){
		tvTitle = (TextView)findViewById(R.id.tv_top_title);
		btnBack = (Button) findViewById(R.id.ib_top_back);
		btnOk  = (Button) findViewById(R.id.btn_top_ok);
		btnOk.setVisibility(View.GONE);
		tvZyTitle = (TextView)findViewById(R.id.tv_zy_title);
		tvZyNr = (TextView)findViewById(R.id.tv_zy_nr);
		// The text and picture stay hidden until doResult finds content for them.
		tvZyNr.setVisibility(View.GONE);
		imgZypic = (ImageView)findViewById(R.id.img_tz_zy);
		imgZypic.setVisibility(View.GONE);
	}
	@Override
	public void onBackPressed() {
		// Both system back and the title back button return RESULT_OK with an empty Intent.
		Intent intent = new Intent();
		setResult(RESULT_OK, intent);
		this.finish();
	}
	
	/**
	 * Keeps the fetched picture bytes so a tap on the image can hand them to ShowImageActivity.
	 */
	private byte[] picByte;
	@SuppressLint("NewApi")
	private void initViewData(){
		JjTongzhiActivity.readMsg(ZuoyeXiangxiActivity.this, pm, helper);
		ProgressExecutor<TTs_zy> getZy = new ProgressExecutor<TTs_zy>(ZuoyeXiangxiActivity.this){

			@Override
			public TTs_zy execute() throws Exception {
				TTs_zy zy = null;
				// Without an id no call is made and null is returned, so doResult falls back to
				// the push message text.
				if(zyid!=null&&!"".equals(zyid)){
					zy = ClientFactory.createService(ZyService.class).getZy(zyid);
					// The receipt is saved right after the fetch, using the id of the returned
					// homework.
					ClientFactory.createService(ZyService.class).saveReceipt(zy.getId(),LoginUser.getUserid());
				}
				return zy;
			}

			@Override
			public void doResult(TTs_zy t) {
				tvTitle.setText("作业");
				// The title always comes from pm, even when the homework was fetched, so pm must
				// be set here.
				tvZyTitle.setText(pm.getTitle());
				if(t==null){
					tvZyNr.setVisibility(View.VISIBLE);
					tvZyNr.setText("内容："+pm.getNr());
				}else{
					// The image is shown for any non-null picture but filled only when it has
					// bytes.
					if(t.getPic()!=null){
						imgZypic.setVisibility(View.VISIBLE);
					}
					if(t.getNr()!=null){
						tvZyNr.setVisibility(View.VISIBLE);
					}
					if(t.getPic()!=null&&t.getPic().length>0){
						picByte = t.getPic();
						Bitmap bm = PictureUtils.Bytes2Bimap(t.getPic());
						imgZypic.setImageBitmap(bm);
					}
					if(t.getNr()!=null&&!t.getNr().isEmpty()){
						tvZyNr.setText("内容："+t.getNr());
					}
				}
				
			}
			
		};
		getZy.start();
	}
	
	private void initListener(){
		imgZypic.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ZuoyeXiangxiActivity.this,ShowImageActivity.class);
				intent.putExtra("title", pm.getTitle());
				intent.putExtra("bytePic", picByte);
				startActivity(intent);
			}
			
		});
		btnBack.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
			
		});
		
	}
}
