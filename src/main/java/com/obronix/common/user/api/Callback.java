/*
 * Generic three-way result callback: success with a message and S data, failure with a message,
 * error number and T data, or cancel.
 */
package com.obronix.common.user.api;

public interface Callback<S,T> {

    void onSuccess(String msg, S data);

    void onFailure(String errorMsg, int errorNo, T data);

    void onCancel();
}
