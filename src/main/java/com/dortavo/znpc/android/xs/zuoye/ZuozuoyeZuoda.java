/*
 * Lets a student work through a homework set one question at a time, save each answer and finally
 * submit the set. onCreate reads the set id and state from the intent, wires the buttons, and
 * loadData fetches the question list into lzyt. onShuaxin then rebuilds the answer area for
 * lzyt[currentIndex] as a photo, composite, single-choice, true/false, multi-choice or free-text
 * view and loads the question HTML. The current answer lives in the string field zdda: the widgets
 * update it, and the save task turns it into the stored answer, sends it and moves on. Composite
 * sub-questions and photo capture are answered in other activities, and their results come back
 * through onActivityResult.
 */
package com.dortavo.znpc.android.xs.zuoye;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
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
import android.widget.TextView;
import android.widget.Toast;

import com.dortavo.znpc.android.R;
import com.dortavo.znpc.android.main.LoginUser;
import com.dortavo.znpc.android.utils.AppMethod;
import com.dortavo.znpc.android.xsjz.jzy.JzyActivity;
import com.dortavo.zntk.stgl.shared.model.Tk_St;
import com.dortavo.znts.zxlx.client.service.Ts_ZxlxService;
import com.dortavo.znzy.zygl.client.service.Zy_ZyglService;
import com.dortavo.znzy.zygl.shared.model.Zy_Zyt;

import eb.android.ProgressExecutor;
import eb.android.view.EBWebView;
import eb.client.ClientFactory;
import eb.client.ParamProviderFactory;
import eb.pub.Utils;

import java.util.ArrayList;
import java.util.List;

public class ZuozuoyeZuoda extends Activity{
	/**
	 * Photo view inside the photo layout. It is only assigned when loadPhoto runs, so the photo
	 * result callback needs a photo question to have been shown first.
	 */
	private WebView ebViewPho;								//获取照片WebView
	public Button bt_next, bt_pre, bt_shuaxin, btBaocun, btJiaojuan;
	private ImageButton btBack;
	private AlertDialog.Builder builder;
	/**
	 * sth is the current question's number, sent to the HTML, photo and save calls, and ksh is the
	 * logged-in user id. token stays null if reading it in onCreate throws; it is passed to
	 * Utils.genSsoUrl when photo URLs are built.
	 */
	private String sth, ksh,token;
	private String txh,ttid;
	private TextView edTitle;
	/**
	 * zxks equal to 1 selects the photo layout in onShuaxin. xtTx holds the type of the composite
	 * sub-question opened last.
	 */
	private short zxks,xtTx;
	/**
	 * Boxed, so comparing it with 1 unboxes it and throws if the question has no value; in
	 * onShuaxin that lands in the catch block.
	 */
	private Short zmt;
	/**
	 * Set from the "zt" intent extra, default 0. When it is 1, the save and submit buttons are
	 * hidden and back exits without asking.
	 */
	private short zt;
	private WebView webView;
	/**
	 * Sub-questions of the current composite question, replaced on each refresh.
	 */
	private List<Tk_St> stxts = new ArrayList<Tk_St>();
	private String url = null;
	/**
	 * Separator between sub-answers inside one composite answer string, e.g. "A~!~对~!~text" for
	 * three sub-answers. String.split treats it as a regex, but it has no special characters, so
	 * it splits literally.
	 */
	private String fgf = "~!~";
	private LinearLayout layoutMain;	
	/**
	 * Type flags for the current question, from the Tk_St checks; toxtZuoda overwrites kgt, single
	 * and panduan with the opened sub-question's type. duanxuan is true only while the
	 * multi-choice layout is shown, and it decides whether saving reads the check boxes.
	 */
	private boolean kgt,single,duanxuan,panduan;
	private CheckBox checkbox1, checkbox2, checkbox3, checkbox4, checkbox5, checkbox6, checkbox7, checkbox8, checkbox9;
	private RadioGroup m_RadioGroup,m_RadioGroupPd;
	/**
	 * Result code that onActivityResult expects from the sub-question activities. The request code
	 * (1 to 5) then says which of tv1 to tv5 gets the returned answer.
	 */
	public static final int RESULT_CODE = 101;			// zmt返回码
	private RadioButton m_RadioA, m_RadioB, m_RadioC, m_RadioD, m_RadioW, m_RadioR;
	private TextView tv1, tv2, tv3, tv4, tv5;
	private LayoutInflater inflater;
	private EditText editTextJieda;
	final String mimeType = "text/html";
	final String encoding = "utf-8";
	/**
	 * Next, previous and the save task only change it while it stays within 0 to lzyt.size()-1.
	 */
	private int currentIndex = 0,stxtSize;						//currentIndex：当前题的下标
	/**
	 * Replaced wholesale by the server list in loadData. Saved answers are also written back into
	 * its items with setDa, so revisiting a question shows them.
	 */
	private List<Zy_Zyt> lzyt = new ArrayList<Zy_Zyt>();  			//获取训练的针对个人练习
	/**
	 * Holds the server answer as da + "", so a missing answer shows up as the text "null", which
	 * several branches check for.
	 */
	private String zdda; 	//给editTextJieda传递值，记录答案
	/**
	 * Five slots, one per sub-answer text view tv1 to tv5, filled by toxtZuoda just before it
	 * opens a sub-question.
	 */
	private String[] xtIndexDa= new String[5];	//组题对象中个小题的答案，存放到数组里
	private String xtSth;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		System.out.println("onCreate!");
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.xsjz_yd_show_jieda);
		inflater = getLayoutInflater();
		
			// The free-text layout stays in the answer area until onShuaxin replaces it for the
			// first question.
			LinearLayout zgt = (LinearLayout) inflater.inflate(
					R.layout.xsjz_yd_show_in_zgt, null).findViewById(R.id.zgt);
			layoutMain = (LinearLayout) findViewById(R.id.jieda);
			layoutMain.removeAllViews();
			layoutMain.addView(zgt);
		
		// A failure here is only printed, which leaves token null.
		try {			
			 token= LoginUser.getClientUser().getUser().getToken();
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		Log.i("TAG", "token="+token);
		
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.xy_top);
		// 获取意图对象
		Intent getIntent = getIntent();
		// ttid identifies the homework set, and every server call here uses it together with the
		// user id ksh.
		ttid = getIntent.getStringExtra("ttid");
		Log.i("TAG", "ttid="+ttid);
		zt = getIntent.getShortExtra("zt", (short) 0);
		ksh = LoginUser.getUserid();
		
	
		// 找到控件Id
		bt_next = (Button) findViewById(R.id.xsjz_yd_show_bt_next_dt);
		bt_pre = (Button) findViewById(R.id.xsjz_yd_show_bt_pre_dt);
		bt_shuaxin = (Button) findViewById(R.id.xsjz_yd_show_bt_shuaxin_dt);
		btBaocun = (Button) findViewById(R.id.xsjz_yd_show_bt_baocun_dt);
		btBack = (ImageButton) findViewById(R.id.xsjz_back);
		btJiaojuan = (Button) findViewById(R.id.xsjz_yd_show_bt_jiaojuan_dt);
		webView = (WebView) this.findViewById(R.id.webview_dt);	//题
		edTitle = (TextView) findViewById(R.id.xsjz_center);
		//添加监听
		addBtnListener();
		//数据加载
		loadData();
	}
	
	/**
	 * Clears the list before the fetch so a reload never mixes sets. doResult ignores its argument
	 * and renders from the field through onShuaxin.
	 */
	private void loadData() {
		lzyt.clear();
		ProgressExecutor<List<Zy_Zyt>> peZxlxData = new ProgressExecutor<List<Zy_Zyt>>(this) {
			@Override
			public List<Zy_Zyt> execute() throws Exception {
				// lzyt is replaced by the server list. onShuaxin runs only after it arrives, and
				// starts at question index currentIndex, which is 0 on first load.
				lzyt = ClientFactory.createService(Zy_ZyglService.class).getZytByZytt(ttid,ksh);
				return lzyt;
			}
			
			@Override
			public void doResult(List<Zy_Zyt> lzyt) {
				//刷新
				onShuaxin();
			}
		};
		peZxlxData.start();
	}

	//刷新
	protected void onShuaxin() {
		// Reset here and set again only when the multi-choice layout is built, so the save task
		// never reads the check boxes of an earlier question.
		duanxuan = false;
		// Any exception while rendering, such as an empty list where get(0) throws or a null zmt,
		// is caught below, shows a toast and stops rendering. The title for currentIndex 2 of 10
		// questions reads "（共10题）第3题" followed by the score.
		try{
			// 刷新 题、答案
				
				edTitle.setText("（共" + lzyt.size() + "题）第" + (currentIndex+1) +
						"题" + lzyt.get(currentIndex).getFz()+ "分");
				sth = lzyt.get(currentIndex).getSth() + "";
				txh = lzyt.get(currentIndex).getSt().getTx() + "";
				zmt= lzyt.get(currentIndex).getSt().getSfzmt(); //是否字幕题 1是 0否
				stxts = lzyt.get(currentIndex).getSt().getStxts(); //子幕题
				stxtSize = stxts.size(); //子幕题长度
				// Only logs each sub-question. The locals shadow the xtSth and xtTx fields, which
				// stay unchanged.
				for (int j = 0; j < stxtSize; j++) {
					String xtSth = stxts.get(j).getSth();
					short xtTx = stxts.get(j).getTx();
					Log.v("logcat","stxts.get="+j+" :"+xtSth+",xttx="+xtTx);
				}
				
				zdda = lzyt.get(currentIndex).getDa() + ""; 
				kgt = Tk_St.isKgt(txh);
				single = Tk_St.isKgtSingle(txh);
				panduan = Tk_St.isKgtYesNo(txh);
				zxks = lzyt.get(currentIndex).getSt().getZxks();
				
				// 照相
				if (zxks == 1) {
					btBaocun.setText("拍照");
					Log.v("logcat","pai.zhao");
					LinearLayout zgtLayout = (LinearLayout) inflater.inflate(
							R.layout.xsjz_yd_show_in_paizhao, null).findViewById(R.id.paizhao);
					layoutMain.removeAllViews();
					layoutMain.addView(zgtLayout);
					// loadPhoto looks up wv_photo, which exists only once this layout is attached
					// to layoutMain.
					loadPhoto();
				} else if(zmt==1){
					btBaocun.setText("保存");
					//组题
					LinearLayout zmtLayout = (LinearLayout) inflater.inflate(
							R.layout.xsjz_yd_show_in_zmt, null).findViewById(R.id.zimuti);
					layoutMain.removeAllViews();
					layoutMain.addView(zmtLayout);
					// findViewById searches the activity's content, which finds these views
					// because the inflated layout was just added to layoutMain.
					tv1 = (TextView)findViewById(R.id.zmtDa1);
					tv2 = (TextView)findViewById(R.id.zmtDa2);
					tv3 = (TextView)findViewById(R.id.zmtDa3);
					tv4 = (TextView)findViewById(R.id.zmtDa4);
					tv5 = (TextView)findViewById(R.id.zmtDa5);
					
					 //子幕答案
					String [] xtZdda = zdda.split(fgf);
					int xtdalen = xtZdda.length;
					Log.v("logcat","xtZdda.length="+xtdalen);
					switch(xtdalen){
					case 1:
						String t1 = xtZdda[0]+"";
						if(t1.equals("null") || t1.equals("")){
							tv1.setText("");
						}else{
							tv1.setText(xtZdda[0]+"");
						}
						break;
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

					}
					
					Button zmtb1 = (Button) findViewById(R.id.zmtB1);
					Button zmtb2 = (Button) findViewById(R.id.zmtB2);
					Button zmtb3 = (Button) findViewById(R.id.zmtB3);
					Button zmtb4 = (Button) findViewById(R.id.zmtB4);
					Button zmtb5 = (Button) findViewById(R.id.zmtB5);
					// Hides buttons for sub-questions that don't exist. Case 1 falls through into
					// case 2, so one sub-question hides buttons 2 to 5; any other count, including
					// 0 or 5, hides none.
					switch (stxtSize) {
					case 1:
						zmtb2.setVisibility(View.GONE);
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

					// Each button opens its sub-question by zero-based index, which toxtZuoda
					// turns into request code index+1.
					zmtb1.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							toxtZuoda(0);
						}
					});

					zmtb2.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							toxtZuoda(1);
						}
					});

					zmtb3.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							toxtZuoda(2);
						}
					});
					
					zmtb4.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							toxtZuoda(3);
						}
					});

					zmtb5.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							toxtZuoda(4);
						}
					});
										
				}else if (kgt) {
					btBaocun.setText("保存");
					//客观题
					if (single) {
						// 单选
						LinearLayout singleLayout = (LinearLayout) inflater
								.inflate(R.layout.xsjz_yd_show_in_single, null)
								.findViewById(R.id.single);
						layoutMain.removeAllViews();
						layoutMain.addView(singleLayout);
						m_RadioGroup = (RadioGroup) findViewById(R.id.RadioGroupXzt);
						m_RadioA = (RadioButton) findViewById(R.id.RadioButtonA);
						m_RadioB = (RadioButton) findViewById(R.id.RadioButtonB);
						m_RadioC = (RadioButton) findViewById(R.id.RadioButtonC);
						m_RadioD = (RadioButton) findViewById(R.id.RadioButtonD);

						// Preselects the saved letter ignoring case. The listener below stores the
						// picked letter in uppercase in zdda, and the save task sends that
						// unchanged.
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
								.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

									@Override
									public void onCheckedChanged(
											RadioGroup group, int checkedId) {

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
						// 判断
						LinearLayout panduanLayout = (LinearLayout) inflater
								.inflate(R.layout.xsjz_yd_show_in_panduan, null)
								.findViewById(R.id.panduan);
						layoutMain.removeAllViews();
						layoutMain.addView(panduanLayout);
						m_RadioGroupPd = (RadioGroup) findViewById(R.id.RadioGroupPdt);
						m_RadioR = (RadioButton) findViewById(R.id.RadioButtonRight);
						m_RadioW = (RadioButton) findViewById(R.id.RadioButtonWrong);

						System.out.println("getZdda():"+zdda);
						// True/false answers are the literal strings "对" and "错"; any other value
						// leaves both buttons unchecked.
						if (zdda.equals("对")) {
							m_RadioR.setChecked(true);
						} else if (zdda.equals("错")) {
							m_RadioW.setChecked(true);
						}
						m_RadioGroupPd
								.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

									@Override
									public void onCheckedChanged(
											RadioGroup group, int checkedId) {

										if (checkedId == m_RadioR.getId()) {
											zdda = "对";
										} else if (checkedId == m_RadioW.getId()) {
											zdda = "错";
										}
									}

								});
					} else {
						// 多选
						duanxuan = true;
						// dxNum is fixed at 7, so only the case 7 branch runs, which hides boxes 8
						// and 9 and leaves A to G.
						int dxNum = 7;
						LinearLayout duanxuanLayout = (LinearLayout) inflater.inflate(R.layout.xsjz_yd_show_in_duoxuan, null).findViewById(R.id.duoxuan);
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
						}
						
						// 已选答案 A-G
						if (zdda.indexOf(65) > -1) {
							checkbox1.setChecked(true);
						}
						if (zdda.indexOf(66) > -1) {
							checkbox2.setChecked(true);
						}
						if (zdda.indexOf(67) > -1) {
							checkbox3.setChecked(true);
						}
						if (zdda.indexOf(68) > -1) {
							checkbox4.setChecked(true);
						}
						if (zdda.indexOf(69) > -1) {
							checkbox5.setChecked(true);
						}
						if (zdda.indexOf(70) > -1) {
							checkbox6.setChecked(true);
						}
						if (zdda.indexOf(71) > -1) {
							checkbox7.setChecked(true);
						}

					}

				} else {
					btBaocun.setText("保存");
					//主观题
					LinearLayout zgtLayout = (LinearLayout) inflater.inflate(
							R.layout.xsjz_yd_show_in_zgt, null).findViewById(R.id.zgt);
					layoutMain.removeAllViews();
					layoutMain.addView(zgtLayout);
					editTextJieda = (EditText) findViewById(R.id.et_jieda);
					// A stored "null" or empty answer shows an empty box, and zdda is then re-read
					// from the box, so "null" becomes "". Later edits reach zdda only when the
					// save task reads the box.
					if(zdda.equals("") || zdda.equalsIgnoreCase("null")){
						editTextJieda.setText("");
					}else{
						editTextJieda.setText(zdda + "");
					}
					zdda= editTextJieda.getText()+"";
				}
				
		} catch (Exception e) {
			Toast.makeText(getBaseContext(), "返回空", Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		}

		// 显示内容
		ProgressExecutor<String> peZxlxSt = new ProgressExecutor<String>(this) {

			@Override
			public String execute() throws Exception {
				url = ClientFactory.createService(Ts_ZxlxService.class)
						.getStHtml(sth);
				// Rewrites the image URLs in the HTML with AppMethod before display.
				url = AppMethod.replaceHtmlImageURL(url);
				return url;
			}

			@Override
			public void doResult(String result) {
				webView.loadDataWithBaseURL("", "题目:"+url,
						"text/html", "utf-8", "");
				
				//添加缩放值
				webView.getSettings().setSupportZoom(true);
				webView.getSettings().setBuiltInZoomControls(true);
				webView.getSettings().setUseWideViewPort(true);

			}
		};
		peZxlxSt.start();// 加载
	}
	
	// 组题
	private void toxtZuoda(int i){
		// Opens the sub-question at zero-based index i in the activity that matches its type. It
		// first copies the five sub-answer texts, so tv1 to tv5 must already exist from the
		// composite layout, and it sends the i-th one as the "zdda" extra. Request code i+1 lets
		// onActivityResult write the returned answer into the matching text view.
		Toast.makeText(getApplicationContext(), "toXtZuoda", Toast.LENGTH_SHORT).show();
		xtTx = stxts.get(i).getTx();
		xtSth =stxts.get(i).getSth();
		String xtTxh = xtTx+"";
		xtIndexDa[0]= tv1.getText()+"";
		xtIndexDa[1]= tv2.getText()+"";
		xtIndexDa[2]= tv3.getText()+"";
		xtIndexDa[3]= tv4.getText()+"";
		xtIndexDa[4]= tv5.getText()+"";
		
		
		// If a type check throws, the flags keep their earlier values, and the target activity is
		// chosen from those.
		try {
			kgt = Tk_St.isKgt(xtTxh);
			single = Tk_St.isKgtSingle(xtTxh);
			panduan = Tk_St.isKgtYesNo(xtTxh);
		} catch (Exception e) {
			e.printStackTrace();
		}
		Intent intent = new Intent();
		if (kgt) {
			if (single) {
				intent.setClass(this, ZDZmtSingleActivity.class);
			} else if (panduan) {
				intent.setClass(this, ZDZmtPanduanActivity.class);
			} else {
				intent.setClass(this, ZDZmtDuoxuanActivity.class);
			}
		} else {
			// 填空、主观题
			intent.setClass(this, ZDZmtTiankongActivity.class);
		}

		intent.putExtra("zdda", xtIndexDa[i]);
		startActivityForResult(intent, (i+1));
	}
	
	//加载照片
	private void loadPhoto() {
		// Builds the photo URL in the background and loads it when the task finishes. For example,
		// ttid T, sth 5 and user U give appUrl + "/res.do?rt=zy&ttid=T&sth=5&ksh=U", which
		// Utils.genSsoUrl then wraps with the token.
		ProgressExecutor<String> pePhoto = new ProgressExecutor<String>(this) {

			@Override
			public String execute() throws Exception {
				ebViewPho = (EBWebView) findViewById(R.id.wv_photo); // 照片
				Log.v("logcat", "zdda="+zdda);
				// 照片路径
				String appUrl = ParamProviderFactory.getParamProvider()
						.getAppURL();
				appUrl += "/res.do?rt=zy&ttid=" + ttid + "&sth="
						+ sth + "&ksh=" + ksh;
				appUrl = Utils.genSsoUrl(appUrl, token);
				Log.v("logcat", "appUrl=" + appUrl);

				return appUrl;
			}

			@Override
			public void doResult(String appUrl) {

				ebViewPho.getSettings().setDefaultTextEncodingName("utf-8");
				//控制支持缩放、放大，浏览网页缩放
				ebViewPho.getSettings().setSupportZoom(true);
				ebViewPho.getSettings().setBuiltInZoomControls(true);
				//一开始没有答案	
				if(!zdda.equals("")){
					ebViewPho.loadUrl(appUrl);
				}else {
					ebViewPho.loadUrl(" ");
				}
				Log.v("logcat", "webPhoto-be");
				ebViewPho.getSettings().setRenderPriority(
						WebSettings.RenderPriority.HIGH);
				ebViewPho.getSettings().setBlockNetworkImage(true);
				ebViewPho.getSettings().setBlockNetworkImage(false);
			}
		};
		pePhoto.start();
	}


	/**
	 * The save and submit tasks are built once here and started from the buttons, so they read
	 * currentIndex, zmt, kgt and the widgets at the moment they run, not when they were created.
	 */
	private void addBtnListener() {
		bt_next.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// Next re-enables previous. At the last question it shows a toast and disables
				// itself instead of moving.
				bt_pre.setEnabled(true);	
				if (currentIndex < lzyt.size()-1) {	
					currentIndex++;
					onShuaxin();
				} else {
					Toast.makeText(getBaseContext(), "没有下一题", Toast.LENGTH_SHORT).show();
					bt_next.setEnabled(false);
				}
			}
		});

		bt_pre.setOnClickListener(new View.OnClickListener() {			
			public void onClick(View arg0) {
				bt_next.setEnabled(true);
				// Previous mirrors next: at the first question it shows a toast and disables
				// itself.
				if (currentIndex > 0) {
					currentIndex--;
					onShuaxin();
				} else {
					Toast.makeText(getBaseContext(), "没有上一题", Toast.LENGTH_SHORT).show();
					bt_pre.setEnabled(false);
				}
			}
		});

		bt_shuaxin.setOnClickListener(new View.OnClickListener() {			
			public void onClick(View v) {
				// Re-renders the current question from lzyt, so choices not yet saved are
				// discarded and the stored answer is shown again.
				onShuaxin();
			}
		});
		
		btBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onBackPressed();
			}
		});

		btBaocun = (Button) findViewById(R.id.xsjz_yd_show_bt_baocun_dt);
		if (zt == 1) {
			btBaocun.setVisibility(View.GONE);
			btJiaojuan.setVisibility(View.GONE);
		}
		
		// Submits the whole set for this user, then returns result 1 to the caller and closes. It
		// is started only from the confirm dialog below.
		ProgressExecutor<Void>  peZxlxJJ = new ProgressExecutor<Void>(ZuozuoyeZuoda.this){
			@Override
			public Void execute() throws Exception {
					ClientFactory.createService(Zy_ZyglService.class).doSaveXszy4Jzy(ksh,ttid );
				return null;
			}
			@Override
			public void doResult(Void result) {
				
				setResult(1);
				finish();
			}
		};
		btJiaojuan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				builder = new AlertDialog.Builder(ZuozuoyeZuoda.this);
				builder.setMessage("确认交卷吗？");
				builder.setTitle("提示");
				
				// Only the positive button submits; the neutral button just closes the dialog.
				builder.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								peZxlxJJ.start();
								
							}
						}).create();
				builder.setNeutralButton("取消",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {

							}
						}).create();
				builder.show();
			}

		});
		


		// Turns the current widgets into one answer string in zdda, stores it in the list item and
		// sends it with the question number, then moves to the next question as the next button
		// does. Composite answers are checked first, so type flags left by toxtZuoda don't affect
		// them.
		ProgressExecutor<String> peZxlxJBC = new ProgressExecutor<String>(ZuozuoyeZuoda.this) {
			@Override
			public String execute() throws Exception {
				sth = lzyt.get(currentIndex).getSth()+"";
				if(zmt==1){
					// Always joins tv1 and tv2, and adds tv3 to tv5 for 3, 4 or 5 sub-questions;
					// e.g. sub-answers "B", "对" and "12" give "B~!~对~!~12". With a single
					// sub-question the result is still tv1's text, the separator and tv2's text.
					StringBuffer buf = new StringBuffer();
					Log.v("logcat", "tv1.getText="+tv1.getText());
					buf.append(tv1.getText()+"");
					buf.append(fgf);
					buf.append(tv2.getText()+"");
					if(stxtSize==3){
						buf.append(fgf);
						buf.append(tv3.getText()+"");
					}else if(stxtSize==4){
						buf.append(fgf);
						buf.append(tv3.getText()+"");
						buf.append(fgf);
						buf.append(tv4.getText()+"");
					}else if(stxtSize==5){
						buf.append(fgf);
						buf.append(tv3.getText()+"");
						buf.append(fgf);
						buf.append(tv4.getText()+"");
						buf.append(fgf);
						buf.append(tv5.getText()+"");
					}
					zdda=buf.toString();
				}else if (kgt) {						
				// 多选
					if (duanxuan) {
						Log.v("logcat", "duanxuan=true");
						// Letters are appended in box order, so boxes 1 and 3 give "AC" whatever
						// order they were clicked in.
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
					} else if (zdda.equals("null")) {
						zdda = "";
					}
				}else{
					// Answers to questions that are neither composite nor objective come from the
					// edit box.
					zdda = editTextJieda.getText()+"";
				}
				Log.v("logcat", "setDa="+zdda);
				// Written into the list before the server call, so the answer is kept locally even
				// if the call throws.
				lzyt.get(currentIndex).setDa(zdda);
				ClientFactory.createService(Zy_ZyglService.class).doSaveXszymx4Jzy(ksh, ttid, sth, zdda);				

				return zdda;

			}

			@Override
			public void doResult(String result) {
				Log.v("logcat", "zdda:"+result);
				if (currentIndex < lzyt.size()-1) {	
					currentIndex++;
					onShuaxin();	
				} else {
					Toast.makeText(getBaseContext(), "没有下一题", Toast.LENGTH_SHORT).show();
					bt_next.setEnabled(false);
				}

			}

		};
		
		btBaocun.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Any nonzero zxks opens JzyActivity for photo capture with request code 1 instead
				// of saving, and onActivityResult handles its RESULT_SAVEPHOTO result. stxh is the
				// one-based question number.
				if(zxks != 0){
					Log.v("logcat","isPz");
					Intent intent = new Intent();
					intent.putExtra("ksh", ksh);
					intent.putExtra("ttid", ttid);
					intent.putExtra("sth", sth);
					intent.putExtra("token", token);
					intent.putExtra("stxh",currentIndex+1);
					intent.setClass(ZuozuoyeZuoda.this, JzyActivity.class);
					startActivityForResult(intent, 1);
				}else{
					peZxlxJBC.start();
				}
			}
		});	
	}
	
	
	
	// 退出提示
	@Override
	public void onBackPressed() {
		// 作业是否要提交
		if (zt != 1) {
			// When zt is not 1, back asks for confirmation first: "退出" finishes without
			// submitting, and cancel keeps the activity open.
			AlertDialog.Builder builder = new AlertDialog.Builder(ZuozuoyeZuoda.this);
			builder.setMessage("是否要退出此次答题");
			builder.setTitle("不交作业？");
			builder.setPositiveButton("退出",
			new android.content.DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,
			int which) {
			finish();
			}
			}).create();
			builder.setNegativeButton("取消",
			new android.content.DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,
			int which) {
			}
			}).create();
			builder.show();
		} else {
			super.onBackPressed();
		}
	}

	//回调 
	 @Override
	 public void onActivityResult(int requestCode, int resultCode, final Intent data){
		  // Results are told apart by resultCode first, so the photo request and the first
		  // sub-question can both use request code 1. A photo result wraps the returned URL with
		  // the token and shows it. It sets the answer to the marker "paizhao" in the list item,
		  // so loadPhoto shows the photo when the question is revisited; nothing is sent to the
		  // server here.
		  if(resultCode==JzyActivity.RESULT_SAVEPHOTO){	// 拍照回调
		   ProgressExecutor<String> pePzResult = new ProgressExecutor<String>(this) {
				@Override
				public String execute() throws Exception {
					String appUrl = data.getExtras().getString("appUrl");			
					
					return Utils.genSsoUrl(appUrl, token);
					
				}
				@Override
				public void doResult(String appUrl) {
					ebViewPho.loadUrl(appUrl);
					zdda="paizhao";
					lzyt.get(currentIndex).setDa(zdda);
				}
			};
			pePzResult.start();
		  }else if(resultCode == RESULT_CODE){	// 表示组题回调 			   
			    // This local zdda shadows the field, so only the sub-answer text view changes; the
			    // composite answer is sent when Save is pressed. Request codes outside 1 to 5 are
			    // ignored.
			    String zdda = data.getStringExtra("zdda");
			    Log.v("logcat", "zdda="+zdda);
			    if(requestCode==1){
			    	tv1.setText(zdda);
			    }else if(requestCode==2){
			    	tv2.setText(zdda);
			    }else if(requestCode ==3){
			    	tv3.setText(zdda);
			    }else if(requestCode ==4){
			    	tv4.setText(zdda);
			    }else if(requestCode ==5){
			    	tv5.setText(zdda);
			    } 
		   }
		   super.onActivityResult(requestCode, resultCode, data);
		}

}
