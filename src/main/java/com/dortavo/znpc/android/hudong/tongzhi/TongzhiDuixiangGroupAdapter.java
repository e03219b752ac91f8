/*
 * Shows TreeModel groups as rows with their name. The row at selectedPosition gets a selected
 * background and blue text, and the other rows get the plain background and dark gray text.
 * myNotify replaces the group list and refreshes it. setSelectedPosition only moves the highlight
 * index and needs a separate refresh call.
 */
package com.dortavo.znpc.android.hudong.tongzhi;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dortavo.yxx.ts.model.TreeModel;
import com.dortavo.znpc.android.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 通知对象 组列表适配器
 * 
 */
public class TongzhiDuixiangGroupAdapter extends BaseAdapter {
	private LayoutInflater minflater;
	private Context mContext;
	private List<TreeModel> groups;
	/**
	 * -1 matches no row index, so nothing is highlighted at first.
	 */
	private int selectedPosition = -1;// 选中的位置
	private int flag;

	public TongzhiDuixiangGroupAdapter(Context context, List<TreeModel> groups) {
		this.mContext = context;
		minflater = LayoutInflater.from(context);

		// A null list becomes an empty one, so getCount returns 0.
		if (groups != null) {
			this.groups = groups;
		} else {
			this.groups = new ArrayList<TreeModel>();
		}
	}

	/**
	 * Null becomes an empty list. The given list is kept by reference and the view is refreshed
	 * right away.
	 */
	public void myNotify(List<TreeModel> groups) {
		if (groups == null) {
			groups = new ArrayList<TreeModel>();
		}
		this.groups = groups;

		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return groups.size();
	}

	@Override
	public Object getItem(int position) {
		return groups.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		viewHolder holder;

		if (convertView == null) {
			holder = new viewHolder();
			convertView = minflater.inflate(R.layout.tongzhiduixiang_group_list_item,
					null);
			holder.rlContainer = (RelativeLayout) convertView
					.findViewById(R.id.rl_tongzhiduixiang_grouplist_item);
			holder.tvTitle = (TextView) convertView
					.findViewById(R.id.tv_tongzhiduixiang_title);
			convertView.setTag(holder);

		} else {
			holder = (viewHolder) convertView.getTag();
		}

		// 设置数据
		TreeModel groupBean = groups.get(position);

		// 设置组名称
		holder.tvTitle.setText(groupBean.getMc() + "");

		// 设置颜色
		holder.rlContainer.setBackgroundColor(mContext.getResources().getColor(
				R.color.left_bg));
		if (selectedPosition == position) {
			holder.rlContainer.setBackgroundColor(mContext.getResources()
					.getColor(R.color.left_selected_bg));
			holder.tvTitle.setTextColor(mContext.getResources().getColor(
					R.color.yxx_title_blue_bg));
		} else {
			holder.rlContainer.setBackgroundColor(mContext.getResources()
					.getColor(R.color.left_bg));
			holder.tvTitle.setTextColor(Color.DKGRAY);
		}

		return convertView;
	}

	/**
	 * Stores the index only. notifyDataSetChanged must follow for visible rows to recolor.
	 */
	public void setSelectedPosition(int position) {
		selectedPosition = position;
	}

	public int getFlag() {
		return flag;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}

	class viewHolder {
		private RelativeLayout rlContainer;
		private TextView tvTitle;
	}
}
