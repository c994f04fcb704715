/*
 * Receives one send's outcome: a failure message, a retry notice, or success.
 */
package com.quavatro.ingkee.tracker.send.base;

public interface SendCallback {
    void onFailure(String msg);

    void onRetry(String msg);

    void onSuccess();
}
