/*
 * Single-choice answer screen with options A to D: it checks the radio matching the passed "zdda",
 * records each new selection as an upper-case letter in zdda, and returns zdda on close under
 * ZuozuoyeZuoda.RESULT_CODE.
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

public class ZDZmtSingleActivity extends Activity {

	/**
	 * Starts as the passed-in extra and is overwritten only by a selection, so it keeps the
	 * caller's value and case until the student picks an option.
	 */
	private String zdda;
	// 选择题RadioGroup
	private RadioGroup m_RadioGroup;
	// 4个选项按钮
	private RadioButton m_RadioA;
	private RadioButton m_RadioB;
	private RadioButton m_RadioC;
	private RadioButton m_RadioD;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zmt_zuoda_single);
		Button bu = (Button) findViewById(R.id.bt_guanbi);

		// 读取上次作答答案
		zdda = this.getIntent().getStringExtra("zdda");

		// 绑定单选按钮组对象
		m_RadioGroup = (RadioGroup) findViewById(R.id.RadioGroupXzt);
		// 绑定按钮对象
		m_RadioA = (RadioButton) findViewById(R.id.RadioButtonA);
		m_RadioB = (RadioButton) findViewById(R.id.RadioButtonB);
		m_RadioC = (RadioButton) findViewById(R.id.RadioButtonC);
		m_RadioD = (RadioButton) findViewById(R.id.RadioButtonD);
		// 选中上次作答的按钮
		Log.v("logcat", "getZdda():" + zdda);
		// Matching ignores case: a passed "b" checks B, and closing without a change returns "b",
		// while tapping C returns "C".
		if (zdda.equalsIgnoreCase("A")) {
			m_RadioA.setChecked(true);
		} else if (zdda.equalsIgnoreCase("B")) {
			m_RadioB.setChecked(true);
		} else if (zdda.equalsIgnoreCase("C")) {
			m_RadioC.setChecked(true);
		} else if (zdda.equalsIgnoreCase("D"))  {
			// A value outside A to D leaves every option unchecked.
			m_RadioD.setChecked(true);
		}

		// 为单选按钮组添加监听器
		m_RadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			// 覆盖选重改变方法
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// 判断选中的是哪一个按钮
				if (checkedId == m_RadioA.getId()) {
					zdda = "A";
				} else if (checkedId == m_RadioB.getId()) {
					zdda = "B";
				} else if (checkedId == m_RadioC.getId()) {
					zdda = "C";
				} else if (checkedId == m_RadioD.getId()) {
					zdda = "D";
				}
			}
		});

		// 监听关闭按钮
		bu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent data = new Intent();
				// Whatever zdda holds at this moment, the last letter picked or the original
				// value, is what the caller receives.
				data.putExtra("zdda", zdda);
				Log.v("logcat", "zdda=" + zdda);
				ZDZmtSingleActivity.this.setResult(ZuozuoyeZuoda.RESULT_CODE, data);
				ZDZmtSingleActivity.this.finish();
			}
		});

	}
}
