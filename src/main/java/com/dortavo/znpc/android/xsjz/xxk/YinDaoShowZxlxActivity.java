/*
 * Shows a set of practice questions one at a time, lets the user answer and save each one, and
 * lets a student hand in the whole set. onCreate reads the set id, title, student id, record id
 * and task source from the "znpc_sp" preferences. loadData then fetches the questions in the
 * background into lxdata, a list of row maps. onShuaxin renders the question at index i: it picks
 * a single-choice, true/false, multiple-choice or free-text layout from the question type,
 * restores the stored answer into zdda and the widgets, and loads the question HTML into the
 * WebView. The next, previous, refresh and save handlers move or read i and zdda against lxdata.
 */
package com.dortavo.znpc.android.xsjz.xxk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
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
import com.dortavo.znpc.android.application.ZnpcApplication;
import com.dortavo.znpc.android.main.LoginUser;
import com.dortavo.znpc.android.utils.AppMethod;
import com.dortavo.znpc.android.xsjz.jzy.JzyActivity;
import com.dortavo.zntk.sjgl.shared.model.Zj_Sj;
import com.dortavo.zntk.stgl.shared.model.Tk_St;
import com.dortavo.znts.tsxl.client.service.TsxlCj_MxService;
import com.dortavo.znts.tsxl.shared.model.Ts_BjtsRw;
import com.dortavo.znts.tsxl.shared.model.Ts_Lxj_Cj_Mx;
import com.dortavo.znts.zxlx.client.service.Ts_ZxlxService;
import com.dortavo.znts.zxlx.shared.model.LxlxViewModel;

import eb.android.ProgressExecutor;
import eb.client.ClientFactory;
import eb.dao.BaseRowSet;
import eb.dao.paging.PagingRowSet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class YinDaoShowZxlxActivity extends Activity {
	private TextView edTitle;
	private LinearLayout layoutMain;
	public Button bt_next,bt_pre,bt_shuaxin,btBaocun,btJiaojuan ;
	private ImageButton btBack;
	private ZnpcApplication app;
	private EditText editTextJieda;
	private RadioGroup m_RadioGroup,m_RadioGroupPd;
	private RadioButton m_RadioA, m_RadioB, m_RadioC, m_RadioD,m_RadioW,m_RadioR;
	/**
	 * Question-set category passed unchanged to querySjsts; nothing in this class changes it from
	 * 0.
	 */
	private Short sjlb=0;
	private int rwly;
	/**
	 * zdda holds the answer for the question on screen: a letter string for choice questions, "对"
	 * or "错" for true/false, and the typed text for free-text questions.
	 */
	private String txh,zdda,bt,url = null,xsh,lxjh,sth = null;
	/**
	 * Passed as the column list to the save call; nothing here assigns it, so it stays null.
	 */
	private String[] cols = null;
	private AlertDialog.Builder builder;
	
	private SharedPreferences mPerferences;
	private SharedPreferences.Editor mEditor;
	final String mimeType = "text/html";
	final String encoding = "utf-8";
	/**
	 * Type flags for the current question, set by onShuaxin; the save step reads kgt and duanxuan
	 * to decide where the answer comes from.
	 */
	private boolean kgt,single,panduan,duanxuan;
	private Zj_Sj sj;
	private Ts_Lxj_Cj_Mx lxj_mx;
	private WebView webView;
	private String lxjcjId;
	/**
	 * Index of the shown question in lxdata, starting at the first one; the navigation and save
	 * handlers keep it between 0 and size minus one.
	 */
	private int i=0;
	/**
	 * One map per question, holding the STH, FS, TX and ZDDA values copied from the result rows.
	 */
	private List<Map<String, Object>> lxdata = new ArrayList<Map<String, Object>>();
	private LayoutInflater inflater;
	private CheckBox checkbox1,checkbox2,checkbox3,checkbox4,checkbox5,checkbox6,checkbox7,checkbox8,checkbox9;
	/**
	 * Receives the result of the submit call; being static, it is shared by every instance of this
	 * activity.
	 */
	static String xsjiaojuan;
	/**是否是学生**/
	boolean isStudent = LoginUser.isStudent();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		System.out.println("onCreate!");
		super.onCreate(savedInstanceState);
		// Android requires the custom title feature to be requested before setContentView, and the
		// title layout can only be set with setFeatureInt after the content view exists.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.xsjz_yd_show_jieda);
		inflater = this.getLayoutInflater();
		LinearLayout contentView = (LinearLayout) inflater.inflate(R.layout.xsjz_yd_show_in_zgt, null);
		LinearLayout zgtLayout = (LinearLayout) contentView.findViewById(R.id.zgt);
		layoutMain = (LinearLayout) findViewById(R.id.jieda);
		// Starts with the free-text layout so the answer area is not empty before the first
		// question arrives.
		layoutMain.removeAllViews();
		layoutMain.addView(zgtLayout);
		app = (ZnpcApplication)getApplication();
		 getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,R.layout.xy_top);
		 
		 // With the empty-string defaults, a missing key yields an empty set id or student id,
		 // which is then sent to the server as is.
		 mPerferences = getSharedPreferences("znpc_sp", MODE_PRIVATE);
		 xsh = mPerferences.getString("studentId", "");
		 lxjh=mPerferences.getString("yd_jd_lxjh", "");
		 lxjcjId = mPerferences.getString("yd_jd_lxjcjh", "");
		 bt=mPerferences.getString("yd_jd_bt", "");
		 rwly = mPerferences.getInt("rwly", 0);
		 
		 bt_next=(Button)findViewById(R.id.xsjz_yd_show_bt_next_dt);
		 bt_pre=(Button)findViewById(R.id.xsjz_yd_show_bt_pre_dt);
		 bt_shuaxin=(Button)findViewById(R.id.xsjz_yd_show_bt_shuaxin_dt);
		 btBaocun=(Button)findViewById(R.id.xsjz_yd_show_bt_baocun_dt);
		 btBack=(ImageButton)findViewById(R.id.xsjz_back);
		 btJiaojuan = (Button)findViewById(R.id.xsjz_yd_show_bt_jiaojuan_dt);
		 // The query only needs the set id and title, so a bare Zj_Sj is built from the stored
		 // values.
		 sj = new Zj_Sj();
		 sj.setSjid(lxjh);
		 sj.setMc(bt);
		 lxj_mx = new Ts_Lxj_Cj_Mx();
		 webView = (WebView)findViewById(R.id.webview_dt);
		 edTitle = (TextView)findViewById(R.id.xsjz_center);
		 // Listeners are attached before the data loads; while lxdata is still empty, next shows
		 // the no-next message because i (0) is not below size minus one (-1).
		 addBtnListener();
		 loadData(false);
	}

	private void loadData(boolean iscancel) {
		// Cleared first so that a repeated load does not append duplicate rows.
		lxdata.clear();
		ProgressExecutor<PagingRowSet> peZxlxData = new ProgressExecutor<PagingRowSet>(this) {

			@Override
			public PagingRowSet execute() throws Exception {
				// Runs the remote query; only its paging row set is passed on to doResult.
				LxlxViewModel lxModel = ClientFactory.createService(Ts_ZxlxService.class).querySjsts(sj, sjlb, xsh);
				return lxModel.getPrs();
			}

			@Override
			public void doResult(PagingRowSet rsZxlx0) {
				BaseRowSet rs0 = rsZxlx0.getData();
				
				// With no rows nothing is rendered and the initial free-text layout stays on
				// screen; onShuaxin is only called when at least one question exists, since it
				// reads lxdata.get(i).
				if (rs0.next()) {
					do {
						Map<String, Object> row =new HashMap<String, Object>();
						row.put("STH", rs0.getString("STH"));
						row.put("FS", rs0.getString("FS"));
						row.put("TX", rs0.getString("TX"));
						row.put("ZDDA", rs0.getString("ZDDA"));
						lxdata.add(row);
					} while (rs0.next());
					onShuaxin();
				}
			}
		};
		peZxlxData.start();
	}

	protected void onShuaxin() {
		// For example, with 10 questions, i = 2 and FS "5", the title reads 共10题,第3题5分.
		edTitle.setText("共"+lxdata.size()+"题,第"+(i+1)+"题"+lxdata.get(i).get("FS")+"分");
		sth = ""+lxdata.get(i).get("STH");
		txh=""+lxdata.get(i).get("TX");
		// Only students get their stored answer restored; other users start from an empty answer.
		if (isStudent)
			zdda=""+lxdata.get(i).get("ZDDA");
		else {
			zdda = "";
		}
		
		// If a type check throws, the trace is printed and kgt, single and panduan keep the values
		// from the previously shown question.
		try {
			kgt=Tk_St.isKgt(txh);
			single=Tk_St.isKgtSingle(txh);
			panduan = Tk_St.isKgtYesNo(txh);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// the multiple-choice flag only applies to the question being shown
		duanxuan = false;
		 
		// Single-choice, true/false and multiple-choice questions all count as kgt types; any
		// other type gets the free-text layout.
		if(kgt) {
			if(single) {
				LinearLayout contentView1 = (LinearLayout) inflater.inflate(R.layout.xsjz_yd_show_in_single, null);
				LinearLayout singleLayout = (LinearLayout) contentView1.findViewById(R.id.single);
				// The new layout must be attached to layoutMain before findViewById runs, because
				// that call searches the activity's view tree.
				layoutMain.removeAllViews();
				layoutMain.addView(singleLayout);
				m_RadioGroup = (RadioGroup)findViewById(R.id.RadioGroupXzt);
				m_RadioA = (RadioButton) findViewById(R.id.RadioButtonA);
				
				m_RadioB = (RadioButton) findViewById(R.id.RadioButtonB);
				m_RadioC = (RadioButton) findViewById(R.id.RadioButtonC);
				m_RadioD = (RadioButton) findViewById(R.id.RadioButtonD);
				// The stored answer is compared ignoring case, so "a" also checks option A; any
				// other value leaves every button unchecked.
				if( zdda.equalsIgnoreCase("A")) {
					m_RadioA.setChecked(true);
				} else if (zdda.equalsIgnoreCase("B") ) {
					m_RadioB.setChecked(true);
		        } else if (zdda.equalsIgnoreCase("C")) {
		        	m_RadioC.setChecked(true);
		        } else if (zdda.equalsIgnoreCase("D")) {
		        	m_RadioD.setChecked(true);
		        }
				
				// The listener is set after the pre-check, so restoring the answer does not
				// trigger it; later taps overwrite zdda with the chosen letter, which the save
				// step sends.
				m_RadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
		            @Override
		            public void onCheckedChanged(RadioGroup group, int checkedId) {
		            	if(checkedId==m_RadioA.getId())
		            		zdda = "A";
		            	else if(checkedId==m_RadioB.getId())
		            		zdda = "B";
		            	else if(checkedId==m_RadioC.getId())
		            		zdda = "C";
		            	else if(checkedId==m_RadioD.getId())
		            		zdda = "D";
		            }
		        });
				
			} else {
				if(panduan) {
					LinearLayout contentView1 = (LinearLayout) inflater.inflate(R.layout.xsjz_yd_show_in_panduan, null);
					LinearLayout panduanLayout = (LinearLayout) contentView1.findViewById(R.id.panduan);
					layoutMain.removeAllViews();
					layoutMain.addView(panduanLayout);
					
					m_RadioGroupPd = (RadioGroup)findViewById(R.id.RadioGroupPdt);
					m_RadioR = (RadioButton)findViewById(R.id.RadioButtonRight);
					m_RadioW = (RadioButton)findViewById(R.id.RadioButtonWrong);
					
					System.out.println("getZdda():"+zdda);
					// Unlike the choice letters, these values are compared exactly.
					if(zdda.equals("对")) {
						m_RadioR.setChecked(true);
					} else if (zdda.equals("错") ) {
						m_RadioW.setChecked(true);
			        }
					
					m_RadioGroupPd.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			            @Override
			            public void onCheckedChanged(RadioGroup group, int checkedId) {
			            	if(checkedId==m_RadioR.getId())
			            		zdda = "对";
			            	else if(checkedId==m_RadioW.getId())
			            		zdda = "错";
			            }
			        });
				} else {
					// Multiple-choice answers have no listener; the save step rebuilds zdda from
					// the checkbox states.
					duanxuan = true;
					// dxNum is fixed at 7, so the switch takes case 7 and hides checkbox8 and
					// checkbox9, leaving options A to G.
					int dxNum = 7;
					LinearLayout contentView1 = (LinearLayout) inflater.inflate(R.layout.xsjz_yd_show_in_duoxuan, null);
					LinearLayout duanxuanLayout = (LinearLayout) contentView1.findViewById(R.id.duoxuan);
					layoutMain.removeAllViews();
					layoutMain.addView(duanxuanLayout);
					
					checkbox1=(CheckBox)findViewById(R.id.checkbox1a);
					checkbox2=(CheckBox)findViewById(R.id.checkbox2b);
					checkbox3=(CheckBox)findViewById(R.id.checkbox3c);
					checkbox4=(CheckBox)findViewById(R.id.checkbox4d);
					checkbox5=(CheckBox)findViewById(R.id.checkbox5e);
					checkbox6=(CheckBox)findViewById(R.id.checkbox6f);
					checkbox7=(CheckBox)findViewById(R.id.checkbox7g);
					checkbox8=(CheckBox)findViewById(R.id.checkbox8h);
					checkbox9=(CheckBox)findViewById(R.id.checkbox9i);
					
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

					default:
						break;
					}
					// The code points 65 to 71 are the characters A to G, so a stored answer such
					// as "ACD" checks checkbox1, checkbox3 and checkbox4; letters match
					// case-sensitively and their order does not matter.
					if(zdda.indexOf(65) > -1) {
						checkbox1.setChecked(true);
					}
					if(zdda.indexOf(66) > -1) {
						checkbox2.setChecked(true);
					}
					if(zdda.indexOf(67) > -1) {
						checkbox3.setChecked(true);
					}
					if(zdda.indexOf(68) > -1) {
						checkbox4.setChecked(true);
					}
					if(zdda.indexOf(69) > -1) {
						checkbox5.setChecked(true);
					}
					if(zdda.indexOf(70) > -1) {
						checkbox6.setChecked(true);
					}
					if(zdda.indexOf(71) > -1) {
						checkbox7.setChecked(true);
					}
				}
			}
		} else {
			LinearLayout contentView1 = (LinearLayout) inflater.inflate(R.layout.xsjz_yd_show_in_zgt, null);
			LinearLayout zgtLayout = (LinearLayout) contentView1.findViewById(R.id.zgt);
			layoutMain.removeAllViews();
			layoutMain.addView(zgtLayout);
			editTextJieda=(EditText)findViewById(R.id.et_jieda);
			// The literal text "null" is treated as no answer too, so it is never shown in the
			// box.
			if(!zdda.equals("")&&!zdda.equalsIgnoreCase("null"))
				editTextJieda.setText(zdda+"");
			else
				editTextJieda.setText("");
			// Keeps zdda in step with the box right away; the save step still reads the box again.
			zdda = "" + editTextJieda.getText();
		}
		
		// Each render starts a fresh fetch of the HTML for sth; image URLs are rewritten by
		// AppMethod.replaceHtmlImageURL before display.
		ProgressExecutor<String> peZxlxtm = new ProgressExecutor<String>(this) {

			@Override
			public String execute() throws Exception {
				url = ClientFactory.createService(Ts_ZxlxService.class).getStHtml(sth);
				url=AppMethod.replaceHtmlImageURL(url);
				return url;
			}

			@Override
			public void doResult(String t) {
				// The HTML is prefixed with 题目: and loaded with zoom enabled; the field url holds
				// the same string as t.
				webView.loadDataWithBaseURL("", "题目:"+url, "text/html", encoding, "");
				webView.getSettings().setSupportZoom(true);
				webView.getSettings().setBuiltInZoomControls(true);
				webView.getSettings().setUseWideViewPort(true);
			}
		};
		peZxlxtm.start();
	}
	
	private void addBtnListener() {
		bt_next.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Moving forward always makes previous usable again.
				bt_pre.setEnabled(true);
				// On the last question the index stays put and next is disabled until previous
				// re-enables it.
				if(i<lxdata.size()-1){
					i=i+1;
					onShuaxin();
				} else {
					Toast.makeText(getBaseContext(), "没有下一题", Toast.LENGTH_SHORT).show();
					bt_next.setEnabled(false);
				}
			}
		});
		bt_pre.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					bt_next.setEnabled(true);
					// Mirrors next: at the first question the index stays at 0 and previous is
					// disabled.
					if(i>0){
						i=i-1;
						onShuaxin();
					} else {
						Toast.makeText(getBaseContext(), "没有上一题", Toast.LENGTH_SHORT).show();
						bt_pre.setEnabled(false);
					}
									
				}
 
			});
		bt_shuaxin.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Re-rendering reloads zdda from the stored row, so unsaved selections on the
				// current question are dropped.
				if (!lxdata.isEmpty())
					onShuaxin();
			}
			});
		btBack.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				onBackPressed();	
			}
		});	
		
		btBaocun = (Button)findViewById(R.id.xsjz_yd_show_bt_baocun_dt);
		// Submit and save are only offered when the task source equals Ts_BjtsRw.RWLY_STUDENT.
		if (rwly != Ts_BjtsRw.RWLY_STUDENT) {
			btJiaojuan.setVisibility(View.GONE);
			btBaocun.setVisibility(View.GONE);
		}
	
		
		// Built once here and started from the confirm dialog's positive button.
		ProgressExecutor<String> peZxlxJJ = new ProgressExecutor<String>(this) {

			@Override
			public String execute() throws Exception {
				// The submit result is also stored under "xsjiaojuan"; a null result is written as
				// the text "null" because of the string concatenation.
				xsjiaojuan = ClientFactory.createService(Ts_ZxlxService.class).submitZxlx(lxjcjId);
				mPerferences = getSharedPreferences("znpc_sp", MODE_PRIVATE);
				 mEditor = mPerferences.edit();
				 mEditor.putString("xsjiaojuan", xsjiaojuan+"");
				 mEditor.commit();
				return xsjiaojuan;
			}

			@Override
			public void doResult(String xsjiaojuan) {
				// After a submit, the flag is set on the application, the results screen opens and
				// this screen closes right away.
				app.setNewLxrw(1);
				Intent intent = new Intent(YinDaoShowZxlxActivity.this,
						YinDaoShowWcqkActivity.class);
				startActivityForResult(intent, 1);	
								
				finish();
			}
		};
		btJiaojuan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) { 			
				// A new builder is made on each click; the create() calls below throw away their
				// dialogs, and show() builds the one that is displayed.
				builder=new AlertDialog.Builder(YinDaoShowZxlxActivity.this);			
				builder.setMessage("确认交卷吗？");
				builder.setTitle("提示");
				
					// Only the positive button submits; the neutral button just closes the dialog.
					builder.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									peZxlxJJ.start();
								}
							}).create();
					builder.setNeutralButton("取消",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
								}
							}).create();
					
				
				builder.show();
			}
		});
		
		// Saves the answer of the current question and, on success, moves on the same way next
		// does.
		ProgressExecutor<Integer> peZxlxJBC = new ProgressExecutor<Integer>(this) {

			@Override
			public Integer execute() throws Exception {
				int insert=0;
				// The row is taken at the current i so that its ZDDA can be updated in place after
				// a successful save.
				Map<String, Object> row =lxdata.get(i);
				sth=""+row.get("STH");
						
				lxj_mx.setLxjcjh(lxjcjId);
				lxj_mx.setSth(sth);

				// The answer's source depends on the type flags: the text box for free text, the
				// checkboxes for multiple choice, and otherwise zdda as last set by a radio
				// listener or restored from the row.
				if(!kgt)
					zdda = "" + editTextJieda.getText();
				else if (duanxuan) {
					// Letters are appended in fixed order A to G, so checking options 1 and 3
					// yields "AC" whatever the click order.
					StringBuilder daan = new StringBuilder();
					if(checkbox1.isChecked()) {
						daan.append("A");
					}
					if(checkbox2.isChecked()) {
						daan.append("B");
					}
					if(checkbox3.isChecked()) {
						daan.append("C");
					}
					if(checkbox4.isChecked()) {
						daan.append("D");
					}
					if(checkbox5.isChecked()) {
						daan.append("E");
					}
					if(checkbox6.isChecked()) {
						daan.append("F");
					}
					if(checkbox7.isChecked()) {
						daan.append("G");
					}
					zdda = daan.toString();
				}
				lxj_mx.setZdda(zdda);
				// save returns a count, and any value above zero is treated as success.
				insert = ClientFactory.createService(TsxlCj_MxService.class).save(lxj_mx, cols);
				Log.i("TAG", "lxj_mx.getDf()="+lxj_mx.getDf());
				Log.i("TAG", "lxj_mx.getid()="+lxj_mx.getId());
				Log.i("TAG", "lxj_mx.getgfd()="+lxj_mx.getGfd());
				Log.i("TAG", "lxj_mx.getlxjcjh()="+lxj_mx.getLxjcjh());
				Log.i("TAG", "lxj_mx.getpxh()="+lxj_mx.getPxh());
				Log.i("TAG", "lxj_mx.getpy()="+lxj_mx.getPy());
				Log.i("TAG", "lxj_mx.getsfpg()="+lxj_mx.getSfpg());
				Log.i("TAG", "lxj_mx.getsth()="+lxj_mx.getSth());
				Log.i("TAG", "lxj_mx.getxsh()="+lxj_mx.getXsh());
				Log.i("TAG", "lxj_mx.getzdda()="+lxj_mx.getZdda());
				Log.i("TAG", "lxj_mx.getfs()="+lxj_mx.getFs());
				Log.i("TAG", "lxj_mx.getzdsj()="+lxj_mx.getZdsj());
				
				// Updating the cached row means that going back to this question shows the saved
				// answer without a reload.
				if(insert>0)
					row.put("ZDDA",zdda);
				
				return insert;
				
			}

			@Override
			public void doResult(Integer insert) {
							
				// On failure the index does not move, so the user can retry the same question.
				if(insert>0) {
					Toast.makeText(getApplicationContext(), "保存答案："+zdda+"，成功！", Toast.LENGTH_LONG).show();
					
					if(i<lxdata.size()-1){
						i=i+1;
						onShuaxin();
					} else {
						Toast.makeText(getBaseContext(), "没有下一题", Toast.LENGTH_SHORT).show();
						bt_next.setEnabled(false);
					}
					
				} else {
					Toast.makeText(getApplicationContext(), "保存答案："+zdda+"，失败，请重试！", Toast.LENGTH_LONG).show();
				}
			}
			
		};
		
		btBaocun.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 保存答卷
				
				boolean sfjs = false;
				if (sfjs) {
					Intent intent = new Intent();
					intent.setClass(YinDaoShowZxlxActivity.this, JzyActivity.class);
					startActivityForResult(intent, 1);
				} else {		//保存答案，并进入下一题界面
					// With sfjs false, this branch is the one that runs: it saves the answer and
					// then advances.
					peZxlxJBC.start();
				}
			}
		});
	}


	@Override
	public void onBackPressed() {
		// Checks the login role at the moment of the press rather than the cached isStudent field.
		if (LoginUser.isStudent()) {
			AlertDialog.Builder builder=new AlertDialog.Builder(this);			
			builder.setMessage("是否要退出此次答题");
			builder.setTitle("不交卷？！");
			
				builder.setPositiveButton("退出",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,int which) {
									
								// Calling super.onBackPressed closes the activity directly,
								// skipping this override's dialog.
								YinDaoShowZxlxActivity.super.onBackPressed();
								finish();
							}
						}).create();
				builder.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
							}
						}).create();
				
			
			builder.show();
		} else {
			// Non-students leave without a confirmation dialog.
			super.onBackPressed();
		}
	}

	
}
