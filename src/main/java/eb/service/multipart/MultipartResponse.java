package eb.service.multipart;

import eb.service.Service;

/**
 * 带分块下载的远程服务标记: 方法参数中的 MultipartResponseClient 在调用时读取随应答返回的数据流
 */
public interface MultipartResponse extends Service {
}
