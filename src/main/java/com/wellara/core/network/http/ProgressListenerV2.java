package com.wellara.core.network.http;

import k.z;

public interface ProgressListenerV2 extends Progressive {

    void onStart();

    void onFailure(final int id, final String msg);

    void onFinished(final z response);
}
