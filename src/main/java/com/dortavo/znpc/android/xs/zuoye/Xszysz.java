/*
 * Loads the available 学段 and the logged-in student's 科目, shows their names in two spinners, and
 * stores the chosen pair on save. The ProgressExecutor's execute fills listXd from XdcodeCache and
 * listKm from XscxService for the current student. doResult then builds each spinner's adapter
 * from those names in the same order, so a spinner position is also an index into its list. The
 * selection listeners copy the chosen entries into xdCode and vxskm, which the save button checks
 * and then writes.
 */
package com.dortavo.znpc.android.xs.zuoye;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

import com.dortavo.znfx.xscx.client.service.XscxService;
import com.dortavo.znfx.xscx.shared.model.Txdcode;
import com.dortavo.znfx.xscx.shared.model.Vxskm;
import com.dortavo.znpc.android.R;
import com.dortavo.znpc.android.cache.XdcodeCache;
import com.dortavo.znpc.android.main.LoginUser;

import eb.android.DialogUtils;
import eb.android.ProgressExecutor;
import eb.client.ClientFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * Lets the student pick a 学段 and a 科目. The choice is saved in the private preferences file
 * "znpc_sp" under the keys defaultXdh and defaultKmh, where the homework screens read their defaults.
 */
public class Xszysz extends Activity {
	private Spinner spXd, spKm;
	private Button btnSave;
	private List<Txdcode> listXd;
	private List<Vxskm> listKm;
	/**
	 * Opened in onCreate before initViewData, since the save button writes through it.
	 */
	private SharedPreferences spZyse;
	/**
	 * Null until the 学段 spinner reports a selection; the save handler refuses to write while it is
	 * null.
	 */
	private Txdcode xdCode;
	/**
	 * Null until the 科目 spinner reports a selection; save is blocked while it is null.
	 */
	private Vxskm vxskm;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xs_zysz);
		spZyse = this.getSharedPreferences("znpc_sp", MODE_PRIVATE);
		initView();
		initViewData();
	}

	private void initView() {
		spKm = (Spinner) findViewById(R.id.sp_xs_zysz_km);
		spXd = (Spinner) findViewById(R.id.sp_xs_zysz_xd);
		btnSave = (Button) this.findViewById(R.id.btn_xs_zysz_bcsz);
	}

	private void initViewData() {
		// 查询出所有学段，按照sequence排序
		ProgressExecutor<Void> getXdandKm = new ProgressExecutor<Void>(this) {
			@Override
			public Void execute() throws Exception {
				listXd = XdcodeCache.cache.sequenceValues();
				XscxService XsService = ClientFactory
						.createService(XscxService.class);
				// The 科目 list is per student, so LoginUser.getStudent() must already return the
				// logged-in student when this runs.
				listKm = XsService.getXsKm(LoginUser.getStudent().getId());
				return null;
			}

			@Override
			public void doResult(Void t) {
				// A null or empty result leaves the spinner without an adapter and shows a toast.
				// No selection then arrives, so the matching field stays null and save stays
				// blocked.
				if (listXd!=null&&!listXd.isEmpty()) {
					List<String> xds = new ArrayList<String>();
					for (Txdcode xd : listXd) {
						xds.add(xd.getMc());
					}
					ArrayAdapter<String> xdAdapter = new ArrayAdapter<String>(
							Xszysz.this, android.R.layout.simple_spinner_item,
							xds);
					xdAdapter
							.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					spXd.setAdapter(xdAdapter);
				} else {
					DialogUtils.showShortToast(Xszysz.this, "无法获取学段列表！");
				}
				if (listKm!=null&&!listKm.isEmpty()) {
					List<String> kms = new ArrayList<String>();
					for (Vxskm km : listKm) {
						Log.i("TAG", "km.getKmmc():"+km.getKmmc());
						kms.add(km.getKmmc());
					}
					ArrayAdapter<String> kmAdapter = new ArrayAdapter<String>(
							Xszysz.this, android.R.layout.simple_spinner_item,
							kms);
					kmAdapter
							.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					spKm.setAdapter(kmAdapter);
				} else {
					DialogUtils.showShortToast(Xszysz.this, "无法获取科目列表！");
				}
			}
		};
		getXdandKm.start();
		// These listeners are attached right after start, but a spinner has no items to select
		// until doResult gives it an adapter, so the lists are filled by the time they fire.
		spKm.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position,
					long id) {
				vxskm = listKm.get(position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				// Falls back to the first 科目 when the selection is cleared.
				vxskm = listKm.get(0);
			}
		});
		spXd.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position,
					long id) {
				xdCode = listXd.get(position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				xdCode = listXd.get(0);
			}
		});
		btnSave.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (xdCode == null) {
					DialogUtils.showShortToast(Xszysz.this, "无法获取学段列表！");
					return;
				}
				if (vxskm == null) {
					DialogUtils.showShortToast(Xszysz.this, "无法获取科目列表！");
					return;
				}
				// getXdh() is turned into a string by concatenating "" because both preferences
				// are stored as strings. For example, if getXdh() returns 2, the value "2" is
				// saved.
				spZyse.edit().putString("defaultXdh", xdCode.getXdh() + "").commit();
				// Each key is written and committed through its own edit.
				spZyse.edit().putString("defaultKmh", vxskm.getKmh()).commit();
				DialogUtils.showShortToast(Xszysz.this, "更改设置成功！");
			}
		});
	}
}
