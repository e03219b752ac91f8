/*
 * Draws a single row of per-band counts under the header that the activity's AutoRow builds. The
 * activity passes the score-band rows and the band list. getView reads row 0, skips its first
 * value and adds one divider and one weighted cell per band, so the row's column count follows the
 * band list.
 */
package com.dortavo.znpc.android.js.fenxi.bzr;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dortavo.znpc.android.R;

import java.util.ArrayList;
import java.util.List;

public class Fenxi5fdpmFsdAdapter extends BaseAdapter {
	private List<Object[]> listdata;

	private Context context;
	private List<Object[]> vFsd;

	public Fenxi5fdpmFsdAdapter(Context context, List<Object[]> listdata,List<Object[]> vFsd) {
		setData(listdata,vFsd);
		this.context = context;
	}

	/**
	 * A null row list becomes an empty list so getView takes the label-only branch; vFsd is stored
	 * as given in both cases.
	 */
	protected void setData(List<Object[]> listdata,List<Object[]> vFsd) {
		if (listdata != null) {
			this.listdata = listdata;
			this.vFsd = vFsd;
		} else {
			this.listdata = new ArrayList<Object[]>();
			this.vFsd = vFsd;
		}
	}

	/**
	 * Always one row, whatever the list holds, so getView only ever reads position 0.
	 */
	public int getCount() {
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
			convertView = LayoutInflater.from(context).inflate(
					R.layout.bzr_fx_fdpmfb_fsd_item, null);
			holder = new ViewHolder();
			holder.edFsd = (TextView) convertView
					.findViewById(R.id.ed_bzr_fx_fdpmfb_fsd);
			holder.layoutFsds = (LinearLayout) convertView.findViewById(R.id.layout_bzr_fdpmfb_item_fsd);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
			// Reused rows are cleared first, because the band cells are added on every call and
			// would otherwise pile up.
			resetViewHolder(holder);
		}

		if (listdata != null && listdata.size() > 0) {
			Object[] objs = listdata.get(position);
			holder.edFsd.setText("人数");
		
			LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(
					0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);

			LinearLayout.LayoutParams linearParams1 = new LinearLayout.LayoutParams(
					1, LinearLayout.LayoutParams.MATCH_PARENT);
			for (int i = 0; i < vFsd.size(); i++) {
				View view = new View(context);
				view.setBackgroundColor(context.getResources().getColor(R.color.divider_color));
				view.setLayoutParams(linearParams1);
				holder.layoutFsds.addView(view);

				TextView textView = new TextView(context);
				textView.setGravity(Gravity.CENTER);
				textView.setTextColor(Color.BLACK);
				textView.setLayoutParams(linearParams);
				// Values start at index 1, so each row must hold at least one more value than
				// there are bands; with 3 bands, objs[1] to objs[3] are shown.
				textView.setText(objs[i+1].toString());
				textView.setTextSize(15);
				holder.layoutFsds.addView(textView);
			}
		} else {
			holder.edFsd.setText("人数");
		}

		if (position % 2 == 0) {
			convertView.setBackgroundResource(R.drawable.listview_color_1);
		} else {
			convertView.setBackgroundResource(R.drawable.listview_color_2);
		}
		holder.layoutFsds.setGravity(Gravity.CENTER);

		return convertView;
	}

	class ViewHolder {
		TextView edFsd;
		LinearLayout layoutFsds;
	}

	protected void resetViewHolder(ViewHolder holder) {
		holder.edFsd.setText(null);
		holder.layoutFsds.removeAllViews();
	}


}
