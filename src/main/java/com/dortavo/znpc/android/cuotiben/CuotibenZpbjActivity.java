/*
 * Shows a photo whose file path comes from the Intent and loads the source and type choice lists
 * from XsCtjService. On save it builds a new Ts_Ctj from the form together with the photo bytes.
 * The background load also fills ksh and kmh, which save reads again, so saving relies on that
 * load having finished. After a positive save count the local photo file is deleted and the screen
 * closes.
 */
package com.dortavo.znpc.android.cuotiben;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.dortavo.znfx.xscx.client.service.XsCtjService;
import com.dortavo.znpc.android.R;
import com.dortavo.znpc.android.application.ZnpcApplication;
import com.dortavo.znts.tsxl.shared.model.Ts_Ctj;
import com.dortavo.znts.tsxl.shared.model.Ts_Ctly;
import com.dortavo.znts.tsxl.shared.model.Ts_Cwlx;

import eb.android.DialogUtils;
import eb.android.ProgressExecutor;
import eb.client.ClientFactory;
import eb.io.IOUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 自拍错题编辑：显示裁切后的照片("path")，填写错误级别、来源、错误类型、题号和备注，
 * 保存为当前科目的自拍错题。
 */
public class CuotibenZpbjActivity extends Activity {
	private ImageView imgCt;//错题照片
	private RadioGroup rgCwjb;//错误级别
	private Spinner spCtly;//错题来源
	private Spinner spCwlx;//错误类型
	private EditText edTh;//题号
	private EditText edBz;//备注
	private Button btnSave;//保存
	private String path;
	/**
	 * The bitmap is decoded once in initViewData and released in onDestroy.
	 */
	private Bitmap bitmap;
	private String ksh;
	private String kmh;
	private List<Ts_Ctly> ctlys;
	private List<Ts_Cwlx> cwlxs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.cuotiben_zpbj);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.cuotiben_title);
		initTitle();
		initView();
		initViewData();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// recycle frees the bitmap's pixel memory as soon as the screen is destroyed, rather than
		// waiting for garbage collection.
		if (bitmap != null) {
			bitmap.recycle();
		}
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
		tvTitle.setText("自拍错题");
		Button btnRight = (Button) findViewById(R.id.btn_ctbxq_right);
		btnRight.setVisibility(View.GONE);
	}

	private void initView() {
		imgCt = (ImageView) findViewById(R.id.img_ctb_zpbj);
		rgCwjb = (RadioGroup) findViewById(R.id.rg_ctb_zpbj_cwjb);
		spCtly = (Spinner) findViewById(R.id.sp_ctb_zpbj_ly);
		spCwlx = (Spinner) findViewById(R.id.sp_ctb_zpbj_lx);
		edTh = (EditText) findViewById(R.id.ed_ctb_zpbj_th);
		edBz = (EditText) findViewById(R.id.ed_ctb_zpbj_bz);
		btnSave = (Button) findViewById(R.id.btn_ctb_zpbj_save);
		btnSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				save();
			}
		});
	}

	private void initViewData() {
		// The path is also kept for save, which checks again that the file exists and then reads
		// its bytes.
		path = getIntent().getExtras().getString("path");
		if (path != null && new File(path).exists()) {
			// decodeFile returns null for an image it cannot read, and that falls through to the
			// placeholder below.
			bitmap = BitmapFactory.decodeFile(path);
		}
		if (bitmap != null) {
			imgCt.setImageBitmap(bitmap);
		} else {
			imgCt.setImageResource(R.drawable.nopicture);
		}
		// 新的自拍错题默认为0分级别
		rgCwjb.check(R.id.rb_ctb_zpbj_zero);
		// Loads the subject, candidate and both lists through the executor. doResult then fills
		// the two spinners.
		new ProgressExecutor<Void>(this) {
			@Override
			public Void execute() throws Exception {
				kmh = ZnpcApplication.getKmh(CuotibenZpbjActivity.this);
				ksh = ZnpcApplication.getKsh(CuotibenZpbjActivity.this);
				XsCtjService service = ClientFactory.createService(XsCtjService.class);
				// queryCtly takes only the candidate, while queryCwlx also takes the subject, so
				// the type list depends on the current subject.
				ctlys = service.queryCtly(ksh);
				cwlxs = service.queryCwlx(kmh, ksh);
				return null;
			}

			@Override
			public void doResult(Void t) {
				// A null list leaves its spinner empty. save then leaves the matching field unset,
				// because the position fails its range check.
				List<String> lyItems = new ArrayList<String>();
				if (ctlys != null) {
					for (Ts_Ctly ly : ctlys) {
						lyItems.add(ly.getMc());
					}
				}
				List<String> lxItems = new ArrayList<String>();
				if (cwlxs != null) {
					for (Ts_Cwlx lx : cwlxs) {
						lxItems.add(lx.getMc());
					}
				}
				// Names are added in list order, which is what lets save map a spinner position
				// back to the same index in ctlys or cwlxs.
				spCtly.setAdapter(new ArrayAdapter<String>(CuotibenZpbjActivity.this,
						R.layout.simple_spinner_item, R.id.text, lyItems));
				spCwlx.setAdapter(new ArrayAdapter<String>(CuotibenZpbjActivity.this,
						R.layout.simple_spinner_item, R.id.text, lxItems));
			}
		}.start();
	}

	private void save() {
		// The entry is trimmed first, so an empty or all-blank entry stops the save before any
		// object is built.
		final String th = edTh.getText().toString().trim();
		if (th.length() == 0) {
			DialogUtils.showShortToast(this, "请输入题号");
			return;
		}
		if (path == null || !new File(path).exists()) {
			DialogUtils.showShortToast(this, "找不到错题照片");
			return;
		}
		final Ts_Ctj ct = new Ts_Ctj();
		// The same text is stored in both sth and sjtm.
		ct.setSth(th);
		ct.setSjtm(th);
		ct.setMemo(edBz.getText().toString());
		// Any state other than the three named buttons, including none checked, saves level 4.
		// This matches the default button checked in initViewData.
		int checkedId = rgCwjb.getCheckedRadioButtonId();
		if (checkedId == R.id.rb_ctb_zpbj_qw) {
			ct.setCwjb((short) 1);
		} else if (checkedId == R.id.rb_ctb_zpbj_yb) {
			ct.setCwjb((short) 2);
		} else if (checkedId == R.id.rb_ctb_zpbj_yz) {
			ct.setCwjb((short) 3);
		} else {
			ct.setCwjb((short) 4);
		}
		int ly = spCtly.getSelectedItemPosition();
		// An empty spinner reports position -1. The range check turns -1, or any index past the
		// end of the list, into leaving lyh unset.
		if (ctlys != null && ly >= 0 && ly < ctlys.size()) {
			ct.setLyh(ctlys.get(ly).getId());
		}
		int lx = spCwlx.getSelectedItemPosition();
		if (cwlxs != null && lx >= 0 && lx < cwlxs.size()) {
			ct.setCwlx(cwlxs.get(lx).getId());
		}
		new ProgressExecutor<Integer>(this) {
			@Override
			public Integer execute() throws Exception {
				ct.setKsh(ksh);
				ct.setKmh(kmh);
				// lylb is fixed at 3 for every record saved from this screen.
				ct.setLylb((short) 3);
				// The whole file is read into memory inside execute, so a read failure is raised
				// there rather than in the click handler.
				ct.setDtkPic(IOUtils.loadFromFile(path));
				return ClientFactory.createService(XsCtjService.class).doSaveCtzp(ct);
			}

			@Override
			public void doResult(Integer t) {
				// The file is removed only after a positive count, so a failed save keeps the
				// photo for another attempt.
				if (t != null && t > 0) {
					// 照片已保存到服务器，删除本机的临时照片
					new File(path).delete();
					DialogUtils.showShortToast(CuotibenZpbjActivity.this, "保存成功");
					finish();
				} else {
					DialogUtils.showShortToast(CuotibenZpbjActivity.this, "保存失败");
				}
			}
		}.start();
	}
}
