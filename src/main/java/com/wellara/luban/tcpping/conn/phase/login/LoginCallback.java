/*
 * Reports failure with a code, cause and timeout, or success with elapsed milliseconds.
 */
package com.wellara.luban.tcpping.conn.phase.login;

public interface LoginCallback {

    void onFailed(int resCode, Throwable e, long timeoutMills);

    void onSuccess(long costInMills);
}
