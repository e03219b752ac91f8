/*
 * Binds one group of teachers to list rows, each showing the teacher's getXm() text with a
 * checkbox. The teachers come from a map keyed by a Short group code. The group is chosen by
 * position: groupPosition indexes the array built from njhSet, and each method rebuilds that
 * array, so the set's iteration order must stay the same across calls. Checkbox visibility is
 * worked out once per group code, and the checked state is read on each bind from the caller's
 * checkMap. That map is keyed by the group code's int value, not by position.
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
import com.dortavo.znpc.userParam.shared.model.TTeacher;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class JsFtzChildAdapter_js extends BaseAdapter {

	class viewHolder {
		private TextView	tvTitle;
	}

	private Map<Integer, Map<Integer, Integer>>	checkStates;

	private int									groupPosition	= 0;
	private Map<Short, List<TTeacher>>			teacherDatas;
	private Set<Short>							njhSet;
	private LayoutInflater						minflater;
	private BaseAdapter							groupAdapter;
	private Context								mContext;

	private Map<Integer, Map<Integer, Boolean>>	checkMap;

	private CheckBox							cbTz;

	private boolean								isShowDel;

	public JsFtzChildAdapter_js(Context context, BaseAdapter groupAdapter,
			Map<Short, List<TTeacher>> teacherDatas, int groupPosition,
			boolean isShowDel, Map<Integer, Map<Integer, Boolean>> checkMap,
			Set<Short> njhSet) {
		this.mContext = context;
		this.minflater = LayoutInflater.from(context);
		this.groupAdapter = groupAdapter;
		if (teacherDatas != null) {
			this.teacherDatas = teacherDatas;
		} else {
			this.teacherDatas = new HashMap<Short, List<TTeacher>>();
		}
		if (njhSet != null) {
			this.njhSet = njhSet;
		} else {
			this.njhSet = new HashSet<Short>();
		}
		this.checkMap = checkMap;
		this.groupPosition = groupPosition;
		this.isShowDel = isShowDel;
		checkStates = new HashMap<Integer, Map<Integer, Integer>>();

		// Every code in njhSet must be a key of teacherDatas; otherwise get returns null here and
		// size() throws.
		if (this.isShowDel) {
			for (Short integer : this.njhSet) {
				Map<Integer, Integer> map = new HashMap<Integer, Integer>();
				for (int j = 0; j < this.teacherDatas.get(integer).size(); j++) {
					map.put(j, View.VISIBLE);
				}
				// Keys are widened to int so that the int parsed in getView finds them.
				checkStates.put((int) integer, map);
			}
		} else {
			for (Short integer : this.njhSet) {
				Map<Integer, Integer> map = new HashMap<Integer, Integer>();
				for (int j = 0; j < this.teacherDatas.get(integer).size(); j++) {
					map.put(j, View.GONE);
				}
				checkStates.put((int) integer, map);
			}
		}
	}

	@Override
	public int getCount() {
		Object[] ojbs = njhSet.toArray();
		// An empty set gives a count of zero instead of indexing into an empty array.
		if (ojbs != null && ojbs.length > 0) {
			return teacherDatas.get(ojbs[groupPosition]).size();
		}
		return 0;
	}

	@Override
	public Object getItem(int position) {
		Object[] ojbs = njhSet.toArray();
		if (ojbs != null && ojbs.length > 0) {
			return teacherDatas.get(ojbs[groupPosition]).get(position);
		}
		return null;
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

		Object[] ojbs = njhSet.toArray();
		// The element is a Short, and a Short never equals an Integer key, so it is turned into an
		// int before looking up checkMap and checkStates. For code 7, "7" parses to 7 and
		// checkMap.get(7) finds the entry.
		int k = Integer.parseInt(ojbs[groupPosition].toString());
		cbTz = (CheckBox) convertView.findViewById(R.id.cb_hudong_tongzhi);
		if (isShowDel) {
			cbTz.setChecked(checkMap.get(k).get(position));
		}
		cbTz.setVisibility(checkStates.get(k).get(position));

		// teacherDatas is keyed by Short, so the raw array element works as the key here.
		TTeacher obj = teacherDatas.get(ojbs[groupPosition]).get(position);

		String title = obj.getXm();
		holder.tvTitle.setText(title);

		return convertView;
	}

}
