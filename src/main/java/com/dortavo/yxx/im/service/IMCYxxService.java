package com.dortavo.yxx.im.service;

import com.dortavo.jsxx.imc.service.IMCService;

/**
 * 本应用所用的好友、会话与推送消息服务, 方法同 IMCService
 */
public interface IMCYxxService extends IMCService {
}
