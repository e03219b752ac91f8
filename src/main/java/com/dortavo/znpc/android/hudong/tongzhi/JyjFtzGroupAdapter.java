/*
 * Lists group titles from a string array as rows. The one row whose index equals selectedPosition
 * gets blue text and a selected background. All other rows are reset to dark gray and gray text on
 * the plain background. Callers move the highlight with setSelectedPosition and then refresh the
 * list themselves, because the setter does not notify.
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

/**
 * 交由我发通知 组列表适配器
 * 
 */
public class JyjFtzGroupAdapter extends BaseAdapter {
	private LayoutInflater minflater;
	private Context mContext;
	private String[] titles;
	/**
	 * -1 matches no row index, so nothing is highlighted until setSelectedPosition is called.
	 */
	private int selectedPosition = -1;// 选中的位置
	private LinearLayout.LayoutParams menuParams;
	private int flag;
	private View content, menu;
	private int screenWidth;

	public JyjFtzGroupAdapter() {

	}

	public JyjFtzGroupAdapter(Context context,
			LinearLayout.LayoutParams menuParams, View content, View menu,
			int screenWidth, String[] titles) {
		this.mContext = context;
		this.menuParams = menuParams;
		this.content = content;
		this.menu = menu;
		this.screenWidth = screenWidth;
		
		// A null or empty array leaves titles null, which getCount reports as zero rows.
		if((titles!=null) && (titles.length>0)){
			this.titles = titles;
		}
		minflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return titles == null ? 0 : titles.length;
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
		viewHolder holder;

		if (convertView == null) {
			holder = new viewHolder();
			convertView = minflater.inflate(R.layout.jyj_ftz_item,
					null);
			holder.tvTitle = (TextView) convertView
					.findViewById(R.id.tv_hudong_tongzhi_title);
			holder.tvZaixian = (TextView) convertView
					.findViewById(R.id.tv_hudong_tongzhi_zaixian);
			holder.rlContainer = (RelativeLayout) convertView
					.findViewById(R.id.rl_hudong_tongzhi_grouplist_item);
			convertView.setTag(holder);

		} else {
			holder = (viewHolder) convertView.getTag();
		}
		String title = titles[position];
		holder.tvTitle.setText(title);
		// Both branches set the background and both text colors. A recycled row may arrive with
		// another position's highlight, and this clears it.
		if (selectedPosition == position) {
			holder.tvTitle.setTextColor(mContext.getResources().getColor(
					R.color.yxx_title_blue_bg));
			holder.tvZaixian.setTextColor(mContext.getResources().getColor(
					R.color.yxx_title_blue_bg));
			holder.rlContainer.setBackgroundColor(mContext.getResources()
					.getColor(R.color.left_selected_bg));
		} else {
			holder.rlContainer.setBackgroundColor(mContext.getResources()
					.getColor(R.color.left_bg));
			holder.tvTitle.setTextColor(Color.DKGRAY);
			holder.tvZaixian.setTextColor(mContext.getResources().getColor(
					R.color.gray));

		}
		return convertView;
	}

	/**
	 * Only stores the index. Call notifyDataSetChanged afterwards so the visible rows redraw with
	 * the new highlight.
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
		private TextView tvZaixian;
	}
}
