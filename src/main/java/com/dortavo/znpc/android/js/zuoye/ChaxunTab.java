/*
 * Shows a teacher the homework sets for one school stage and one grade/class, fetched a page at a
 * time from Zy_ZyglService, and opens one or all of them in the Liulan screen. onCreate calls
 * initView, which finds the widgets and then calls initViewData. initViewData loads the profile
 * and the teacher's classes, picks the current stage and its first class, sets up paging and
 * starts the first query. The stage popup, class popup and page buttons each change shared fields
 * (xqd, njh, bjh, dqys, qswz and the single queryParam) and then start a new cxExecutor, which
 * reads those fields when it runs. Each result replaces zycxs and the list adapter, and the browse
 * actions send the ids from zycxs to queryForZyll.
 */
package com.dortavo.znpc.android.js.zuoye;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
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
import com.dortavo.zntk.jbzl.shared.model.TUserProfile;
import com.dortavo.znzy.zygl.client.service.Zy_ZyglService;
import com.dortavo.znzy.zygl.shared.model.Zy_Zytt;

import eb.android.DialogUtils;
import eb.android.ProgressExecutor;
import eb.client.ClientFactory;
import eb.dao.paging.PagingQueryParam;
import eb.dao.paging.PagingRowSet;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ChaxunTab extends Activity {

	private EditText edDqys;
	private Button btGo;
	private TextView edZys;
	private Button btLast;
	private Button btNext;
	private Button btnLl;
	private ListView lvCx;
	private CxAdapter adapter;
	private LinearLayout layoutBj;
	private ImageView imgXq;
	private ImageView imgBj;
	private PopMenu menu;
	private LinearLayout layoutXq;//学段选择区域
	private TextView edXq;//学段
	private TextView edNj;//年级班
	/**
	 * Stage code sent to the query and compared with each class's getXdh() to decide which classes
	 * belong to the chosen stage.
	 */
	private short xqd;//学段代码
	private TUserProfile profile;
	private List<TTeachBjSet> teachBjs;
	private Set<Txdcode> xds;// 用户所教的学段
	private PagingQueryParam queryParam; //分页参数
	private Object[] njhsObject;//年级编号
	private ArrayList<List<Map<String,Object>>> bjList;//保存班级
	/**
	 * Indexed directly by grade number, so index 0 is left blank and grade 1 maps to index 1; for
	 * example njh 7 gives "初一年级". Grade numbers are expected to run from 1 to 12.
	 */
	private String[] njmc = { "", "一年级", "二年级", "三年级", "四年级", "五年级", "六年级",
			"初一年级", "初二年级", "初三年级", "高一年级", "高二年级", "高三年级" };// 年级名称数组用来转换年级名字
	private ArrayList<TTeachBjSet> dqxdBjnj;//当前学段下的的班级年级
	private ArrayList<Map<String,Object>> dqxdBjnjMc;//当前学段下的的班级年级中文排列
	/**
	 * One-based page number. qswz is kept equal to mysm*(dqys-1), and the previous/next buttons
	 * treat 0 as "no data yet".
	 */
	private int dqys;//当前页数

	private int qswz;//起始位置
	/**
	 * Page size, set to 1000 in initViewData and used both as the query limit and to compute the
	 * page count.
	 */
	private int mysm;//每页数目
	private short njh;
	/**
	 * A zero grade or class number counts as "not chosen" in BtCxOnClick's check.
	 */
	private short bjh;//年级编号，班级编号
	/**
	 * Replaced whole on every successful query, and read by BtLlOnClick to collect the ids of the
	 * page now shown.
	 */
	private ArrayList<ZycxBean> zycxs;//用来记录查询到的信息
	
	/**
	 * The only key in each popup row map; the selection handlers compare the clicked row's value
	 * under this key with rebuilt names.
	 */
	private static final String KEY ="key";//下拉列表数据的键
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.js_zuoye_chakan_main);
		initView();
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Runs the query again with the current filter and page each time the screen comes back to
		// the foreground, for example on return from Liulan.
		new cxExecutor().start();
	}

	@Override  
    protected void onPause() {  
        super.onPause();  
    }  
	/**
	 * 设置View的数据
	 */
	private void initView(){
		
		edXq = (TextView) findViewById(R.id.ed_js_zy_cx_xq);
		edNj = (TextView) findViewById(R.id.ed_js_zy_cx_nj);
		edDqys = (EditText) findViewById(R.id.ed_js_zy_cx_ys);
		edZys = (TextView) findViewById(R.id.ed_js_zy_cx_zys);
		btGo = (Button) findViewById(R.id.bt_js_zy_cx_go);
		btLast = (Button) findViewById(R.id.bt_js_zy_cx_last);
		btNext = (Button) findViewById(R.id.bt_js_zy_cx_next);
		layoutXq = (LinearLayout) findViewById(R.id.layout_js_zy_cx_xd);
		layoutBj = (LinearLayout) findViewById(R.id.layout_js_zy_cx_bj);
		imgXq = (ImageView) findViewById(R.id.img_js_zy_cx_xq);
		imgBj = (ImageView) findViewById(R.id.img_js_zy_cx_bj);
		initViewData();
	}
	
	/**
	 * 设置数据
	 */
	private void initViewData() {
		queryParam = new PagingQueryParam();
		profile = ZnpcApplication.getProfile(getBaseContext());
		//教师所教的班级
		teachBjs = LoginUser.getTeacher().getTeachBjList();
		// Also fills xds, which xqItemClickListener searches later. When the teacher has no
		// classes it returns null, and that null is passed to EdXqOnClickListener as the popup
		// data.
		List<Map<String, Object>> xdhDatas = getXdh();// 获取当前用户的学段列表
		// The starting stage comes from the cache's current stage, not from the first stage the
		// teacher teaches.
		Txdcode tx = XdcodeCache.cache.getCurrentXd();
		edXq.setText(tx.getJc());//学段
		xqd = tx.getXdh();
		// Must run after xqd is set, because it filters by xqd and then sets njh, bjh and the
		// grade/class label from the first matching class.
		getNjbj();// 获取当前用户所有在当前学段的有啥班级年级
		mysm = 1000;
		qswz = 0;
		dqys = 1;
		queryParam.setLimit(mysm);//每页多少条记录
		queryParam.setOffset(qswz);//读取记录的起始位置
		new cxExecutor().start();
		// All three paging listeners get the same queryParam instance, so offsets they set are the
		// ones cxExecutor sends.
		layoutXq.setOnClickListener(new EdXqOnClickListener(xdhDatas));
		layoutBj.setOnClickListener(new EdNjClick(njhsObject, teachBjs, bjList));
		btNext.setOnClickListener(new BtNextOnClick(queryParam));
		btLast.setOnClickListener(new BtLastOnClick(queryParam));
		btGo.setOnClickListener(new BtGoOnClick(queryParam));
		lvCx = (ListView) findViewById(R.id.lv_zuoye_chaxun);
		lvCx.setOnItemClickListener(new lvItemClickListener());
		btnLl = (Button) findViewById(R.id.bt_js_zy_cx_ll);
		btnLl.setOnClickListener(new BtLlOnClick());
		
	}
	/**
	 * 选择学段初始化该学段已有的班级
	 */
	private void getNjbj() {
		// Both lists are rebuilt on every call, so switching stage drops the previous stage's
		// classes.
		dqxdBjnj = new ArrayList<TTeachBjSet>();
		dqxdBjnjMc = new ArrayList<Map<String, Object>>();
		// 在班级中若为当前学段，进行添加
		for(TTeachBjSet teachbj : teachBjs){
			if(xqd==teachbj.getXdh().shortValue()){
				dqxdBjnj.add(teachbj);
				Map<String, Object> map = new HashMap<String, Object>();
				// The label is grade name plus class name; for example njh 10 with mc "1班" gives
				// "高一年级1班". njbjItemClickListener rebuilds the same string to find the class
				// again.
				map.put(KEY, njmc[teachbj.getNjh().shortValue()]+teachbj.getMc());
				dqxdBjnjMc.add(map);
			}
		}
		//默认初始化当前学段的第一个年级班信息
		if(dqxdBjnj.size()>0){
			njh = dqxdBjnj.get(0).getNjh();
			bjh = dqxdBjnj.get(0).getBjh();
			StringBuffer bjmc = new StringBuffer(
			njmc[dqxdBjnj.get(0).getNjh()])
			.append(dqxdBjnj.get(0).getMc());
			edNj.setText(bjmc.toString());
		}
		
	}

	/**
	 * 教师在当前用户登录时，返回学段信息。
	 */
	private List<Map<String, Object>> getXdh() {
		// A LinkedHashSet collapses repeated stage entries gathered from several classes and keeps
		// them in the order first seen.
		xds = new LinkedHashSet<Txdcode>();
		if (teachBjs == null || teachBjs.isEmpty()) {
			return null;
		}
		// 获取学段，从缓存中
		for (TTeachBjSet bj : teachBjs) {
			short xdh = bj.getXdh();
			Txdcode tx = XdcodeCache.cache.get(xdh);
			xds.add(tx);
		}

		// 将获取的学段信息添加到列表
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

		if (xds == null || xds.isEmpty()) {
			return null;
		}
		for (Txdcode tx : xds) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put(KEY, tx.getMc());
			list.add(map);
		}
		return list;
	}

	/**
	 * 查询按钮
	 * 
	 */
	class BtCxOnClick implements OnClickListener {
		@Override
		public void onClick(View v) {
			// The query starts only when stage, grade and class are all non-zero; otherwise a
			// toast asks for a choice.
			if (xqd != 0 && njh != 0 && bjh != 0) {
				new cxExecutor().start();
			} else {
				DialogUtils.showShortToast(ChaxunTab.this, "请选择条件");
			}
		}
	}

	/**
	 * 二级列表中选择年级下的班级
	 *
	 */
	class ChildClickListener implements ExpandableListView.OnChildClickListener {
		private Object[] njhsObject;
		private List<TTeachBjSet> teachBjs;
		private ArrayList<List<Map<String,Object>>> bjList;

		public ChildClickListener(Object[] njhsObject,List<TTeachBjSet> teachBjs,ArrayList<List<Map<String,Object>>> bjList){
			this.njhsObject=njhsObject;
			this.teachBjs=teachBjs;
			this.bjList=bjList;
		}
		@Override
		public boolean onChildClick(ExpandableListView parent, View v,
				int groupPosition, int childPosition, long id) {
			// The group position indexes the grade numbers, and the child position picks the class
			// row within that group.
			njh = (Short) njhsObject[groupPosition];
			String bjmc = bjList.get(groupPosition).get(childPosition).get(KEY).toString();
			for(TTeachBjSet teachBj : teachBjs){
				// Classes are matched by name alone, so when several classes share a name the last
				// one in teachBjs sets bjh.
				if(teachBj.getMc().equals(bjmc)){
					bjh = teachBj.getBjh();
				}
			}
			new cxExecutor().start();
			edNj.setText(bjmc.toString());
			if(menu!=null){
				menu.window.dismiss();
			}
			return true;
		}
	}

	/**
	 * 分学段，年级，班级 查询
	 * 
	 */
	class cxExecutor extends ProgressExecutor<PagingRowSet> {

		public cxExecutor() {
			super(ChaxunTab.this);
		}

		@Override
		public PagingRowSet execute() throws Exception {
			//学段编号，年级  班级编号
			return ClientFactory.createService(
					Zy_ZyglService.class).queryForZycx(queryParam, profile,
							xqd, njh, bjh);
		}

		@Override
		public void doResult(PagingRowSet t) {
			if(t!=null){
				int zongshu = t.getTotalCount();
				// Total pages round up, e.g. 2500 rows with mysm 1000 give 3 and 0 rows give 0;
				// BtNextOnClick compares the current page against this text.
				int zys = (zongshu + mysm - 1) / mysm;
				edZys.setText(zys+"");//总页数
				// Each row is an Object array. Column 0 is the set id, 1 the set number, 7 the
				// teacher number and 11 the date used for sorting and display.
				List<Object[]> data = t.getData().getvRow();
				zycxs = new ArrayList<ZycxBean>();
				for(Object[] objs : data){
				ZycxBean zycxBean = new ZycxBean();
					for(int i = 0;i<objs.length;i++){
						zycxBean.setId(objs[0].toString());//TTXX->ID
						zycxBean.setTth(objs[1].toString());//TTH
						zycxBean.setJsh(objs[7].toString());
						zycxBean.setBzsj((Date) objs[11]);
					}
					zycxs.add(zycxBean);			
				}
				// An empty result still installs an adapter over the empty list, so rows from the
				// previous query are cleared from the screen.
				if(data.isEmpty()){
					Toast.makeText(ChaxunTab.this,"没有查询到该作业套题的相关信息",Toast.LENGTH_SHORT).show();
					adapter = new CxAdapter(ChaxunTab.this, zycxs);
					lvCx.setAdapter(adapter);
				}
				else{
					//实现时间降序排列
					Comparator<ZycxBean> dataDsc = new Comparator<ZycxBean>() {
						@Override
						public int compare(ZycxBean cx1, ZycxBean cx2) {
							Date date1 = cx1.getBzsj();
							Date date2 = cx2.getBzsj();
							return date2.compareTo(date1);
						}
					};
					Collections.sort(zycxs, dataDsc);
					adapter = new CxAdapter(ChaxunTab.this, zycxs);
					lvCx.setAdapter(adapter);
				}
			}else{
				DialogUtils.showShortToast(ChaxunTab.this, "作业数据为空！");
				
			}
		}
	}
	/**
	 * 跳转到某页
	 *
	 */
	class BtGoOnClick implements OnClickListener {
		private PagingQueryParam queryParam;
		public BtGoOnClick(PagingQueryParam queryParam){
			this.queryParam = queryParam;
		}
		@Override
		public void onClick(View v) {
			// An empty page field is rejected before any number parsing.
			if("".equals(edDqys.getText().toString())||edDqys.getText()==null)
			{
				Toast.makeText(ChaxunTab.this, "请输入你要跳转的页数", Toast.LENGTH_SHORT).show();
			}
			else
			{
				// A page count of "0" means the last query returned no rows, so there is nowhere
				// to jump.
				if("0".equals(edZys.getText().toString()))
				{
					Toast.makeText(ChaxunTab.this, "还未查到任何数据", Toast.LENGTH_SHORT).show();
				}else{
					// The page field must hold a whole number from 1 to the total page count.
					int ys;
					try {
						ys = Integer.parseInt(edDqys.getText().toString().trim());
						// A page above the total is turned into 0 so the single check below
						// rejects it, as it does for text that is not a number.
						if (ys > Integer.parseInt(edZys.getText().toString())) {
							ys = 0;
						}
					} catch (NumberFormatException e) {
						ys = 0;
					}
					if (ys < 1) {
						Toast.makeText(ChaxunTab.this, "请输入你要跳转的页数", Toast.LENGTH_SHORT).show();
						return;
					}
					dqys = ys;
					edDqys.setText(dqys+"");
					// Offset for the chosen page; for example page 3 with mysm 1000 starts at row
					// 2000.
					qswz = mysm*(dqys-1);
					//改变查询参数，刷新主界面ListView
					queryParam.setLimit(mysm);//每页多少条记录
					queryParam.setOffset(qswz);//读取记录的起始位置
					new cxExecutor().start();
				}
			}
			
		}
		
	}

	/**
	 * 上一页
	 * 
	 *
	 */
	class BtLastOnClick implements OnClickListener {
		private PagingQueryParam queryParam;
		public BtLastOnClick(PagingQueryParam queryParam){
			this.queryParam = queryParam;
		}
		@Override
		public void onClick(View v) {
			// Page 1 is checked before 0, so "no previous page" shows whenever the first page is
			// displayed.
			if (dqys == 1) {
				Toast.makeText(ChaxunTab.this, "没有上一页了！", Toast.LENGTH_SHORT)
						.show();
			} else if (dqys == 0) {
				Toast.makeText(ChaxunTab.this, "您还未获得任何数据！", Toast.LENGTH_SHORT)
						.show();
			} else {
				dqys = dqys - 1;
				edDqys.setText(dqys + "");
				// The offset moves back by one page; for example page 3 at offset 2000 becomes
				// page 2 at offset 1000.
				qswz -= mysm;
				//改变查询参数，刷新主界面ListView
				queryParam.setLimit(mysm);//每页多少条记录
				queryParam.setOffset(qswz);//读取记录的起始位置
				new cxExecutor().start();
				queryParam.setLimit(mysm);//每页多少条记录
				queryParam.setOffset(qswz);//读取记录的起始位置
			}
		}
	}

	/**
	 * 下一页
	 * 
	 *
	 */
	class BtNextOnClick implements OnClickListener {
		private PagingQueryParam queryParam;
		public BtNextOnClick(PagingQueryParam queryParam){
			this.queryParam = queryParam;
		}
		@Override
		public void onClick(View v) {
			// Compares against the page count that doResult last wrote into edZys; at or past the
			// last page, no query starts.
			if (dqys >= Integer.parseInt(edZys.getText().toString())) {
				Toast.makeText(ChaxunTab.this, "没有下一页了", Toast.LENGTH_SHORT)
						.show();
			} else if (dqys == 0) {
				Toast.makeText(ChaxunTab.this, "您还未获得任何数据！", Toast.LENGTH_SHORT)
						.show();
			} else {
				dqys = dqys + 1;
				edDqys.setText(dqys + "");
				qswz += mysm;
				//改变查询参数，刷新主界面ListView
				queryParam.setLimit(mysm);//每页多少条记录
				queryParam.setOffset(qswz);//读取记录的起始位置
				new cxExecutor().start();
			}

		}
	}
	/**
	 * 选择学段期间(弹出框代码逻辑)
	 *
	 */
	class EdXqOnClickListener implements OnClickListener{
		private List<Map<String,Object>> xdhDatas;//获取用户所有学段信息

		public EdXqOnClickListener(List<Map<String,Object>> xdhDatas){
			this.xdhDatas=xdhDatas;
		}
		@Override
		public void onClick(View v) {
			// A new PopMenu is built on each click and stored in menu, so the item handlers can
			// close it after a choice.
			menu = new PopMenu(v, ChaxunTab.this, xdhDatas, xqItemClickListener,
					imgXq, AppMethod.getWidthandHeight(ChaxunTab.this)[0]);
			menu.changPopState(v);
		}
	}
	//学段的点击事件
	AdapterView.OnItemClickListener xqItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			Map<String,Object> map = (Map<String, Object>) parent.getItemAtPosition(position);
			for(Txdcode tx : xds){
				// Rows show each stage's full name (getMc), but the header shows its short name
				// (getJc) once one is chosen.
				if(tx.getMc().equals(map.get(KEY))){
					xqd = tx.getXdh();
					edXq.setText(tx.getJc().toString());
					
				}
			}
			//改变当前学段，重新获取其下的年级信息
			getNjbj();
			// Paging goes back to page 1 before the query, so the old offset is not applied to the
			// new filter.
			resetPage();
			new cxExecutor().start();
			if(menu!=null){
				menu.window.dismiss();
			}
		}
	};
	
	/**
	 * Only the offset and page number reset; the limit keeps the mysm value set earlier.
	 */
	private void resetPage() {
		dqys = 1;
		qswz = 0;
		edDqys.setText(dqys + "");
		queryParam.setOffset(qswz);
	}

	/**
	 * 选择年级班期间(弹出框代码逻辑)
	 *
	 */
	class EdNjClick implements OnClickListener{
		private ArrayList<List<Map<String,Object>>> bjList;
		private Object[] njhsObject;
		private List<TTeachBjSet> teachBjs;
		public EdNjClick(Object[] njhsObject,List<TTeachBjSet> teachBjs,ArrayList<List<Map<String,Object>>> bjList){
			this.njhsObject=njhsObject;
			this.teachBjs=teachBjs;
			this.bjList=bjList;
		}
		@Override
		public void onClick(View v) {
			// Reads the field dqxdBjnjMc at click time rather than the constructor arguments, so
			// the popup lists the classes of whichever stage is chosen now.
			menu = new PopMenu(v, ChaxunTab.this, dqxdBjnjMc, njbjItemClickListener,
					imgBj, AppMethod.getWidthandHeight(ChaxunTab.this)[0]);
			menu.changPopState(v);
		}
	}
	
	//班级的点击事件
	AdapterView.OnItemClickListener njbjItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			Map<String,Object> map = (Map<String, Object>) parent.getItemAtPosition(position);
			// Searches every class the teacher has and matches on the rebuilt grade+class label;
			// the last match sets njh and bjh.
			for(TTeachBjSet teachBj : teachBjs){
				String teachBjMc = new StringBuilder(njmc[teachBj.getNjh()])
				.append(teachBj.getMc()).toString();
				if(teachBjMc.equals(map.get(KEY))){
					njh = teachBj.getNjh();
					bjh = teachBj.getBjh();
					edNj.setText(teachBjMc);
				}
			}
			resetPage();
			new cxExecutor().start();
			//这里调用弹出框的关闭
			if(menu!=null){
				menu.window.dismiss();
			}
		}
	};

	/**
	 * ListView的适配器
	 * 
	 *
	 */
	class CxAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private List<ZycxBean> data;
		private ViewHolder holder;

		public CxAdapter(Context context, List<ZycxBean> data) {
			// A null list is replaced by an empty one, so getCount returns 0 instead of failing.
			if (data == null) {
				this.data = new ArrayList<ZycxBean>();
			} else {
				this.data = data;
			}
			this.inflater = LayoutInflater.from(context);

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

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			holder = null;
			// Rows are inflated only when no recycled view is given; recycled views reuse the
			// ViewHolder stored in their tag.
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.js_zuoye_chakan_item, null);
				holder = new ViewHolder();
				holder.edTth = (TextView) convertView
						.findViewById(R.id.ed_js_zy_cx_item_tth);
				holder.edJsh = (TextView) convertView
						.findViewById(R.id.ed_js_zy_cx_item_jsh);
				holder.edBzsj = (TextView) convertView
						.findViewById(R.id.ed_js_zy_cx_item_bzsj);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			ZycxBean zycx = data.get(position);
				holder.edTth.setText(zycx.getTth());
				holder.edJsh.setText(zycx.getJsh());
				// The date is shown as year-month-day only.
				SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
				holder.edBzsj.setText(format.format(zycx.getBzsj()));
			// Rows alternate between two background drawables by even and odd position.
			if(position%2==0){
				convertView.setBackgroundResource(R.drawable.listview_color_1);
			}else{
				convertView.setBackgroundResource(R.drawable.listview_color_2);
			}
			return convertView;
		}

		/**
		 * 保存各个View对象的
		 *
		 */
		class ViewHolder {
			TextView edTth; // 套题号
			TextView edJsh;// 教师号
			TextView edBzsj;// 备注时间
		}
	}
	
	/**
	 * ChaxunTab点击进入浏览界面
	 * 
	 *
	 */
	class BtLlOnClick implements OnClickListener {
		public BtLlOnClick() {
		}
		@Override
		public void onClick(View v) {
			// zycxs stays null until the first successful result; after that, only the ids of the
			// page now shown are sent for browsing.
			if (zycxs != null) {
				List<String> ttids = new ArrayList<String>();
				for (ZycxBean cx : zycxs) {
					ttids.add(cx.getId());
				}
				new Zyll(ttids).start();
			} else {
				DialogUtils.showShortToast(ChaxunTab.this, "没找到需要浏览的题目");
			}
		}
	}
	/**
	 * 根据ListView选中的项，进行浏览逻辑
	 * 
	 *
	 */
	class lvItemClickListener implements OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			List<String> ttids = new ArrayList<String>();
			// The adapter's getItem returns the ZycxBean at that position, so the cast matches
			// what CxAdapter holds.
			ZycxBean cx = (ZycxBean) parent.getItemAtPosition(position);
			ttids.add(cx.getId());
			new Zyll(ttids).start();
		}
	}
	
	/**
	 * 根据ttid获取习题套题的对象(List<Zy_Zytt>)
	 *
	 */
	class Zyll extends ProgressExecutor<List<Zy_Zytt>> {
		private List<String> ttids;

		public Zyll(List<String> ttids) {
			super(ChaxunTab.this);
			this.ttids = ttids;
		}

		@Override
		public List<Zy_Zytt> execute() throws Exception {
			return ClientFactory.createService(
					Zy_ZyglService.class).queryForZyll(ttids);
		}

		@Override
		public void doResult(List<Zy_Zytt> t) {
			// A null or empty result shows a toast and does not open Liulan.
			if (t == null || t.size() == 0) {
				DialogUtils.showShortToast(ChaxunTab.this, "没有查询到供浏览的套题资料");
			} else {
				//点击进入浏览界面，通过Intent传递参数——套题对象
				Intent intent = new Intent(ChaxunTab.this, Liulan.class);
				// The returned list goes into the Intent as a Serializable extra under the key
				// "llZytts".
				intent.putExtra("llZytts", (Serializable)t);
				startActivity(intent);
			}
		}

	}

}
