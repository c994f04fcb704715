/*
 * Holds one connection packet: fixed numeric fields, a body and an optional header, each kept as
 * raw bytes with a length field and a cached JSON view. The setBody and setHeader overloads keep
 * the byte array, its length and the JSON cache in step, while getBodyStr and getHeadersStr render
 * the cache rather than the bytes. length() gives the buffer size that InKeConnPacketCodec.toBytes
 * writes into. The header setters act only when the mark carries the header flag.
 */
package com.wellara.luban.comm.conn.core.codec.packet;

import android.text.TextUtils;

import com.wellara.luban.comm.conn.core.constant.Basic;
import com.wellara.luban.comm.conn.core.constant.Mark;
import com.wellara.luban.comm.conn.core.constant.Version;
import com.wellara.luban.comm.conn.core.uint.UInt16;
import com.wellara.luban.comm.conn.core.uint.UInt32;
import com.wellara.luban.comm.conn.core.uint.UInt8;
import com.wellara.luban.comm.conn.core.util.ConnUtils;

import java.nio.charset.Charset;

import org.json.JSONException;
import org.json.JSONObject;

//InKeConn数据包
/**
0        1       2       3        4        5      6       7       8       9      10      11     12     13     14     15     16     17      18    19    20    21    22    23
|------------------------------------------------------------------------------------------------------------------------------------------------------------------|
|  mark  | version        basic          cmd               seq                 uid                      session                rescode              length      ..body..
|------------------------------------------------------------------------------------------------------------------------------------------------------------------|
|      headLen                 ..header..
|--------------------------------------
*/
public final class InKeConnPacket{
    /**
     * 24 is the 20 bytes from mark through the body length field (1+2+1+2+2+4+4+2+2) plus the
     * 4-byte head length field.
     */
    public static final int HEAD_LENGTH = 24;
    /**
     * Offset of the 2-byte body length, since 1+2+1+2+2+4+4+2 = 18 bytes of fields come before it;
     * InKeConnPacketProbe reads the length from here.
     */
    public static final int BODY_LEN_FIELD_START  = 18;
    public static final int BODY_LEN_FIELD_LENGTH = 2;
    public static final int HEAD_LEN_FIELD_LENGTH = 4;

    public static final Charset ENCODING = Charset.forName("UTF-8");

    public static final byte[] EMPTY_BODY = new byte[0];
    public static final byte[] EMPTY_HEADER = new byte[0];
    
    /**
     * Defaults to the header-carrying mark, so the header setters take effect unless the mark is
     * changed first.
     */
    public UInt8 mark = Mark.MARK_WITH_HEADER;                 //header的标示

    public UInt16 version = Version.CURRENT_VERSION;           //版本号

    public UInt8 basic = Basic.NORMAL;                         //系统字节
    
    public UInt16 cmd = null;                                  //命令

    public UInt16 seq = null;                                  //序列号

    public UInt32 uid = null;                                  //用户ID

    public UInt32 session = null;                              //命令之间的映射

    public UInt16 rescode = UInt16.of(0);                      //命令的应答码

    private UInt16 bodyLength = UInt16.of(0);                  //命令体长度

    private byte[] body = EMPTY_BODY;                          //命令体


    private UInt32 headLen = UInt32.of(0L);                  //头部长度

    private byte[] header = EMPTY_HEADER;

    /**
     * Filled by the setters and read by getBodyJson, getBodyStr and toString.
     */
    private JSONObject bodyJsonObj = null;                  //JSON后的命令体 缓存起来

    private JSONObject headerJsonObj = null;                  //headers 在JSON后的对象

    public InKeConnPacket() {
    }

    /**
     * Shallow copy: the body and header arrays and both JSON objects are shared with the source,
     * so mutating them affects both packets.
     */
    public InKeConnPacket(InKeConnPacket p) {
        this.mark = p.mark;
        this.version = p.version;
        this.basic = p.basic;
        this.cmd = p.cmd;
        this.seq = p.seq;
        this.uid = p.uid;
        this.session = p.session;
        this.rescode = p.rescode;
        this.bodyLength = p.bodyLength;
        this.body = p.body;
        this.headLen = p.headLen;
        this.header = p.header;
        this.headerJsonObj = p.headerJsonObj;
        this.bodyJsonObj = p.bodyJsonObj;
    }

    /**
     * Checks that each stored length agrees with the size of its array, the pairing the setters
     * maintain.
     */
    public void validate() {
        ConnUtils.checkState(bodyLength.intValue() >= 0);
        ConnUtils.checkState(body.length == bodyLength.intValue());

        ConnUtils.checkArgument(headLen.longValue() >= 0);
        ConnUtils.checkArgument(header.length == headLen.longValue());
    }

    public UInt16 getBodyLength() {
        return bodyLength;
    }

    public UInt32 getHeadLen() {
        return headLen;
    }


    //给body设为string
    public void setBody(String bodyStr) {
        body = ConnUtils.str2Bytes(bodyStr);
        bodyLength = UInt16.of(body.length);

        // Non-empty text is also parsed into the JSON cache, while an empty string clears the
        // cache.
        if (!TextUtils.isEmpty(bodyStr)) {
            try {
                bodyJsonObj = new JSONObject(bodyStr);
            } catch (JSONException e) {
            }
        } else {
            bodyJsonObj = null;
        }
    }

    //给body设为byte array
    //onlyDeserializeBody 为true时解析body的json值
    public void setBody(byte[] bytes, boolean onlyDeserializeBody) {

        body = bytes;
        bodyLength = UInt16.of(body.length);

        // With onlyDeserializeBody false the cache is cleared, so getBodyJson returns null and
        // getBodyStr returns an empty string even though the body bytes are set.
        if (!onlyDeserializeBody) {
            bodyJsonObj = null;
            return;
        }

        String bodyStr = ConnUtils.bytes2Str(body);
        if (!TextUtils.isEmpty(bodyStr)) {
            try {
                bodyJsonObj = new JSONObject(bodyStr);
            } catch (JSONException e) {
            }
        }
    }

    public void setBody(JSONObject bodyJsonObject) {
        // The given object is kept as the cache, so later edits to it change getBodyJson but not
        // the body bytes already encoded here.
        body = ConnUtils.str2Bytes(bodyJsonObject.toString());
        bodyLength = UInt16.of(body.length);
        bodyJsonObj = bodyJsonObject;
    }

    //给header设置byte array
    //onlyDeserializeHeader 为true时解析header的json值
    public void setHeader(byte[] bytes, boolean onlyDeserializeHeader) {
        // When the mark lacks the header flag the call is ignored and the header stays as it was.
        if (Mark.hasHeader(mark.intValue())) {
            header = bytes;
            headLen = UInt32.of(header.length);

            if (!onlyDeserializeHeader) {
                headerJsonObj = null;
                return;
            }

            String headersStr = ConnUtils.bytes2Str(bytes);
            if (!TextUtils.isEmpty(headersStr)) {
                try {
                    headerJsonObj = new JSONObject(headersStr);
                } catch (JSONException e) {
                }
            }
        }
    }

    //给header设置string
    public void setHeader(String headers1) {
        if (Mark.hasHeader(mark.intValue())) {
            header = ConnUtils.str2Bytes(headers1);
            headLen = UInt32.of(header.length);

            if (!TextUtils.isEmpty(headers1)) {
                try {
                    headerJsonObj = new JSONObject(headers1);
                } catch (JSONException e) {
                }
            } else {
                headerJsonObj = null;
            }
        }
    }

    //设置header
    public void setHeader(JSONObject headersJsonObj) {
        // As in setBody(JSONObject), the given object becomes the cache and the bytes are encoded
        // once from its text at this moment.
        if (Mark.hasHeader(mark.intValue())) {
            header = ConnUtils.str2Bytes(headersJsonObj.toString());
            headLen = UInt32.of(header.length);
            headerJsonObj = headersJsonObj;
        }
    }

    /**
     * Built from the cached JSON, so it returns an empty string whenever no body JSON is cached,
     * and its formatting can differ from the raw bytes.
     */
    public String getBodyStr() {
        return bodyJsonObj == null ? "" : bodyJsonObj.toString();
    }

    public JSONObject getBodyJson() {
        return bodyJsonObj;
    }

    public byte[] getBody() {
        return body;
    }

    public String getHeadersStr() {
        return headerJsonObj == null ? "" : headerJsonObj.toString();
    }

    public JSONObject getHeadersJson() {
        return headerJsonObj;
    }

    public byte[] getHeaders() {
        return header;
    }

    /**
     * Example: a 10-byte body and a 5-byte header give 10 + 24 + 5 = 39 bytes.
     */
    public int length() {
        return bodyLength.intValue() + HEAD_LENGTH + headLen.rawValue;
    }

    /**
     * Shows the JSON caches rather than the raw body and header bytes.
     */
    @Override
    public String toString() {
        return "InKeConnPacket{" +
                "mark=" + mark +
                ", version=" + version +
                ", basic=" + basic +
                ", cmd=" + cmd +
                ", seq=" + seq +
                ", uid=" + uid +
                ", session=" + session +
                ", rescode=" + rescode +
                ", bodyLength=" + bodyLength +
                ", headLen=" + headLen +
                ", text='" + (bodyJsonObj == null ? "" : bodyJsonObj.toString()) + '\'' +
                ", headerInJson='" + (headerJsonObj == null ? "" : headerJsonObj.toString()) + '\'' +
                '}';
    }
}
