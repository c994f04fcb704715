/*
 * Shared progress callback: total and current counts, done flag, id.
 */
package com.wellara.core.network.http;

public interface Progressive {
    /* 进度监听 */
    void onProgress(long total, long progress, boolean done, int id);
}
