/*
 * Supplies Trackers with its settings, reading most values fresh on each call. Identity fields
 * come from AtomManager's atom model, the upload URL comes from ServiceInfoManager under the
 * CLIENT_LOG_UPLOAD key, and the biz name and md path come from fields set by
 * IKTrackerSetupHelper. Because the getters read at call time, setters called after Trackers.init
 * still change later reads.
 */
package com.wellara.luban.launcher.libs.iktracker;

import com.quavatro.ingkee.atom.AtomManager;
import com.quavatro.ingkee.base.utils.guava.Supplier;
import com.quavatro.ingkee.serviceinfo.ServiceInfoManager;
import com.quavatro.ingkee.tracker.TrackerConfig;

import java.util.HashMap;

import okhttp3.OkHttpClient;

/**
 * 描述：Tracker默认配置
 */

class DefaultTrackerConfig implements TrackerConfig {
    /**
     * Empty until setBizName is called; getBiz returns whatever was stored, including null if null
     * was passed.
     */
    private String mBizName = "";
    private Supplier<String> mMdPathSupplier = null;
    void setBizName(String bizName) {
        this.mBizName = bizName;
    }

    void setMdPathSupplier(Supplier<String> mdPathSupplier) {
        this.mMdPathSupplier = mdPathSupplier;
    }

    @Override
    public String getUploadUrl() {
        // Looked up on every call, so a refreshed service info URL is used without rebuilding the
        // config.
        return ServiceInfoManager.getInstance().getUrl(TRACK_UPLOAD_URL_KEY);
    }

    @Override
    public OkHttpClient getOkHttpClient() {
        return null;
    }

    @Override
    public String getBiz() {
        return mBizName;
    }

    @Override
    public String getUid() {
        return AtomManager.getInstance().getAtomModel().getUid();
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
        // The devi value is filled from the model's evid field.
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
    public String getLogId() {
        return AtomManager.getInstance().getAtomModel().getLogid();
    }

    @Override
    public HashMap<String, String> getExtras() {
        return null;
    }

    @Override
    public boolean isDebuggable() {
        return false;
    }

    @Override
    public String getSourceInfo() {
        return AtomManager.getInstance().getAtomModel().getSource_info();
    }

    @Override
    public String getMdPath() {
        // Both a missing supplier and a supplier that returns null produce "", so this getter
        // never returns null.
        if (mMdPathSupplier == null) {
            return "";
        }

        String mdPath = mMdPathSupplier.get();
        return mdPath == null ? "" : mdPath;
    }

    @Override
    public int getRetryInterval() {
        return RETRY_TIME;
    }

    // constants
    private static final String TRACK_UPLOAD_URL_KEY = "CLIENT_LOG_UPLOAD";
    private static final int RETRY_TIME = 10;
}
