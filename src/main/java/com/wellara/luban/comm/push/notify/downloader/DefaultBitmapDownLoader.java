/*
 * Downloads an image with a blocking HTTP GET and decodes the response body into a Bitmap,
 * returning null when anything fails.
 */
package com.wellara.luban.comm.push.notify.downloader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DefaultBitmapDownLoader implements BitmapDownLoader {

    @Override
    public Bitmap downLoad(String url){

        HttpURLConnection urlc = null;
        InputStream input = null;
        Bitmap bitmap;
        try {
            // 加载图片的地址
            URL urlss = new URL(url);
            // 连接远程图片的
            urlc = (HttpURLConnection) urlss.openConnection();
            // 设置链接的超时
            urlc.setConnectTimeout(3000);
            // 设置响应的超时
            urlc.setReadTimeout(3000);
            // Redirects are followed, and the "Connection: close" header asks the server not to
            // keep the socket alive after this response.
            urlc.setInstanceFollowRedirects(true);
            urlc.setUseCaches(true);
            urlc.setDoOutput(false);
            urlc.setRequestMethod("GET");
            urlc.setRequestProperty("Connection", "close");
            // 获得图片的输入流
            input = urlc.getInputStream();
            // 解码为图片
            bitmap = BitmapFactory.decodeStream(input);
            return bitmap;

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // Cleanup runs on success and failure alike, and close errors are only printed, so
            // they cannot change the value already being returned.
            try {
                if (urlc != null) {
                    urlc.disconnect();
                }
                if (input != null) {
                    input.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

}
