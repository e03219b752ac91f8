/*
 * Shows a paper one question at a time, lets a student answer and save each question, and lets
 * them submit the whole paper. onCreate runs initData, initView, a local-cache check, initViewData
 * and initListener in that order. initViewData fills sjData either from the local detail table or
 * from Ts_ZxlxService, then onShuaxin draws row i, picking the answer widget by question type and
 * keeping the live answer in zdda. Bczd saves zdda to the server, writes it back into the row and
 * advances i; swipes call nextCt or lastCt, and submission calls querySjjx to cache answers and
 * explanations locally.
 */
package com.dortavo.znpc.android.hudong.tongzhi;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.dortavo.znpc.android.R;
import com.dortavo.znpc.android.application.ZnpcApplication;
import com.dortavo.znpc.android.db.DBHelperTiSheng;
import com.dortavo.znpc.android.db.DBHelperTiShengDetail;
import com.dortavo.znpc.android.login.MyLoginUser;
import com.dortavo.znpc.android.main.LoginUser;
import com.dortavo.znpc.android.view.mygesturelistener.MyGestureListener;
import com.dortavo.zntk.sjgl.shared.model.Zj_Sj;
import com.dortavo.zntk.stgl.shared.model.Tk_St;
import com.dortavo.znts.tsxl.client.service.TsxlCj_MxService;
import com.dortavo.znts.tsxl.shared.model.Ts_Lxj_Cj_Mx;
import com.dortavo.znts.zxlx.client.service.Ts_ZxlxService;
import com.dortavo.znts.zxlx.shared.model.LxlxViewModel;

import eb.android.DialogAction;
import eb.android.DialogUtils;
import eb.android.ProgressExecutor;
import eb.android.utils.PictureUtils;
import eb.client.ClientFactory;
import eb.dao.BaseRowSet;
import eb.dao.paging.PagingRowSet;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShiJuanActivity extends Activity {
	private WebView webView;
	private TextView tvFs;// 分数
	private Button btnBack, btnOk, btnRefresh, btnTms, btnSave;// 返回，提交，刷新
	private CheckBox checkbox1, checkbox2, checkbox3, checkbox4, checkbox5,
			checkbox6, checkbox7, checkbox8, checkbox9;// 多选
	/**
	 * Rows of the paper, one map per question. onShuaxin reads the keys STH, FS, TX and ZDDA (and
	 * kgda in correct-answer mode), and Bczd writes ZDDA back after a successful save. The list is
	 * created only when the intent carries extras.
	 */
	private List<Map<String, Object>> sjData;
	private RadioGroup m_RadioGroup;// 选择
	private RadioGroup m_RadioGroupPd;// 判断
	private RadioButton m_RadioA;
	private RadioButton m_RadioB;
	private RadioButton m_RadioC;
	private RadioButton m_RadioD;
	private RadioButton m_RadioR;
	private RadioButton m_RadioW;
	private String xsh;
	private EditText editTextJieda;
	private Dialog dlg;
	private DBHelperTiSheng helperTs;
	private DBHelperTiShengDetail helperTsDetail;
	private LinearLayout layoutMain;
	private String url, sjBt;
	private Zj_Sj sj;
	private Short sjlb = 0;
	/**
	 * zdda holds the answer currently on screen: the radio listeners and Bczd overwrite it, and
	 * onShuaxin reloads it from the row whenever the question changes. zy_lxjcjh is the record id
	 * sent with every save and with submission.
	 */
	private String sth = null, txh, zdda, sjId, zy_lxjcjh;
	/**
	 * Index of the current question in sjData; nextCt, lastCt and Bczd keep it within 0 to
	 * sjData.size() - 1.
	 */
	private int i = 0;
	/**
	 * kgt, single and panduan describe the current question's type and are set by each onShuaxin;
	 * duanxuan marks the checkbox layout that Bczd reads. isJiaojuan is the local-cache result for
	 * this user and paper.
	 */
	private boolean kgt, single, duanxuan, panduan, isJiaojuan, isZqda;;
	private final String MIMETYPE = "text/html";
	private final String ENCODING = "utf-8";
	private String[] cols = null;
	/** 手势处理类 */
	private GestureDetector mGestureDetector;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.shijuan);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.biaozhun_sj_top);
		initData();
		initView();
		// Must run after initData has created the helpers and read sjId, and before initViewData,
		// which branches on it.
		isJiaojuan = helperTs.isLxjcid(MyLoginUser.getUserid(), sjId);
		initViewData();
		initListener();

	}

	@Override
	protected void onDestroy() {
		// Dismisses the confirm dialog so it is not left attached to a window that is being
		// destroyed.
		if (dlg != null)
			dlg.dismiss();
		super.onDestroy();
	}

	private void initData() {

		// The tables are created before any query or insert goes through the helpers.
		helperTs = new DBHelperTiSheng(this);
		helperTs.createChatTable();
		helperTsDetail = new DBHelperTiShengDetail(this);
		helperTsDetail.createChatTable();
		mGestureDetector = new GestureDetector(this, new mGestureListener());
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			sjId = bundle.getString("sjid");
			sjBt = bundle.getString("sjbt");
			// When this is true and the paper is cached, onShuaxin shows the stored correct answer
			// (kgda) instead of the student's own.
			isZqda = bundle.getBoolean("zqda");
			// xsh is the student's own id, the child's id for a parent, and null for anyone else;
			// it is sent with the server query in initViewData.
			if (LoginUser.isStudent()) {
				xsh = LoginUser.getUserid();
			} else if (LoginUser.isParent()) {
				xsh = ZnpcApplication.getStudent(LoginUser.getParent(), this)
						.getId();
			} else {
				xsh = null;
			}

			zy_lxjcjh = bundle.getString("zy_lxjcjh");
			sjData = new ArrayList<Map<String, Object>>();

		}

	}

	private void initView() {
		btnBack = (Button) findViewById(R.id.ib_top_back);
		tvFs = (TextView) findViewById(R.id.tv_fs);
		LayoutInflater infla = getLayoutInflater();
		// A blank subjective-answer layout fills the answer area until onShuaxin swaps in the
		// layout for the first question.
		LinearLayout zgt = (LinearLayout) infla.inflate(
				R.layout.xsjz_yd_show_in_zgt, null).findViewById(R.id.zgt);
		layoutMain = (LinearLayout) findViewById(R.id.jieda);
		layoutMain.removeAllViews();
		layoutMain.addView(zgt);
		webView = (WebView) findViewById(R.id.webview_dt);
		btnRefresh = (Button) findViewById(R.id.btn_sj_sx);
		btnTms = (Button) findViewById(R.id.btn_sj_tms);
		btnSave = (Button) findViewById(R.id.button_sj_save);
		btnOk = (Button) findViewById(R.id.btn_sj_jiaojuan);
		// Only students can save or submit; other users can only browse the questions.
		if (!LoginUser.isStudent()) {
			btnOk.setVisibility(View.GONE);
			btnSave.setVisibility(View.GONE);
		}

	}

	private void initViewData() {
		if (isJiaojuan) {
			// Cached path: the rows come from the local detail table, and the record id is taken
			// from the first row, with null becoming "".
			sjData = helperTsDetail.queryTs(MyLoginUser.getUserid(), sjId);
			Object obj = sjData.get(0).get("lxjcjid");
			zy_lxjcjh = (obj == null ? "" : obj.toString());
			onShuaxin();
		} else {
			sj = new Zj_Sj();
			sj.setSjid(sjId);
			sj.setMc(sjBt);
			ProgressExecutor<PagingRowSet> peZxlxData = new ProgressExecutor<PagingRowSet>(
					ShiJuanActivity.this) {

				@Override
				public PagingRowSet execute() throws Exception {
					// The server returns both the record id, kept for later saves and submission,
					// and the rows of questions.
					LxlxViewModel lxModel = ClientFactory.createService(
							Ts_ZxlxService.class).querySjsts1(sj, sjlb, xsh,
							zy_lxjcjh);
					zy_lxjcjh = lxModel.getCjid();
					return lxModel.getPrs();

				}

				@Override
				public void doResult(PagingRowSet rsZxlx0) {
					BaseRowSet rs0 = rsZxlx0.getData();
					// The first next() both tests for an empty result and moves onto row one, so
					// the do-while copies every row without skipping any; with no rows, nothing is
					// drawn.
					if (rs0.next()) {
						Map<String, Object> row;
						do {
							row = new HashMap<String, Object>();
							row.put("STH", rs0.getString("STH"));
							row.put("FS", rs0.getString("FS"));
							row.put("TX", rs0.getString("TX"));
							row.put("ZDDA", rs0.getString("ZDDA"));
							sjData.add(row);
						} while (rs0.next());
						onShuaxin();
					}
				}

				@Override
				public void doException(Exception ex) {
					super.doException(ex);
					Log.i("TAG", "ex=" + ex);

				}
			};
			peZxlxData.start();

		}
	}

	private void initListener() {
		// With the correct answers shown, saving would store them as the student's own.
		if (isJiaojuan && isZqda) {
			btnSave.setVisibility(View.GONE);
		}
		btnSave.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				new Bczd(ShiJuanActivity.this).start();
			}

		});
		btnBack.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				onBackPressed();
			}

		});
		btnRefresh.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				// Redraws the current question; because zdda is reloaded from the row, unsaved
				// edits in the widgets are discarded.
				if (!sjData.isEmpty()) {
					onShuaxin();
				}
			}
		});
		btnOk.setOnClickListener(new OnClickListener() {// 交卷
			@Override
			public void onClick(View v) {
				// Each row must carry a non-empty ZDDA. A missing key makes toString throw, and
				// the catch reports it with the same toast. Rows get ZDDA only from Bczd or from
				// the server, so an unsaved question blocks submission.
				for (int i = 0; i < sjData.size(); i++) {
					try {
						String zdda = sjData.get(i).get("ZDDA").toString();
						if (zdda == null || zdda.equals("")) {
							Toast.makeText(ShiJuanActivity.this, "还有题目没做~",
									Toast.LENGTH_SHORT).show();
							return;
						}
					} catch (NullPointerException e) {
						e.printStackTrace();
						Toast.makeText(ShiJuanActivity.this, "还有题目没做~",
								Toast.LENGTH_SHORT).show();
						return;
					}
				}
				DialogAction okAction = new DialogAction() {

					@Override
					public boolean action() {
						// After the server accepts the submission, querySjjx caches the answers
						// and explanations, and the message the server returned is shown.
						ProgressExecutor<String> peZxlxJJ = new ProgressExecutor<String>(
								ShiJuanActivity.this) {
							@Override
							public String execute() throws Exception {
								return ClientFactory
										.createService(Ts_ZxlxService.class)
										.submitZxlx(zy_lxjcjh);
							}

							@Override
							public void doResult(String xsjiaojuan) {
								querySjjx(zy_lxjcjh);
								DialogUtils.showLongToast(
										ShiJuanActivity.this, xsjiaojuan);
							}

						};
						peZxlxJJ.start();
						return true;
					}
				};
				if (isJiaojuan) {
					dlg = DialogUtils.showConfirmDialog(ShiJuanActivity.this,
							"提示", "该卷已经提交过，是否再次提交？", okAction);
				} else {
					dlg = DialogUtils.showConfirmDialog(ShiJuanActivity.this,
							"提示", "确认交卷吗？", okAction);
				}
			}
		});
	}

	private void onShuaxin() {
		tvFs.setText(sjData.get(i).get("FS") + "分");
		btnTms.setText((i + 1) + "/" + sjData.size());
		// Concatenating with "" turns a missing value into the text "null". For example, a row
		// without ZDDA gives zdda the value "null", which the subjective branch treats as empty.
		sth = sjData.get(i).get("STH") + "";
		txh = sjData.get(i).get("TX") + "";// 题型号
		if (LoginUser.isStudent()) {
			if (isJiaojuan && isZqda) {
				zdda = sjData.get(i).get("kgda") + "";
			} else {
				zdda = sjData.get(i).get("ZDDA") + "";
			}
		} else {
			zdda = "";
		}
		// If any of these checks throws, the flags keep the values from the previous question.
		try {
			kgt = Tk_St.isKgt(txh);
			single = Tk_St.isKgtSingle(txh);
			panduan = Tk_St.isKgtYesNo(txh);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (kgt) {// 客观题
			if (single) {
				duanxuan = false;
				LinearLayout singleLayout = (LinearLayout) getLayoutInflater()
						.inflate(R.layout.xsjz_yd_show_in_single, null)
						.findViewById(R.id.single);
				// Each layout is inflated fresh and the old one is removed, so the findViewById
				// calls below find only the new widgets.
				layoutMain.removeAllViews();
				layoutMain.addView(singleLayout);
				m_RadioGroup = (RadioGroup) findViewById(R.id.RadioGroupXzt);
				m_RadioA = (RadioButton) findViewById(R.id.RadioButtonA);
				m_RadioB = (RadioButton) findViewById(R.id.RadioButtonB);
				m_RadioC = (RadioButton) findViewById(R.id.RadioButtonC);
				m_RadioD = (RadioButton) findViewById(R.id.RadioButtonD);
				// Only the letters A to D preselect a button; any other stored answer leaves the
				// group unchecked, and zdda changes only when the student picks a button.
				if (zdda.equalsIgnoreCase("A")) {
					m_RadioA.setChecked(true);
				} else if (zdda.equalsIgnoreCase("B")) {
					m_RadioB.setChecked(true);
				} else if (zdda.equalsIgnoreCase("C")) {
					m_RadioC.setChecked(true);
				} else if (zdda.equalsIgnoreCase("D")) {
					m_RadioD.setChecked(true);
				}
				m_RadioGroup
						.setOnCheckedChangeListener(new OnCheckedChangeListener() {
							@Override
							public void onCheckedChanged(RadioGroup group,
									int checkedId) {

								if (checkedId == m_RadioA.getId()) {
									zdda = "A";
								} else if (checkedId == m_RadioB.getId()) {
									zdda = "B";
								} else if (checkedId == m_RadioC.getId()) {
									zdda = "C";
								} else if (checkedId == m_RadioD.getId()) {
									zdda = "D";
								}

							}
						});
			} else if (panduan) {
				duanxuan = false;
				LinearLayout panduanLayout = (LinearLayout) getLayoutInflater()
						.inflate(R.layout.xsjz_yd_show_in_panduan, null)
						.findViewById(R.id.panduan);
				layoutMain.removeAllViews();
				layoutMain.addView(panduanLayout);
				m_RadioGroupPd = (RadioGroup) findViewById(R.id.RadioGroupPdt);
				m_RadioR = (RadioButton) findViewById(R.id.RadioButtonRight);
				m_RadioW = (RadioButton) findViewById(R.id.RadioButtonWrong);

				System.out.println("getZdda():" + zdda);

				// True/false answers are stored as the characters 对 and 错, both when read and when
				// written by the listener below.
				if (zdda.equals("对")) {
					m_RadioR.setChecked(true);
				} else if (zdda.equals("错")) {
					m_RadioW.setChecked(true);
				}

				m_RadioGroupPd
						.setOnCheckedChangeListener(new OnCheckedChangeListener() {
							@Override
							public void onCheckedChanged(RadioGroup group,
									int checkedId) {

								if (checkedId == m_RadioR.getId()) {
									zdda = "对";
								} else if (checkedId == m_RadioW.getId()) {
									zdda = "错";
								}

							}
						});
			} else {
				duanxuan = true;
				// The option count is fixed and the switch cases fall through. With 7, case 7
				// hides checkbox8, falls into case 8 to hide checkbox9, then breaks, leaving A to
				// G visible. A value of 4 would hide checkbox5 through checkbox9.
				int dxNum = 7;
				LinearLayout duanxuanLayout = (LinearLayout) getLayoutInflater()
						.inflate(R.layout.xsjz_yd_show_in_duoxuan, null)
						.findViewById(R.id.duoxuan);
				layoutMain.removeAllViews();
				layoutMain.addView(duanxuanLayout);

				checkbox1 = (CheckBox) findViewById(R.id.checkbox1a);
				checkbox2 = (CheckBox) findViewById(R.id.checkbox2b);
				checkbox3 = (CheckBox) findViewById(R.id.checkbox3c);
				checkbox4 = (CheckBox) findViewById(R.id.checkbox4d);
				checkbox5 = (CheckBox) findViewById(R.id.checkbox5e);
				checkbox6 = (CheckBox) findViewById(R.id.checkbox6f);
				checkbox7 = (CheckBox) findViewById(R.id.checkbox7g);
				checkbox8 = (CheckBox) findViewById(R.id.checkbox8h);
				checkbox9 = (CheckBox) findViewById(R.id.checkbox9i);
				switch (dxNum) {
				// 当题数为几个时，在CheckBox上隐藏其对应数量的CheckBox
				case 4:
					checkbox5.setVisibility(CheckBox.GONE);
				case 5:
					checkbox6.setVisibility(CheckBox.GONE);
				case 6:
					checkbox7.setVisibility(CheckBox.GONE);
				case 7:
					checkbox8.setVisibility(CheckBox.GONE);
				case 8:
					checkbox9.setVisibility(CheckBox.GONE);
				default:
					break;
				}
				if (zdda.indexOf('A') > -1) {
					checkbox1.setChecked(true);
				}
				if (zdda.indexOf('B') > -1) {
					checkbox2.setChecked(true);
				}
				if (zdda.indexOf('C') > -1) {
					checkbox3.setChecked(true);
				}
				if (zdda.indexOf('D') > -1) {
					checkbox4.setChecked(true);
				}
				if (zdda.indexOf('E') > -1) {
					checkbox5.setChecked(true);
				}
				if (zdda.indexOf('F') > -1) {
					checkbox6.setChecked(true);
				}
				if (zdda.indexOf('G') > -1) {
					checkbox7.setChecked(true);
				}
			}
		} else {
			LinearLayout zgtLayout = (LinearLayout) getLayoutInflater()
					.inflate(R.layout.xsjz_yd_show_in_zgt, null).findViewById(
							R.id.zgt);
			layoutMain.removeAllViews();
			layoutMain.addView(zgtLayout);
			editTextJieda = (EditText) findViewById(R.id.et_jieda);
			// Both "" and the text "null" show an empty box.
			if (zdda.equals("") || zdda.equalsIgnoreCase("null")) {
				editTextJieda.setText("");
			} else {
				editTextJieda.setText(zdda + "");
			}

			// zdda mirrors the box only at draw time; Bczd reads later typing directly from
			// editTextJieda.
			zdda = editTextJieda.getText() + "";
		}

		// The question HTML is fetched by sth, its image references are passed through
		// PictureUtils.convertHtmlImage, and it is shown with the prefix "题目:" after the answer
		// widgets are in place.
		ProgressExecutor<String> peZxlxtm = new ProgressExecutor<String>(
				ShiJuanActivity.this) {

			@Override
			public String execute() throws Exception {
				url = ClientFactory.createService(Ts_ZxlxService.class)
						.getStHtml(sth);
				url = PictureUtils.convertHtmlImage(url);
				return url;
			}

			@Override
			public void doResult(String t) {

				webView.loadDataWithBaseURL("", "题目:" + url, MIMETYPE, ENCODING,
						"");
			}

		};
		peZxlxtm.start();

	}

	/**
	 * Saves the answer to question i. execute builds a Ts_Lxj_Cj_Mx from zy_lxjcjh, the row's STH
	 * and the current time, and doResult reports the outcome and moves on.
	 */
	class Bczd extends ProgressExecutor<Integer> {

		public Bczd(Context context) {
			super(context);
		}

		@Override
		public Integer execute() throws Exception {
			Map<String, Object> row = sjData.get(i);
			sth = row.get("STH") + "";
			Ts_Lxj_Cj_Mx lxj_mx = new Ts_Lxj_Cj_Mx();
			lxj_mx.setLxjcjh(zy_lxjcjh);
			lxj_mx.setSth(sth);
			Timestamp zdsj = new Timestamp(System.currentTimeMillis());
			lxj_mx.setZdsj(zdsj);
			// Subjective answers are read from the text box, and multi-choice answers are rebuilt
			// from the checkboxes in A–G order (for example, boxes 2 and 5 give "BE").
			// Single-choice and true/false questions use zdda as the radio listener left it.
			if (!kgt) {
				zdda = editTextJieda.getText() + "";
			} else if (duanxuan) {
				StringBuilder daan = new StringBuilder();
				if (checkbox1.isChecked()) {
					daan.append("A");
				}
				if (checkbox2.isChecked()) {
					daan.append("B");
				}
				if (checkbox3.isChecked()) {
					daan.append("C");
				}
				if (checkbox4.isChecked()) {
					daan.append("D");
				}
				if (checkbox5.isChecked()) {
					daan.append("E");
				}
				if (checkbox6.isChecked()) {
					daan.append("F");
				}
				if (checkbox7.isChecked()) {
					daan.append("G");
				}
				zdda = daan.toString();
			}
			lxj_mx.setZdda(zdda);
			// Only these columns are written by the save call.
			cols = new String[] { "id", "lxjcjh", "sth", "zdda", "zdsj" };
			int insert = ClientFactory.createService(TsxlCj_MxService.class)
					.save(lxj_mx, cols);
			// The row is updated only on success, so the submit check and any redraw see the saved
			// answer.
			if (insert > 0) {
				row.put("ZDDA", zdda);// 更新数据源中该条记录的答题内容
			}
			return insert;
		}

		@Override
		public void doResult(Integer insert) {
			if (insert > 0) {
				if (zdda == null || "null".equals(zdda)) {
					Toast.makeText(getApplicationContext(), "保存答案："
							+ " 成功！", Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(getApplicationContext(), "保存答案：" + zdda
							+ "，成功！", Toast.LENGTH_LONG).show();
				}
				// On success this moves to the next question the same way nextCt does, or stays
				// put on the last one.
				if (i < sjData.size() - 1) {
					i++;
					onShuaxin();
				} else {
					DialogUtils.showShortToast(getBaseContext(), "没有下一题");
				}
			} else {
				DialogUtils.showShortToast(getBaseContext(), "保存答案：" + zdda
						+ "，失败，请重试！");
			}

		}
	}

	private void nextCt() {
		if (i < sjData.size() - 1) {
			i++;
			onShuaxin();
		} else {
			DialogUtils.showShortToast(this, "没有下一题了");
		}
	}

	private void lastCt() {
		if (i > 0) {
			i--;
			onShuaxin();
		} else {
			DialogUtils.showShortToast(this, "没有上一题了");
		}
	}

	/**
	 * 手势处理类 <br>
	 * 
	 * 功能说明： <br>
	 * 通过手势切换到上一题或下一题
	 */
	private class mGestureListener extends MyGestureListener {

		@Override
		protected void next() {
			nextCt();
		}

		@Override
		protected void last() {
			lastCt();
		}
	}

	/**
	 * Every touch goes to the gesture detector first and then on to normal dispatch. A swipe
	 * anywhere, including over the WebView, can therefore switch questions while child views still
	 * receive the event.
	 */
	public boolean dispatchTouchEvent(MotionEvent ev) {
		mGestureDetector.onTouchEvent(ev);
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Reads each question with its answer and explanation for record lxjcjid and mirrors them into
	 * the local tables under the current user and sjId.
	 */
	private void querySjjx(final String lxjcjid) {
		ProgressExecutor<PagingRowSet> querySjjx = new ProgressExecutor<PagingRowSet>(
				this) {

			@Override
			public PagingRowSet execute() throws Exception {
				return ClientFactory.createService(
						Ts_ZxlxService.class).querySjStAndJx(lxjcjid);
			}

			@Override
			public void doResult(PagingRowSet t) {
				BaseRowSet brs = t.getData();
				// Rows cached by an earlier submission are updated, not inserted again.
				boolean cached = helperTs.isLxjcid(MyLoginUser.getUserid(), sjId);
				// Stores the current record id for this user and paper.
				helperTs.updateLxjcid(MyLoginUser.getUserid(), sjId,
						zy_lxjcjh);
				while (brs.next()) {
					String zdda = brs.getString("ZDDA");
					String sth = brs.getString("STH");
					if (cached) {
						helperTsDetail.updateZdda(MyLoginUser.getUserid(),
								sjId, zy_lxjcjh, sth, zdda);
					} else {
						ContentValues c = new ContentValues();
						String pxh = brs.getString("PXH");
						String tx = brs.getString("TX");
						String fs = brs.getString("FS");
						String kgtda = brs.getString("KGTDA");
						String tmjx = brs.getString("TMJX");
						// key holds the paper id; kgda holds the correct answer that onShuaxin
						// shows when zqda is set.
						c.put("key", sjId);
						c.put("sth", sth);
						c.put("fs", fs);
						c.put("zylx", tx);
						c.put("kgda", kgtda);
						c.put("zdda", zdda);
						c.put("pxh", pxh);
						c.put("tmjx", tmjx);
						c.put("lxjcjid", lxjcjid);
						c.put("userid", MyLoginUser.getUserid());
						helperTsDetail.insert(c, "tsdetailtable");
					}
				}
			}
		};
		querySjjx.start();

	}
}
