/*
 * Pluggable sink for location log lines; the nested default implementation forwards each line to
 * LocationLogUtils.i.
 */
package com.quavatro.ingkee.location.log;

public interface LocationLogDelegate {
    void locationLog(String str);

    /**
     * 默认的日志输出: 经 {@link LocationLogUtils} 写入 IKLog
     */
    class DefaultLocationLogDelegate implements LocationLogDelegate {
        @Override
        public void locationLog(String str) {
            LocationLogUtils.i(str);
        }
    }
}
