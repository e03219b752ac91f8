/*
 * Adapts two index-aligned lists, group names and per-group child lists, into an expandable list.
 * Group rows show the name, a fixed icon for positions 0 to 2 and, for group 0, a view hidden
 * while the group is expanded. Child rows are numbered from 1, with a checkbox mirroring each
 * child's selected flag. selectChild changes those flags so that one child per group is selected,
 * opens XxbDjActivity for child 0 and redraws. Both lists belong to the caller.
 */
package com.dortavo.znpc.android.ts;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.dortavo.znpc.android.R;
import com.dortavo.znpc.android.hudong.taolunzu.ListViewSelected;

import java.util.List;

public class XxbDetailAdatper extends BaseExpandableListAdapter {

	private Context context;
	private List<String> group;
	private List<List<ListViewSelected>> childs;

	/**
	 * childs must have an entry for every group index, since getChildrenCount and getChild index
	 * it by group position.
	 */
	public XxbDetailAdatper(Context context, List<String> group,
			List<List<ListViewSelected>> childs) {
		this.context = context;
		this.group = group;
		this.childs = childs;
	}

	@Override
	public int getGroupCount() {
		return group.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		List<ListViewSelected> listChild = childs.get(groupPosition);
		// Simply the list size; an empty group gives 0.
		return listChild.size()>0?listChild.size():0;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return group.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		List<ListViewSelected> listChild = childs.get(groupPosition);
		// An empty group gives null; otherwise childPosition must be within the list.
		return  listChild.size()>0?listChild.get(childPosition):null;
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
		// Ids are plain positions, so they are reported as unstable.
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.ts_xxbdetail_listitem, null);
			holder = new ViewHolder();
			holder.textView = (TextView) convertView
					.findViewById(R.id.tv_ts_xxb_content);
			holder.img = (ImageView) convertView.findViewById(R.id.image);
			holder.view = convertView.findViewById(R.id.view_2);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.textView.setText(group.get(groupPosition));
		// Icons are fixed by position and match the three groups XxbDetailActivity adds.
		switch (groupPosition) {
		case 0:
			holder.img.setImageDrawable(context.getResources().getDrawable(
					R.drawable.ts_zsd));
			// view_2 is hidden while group 0 is open and shown when it is collapsed.
			if (isExpanded) {
				holder.view.setVisibility(View.GONE);
			} else {
				holder.view.setVisibility(View.VISIBLE);
			}
			break;
		case 1:
			holder.img.setImageDrawable(context.getResources().getDrawable(
					R.drawable.ts_wk));
			break;
		case 2:
			holder.img.setImageDrawable(context.getResources().getDrawable(
					R.drawable.ts_st));
			break;
		default:
			break;
		}
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.ts_xxbdetail_child_listitem, null);
			holder = new ViewHolder();
			holder.textView = (TextView) convertView
					.findViewById(R.id.tv_ts_xxb_child_title);
			holder.cbSelect = (CheckBox) convertView
					.findViewById(R.id.cb_ts_xxb_zsd);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		List<ListViewSelected> listChild = childs.get(groupPosition);
		ListViewSelected select = listChild.get(childPosition);
		// Numbering starts at 1; the third child is shown as "3. " followed by its topic.
		int xh=childPosition+1;
		String text=select.getTszsd();
		holder.textView.setText(xh+". "+text);
		// Set both ways because a recycled row keeps its old checked state; the box only mirrors
		// the flag, and taps go through selectChild.
		if (select.isSelected()) {
			holder.cbSelect.setChecked(true);
		} else {
			holder.cbSelect.setChecked(false);
		}
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * A tap on a child (XxbDetailActivity's child click listener). Selection moves to childPosition
	 * within this group only, and child 0 also starts XxbDjActivity.
	 */
	public boolean selectChild(int groupPosition, int childPosition) {
		// Tapping child 2 of a five-child group leaves the flags as false, false, true, false,
		// false; other groups are untouched.
		List<ListViewSelected> listChild = childs.get(groupPosition);
		for (int i = 0; i < listChild.size(); i++) {
			if (i == childPosition) {
				listChild.get(i).setSelected(true);
			} else {
				listChild.get(i).setSelected(false);
			}
		}
		// Child 0 is still marked selected and redrawn even though another activity starts.
		if(childPosition==0){
			Intent i=new Intent();
			i.setClass(context, XxbDjActivity.class);
			context.startActivity(i);
		}
		// Redraws the checkboxes from the updated flags.
		notifyDataSetChanged();
		return true;
	}

	class ViewHolder {
		TextView textView;
		CheckBox cbSelect;
		ImageView img;
		View view;
	}
}
