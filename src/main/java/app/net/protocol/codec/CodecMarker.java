package app.net.protocol.codec;

/**
 * 编解码处理器的标记接口
 */
public interface CodecMarker {
}
