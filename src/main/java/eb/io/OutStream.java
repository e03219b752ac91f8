/*
 * Encodes values onto a DataOutput in the tagged binary format that InStream decodes. Nullable
 * values get a leading flag byte: -1 for null, -2 for a present value, -3 for an empty string and
 * -4 for an empty array, and present arrays then carry an int length and their elements.
 * writeStream copies a source in chunks of at most 2048 bytes between the markers -126 and 126 and
 * ends with a null chunk, flushing and notifying the optional StreamMonitor after each chunk.
 * Callers must write fields in the same order the reader reads them.
 */
package eb.io;

import java.io.Closeable;
import java.io.DataOutput;
import java.io.FileInputStream;
import java.io.Flushable;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.util.Date;

/**
 * 输出流
 * 
 */
public class OutStream implements Stream {

    /**
     * 底层输出流
     */
    protected DataOutput out;

    /**
     * Optional listener; while it is null, writeStream makes no progress callbacks.
     */
    protected StreamMonitor monitor;

    public OutStream(DataOutput out) {
        this.out = out;
    }

    /**
     * 获取底层输出流对象
     */
    public DataOutput getStream() {
        return out;
    }

    public void setStreamMonitor(StreamMonitor monitor) {
        this.monitor = monitor;
    }

    /**
     * Writes -1 or -2 and returns true for null, so callers write the payload only when it returns
     * false.
     */
    private boolean writeObjectNullFlag(Object obj) throws IOException {
        boolean flag;
        if (obj == null) {
            out.writeByte(-1);
            flag = true;
        } else {
            out.writeByte(-2);
            flag = false;
        }
        return flag;
    }

    public void writeByte(byte b) throws IOException {
        out.writeByte(b);
    }

    public void writeBoolean(boolean b) throws IOException {
        out.writeBoolean(b);
    }

    public void writeChar(char c) throws IOException {
        out.writeChar(c);
    }

    public void writeShort(short s) throws IOException {
        out.writeShort(s);
    }

    public void writeInt(int i) throws IOException {
        out.writeInt(i);
    }

    public void writeLong(long l) throws IOException {
        out.writeLong(l);
    }

    public void writeFloat(float f) throws IOException {
        out.writeFloat(f);
    }

    public void writeDouble(double d) throws IOException {
        out.writeDouble(d);
    }

    /**
     * Stores the getTime() milliseconds; InStream can read them back as a java.sql Date, Time or
     * Timestamp.
     */
    public void writeDate(Date t) throws IOException {
        if (!writeObjectNullFlag(t)) {
            writeLong(t.getTime());
        }
    }

    /**
     * Null becomes "" and other values are trimmed, so "  " and null both go out with the -3 flag
     * and read back as "", never as null.
     */
    public void writeChars(String s) throws IOException {
        writeString(s == null ? "" : s.trim());
    }

    /**
     * By the DataOutput contract, writeUTF accepts at most 65535 encoded bytes and throws
     * UTFDataFormatException beyond that.
     */
    public void writeString(String s) throws IOException {
        if (s == null) {
            out.writeByte(-1);
        } else if ("".equals(s)) {
            out.writeByte(-3);
        } else {
            out.writeByte(-2);
            out.writeUTF(s);
        }
    }

    /**
     * 直接追加字节数组,此方法不会写入字节数组的标志,请谨慎调用
     * 
     * @param bs
     * @throws IOException
     */
    public void appendBytes(byte[] bs) throws IOException {
        out.write(bs);
    }

    /**
     * 写入字节数组
     */
    public void writeBytes(byte[] bs) throws IOException {
        // A null array reaches the three-argument form with len 0 and is still written as -1,
        // because the null check comes first there.
        writeBytes(bs, 0, bs == null ? 0 : bs.length);
    }

    /**
     * 写入空字节数组
     * 
     * @throws IOException
     */
    public void writeNullBytes() throws IOException {
        writeBytes(null);
    }

    /**
     * 写入字节数组
     */
    public void writeBytes(byte[] bs, int off, int len) throws IOException {
        // Null is tested before length, so null gives -1, while a non-null array with no bytes or
        // a zero len gives -4. For example, writeBytes(new byte[]{7, 8, 9}) writes -2, the int 3
        // and then 7, 8, 9, eight bytes in all. Only len is written, so the reader gets a new
        // array of exactly that size.
        if (bs == null) {
            out.writeByte(-1);
        } else if (bs.length == 0 || len == 0) {
            out.writeByte(-4);
        } else {
            out.writeByte(-2);

            out.writeInt(len);
            out.write(bs, off, len);
        }
    }

    /**
     * Only doubleValue() is stored, and readBigDecimal rebuilds the value from that double.
     */
    public void writeBigDecimal(BigDecimal bd) throws IOException {
        if (!writeObjectNullFlag(bd)) {
            writeDouble(bd.doubleValue());
        }
    }

    /**
     * The array writers below share this shape: a flag, an int length, then each element through
     * its single-value writer.
     */
    public void writeBooleans(boolean[] bs) throws IOException {
        if (bs == null) {
            out.writeByte(-1);
        } else if (bs.length == 0) {
            out.writeByte(-4);
        } else {
            out.writeByte(-2);
            writeInt(bs.length);
            for (int i = 0; i < bs.length; i++) {
                writeBoolean(bs[i]);
            }
        }
    }

    public void writeShorts(short[] ss) throws IOException {
        if (ss == null) {
            out.writeByte(-1);
        } else if (ss.length == 0) {
            out.writeByte(-4);
        } else {
            out.writeByte(-2);
            writeInt(ss.length);
            for (int i = 0; i < ss.length; i++) {
                writeShort(ss[i]);
            }
        }
    }

    public void writeInts(int[] ii) throws IOException {
        if (ii == null) {
            out.writeByte(-1);
        } else if (ii.length == 0) {
            out.writeByte(-4);
        } else {
            out.writeByte(-2);
            writeInt(ii.length);
            for (int i = 0; i < ii.length; i++) {
                writeInt(ii[i]);
            }
        }
    }

    public void writeLongs(long[] ll) throws IOException {
        if (ll == null) {
            out.writeByte(-1);
        } else if (ll.length == 0) {
            out.writeByte(-4);
        } else {
            out.writeByte(-2);
            writeInt(ll.length);
            for (int i = 0; i < ll.length; i++) {
                writeLong(ll[i]);
            }
        }
    }

    public void writeFloats(float[] ff) throws IOException {
        if (ff == null) {
            out.writeByte(-1);
        } else if (ff.length == 0) {
            out.writeByte(-4);
        } else {
            out.writeByte(-2);
            writeInt(ff.length);
            for (int i = 0; i < ff.length; i++) {
                writeFloat(ff[i]);
            }
        }
    }

    public void writeDoubles(double[] dd) throws IOException {
        if (dd == null) {
            out.writeByte(-1);
        } else if (dd.length == 0) {
            out.writeByte(-4);
        } else {
            out.writeByte(-2);
            writeInt(dd.length);
            for (int i = 0; i < dd.length; i++) {
                writeDouble(dd[i]);
            }
        }
    }

    /**
     * Each element gets its own null flag from writeBigDecimal, so null entries are encoded too.
     */
    public void writeBigDecimals(BigDecimal[] bb) throws IOException {
        if (bb == null) {
            out.writeByte(-1);
        } else if (bb.length == 0) {
            out.writeByte(-4);
        } else {
            out.writeByte(-2);
            writeInt(bb.length);
            for (int i = 0; i < bb.length; i++) {
                writeBigDecimal(bb[i]);
            }
        }
    }

    /**
     * Each element goes through writeString, so null and "" entries keep their distinct flags.
     */
    public void writeStrings(String[] ss) throws IOException {
        if (ss == null) {
            out.writeByte(-1);
        } else if (ss.length == 0) {
            out.writeByte(-4);
        } else {
            out.writeByte(-2);
            writeInt(ss.length);
            for (int i = 0; i < ss.length; i++) {
                writeString(ss[i]);
            }
        }
    }

    /**
     * 此方法只能写入本地可序列化的对象
     * 
     * @param obj
     * 
     * @throws IOException
     */
    public void writeObject(Object obj) throws IOException {
        // The bytes from IOUtils.objToByte are framed like any byte array and are read back by
        // InStream.readObject.
        byte b[] = IOUtils.objToByte(obj);
        writeBytes(b);
    }

    /**
     * Flushes only when the DataOutput also implements Flushable; writeStream calls this after
     * each chunk.
     */
    public void flush() throws IOException {
        if (out instanceof Flushable) {
            ((Flushable) out).flush();
        }
    }

    public void close() throws IOException {
        // Closes only when the DataOutput also implements Closeable; otherwise it does nothing.
        if (out instanceof Closeable) {
            ((Closeable) out).close();
        }
    }

    /**
     * Record brackets, which InStream.assertStart and assertEnd check.
     */
    public void start() throws IOException {
        writeByte((byte) -127);
    }

    public void end() throws IOException {
        writeByte((byte) 127);
    }

    /**
     * Stream brackets; writeStream writes these itself, so callers of writeStream must not add
     * them again.
     */
    public void streamStart() throws IOException {
        writeByte((byte) -126);
    }

    public void streamEnd() throws IOException {
        writeByte((byte) 126);
    }

    public long writeStream(InputStream is) throws IOException {
        return writeStream(null, is);
    }

    /**
     * 将给定的输入流写入到输出流中
     * 
     * @param is
     * @throws IOException
     */
    public long writeStream(final String name, final InputStream is) throws IOException {
        // Adapter that forwards reads to is; the input stream is not closed here.
        StreamSource s = new StreamSource() {

            public int read(byte[] buf) throws IOException {
                return is.read(buf);
            }

            public String getName() {
                return name;
            }

        };
        return writeStream(s);
    }

    /**
     * 写入流数据
     * 
     * @param ss
     */
    public long writeStream(StreamSource ss) throws IOException {
        streamStart();
        if (monitor != null) {
            monitor.fireStreamStart(ss.getName());
        }
        int len;
        long total = 0;
        long times = 0;
        // 2048 bytes caps each chunk; a read may return fewer, and each chunk is framed with its
        // own length.
        byte buf[] = new byte[2048];
        // The loop ends when read returns 0 or -1. For example, 5000 bytes read in full buffers
        // become chunks of 2048, 2048 and 904 bytes, giving times 3 and total 5000. With markers,
        // flags and lengths that is 5018 bytes on the wire.
        while ((len = ss.read(buf)) > 0) {
            writeBytes(buf, 0, len);
            times++;
            total += len;
            flush();
            if (monitor != null) {
                monitor.fireStreamProcess(ss.getName(), times, total);
            }
        }
        // 写入空
        this.writeNullBytes();
        streamEnd();
        if (monitor != null) {
            monitor.fireStreamFinish(ss.getName(), total);
        }
        return total;
    }

    /**
     * 从文件中读取
     * 
     * @param path
     * @throws IOException
     */
    public long writeStreamFormFile(String path) throws IOException {
        // finally closes the file even on failure; the DataOutput stays open.
        FileInputStream fis = new FileInputStream(path);
        try {
            return writeStream(fis);
        } finally {
            fis.close();
        }
    }

}
