package com.dortavo.znpc.android.js;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.dortavo.znpc.android.R;

import java.util.List;
import java.util.Map;

/**
 * 分组下拉菜单(PopMenu 的分组形式)的适配器: 组和子项都是以 PopMenu.KEY 存放显示文字的 Map
 */
public class PopApadter extends BaseExpandableListAdapter {
	private LayoutInflater inflater;
	private List<Map<String, Object>> groupData;
	private List<List<Map<String, Object>>> childData;

	public PopApadter(Context context, List<Map<String, Object>> groupData,
			List<List<Map<String, Object>>> childData) {
		this.inflater = LayoutInflater.from(context);
		this.groupData = groupData;
		this.childData = childData;
	}

	@Override
	public int getGroupCount() {
		return groupData.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// 没有子项列表的组按0个子项
		return groupPosition < childData.size() ? childData.get(groupPosition).size() : 0;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groupData.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return childData.get(groupPosition).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.pop_list_item, null);
		}
		TextView tv = (TextView) convertView.findViewById(R.id.title);
		tv.setText(String.valueOf(groupData.get(groupPosition).get(PopMenu.KEY)));
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.pop_list_item2, null);
		}
		TextView tv = (TextView) convertView.findViewById(R.id.title);
		tv.setText(String.valueOf(childData.get(groupPosition).get(childPosition).get(PopMenu.KEY)));
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
