/*
 * Reads InStream data from a byte array by wrapping it in a DataInputStream.
 */
package eb.io;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

/**
 * 从字节数组反序列化的输入流
 */
public class BasicDeserializer extends InStream {

	public BasicDeserializer(byte[] datas) {
		super(new DataInputStream(new ByteArrayInputStream(datas)));
	}
}
