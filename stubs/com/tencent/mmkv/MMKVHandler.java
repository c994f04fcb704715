// Stand-in for Tencent MMKV's handler (MMKV's native core is not served): told when a stored file fails its
// checksum or its recorded length, and, when it wants, given MMKV's log lines instead of logcat.
package com.tencent.mmkv;

public interface MMKVHandler {
    MMKVRecoverStrategic onMMKVCRCCheckFail(String mmapID);

    MMKVRecoverStrategic onMMKVFileLengthError(String mmapID);

    boolean wantLogRedirecting();

    void mmkvLog(MMKVLogLevel level, String file, int line, String function, String message);
}
