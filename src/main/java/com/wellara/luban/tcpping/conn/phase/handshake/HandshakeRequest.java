/*
 * Builds the handshake message sent after the TCP connect. The constructor derives every field
 * once: the RSA public key id, an 8-character random key, and the MD5 of the uid. Because the key
 * is fixed at construction, getRawRandomKey later returns the same key that went into the body.
 * createHandshakeMsg takes a HAND_SHAKE_USER_CONNECTION message from the factory, adds a re-ack
 * header flag, and fills the body through writeToByteBuf. That method writes the version and key
 * id unencrypted, followed by a single RSA ciphertext holding the uid hash and the random key,
 * each with a length prefix.
 */
package com.wellara.luban.tcpping.conn.phase.handshake;

import android.text.TextUtils;

import com.wellara.luban.comm.conn.core.uint.UInt16;
import com.wellara.luban.comm.conn.core.uint.UInt8;
import com.wellara.luban.tcpping.conn.config.ConnectionConfiguration;
import com.wellara.luban.tcpping.conn.msg.ConnMsgFactory;
import com.wellara.luban.tcpping.conn.protocol.InkeProtocol;
import com.wellara.luban.comm.conn.core.constant.Cmd;
import com.wellara.luban.tcpping.conn.utils.ConnLog;
import com.wellara.luban.tcpping.conn.utils.ConnUtils;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.util.ReferenceCountUtil;

import java.nio.charset.Charset;
import java.util.Locale;

import org.json.JSONObject;

class HandshakeRequest {

    private static final String TAG = "TcpPingHandshakeRequest";

    private static final UInt16 VER = UInt16.of(1);
    private static final Charset UTF_8 = Charset.forName("utf-8");

    private UInt16 ver = VER;
    private UInt8 no;      // 密文使用的RSA公钥ID
    private byte[] random_key; // 随机KEY
    private UInt16 random_key_len;
    private byte[] key; //uid和某个固定字符的 MD5
    private UInt16 com_len;

    private final String rawRandomKey;

    private final ConnectionConfiguration configuration;
    private final ConnMsgFactory msgFactory;

    HandshakeRequest(long uid, ConnectionConfiguration configuration, ConnMsgFactory msgFactory) {
        this.msgFactory = msgFactory;
        this.configuration = configuration;

        this.no = UInt8.of(configuration.getRsaManager().getPublicKey().publicId);

        // A fresh random key is generated for each request, so two HandshakeRequest instances
        // carry different keys.
        this.rawRandomKey = ConnUtils.genRandomStr(8);
        this.random_key = rawRandomKey.getBytes(UTF_8);
        // Length prefixes count UTF-8 bytes, not characters; if genRandomStr returns 8 ASCII
        // characters, random_key_len is 8.
        this.random_key_len = UInt16.of(random_key.length);

        this.key = getUidMd5(uid).getBytes(UTF_8);
        // com_len is the byte length of the lowercased MD5 string, written before it inside the
        // encrypted block.
        this.com_len = UInt16.of(key.length);
    }

    public String getRawRandomKey() {
        return rawRandomKey;
    }

    public InkeProtocol createHandshakeMsg() {
        InkeProtocol msg = msgFactory.create(Cmd.HAND_SHAKE_USER_CONNECTION, null);
        //添加对于连接类型的标识符
        addReAck(msg);
        // The body is serialised into a temporary heap buffer and copied out into a byte array,
        // and bodyLength records that array's size.
        ByteBuf bodyByteBuf = Unpooled.buffer();
        try {
            writeToByteBuf(bodyByteBuf);
            int readableBytes = bodyByteBuf.readableBytes();
            byte[] body = new byte[readableBytes];
            bodyByteBuf.readBytes(body);
            msg.body = body;
            msg.bodyLength = UInt16.of(readableBytes);
        } finally {
            // Released in finally so the buffer is freed even if encryption throws; the exception
            // still propagates out of createHandshakeMsg.
            bodyByteBuf.clear();
            ReferenceCountUtil.release(bodyByteBuf);
        }
        return msg;
    }

    /**
     * Merges into any existing JSON header instead of replacing it; if the existing header is not
     * valid JSON, the error is only logged and the header stays unchanged.
     */
    private void addReAck(InkeProtocol msg) {
        try {
            JSONObject header;
            String str = msg.headerInJson;
            if (TextUtils.isEmpty(str)) {
                header = new JSONObject();
            } else {
                header = new JSONObject(str);
            }
            // The value is the string "true", not a JSON boolean.
            header.put("re-ack", "true");
            msg.headerInJson = header.toString();
        } catch (Exception e) {
            ConnLog.e(TAG, "添加re-ack发生异常", e);
        }
    }

    private static String getUidMd5(long uid) {
        // The uid's decimal string plus a fixed suffix is hashed, then lowercased with
        // Locale.ENGLISH so the result does not depend on the device locale.
        return ConnUtils.md5(String.valueOf(uid) + "::UID_SALT_PLACEHOLDER").toLowerCase(Locale.ENGLISH);
    }

    /**
     * Layout is ver, no, then one RSA ciphertext of [com_len][key][random_key_len][random_key];
     * the capacity counts 2 bytes per UInt16 prefix, so a 32-byte key and an 8-byte random key
     * give 2+32+2+8 = 44 plaintext bytes.
     */
    void writeToByteBuf(ByteBuf byteBuf) {
        ver.writeToByteBuf(byteBuf);
        no.writeToByteBuf(byteBuf);
        ByteBuf rsaSrcBuf = Unpooled.buffer(key.length + 2 + 2 + random_key.length);
        try {
            com_len.writeToByteBuf(rsaSrcBuf);
            rsaSrcBuf.writeBytes(key);

            random_key_len.writeToByteBuf(rsaSrcBuf);
            rsaSrcBuf.writeBytes(random_key);
            int rsaSrcLen = rsaSrcBuf.readableBytes();
            byte[] rsaSrcBytes = new byte[rsaSrcLen];
            rsaSrcBuf.readBytes(rsaSrcBytes);
            byte[] rsaEncodeData = configuration.getRsaManager()
                    .encrypt(rsaSrcBytes);
            // The ciphertext follows no directly, with no length prefix of its own.
            byteBuf.writeBytes(rsaEncodeData);
        } finally {
            rsaSrcBuf.clear();
            ReferenceCountUtil.release(rsaSrcBuf);
        }
    }
}
