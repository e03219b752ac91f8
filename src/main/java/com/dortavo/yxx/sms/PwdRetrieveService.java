package com.dortavo.yxx.sms;

import eb.service.Service;

/**
 * 找回密码
 */
public interface PwdRetrieveService extends Service {

	/**
	 * 把用户 userid 的密码发到其登记的手机或邮箱, 手机号、邮箱须与登记的一致(可只填一个).
	 * @return "0" 已发到邮箱, "1" 已短信发到手机, 其它为出错信息
	 */
	public String sendPwd2MobileOrEmail(String userid, String mobile, String email) throws Exception;
}
