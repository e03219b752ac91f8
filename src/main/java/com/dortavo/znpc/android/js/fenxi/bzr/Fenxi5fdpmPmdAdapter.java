/*
 * Shows one row of rank-band counts taken from the first row of the list the activity passes in.
 * The view holder binds six fixed text cells, which are filled from indices 1, 2, 3, 5, 6 and 7 of
 * that row, or with zeros when the list is empty.
 */
package com.dortavo.znpc.android.js.fenxi.bzr;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dortavo.znpc.android.R;

import java.util.ArrayList;
import java.util.List;

public class Fenxi5fdpmPmdAdapter extends BaseAdapter {
	private List<Object[]> listdata;
	private LayoutInflater inflater;

	public Fenxi5fdpmPmdAdapter(Context context, List<Object[]> listdata) {
		// A null list becomes an empty one, so getView shows the zero row rather than reading a
		// missing row.
		if (listdata != null) {
			this.listdata = listdata;
		} else {
			this.listdata = new ArrayList<Object[]>();
		}
		inflater = LayoutInflater.from(context);
	}

	/**
	 * Replaces the list and tells the ListView to redraw; a null list here also ends in the zero
	 * row, since getView checks for null as well.
	 */
	private void changeDataSet(List<Object[]> listdata) {
		this.listdata = listdata;
		notifyDataSetChanged();
	}

	public int getCount() {
		// Fixed at one row, so position is always 0.
		return 1;
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(
					R.layout.bzr_fx_fdpmfb_pmd_item, null);
			holder = new ViewHolder();
			holder.edPmd = (TextView) convertView
					.findViewById(R.id.ed_bzr_fx_fdpmfb_pmd);
			holder.edQ10 = (TextView) convertView
					.findViewById(R.id.ed_bzr_fx_fdpmfb_q10);
			holder.edQ50 = (TextView) convertView
					.findViewById(R.id.ed_bzr_fx_fdpmfb_q50);
			holder.edQ100 = (TextView) convertView
					.findViewById(R.id.ed_bzr_fx_fdpmfb_q100);
			holder.edH10 = (TextView) convertView
					.findViewById(R.id.ed_bzr_fx_fdpmfb_h10);
			holder.edH50 = (TextView) convertView
					.findViewById(R.id.ed_bzr_fx_fdpmfb_h50);
			holder.edH100 = (TextView) convertView
					.findViewById(R.id.ed_bzr_fx_fdpmfb_h100);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		if (listdata != null && listdata.size() > 0) {
			Object[] objs = listdata.get(position);
			holder.edPmd.setText("人数");
			// Indices 0 and 4 are not shown; the first three cells take indices 1 to 3 and the edH
			// cells take 5 to 7, so each row needs at least 8 values.
			holder.edQ10.setText(objs[1].toString());
			holder.edQ50.setText(objs[2].toString());
			holder.edQ100.setText(objs[3].toString());
			holder.edH10.setText(objs[5].toString());
			holder.edH50.setText(objs[6].toString());
			holder.edH100.setText(objs[7].toString());
		} else {
			holder.edPmd.setText("人数");
			holder.edQ10.setText("0");
			holder.edQ50.setText("0");
			holder.edQ100.setText("0");
			holder.edH10.setText("0");
			holder.edH50.setText("0");
			holder.edH100.setText("0");
		}

		if (position % 2 == 0) {
			convertView.setBackgroundResource(R.drawable.listview_color_1);
		} else {
			convertView.setBackgroundResource(R.drawable.listview_color_2);
		}

		return convertView;
	}

	class ViewHolder {
		TextView edPmd;
		TextView edQ10;
		TextView edQ50;
		TextView edQ100;
		TextView edH10;
		TextView edH50;
		TextView edH100;
	}

}
