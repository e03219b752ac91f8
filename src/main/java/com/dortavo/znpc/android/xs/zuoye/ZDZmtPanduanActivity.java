/*
 * True/false answer screen: it checks the radio matching the passed "zdda" ("对" or "错"), tracks
 * the choice in zdda as it changes, and returns zdda on close under ZuozuoyeZuoda.RESULT_CODE.
 */
package com.dortavo.znpc.android.xs.zuoye;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.dortavo.znpc.android.R;

public class ZDZmtPanduanActivity extends Activity {
	// 答案
	private String zdda;
	// 判断题 radio
	private RadioGroup m_RadioGroupPd;
	// 对 radio
	private RadioButton m_RadioR;
	// 错 radio
	private RadioButton m_RadioW;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zmt_zuoda_panduan);
		zdda = this.getIntent().getStringExtra("zdda");
		// 绑定单选按钮组对象
		m_RadioGroupPd = (RadioGroup) findViewById(R.id.RadioGroupPdt);
		// 绑定按钮对象
		m_RadioR = (RadioButton) findViewById(R.id.RadioButtonRight);
		m_RadioW = (RadioButton) findViewById(R.id.RadioButtonWrong);
		// 设置初始选中的按钮
		System.out.println("getZdda():" + zdda);
		// Any other value, including an empty one, leaves both buttons unchecked, so closing
		// without a choice returns exactly the value passed in.
		if (zdda.equals("对")) {
			m_RadioR.setChecked(true);
		} else if (zdda.equals("错")) {
			m_RadioW.setChecked(true);
		}
		// 为单选按钮组添加监听器
		m_RadioGroupPd
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					// 覆盖选重改变方法
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// 判断选中的是哪一个按钮
						if (checkedId == m_RadioR.getId()) {
							// The listener is attached after the initial check, so preselection
							// does not run it; only a user's change rewrites zdda.
							zdda = "对";
						} else if (checkedId == m_RadioW.getId()) {
							zdda = "错";
						}
					}
				});
		// 监听关闭按钮
		Button bu = (Button) findViewById(R.id.bt_guanbi);
		bu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent data = new Intent();
				// Holds the latest selection, or the passed-in value if nothing was chosen.
				data.putExtra("zdda", zdda);
				Log.v("logcat", "zdda=" + zdda);
				ZDZmtPanduanActivity.this.setResult(ZuozuoyeZuoda.RESULT_CODE, data);
				ZDZmtPanduanActivity.this.finish();
			}
		});
	}
}
