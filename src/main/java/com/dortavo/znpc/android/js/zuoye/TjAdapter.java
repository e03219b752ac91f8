/*
 * Supplies rows for a list of per-question statistics. Each row shows the question number, the
 * full marks and two averages rounded to two decimals, on backgrounds that alternate by row.
 */
package com.dortavo.znpc.android.js.zuoye;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dortavo.znpc.android.R;
import com.dortavo.znzy.zygl.shared.model.ZyttTjModel;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class TjAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<ZyttTjModel> data;
	private ViewHolder holder;

	public TjAdapter(Context context, List<ZyttTjModel> data) {
		// A null list becomes empty, so getCount returns 0 rather than failing.
		if (data != null) {
			this.data = data;
		} else {
			this.data = new ArrayList<ZyttTjModel>();
		}
		 this.inflater = LayoutInflater.from(context);
	}

	public int getCount() {
		return data.size();
	}

	public Object getItem(int position) {
		return data.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup viewGroup) {
		holder = null;
		// Inflated rows keep their ViewHolder as a tag, so recycled rows skip the view lookups.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.js_zuoye_tongji_item, null);
			holder = new ViewHolder();
			holder.edTxh = (TextView) convertView.findViewById(R.id.ed_js_zy_tj_txh_item);
			holder.edMf = (TextView) convertView.findViewById(R.id.ed_js_zy_tj_mf_item);
			holder.edPjf = (TextView) convertView.findViewById(R.id.ed_js_zy_tj_pjf_item);
			holder.edBfzpjf = (TextView) convertView.findViewById(R.id.ed_js_zy_tj_bfzpj_item);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ZyttTjModel zytj = data.get(position);
		holder.edTxh.setText(zytj.getXtxh()+"");
		holder.edMf.setText(zytj.getFz()+"");
		double pjf=zytj.getPjf();
		// Half-up to two decimals, e.g. 3.456 becomes 3.46.
		double ChangePjf=new BigDecimal(pjf).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
		holder.edPjf.setText(ChangePjf+"");
		double bfz_pjf=zytj.getBfz_pjf();
		// Rounding starts from the double's exact binary value, so 2.675, stored just below
		// itself, becomes 2.67.
		double ChangeBfzpjf=new BigDecimal(bfz_pjf).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
		holder.edBfzpjf.setText(ChangeBfzpjf+"");
		// Set on every call because a recycled row keeps the background of its previous position.
		if (position % 2 == 0) {
			convertView.setBackgroundResource(R.drawable.listview_color_1);
		} else {
			convertView.setBackgroundResource(R.drawable.listview_color_2);
		}
		return convertView;
	}

	/**
	 * Caches one row's four TextViews.
	 */
	class ViewHolder {
		TextView edTxh;
		TextView edMf;
		TextView edPjf;
		TextView edBfzpjf;

	}
}
