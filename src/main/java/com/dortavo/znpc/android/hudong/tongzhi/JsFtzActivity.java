/*
 * Lets a teacher choose notice recipients among the classes they teach: one row per grade on the
 * left, that grade's classes with check marks on the right, and "完成" returns the choice. onCreate
 * runs the init steps in a fixed order because each one uses fields set by the steps before it.
 * bjDatas, titles and checkMap are built once from the logged-in teacher and share one index:
 * grade i has title titles[i] and, for its class j, the check state checkMap[i][j]. The result
 * holds one OrgObject list per grade, in grade order, containing only the checked classes.
 */
package com.dortavo.znpc.android.hudong.tongzhi;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dortavo.cms.shared.model.OrgObject;
import com.dortavo.znpc.android.R;
import com.dortavo.znpc.android.main.LoginUser;
import com.dortavo.znpc.userParam.shared.model.TTeachBjSet;
import com.dortavo.znpc.userParam.shared.model.TTeacher;

import eb.android.DialogUtils;
import eb.android.view.pulltorefresh.library.PullToRefreshListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * 教师选择通知对象：左边按年级分组，右边是该年级中自己任教的班级（可多选）；“完成”把选中的班级返回
 */
@SuppressLint("UseSparseArrays")
public class JsFtzActivity extends Activity {
	/**
	 * 请求码与返回码
	 */
	public static int JSFTZ = 11;

	/**
	 * Chinese numerals indexed by grade number. Index 0 is empty and never used, because grade
	 * numbers outside 1 to 12 are shown as digits instead.
	 */
	private static final String[] NJ_MC = { "", "一", "二", "三", "四", "五", "六", "七", "八", "九", "十", "十一",
			"十二" };

	private Button btnAllselect;
	private Button btnCancel;
	private Button ibBack;
	private Button btnOk;
	private Button btnInvalite;
	private TextView tvTitle;
	private PullToRefreshListView lvGroupTongZhi;
	private ListView lvChildTongZhi;
	private RelativeLayout relative;
	private View menu;
	private View content;
	private LinearLayout.LayoutParams menuParams;
	private int screenWidth;

	private JsFtzGroupAdapter adapter;
	private JsFtzChildAdapter childAdapter;
	// 每个年级任教的班级
	private List<List<TTeachBjSet>> bjDatas;
	private String[] titles;
	/**
	 * Grade index mapped to (class index within that grade mapped to checked). Every class starts
	 * unchecked.
	 */
	private Map<Integer, Map<Integer, Boolean>> checkMap;
	/**
	 * Index of the grade shown on the right. It starts at 0, matching the first grade that
	 * initViewData shows.
	 */
	private int groupPosition;
	/**
	 * Set to true in initData and handed to every JsFtzChildAdapter.
	 */
	private boolean isShowDel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The custom title feature must be requested before setContentView, and its layout set
		// after it.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.jyj_fatongzhi);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.biaozhun_top);
		ibBack = (Button) findViewById(R.id.ib_top_back);
		ibBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Going back sets no result, so the caller gets no "orgs" extra.
				onBackPressed();
			}
		});
		btnOk = (Button) findViewById(R.id.btn_top_ok);
		btnInvalite = (Button) findViewById(R.id.btn_top_invalite);
		tvTitle = (TextView) findViewById(R.id.tv_top_title);
		btnOk.setVisibility(View.GONE);
		btnInvalite.setVisibility(View.VISIBLE);
		btnInvalite.setText("完成");
		tvTitle.setText("通知对象");
		initData();
		initView();
		initValues();
		initViewData();
		initListener();
	}

	/**
	 * 登录教师任教的班级，按学段、年级分组
	 */
	private void initData() {
		isShowDel = true;
		// The TreeMap keeps keys sorted, so grades come out ordered by stage first and then by
		// grade.
		Map<Integer, List<TTeachBjSet>> groups = new TreeMap<Integer, List<TTeachBjSet>>();
		TTeacher teacher = LoginUser.getTeacher();
		if (teacher != null && teacher.getTeachBjList() != null) {
			for (TTeachBjSet bj : teacher.getTeachBjList()) {
				// The key packs stage and grade together: stage 2, grade 3 gives 203. Grade
				// numbers are expected to stay below 100 so that keys of different stages never
				// collide.
				int key = bj.getXdh() * 100 + bj.getNjh();
				List<TTeachBjSet> list = groups.get(key);
				if (list == null) {
					list = new ArrayList<TTeachBjSet>();
					groups.put(key, list);
				}
				// 同一班级任教几科时只列一次
				boolean has = false;
				// A class number already in the grade list is skipped, so only the first entry for
				// each class is kept.
				for (TTeachBjSet b : list) {
					if (b.getBjh().equals(bj.getBjh())) {
						has = true;
					}
				}
				if (!has) {
					list.add(bj);
				}
			}
		}
		// A list is created only when a class is about to be added to it, so every group has at
		// least one class and get(0) below always finds one.
		bjDatas = new ArrayList<List<TTeachBjSet>>(groups.values());
		titles = new String[bjDatas.size()];
		checkMap = new HashMap<Integer, Map<Integer, Boolean>>();
		for (int i = 0; i < bjDatas.size(); i++) {
			int njh = bjDatas.get(i).get(0).getNjh();
			// Grade 3 gives "三年级", while grade 0 or 13 falls outside the table and gives "0年级" or
			// "13年级".
			titles[i] = (njh > 0 && njh < NJ_MC.length ? NJ_MC[njh] : String.valueOf(njh)) + "年级";
			Map<Integer, Boolean> map = new HashMap<Integer, Boolean>();
			for (int j = 0; j < bjDatas.get(i).size(); j++) {
				map.put(j, false);
			}
			checkMap.put(i, map);
		}
	}

	private void initView() {
		lvGroupTongZhi = (PullToRefreshListView) findViewById(R.id.lv_hudong_tongzhi_grouplist);
		lvChildTongZhi = (ListView) findViewById(R.id.lv_hudong_tongzhi_childlist);
		relative = (RelativeLayout) findViewById(R.id.relative);
		btnCancel = (Button) findViewById(R.id.cancle);
		btnAllselect = (Button) findViewById(R.id.allselect);
	}

	/**
	 * 左边分组占屏幕四分之一，右边班级列表从右滑入
	 */
	@SuppressWarnings("deprecation")
	private void initValues() {
		WindowManager window = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
		screenWidth = window.getDefaultDisplay().getWidth();
		content = findViewById(R.id.tongzhi_content);
		menu = findViewById(R.id.tongzhi_menu);
		menuParams = (LinearLayout.LayoutParams) menu.getLayoutParams();
		// On a 1080-pixel-wide screen the grade list gets 1080/4 = 270 pixels and the class list
		// gets 810.
		menuParams.width = screenWidth - screenWidth / 4;
		menuParams.leftMargin = 0;
		menu.setLayoutParams(menuParams);
		Animation tr = AnimationUtils.loadAnimation(this, R.anim.from_right);
		menu.startAnimation(tr);
		content.getLayoutParams().width = screenWidth / 4;
		content.setBackgroundColor(this.getResources().getColor(R.color.left_bg));
	}

	private void initViewData() {
		// With no taught classes, the list area and "完成" are hidden and no adapters are created.
		if (bjDatas.isEmpty()) {
			relative.setVisibility(View.GONE);
			btnInvalite.setVisibility(View.GONE);
			DialogUtils.showShortToast(this, "没有任教的班级，不能选择通知对象！");
			return;
		}
		adapter = new JsFtzGroupAdapter(this, menuParams, content, menu, screenWidth, titles);
		lvGroupTongZhi.setAdapter(adapter);
		// Grade 0 starts highlighted, in line with groupPosition's initial 0.
		adapter.setSelectedPosition(0);
		adapter.notifyDataSetInvalidated();
		relative.setVisibility(View.VISIBLE);
		childAdapter = new JsFtzChildAdapter(this, adapter, bjDatas, 0, isShowDel, checkMap);
		lvChildTongZhi.setAdapter(childAdapter);
	}

	private void initListener() {
		lvGroupTongZhi.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 下拉列表的第 0 行是表头
				groupPosition = position - 1;
				// groupPosition is shared with the class click, select-all and clear handlers, so
				// they all act on the grade now shown.
				adapter.setSelectedPosition(groupPosition);
				adapter.notifyDataSetInvalidated();
				// A new child adapter is made for the chosen grade. checkMap itself is shared, so
				// ticks made in other grades are kept.
				childAdapter = new JsFtzChildAdapter(JsFtzActivity.this, adapter, bjDatas, groupPosition, isShowDel,
						checkMap);
				lvChildTongZhi.setAdapter(childAdapter);
				Animation tr = AnimationUtils.loadAnimation(JsFtzActivity.this, R.anim.from_right);
				menu.startAnimation(tr);
			}
		});
		lvChildTongZhi.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes the class list of the current grade, the same j used as the key
				// in checkMap.
				boolean c = checkMap.get(groupPosition).get(position);
				checkMap.get(groupPosition).put(position, !c);
				childAdapter.notifyDataSetChanged();
			}
		});
		btnAllselect.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setGroupChecked(true);
			}
		});
		btnCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setGroupChecked(false);
			}
		});
		btnInvalite.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The school number is taken from the logged-in teacher, not from the class
				// entries.
				int xxh = LoginUser.getTeacher().getXxh();
				List<List<OrgObject>> orgss = new ArrayList<List<OrgObject>>();
				// A list is added for every grade even when none of its classes is checked, so the
				// outer list always has one entry per grade.
				for (int i = 0; i < bjDatas.size(); i++) {
					List<OrgObject> orgs = new ArrayList<OrgObject>();
					for (int j = 0; j < bjDatas.get(i).size(); j++) {
						if (checkMap.get(i).get(j)) {
							TTeachBjSet bj = bjDatas.get(i).get(j);
							OrgObject org = new OrgObject();
							org.setXxh(xxh);
							org.setXdh(bj.getXdh());
							org.setNjh(bj.getNjh());
							org.setBjh(bj.getBjh());
							org.setMc(bj.getMc());
							orgs.add(org);
						}
					}
					orgss.add(orgs);
				}
				Intent data = new Intent();
				data.putExtra("orgs", (Serializable) orgss);
				// The result code is JSFTZ (11), not RESULT_OK.
				setResult(JSFTZ, data);
				finish();
			}
		});
	}

	/**
	 * 当前年级的班级全选或全不选
	 */
	private void setGroupChecked(boolean checked) {
		// A fresh map replaces the current grade's map and sets every one of its classes. Other
		// grades are left untouched.
		Map<Integer, Boolean> map = new HashMap<Integer, Boolean>();
		for (int j = 0; j < bjDatas.get(groupPosition).size(); j++) {
			map.put(j, checked);
		}
		checkMap.put(groupPosition, map);
		childAdapter.notifyDataSetChanged();
	}
}
