package com.quavatro.ingkee.network.cache;

import android.content.Context;
import android.text.TextUtils;

import com.quavatro.ingkee.base.utils.GlobalContext;
import com.quavatro.ingkee.network.http.NetWorkResultHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * 网络请求缓存: 每个缓存 key 一个文件 (应用缓存目录 ik_http_cache 下), 内容为带时间的 {@link NetWorkResultHelper#createCacheStr}
 */
public class HttpCache {

    private static File dir() {
        Context context = GlobalContext.getAppContext();
        return context == null ? null : new File(context.getCacheDir(), "ik_http_cache");
    }

    public static synchronized String getCache(String key) {
        File dir = dir();
        if (dir == null || TextUtils.isEmpty(key)) {
            return "";
        }
        File file = new File(dir, key);
        if (!file.isFile()) {
            return "";
        }
        byte[] bytes = new byte[(int) file.length()];
        try (FileInputStream in = new FileInputStream(file)) {
            int read = 0;
            while (read < bytes.length) {
                int n = in.read(bytes, read, bytes.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
            return new String(bytes, 0, read, StandardCharsets.UTF_8);
        } catch (IOException e) {
            return "";
        }
    }

    public static synchronized void saveCache(String key, String json) {
        File dir = dir();
        if (dir == null || TextUtils.isEmpty(key) || (!dir.isDirectory() && !dir.mkdirs())) {
            return;
        }
        try (FileOutputStream out = new FileOutputStream(new File(dir, key))) {
            out.write(NetWorkResultHelper.createCacheStr(json).getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static synchronized void destroyCache() {
        File dir = dir();
        File[] files = dir == null ? null : dir.listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }
}
