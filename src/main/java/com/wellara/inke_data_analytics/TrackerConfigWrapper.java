package com.wellara.inke_data_analytics;

import com.quavatro.ingkee.atom.AtomManager;
import com.quavatro.ingkee.tracker.TrackerConfig;

import java.util.HashMap;

import okhttp3.OkHttpClient;

public class TrackerConfigWrapper implements TrackerConfig {
    private final String mUploadUrl;

    public TrackerConfigWrapper(String uploadUrl) {
        this.mUploadUrl = uploadUrl;
    }

    @Override
    public String getUid() {
        return AtomManager.getInstance().getAtomModel().getUid();
    }

    @Override
    public String getUploadUrl() {
        return mUploadUrl;
    }

    @Override
    public String getCv() {
        return AtomManager.getInstance().getAtomModel().getCv();
    }

    @Override
    public String getCC() {
        return AtomManager.getInstance().getAtomModel().getCc();
    }

    @Override
    public String getLc() {
        return AtomManager.getInstance().getAtomModel().getLc();
    }

    @Override
    public String getDevi() {
        return AtomManager.getInstance().getAtomModel().getEvid();
    }

    @Override
    public String getSmid() {
        return AtomManager.getInstance().getAtomModel().getSmid();
    }

    @Override
    public String getOaid() {
        return AtomManager.getInstance().getAtomModel().getOaid();
    }

    @Override
    public String getNdid() {
        return AtomManager.getInstance().getAtomModel().getNdid();
    }

    @Override
    public String getSourceInfo() {
        return AtomManager.getInstance().getAtomModel().getSource_info();
    }

    @Override
    public String getLogId() {
        return AtomManager.getInstance().getAtomModel().getLogid();
    }

    @Override
    public HashMap<String, String> getExtras() {
        return null;
    }

    @Override
    public OkHttpClient getOkHttpClient() {
        return null;
    }

    @Override
    public int getRetryInterval() {
        return 10;
    }

    @Override
    public boolean isDebuggable() {
        return false;
    }
}
