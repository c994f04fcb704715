/*
 * Supplies a fixed token URL to the upload library's UploadConfig; only getTokenUrl returns real
 * data, while uid and context come back null and the business name is an empty string.
 */
package com.wellara.inke_uploader;

import android.content.Context;

import com.quavatro.ingkee.file.upload.manager.UploadConfig;

class UploadConfigWrapper implements UploadConfig {

    private final String mTokenUrl;

    UploadConfigWrapper(String tokenUrl) {
        this.mTokenUrl = tokenUrl;
    }

    @Override
    public String getTokenUrl() {
        return this.mTokenUrl;
    }

    @Override
    public String getUid() {
        return null;
    }

    @Override
    public String getBizName() {
        return "";
    }

    @Override
    public Context getContext() {
        return null;
    }
}
