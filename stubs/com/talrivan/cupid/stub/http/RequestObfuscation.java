package com.talrivan.cupid.stub.http;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.Map;
import java.util.Random;

/**
 * The server side of the client's request obfuscation (com.quavatro.ingkee.ikrequestobfuscation), the protocol
 * the client code defines: the one query parameter holds base64url(rc4(path#uid#r#time#r#query#bodyFlag)) with
 * an 8-letter head and the version "10" put in after its 4th character, keyed by md5(head + salt); an encoded body
 * is a 4-letter head and base64url(rc4(body)); the answer is a 4-letter head and chunks of 4-byte big-endian
 * length + base64url(rc4(chunk)). The salt is the client code's own, read from it at run time.
 */
final class RequestObfuscation {
    private static final String VERSION = "10";
    private static final int CHUNK = 4096;

    static final class Decoded {
        final StubServer.Request request;

        Decoded(StubServer.Request request) {
            this.request = request;
        }

        StubServer.Response encode(StubServer.Response response) throws Exception {
            String head = randomLetters(4);
            byte[] key = md5(head);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(head.getBytes(StandardCharsets.US_ASCII));
            for (int from = 0; from < response.body.length; from += CHUNK) {
                byte[] chunk = Arrays.copyOfRange(response.body, from, Math.min(response.body.length, from + CHUNK));
                byte[] encoded = Base64.getUrlEncoder().encode(rc4(chunk, key));
                out.write(ByteBuffer.allocate(4).putInt(encoded.length).array());
                out.write(encoded);
            }
            return new StubServer.Response(response.code, response.contentType, out.toByteArray());
        }
    }

    /** The original request of an encoded one; null when the request is not encoded. */
    static Decoded decode(StubServer.Request request) throws Exception {
        if (request.query.size() != 1) {
            return null;
        }
        String value = request.query.values().iterator().next();
        if (value.length() < 14 || !VERSION.equals(value.substring(12, 14))) {
            return null;
        }
        byte[] data;
        try {
            data = Base64.getUrlDecoder().decode(value.substring(0, 4) + value.substring(14));
        } catch (IllegalArgumentException e) {
            return null;
        }
        String[] parts = new String(rc4(data, md5(value.substring(4, 12))), StandardCharsets.UTF_8).split("#", 7);
        if (parts.length != 7 || !request.path.endsWith("/" + parts[1])) {
            return null;
        }
        byte[] body = request.body;
        if ("1".equals(parts[6]) && body.length > 4) {
            String head = new String(body, 0, 4, StandardCharsets.US_ASCII);
            body = rc4(Base64.getUrlDecoder().decode(Arrays.copyOfRange(body, 4, body.length)), md5(head));
        }
        return new Decoded(new StubServer.Request(request.method, parts[0], "null".equals(parts[5]) ? null : parts[5],
                request.headers, body));
    }

    private static String salt() throws Exception {
        Field salt = Class.forName("com.quavatro.ingkee.ikrequestobfuscation.Constants", true,
                RequestObfuscation.class.getClassLoader()).getDeclaredField("salt");
        salt.setAccessible(true);
        return (String) salt.get(null);
    }

    private static byte[] md5(String head) throws Exception {
        return MessageDigest.getInstance("MD5").digest((head + salt()).getBytes(StandardCharsets.UTF_8));
    }

    private static String randomLetters(int count) {
        Random random = new Random();
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < count; i++) {
            text.append((char) ('a' + random.nextInt(26)));
        }
        return text.toString();
    }

    static byte[] rc4(byte[] data, byte[] key) {
        int[] s = new int[256];
        for (int i = 0; i < 256; i++) {
            s[i] = i;
        }
        for (int i = 0, j = 0; i < 256; i++) {
            j = (j + s[i] + (key[i % key.length] & 0xff)) & 0xff;
            int t = s[i];
            s[i] = s[j];
            s[j] = t;
        }
        byte[] out = new byte[data.length];
        for (int n = 0, i = 0, j = 0; n < data.length; n++) {
            i = (i + 1) & 0xff;
            j = (j + s[i]) & 0xff;
            int t = s[i];
            s[i] = s[j];
            s[j] = t;
            out[n] = (byte) (data[n] ^ s[(s[i] + s[j]) & 0xff]);
        }
        return out;
    }
}
