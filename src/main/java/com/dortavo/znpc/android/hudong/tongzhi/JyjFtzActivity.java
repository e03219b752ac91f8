/*
 * Lets the user pick notification recipients from organisations passed in the starting intent,
 * then returns the picks to the caller. onCreate runs initData, initView, initValues, initViewData
 * and initListener in that order. Data must exist before the adapters are built, and views and
 * adapters must exist before the listeners use them. Organisations are split into groups shown in
 * the left list. Clicking a group swaps in a child adapter for it over the shared checkMap, which
 * child clicks and the two bulk buttons edit. The finish button gathers the checked organisations
 * of each group into the result intent.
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
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dortavo.cms.shared.model.OrgObject;
import com.dortavo.yxx.im.entity.YXXPushMessage;
import com.dortavo.znpc.android.R;

import eb.android.view.pulltorefresh.library.PullToRefreshListView;
import eb.dao.BaseRowSet;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("UseSparseArrays")
public class JyjFtzActivity extends Activity {
	private Button					btnAllselect;
	private Button					btnCancel;
	private List<List<OrgObject>>	orgsData;
	private List<OrgObject>			orgs;
	private JyjFtzGroupAdapter				adapter;
	private PullToRefreshListView	lvGroupTongZhi;
	private ListView				lvChildTongZhi;
	private JyjFtzChildAdapter			childAdapter;

	private Button					ibBack;
	private Button 					btnOk;
	private Button 					btnInvalite;
	private TextView 				tvTitle;

	private LinearLayout.LayoutParams		menuParams;

	private View					menu;
	private View					content;
	private RelativeLayout			relative;

	/**
	 * Maps group index, then child index, to a checked flag. The same map object goes to each
	 * child adapter the activity builds and is read again when the result is built.
	 */
	private Map<Integer, Map<Integer, Boolean>>	checkMap;
	/**
	 * Index of the group shown in the child list; it starts at 0, matching the first child
	 * adapter.
	 */
	private int						groupPosition;

	private String[]				titles;

	private int						screenWidth;

	private boolean					isShowDel;

	private TranslateAnimation		translate;

	/**
	 * Result code passed to setResult when the picks are returned.
	 */
	public static int				JYJFTZ				= 10;

	private int						isDs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.jyj_fatongzhi);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.biaozhun_top);
		ibBack = (Button) findViewById(R.id.ib_top_back);
		ibBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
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

	public void initView() {
		lvGroupTongZhi = (PullToRefreshListView) findViewById(R.id.lv_hudong_tongzhi_grouplist);
		lvChildTongZhi = (ListView) findViewById(R.id.lv_hudong_tongzhi_childlist);
		relative = (RelativeLayout) findViewById(R.id.relative);
		btnCancel = (Button) findViewById(R.id.cancle);
		btnAllselect = (Button) findViewById(R.id.allselect);
	}

	/**
	 * 初始化滑行控件的宽度
	 */
	@SuppressWarnings("deprecation")
	private void initValues() {
		WindowManager window = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
		screenWidth = window.getDefaultDisplay().getWidth();
		translate = new TranslateAnimation(screenWidth, screenWidth / 4, 0.0f, 0.0f);
		translate.setDuration(1000);
		content = findViewById(R.id.tongzhi_content);
		menu = findViewById(R.id.tongzhi_menu);
		menuParams = (LinearLayout.LayoutParams) menu.getLayoutParams();
		menuParams.width = screenWidth / 4;
		menuParams.leftMargin = 0;
		menu.setLayoutParams(menuParams);
		// The menu's width becomes screenWidth minus the quarter, so the two parts add up to the
		// full width despite integer division. For example, 1081 pixels gives 270 for content and
		// 811 for the menu.
		menu.getLayoutParams().width = screenWidth - screenWidth / 4;
		Animation tr = AnimationUtils.loadAnimation(JyjFtzActivity.this, R.anim.from_right);
		menu.startAnimation(tr);
		content.getLayoutParams().width = screenWidth / 4;
		content.setBackgroundColor(this.getResources().getColor(R.color.left_bg));
	}

	/**
	 * 初始化数据
	 */
	public void initData() {
		isShowDel = true;
		// Without extras, none of orgs, orgsData, titles or checkMap is created.
		if (getIntent() != null && getIntent().getExtras() != null) {
			@SuppressWarnings("unchecked")
			List<OrgObject> org = (List<OrgObject>) getIntent().getExtras().get("orgs");
			if (org != null) {
				orgs = org;
			} else {
				orgs = new ArrayList<OrgObject>();
			}
			orgsData = new ArrayList<List<OrgObject>>();
			checkMap = new HashMap<Integer, Map<Integer, Boolean>>();

			// isDs picks the grouping. A value of 1 gives one group per organisation, titled with
			// its getMc(). A value of 0 gives a single group holding every organisation, titled
			// with the "sxmc" extra. Any other value gives no groups.
			isDs = (Integer) getIntent().getExtras().get("isDs");

			if (isDs == 1) {
				// 市级用户: 每个县区一组
				titles = new String[orgs.size()];
				for (int i = 0; i < orgs.size(); i++) {
					titles[i] = orgs.get(i).getMc();
					// subList(i, i + 1) is copied into a new ArrayList so each group is its own
					// one-element list; three organisations give three groups of one.
					orgsData.add(new ArrayList<OrgObject>(orgs.subList(i, i + 1)));
				}
			} else if (isDs == 0) {
				titles = new String[1];
				titles[0] = getIntent().getExtras().getString("sxmc");
				for (int i = 0; i < titles.length; i++) {
					List<OrgObject> data = new ArrayList<OrgObject>();
					for (OrgObject orgObject : orgs) {
						data.add(orgObject);
					}
					orgsData.add(data);
				}
			}

			// Every child of every group starts unchecked, so later lookups by group and child
			// index always find a Boolean.
			for (int i = 0; i < orgsData.size(); i++) {
				Map<Integer, Boolean> map = new HashMap<Integer, Boolean>();
				for (int j = 0; j < orgsData.get(i).size(); j++) {
					map.put(j, false);
				}
				checkMap.put(i, map);
			}
		}
	}

	/**
	 * 初始化数据后显示初始数据
	 */
	private void initViewData() {
		adapter = new JyjFtzGroupAdapter(JyjFtzActivity.this, menuParams, content, menu, screenWidth, titles);
		lvGroupTongZhi.setAdapter(adapter);
		// Group 0 is selected to match the child adapter built for group 0 below.
		adapter.setSelectedPosition(0);
		adapter.setFlag(0);
		adapter.notifyDataSetInvalidated();
		relative.setVisibility(View.VISIBLE);
		childAdapter = new JyjFtzChildAdapter(this, adapter, orgsData, 0, isShowDel, checkMap);
		lvChildTongZhi.setAdapter(childAdapter);
	}

	/**
	 * 将查询结果行转换为推送消息实体
	 */
	private YXXPushMessage rowToPushMsg(BaseRowSet brs) {
		YXXPushMessage pm = new YXXPushMessage();
		pm.setId(brs.getString("id"));
		pm.setBody(brs.getString("content"));
		pm.setStatus(brs.getShort("status"));
		// Times of zero or less leave the field unset instead of creating a Timestamp at the
		// epoch.
		long l = brs.getLong("read_time");
		if (l > 0) {
			pm.setReadTime(new Timestamp(l));
		}
		long sj = brs.getLong("receive_time");
		if (sj > 0) {
			pm.setSj(new Timestamp(sj));
		}
		long push_time = brs.getLong("push_time");
		if (push_time > 0) {
			pm.setPushTime(new Timestamp(push_time));
		}
		return pm;
	}

	/**
	 * 监听集合
	 */
	private void initListener() {
		lvGroupTongZhi.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// the pull-to-refresh list counts its header as position 0
				groupPosition = position - 1;
				adapter.setSelectedPosition(groupPosition);
				adapter.setFlag(0);
				adapter.notifyDataSetInvalidated();
				// The child adapter is created for a single group index, so a new one is built for
				// the clicked group.
				childAdapter = new JyjFtzChildAdapter(JyjFtzActivity.this, adapter, orgsData, groupPosition, isShowDel, checkMap);
				lvChildTongZhi.setAdapter(childAdapter);
				menu.setLayoutParams(menuParams);
				content.getLayoutParams().width = screenWidth / 4;
				menu.getLayoutParams().width = screenWidth - screenWidth / 4;
				Animation tr = AnimationUtils.loadAnimation(JyjFtzActivity.this, R.anim.from_right);
				menu.startAnimation(tr);
			}
		});
		lvChildTongZhi.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Flips the clicked child's flag in the current group. initData filled an entry
				// for every child, so the lookup finds a Boolean.
				boolean c = checkMap.get(groupPosition).get(position);
				checkMap.get(groupPosition).put(position, !c);
				childAdapter.notifyDataSetChanged();
			}

		});

		btnAllselect.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Replaces the current group's map with one that marks every child checked. The
				// keys stay the same, so later lookups still succeed.
				Map<Integer, Boolean> map = new HashMap<Integer, Boolean>();
				for (int j = 0; j < orgsData.get(groupPosition).size(); j++) {
					map.put(j, true);
				}
				checkMap.put(groupPosition, map);
				childAdapter.notifyDataSetChanged();
			}
		});

		btnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Map<Integer, Boolean> map = new HashMap<Integer, Boolean>();
				for (int j = 0; j < orgsData.get(groupPosition).size(); j++) {
					map.put(j, false);
				}
				checkMap.put(groupPosition, map);
				childAdapter.notifyDataSetChanged();
			}
		});

		btnInvalite.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Builds one list per group, in group order, and keeps empty lists for groups with
				// nothing checked. With groups [a,b,c] and [d] and only a and c checked, the
				// result is [[a,c],[]].
				List<List<OrgObject>> orgss = new ArrayList<List<OrgObject>>();
				for (int i = 0; i < orgsData.size(); i++) {
					List<OrgObject> orgs = new ArrayList<OrgObject>();
					for (int j = 0; j < orgsData.get(i).size(); j++) {
						if (checkMap.get(i).get(j)) {
							orgs.add(orgsData.get(i).get(j));
						}
					}
					orgss.add(orgs);
				}
				Intent data = new Intent();
				// The nested ArrayList is cast to Serializable so putExtra stores it whole under
				// "orgs".
				data.putExtra("orgs", (Serializable) orgss);
				setResult(JYJFTZ, data);
				finish();
			}
		});
	}
}
