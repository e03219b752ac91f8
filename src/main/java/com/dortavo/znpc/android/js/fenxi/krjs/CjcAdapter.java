/*
 * Binds a list of Kmkscj score records to ListView rows, one row per record showing candidate
 * number, name and three scores. The constructor keeps the caller's list reference. A caller that
 * reorders that same list and then calls notifyDataSetChanged sees the new order. A null list
 * becomes an empty one, so getCount returns 0.
 */
package com.dortavo.znpc.android.js.fenxi.krjs;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dortavo.znfx.rkjs.server.Kmkscj;
import com.dortavo.znpc.android.R;

import java.util.ArrayList;
import java.util.List;

/**
 *成绩册
 *@Description:成绩册适配器
 */
public class CjcAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<Kmkscj> kscjs;

	public CjcAdapter(Context context, List<Kmkscj> kscjs) {
		if(kscjs != null) {
			this.kscjs = kscjs;
		} else {
			this.kscjs = new ArrayList<Kmkscj>();
		}
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return kscjs.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A row is inflated only when no recycled view is offered. Its five TextViews are looked
		// up once and cached in the tag, so recycled rows skip findViewById.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.js_fx_cjc_item, null);
			holder = new ViewHolder();
			holder.tvKsh = (TextView) convertView.findViewById(R.id.tv_fx_cjcitem_ksh);
			holder.tvXm = (TextView) convertView.findViewById(R.id.tv_fx_cjcitem_xm);
			holder.tvZf = (TextView) convertView.findViewById(R.id.tv_fx_cjcitem_zf);
			holder.tvKgf = (TextView) convertView.findViewById(R.id.tv_fx_cjcitem_kgf);
			holder.tvZgf = (TextView) convertView.findViewById(R.id.tv_fx_cjcitem_zgf);
			convertView.setTag(holder);
		} else{
			holder = (ViewHolder) convertView.getTag();
		}
		// A null record still yields a row, with every field blank.
		Kmkscj kscj = kscjs.get(position);
		holder.tvKsh.setText(kscj == null? "" : kscj.getKsh());
		holder.tvXm.setText(kscj == null? "" : kscj.getXm());
		holder.tvZf.setText(kscj == null? "" : kscj.getKmzf() + "");
		holder.tvKgf.setText(kscj == null? "" : kscj.getKmkgf() + "");
		holder.tvZgf.setText(kscj == null? "" : kscj.getKmzgf() + "");
		// The background is set on every call, not only at inflation, because a recycled row may
		// carry the other shade. Rows 0, 2 and 4 get color_1; odd rows get color_2.
		if(position % 2 == 0) {
			convertView.setBackgroundResource(R.drawable.listview_color_1);
		}  else {
			convertView.setBackgroundResource(R.drawable.listview_color_2);
		}
		return convertView;
	}
	
	class ViewHolder {
		TextView tvKsh;
		TextView tvXm;
		TextView tvZf;
		TextView tvKgf;
		TextView tvZgf;
	}
}
