/*
 * Initializes MMKV at most once per process and wires its callbacks. When MMKV has no root
 * directory yet, it first tries loading the native library through ReLinker, then the default
 * initializer. It then registers a handler that discards corrupt or wrongly sized files and routes
 * MMKV's own log output to IKLog at the matching level. It returns true only on the call that took
 * the initialization branch. Any exception outside the inner catches is logged and gives false.
 */
package com.quavatro.ingkee.tracker.utils;

import android.content.Context;

import com.getkeepsafe.relinker.ReLinker;
import com.quavatro.ingkee.logger.IKLog;
import com.tencent.mmkv.MMKV;
import com.tencent.mmkv.MMKVHandler;
import com.tencent.mmkv.MMKVLogLevel;
import com.tencent.mmkv.MMKVRecoverStrategic;

public class MMKVHelper {
    /**
     * Static synchronized, so two threads cannot both see a null root directory and initialize
     * twice.
     */
    public static synchronized boolean initMMKVIfNeed(Context context) {
        try {
            // A null root directory is the signal that initialize has not yet run in this process.
            if (MMKV.getRootDir() == null) {
                try {
                    com.tencent.mmkv.MMKV.initialize(context, new com.tencent.mmkv.MMKV.LibLoader() {
                        @Override
                        public void loadLibrary(String libName) {
                            // Library loading is handed to ReLinker instead of the default
                            // System.loadLibrary path.
                            ReLinker.loadLibrary(context, libName);
                        }
                    });
                } catch (Throwable e) {
                    IKLog.i(String.format("使用ReLinker方式初始化MMKV失败, 将使用兼容方式进行初始化, e = %s", e));
                    try {
                        // Fallback used only when the ReLinker-based initialize threw; its own
                        // failure is logged, and registration still follows.
                        MMKV.initialize(context);
                    } catch (Throwable e1) {
                        IKLog.e(String.format("MMKV初始化失败, e=%s", e1));
                    }
                }
                MMKV.registerHandler(new MMKVHandler() {
                    @Override
                    public MMKVRecoverStrategic onMMKVCRCCheckFail(String mmapID) {
                        // Both recovery callbacks choose OnErrorDiscard, so a damaged file's
                        // contents are dropped rather than recovered.
                        return MMKVRecoverStrategic.OnErrorDiscard;
                    }

                    @Override
                    public MMKVRecoverStrategic onMMKVFileLengthError(String mmapID) {
                        return MMKVRecoverStrategic.OnErrorDiscard;
                    }

                    @Override
                    public void mmkvLog(MMKVLogLevel level, String file, int line, String function, String message) {
                        if (level == null) {
                            return;
                        }
                        // The parameter is overwritten so every level logs the same formatted
                        // line, including the source file, line and function.
                        message = String.format("MMKV LOG:  file=%s, line=%s, func=%s, msg=%s", file, line, function, message);
                        switch (level) {
                            case LevelInfo:
                                IKLog.i(message);
                                break;
                            case LevelDebug:
                                IKLog.d(message);
                                break;
                            case LevelError:
                                IKLog.e(message);
                                break;
                            // No break, so control falls into default, which only breaks.
                            case LevelWarning:
                                IKLog.w(message);
                            default:
                                break;
                        }
                    }

                    @Override
                    public boolean wantLogRedirecting() {
                        // Returning true makes MMKV send its log output to mmkvLog above.
                        return true;
                    }
                });
                return true;
            }
        } catch (Throwable throwable) {
            TrackerLogger.e("mmkv init failed: " + throwable);
        }
        return false;
    }
}
