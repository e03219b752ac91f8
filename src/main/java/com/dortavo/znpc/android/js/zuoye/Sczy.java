/*
 * An Android screen where a teacher enters the header of an assignment for a list of questions
 * passed in the intent, then saves it through the assignment service. onCreate binds the views,
 * and initViewData reads the intent extras and loads the teacher's classes. It also fills the
 * selectors with defaults and starts a background fetch of a default five-digit code, which is
 * parsed into a description. Each selector button opens a PopMenu kept in the shared menu field,
 * and its item listener writes the chosen label back to the button and the matching number into
 * xdh, njh, bjh, lbh or jffs. The OK button checks those numbers and saves in the background.
 */
package com.dortavo.znpc.android.js.zuoye;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dortavo.znfx.xscx.shared.model.Txdcode;
import com.dortavo.znpc.android.R;
import com.dortavo.znpc.android.application.ZnpcApplication;
import com.dortavo.znpc.android.cache.XdcodeCache;
import com.dortavo.znpc.android.js.PopMenu;
import com.dortavo.znpc.android.main.LoginUser;
import com.dortavo.znpc.android.utils.AppMethod;
import com.dortavo.znpc.userParam.shared.model.TTeachBjSet;
import com.dortavo.zntk.stgl.shared.model.Tk_St;
import com.dortavo.znzy.zygl.client.service.Zy_ZyglService;
import com.dortavo.znzy.zygl.shared.model.Zy_Zytt;

import eb.android.DialogUtils;
import eb.android.ProgressExecutor;
import eb.client.ClientFactory;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 手工上传作业，布置作业(智能评测)
 */
public class Sczy extends Activity {
	/**
	 * Reloaded on every getBjList call and read when building the grade options, the default class
	 * and the class lookup, so getBjList must run before any of them.
	 */
	private List<TTeachBjSet> teachBjs;
	private Button edBzsj, edWcsj, edBjh, edXqd;
	private EditText edTth;
	private EditText edZyms;
	private EditText edGtqz;
	private Button btnCancel, btnOk;

	/**
	 * Used to build the by-weight string, which has one "1" entry per question.
	 */
	private int tmsl; // 试题数量,初始化时获得的值。
	private List<Txdcode> txdcodes;// 所有学段
	// 下拉框选项
	private ArrayList<Map<String, Object>> bjhs;
	private Button edJffs;// 计分方式
	private TextView edGtqzMc;// 按分值/按权重标签
	private Button edNjh;// 年级号
	private Button edLb;// 课内课外
	/**
	 * These numbers are what gets saved. njh is 1-based into njmc, lbh and jffs are indexes into
	 * lbmc and jffsmc, and a value of 0 in xdh, njh or bjh makes the OK check refuse to save.
	 */
	private short xdh;// 学段号
	private short njh;// 年级号
	private short bjh;// 班级号
	private short lbh;// 课内课外
	private short jffs;// 计分方式

	/**
	 * Read from the intent. Only 0 or 1 is copied onto the header, and 1 selects saveZytt while
	 * anything else goes to saveZyttByJybz.
	 */
	private short bzfs;
	/**
	 * Every selector click replaces this with a new popup, and the item listeners close whichever
	 * popup is current through it.
	 */
	private PopMenu menu;
	/**
	 * The single map key under which each popup item stores its label; item listeners read it back
	 * and match it against the name arrays to recover the number.
	 */
	private String KEY = "key";
	/**
	 * Indexed by grade number minus one, so grade 7 maps to njmc[6], "初一年级".
	 */
	private String[] njmc = { "一年级", "二年级", "三年级", "四年级", "五年级", "六年级", "初一年级", "初二年级", "初三年级", "高一年级", "高二年级", "高三年级" };
	private String[] jffsmc = { "按分值", "按权重" };
	/**
	 * Index 0 and 1 are the lbh values the category popup produces.
	 */
	private String[] lbmc = { "课外", "课堂" };

	/**
	 * monthOfYear is 0-based, hence the +1, and neither month nor day is zero-padded, so a picked
	 * March 5 is written with month 3 and day 5. The OK button later parses this text.
	 */
	DatePickerDialog.OnDateSetListener callbackBzsj = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

			edBzsj.setText(new StringBuilder().append(year).append("-").append((monthOfYear + 1)).append("-").append(dayOfMonth).toString());
		}
	};

	DatePickerDialog.OnDateSetListener callbackWcsj = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

			edWcsj.setText(new StringBuilder().append(year).append("-").append((monthOfYear + 1)).append("-").append(dayOfMonth).toString());
		}
	};

	/**
	 * Created at the end of initViewData and seeded with today's date; the date buttons' click
	 * listeners only show them.
	 */
	private DatePickerDialog BzsjDialog, WcsjDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initView looks up its views.
		setContentView(R.layout.js_zuoye_buzhi_sczy);
		initView();
	}

	/**
	 * Binds every view first, because initViewData reads and writes them.
	 */
	private void initView() {
		edTth = (EditText) findViewById(R.id.ed_js_zy_sczy_tth);
		edXqd = (Button) findViewById(R.id.ed_js_zy_sczy_xqd);
		edZyms = (EditText) findViewById(R.id.ed_js_zy_sczy_zyms);
		edNjh = (Button) findViewById(R.id.ed_js_zy_sczy_njh);
		edLb = (Button) findViewById(R.id.ed_js_zy_sczy_lb);
		edBjh = (Button) findViewById(R.id.ed_js_zy_sczy_bjh);
		edJffs = (Button) findViewById(R.id.ed_js_zy_sczy_jffs);
		edGtqz = (EditText) findViewById(R.id.ed_js_zy_sczy_gtqz);
		edGtqzMc = (TextView) findViewById(R.id.ed_js_zy_sczy_qzfz_mc);
		edBzsj = (Button) findViewById(R.id.ed_js_zy_sczy_bzsj);
		edWcsj = (Button) findViewById(R.id.ed_js_zy_sczy_wcsj);
		btnCancel = (Button) findViewById(R.id.bt_js_zy_sczy_cancel);
		btnOk = (Button) findViewById(R.id.bt_js_zy_sczy_ok);
		initViewData();
	}

	/**
	 * Order matters here: getBjList loads teachBjs before the default-class loop reads it, and
	 * getNjBj needs the default njh set by that loop.
	 */
	@SuppressWarnings("unchecked")
	private void initViewData() {
		// 从缓存中获取所有学段
		this.txdcodes = XdcodeCache.cache.sequenceValues();
		// Both extras must be present: a missing question list would fail at size(), and a missing
		// extras bundle would fail at getShort.
		List<Tk_St> zyjst = (List<Tk_St>) getIntent().getSerializableExtra("zyjst");
		this.bzfs = getIntent().getExtras().getShort("bzfs");

		this.tmsl = zyjst.size();

		// Asks the service for a default code for this user, the current study stage and today's
		// date, and fills the code and description from it.
		ProgressExecutor<String> GetDefaultTth = new ProgressExecutor<String>(this) {

			@Override
			public String execute() throws Exception {
				Date curDate = new Date(System.currentTimeMillis());
				return ClientFactory.createService(Zy_ZyglService.class).getDefaultTth(LoginUser.getUserid(), XdcodeCache.cache.getCurrentXd().getXdh(), curDate);

			}

			// The parsing assumes at least five digits. Characters 0-1 are the week, character 2
			// the weekday and character 4 the category. For example, "11340" gives "第11周,星期三,课外作业"
			// with lbh 0.
			public void doResult(String t) {
				edTth.setText(t);
				// 初始化作业描述
				String zhou = edTth.getText().toString().substring(0, 2);
				int day = Integer.parseInt(edTth.getText().toString().substring(2, 3));
				int lb = Integer.parseInt(edTth.getText().toString().substring(4, 5));
				if (lb == 0) {
					edLb.setText("课外");
					lbh = 0;
				} else {
					edLb.setText("课内");
					lbh = 1;
				}
				String str = new StringBuffer().append("第").append(zhou).append("周,").append("星期").append(getChineseNum(day)).append(",").append(lb == 0 ? "课外" : "课内").append("作业").toString();
				edZyms.setText(str);

			}
		};
		GetDefaultTth.start();

		// Called here only to load teachBjs; it also disables the class button, which getNjBj
		// re-enables later.
		getBjList();// 获得教师班级列表
		// 所有学段列表
		ArrayList<Map<String, Object>> xdhs = ZnpcApplication.getXdhList(this);
		// 所有年级列表
		getNjhDatas();
		// One option per distinct grade among the teacher's classes, in the order first met.
		ArrayList<Map<String, Object>> njhs = getNjhsList();
		// 所有课内课外列表
		ArrayList<Map<String, Object>> lbhs = getLbhsList();
		// 所有计分方式列表
		ArrayList<Map<String, Object>> jffss = getJffssList();
		// 初始化课内课外
		edLb.setText(lbmc[0]);
		lbh = 0;
		// 初始化计分方式
		edJffs.setText(jffss.get(0).get(KEY).toString());
		// jffs 0 is by score, which pairs with the editable default score "2" below.
		jffs = 0;

		// 初始化分值/权重输入
		edGtqz.setText("2");
		edGtqzMc.setText("按分值");
		edGtqz.setEnabled(true);

		// The stage label is set only if the app's stage is among the cached stages, and it uses
		// the current stage's short name.
		xdh = ZnpcApplication.getXdh(this);
		for (Txdcode txdcode : this.txdcodes) {
			if (txdcode.getXdh() == xdh) {
				edXqd.setText(XdcodeCache.cache.getCurrentXd().getJc());
			}
		}

		// The last class in the app's current stage wins. With classes in grades 7 and 8 of that
		// stage, listed in that order, grade 8 and its class become the defaults.
		for (TTeachBjSet _bj : teachBjs) {
			if (_bj.getXdh().shortValue() == ZnpcApplication.getXdh(this)) {
				bjh = _bj.getBjh();
				njh = _bj.getNjh();
				// njh is 1-based, so grade 1 reads njmc[0].
				edNjh.setText(njmc[_bj.getNjh() - 1]);
				edBjh.setText(_bj.getMc());
			}
		}

		// Builds the class options for the default grade and re-enables the class button if that
		// grade has any.
		getNjBj();// 默认年级对应的班级
		edBjh.setOnClickListener(new EdBjhOnClickListener());

		edLb.setOnClickListener(new EdLbOnClickListener(lbhs));

		edXqd.setOnClickListener(new EdXqdOnClickListener(xdhs));
		edNjh.setOnClickListener(new EdNjhOnClickListener(njhs));
		edJffs.setOnClickListener(new EdJffsOnClickListener(jffss));
		// Today, formatted zero-padded, fills both date buttons. Splitting it gives year, month
		// and day to seed both pickers, with the month reduced by one because DatePickerDialog
		// months are 0-based.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		String date = sdf.format(new java.util.Date());
		edBzsj.setText(date);
		edWcsj.setText(date);

		String[] datas = date.split("-");
		edWcsj.setOnClickListener(new EdWcsjOnClickListener());

		edBzsj.setOnClickListener(new EdBzsjOnClickListener());

		this.BzsjDialog = new DatePickerDialog(this, callbackBzsj, Integer.parseInt(datas[0]), Integer.parseInt(datas[1]) - 1, Integer.parseInt(datas[2]));
		this.WcsjDialog = new DatePickerDialog(this, callbackWcsj, Integer.parseInt(datas[0]), Integer.parseInt(datas[1]) - 1, Integer.parseInt(datas[2]));

		edTth.setOnFocusChangeListener(new EdTthOnFocusChangeListener());
		btnCancel.setOnClickListener(new BtCancelOnClickListener());
		// The question list travels to the OK handler, which passes it to the save call.
		btnOk.setOnClickListener(new BtOkOnClickListener(zyjst));
	}

	class EdTthOnFocusChangeListener implements OnFocusChangeListener {

		public void onFocusChange(View v, boolean hasFocus) {
			// While the code is invalid, every other input and the OK button stay disabled.
			// Entering a valid code re-enables them (the weight input only in by-score mode) and
			// rebuilds the description from the code's digits.
			if (hasFocus) {
				Toast.makeText(Sczy.this, "请输入五位数字，如11340", Toast.LENGTH_SHORT).show();
			} else {
				// 校验输入的数字是否符合规则
				if (!checkString(edTth.getText().toString())) {
					Toast.makeText(Sczy.this, "您输入的数字不符合规则，请输入五位数字，如11340", Toast.LENGTH_SHORT).show();
					edXqd.setEnabled(false);
					edNjh.setEnabled(false);
					edLb.setEnabled(false);
					edBjh.setEnabled(false);
					edBzsj.setEnabled(false);
					edWcsj.setEnabled(false);
					edJffs.setEnabled(false);
					edGtqz.setEnabled(false);
					btnOk.setEnabled(false);

				} else {
					edXqd.setEnabled(true);
					edNjh.setEnabled(true);
					edLb.setEnabled(true);
					edBjh.setEnabled(true);
					edBzsj.setEnabled(true);
					edWcsj.setEnabled(true);
					edJffs.setEnabled(true);
					edGtqz.setEnabled(jffs == 0);
					btnOk.setEnabled(true);

					// 初始化作业描述
					String zhou = edTth.getText().toString().substring(0, 2);
					int day = Integer.parseInt(edTth.getText().toString().substring(2, 3));
					// Any nonzero fifth digit means in-class, so "11341" sets lbh 1.
					int lb = Integer.parseInt(edTth.getText().toString().substring(4, 5));
					if (lb == 0) {
						edLb.setText("课外");
						lbh = 0;
					} else {
						edLb.setText("课内");
						lbh = 1;
					}
					String str = new StringBuffer().append("第").append(zhou).append("周,").append("星期").append(getChineseNum(day)).append(",").append(lb == 0 ? "课外" : "课内").append("作业").toString();
					edZyms.setText(str);
				}
			}
		}
	}

	// 作业代码校验,校验规则正则表达式
	private boolean checkString(String string) {
		// Exactly five ASCII digits, so "1134" and "11a40" both fail.
		return string.matches("^[0-9]{5}$");
	}

	// 作业名称---阿拉伯数字转化为汉字数字，超出1~49时返回"0"
	public static String getChineseNum(int arabicNumerals) {
		// Returns the Chinese numeral for 1 to 49 (3 gives "三", 27 gives "二十七") and "0" for
		// anything else. A weekday digit of 0 therefore produces "星期0".
		String chineseNumerals = "0";
		if (arabicNumerals >= 1 && arabicNumerals <= 49) {
			switch (arabicNumerals) {
			case 1:
				chineseNumerals = "一";
				break;
			case 2:
				chineseNumerals = "二";
				break;
			case 3:
				chineseNumerals = "三";
				break;
			case 4:
				chineseNumerals = "四";
				break;
			case 5:
				chineseNumerals = "五";
				break;
			case 6:
				chineseNumerals = "六";
				break;
			case 7:
				chineseNumerals = "七";
				break;
			case 8:
				chineseNumerals = "八";
				break;
			case 9:
				chineseNumerals = "九";
				break;
			case 10:
				chineseNumerals = "十";
				break;
			case 11:
				chineseNumerals = "十一";
				break;
			case 12:
				chineseNumerals = "十二";
				break;
			case 13:
				chineseNumerals = "十三";
				break;
			case 14:
				chineseNumerals = "十四";
				break;
			case 15:
				chineseNumerals = "十五";
				break;
			case 16:
				chineseNumerals = "十六";
				break;
			case 17:
				chineseNumerals = "十七";
				break;
			case 18:
				chineseNumerals = "十八";
				break;
			case 19:
				chineseNumerals = "十九";
				break;
			case 20:
				chineseNumerals = "二十";
				break;
			case 21:
				chineseNumerals = "二十一";
				break;
			case 22:
				chineseNumerals = "二十二";
				break;
			case 23:
				chineseNumerals = "二十三";
				break;
			case 24:
				chineseNumerals = "二十四";
				break;
			case 25:
				chineseNumerals = "二十五";
				break;
			case 26:
				chineseNumerals = "二十六";
				break;
			case 27:
				chineseNumerals = "二十七";
				break;
			case 28:
				chineseNumerals = "二十八";
				break;
			case 29:
				chineseNumerals = "二十九";
				break;
			case 30:
				chineseNumerals = "三十";
				break;
			case 31:
				chineseNumerals = "三十一";
				break;
			case 32:
				chineseNumerals = "三十二";
				break;
			case 33:
				chineseNumerals = "三十三";
				break;
			case 34:
				chineseNumerals = "三十四";
				break;
			case 35:
				chineseNumerals = "三十五";
				break;
			case 36:
				chineseNumerals = "三十六";
				break;
			case 37:
				chineseNumerals = "三十七";
				break;
			case 38:
				chineseNumerals = "三十八";
				break;
			case 39:
				chineseNumerals = "三十九";
				break;
			case 40:
				chineseNumerals = "四十";
				break;
			case 41:
				chineseNumerals = "四十一";
				break;
			case 42:
				chineseNumerals = "四十二";
				break;
			case 43:
				chineseNumerals = "四十三";
				break;
			case 44:
				chineseNumerals = "四十四";
				break;
			case 45:
				chineseNumerals = "四十五";
				break;
			case 46:
				chineseNumerals = "四十六";
				break;
			case 47:
				chineseNumerals = "四十七";
				break;
			case 48:
				chineseNumerals = "四十八";
				break;
			case 49:
				chineseNumerals = "四十九";
				break;
			default:
				chineseNumerals = "";
			}
		}
		return chineseNumerals;
	}

	/**
	 * 计分方式列表---计分方式按钮点击事件
	 */
	class EdJffsOnClickListener implements OnClickListener {

		private ArrayList<Map<String, Object>> jffss;

		public EdJffsOnClickListener(ArrayList<Map<String, Object>> jffss) {
			this.jffss = jffss;
		}

		public void onClick(View v) {
			// A new popup of the scoring options is created on each click and kept in menu, so the
			// item listener can close it.
			menu = new PopMenu(v, Sczy.this, jffss, jffsItemClickListener, AppMethod.getWidthandHeight(Sczy.this)[0]);
			menu.changPopState(v);
		}

	}

	/**
	 * A by-weight choice locks the input and fills one "1" per question, joined by "_": tmsl 3
	 * gives "1_1_1", and tmsl 0 or 1 gives "1". Going back to by-score unlocks the input and
	 * restores "2".
	 */
	AdapterView.OnItemClickListener jffsItemClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Map<String, Object> map = (Map<String, Object>) parent.getItemAtPosition(position);
			edJffs.setText(map.get(KEY).toString());

			for (int i = 0; i < jffsmc.length; i++) {
				if (map.get(KEY).toString().equals(jffsmc[i])) {
					// A label matching no name leaves jffs as it was.
					jffs = (short) i;
				}
			}

			if (jffs != 0) {
				edGtqz.setEnabled(false);
				edGtqzMc.setText("按权重");
				StringBuffer sb = new StringBuffer("1");
				for (int i = 1; i < tmsl; i++) {
					sb.append("_1");
				}
				edGtqz.setText(sb.toString());
			} else {
				edGtqz.setEnabled(true);
				edGtqzMc.setText("按分值");
				edGtqz.setText("2");
			}

			if (menu != null) {
				menu.window.dismiss();
			}
		}

	};

	/**
	 * 课内课外列表---课内课外按钮点击事件
	 */
	class EdLbOnClickListener implements OnClickListener {
		private ArrayList<Map<String, Object>> lbhs;

		public EdLbOnClickListener(ArrayList<Map<String, Object>> lbhs) {
			this.lbhs = lbhs;
		}

		public void onClick(View v) {
			menu = new PopMenu(v, Sczy.this, lbhs, new LbhItemClickListener(), AppMethod.getWidthandHeight(Sczy.this)[0]);
			menu.changPopState(v);
		}
	}

	/**
	 * lbh becomes the index of the chosen label in lbmc: 0 for 课外 and 1 for 课堂.
	 */
	class LbhItemClickListener implements AdapterView.OnItemClickListener {
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Map<String, Object> map = (Map<String, Object>) parent.getItemAtPosition(position);
			edLb.setText(map.get(KEY).toString());

			for (int i = 0; i < lbmc.length; i++) {
				if (map.get(KEY).toString().equals(lbmc[i])) {
					lbh = (short) i;
				}
			}
			if (menu != null) {
				menu.window.dismiss();
			}
		}

	}

	/**
	 * 年级列表---年级下拉框选项监听
	 */

	class EdNjhOnClickListener implements OnClickListener {
		private ArrayList<Map<String, Object>> njhs;

		public EdNjhOnClickListener(ArrayList<Map<String, Object>> njhs) {
			this.njhs = njhs;
		}

		public void onClick(View v) {
			menu = new PopMenu(v, Sczy.this, njhs, njhItemClickListener, AppMethod.getWidthandHeight(Sczy.this)[0]);
			menu.changPopState(v);
		}
	}

	/**
	 * njh becomes the position in njmc plus one. The class number and text are cleared because the
	 * old class may not belong to the new grade; until a class is picked again, bjh 0 blocks
	 * saving.
	 */
	AdapterView.OnItemClickListener njhItemClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Map<String, Object> map = (Map<String, Object>) parent.getItemAtPosition(position);
			edNjh.setText(map.get(KEY).toString());

			for (int i = 0; i < njmc.length; i++) {
				if (map.get(KEY).toString().equals(njmc[i])) {
					njh = (short) (i + 1);
				}
			}

			if (menu != null) {
				menu.window.dismiss();
			}
			bjh = 0;
			edBjh.setText("");
			getNjBj();
		}

	};

	private void getNjBj() {
		// Deduplicates class names while keeping their first-seen order, so the popup position
		// follows teachBjs order.
		Set<String> setBj = new LinkedHashSet<String>();
		for (TTeachBjSet bj : teachBjs) {
			// njh is boxed to Short, so equals compares the grade values.
			if (bj.getNjh().equals(njh)) {
				setBj.add(bj.getMc());// 获得班级集合
			}
		}

		this.bjhs = new ArrayList<Map<String, Object>>();
		Object[] objectBj = setBj.toArray();
		for (int j = 0; j < objectBj.length; j++) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put(KEY, objectBj[j]);
			bjhs.add(map);
		}
		// A grade with no taught classes leaves the class button disabled, so no class of it can
		// be chosen.
		if (bjhs.size() == 0) {
			edBjh.setEnabled(false);
		} else {
			edBjh.setEnabled(true);
		}
	}

	/**
	 * 班级列表---班级下拉框选项监听
	 */
	class EdBjhOnClickListener implements OnClickListener {
		public void onClick(View v) {
			// Shows bjhs as it stands at click time, which is the list for the most recently
			// chosen grade.
			menu = new PopMenu(v, Sczy.this, bjhs, new BjhItemClickListener(), AppMethod.getWidthandHeight(Sczy.this)[0]);
			menu.changPopState(v);
		}

	}

	class BjhItemClickListener implements AdapterView.OnItemClickListener {
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Map<String, Object> map = (Map<String, Object>) parent.getItemAtPosition(position);
			edBjh.setText(map.get(KEY).toString());
			for (int i = 0; i < teachBjs.size(); i++) {
				// Matches on both name and grade, because the same class name can occur in
				// different grades; if several match, the last one wins.
				if (map.get(KEY).toString().equals(teachBjs.get(i).getMc()) && teachBjs.get(i).getNjh().equals(njh)) {
					bjh = teachBjs.get(i).getBjh();
				}
			}
			if (menu != null) {
				menu.window.dismiss();
			}
		}
	}

	/**
	 * 所属学段列表监听
	 */
	class EdXqdOnClickListener implements OnClickListener {
		private ArrayList<Map<String, Object>> xdhs;

		public EdXqdOnClickListener(ArrayList<Map<String, Object>> xdhs) {
			this.xdhs = xdhs;
		}

		public void onClick(View v) {
			menu = new PopMenu(v, Sczy.this, xdhs, xdhItemClickListener, AppMethod.getWidthandHeight(Sczy.this)[0]);
			menu.changPopState(v);
		}
	}

	/**
	 * xdh comes from the stage whose full name equals the label; no match leaves xdh unchanged.
	 */
	AdapterView.OnItemClickListener xdhItemClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Map<String, Object> map = (Map<String, Object>) parent.getItemAtPosition(position);
			edXqd.setText(map.get(KEY).toString());
			for (Txdcode tx : txdcodes) {
				if (tx.getMc().equals(map.get(KEY).toString())) {
					xdh = tx.getXdh();
				}
			}
			if (menu != null) {
				menu.window.dismiss();
			}
		}
	};

	class EdBzsjOnClickListener implements OnClickListener {

		public void onClick(View v) {

			// The picked date only updates the button text; the save step parses it from there.
			BzsjDialog.show();

		}

	}

	class EdWcsjOnClickListener implements OnClickListener {

		public void onClick(View v) {

			WcsjDialog.show();

		}

	}

	class BtCancelOnClickListener implements OnClickListener {

		public void onClick(View v) {
			// Closes the screen without saving.
			Sczy.this.finish();
		}

	}

	class BtOkOnClickListener implements OnClickListener {

		private List<Tk_St> zyjst;

		public BtOkOnClickListener(List<Tk_St> zyjst) {
			this.zyjst = zyjst;
		}

		/**
		 * Checks run in order: description, then profile, then the three codes, then the code
		 * format. The first failure shows a toast and stops.
		 */
		public void onClick(View v) {

			// 1.校验作业的描述是否为空
			if ("".equals(edZyms.getText().toString()) || edZyms.getText().toString() == null) {
				DialogUtils.showShortToast(Sczy.this, "作业描述不能为空！");
				return;
			} else if (ZnpcApplication.getProfile(getBaseContext()) == null || xdh == 0 || njh == 0 || bjh == 0 || !checkString(edTth.getText().toString())) {
				DialogUtils.showShortToast(Sczy.this, "请将创建作业的必要的条件填齐 ");
				return;
			} else {
				new SvaeTtExecutor(zyjst).start();
			}
		}

		/**
		 * Runs the save off the click, then closes the screen when it succeeds.
		 */
		class SvaeTtExecutor extends ProgressExecutor<Void> {
			private List<Tk_St> zyjst;

			public SvaeTtExecutor(List<Tk_St> zyjst) {
				super(Sczy.this);
				this.zyjst = zyjst;

			}

			@Override
			public Void execute() throws Exception {

				// School and subject come from the stored profile; stage, grade, class and the
				// code text come from this screen.
				Zy_Zytt zytt = new Zy_Zytt(ZnpcApplication.getProfile(getBaseContext()).getXxh(), Short.valueOf(xdh), Short.valueOf(njh), Short.valueOf(bjh), ZnpcApplication.getProfile(getBaseContext())
						.getKmh(), edTth.getText().toString());
				zytt.setCjr(LoginUser.getClientUser().getUserid().toString());
				zytt.setXgr(LoginUser.getClientUser().getUserid().toString());

				// 布置时间
				Date bzsj = Date.valueOf(edBzsj.getText().toString());
				// 完成时间
				Date wcsj = Date.valueOf(edWcsj.getText().toString());
				// Both dates come from the button text via java.sql.Date.valueOf, which throws on
				// text it cannot parse.
				zytt.setBzsj(bzsj);
				zytt.setWcsj(wcsj);
				// 计分方式
				zytt.setJffs(jffs);
				// 各题分值或权重
				zytt.setQzc(edGtqz.getText().toString());
				// 课内课外
				zytt.setLb(lbh);
				// 作业名称
				zytt.setMc(edZyms.getText().toString());
				// 布置方式--默认值
				zytt.setBzfs((short) 0);
				// bzfs defaults to 0 and is overwritten only by an intent value of 0 or 1.
				zytt.setZt((short) 0);
				if (bzfs == 0) {
					zytt.setBzfs(bzfs);
				} else if (bzfs == 1) {
					zytt.setBzfs(bzfs);
				}

				// 判断作业的布置(或上传)方式
				if (zytt.getBzfs() == 1) {
					// Mode 1 saves through saveZytt, and every other mode through saveZyttByJybz;
					// both receive the header, the profile and the question list.
					ClientFactory.createService(Zy_ZyglService.class).saveZytt(zytt, ZnpcApplication.getProfile(getBaseContext()), zyjst);

				} else {
					ClientFactory.createService(Zy_ZyglService.class).saveZyttByJybz(zytt, ZnpcApplication.getProfile(getBaseContext()), zyjst);
				}
				return null;
			}

			@Override
			public void doResult(Void t) {
				// Runs only after execute returned normally.
				Toast.makeText(Sczy.this, "保存作业成功", Toast.LENGTH_SHORT).show();
				Sczy.this.finish();

			}

		}
	}

	/**
	 * 所有年级列表
	 */
	private ArrayList<Map<String, Object>> getNjhsList() {
		// Each pass calls getBjList again, reloading teachBjs and disabling the class button.
		// Grades {3, 1} give the labels "三年级" and "一年级".
		ArrayList<Map<String, Object>> njhs = new ArrayList<Map<String, Object>>();

		for (int i = 0; i < getBjList().length; i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			int position = Integer.parseInt(getBjList()[i].toString());
			map.put(KEY, njmc[position - 1]);
			njhs.add(map);
		}

		return njhs;

	}

	/**
	 * Builds, for each distinct grade, a map from its position to its grade name in a local list.
	 * It also reloads teachBjs through getBjList.
	 */
	private void getNjhDatas() {
		ArrayList<Map<Short, String>> njhdatas = new ArrayList<Map<Short, String>>();
		for (int i = 0; i < getBjList().length; i++) {
			Map<Short, String> njhdata = new HashMap<Short, String>();
			int position = Integer.parseInt(getBjList()[i].toString());
			njhdata.put((short) i, njmc[position - 1]);
			njhdatas.add(njhdata);

		}

	}

	/**
	 * 所有课内课外列表
	 * 
	 * @return
	 */
	private ArrayList<Map<String, Object>> getLbhsList() {
		// Labels go in array order, so a popup position equals the lbh value.
		ArrayList<Map<String, Object>> lbhs = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < lbmc.length; i++) {

			Map<String, Object> map = new HashMap<String, Object>();
			map.put(KEY, lbmc[i]);
			lbhs.add(map);
		}

		return lbhs;

	}

	/**
	 * 所有计分方式列表
	 * 
	 * @return
	 */
	private ArrayList<Map<String, Object>> getJffssList() {

		// Labels go in array order, so position 0 is by score and position 1 is by weight,
		// matching jffs.
		ArrayList<Map<String, Object>> jffss = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < jffsmc.length; i++) {

			Map<String, Object> map = new HashMap<String, Object>();
			map.put(KEY, jffsmc[i]);
			jffss.add(map);
		}

		return jffss;

	}

	/**
	 * 教师班级列表
	 * 
	 * @return
	 */
	private Object[] getBjList() {
		try {
			// If fetching the teacher's classes throws, only a toast is shown and the loop below
			// runs on whatever teachBjs already holds, or on an empty list if nothing was loaded.
			this.teachBjs = LoginUser.getTeacher().getTeachBjList();
		} catch (Exception e) {
			DialogUtils.showShortToast(this, "没有获取到教师班级信息:" + e.toString());
			if (this.teachBjs == null) {
				this.teachBjs = new ArrayList<TTeachBjSet>();
			}
		}
		// Collects each distinct grade number once, in first-seen order; the grade popup uses this
		// order.
		Set<Short> njhsSet = new LinkedHashSet<Short>();
		for (int i = 0; i < teachBjs.size(); i++) {
			njhsSet.add(teachBjs.get(i).getNjh());
		}

		Object[] njhsObject = njhsSet.toArray();
		// Every call disables the class button; only getNjBj turns it back on once the chosen
		// grade has classes.
		edBjh.setEnabled(false);
		return njhsObject;
	}

}
