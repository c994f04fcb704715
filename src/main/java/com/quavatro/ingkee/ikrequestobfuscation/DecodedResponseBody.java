/*
 * Wraps an OkHttp response body so that reading it yields decoded bytes instead of the raw
 * upstream bytes. The upstream is read as a series of chunks: a four-byte length, then that many
 * URL-safe Base64 bytes, which are decoded and passed with the key to Utils.rc4. source() builds
 * one buffered DecodedSource on first use and returns that same instance afterwards. DecodedSource
 * keeps the decoded bytes that did not fit into one read call and hands them out first on the
 * next.
 */
package com.quavatro.ingkee.ikrequestobfuscation;

import com.quavatro.ingkee.logger.IKLog;

import java.io.EOFException;
import java.io.IOException;
import java.util.Base64;
import java.util.Arrays;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;
import okio.Okio;
import okio.Source;
import okio.Timeout;

class DecodedResponseBody extends ResponseBody {

    private static final int fourBytesLen = 4;

    private final ResponseBody body;
    private final byte[] key;
    private volatile BufferedSource sourceCache = null;

    DecodedResponseBody(ResponseBody responseBody, byte[] key) {
        this.body = responseBody;
        this.key = key;
    }

    @Override
    public MediaType contentType() {
        return this.body.contentType();
    }

    @Override
    public synchronized long contentLength() {
        // The decoded size is unknown until every chunk has been read, so -1 reports the length as
        // unknown.
        return -1L;
    }

    @Override
    public synchronized BufferedSource source() {
        // Returning the cached source lets repeated calls share one decoding position and one
        // leftover buffer.
        if (this.sourceCache != null) {
            return this.sourceCache;
        }
        DecodedSource decodedSource = new DecodedSource(this.body.source(), this.key);
        this.sourceCache = Okio.buffer(decodedSource);
        return this.sourceCache;
    }

    private static class DecodedSource implements Source {

        private final BufferedSource source;
        private final byte[] key;

        final Base64.Decoder urlDecoder;
        /**
         * Decoded bytes from the last chunk that exceeded the previous read's byteCount; null once
         * they have all been written.
         */
        byte[] remainingBytes;
        int offset;

        public DecodedSource(BufferedSource source, byte[] key) {
            this.source = source;
            this.key = key;

            this.urlDecoder = Base64.getUrlDecoder();
            this.remainingBytes = null;
            this.offset = 0;
        }

        /**
         * End of stream during either read, or a length of zero or less, yields an empty array,
         * which read treats as the end of the data. Any other failure is logged and rethrown as an
         * IOException.
         */
        private synchronized byte[] readChunk() throws IOException {
            try {
                byte[] chunkLenByte = this.source.readByteArray(fourBytesLen);
                long chunkLen = Utils.longFrom(chunkLenByte, true);

                if (chunkLen <= 0) {
                    return new byte[0];
                }

                byte[] usefulData = this.source.readByteArray(chunkLen);

                byte[] realData = this.urlDecoder.decode(usefulData);
                return Utils.rc4(realData, 0, this.key);
            } catch (Exception e) {
                if (e instanceof EOFException) {
                    return new byte[0];
                }

                IKLog.e(Constants.TAG, "read chunk failed: " + e);
                throw new IOException(e);
            }
        }

        @Override
        public synchronized long read(Buffer sink, long byteCount) throws IOException {
            if (byteCount <= 0) {
                return -1;
            }
            int remainingBytesLen = this.remainingBytes == null ? 0 : remainingBytes.length;
            int readLen = 0;

            // Leftover bytes are written before any new chunk so that output order matches chunk
            // order.
            if (remainingBytesLen > 0) {
                if (remainingBytesLen <= byteCount) {
                    sink.write(this.remainingBytes);
                    readLen += remainingBytesLen;
                    this.remainingBytes = null;
                } else {
                    sink.write(this.remainingBytes, 0, (int) byteCount);
                    readLen += byteCount;
                    this.remainingBytes = Arrays.copyOfRange(this.remainingBytes, (int) byteCount, remainingBytes.length);
                }
            }

            // Example: byteCount 8, with 3 leftover bytes written and then a 10-byte chunk, gives
            // a total of 13, so writeLen is 10 - (13 - 8) = 5 and the last 5 bytes become the new
            // leftover.
            while (remainingBytesLen < byteCount) {
                byte[] chunk = this.readChunk();
                if (chunk.length <= 0) {
                    break;
                }
                remainingBytesLen += chunk.length;
                if (remainingBytesLen <= byteCount) {
                    sink.write(chunk);
                    readLen += chunk.length;
                } else {
                    int writeLen = (int) (chunk.length - (remainingBytesLen - byteCount));
                    sink.write(chunk, 0, writeLen);
                    readLen += writeLen;
                    this.remainingBytes = Arrays.copyOfRange(chunk, writeLen, chunk.length);
                }
            }
            sink.flush();
            this.offset += Math.max(readLen, 0);
            // Returning -1 when nothing was written signals end of stream to the okio buffer.
            return readLen > 0 ? readLen : -1;
        }

        @Override
        public Timeout timeout() {
            return this.source.timeout();
        }

        @Override
        public synchronized void close() throws IOException {
            this.source.close();
        }
    }
}
