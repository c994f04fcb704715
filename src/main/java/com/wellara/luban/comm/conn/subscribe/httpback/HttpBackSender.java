/*
 * POSTs a byte array to the given URL and returns the whole response body when the status is 200.
 * Any other status throws an IllegalStateException naming the code, and network errors propagate
 * to the caller. The connection is always disconnected and both streams are closed quietly.
 */
package com.wellara.luban.comm.conn.subscribe.httpback;

import com.wellara.luban.comm.conn.core.util.ConnUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpBackSender {
    public static byte[] send(int readTimeOut, int connTimeOut, String httpAddr, byte[] sendBytes) throws Exception {
        HttpURLConnection connection = null;
        OutputStream outputStream = null;
        InputStream inputStream = null;
        try {
            connection = (HttpURLConnection) new URL(httpAddr)
                    .openConnection();
            connection.setRequestMethod("POST");
            // Asks the server to close the connection after this exchange rather than keep it
            // alive.
            connection.setRequestProperty("Connection", "close");
            // Timeouts arrive in seconds and are converted to milliseconds, so 10 becomes 10000.
            connection.setReadTimeout(readTimeOut * 1000);
            connection.setConnectTimeout(connTimeOut * 1000);
            connection.setInstanceFollowRedirects(true);
            connection.setUseCaches(false);
            connection.setDoOutput(true);
            outputStream = connection.getOutputStream();
            outputStream.write(sendBytes);
            outputStream.flush();
            int rspCode = connection.getResponseCode();
            if (rspCode == 200) {
                byte[] buffer = new byte[128];
                ByteArrayOutputStream stream = new ByteArrayOutputStream(256);
                inputStream = connection.getInputStream();
                // Reads in chunks of up to 128 bytes until read returns -1 at the end of the
                // stream, so a 300-byte body needs at least three reads.
                for (int read = inputStream.read(buffer); read != -1; read = inputStream.read(buffer)) {
                    stream.write(buffer, 0, read);
                }
                return stream.toByteArray();
            } else {
                throw new IllegalStateException("rspCode: " + rspCode);
            }
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
            ConnUtils.closeQuietly(inputStream);
            ConnUtils.closeQuietly(outputStream);
        }
    }
}
