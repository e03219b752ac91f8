/*
 * Shows a student's homework questions one at a time for answering and, for photo questions, for
 * scoring with 0, 1 or 2 points, then saves answers and submits the set. onCreate reads the set
 * id, status and student id, wires the buttons through addBtnListener, and loadData fetches the
 * question list in the background, gives each question a score array of 2 and draws the first one
 * with onShuaxin. The field i is the shared cursor: onShuaxin renders lzyt.get(i), the save task
 * stores the answer there and moves i forward, and the score buttons and photo results write into
 * that same entry. Letter questions hand each sub-answer to a child activity whose result comes
 * back in onActivityResult, and submitting sends either the whole set or just the photo questions
 * with their scores.
 */
package com.dortavo.znpc.android.xsjz.jzy;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.dortavo.znpc.android.R;
import com.dortavo.znpc.android.application.ZnpcApplication;
import com.dortavo.znpc.android.main.LoginUser;
import com.dortavo.znpc.android.utils.AppMethod;
import com.dortavo.znpc.android.xs.zuoye.ZDZmtDuoxuanActivity;
import com.dortavo.znpc.android.xs.zuoye.ZDZmtPanduanActivity;
import com.dortavo.znpc.android.xs.zuoye.ZDZmtSingleActivity;
import com.dortavo.znpc.android.xs.zuoye.ZDZmtTiankongActivity;
import com.dortavo.zntk.stgl.shared.model.Tk_St;
import com.dortavo.znts.zxlx.client.service.Ts_ZxlxService;
import com.dortavo.znzy.zygl.client.service.Zy_ZyglService;
import com.dortavo.znzy.zygl.shared.model.Zy_Zyt;

import eb.android.DialogUtils;
import eb.android.ProgressExecutor;
import eb.android.view.EBWebView;
import eb.client.ClientFactory;
import eb.client.ParamProviderFactory;
import eb.pub.Utils;

import java.util.ArrayList;
import java.util.List;

public class JzZyPaizhaoActivity extends Activity implements OnClickListener{
    /**
     * Result code a sub-answer editor returns; onActivityResult uses it to tell a letter-question
     * sub-answer from a saved photo, and the request code then picks which of the five answer
     * slots receives it.
     */
    public static final int RESULT_CODE = 101;
	public Button bt0;
	public Button bt1;
	public Button bt2;
	/**
	 * Tasks built once in addBtnListener and started from onClick: peZxlxJJ submits the set and
	 * peZxlxJBC saves the current answer.
	 */
	private ProgressExecutor<Void> peZxlxJJ;
	private ProgressExecutor<String> peZxlxJBC;
	/**
	 * Number of sub-questions of the current question, copied from stxts in onShuaxin; it decides
	 * how many letter buttons stay visible and how many answer slots the save task joins.
	 */
	private int stxtSize;
	private List<Tk_St> stxts = new ArrayList<Tk_St>();
	private WebView ebViewPho;
	private String ttid;
	private boolean single;
	/**
	 * tjzt comes from the launching intent extra "zt"; when it is 1 the save and submit buttons
	 * are hidden and the back key leaves without asking. zxks is read from the current question; 1
	 * shows the photo layout, and any nonzero value makes the save button open the photo screen
	 * instead of saving text.
	 */
	private short tjzt, zxks;
	private Short zmt;
	private boolean panduan;
	private EditText editTextJieda;
	/**
	 * Filled from the stored answer with +"" in onShuaxin, so a null answer arrives as the string
	 * "null", which the letter and subjective branches test for.
	 */
	private String zdda;// 作答答案
	private String ksh;// 学生Id
	private short xtTx;
	/**
	 * Set to true only by the multiple-choice branch of onShuaxin and reset at the start of each
	 * onShuaxin call; the save task reads it to decide whether to rebuild the answer from the
	 * check boxes.
	 */
	private boolean duanxuan;// 多选题
	private String url = null;
	public Button bt_next,bt_pre,bt_shuaxin,btBaocun,btJiaojuan;
	private ImageButton btBack;
	private Builder builder;
	private boolean     kgt;
	private String      token;
	private Double[] cjs;
	private TextView 	tv1,tv2,tv3,tv4,tv5,edTitle;
	/**
	 * Separator between sub-answers of a letter question, used both to split the stored answer
	 * into the five text views and to join them again when saving; for example slots A, C and B
	 * are saved as "A~!~C~!~B".
	 */
	private String fgf = "~!~";
	/**
	 * Snapshot of the five letter-answer text views, taken in toxtZuoda so the chosen slot's
	 * current text can be handed to the child editor.
	 */
	private String[] xtIndexDa = new String[5];
	private WebView webView;
	private RadioButton m_RadioA, m_RadioB,m_RadioC,m_RadioD,m_RadioR,m_RadioW;
	private RadioGroup m_RadioGroup, m_RadioGroupPd;
	private CheckBox checkbox1,checkbox2,checkbox3,checkbox4,checkbox5,checkbox6,checkbox7,checkbox8,checkbox9;
	private LayoutInflater inflater;
	private LinearLayout layoutMain, layoutDefen;
	private String  xtSth,sth,txh;
	final String mimeType  		= "text/html";
	final String encoding  		= "utf-8";
	/**
	 * Zero-based index of the question being shown; only the next and previous buttons and a
	 * successful save change it.
	 */
	private int					i=0;
	/**
	 * Questions of the set, replaced by the server list in loadData; onShuaxin calls get(i) on it,
	 * which throws when the list is empty.
	 */
	private List<Zy_Zyt> lzyt = new ArrayList<Zy_Zyt>();
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must be requested before setContentView, otherwise Android throws; the title layout
		// itself is applied further down with setFeatureInt.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.xsjz_yd_show_jieda);
		inflater = getLayoutInflater();
		// The subjective-answer layout is put in place first; onShuaxin swaps layoutMain's content
		// again once the question type is known.
		View zgtLayout = inflater.inflate(R.layout.xsjz_yd_show_in_zgt, null);
		LinearLayout ll2 = (LinearLayout) zgtLayout.findViewById(R.id.zgt);
		layoutMain = (LinearLayout) findViewById(R.id.jieda);
		layoutMain.removeAllViews();
		layoutMain.addView(ll2);    

		layoutDefen = (LinearLayout)findViewById(R.id.layout_dafen);

		// When no logged-in user is available the error text is shown and token stays null, and
		// that null is still passed to genSsoUrl for the photo addresses.
		try {
			token = LoginUser.getClientUser().getUser().getToken();
		} catch (Exception e) {
			DialogUtils.showLongToast(JzZyPaizhaoActivity.this, e.getMessage());
		}
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.xy_top);
		Intent intent = this.getIntent();
		ttid = intent.getStringExtra("ttid");
		// The launching intent must carry extras; getShort returns 0 when "zt" is absent, which is
		// treated like any status other than 1.
		tjzt = intent.getExtras().getShort("zt");
		ksh = ZnpcApplication.getStudent(LoginUser.getParent(),
				getBaseContext()).getId();

		bt_next = (Button) findViewById(R.id.xsjz_yd_show_bt_next_dt);
		bt_pre = (Button) findViewById(R.id.xsjz_yd_show_bt_pre_dt);
		bt_shuaxin = (Button) findViewById(R.id.xsjz_yd_show_bt_shuaxin_dt);
		btBaocun = (Button) findViewById(R.id.xsjz_yd_show_bt_baocun_dt);
		btBack = (ImageButton) findViewById(R.id.xsjz_back);
		btJiaojuan = (Button) findViewById(R.id.xsjz_yd_show_bt_jiaojuan_dt);
		bt0 = (Button) findViewById(R.id.btn_jz_zy_pz_0);
		bt1 = (Button) findViewById(R.id.btn_jz_zy_pz_1);
		bt2 = (Button) findViewById(R.id.btn_jz_zy_pz_2);
		webView = (WebView)findViewById(R.id.webview_dt);
		edTitle = (TextView) findViewById(R.id.xsjz_center);

		// addBtnListener needs tjzt, read above, to hide buttons; the tasks it builds read lzyt
		// and i only when started, so running it before loadData finishes is fine.
		addBtnListener();

		loadData();
	}
	/**
	 * 装载学生的家长作业作业
	 */
	private void loadData() {
		/* 从服务器查询，然后显示 */
		ProgressExecutor<List<Zy_Zyt>> peZxlxData = new ProgressExecutor<List<Zy_Zyt>>(
				this) {

			@Override
			public List<Zy_Zyt> execute() throws Exception {
				// The returned list replaces lzyt, and each entry gets a score array filled with
				// 2, so submitting without touching the score buttons still sends a score for
				// every question.
				lzyt = ClientFactory.createService(Zy_ZyglService.class)
						.getZytByZytt(ttid, ksh);
				for (Zy_Zyt _zyt : lzyt) {
					saveSingleZytCj(2, _zyt);
				}
				return lzyt;
			}

			@Override
			public void doResult(List<Zy_Zyt> r) {
				// Draws the question at index i, which is 0 on first load.
				onShuaxin();
			}
		};
		peZxlxData.start();
	}	
	/**
	 * Rebuilds the screen for lzyt.get(i): the title, the answer layout chosen by question type
	 * with the stored answer filled in, and a background fetch of the question HTML. Type flags
	 * are recomputed on each call, so values left by toxtZuoda are overwritten.
	 */
	protected void onShuaxin(){
		duanxuan = false;
		Tk_St st = lzyt.get(i).getSt();
		if(st!=null){
			// For the third of 10 questions with getFz() returning 5, the title reads
			// "（共10题）第3题5分".
			edTitle.setText("（共"+lzyt.size()+"题）"+"第"+(i+1)+"题"+lzyt.get(i).getFz()+"分");
			sth = lzyt.get(i).getSth();
			txh = st.getTx()+"";
			zmt = st.getSfzmt();
			stxts = st.getStxts();
			stxtSize = stxts.size();
			zdda = lzyt.get(i).getDa()+"";
			// When the type code cannot be classified the exception is only printed, and single,
			// kgt and panduan keep the values from the previous question.
			try {
				single = Tk_St.isKgtSingle(txh);
				kgt = Tk_St.isKgt(txh);
				panduan = Tk_St.isKgtYesNo(txh);
			} catch (Exception e) {
				e.printStackTrace();
			}
			zxks = st.getZxks();
			if (zxks == 1) {
				btBaocun.setText("拍照");
				View paizhaoLayout = inflater.inflate(
						R.layout.xsjz_yd_show_in_paizhao, null);
				LinearLayout ll = (LinearLayout) paizhaoLayout
						.findViewById(R.id.paizhao);
				layoutMain.removeAllViews();
				layoutMain.addView(ll);
				layoutDefen.setVisibility(View.VISIBLE);
				loadPhoto();
			} else {
				layoutDefen.setVisibility(View.GONE);
				// A null zmt is treated as an ordinary question, not a letter question.
				if (zmt != null && zmt ==(short) 1) {
					btBaocun.setText("保存");
					View psLayout = inflater.inflate(
							R.layout.xsjz_yd_show_in_zmt, null);
					LinearLayout ll = (LinearLayout) psLayout
							.findViewById(R.id.zimuti);
					layoutMain.removeAllViews();
					layoutMain.addView(ll);
					tv1 = (TextView)findViewById(R.id.zmtDa1);
					tv2 = (TextView)findViewById(R.id.zmtDa2);
					tv3 = (TextView)findViewById(R.id.zmtDa3);
					tv4 = (TextView)findViewById(R.id.zmtDa4);
					tv5 = (TextView)findViewById(R.id.zmtDa5);
					// The stored answer is split into slots; with no separator the whole answer
					// goes to tv1, and a stored null or empty answer leaves tv1 blank. For example
					// "B~!~D" puts B in tv1 and D in tv2, while more than five parts match no case
					// and fill nothing.
					String[] xtZdda = zdda.split(fgf);
					switch (xtZdda.length) {
					case 1:
						String t1 = xtZdda[0]+"";
						if (t1.equals("null") || t1.equals("")) {
							tv1.setText("");
							break;
						} else {
							tv1.setText(xtZdda[0]+"");
							break;
						}
					case 2:
						tv1.setText(xtZdda[0]+"");
						tv2.setText(xtZdda[1]+"");
						break;
					case 3:
						tv1.setText(xtZdda[0]+"");
						tv2.setText(xtZdda[1]+"");
						tv3.setText(xtZdda[2]+"");
						break;
					case 4:
						tv1.setText(xtZdda[0]+"");
						tv2.setText(xtZdda[1]+"");
						tv3.setText(xtZdda[2]+"");
						tv4.setText(xtZdda[3]+"");
						break;
					case 5:
						tv1.setText(xtZdda[0]+"");
						tv2.setText(xtZdda[1]+"");
						tv3.setText(xtZdda[2]+"");
						tv4.setText(xtZdda[3]+"");
						tv5.setText(xtZdda[4]+"");
						break;
					}
					Button zmtb1 = (Button)findViewById(R.id.zmtB1);
					Button zmtb2 = (Button)findViewById(R.id.zmtB2);
					Button zmtb3 = (Button)findViewById(R.id.zmtB3);
					Button zmtb4 = (Button)findViewById(R.id.zmtB4);
					Button zmtb5 = (Button)findViewById(R.id.zmtB5);
					// Buttons past the sub-question count are hidden; a count of 5 keeps all five,
					// and counts outside 2 to 5 hide none.
					switch (stxtSize) {
					case 2:
						zmtb3.setVisibility(View.GONE);
						zmtb4.setVisibility(View.GONE);
						zmtb5.setVisibility(View.GONE);
						break;
					case 3:
						zmtb4.setVisibility(View.GONE);
						zmtb5.setVisibility(View.GONE);
						break;
					case 4:
						zmtb5.setVisibility(View.GONE);
						break;
					}
					// Each button opens the editor for its zero-based slot; toxtZuoda turns that
					// into request code slot+1.
					zmtb1.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							toxtZuoda(0);
						}
					});
					zmtb2.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							toxtZuoda(1);
						}
					});
					zmtb3.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							toxtZuoda(2);
						}
					});
					zmtb4.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							toxtZuoda(3);
						}
					});
					zmtb5.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							toxtZuoda(4);
						}
					});
				} else if (kgt) {
					btBaocun.setText("保存");
					if (single) {
						View singleLayout = inflater.inflate(
								R.layout.xsjz_yd_show_in_single, null);
						LinearLayout ll = (LinearLayout) singleLayout
								.findViewById(R.id.single);
						layoutMain.removeAllViews();
						layoutMain.addView(ll);
						m_RadioGroup = (RadioGroup) findViewById(R.id.RadioGroupXzt);
						m_RadioA = (RadioButton) findViewById(R.id.RadioButtonA);
						m_RadioB = (RadioButton) findViewById(R.id.RadioButtonB);
						m_RadioC = (RadioButton) findViewById(R.id.RadioButtonC);
						m_RadioD = (RadioButton) findViewById(R.id.RadioButtonD);

						// The stored letter is matched case-insensitively; any other value leaves
						// every radio unchecked and zdda unchanged until the user picks one.
						if (zdda.equalsIgnoreCase("A")) {
							m_RadioA.setChecked(true);
						} else if (zdda.equalsIgnoreCase("B")) {
							m_RadioB.setChecked(true);
						} else if (zdda.equalsIgnoreCase("C")) {
							m_RadioC.setChecked(true);
						} else if (zdda.equalsIgnoreCase("D")) {
							m_RadioD.setChecked(true);
						}

						// Picking a radio writes the letter straight into zdda, which the save
						// task then sends unchanged.
						m_RadioGroup
								.setOnCheckedChangeListener(new OnCheckedChangeListener() {
									@Override
									public void onCheckedChanged(
											RadioGroup group, int checkedId) {
										if (checkedId == m_RadioA.getId()) {
											zdda = "A";
										} else if (checkedId == m_RadioB
												.getId()) {
											zdda = "B";
										} else if (checkedId == m_RadioC
												.getId()) {
											zdda = "C";
										} else if (checkedId == m_RadioD
												.getId()) {
											zdda = "D";
										}
									}
								});
					} else if (panduan) {
						View panduanLayout = inflater.inflate(
								R.layout.xsjz_yd_show_in_panduan, null);
						LinearLayout ll = (LinearLayout) panduanLayout
								.findViewById(R.id.panduan);
						layoutMain.removeAllViews();
						layoutMain.addView(ll);
						m_RadioGroupPd = (RadioGroup) findViewById(R.id.RadioGroupPdt);
						m_RadioR = (RadioButton) findViewById(R.id.RadioButtonRight);
						m_RadioW = (RadioButton) findViewById(R.id.RadioButtonWrong);
						System.out.println("getZdda():" + zdda);
						// Only the exact strings 对 and 错 preselect a radio; the listener below
						// writes the same strings back.
						if (zdda.equals("对")) {
							m_RadioR.setChecked(true);
						} else if (zdda.equals("错")) {
							m_RadioW.setChecked(true);
						} 
						m_RadioGroupPd.setOnCheckedChangeListener(new OnCheckedChangeListener() {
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
					} else {// 多选题
						duanxuan = true;
						// dxNum is fixed at 7, so the switch always takes case 7 and only options
						// A to G stay visible, matching the letters the save task can produce.
						int dxNum = 7;
						View duoxuanLayout = inflater.inflate(
								R.layout.xsjz_yd_show_in_duoxuan, null);
						LinearLayout ll = (LinearLayout) duoxuanLayout
								.findViewById(R.id.duoxuan);
						layoutMain.removeAllViews();
						layoutMain.addView(ll);
						checkbox1 = (CheckBox)findViewById(R.id.checkbox1a);
						checkbox2 = (CheckBox)findViewById(R.id.checkbox2b);
						checkbox3 = (CheckBox)findViewById(R.id.checkbox3c);
						checkbox4 = (CheckBox)findViewById(R.id.checkbox4d);
						checkbox5 = (CheckBox)findViewById(R.id.checkbox5e);
						checkbox6 = (CheckBox)findViewById(R.id.checkbox6f);
						checkbox7 = (CheckBox)findViewById(R.id.checkbox7g);
						checkbox8 = (CheckBox)findViewById(R.id.checkbox8h);
						checkbox9 = (CheckBox)findViewById(R.id.checkbox9i);
						switch (dxNum) {
						case 4:
							checkbox5.setVisibility(View.GONE);
							checkbox6.setVisibility(View.GONE);
							checkbox7.setVisibility(View.GONE);
							checkbox8.setVisibility(View.GONE);
							checkbox9.setVisibility(View.GONE);
							break;
						case 5:
							checkbox6.setVisibility(View.GONE);
							checkbox7.setVisibility(View.GONE);
							checkbox8.setVisibility(View.GONE);
							checkbox9.setVisibility(View.GONE);
							break;
						case 6:
							checkbox7.setVisibility(View.GONE);
							checkbox8.setVisibility(View.GONE);
							checkbox9.setVisibility(View.GONE);
							break;
						case 7:
							checkbox8.setVisibility(View.GONE);
							checkbox9.setVisibility(View.GONE);
							break;
						case 8:
							checkbox9.setVisibility(View.GONE);
							break;
						}
						// Character codes 65 to 71 are 'A' to 'G'; each option is checked when its
						// letter appears anywhere in the stored answer, so "ACE" checks the first,
						// third and fifth boxes.
						if (zdda.indexOf(65)>-1) {
							checkbox1.setChecked(true);
						} 
						if(zdda.indexOf(66)>-1) {
							checkbox2.setChecked(true);
						}
						if (zdda.indexOf(67)>-1) {
							checkbox3.setChecked(true);
						}
						if (zdda.indexOf(68)>-1) {
							checkbox4.setChecked(true);
						}
						if (zdda.indexOf(69)>-1) {
							checkbox5.setChecked(true);
						}
						if (zdda.indexOf(70)>-1) {
							checkbox6.setChecked(true);
						}
						if (zdda.indexOf(71)>-1) {
							checkbox7.setChecked(true);
						}
					}
				} else{
					btBaocun.setText("保存");
					View zgtLayout = inflater.inflate(
							R.layout.xsjz_yd_show_in_zgt, null);
					LinearLayout ll = (LinearLayout) zgtLayout.findViewById(R.id.zgt);
					layoutMain.removeAllViews();
					layoutMain.addView(ll);
					editTextJieda = (EditText) findViewById(R.id.et_jieda);
					// A stored null answer arrives here as "null" and is shown as an empty box.
					if (zdda.equals("")||zdda.equalsIgnoreCase("null")) {
						editTextJieda.setText("");
					}else{
						editTextJieda.setText(zdda+"");
					}
					// zdda is reread from the box so it holds exactly what is displayed; the save
					// task reads the box again when it runs.
					zdda="" +editTextJieda.getText();
				}
			}
			// The question text is fetched for every type, photo questions included; the HTML has
			// its image addresses rewritten by replaceHtmlImageURL and is shown with 题目: in front.
			ProgressExecutor<String> peZxlx = new ProgressExecutor<String>(this) {
				@Override
				public String execute() throws Exception {
					url = ClientFactory.createService(Ts_ZxlxService.class).getStHtml(sth);
					url = AppMethod.replaceHtmlImageURL(url);
					return url;
				}
				@Override
				public void doResult(String r) {
					webView.loadDataWithBaseURL("", "题目:"+url, mimeType, encoding, "");
					webView.getSettings().setSupportZoom(true);
					webView.getSettings().setBuiltInZoomControls(true);
					webView.getSettings().setUseWideViewPort(true);
				}						
			};
			peZxlx.start();
		}else{
			// A question without a Tk_St draws nothing and fetches no HTML; only this message
			// appears.
			DialogUtils.showShortToast(this, "该套题不存在！");
		}
	}
	/**
	 * 小题做答
	 * @param i 小题序号
	 */
	private void toxtZuoda(int i) {
		Toast.makeText(getApplicationContext(), "toXtZuoda", Toast.LENGTH_SHORT).show();
		// Switches the shared kgt, single and panduan flags to the sub-question's type to choose
		// the editor; onShuaxin restores them for the parent question on the next redraw.
		xtTx =stxts.get(i).getTx();
		xtSth = stxts.get(i).getSth();
		String xtTxh = xtTx+"";
		// Each slot's text is copied so the editor opens with the answer currently shown, not the
		// one last saved.
		xtIndexDa[0] =""+tv1.getText();
		xtIndexDa[1] =""+tv2.getText();
		xtIndexDa[2] =""+tv3.getText();
		xtIndexDa[3] =""+tv4.getText();
		xtIndexDa[4] =""+tv5.getText();

		try {
			kgt = Tk_St.isKgt(xtTxh);
			single = Tk_St.isKgtSingle(xtTxh);
			panduan = Tk_St.isKgtYesNo(xtTxh);
		} catch (Exception e) {
			e.printStackTrace();
		}
		Intent intent = new Intent();
		// Objective single choice, yes/no and other objective types each get their own editor, and
		// every other type uses the fill-in editor.
		if (kgt) {
			if (single) {
				intent.setClass(this,ZDZmtSingleActivity.class);
			}else if(panduan){
				intent.setClass(this,ZDZmtPanduanActivity.class);
			}else{
				intent.setClass(this,ZDZmtDuoxuanActivity.class);
			}
		} else {
			intent.setClass(this,ZDZmtTiankongActivity.class);
		}
		intent.putExtra("zdda", xtIndexDa[i]);
		// Request codes 1 to 5 map back to tv1 to tv5 in onActivityResult when the editor returns
		// RESULT_CODE.
		startActivityForResult(intent, i+1);
	}
	/**
	 * Builds the single-sign-on address of the stored photo answer for this set, question and
	 * student, and loads it into the photo web view.
	 */
	private void loadPhoto() {
		ProgressExecutor<String> pePhoto = new ProgressExecutor<String>(this) {
			@Override
			public String execute() throws Exception {
				ebViewPho =  (EBWebView) findViewById(R.id.wv_photo);
				String appUrl = ParamProviderFactory.getParamProvider()
						.getAppURL();
				appUrl = appUrl + "/res.do?rt=zy&ttid=" + ttid+ "&sth=" + sth + "&ksh=" + ksh;
				appUrl = Utils.genSsoUrl(appUrl, token);
				return appUrl;
			}
			@Override
			public void doResult(String suid) {
				ebViewPho.getSettings().setDefaultTextEncodingName("utf-8");
				ebViewPho.getSettings().setSupportZoom(true);
				ebViewPho.getSettings().setBuiltInZoomControls(true);
				// An empty stored answer loads an empty address instead of the photo page; a null
				// answer arrives as "null" and still loads the page.
				if (!zdda.equals("")) {
					ebViewPho.loadUrl(suid);
				}else{
					ebViewPho.loadUrl("");
				}
				ebViewPho.getSettings().
				setRenderPriority(WebSettings.RenderPriority.HIGH);
				ebViewPho.getSettings().setBlockNetworkImage(true);
				ebViewPho.getSettings().setBlockNetworkImage(false);
			}
		};
		pePhoto.start();
	}
	private void addBtnListener(){
		bt_next.setOnClickListener(this);
		bt_pre.setOnClickListener(this);
		bt_shuaxin.setOnClickListener(this);
		btBack.setOnClickListener(this);
		bt2.setOnClickListener(this);
		bt1.setOnClickListener(this);
		bt0.setOnClickListener(this);
		btBaocun = (Button) findViewById(R.id.xsjz_yd_show_bt_baocun_dt);
		// Status 1 hides saving and submitting, leaving only navigation and scoring.
		if (tjzt == 1) {
			btBaocun.setVisibility(View.GONE);
			btJiaojuan.setVisibility(View.GONE);
		}
		// Submit task: questions with a nonzero zxks are collected; if there are none the whole
		// set is submitted by its id, otherwise only those questions are sent, carrying the score
		// arrays from saveSingleZytCj and the answers set from photo results.
		peZxlxJJ = new ProgressExecutor<Void>(this) {

			@Override
			public Void execute() throws Exception {
				List<Zy_Zyt> zgtZyList = new ArrayList<Zy_Zyt>();
				for(Zy_Zyt _zyt:lzyt){
					if(_zyt.getSt().getZxks()!=(short)0){
						zgtZyList.add(_zyt);
					}
				}
				if (zgtZyList.isEmpty()) {
					ClientFactory.createService(Zy_ZyglService.class).doSaveXszy4Jzy(ksh,ttid);
				}else{
					ClientFactory.createService(Zy_ZyglService.class).doSaveXszymx4Jzgzy(ksh,zgtZyList);
				}
				return null;
			}

			@Override
			public void doResult(Void r) {
				// Result code 1 tells the calling screen the set was submitted.
				setResult(1);
				finish();
			}
		};
		btJiaojuan.setOnClickListener(this);
		// Save task for the current question: builds zdda from the widgets of the current layout,
		// stores it into lzyt.get(i), sends it to the server, then moves to the next question.
		peZxlxJBC = new ProgressExecutor<String>(this) {

			@Override
			public String execute() throws Exception {
				sth=""+lzyt.get(i).getSth();
				// stxtSize 2, and any size outside 3 to 5, saves two slots; for example stxtSize 3
				// with slots A, B and C gives "A~!~B~!~C".
				if (zmt != null && zmt == (short)1) {
					StringBuffer buf = new StringBuffer();
					buf.append(""+tv1.getText());
					buf.append(fgf);
					buf.append(""+tv2.getText());
					if (stxtSize == 3) {
						buf.append(fgf);
						buf.append(""+tv3.getText());
					}else if( stxtSize == 4){
						buf.append(fgf);
						buf.append(""+tv3.getText());
						buf.append(fgf);
						buf.append(""+tv4.getText());
					}else if(stxtSize == 5){
						buf.append(fgf);
						buf.append(""+tv3.getText());
						buf.append(fgf);
						buf.append(""+tv4.getText());
						buf.append(fgf);
						buf.append(""+tv5.getText());
					}
					zdda = buf.toString();
				} else if (kgt) {
					// Single-choice and yes/no answers are already in zdda from the radio
					// listeners, so only multiple choice rebuilds it; letters are appended in A to
					// G order whatever order they were ticked.
					if (duanxuan) {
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
				} else {
					zdda=""+editTextJieda.getText();
				}
				// The local list is updated before the server call, so if saving fails the new
				// answer still shows when the question is redrawn.
				lzyt.get(i).setDa(zdda);
				ClientFactory.createService(Zy_ZyglService.class)
					.doSaveXszymx4Jzy(ksh, ttid,sth, zdda);
				return zdda;
			}
			@Override
			public void doResult(String s) {
				// After the last question i stays put and the next button is disabled.
				if (i < lzyt.size()-1) {
					i++;
					onShuaxin();
				}else{		
					Toast.makeText(getBaseContext(), "没有下一题", Toast.LENGTH_SHORT).show();
					bt_next.setEnabled(false);
				}
			}
		};
		btBaocun.setOnClickListener(this);
	}
	@Override
	public void onBackPressed() {

		// Outside status 1 leaving asks first; 退出 finishes without submitting, and 取消 only closes
		// the dialog.
		if (tjzt != 1) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("是否要退出此次答题");
			builder.setTitle("不交作业？");

			builder.setPositiveButton("退出",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					});
			builder.create();
			builder.setNegativeButton("取消",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							return;
						}
					});
			builder.create();
			builder.show();
		} else {
			super.onBackPressed();
		}
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, final Intent data) {
		// The photo screen is also started with request code 1, so the result code, not the
		// request code, separates photo results from letter sub-answers.
		if (resultCode == CopyOfJzscZyActivity.RESULT_SAVEPHOTO) {
			ProgressExecutor<String> pePzResult = new ProgressExecutor<String>(this) {
				@Override
				public String execute() throws Exception {
					String appUrl = data.getExtras().getString("appUrl");
					appUrl = Utils.genSsoUrl(appUrl, token);
					return appUrl;
				}
				@Override
				public void doResult(String appUrl) {
					ebViewPho.loadUrl(appUrl);
					// The marker answer "paizhao" goes into the current question, so a later
					// redraw sees a non-empty answer and loadPhoto loads the photo page.
					zdda = "paizhao";
					lzyt.get(i).setDa(zdda);
				}
			};
			pePzResult.start();
		}else if(resultCode==RESULT_CODE){//字母题
			// This local zdda hides the field, so the sub-answer only changes the text view; it
			// reaches the saved answer when the save task joins the slots.
			String zdda = data.getStringExtra("zdda");
			if(requestCode==1){
				tv1.setText(zdda);
			}else if(requestCode==2){
				tv2.setText(zdda);
			}else if(requestCode==3){
				tv3.setText(zdda);
			}else if(requestCode==4){
				tv4.setText(zdda);
			}else if(requestCode==5){
				tv5.setText(zdda);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	/**
	 * Gives a question a score array with fz in every slot: one slot when sfzmt is null or 0,
	 * otherwise one per sub-question from getXts. For example fz 1 with xts 3 gives [1.0, 1.0,
	 * 1.0]. A new array is made on each call, so questions never share one.
	 */
	private void saveSingleZytCj(double fz, Zy_Zyt _zyt) {
		if (_zyt.getSt().getSfzmt() == null) {
			cjs = new Double[] { fz };
		} else if (_zyt.getSt().getSfzmt() == (short) 0) {
			cjs = new Double[] { fz };
		} else {
			int xts = _zyt.getSt().getXts();
			cjs = new Double[xts];
			for (int i = 0; i < cjs.length; i++) {
				cjs[i] = fz;
			}
		}
		_zyt.setCjs(cjs);
	}
	@Override
	public void onClick(View v) {
		// Navigation only redraws; an unsaved choice is not stored, and returning to the question
		// shows its stored answer again.
		if (v.equals(bt_next)) {
			bt_pre.setEnabled(true);
			if (i < lzyt.size()-1) {
				i++;				
				onShuaxin();
			}else{		
				Toast.makeText(getBaseContext(), "没有下一题", Toast.LENGTH_SHORT).show();
				bt_next.setEnabled(false);
			}
		} else if (v.equals(bt_pre)) {
			bt_next.setEnabled(true);
			if (i>0) {		
				i--;
				onShuaxin();
			}else{		
				Toast.makeText(getBaseContext(), "没有上一题", Toast.LENGTH_SHORT).show();
				bt_pre.setEnabled(false);
			}
		} else if (v.equals(bt_shuaxin)) {		
			// Refresh rereads the stored answer of the current question and fetches its HTML
			// again.
			onShuaxin();
		} else if (v.equals(btBack)) {

			onBackPressed();

		} else if (v.equals(btJiaojuan)) {
			
				// Submitting always asks for confirmation; only 确定 starts the submit task.
				builder = new AlertDialog.Builder(this);
				builder.setMessage("确认交卷吗？");
				builder.setTitle("提示");
				builder.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								peZxlxJJ.start();
							}
						});
				builder.create();
				builder.setNeutralButton("取消",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								return;
							}
						});
				builder.create();
				builder.show();
			
		} else if (v.equals(btBaocun)) {
			// Any nonzero zxks opens the photo screen with the set, question, student and token,
			// and stxh as the one-based position; zero saves the typed or chosen answer.
			if (zxks != 0) {
			Intent intent = new Intent();
			intent.putExtra("ksh", ksh);
			intent.putExtra("ttid", ttid);
			intent.putExtra("sth", sth);
			intent.putExtra("token", token);
			intent.putExtra("stxh", i+1);
			intent.setClass(this,CopyOfJzscZyActivity.class);
			startActivityForResult(intent, 1);
			} else {
				peZxlxJBC.start();
			}
		} else if (v.equals(bt2)) {
			// Score buttons only change the current question's local score array; it reaches the
			// server when the set is submitted.
			saveSingleZytCj(2, lzyt.get(i));
			bt2Style();
		} else if (v.equals(bt1)) {
			saveSingleZytCj(1, lzyt.get(i));
			bt1Style();
		} else if (v.equals(bt0)) {
			saveSingleZytCj(0, lzyt.get(i));
			bt0Style();
		}
	}
	/*
	 * 得0分按钮改变状态
	 */
	private void bt0Style() {
		// Each style method sets all three backgrounds, so exactly one button shows its pressed
		// look.
		bt0.setBackgroundResource(R.drawable.jz_jzgzy_0_down);
		bt1.setBackgroundResource(R.drawable.point_button_style_1);
		bt2.setBackgroundResource(R.drawable.point_button_style_2);
	}

	/*
	 * 得1分按钮改变状态
	 */
	private void bt1Style() {
		bt0.setBackgroundResource(R.drawable.point_button_style_0);
		bt1.setBackgroundResource(R.drawable.jz_jzgzy_1_down);
		bt2.setBackgroundResource(R.drawable.point_button_style_2);
	}

	/*
	 * 得2分按钮改变状态
	 */
	private void bt2Style() {
		bt0.setBackgroundResource(R.drawable.point_button_style_0);
		bt1.setBackgroundResource(R.drawable.point_button_style_1);
		bt2.setBackgroundResource(R.drawable.jz_jzgzy_2_down);
	}
}
