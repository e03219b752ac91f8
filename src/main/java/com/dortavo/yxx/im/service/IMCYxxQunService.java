package com.dortavo.yxx.im.service;

import com.dortavo.jsxx.imc.service.IMCQunService;

/**
 * 本应用所用的群与讨论组服务, 方法同 IMCQunService
 */
public interface IMCYxxQunService extends IMCQunService {
}
