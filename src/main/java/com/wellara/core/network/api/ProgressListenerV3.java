package com.wellara.core.network.api;

import com.wellara.core.network.http.Progressive;

import okhttp3.Response;

public interface ProgressListenerV3 extends Progressive {
    void onStart();

    void onFinished(String url, Response response);

    void onFailure(int status, String message);
}
