package com.obronix.common.pickle.impl;

import com.quavatro.ingkee.base.utils.digest.DigestUtils;
import com.quavatro.ingkee.storage.pickle.Converter;
import com.quavatro.ingkee.storage.pickle.Encryption;
import com.quavatro.ingkee.storage.pickle.impl.GsonConverter;
import com.quavatro.ingkee.storage.pickle.impl.NoEncryption;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.Charset;

import app.context2.AppContext;

/**
 * 对象存储: 每个 key 一个文件 (应用私有目录 pickles/ 下, 文件名为 key 的 md5), 内容为对象转成的 json, 再经加密
 */
public class Pickles {
    private static final Charset UTF_8 = Charset.forName("UTF-8");
    private static volatile Pickles sDefaultPickle;

    private final File dir;
    private final Converter converter;
    private final Encryption encryption;

    private Pickles(File dir, Converter converter, Encryption encryption) {
        this.dir = dir;
        this.converter = converter;
        this.encryption = encryption;
    }

    public static Pickles getDefaultPickle() {
        if (sDefaultPickle == null) {
            synchronized (Pickles.class) {
                if (sDefaultPickle == null) {
                    sDefaultPickle = new Pickles(new File(AppContext.getContext().getFilesDir(), "pickles"), new GsonConverter(), new NoEncryption());
                }
            }
        }
        return sDefaultPickle;
    }

    private File fileOf(String key) {
        return new File(dir, DigestUtils.md5Hex(key.getBytes(UTF_8)));
    }

    public <T> T get(String key, Class<T> clazz) throws Exception {
        File file = fileOf(key);
        if (!file.isFile()) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        try (Reader reader = new InputStreamReader(new FileInputStream(file), UTF_8)) {
            char[] buffer = new char[4096];
            int n;
            while ((n = reader.read(buffer)) > 0) {
                sb.append(buffer, 0, n);
            }
        }
        return converter.fromJson(encryption.decrypt(key, sb.toString()), clazz);
    }

    public synchronized void put(String key, Object value) throws Exception {
        String text = encryption.encrypt(key, converter.toJson(value));
        dir.mkdirs();
        File file = fileOf(key);
        File tmp = new File(dir, file.getName() + ".tmp");
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(tmp), UTF_8)) {
            writer.write(text);
        }
        if (!tmp.renameTo(file)) {
            throw new java.io.IOException("cannot write " + file);
        }
    }

    public void delete(String key) {
        fileOf(key).delete();
    }
}
