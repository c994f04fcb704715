/*
 * Callbacks for a transfer's start, failure by id and message, and plain completion.
 */
package com.wellara.core.network.http;

/**
 * 说明：文件上传监听（已经不建议使用，请使用{@link ProgressListenerV2}实现类替代）
 */
@Deprecated
public interface ProgressListener extends Progressive {

    void onStart();

    void onFailure(final int id, final String msg);

    void onFinished();
}
