/*
 * First registration step: the user enters a name and a school and picks a region. onCreate sets a
 * custom title bar, finds the views, starts a background load of regions and wires the listeners.
 * When the regions arrive, changeDq picks the saved region or else the first, shows it and stores
 * its name, URL and IM app id in AppParam. The next button checks the inputs and passes a
 * TRegister, the chosen region and the whole region list to RegisterQrActivity.
 */
package com.dortavo.znpc.android.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dortavo.znpc.android.R;
import com.dortavo.znpc.android.cache.RegisterQyCache;
import com.dortavo.znpc.android.js.PopMenu;
import com.dortavo.znpc.android.utils.AppMethod;
import com.dortavo.znpc.main.shared.model.TRegister;
import com.dortavo.znpc.main.shared.model.TRegister_qy;

import eb.android.AppParam;
import eb.android.DialogUtils;
import eb.android.ProgressExecutor;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 注册第一步: 填写考生姓名、学校, 选择所在地区(即注册到的服务器), 然后到 RegisterQrActivity 确认并填写账号
 */
public class RegisterActitvty extends Activity {
	private EditText etKsxm, etXxmc;
	private TextView tvDq;
	private Button btnXyb;
	/**
	 * Chosen region; null until the region load succeeds, which the next button checks.
	 */
	private TRegister_qy tRegister_qy;
	/**
	 * Loaded regions; while this is null, a tap on the region field does nothing.
	 */
	private List<TRegister_qy> qyList;
	private PopMenu menu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.register);
		// The custom title must be requested before setContentView, and its layout is applied
		// after it.
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.xy_top);
		initView();
		initViewData();
		initListener();
	}

	private void initView() {
		etKsxm = (EditText) findViewById(R.id.et_reg_ksxm);
		etXxmc = (EditText) findViewById(R.id.et_reg_xxmc);
		tvDq = (TextView) findViewById(R.id.sp_reg_dq);
		btnXyb = (Button) findViewById(R.id.btn_reg_xyb);
		TextView mid = (TextView) findViewById(R.id.xsjz_center);
		mid.setText("注册");
		ImageButton btBack = (ImageButton) findViewById(R.id.xsjz_back);
		btBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				onBackPressed();
			}
		});
	}

	/**
	 * 取地区列表, 选中已保存的地区(没有则第一个)
	 */
	private void initViewData() {
		ProgressExecutor<List<TRegister_qy>> getRegQy = new ProgressExecutor<List<TRegister_qy>>(this) {
			@Override
			public List<TRegister_qy> execute() throws Exception {
				List<TRegister_qy> list = null;
				// The cached region sequence is tried first and getDefaultQys is the fallback when
				// it is null or empty; an exception is only logged, and list keeps whatever it was
				// last assigned.
				try {
					list = RegisterQyCache.cache.sequenceValues();
					if (list == null || list.isEmpty()) {
						list = RegisterQyCache.cache.getDefaultQys();
					}
				} catch (Exception e) {
					Log.i("TAG", "", e);
				}
				return list;
			}

			@Override
			public void doResult(List<TRegister_qy> list) {
				// On a null or empty result qyList and the region stay unset, so the next button
				// reports that no region is chosen.
				if (list == null || list.isEmpty()) {
					DialogUtils.showShortToast(RegisterActitvty.this, "无法获取所在地区，请与管理员联系！");
					return;
				}
				qyList = list;
				// Starts from the first region and switches to one whose name equals the name
				// saved in AppParam; if several match, the last one wins.
				TRegister_qy qy = qyList.get(0);
				for (TRegister_qy q : qyList) {
					if (q.getQymc() != null && q.getQymc().equals(AppParam.getInstance().getQy())) {
						qy = q;
					}
				}
				changeDq(qy);
			}
		};
		getRegQy.start();
	}

	/**
	 * 选定地区: 显示并保存(注册请求发往该地区的服务器)
	 */
	private void changeDq(TRegister_qy qy) {
		tRegister_qy = qy;
		tvDq.setText(qy.getQymc());
		// The in-memory AppParam values change before save, so a failed save still leaves them
		// changed and only a toast reports it.
		AppParam.getInstance().setQy(qy.getQymc());
		AppParam.getInstance().setSpecAppUrl(qy.getQyurl());
		AppParam.getInstance().setSpecImAppID(qy.getImAppID());
		try {
			AppParam.getInstance().save();
		} catch (Exception e) {
			DialogUtils.showShortToast(this, "区域保存失败");
		}
	}

	/**
	 * Menu rows follow qyList order, so a tapped position indexes qyList directly.
	 */
	private List<Map<String, Object>> getData() {
		List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
		for (TRegister_qy qy : qyList) {
			Map<String, Object> city = new HashMap<String, Object>();
			city.put(PopMenu.KEY, qy.getQymc());
			data.add(city);
		}
		return data;
	}

	private void initListener() {
		tvDq.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (qyList == null) {
					return;
				}
				// A new menu is built on each tap, with the first value from
				// AppMethod.getWidthandHeight as its last argument.
				menu = new PopMenu(v, RegisterActitvty.this, getData(), new OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						changeDq(qyList.get(position));
						menu.closeMenu();
					}
				}, AppMethod.getWidthandHeight(RegisterActitvty.this)[0]);
				menu.changPopState(v);
			}
		});
		btnXyb.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String ksxm = etKsxm.getText().toString().trim();
				String xxmc = etXxmc.getText().toString().trim();
				// Inputs are trimmed, so fields holding only spaces count as empty.
				if ("".equals(ksxm) || "".equals(xxmc)) {
					DialogUtils.showShortToast(RegisterActitvty.this, "请填写考生姓名和学校名称！");
				} else if (tRegister_qy == null) {
					DialogUtils.showShortToast(RegisterActitvty.this, "请选择所在地区！");
				} else {
					TRegister tRegister = new TRegister();
					tRegister.setUsername(ksxm);
					tRegister.setXxmc(xxmc);
					tRegister.setQymc(tRegister_qy.getQymc());
					tRegister.setQyurl(tRegister_qy.getQyurl());
					Intent intent = new Intent(RegisterActitvty.this, RegisterQrActivity.class);
					intent.putExtra("tRegister", tRegister);
					intent.putExtra("tRegister_qy", tRegister_qy);
					intent.putExtra("qyList", (Serializable) qyList);
					startActivity(intent);
				}
			}
		});
	}
}
