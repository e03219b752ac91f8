/*
 * Changes the signed-in user's password from three text fields: old, new, and repeat new. A click
 * on OK checks the fields in order and shows a toast for the first problem. When all checks pass,
 * it runs a ChangePwd executor that calls UserService.changePassword with the user id. A result of
 * 1 opens a success dialog whose button closes the screen. Any other non-null result is reported
 * as a wrong old password, and a null result shows nothing.
 */
package com.dortavo.znpc.android.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dortavo.znpc.android.R;

import eb.android.DialogUtils;
import eb.android.ProgressExecutor;
import eb.client.ClientFactory;
import eb.user.UserService;

public class UserMsg  extends Activity{

	private EditText edOldPwd,edNewPwd,edAgainNewPwd;
	private Button btOk;
	private TextView edTitle;
	private ImageButton btBack;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The custom title must be requested before setContentView; its layout is set after it,
		// and the title text and back button then come from that layout.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);   
		setContentView(R.layout.user_msg);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.xy_top);
		initView();
		initListener();
	}

	private void initView() {
		edOldPwd=(EditText)findViewById(R.id.ed_old_pwd);
		edNewPwd=(EditText)findViewById(R.id.ed_new_pwd);
		edAgainNewPwd=(EditText)findViewById(R.id.ed_again_new_pwd);
		btOk=(Button)findViewById(R.id.bt_change_pwd_ok);
		edTitle=(TextView)findViewById(R.id.xsjz_center);
		btBack=(ImageButton)findViewById(R.id.xsjz_back);
		edTitle.setText("修改密码");
		btBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onBackPressed();
			}
		});
	}

	private void initListener() {
		btOk.setOnClickListener(new btOkListener());
	}

	class btOkListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			String strOldPwd=edOldPwd.getText().toString();
			String strNewPwd=edNewPwd.getText().toString();
			String strAgainNewPwd=edAgainNewPwd.getText().toString();
			// Checks run in order: empty old password first, then empty new or repeat, then
			// mismatch. For example old "a", new "b", repeat "c" passes the first two and gets the
			// mismatch toast.
			if(strOldPwd==null||"".equals(strOldPwd)){
				DialogUtils.showShortToast(UserMsg.this, "请输入原密码！");
			}else if(strNewPwd==null||"".equals(strNewPwd)||strAgainNewPwd==null||"".equals(strAgainNewPwd)){
				DialogUtils.showShortToast(UserMsg.this, "请输入新密码或确认密码！");
			}else if(strNewPwd.equals(strAgainNewPwd)){
				try {
					// A failure to build the request is printed and reported to the user.
					new ChangePwd(LoginUser.getClientUser().getUserid(), strOldPwd, strNewPwd).start();
				} catch (Exception e) {
					e.printStackTrace();
					DialogUtils.showShortToast(UserMsg.this, "修改密码失败！");
				}
			}else{
				DialogUtils.showShortToast(UserMsg.this, "新密码与确认密码不一致！");
			}
		}
	}
	/**
	 * Holds the user id and both passwords taken at click time, so later edits to the fields do
	 * not change the request.
	 */
	class ChangePwd extends ProgressExecutor<Integer>{
		private String userid;
		private String oldPwd;
		private String newPwd;
		public ChangePwd(String userid, String oldPwd, String newPwd) {
			super(UserMsg.this);
			this.userid=userid;
			this.oldPwd=oldPwd;
			this.newPwd=newPwd;
		}
		@Override
		public Integer execute() throws Exception {
			UserService service = ClientFactory.createService(UserService.class);
			return service.changePassword(userid,oldPwd, newPwd);
		}
		@Override
		public void doResult(Integer t) {
			// A null result shows no message at all.
			if(t!=null){
				switch (t) {
					// Only 1 counts as success; any other value, such as 0, gets the
					// wrong-old-password toast.
					case 1:
						new AlertDialog.Builder(UserMsg.this).setTitle("提示")
								.setMessage("修改密码成功，退出修改密码页面！")
								.setPositiveButton("确定", new btDialogOkListener())
								.show();
						break;
					default:
						DialogUtils.showShortToast(UserMsg.this, "原密码不正确，修改失败！");
						break;
				}
			}
		}
	}
	class btDialogOkListener implements DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Closing the screen here is the only way the success dialog leads back to the
			// previous screen.
			finish();
		}
	}
	class BtBack implements android.view.View.OnClickListener {
		@Override
		public void onClick(View v) {
			finish();
		}

	}
}
