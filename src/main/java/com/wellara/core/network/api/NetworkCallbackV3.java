package com.wellara.core.network.api;

import okhttp3.Headers;

public interface NetworkCallbackV3<T> {
    void onSuccess(String url, int status, Headers headers, T body);

    void onFailure(int status, String message, Throwable t);

}
