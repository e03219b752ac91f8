/*
 * Lets the user change three tags on one record passed in through the Intent, saves the record
 * through XsCtjService, and returns it. onCreate reads the extras first, because initView needs
 * the loaded codes to preselect buttons and to build one radio button per Ts_Cwlx. save maps the
 * checked button ids back to short codes and refuses to continue without a level and a type. It
 * then writes the codes into the same Ts_Ctj object before sending it. The caller receives the
 * record back only when the service returns a positive count.
 */
package com.dortavo.znpc.android.cuotiben;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dortavo.znfx.xscx.client.service.XsCtjService;
import com.dortavo.znpc.android.R;
import com.dortavo.znts.tsxl.shared.model.Ts_Ctj;
import com.dortavo.znts.tsxl.shared.model.Ts_Cwlx;

import eb.android.DialogUtils;
import eb.android.ProgressExecutor;
import eb.client.ClientFactory;

import java.util.List;

/**
 * 修改错题的关联标识：错误级别、掌握状态、错误类型。
 * 保存成功后以 RESULT_OK 返回修改后的错题("ts_ct")。
 */
public class CuotibenXgGlbsActivity extends Activity {
	private RadioGroup rgCwjb;//错误级别
	private RadioGroup rgZwzt;//掌握状态
	private RadioGroup rgCwlx;//错误类型
	private Button btnSave;//保存
	private Ts_Ctj ts_ct;
	private List<Ts_Cwlx> cwlxDatas;
	private int cwjbPop;//1轻微 2一般 3严重 4为0分
	private int zwztPop;//0未掌握 1已掌握 2待加强
	private String cwlxIdPop;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.cuotiben_xggl);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.cuotiben_title);
		initData();
		initTitle();
		initView();
		initListener();
	}

	@SuppressWarnings("unchecked")
	private void initData() {
		Bundle b = getIntent().getExtras();
		// getInt returns 0 for a missing key. For zwztPop that preselects the first status button;
		// for cwjbPop it selects nothing.
		cwjbPop = b.getInt("cwjbPop");
		zwztPop = b.getInt("zwztPop");
		cwlxIdPop = b.getString("cwlxIdPop");
		// The unchecked cast assumes the caller stored a List of Ts_Cwlx under cwlxDatas.
		cwlxDatas = (List<Ts_Cwlx>) b.get("cwlxDatas");
		ts_ct = (Ts_Ctj) b.get("ts_ct");
	}

	private void initTitle() {
		Button btnBack = (Button) findViewById(R.id.btn_ctbxq_back);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		TextView tvTitle = (TextView) findViewById(R.id.tv_ctbxq_title);
		tvTitle.setText("关联标识");
		Button btnRight = (Button) findViewById(R.id.btn_ctbxq_right);
		btnRight.setVisibility(View.GONE);
	}

	private void initView() {
		rgCwjb = (RadioGroup) findViewById(R.id.rg_ctb_xggl_cwjb);
		rgZwzt = (RadioGroup) findViewById(R.id.rg_ctb_xggl_zwzt);
		rgCwlx = (RadioGroup) findViewById(R.id.rg_ctb_xggl_cwlx);
		btnSave = (Button) findViewById(R.id.btn_ctb_xggl_save);
		// Codes outside 1 to 4 leave the level group unchecked, and save later rejects that.
		switch (cwjbPop) {
		case 1:
			rgCwjb.check(R.id.rb_ctb_xggl_qw);
			break;
		case 2:
			rgCwjb.check(R.id.rb_ctb_xggl_yb);
			break;
		case 3:
			rgCwjb.check(R.id.rb_ctb_xggl_yz);
			break;
		case 4:
			rgCwjb.check(R.id.rb_ctb_xggl_zero);
			break;
		default:
			break;
		}
		// Any value other than 0, 1 or 2 leaves the status group unchecked. save then falls back
		// to status 0.
		switch (zwztPop) {
		case 0:
			rgZwzt.check(R.id.rb_ctb_xggl_wzw);
			break;
		case 1:
			rgZwzt.check(R.id.rb_ctb_xggl_yzw);
			break;
		case 2:
			rgZwzt.check(R.id.rb_ctb_xggl_djq);
			break;
		default:
			break;
		}
		// 每个错误类型一个单选按钮，tag 为对应的错误类型
		if (cwlxDatas != null) {
			for (Ts_Cwlx lx : cwlxDatas) {
				RadioButton rb = new RadioButton(this);
				// Each button built in code needs its own id so that check and
				// getCheckedRadioButtonId can find it. View.generateViewId needs API level 17 or
				// later.
				rb.setId(View.generateViewId());
				rb.setText(lx.getMc());
				// The tag keeps the Ts_Cwlx object itself, so save reads its id and name without
				// searching the list again.
				rb.setTag(lx);
				rgCwlx.addView(rb);
				// equals is called on the list item's id. cwlxIdPop may therefore be null, but
				// each item's id must not be.
				if (lx.getId().equals(cwlxIdPop)) {
					rgCwlx.check(rb.getId());
				}
			}
		}
	}

	private void initListener() {
		btnSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				save();
			}
		});
	}

	private void save() {
		// Translates the checked button back to the codes documented on cwjbPop. A result of 0
		// means no level button is checked.
		int cwjbId = rgCwjb.getCheckedRadioButtonId();
		short cwjb = 0;
		if (cwjbId == R.id.rb_ctb_xggl_qw) {
			cwjb = 1;
		} else if (cwjbId == R.id.rb_ctb_xggl_yb) {
			cwjb = 2;
		} else if (cwjbId == R.id.rb_ctb_xggl_yz) {
			cwjb = 3;
		} else if (cwjbId == R.id.rb_ctb_xggl_zero) {
			cwjb = 4;
		}
		// An unchecked status group returns -1, which matches neither branch below, so zwzt stays
		// 0.
		int zwztId = rgZwzt.getCheckedRadioButtonId();
		short zwzt = 0;
		if (zwztId == R.id.rb_ctb_xggl_yzw) {
			zwzt = 1;
		} else if (zwztId == R.id.rb_ctb_xggl_djq) {
			zwzt = 2;
		}
		// With nothing checked the id is -1, findViewById returns null, and the check below
		// catches it.
		RadioButton rbCwlx = (RadioButton) rgCwlx.findViewById(rgCwlx.getCheckedRadioButtonId());
		if (cwjb == 0 || rbCwlx == null) {
			DialogUtils.showShortToast(this, "请选择错误级别和错误类型");
			return;
		}
		final Ts_Cwlx cwlx = (Ts_Cwlx) rbCwlx.getTag();
		// These final copies let the anonymous executor read the chosen codes.
		final short fCwjb = cwjb;
		final short fZwzt = zwzt;
		new ProgressExecutor<Integer>(this) {
			@Override
			public Integer execute() throws Exception {
				// The new values go into ts_ct before the service call. After a failed save the
				// object already holds them, so tapping save again sends the same values.
				ts_ct.setCwjb(fCwjb);
				ts_ct.setZwzt(fZwzt);
				ts_ct.setCwlx(cwlx.getId());
				ts_ct.setCwlxmc(cwlx.getMc());
				return ClientFactory.createService(XsCtjService.class).doSaveCtzp(ts_ct);
			}

			@Override
			public void doResult(Integer t) {
				// Only a positive count means success. Null or 0 shows the failure toast and keeps
				// the screen open.
				if (t != null && t > 0) {
					DialogUtils.showShortToast(CuotibenXgGlbsActivity.this, "修改成功");
					Intent intent = new Intent();
					// The edited record goes back under ts_ct, the same key it arrived with.
					intent.putExtra("ts_ct", ts_ct);
					setResult(RESULT_OK, intent);
					finish();
				} else {
					DialogUtils.showShortToast(CuotibenXgGlbsActivity.this, "修改失败");
				}
			}
		}.start();
	}
}
