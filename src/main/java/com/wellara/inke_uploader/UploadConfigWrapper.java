package com.wellara.inke_uploader;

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
}
