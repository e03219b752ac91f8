/*
 * Lets a student or parent file a wrong-answer record, either from a freshly taken photo or from
 * an existing record passed in for editing. onCreate runs initData, initView, initViewData and
 * initViewListener in that order, and the type extra picks the mode. In edit mode the stored
 * record in bjct seeds the subject, level, question number and memo, while the answer-sheet image
 * is fetched in the background. The subject code in kmh and the student id in ksh feed
 * getCtlxandLy, which fills two spinners whose listeners keep mCtly and mCwlx in step with the
 * user's choice. saveCt packs these fields and the JPEG-compressed bitmap into a Ts_Ctj and sends
 * it to the service.
 */
package com.dortavo.znpc.android.cuotiji;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.Spinner;
import android.widget.TextView;

import com.dortavo.znfx.xscx.client.service.XsCtjService;
import com.dortavo.znfx.xscx.client.service.XscxService;
import com.dortavo.znpc.android.R;
import com.dortavo.znpc.android.application.ZnpcApplication;
import com.dortavo.znpc.android.cache.KmClientCache;
import com.dortavo.znpc.android.login.MyLoginUser;
import com.dortavo.znpc.android.main.LoginUser;
import com.dortavo.znpc.android.photoview.PhotoViewAttacher;
import com.dortavo.znpc.android.utils.AppMethod;
import com.dortavo.zntk.jbzl.shared.model.Tkmbase;
import com.dortavo.znts.tsxl.shared.model.Ts_Ctj;
import com.dortavo.znts.tsxl.shared.model.Ts_Ctly;
import com.dortavo.znts.tsxl.shared.model.Ts_Cwlx;

import eb.android.DialogAction;
import eb.android.DialogUtils;
import eb.android.ProgressExecutor;
import eb.client.ClientFactory;
import eb.android.utils.PictureUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.List;

@SuppressLint({ "InflateParams", "NewApi" })
public class CtjCuotibianjiActivity extends Activity {
	private ImageView imgCt;
	private RadioGroup rgKM;
	// Image shown and uploaded on save: decoded from the photo file, fetched from the server in
	// edit mode, or replaced by a placeholder drawable.
	private Bitmap bitmap;
	// Subjects in cache order; initView adds one radio button per entry in the same order, so
	// index i in rgKM matches kms.get(i).
	private List<Tkmbase> kms;
	private RadioGroup rgCwjb;
	private EditText edBz;
	private EditText edTh;
	private Spinner spCtly;
	private Spinner spCtlx;
	
	private Dialog dlg;

	private List<Ts_Ctly> ctlys;
	private List<Ts_Cwlx> cwlxs;
	private Button btnBcjx;
	private Button btnBcgb;
	private Button btnQx;
	private LinearLayout llCtjbj;
	// Code of the selected subject; it is sent with the record and drives which error types
	// queryCwlx returns.
	private String kmh;
	// Student id; it is set from the login user in initViewData and used both for the list queries
	// and the saved record.
	private String ksh;
	private RadioButton rbZero;
	private RadioButton rbYz;
	private RadioButton rbYb;
	private RadioButton rbQw;
	private Button btnTjLy;
	private Button btnTjLx;
	// Error level 1 to 4 written on save; rbQw maps to 1, rbYb to 2, rbYz to 3 and rbZero to 4.
	private short cwjb;
	private String type;// 判断用于是修改错题还是拍照跳过来的
	// Record being edited, read from the "deleteCt" extra; null in photo mode, which is why saveCt
	// only copies its id when present.
	private Ts_Ctj bjct;
	// Current error-type and source choices; both must be non-null before either save button will
	// call saveCt.
	private Ts_Cwlx mCwlx;
	private Ts_Ctly mCtly;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cuotiji_bianji);
		// getExtras() must be non-null here; a non-empty type selects edit mode everywhere else in
		// this class.
		type = getIntent().getExtras().getString("type");
		initData();
		initView();
		initViewData();
		initViewListener();
	}

	@Override
	protected void onDestroy() {
		if (dlg != null) {
			dlg.dismiss();
		}
		super.onDestroy();
	}

	private void initData() {
		kms = KmClientCache.cache.sequenceValues();
		if (type != null && !type.isEmpty()) {
			// In edit mode no bitmap is decoded here; initViewData loads it from the server
			// instead.
			bjct = (Ts_Ctj) getIntent().getExtras().get("deleteCt");
		} else {
			String picPathName = (String) getIntent().getExtras().get(
					"imgPathName");
			// The photo file is decoded once and then deleted, so the bitmap field holds the only
			// copy of the picture.
			File file = new File(picPathName);
			if (file.exists()) {
				bitmap = BitmapFactory.decodeFile(picPathName);
				file.delete();
			} else {
				Resources res = getResources();
				bitmap = BitmapFactory
						.decodeResource(res, R.drawable.nopicture);
			}
		}
	}

	private void initView() {
		((TextView) findViewById(R.id.tv_top_title)).setText("自拍错题");
		Button btnBack = (Button) findViewById(R.id.ib_top_back);
		btnBack.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				CtjCuotibianjiActivity.this.finish();
			}
		});
		((Button) findViewById(R.id.btn_top_ok)).setVisibility(View.GONE);
		imgCt = (ImageView) findViewById(R.id.img_zhipai_ctj_00);

		rgKM = (RadioGroup) findViewById(R.id.rg_ctj_bj_km);
		int i = 0;
		for (i = 0; i < kms.size(); i++) {
			RadioButton child = new RadioButton(this);
			child.setText(kms.get(i).getMc());
			child.setButtonDrawable(android.R.color.transparent);
			// The first button gets the left-rounded background and the last the right one; with a
			// single subject, i is 0, so it only gets the left background.
			if (i == 0) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					child.setBackground(getResources().getDrawable(
							R.drawable.radiobutton_left_bg));
				} else {
					child.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.radiobutton_left_bg));
				}
			} else if (i == kms.size() - 1) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					child.setBackground(getResources().getDrawable(
							R.drawable.radiobutton_right_bg));
				} else {
					child.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.radiobutton_right_bg));
				}
			} else {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					child.setBackground(getResources().getDrawable(
							R.drawable.radiobutton_center_bg));
				} else {
					child.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.radiobutton_center_bg));
				}
			}
			// Padding values are raw pixels, not density-independent units.
			child.setPadding(60, 30, 60, 30);
			child.setButtonDrawable(null);
			rgKM.addView(child);
		}
		rgCwjb = (RadioGroup) findViewById(R.id.rg_ctj_bj_cwjb);
		rbZero = (RadioButton) findViewById(R.id.rb_ctj_bj_km_zero);
		rbYz = (RadioButton) findViewById(R.id.rb_ctj_bj_km_yz);
		rbYb = (RadioButton) findViewById(R.id.rb_ctj_bj_km_yb);
		rbQw = (RadioButton) findViewById(R.id.rb_ctj_bj_km_qw);
		spCtly = (Spinner) findViewById(R.id.sp_ctj_bj_ly);
		spCtlx = (Spinner) findViewById(R.id.sp_ctj_bj_lx);

		edTh = (EditText) findViewById(R.id.ed_ctj_bj_th);
		edBz = (EditText) findViewById(R.id.ed_ctj_bj_bz);

		btnTjLy = (Button) findViewById(R.id.btn_ctj_bj_tj_ly);
		btnTjLx = (Button) findViewById(R.id.btn_ctj_bj_tj_lx);

		btnBcjx = (Button) findViewById(R.id.btn_ctj_bj_bc_jx);
		btnBcgb = (Button) findViewById(R.id.btn_ctj_bj_bc_gb);
		btnQx = (Button) findViewById(R.id.btn_ctj_bj_bc_qx);
		// Edit mode restores the stored record's values into the widgets; the else branch sets
		// photo-mode defaults.
		if (type != null && !type.isEmpty()) {

			kmh = bjct.getKmh();
			// Looks up the subject whose code matches the record, then finds its button by
			// displayed name; the break stops after the first matching subject.
			for (Tkmbase tkm : kms) {
				if (kmh.equals(tkm.getKmh()) == false) {
					continue;
				}
				for (i = 0; i < rgKM.getChildCount(); i++) {
					if (((RadioButton) rgKM.getChildAt(i)).getText().toString()
							.equals(tkm.getMc())) {
						rgKM.getChildAt(i).setClickable(true);
					}
				}
				break;
			}

			switch (bjct.getCwjb()) {
			case 1:
				rbQw.setChecked(true);
				break;
			case 2:
				rbYb.setChecked(true);
				break;
			case 3:
				rbYz.setChecked(true);
				break;
			case 4:
				rbZero.setChecked(true);
				break;
			default:
				break;
			}
			// the level listener is attached later, so take the stored level here
			cwjb = bjct.getCwjb();
			edTh.setText(bjct.getSth());
			edBz.setText(bjct.getMemo());

		} else {
			((RadioButton) rgKM.getChildAt(0)).setChecked(true);
			for (Tkmbase tkm : kms) {
				if (((RadioButton) rgKM.getChildAt(0)).getText().toString()
						.equals(tkm.getMc())) {
					kmh = tkm.getKmh();
					break;
				}
			}
			rbZero.setChecked(true);
			// Matches rbZero in the level mapping used by the rgCwjb listener.
			cwjb = 4;
		}
		llCtjbj = (LinearLayout) findViewById(R.id.layout_ctjbj);
		llCtjbj.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the page background toggles the soft keyboard, letting the user dismiss
				// it after typing.
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			}
		});

	}

	private void initViewData() {
		if (type != null && !type.isEmpty()) {
			ProgressExecutor<Void> peCuotijiUrl = new ProgressExecutor<Void>(
					CtjCuotibianjiActivity.this) {
				@Override
				public Void execute() throws Exception {
					// Runs off the UI thread; testh is the record's source id, used as a URL
					// parameter.
					String testh = bjct.getLyh();
					kmh = bjct.getKmh();

					// This local shadows the ksh field, so the field itself is only set later in
					// doResult.
					String ksh;
					if (LoginUser.isParent()) {
						ksh = ZnpcApplication.getStudent(LoginUser.getParent(),
								CtjCuotibianjiActivity.this).getId();
					} else if (LoginUser.isStudent()) {
						ksh = LoginUser.getStudent().getId();
					} else {
						ksh = null;
					}

					String dtk = bjct.getDtk();
					// With no stored answer-sheet address, or the literal "无", a URL is built from
					// the pjmark base; for example testh 7, kmh "02", question 3 yields
					// ".../res.do?rt=ksdtk&testh=7&kmh=02&type=1&th=3&ksh=<id>".
					if (dtk == null || dtk.equals("") || dtk.equals("无")) {
						XscxService xscxService = ClientFactory
								.createService(XscxService.class);
						String cturl = xscxService.getPjmarkUrl();
						cturl = ZnpcApplication.getPjmarkUrl(cturl);
						dtk = cturl
								+ "/res.do?rt=ksdtk&testh=" + testh + "&kmh=" + kmh + "&type=1&th="
								+ bjct.getSth() + "&ksh=" + ksh;

						bitmap = AppMethod.returnBitMap(dtk, ksh, testh + "",
								kmh, bjct.getSth() + "",
								CtjCuotibianjiActivity.this);
					} else {
						dtk = AppMethod.resdoImageURL(dtk);

						bitmap = AppMethod.returnBitMap(dtk, ksh, testh + "",
								kmh, bjct.getSth() + "",
								CtjCuotibianjiActivity.this);
					}

					return null;
				}

				@Override
				public void doResult(Void result) {
					// Finds the subject for the record's code and checks its radio button by name;
					// if no subject matches, tkm stays null and nothing is checked.
					Tkmbase tkm = null;
					for (Tkmbase km : kms) {
						if (kmh.equals(km.getKmh()) == false) {
							continue;
						}
						tkm = km;
						break;
					}

					for (int i = 0; i < rgKM.getChildCount(); i++) {
						if (tkm != null) {
							if (tkm.getMc().equals(
									((RadioButton) rgKM.getChildAt(i))
											.getText().toString())) {
								((RadioButton) rgKM.getChildAt(i)).setChecked(true);
							}
						}
					}

					if (LoginUser.isParent()) {
						ksh = ZnpcApplication.getStudent(
								MyLoginUser.getParent(),
								CtjCuotibianjiActivity.this).getId();
					} else if (LoginUser.isStudent()) {
						ksh = LoginUser.getStudent().getId();
					}

					// The source and type lists need ksh, so they are loaded only after ksh is set
					// above.
					getCtlxandLy();
					if (bitmap != null) {
						imgCt.setImageBitmap(bitmap);
					} else {
						// When the image download yields null, a "not found" placeholder is shown
						// and later uploaded in its place.
						bitmap = PictureUtils.decodeRawResource(getResources(), R.drawable.notfind_img);
						imgCt.setImageBitmap(bitmap);
					}

					if (imgCt != null) {
						new PhotoViewAttacher(imgCt);
					}
				}
			};
			peCuotijiUrl.start();
		} else {
			// Photo mode needs no download, so ksh, the lists and the image are set up
			// synchronously.
			if (LoginUser.isParent()) {
				ksh = ZnpcApplication.getStudent(MyLoginUser.getParent(),
						CtjCuotibianjiActivity.this).getId();
			} else if (LoginUser.isStudent()) {
				ksh = LoginUser.getStudent().getId();
			}
			
			getCtlxandLy();
			if (bitmap != null) {
				imgCt.setImageBitmap(bitmap);
			} else {

				bitmap = PictureUtils.decodeRawResource(getResources(), R.drawable.notfind_img);
				imgCt.setImageBitmap(bitmap);
			}
			if (imgCt != null) {
				new PhotoViewAttacher(imgCt);
			}

		}
	}

	private void getCtlxandLy() {
		ProgressExecutor<Void> getCtlylx = new ProgressExecutor<Void>(
				CtjCuotibianjiActivity.this) {
			@Override
			public Void execute() throws Exception {
				XsCtjService xsCtjService = ClientFactory
						.createService(XsCtjService.class);
				// In edit mode the source is matched by id against the record's lyh; if none
				// matches, the first source becomes the default.
				ctlys = xsCtjService.queryCtly(ksh);
				if (type != null && !type.isEmpty()) {
					for(Ts_Ctly ctly:ctlys){
						if(ctly.getId().equals(bjct.getLyh())){
							mCtly = ctly;
							break;
						}
					}
					if(mCtly==null){
						if(ctlys!=null && ctlys.isEmpty()==false){
							mCtly = ctlys.get(0);
						}
					}
				} else {
					if (ctlys != null && (ctlys.isEmpty() == false)) {
						mCtly = ctlys.get(0);
					}
				}
				cwlxs = ClientFactory.createService(XsCtjService.class)
						.queryCwlx(kmh, ksh);
				// mCwlx is cleared before the search, so after a subject change the match against
				// the record, or the fallback to the first entry, is applied afresh.
				mCwlx = null;
				if (type != null && !type.isEmpty()) {
					for(Ts_Cwlx cwlx:cwlxs){
						if(cwlx.getId().equals(bjct.getCwlx())){
							mCwlx = cwlx;
							break;
						}
					}
					if(mCwlx==null){
						if(cwlxs!=null && cwlxs.isEmpty()==false){
							mCwlx = cwlxs.get(0);
						}
					}
				}else{
					if (cwlxs != null && (cwlxs.isEmpty() == false)) {
						mCwlx = cwlxs.get(0);
					}
				}
				return null;
			}

			@Override
			public void doResult(Void result) {
				int i = 0;

				// Builds display arrays in list order, so spinner position j corresponds to entry
				// j of ctlys or cwlxs.
				String[] lyItems = new String[ctlys.size()];
				for (Ts_Ctly ctly : ctlys) {
					lyItems[i] = ctly.getMc();
					i++;
				}

				i = 0;
				String[] lxItems = new String[cwlxs.size()];
				for (Ts_Cwlx cwlx : cwlxs) {
					lxItems[i] = cwlx.getMc();
					i++;
				}
				SpAdapter lyAdapter = new SpAdapter(CtjCuotibianjiActivity.this,
						lyItems);
				spCtly.setAdapter(lyAdapter);

				SpAdapter lxAdapter = new SpAdapter(CtjCuotibianjiActivity.this,
						lxItems);
				spCtlx.setAdapter(lxAdapter);
				
				// Only edit mode moves the spinners to the stored choices, matched by display
				// name; in photo mode they stay on the first entry.
				if (type != null && !type.isEmpty()) {
				int j;
				if(mCtly!=null){
					for(j=0;j<lyItems.length;j++){
						if(lyItems[j].equals(mCtly.getMc())){
							spCtly.setSelection(j);
							break;
						}
					}
				}
				if(mCwlx!=null){
					for(j=0;j<lxItems.length;j++){
						if(lxItems[j].equals(mCwlx.getMc())){
							spCtlx.setSelection(j);
							break;
						}
					}
				}
				}
			}
		};
		getCtlylx.start();
	}

	private void initViewListener() {
		spCtlx.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// The item is the name string from SpAdapter, mapped back to the entry with the
				// same name; with duplicate names the first one wins.
				String lx = (String) parent.getItemAtPosition(position);
				for (Ts_Cwlx cwlx : cwlxs) {
					if (lx.equals(cwlx.getMc())) {
						mCwlx = cwlx;
						break;
					}
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		
		spCtly.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				String ly = (String) parent.getItemAtPosition(position);
				for (Ts_Ctly ctly : ctlys) {
					if (ly.equals(ctly.getMc())) {
						mCtly = ctly;
						break;
					}
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		
		rgKM.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// A subject change reloads the error types, since queryCwlx depends on kmh.
				getKmh((RadioButton) group.findViewById(checkedId));
				getCtlxandLy();
			}

			private void getKmh(RadioButton radioButton) {
				// There is no break, so if several subjects share a name, the code of the last one
				// is kept.
				for (Tkmbase km : kms) {
					if (radioButton.getText().toString()
							.equals(km.getMc()) == false) {
						continue;
					}
					kmh = km.getKmh();
				}
			}

		});

		rgCwjb.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {

				// Worked example: checking rbYb sets cwjb to 2, which saveCt then writes into the
				// record.
				if (checkedId == rbZero.getId()) {
					cwjb = 4;

				} else if (checkedId == rbYz.getId()) {
					cwjb = 3;

				} else if (checkedId == rbYb.getId()) {
					cwjb = 2;

				} else if (checkedId == rbQw.getId()) {
					cwjb = 1;
				}
			}
		});

		btnBcgb.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String th = edTh.getText().toString();
				// A save needs a source, an error type and a non-empty question number; otherwise
				// only a toast is shown.
				if (mCtly==null || mCwlx==null || (th.equals(""))) {
					DialogUtils
							.showShortToast(CtjCuotibianjiActivity.this, "条件不齐全！");
				} else {
					// Argument 0 means save and close.
					saveCt(0);
				}

			}
		});

		btnBcjx.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String th = edTh.getText().toString();
				if (mCtly==null || mCwlx==null || (th.equals(""))) {
					DialogUtils
							.showShortToast(CtjCuotibianjiActivity.this, "条件不齐全！");
				} else {
					// Argument 1 means save and keep the page open for the next entry.
					saveCt(1);
				}

			}
		});

		btnQx.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				DialogAction okAction = new DialogAction() {
					@Override
					public boolean action() {
						CtjCuotibianjiActivity.this.finish();
						return true;
					}
				};
				// Held in dlg so onDestroy can dismiss it and avoid leaking the dialog window.
				dlg = DialogUtils.showConfirmDialog(
						CtjCuotibianjiActivity.this, "提示",
						"您确定要退出错题编辑页面？", okAction);

			}
		});

		btnTjLy.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CtjCuotibianjiActivity.this,
						CtjLyandLxActivity.class);
				intent.putExtra("type", CtjLyandLxActivity.ZDYLY);
				// Both add buttons use request code 0; onActivityResult reloads the lists whatever
				// comes back.
				startActivityForResult(intent, 0);
			}
		});

		btnTjLx.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CtjCuotibianjiActivity.this,
						CtjLyandLxActivity.class);
				intent.putExtra("type", CtjLyandLxActivity.ZDYLX);
				startActivityForResult(intent, 0);
			}
		});

	}

	// The parameter type shadows the mode field; here it only chooses what happens after a
	// successful save.
	private void saveCt(final int type) {
		ProgressExecutor<Integer> saveCt = new ProgressExecutor<Integer>(
				CtjCuotibianjiActivity.this) {

			@Override
			public Integer execute() throws Exception {
				String th = edTh.getText().toString();
				String bz = edBz.getText().toString();
				Ts_Ctj ct = new Ts_Ctj();
				if (bjct != null) {
					// Copying the existing id ties the save to the edited record; in photo mode
					// the id is left unset.
					ct.setId(bjct.getId());
				}
				ct.setKsh(ksh);
				ct.setKmh(kmh);
				ct.setSth(th);
				// The question number is stored both as sth and as sjtm.
				ct.setSjtm(th);
				ct.setCwjb(cwjb);
				ct.setMemo(bz);
				ct.setCwlx(mCwlx.getId());
				ct.setLyh(mCtly.getId());
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				// Compressed at quality 100 on the worker thread; the JPEG bytes travel inside the
				// record.
				bitmap.compress(CompressFormat.JPEG, 100, baos);
				byte[] pic = baos.toByteArray();
				ct.setDtkPic(pic);

				return ClientFactory.createService(XsCtjService.class)
						.doSaveCtzp(ct);
			}

			@Override
			public void doResult(Integer result) {
				Log.i("TAG", "t=" + result);
				// A positive result counts as success; the global flag then tells other screens
				// that the record list has changed.
				if (result > 0) {
					if (type == 0) {
						CtjCuotibianjiActivity.this.finish();
					} else {
						// Save-and-continue only clears the number and memo; subject, level,
						// source, type and image stay for the next entry.
						edTh.setText("");
						edBz.setText("");
					}
					ZnpcApplication.setIsUpDateCtj(true);
				} else {
					DialogUtils.showShortToast(CtjCuotibianjiActivity.this, "");
				}
			}

		};
		saveCt.start();
	}

	// Spinner adapter over a plain string array; the item it returns is the string itself, which
	// the selection listeners rely on.
	private class SpAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private String[] data;

		public SpAdapter(Context context, String[] data) {
			inflater = LayoutInflater.from(context);
			// A null array becomes an empty one, so getCount returns 0 rather than throwing.
			if (data != null) {
				this.data = data;
			} else {
				this.data = new String[0];
			}
		}

		@Override
		public int getCount() {
			return data.length;
		}

		@Override
		public Object getItem(int position) {
			return data[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Reuses recycled views through the ViewHolder tag, so each row inflates its layout
			// only once.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.simple_spinner_item,
						null);
				holder = new ViewHolder();
				holder.text = (TextView) convertView.findViewById(R.id.text);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.text.setText(data[position]);

			return convertView;
		}

		class ViewHolder {
			TextView text;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Reloads sources and types after CtjLyandLxActivity returns, so newly added custom
		// entries show up in the spinners.
		getCtlxandLy();
	}
}
