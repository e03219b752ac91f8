/*
 * Shows and edits weekly timetables for the current user's class, each stored as XML text in the
 * local database through DBHelperCourse. onCreate builds the views, sizes the columns, opens the
 * helper, loads the timetable with initKcb and wires the listeners; onResume posts runnable, whose
 * message 1 makes handler run initKcb again, so the table is reread every time the screen returns.
 * To display a table, its XML is written to a temporary file, parsed into one map per section, and
 * bound to KcbAdapter. Tapping a cell opens addDialog: initList offers the subjects, upadateXml
 * rewrites the matching course element, and the new text is stored and rebound. The fields xdh,
 * xxh, njh, bjh and userid identify the class in every query, while beSelectedData and isSelected
 * hold the choice in the open subject dialog.
 */
package com.dortavo.znpc.android.kcb;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.dortavo.znpc.android.R;
import com.dortavo.znpc.android.db.DBHelperCourse;
import com.dortavo.znpc.android.db.StudentEntity;
import com.dortavo.znpc.android.hudong.huihua.ListKmAdapter;
import com.dortavo.znpc.android.js.PopMenu;
import com.dortavo.znpc.android.login.MyLoginUser;
import com.dortavo.znpc.android.utils.AppMethod;
import com.dortavo.znpc.android.utils.CourseEntity;
import com.dortavo.znpc.android.utils.XMLWriter;
import com.dortavo.zntk.jbzl.shared.model.Tkmbase;

import eb.pub.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class KechengbiaoActivity_yxx extends Activity {

	/**
	 * Added as the last spinner entry in the add-table dialog; choosing it builds a blank table
	 * instead of copying an existing one.
	 */
	public static final String unCopy = "不复制";
	private List<Tkmbase> ListKm;
	private ListView lvKcb;
	private KcbAdapter kcbAdapter;
	private DBHelperCourse helper;
	private DisplayMetrics dm;
	private Button btnZc;
	private LinearLayout llZc;
	private PopMenu menu;
	/**
	 * Holds at most one subject name, the choice in the subject dialog: initList seeds it with the
	 * cell's current text, each row click empties it or replaces it, and addDialog's OK reads
	 * index 0.
	 */
	private List beSelectedData = new ArrayList();
	/**
	 * Rebuilt by each initList call; the row click listener reads it by list position.
	 */
	private List kmmc=null;
	private Button btnManager;// 管理按钮
	private ListKmAdapter listKmAdapter;
	/**
	 * Keyed by row positions 0 to 7 of kmmc; after each click at most one value is true.
	 */
	private Map<Integer, Boolean> isSelected;// 保存选中和没选中数据的变量
	private List<StudentEntity> listStu;
	/**
	 * Filled from StudentEntity.getBaseInfo in initKcb and passed to every database query that
	 * selects this class's timetables.
	 */
	private int xdh,xxh,njh,bjh;///学段号、学校号、学段号、班级号
	private String cjr,userid;
	/**
	 * Set by fenbl to one sixth of the screen width and one third of its height. On a 1080x1920
	 * screen width is 180 and height 640, so each column is 180 wide and both dialogs are 900 wide
	 * and 1430 tall.
	 */
	private int width,height;
	/**
	 * Names of this user's timetables, in the order queryStudent returns them; feeds the switch
	 * menu and the copy spinner.
	 */
	private List<String> listKcbName;//存放课程表名字
	private List<Map<String,Object>> ZcList;
	/**
	 * Name of the table initKcb chose to show; text holds that table's XML.
	 */
	private String selectedXml="";//已选的课程表
	public static final String initXmlName="课程表";
	/**
	 * 0 marks a table as the selected one when it is stored. The add dialog resets it to 0 and its
	 * checkbox can set it to 1; the default table in initKcb is also stored with the current
	 * value.
	 */
	private int xz=0;//默认为选定课程表
	private String text="";
	private Button btnAddSection;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kechengbiaos);
		initView();
		fenbl();
		// The helper must exist before initKcb queries it, and initListener comes after initKcb
		// because its handlers read listKcbName.
		initHelper();
		initKcb();
		initListener();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// initKcb already ran in onCreate, so the first display loads the table twice; later
		// resumes, such as returning from the manager screen, reload it once.
		handler.post(runnable);
	}

	private void initView() {
		lvKcb=(ListView) findViewById(R.id.lv_main_kcb);
		btnZc=(Button) findViewById(R.id.btn_zc);
		llZc=(LinearLayout) findViewById(R.id.ll_zc);
		btnManager = (Button) findViewById(R.id.btn_manager);
		btnAddSection=(Button) findViewById(R.id.btn_add_section);
	}

	private void initHelper(){
		helper = new DBHelperCourse(this);
		// Called once, before any query in initKcb.
		helper.createChatTable();
	}
	
	public void initKcb(){
		getIntent();
		// Reset on each call so names and the chosen table do not carry over from a previous load.
		listKcbName=new ArrayList<String>();
		selectedXml="";
		text="";

		// The map must hold all five keys: a missing int key fails on unboxing, and a missing cjr
		// fails on toString.
		Map<String, Object> map = StudentEntity
				.getBaseInfo(getBaseContext());
		xdh=(Integer) map.get("xdh");
		xxh=(Integer) map.get("xxh");
		njh=(Integer) map.get("njh");
		bjh=(Integer) map.get("bjh");
		cjr=map.get("cjr").toString();
		
		userid=MyLoginUser.getUserid();
		try {
			// On failure the trace is printed and listStu keeps its previous value, which is null
			// on the first call.
			listStu=helper.queryStudent(xdh, xxh, njh, bjh, userid);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// With no stored tables, a default named initXmlName is created with 8 sections, the
		// current creator and today's date, and it is inserted and shown.
		if(Utils.isEmpty(listStu)){//本地不存在相应的课程表插入一个默认课程表
			selectedXml=initXmlName;
			text=XMLWriter.CreateKcbStr(selectedXml, 8, cjr, AppMethod.getCurrDate());
			helper.insertStudent(StudentEntity.getStudentEntity(selectedXml,xz,text,cjr,AppMethod.getCurrDate(),getBaseContext(),userid));
			listKcbName.add(initXmlName);
		}else{
			// Every name is listed; any row with xz 0 becomes the shown table, and if several rows
			// have 0 the last one wins.
			for(int i=0;i<listStu.size();i++){
				String kcbmz=listStu.get(i).getKcbmz();
				int xz=listStu.get(i).getXz();
				if(xz==0){//已选择的课程表
					selectedXml=kcbmz;
					text=listStu.get(i).getXml();
				}
				listKcbName.add(kcbmz);
			}
		}
		// Reached with an empty name only when rows exist but none has xz 0, so the first row is
		// shown.
		if(selectedXml.equals("")){//当不存在已选课程表时并且不是第一次创建课程表主动选定一个课程表
			selectedXml=listStu.get(0).getKcbmz();
			text=listStu.get(0).getXml();
		}
		kcbAdapter = new KcbAdapter(getCourseDataFromXml(text,selectedXml),selectedXml,this);
		lvKcb.setAdapter(kcbAdapter);
		btnZc.setText(selectedXml);
	}
	
	private void initListener() {
		//////////////////////////////点击课程表更换图片弹出列表
		llZc.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Rebuilt on each click so tables added since the last click appear; each name
				// goes under "key", which MenuClick reads back.
				ZcList=new ArrayList<Map<String,Object>>();
				for(int i=0;i<listKcbName.size();i++){
					Map<String, Object> map=new HashMap<String, Object>();
					map.put("key", listKcbName.get(i));
					ZcList.add(map);
				}
				menu=new PopMenu(llZc, KechengbiaoActivity_yxx.this, ZcList, new MenuClick(),AppMethod.getWidthandHeight(KechengbiaoActivity_yxx.this)[0]);
				menu.changPopState(v);		
			}
		});
		///////////////////////////////添加一个课程表
		btnAddSection.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);   
				View view = inflater.inflate(R.layout.kechengbiao_add_newkcb, null);   
				AlertDialog.Builder builder = new AlertDialog.Builder(KechengbiaoActivity_yxx.this);   		   
				final EditText etkbmz=(EditText) view.findViewById(R.id.et_kb_mz);
				final Spinner spfzkb=(Spinner) view.findViewById(R.id.sp_kb_fz);
				CheckBox cbSelected=(CheckBox) view.findViewById(R.id.cbisSelected);
				// Each dialog starts with xz 0, matching its checkbox's starting state.
				xz=0;
				Button btnOk=(Button) view.findViewById(R.id.btn_ok_addnewkb);
				Button btnCancel=(Button) view.findViewById(R.id.btn_cancel_addnewkb);
				//////添加复制班级
				String[] from={"Text"};
				int[] to={R.id.tv_kc_jc};
				List<Map<String, ?>> list2=new ArrayList<Map<String,?>>();
				for(int i=0;i<listKcbName.size();i++){
					Map<String, String> m=new HashMap<String, String>();
					m.put("Text", listKcbName.get(i));	
					list2.add(m);
				}
				Map<String, String> m=new HashMap<String, String>();
				m.put("Text", unCopy);
				list2.add(m);
				@SuppressWarnings("deprecation")
				SimpleAdapter kbfzAdapter=new SimpleAdapter(KechengbiaoActivity_yxx.this, list2, R.layout.kechengbiao_add_kcb_dialog_item, from, to);
				spfzkb.setAdapter(kbfzAdapter);
				//////设置是否选择
				cbSelected.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {		
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						// Checked means the new table becomes the selected one (xz 0), unchecked
						// stores it as xz 1. Each dialog starts at 0, as its box starts checked.
						if(isChecked==true){
							xz=0;
						}else{
							xz=1;
						}	
					}
				});
				////////////////
				final AlertDialog tempDialog = builder.create();
				tempDialog.setView(view, 0, 0, 0, 0);
				tempDialog.show();
				// The size is applied after show; width*5 is five sixths of the screen width.
				WindowManager.LayoutParams layoutParams = tempDialog.getWindow().getAttributes(); 
				layoutParams.width=width*5;
				layoutParams.height=height*2+150;
				tempDialog.getWindow().setAttributes(layoutParams);
				////////////////
				btnOk.setOnClickListener(new View.OnClickListener() {		
					@Override
					public void onClick(View v) {
						// The selected item is one of the maps built into list2, so "Text" always
						// exists.
						String fz=((Map<String, String>)spfzkb.getSelectedItem()).get("Text").toString();
						String courseXmlName=etkbmz.getText().toString();
						////判断数据库中是否存在同名课程表
						boolean sameName=helper.querySameCourseName(xdh, xxh, njh, bjh, userid, courseXmlName);
						if(sameName){
							Toast.makeText(getBaseContext(), "已经存在该课程表", Toast.LENGTH_SHORT).show();
						}else if (!courseXmlName.equals("") && courseXmlName!=null) {
							StudentEntity stu=null;
							// A fresh table gets 8 sections and the current creator and date; a
							// copy takes the source's XML and keeps the source's creator and
							// creation time.
							if(fz.equals(unCopy)){
								String text=XMLWriter.CreateKcbStr(courseXmlName, 8, cjr, AppMethod.getCurrDate()); 
								stu=StudentEntity.getStudentEntity(courseXmlName,xz, text,cjr,AppMethod.getCurrDate(), getBaseContext(), userid);
							}else{
								StudentEntity stus=helper.queryZdKcb(xdh, xxh, njh, bjh, userid, fz);
								String text=stus.getXml();
								stu=StudentEntity.getStudentEntity(courseXmlName, xz, text,stus.getCjr(),stus.getCjsj(), getBaseContext(), userid);
							}
							// initKcb below sets btnZc again to whichever table it selects, so
							// this label lasts only when that is the new table.
							btnZc.setText(courseXmlName);
							if(xz==0){
								helper.updateNXzToXz(stu);//如果选择该课程表将正在使用的课程表 设置为未选中
							}
							helper.insertStudent(stu);	
							// Rereads all rows so the new name reaches listKcbName and the shown
							// table is chosen again by xz.
							initKcb();
							tempDialog.dismiss();
						}else{
							Toast.makeText(getBaseContext(), "请填写课程表名字", Toast.LENGTH_SHORT).show();
						}						
					}
				});		
				btnCancel.setOnClickListener(new View.OnClickListener() {		
					@Override
					public void onClick(View v) {
						tempDialog.dismiss();
					}
				});	
			}
		});
		//////////////////////////////////////点击切换到课程表管理
		btnManager.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// No result is awaited; onResume reloads the table when this screen returns.
				Intent intent=new Intent();
				intent.setClass(getBaseContext(), KechengbiaoManagerActivity_yxx.class);
				startActivity(intent);
			}
		});
	}
	
	/**
	 * Uses integer division, so any remainder pixels are dropped.
	 */
	private void fenbl(){
		dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		width =dm.widthPixels/6;
		height=dm.heightPixels/3;
		
	}
	
	/**
	 * 添加或者更改课程表上的课程
	 * @param btn：显示课程的textview
	 * @param tv：显示课程备注的textview
	 * @param xqj：星期几
	 * @param pos：课程表第几节
	 * @param text：当前listview中显示的数据（未更改前）
	 */
	@SuppressWarnings("null")
	private void addDialog(final TextView btn,final TextView tv,final int xqj,final int pos,String text,String bzText,final String courseXmlName) {
		// Arguments: xqj is the day, 1 for Monday to 5 for Friday; pos is the 1-based section id;
		// courseXmlName is the table being edited.
		LayoutInflater inflater = (LayoutInflater) getApplicationContext() .getSystemService(LAYOUT_INFLATER_SERVICE);   
		View view = inflater.inflate(R.layout.kechengbiao_add_dialog, null);   
		AlertDialog.Builder builder = new AlertDialog.Builder(KechengbiaoActivity_yxx.this);   
		ListView lv=(ListView) view.findViewById(R.id.lv_kc_mc);
		final EditText etKmbz=(EditText) view.findViewById(R.id.et_km_mc);
		Button btnOk=(Button) view.findViewById(R.id.btn_ok);
		Button btnCancel=(Button) view.findViewById(R.id.btn_cancle);
		// Prefills the note with the cell's current remark.
		etKmbz.setText(bzText);
		////////////
		initList(lv,text);
		final AlertDialog tempDialog = builder.create();
		tempDialog.setView(view, 0, 0, 0, 0);
		// The keyboard is hidden once the dialog appears, so the subject list stays in view.
		tempDialog.setOnShowListener(new DialogInterface.OnShowListener() {		
			@Override
			public void onShow(DialogInterface dialog) {
				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);   
				imm.hideSoftInputFromWindow(etKmbz.getWindowToken(),0);
			}
		});
		tempDialog.show();
		WindowManager.LayoutParams layoutParams = tempDialog.getWindow().getAttributes(); 
		layoutParams.width=width*5;
		layoutParams.height=height*2+150;
		tempDialog.getWindow().setAttributes(layoutParams);
		////////////		
		btnOk.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				String kmmc="";
				// If the user cleared the choice, kmmc stays empty and the cell's subject is
				// erased.
				if(beSelectedData.size()!=0){
					kmmc=beSelectedData.get(0).toString();
				}
				String bz=etKmbz.getText().toString();
				String newtext=upadateXml(kmmc,bz,pos,xqj,courseXmlName);
				// An empty result means upadateXml failed; the dialog closes and nothing is
				// stored.
				if(newtext.equals("")){
					tempDialog.dismiss();
					return;
				}
				btn.setText(kmmc);
				// Stored with xz 1 and empty creator and time fields; only the returned text
				// reflects the edit.
				helper.updateXml(StudentEntity.getStudentEntity(courseXmlName,1,newtext, "", "", getBaseContext(), userid));
				// Rebinds with the activity as context after upadateXml has already rebound once.
				kcbAdapter = new KcbAdapter(getCourseDataFromXml(newtext,courseXmlName),courseXmlName,KechengbiaoActivity_yxx.this);	
				lvKcb.setAdapter(kcbAdapter);
				tempDialog.dismiss();
			}
		});		
		btnCancel.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				tempDialog.dismiss();
			}
		});	
	}
	
	@SuppressLint("UseSparseArrays")
	void initList(final ListView lv,String kmmcText) {
		// Fixed list of eight subjects. If a cell's text matches none of them, no row is checked
		// but beSelectedData still starts with that text, so pressing OK without a click keeps it.
		final String[] mItems=new String[]{"语文","数学","英语","物理","化学","生物","政治","思想品德"};
		kmmc=new ArrayList<String>();
		for(int i=0;i<mItems.length;i++){
			kmmc.add(mItems[i]);
		}
		// The list was just filled with eight entries, so this return is not reached.
		if(kmmc==null || kmmc.size()==0){return;}
		if (isSelected != null) {
			isSelected = null;
		}
		isSelected=new HashMap<Integer, Boolean>();
		for (int i = 0; i <kmmc.size(); i++) {
			if(kmmcText.equals(kmmc.get(i))){
				isSelected.put(i, true);
			}else{
				isSelected.put(i, false);
			}
		}
		if(beSelectedData.size()>0){
			beSelectedData.clear();
		}
		// Seeds the current cell text as the choice.
		beSelectedData.add(kmmcText);
		listKmAdapter=new ListKmAdapter(this, kmmc,isSelected,beSelectedData);
		lv.setAdapter(listKmAdapter);
		lv.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		listKmAdapter.notifyDataSetChanged();
		//////////
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Tapping the checked row unchecks it and empties the choice; tapping another row
				// checks only that row. With row 2 checked, a tap on row 0 leaves only 0 true and
				// beSelectedData holds kmmc.get(0).
				boolean cu;
				cu = !isSelected.get(position);
				for(Integer p : isSelected.keySet()){
					isSelected.put(p, false);
				}
				isSelected.put(position, cu);
				listKmAdapter.notifyDataSetChanged();
				beSelectedData.clear();
				if (cu) {				
					beSelectedData.add(kmmc.get(position));
				} 
			}							
		});	
	}
	
	/**
	 * 修改xml文件
	 * @param updateText:要修改的的值
	 * @param bz:备注
	 * @param position:修改第几节
	 * @param xqj：修改星期几
	 * @return 修改后的xml文件的值
	 */
	private String upadateXml(String updateText,String bz,int position,int xqj,String courseXmlName){
		InputStream is=null;
		String paths = null;
		try {
			// Reads the stored XML from the database, not from the adapter, so the edit applies to
			// the saved version.
			String text=helper.queryCourseContent(xdh, xxh, njh, bjh, userid,courseXmlName);
			paths=XMLWriter.BufferedWriterXml(text,courseXmlName);
			// An empty path stops the update and returns "", which addDialog reads as failure.
			if(paths.equals("")){return "";}
			is=new FileInputStream(new File(paths));
			// Finds the course for one day inside one section; position 3 and xqj 2 give
			// //section[@id='3']/course[@day='2'].
			String updateXmlStr="//section[@id='"+position+"']"+"/course[@day='"+xqj+"']";
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			DocumentBuilder db = dbf.newDocumentBuilder();  
			Document doc = db.parse(is);  
			XPathFactory xpathf = XPathFactory.newInstance();
			XPath xpath = xpathf.newXPath();
			NodeList sectionList = (NodeList) xpath.evaluate(updateXmlStr, doc,XPathConstants.NODESET);
			// Only the first match is edited; with no match item(0) is null, the next line throws,
			// and the catch returns "".
			Element course=(Element) sectionList.item(0);
			// The subject becomes the element text and the note goes into its bz attribute.
			course.setTextContent(updateText);
			course.setAttribute("bz", bz);
			XMLWriter.saveXml(paths, doc);
			// Reads the saved XML back by table name, so it is the text returned and stored by the
			// caller.
			String newText=XMLWriter.BufferedReaderXml(courseXmlName);
			kcbAdapter = new KcbAdapter(getCourseDataFromXml(newText,courseXmlName),courseXmlName,getBaseContext());	
			lvKcb.setAdapter(kcbAdapter);
			File f=new File(paths);
			// The temporary file is removed only on success; on failure finally still closes the
			// stream.
			f.delete();
			return newText;
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}finally{
			if(is!=null){
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Static, so it uses no activity state. Returns one map per parsed CourseEntity; the keys,
	 * spelling included, must match those read in getView.
	 */
	public static List<Map<String, String>> getCourseDataFromXml(String text,String xmlName) {
		List<Map<String, String>> data = new ArrayList<Map<String, String>>();
		try {
			String paths = XMLWriter.BufferedWriterXml(text, xmlName);
			if(!paths.equals("")){
				InputStream is = new FileInputStream(new File(paths));
				List<CourseEntity> coursesList;
				try {
					coursesList = XMLWriter.parse(is);
				} finally {
					is.close();
					new File(paths).delete();
				}
				for (CourseEntity course : coursesList) {
					Map<String, String> mapData = new HashMap<String, String>();
					mapData.put("Id", course.getId() + "");
					mapData.put("Monday", course.getMonday());
					mapData.put("Tuesday", course.getTuesday());
					mapData.put("Wednesday", course.getWednesday());
					mapData.put("Thursday", course.getThursday());
					mapData.put("Firday", course.getFriday());
					mapData.put("Saturday", course.getSaturday());
					//备注
					mapData.put("bzMonday", course.getBzMonday());
					mapData.put("bzTuesday", course.getBzTuesday());
					mapData.put("bzWednesday", course.getBzWednesday());
					mapData.put("bzThursday", course.getBzThursday());
					mapData.put("bzFirday", course.getBzFriday());
					mapData.put("bzSaturday", course.getBzSaturday());
					//出产人，出产时间
					mapData.put("cjr", course.getCjr());
					mapData.put("cjsj", course.getCjsj());
					data.add(mapData);
				}
			}
			// Runs a second delete after the inner finally; when the file is already gone it has
			// no effect.
			File f=new File(paths);
			f.delete();
		} catch (Exception e) {
		}	
		// On any failure the rows built so far, often none, are returned, so the list shows empty
		// rather than ending the activity.
		return data;
	}
	
	/**
	 * One row per section, with columns for the section number and Monday to Friday.
	 */
	class KcbAdapter extends BaseAdapter {
		private List<Map<String, String>> data;
		private LayoutInflater inflater;
		private String courseXmlName;
		
		public KcbAdapter(List<Map<String, String>> data,String courseXmlName, Context context) {
			this.data = data;
			this.courseXmlName=courseXmlName;
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("NewApi")
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			final ViewHolder holders;
			// New rows are inflated and their views looked up once, then cached in the tag for
			// reuse.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.kechengbiao_item, null);
				getViewID(holder,convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Widths are set on every bind, so recycled rows also get the column width.
			setWidth(holder,width);
			Map<String, String> mapData = data.get(position);
			holder.btnJc.setText(mapData.get("Id")+"");

			holder.btnXqy.setText(mapData.get("Monday"));
			holder.tvXqy.setText(mapData.get("bzMonday"));
			holder.btnXqe.setText(mapData.get("Tuesday"));
			holder.tvXqe.setText(mapData.get("bzTuesday"));
			holder.btnXqs.setText(mapData.get("Wednesday"));
			holder.tvXqs.setText(mapData.get("bzWednesday"));
			holder.btnXqsi.setText(mapData.get("Thursday"));
			holder.tvXqsi.setText(mapData.get("bzThursday"));
			holder.btnXqw.setText(mapData.get("Firday"));
			holder.tvXqw.setText(mapData.get("bzFirday"));
			
			// A final copy that the click listeners below can capture.
			holders=holder;
			// Listeners are reassigned on every bind, so a recycled row edits its current
			// position. The section id passed is position+1, which matches the XML only while
			// sections come in id order starting at 1.
			holder.llXqy.setOnClickListener(new View.OnClickListener() {			
				@Override
				public void onClick(View v) {		
					// Reads the text currently shown in the cell, not the row's map.
					String text=holders.btnXqy.getText().toString();
					String bztext=holders.tvXqy.getText().toString();
					addDialog(holders.btnXqy,holders.tvXqy,1,position+1,text,bztext,courseXmlName);
				}
			});
			///////////////////////////
			holder.llXqe.setOnClickListener(new View.OnClickListener() {		
						@Override
						public void onClick(View v) {
							String text=holders.btnXqe.getText().toString();
							String bztext=holders.tvXqe.getText().toString();
							addDialog(holders.btnXqe,holders.tvXqe,2,position+1,text,bztext,courseXmlName);
						}
					});
			///////////////////
			holder.llXqs.setOnClickListener(new View.OnClickListener() {		
						@Override
						public void onClick(View v) {
							String text=holders.btnXqs.getText().toString();
							String bztext=holders.tvXqs.getText().toString();
							addDialog(holders.btnXqs,holders.tvXqs,3,position+1,text,bztext,courseXmlName);
						}
					});
			//////////////////////
			holder.llXqsi.setOnClickListener(new View.OnClickListener() {		
						@Override
						public void onClick(View v) {				
							String text=holders.btnXqsi.getText().toString();
							String bztext=holders.tvXqsi.getText().toString();
							addDialog(holders.btnXqsi,holders.tvXqsi,4,position+1,text,bztext,courseXmlName);
						}
					});
			//////////////////////////////
			holder.llXqw.setOnClickListener(new View.OnClickListener() {		
						@Override
						public void onClick(View v){
							String text=holders.btnXqw.getText().toString();
							String bztext=holders.tvXqw.getText().toString();
							addDialog(holders.btnXqw,holders.tvXqw,5,position+1,text,bztext,courseXmlName);
						}
					});
			return convertView;
		}

		/**
		 * 列表项视图缓存
		 * */
		class ViewHolder {
			//通过holder获取标签id
			TextView btnJc;
			TextView edKc;
			TextView btnXqy,btnXqe,btnXqs,btnXqsi,btnXqw,btnXql;
			TextView tvXqy,tvXqe,tvXqs,tvXqsi,tvXqw,tvXql;
			LinearLayout lljc,llXqy,llXqe,llXqs,llXqsi,llXqw,llXql;
		}
		/**
		 * Run once per inflated row; the result is kept in the ViewHolder.
		 */
		private void getViewID(ViewHolder holder,View convertView ){
			holder.btnJc=(TextView) convertView.findViewById(R.id.tv_show_jc);
			holder.btnXqy=(TextView) convertView.findViewById(R.id.btn_show_xqy);
			holder.btnXqe=(TextView) convertView.findViewById(R.id.btn_show_xqe);
			holder.btnXqs=(TextView) convertView.findViewById(R.id.btn_show_xqs);
			holder.btnXqsi=(TextView) convertView.findViewById(R.id.btn_show_xqsi);
			holder.btnXqw=(TextView) convertView.findViewById(R.id.btn_show_xqw);
			holder.btnXql=(TextView) convertView.findViewById(R.id.btn_show_xql);
			holder.tvXqy=(TextView) convertView.findViewById(R.id.tv_show_xqy);
			holder.tvXqe=(TextView) convertView.findViewById(R.id.tv_show_xqe);
			holder.tvXqs=(TextView) convertView.findViewById(R.id.tv_show_xqs);
			holder.tvXqsi=(TextView) convertView.findViewById(R.id.tv_show_xqsi);
			holder.tvXqw=(TextView) convertView.findViewById(R.id.tv_show_xqw);
			holder.tvXql=(TextView) convertView.findViewById(R.id.tv_show_xql);
			holder.lljc=(LinearLayout) convertView.findViewById(R.id.ll_show_jc);
			holder.llXqy=(LinearLayout) convertView.findViewById(R.id.ll_show_xqy);
			holder.llXqe=(LinearLayout) convertView.findViewById(R.id.ll_show_xqe);
			holder.llXqs=(LinearLayout) convertView.findViewById(R.id.ll_show_xqs);
			holder.llXqsi=(LinearLayout) convertView.findViewById(R.id.ll_show_xqsi);
			holder.llXqw=(LinearLayout) convertView.findViewById(R.id.ll_show_xqw);
			holder.llXql=(LinearLayout) convertView.findViewById(R.id.ll_show_xql);
		}
		/**
		 * Gives the section column and all six day columns the same width, one sixth of the
		 * screen.
		 */
		private void setWidth(ViewHolder holder,int width ){
			holder.btnJc.setWidth(width);
			holder.btnXqy.setWidth(width);
			holder.btnXqe.setWidth(width);
			holder.btnXqs.setWidth(width);
			holder.btnXqsi.setWidth(width);
			holder.btnXqw.setWidth(width);
			holder.btnXql.setWidth(width);
			holder.lljc.setMinimumWidth(width);
			holder.llXqy.setMinimumWidth(width);
			holder.llXqe.setMinimumWidth(width);
			holder.llXqs.setMinimumWidth(width);
			holder.llXqsi.setMinimumWidth(width);
			holder.llXqw.setMinimumWidth(width);
			holder.llXql.setMinimumWidth(width);
		}
	}
	
	class MenuClick implements AdapterView.OnItemClickListener{
		/**
		 * 课程表切换菜单点击事件
		 * **/
		@Override
		public void onItemClick(AdapterView<?> parent, View convterView,int position, long id) {
			// Reads the "key" entry placed in ZcList. The switch changes only the display; xz in
			// the database is untouched, so the next initKcb, such as on resume, returns to the
			// table stored with xz 0.
			String courseXmlName=((Map<String, Object>)parent.getItemAtPosition(position)).get("key").toString();
			btnZc.setText(courseXmlName);
			String text=helper.queryCourseContent(xdh, xxh, njh, bjh, userid, courseXmlName);
			kcbAdapter = new KcbAdapter(getCourseDataFromXml(text,courseXmlName),courseXmlName,KechengbiaoActivity_yxx.this);	
			lvKcb.setAdapter(kcbAdapter);
			menu.closeMenu();
		}
	}
	
	/**
	 * Only sends message 1, so the reload itself runs in handleMessage.
	 */
	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			handler.sendEmptyMessage(1);
		}
	};
	
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Message 1 is the only one acted on; any other value is ignored.
			case 1:
				initKcb();
				break;
			}
		}
	};

}
