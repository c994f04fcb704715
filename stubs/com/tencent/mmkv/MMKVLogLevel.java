// Stand-in for Tencent MMKV's log levels (MMKV's native core is not served): the levels the stand-in hands to
// MMKVHandler.mmkvLog.
package com.tencent.mmkv;

public enum MMKVLogLevel {
    LevelDebug,
    LevelInfo,
    LevelWarning,
    LevelError
}
