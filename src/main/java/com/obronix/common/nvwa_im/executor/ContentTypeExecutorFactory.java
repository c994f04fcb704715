/*
 * Maps a numeric content type to an executor through a lazily created singleton factory; each call
 * builds a fresh executor, so callers never share one.
 */
package com.obronix.common.nvwa_im.executor;

public class ContentTypeExecutorFactory {
    public static ContentTypeExecutorFactory getInstance() {
        return ContentTypeExecutorFactory.Holder.INSTANCE;
    }

    public ContentTypeExecutor getExecutor(int contentType) {
        // 1 文本，2 图片，3 语音，35 @消息，其余为自定义
        if (contentType == 1) {
            return new TxtExecutor();
        } else if (contentType == 2) {
            return new ImageExecutor();
        } else if (contentType == 3) {
            return new VoiceExecutor();
        } else if (contentType == 35) {
            return new AtExecutor();
        } else {
            // Any unmatched code, such as 0 or 4, falls back to the custom executor.
            return new CustomExecutor();
        }
    }

    /**
     * INSTANCE is created on the first getInstance call, guarded by class initialization.
     */
    private static class Holder {
        private static final ContentTypeExecutorFactory INSTANCE = new ContentTypeExecutorFactory();
    }
}
