/*
 * Shows one student's homework detail: the student records, the current position and a Zy_Xszy
 * arrive as intent extras, and the Zy_Xszy's detail items fill the list through MxAdapter. The
 * last and next buttons move the position through the record list and call start() on one shared
 * ProgressExecutor. Its execute method reads the record at the new position and calls
 * Zy_ZyglService.getZymxData, and doResult refills the list and the two text fields. Position is
 * the only state that both the buttons and the executor read, so it must be updated before start()
 * is called.
 */
package com.dortavo.znpc.android.js.zuoye;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dortavo.znpc.android.R;
import com.dortavo.znpc.android.main.UserMsg;
import com.dortavo.znzy.zygl.client.service.Zy_ZyglService;
import com.dortavo.znzy.zygl.shared.model.Zy_Xszy;
import com.dortavo.znzy.zygl.shared.model.Zy_Xszymx;

import eb.android.DialogUtils;
import eb.android.ProgressExecutor;
import eb.client.ClientFactory;

import java.util.List;

public class MingxiXq extends Activity implements OnClickListener {
	private DisplayMetrics dm;
	private int width;
	private int height;
	private ListView mxListview;
	private ImageButton btTkRight;
	private TextView edTitle;
	private List<Object[]> data;
	private TextView edKsh;
	private Button btnLast;
	private Button btnNext;
	private int position;
	private TextView edCj;
	private Zy_Xszy xszy;
	private ProgressExecutor<Zy_Xszy> getXszyMx;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initDate();
		// Android requires window features to be requested before setContentView, so this call
		// cannot move below it.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.js_zuoye_mingxi_student_main);
		// 设置自定义的Title
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titles);
		initView();
		initViewData();

	}

	/**
	 * Must run before initViewData, which reads data, position, xszy and the screen size stored
	 * here.
	 */
	private void initDate() {
		Bundle bl = getIntent().getExtras();
		// The starting intent must carry "data", "position" and "zy_Xszy"; without extras, bl is
		// null and this line throws.
		data = (List<Object[]>) bl.get("data");
		position = bl.getInt("position");
		xszy = (Zy_Xszy) bl.get("zy_Xszy");
		dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Width and height in pixels are passed to every MxAdapter built in this activity.
		width = dm.widthPixels;
		height = dm.heightPixels;
	}

	private void initView() {
		edKsh = (TextView) findViewById(R.id.ed_js_zy_mx_ksh);
		edCj = (TextView) findViewById(R.id.ed_js_zy_mx_cj);
		mxListview = (ListView) findViewById(R.id.lv_zuoye_mx);
		btnLast = (Button) findViewById(R.id.btn_js_zuoye_mingxi_student_main_last);
		btnNext = (Button) findViewById(R.id.btn_js_zuoye_mingxi_student_main_next);
		edTitle = (TextView) findViewById(R.id.edTitleText);
		edTitle.setText("作业明细");
		btTkRight = (ImageButton) findViewById(R.id.btBack);
		btTkRight.setOnClickListener(new TkRightClick());
	}

	private void initViewData() {
		// 初始化固定的数据
		List<Zy_Xszymx> zymxs = xszy.getZymxs();
		// The adapter is set even when the list is empty, so the list shows no rows, and both text
		// fields are blanked.
		if (zymxs.isEmpty()) {
			Toast.makeText(this, "该学生的作业完成明细信息为空", Toast.LENGTH_SHORT)
					.show();
			MxAdapter mxAdapter = new MxAdapter(this, zymxs, width, height);
			mxListview.setAdapter(mxAdapter);
			edKsh.setText("");
			edCj.setText("");
		} else {
			MxAdapter mxAdapter = new MxAdapter(this, zymxs, width, height);
			mxListview.setAdapter(mxAdapter);
			// Columns 8 and 9 of the current record fill the fields; concatenating with "" turns a
			// null column into the text "null".
			edKsh.setText(data.get(position)[8] + "");
			edCj.setText(data.get(position)[9] + "");
		}
		getXszyMx = new ProgressExecutor<Zy_Xszy>(this) {

			@Override
			public Zy_Xszy execute() throws Exception {
				// Columns 1 to 4 are parsed as numbers, so a non-numeric value throws
				// NumberFormatException here. The service receives the columns in the order 1, 5,
				// 2, 3, 4, 6, 0.
				int xxh = Integer.parseInt(data.get(position)[1].toString());
				String kmh = data.get(position)[5].toString();
				short xdh = Short.parseShort(data.get(position)[2].toString());
				short njh = Short.parseShort(data.get(position)[3].toString());
				short bjh = Short.parseShort(data.get(position)[4].toString());
				String ksh = data.get(position)[6].toString();
				String tth = data.get(position)[0].toString();
				return ClientFactory.createService(Zy_ZyglService.class)
						.getZymxData(xxh, kmh, xdh, njh, bjh, ksh, tth);
			}

			@Override
			public void doResult(Zy_Xszy result) {
				// Logs every column of the current record with its index, e.g. "i=8=data[i]=…".
				Object[] record = data.get(position);
				for (int i = 0; i < record.length; i++) {
					Log.i("TAG", "i=" + i + "=data[i]=" + record[i]);
				}
				// When the result is null, only a toast is shown, and the list and fields keep the
				// previous student's values.
				if (null != result) {
					List<Zy_Xszymx> zymxs = result.getZymxs();
					if (zymxs.isEmpty()) {
						Toast.makeText(MingxiXq.this, "该学生的作业完成明细信息为空",
								Toast.LENGTH_SHORT).show();
						MxAdapter mxAdapter = new MxAdapter(MingxiXq.this,
								zymxs, width, height);
						mxListview.setAdapter(mxAdapter);
						edKsh.setText("");
						edCj.setText("");
					} else {
						MxAdapter mxAdapter = new MxAdapter(MingxiXq.this,
								zymxs, width, height);
						mxListview.setAdapter(mxAdapter);
						edKsh.setText(data.get(position)[8] + "");
						edCj.setText(data.get(position)[9] + "");
					}
				} else {
					Toast.makeText(MingxiXq.this, "该学生的作业完成明细信息为空",
							Toast.LENGTH_SHORT).show();
				}
			}
		};
		btnLast.setOnClickListener(this);
		btnNext.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Position only changes inside its bounds. For example, with 5 records, next at position 4
		// and last at position 0 show a toast and fetch nothing.
		if (v.equals(btnLast)) {
			if (position > 0) {
				position = position - 1;
				getXszyMx.start();
			} else {
				DialogUtils.showShortToast(MingxiXq.this, "这是第一位学生了！");
			}
		} else if (v.equals(btnNext)) {
			// data.size() - 1 is the last valid index; an empty list gives -1, so next never
			// fetches.
			if (position < data.size() - 1) {
				position = position + 1;
				getXszyMx.start();
			} else {
				DialogUtils.showShortToast(MingxiXq.this, "这是最后一位学生了！");
			}
		}
	}

	/**
	 * Opens the UserMsg activity on click.
	 */
	class BtUserMsgListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(MingxiXq.this, UserMsg.class);
			MingxiXq.this.startActivity(intent);
		}
	}

	/**
	 * 返回按钮响应事件
	 */
	private class TkRightClick implements OnClickListener {
		@Override
		public void onClick(View v) {
			MingxiXq.this.onBackPressed();
		}
	}

}
