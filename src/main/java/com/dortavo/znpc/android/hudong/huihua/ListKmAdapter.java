/*
 * Adapts a list of subject names to rows that each show the item's text and a check box. Whether a
 * row is checked is read by row position from a map the caller keeps and updates, so the caller
 * must call notifyDataSetChanged after changing that map.
 */
package com.dortavo.znpc.android.hudong.huihua;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.dortavo.znpc.android.R;

import java.util.List;
import java.util.Map;

/**
 * 单选的科目列表: 每行科目名称和是否选中(isSelected 按位置); 选中的科目(beSelectedData)由调用者维护
 */
public class ListKmAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	/**
	 * Items are shown through String.valueOf, so any element type works and a null element shows
	 * as the text "null".
	 */
	private List<?> kmmc;
	private Map<Integer, Boolean> isSelected;

	public ListKmAdapter(Context context, List<?> kmmc, Map<Integer, Boolean> isSelected, List<?> beSelectedData) {
		this.inflater = LayoutInflater.from(context);
		this.kmmc = kmmc;
		this.isSelected = isSelected;
	}

	@Override
	public int getCount() {
		return kmmc.size();
	}

	@Override
	public Object getItem(int position) {
		return kmmc.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.list_km_item, null);
			holder = new ViewHolder();
			holder.tvKm = (TextView) convertView.findViewById(R.id.tv_km_mc);
			holder.cbKm = (CheckBox) convertView.findViewById(R.id.cb_km_selected);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tvKm.setText(String.valueOf(kmmc.get(position)));
		// A position missing from the map gives null and counts as unchecked, so the map need not
		// hold an entry for every row.
		Boolean selected = isSelected.get(position);
		holder.cbKm.setChecked(selected != null && selected);
		return convertView;
	}

	class ViewHolder {
		private TextView tvKm;
		private CheckBox cbKm;
	}
}
