// Stand-in for Tencent MMKV (its native core is Android-only and not served): a string key-value store, one per
// mmapID, kept in memory and written on each change to the file <root dir>/<mmapID>.
// The file is a 4-byte header (bytes used by records) and an append-only log of records
// [key length][key][value length, -1 = removed][value][CRC32 of the record], grown in 4 KB pages.
// actualSize() is the bytes the records use (stale ones included), totalSize() the file's length; trim() rewrites
// the file with the live values only. Single process: the process mode is taken but not acted on; no encryption.
package com.tencent.mmkv;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UncheckedIOException;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.CRC32;

public class MMKV {
    public static final int SINGLE_PROCESS_MODE = 1;
    public static final int MULTI_PROCESS_MODE = 2;

    private static final String TAG = "MMKV";
    private static final int HEADER_SIZE = 4;
    private static final int PAGE_SIZE = 4096;
    private static final int REMOVED = -1;

    private static String rootDir;
    private static volatile MMKVHandler handler;
    private static final Map<String, MMKV> instances = new HashMap<>();

    private final String mmapID;
    private final File file;
    private final LinkedHashMap<String, String> values = new LinkedHashMap<>();
    private int usedSize;

    public interface LibLoader {
        void loadLibrary(String libName);
    }

    private MMKV(String mmapID, File file) {
        this.mmapID = mmapID;
        this.file = file;
    }

    public static String initialize(Context context) {
        return initialize(context, null);
    }

    /**
     * The stand-in has no native library, so the loader is not asked to load one.
     */
    public static synchronized String initialize(Context context, LibLoader loader) {
        File dir = new File(context.getFilesDir(), "mmkv");
        dir.mkdirs();
        rootDir = dir.getAbsolutePath();
        log(MMKVLogLevel.LevelInfo, "root dir: " + rootDir);
        return rootDir;
    }

    public static synchronized String getRootDir() {
        return rootDir;
    }

    public static void registerHandler(MMKVHandler mmkvHandler) {
        handler = mmkvHandler;
    }

    public static MMKV mmkvWithID(String mmapID, int mode) {
        return mmkvWithID(mmapID, mode, null, null);
    }

    /**
     * @param rootPath directory of the file; null for the root dir given by initialize
     */
    public static synchronized MMKV mmkvWithID(String mmapID, int mode, String cryptKey, String rootPath) {
        if (rootDir == null) {
            throw new IllegalStateException("MMKV.initialize() has not been called");
        }
        if (cryptKey != null) {
            throw new UnsupportedOperationException("this MMKV stand-in does not encrypt");
        }
        File file = new File(rootPath != null ? rootPath : rootDir, mmapID);
        String path = file.getAbsolutePath();
        MMKV kv = instances.get(path);
        if (kv == null) {
            kv = new MMKV(mmapID, file);
            kv.load();
            instances.put(path, kv);
        }
        return kv;
    }

    public String mmapID() {
        return mmapID;
    }

    public synchronized boolean encode(String key, String value) {
        if (key == null) {
            return false;
        }
        if (value == null) {
            removeValueForKey(key);
            return !values.containsKey(key);
        }
        if (!append(record(key, value))) {
            return false;
        }
        values.put(key, value);
        return true;
    }

    public MMKV putString(String key, String value) {
        encode(key, value);
        return this;
    }

    public String decodeString(String key) {
        return decodeString(key, null);
    }

    public synchronized String decodeString(String key, String defaultValue) {
        String value = values.get(key);
        return value != null ? value : defaultValue;
    }

    public String getString(String key, String defaultValue) {
        return decodeString(key, defaultValue);
    }

    public synchronized boolean contains(String key) {
        return values.containsKey(key);
    }

    public synchronized String[] allKeys() {
        return values.keySet().toArray(new String[0]);
    }

    public synchronized long count() {
        return values.size();
    }

    public synchronized void removeValueForKey(String key) {
        removeValuesForKeys(new String[]{key});
    }

    public synchronized void removeValuesForKeys(String[] keys) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (String key : keys) {
            if (key != null && values.containsKey(key)) {
                byte[] record = record(key, null);
                out.write(record, 0, record.length);
            }
        }
        if (out.size() > 0 && append(out.toByteArray())) {
            for (String key : keys) {
                values.remove(key);
            }
        }
    }

    public synchronized void clearAll() {
        Map<String, String> none = new LinkedHashMap<>();
        if (writeAll(none)) {
            values.clear();
        }
    }

    /**
     * Bytes the records use in the file, the overwritten and removed ones included.
     */
    public synchronized long actualSize() {
        return usedSize;
    }

    /**
     * Length of the file, whole pages.
     */
    public synchronized long totalSize() {
        return file.length();
    }

    /**
     * Rewrites the file with the live values only and gives back the pages it no longer needs.
     */
    public synchronized void trim() {
        long before = file.length();
        if (writeAll(values)) {
            log(MMKVLogLevel.LevelInfo, String.format("%s: %s -> %s bytes", mmapID, before, file.length()));
        }
    }

    private void load() {
        if (file.length() < HEADER_SIZE) {
            if (file.length() > 0) {
                discard(handler != null ? handler.onMMKVFileLengthError(mmapID) : MMKVRecoverStrategic.OnErrorDiscard,
                        "file length error");
            } else if (!writeAll(values)) {
                throw new UncheckedIOException(new IOException("cannot create " + file));
            }
            return;
        }
        byte[] records;
        try (RandomAccessFile f = new RandomAccessFile(file, "r")) {
            int used = f.readInt();
            if (used < 0 || HEADER_SIZE + (long) used > f.length()) {
                discard(handler != null ? handler.onMMKVFileLengthError(mmapID) : MMKVRecoverStrategic.OnErrorDiscard,
                        "file length error");
                return;
            }
            records = new byte[used];
            f.readFully(records);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        if (!replay(records)) {
            values.clear();
            discard(handler != null ? handler.onMMKVCRCCheckFail(mmapID) : MMKVRecoverStrategic.OnErrorDiscard,
                    "crc check fail");
            return;
        }
        usedSize = records.length;
        log(MMKVLogLevel.LevelInfo, String.format("loaded %s: %s keys, %s bytes", mmapID, values.size(), usedSize));
    }

    /**
     * Drops the broken content: OnErrorDiscard is the only strategy there is.
     */
    private void discard(MMKVRecoverStrategic strategic, String what) {
        log(MMKVLogLevel.LevelWarning, String.format("%s: %s, %s", what, file, strategic));
        values.clear();
        if (!writeAll(values)) {
            throw new UncheckedIOException(new IOException("cannot rewrite " + file));
        }
    }

    private boolean replay(byte[] records) {
        ByteBuffer buf = ByteBuffer.wrap(records);
        CRC32 crc = new CRC32();
        try {
            while (buf.hasRemaining()) {
                int start = buf.position();
                byte[] key = readBytes(buf);
                byte[] value = readBytes(buf);
                crc.reset();
                crc.update(records, start, buf.position() - start);
                if (key == null || buf.getInt() != (int) crc.getValue()) {
                    return false;
                }
                String k = new String(key, StandardCharsets.UTF_8);
                if (value == null) {
                    values.remove(k);
                } else {
                    values.put(k, new String(value, StandardCharsets.UTF_8));
                }
            }
            return true;
        } catch (BufferUnderflowException | IllegalArgumentException e) {
            return false;
        }
    }

    private static byte[] readBytes(ByteBuffer buf) {
        int length = buf.getInt();
        if (length == REMOVED) {
            return null;
        }
        if (length < 0 || length > buf.remaining()) {
            throw new IllegalArgumentException("bad length " + length);
        }
        byte[] bytes = new byte[length];
        buf.get(bytes);
        return bytes;
    }

    private static byte[] record(String key, String value) {
        byte[] k = key.getBytes(StandardCharsets.UTF_8);
        byte[] v = value == null ? null : value.getBytes(StandardCharsets.UTF_8);
        ByteBuffer buf = ByteBuffer.allocate(4 + k.length + 4 + (v == null ? 0 : v.length) + 4);
        buf.putInt(k.length).put(k).putInt(v == null ? REMOVED : v.length);
        if (v != null) {
            buf.put(v);
        }
        CRC32 crc = new CRC32();
        crc.update(buf.array(), 0, buf.position());
        buf.putInt((int) crc.getValue());
        return buf.array();
    }

    private boolean append(byte[] records) {
        if (!file.exists()) {
            // the file went away under us: write the live values back first
            if (!writeAll(values)) {
                return false;
            }
        }
        try (RandomAccessFile f = new RandomAccessFile(file, "rw")) {
            long end = HEADER_SIZE + (long) usedSize + records.length;
            if (end > f.length()) {
                f.setLength(pages(end));
            }
            f.seek(HEADER_SIZE + usedSize);
            f.write(records);
            f.seek(0);
            f.writeInt(usedSize + records.length);
            usedSize += records.length;
            return true;
        } catch (IOException e) {
            log(MMKVLogLevel.LevelError, String.format("write %s failed: %s", file, e));
            return false;
        }
    }

    private boolean writeAll(Map<String, String> content) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (Map.Entry<String, String> entry : content.entrySet()) {
            byte[] record = record(entry.getKey(), entry.getValue());
            out.write(record, 0, record.length);
        }
        byte[] records = out.toByteArray();
        File dir = file.getParentFile();
        if (dir != null) {
            dir.mkdirs();
        }
        try (RandomAccessFile f = new RandomAccessFile(file, "rw")) {
            f.setLength(pages(HEADER_SIZE + (long) records.length));
            f.seek(0);
            f.writeInt(records.length);
            f.write(records);
            usedSize = records.length;
            return true;
        } catch (IOException e) {
            log(MMKVLogLevel.LevelError, String.format("write %s failed: %s", file, e));
            return false;
        }
    }

    private static long pages(long size) {
        return Math.max(1, (size + PAGE_SIZE - 1) / PAGE_SIZE) * PAGE_SIZE;
    }

    private static void log(MMKVLogLevel level, String message) {
        MMKVHandler h = handler;
        if (h != null && h.wantLogRedirecting()) {
            StackTraceElement at = new Throwable().getStackTrace()[1];
            h.mmkvLog(level, at.getFileName(), at.getLineNumber(), at.getMethodName(), message);
            return;
        }
        switch (level) {
            case LevelDebug:
                Log.d(TAG, message);
                break;
            case LevelInfo:
                Log.i(TAG, message);
                break;
            case LevelWarning:
                Log.w(TAG, message);
                break;
            default:
                Log.e(TAG, message);
                break;
        }
    }
}
