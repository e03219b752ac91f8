/*
 * Lists the logged-in user's orders. onCreate binds the views, MyOrder fetches the orders for
 * MyLoginUser.getUserid() through OrderService, and the result callback installs MyOrderAdapter.
 * The list stays empty until that callback runs, and the back button just finishes the screen.
 */
package com.dortavo.znpc.android.zf.main;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ListView;

import com.dortavo.yxx.dy.model.Dy_order;
import com.dortavo.yxx.dy.service.OrderService;
import com.dortavo.znpc.android.R;
import com.dortavo.znpc.android.login.MyLoginUser;

import eb.android.ProgressExecutor;
import eb.client.ClientFactory;

import java.util.List;

/**
 * 我的订单
 */
public class MyOrderActivity extends Activity {
	private Button btnBack;//返回按钮
	private ListView lvMyOrder;
	private MyOrderAdapter myOrderAdapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay_my_order);
		initView();
		MyOrder();
		initData();
		initListener();
	}

	private void initView() {
		lvMyOrder=(ListView) findViewById(R.id.lv_my_order);
		btnBack=(Button) findViewById(R.id.btn_back);// 返回按钮
	}

	private void initData() {
	}

	private void initListener() {
		btnBack.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MyOrderActivity.this.finish();
			}
		});
		
	}
	/**
	 * 获得我的订阅
	 */
	private void MyOrder() {
		ProgressExecutor<List<Dy_order>> myOrder=new ProgressExecutor<List<Dy_order>>(this) {

			@Override
			public List<Dy_order> execute() throws Exception {
				OrderService orderService=ClientFactory.createService(OrderService.class);
				return orderService.getOrders(MyLoginUser.getUserid());
			}

			@Override
			public void doResult(List<Dy_order> t) {
				// The adapter keeps this list and removes cancelled orders from it. It also
				// finishes this activity when an order goes to payment.
				myOrderAdapter=new MyOrderAdapter(MyOrderActivity.this,t);
				lvMyOrder.setAdapter(myOrderAdapter);
			}
		};
		myOrder.start();
	}
	
}
