/*
 * Feeds search results to a list widget, where each result is a map read by key, and recycles row
 * views through a ViewHolder. setMlistInfo only swaps the backing list. The caller must then call
 * notifyDataSetChanged for the rows on screen to refresh.
 */
package com.dortavo.znpc.android.cuotiben;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dortavo.znpc.android.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 错题本搜索结果适配器：每行是一个map，键 id(错题id)、name(题目名称)、memo(备注)
 */
public class CuotibenSearchAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<Map<String, Object>> mlistInfo;

	public CuotibenSearchAdapter(Context context) {
		this.inflater = LayoutInflater.from(context);
		this.mlistInfo = new ArrayList<Map<String, Object>>();
	}

	/**
	 * 设置搜索结果，null 视为没有结果
	 */
	public void setMlistInfo(List<Map<String, Object>> mlistInfo) {
		if (mlistInfo == null) {
			this.mlistInfo = new ArrayList<Map<String, Object>>();
		} else {
			this.mlistInfo = mlistInfo;
		}
	}

	@Override
	public int getCount() {
		return mlistInfo.size();
	}

	@Override
	public Object getItem(int position) {
		return mlistInfo.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids do not survive a list replacement.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.cuotiben_search_item, null);
			holder = new ViewHolder();
			holder.tvName = (TextView) convertView.findViewById(R.id.tv_cuotiben_search_item_name);
			holder.tvMemo = (TextView) convertView.findViewById(R.id.tv_cuotiben_search_item_memo);
			// Storing the holder in the view's tag lets recycled rows skip both findViewById
			// calls.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Map<String, Object> map = mlistInfo.get(position);
		// A missing name shows as an empty line rather than the text "null".
		holder.tvName.setText(map.get("name") == null ? "" : map.get("name").toString());
		Object memo = map.get("memo");
		// Recycled rows keep whatever the previous row set. That is why an empty memo must hide
		// the view explicitly, and a non-empty memo must set VISIBLE again below.
		if (memo == null || "".equals(memo.toString())) {
			holder.tvMemo.setVisibility(View.GONE);
		} else {
			holder.tvMemo.setVisibility(View.VISIBLE);
			holder.tvMemo.setText("备注：" + memo);
		}
		return convertView;
	}

	class ViewHolder {
		TextView tvName;
		TextView tvMemo;
	}
}
