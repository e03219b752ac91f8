package com.dortavo.yxx.dy.service;

import com.dortavo.yxx.dy.model.Dy_order;
import com.dortavo.yxx.dy.model.Dy_tc;

import eb.service.Service;

import java.util.List;
import java.util.Map;

/**
 * 订阅套餐与订单
 */
public interface OrderService extends Service {

	//可订阅的套餐
	public List<Dy_tc> getTcs(int lx) throws Exception;

	//用户的订单
	public List<Dy_order> getOrders(String userid) throws Exception;

	/**
	 * 下单, zffs 为支付方式(支付提供商编号: 4 支付宝, 5 微信)
	 * @return 订单号, 空串表示失败
	 */
	public String createOrder(Dy_tc tc, String ksh, short zffs, String memo) throws Exception;

	//取消订单, 返回取消的订单数
	public int cancelOrder(String id) throws Exception;

	/**
	 * 支付提供商的配置, 每个一个 Map: tgsbh 提供商编号, 以及该提供商的参数
	 */
	public List<Map<String, Object>> getPayProvider(short lx) throws Exception;
}
