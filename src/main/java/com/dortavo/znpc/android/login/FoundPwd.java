/*
 * Password-recovery screen: the user picks a region from a list passed in the intent, enters a
 * user name plus a phone number and/or email, and asks a remote service to send a new password.
 * onCreate reads the region list, builds the spinner names and finds the region whose name matches
 * the one saved in AppParam, before initViewData preselects it. Choosing a region writes its name,
 * URL and IM app id into AppParam and saves it. Submitting validates the fields, then runs the
 * service call inside a ProgressExecutor and shows its result as a toast.
 */
package com.dortavo.znpc.android.login;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.dortavo.yxx.sms.PwdRetrieveService;
import com.dortavo.znpc.android.R;
import com.dortavo.znpc.android.utils.AppMethod;
import com.dortavo.znpc.main.shared.model.TRegister_qy;

import eb.android.AppParam;
import eb.android.DialogUtils;
import eb.android.ProgressExecutor;
import eb.client.ClientFactory;

import java.util.ArrayList;
import java.util.List;

public class FoundPwd extends Activity {

	private Button btnTj;
	private EditText etYhm;// 用户名
	private EditText etPhoto;// 手机号
	private EditText etDzyx;// 电子邮箱
	private Spinner spQy;


	private TRegister_qy qy;
	private ArrayAdapter<String> adapter;
	private List<TRegister_qy> qyList;
	private List<String> list = new ArrayList<String>();

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.find_pwd);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.xy_top);
		// The intent must carry extras with a "qyList" list; missing extras throw a
		// NullPointerException here.
		qyList = (List<TRegister_qy>) getIntent().getExtras().get("qyList");
		for (TRegister_qy qy : qyList) {
			list.add(qy.getQymc());
			// If several regions share the saved name, the last wins; if none match, qy stays
			// null.
			if(qy.getQymc().equals(AppParam.getInstance().getQy())){
				this.qy = qy;
			}
		}
		initView();
		initViewData();
		initListener();
	}


	private void initView() {
		TextView tvTitle = (TextView) findViewById(R.id.xsjz_center);
		tvTitle.setText("找回密码");
		ImageButton btBack = (ImageButton) findViewById(R.id.xsjz_back);
		btBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(Activity.RESULT_CANCELED);
				onBackPressed();
			}
		});
		etDzyx = (EditText) findViewById(R.id.et_find_ped_dzyx);
		etYhm = (EditText) findViewById(R.id.et_find_ped_yhm);
		etPhoto = (EditText) findViewById(R.id.et_find_ped_sjh);
		btnTj = (Button) findViewById(R.id.btn_find_ped_tj);
		spQy = (Spinner) findViewById(R.id.sp_find_ped_qy);
	}

	private void initViewData(){
		adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, list);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spQy.setAdapter(adapter);
		// Defaults to the first entry when no saved region was found, e.g. saved region at index 2
		// of 4 selects 2, and no match selects 0.
		int selectedIndex = 0;
		for(int i=0;i<qyList.size();i++){
			if(qy != null && qy.getQymc().equals(qyList.get(i).getQymc())){
				selectedIndex = i;
			}
		}
		spQy.setSelection(selectedIndex);
	}

	private void initListener(){
		spQy.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				// Finds the region by its displayed name; if no name matches, qy keeps its
				// previous value.
				String qyStr = (String) arg0.getItemAtPosition(arg2);
				for (TRegister_qy tRegister_qy : qyList) {
					if(qyStr.equals(tRegister_qy.getQymc())){
						qy = tRegister_qy;
					}
				}
				AppParam ap = AppParam.getInstance();
				if(ap!=null){
					AppParam.getInstance().setQy(qy.getQymc());
					AppParam.getInstance().setSpecAppUrl(qy.getQyurl());
					AppParam.getInstance().setSpecImAppID(qy.getImAppID());
					try {
						AppParam.getInstance().save();
					} catch (Exception e) {
						DialogUtils.showShortToast(FoundPwd.this, "区域保存失败");
					}
				}else{
					DialogUtils.showShortToast(FoundPwd.this, "区域保存失败");
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});
		btnTj.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Empty means no email was entered, "true" means it passed AppMethod.isEmail, and
				// any other value means it failed.
				String isE = "";
				// Rules in order: user name required, then at least one of phone or email, then a
				// given email must be well formed, e.g. name "a", empty phone and email "x" shows
				// the format toast.
				if (!"".equals(etYhm.getText().toString())) {
					if (!"".equals(etPhoto.getText().toString())
							|| !"".equals(etDzyx.getText().toString())) {
						if (!"".equals(etDzyx.getText().toString())) {
							boolean b = AppMethod.isEmail(etDzyx.getText()
									.toString());
							if (b) {
								isE = "true";
							} else {
								isE = "flase";
							}
						}

						// Built before the email check but started only when that check passes.
						ProgressExecutor<String> send = new ProgressExecutor<String>(
								FoundPwd.this) {

									@Override
									public String execute() throws Exception {
										PwdRetrieveService pr = ClientFactory
												.createService(PwdRetrieveService.class);
										// Reads the three fields at execute time and sends the raw
										// text, empty ones included.
										return pr.sendPwd2MobileOrEmail(
												etYhm.getText().toString(),
												etPhoto.getText().toString(),
												etDzyx.getText().toString());
									}

									@Override
									public void doResult(String result) {
										// "0" means the password went to the email and "1" means
										// it went by SMS; any other result is shown as the
										// message.
										if ("0".equals(result)) {
											DialogUtils
													.showShortToast(
															FoundPwd.this,
															"新密码已发送至您的电子邮箱，请注意查收！");
										} else if ("1".equals(result)) {
											DialogUtils
													.showShortToast(
															FoundPwd.this,
															"新密码已通过短信方式发送至您的手机，请注意查收！");
										} else {
											DialogUtils
													.showShortToast(
															FoundPwd.this,
															result);
										}
									}
								};

						if ("true".equals(isE) || "".equals(isE)) {
							send.start();
						} else {
							DialogUtils.showShortToast(FoundPwd.this,
									"电子邮箱不符合格式！");
						}

					} else {
						DialogUtils.showShortToast(FoundPwd.this,
								"手机或电子邮箱至少需要填写其中一项！");
					}
				} else {
					DialogUtils.showShortToast(FoundPwd.this, "用户名不能为空！");
				}
			}

		});
	}

}
