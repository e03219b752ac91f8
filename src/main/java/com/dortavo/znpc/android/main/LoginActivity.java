/*
 * Runs the login screen: on creation it starts a background update check, sets the app directory,
 * fills the user id and password fields from the private preferences file and wires the login
 * button. A click checks that both fields are filled, then hands the credentials to Login.login on
 * an async ProgressExecutor. The callback passed to it loads the current xd cache and calls
 * goToMain, which picks the next activity by the user's role and writes role data into the
 * preferences. It then saves the credentials. Both steps write through the same mEditor field.
 */
package com.dortavo.znpc.android.main;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.dortavo.znpc.android.R;
import com.dortavo.znpc.android.application.ZnpcApplication;
import com.dortavo.znpc.android.cache.XdcodeCache;
import com.dortavo.znpc.android.js.JsMainActivity;
import com.dortavo.znpc.android.js.myDialog;
import com.dortavo.znpc.android.xsjz.JzMainActivity;
import com.dortavo.znpc.android.xsjz.XsMainActivity;
import com.dortavo.znpc.userParam.shared.Constants;
import com.dortavo.znts.tsxl.shared.model.Ts_BjtsRw;

import eb.android.AndroidUtils;
import eb.android.DialogAction;
import eb.android.DialogUtils;
import eb.android.ProgressExecutor;
import eb.android.UpdateManager;
import eb.android.user.Login;
import eb.client.ClientLoginUser;
import eb.pub.Utils;

public class LoginActivity extends Activity {

	protected SharedPreferences mPerferences;
	protected SharedPreferences.Editor mEditor;

	private Button btLogin;
	private EditText edUserid;
	private EditText edPwd;
	private DisplayMetrics dm;
	private Button btRemember;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.znpc_login);
		// initView reads from this preferences object, so it must be set before those calls; the
		// keys written here are user_name, user_password, rwly, ConstantsUTY and studentId.
		mPerferences = getSharedPreferences("znpc_sp", MODE_PRIVATE);
		mEditor = mPerferences.edit();

		checkUpdate();
		initApp();
		initView();
		initRemem();
		// initListener uses btLogin, which initView looks up, so the two calls must stay in this
		// order.
		initListener();

	}

	private void initRemem() {
		btRemember = (Button) findViewById(R.id.button_rem_user);
		// The button stays hidden, yet the credentials are still saved on each run of the login
		// callback.
		btRemember.setVisibility(View.GONE);

	}

	private void checkUpdate() {
		final UpdateManager um = new UpdateManager(this);
		// doResult is empty, so nothing is done once the check completes.
		new ProgressExecutor<Void>(this) {
			@Override
			public Void execute() throws Exception {
				um.checkUpdate();
				return null;
			}

			@Override
			public void doResult(Void t) {

			}
		}.start();
	}

	protected void initApp() {

		// Sets the static directory on ClientLoginUser before any login can run.
		ClientLoginUser.curDir = AndroidUtils.getAppDir("znpc");

	}

	private void initView() {
		// 界面初始化
		edUserid = (EditText) findViewById(R.id.edUserId);
		edPwd = (EditText) findViewById(R.id.edPwd);
		btLogin = (Button) findViewById(R.id.btLogin);
		edUserid.setText(mPerferences.getString("user_name", ""));
		edPwd.setText(mPerferences.getString("user_password", ""));

	}

	private void initListener() {
		// 监听
		initLoginListener();
	}

	private void initLoginListener() {
		btLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				myDialog mDialog = new myDialog(LoginActivity.this,
						R.style.theme_dialog_alert);
				mDialog.showDialog();
				login();
				mDialog.disDialog();

			}
		});
		
	}

	private void login() {
		// The user id is upper-cased, so typing "abc" sends and saves "ABC"; the password is kept
		// as typed.
		final String userid = this.edUserid.getText().toString().toUpperCase();
		final String pwd = this.edPwd.getText().toString();
		// On an empty field a toast is shown and no login request is made.
		if (Utils.isEmpty(userid)) {
			DialogUtils.showLongToast(this, "请输入用户名！");
			return;
		}
		if (Utils.isEmpty(pwd)) {
			DialogUtils.showLongToast(this, "请输入密码！");
			return;
		}
		final ProgressExecutor<Void> pe = new ProgressExecutor<Void>(this) {
			@Override
			public Void execute() throws Exception {

				Login.login(userid, pwd, false, getContext(), new DialogAction() {
					@Override
					public boolean action() {
						// 初始化当前学段
						XdcodeCache.cache.getCurrentXd();
						// goToMain calls finish(), but the credentials below are still committed
						// because mEditor is a field that stays reachable.
						goToMain();
						mEditor.putString("user_name", userid);
						mEditor.putString("user_password", pwd);
						mEditor.commit();
						return true;
					}
				}, true);
				return null;
			}

			@Override
			public boolean isAsync() {
				// Returning true marks this executor as asynchronous.
				return true;
			}

			@Override
			public void doResult(Void t) {
			}
		};
		pe.start();
	}

	private void setSharedPreferences() {

	}

	/**
	 * 跳转到主页面
	 */
	private void goToMain() {
		Intent intent = new Intent();
		// Roles are tested in the order parent, student, teacher, and the first match wins; any
		// other user goes to WebActivity with nothing written. The teacher branch writes no rwly
		// or studentId, so values from an earlier login stay in the preferences.
		if (LoginUser.isParent())
		{
			mEditor.putInt("rwly", Ts_BjtsRw.RWLY_PARENT);
			mEditor.putInt("ConstantsUTY", Constants.UTY_JZ);
			// A parent's studentId comes from the student that ZnpcApplication resolves for this
			// parent.
			String studentId = ZnpcApplication.getStudent(LoginUser.getParent(), this.getBaseContext()).getId();
			mEditor.putString("studentId", studentId);
			mEditor.commit();
			intent.setClass(this, JzMainActivity.class);
			
		}
		else if(LoginUser.isStudent())
		{
			String studentId = LoginUser.getStudent().getId();
			mEditor.putString("studentId", studentId);
			mEditor.putInt("rwly", Ts_BjtsRw.RWLY_STUDENT);
			mEditor.putInt("ConstantsUTY", Constants.UTY_XS);
			mEditor.commit();
			intent.setClass(this, XsMainActivity.class);
		}else if(LoginUser.isTeacher()){
			mEditor.putInt("ConstantsUTY", Constants.UTY_JS);
			mEditor.commit();
			intent.setClass(this, JsMainActivity.class);
		}
		else {
			System.out.println("OTHER");
			intent.setClass(LoginActivity.this, WebActivity.class);
		}
		// Finishing the login activity means Back on the next screen does not return here.
		this.startActivity(intent);
		LoginActivity.this.finish();
	}

	
	@Override
	public void onBackPressed() {
		LoginActivity.this.finish();
		// Back on this screen ends the whole process, not only this activity.
		System.exit(0);
	}
}
