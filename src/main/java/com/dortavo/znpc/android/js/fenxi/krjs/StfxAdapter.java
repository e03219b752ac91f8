/*
 * Adapter that shows one DataKmSt per row in six text fields read from its getters. The first cell
 * is coloured by the score-rate band parsed from getBdfl, and rows alternate between two
 * backgrounds. Views are reused through a ViewHolder kept in each row's tag.
 */
package com.dortavo.znpc.android.js.fenxi.krjs;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dortavo.znfx.xscx.shared.model.DataKmSt;
import com.dortavo.znpc.android.R;

import java.util.ArrayList;
import java.util.List;

public class StfxAdapter extends BaseAdapter{
	private List<DataKmSt> listdata;
	private LayoutInflater inflater;
	
	
	
	/**
	 * A null list is replaced with an empty one, so getCount returns 0 rather than failing.
	 */
	public StfxAdapter(Context context,List<DataKmSt> listdata) {
		if(listdata!=null){
			this.listdata = listdata;
		}else{
			this.listdata=new ArrayList<DataKmSt>();
		}
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return listdata.size();
	}

	@Override
	public Object getItem(int position) {
		return listdata.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// The row layout is inflated only when there is no view to recycle; recycled views give
		// back their holder through the tag.
		if(convertView == null){
			convertView = inflater.inflate(R.layout.js_fx_stfx_item, null);
			holder = new ViewHolder();
			holder.edSt = (TextView)convertView.findViewById(R.id.ed_shitifenxi_shiti);
			holder.edJf = (TextView)convertView.findViewById(R.id.ed_shitifenxi_junfen);
			holder.edMf = (TextView)convertView.findViewById(R.id.ed_shitifenxi_manfen);
			holder.edDfl = (TextView)convertView.findViewById(R.id.ed_shitifenxi_defenlv);
			holder.edJgl = (TextView)convertView.findViewById(R.id.ed_shitifenxi_jigelv);
			holder.edNjjf = (TextView)convertView.findViewById(R.id.ed_shitifenxi_nianjijunfen);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		DataKmSt st = listdata.get(position);
		// A null item shows blank cells.
		holder.edSt.setText((st==null)?"":st.getMc());
		holder.edJf.setText((st==null)?"":st.getBpjf());
		holder.edMf.setText((st==null)?"":st.getMf());
		holder.edDfl.setText((st==null)?"":st.getBdfl());
		holder.edJgl.setText((st==null)?"":st.getJgl());
		holder.edNjjf.setText((st==null)?"":st.getXpjf());
		//根据难度设置背景颜色
		double nandu=Double.parseDouble((st==null||st.getBdfl()==null)?"0":st.getBdfl().toString());
		// Bands: 0.9 gives youxiu, 0.8 gives lianghao, 0.65 gives boruo and 0.5 gives
		// youdaijiaqiang. A rate above 1 matches none of them, so the cell keeps whatever
		// background it had before.
		if(nandu>=0.85&&nandu<=1){
			holder.edSt.setBackgroundResource(R.color.youxiu);
		}else if(nandu>=0.75&&nandu<0.85){
			holder.edSt.setBackgroundResource(R.color.lianghao);
		}else if(nandu>=0.6&&nandu<0.75){
			holder.edSt.setBackgroundResource(R.color.boruo);
		}else if(nandu<0.6){
			holder.edSt.setBackgroundResource(R.color.youdaijiaqiang);
		}
		// Even positions use listview_color_1 and odd ones use listview_color_2.
		if(position%2==0){
			convertView.setBackgroundResource(R.drawable.listview_color_1);
		}else{
			convertView.setBackgroundResource(R.drawable.listview_color_2);
		}
		return convertView;
	}
	
	class ViewHolder{
		TextView edSt;
		TextView edJf;
		TextView edMf;
		TextView edDfl;
		TextView edJgl;
		TextView edNjjf;
	}

}
