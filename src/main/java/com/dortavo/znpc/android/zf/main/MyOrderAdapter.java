/*
 * Renders each order as a row with package description, price, creation time and end date, and
 * sets its actions by status zt. Unpaid orders (0) get a pay button that opens PayOrderActivity
 * with the order id and price. They also get a cancel text that calls OrderService.cancelOrder and
 * drops the row on success. Paid (1) and cancelled (2) rows hide the button and detach the cancel
 * listener. Rows are recycled through a ViewHolder kept in the view tag, so each status branch
 * resets what another branch may have set.
 */
package com.dortavo.znpc.android.zf.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.dortavo.yxx.dy.model.Dy_order;
import com.dortavo.yxx.dy.model.Dy_tc;
import com.dortavo.yxx.dy.service.OrderService;
import com.dortavo.znpc.android.R;
import com.dortavo.znpc.android.hudong.taolunzu.ListViewSelected;

import eb.android.ProgressExecutor;
import eb.client.ClientFactory;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.List;

public class MyOrderAdapter extends BaseAdapter {
	/**
	 * Held as an Activity rather than a plain Context so the pay click can finish the order list
	 * screen.
	 */
	private Activity context;
	private List<Dy_order> myOrders;

	public MyOrderAdapter(Activity context,List<Dy_order> myOrders) {
		super();
		this.context = context;
		this.myOrders=myOrders;
	}

	@Override
	public int getCount() {
		return myOrders.size();
	}

	@Override
	public Object getItem(int position) {
		return myOrders.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView==null){
			holder=new ViewHolder();
	    	convertView=	LayoutInflater.from(context).inflate(R.layout.pay_my_order_listview_item, null);
	    	holder.tvOderName=(TextView) convertView.findViewById(R.id.tv_order_name);
	    	holder.tvOrderTime=(TextView) convertView.findViewById(R.id.tv_order_time);
	    	holder.tvOrderStatus=(TextView) convertView.findViewById(R.id.tv_order_cancel_status);
	    	holder.tvOrderValidity=(TextView) convertView.findViewById(R.id.tv_order_validity);
	    	holder.btnOrderStatus=(Button) convertView.findViewById(R.id.btn_order_status);
	    	convertView.setTag(holder);
		}else{
			holder=(ViewHolder) convertView.getTag();
		}
		// order and tc are final so the click listeners below capture this row's order instead of
		// looking it up by position later.
		final Dy_order order=myOrders.get(position);
		int status=order.getZt();//0 未支付       1已支付(有效)   2已取消
		final Dy_tc tc=order.getTc();
		// Discounted price, zkl times jg, for example 0.8 × 25.0 gives "20.0", or the list price
		// without a discount. It is shown in the row and sent as "money".
		final String totalMoney=tc.getTczk()!=null?m2(tc.getTczk().getZkl()*tc.getJg()):m2(tc.getJg());
		holder.tvOderName.setText(tc.getMs()+"\t\t ￥"+totalMoney+"元");
		holder.tvOrderTime.setText(formatDate(order.getCjsj()));//订阅时间
		holder.tvOrderValidity.setText("套餐使用有效期至:"+formatDate2(order.getJssj()));//有效期
		
		if(status==0){ //0 未支付 
			// Made visible again because a recycled row from a paid or cancelled order has it set
			// to GONE.
			holder.btnOrderStatus.setVisibility(View.VISIBLE);
			holder.btnOrderStatus.setText("去支付");
			holder.tvOrderStatus.setText("取消订阅");
			
			holder.btnOrderStatus.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent i =new Intent();
					i.setClass(context, PayOrderActivity.class);
					Bundle b=new Bundle();
					// type 1 plus "sjid" marks payment of an existing order, while the booking
					// screen sends type 0 without an id. tc is wrapped in a ListViewSelected to
					// match what that screen sends as "tc".
					b.putInt("type", 1);
					b.putString("sjid", order.getId());//上传订单id
					b.putString("money", totalMoney);
					ListViewSelected selected=new ListViewSelected();
					selected.setDytc(tc);
					b.putSerializable("tc", selected);
					i.putExtras(b);
					context.startActivity(i);
					context.finish();
					
				}
			});
			//取消订阅
			 holder.tvOrderStatus.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					ProgressExecutor<Integer> cancel=new ProgressExecutor<Integer>(null) {
						@Override
						public Integer execute() throws Exception {
							OrderService service=ClientFactory.createService(OrderService.class);
							int result=service.cancelOrder(order.getId());
							return result;
						}

						@Override
						public void doResult(Integer t) {
							// A positive count from cancelOrder means success, so the order is
							// removed from the shared list and the rows are redrawn. Zero or a
							// negative count only shows a failure toast.
							if(t.intValue()>0){
								Toast.makeText(context, "订阅取消成功", Toast.LENGTH_SHORT).show();
								myOrders.remove(order);
								notifyDataSetChanged();
							}else{
								Toast.makeText(context, "订阅取消失败", Toast.LENGTH_SHORT).show();
							}
						}
					};
					cancel.start();
				}
			});
		}else if(status==1){//已经完成订阅
			holder.btnOrderStatus.setVisibility(View.GONE);
			holder.tvOrderStatus.setText("已经完成");
			// Detaches a cancel listener that a recycled unpaid row may still hold, so tapping the
			// status text here does nothing.
			holder.tvOrderStatus.setOnClickListener(null);
		}else if(status==2){//取消订阅
			holder.btnOrderStatus.setVisibility(View.GONE);
			holder.tvOrderStatus.setText("订阅取消");
			holder.tvOrderStatus.setOnClickListener(null);
		}
		return convertView;
	}
	
	
	/**
	 * 格式化时间
	 */
	@SuppressLint("SimpleDateFormat")
	private String formatDate(Timestamp time){
		// Builds a new formatter on each call. formatDate2 below uses the date-only pattern for
		// the end date.
		SimpleDateFormat d=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return d.format(time);
	}
	/**
	 * 格式化日期
	 */
	@SuppressLint("SimpleDateFormat")
	private String formatDate2(Timestamp time){
		SimpleDateFormat d=new SimpleDateFormat("yyyy-MM-dd");
		return d.format(time);
	}
	/**
	 * 将金额精确到小数点后两位
	 */
	public String m2(Double value){
		// Uses the same half-up rounding to two places as the booking screen, so 9.995 becomes
		// 10.00 and prints as "10.0".
		BigDecimal b=BigDecimal.valueOf(value);
		double f=b.setScale(2,BigDecimal.ROUND_HALF_UP).doubleValue();
		return String.valueOf(f);
	}
	
	class ViewHolder{
		TextView tvOderName;// 订单名称
		TextView tvOrderTime;//订单日期
		TextView tvOrderStatus;//订单状态
	    TextView tvOrderValidity;//套餐有效期
		Button btnOrderStatus;//去支付
	}
}
