/*
 * Shows one list row per Object[] entry as seven text cells filled from indices 0 to 3 and 5 to 7,
 * so index 4 is never displayed. Row views are inflated once and kept with a ViewHolder in their
 * tag for recycling, and the background alternates by row parity.
 */
package com.dortavo.znpc.android.js.fenxi.krjs;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dortavo.znpc.android.R;

import java.util.ArrayList;
import java.util.List;

	public class FdpmfbPmdAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private List<Object[]> listdata;
		
		
		/**
		 * A null list is replaced by an empty one so getCount returns 0.
		 */
		public FdpmfbPmdAdapter(Context context,List<Object[]> listdata) {
			if(listdata!=null){
				this.listdata = listdata;
			}else{
			this.listdata = new ArrayList<Object[]>();
			}
			this.inflater = LayoutInflater.from(context);
		}
		
		/**
		 * Private, so only this class can swap the rows; the new list is stored as given and
		 * visible rows are rebound.
		 */
		private void changeDataSet(List<Object[]> listdata){
			this.listdata = listdata;
			this.notifyDataSetChanged();
		}
		
		@Override
		public int getCount() {
			return this.listdata.size();
		}
		@Override
		public Object getItem(int arg0) {
			return null;
		}
		@Override
		public long getItemId(int arg0) {
			return 0;
		}
	
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			// Lookups by id happen only when a row view is first inflated, and recycled views
			// reuse the holder stored in their tag.
			if(convertView == null){
				convertView = inflater.inflate(R.layout.js_fx_fdpmfb_pmd_item, null);
				viewHolder =new ViewHolder();
				viewHolder.edPmd=(TextView) convertView.findViewById(R.id.ed_js_fx_fdpmfb_pmd);
				viewHolder.edQ10=(TextView) convertView.findViewById(R.id.ed_js_fx_fdpmfb_q10);
				viewHolder.edQ50=(TextView) convertView.findViewById(R.id.ed_js_fx_fdpmfb_q50);
				viewHolder.edQ100=(TextView) convertView.findViewById(R.id.ed_js_fx_fdpmfb_q100);
				viewHolder.edH10=(TextView) convertView.findViewById(R.id.ed_js_fx_fdpmfb_h10);
				viewHolder.edH50=(TextView) convertView.findViewById(R.id.ed_js_fx_fdpmfb_h50);
				viewHolder.edH100=(TextView) convertView.findViewById(R.id.ed_js_fx_fdpmfb_h100);
				convertView.setTag(viewHolder);
			}else{
				viewHolder = (ViewHolder) convertView.getTag();
			}
			
			// Each row needs at least eight entries because index 7 is read, and every displayed
			// entry must be non-null since toString is called on it.
			Object[] objs=listdata.get(position);
			
			viewHolder.edPmd.setText(objs[0].toString());
			viewHolder.edQ10.setText(objs[1].toString());
			viewHolder.edQ50.setText(objs[2].toString());
			viewHolder.edQ100.setText(objs[3].toString());
			viewHolder.edH10.setText(objs[5].toString());
			viewHolder.edH50.setText(objs[6].toString());
			viewHolder.edH100.setText(objs[7].toString());
			// Even positions get listview_color_1 and odd positions listview_color_2, so
			// neighbouring rows differ.
			if(position%2==0){
				convertView.setBackgroundResource(R.drawable.listview_color_1);
			}else{
				convertView.setBackgroundResource(R.drawable.listview_color_2);
			}
		
			
			return convertView;
		}
		class ViewHolder{
			TextView edPmd,edQ10,edQ50,edQ100,edH10,edH50,edH100;
		}
	}
