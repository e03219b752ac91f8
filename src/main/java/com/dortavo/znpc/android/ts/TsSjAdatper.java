/*
 * Adapts a list of maps into rows showing a title, an attempt count and a fixed five-star rating.
 * Rows with a positive count also get a button that opens ShiJuanActivity for that paper with the
 * answers flag set. Inflated rows are recycled through a ViewHolder kept in the view tag.
 */
package com.dortavo.znpc.android.ts;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.dortavo.znpc.android.R;
import com.dortavo.znpc.android.hudong.tongzhi.ShiJuanActivity;

import java.util.List;
import java.util.Map;

public class TsSjAdatper extends BaseAdapter {

	private Context context;
	/**
	 * Each map is read under "cs" (count), "bt" (title) and "key" (paper id); the caller's list is
	 * kept by reference, not copied.
	 */
	private List<Map<String, Object>> Data;
	private LayoutInflater minflater;

	public TsSjAdatper(Context context, List<Map<String, Object>> Data) {
		this.context = context;
		this.Data = Data;
		this.minflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return Data.size();
	}

	@Override
	public Object getItem(int position) {
		return Data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Child views are looked up only on first inflation; recycled rows reuse the tagged
		// holder.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = minflater.inflate(R.layout.ts_xxb_main_item, null);
			holder.img = (ImageView) convertView
					.findViewById(R.id.img_ts_xxb_logo);
			holder.tvPrice = (TextView) convertView
					.findViewById(R.id.tv_ts_xxb_price);
			holder.tvTitle = (TextView) convertView
					.findViewById(R.id.tv_ts_xxb_title);
			holder.rbTjzs = (RatingBar) convertView
					.findViewById(R.id.ratingBar_ts_xx);
			holder.btnSx = (Button) convertView
					.findViewById(R.id.btn_ts_xxb_mfsx);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Map<String, Object> map = null;
		map = Data.get(position);
		Object obj = map.get("cs");
		// A missing "cs" becomes "0" and so 0; text that is not an integer makes parseInt throw a
		// NumberFormatException.
		int cs = Integer.parseInt(obj == null ? "0" : obj.toString());
		obj = map.get("bt");
		final String bt = obj == null ? "" : obj.toString();
		obj = map.get("key");
		final String key = obj == null ? "" : obj.toString();
		holder.btnSx.setText("对答案");
		// Visibility and the listener are set in both branches because a recycled row keeps the
		// previous row's state; cs 3 shows the button, cs 0 hides it.
		if (cs > 0) {
			holder.btnSx.setVisibility(View.VISIBLE);
			holder.btnSx.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent();
					intent.setClass(context, ShiJuanActivity.class);
					intent.putExtra("sjid", key);
					intent.putExtra("sjbt", bt);
					intent.putExtra("zy_lxjcjh", "");
					// This passes true, whereas a plain row tap in TsXxbMyFragment passes false
					// and forwards the row's "zylx".
					intent.putExtra("zqda", true);
					context.startActivity(intent);
				}
			});
		} else {
			holder.btnSx.setVisibility(View.GONE);
		}
		holder.tvPrice.setText("提升次数：" + cs);
		holder.tvTitle.setText(bt);
		// Every row shows 5 stars whatever its data.
		holder.rbTjzs.setRating(5);
		return convertView;
	}

	class ViewHolder {
		private ImageView img;
		private TextView tvPrice;
		private TextView tvTitle;
		private RatingBar rbTjzs;
		private Button btnSx;
	}

}
