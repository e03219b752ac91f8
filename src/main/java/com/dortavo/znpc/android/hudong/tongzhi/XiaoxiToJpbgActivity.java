/*
 * Shows a report screen where a user picks a subject and a class for one test, then downloads or
 * opens that pair's PDF report. onCreate reads the intent extras, fetches the subject list in the
 * background, and only if subjects and classes came back does it build the spinners, set the
 * button label, and attach the listeners, in that order. The selected subject and class (vrkkm,
 * vrkkmbj) and their lists (vrkkms, vrkkmbjs) are shared by the spinners, adapters and button.
 * Each report is cached under the user directory's jpbg folder, so a later click opens the file
 * instead of downloading it again.
 */
package com.dortavo.znpc.android.hudong.tongzhi;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.dortavo.znfx.rkjs.client.service.RkjscxService;
import com.dortavo.znfx.rkjs.client.service.ScjpService;
import com.dortavo.znfx.xscx.shared.model.Vrkkm;
import com.dortavo.znfx.xscx.shared.model.Vrkkmbj;
import com.dortavo.znpc.android.R;
import com.dortavo.znpc.android.main.LoginUser;
import com.dortavo.znpc.android.utils.FileUtils;
import com.dortavo.znpc.android.utils.HttpDownloader;
import com.dortavo.znpc.android.utils.openFiles;

import eb.android.DialogUtils;
import eb.android.ProgressExecutor;
import eb.client.ClientFactory;

import java.io.File;
import java.util.List;

public class XiaoxiToJpbgActivity extends Activity {
	private String teacherid;
	private Spinner spKm;
	private Spinner spBj;
	private Button btnDown;

	/**
	 * The current subject and class picks; the button handler and openordown read them to build
	 * the report file name.
	 */
	private Vrkkm vrkkm;
	private Vrkkmbj vrkkmbj;
	private int testh;
	private String kmhh;// 科目号
	private String kmMc;// 科目名
	private String testName;
	private List<Vrkkm> vrkkms;
	private List<Vrkkmbj> vrkkmbjs;
	/**
	 * Set by openordown to whether the current pair's PDF already exists on disk.
	 */
	private boolean openordown;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);

		setContentView(R.layout.jpbg);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.xy_top);

		initData();

		// Runs the fetch in the background. The class list starts from the first subject, and
		// picking another subject replaces it with that subject's classes.
		new ProgressExecutor<Void>(this) {//获取Vrkkm
			public Void execute() throws Exception {
				String userId = LoginUser.getClientUser().getUserid();
				vrkkms = ClientFactory.createService(RkjscxService.class).getRkkmList(
						userId, testh, kmhh);
				if (vrkkms != null && !vrkkms.isEmpty()) {
					vrkkmbjs = vrkkms.get(0).getLsKmbj();
				}
				return null;
			}

			// Listeners are attached only after the lists are known to be non-empty, because the
			// selection handlers index straight into them.
			public void doResult(Void t) {
				if (vrkkms != null && !vrkkms.isEmpty() && vrkkmbjs != null
						&& !vrkkmbjs.isEmpty()) {
					initView();
					openordown();
					initListener();
				} else {
					DialogUtils.showShortToast(XiaoxiToJpbgActivity.this,
							"该学段下没有对应的分析数据，请前往设置界面设置默认学段！");
				}
			}
		}.start();
	}

	private void initData() {
		// For a user who is not a teacher, teacherid stays null, and the string concatenation puts
		// "null" into the file names.
		if (LoginUser.isTeacher()) {
			teacherid = LoginUser.getTeacher().getTeacherId();
		}

		Bundle bundle = getIntent().getExtras();
		Object rowdata = bundle.get("rowdata");
		// getInt returns 0 when the extra is absent; kmhh may be null, and initKm then selects the
		// first fetched subject.
		this.testh = bundle.getInt("testh");
		this.kmhh = bundle.getString("kmhh");
		this.testName = bundle.getString("testName");
		this.kmMc = bundle.getString("kmmc");
		vrkkm = null;
		vrkkmbj = null;

	}

	private void initView() {
		TextView tv = (TextView) this.findViewById(R.id.xsjz_center);
		tv.setText("讲评报告");
		ImageButton btBack = (ImageButton) this.findViewById(R.id.xsjz_back);
		btBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				XiaoxiToJpbgActivity.this.onBackPressed();
			}
		});

		spKm = (Spinner) this.findViewById(R.id.sp_jpbg_km);
		spBj = (Spinner) this.findViewById(R.id.sp_jpbg_bj);
		btnDown = (Button) this.findViewById(R.id.btn_jpbg_down);

		// initKm must run before initBj so the subject spinner is filled first; both reuse the
		// lists fetched in the background.
		initKm();
		initBj();

	}

	private void initListener() {
		btnDown.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String kmh;
				// Falls back to the subject number from the intent when no subject has been picked
				// yet.
				if (vrkkm != null) {
					kmh = vrkkm.getKmh();
				} else {
					kmh = kmhh;
				}
				final int xxh = vrkkmbj.getXxh();
				final short bjh = vrkkmbj.getBjh();

				final String path = LoginUser.getUserDir() + "/jpbg/";
				// For example, teacher t1, test 3, subject 02 and class 5 give t1_3_02_5.pdf, the
				// same name openordown checks.
				final String fileName = teacherid + "_" + testh + "_" + kmh
						+ "_" + bjh + ".pdf";
				final File file = new File(path + fileName);
				// File existence is checked again on every click rather than relying on the button
				// label, so after a download the next click opens the file.
				if (file.exists()) {
					openPdf(file, kmh, xxh, bjh);
				} else {
					final String s = kmh;
					ProgressExecutor<Integer> scjpbg = new ProgressExecutor<Integer>(
							XiaoxiToJpbgActivity.this) {
						@Override
						public Integer execute() throws Exception {
							byte[] data = ClientFactory.createService(
									ScjpService.class).getJsdpByte(teacherid,
									testh, s, xxh, bjh);
							HttpDownloader httpDownLoader = new HttpDownloader();
							return httpDownLoader.downfile(data, path,
									fileName);
						}

						@Override
						public void doResult(Integer result) {
							// downfile reports 0 for a new file, 1 for an existing file and -1 for
							// failure; any other value shows no message.
							if (result == 0) {

								DialogUtils.showShortToast(
										XiaoxiToJpbgActivity.this, "下载成功！");
								btnDown.setText("打开讲评报告");
							} else if (result == 1) {
								DialogUtils.showShortToast(
										XiaoxiToJpbgActivity.this, "已有文件！");
							} else if (result == -1) {
								DialogUtils.showShortToast(
										XiaoxiToJpbgActivity.this, "下载失败！");
							}
						}
					};
					scjpbg.start();
				}

			}
		});
		spBj.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				// Changing the class recomputes the button label for the new subject and class
				// pair.
				vrkkmbj = vrkkmbjs.get(arg2);
				openordown();
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});
		spKm.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				vrkkm = vrkkms.get(arg2);
				List<Vrkkmbj> lsKmbj = vrkkm.getLsKmbj();
				// A subject with a null or empty class list keeps the previous classes and class
				// selection, so the spinner never goes empty.
				if (lsKmbj != null) {
					if (!lsKmbj.isEmpty()) {
						vrkkmbjs = lsKmbj;
						initBj();
					}
				}
				openordown();
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});
	}

	private void openordown() {
		// Nothing changes until both a subject and a class are selected, so the button keeps its
		// layout text before then.
		if (vrkkm!=null) {
			if (vrkkmbj!=null) {
				FileUtils fileUtils = new FileUtils();
				String path = LoginUser.userDir + "/jpbg/";
				String fileName = teacherid + "_" + testh + "_"
						+ vrkkm.getKmh() + "_" + vrkkmbj.getBjh() + ".pdf";
				boolean flag = fileUtils.isFileExist(path + fileName);
				if (flag) {
					btnDown.setText("打开讲评报告");
					openordown = true;
				} else {
					openordown = false;
					btnDown.setText("下载讲评报告");

				}
			}
		}
	}

	/**
	 * Reads vrkkmbjs live, so replacing that list and setting a fresh adapter shows the new
	 * subject's classes.
	 */
	class BjAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return vrkkmbjs.size();
		}

		@Override
		public Object getItem(int position) {
			return vrkkmbjs.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View arg1, ViewGroup arg2) {
			// A new TextView is built on every call and the recycled view is ignored; the position
			// serves as the item id.
			TextView tv = new TextView(XiaoxiToJpbgActivity.this);
			tv.setText(vrkkmbjs.get(position).getBjmc());
			tv.setTextSize(18);
			tv.setTextColor(Color.BLACK);
			tv.setPadding(5, 25, 0, 25);
			return tv;
		}
	}

	public void initBj() {
		if (vrkkmbjs != null && vrkkmbjs.size() > 0) {
			// Resetting to the first class keeps vrkkmbj in step with a rebuilt class spinner,
			// whose selection returns to position 0.
			vrkkmbj = vrkkmbjs.get(0);
		}

		final String[] bjmcs = new String[vrkkmbjs.size()];
		for (int i = 0; i < vrkkmbjs.size(); i++) {
			bjmcs[i] = vrkkmbjs.get(i).getBjmc();
		}
		BjAdapter adapter = new BjAdapter();
		spBj.setAdapter(adapter);
	}

	public void initKm() {
		// A null kmhh means no subject was given, so the first fetched subject becomes the
		// selection and its number is stored in kmhh.
		if (kmhh == null) {
			if (vrkkms != null && vrkkms.size() > 0) {
				vrkkm = vrkkms.get(0);
				kmhh = vrkkm.getKmh();
			}
			final String[] kmmcs = new String[vrkkms.size()];
			for (int i = 0; i < vrkkms.size(); i++) {
				kmmcs[i] = vrkkms.get(i).getKmmc();
			}
		} else {
			final String[] kmmcs = new String[1];
			kmmcs[0] = kmMc;
		}
		KmAdapter adapter = new KmAdapter();
		spKm.setAdapter(adapter);
	}

	/**
	 * Lists subject names from vrkkms in the same way BjAdapter lists class names.
	 */
	class KmAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return vrkkms.size();
		}

		@Override
		public Object getItem(int position) {
			return vrkkms.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View arg1, ViewGroup arg2) {
			TextView tv = new TextView(XiaoxiToJpbgActivity.this);
			tv.setText(vrkkms.get(position).getKmmc());
			tv.setTextSize(18);
			tv.setTextColor(Color.BLACK);
			tv.setPadding(5, 25, 0, 25);
			return tv;
		}
	}

	/** 打开pdf文件 */
	private void openPdf(File file, final String kmh, final int xxh,
			final int bjh) {
		try {
			Intent intent = openFiles.getPdfFileIntent(file);
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
			DialogUtils.showShortToast(getBaseContext(), "请先安装打开pdf的工具");
		} catch (Exception e) {
			// Deleting the file on any error other than a missing viewer makes the next click
			// download it again instead of reopening a bad copy.
			file.delete();
			DialogUtils.showShortToast(getBaseContext(), "异常：" + e + " 请重新尝试！");
		}
	}

}
