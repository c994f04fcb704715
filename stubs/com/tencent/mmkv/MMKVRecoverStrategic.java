// Stand-in for Tencent MMKV's recover strategies (MMKV's native core is not served): what to do with a file that
// fails its checks. The callers only answer OnErrorDiscard: the broken content is dropped and the file starts empty.
package com.tencent.mmkv;

public enum MMKVRecoverStrategic {
    OnErrorDiscard
}
