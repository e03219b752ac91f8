/*
 * Builds three fixed groups in memory, the first with five topics and the other two empty, and
 * shows them in an ExpandableListView through XxbDetailAdatper. Child taps are passed to the
 * adapter's selectChild. The first group is expanded on open. initData must run before the adapter
 * is built, since the adapter holds the same list references.
 */
package com.dortavo.znpc.android.ts;

import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.dortavo.znpc.android.R;
import com.dortavo.znpc.android.hudong.taolunzu.ListViewSelected;
import com.dortavo.znpc.android.main.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class XxbDetailActivity extends BaseActivity {
	private ExpandableListView listView;
	private XxbDetailAdatper adapter;
	private List<String> group;
	private List<ListViewSelected> listSelected;
	private List<List<String>> child;
	private List<List<ListViewSelected>> childs;
	private ListViewSelected selectedTrue;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ts_xxbdetail_expandlistview);
		listView = (ExpandableListView) findViewById(R.id.ts_expandableListView);
		((TextView)findViewById(R.id.tv_top_title)).setText("学习包");
		initData();
		// group and childs are passed by reference, so later changes to their flags show after the
		// adapter's notifyDataSetChanged.
		adapter = new XxbDetailAdatper(this, group, childs);
		listView.setAdapter(adapter);
		listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				// The adapter always returns true, so each child click counts as handled.
				return adapter.selectChild(groupPosition, childPosition);
			}
		});
		// Group 0 always exists because initData adds three groups.
		listView.expandGroup(0);
	}

	private void initData() {
		group = new ArrayList<String>();
		child = new ArrayList<List<String>>();
		childs = new ArrayList<List<ListViewSelected>>();
		addInfo("知识点梳理", new String[]{"集合、函数概念与基本初等函数",
				"立体几何初步、平面解析几何初步", "解三角形、数列、不等式", "矩阵与变换",
				"坐标系与参数方程"});
		addInfo("微课视频", new String[]{});
		addInfo("牛刀小试", new String[]{});
	}

	/**
	 * Each call appends one group name and one child list, keeping group and childs index-aligned;
	 * an empty array adds an empty list, so that group reports 0 children.
	 */
	private void addInfo(String g, String[] c) {
		group.add(g);
		listSelected = new ArrayList<ListViewSelected>();
		for (int i = 0; i < c.length; i++) {
			ListViewSelected lvSelected = new ListViewSelected();
			// Only the first child starts selected; with five topics, topic 1 is checked and
			// topics 2 to 5 are not.
			if (i == 0) {
				lvSelected.setSelected(true);
			} else {
				lvSelected.setSelected(false);
			}
			lvSelected.setTszsd(c[i]);
			if (i == 0) {
				// After initData this is the first topic of group 0, because the two later groups
				// are empty and never reassign it.
				selectedTrue = lvSelected;
			}
			listSelected.add(lvSelected);
		}
		childs.add(listSelected);
	}
}
