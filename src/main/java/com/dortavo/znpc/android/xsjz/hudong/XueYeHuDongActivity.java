/*
 * Shows the discussion topics of the signed-in user's forums as a paged four-column list. Startup
 * reads the user type from the "znpc_sp" preferences and fetches that user's top-level forums and
 * each one's child forums. It fills hdDatas, hdDatasId and bjList at the same indexes as listftm.
 * Two drop-down buttons pick a top-level forum or one of its children; listData or listChildData
 * then query its topics, append them to rowdata and adjust hang, which the adapter uses as its row
 * count. The footer raises hang and offset to fetch the next page, and tapping a row stores its
 * topic id and opens the topic screen.
 */
package com.dortavo.znpc.android.xsjz.hudong;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dortavo.znpc.android.R;
import com.dortavo.znpc.android.js.PopMenu;
import com.dortavo.znpc.android.main.LoginUser;
import com.dortavo.znpc.android.main.UserMsg;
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

public class XueYeHuDongActivity extends Activity {

	private HVListView mListView1;
	private TextView edTitle;
	private ImageButton btBack;

	private ViewHolderHuDong holder;
	private LayoutInflater mInflater1;
	private DataAdapter1 mAdapter;
	private View view;
	private TextView textMore;
	private DisplayMetrics dm;
	/**
	 * Width unit in pixels; the four columns take 1, 7 and 4 and 4 units, sixteen in all.
	 */
	private int w;

	private SharedPreferences mPerferences;
	private SharedPreferences.Editor mEditor;

	/**
	 * Top-level forums in service order; a position picked in the first drop-down indexes this
	 * list and hdDatas, hdDatasId and bjList alike.
	 */
	private List<ForumTreeModel> listftm = null;
	/**
	 * Child forums from the latest child query, overwritten by each such query; listChildData
	 * refetches it before reading it.
	 */
	private List<ForumTreeModel> listftm2 = null;
	/**
	 * The one key used in the single-entry maps handed to PopMenu and read back in the click
	 * listeners.
	 */
	private static final String KEY = "key";
	public static List<String> listStr1 = new ArrayList<String>();
	static List<String> listStr2 = new ArrayList<String>();
	static List<String> listStr3 = new ArrayList<String>();
	static List<String> listStr4 = new ArrayList<String>();
	private Student student;
	private Parent parent;
	private TTeacher teacher;
	private Button btFatie;
	/**
	 * Index of the selected top-level forum, 0 until the user picks another.
	 */
	private int hdPosition = 0;
	/**
	 * Index of the selected child forum, or -1 when the whole top-level forum is shown; the footer
	 * uses it to choose which loader to rerun.
	 */
	private int renInt = -1;
	/**
	 * Latest popup, kept so an item click can dismiss it.
	 */
	private PopMenu menu;
	/**
	 * Start value for the next page query; 0 for a fresh list.
	 */
	private int offset = 0;
	private PagingRowSet topicData;
	/**
	 * Loaded topic rows, each a map of ten string columns; pages are appended, and a change of
	 * forum clears it.
	 */
	List<Map<String, Object>> rowdata = new ArrayList<Map<String, Object>>();
	/**
	 * Size of rowdata after the latest load.
	 */
	private int rowSize;
	private int userType = 0;
	private Map<String, Object> rowName = null;
	private Map<String, Object> rowId = null;
	private Map<String, Object> bjMap = null;
	/**
	 * Child forum names per top-level forum, at the same index as hdDatas.
	 */
	ArrayList<List<Map<String, Object>>> bjList;
	private List<Map<String, Object>> hdDatas;
	private List<Map<String, Object>> hdDatasId;
	private ForumTreeModel ftm;
	/**
	 * Row count the adapter reports; starts at 20, grows by 20 per footer click and drops to
	 * rowSize when a load returns fewer rows.
	 */
	private int hang;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.v("XueYeHuDongActivity", "onCreate");
		// The custom title feature must be requested before setContentView and its layout set
		// after it, as the platform requires.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.xsjz_hudong);

		mPerferences = getSharedPreferences("znpc_sp", MODE_PRIVATE);
		mEditor = mPerferences.edit();

		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.xy_top);

		edTitle = (TextView) findViewById(R.id.xsjz_center);
		edTitle.setText("学业互动");

		// 调用获得界面宽度分量方法
		fenbl();

		// 数据加载
		initData();
		impButton();
	}

	private void initData() {

		mListView1 = (HVListView) findViewById(android.R.id.list);
		mListView1.mListHead = (LinearLayout) findViewById(R.id.xsjz_head_hudong);
		mListView1.mListHead.setBackgroundResource(R.drawable.ta_bj_icon);
		TextView t11 = (TextView) findViewById(R.id.item1hudong);
		TextView t12 = (TextView) findViewById(R.id.item2hudong);
		TextView t13 = (TextView) findViewById(R.id.item3hudong);
		TextView t14 = (TextView) findViewById(R.id.item4hudong);
		// Same unit widths as each row's cells in getView, so header and row columns line up.
		t11.setWidth(w);
		t12.setWidth(w * 7);
		t13.setWidth(w * 4);
		t14.setWidth(w * 4);

		// 注册加载更多函数
		addPageMore();

		// The footer was added just above, before setAdapter, which ListView requires on older
		// platform versions.
		mAdapter = new DataAdapter1(); // 新建适配器对象
		mListView1.setAdapter(mAdapter); // 设置adapter
		mListView1.setOnItemClickListener(new ItemClickEvent());
		// 获得布局加载器
		mInflater1 = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

		student = new Student();
		parent = new Parent();
		// An empty model is passed as the parent in the first service call; each returned forum is
		// then passed in the same place to fetch its children.
		ForumTreeModel ftm = new ForumTreeModel();
		hdDatas = new ArrayList<Map<String, Object>>();
		hdDatasId = new ArrayList<Map<String, Object>>();
		bjList = new ArrayList<List<Map<String, Object>>>();

		// Any value other than the three known constants leaves all the forum lists empty.
		userType = mPerferences.getInt("ConstantsUTY", 0);
		if (userType == Constants.UTY_XS.shortValue()) {
			try {
				student = LoginUser.getStudent();
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(this, "获取不到用户信息", Toast.LENGTH_SHORT).show();
			}
			// Each pass records the forum's name and id under KEY and its child names in bjList,
			// so after a full run the lists are index-aligned; an exception part-way keeps
			// whatever was already added.
			bjList.clear();
			try {
				System.out.println("测试：" + student.getName());
				listftm = ClientFactory.createService(ForumService.class)
						.getStudentForum(student, ftm);
				for (ForumTreeModel forumTreeModel : listftm) {
					Log.v("foreach", "id=" + forumTreeModel.getId() + " name="
							+ forumTreeModel.getName());
					System.out.println("测试2" + forumTreeModel.getName());

					rowName = new HashMap<String, Object>();
					rowName.put(KEY, forumTreeModel.getName());
					hdDatas.add(rowName);

					rowId = new HashMap<String, Object>();
					rowId.put(KEY, forumTreeModel.getId());
					hdDatasId.add(rowId);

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
			} catch (Exception e) {
				Toast.makeText(this, "找不到分组信息", Toast.LENGTH_SHORT).show();
				e.printStackTrace();
			}
			Log.v("tag", "hdDatas.size()=" + hdDatas.size());
		} else if (userType == Constants.UTY_JZ.shortValue()) {
			try {
				parent = LoginUser.getParent();
			} catch (Exception e) {
				Toast.makeText(this, "获取不到用户信息", Toast.LENGTH_SHORT).show();
				e.printStackTrace();
			}
			bjList.clear();
			try {
				listftm = ClientFactory.createService(ForumService.class)
						.getParentForum(parent, ftm);
				for (ForumTreeModel forumTreeModel : listftm) {
					Log.v("foreach", "id=" + forumTreeModel.getId() + " name="
							+ forumTreeModel.getName());

					rowName = new HashMap<String, Object>();
					rowName.put(KEY, forumTreeModel.getName());
					hdDatas.add(rowName);

					rowId = new HashMap<String, Object>();
					rowId.put(KEY, forumTreeModel.getId());
					hdDatasId.add(rowId);

					listftm2 = ClientFactory.createService(ForumService.class)
							.getParentForum(parent, forumTreeModel);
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
			} catch (Exception e) {
				Toast.makeText(this, "找不到该组信息", Toast.LENGTH_SHORT).show();
				e.printStackTrace();
			}
			Log.v("tag", "hdDatas.size()=" + hdDatas.size());
		} else if (userType == Constants.UTY_JS.shortValue()) {
			try {
				teacher = LoginUser.getTeacher();
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(this, "获取不到用户信息", Toast.LENGTH_SHORT).show();
			}
			bjList.clear();
			try {
				listftm = ClientFactory.createService(ForumService.class)
						.getTeacherForum(teacher, ftm);
				for (ForumTreeModel forumTreeModel : listftm) {
					Log.v("foreach", "id=" + forumTreeModel.getId() + " name="
							+ forumTreeModel.getName());

					rowName = new HashMap<String, Object>();
					rowName.put(KEY, forumTreeModel.getName());
					hdDatas.add(rowName);

					rowId = new HashMap<String, Object>();
					rowId.put(KEY, forumTreeModel.getId());
					hdDatasId.add(rowId);

					listftm2 = ClientFactory.createService(ForumService.class)
							.getTeacherForum(teacher, forumTreeModel);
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
			} catch (Exception e) {
				Toast.makeText(this, "找不到分组信息", Toast.LENGTH_SHORT).show();
				e.printStackTrace();
			}
			Log.v("tag", "hdDatas.size()=" + hdDatas.size());
		}

		// Startup shows the first page of 20 rows for the first top-level forum.
		hang = 20;
		listData(hdPosition);

	}

	/**
	 * Loads one page of topics for top-level forum i; execute builds and runs the query and
	 * doResult receives the row set it returned.
	 */
	private void listData(int i) {
		ProgressExecutor<PagingRowSet> peHuDong = new ProgressExecutor<PagingRowSet>(
				this) {
			@Override
			public PagingRowSet execute() throws Exception {
				FindSqlParamGener gener = FindSqlParamGener.genAndGener();
				// Only topics with a status below 3 are requested.
				gener.addParam(new FindSqlParam("a.status<?", (short) 3));
				// A first load has offset 0 and hang 20, giving (0, 21); after one footer click
				// hang is 40 and offset 21, giving (21, 20).
				PagingQueryParam queryObject = new PagingQueryParam(offset,
						hang + 1 - offset, gener);
				TopicService topicService = ClientFactory
						.createService(TopicService.class);

				ftm = listftm.get(i);
				Log.v("logcat", "Id=" + listftm.get(i).getId() + ";Name="
						+ listftm.get(i).getName());

				topicData = topicService.queryTopics(queryObject, ftm);

				return topicData;
			}

			@Override
			public void doResult(PagingRowSet topicData) {
				BaseRowSet rs = topicData.getData();
				// Rows are appended rather than replaced, so successive pages build one list;
				// callers clear rowdata when the forum changes.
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

				rowSize = rowdata.size();
				// A short result ends paging: hang drops to the real count and the footer text is
				// cleared. E.g. 13 rows with hang 20 leave 13 list rows, while 21 rows keep hang
				// at 20 and show the more text.
				if (rowSize < hang) {
					hang = rowSize;
					textMore.setText("");
					Log.v("logcat", "hang=" + rowSize);
				} else {
					textMore.setText("加载更多的数据...");
				}
				// Redraws the visible rows so the adapter refills them from rowdata.
				mListView1.invalidateViews();
			}
		};
		peHuDong.start();
	}

	/**
	 * Same paging and row handling as listData, but for child forum i of the selected top-level
	 * forum.
	 */
	private void listChildData(int i) {
		ProgressExecutor<PagingRowSet> peHuDong = new ProgressExecutor<PagingRowSet>(
				this) {
			@Override
			public PagingRowSet execute() throws Exception {
				FindSqlParamGener gener = FindSqlParamGener.genAndGener();
				gener.addParam(new FindSqlParam("a.status<?", (short) 3));
				PagingQueryParam queryObject = new PagingQueryParam(offset,
						hang + 1 - offset, gener);
				TopicService topicService = ClientFactory
						.createService(TopicService.class);
				// The child list is fetched again for the role LoginUser reports, not the stored
				// userType, and child i is taken from that fresh list.
				if (LoginUser.isStudent()) {
					listftm2 = ClientFactory.createService(
							ForumService.class).getStudentForum(student,
							listftm.get(hdPosition));
				} else if (LoginUser.isParent()) {
					listftm2 = ClientFactory.createService(
							ForumService.class).getParentForum(parent,
							listftm.get(hdPosition));
				} else if (LoginUser.isTeacher()) {
					listftm2 = ClientFactory.createService(
							ForumService.class).getTeacherForum(teacher,
							listftm.get(hdPosition));
				}
				ftm = listftm2.get(i);
				Log.v("logcat", "Id=" + ftm.getId() + ";Name=" + ftm.getName());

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

				rowSize = rowdata.size();
				if (rowSize < hang) {
					hang = rowSize;
					textMore.setText("");
					Log.v("logcat", "hang=" + rowSize);
				} else {
					textMore.setText("加载更多的数据...");
				}
				mListView1.invalidateViews();

			}
		};
		peHuDong.start();

	}

	// 增加更多页面数据
	private void addPageMore() {
		// Footer row whose text shows whether another page can be requested.
		view = LayoutInflater.from(this).inflate(R.layout.list_page_load, null);
		textMore = (TextView) view.findViewById(R.id.more_id);
		mListView1.addFooterView(view);
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// More is requested only when the last load reached hang; e.g. hang 20 and rowSize
				// 21 become hang 40 and offset 21. With exactly 20 rows, hang is not below rowSize
				// and the click does nothing.
				if (hang < rowSize) {
					hang = hang + 20;
					// The adapter now reports the larger hang; rows past rowdata show only their
					// number until the new rows are filled in.
					mAdapter.notifyDataSetChanged();
					offset = hang - 19;
					// A selected child forum is paged through listChildData, otherwise the
					// top-level forum.
					if (renInt != -1) {
						listChildData(renInt);
					} else {
						listData(hdPosition);
					}
				}
			}

		});
	}

	private void impButton() {

		// 返回
		btBack = (ImageButton) findViewById(R.id.xsjz_back);
		btBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		// 发帖
		btFatie = (Button) findViewById(R.id.bt_hd_ft);
		btFatie.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// 调转界面
				Intent intent = new Intent(XueYeHuDongActivity.this,
						XueYeHDnewTopicActivity.class);
				startActivityForResult(intent, 1);
			}
		});

		// 下拉
		Button btXiala = (Button) findViewById(R.id.bt_hd_xl);
		Button btXiala2 = (Button) findViewById(R.id.bt_hd_xl2);

		// Choosing a top-level forum resets the child label to 全部, clears the rows and paging, and
		// loads the first page of that forum.
		AdapterView.OnItemClickListener hdClickListener = new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				renInt = -1;
				hdPosition = position;
				String hds = "" + hdDatas.get(position).get(KEY);
				btXiala.setText(hds);
				btXiala2.setText("全部");
				rowdata.clear();
				offset = 0;
				hang = 20;
				listData(position);
				mAdapter.notifyDataSetChanged();
				if (menu != null) {
					menu.window.dismiss();
				}
			}
		};

		// Choosing a child forum takes its name from bjList at the current top-level index and
		// reloads that child's topics from the start.
		AdapterView.OnItemClickListener hdChildClickListener = new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				String hdChild = "" + bjList.get(hdPosition).get(position).get(KEY);
				btXiala2.setText(hdChild);
				renInt = position;
				rowdata.clear();
				offset = 0;
				hang = 20;
				listChildData(renInt);
				if (menu != null) {
					menu.window.dismiss();
				}
			}
		};

		btXiala.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.v("tag", "xiala");
				// A new popup is built on every click from the current hdDatas.
				menu = new PopMenu(v, XueYeHuDongActivity.this, hdDatas,
						hdClickListener,
						AppMethod.getWidthandHeight(XueYeHuDongActivity.this)[0]);
				menu.changPopState(v);
			}
		});

		btXiala2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.v("tag", "xiala");
				// The second drop-down opens only when a child list exists for the selected forum,
				// so nothing opens if the forum query failed before reaching it.
				if (bjList.size() > hdPosition) {
					menu = new PopMenu(
							v,
							XueYeHuDongActivity.this,
							bjList.get(hdPosition),
							hdChildClickListener,
							AppMethod
									.getWidthandHeight(XueYeHuDongActivity.this)[0]);
					menu.changPopState(v);
				}
			}
		});

	}

	private void fenbl() {

		dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		// Integer division: a 1080-pixel-wide screen gives 67, so the 16 units cover 1072 pixels.
		w = dm.widthPixels / 16;
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 1 is the one used to open the new-topic screen; only result code 1 from it
		// triggers the reload.
		if (requestCode == 1 && resultCode == 1) {
			rowdata.clear();
			// Returns to the first top-level forum with no child selected and reloads its first
			// page, as at startup.
			hdPosition = 0;
			renInt = -1;
			offset = 0;
			hang = 20;
			if (!hdDatas.isEmpty()) {
				((Button) findViewById(R.id.bt_hd_xl)).setText("" + hdDatas.get(0).get(KEY));
			}
			((Button) findViewById(R.id.bt_hd_xl2)).setText("全部");
			listData(hdPosition);
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// Item id 1 is matched in onOptionsItemSelected to open UserMsg.
		menu.add(0, 1, 1, "修改密码").setIcon(R.drawable.icon_setting);
		return true;

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 1:
			Intent intent = new Intent(XueYeHuDongActivity.this, UserMsg.class);
			startActivity(intent);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	private class DataAdapter1 extends BaseAdapter {

		@Override
		public int getCount() {
			// The count follows hang rather than rowdata, so a footer click shows the added rows
			// as soon as hang changes.
			return hang;
		}

		@Override
		public Object getItem(int position) {
			// Rows are not looked up through the adapter; the click handler reads rowdata
			// directly.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			// A new row view is inflated and its four cells cached in a holder; a recycled view
			// reuses the holder stored in its tag.
			if (convertView == null) {

				convertView = mInflater1
						.inflate(R.layout.xsjz_hudong_item, null);

				holder = new ViewHolderHuDong();

				holder.item1hudong = (TextView) convertView
						.findViewById(R.id.item1hudong);
				holder.item2hudong = (TextView) convertView
						.findViewById(R.id.item2hudong);
				holder.item3hudong = (TextView) convertView
						.findViewById(R.id.item3hudong);
				holder.item4hudong = (TextView) convertView
						.findViewById(R.id.item4hudong);

				convertView.setTag(holder);

			} else {
				holder = (ViewHolderHuDong) convertView.getTag();
			}
			holder.item1hudong.setWidth(w);
			holder.item2hudong.setWidth(w * 7);
			holder.item3hudong.setWidth(w * 4);
			holder.item4hudong.setWidth(w * 4);
			// Cells are cleared first because a recycled view still holds text from its previous
			// row.
			holder.item1hudong.setText("");
			holder.item2hudong.setText("");
			holder.item3hudong.setText("");
			holder.item4hudong.setText("");

			// With any data loaded every row shows its 1-based number; only the row whose index
			// equals position fills the other cells.
			for (int i = 0; i < rowdata.size(); i++) {
				holder.item1hudong.setText((position + 1) + "");
				Map<String, Object> row = rowdata.get(i);
				if (position == i) {
					String createtime = "" + row.get("createtime");
					String modifiedtime = "" + row.get("modifiedtime");
					holder.item2hudong.setText("" + row.get("subject"));
					// A time appears only when its string is longer than 20 characters, cut to the
					// first 19; a missing value becomes "null" and is left blank.
					if (createtime.length() > 20)
						holder.item3hudong.setText(row.get("authorname")
								+ "\n(" + createtime.substring(0, 19) + ")");
					else
						holder.item3hudong.setText("");

					if (modifiedtime.length() > 20)
						holder.item4hudong.setText(row.get("replyname") + "\n("
								+ modifiedtime.substring(0, 19) + ")");
					else
						holder.item4hudong.setText("");
				}
			}

			// Odd and even positions alternate backgrounds.
			if (position % 2 != 0) {
				convertView
						.setBackgroundResource(R.drawable.listview_color_1);
			} else {
				convertView
						.setBackgroundResource(R.drawable.listview_color_2);
			}

			return convertView;
		}

	}

	/**
	 * Holds one row's four cells, stored as the row view's tag.
	 */
	class ViewHolderHuDong {
		TextView item1hudong;
		TextView item2hudong;
		TextView item3hudong;
		TextView item4hudong;
	}

	/**
	 * Opens the tapped topic.
	 */
	class ItemClickEvent implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position,
				long arg3) {
			// With no row loaded at this position there is nothing to open, so only a notice is shown.
			if (position < rowdata.size()) {
				Map<String, Object> row = rowdata.get(position);
				String topicId = "" + row.get("id");
				Log.v("tag", "选中第" + String.valueOf(position + 1) + "行");
				// The topic id is written under "topicId" in the same preferences file before
				// XueYeHDTopicActivity starts.
				mPerferences = getSharedPreferences("znpc_sp", MODE_PRIVATE);
				mEditor = mPerferences.edit();
				mEditor.putString("topicId", topicId);
				mEditor.commit();
				startActivity(new Intent(XueYeHuDongActivity.this,
						XueYeHDTopicActivity.class));
			} else {
				Toast.makeText(XueYeHuDongActivity.this, "没有数据", Toast.LENGTH_SHORT).show();
			}
		}
	}
}
