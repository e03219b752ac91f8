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
 * 分组下拉菜单的适配器：组和子项都是map，显示其中 PopMenu.KEY 的值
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
		return bind(convertView, groupData.get(groupPosition));
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		return bind(convertView, childData.get(groupPosition).get(childPosition));
	}

	private View bind(View convertView, Map<String, Object> item) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.pop_list_item, null);
		}
		TextView title = (TextView) convertView.findViewById(R.id.title);
		Object text = item.get(PopMenu.KEY);
		title.setText(text == null ? "" : text.toString());
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
