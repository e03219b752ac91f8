/*
 * Binds a list of maps to grid cells inflated from chat_addmore_item, one cell per map. Each map
 * is read for a Bitmap under "img" and a String under "title"; values of another type fail their
 * cast. A ViewHolder stored in the cell's tag saves the view lookups when a cell is reused.
 */
package com.dortavo.znpc.android.hudong.huihua;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dortavo.znpc.android.R;

import java.util.List;
import java.util.Map;

/**
 * 聊天"更多"面板(图库、文件)的表格: 每项 title 文字, img 图标(Bitmap)
 */
public class AddMoreGridViewAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<Map<String, Object>> list;

	public AddMoreGridViewAdapter(Context context, List<Map<String, Object>> list) {
		this.inflater = LayoutInflater.from(context);
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so ids are not stable if the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// Inflated without a parent, and only when there is no recycled cell to reuse.
			convertView = inflater.inflate(R.layout.chat_addmore_item, null);
			holder = new ViewHolder();
			holder.ivImg = (ImageView) convertView.findViewById(R.id.iv_addmore_img);
			holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_addmore_title);
			// The holder is kept in the tag, so recycled cells skip findViewById.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// A missing key yields null: no bitmap, or empty text.
		Map<String, Object> map = list.get(position);
		holder.ivImg.setImageBitmap((Bitmap) map.get("img"));
		holder.tvTitle.setText((String) map.get("title"));
		return convertView;
	}

	class ViewHolder {
		private ImageView ivImg;
		private TextView tvTitle;
	}
}
