package com.wellara.core.network.api;

import okhttp3.Headers;

public interface NetworkCallbackV2<T> {
    void onSuccess(String url, Headers headers, T body);

    void onFailure(int code, String url, Throwable t);
}
