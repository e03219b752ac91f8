/*
 * Shows one urgent notice passed in the "pm" intent extra. onCreate runs initData, initView,
 * initVewData and initListener in that order, because each needs what the one before it set up. On
 * opening, readMsg marks the message as status 7 in the local msg table and cancels the reminder
 * alarm. A ProgressExecutor then fetches the full notice by the message's "tzid" param through
 * TzService and fills in the title, body and picture. If nothing comes back, it falls back to the
 * push message's own text and a placeholder image. Tapping the picture opens ShowImageActivity
 * with the fetched bytes.
 */
package com.dortavo.znpc.android.hudong.tongzhi;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dortavo.yxx.im.entity.YXXPushMessage;
import com.dortavo.yxx.ts.model.TTs_tz;
import com.dortavo.yxx.ts.service.TzService;
import com.dortavo.znpc.android.R;
import com.dortavo.znpc.android.db.DBHelper;
import com.dortavo.znpc.android.main.LoginUser;
import com.dortavo.znpc.android.main.ShowImageActivity;

import eb.android.ProgressExecutor;
import eb.android.utils.PictureUtils;
import eb.client.ClientFactory;
import eb.client.ParamProviderFactory;

public class JjTongzhiActivity extends Activity{
	private TextView tvBt;
	private TextView tvNr;
	private Button btnBack;
	private Button btnOk;
	private ImageView imgPic;
	private TextView tvTitle;
	private DBHelper helper;
	private YXXPushMessage pm;
	private TTs_tz tz;
	private byte[] picByte;
	private String btStr;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The custom title feature must be requested before setContentView, and its layout set
		// after it.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.tongzhi_jinji);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.biaozhun_top);
		initData();
		initView();
		initVewData();
		initListener();
	}
	/**
	 * 初始化数据
	 */
	private void initData(){
		// This throws if the intent carries no extras, and the "pm" extra must be a
		// YXXPushMessage.
		pm = (YXXPushMessage) getIntent().getExtras().get("pm");
		helper=new DBHelper(this);
	}
	/**
	 * 初始化控件
	 */
	private void initView(){
		tvTitle = (TextView) findViewById(R.id.tv_top_title);
		btnBack = (Button) findViewById(R.id.ib_top_back);
		btnOk = (Button) findViewById(R.id.btn_top_ok);
		btnOk.setVisibility(View.GONE);
		tvBt = (TextView) findViewById(R.id.tv_tongzhi_jinji_title);
		tvNr = (TextView) findViewById(R.id.tv_tongzhi_jinji_nr);
		imgPic = (ImageView) findViewById(R.id.iv_tongzhi_jinji_img);
	}
	/**
	 * 初始化控件数据
	 */
	private void initVewData(){
		// The message is marked read before the fetch starts, so it counts as read even if loading
		// fails.
		readMsg(this, pm, helper);
		tvTitle.setText("紧急通知");
		ProgressExecutor<TTs_tz> getTz = new ProgressExecutor<TTs_tz>(this) {
			@Override
			public TTs_tz execute() throws Exception {
				Log.i("TAG", "pm.getParamtzid="+pm.getParam("tzid"));
				// The result is also stored in tz, which the picture click handler checks;
				// doResult receives what execute returns.
				tz = ClientFactory.createService(TzService.class).
				getTz(pm.getParam("tzid"));
				Log.i("TAG", "tz="+tz);
				return tz;
			}

			@Override
			public void doResult(TTs_tz t) {
				// A null notice makes the screen fall back to the push message's title and body
				// and a placeholder image.
				if(t!=null){
					picByte = t.getPic();
					btStr = t.getBt();
					tvBt.setText("标题："+btStr);
					tvNr.setText("内容："+t.getNr());
					Bitmap bm = PictureUtils.Bytes2Bimap(picByte);
					imgPic.setImageBitmap(bm);
				}else{
					tvBt.setText("标题："+pm.getTitle());
					tvNr.setText("内容："+pm.getNr());
					Bitmap bm = PictureUtils.decodeRawResource(JjTongzhiActivity.this.getResources(), R.drawable.notfind_img);
					imgPic.setImageBitmap(bm);
				}
			}
		};
		getTz.start();
	}
	
	  /*
	    * 将消息标记为已读，并取消提醒闹钟
	    */
	   public static void readMsg(Context context, YXXPushMessage pmMsg ,DBHelper dbHelper){
			// The app URL is stored as the appid column of a newly inserted row.
			String appid = ParamProviderFactory.getParamProvider().getAppURL();
			String userId = LoginUser.getUserid();
			AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
			// AlarmManager.cancel removes alarms whose PendingIntent matches this action and
			// request code 0; intent extras play no part in that match.
			Intent intent = new Intent("ELITOR_CLOCK");
			intent.putExtra("msg", "你有新的作业或紧急通知！");
			PendingIntent pi = PendingIntent.getBroadcast(context, 0, intent, 0);
			// The id is escaped into a quoted SQL literal once and used in both the select and the
			// update.
			String idLiteral = DatabaseUtils.sqlEscapeString(String.valueOf(pmMsg.getId()));
			String sql = "select * from msg where id=" + idLiteral;
			Cursor c = dbHelper.rawQuery(sql, null);

			// The cursor is closed as soon as the count is read, before any write to the same
			// table.
			boolean noRow = c.getCount() == 0;
			c.close();
			// A missing row is inserted already at status 7; an existing row is updated to 7. Only
			// this else branch also sets the status on the passed message object.
			if (noRow) { // 没有记录
				ContentValues values = new ContentValues();
				values.put("id", pmMsg.getId());
				// The push time must be non-null and is stored as the number its getTime()
				// returns.
				values.put("pushtime", pmMsg.getPushTime()
						.getTime());
				values.put("msgcenter", pmMsg.getBody());
				values.put("userId", userId);
				values.put("appid", appid);
				values.put("status", (short) 7);
				dbHelper.insert(values, "msg");

			} else {// 有此消息
				sql = "update msg set status='7' where id=" + idLiteral;
				dbHelper.execSQL(sql);
				pmMsg.setStatus((short) 7);
			}
			// The alarm is cancelled in both branches.
			am.cancel(pi);
	   } 
	/**
	 * 初始化控件监听器
	 */
	private void initListener(){
		btnBack.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// The title-bar back button goes through onBackPressed, so it returns the same
				// result as the device back key.
				onBackPressed();
			}
			
		});
		imgPic.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// tz stays null until the fetch returns a notice, so taps before then, or after an
				// empty result, do nothing.
				if (tz == null) {
					return;
				}
				Intent intent = new Intent(JjTongzhiActivity.this,ShowImageActivity.class);
				intent.putExtra("title", btStr);
				intent.putExtra("bytePic", tz.getPic());
				JjTongzhiActivity.this.startActivity(intent);
			}
			
		});
	}
	
	@Override
	public void onBackPressed() {
		Intent intent = new Intent();
		// RESULT_OK with an empty intent is always reported, whether or not the notice loaded.
		setResult(RESULT_OK,intent);
		finish();
	}
}
