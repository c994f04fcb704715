/*
 * Mutable parameter holder accepted by NvwaCommonService.init and setConnRefreshConfigData. Every
 * setter returns this, so calls chain. build() checks the required fields and returns the same
 * object, not a copy. The fields are also public, so they can be assigned directly without the
 * setters, and build() still checks them.
 */
package com.obronix.common.core.api;

import android.text.TextUtils;

import com.obronix.common.baselibcomponent.util.ProguardKeep;

import app.net.protocol.ChannelListener;

public class NvwaConfigBuilder implements ProguardKeep{
    public String appKey;                      // appKey
    /**
     * Required: build() throws while this is still 0.
     */
    public int connectionSession;
    public String cv;                          // 版本信息
    public String publicHost;
    public String testHost;
    /**
     * Optional: starts empty and build() never checks it, so an unset value stays "" rather than
     * null.
     */
    public String publicUrl = "";
    public String testUrl = "";
    /**
     * Defaults of 0 and "" are accepted by build(), so a config can be built before any user is
     * known.
     */
    public long uid = 0;                       // uid
    public String session = "";                // session
    /**
     * Required: build() rejects 0, so this must be set to a nonzero value even though it is an
     * int.
     */
    public int isPublicEnv;
    /**
     * Not validated; stays "" unless set.
     */
    public String effectsLicense = "";         // license code for effects
    /**
     * Not validated and may remain null after build().
     */
    public ChannelListener mConnStateObserver; // 通道监听状态


    public NvwaConfigBuilder() {
    }

    /**
     * Fails when appKey, cv, publicHost or testHost is null or empty, or when connectionSession or
     * isPublicEnv is 0. For example, appKey "k", cv "1", both hosts set and connectionSession 3,
     * but isPublicEnv left at 0, throws. The URLs, uid, session, license and observer are never
     * checked.
     */
    public NvwaConfigBuilder build() throws IllegalArgumentException {
        if (TextUtils.isEmpty(this.appKey)
                || this.connectionSession == 0
                || TextUtils.isEmpty(this.cv)
                || TextUtils.isEmpty(this.publicHost)
                || TextUtils.isEmpty(this.testHost)
                || this.isPublicEnv == 0) {
            throw new IllegalArgumentException("NvwaCommonService init arguments error !!!");
        }
        return this;
    }

    public String getAppKey() {
        return appKey;
    }

    public ChannelListener getConnStateObserver() {
        return mConnStateObserver;
    }

    public int getConnectionSession() {
        return connectionSession;
    }

    public String getCv() {
        return cv;
    }

    public String getEffectsLicense() {
        return effectsLicense;
    }

    public int getIsPublicEnv() {
        return isPublicEnv;
    }

    public String getPublicHost() {
        return publicHost;
    }

    public String getPublicUrl() {
        return publicUrl;
    }

    public String getSession() {
        return session;
    }

    public String getTestHost() {
        return testHost;
    }

    public String getTestUrl() {
        return testUrl;
    }

    public long getUid() {
        return uid;
    }

    public NvwaConfigBuilder setAppKey(String appKey) {
        this.appKey = appKey;
        return this;
    }

    public NvwaConfigBuilder setConnStateObserver(ChannelListener connStateObserver) {
        mConnStateObserver = connStateObserver;
        return this;
    }

    public NvwaConfigBuilder setConnectionSession(int connectionSession) {
        this.connectionSession = connectionSession;
        return this;
    }


    public NvwaConfigBuilder setCv(String cv) {
        this.cv = cv;
        return this;
    }

    public  NvwaConfigBuilder setEffectsLicense(String effectsLicense){
        this.effectsLicense = effectsLicense;
        return this;
    }
    public NvwaConfigBuilder setIsPublicEnv(int isPublicEnv) {
        this.isPublicEnv = isPublicEnv;
        return this;
    }

    public NvwaConfigBuilder setPublicHost(String publicHost) {
        this.publicHost = publicHost;
        return this;
    }

    public NvwaConfigBuilder setPublicUrl(String publicUrl) {
        this.publicUrl = publicUrl;
        return this;
    }

    public NvwaConfigBuilder setSession(String session) {
        this.session = session;
        return this;
    }

    public NvwaConfigBuilder setTestHost(String testHost) {
        this.testHost = testHost;
        return this;
    }

    public NvwaConfigBuilder setTestUrl(String testUrl) {
        this.testUrl = testUrl;
        return this;
    }

    public NvwaConfigBuilder setUid(long uid) {
        this.uid = uid;
        return this;
    }
}
