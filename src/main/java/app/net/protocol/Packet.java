/*
 * Mutable in-memory form of one protocol message: fixed numeric header fields, a body and an
 * optional header block, each kept both as raw bytes and as text. PacketEncoder turns text into
 * bytes when the byte form is empty and writes the header block only when mark's high bit is set,
 * while the inbound codec handlers fill text from body. Fields are public and set directly; cmd,
 * seq, uid and session start null and need values before encoding.
 */
package app.net.protocol;

import app.conn.constant.KeepAliveCodes;
import app.conn.constant.ProtocolFlags;
import app.conn.constant.ProtocolTypes;

import com.wellara.conn.core.uint.UInt16;

import net.welnezo.UInt32;
import net.welnezo.UInt8;
import net.calnovan.NetUtils;

import java.nio.charset.Charset;

public final class Packet {

    /**
     * UTF-8 字符集
     */
    public static final Charset UTF8_CHARSET = Charset.forName("UTF-8");

    /**
     * 空字节数组
     */
    public static final byte[] EMPTY_BYTES = new byte[0];

    /**
     * 数据包标记, 决定是否带有头部信息
     */
    public UInt8 mark = ProtocolFlags.FLAG_137;

    /**
     * 协议版本号
     */
    public UInt16 version = KeepAliveCodes.CODE_3;

    /**
     * 基础类型字段
     */
    public UInt8 basic = ProtocolTypes.TYPE_0;

    /**
     * 数据包命令
     */
    public UInt16 cmd = null;

    /**
     * 当前数据包的序列号
     */
    public UInt16 seq = null;

    /**
     * 每个用户的 user_id
     */
    public UInt32 uid = null;

    /**
     * 会话标识
     */
    public UInt32 session = null;

    /**
     * 该数据包的执行结果码
     */
    public UInt16 resultCode = UInt16.fromInt(0);

    /**
     * message 数据长度
     */
    public UInt16 bodyLength = UInt16.fromInt(0);

    /**
     * message数据
     */
    public byte[] body = EMPTY_BYTES;

    /**
     * 记录 header 数据的长度
     * 4个字节: uint32
     */
    public UInt32 headLength = UInt32.valueOf(0L);

    /**
     * header 数据值
     */
    public byte[] headerBytes = EMPTY_BYTES;

    /**
     * body 的文本形式
     */
    public String text = "";

    /**
     * header 的 JSON 文本
     */
    public String headerInJson = "";

    /**
     * 主要业务: 计算当前数据包的长度
     *
     * @return 包长度
     */
    public int computeLength() {
        // 24 is the 20 bytes of fixed fields PacketEncoder writes before the body plus the 4-byte
        // header length field; e.g. a 10-byte body and a 6-byte header give 24 + 6 + 10 = 40.
        return (24 + headLength.value + bodyLength.unsignedValue());
    }

    /**
     * 主要业务: 校验当前数据包的正确性
     */
    public void validate() {
        NetUtils.checkState(bodyLength.unsignedValue() >= 0);
        // Both pairs must agree, so replacing body or headerBytes without updating bodyLength or
        // headLength fails these checks.
        NetUtils.checkState(body.length == bodyLength.unsignedValue());
        NetUtils.checkArgument(headLength.toLong() >= 0L);
        NetUtils.checkArgument(headerBytes.length == headLength.toLong());
    }

    @Override
    public String toString() {
        return "InkeProtocol{" +
                "mark=" + mark +
                ", version=" + version +
                ", basic=" + basic +
                ", cmd=" + cmd +
                ", seq=" + seq +
                ", uid=" + uid +
                ", session=" + session +
                ", rescode=" + resultCode +
                ", bodyLength=" + bodyLength +
                ", headLen=" + headLength +
                ", text='" + text + '\'' +
                ", headerInJson='" + headerInJson + '\'' +
                '}';
    }
}
