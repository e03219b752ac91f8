/*
 * Shows a flat list of TreeModel children as rows with a name and a checkbox. Each row's checked
 * state and background follow the model's isSelected flag. myNotify swaps in a new list and
 * refreshes, so selection changes made on the models appear once the list is redrawn.
 */
package com.dortavo.znpc.android.hudong.tongzhi;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dortavo.yxx.ts.model.TreeModel;
import com.dortavo.znpc.android.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 通知对象 组子列表适配器
 * 
 */
public class TongzhiDuixiangChildAdapter extends BaseAdapter {
	private LayoutInflater minflater;
	private Context mContext;
	private List<TreeModel> tzdxChildList;
	private String Xm;

	public TongzhiDuixiangChildAdapter(Context context,
			List<TreeModel> tzdxChildList) {
		this.mContext = context;
		minflater = LayoutInflater.from(context);
		// A null list becomes an empty one, so getCount returns 0 instead of failing.
		if (tzdxChildList != null) {
			this.tzdxChildList = tzdxChildList;
		} else {
			this.tzdxChildList = new ArrayList<TreeModel>();
		}
	}

	/**
	 * Keeps the list reference it is given, so later edits to that list show on the next redraw. A
	 * null list becomes empty, giving zero rows.
	 */
	public void myNotify(List<TreeModel> tzdxChildList) {
		if (tzdxChildList == null) {
			tzdxChildList = new ArrayList<TreeModel>();
		}
		this.tzdxChildList = tzdxChildList;

		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return tzdxChildList.size();
	}

	@Override
	public Object getItem(int position) {
		return tzdxChildList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		viewHolder holder;

		if (convertView == null) {
			holder = new viewHolder();
			convertView = minflater.inflate(R.layout.tongzhiduixiang__child_list_item,
					null);
			holder.rlContainer = (LinearLayout) convertView
					.findViewById(R.id.rl_hudong_taolunzu_childlist_item);
			holder.cbCheck = (CheckBox) convertView
					.findViewById(R.id.cb_hudong_taolunzu);
			holder.tvTitle = (TextView) convertView
					.findViewById(R.id.tv_hudong_taolunzu_title);
			convertView.setTag(holder);
		} else {
			holder = (viewHolder) convertView.getTag();
		}

		TreeModel childBean = tzdxChildList.get(position);
		holder.tvTitle.setText(childBean.getMc());
		
		// Both branches set the checkbox and the background so a recycled row never keeps its
		// previous model's state. Selected rows use the selected drawable, and the rest use the wh
		// color.
		if (childBean.isSelected()) {
			holder.cbCheck.setChecked(true);
			holder.rlContainer.setBackgroundResource(R.drawable.listview_item_selected_style);
		} else{
			holder.cbCheck.setChecked(false);
			holder.rlContainer.setBackgroundColor(mContext.getResources()
					.getColor(R.color.wh));
		}
		
		return convertView;
	}

	class viewHolder {
		private CheckBox cbCheck;
		private TextView tvTitle;
		private LinearLayout rlContainer;
	}
}
