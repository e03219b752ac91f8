package eb.io;

import java.io.IOException;

/**
 * 流数据来源, 由 OutStream.writeStream 分块读取
 */
public interface StreamSource {

	/**
	 * 读取数据到缓冲区
	 * 
	 * @return 读取的字节数, 小于等于0表示结束
	 */
	public int read(byte[] buf) throws IOException;

	public String getName();
}
