/*
 * Shows a finished practice's score, full marks and time taken. These are parsed from the
 * comma-separated string held in the static YinDaoShowZxlxActivity.xsjiaojuan. One button opens
 * YinDaoShowZxlxAndJxActivity and closes this screen, and the other only closes it.
 */
package com.dortavo.znpc.android.xsjz.xxk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dortavo.znpc.android.R;

import eb.android.DialogUtils;

/**显示完成成绩*/
public class YinDaoShowWccjActivity extends Activity{

	private Button cancleBtn = null;        //自定义对话框关闭
	private Button sureBtn;
	private TextView df;
	private TextView mf;
	private TextView ys;
	private String result;
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.xsjz_yindao_wcqk);
		
		sureBtn = (Button) findViewById(R.id.bt_xiangqing);
		sureBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(YinDaoShowWccjActivity.this,YinDaoShowZxlxAndJxActivity.class));
				YinDaoShowWccjActivity.this.finish();
			}
		});
		
		cancleBtn = (Button) findViewById(R.id.bt_guanbi);
        cancleBtn.setOnClickListener(new View.OnClickListener() {
        	
            @Override
            public void onClick(View v) {
            	YinDaoShowWccjActivity.this.finish();
            }
        });
		
		df = (TextView) findViewById(R.id.tv_lx_chengji);
		mf = (TextView) findViewById(R.id.tv_lx_manfen);
		ys = (TextView) findViewById(R.id.tv_lx_yongshi);
		
		try {
			result = YinDaoShowZxlxActivity.xsjiaojuan;
			System.out.println("wccj_result"+result);
			
			// Expects at least three fields: score, full marks and seconds. For example,
			// "85,100,125" shows 成绩：85, 满分：100 and 用时：2:5, because seconds are not zero-padded.
			String[] result_t = result.split(",");
			
			df.setText("成绩："+result_t[0]);
			mf.setText("满分："+result_t[1]);
			int sec = Integer.parseInt((result_t[2]));
			int min = sec/60;
			int sec_s = sec % 60;
			ys.setText("用时："+min+":"+sec_s);
		} catch (Exception e) {
			DialogUtils.showShortToast(YinDaoShowWccjActivity.this,"异常："+e);
			e.printStackTrace();
		}
	}
}
