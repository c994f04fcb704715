/*
 * Wraps an OkHttp response so its body is decoded: decode rebuilds the response around
 * decodeBody's result, and decodeBody derives a per-response key from the body's leading bytes
 * before handing the rest of the body to DecodedResponseBody.
 */
package com.quavatro.ingkee.ikrequestobfuscation;

import com.quavatro.ingkee.logger.IKLog;

import java.io.IOException;
import java.nio.charset.Charset;

import okhttp3.Response;
import okhttp3.ResponseBody;

class ResponseDecoder {
    private static final int fourBytesLen = 4;

    Response decode(Response response) throws IOException {
        ResponseBody body = response.body();
        // A response without a body has nothing to decode, so it is passed through unchanged.
        if (body == null) return response;
        return response.newBuilder()
                .body(decodeBody(body))
                .build();
    }

    /**
     * 读取响应体前 4 字节作为头部, 与 salt 拼接后取 md5 作为解密密钥
     */
    ResponseBody decodeBody(ResponseBody body) throws IOException {
        // readByteArray consumes these four bytes, so the wrapper only sees what follows them;
        // okio throws EOFException if the body is shorter.
        byte[] srcBytesHead = body.source().readByteArray(fourBytesLen);
        String srcStrHead = new String(srcBytesHead, Charset.forName("US-ASCII"));
        IKLog.i(InKeRequestObfuscation.TAG, "response body head = " + srcStrHead);
        byte[] bytesKey = Utils.md5(srcStrHead + InKeRequestObfuscation.salt);
        return new DecodedResponseBody(body, bytesKey);
    }

}
