/*
 * Builds the handshake request body in the layout shown below. The two-byte version and the
 * one-byte RSA public key id are written in clear, followed by an RSA-encrypted block of
 * length-prefixed token and nonce. The constructor fixes the key id, a random 8-character nonce
 * and the token derived from the uid, and writeTo serializes them. HandshakeHandler keeps the
 * nonce to read the reply.
 */
package app.conn.handshake;

import com.wellara.conn.core.uint.UInt16;

import net.welnezo.UInt64;
import net.welnezo.UInt8;
import net.calnovan.NetUtils;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.util.ReferenceCountUtil;

import java.nio.charset.Charset;
import java.util.Locale;

import static app.connection.ConnectionManager.getRsaManager;

/**
 * <pre>
 * +-----------+------------+-------------+
 * | 协议版本：2 | 公钥的ID:1 | 加密数据块:n |
 * +-----------+------------+-------------+
 *      加密数据块:
 *      +---------------+-------+---------------+-------+
 *      | token内容长度:2 | token | nonce内容长度:2 | nonce |
 *      +---------------+-------+---------------+-------+
 *      说明：公钥算法RSA
 *      token的算法如下： md5( uid+"::YOUR_TOKEN_SALT").toLowerCase()
 * </pre>
 */
public class HandshakeRequest {
    public static final Charset utf8Charset = Charset.forName("utf-8");
    public static final UInt16 protocolVersion = UInt16.fromInt(0x01);
    public UInt16 version = protocolVersion;
    public UInt8 publicKeyCipher;
    public byte[] tokenBytes;
    public UInt16 tokenLength;
    public byte[] nonceBytes;
    public UInt16 nonceLength;
    public String nonce;

    public HandshakeRequest(UInt64 uid) {
        // The key id is read here, while writeTo encrypts with whatever key is current when it
        // runs.
        this.publicKeyCipher = UInt8.valueOf(getRsaManager().getKey().publicId);
        this.nonce = NetUtils.randomString(8);
        this.nonceBytes = this.nonce.getBytes(utf8Charset);
        // Lengths count UTF-8 bytes, not characters.
        this.nonceLength = UInt16.fromInt(this.nonceBytes.length);

        String token = makeToken(uid.value);
        this.tokenBytes = token.getBytes(utf8Charset);
        this.tokenLength = UInt16.fromInt(this.tokenBytes.length);
    }

    /**
     * Hashes the decimal uid followed by the fixed suffix, so uid 42 hashes the text 42 plus that
     * suffix; lowercasing uses an English locale, so the result does not depend on the device
     * locale.
     */
    public static String makeToken(long uid) {
        return NetUtils.hashMd5(String.valueOf(uid) + "::YOUR_TOKEN_SALT").toLowerCase(Locale.ENGLISH);
    }

    public void writeTo(ByteBuf buf) {
        this.version.writeTo(buf);
        this.publicKeyCipher.write(buf);

        // Capacity is exact; for example, a 32-byte token and an 8-byte nonce give 2 + 32 + 2 + 8
        // = 44 bytes.
        ByteBuf tmpBuf = Unpooled.buffer(2 + tokenBytes.length + 2 + nonceBytes.length);
        try {
            this.tokenLength.writeTo(tmpBuf);
            tmpBuf.writeBytes(this.tokenBytes);
            this.nonceLength.writeTo(tmpBuf);
            tmpBuf.writeBytes(this.nonceBytes);

            byte[] srcBytes = new byte[tmpBuf.readableBytes()];

            tmpBuf.readBytes(srcBytes);

            // Only the length-prefixed token and nonce are encrypted; the version and key id
            // written above stay in clear.
            byte[] encryptedBytes = getRsaManager().encrypt(srcBytes);
            buf.writeBytes(encryptedBytes);
        } finally {
            tmpBuf.clear();
            ReferenceCountUtil.release(tmpBuf);
        }
    }
}
