package eb.service.multipart;

import eb.service.Service;

/**
 * 带分块上传的远程服务标记: 方法参数中的 MultipartRequestClient 在调用时把数据流随请求发送
 */
public interface MultipartRequest extends Service {
}
