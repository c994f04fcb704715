/*
 * Reports how many bytes can be written under a directory, creating the directory first if it is
 * missing. On API 26 and above with a context, it asks StorageManager for the allocatable bytes of
 * the volume holding that path. It uses File.getUsableSpace otherwise, or when that query throws
 * IOException.
 */
package com.quavatro.ingkee.tracker.utils;

import android.content.Context;
import android.os.Build;
import android.os.storage.StorageManager;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

/**
 * 文件工具类
 */
public class FileUtils {

    private FileUtils() {

    }

    /**
     * 获取可用空间
     *
     * @param fileDir 文件路径
     * @param context 上下文
     * @return 可用空间
     */
    public static long getUsableSpace(String fileDir, Context context) {
        File file = new File(fileDir);
        // A directory that is absent and cannot be created reports 0, which callers comparing
        // against a minimum treat as too little space.
        if (!file.exists() && !file.mkdirs()) {
            return 0;
        }

        if (context != null && Build.VERSION.SDK_INT >= 26) {
            try {
                StorageManager storageManager = (StorageManager) context
                    .getSystemService(Context.STORAGE_SERVICE);
                if (storageManager != null) {
                    // getUuidForPath needs the directory to exist, which the check above ensures.
                    UUID appSpecificInternalDirUuid = storageManager.getUuidForPath(file);
                    return storageManager.getAllocatableBytes(appSpecificInternalDirUuid);
                }
            } catch (IOException ignored) {
                // 失败时回退到File.getUsableSpace
            }
        }
        return file.getUsableSpace();
    }
}
