/*
 * Two list columns side by side: the left lists groups and the right lists the items of the
 * checked group. Tapping a group calls showChildren, which checks that group, copies its items
 * into childItems and refreshes the right adapter. Tapping an item passes its text to the
 * listener. The first group is shown when the view is built, and show/hide do nothing here.
 */
package com.dortavo.znpc.android.view.expandtabview;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.dortavo.znpc.android.R;

import java.util.ArrayList;
import java.util.LinkedList;

/**
 * 两级选择视图(用于 ExpandTabView)：左列为分组，点分组后右列显示该组的选项，
 * 点选项时把选项文字交给 OnSelectListener.getValue。
 */
public class ViewMiddle extends LinearLayout implements ViewBaseAction {
	private final ListView groupListView;
	private final ListView childListView;
	/**
	 * Keyed by group index; a group with no entry gives an empty right column.
	 */
	private final SparseArray<LinkedList<String>> children;
	/**
	 * Backing list of childAdapter, changed in place so the adapter keeps the same list.
	 */
	private final ArrayList<String> childItems = new ArrayList<String>();
	private final ArrayAdapter<String> childAdapter;
	private OnSelectListener mOnSelectListener;

	/**
	 * @param groups 分组
	 * @param children 第 i 组的选项在 children.get(i)
	 */
	public ViewMiddle(Context context, ArrayList<String> groups,
			SparseArray<LinkedList<String>> children) {
		super(context);
		this.children = children;
		setOrientation(LinearLayout.HORIZONTAL);
		setBackgroundResource(R.color.view_popmenu_bg);

		groupListView = new ListView(context);
		groupListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		groupListView.setAdapter(new ArrayAdapter<String>(context,
				android.R.layout.simple_list_item_activated_1, groups));
		// Both columns have zero width and weight 1, so each takes half the width.
		addView(groupListView, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f));

		childListView = new ListView(context);
		childListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		childAdapter = new ArrayAdapter<String>(context,
				android.R.layout.simple_list_item_activated_1, childItems);
		childListView.setAdapter(childAdapter);
		addView(childListView, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f));

		groupListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				showChildren(position);
			}
		});
		childListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (mOnSelectListener != null) {
					// Reads childItems, so the text always belongs to the group now shown.
					mOnSelectListener.getValue(childItems.get(position));
				}
			}
		});
		// An empty group list leaves both columns blank with nothing checked.
		if (!groups.isEmpty()) {
			showChildren(0);
		}
	}

	private void showChildren(int groupPosition) {
		// The group is checked in code because showChildren also runs from the constructor, where
		// no tap checked the row.
		groupListView.setItemChecked(groupPosition, true);
		childItems.clear();
		LinkedList<String> items = children.get(groupPosition);
		if (items != null) {
			childItems.addAll(items);
		}
		// Clears the old item highlight, whose position would otherwise mark an unrelated item of
		// the new group.
		childListView.clearChoices();
		childAdapter.notifyDataSetChanged();
	}

	public void setOnSelectListener(OnSelectListener onSelectListener) {
		mOnSelectListener = onSelectListener;
	}

	/**
	 * Opening or closing the pop-up needs no work here; the chosen group stays as it was.
	 */
	@Override
	public void show() {
	}

	@Override
	public void hide() {
	}

	/**
	 * 选定选项的回调
	 */
	public interface OnSelectListener {
		public void getValue(String showText);
	}
}
