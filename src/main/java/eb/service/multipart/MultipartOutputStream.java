/*
 * An OutStream over a DataOutput, which MultipartRequestClient.process writes into.
 */
package eb.service.multipart;

import eb.io.OutStream;

import java.io.DataOutput;

/**
 * 分块传输的输出流
 */
public class MultipartOutputStream extends OutStream {

	public MultipartOutputStream(DataOutput out) {
		super(out);
	}
}
