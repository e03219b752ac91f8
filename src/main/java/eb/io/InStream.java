/*
 * Decodes values from a DataInput in the tagged binary format that OutStream writes. Nullable
 * values start with a one-byte flag: -1 means null, -3 an empty string, -4 an empty array, and any
 * other byte (OutStream writes -2) means a payload follows. Present arrays carry an int length
 * before their elements. readStream consumes a run of byte-array chunks bracketed by the markers
 * -126 and 126, which ends at a null chunk, and reports progress to an optional StreamMonitor.
 * Reads must follow the writer's call order exactly, since nothing in the data names the type that
 * comes next.
 */
package eb.io;

import java.io.Closeable;
import java.io.DataInput;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;

/**
 * 输入流
 * 
 */
public class InStream implements Stream {

    /**
     * 底层输入流
     */
    protected DataInput in;

    /**
     * Optional listener; while it is null, readStream reports nothing.
     */
    protected StreamMonitor monitor;

    public InStream(DataInput in) {
        this.in = in;
    }

    /**
     * 获取底层输入流对象
     */
    public DataInput getStream() {
        return in;
    }

    public void setStreamMonitor(StreamMonitor monitor) {
        this.monitor = monitor;
    }

    /**
     * Consumes the flag byte; only -1 means null, so the caller's next read takes the payload.
     */
    private boolean isNull() throws IOException {
        return readByte() == -1;
    }

    public byte readByte() throws IOException {
        return in.readByte();
    }

    public boolean readBoolean() throws IOException {
        return in.readBoolean();
    }

    public short readShort() throws IOException {
        return in.readShort();
    }

    public int readInt() throws IOException {
        return in.readInt();
    }

    public float readFloat() throws IOException {
        return in.readFloat();
    }

    public double readDouble() throws IOException {
        return in.readDouble();
    }

    public long readLong() throws IOException {
        return in.readLong();
    }

    public char readChar() throws IOException {
        return in.readChar();
    }

    /**
     * Rebuilt with BigDecimal.valueOf from the double that writeBigDecimal stored, so the result
     * holds only what that double held.
     */
    public BigDecimal readBigDecimal() throws IOException {
        return isNull() ? null : BigDecimal.valueOf(readDouble());
    }

    /**
     * The payload is milliseconds since the epoch, as OutStream.writeDate writes them from any
     * java.util.Date; readTime and readTimestamp use the same layout.
     */
    public Date readDate() throws IOException {
        return isNull() ? null : new Date(readLong());
    }

    public Time readTime() throws IOException {
        return isNull() ? null : new Time(readLong());
    }

    public Timestamp readTimestamp() throws IOException {
        return isNull() ? null : new Timestamp(readLong());
    }

    /**
     * The -3 flag lets the empty string be told apart from null; a present string follows in
     * modified UTF-8 with its own two-byte length, as DataInput.readUTF expects.
     */
    public String readString() throws IOException {
        byte b = readByte();
        return b == -1 ? null : b == -3 ? "" : in.readUTF();
    }

    /**
     * After a present flag comes an int length, then that many raw bytes. readFully waits for all
     * of them and throws EOFException if the input ends first. For example, the bytes -2, 0, 0, 0,
     * 3, 7, 8, 9 yield {7, 8, 9}, and a negative length makes the allocation throw.
     */
    public byte[] readBytes() throws IOException {
        byte b = readByte();
        byte bs[];
        if (b == -1)
            bs = null;
        else if (b == -4) {
            bs = new byte[0];
        } else {
            int len = in.readInt();
            bs = new byte[len];
            in.readFully(bs);
        }
        return bs;
    }

    /**
     * Same framing as readBytes, but each element goes through its own primitive reader; the array
     * readers below repeat this shape.
     */
    public boolean[] readBooleans() throws IOException {
        byte b = readByte();
        boolean bb[];
        if (b == -1)
            bb = null;
        else if (b == -4) {
            bb = new boolean[0];
        } else {
            int len = readInt();
            bb = new boolean[len];
            for (int i = 0; i < bb.length; i++) {
                bb[i] = readBoolean();
            }
        }
        return bb;
    }

    public short[] readShorts() throws IOException {
        byte b = readByte();
        short ss[];
        if (b == -1)
            ss = null;
        else if (b == -4) {
            ss = new short[0];
        } else {
            int len = readInt();
            ss = new short[len];
            for (int i = 0; i < ss.length; i++) {
                ss[i] = readShort();
            }
        }
        return ss;
    }

    public int[] readInts() throws IOException {
        byte b = readByte();
        int ii[];
        if (b == -1)
            ii = null;
        else if (b == -4) {
            ii = new int[0];
        } else {
            int len = readInt();
            ii = new int[len];
            for (int i = 0; i < len; i++) {
                ii[i] = readInt();
            }
        }
        return ii;
    }

    public long[] readLongs() throws IOException {
        byte b = readByte();
        long ll[];
        if (b == -1)
            ll = null;
        else if (b == -4) {
            ll = new long[0];
        } else {
            int len = readInt();
            ll = new long[len];
            for (int i = 0; i < ll.length; i++) {
                ll[i] = readLong();
            }
        }
        return ll;
    }

    public float[] readFloats() throws IOException {
        byte b = readByte();
        float ff[];
        if (b == -1)
            ff = null;
        else if (b == -4) {
            ff = new float[0];
        } else {
            int len = readInt();
            ff = new float[len];
            for (int i = 0; i < ff.length; i++) {
                ff[i] = readFloat();
            }
        }
        return ff;
    }

    public double[] readDoubles() throws IOException {
        byte b = readByte();
        double dd[];
        if (b == -1)
            dd = null;
        else if (b == -4) {
            dd = new double[0];
        } else {
            int len = readInt();
            dd = new double[len];
            for (int i = 0; i < dd.length; i++) {
                dd[i] = readDouble();
            }
        }
        return dd;
    }

    /**
     * Each element carries its own null flag, so a non-null array may hold null entries.
     */
    public BigDecimal[] readBigDecimals() throws IOException {
        byte b = readByte();
        BigDecimal bb[];
        if (b == -1)
            bb = null;
        else if (b == -4) {
            bb = new BigDecimal[0];
        } else {
            int len = readInt();
            bb = new BigDecimal[len];
            for (int i = 0; i < len; i++) {
                bb[i] = readBigDecimal();
            }
        }
        return bb;
    }

    /**
     * Elements go through readString, so null and empty entries both come back as they were
     * written.
     */
    public String[] readStrings() throws IOException {
        byte b = readByte();
        String ss[];
        if (b == -1)
            ss = null;
        else if (b == -4) {
            ss = new String[0];
        } else {
            int len = readInt();
            ss = new String[len];
            for (int i = 0; i < len; i++) {
                ss[i] = readString();
            }
        }
        return ss;
    }

    /**
     * The object arrives framed as a byte array, and those bytes, possibly null, are handed to
     * IOUtils.byteToObject.
     */
    public Object readObject() throws IOException {
        byte[] bs = readBytes();
        return IOUtils.byteToObject(bs);
    }

    public void skipBytes(int len) throws IOException {
        in.skipBytes(len);
    }

    /**
     * These markers bracket a record written by OutStream.start and end; a mismatch throws instead
     * of reading data that is out of step.
     */
    public void assertStart() throws IOException {
        assertByte((byte) -127);
    }

    public void assertEnd() throws IOException {
        assertByte((byte) 127);
    }

    public void assertStreamStart() throws IOException {
        assertByte((byte) -126);
    }

    public void assertStreamEnd() throws IOException {
        assertByte((byte) 126);
    }

    /**
     * Reads straight from the DataInput and puts both the expected byte and the actual byte in the
     * exception message.
     */
    private void assertByte(byte type) throws IOException {
        byte b = in.readByte();
        if (b != type) {
            throw new IOException("格式非法,期望:" + type + ",实际:" + b);
        }
    }

    /**
     * 读取流,写入到输出流中
     * 
     * @param os
     * @throws IOException
     */
    public long readStream(OutputStream os) throws IOException {
        return readStream(null, os);
    }

    /**
     * 读取流,写入到输出流中
     * 
     * @param os
     * @throws IOException
     */
    public long readStream(final String name, final OutputStream os) throws IOException {
        // Adapter that writes each chunk to os and flushes after it; os is not closed here.
        StreamProcess p = new StreamProcess() {

            public void process(byte[] datas) throws IOException {
                os.write(datas);
            }

            public void flush() throws IOException {
                os.flush();
            }

            public String getName() {
                return name;
            }

        };
        return readStream(p);
    }

    /**
     * 读取流,并且对数据进行处理
     * 
     * @param process
     * @return
     * @throws IOException
     */
    public long readStream(StreamProcess process) throws IOException {
        // The layout is -126, then chunks in readBytes framing, then a null chunk (-1) and finally
        // 126. A zero-length chunk (-4) is passed on and does not stop the loop; only a null chunk
        // ends it.
        assertStreamStart();
        if (monitor != null) {
            // The name is null when the overload without a name was used.
            monitor.fireStreamStart(process.getName());
        }
        long total = 0L;
        long times = 0L;
        while (true) {
            byte buf[] = this.readBytes();
            if (buf == null) {
                assertStreamEnd();
                if (monitor != null) {
                    monitor.fireStreamFinish(process.getName(), total);
                }
                return total;
            }
            process.process(buf);
            // Flushing after every chunk passes each piece to the sink before the next read.
            process.flush();
            total += buf.length;
            // times counts chunks and total counts bytes; chunks of 2048, 2048 and 904 bytes give
            // times 3 and total 5000 at the finish.
            times++;
            if (monitor != null) {
                monitor.fireStreamProcess(process.getName(), times, total);
            }
        }

    }

    /**
     * 读取到文件
     * 
     * @param path
     * @throws IOException
     */
    public long readStreamToFile(String path) throws IOException {
        // The file is created or truncated. finally closes it even when the stream format is
        // wrong, and bytes already written stay in the file.
        FileOutputStream fos = new FileOutputStream(path);
        try {
            return readStream(fos);
        } finally {
            fos.close();
        }
    }

    /**
     * Closes only when the DataInput also implements Closeable, as DataInputStream does; otherwise
     * it does nothing.
     */
    public void close() throws IOException {
        if (in instanceof Closeable) {
            ((Closeable) in).close();
        }
    }

}
