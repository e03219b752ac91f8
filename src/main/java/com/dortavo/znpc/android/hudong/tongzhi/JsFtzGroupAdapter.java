/*
 * Supplies the rows of a list of group titles. The row whose index equals selectedPosition gets
 * blue text on the selected background; every other row gets gray text on the normal background.
 * Callers set the selection with setSelectedPosition and then notify the list so that the rows are
 * bound again. An integer flag is kept for callers through its getter and setter.
 */
package com.dortavo.znpc.android.hudong.tongzhi;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dortavo.znpc.android.R;

public class JsFtzGroupAdapter extends BaseAdapter {
	class viewHolder {
		private TextView		tvTitle;
		private TextView		tvZaixian;
		private RelativeLayout	rlContainer;
	}

	private int					flag;
	private Context				mContext;

	private LinearLayout.LayoutParams	menuParams;
	private int						screenWidth;
	private View					content;
	private View					menu;
	private LayoutInflater			minflater;
	private String[]				titles;
	/**
	 * -1 matches no row, so nothing is highlighted until a position is set.
	 */
	private int						selectedPosition	= -1;

	public JsFtzGroupAdapter() {
	}

	public JsFtzGroupAdapter(Context context, LinearLayout.LayoutParams menuParams,
			View content, View menu, int screenWidth, String[] titles) {
		this.mContext = context;
		this.menuParams = menuParams;
		this.content = content;
		this.menu = menu;
		this.screenWidth = screenWidth;
		// Only a non-empty array is kept. getCount and getView read titles.length and
		// titles[position], so titles must be present before the list binds.
		if (titles != null && titles.length > 0) {
			this.titles = titles;
		}
		this.minflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return titles.length;
	}

	@Override
	public Object getItem(int position) {
		return titles[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			viewHolder viewHolder = new viewHolder();
			convertView = minflater.inflate(R.layout.jyj_ftz_item, null);
			viewHolder.tvTitle = (TextView) convertView.findViewById(R.id.tv_hudong_tongzhi_title);
			viewHolder.tvZaixian = (TextView) convertView.findViewById(R.id.tv_hudong_tongzhi_zaixian);
			viewHolder.rlContainer = (RelativeLayout) convertView
					.findViewById(R.id.rl_hudong_tongzhi_grouplist_item);
			convertView.setTag(viewHolder);
		}
		viewHolder myHolder = (viewHolder) convertView.getTag();

		String title = titles[position];
		myHolder.tvTitle.setText(title);

		// Both branches set the background and both text colors, so a recycled row never keeps the
		// highlight of the row it showed before.
		if (selectedPosition == position) {
			myHolder.tvTitle
					.setTextColor(mContext.getResources().getColor(R.color.yxx_title_blue_bg));
			myHolder.tvZaixian
			.setTextColor(mContext.getResources().getColor(R.color.yxx_title_blue_bg));
			myHolder.rlContainer.setBackgroundColor(mContext.getResources().getColor(
					R.color.left_selected_bg));
		} else {
			myHolder.rlContainer.setBackgroundColor(mContext.getResources().getColor(R.color.left_bg));
			myHolder.tvTitle.setTextColor(Color.DKGRAY);
			myHolder.tvZaixian
			.setTextColor(mContext.getResources().getColor(R.color.gray));
		}

		return convertView;
	}

	/**
	 * Only stores the index; rows change color once the caller notifies the adapter and the list
	 * binds again.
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

}
