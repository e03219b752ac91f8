/*
 * Binds the children of one group from a nested list of TTeachBjSet records to list rows, each
 * showing the record's getMc() text beside a checkbox. The constructor works out once, for every
 * group and child, whether the checkbox is shown. The checked state is read again from checkMap on
 * every bind; the caller owns that map and can change it before calling notifyDataSetChanged. Only
 * the group at groupPosition is exposed, so showing another group takes a new adapter.
 */
package com.dortavo.znpc.android.hudong.tongzhi;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.dortavo.znpc.android.R;
import com.dortavo.znpc.userParam.shared.model.TTeachBjSet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class JsFtzChildAdapter extends BaseAdapter {

	class viewHolder {
		private TextView	tvTitle;
	}

	/**
	 * Holds a visibility constant per group index, then per child index. Every entry is VISIBLE
	 * when isShowDel is true and GONE otherwise, so all checkboxes share one setting.
	 */
	private Map<Integer, Map<Integer, Integer>>	checkStates;

	private int									groupPosition	= 0;
	private List<List<TTeachBjSet>>				ttBjDatas;
	private LayoutInflater						minflater;
	private BaseAdapter							groupAdapter;
	private Context								mContext;

	private Map<Integer, Map<Integer, Boolean>>	checkMap;

	private CheckBox							cbTz;

	private boolean								isShowDel;

	public JsFtzChildAdapter(Context context, BaseAdapter groupAdapter,
			List<List<TTeachBjSet>> ttbjDatas, int groupPosition,
			boolean isShowDel, Map<Integer, Map<Integer, Boolean>> checkMap) {
		this.mContext = context;
		this.minflater = LayoutInflater.from(context);
		this.groupAdapter = groupAdapter;
		if (ttbjDatas != null) {
			this.ttBjDatas = ttbjDatas;
		} else {
			this.ttBjDatas = new ArrayList<List<TTeachBjSet>>();
		}
		this.checkMap = checkMap;
		this.groupPosition = groupPosition;
		this.isShowDel = isShowDel;
		checkStates = new HashMap<Integer, Map<Integer, Integer>>();

		if (this.isShowDel) {
			for (int i = 0; i < this.ttBjDatas.size(); i++) {
				Map<Integer, Integer> map = new HashMap<Integer, Integer>();
				for (int j = 0; j < this.ttBjDatas.get(i).size(); j++) {
					map.put(j, View.VISIBLE);
				}
				checkStates.put(i, map);
			}
		} else {
			for (int i = 0; i < this.ttBjDatas.size(); i++) {
				Map<Integer, Integer> map = new HashMap<Integer, Integer>();
				for (int j = 0; j < this.ttBjDatas.get(i).size(); j++) {
					map.put(j, View.GONE);
				}
				checkStates.put(i, map);
			}
		}
	}

	@Override
	public int getCount() {
		// The outer list must hold an entry at groupPosition; the count is the size of that inner
		// list.
		return ttBjDatas.get(groupPosition).size();
	}

	@Override
	public Object getItem(int position) {
		return ttBjDatas.get(groupPosition).get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			viewHolder viewHolder = new viewHolder();
			convertView = minflater.inflate(R.layout.jyj_ftz_childlist_item,
					null);
			viewHolder.tvTitle = (TextView) convertView
					.findViewById(R.id.tv_tz_item_title);
			convertView.setTag(viewHolder);
		}

		viewHolder holder = (viewHolder) convertView.getTag();

		// The holder caches only the title, so the checkbox is looked up again on every bind,
		// recycled rows included.
		cbTz = (CheckBox) convertView.findViewById(R.id.cb_hudong_tongzhi);
		if (isShowDel) {
			// Checked state is applied only when isShowDel is true. checkMap must then hold a
			// Boolean for this group and position, because unboxing a missing entry throws.
			cbTz.setChecked(checkMap.get(groupPosition).get(position));
		}
		cbTz.setVisibility(checkStates.get(groupPosition).get(position));

		TTeachBjSet obj = ttBjDatas.get(groupPosition).get(position);

		String title = obj.getMc();
		holder.tvTitle.setText(title);

		return convertView;
	}

}
