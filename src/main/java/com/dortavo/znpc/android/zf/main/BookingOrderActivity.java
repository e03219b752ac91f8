/*
 * Shows the subscription packages fetched from OrderService as a single-choice list, tracks the
 * chosen one and its price, and opens PayOrderActivity to pay for it. onCreate binds the views,
 * starts the package load, then attaches the listeners. The list click handler and the pay button
 * both rely on listSelected, selectedTrue and totalMoney, which the load callback fills first.
 * When the list is not empty, one entry is marked selected after loading and after each tap. The
 * total shown is always getMoney of that entry.
 */
package com.dortavo.znpc.android.zf.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dortavo.yxx.dy.model.Dy_tc;
import com.dortavo.yxx.dy.service.OrderService;
import com.dortavo.znpc.android.R;
import com.dortavo.znpc.android.hudong.taolunzu.ListViewSelected;

import eb.android.ProgressExecutor;
import eb.client.ClientFactory;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * 支付订购页面
 */
public class BookingOrderActivity extends Activity {
	/**订购列表*/
	private ListView lvBooking;
	/**总价*/
	private TextView tvTotalMoeny;
	private BookingOrderAdapter adapter;
	/**立即支付*/
	private Button btnMakeOrder;
	/**返回按钮*/
	private Button btnBack;
	/**
	 * Price of the selected package as formatted by getMoney. It stays null until the load
	 * callback receives at least one package, and it is sent to the payment screen as "money".
	 */
	private String totalMoney;//总价格
	private List<ListViewSelected> listSelected;
	
	private Button tvInTroduce;//详细介绍
	/**
	 * Entry currently marked selected; it is sent to the payment screen as "tc".
	 */
	private ListViewSelected selectedTrue;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay_booking_main);
		initView();
		initData();
		initListener();
	}

	private void initView() {
		lvBooking=(ListView) findViewById(R.id.lv_booking_tc);//订购列表
		tvTotalMoeny=(TextView) findViewById(R.id.tv_total_money);//总价
		btnMakeOrder=(Button) findViewById(R.id.btn_make_order);//立即预订
		btnBack=(Button) findViewById(R.id.btn_back);// 返回按钮
		tvInTroduce=(Button) findViewById(R.id.tv_introduce_tc);
	}

	private void initData() {
		// getTcs(0) runs in execute, and the returned list is handed to doResult, which builds the
		// rows. With an empty list no entry is selected, so selectedTrue and totalMoney stay
		// unset.
		ProgressExecutor<List<Dy_tc>> getTc=new ProgressExecutor<List<Dy_tc>>(this) {
					@Override
					public List<Dy_tc> execute() throws Exception {
						OrderService os=ClientFactory.createService(OrderService.class);//获取订阅服务service
						return os.getTcs(0);
					}

					@Override
					public void doResult(List<Dy_tc> t) {
						listSelected=new ArrayList<ListViewSelected>();
						for (int i = 0; i < t.size(); i++) {
							Dy_tc tc=t.get(i);
							ListViewSelected lvSelected=new ListViewSelected();
							if(i==0){//默认选中第一个套餐
								lvSelected.setSelected(true);
								totalMoney=getMoney(tc);
								tvTotalMoeny.setText("￥"+totalMoney+"元");
							}else{
								lvSelected.setSelected(false);
							}
							lvSelected.setDytc(tc);
							if(i==0){//选择套餐
								selectedTrue=lvSelected;
							}
							listSelected.add(lvSelected);
						}
						adapter = new BookingOrderAdapter(BookingOrderActivity.this,listSelected);//订阅适配器
						lvBooking.setAdapter(adapter);
						
					}

					@Override
					public void doException(Exception ex) {
						super.doException(ex);
						Toast.makeText(BookingOrderActivity.this, "出错了，请重新再试", Toast.LENGTH_SHORT).show();
					}
       	};
       	getTc.start();
	}

	private void initListener() {
		lvBooking.setOnItemClickListener(new OnItemClickListener() {//设置item监听事件

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position indexes listSelected directly because the adapter shows that same list
				// in the same order.
				ListViewSelected seleteds = listSelected.get(position);
				Dy_tc tc=seleteds.getDytc();
				totalMoney=getMoney(tc);
				tvTotalMoeny.setText("￥"+totalMoney+"元");
				// Clears every other flag so only the tapped entry stays selected.
				// notifyDataSetChanged then redraws the check boxes from these flags.
				for(int i=0;i<listSelected.size();i++){
					ListViewSelected seleted = listSelected.get(i);
					if(i==position){
						selectedTrue=seleted;
						seleted.setSelected(true);//被选中
					}else{
						seleted.setSelected(false);
					}
				}
				adapter.notifyDataSetChanged();//适配器刷新数据
			}
		});
		
		//立即订阅监听事件
		btnMakeOrder.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent();
				intent.setClass(BookingOrderActivity.this, PayOrderActivity.class);
				Bundle b=new Bundle();
				b.putString("money", totalMoney);
				b.putSerializable("tc", selectedTrue);
				// type 0 marks a new order. MyOrderAdapter sends type 1 with an order id "sjid"
				// when paying for an existing order.
				b.putInt("type", 0);
				intent.putExtras(b);
				startActivity(intent);
				// Finishing here removes this screen, so leaving the payment screen does not come
				// back to it.
				finish();
			}
		});
		
		//返回按钮触发事件
		btnBack.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				BookingOrderActivity.this.finish();
			}
		});
		
		//介绍详情监听事件
		tvInTroduce.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i=new Intent();
				i.setClass(BookingOrderActivity.this, ShowOrderImgActivity.class);
				startActivity(i);
			}
		});
	
	}

	/**
	 * 获取金额
	 */
	private String getMoney(Dy_tc tc) {
		// Applies the discount rate zkl when a discount exists, so zkl 0.5 on jg 30.0 gives
		// "15.0". Otherwise jg is used as is; both paths go through m2.
		String totalMoney;
		if(tc.getTczk()!=null){//判断套餐的折扣
			totalMoney=m2(tc.getTczk().getZkl()*tc.getJg());
		}else{
			totalMoney=m2(tc.getJg());
		}
		return totalMoney;
	}
	
	/**
	 * 将金额精确到小数点后两位
	 */
	public String m2(Double value){
		// valueOf works from the decimal text of the double, so 12.345 rounds half-up to 12.35.
		// Converting back to double and calling String.valueOf drops trailing zeros, so 15.00
		// prints as "15.0".
		BigDecimal b=BigDecimal.valueOf(value);
		double f=b.setScale(2,BigDecimal.ROUND_HALF_UP).doubleValue();
		return String.valueOf(f);
	}
}
