/*
 * Fill-in answer screen: the passed "zdda" is shown in an editable text box, and on close the
 * box's current text is returned as "zdda" under ZuozuoyeZuoda.RESULT_CODE.
 */
package com.dortavo.znpc.android.xs.zuoye;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.dortavo.znpc.android.R;

public class ZDZmtTiankongActivity extends Activity {
	// 文本框，记录答案
	private EditText tx;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 设置屏幕的布局界面
		setContentView(R.layout.zmt_zuoda_tiankong);
		// 读取上次作答内容
		tx = (EditText)this.findViewById(R.id.et_jieda);
		
		String zdda = this.getIntent().getStringExtra("zdda");
		// The earlier answer is placed in the box so the student edits it rather than starting
		// over.
		tx.setText(zdda);
		// 绑定监听关闭按钮
		Button bu = (Button) findViewById(R.id.bt_guanbi);
		bu.setOnClickListener(new View.OnClickListener() {
			// 重写监听事件
			@Override
			public void onClick(View v) {
				// Concatenating with "" turns the box's contents into a String; the box, not the
				// extra, is the source, so the student's edits are what go back.
				String zdda = "" + tx.getText();
				Intent data = new Intent();
				data.putExtra("zdda", zdda);
				Log.v("logcat", "zdda=" + zdda);
				// 设置返回值
				ZDZmtTiankongActivity.this.setResult(ZuozuoyeZuoda.RESULT_CODE, data);
				// 关闭当前界面
				ZDZmtTiankongActivity.this.finish();
			}
		});

	}
}
