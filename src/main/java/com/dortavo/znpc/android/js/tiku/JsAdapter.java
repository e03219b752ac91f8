/*
 * Fills a list view from Object arrays, one array per row, putting fixed array indexes into six
 * text views and an HTML web view. The constructor turns the B_Tx entries from TxClientCache into
 * a code-to-name map, so a row holds a Short code at index 8 and shows the matching name. getView
 * reuses inflated rows through a ViewHolder stored in the view tag and shows a fixed placeholder
 * text for any null field.
 */
package com.dortavo.znpc.android.js.tiku;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dortavo.znpc.android.R;
import com.dortavo.znpc.android.cache.TxClientCache;
import com.dortavo.znpc.android.utils.AppMethod;
import com.dortavo.zntk.jbzl.shared.model.B_Tx;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class JsAdapter extends BaseAdapter{
	private LayoutInflater inflater;
	private final String mimeType = "text/html";
	private final String encoding = "utf-8";
	private List<Object[]> data;
	private List<B_Tx> list;
	private Map <Short,String> map;
	/**
	 * A null data list becomes an empty list, so getCount returns 0 instead of throwing. The name
	 * map is built once here, so cache changes made after construction are not seen.
	 */
	public JsAdapter(Context context,List<Object[]> data) {
		if(data!=null){
			this.data = data;
		}else{
			this.data = new ArrayList<Object[]>();
		}
		this.inflater = LayoutInflater.from(context);
		list = TxClientCache.cache.sequenceValues();
		map=new HashMap<Short,String>();
		// If two B_Tx entries share a code, the later one's name replaces the earlier one.
		for(B_Tx b_tx:list){
			map.put(b_tx.getDm(), b_tx.getMc());
		}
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
	public View getView(int position, View convertView, ViewGroup viewGroup) {
		ViewHolder holder;
		// Only a new row is inflated and searched with findViewById; a recycled row gets its
		// holder back from the tag set below.
		if(convertView==null){
			convertView=inflater.inflate(R.layout.js_tiku_jiansuo_item, null);
			holder=new ViewHolder();
			holder.edLy=(TextView) convertView.findViewById(R.id.ed_js_tk_js_ly);
			holder.edTx=(TextView) convertView.findViewById(R.id.ed_js_tk_js_tx);
			holder.edNd=(TextView) convertView.findViewById(R.id.ed_js_tk_js_nd);
			holder.edQfd=(TextView) convertView.findViewById(R.id.ed_js_tk_js_qfd);
			holder.edLtrq=(TextView) convertView.findViewById(R.id.ed_js_tk_js_ltsj);
			holder.edZsd=(TextView) convertView.findViewById(R.id.ed_js_tk_js_zsd);
			holder.edTm = (WebView) convertView.findViewById(R.id.ed_js_tk_js_tm);
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder) convertView.getTag();
		}
		// Each array needs at least 20 entries, because index 19 is read below.
		Object[] objs=data.get(position);
		if(objs[13]!=null)
			holder.edLy.setText(objs[13].toString());
		else
			holder.edLy.setText("未知");
		if(objs[8]!=null){
			// Index 8 must be a Short to match the map's key type. A code with no map entry makes
			// map.get return null.
			Short key=(Short)objs[8];
			holder.edTx.setText(map.get(key));
		}else
			holder.edTx.setText("未知");
		if(objs[10]!=null)
			holder.edNd.setText(objs[10].toString());
		else
			holder.edNd.setText("未知");
		if(objs[12]!=null)
			holder.edQfd.setText(objs[12].toString());
		else
			holder.edQfd.setText("未知");
		if(objs[14]!=null)
			holder.edLtrq.setText(objs[14].toString());
		else
			holder.edLtrq.setText("未知");
		if(objs[18]!=null)
			holder.edZsd.setText(objs[18].toString());
		else
			holder.edZsd.setText("未知");
		// If index 19 is null, tmnr stays null and is passed to loadDataWithBaseURL unchanged.
		String tmnr=null;
		if(objs[19]!=null){
			tmnr=objs[19].toString();
			tmnr=AppMethod.replaceHtmlImageURL(tmnr);
		}
		// This runs on every call, so a recycled web view is reloaded for the new position.
		holder.edTm.loadDataWithBaseURL("", tmnr, mimeType, encoding, "");
		return convertView;
	}
	
	/**
	 * Holds one row's child views so they are looked up once for each inflated view.
	 */
	class ViewHolder{
		TextView edLy;
		TextView edTx;
		TextView edNd;
		TextView edQfd;
		TextView edLtrq;
		TextView edZsd;
		WebView edTm;
	}

}
