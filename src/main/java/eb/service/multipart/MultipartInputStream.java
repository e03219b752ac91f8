/*
 * An InStream over a DataInput, which MultipartResponseClient.process reads from.
 */
package eb.service.multipart;

import eb.io.InStream;

import java.io.DataInput;

/**
 * 分块传输的输入流
 */
public class MultipartInputStream extends InStream {

	public MultipartInputStream(DataInput in) {
		super(in);
	}
}
