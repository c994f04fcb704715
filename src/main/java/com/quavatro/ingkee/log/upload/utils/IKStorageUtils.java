package com.quavatro.ingkee.log.upload.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class IKStorageUtils {

    /**
     * 获取根目录位置：外部存储可用时为应用的外部文件目录，否则为内部文件目录
     */
    public static String getRootPath(Context context) {
        boolean isMounted;
        try {
            isMounted = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
        } catch (Exception e) {
            isMounted = false;
        }
        if (isMounted) {
            File dir = context.getExternalFilesDir(null);
            if (dir != null) {
                return dir.getAbsolutePath();
            }
        }
        return context.getFilesDir().getAbsolutePath();
    }
}
