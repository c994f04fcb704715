package app.solronor;

import lib.conn.settings.store.NetConfig;
import net.calnovan.NetUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpPostClient {
    public static byte[] post(String uri, byte[] body) throws Exception {
        HttpURLConnection connection = null;
        InputStream inputStream = null;
        OutputStream outputStream = null;

        byte[] result;
        try {
            connection = (HttpURLConnection)(new URL(uri)).openConnection();
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Connection", "close");
            connection.setReadTimeout(NetConfig.BackupReadTimeout.value() * 1000);
            connection.setConnectTimeout(NetConfig.BackupConnectTimeout.value() * 1000);
            connection.setInstanceFollowRedirects(true);
            connection.setUseCaches(false);
            connection.setDoOutput(true);
            outputStream = connection.getOutputStream();
            outputStream.write(body);
            outputStream.flush();
            int rspCode = connection.getResponseCode();
            if (rspCode != 200) {
                throw new IllegalStateException("rspCode: " + rspCode);
            }

            inputStream = connection.getInputStream();
            ByteArrayOutputStream baos = new ByteArrayOutputStream(256);

            byte[] buf;
            int n;
            for(buf = new byte[128]; (n = inputStream.read(buf)) != -1; baos.write(buf, 0, n)) {
            }

            buf = baos.toByteArray();
            result = buf;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }

            NetUtils.closeQuietly(inputStream);
            NetUtils.closeQuietly(outputStream);
        }

        return result;
    }
}
