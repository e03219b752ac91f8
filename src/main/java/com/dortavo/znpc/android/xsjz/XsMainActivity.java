/*
 * Shows the student's own landing screen with the same structure as the parent screen. The banner
 * is sized from the display width, feature buttons are hidden by permission, and each click opens
 * another activity. The student comes straight from LoginUser.getStudent() and is only printed,
 * not stored. Four permissions are checked, including the one for homework. btZuoye opens
 * XsZuoyeActivity, btCTiJi opens XsjzCtjMain, and btFengXi loads the exam list through
 * ProgressExecutor before it opens XyFengXiActivity2.
 */
package com.dortavo.znpc.android.xsjz;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dortavo.znfx.xscx.client.service.XscxService;
import com.dortavo.znfx.xscx.shared.model.Vxsks;
import com.dortavo.znpc.android.R;
import com.dortavo.znpc.android.application.ZnpcApplication;
import com.dortavo.znpc.android.main.LoginUser;
import com.dortavo.znpc.android.main.MainActivity;
import com.dortavo.znpc.android.xs.zuoye.XsZuoyeActivity;
import com.dortavo.znpc.android.xsjz.xxk.ctj.XsjzCtjMain;

import eb.android.DialogUtils;
import eb.android.ProgressExecutor;
import eb.client.ClientFactory;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class XsMainActivity extends MainActivity implements View.OnClickListener {
	private TextView tvFengXi, tvCTiJi, tvHuDong, tvZuoye, tvYD, tvYJ;

	private Button btFengXi, btCTiJi, btHuDong, btZuoye, btZhuiZong, xsjz_pic;

	/**
	 * Public key constants for other classes. None of them is read in this file.
	 */
	public static final String KSH = "ksh";
	public static final String XDH = "xdh";
	public static final String TESTNUMBER = "testh";
	public static final String KMHH = "kmhh";
	private Intent intent = null;
	public static int biaotou_color = Color.rgb(127, 205, 244);
	private DisplayMetrics dm;

	/**
	 * onCreate must fill dm before this runs, because the banner width comes from it.
	 */
	private void initView() {
		int whh = dm.widthPixels;
		final ProgressDialog progressDialog = new ProgressDialog(this,R.style.CustomDialogStyle);
		
		xsjz_pic = (Button) findViewById(R.id.xsjz_pic);
		xsjz_pic.setBackgroundResource(R.drawable.xs_main_pic);
		xsjz_pic.getLayoutParams().width = whh;
		// Height is 0.294 of the width: a 720 px wide screen gives (int) 211.68, which is 211 px.
		xsjz_pic.getLayoutParams().height = (int) (whh * 0.294);

		btZuoye = (Button) findViewById(R.id.btZuoye);
		btZuoye.setOnClickListener(this);

		btFengXi = (Button) findViewById(R.id.btFengXi);
		btFengXi.setOnClickListener(this);

		btCTiJi = (Button) findViewById(R.id.btCTiJi);
		btCTiJi.setOnClickListener(this);

		btHuDong = (Button) findViewById(R.id.btHuDong);
		btHuDong.setOnClickListener(this);

		btZhuiZong = (Button) findViewById(R.id.btZhuiZong);
		btZhuiZong.setOnClickListener(this);

		tvFengXi = (TextView) findViewById(R.id.tvFengXi);
		tvCTiJi = (TextView) findViewById(R.id.tvCTiJi);
		tvHuDong = (TextView) findViewById(R.id.tvHuDong);
		tvZuoye = (TextView) findViewById(R.id.tvZuoye);

	}

	@Override
	public void onClick(View v) {
		// Cleared on every click because the executor callback also writes this field.
		intent = null;
		if (v == btZuoye) {
			intent = new Intent(XsMainActivity.this, XsZuoyeActivity.class);
			if (intent != null) {
				startActivity(intent);
			}
		} else if (v == btFengXi) {
			ProgressExecutor<List<Vxsks>> getKs = new ProgressExecutor<List<Vxsks>>(this) {
				@Override
				public List<Vxsks> execute() throws Exception {
					List<Vxsks> listks = new ArrayList<Vxsks>();
					short xdh = ZnpcApplication.getXdh(XsMainActivity.this);
					XscxService service = ClientFactory.createService(XscxService.class);
					listks = service.getXsKs(LoginUser.getStudent().getId(), xdh);
					return listks;
				}

				@Override
				public void doResult(List<Vxsks> listks) {
					intent = new Intent(XsMainActivity.this, XyFengXiActivity2.class);
					// A null or empty result is only logged. XyFengXiActivity2 is still started,
					// so it receives a null or empty "listKs" extra and must handle that case.
					if (listks == null || listks.isEmpty()) {
						Log.e("TAG", "没有考试信息！");
					}
					intent.putExtra("listKs", (Serializable) listks);
					if (intent != null) {
						startActivity(intent);
					}
				}
			};
			getKs.start();
		} else if (v == btCTiJi) {
			intent = new Intent(this, XsjzCtjMain.class);
			if (intent != null) {
				startActivity(intent);
			}
		} else if (v == btHuDong) {
			// The helpers come from MainActivity, and nothing starts if they return null.
			intent = getHuDong();
			if (intent != null) {
				startActivity(intent);
			}
		} else if (v == btZhuiZong) {
			intent = getZhuiZhong();
			if (intent != null) {
				startActivity(intent);
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout must be set before initView's findViewById calls, and initView must finish
		// before initRight touches those views.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_xs);
		dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		initView();
		initRight();
		String studentId;
		// A failing student lookup only shows a short toast. startService still runs afterwards.
		try {
			studentId = LoginUser.getStudent().getId();
			System.out.println("studentId=" + studentId);
		} catch (Exception e) {
			DialogUtils.showShortToast(XsMainActivity.this, "获取不到用户信息，请重新登录！");
			e.printStackTrace();
		}
		startService();
	}

	/**
	 * 判断是否有相关权限
	 */
	private void initRight() {
		if (!LoginUser.hasCtj()) {
			btCTiJi.setVisibility(View.GONE);
			tvCTiJi.setVisibility(View.GONE);
		}
		if (!LoginUser.hasFx()) {
			btFengXi.setVisibility(View.GONE);
			tvFengXi.setVisibility(View.GONE);
		}
		if (!LoginUser.hasHd()) {
			btHuDong.setVisibility(View.GONE);
			tvHuDong.setVisibility(View.GONE);
		}
		if (!LoginUser.hasZy()) {
			btZuoye.setVisibility(View.GONE);
			tvZuoye.setVisibility(View.GONE);
		}
	}

	/**
	 * Both overrides only delegate to MainActivity.
	 */
	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
}
