/*
 * Wraps a request body so that it is sent as a 4-character random head followed by the Base64url
 * text of the RC4-encrypted original bytes. The RC4 key is the MD5 of that head plus the salt. The
 * head travels in clear, and each request gets a different key. The whole original body is
 * buffered in memory before anything is written.
 */
package com.quavatro.ingkee.ikrequestobfuscation;

import com.quavatro.ingkee.logger.IKLog;

import java.io.IOException;
import java.util.Base64;
import java.nio.charset.Charset;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.Buffer;
import okio.BufferedSink;

class EncodedRequestBody extends RequestBody {

    private static final long headLen = 4;

    private final RequestBody requestBody;
    private final Base64.Encoder base64Encoder = Base64.getUrlEncoder();

    public EncodedRequestBody(RequestBody body) {
        this.requestBody = body;
    }

    @Override
    public long contentLength() throws IOException {
        long originLen = this.requestBody.contentLength();
        if (originLen < 0) {
            return -1;
        }
        // Padded Base64 turns n bytes into ceil(n/3)*4 characters, plus the head. 10 bytes give 16
        // + 4 = 20, and an empty body gives only the 4-byte head, matching writeTo. An unknown
        // original length stays -1.
        return ((originLen + 3 - 1) / 3) * 4 + headLen;
    }

    @Override
    public MediaType contentType() {
        return this.requestBody.contentType();
    }

    @Override
    public void writeTo(BufferedSink bufferedSink) throws IOException {
        Buffer originalData = readOriginalData();

        // 生成随机头
        String head = Utils.genRandomLowerString((int) headLen);

        // 写入头
        bufferedSink.write(head.getBytes(Charset.forName("utf-8")));
        IKLog.i(InKeRequestObfuscation.TAG, "request body head: " + head);

        // 写入用rc4加密后的原始数据, 并用base64编码
        byte[] key = Utils.md5(head + InKeRequestObfuscation.salt);
        byte[] originData = originalData.readByteArray();
        byte[] encoded = encodeChunk(originData, key);
        bufferedSink.write(encoded);
    }

    private byte[] encodeChunk(byte[] rawData, byte[] key) {
        if (rawData.length <= 0) {
            return new byte[0];
        }
        byte[] rc4Data = Utils.rc4(rawData, 0, key);

        return this.base64Encoder.encode(rc4Data);
    }

    private Buffer readOriginalData() throws IOException {
        Buffer data = new Buffer();
        this.requestBody.writeTo(data);
        data.flush();
        return data;
    }
}
