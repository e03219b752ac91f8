package eb.io;

/**
 * 可在客户端与服务器之间传输的对象(按 Java 序列化)
 */
public interface Serializable extends java.io.Serializable {
}
