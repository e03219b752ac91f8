/*
 * Shows a help screen with a custom title bar whose back button calls onBackPressed, and offers a
 * static helper that reads a raw resource into one string.
 */
package com.dortavo.znpc.android.main;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dortavo.znpc.android.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class HelpActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.help);
		super.onCreate(savedInstanceState);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,R.layout.xy_top);
		TextView edTitle = (TextView) findViewById(R.id.xsjz_center);
		edTitle.setText("帮助");
		ImageButton btBack = (ImageButton) findViewById(R.id.xsjz_back);
		btBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				HelpActivity.this.onBackPressed();
			}

		});
		this.findView();
	}
	private void findView() {
	}
	


	/**
	 * 从Raw读取文件
	 */
	public static String readFile(final Context context, final int resId) {
		// Lines are read one at a time and each gets "\n" appended, so non-empty output always
		// ends in a newline even if the file did not; an empty resource gives "".
		InputStream is = context.getResources().openRawResource(resId);
		// InputStreamReader uses the platform default charset, so the raw file must be in that
		// encoding to decode correctly.
		BufferedReader br = new BufferedReader(new InputStreamReader(is));
		StringBuilder sb = new StringBuilder();
		// An IOException part way through is only logged, and the text read up to that point is
		// returned.
		try {
			String str = br.readLine();
			while (str != null) {
				sb.append(str + "\n");
				str = br.readLine();
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Closing the BufferedReader also closes the resource stream it wraps.
			try {
				br.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		return sb.toString();
	}

}
