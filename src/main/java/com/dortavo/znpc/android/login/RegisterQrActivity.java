/*
 * Runs the second step of registration. The launching Intent supplies the account draft, the
 * chosen region and the list of regions. The screen shows name, school and region, lets the user
 * pick another region from a popup, and collects mobile, email, account and password. When the
 * mobile, email or account field changes focus, a background call asks RegisterService whether
 * that value is already registered and stores the answer in a flag. The register button sends the
 * request only when all five fields are filled, the two passwords match and none of those flags is
 * set.
 */
package com.dortavo.znpc.android.login;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.dortavo.znpc.android.R;
import com.dortavo.znpc.android.js.PopMenu;
import com.dortavo.znpc.android.utils.AppMethod;
import com.dortavo.znpc.main.client.service.RegisterService;
import com.dortavo.znpc.main.shared.model.TRegister;
import com.dortavo.znpc.main.shared.model.TRegister_qy;

import eb.android.AppParam;
import eb.android.DialogUtils;
import eb.android.ProgressExecutor;
import eb.client.ClientFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RegisterQrActivity extends Activity{
	private EditText etSj, etEmail, etDlzh, etMm, etQrmm;
	private TextView tvXx, tvXm, tvDq;
	private TRegister tRegister;
	private TRegister_qy tRegister_qy;
	private List<TRegister_qy> qyList;
	private Button btnZc;
	/**
	 * Written only by the finished focus checks. They start false, so a field whose check never
	 * ran counts as not registered.
	 */
	private boolean isRegMobile, isRegDzyx, isRegDlzh;
	private ImageView ivSj, ivDzyx, ivDlzh;
	private PopMenu menu;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android needs requestWindowFeature before setContentView, and setFeatureInt for the
		// custom title only after it.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		this.setContentView(R.layout.register_queren);
		this.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.xy_top);
		// initData must come first because initViewData reads tRegister and the popup reads
		// qyList. initView must run before initViewData and initListener because they use its
		// views.
		initData();
		initView();
		initViewData();
		initListener();
	}
	private void initData() {
		// All three values come from the launching Intent's extras. tRegister may be null, which
		// initViewData allows, but qyList is iterated when the region popup opens.
		tRegister = (TRegister) this.getIntent().getExtras().get("tRegister");
		tRegister_qy = (TRegister_qy) this.getIntent().getExtras().get("tRegister_qy");
		qyList = (List<TRegister_qy>) this.getIntent().getExtras().get("qyList");
	}
	private void initView() {
		tvXm = (TextView) findViewById(R.id.et_reg_qr_ksxm);
		tvXx = (TextView) findViewById(R.id.et_reg_qr_xx);
		tvDq = (TextView) findViewById(R.id.sp_reg_qr_dq);
		etSj = (EditText) findViewById(R.id.et_reg_qr_sjhm);
		etEmail = (EditText) findViewById(R.id.et_reg_qr_dzyx);
		etDlzh = (EditText) findViewById(R.id.et_reg_qr_dlzh);
		etMm = (EditText) findViewById(R.id.et_reg_qr_mm);
		etQrmm = (EditText) findViewById(R.id.et_reg_qr_qrmm);
		btnZc = (Button) findViewById(R.id.btn_reg_qr_zc);
		ivSj = (ImageView) findViewById(R.id.img_reg_qr_sjhm_sfcz);
		ivDzyx = (ImageView) findViewById(R.id.img_reg_qr_dzyx_sfcz);
		ivDlzh = (ImageView) findViewById(R.id.img_reg_qr_dlzh_sfcz);
		TextView mid = (TextView)findViewById(R.id.xsjz_center);
		mid.setText("注册");
		ImageButton btBack = (ImageButton)findViewById(R.id.xsjz_back);
		btBack.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				onBackPressed();
			}
		});
	}
	private void initViewData() {
		if (tRegister != null) {
			tvXm.setText(this.tRegister.getUsername());
			tvXx.setText(this.tRegister.getXxmc());
			tvDq.setText(this.tRegister.getQymc());
		}
		// The region listener is attached even when tRegister is null, so a region can still be
		// picked.
		tvDq.setOnClickListener(new DqPop());
	}
	class DqPop implements OnClickListener{
		public DqPop() {
		}
		@Override
		public void onClick(View v) {
			// Each click builds a new PopMenu as wide as the first value from getWidthandHeight.
			// It is kept in the menu field so the item listener can close it.
			menu = new PopMenu(v, RegisterQrActivity.this, getData(), new ListClickListenerDq(),
					AppMethod.getWidthandHeight(RegisterQrActivity.this)[0]);
			menu.changPopState(v);
		}
	}

	class ListClickListenerDq implements OnItemClickListener {
		public ListClickListenerDq() {
		}
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Map tobj = (Map) parent.getItemAtPosition(position);
			// The position indexes qyList directly. This holds because getData builds one row per
			// qyList entry in the same order.
			tRegister_qy = qyList.get(position);
			tvDq.setText(tRegister_qy.getQymc());
			// The chosen region's name, URL and IM app id are saved to app parameters immediately, before
			// registration is attempted. If saving fails, only a toast is shown and the on-screen
			// selection stays.
			AppParam.getInstance().setQy(tRegister_qy.getQymc());
			AppParam.getInstance().setSpecAppUrl(tRegister_qy.getQyurl());
			AppParam.getInstance().setSpecImAppID(tRegister_qy.getImAppID());
			try {
				AppParam.getInstance().save();
			} catch (Exception e) {
				DialogUtils.showShortToast(RegisterQrActivity.this, "区域保存失败");
			}
			menu.closeMenu();
		}
	}
	private List<Map<String, Object>> getData(){
		// Each popup row is a map holding only the region name under "key".
		List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
		for (TRegister_qy qy : qyList) {
			Map<String, Object> city = new HashMap<String, Object>();
			city.put("key", qy.getQymc());
			data.add(city);
		}
		return data;
	}
	private void initListener() {
		btnZc.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// Values are compared with "" untrimmed, so a field holding only spaces counts as
				// filled.
				if (!"".equals(etSj.getText().toString())
						&& !"".equals(etEmail.getText().toString())
						&& !"".equals(etDlzh.getText().toString())
						&& !"".equals(etMm.getText().toString())
						&& !"".equals(etQrmm.getText().toString())) {
					if (etMm.getText().toString().equals(etQrmm.getText().toString())) {
						ProgressExecutor<Short> doRegister = new ProgressExecutor<Short>(
								RegisterQrActivity.this) {
							@Override
							public Short execute() throws Exception {
								// The region fields come from tRegister_qy when the request runs,
								// so a region picked in the popup replaces the one from the
								// Intent.
								tRegister.setQyurl(tRegister_qy.getQyurl());
								tRegister.setQymc(tRegister_qy.getQymc());
								tRegister.setMobile(etSj.getText().toString());
								tRegister.setEmail(etEmail.getText().toString());
								tRegister.setAccount(etDlzh.getText().toString());
								tRegister.setPwd(etMm.getText().toString());
								Short s;
								// Any exception from doRegister, including a server rejection,
								// becomes 1; 0 means the call returned normally. doResult uses
								// this code to pick the toast.
								try {
									ClientFactory
											.createService(RegisterService.class)
											.doRegister(tRegister);
									s = 0;
								} catch (Exception e) {
									Log.e("RegisterQrActivity", "doRegister failed", e);
									s = 1;
								}
								return s;
							}

							@Override
							public void doResult(Short t) {
								if (t == 0) {
									DialogUtils.showShortToast(
											RegisterQrActivity.this, "完成注册！");
								} else {
									DialogUtils.showShortToast(
											RegisterQrActivity.this, "注册失败！");
								}
							}
						};
						// The flags hold the result of each field's most recent finished check.
						// The executor is always built, but start() runs only when no flag is set.
						if (!isRegMobile && !isRegDzyx && !isRegDlzh) {
							doRegister.start();
						} else {
							DialogUtils.showShortToast(RegisterQrActivity.this,
									"注册信息有误请重新输入！");
						}
					} else {
						DialogUtils.showShortToast(RegisterQrActivity.this,
								"确认密码与密码不一致，请检查确认！");
					}
				} else {
					DialogUtils.showShortToast(RegisterQrActivity.this,
							"请完整填写注册信息！");
				}
			}
		});
		// A check starts on every focus change, whether focus is gained or lost, because arg1 is
		// ignored. An empty field is also sent to the server.
		etSj.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View view, boolean arg1) {
				ProgressExecutor<Boolean> isRegisterMobile = new ProgressExecutor<Boolean>(
						RegisterQrActivity.this) {

					@Override
					public Boolean execute() throws Exception {
						return ClientFactory.createService(
								RegisterService.class).isRegisterMobile(
								etSj.getText().toString());
					}

					@Override
					public void doResult(Boolean arg0) {
						isRegMobile = arg0;
						if (isRegMobile) {
							ivSj.setVisibility(View.VISIBLE);
							etSj.setTextColor(Color.RED);
							DialogUtils.showShortToast(RegisterQrActivity.this,
									"该手机号码已经注册！");
							// A new clear listener is set each time a duplicate is found. Clearing
							// the text does not reset isRegMobile; the next focus change does
							// that.
							ivSj.setOnClickListener(new OnClickListener() {
								
								@Override
								public void onClick(View view) {
									etSj.setText("");
								}
							});
						} else {
							etSj.setTextColor(Color.BLACK);
							ivSj.setVisibility(View.GONE);
						}
					}
				};
				isRegisterMobile.start();
			}
		});
		// Same pattern as the mobile field, for the email: the result goes to isRegDzyx and
		// ivDzyx, and the icon clears the text.
		etEmail.setOnFocusChangeListener(
				new OnFocusChangeListener() {
					
					@Override
					public void onFocusChange(View view, boolean arg1) {
						ProgressExecutor<Boolean> isRegisterEmail = new ProgressExecutor<Boolean>(
								RegisterQrActivity.this) {
							@Override
							public Boolean execute() throws Exception {
								return ClientFactory.createService(
										RegisterService.class).isRegisterEmail(
										etEmail.getText().toString());
							}
							@Override
							public void doResult(Boolean result) {
								isRegDzyx = result;
								if (isRegDzyx) {
									ivDzyx.setVisibility(View.VISIBLE);
									etEmail.setTextColor(Color.RED);
									DialogUtils.showShortToast(
											RegisterQrActivity.this, "该邮箱已经注册！");
									ivDzyx.setOnClickListener(new OnClickListener() {
										
										@Override
										public void onClick(View v) {
											etEmail.setText("");
										}
									});
								} else {
									ivDzyx.setVisibility(View.GONE);
									etEmail.setTextColor(Color.BLACK);
								}
							}
						};
						isRegisterEmail.start();
					}
				});
		// Same pattern again, for the account: the result goes to isRegDlzh and ivDlzh.
		etDlzh.setOnFocusChangeListener(
				new OnFocusChangeListener() {
					
					@Override
					public void onFocusChange(View view, boolean arg1) {
						ProgressExecutor<Boolean> isRegisterAccount = new ProgressExecutor<Boolean>(
								RegisterQrActivity.this) {
							@Override
							public Boolean execute() throws Exception {
								return ClientFactory.createService(
										RegisterService.class).isRegisterAccount(
										etDlzh.getText().toString());
							}
							@Override
							public void doResult(Boolean result) {
								isRegDlzh = result;
								if (isRegDlzh) {
									ivDlzh.setVisibility(View.VISIBLE);
									etDlzh.setTextColor(Color.RED);
									DialogUtils.showShortToast(
											RegisterQrActivity.this, "该账号已经注册！");
									ivDlzh.setOnClickListener(new OnClickListener() {
										
										@Override
										public void onClick(View v) {
											etDlzh.setText("");
										}
									});
								} else {
									ivDlzh.setVisibility(View.GONE);
									etDlzh.setTextColor(Color.BLACK);
								}
							}
						};
						isRegisterAccount.start();
					}
				});
	}
}
