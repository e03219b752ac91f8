/*
 * Collects OutStream output in an in-memory buffer.
 */
package eb.io;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

/**
 * 序列化到内存的输出流
 */
public class BasicSerializer extends OutStream {

	private ByteArrayOutputStream bos;

	public BasicSerializer() {
		this(new ByteArrayOutputStream());
	}

	/**
	 * Chaining through this constructor lets the field hold the very buffer that is handed to
	 * super().
	 */
	private BasicSerializer(ByteArrayOutputStream bos) {
		super(new DataOutputStream(bos));
		this.bos = bos;
	}

	/**
	 * 返回已写入的全部字节
	 */
	public byte[] toByteArray() {
		return bos.toByteArray();
	}
}
