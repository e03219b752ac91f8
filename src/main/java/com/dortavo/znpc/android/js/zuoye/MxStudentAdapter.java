/*
 * Adapts the list of student records (Object arrays) for a ListView. Each row shows columns 7, 8
 * and 9 and alternates between two backgrounds by row position. Views are recycled through a
 * ViewHolder kept as the view tag.
 */
package com.dortavo.znpc.android.js.zuoye;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dortavo.znpc.android.R;

import java.util.ArrayList;
import java.util.List;

public class MxStudentAdapter extends BaseAdapter {
	private List<Object[]> data;
	private LayoutInflater inflater;
	private ViewHolder holder;

	/**
	 * A null list is replaced by an empty ArrayList, so the adapter shows no rows.
	 */
	public MxStudentAdapter(Context context, List<Object[]> data) {
		if (data != null) {
			this.data = data;
		} else {
			this.data = new ArrayList<Object[]>();
		}
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position serves as the id, since the records carry no separate key here.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {
		// The holder field is reset on every call and is then either created for a new view or
		// read from the recycled view's tag.
		holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(
					R.layout.js_zuoye_mingxi_student_item, null);
			holder = new ViewHolder();
			holder.edZwh = (TextView) convertView
					.findViewById(R.id.ed_js_zy_mx_zwh_item);
			holder.edXm = (TextView) convertView
					.findViewById(R.id.ed_js_zy_mx_xm_item);
			holder.edCj = (TextView) convertView
					.findViewById(R.id.ed_js_zy_mx_cj_item);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Object[] objs = data.get(position);
		// Each record needs at least 10 columns, and columns 7 to 9 must be non-null, or toString
		// throws.
		holder.edZwh.setText(objs[7].toString());
		holder.edXm.setText(objs[8].toString());
		holder.edCj.setText(objs[9].toString());
		// Rows 0, 2 and 4 get listview_color_1, and rows 1 and 3 get listview_color_2. The
		// background is set on every call because a recycled view still carries its previous row's
		// background.
		if (position % 2 == 0) {
			convertView.setBackgroundResource(R.drawable.listview_color_1);
		} else {
			convertView.setBackgroundResource(R.drawable.listview_color_2);
		}

		return convertView;
	}

	class ViewHolder {
		TextView edZwh;
		TextView edXm;
		TextView edCj;
	}
}
