/*
 * Shows a landing screen of feature buttons for the logged-in parent, with a banner sized to the
 * display width, and sends each button click to another activity. onCreate must fill dm before
 * initView, because initView reads the screen width from it. initView must run before initRight,
 * because initRight hides the views that initView looks up. onCreate then looks up the student
 * linked to LoginUser.getParent(), stores its id in the static ksh and in the "znpc_sp"
 * preferences, and calls startService. The btFengXi click fetches the student's exam list through
 * ProgressExecutor before it opens XyFengXiActivity2.
 */
package com.dortavo.znpc.android.xsjz;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.dortavo.znfx.xscx.client.service.XscxService;
import com.dortavo.znfx.xscx.shared.model.Vxsks;
import com.dortavo.znpc.android.R;
import com.dortavo.znpc.android.application.ZnpcApplication;
import com.dortavo.znpc.android.main.LoginUser;
import com.dortavo.znpc.android.main.MainActivity;
import com.dortavo.znpc.android.xsjz.xxk.ctj.JzCtjMain;
import com.dortavo.znpc.userParam.shared.model.Student;

import eb.android.ProgressExecutor;
import eb.client.ClientFactory;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class JzMainActivity extends MainActivity implements
		View.OnClickListener {
	private TextView tvFengXi, tvCTiJi, tvHuDong, tvZuoye, tvTxzs,
			tvYD, tvYJ;

	private Button btFengXi, btCTiJi, btHuDong, btZuoye, btZhuiZong, xsjz_pic;
	private Intent intent = null;
	private String studentId;
	public static int biaotou_color = Color.rgb(127, 205, 244);
	private DisplayMetrics dm;
	/**
	 * Static, so the id set in onCreate can be read by other classes without an instance, and it
	 * keeps its last value if a later lookup fails.
	 */
	public static String ksh;

	/**
	 * Requires dm to be filled already, since the banner width comes from dm.widthPixels.
	 */
	private void initView() {
		int xdh = ZnpcApplication.getXdh(JzMainActivity.this);
		Log.i("TAG", "jzMain=" + xdh);
		int whh = dm.widthPixels;
		xsjz_pic = (Button) findViewById(R.id.xsjz_pic);
		xsjz_pic.setBackgroundResource(R.drawable.jz_main_pic);
		xsjz_pic.getLayoutParams().width = whh;
		// The banner keeps a fixed aspect ratio: for a width of 1080 px the height is (int)
		// 317.52, which is 317 px.
		xsjz_pic.getLayoutParams().height = (int) (whh * 0.294);
		btFengXi = (Button) findViewById(R.id.btFengXi);
		btFengXi.setOnClickListener(this);
		btCTiJi = (Button) findViewById(R.id.btCTiJi);
		btCTiJi.setOnClickListener(this);
		btHuDong = (Button) findViewById(R.id.btHuDong);
		btHuDong.setOnClickListener(this);
		btZhuiZong = (Button) findViewById(R.id.btZhuiZong);
		btZhuiZong.setOnClickListener(this);
		btZuoye = (Button) findViewById(R.id.btZuoye);
		btZuoye.setOnClickListener(this);

		tvFengXi = (TextView) findViewById(R.id.tvFendXi);
		tvCTiJi = (TextView) findViewById(R.id.tvCTiJi);
		tvHuDong = (TextView) findViewById(R.id.tvHuDong);
		tvZuoye = (TextView) findViewById(R.id.tvZuoye);
	}

	/*
	 * 按钮监听
	 */
	@Override
	public void onClick(View v) {
		// The intent field is shared with the anonymous executor callback, so it is cleared first.
		intent = null;
		if (v == btFengXi) {
			// execute() builds an XscxService through ClientFactory and asks it for exams by
			// student id and the getXdh value, and doResult() receives the returned list to start
			// the next screen.
			ProgressExecutor<List<Vxsks>> getKs = new ProgressExecutor<List<Vxsks>>(this) {
				@Override
				public List<Vxsks> execute() throws Exception {
					List<Vxsks> listKs = new ArrayList<Vxsks>();
					short xdh = ZnpcApplication
							.getXdh(JzMainActivity.this);
					XscxService service = ClientFactory
							.createService(XscxService.class);
					Student student = ZnpcApplication.getStudent(
							LoginUser.getParent(), getBaseContext());
					listKs = service.getXsKs(student.getId(), xdh);
					return listKs;
				}
				@Override
				public void doResult(List<Vxsks> ks) {
					intent = new Intent(JzMainActivity.this,
							XyFengXiActivity2.class);
					// putExtra needs a Serializable, so the list is cast, and the cast throws if
					// the returned list type is not Serializable. The receiver reads it under the
					// key "listKs".
					intent.putExtra("listKs", (Serializable) ks);
					if (intent != null) {
						startActivity(intent);
					}
				}
			};
			getKs.start();
		} else if (v == btCTiJi) {
			intent = new Intent(this, JzCtjMain.class);
			if (intent != null) {
				startActivity(intent);
			}
		} else if (v == btHuDong) {
			// The helper methods come from MainActivity, and the null check means no activity
			// starts when they return null.
			intent = getHuDong();
			if (intent != null) {
				startActivity(intent);
			}
		} else if (v == btZhuiZong) {
			intent = getZhuiZhong();
			if (intent != null) {
				startActivity(intent);
			}
		} else if (v == btZuoye) {
			intent = getZuoye();
			if (intent != null) {
				startActivity(intent);
			}
		}
	}

	/**
	 * 判断所有功能的权限
	 */
	private void initRight() {
		// Each denied feature hides both its button and its label with GONE, so the layout closes
		// the gap. btZhuiZong and btZuoye are not checked here.
		if (!LoginUser.hasFx()) {
			btFengXi.setVisibility(View.GONE);
			tvFengXi.setVisibility(View.GONE);
		}
		if (!LoginUser.hasCtj()) {
			btCTiJi.setVisibility(View.GONE);
			tvCTiJi.setVisibility(View.GONE);
		}
		if (!LoginUser.hasHd()) {
			btHuDong.setVisibility(View.GONE);
			tvHuDong.setVisibility(View.GONE);
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_jz);
		SharedPreferences mPerferences = getSharedPreferences("znpc_sp", MODE_PRIVATE);
		SharedPreferences.Editor mEditor = mPerferences.edit();
		dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		initView();
		/***** 说明哪些功能没有权限，不可以按 *****/
		initRight();
		// If the student lookup throws, including a NullPointerException from a null student, only
		// a toast is shown. ksh and studentId then keep their previous values, and the screen
		// stays open.
		try {
			Student stu = ZnpcApplication.getStudent(LoginUser.getParent(), getBaseContext());
			ksh = stu.getId();
			System.out.println("考生的id为：" + ksh);
			studentId = stu.getId();
			mEditor.putString("studentId", studentId);
			// commit writes synchronously, and its boolean result is not checked.
			mEditor.commit();
		} catch (Exception e) {
			Toast.makeText(getBaseContext(), "获取不到用户信息，请重新登录！",
					Toast.LENGTH_LONG).show();
			e.printStackTrace();
		}
		// Runs even when the student lookup failed.
		startService();
	}

	/**
	 * Both lifecycle overrides only delegate to MainActivity.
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
