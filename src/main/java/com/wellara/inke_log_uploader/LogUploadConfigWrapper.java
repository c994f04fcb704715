/*
 * Holds the configuration handed to IKLogUploadManager.init: a context, three URLs that init has
 * already checked as non-empty, and an optional business name. The values are set once in the
 * constructor and never change. getBizName turns a null name into "", the URL getters return their
 * values as given, and getUid always returns null.
 */
package com.wellara.inke_log_uploader;

import android.content.Context;

import com.quavatro.ingkee.log.upload.manager.LogUploadConfig;

class LogUploadConfigWrapper implements LogUploadConfig {
    private final Context mApplicationContext;
    private final String mStatusQueryUrl;
    private final String mResultUpdateUrl;
    private final String mTokenUrl;
    private final String mBizName;

    LogUploadConfigWrapper(Context applicationContext, String bizName, String tokenUrl, String statusQueryUrl, String resultUpdateUrl) {
        mApplicationContext = applicationContext;
        mBizName = bizName;
        mTokenUrl = tokenUrl;
        mStatusQueryUrl = statusQueryUrl;
        mResultUpdateUrl = resultUpdateUrl;
    }

    @Override
    public Context getContext() {
        return mApplicationContext;
    }

    @Override
    public String getBizName() {
        return mBizName == null ? "" : mBizName;
    }

    @Override
    public String getTokenUrl() {
        return mTokenUrl;
    }

    @Override
    public String getUid() {
        return null;
    }

    @Override
    public String getStatusQueryUrl() {
        return mStatusQueryUrl;
    }

    @Override
    public String getResultUpdateUrl() {
        return mResultUpdateUrl;
    }
}
