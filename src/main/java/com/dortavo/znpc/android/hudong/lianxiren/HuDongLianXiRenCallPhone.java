/*
 * Lets the user pick one of the numbers passed in the "phonelist" extra and hands it to the
 * dialer. When an "sms_body" extra is present it opens an SMS composer prefilled with that text
 * instead. The activity closes after a pick, and the cancel button just closes it.
 */
package com.dortavo.znpc.android.hudong.lianxiren;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.dortavo.znpc.android.R;

/**
 * 好友有多个号码时选一个: 有 sms_body 时发短信, 否则打电话
 */
public class HuDongLianXiRenCallPhone extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hudong_lianxiren_callphone);
		final String[] phones = getIntent().getStringArrayExtra("phonelist");
		// Only null selects dial mode; an empty string still selects SMS mode, because the code
		// tests for null alone.
		final String smsBody = getIntent().getStringExtra("sms_body");
		((TextView) findViewById(R.id.tv_callphone_title)).setText(smsBody == null ? "选择要拨打的号码" : "选择发短信的号码");
		ListView lvPhone = (ListView) findViewById(R.id.lv_callphone);
		lvPhone.setAdapter(new ArrayAdapter<String>(this, R.layout.hudong_lianxiren_callphone_item,
				R.id.tv_callphone_number, phones));
		lvPhone.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Numbers are trimmed before the URI is built, so " 123 " becomes "tel:123".
				String phone = phones[position].trim();
				Intent intent;
				if (smsBody == null) {
					// ACTION_DIAL opens the dialer with the number filled in; it does not place
					// the call itself.
					intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
				} else {
					intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + phone));
					intent.putExtra("sms_body", smsBody);
				}
				startActivity(intent);
				finish();
			}
		});
		((Button) findViewById(R.id.btn_callphone_cancel)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
