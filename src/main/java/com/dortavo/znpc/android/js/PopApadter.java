/*
 * Feeds a list of group maps, plus a parallel list of child-map lists, to an expandable list.
 * Every row is drawn as one TextView from pop_list_item. Group rows and child rows differ only in
 * typeface, bold for groups, and both take their text from the PopMenu.KEY entry of their map.
 * children is indexed by group position.
 */
package com.dortavo.znpc.android.js;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.dortavo.znpc.android.R;

import java.util.List;
import java.util.Map;

/**
 * 分组下拉菜单(pop_exlist)的适配器: 组与项都显示各自 Map 中 PopMenu.KEY 的值
 */
public class PopApadter extends BaseExpandableListAdapter {

	private Context context;
	private List<Map<String, Object>> groups;
	private List<List<Map<String, Object>>> children;

	public PopApadter(Context context, List<Map<String, Object>> groups, List<List<Map<String, Object>>> children) {
		this.context = context;
		this.groups = groups;
		this.children = children;
	}

	@Override
	public int getGroupCount() {
		return groups.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// A group with no matching child list reports zero children: 3 groups with 2 child lists
		// gives 0 for group 2.
		return groupPosition < children.size() ? children.get(groupPosition).size() : 0;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groups.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return children.get(groupPosition).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Ids are positions, so child ids repeat from one group to the next.
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		TextView tv = itemView(convertView, parent, groups.get(groupPosition));
		// The typeface is set on every call, since it is the only thing that marks a row as a
		// group row.
		tv.setTypeface(Typeface.DEFAULT_BOLD);
		return tv;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		TextView tv = itemView(convertView, parent, children.get(groupPosition).get(childPosition));
		tv.setTypeface(Typeface.DEFAULT);
		return tv;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	private TextView itemView(View convertView, ViewGroup parent, Map<String, Object> item) {
		// A recycled convertView is reused as it is. Otherwise the cast needs pop_list_item's root
		// view to be a TextView.
		TextView tv = (TextView) (convertView != null ? convertView : LayoutInflater.from(context).inflate(
				R.layout.pop_list_item, parent, false));
		Object name = item.get(PopMenu.KEY);
		// A missing or null KEY entry shows as an empty row.
		tv.setText(name == null ? "" : name.toString());
		return tv;
	}
}
