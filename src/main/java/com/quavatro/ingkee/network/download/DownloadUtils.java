/*
 * Creates each directory along a slash-separated path, one level at a time.
 */
package com.quavatro.ingkee.network.download;

import android.text.TextUtils;

import java.io.File;

public class DownloadUtils {
    public static void makeRootDirectory(String filePath) {
        String[] paths = filePath.split("/");
        // Example: "/a/b" splits into "", "a" and "b", so the path grows as "", "/a" and "/a/b".
        // The empty first step is skipped.
        String pathTemp = null;
        for (int i = 0; i < paths.length; i++) {
            if (pathTemp == null) {
                pathTemp = paths[i];
            } else {
                pathTemp = pathTemp + "/" + paths[i];
            }
            if (!TextUtils.isEmpty(pathTemp)) {
                File file = new File(pathTemp.trim());
                if (!file.exists()) {
                    if (!file.mkdir()) {
                        file.mkdirs();
                    }
                }
            }
        }
    }
}
