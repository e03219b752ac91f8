/*
 * Callback that reads downloaded data from a MultipartInputStream and may throw IOException.
 */
package eb.service.multipart;

import java.io.IOException;

/**
 * 分块下载的客户端: 从应答流读取下载的数据
 */
public interface MultipartResponseClient {

	public void process(MultipartInputStream mis) throws IOException;
}
