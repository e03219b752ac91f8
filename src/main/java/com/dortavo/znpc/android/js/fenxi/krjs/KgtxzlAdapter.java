/*
 * Feeds a ListView in which each row shows the text from getTh, then one divider and one cell per
 * entry of listDa, each cell holding that item's percentage from getXzl or staying blank. The
 * constructor and notiAdapter both go through setData, which turns null lists into empty ones so
 * getCount and getView never meet null. getView builds a row and its ViewHolder only when no
 * recycled view is given, links that row's horizontal scroll view to the head's scroll view, and
 * rebuilds all cells on every bind.
 */
package com.dortavo.znpc.android.js.fenxi.krjs;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dortavo.znfx.rkjs.shared.model.Kgxzl;
import com.dortavo.znfx.rkjs.shared.model.RkjsKgxzl;
import com.dortavo.znpc.android.R;
import com.dortavo.znpc.android.view.MyHScrollView;

import eb.pub.NumberFormat;

import java.util.ArrayList;
import java.util.List;

/**
 * 客观题分析: 每行为一道客观题, 依次为各选项(与表头 listDa 同序)的选择率.
 * 格宽与表头一致: 选项超出一屏(chaochumokuai&gt;0)时每格 125 像素, 否则每格 avgwidth;
 * 各行的横向滚动跟随表头的滚动条.
 */
public class KgtxzlAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<RkjsKgxzl> data;
	private List<String> listDa;
	private LinearLayout head;
	private int chaochumokuai, avgwidth;

	public KgtxzlAdapter(Context context, List<RkjsKgxzl> data, List<String> listDa, LinearLayout head,
			int chaochumokuai, int avgwidth) {
		this.inflater = LayoutInflater.from(context);
		setData(data, listDa, head, chaochumokuai, avgwidth);
	}

	/**
	 * 换成新的数据和列, 刷新列表
	 */
	public void notiAdapter(List<RkjsKgxzl> data, List<String> listDa, LinearLayout head, int chaochumokuai,
			int avgwidth) {
		// Lists and widths must be replaced before notifyDataSetChanged, because the rebind that
		// follows reads these fields.
		setData(data, listDa, head, chaochumokuai, avgwidth);
		notifyDataSetChanged();
	}

	private void setData(List<RkjsKgxzl> data, List<String> listDa, LinearLayout head, int chaochumokuai,
			int avgwidth) {
		// Null lists become empty, so getCount returns 0 and the cell loop adds nothing instead of
		// throwing.
		this.data = data != null ? data : new ArrayList<RkjsKgxzl>();
		this.listDa = listDa != null ? listDa : new ArrayList<String>();
		// The head is read only when a new row is inflated, so rows built before a notiAdapter
		// call stay linked to the head they were built with.
		this.head = head;
		this.chaochumokuai = chaochumokuai;
		this.avgwidth = avgwidth;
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.js_fx_kgtxzl_item, null);
			holder = new ViewHolder();
			holder.tvTh = (TextView) convertView.findViewById(R.id.tv_js_fx_kgtxzl_item_th);
			holder.scrollView = (MyHScrollView) convertView.findViewById(R.id.hsv_js_fx_kgtxzl_item);
			holder.layoutXzl = (LinearLayout) convertView.findViewById(R.id.layout_js_fx_kgtxzl_item_xzl);
			// 行随表头横向滚动
			final MyHScrollView rowScroll = holder.scrollView;
			MyHScrollView headScroll = (MyHScrollView) head.findViewById(R.id.horizontalScrollView2);
			headScroll.AddOnScrollChangedListener(new MyHScrollView.OnScrollChangedListener() {
				@Override
				public void onScrollChanged(int l, int t, int oldl, int oldt) {
					rowScroll.smoothScrollTo(l, t);
				}
			});
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		RkjsKgxzl kgxzl = data.get(position);
		holder.tvTh.setText(kgxzl.getTh());
		// Cells are cleared and rebuilt on every bind because a recycled row may still hold the
		// cells of another item or of an older listDa.
		holder.layoutXzl.removeAllViews();
		Context context = convertView.getContext();
		// One params object is shared by all dividers of the row and one by all its cells; each
		// divider is one pixel wide.
		LinearLayout.LayoutParams imgParam = new LinearLayout.LayoutParams(1, LinearLayout.LayoutParams.MATCH_PARENT);
		// For example, with chaochumokuai 2 every cell is 125 wide; with 0 and avgwidth 90 every
		// cell is 90.
		LinearLayout.LayoutParams tvParam = new LinearLayout.LayoutParams(chaochumokuai > 0 ? 125 : avgwidth,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		for (String da : listDa) {
			ImageView img = new ImageView(context);
			img.setBackgroundResource(R.drawable.domo_toolbar_bg3_black);
			img.setLayoutParams(imgParam);
			holder.layoutXzl.addView(img);
			TextView tv = new TextView(context);
			tv.setGravity(Gravity.CENTER);
			tv.setTextColor(Color.BLACK);
			tv.setLayoutParams(tvParam);
			tv.setTextSize(15);
			tv.setText(getXzl(kgxzl, da));
			holder.layoutXzl.addView(tv);
		}
		// Even positions get the first background and odd positions the second, giving striped
		// rows.
		if (position % 2 == 0) {
			convertView.setBackgroundResource(R.drawable.listview_color_1);
		} else {
			convertView.setBackgroundResource(R.drawable.listview_color_2);
		}
		return convertView;
	}

	/**
	 * 该题选 da 的比率(百分数), 该题没有此选项时为空
	 */
	private String getXzl(RkjsKgxzl kgxzl, String da) {
		if (kgxzl.getLsKgxzl() != null) {
			for (Kgxzl xzl : kgxzl.getLsKgxzl()) {
				// Answers match by exact string equality and the first match wins; a fraction of
				// 0.375 is passed as 37.5 to NumberFormat.format with 1 as its second argument,
				// and a percent sign is appended.
				if (da.equals(xzl.getDa())) {
					return NumberFormat.format(xzl.getXzl() * 100, 1) + "%";
				}
			}
		}
		// A blank cell still takes its full width, so columns stay lined up with the header.
		return "";
	}

	/**
	 * Views looked up once per inflated row and kept as the row's tag.
	 */
	class ViewHolder {
		TextView tvTh;
		MyHScrollView scrollView;
		LinearLayout layoutXzl;
	}
}
