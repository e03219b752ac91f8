/*
 * Screen where the logged-in user changes the mobile number and email bound to the account.
 * onCreate installs a custom title bar and the layout, then wires the views and the OK button. On
 * each click the button builds a job that calls the user service with the current field values.
 * The job starts only after the checks on the entered values pass.
 */
package com.dortavo.znpc.android.main;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dortavo.znpc.android.R;
import com.dortavo.znpc.android.login.MyLoginUser;
import com.dortavo.znpc.android.utils.AppMethod;

import eb.android.DialogUtils;
import eb.android.ProgressExecutor;
import eb.client.ClientFactory;
import eb.user.UserService;

public class ModifyEmail extends Activity {
	private EditText etInputPwd;
	private EditText etInputEmail;
	private EditText etInputMobile;
	private Button btnOk;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The custom title feature must be requested before setContentView, and the title layout
		// can only be set after it.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.modify_email);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.xy_top);
		initView();
		initListener();
	}

	private void initView() {
		TextView title = (TextView) findViewById(R.id.xsjz_center);
		title.setText("修改手机邮箱");
		
		ImageButton btBack = (ImageButton) findViewById(R.id.xsjz_back);
		btBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The back arrow in the custom title bar behaves like the hardware back key.
				ModifyEmail.this.onBackPressed();
			}
		});
		
		etInputPwd = (EditText) findViewById(R.id.et_modifyemail_pwd);
		etInputEmail = (EditText) findViewById(R.id.et_modifyemail_email);
		etInputMobile = (EditText) findViewById(R.id.et_modifyemail_mobilenumber);
		btnOk = (Button) findViewById(R.id.btn_modifyemail_ok);
	}

	private void initListener() {
		btnOk.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Built on every click, but it runs only if a branch below calls start(). The
				// fields are read inside execute, so their values are taken when the job runs.
				final ProgressExecutor<Integer> changeMobileEmail = new ProgressExecutor<Integer>(ModifyEmail.this) {
					@Override
					public Integer execute() throws Exception {
						String userid = MyLoginUser.user.getUserid();
						String pwd = etInputPwd.getText().toString();
						String mobile = etInputMobile.getText().toString();
						String email = etInputEmail.getText().toString();
						
						UserService	uservice = ClientFactory.createService(UserService.class);
						
						// The password is passed last even though the form asks for it first. The
						// service returns an integer result code.
						return uservice.changeMobileEmail(userid, mobile, email, pwd);
					}
					
					@Override
					public void doResult(Integer t) {
						// Any positive result counts as success. Zero or a negative value shows
						// the failure toast.
						if (t > 0) {
							DialogUtils.showShortToast(ModifyEmail.this, "修改成功!");
						} else {
							DialogUtils.showShortToast(ModifyEmail.this, "修改失败!");
						}
					}
				};
				
				// Only the password is checked for a null Editable. The other fields call toString
				// directly.
				if (etInputPwd.getText() == null
						|| "".equals(etInputPwd.getText().toString())) {
					DialogUtils.showShortToast(ModifyEmail.this, "请先输入密码！");
				} else if ("".equals(etInputEmail.getText().toString()) && "".equals(etInputMobile.getText().toString())) {
					DialogUtils.showShortToast(ModifyEmail.this, "手机或电子邮箱至少需要填写其中一项！");
				} else if (!"".equals(etInputEmail.getText().toString())) {
					boolean b = AppMethod.isEmail(etInputEmail.getText().toString());
					String isE = "";
					if (b) {
						isE = "true";
					} else {
						isE = "flase";
					}
					
					// isE ends up "true" only when isEmail returned true, so the job starts only
					// for a valid email.
					if ("true".equals(isE) || "".equals(isE)) {
						changeMobileEmail.start();
					} else {
						DialogUtils.showShortToast(ModifyEmail.this, "电子邮箱不符合格式！");
					}
				} else {
					// Only a mobile number was entered, so the job starts with no format check.
					changeMobileEmail.start();
				}
				
			}
		});
	}
}
