package eb.io;

/**
 * 流的标记接口, InStream 与 OutStream 均实现此接口
 */
public interface Stream {
}
