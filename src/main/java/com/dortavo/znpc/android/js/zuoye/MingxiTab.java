/*
 * Drives a teacher's homework detail screen: the teacher picks a school stage, then a class within
 * it, then a problem set, and the screen lists per-student homework rows; tapping a row opens the
 * detail screen for that student. The current selection lives in the shared fields xdh, njh, bjh
 * and tth, which every listener overwrites before starting the next step. Selections cascade in a
 * fixed order: a stage change runs getNjbj, then TthExecutorTwo, then CxExecutor. TthExecutorTwo
 * auto-selects the first set and loads the students, so one pick refreshes everything below it.
 * All popups are held in the single field menu, so each new popup replaces the previous reference.
 */
package com.dortavo.znpc.android.js.zuoye;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dortavo.znfx.xscx.shared.model.Txdcode;
import com.dortavo.znpc.android.R;
import com.dortavo.znpc.android.application.ZnpcApplication;
import com.dortavo.znpc.android.cache.XdcodeCache;
import com.dortavo.znpc.android.js.PopMenu;
import com.dortavo.znpc.android.main.LoginUser;
import com.dortavo.znpc.android.utils.AppMethod;
import com.dortavo.znpc.userParam.shared.model.TTeachBjSet;
import com.dortavo.zntk.jbzl.shared.model.TUserProfile;
import com.dortavo.znzy.zygl.client.service.Zy_ZyglService;
import com.dortavo.znzy.zygl.shared.model.Zy_Xszy;
import com.dortavo.znzy.zygl.shared.model.Zy_Zytt;

import eb.android.DialogUtils;
import eb.android.ProgressExecutor;
import eb.client.ClientFactory;
import eb.dao.paging.PagingQueryParam;
import eb.dao.paging.PagingRowSet;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MingxiTab  extends Activity {
	private TextView edXdh;
	private TextView edNjh;
	private TextView edTth;
	private RelativeLayout layoutXq, layoutBj, layoutTt;
	private ImageView imgXq, imgBj, imgTt;
	private ListView lvStudent;
	private PopMenu menu;

	private PagingQueryParam queryParam;
	private TUserProfile profile;
	/**
	 * Current stage, grade and class numbers; njh and bjh stay at their default 0 until getNjbj
	 * finds a class in the current stage, and TthClick treats 0 as "not chosen".
	 */
	private short xdh, njh, bjh;
	private List<TTeachBjSet> teachBjs;//用户所对应的班级
	private Set<Txdcode> xds;
	private Object[] njhsObject;
	private ArrayList<List<Map<String, Object>>> bjList;
	/**
	 * Rows from the latest CxExecutor query; MxExecutor reads row[position] with column 0 as set,
	 * 1 school, 2 to 4 stage/grade/class, 5 subject and 6 ksh.
	 */
	private List<Object[]> data;
	private ArrayList<TTeachBjSet>dqxdBjnj;
	/**
	 * Display labels kept in the same order as dqxdBjnj, each a map whose "key" is grade name plus
	 * class name, shown by the class popup.
	 */
	private ArrayList<Map<String, Object>> dqxdBjnjMc;
	/**
	 * Selected set id used by CxExecutor; set to null when the current class has no sets.
	 */
	private String tth;
	private List<Map<String,Object>> tthDatas;
	private ArrayList<Map<String, Object>>njhDatas;
	/** 年级名称，按年级号索引 */
	private String[] njmc = new String[]{"", "一年级", "二年级", "三年级", "四年级", "五年级", "六年级", "初一年级",
			"初二年级", "初三年级", "高一年级", "高二年级", "高三年级"};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be inflated before initView, because findViewById returns views from it.
		setContentView(R.layout.js_zuoye_mingxi_main);
		initView();
	}

	private void initView() {
		edXdh = (TextView) findViewById(R.id.ed_js_zy_mx_xq);
		edNjh = (TextView) findViewById(R.id.ed_js_zy_mx_nj);
		edTth = (TextView) findViewById(R.id.ed_js_zy_mx_tt);
		 
		layoutXq = (RelativeLayout) findViewById(R.id.layout_js_zy_mx_xd);
		layoutBj = (RelativeLayout) findViewById(R.id.layout_js_zy_mx_bj);
		layoutTt = (RelativeLayout) findViewById(R.id.layout_js_zy_mx_tt);
		
		imgXq = (ImageView) findViewById(R.id.img_js_zy_mx_xq);
		imgBj = (ImageView) findViewById(R.id.img_js_zy_mx_bj);
		imgTt = (ImageView) findViewById(R.id.img_js_zy_mx_tt);
		
		 
		lvStudent = (ListView) findViewById(R.id.lv_zuoye_mingxi_student);

		initViewData();
	}

	/**
	 * Order matters: teachBjs must be loaded before getXdh and getNjbj use it, and xdh must be set
	 * before getNjbj filters by it. TthExecutorTwo starts last, so its query sees the first
	 * class's njh and bjh.
	 */
	private void initViewData() {
		queryParam = new PagingQueryParam();
		this.profile = ZnpcApplication.getProfile(getBaseContext());
		teachBjs =LoginUser.getTeacher().getTeachBjList();
		List<Map<String, Object>> xdhDatas = getXdh();
		edXdh.setText(XdcodeCache.cache.getCurrentXd().getJc());//显示当前学段简称
		xdh = ZnpcApplication.getXdh(this);//获取当前的学段号
		//显示初始信息
		getNjbj();
		// Starts the chain that picks the first problem set and then loads the student list.
		new TthExecutorTwo(edTth,queryParam).start();
		
		// The stage list is computed once here and captured by the listener, so it does not change
		// for the life of the screen.
		layoutXq.setOnClickListener(new XdhClick(xdhDatas, queryParam));
		layoutBj.setOnClickListener(new EdNjClick(njhDatas, njhsObject, teachBjs, bjList, queryParam));
		layoutTt.setOnClickListener(new TthClick(queryParam));
		lvStudent.setOnItemClickListener(new LvStudentItemClick());
		
	}
	/**
	 *获取当前学段的班级年级
	 */
	private void getNjbj() {
		dqxdBjnj=new ArrayList<TTeachBjSet>();
		dqxdBjnjMc=new ArrayList<Map<String,Object>>();
		for (TTeachBjSet teachbj : teachBjs) {
			if(xdh==teachbj.getXdh()){
				dqxdBjnj.add(teachbj);
				Map<String,Object>map=new HashMap<String, Object>();
				map.put("key", njmc[teachbj.getNjh()]+teachbj.getMc());
				dqxdBjnjMc.add(map);
			}
		}
		if(dqxdBjnj.size()>0){
			njh=dqxdBjnj.get(0).getNjh();
			bjh=dqxdBjnj.get(0).getBjh();
			StringBuffer bjmc= new StringBuffer(njmc[dqxdBjnj.get(0).getNjh()]+dqxdBjnj.get(0).getMc());
//			初始化界面的班级
			edNjh.setText(bjmc.toString());
		}
	}

	
	/**
	 * Collects the stage codes of the teacher's classes, with duplicates dropped and first-seen
	 * order kept by the LinkedHashSet. The popup labels are full names (getMc), which
	 * XqdItemClickListener later matches back against xds.
	 */
	private List<Map<String, Object>> getXdh() {

		xds = new LinkedHashSet<Txdcode>();
		for (TTeachBjSet bj : teachBjs) {
			xds.add(XdcodeCache.cache.get(bj.getXdh()));
		}
		List<Map<String, Object>> xdhDatas = new ArrayList<Map<String, Object>>();
		for (Txdcode tx : xds) {
			Map<String, Object> map= new HashMap<String, Object>();
			map.put("key",tx.getMc());
			xdhDatas.add(map);
		}
		return xdhDatas;
	}

	/** 学生列表的点击事件 */
	class LvStudentItemClick implements OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> perent, final View view,final int position, long id) {
			// Only the row index is passed; MxExecutor looks the row up in data when it runs.
			new MxExecutor(position).start();
		}

	}

	/** 查询班级学生 */
	class CxExecutor extends ProgressExecutor<PagingRowSet> {
		private PagingQueryParam queryParam;

		public CxExecutor(PagingQueryParam queryParam) {
			super(MingxiTab.this);
			this.queryParam = queryParam;
		}

		@Override
		public PagingRowSet execute() throws Exception {
			// Reads the shared selection fields when the task runs, not when it is created, so it
			// queries whatever was selected last.
			return ClientFactory.createService(Zy_ZyglService.class).queryForZymx(queryParam, profile, xdh, njh, bjh,tth);
		}

		@SuppressWarnings("unchecked")
		@Override
		public void doResult(PagingRowSet t) {
			if (t != null) {
				data = t.getData().getvRow();
				// An empty result installs an empty adapter so earlier rows disappear. A null
				// result leaves the previous list and data in place.
				if (data.size() != 0) {
					MxStudentAdapter adapter = new MxStudentAdapter(MingxiTab.this, data);
					lvStudent.setAdapter(adapter);
				} else {
					data = new ArrayList<Object[]>();
					MxStudentAdapter adapter = new MxStudentAdapter(MingxiTab.this, data);
					lvStudent.setAdapter(adapter);
					DialogUtils.showShortToast(MingxiTab.this, "没有查找到作业明细数据");
				}

			} else {
				DialogUtils.showShortToast(MingxiTab.this, "没有查找到作业明细数据");
			}
		}

	}

	/** 查询学生的作业明细 */
	class MxExecutor extends ProgressExecutor<Zy_Xszy> {
		private int position;

		public MxExecutor(int position) {
			super(MingxiTab.this);
			this.position = position;
		}

		@Override
		public Zy_Xszy execute() throws Exception {
			// Uses the row's own stage, grade, class and set values rather than the current
			// selection fields, which these locals shadow.
			int xxh = Integer.parseInt(data.get(position)[1].toString());
			String kmh = data.get(position)[5].toString();
			short xdh = Short.parseShort(data.get(position)[2].toString());
			short njh = Short.parseShort(data.get(position)[3].toString());
			short bjh = Short.parseShort(data.get(position)[4].toString());
			String ksh = data.get(position)[6].toString();
			String tth =data.get(position)[0].toString();
			
			return ClientFactory.createService(Zy_ZyglService.class).getZymxData(xxh, kmh, xdh, njh, bjh, ksh,tth);
		}

		@Override
		public void doResult(Zy_Xszy t) {
			if (t != null) {
				Intent intent = new Intent(MingxiTab.this, MingxiXq.class);
				intent.putExtra("zy_Xszy", t);
				// Sends the whole row list with the index, so the next screen receives the same
				// rows the list shows.
				intent.putExtra("data", (Serializable) data);
				intent.putExtra("position", position);
				startActivity(intent);
			} else {
				DialogUtils.showShortToast(MingxiTab.this, "数据空");
			}
		}
	}

	/** 班级的点击事件 */
	class EdNjClick implements OnClickListener {
		private List<Map<String, Object>> njhDatas;
		private Object[] njhsObject;
		private List<TTeachBjSet> teachBjs;
		private ArrayList<List<Map<String, Object>>> bjList;
		private PagingQueryParam queryParam;

		public EdNjClick(List<Map<String, Object>> njhDatas, Object[] njhsObject, List<TTeachBjSet> teachBjs,
				ArrayList<List<Map<String, Object>>> bjList, PagingQueryParam queryParam) {
			this.njhDatas = njhDatas;
			this.njhsObject = njhsObject;
			this.teachBjs = teachBjs;
			this.bjList = bjList;
			this.queryParam = queryParam;
		}

		@Override
		public void onClick(View v) {
			// Lists dqxdBjnjMc, the labels from the latest getNjbj, so the menu always matches the
			// current stage.
			menu = new PopMenu(v, MingxiTab.this, dqxdBjnjMc,njbjItemClickListener, imgBj, AppMethod.getWidthandHeight(MingxiTab.this)[0]);
			menu.changPopState(v);
		}
	}
	private final String KEY="key";
	/** 班级的单击事件 */
	OnItemClickListener njbjItemClickListener = new OnItemClickListener() {

		@SuppressWarnings("unchecked")
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The tapped label is compared against every taught class, not only the current
			// stage's. The loop does not stop at the first hit, so when two classes share a label
			// the last one wins.
			Map<String, Object> map = (Map<String, Object>) parent.getItemAtPosition(position);
			for (TTeachBjSet teachBj : teachBjs) {
				String teachBjMc=njmc[teachBj.getNjh()]+teachBj.getMc();
				if (teachBjMc.equals(map.get(KEY))) {
					njh = teachBj.getNjh();
					bjh = teachBj.getBjh();
					edNjh.setText(teachBjMc);
				}
			}
			// A new class means new problem sets, so the set selection and student list are
			// reloaded.
			new TthExecutorTwo(edTth, queryParam).start();
			if (menu != null) {
				menu.window.dismiss();
			}
		}
	};

	/*** 套题 ****/
	class TthClick implements OnClickListener {
		private PagingQueryParam queryParam;

		public TthClick(PagingQueryParam queryParam) {
			this.queryParam = queryParam;
		}

		@Override
		public void onClick(View v) {
			// Blocks the set query until a school, subject and non-zero stage, grade and class are
			// known.
			if (profile.getXxh() == null || profile.getKmh() == null || xdh == 0 || njh == 0 || bjh == 0) {
				DialogUtils.showShortToast(MingxiTab.this, "请先选择学段年级班级！");
			} else {
				new TthExecutor(v, queryParam).start();
			}
		}

	}

	/**
	 * Manual set picker: shows the sets for the current class in a popup, and tth changes only
	 * when an item is tapped.
	 */
	class TthExecutor extends ProgressExecutor<List<Zy_Zytt>> {
		private View v;
		private PagingQueryParam queryParam;

		public TthExecutor(View v, PagingQueryParam queryParam) {
			super(MingxiTab.this);
			this.v = v;
			this.queryParam = queryParam;
		}

		@Override
		public List<Zy_Zytt> execute() throws Exception {
			return ClientFactory.createService(Zy_ZyglService.class).getZytts(profile.getXxh(),
					profile.getKmh(), xdh, njh, bjh);
		}

		@Override
		public void doResult(List<Zy_Zytt> t) {
			if (t != null && !t.isEmpty()) {
				tthDatas = new ArrayList<Map<String, Object>>();
				for (int j = 0; j < t.size(); j++) {
					Map<String, Object> mapTt = new HashMap<String, Object>();
					mapTt.put("key", t.get(j).getTth());
					tthDatas.add(mapTt);
				}
				menu = new PopMenu(v, MingxiTab.this, tthDatas, new TthItemClickListener(queryParam), imgTt, AppMethod.getWidthandHeight(MingxiTab.this)[0]);
				menu.changPopState(v);
			} else {
				// No sets for this class, so the label is reset to the placeholder.
				edTth.setText("套题");
				DialogUtils.showShortToast(MingxiTab.this, "该条件下还没有作业套题！");
			}

		}

	}

	/**
	 * Automatic variant run after a stage or class change: it selects the first returned set
	 * without user input.
	 */
	class TthExecutorTwo extends ProgressExecutor<List<Zy_Zytt>> {
		private View v;
		private PagingQueryParam queryParam;

		public TthExecutorTwo(View v, PagingQueryParam queryParam) {
			super(MingxiTab.this);
			this.v = v;
			this.queryParam = queryParam;
		}
		@Override
		public List<Zy_Zytt> execute() throws Exception {
			Log.i("TAG", "XDH="+xdh);
			Log.i("TAG", "NJH="+njh);
			Log.i("TAG", "NJH="+bjh);
			return ClientFactory.createService(Zy_ZyglService.class).getZytts(profile.getXxh(),
					profile.getKmh(), xdh, njh, bjh);
		}
		@Override
		public void doResult(List<Zy_Zytt> t) {
			if (t != null && !t.isEmpty()) {
				tthDatas = new ArrayList<Map<String, Object>>();
				for (int j = 0; j < t.size(); j++) {
					Map<String, Object> mapTt = new HashMap<String, Object>();
					mapTt.put("key", t.get(j).getTth());
					tthDatas.add(mapTt);
				}
				// The popup is built, toggled and closed at once, leaving menu pointing at a
				// closed popup filled with the new set list.
				menu = new PopMenu(v, MingxiTab.this, tthDatas, new TthItemClickListener(queryParam), AppMethod.getWidthandHeight(MingxiTab.this)[0]);
				menu.changPopState(v);
				menu.window.dismiss();
				if(t.size()!=0){
					// The first set returned becomes the selection and triggers the student query.
					tth=t.get(0).getTth();
					edTth.setText(tth.toString());
					new CxExecutor(queryParam).start();
				}else {
					tth=null;
					edTth.setText("套题");
				}
			} else {
				// With no sets, tth is cleared but the student list is not reloaded, so rows from
				// the previous selection stay visible.
				tth=null;
				edTth.setText("套题");
				DialogUtils.showShortToast(MingxiTab.this, "没有查找到作业明细数据");
			}

		}

	}
	/** 套题选项的点击事件 */
	class TthItemClickListener implements OnItemClickListener {
		private PagingQueryParam queryParam;

		public TthItemClickListener(PagingQueryParam queryParam) {
			this.queryParam = queryParam;
		}
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			tthDatas = new ArrayList<Map<String, Object>>();
			@SuppressWarnings("unchecked")
			Map<String, Object> map = (Map<String, Object>) parent.getItemAtPosition(position);
			// The item's "key" holds the set id string taken from getTth in the set executors.
			tth=map.get("key").toString();
			edTth.setText(tth+"");
			if (menu != null) {
				menu.window.dismiss();
			}
			new CxExecutor(queryParam).start();
		}
	}

	/** 学段的点击事件 */
	class XdhClick implements OnClickListener {
		private List<Map<String, Object>> xdhDatas;
		private PagingQueryParam queryParam;

		public XdhClick(List<Map<String, Object>> xdhDatas, PagingQueryParam queryParam) {
			this.xdhDatas = xdhDatas;
			this.queryParam = queryParam;
		}

		@Override
		public void onClick(View v) {
			// With no stages there is nothing to choose, so no popup appears.
			if (xdhDatas.size() != 0) {
				menu = new PopMenu(v, MingxiTab.this, xdhDatas, new XqdItemClickListener(queryParam), imgXq,
						AppMethod.getWidthandHeight(MingxiTab.this)[0]);
				menu.changPopState(v);
			}
		}

	}
	/** 学段的单击事件 */
	class XqdItemClickListener implements OnItemClickListener {
		private PagingQueryParam queryParam;

		public XqdItemClickListener(PagingQueryParam queryParam) {
			this.queryParam = queryParam;
		}
		@SuppressWarnings("unchecked")
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Matching is by full stage name, while the field shows the short name (getJc).
			Map<String, Object> map = (Map<String, Object>) parent.getItemAtPosition(position);
			for (Txdcode tx : xds) {
				if (tx.getMc().equals(map.get("key"))) {
					xdh = tx.getXdh();
					edXdh.setText(tx.getJc().toString());
				}
			}
			// Refreshes the class list for the new stage. If the stage has no classes, njh and bjh
			// keep the old stage's values.
			getNjbj();
			new TthExecutorTwo(edTth,queryParam).start();
			if (menu != null) {
				menu.window.dismiss();
			}

		}
	}

	/** expendlist的子项点击事件 */
	class ChildClickListener implements ExpandableListView.OnChildClickListener {
		private Object[] njhsObject;
		private List<TTeachBjSet> teachBjs;
		private ArrayList<List<Map<String, Object>>> bjList;
		private PagingQueryParam queryParam;

		public ChildClickListener(Object[] njhsObject, List<TTeachBjSet> teachBjs,
				ArrayList<List<Map<String, Object>>> bjList, PagingQueryParam queryParam) {
			this.njhsObject = njhsObject;
			this.teachBjs = teachBjs;
			this.bjList = bjList;
			this.queryParam = queryParam;
		}

		@Override
		public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
			njh = (Short) njhsObject[groupPosition];// 年级号
			String bjmc = bjList.get(groupPosition).get(childPosition).get("key").toString();// 班级
			// Matches by class name alone across all taught classes, and the last match sets bjh.
			for (TTeachBjSet teachBj : teachBjs) {
				if (teachBj.getMc().equals(bjmc)) {
					bjh = teachBj.getBjh();
				}
			}

			edNjh.setText(bjmc.toString());
			new TthExecutorTwo(edTth, queryParam).start();
			if (menu != null) {
				menu.window.dismiss();
			}
			// Returning true marks the child click as handled.
			return true;
		}
	}

}
