/*
 * Sink that InStream.readStream feeds every chunk, flushing after each.
 */
package eb.io;

import java.io.IOException;

/**
 * 流数据读取处理类
 */

public interface StreamProcess {

    public void process(byte[] datas) throws IOException;

    public void flush() throws IOException;

    public String getName();

}
