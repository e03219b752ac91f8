/*
 * Provides a screen where a logged-in student, parent or teacher writes a forum topic and posts it
 * to a chosen forum. onCreate sets the custom title bar and buttons, then loads forums in a
 * ProgressExecutor. ForumService is called by role, chosen from the user type saved in shared
 * preferences, and the results fill three index-aligned lists: forum names, forum ids, and for
 * each forum the names of its child forums. The group button and the person button pick a forum
 * from these lists and set forumid. The submit button checks the text fields, then saves an
 * HD_Topic through TopicService and closes the screen when the save returns 1.
 */
package com.dortavo.znpc.android.xsjz.hudong;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dortavo.znpc.android.R;
import com.dortavo.znpc.android.js.PopMenu;
import com.dortavo.znpc.android.main.LoginUser;
import com.dortavo.znpc.android.utils.AppMethod;
import com.dortavo.znpc.userParam.shared.Constants;
import com.dortavo.znpc.userParam.shared.model.Parent;
import com.dortavo.znpc.userParam.shared.model.Student;
import com.dortavo.znpc.userParam.shared.model.TTeacher;
import com.dortavo.znts.hd.client.service.ForumService;
import com.dortavo.znts.hd.client.service.TopicService;
import com.dortavo.znts.hd.shared.model.ForumTreeModel;
import com.dortavo.znts.hd.shared.model.HD_Topic;

import eb.android.DialogUtils;
import eb.android.ProgressExecutor;
import eb.client.ClientFactory;
import eb.dao.FindSqlParam;
import eb.dao.FindSqlParamGener;
import eb.dao.paging.PagingQueryParam;
import eb.pub.UIDUtils;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class XueYeHDnewTopicActivity extends Activity {
	private Button btQuxiao, btTijiao, btZu, btRen;
	private ImageButton btBack;
	private TextView edTitle;
	private EditText et_topic_name;
	private EditText et_topic_content;
	
	private SharedPreferences mPerferences;
	private Student student;
	private Parent parent;
	private TTeacher teacher;
	private List<ForumTreeModel> listftm = null;// 获取班级信息
	private List<ForumTreeModel> listftm2 = null;// 获取小组信息

	/**
	 * hdDatas and hdDatasId are parallel lists: index i holds the name and the id of entry i in
	 * listftm, each in a one-entry map.
	 */
	private List<Map<String, Object>> hdDatas;
	private List<Map<String, Object>> hdDatasId;
	/**
	 * Index of the chosen group into hdDatas, hdDatasId, bjList and listftm. It starts at 0, which
	 * matches the default forumid taken from the first entry.
	 */
	private int hdPosition = 0;
	private PopMenu menu;
	/**
	 * One list of child-forum names per top-level entry, kept at the same index as hdDatas.
	 */
	ArrayList<List<Map<String, Object>>> bjList;
	ArrayList<List<Map<String, Object>>> renIdList;
	private ForumTreeModel ftm;
	List<Map<String, Object>> rowdata = new ArrayList<Map<String, Object>>();
	List<Map<String, String>> listzr = new ArrayList<Map<String, String>>();

	/**
	 * Every row map built in this class stores its single value under this key.
	 */
	private static final String KEY = "key";

	private int userType = 0;
	private Map<String, Object> rowName = null;
	private Map<String, Object> rowId = null;
	private Map<String, Object> bjMap = null;
	private String forumid;
	private HD_Topic topic;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.xsjz_hudong_edit_topic);
		mPerferences = getSharedPreferences("znpc_sp",
				Activity.MODE_PRIVATE);
		mPerferences.edit();
		initBtl();
		// initZr runs through a ProgressExecutor, while initTopic runs right after start() is
		// called. The forum lists can therefore still be empty when the buttons are first pressed,
		// and the person button checks bjList's size for this case.
		new ProgressExecutor<Void>(this) {
			@Override
			public Void execute() throws Exception {
				initZr();
				return null;
			}
		}.start();
		// initTopic creates the HD_Topic, with its generated id, author and creation time, once
		// per screen. Every submit from this screen sends that same object.
		initTopic();
	}

	private void initZr() {

		student = new Student();
		parent = new Parent();
		teacher = new TTeacher();
		hdDatas = new ArrayList<Map<String, Object>>();
		hdDatasId = new ArrayList<Map<String, Object>>();
		bjList = new ArrayList<List<Map<String, Object>>>();
		renIdList = new ArrayList<List<Map<String, Object>>>();
		// A user type that matches none of the three branches leaves every list empty and forumid
		// null.
		userType = mPerferences.getInt("ConstantsUTY", 0);
		// 获取学生用户的小组信息
		if (userType == Constants.UTY_XS.shortValue()) {
			try {
				student = LoginUser.getStudent();
			} catch (Exception e) {
				e.printStackTrace();
				DialogUtils.showShortToast(this, "获取不到用户信息");
			}
			bjList.clear();
			renIdList.clear();

			try {
				// ftm is never assigned in this class, so this call gets null as its second
				// argument. Each entry it returns is then passed back as the second argument to
				// fetch that entry's children.
				listftm = ClientFactory.createService(ForumService.class)
						.getStudentForum(student, ftm);
				for (ForumTreeModel forumTreeModel : listftm) {
					Log.v("foreach",
							"id=" + forumTreeModel.getId() + " name="
									+ forumTreeModel.getName());

					// Only the student branch fills listzr, with string copies of each id and
					// name.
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

					// A child list is added for every top-level entry, even an empty one, so
					// bjList.get(i) stays aligned with hdDatas.get(i).
					List<Map<String, Object>> bjChild = null;

					listftm2 = ClientFactory.createService(ForumService.class)
							.getStudentForum(student, forumTreeModel);
					bjChild = new ArrayList<Map<String, Object>>();
					for (ForumTreeModel forumTreeModel2 : listftm2) {
						Log.v("logcat",
								"id=" + forumTreeModel2.getId() + " name="
										+ forumTreeModel2.getName());
						bjMap = new HashMap<String, Object>();
						bjMap.put(KEY, forumTreeModel2.getName());
						bjChild.add(bjMap);
					}
					bjList.add(bjChild);
				}

			} catch (Exception e) {
				DialogUtils.showShortToast(XueYeHDnewTopicActivity.this, "找不到分组信息");
				e.printStackTrace();
			}
		}

		// 获取家长用户的小组信息
		else if (userType == Constants.UTY_JZ.shortValue()) {
			try {
				parent = LoginUser.getParent();
			} catch (Exception e) {
				DialogUtils.showShortToast(XueYeHDnewTopicActivity.this, "获取不到用户信息");
				e.printStackTrace();
			}
			bjList.clear();
			try {
				listftm = ClientFactory.createService(ForumService.class)
						.getParentForum(parent, ftm);
				for (ForumTreeModel forumTreeModel : listftm) {
					Log.v("foreach",
							"id=" + forumTreeModel.getId() + " name="
									+ forumTreeModel.getName());
					rowName = new HashMap<String, Object>();
					rowName.put(KEY, forumTreeModel.getName());
					hdDatas.add(rowName);

					rowId = new HashMap<String, Object>();
					rowId.put(KEY, forumTreeModel.getId());
					hdDatasId.add(rowId);
					List<Map<String, Object>> bjChild = null;

					listftm2 = ClientFactory.createService(ForumService.class)
							.getParentForum(parent, forumTreeModel);
					bjChild = new ArrayList<Map<String, Object>>();
					for (ForumTreeModel forumTreeModel2 : listftm2) {
						bjMap = new HashMap<String, Object>();
						bjMap.put(KEY, forumTreeModel2.getName());
						bjChild.add(bjMap);
					}
					bjList.add(bjChild);
				}

			} catch (Exception e) {
				DialogUtils.showShortToast(this, "找不到该组信息");
				e.printStackTrace();
			}
		}
		// 获取教师用户的小组信息
		else if (userType == Constants.UTY_JS.shortValue()) {
			try {
				teacher = LoginUser.getTeacher();
			} catch (Exception e) {
				e.printStackTrace();
				DialogUtils.showShortToast(this, "获取不到用户信息");
			}
			bjList.clear();
			try {
				listftm = ClientFactory.createService(ForumService.class)
						.getTeacherForum(teacher, ftm);// 查询该所组信息
				for (ForumTreeModel forumTreeModel : listftm) {
					Log.v("foreach",
							"id=" + forumTreeModel.getId() + " name="
									+ forumTreeModel.getName());
					rowName = new HashMap<String, Object>();
					rowName.put(KEY, forumTreeModel.getName());
					hdDatas.add(rowName);

					rowId = new HashMap<String, Object>();
					rowId.put(KEY, forumTreeModel.getId());
					hdDatasId.add(rowId);

					List<Map<String, Object>> bjChild = null;
					listftm2 = ClientFactory.createService(ForumService.class)
							.getTeacherForum(teacher, forumTreeModel);
					bjChild = new ArrayList<Map<String, Object>>();
					for (ForumTreeModel forumTreeModel2 : listftm2) {
						bjMap = new HashMap<String, Object>();
						bjMap.put(KEY, forumTreeModel2.getName());
						bjChild.add(bjMap);
					}
					bjList.add(bjChild);
				}

			} catch (Exception e) {
				DialogUtils.showShortToast(this, "找不到分组信息");
				e.printStackTrace();
			}
		}
		// String concatenation turns the id into text. With no entries, forumid stays null until
		// the user picks a group.
		if (hdDatasId.size() > 0) {
			forumid = hdDatasId.get(0).get(KEY) + "";
		}
	}

	private void initTopic() {
		PagingQueryParam queryObject = new PagingQueryParam();
		FindSqlParamGener gener = FindSqlParamGener.genAndGener();
		gener.addParam(new FindSqlParam("a.status<?", (short) 3));
		queryObject.setGener(gener);
		topic = new HD_Topic();
		// The id is generated here, not in execute, so repeated submits from one screen carry the
		// same topic id.
		String newTopicId = UIDUtils.genUID();
		topic.setId(newTopicId);
		topic.setAuthorid(LoginUser.getUserid());
		topic.setCreatetime(new Timestamp(System.currentTimeMillis()));

		et_topic_name = (EditText) this.findViewById(R.id.xsjz_hd_ed_topic);
		et_topic_content = (EditText) this
				.findViewById(R.id.xsjz_hd_et_content);

		// This executor is built once, and its start() is called on each submit click that passes
		// the empty-field check.
		final ProgressExecutor<Integer> peNewTopic = new ProgressExecutor<Integer>(
				this) {
			int i;

			@Override
			public Integer execute() throws Exception {
				TopicService topicService = ClientFactory
						.createService(TopicService.class);
				String[] cols = null;
				// The fields are read at submit time, so the latest text is saved. forumid is
				// whatever the group or person menu last set.
				topic.setSubject(et_topic_name.getText().toString());
				topic.setForumid(forumid);
				topic.setContent(et_topic_content.getText().toString());

				// This second empty check returns 0 without calling the service, and doResult
				// reports 0 as a failed post.
				if (topic.getSubject() == null
						|| topic.getSubject().equals("")
						|| topic.getContent() == null
						|| topic.getContent().equals("")) {
					i = 0;
				} else {
					i = topicService.saveTopic(topic, cols, true);
				}
				return i;
			}

			@Override
			public void doResult(Integer i) {
				// Only a return of exactly 1 counts as success. setResult(1) runs before
				// onBackPressed, so the calling activity receives result code 1.
				if (i == 1) {
					XueYeHDnewTopicActivity.this.setResult(1);
					XueYeHDnewTopicActivity.this.onBackPressed();

					Toast.makeText(XueYeHDnewTopicActivity.this, "发帖成功！",
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(XueYeHDnewTopicActivity.this, "发帖失败！",
							Toast.LENGTH_SHORT).show();
					// Any result other than 1 keeps the screen open with the entered text, so
					// it can be submitted again.
				}
			}

		};

		btTijiao = (Button) this.findViewById(R.id.xsjz_hd_bt_tijiao);
		btTijiao.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// An empty subject or content shows a message and starts no background work.
				if (et_topic_name.getText().toString() == null
						|| et_topic_name.getText().toString().equals("")
						|| et_topic_content.getText().toString() == null
						|| et_topic_content.getText().toString().equals("")) {
					DialogUtils.showShortToast(XueYeHDnewTopicActivity.this,
							"主题或内容不为空！");
				} else {
					peNewTopic.start();
				}
			}
		});
	}

	@SuppressLint("WrongViewCast")
	private void initBtl() {
		// The custom title only works because onCreate requested FEATURE_CUSTOM_TITLE before
		// setContentView, and initBtl runs after setContentView.
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.xy_top);// 引用自定义标题栏布局
		edTitle = (TextView) findViewById(R.id.xsjz_center);
		edTitle.setText("发表新帖");
		btBack = (ImageButton) findViewById(R.id.xsjz_back);
		btBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				XueYeHDnewTopicActivity.this.onBackPressed();
			}
		});

		btQuxiao = (Button) findViewById(R.id.xsjz_hd_bt_quxiao);
		btQuxiao.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				XueYeHDnewTopicActivity.this.onBackPressed();
			}
		});

		btZu = (Button) findViewById(R.id.xsjz_hd_ed_zu);
		btRen = (Button) findViewById(R.id.xsjz_hd_ed_ren);
		btZu.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Choosing a group sets hdPosition and makes that group's id the target forum. The
				// person button is reset to "全部" because a child picked earlier belongs to the
				// previous group.
				AdapterView.OnItemClickListener hdClickListener = new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						hdPosition = position;
						String hds = hdDatas.get(position).get(KEY) + "";
						forumid = hdDatasId.get(hdPosition).get(KEY) + "";
						btZu.setText(hds);
						btRen.setText("全部");
						if (menu != null) {
							menu.window.dismiss();
						}
					}
				};
				int[] screenSize = AppMethod
						.getWidthandHeight(XueYeHDnewTopicActivity.this);
				// The popup is rebuilt on each click from the current hdDatas, so it shows
				// whatever initZr has loaded by then.
				menu = new PopMenu(v, XueYeHDnewTopicActivity.this, hdDatas,
						hdClickListener, screenSize[0]);
				menu.changPopState(v);
			}
		});
		btRen.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				AdapterView.OnItemClickListener hdChildClickListener = new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> aView, // The
																	// AdapterView
																	// where
																	// the click
																	// happened
							View view, // The view within the AdapterView that
										// was clicked
							int position, // The position of the view in the
											// adapter
							long id // The row id of the item that was clicked
					) {
						// Example: with groups A (children x, y) and B (child z), picking B sets
						// hdPosition to 1. This menu then lists [z], and position 0 reads "z" from
						// bjList.get(1).get(0).
						String hdChild = bjList.get(hdPosition).get(position)
								.get(KEY)
								+ "";

						// The children of the chosen group are fetched again by role, using
						// LoginUser's checks rather than userType. The child's id is then taken at
						// the menu position, so this fresh list must come back in the same order
						// as the one loaded in initZr.
						listftm2 = null;
						if (LoginUser.isStudent()) {
							try {
								listftm2 = ClientFactory
										.createService(ForumService.class)
										.getStudentForum(student,
												listftm.get(hdPosition));
							} catch (Exception e) {
								e.printStackTrace();
							}
						} else if (LoginUser.isParent()) {
							try {
								listftm2 = ClientFactory
										.createService(ForumService.class)
										.getParentForum(parent,
												listftm.get(hdPosition));
							} catch (Exception e) {
								e.printStackTrace();
							}
						} else if (LoginUser.isTeacher()) {
							try {
								listftm2 = ClientFactory
										.createService(ForumService.class)
										.getTeacherForum(teacher,
												listftm.get(hdPosition));
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						// listftm2 stays null when no role matches or the call throws. In that
						// case the menu closes and forumid keeps its earlier value.
						if (listftm2 == null) {
							Toast.makeText(XueYeHDnewTopicActivity.this, "找不到分组信息",
									Toast.LENGTH_SHORT).show();
							if (menu != null) {
								menu.window.dismiss();
							}
							return;
						}
						// With the example above, choosing z replaces group B's id with z's id as
						// the target forum.
						forumid = listftm2.get(position).getId();
						btRen.setText(hdChild);
						Log.v("logcat", "forumid=" + forumid);
						// 关闭Pop目录对象
						if (menu != null) {
							menu.window.dismiss();
						}
					}
				};
				// bjList is empty until initZr has added entries, or when the user has no forums.
				// In that case no popup opens and menu is cleared.
				if (bjList.size() != 0) {

					int[] screenSize = AppMethod
							.getWidthandHeight(XueYeHDnewTopicActivity.this);
					menu = new PopMenu(v, XueYeHDnewTopicActivity.this,
							bjList.get(hdPosition), hdChildClickListener, screenSize[0]);
					menu.changPopState(v);
				} else {
					menu = null;
				}
			}
		});
	}
}
