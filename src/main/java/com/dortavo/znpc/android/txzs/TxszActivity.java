/*
 * Lets the user edit three whole-number settings and a choice between "sx" and "sj", stored as
 * strings in the private SharedPreferences file "txsz_info" under the keys ldcs, jgsj, cdjgsj and
 * ldfs. initData loads them into the screen and falls back to 2, 5 and 2 when a value is missing
 * or empty. The six plus and minus buttons share onClick, which parses all three fields and steps
 * one of them by 1 without letting it go below 1. Save writes all four keys only after checking
 * that no field is empty or "0". Restore, after a confirm dialog, writes 2, 5, 2 and "sx" and
 * reloads the screen from the stored values.
 */
package com.dortavo.znpc.android.txzs;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dortavo.znpc.android.R;

import eb.android.DialogAction;
import eb.android.DialogUtils;

public class TxszActivity extends Activity implements View.OnClickListener{
	private ImageButton btnBack;
	private TextView edTitle;
	private TextView edLdcs;
	private TextView edJgsj;
	private TextView edCdjgsj;
	private Button btnLdcsSub;
	private Button btnLdcsAdd;
	private Button btnCdjgsjSub;
	private Button btnCdjgsjAdd;
	private Button btnJgsjSub;
	private Button btnJgsjAdd;
	private RadioGroup rgLdfs;
	private RadioButton rbSx;
	private RadioButton rbSj;
	private Button btnBcsz;
	private Button btnHfcssz;
	/**
	 * Restore confirm dialog, kept so onDestroy can dismiss it.
	 */
	private Dialog dlg;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.jz_txsz);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.xy_top);
		initView();
		// initViewData calls initData first, so initView must bind the fields before it runs.
		initViewData();
	}
	
	@Override
	protected void onDestroy() {
		if(dlg!=null){
			dlg.dismiss();
		}
		super.onDestroy();
	}
	
	private void initView() {
		edTitle = (TextView) findViewById(R.id.xsjz_center);
		btnBack = (ImageButton) findViewById(R.id.xsjz_back);
		edLdcs=(TextView)findViewById(R.id.ed_jz_txsz_ldcs);
		edJgsj=(TextView)findViewById(R.id.ed_jz_txsz_jgsj);
		edCdjgsj=(TextView)findViewById(R.id.ed_jz_txsz_cdjgsj);
		rgLdfs=(RadioGroup)findViewById(R.id.rg_ccfs);
		rbSx=(RadioButton)findViewById(R.id.rb_ccfs_sx);
		rbSj=(RadioButton)findViewById(R.id.rb_ccfs_sj);	
		btnBcsz=(Button)findViewById(R.id.btn_jz_txsz_bcsz);
		btnHfcssz=(Button)findViewById(R.id.btn_jz_txsz_hfcssz);
		btnLdcsSub=(Button)findViewById(R.id.btn_jz_txsz_ldcs_sub);
		btnLdcsAdd=(Button)findViewById(R.id.btn_jz_txsz_ldcs_add);
		btnCdjgsjSub=(Button)findViewById(R.id.btn_jz_txsz_cdjgsj_sub);
		btnCdjgsjAdd=(Button)findViewById(R.id.btn_jz_txsz_cdjgsj_add);
		btnJgsjSub=(Button)findViewById(R.id.btn_jz_txsz_jgsj_sub);
		btnJgsjAdd=(Button)findViewById(R.id.btn_jz_txsz_jgsj_add);
	}
	
	private void initViewData(){
		initData();
		edTitle.setText("听写助手");
		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				TxszActivity.this.finish();

			}
		});
		btnBcsz.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the exact strings "" and "0" are rejected.
				if (edLdcs.getText().toString().equals("") || edLdcs.getText().toString().equals("0")) {
					DialogUtils.showShortToast(TxszActivity.this, "朗读次数不能为空和0");
				} else if(edJgsj.getText().toString().equals("") || edJgsj.getText().toString().equals("0")) {
					DialogUtils.showShortToast(TxszActivity.this, "间隔时间不能为空和0");
				} else if(edCdjgsj.getText().toString().equals("") || edCdjgsj.getText().toString().equals("0")) {
					DialogUtils.showShortToast(TxszActivity.this, "重读间隔时间不能为空和0");
				}else{
					String ldcs = edLdcs.getText().toString();
					String jgsj = edJgsj.getText().toString();
					String cdjgsj = edCdjgsj.getText().toString();
					// Any state other than rbSj checked saves "sx", including neither radio being
					// checked.
					String ldfs = "sx";
					if(rbSj.isChecked()){
						ldfs = "sj";
					}else{
						ldfs = "sx";
					}
					SharedPreferences sp = getSharedPreferences("txsz_info", MODE_PRIVATE);
					// Each key is written and committed through its own editor, one after another.
					sp.edit().putString("ldcs", ldcs).commit();
					sp.edit().putString("jgsj", jgsj).commit();
					sp.edit().putString("cdjgsj", cdjgsj).commit();
					sp.edit().putString("ldfs", ldfs).commit();
					DialogUtils.showShortToast(TxszActivity.this, "更改设置成功！");
				}
			}
		});
		btnHfcssz.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DialogAction okAction = new DialogAction() {
					@Override
					public boolean action() {
						// These defaults are the same 2, 5, 2 that initData falls back to, plus
						// "sx" for the order.
						SharedPreferences sp = getSharedPreferences("txsz_info", MODE_PRIVATE);
						sp.edit().putString("ldcs", "2").commit();
						sp.edit().putString("jgsj", "5").commit();
						sp.edit().putString("cdjgsj", "2").commit();
						sp.edit().putString("ldfs", "sx").commit();
						DialogUtils.showShortToast(TxszActivity.this, "更改设置成功！");
						// The fields are refilled from the values just stored, so the screen shows
						// what is in the preferences file.
						String ldcs = sp.getString("ldcs", "");
						String jgsj = sp.getString("jgsj", "");
						String cdjgsj = sp.getString("cdjgsj", "");
						String ldfs = sp.getString("ldfs", "");
						edLdcs.setText(ldcs);
						edJgsj.setText(jgsj);
						edCdjgsj.setText(cdjgsj);
						// Only "sj" or "sx" changes the radio group; any other value leaves the
						// current check.
						if("sj".equals(ldfs)){
							rbSj.setChecked(true);
						}else if("sx".equals(ldfs)){
							rbSx.setChecked(true);
						}
						return true;
					}
				};
				// The preferences are only changed if the user confirms this dialog.
				dlg = DialogUtils.showConfirmDialog(TxszActivity.this, "提示", "您确定要恢复到默认设置？", okAction);
			}
		});
		btnLdcsSub.setOnClickListener(this);
		btnLdcsAdd.setOnClickListener(this);
		btnCdjgsjAdd.setOnClickListener(this);
		btnCdjgsjSub.setOnClickListener(this);
		btnJgsjAdd.setOnClickListener(this);
		btnJgsjSub.setOnClickListener(this);
	}
	private void initData() {
		SharedPreferences sp = getSharedPreferences("txsz_info", MODE_PRIVATE);
		String ldcs = sp.getString("ldcs", "");
		String jgsj = sp.getString("jgsj", "");
		String cdjgsj = sp.getString("cdjgsj", "");
		String ldfs = sp.getString("ldfs", "");
		// getString returns the "" default for a missing key, so a first run lands here and shows
		// 2.
		if (ldcs == null || ldcs.equals("")) {
			edLdcs.setText("2");
		}else{
			edLdcs.setText(ldcs);
		}
		if (jgsj == null || jgsj.equals("")) {
			edJgsj.setText("5");
		}else{
			edJgsj.setText(jgsj);
		}
		if (cdjgsj == null || cdjgsj.equals("")) {
			edCdjgsj.setText("2");
		}else{
			edCdjgsj.setText(cdjgsj);
		}
		// With ldfs missing, the value is "" and neither branch runs, so the radio group keeps
		// whatever check the layout gives it.
		if("sj".equals(ldfs)){
			rbSj.setChecked(true);
		}else if("sx".equals(ldfs)){
			rbSx.setChecked(true);
		}
	}

	@Override
	public void onClick(View v) {
		// All three fields are parsed on every click, whatever button was pressed. Text that is
		// not an integer in any of them makes the click do nothing.
		int ldcs, cdjgsj, jgsj;
		try {
			ldcs = Integer.parseInt(edLdcs.getText().toString());
			cdjgsj = Integer.parseInt(edCdjgsj.getText().toString());
			jgsj = Integer.parseInt(edJgsj.getText().toString());
		} catch (NumberFormatException e) {
			return;
		}
		// Only the six plus and minus buttons register this listener, and each is matched by
		// identity; a click from any other view changes nothing.
		if(v == btnLdcsSub){
			// For example, a value of 2 becomes 1, but at 1 the field is left as it is and a toast
			// is shown.
			if(ldcs>1){
				ldcs--;
				edLdcs.setText(ldcs+"");
			}else{
				DialogUtils.showShortToast(TxszActivity.this, "朗读次数不能少于1次");
			}
		}else if(v == btnLdcsAdd){
			// There is no upper limit; each click adds 1.
			ldcs++;
			edLdcs.setText(ldcs+"");
		}else if(v == btnCdjgsjSub){
			if(cdjgsj>1){
				cdjgsj--;
				edCdjgsj.setText(cdjgsj+"");
			}else{
				DialogUtils.showShortToast(TxszActivity.this, "重读间隔时间不能少于1秒");
			}
		}else if(v == btnCdjgsjAdd){
			cdjgsj++;
			edCdjgsj.setText(cdjgsj+"");
		}else if(v == btnJgsjSub){
			if(jgsj>1){
				jgsj--;
				edJgsj.setText(jgsj+"");
			}else{
				DialogUtils.showShortToast(TxszActivity.this, "间隔时间不能少于1秒");
			}
		}else if(v == btnJgsjAdd){
			jgsj++;
			edJgsj.setText(jgsj+"");
		}
	}
	

}
