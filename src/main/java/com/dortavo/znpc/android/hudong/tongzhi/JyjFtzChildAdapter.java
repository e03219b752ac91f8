/*
 * Shows the children of one group from a two-level OrgObject list as rows, each with the object's
 * name and a checkbox. The constructor builds a visibility table for every group and child at
 * once, either all visible or all gone depending on isShowDel. Checked states come from the
 * caller's checkMap, keyed by group index and then child index. getView reads both tables with the
 * fixed groupPosition, so every lookup goes to the same inner maps.
 */
package com.dortavo.znpc.android.hudong.tongzhi;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.dortavo.cms.shared.model.OrgObject;
import com.dortavo.znpc.android.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 交由我发通知的 组子列表适配器
 * 
 */
public class JyjFtzChildAdapter extends BaseAdapter {
	private LayoutInflater minflater;
	private Context mContext;
	private List<List<OrgObject>> orgs;
	private BaseAdapter groupAdapter;
	/**
	 * Owned by the caller and read here only. It maps group index to child index to checked flag.
	 */
	private Map<Integer, Map<Integer, Boolean>> checkMap;

	private Map<Integer, Map<Integer, Integer>> checkStates;
	private int groupPosition;
	private boolean isShowDel;
	private CheckBox cbTz;
	public JyjFtzChildAdapter(Context context, BaseAdapter groupAdapter,
			List<List<OrgObject>> objs, int groupPosition, boolean isShowDel,
			Map<Integer, Map<Integer, Boolean>> checkMap) {

		this.mContext = context;
		minflater = LayoutInflater.from(context);
		this.groupAdapter = groupAdapter;
		// A null input becomes an empty outer list, so the visibility loops below run zero times.
		if (objs != null) {
			this.orgs = objs;
		} else {
			this.orgs = new ArrayList<List<OrgObject>>();
		}
		this.checkMap = checkMap;
		this.groupPosition = groupPosition;
		this.isShowDel = isShowDel;
		this.checkStates = new HashMap<Integer, Map<Integer, Integer>>();
		// checkbox visibility per group and child
		if (this.isShowDel) {
			for (int i = 0; i < orgs.size(); i++) {
				Map<Integer, Integer> map = new HashMap<Integer, Integer>();
				for (int j = 0; j < orgs.get(i).size(); j++) {
					map.put(j, View.VISIBLE);
				}
				checkStates.put(i, map);
			}
		} else {
			for (int i = 0; i < orgs.size(); i++) {
				Map<Integer, Integer> map = new HashMap<Integer, Integer>();
				for (int j = 0; j < orgs.get(i).size(); j++) {
					map.put(j, View.GONE);
				}
				checkStates.put(i, map);
			}
		}

	}

	@Override
	public int getCount() {
		return orgs.get(groupPosition).size();
	}

	@Override
	public Object getItem(int position) {
		return orgs.get(groupPosition).get(position);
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
			convertView = minflater.inflate(R.layout.jyj_ftz_childlist_item,
					null);
			holder.tvTitle = (TextView) convertView
					.findViewById(R.id.tv_tz_item_title);
			convertView.setTag(holder);
		} else {
			holder = (viewHolder) convertView.getTag();
		}
		// The checkbox is looked up on every call instead of being kept in the view holder.
		// Afterwards the field holds the checkbox of the row bound last.
		cbTz = (CheckBox) convertView
				.findViewById(R.id.cb_hudong_tongzhi);
		// When checkboxes are shown, checkMap must hold an entry for groupPosition and for each
		// position. Unboxing a missing Boolean fails.
		if (isShowDel) {
			cbTz.setChecked(checkMap.get(groupPosition).get(position));
		} 
		// With isShowDel false, every child maps to View.GONE, so a recycled row hides its box
		// whatever state it had before.
		cbTz.setVisibility(checkStates.get(groupPosition).get(position));
		OrgObject obj = orgs.get(groupPosition).get(position);

		String s = obj.getMc();
		holder.tvTitle.setText(s);

		return convertView;
	}

	class viewHolder {
		private TextView tvTitle;
	}

}
