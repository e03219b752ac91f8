/*
 * A list adapter that draws one row per Tk_St. Each row shows text fields from the entry's getters
 * and its getTmHtm HTML in a WebView. Inflated rows are reused through a ViewHolder stored as the
 * view tag. The getTx code is turned into a display name by looking it up in a map built from
 * TxClientCache entries.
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
import com.dortavo.znpc.android.cache.TxClientCache;
import com.dortavo.znpc.android.utils.AppMethod;
import com.dortavo.zntk.jbzl.shared.model.B_Tx;
import com.dortavo.zntk.stgl.shared.model.Tk_St;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LlAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<Tk_St> data;	
	private ViewHolder holder;
	/**
	 * MIME type and charset handed to WebView.loadDataWithBaseURL for each row's HTML.
	 */
	final String mimeType = "text/html";
	final String encoding = "utf-8";

	public LlAdapter(Context context, List<Tk_St> data)
	{
		// A null list becomes an empty one, so getCount returns 0 and no row is drawn.
		if (data != null) {
			this.data = data;
		} else {
			this.data = new ArrayList<Tk_St>();
		}
		inflater = LayoutInflater.from(context);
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
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		// Although a field, the holder is reset on each call and only describes the row being
		// built now.
		holder = null;
		// A new row is inflated and its child views looked up once; a reused row gets them back
		// from its tag.
		if (convertView == null) 
		{
			convertView = inflater.inflate(R.layout.js_zuoye_liulan_item, null);
			holder = new ViewHolder();
			holder.edLy = (TextView)convertView.findViewById(R.id.ed_js_zy_ll_ly);
			holder.edTx = (TextView)convertView.findViewById(R.id.ed_js_zy_ll_tx);
			holder.edNd = (TextView)convertView.findViewById(R.id.ed_js_zy_ll_nd);
			holder.edQfd = (TextView)convertView.findViewById(R.id.ed_js_zy_ll_qfd);
			holder.edLtrq = (TextView)convertView.findViewById(R.id.ed_js_zy_ll_ltsj);
			holder.edZsd = (TextView)convertView.findViewById(R.id.ed_js_zy_ll_zsd);	
			holder.edTm = (WebView)convertView.findViewById(R.id.ed_js_zy_ll_tm);
			convertView.setTag(holder); 
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}	
		
		Tk_St st = data.get(position);

		// If getStly fails, for example on null, the row shows a fallback text instead of failing.
		try
		{
			holder.edLy.setText(st.getStly().toString());
		}catch(Exception e)
		{
			holder.edLy.setText("无法获取来源");
		}
		if(st.getTx() != null)
		{
			// The code-to-name map is rebuilt from the cache for every row; a code with no cache
			// entry gives a null name.
			List<B_Tx> txes = TxClientCache.cache.sequenceValues();
			Map<Short, String> mapTx = new HashMap<Short, String>();
			for (B_Tx b_Tx : txes) {
				mapTx.put(b_Tx.getDm(), b_Tx.getMc());
			}
			short dm = st.getTx();		
			String mc = mapTx.get(dm);
			holder.edTx.setText(mc);
		}else
		{
			holder.edTx.setText("未知");
		}
		holder.edNd.setText(st.getNd().toString());
		holder.edQfd.setText(st.getQfd().toString());
		holder.edLtrq.setText(st.getLtsj().toString());
		holder.edZsd.setText(st.getZsds());
		String html = st.getTmHtm().toString();
		// Image URLs in the HTML are rewritten by AppMethod.replaceHtmlImageURL before loading,
		// with empty base and history URLs.
		html = AppMethod.replaceHtmlImageURL(html);
		holder.edTm.loadDataWithBaseURL("",html,mimeType,encoding,"");
		return convertView;
	}

	/**
	 * Holds the seven child views of one inflated row so later reuse skips findViewById.
	 */
	class ViewHolder
	{
		TextView edLy;
		TextView edTx;
		TextView edNd;
		TextView edLtrq;
		TextView edQfd;
		TextView edZsd;
		WebView edTm;
	}
}
