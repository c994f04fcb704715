/*
 * A mutable packet model with fixed header fields, a body, and an extra header byte array whose
 * comment says it holds JSON. Callers set the public fields directly. cmd, seq, uid and session
 * start as null, so they must be filled in before the packet is used. validate() checks that the
 * declared lengths agree with the arrays, and length() adds those lengths to the fixed 24-byte
 * header to give the full packet size.
 */
package com.wellara.luban.tcpping.conn.protocol;

import com.wellara.luban.comm.conn.core.uint.UInt16;
import com.wellara.luban.comm.conn.core.uint.UInt32;
import com.wellara.luban.comm.conn.core.uint.UInt8;
import com.wellara.luban.comm.conn.core.constant.Basic;
import com.wellara.luban.comm.conn.core.constant.Mark;
import com.wellara.luban.comm.conn.core.constant.Version;
import com.wellara.luban.tcpping.conn.utils.ConnUtils;

import java.nio.charset.Charset;
import java.util.Arrays;

public final class InkeProtocol {
    public static final int BODY_LEN_FIELD_LENGTH = 2;
    /**
     * The BODY_LEN offset is the sum of the fields before it: MARK 1 + VERSION 2 + BASIC 1 + CMD 2
     * + SEQ 2 + UID 4 + SESSION 4 + RES_CODE 2 = 18.
     */
    public static final int BODY_LEN_FIELD_START = 18;
    /** Length in bytes of the HEAD_LEN field */
    public static final int HEAD_LEN_FIELD_LENGTH = 4;
    /** MARK(1) + VERSION(2) + BASIC(1) + CMD(2) + SEQ(2) + UID(4) + SESSION(4) + RES_CODE(2) + BODY_LEN(2) + HEAD_LEN(4) = 24 bytes */
    public static final int HEAD_LENGTH = 24;

    /**
     * ConnUtils.str2Bytes and bytes2Str use this charset for every string conversion.
     */
    public static final Charset ENCODING = Charset.forName("UTF-8");

    public UInt8 mark = Mark.MARK_WITH_HEADER;  //每个连接发送第一个cmd 协议，上行 mark 设置为 0x09，下行 mark 设置为 0x89
    public UInt16 version = Version.V_1;        //协议版本号 = 2 or 3
    public UInt8 basic = Basic.NORMAL;

    public UInt16 cmd = null;                   //命令字
    public UInt16 seq = null;                   //包序列号
    public UInt32 uid = null;                   //用户id
    public UInt32 session = null;               //用户session
    public UInt16 rescode = UInt16.of(0);       //返回code

    public UInt16 bodyLength = UInt16.of(0);    //包体长度
    /**
     * One zero-length array serves as the default for both body and header, so a fresh packet has
     * lengths 0 that agree with bodyLength and headLen.
     */
    public static final byte[] EMPTY_BODY = new byte[0]; //包体
    public byte[] body = EMPTY_BODY;            //包体

    public UInt32 headLen = UInt32.of(0L);      //前一个协议包header长度超过2G,基本不可能，用4字节
    public byte[] header = EMPTY_BODY;          //json 格式

    public String text = "";
    public String headerInJson = "";

    /**
     * Call this after setting body with bodyLength and header with headLen together. A body
     * mismatch throws IllegalStateException and a header mismatch throws IllegalArgumentException.
     */
    public void validate() {
        ConnUtils.checkState(bodyLength.intValue() >= 0);
        ConnUtils.checkState(body.length == bodyLength.intValue());
        ConnUtils.checkArgument(headLen.longValue() >= 0);
        ConnUtils.checkArgument(header.length == headLen.longValue());
    }

    public int length() {
        // For example, a 10-byte body and a 5-byte header give 10 + 24 + 5 = 39 bytes.
        return bodyLength.intValue() + HEAD_LENGTH + headLen.rawValue;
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
                ", rescode=" + rescode +
                ", bodyLength=" + bodyLength +
                ", body=" + Arrays.toString(body) +
                ", headLen=" + headLen +
                ", header=" + Arrays.toString(header) +
                ", text='" + text + '\'' +
                ", headerInJson='" + headerInJson + '\'' +
                '}';
    }

}
