/*
 * Static helpers around the default Pickles store: reads and writes swallow any exception, so a
 * failed read yields null and a failed write is dropped without notice. The directory helpers pick
 * external app storage when media is mounted, fall back to internal files, then append a folder
 * named from the application info.
 */
package app.cache;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import app.context2.AppContext;

import com.obronix.common.channelconfig.api.ChannelConfigService;
import com.obronix.common.pickle.impl.Pickles;

import app.startup.ServiceLocator;

import java.io.File;

public class PickleCache {

    /**
     * 取：对象存储缓存
     */
    public static Object readObject(String key, Class<?> clazz) {
        // Stays null when the store throws, so callers cannot tell a missing key from a read
        // failure.
        Object result = null;
        try {
            result = Pickles.getDefaultPickle().get(key, clazz);
        } catch (Exception e) {

        }
        return result;
    }

    //获得缓存地址
    public static String getCacheDir() {
        boolean flag = false;
        try {
            // 先判断SD卡是否存在
             flag = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
        } catch (Exception e) {

        }

        Context context = AppContext.getContext();
        // getExternalFilesDir can return null even when storage is mounted, so the internal files
        // directory remains the fallback.
        if (flag) {
            File file = context.getExternalFilesDir(null);
            if (file != null) {
                return file.getAbsolutePath();
            }
        }

        return context.getFilesDir().getAbsolutePath();
    }

    /**
     * 删：对象存储缓存
     */
    public static void removeObject(String key) {

        if (TextUtils.isEmpty(key)) {
            return;
        }

        Pickles.getDefaultPickle().delete(key);
        // Besides the store entry, the key is also treated as a file path, and a regular file with
        // that name is deleted too.
        File f = new File(key);
        if (f.exists() && f.isFile()) {
            f.delete();
        }
    }

    public static synchronized void writeObject(String key, Object object) {
        if (TextUtils.isEmpty(key) || object == null) {
            return;
        }
        try {
            Pickles.getDefaultPickle().put(key, object);
        } catch (Exception e) {

        }
    }
    //获取缓存根目录路径

    public static String getCachePath() {
        ChannelConfigService service = ServiceLocator.getInstance().getService(ChannelConfigService.class);

        String path;
        // When the channel reports package environment 2, the folder name gets a "Test" suffix, so
        // that environment uses its own folder.
        if (service.getPackageEnv() == 2) {
            path = AppContext.getContext().getApplicationInfo().name.concat("Test");
        } else {
            path = AppContext.getContext().getApplicationInfo().name;
        }

        return getCacheDir() + File.separator + path + File.separator;
    }
}
