/*
 * Feeds a ListView with one row per DataKmZsk, copying six string fields into the row's six text
 * views. getView inflates a row only when no recycled view is given, caches the text views in a
 * ViewHolder kept as the view's tag, and then binds the item at that position. A null list becomes
 * an empty one in the constructor, so the list then shows no rows.
 */
package com.dortavo.znpc.android.js.fenxi.krjs;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dortavo.znfx.xscx.shared.model.DataKmZsk;
import com.dortavo.znpc.android.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 题型分析: 每行一种题型的满分, 班均分, 校均分, 班得分率, 及格率
 */
public class TxfxAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<DataKmZsk> txfxs;

	public TxfxAdapter(Context context, List<DataKmZsk> txfxs) {
		this.txfxs = txfxs != null ? txfxs : new ArrayList<DataKmZsk>();
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return txfxs.size();
	}

	@Override
	public Object getItem(int position) {
		return txfxs.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.js_fx_txfx_item, null);
			holder = new ViewHolder();
			holder.tvMc = (TextView) convertView.findViewById(R.id.tv_js_fx_txfx_item_mc);
			holder.tvMf = (TextView) convertView.findViewById(R.id.tv_js_fx_txfx_item_mf);
			holder.tvBpjf = (TextView) convertView.findViewById(R.id.tv_js_fx_txfx_item_bpjf);
			holder.tvXpjf = (TextView) convertView.findViewById(R.id.tv_js_fx_txfx_item_xpjf);
			holder.tvBdfl = (TextView) convertView.findViewById(R.id.tv_js_fx_txfx_item_bdfl);
			holder.tvJgl = (TextView) convertView.findViewById(R.id.tv_js_fx_txfx_item_jgl);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Every field is set on each bind, so a recycled row never keeps values from the item it
		// showed before.
		DataKmZsk tx = txfxs.get(position);
		holder.tvMc.setText(tx.getMc());
		holder.tvMf.setText(tx.getMf());
		holder.tvBpjf.setText(tx.getBpjf());
		holder.tvXpjf.setText(tx.getXpjf());
		holder.tvBdfl.setText(tx.getBdfl());
		holder.tvJgl.setText(tx.getJgl());
		// Even positions take the first background and odd ones the second, giving striped rows.
		if (position % 2 == 0) {
			convertView.setBackgroundResource(R.drawable.listview_color_1);
		} else {
			convertView.setBackgroundResource(R.drawable.listview_color_2);
		}
		return convertView;
	}

	class ViewHolder {
		TextView tvMc;
		TextView tvMf;
		TextView tvBpjf;
		TextView tvXpjf;
		TextView tvBdfl;
		TextView tvJgl;
	}
}
