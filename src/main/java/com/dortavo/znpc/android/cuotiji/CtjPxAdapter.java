/*
 * Supplies list rows built from a list of Ts_Ctj records. Each row shows testmc and sth joined by
 * a slash, a level name colored by its cwjb code, and a type name. Both the constructor and notity
 * swap in a new list and turn null into an empty one. getView reuses recycled rows through a
 * ViewHolder kept in each view's tag.
 */
package com.dortavo.znpc.android.cuotiji;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dortavo.znpc.android.R;
import com.dortavo.znts.tsxl.shared.model.Ts_Ctj;

import java.util.ArrayList;
import java.util.List;

class CtjPxAdapter extends BaseAdapter {
	private List<Ts_Ctj> dataList;
	private LayoutInflater inflater;
	private Context mContext;

	public CtjPxAdapter(List<Ts_Ctj> _dataList, Context context) {
		this.mContext = context;
		this.inflater = LayoutInflater.from(context);
		if (_dataList != null) {
			this.dataList = _dataList;
		} else {
			dataList = new ArrayList<Ts_Ctj>();
		}
	}

	/**
	 * Replaces the held list reference and calls notifyDataSetChanged so attached views redraw
	 * with the new data.
	 */
	public void notity(List<Ts_Ctj> _dataList) {
		if (_dataList != null) {
			dataList = _dataList;
		} else {
			dataList = new ArrayList<Ts_Ctj>();
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids follow row order rather than identifying a
		// record.
		return position;
	}

	class ViewHolder {
		TextView tvLyandTh;
		TextView tvJb;
		TextView tvLx;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A null convertView means no recycled row exists, so one is inflated and its three
		// TextViews are looked up once and stored in the tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.cuotiji_px_item, null);
			holder = new ViewHolder();
			holder.tvLyandTh = (TextView) convertView.findViewById(R.id.tv_xsjz_cuotiji_px_item_ks);
			holder.tvJb = (TextView) convertView.findViewById(R.id.tv_xsjz_cuotiji_px_item_xth);
			holder.tvLx = (TextView) convertView.findViewById(R.id.tv_xsjz_cuotiji_px_item_dfl);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Ts_Ctj ctj = dataList.get(position);
		String testmc = ctj.getTestmc() != null ? ctj.getTestmc() : "未知";
		String sth = ctj.getSth() != null ? ctj.getSth() : "未知";
		holder.tvLyandTh.setText(testmc + "/" + sth);
		String jb = Ts_Ctj.getCwjbmc(ctj.getCwjb());
		// Code 0 uses red, codes 1 and 2 share green_number, and codes 3 and 4 share red_number.
		if (ctj.getCwjb() == 0) {
			holder.tvJb.setTextColor(mContext.getResources().getColor(R.color.red));
		} else if (ctj.getCwjb() == 1) {
			holder.tvJb.setTextColor(mContext.getResources().getColor(R.color.green_number));
		} else if (ctj.getCwjb() == 2) {
			holder.tvJb.setTextColor(mContext.getResources().getColor(R.color.green_number));
		} else if (ctj.getCwjb() == 3) {
			holder.tvJb.setTextColor(mContext.getResources().getColor(R.color.red_number));
		} else if (ctj.getCwjb() == 4) {
			holder.tvJb.setTextColor(mContext.getResources().getColor(R.color.red_number));
		}
		holder.tvJb.setText(jb);
		String cwlx = ctj.getCwlxmc() != null ? ctj.getCwlxmc() : "未知";
		holder.tvLx.setText(cwlx);
		// alternate row backgrounds
		if (position % 2 != 0) {
			convertView.setBackgroundResource(R.drawable.listview_color_1);
		} else {
			convertView.setBackgroundResource(R.drawable.listview_color_2);
		}
		return convertView;
	}

}
