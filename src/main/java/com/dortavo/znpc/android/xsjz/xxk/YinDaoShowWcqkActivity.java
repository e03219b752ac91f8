/*
 * Shows the score, full marks and time of a task result fetched from Ts_BjtsRwService.getRwResult.
 * The request bean is built from two values saved in the "znpc_sp" preferences, so whatever screen
 * sets yd_jd_lxjcjh and yd_jd_id must do so before this one starts. The fetch runs through a
 * ProgressExecutor: execute builds the bean and calls the service, and doResult parses the
 * returned string into the three text views.
 */
package com.dortavo.znpc.android.xsjz.xxk;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dortavo.znpc.android.R;
import com.dortavo.znts.tsxl.client.service.Ts_BjtsRwService;
import com.dortavo.znts.tsxl.shared.model.Ts_BjtsRw;

import eb.android.ProgressExecutor;
import eb.client.ClientFactory;

/**显示完成情况：需要调用服务以及关联核心包*/
public class YinDaoShowWcqkActivity extends Activity{

	private Button cancleBtn = null;//   1.自定义对话框关闭
	private Button sureBtn;
	private TextView df;
	private TextView mf;
	private TextView ys;
	private String result;
	private String lxjcjh;
	private String rwid;
	private SharedPreferences mPerferences;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.xsjz_yindao_wcqk);
		
		sureBtn = (Button) findViewById(R.id.bt_xiangqing);
		sureBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//2.按确定按钮 显示练习答案情况
				startActivity(new Intent(YinDaoShowWcqkActivity.this,YinDaoShowZxlxAndJxActivity.class));
				YinDaoShowWcqkActivity.this.finish();
			}
		});
		
		mPerferences = this.getSharedPreferences("znpc_sp", MODE_PRIVATE);
		// Missing keys give empty strings, and these are still sent to the service.
		lxjcjh = mPerferences.getString("yd_jd_lxjcjh", "");
		rwid = mPerferences.getString("yd_jd_id", "");
		
		cancleBtn = (Button) findViewById(R.id.bt_guanbi);
        cancleBtn.setOnClickListener(new View.OnClickListener() {
        	
            @Override
            public void onClick(View v) {
            	//3.自定义对话框关闭-返回 练习完成情况页
            	YinDaoShowWcqkActivity.this.finish();
            	// finish is called before onBackPressed, so this screen ends when the close button
            	// is pressed.
            	YinDaoShowWcqkActivity.this.onBackPressed();
            }
        });
		
		df = (TextView) findViewById(R.id.tv_lx_chengji);
		mf = (TextView) findViewById(R.id.tv_lx_manfen);
		ys = (TextView) findViewById(R.id.tv_lx_yongshi);
		
		ProgressExecutor<String> peWcqk = new ProgressExecutor<String>(this){
			
			@Override
			public String execute() throws Exception {
				Ts_BjtsRw bean = new Ts_BjtsRw();
				bean.setLxjcjh(lxjcjh);
				bean.setId(rwid);
				Ts_BjtsRwService ts_BjtsRwService = ClientFactory.createService(Ts_BjtsRwService.class);
				result = ts_BjtsRwService.getRwResult(bean);
				return result;
			}
			
			@Override
			public void doResult(String result) {
				
				// Uses the format "score,full,seconds"; for example, "60,100,59" gives 用时：0:59.
				// Fewer than three fields, or a non-integer third field, throws here.
				String[] result_t = result.split(",");
				
				df.setText("成绩："+result_t[0]);
				mf.setText("满分："+result_t[1]);
				int sec = Integer.parseInt((result_t[2]));
				int min = sec/60;
				int sec_s = sec % 60;
				ys.setText("用时："+min+":"+sec_s);
				
			}
		};
		peWcqk.start();
		
	}

}
