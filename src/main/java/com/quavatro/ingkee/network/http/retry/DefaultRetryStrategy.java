/*
 * Retry policy allowing up to 10 retries with no wait between them, since getRetryInterval returns
 * 0 for every count.
 */
package com.quavatro.ingkee.network.http.retry;

public class DefaultRetryStrategy implements RetryStrategy {

    public static final int MAX_RETRY_COUNT = 10;

    @Override
    public int getMaxRetryCount() {
        return MAX_RETRY_COUNT;
    }

    @Override
    public long getRetryInterval(int retryCount) {
        return 0;
    }
}
