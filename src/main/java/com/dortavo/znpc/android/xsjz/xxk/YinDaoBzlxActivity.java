/*
 * Lets the user set up a timed practice. onCreate turns each entry of YinDaoBjdcActivity.zsdhList
 * into a Ts_Tsj row for the student id in ksh, and pre-fills a title, today's date and a 20:00 to
 * 22:00 window. Four buttons open date and time pickers built in onCreateDialog; the pickers'
 * listeners write zero-padded text back onto the buttons. On confirm, a ProgressExecutor reads
 * that button text into start and end Timestamps and submits the rows through Ts_BjtsRwService. It
 * then loads the questions of the returned paper into the static lxdata and opens
 * YinDaoShowlxActivity.
 */
package com.dortavo.znpc.android.xsjz.xxk;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.dortavo.znpc.android.R;
import com.dortavo.znpc.android.application.ZnpcApplication;
import com.dortavo.znpc.android.main.LoginUser;
import com.dortavo.znpc.android.xsjz.JzMainActivity;
import com.dortavo.znpc.userParam.shared.model.Parent;
import com.dortavo.znpc.userParam.shared.model.Student;
import com.dortavo.zntk.sjgl.shared.model.Zj_Sj;
import com.dortavo.znts.tsxl.client.service.Ts_BjtsRwService;
import com.dortavo.znts.tsxl.shared.model.Ts_BjtsRw;
import com.dortavo.znts.tsxl.shared.model.Ts_Tsj;
import com.dortavo.znts.zxlx.client.service.Ts_ZxlxService;
import com.dortavo.znts.zxlx.shared.model.LxlxViewModel;

import eb.android.DialogUtils;
import eb.android.ProgressExecutor;
import eb.client.ClientFactory;
import eb.dao.BaseRowSet;
import eb.dao.paging.PagingRowSet;
import eb.pub.Utils;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class YinDaoBzlxActivity extends Activity {
	private Button sureBtn, ksrqBtn, kssjBtn, jsrqBtn, jssjBtn;
	private TextView biaotiEd;
	private Button cancleBtn = null;
	private Calendar c = null;

	/**
	 * Dialog ids passed to showDialog and matched in onCreateDialog; they only need to differ, so
	 * skipping 2 has no effect.
	 */
	private static final int DATE_DIALOG = 0;
	private static final int TIME_DIALOG = 1;
	private static final int DATE_DIALOG2 = 3;
	private static final int TIME_DIALOG2 = 4;
	// 接口参数
	private String kmh = ZnpcApplication.getKmh();
	private String jch = "001";
	private String ksh;
	private String njhStr;
	private String sjid ;
	/**
	 * Set in onCreate, once the activity has its context: njhStr is parsed into njhh, and njh is
	 * derived from njhh. A value that is not a number throws NumberFormatException.
	 */
	private int njhh;

	private String ksTime;
	private String jsTime;

	private ZnpcApplication app;
	static List<Map<String, Object>> lxdata = new ArrayList();
	private String html;

	private short njh;
	/**
	 * zsdlb and zt are copied unchanged, as 0, into every Ts_Tsj row.
	 */
	private short zsdlb = (short) 0;
	private short zt = (short) 0;
	/**
	 * stsjkid becomes the bean id and is also the last argument of createRwAndZj.
	 */
	private String stsjkid = "1";

	SharedPreferences mPerferences;
	private String sjmc = "";

	/**
	 * Overwritten at submit with the number of rows in list.
	 */
	private String cts = "10";
	private String monthString, dayString, hourString, minString;

	private List<Ts_Tsj> list = new ArrayList<Ts_Tsj>();

	private short rwly;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xsjz_yindao_bzlx);
		// Uses JzMainActivity.ksh, not this activity's ksh, which is only resolved further down.
		njhStr = ZnpcApplication.getNjh(JzMainActivity.ksh, this);
		njhh = Integer.valueOf(njhStr);
		njh = (short) njhh;

		app = (ZnpcApplication) getApplication();
		Calendar c = Calendar.getInstance();
		int year = c.get(Calendar.YEAR);
		int month = c.get(Calendar.MONTH);
		int day = c.get(Calendar.DAY_OF_MONTH);
		
		// Calendar.MONTH is zero-based, hence the +1; month 2 gives "03" and day 7 gives "07", so
		// the date text always has two-digit month and day.
		monthString = (month+1 < 10) ? "0" + (month+1) : (month+1) + "";
		dayString = (day < 10) ? "0" + day : day + "";
		
		final String date = year + "-" + monthString + "-" + dayString;
		// Default title only; the user may edit biaotiEd, and the submit step rereads its text.
		sjmc = year + "年" + monthString +"月"+dayString+"日"+ YinDaoBjdcActivity.kmMc +"练习sj";

		biaotiEd = (TextView) findViewById(R.id.et_biaoti);
		biaotiEd.setText(sjmc);

		// kmh用intent传过来
		mPerferences = getSharedPreferences("znpc_sp", Activity.MODE_PRIVATE);
		ksh = mPerferences.getString("studentId","");
		// With no saved id, a parent gets the first student in the parent's list and a student
		// gets their own id; any other user, or a parent with no students, keeps an empty ksh
		// after just a toast.
		if(Utils.isEmpty(ksh)){
			if(LoginUser.isParent()){
				Parent pt = LoginUser.getParent();
				List<Student> students = pt.getStudents();
				if(students.isEmpty()){
					DialogUtils.showLongToast(this, "系统错误，找不到对应的学生（您小孩）！");
				}else{
					ksh = students.iterator().next().getId();
				}
			}else if(LoginUser.isStudent()){
				ksh = LoginUser.getStudent().getId();
			}
		}
		Iterator<String> it = YinDaoBjdcActivity.zsdhList.iterator();
		Log.v("tag", "YinDaoBjdcActivity.zsdhList..toString()="
				+ YinDaoBjdcActivity.zsdhList.toString());
		// Must be read before the loop below, which copies kmh into every row.
		kmh = getIntent().getExtras().getString("kmh");
		// One row per zsdhList entry in iteration order; duplicates give duplicate rows, and an
		// empty list gives an empty list and a count of "0".
		while (it.hasNext()) {
			Ts_Tsj tsj = new Ts_Tsj();
			tsj.setJch(jch);
			tsj.setKmh(kmh);
			tsj.setXsh(ksh);
			tsj.setNjh(njh);
			tsj.setZsdlb(zsdlb);
			tsj.setZsdh(it.next());
			tsj.setZt(zt);
			list.add(tsj);
		}
		for (int i = 0; i < list.size(); i++) {
			Log.v("tag", "list.getZsdh()" + i + "=" + list.get(i).getZsdh());
		}
		ksrqBtn = (Button) findViewById(R.id.bt_ksrq);
		ksrqBtn.setText(date);
		ksrqBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showDialog(DATE_DIALOG);
			}
		});

		kssjBtn = (Button) findViewById(R.id.bt_kssj);
		// These defaults stay if the time picker is never used.
		kssjBtn.setText("20:00");
		kssjBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showDialog(TIME_DIALOG);
			}
		});
		Log.v("logcat", "ksTime=" + ksTime);

		jsrqBtn = (Button) findViewById(R.id.bt_jsrq);
		jsrqBtn.setText(date);
		jsrqBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showDialog(DATE_DIALOG2);
			}
		});
		jssjBtn = (Button) findViewById(R.id.bt_jssj);
		jssjBtn.setText("22:00");
		jssjBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showDialog(TIME_DIALOG2);
			}
		});

		// sureBtn点击后接口方法的调用
		final ProgressExecutor<Void> peJzBz = new ProgressExecutor<Void>(this) {
			@Override
			public Void execute() throws Exception {
				// Button text "yyyy-MM-dd HH:mm" gets seconds and nanoseconds added, e.g. "20:00"
				// becomes "20:00:00.000000000". Timestamp.valueOf below needs that full form.
				ksTime = ksrqBtn.getText() + " " + kssjBtn.getText() + ":00"
						+ ".000000000";
				jsTime = jsrqBtn.getText() + " " + jssjBtn.getText() + ":00"
						+ ".000000000";
				mPerferences = getSharedPreferences("znpc_sp",
						Activity.MODE_PRIVATE);
				// ksh is read again from preferences at submit time; if "studentId" is absent, the
				// value resolved in onCreate is kept.
				ksh = mPerferences.getString("studentId", ksh);
				// Falls back to 0 when "rwly" was never stored.
				rwly= (short) mPerferences.getInt("rwly", 0);
				Ts_BjtsRw bean = new Ts_BjtsRw();
				bean.setTsjs(list);
				bean.setKmh(kmh);
				bean.setNjh(njh);
				Log.i("TAG", "ksh="+ksh);
				bean.setXsh(ksh);
				bean.setId(stsjkid);
				bean.setRwly(rwly);
				bean.setBzsj(new Timestamp(System.currentTimeMillis()));
				// The text used as the pattern holds only digits and punctuation, no pattern
				// letters, so format returns it unchanged whatever Date is passed, and valueOf
				// parses it back.
				SimpleDateFormat dfKs = new SimpleDateFormat(ksTime);
				String timeKs = dfKs.format(new Date());
				Timestamp kssj = Timestamp.valueOf(timeKs);
				SimpleDateFormat dfJs = new SimpleDateFormat(jsTime);
				String timeJs = dfJs.format(new Date());
				Timestamp wcsj = Timestamp.valueOf(timeJs);

				bean.setKssj(kssj);
				bean.setWcsj(wcsj);
				sjmc=biaotiEd.getText()+"";
				bean.setBt(sjmc);
				// Count of rows sent, passed to createRwAndZj as text.
				cts = list.size() + "";
				Log.v("xuanti_num", "cts=" + cts);
				Ts_BjtsRwService ts_BjtsRwService = ClientFactory.createService(Ts_BjtsRwService.class);
				Ts_ZxlxService zx = ClientFactory
						.createService(Ts_ZxlxService.class);
				// The returned bean replaces the local one, and its getLxjh value is the paper id
				// that the question query below uses.
				bean = ts_BjtsRwService.createRwAndZj(bean, (short) 0, sjmc,
						cts, stsjkid);
				sjid=bean.getLxjh();

				Zj_Sj zj_Sj = new Zj_Sj();
				zj_Sj.setSjid(sjid);
				LxlxViewModel lxModel = ClientFactory.createService(
						Ts_ZxlxService.class).querySjsts(zj_Sj, (short) 1, ksh);
				PagingRowSet rsZxlx = lxModel.getPrs();
				BaseRowSet rs = rsZxlx.getData();
				// Each result row adds one map with keys "STH" (question HTML) and "FS" to the
				// static lxdata, emptied first: being static, it still holds an earlier practice.
				lxdata.clear();
				// The if and do-while read each row exactly once; an empty result leaves lxdata
				// empty.
				if (rs.next()) {
					do {
						html = zx.getStHtml(rs.getString("STH"));
						Map<String, Object> row = new HashMap<String, Object>();
						row.put("STH", html);
						row.put("FS", rs.getString("FS"));
						lxdata.add(row);
					} while (rs.next());
				}
				return null;
			}

			@Override
			public void doResult(Void t) {
				// Runs after execute: opens the question screen, sets the new-task flag, closes
				// this screen and empties zsdhList so the next assignment starts from no
				// selection.
				startActivity(new Intent(YinDaoBzlxActivity.this,
						YinDaoShowlxActivity.class));
				app.setNewLxrw(1);
				finish();
				Toast.makeText(getBaseContext(), "布置成功！", Toast.LENGTH_SHORT)
						.show();
				YinDaoBjdcActivity.zsdhList.clear();
			}
		};
		// sureBtn点击后接口方法的调用
		sureBtn = (Button) findViewById(R.id.bt_sure);
		sureBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				peJzBz.start();
			}
		});
		cancleBtn = (Button) findViewById(R.id.bt_cancel);
		cancleBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Cancelling also empties zsdhList, so the selection is dropped either way.
				finish();
				YinDaoBjdcActivity.zsdhList.clear();
			}
		});

	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Android calls this only the first time showDialog is used for an id and reuses that
		// dialog later. Each picker therefore starts at the time it was first opened; an unknown
		// id returns null.
		Dialog myDateDialog = null;
		switch (id) {
		case DATE_DIALOG:
			// Refreshed so the picker starts at the current date rather than an earlier one.
			c = Calendar.getInstance();
			myDateDialog = new DatePickerDialog(this,
					new DatePickerDialog.OnDateSetListener() {
						public void onDateSet(DatePicker dp, int year,
								int month, int dayOfMonth) {
							// Same padding as onCreate; monthString and dayString are shared by
							// both date pickers but are read right after being set.
							monthString = (month+1 < 10) ? "0" + (month+1) : (month+1) + "";
							dayString = (dayOfMonth < 10) ? "0" + dayOfMonth: dayOfMonth + "";
							ksrqBtn.setText(year + "-" + monthString + "-"+ dayString);
						}
					}, c.get(Calendar.YEAR), c.get(Calendar.MONTH),
					c.get(Calendar.DAY_OF_MONTH));
			break;
		case TIME_DIALOG:
			c = Calendar.getInstance();
			myDateDialog = new TimePickerDialog(this,
					new TimePickerDialog.OnTimeSetListener() {
						public void onTimeSet(TimePicker view, int hourOfDay,
								int minute) {
							// The true argument gives a 24-hour picker; 9:05 becomes "09:05",
							// matching the "HH:mm" text that submit expects.
							hourString = (hourOfDay < 10) ? "0" + hourOfDay
									: hourOfDay + "";
							minString = (minute < 10) ? "0" + minute : minute
									+ "";
							kssjBtn.setText(hourString + ":" + minString);
						}
					}, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE),
					true);
			break;
		// Same as DATE_DIALOG, but writes the end date onto jsrqBtn.
		case DATE_DIALOG2:
			c = Calendar.getInstance();
			myDateDialog = new DatePickerDialog(this,
					new DatePickerDialog.OnDateSetListener() {
						public void onDateSet(DatePicker dp, int year,
								int month, int dayOfMonth) {
							monthString = (month+1 < 10) ? "0" + (month+1)
									: (month+1) + "";
							dayString = (dayOfMonth < 10) ? "0" + dayOfMonth
									: dayOfMonth + "";
							jsrqBtn.setText(year + "-" + monthString + "-"
									+ dayString);
						}
					}, c.get(Calendar.YEAR), c.get(Calendar.MONTH),
					c.get(Calendar.DAY_OF_MONTH));
			break;
		// Same as TIME_DIALOG, but writes the end time onto jssjBtn.
		case TIME_DIALOG2:
			c = Calendar.getInstance();
			myDateDialog = new TimePickerDialog(this,
					new TimePickerDialog.OnTimeSetListener() {
						public void onTimeSet(TimePicker view, int hourOfDay,
								int minute) {
							hourString = (hourOfDay < 10) ? "0" + hourOfDay
									: hourOfDay + "";
							minString = (minute < 10) ? "0" + minute : minute
									+ "";
							jssjBtn.setText(hourString + ":" + minString);
						}
					}, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE),
					true);
			break;
		}
		return myDateDialog;
	}
	
}
