/*
 * Callback that writes upload data into a MultipartOutputStream and may throw IOException.
 */
package eb.service.multipart;

import java.io.IOException;

/**
 * 分块上传的客户端: 把要上传的数据写入请求流
 */
public interface MultipartRequestClient {

	public void process(MultipartOutputStream mos) throws IOException;
}
