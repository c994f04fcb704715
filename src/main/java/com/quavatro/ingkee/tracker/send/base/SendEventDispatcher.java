/*
 * Declares delivery of one send outcome to any number of callbacks passed as varargs.
 */
package com.quavatro.ingkee.tracker.send.base;

public interface SendEventDispatcher {
    void dispatchFailureEvent(String msg, SendCallback... callbacks);

    void dispatchRetryEvent(String msg, SendCallback... callbacks);

    void dispatchSuccessEvent(SendCallback... callbacks);
}
