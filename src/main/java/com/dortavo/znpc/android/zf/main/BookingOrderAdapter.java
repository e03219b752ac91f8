/*
 * Turns the list of package entries into rows showing name, price, usage period and a check box
 * that mirrors each entry's selected flag. It holds the same list the booking screen changes, so
 * that screen's notifyDataSetChanged calls redraw the check marks after a tap. Rows are recycled
 * through a ViewHolder stored in the view tag.
 */
package com.dortavo.znpc.android.zf.main;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.dortavo.yxx.dy.model.Dy_tc;
import com.dortavo.znpc.android.R;
import com.dortavo.znpc.android.hudong.taolunzu.ListViewSelected;

import java.math.BigDecimal;
import java.util.List;

public class BookingOrderAdapter extends BaseAdapter {

	private Context context;
	private List<ListViewSelected> listSelected;
	
	public BookingOrderAdapter(Context context,List<ListViewSelected> listSelected) {
		super();
		this.context = context;
		this.listSelected=listSelected;
	}

	@Override
	public int getCount() {
		return listSelected.size();
		
	}

	@Override
	public Object getItem(int position) {
		return listSelected.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Inflates and caches the child views only for a fresh row. A recycled row reuses its
		// holder, so every branch below must set each field again.
		if(convertView==null){
			holder=new ViewHolder();
	    	convertView=	LayoutInflater.from(context).inflate(R.layout.pay_booking_listview_item, null);
	    	holder.tvTcName=(TextView) convertView.findViewById(R.id.tv_tc_name);
	    	holder.tvTcPrice=(TextView) convertView.findViewById(R.id.tv_tc_price);
	    	holder.tvTcDiscount=(TextView) convertView.findViewById(R.id.tv_tc_discount);
	    	holder.cbCheck=(CheckBox) convertView.findViewById(R.id.cb_tc_choose);
	    	holder.tvTcDiscountPrice=(TextView) convertView.findViewById(R.id.tv_tc_discount_price);
	    	convertView.setTag(holder);
		}else{
			holder=(ViewHolder) convertView.getTag();
		}
		
	   ListViewSelected select=listSelected.get(position);
       Dy_tc tc=select.getDytc();
       holder.tvTcName.setText(tc.getMc());//设置套餐名称
       holder.tvTcDiscount.setText("套餐使用期:"+tc.getQx()+"个月");//套餐使用期
       // With a discount, the row shows the discounted price, the struck-through list price and
       // the period. Without one, those two views are hidden and only the list price shows.
       if(tc.getTczk()!=null){//设置套餐的折扣
    	   holder.tvTcDiscountPrice.setVisibility(View.VISIBLE);
    	   holder.tvTcDiscount.setVisibility(View.VISIBLE);
    	   holder.tvTcPrice.setText("￥"+m2(tc.getTczk().getZkl()*tc.getJg())+"元");
    	   //设置原价删除线
    	   holder.tvTcDiscountPrice.getPaint().setFlags(holder.tvTcDiscountPrice.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
    	   holder.tvTcDiscountPrice.setText("原价:￥"+m2(tc.getJg())+"元");
       }else{
    	   holder.tvTcDiscountPrice.setVisibility(View.GONE);
    	   holder.tvTcDiscount.setVisibility(View.GONE);
    	   holder.tvTcPrice.setText("￥"+m2(tc.getJg())+"元");
       }
       // Set both ways because a recycled row may still carry the previous row's check state.
       if(select.isSelected()){
    	   holder.cbCheck.setChecked(true);
       }else{
    	   holder.cbCheck.setChecked(false);
       }
		return convertView;
	}
	
	class ViewHolder{
		TextView tvTcName;//套餐名称
		TextView tvTcPrice;//价格
		TextView tvTcDiscount;//套餐使用期--仅在有折扣时显示
		CheckBox cbCheck;//checkBox
		TextView tvTcDiscountPrice;//原价
		
	}
	
	
	/**
	 * 将金额精确到小数点后两位
	 */
	public String m2(Double value){
		BigDecimal b=BigDecimal.valueOf(value);
		double f=b.setScale(2,BigDecimal.ROUND_HALF_UP).doubleValue();
		return String.valueOf(f);
	}
}
