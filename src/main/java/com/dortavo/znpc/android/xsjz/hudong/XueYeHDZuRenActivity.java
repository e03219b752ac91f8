/*
 * Shows a checkable list of the discussion groups open to the logged-in student, parent or
 * teacher, and returns the checked ones to the calling activity. initData reads the user type from
 * shared preferences and asks ForumService for the top-level groups. For each group it also
 * fetches the child entries and fills parallel lists that share one index: listzr, hdDatas,
 * hdDatasId, listftm and bjList. Two drop-down buttons pick a group or a child, and each pick runs
 * a TopicService query through ProgressExecutor that appends to rowdata and refreshes the list.
 * The confirm button joins the checked rows' names and ids with ";" and finishes with result code
 * 1.
 */
package com.dortavo.znpc.android.xsjz.hudong;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dortavo.znpc.android.R;
import com.dortavo.znpc.android.js.PopMenu;
import com.dortavo.znpc.android.main.LoginUser;
import com.dortavo.znpc.android.utils.AppMethod;
import com.dortavo.znpc.android.view.HVListView;
import com.dortavo.znpc.userParam.shared.Constants;
import com.dortavo.znpc.userParam.shared.model.Parent;
import com.dortavo.znpc.userParam.shared.model.Student;
import com.dortavo.znpc.userParam.shared.model.TTeacher;
import com.dortavo.znts.hd.client.service.ForumService;
import com.dortavo.znts.hd.client.service.TopicService;
import com.dortavo.znts.hd.shared.model.ForumTreeModel;

import eb.android.ProgressExecutor;
import eb.client.ClientFactory;
import eb.dao.BaseRowSet;
import eb.dao.FindSqlParam;
import eb.dao.FindSqlParamGener;
import eb.dao.paging.PagingQueryParam;
import eb.dao.paging.PagingRowSet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class XueYeHDZuRenActivity extends Activity {

	/**
	 * Number of rows the adapter reports. It is 0 until a topic query's doResult sets it to
	 * listzr.size(), so the list starts empty.
	 */
	private int hang;
	/**
	 * One eighth of the screen width in pixels, set by fenbl. The checkbox column gets w and the
	 * text column gets 7 * w.
	 */
	private int w;

	private LayoutInflater mInflater1;
	private HVListView mListView1;
	private DataAdapter1 mAdapter;
	private ArrayList<HashMap<Object, Object>> data;
	private HashMap<Object, Object> map;
	private DisplayMetrics dm;

	/**
	 * Checked state per row position, keyed from 0 to hang - 1. Rows that are added later must get
	 * an entry here before the confirm button or getView reads them, because both unbox the value.
	 */
	private HashMap<Integer, Boolean> isSelected;
	/**
	 * Remembers whether the header button last checked all rows, so the next press clears them
	 * instead.
	 */
	private boolean xuan = false;

	/**
	 * Static, so every instance of this activity shares the same preferences handle. Both are
	 * reassigned in each onCreate.
	 */
	static SharedPreferences mPerferences;
	static Editor mEditor;
	private PagingRowSet topicData;

	private TextView edTitle;
	private ImageButton btBack;
	private Button btSure;

	private Button btXiala;
	private Button btXiala2;

	// 互动绑定数据
	private List<Map<String, Object>> hdDatas;
	/**
	 * Group ids, in the same order as hdDatas. Each entry holds its value under KEY.
	 */
	private List<Map<String, Object>> hdDatasId;
	/**
	 * Child-entry names per group. bjList.get(g) belongs to the group at index g of listftm and
	 * hdDatas, which is why hdPosition can index both.
	 */
	ArrayList<List<Map<String, Object>>> bjList;
	private ForumTreeModel ftm;
	private List<ForumTreeModel> listftm;
	/**
	 * Children of one group. The list is overwritten on each fetch, so it only holds the latest
	 * group that was loaded.
	 */
	private List<ForumTreeModel> listftm2;

	/**
	 * Index of the group chosen in the first drop-down. The child drop-down and listChildData read
	 * it to know which group's children to use.
	 */
	private int hdPosition = 0;
	private static final String KEY = "key";

	private PopMenu menu;// 下拉菜单

	private Student student;
	private Parent parent;
	private TTeacher teacher;

	/**
	 * Topic rows collected by the two query methods. The selection handlers clear it before each
	 * new query, because doResult only appends.
	 */
	List<Map<String, Object>> rowdata = new ArrayList<Map<String, Object>>();
	/**
	 * Source of the checkable rows and of the names and ids returned on confirm. Row i of the
	 * adapter shows entry i as "zrId,zrName".
	 */
	List<Map<String, String>> listzr = new ArrayList<Map<String, String>>();
	private int userType = 0;

	/**
	 * Id of the group or child last queried. It is only written to the log.
	 */
	private String zuOrRen;
	private Map<String, Object> rowName = null;
	private Map<String, Object> rowId = null;
	private Map<String, Object> bjMap = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.v("XueYeHuDongActivity", "onCreate");
		// Android requires the custom-title feature to be requested before setContentView, and
		// setFeatureInt below can only apply the xy_top title after that.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.xsjz_hudong_zr);

		isSelected = new HashMap<Integer, Boolean>();

		mPerferences = getSharedPreferences("znpc_sp", MODE_PRIVATE);
		mEditor = mPerferences.edit();

		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.xy_top);
		edTitle = (TextView) findViewById(R.id.xsjz_center);
		edTitle.setText("学业互动");
		// Must run before initData, which sizes the header columns from w.
		fenbl();
		initData();
		impButton();
	}

	private void initData() {
		mListView1 = (HVListView) findViewById(android.R.id.list);
				
		mListView1.mListHead = (LinearLayout) findViewById(R.id.xsjz_head_hudong_zr);

		/*
		 * 这个访问到之前的 显示头条
		 */
		mListView1.mListHead.setBackgroundResource(R.color.BiaoTou);
		TextView t11 = (TextView) findViewById(R.id.item1hudongzr);
		TextView t12 = (TextView) findViewById(R.id.item2hudongzr);
		t11.setWidth(w);
		t12.setWidth(w * 7);

		data = new ArrayList<HashMap<Object, Object>>();
		// hang is still 0 here, so no rows or flags are created. The real rows come from
		// listData's result.
		for (int i = 0; i < hang; i++) {
			map = new HashMap<Object, Object>();
			data.add(map);
			isSelected.put(i, false);
		}

		mAdapter = new DataAdapter1(this, data);

		mListView1.setAdapter(mAdapter);
		Button button = (Button) findViewById(R.id.item1hudongzr);
		button.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Toggles every row at once. For example, with 3 rows and xuan false, flags 0 to 2
				// become true and xuan becomes true, so the next press clears all three.
				if (!xuan) {
					for (int i = 0; i < hang; i++) {
						isSelected.put(i, true);
						mAdapter.notifyDataSetChanged();
					}
					xuan = true;
				} else {
					for (int i = 0; i < hang; i++) {
						isSelected.put(i, false);
						mAdapter.notifyDataSetChanged();
					}
					xuan = false;
				}
			}
		});
		mListView1.setOnItemClickListener(new ItemClickEvent());

		mInflater1 = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		student = new Student();
		parent = new Parent();
		teacher = new TTeacher();
		ForumTreeModel ftm = null;
		hdDatas = new ArrayList<Map<String, Object>>();
		hdDatasId = new ArrayList<Map<String, Object>>();
		bjList = new ArrayList<List<Map<String, Object>>>();

		// Stored under "ConstantsUTY" with a default of 0. A value that matches none of the three
		// user types skips every fetch and leaves all the lists empty.
		userType = mPerferences.getInt("ConstantsUTY", 0);

		if (userType == Constants.UTY_XS) {// 获得userType以判断用户类型
			try {

				student = LoginUser.getStudent();

			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(getBaseContext(), "获取不到用户信息", Toast.LENGTH_SHORT)
						.show();
			}
			// Clears bjList so its indexes line up with listftm again. Each group appends exactly
			// one child list, even when that list is empty.
			bjList.clear();

			try {
				listftm = ClientFactory
						.createService(ForumService.class).getStudentForum(
						student, ftm);

				for (ForumTreeModel forumTreeModel : listftm) {
					Log.v("foreach", "id=" + forumTreeModel.getId() + " name="
							+ forumTreeModel.getName());

					// Every user type fills listzr, and listzr is the source of the selectable
					// rows and of the names and ids returned by the confirm button.
					Map<String, String> rowzr = new HashMap<String, String>();
					rowzr.put("zrId", forumTreeModel.getId().toString());
					rowzr.put("zrName", forumTreeModel.getName().toString());
					listzr.add(rowzr);

					rowName = new HashMap<String, Object>();
					rowName.put(KEY, forumTreeModel.getName());
					hdDatas.add(rowName);

					rowId = new HashMap<String, Object>();
					rowId.put(KEY, forumTreeModel.getId());
					hdDatasId.add(rowId);

					// A second call to getStudentForum, passing the group itself, returns the
					// entries under that group. The first call passed the still-null local ftm.
					listftm2 = ClientFactory
							.createService(ForumService.class)
							.getStudentForum(student, forumTreeModel);
					List<Map<String, Object>> bjChild = new ArrayList<Map<String, Object>>();

					for (ForumTreeModel forumTreeModel2 : listftm2) {
						Log.v("logcat", "id=" + forumTreeModel2.getId()
								+ " name=" + forumTreeModel2.getName());
						bjMap = new HashMap<String, Object>();
						bjMap.put(KEY, forumTreeModel2.getName());
						bjChild.add(bjMap);
					}
					bjList.add(bjChild);
				}
				Log.v("logcat", "listzr.size=" + listzr.size());

			} catch (Exception e) {
				Toast.makeText(this, "找不到分组信息", Toast.LENGTH_SHORT).show();
				e.printStackTrace();
			}

			Log.v("tag", "hdDatas.size()=" + hdDatas.size());
		} else if (userType == Constants.UTY_JZ) {
			try {

				parent = LoginUser.getParent();

			} catch (Exception e) {
				Toast.makeText(getBaseContext(), "获取不到用户信息", Toast.LENGTH_SHORT)
						.show();
				e.printStackTrace();
			}
			bjList.clear();
			try {

				listftm = ClientFactory
						.createService(ForumService.class).getParentForum(
						parent, ftm);
				for (ForumTreeModel forumTreeModel : listftm) {
					Map<String, String> rowzr = new HashMap<String, String>();
					rowzr.put("zrId", forumTreeModel.getId().toString());
					rowzr.put("zrName", forumTreeModel.getName().toString());
					listzr.add(rowzr);
					Log.v("for", "id=" + forumTreeModel.getId() + " name="
							+ forumTreeModel.getName());

					// 循环遍历所有班级数据，将它放入Hashmap<String,Object>中
					// name=显示班级数据；id=对应的班级编号
					rowName = new HashMap<String, Object>();
					rowName.put(KEY, forumTreeModel.getName());
					hdDatas.add(rowName);
					rowId = new HashMap<String, Object>();
					rowId.put(KEY, forumTreeModel.getId());
					hdDatasId.add(rowId);
					// 该班级下的孩子
					listftm2 = ClientFactory
							.createService(ForumService.class).getParentForum(
							parent, forumTreeModel);

					List<Map<String, Object>> bjChild = new ArrayList<Map<String, Object>>();

					for (ForumTreeModel forumTreeModel2 : listftm2) {
						Log.v("foreach2", "id=" + forumTreeModel2.getId()
								+ " name=" + forumTreeModel2.getName());
						bjMap = new HashMap<String, Object>();
						bjMap.put(KEY, forumTreeModel2.getName());
						bjChild.add(bjMap);
					}
					bjList.add(bjChild);

				}

			} catch (Exception e) {
				Toast.makeText(this, "找不到该组信息", Toast.LENGTH_SHORT).show();
				e.printStackTrace();
			}
			Log.v("tag", "hdDatas.size()=" + hdDatas.size());

		} else if (userType == Constants.UTY_JS) {
			try {

				teacher = LoginUser.getTeacher();

			} catch (Exception e) {

				e.printStackTrace();
				Toast.makeText(getBaseContext(), "获取不到用户信息", Toast.LENGTH_SHORT)
						.show();
			}
			bjList.clear();
			try {

				listftm = ClientFactory
						.createService(ForumService.class).getTeacherForum(
						teacher, ftm);
				for (ForumTreeModel forumTreeModel : listftm) {
					Map<String, String> rowzr = new HashMap<String, String>();
					rowzr.put("zrId", forumTreeModel.getId().toString());
					rowzr.put("zrName", forumTreeModel.getName().toString());
					listzr.add(rowzr);
					Log.v("for", "id=" + forumTreeModel.getId() + " name="
							+ forumTreeModel.getName());
					rowName = new HashMap<String, Object>();
					rowName.put(KEY, forumTreeModel.getName());
					hdDatas.add(rowName);

					rowId = new HashMap<String, Object>();
					rowId.put(KEY, forumTreeModel.getId());
					hdDatasId.add(rowId);

					listftm2 = ClientFactory
							.createService(ForumService.class)
							.getTeacherForum(teacher, forumTreeModel);
					List<Map<String, Object>> bjChild = new ArrayList<Map<String, Object>>();

					for (ForumTreeModel forumTreeModel2 : listftm2) {
						Log.v("foreach2", "id=" + forumTreeModel2.getId()
								+ " name=" + forumTreeModel2.getName());
						bjMap = new HashMap<String, Object>();
						bjMap.put(KEY, forumTreeModel2.getName());
						bjChild.add(bjMap);
					}
					bjList.add(bjChild);

				}

			} catch (Exception e) {
				Toast.makeText(this, "找不到分组信息", Toast.LENGTH_SHORT).show();
				e.printStackTrace();
			}

			Log.v("tag", "hdDatas.size()=" + hdDatas.size());
		}
		// Loads the first group's topics at start-up. This also sets hang so that the group rows
		// appear.
		listData(0);
	}

	/**
	 * 查询指定分组下的主题列表
	 * 
	 * @param i
	 */
	private void listData(final int i) {
		// execute builds the query and calls the service; doResult receives the returned
		// PagingRowSet and copies each row into rowdata. Nothing runs until start() is called at
		// the end.
		ProgressExecutor<PagingRowSet> peHuDong = new ProgressExecutor<PagingRowSet>(
				this) {
			@Override
			public PagingRowSet execute() throws Exception {
				PagingQueryParam queryObject = new PagingQueryParam();
				FindSqlParamGener gener = FindSqlParamGener.genAndGener();
				// Limits the query to topics whose a.status is below 3.
				gener.addParam(new FindSqlParam("a.status<?", (short) 3));

				queryObject.setGener(gener);

				TopicService topicService = ClientFactory
						.createService(TopicService.class);

				// Stores the chosen group in the ftm field. The local ftm in initData is a
				// separate variable.
				ftm = listftm.get(i);
				Log.v("logcat", "listftm.get(i):Id=" + listftm.get(i).getId()
						+ ";Name=" + listftm.get(i).getName());
				zuOrRen = listftm.get(i).getId();
				Log.v("logcat", "zu=" + zuOrRen);
				topicData = topicService.queryTopics(queryObject, ftm);

				return topicData;
			}

			@Override
			public void doResult(PagingRowSet topicData) {
				BaseRowSet rs = topicData.getData();
				while (rs.next()) {
					Map<String, Object> row = new HashMap<String, Object>();
					row.put("id", rs.getString("id"));
					row.put("subject", rs.getString("subject"));
					row.put("content", rs.getString("content"));
					row.put("istop", rs.getString("istop"));
					row.put("authorid", rs.getString("authorid"));
					row.put("createtime", rs.getString("createtime"));
					row.put("modifiedid", rs.getString("modifiedid"));
					row.put("modifiedtime", rs.getString("modifiedtime"));
					row.put("replyname", rs.getString("replyname"));
					row.put("authorname", rs.getString("authorname"));

					rowdata.add(row);
				}

				// Resizes the list to the number of groups and unchecks them all. Any earlier
				// checks are therefore lost when another group is queried.
				hang = listzr.size();
				for (int i = 0; i < hang; i++) {
					isSelected.put(i, false);
				}
				mAdapter.notifyDataSetChanged();
			}
		};
		peHuDong.start();
	}

	/**
	 * 查询当前分组下指定子项的主题列表
	 * 
	 * @param i
	 */
	private void listChildData(final int i) {
		// Queries the topics of child i of the current group. It refetches that group's children
		// so the index matches the popup built from bjList, as long as the service returns them in
		// the same order.
		ProgressExecutor<PagingRowSet> peHuDong = new ProgressExecutor<PagingRowSet>(
				this) {
			@Override
			public PagingRowSet execute() throws Exception {
				PagingQueryParam queryObject = new PagingQueryParam();
				FindSqlParamGener gener = FindSqlParamGener.genAndGener();
				gener.addParam(new FindSqlParam("a.status<?", (short) 3));

				queryObject.setGener(gener);

				TopicService topicService = ClientFactory
						.createService(TopicService.class);

				// Picks the user type from LoginUser rather than the stored userType that initData
				// used. If none of the three checks matches, listftm2 keeps its previous value.
				if (LoginUser.isStudent()) {
					listftm2 = ClientFactory
							.createService(ForumService.class)
							.getStudentForum(student, listftm.get(hdPosition));
				} else if (LoginUser.isParent()) {
					listftm2 = ClientFactory
							.createService(ForumService.class).getParentForum(
							parent, listftm.get(hdPosition));
				} else if (LoginUser.isTeacher()) {
					listftm2 = ClientFactory
							.createService(ForumService.class)
							.getTeacherForum(teacher, listftm.get(hdPosition));
				}

				ftm = listftm2.get(i);
				Log.v("logcat", "listftm2.get(i):Id=" + ftm.getId() + ";Name="
						+ ftm.getName());
				// Built with a StringBuilder because getId is appended rather than assigned
				// directly. The value is only logged.
				zuOrRen = new StringBuilder().append(ftm.getId()).toString();
				Log.v("logcat", "Ren=" + zuOrRen);

				topicData = topicService.queryTopics(queryObject, ftm);

				return topicData;
			}

			@Override
			public void doResult(PagingRowSet topicData) {
				BaseRowSet rs = topicData.getData();
				while (rs.next()) {
					Map<String, Object> row = new HashMap<String, Object>();
					row.put("id", rs.getString("id"));
					row.put("subject", rs.getString("subject"));
					row.put("content", rs.getString("content"));
					row.put("istop", rs.getString("istop"));
					row.put("authorid", rs.getString("authorid"));
					row.put("createtime", rs.getString("createtime"));
					row.put("modifiedid", rs.getString("modifiedid"));
					row.put("modifiedtime", rs.getString("modifiedtime"));
					row.put("replyname", rs.getString("replyname"));
					row.put("authorname", rs.getString("authorname"));

					rowdata.add(row);
				}

				// Unlike listData, this keeps the existing checkbox flags and only redraws the
				// visible rows.
				hang = listzr.size();
				mListView1.invalidateViews();
			}
		};
		peHuDong.start();
	}

	/**
	 * 按钮类的实现
	 */
	private void impButton() {
		btBack = (ImageButton) findViewById(R.id.xsjz_back);
		btBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		// Returns the checked rows to the caller. The two builders are fields of the listener but
		// are recreated on every click.
		btSure = (Button) findViewById(R.id.bt_hd_zr_sure);
		btSure.setOnClickListener(new OnClickListener() {
			StringBuilder sb;
			StringBuilder sbId;

			@Override
			public void onClick(View v) {
				sb = new StringBuilder();
				sbId = new StringBuilder();
				// A leading ";" marks that no name has been appended yet; it is removed below.
				// Example: checking rows A and C gives ";" then ";A" then ";A;C", and finally
				// "A;C". If no row is checked, both results are "".
				sb.append(";");
				sbId.append(";");
				for (int i = 0; i < hang; i++) {
					if (isSelected.get(i)) {
						String ns = listzr.get(i).get("zrName");
						String nsId = listzr.get(i).get("zrId");
						if (sb.length() > 1) {
							sb.append(";");
							sbId.append(";");
						}
						sb.append(ns);
						sbId.append(nsId);
					}
				}
				sb.deleteCharAt(0);
				sbId.deleteCharAt(0);
				String zuRen = sb.toString();
				String zuRenId = sbId.toString();
				Log.v("logcat", "zuOrRen=" + zuOrRen);
				Log.v("logcat", "sb.toString()=" + zuRen + ",zuRenId=" + zuRenId);
				// Reuses the Intent that started this activity, adding "zuRen" and "zuRenId" to
				// its existing extras, and sends it back with result code 1.
				Intent intent = getIntent();
				Bundle bundle = intent.getExtras();
				bundle.putString("zuRen", zuRen);
				bundle.putString("zuRenId", zuRenId);
				intent.putExtras(bundle);
				XueYeHDZuRenActivity.this.setResult(1, intent);
				finish();
			}
		});

		btXiala = (Button) findViewById(R.id.bt_hd_xl);
		btXiala2 = (Button) findViewById(R.id.bt_hd_xl2);

		// 互动分组监听
		OnItemClickListener hdClickListener = new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Records the chosen group, resets the child button to "全部", and clears rowdata so
				// listData starts from an empty list.
				hdPosition = position;
				String hds = hdDatas.get(position).get(KEY) + "";

				btXiala.setText(hds);
				btXiala2.setText("全部");
				rowdata.clear();
				listData(position);
				mAdapter.notifyDataSetChanged();
				if (menu != null) {
					menu.window.dismiss();
				}

			}
		};

		// 互动分组下面的子列表
		OnItemClickListener hdChildClickListener = new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Reads the child's name from the list of the group chosen in hdPosition. The same
				// position is passed on to listChildData.
				String hdChild = bjList.get(hdPosition).get(position)
						.get(KEY)
						+ "";
				btXiala2.setText(hdChild);
				rowdata.clear();
				listChildData(position);
				if (menu != null) {
					menu.window.dismiss();
				}
			}
		};

		// 下拉框互动消息 点击事件
		btXiala.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.v("tag", "xiala");
				menu = new PopMenu(v, XueYeHDZuRenActivity.this, hdDatas,
						hdClickListener,
						AppMethod.getWidthandHeight(XueYeHDZuRenActivity.this)[0]);
				menu.changPopState(v);
			}
		});

		// 下拉框Spinner_children
		btXiala2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.v("tag", "xiala");
				// Leaves the popup closed when the chosen group has no entry in bjList, for
				// example when fetching the groups failed and bjList is empty.
				if (hdPosition >= bjList.size()) {
					return;
				}
				menu = new PopMenu(v, XueYeHDZuRenActivity.this, bjList
						.get(hdPosition), hdChildClickListener,
						AppMethod.getWidthandHeight(XueYeHDZuRenActivity.this)[0]);
				menu.changPopState(v);
			}
		});
	}

	/**
	 * 适配器
	 * 
	 */
	private class DataAdapter1 extends BaseAdapter {

		/**
		 * Holds the placeholder map list. Row content comes from listzr and isSelected, not from
		 * mData.
		 */
		ArrayList<HashMap<Object, Object>> mData;

		public DataAdapter1(Context context,
				ArrayList<HashMap<Object, Object>> data) {
			mData = data;
			// Caps hang at the size of data. At construction both are 0, so this only matters if
			// hang was set earlier.
			if (hang > mData.size()) {
				hang = mData.size();
			}
			System.out.println("data.size()=" + data.size());
		}

		@Override
		public int getCount() {
			// Row count is hang rather than mData.size(), so the list grows when a query result
			// sets hang.
			return hang;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows reuse convertView, so the width, checked state, text and background below are
			// set again for every position. The checkbox is made unclickable so that a tap reaches
			// ItemClickEvent, which flips the flag instead.
			if (convertView == null) {
				convertView = mInflater1.inflate(R.layout.xsjz_hudong_zr_item,
						null); 
			}
			((TextView) convertView.findViewById(R.id.item1hudongzr)).setWidth(w);
			((TextView) convertView.findViewById(R.id.item2hudongzr))
					.setWidth(w * 7);
			((CheckBox) convertView.findViewById(R.id.item1hudongzr))
					.setClickable(false);
			((CheckBox) convertView.findViewById(R.id.item1hudongzr))
					.setChecked(isSelected.get(position));

			// Only the entry whose index equals position is written. For example, position 2 shows
			// listzr.get(2) as "id,name".
			for (int i = 0; i < listzr.size(); i++) {
				Map<String, String> row = listzr.get(i);
				if (position == i) {
					String zrId = new StringBuilder().append(row.get("zrId"))
							.toString();// id那一列
					String zrName = new StringBuilder().append(row.get("zrName"))
							.toString();
					((TextView) convertView.findViewById(R.id.item2hudongzr))
							.setText(new StringBuilder().append(zrId)
									.append(",").append(zrName).toString()); 
				}
			}

			// Alternates the background colours: odd positions get colour 1 and even positions get
			// colour 2.
			if (position % 2 != 0) {
				convertView.setBackgroundResource(R.drawable.listview_color_1);
			} else {
				convertView.setBackgroundResource(R.drawable.listview_color_2);
			}

			return convertView;
		}
	}

	/**
	 * 点击中间List的某一行的逻辑
	 * 
	 */
	class ItemClickEvent implements AdapterView.OnItemClickListener {

		/**
		 * Flips the checked flag of the tapped row and redraws the list. The checkbox shows the
		 * new value through getView.
		 */
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Log.v("tag", "选中第" + String.valueOf(position + 1) + "行");
			if (isSelected.get(position)) {

				isSelected.put(position, false);
				Log.v("logcat", "isSelected=" + isSelected.get(position));
				mAdapter.notifyDataSetChanged();
			} else {
				isSelected.put(position, true);
				mAdapter.notifyDataSetChanged();
				Log.v("logcat", "isSelected=" + isSelected.get(position));

			}
		}
	}

	/**
	 * 分辨率之间的部件调整
	 */
	private void fenbl() {
		// 获取手机的分辨率
		dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Integer division. For example, a width of 1080 px gives w = 135, which makes the text
		// column 945 px.
		w = dm.widthPixels / 8;
	}

	@Override
	protected void onResume() {
		super.onResume();
		
	}

}
