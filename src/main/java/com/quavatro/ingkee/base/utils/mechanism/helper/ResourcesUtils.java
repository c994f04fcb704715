/*
 * Copies an asset from the APK to a file path, skipping the copy when the destination already
 * exists.
 */
package com.quavatro.ingkee.base.utils.mechanism.helper;

import com.quavatro.ingkee.base.utils.GlobalContext;
import com.quavatro.ingkee.base.utils.io.IOUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ResourcesUtils {
    public static void copyAssetsToSd(String src, String des) {
        OutputStream clicky = null;
        InputStream inputStream = null;
        try {
            File clickWave = new File(des);
            // An existing file at des is never overwritten, whatever its contents.
            if (!clickWave.exists()) {
                inputStream = GlobalContext.getAppContext().getResources().getAssets().open(src);
                clicky = new BufferedOutputStream(new FileOutputStream(clickWave));
                byte[] buffer = new byte[1024];
                int length;
                // Streams in 1 KB chunks; read returns -1 at the end of the asset.
                while ((length = inputStream.read(buffer)) != -1) {
                    clicky.write(buffer, 0, length);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Either stream may still be null if the file existed or opening failed. Closing the
            // buffered output flushes its last bytes to the file.
            IOUtils.closeQuietly(inputStream);
            IOUtils.closeQuietly(clicky);
        }
    }
}
