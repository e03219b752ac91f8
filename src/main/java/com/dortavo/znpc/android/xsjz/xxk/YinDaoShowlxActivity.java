/*
 * Shows practice questions one at a time. It picks the question list from a static field of one of
 * two other activities, depending on the logged-in role. The current entry's "STH" HTML is shown
 * in a WebView, with its "FS" score in the header text. Next and previous buttons step through the
 * entries. The index i survives each redraw because refresh re-runs onCreate on the same instance,
 * which keeps its fields.
 */
package com.dortavo.znpc.android.xsjz.xxk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.dortavo.znpc.android.R;
import com.dortavo.znpc.android.main.LoginUser;
import com.dortavo.znpc.android.utils.AppMethod;

import java.util.List;
import java.util.Map;

public class YinDaoShowlxActivity extends Activity {
	private WebView webView;
	private String mimeType = "text/html";
	private String encoding = "utf-8";
	private TextView tv;
	/**
	 * Zero-based position of the question on screen, shared by all four button listeners and kept
	 * across refresh calls.
	 */
	private int i=0;
	private Button bt_next;
	private Button bt_pre;
	private Button bt_shuaxin;
	private Button bt_back;
	private List<Map<String, Object>> lxdata;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xsjz_yd_show_lx);
		if(LoginUser.isParent()){
			lxdata = YinDaoBzlxActivity.lxdata;
		}else if(LoginUser.isStudent()){
			lxdata = BujiutishengLxActivity.lxdata;
		}
		webView = (WebView) findViewById(R.id.webview);
		tv = (TextView) findViewById(R.id.xsjz_yd_show_tx);
		try {
			// With 5 entries and i=0 the header reads 共5题,第1题 followed by the FS value and 分. A
			// null list throws here and lands in the catch, leaving the header and the page unset.
			tv.setText("共"+lxdata.size()+"题,第"+(i+1)+"题"+lxdata.get(i).get("FS")+"分");
			String url = lxdata.get(i).get("STH")+"";
			url = AppMethod.replaceHtmlImageURL(url);
			webView.loadDataWithBaseURL("", url, mimeType, encoding, "");

		} catch (Exception e) {
			System.out.println("lxdata is null?");
			e.printStackTrace();
		}
		bt_next = (Button) findViewById(R.id.xsjz_yd_show_bt_next);
		bt_next.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				// Stops at index size-1, so with 5 entries i never passes 4. The null check
				// matters because lxdata is never assigned when the user is neither parent nor
				// student.
				if(lxdata!=null && i<lxdata.size()-1){i++;refresh();
				}else{
					Toast.makeText(getBaseContext(), "没有下一页", Toast.LENGTH_SHORT).show();
					}
			}
		});
		
		bt_pre = (Button) findViewById(R.id.xsjz_yd_show_bt_pre);
		bt_pre.setOnClickListener(new View.OnClickListener(){
					public void onClick(View v) {
						if(i>0){i--;refresh();
						}else{
							Toast.makeText(getBaseContext(), "没有上一页", Toast.LENGTH_SHORT).show();
							}
							}
								});
		bt_shuaxin = (Button) findViewById(R.id.xsjz_yd_show_bt_shuaxin);	
		bt_shuaxin.setOnClickListener(new View.OnClickListener(){
					public void onClick(View v) {
						refresh();
					}
		});
		bt_back = (Button) findViewById(R.id.xsjz_yd_show_bt_back);	
		bt_back.setOnClickListener(new View.OnClickListener(){
					public void onClick(View v) {
						startActivity(new Intent(YinDaoShowlxActivity.this,YinDaoMActivity.class));
						finish();
					}
		});
	}
	// Rebuilds the whole screen for the current question index
	private void refresh() {
		  // Re-running onCreate re-inflates the layout, looks up all views again, rebinds every
		  // button and re-reads the role's list, so the screen follows the updated i.
		  onCreate(null);
	}
}
