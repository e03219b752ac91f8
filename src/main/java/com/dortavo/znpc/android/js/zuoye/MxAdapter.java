/*
 * Adapts a student's Zy_Xszymx detail items for a ListView: each row shows the score, the sequence
 * number and a WebView. The WebView loads the item's image from the app server when the item has
 * an image path. Otherwise it shows a fixed HTML note. Rows reuse recycled views through a
 * ViewHolder stored as the view tag.
 */
package com.dortavo.znpc.android.js.zuoye;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dortavo.znpc.android.R;
import com.dortavo.znpc.android.main.LoginUser;
import com.dortavo.znzy.zygl.shared.model.Zy_Xszymx;

import eb.client.ParamProviderFactory;
import eb.pub.Utils;

import java.util.ArrayList;
import java.util.List;

public class MxAdapter extends BaseAdapter {

	private List<Zy_Xszymx> zymxs;
	private LayoutInflater inflater;
	private int width;
	private int height;
	private String MIMETYPE="text/html";
	private String ENCODING="utf-8";

	/**
	 * A null list becomes an empty ArrayList, so getCount returns 0 instead of throwing.
	 */
	public MxAdapter(Context context, List<Zy_Xszymx> zymxs, int width,
			int height) {
		if (zymxs != null) {
			this.zymxs = zymxs;
		} else {
			this.zymxs = new ArrayList<Zy_Xszymx>();
		}
		this.inflater = LayoutInflater.from(context);
		this.width = width;
		this.height = height;
	}

	@Override
	public int getCount() {
		return zymxs.size();
	}

	@Override
	public Object getItem(int position) {
		// Both getItem and getItemId return the item's sequence number, not the row position.
		return zymxs.get(position).getXh();
	}

	@Override
	public long getItemId(int position) {
		return zymxs.get(position).getXh();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.js_zuoye_mingxi_item, null);
			holder = new ViewHolder();
			holder.edCj = (TextView) convertView
					.findViewById(R.id.ed_js_zy_mx_item_cj);
			holder.edXh = (TextView) convertView
					.findViewById(R.id.ed_js_zy_mx_item_xh);
			holder.wvImg = (WebView) convertView
					.findViewById(R.id.wv_js_zy_mx_item_img);
			// The initial scale is set only when a row is inflated; recycled rows keep the value.
			holder.wvImg.setInitialScale(50);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Zy_Xszymx zymx = zymxs.get(position);
		holder.edCj.setText("成绩：" + zymx.getCj());
		holder.edXh.setText("序号:" + zymx.getXh());
		// Both null and "" count as no image and take the HTML branch.
		if (zymx.getImgpath() != null && !zymx.getImgpath().equals("")) {
			String url;
			String host = ParamProviderFactory.getParamProvider().getAppURL();
			// The URL is the app URL, then "/res.do?rt=zy&path=", then the raw image path, e.g.
			// host + "/res.do?rt=zy&path=" + "a/b.png".
			url = host + "/res.do?rt=zy&path=";
			url+=zymx.getImgpath();
			try {
				// The URL is signed with the logged-in user's token. If signing throws, url keeps
				// its unsigned value and that URL is still loaded.
				url = Utils
						.genSsoUrl(url, LoginUser.getClientUser().getUser().getToken());
			} catch (Exception e) {
				e.printStackTrace();
			}
			holder.wvImg.loadUrl(url);
		} else {
			String data = "<h3>该题是客观题</h3>";
			// MIMETYPE and ENCODING give "text/html" in utf-8 with an empty base URL.
			holder.wvImg.loadDataWithBaseURL("", data, MIMETYPE, ENCODING, "");
		}
		return convertView;
	}

	class ViewHolder {
		TextView edXh;
		TextView edCj;
		WebView wvImg;
	}
}
