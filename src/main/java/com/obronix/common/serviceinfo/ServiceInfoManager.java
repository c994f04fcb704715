/*
 * Resolves named service URLs for the app and keeps them current from the network. Two
 * ServiceInfoStore instances are held, a main one and an nvwa one, each backed by its own cache
 * key and built-in asset JSON for the current Environment. Every getUrl and refresh first re-reads
 * the environment flag from ServiceInfoStorage, and swaps both stores if it changed. refresh asks
 * the primary endpoint and a backup host for each store. Any successful reply is merged into the
 * matching store on an IO thread. getUrl checks the nvwa store first and falls back to the main
 * store. Relative results get the host for the active environment prepended.
 */
package com.obronix.common.serviceinfo;

import android.text.TextUtils;

import com.quavatro.ingkee.base.utils.io.IOUtils;
import com.quavatro.ingkee.base.utils.io.PreferenceStore;
import com.quavatro.ingkee.network.http.responser.RspInkeDefault;
import com.obronix.common.serviceinfo.model.ServiceInfoModel;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import rx.Observable;
import rx.schedulers.Schedulers;

public class ServiceInfoManager {
    public static final String TAG = "ServiceInfoManager";

    /**
     * 是否开启合约检查
     */
    public static final boolean VALIDATE_CONTRACT = Contract.ENABLE_CONTRACT;

    /**
     * Eager singleton; getInstance returns this same object.
     */
    public final static ServiceInfoManager instance = new ServiceInfoManager();

    /**
     * Both store fields are null until the first setEnv, which makeSureEnvExists triggers on every
     * getUrl and refresh.
     */
    public volatile ServiceInfoStore mServiceInfoStore;
    public volatile ServiceInfoStore mNvwaServiceStore;
    public Environment mEnv = null;
    public ServiceInfoStateCallback mServiceInfoStateCallback;

    /**
     * 环境状态回调
     */
    public void setEnvCallback(ServiceInfoStateCallback mServiceInfoStateCallback) {
        this.mServiceInfoStateCallback = mServiceInfoStateCallback;
    }

    public static ServiceInfoManager getInstance() {
        return instance;
    }

    /**
     * 请求服务地址
     */
    private void reqServiceInfo(final String md5, final boolean isNvwa) {
        // Both requests share the same parser. The backup call always sends an empty md5 and uses
        // the same URL for either store, so its reply goes to whichever store isNvwa picks.
        final Observable<RspInkeDefault<ServiceInfoModel>> inkeObservable = WebService.reqServiceInfo(isNvwa, md5);
        final Observable<RspInkeDefault<ServiceInfoModel>> backupHostObservable = WebService
            .reqServiceInfoFromBackupHost(mEnv.getBackupUpdateUrl());

        // 合并两个接口请求回来的结果
        Observable<RspInkeDefault<ServiceInfoModel>> response = Observable.merge(inkeObservable, backupHostObservable);
        // Either reply, or both, may reach update. A second one with an md5 equal to the cached
        // md5 is ignored by ServiceInfoStore.update.
        response.filter(rsp -> rsp != null && rsp.isSuccess() && rsp.getResultEntity() != null)
            .observeOn(Schedulers.io())
            .subscribe(rsp -> {
                    if (isNvwa) {
                        mNvwaServiceStore.update(rsp.getResultEntity());
                    } else {
                        mServiceInfoStore.update(rsp.getResultEntity());
                    }
                },
                throwable -> {
                }, () -> {
                });
    }


    /**
     * Gives a readable placeholder instead of throwing when there is no response object.
     */
    public static <T> String getRawResult(RspInkeDefault<T> rsp) {
        if (rsp == null) {
            return "response == null";
        }
        return rsp.getRawResult();
    }

    private synchronized void makeSureEnvExists() {
        // A stored value of 2 selects the test environment; any other value, including the default
        // 1, selects public.
        if (ServiceInfoStorage.getPublicEnv() == 2) {//测试环境
            setEnv(Environment.TestEnv);
        } else {
            setEnv(Environment.PublicEnv);//默认线上环境
        }
    }

    /**
     * May read the disk cache on first use through getCachedModel. Example: if the nvwa store has
     * no entry for key and the main store holds a value without an http prefix, the test host is
     * prepended when the flag is 2, otherwise the public host. An unknown key returns an empty
     * string.
     */
    public synchronized String getUrl(String key) {
        makeSureEnvExists();
        String url = mNvwaServiceStore.getUrl(key);
        // TextUtils.isEmpty treats both null and empty as missing, so an empty nvwa entry falls
        // through to the main store.
        if (TextUtils.isEmpty(url)) {
            url = mServiceInfoStore.getUrl(key);
        }
        if (!TextUtils.isEmpty(url)) {
            // Values already starting with http are returned as stored; the prefix check also
            // matches https.
            if (!url.startsWith("http")) {
                if (ServiceInfoStorage.getPublicEnv() == 2) {//测试环境
                    url = ServiceInfoStorage.getTestHost() + url;
                } else {//默认线上环境
                    url = ServiceInfoStorage.getPublicHost() + url;
                }
            }
        }
        return url;
    }

    /**
     * Sends each store's current md5 so the server can compare it; an empty store sends an empty
     * string.
     */
    public synchronized void refresh() {
        makeSureEnvExists();
        if (mEnv == null) {
            throw new IllegalStateException("还没有设置环境");
        }

        reqServiceInfo(mServiceInfoStore.getMd5(), false);
        reqServiceInfo(mNvwaServiceStore.getMd5(), true);
    }

    /**
     * Only acts when the environment actually changes, so repeated calls from makeSureEnvExists
     * keep the existing stores and their memory caches.
     */
    public synchronized void setEnv(Environment env) {
        if (mEnv != env) {
            mEnv = env;
            // Drops the previous main store's memory and disk cache before it is replaced.
            if (mServiceInfoStore != null) {
                mServiceInfoStore.clear();
            }
            // Each new store is backed by a string preference under the environment's cache key,
            // paired with that environment's built-in asset JSON.
            mServiceInfoStore = new ServiceInfoStore(
                PreferenceStore.ofString(mEnv.getLocalCacheKey(), mEnv.getBuiltInServiceInfoConfig()));
            mNvwaServiceStore = new ServiceInfoStore(
                PreferenceStore.ofString(mEnv.getNvwaLocalCacheKey(), mEnv.getNvwaBuiltInServiceInfoConfig()));
        }
    }

    public enum Environment {
        TestEnv {
            @Override
            public String getBackupUpdateUrl() {
                // A non-empty URL saved in ServiceInfoStorage overrides the built-in backup
                // address.
                if (!TextUtils.isEmpty(ServiceInfoStorage.getTestUrl())) {
                    return ServiceInfoStorage.getTestUrl();
                }
                return "http://test-api.backend.example/api/v2/base/serviceinfo/info";
            }

            @Override
            public String getLocalCacheKey() {
                return "service-info-cache-test-env-s";
            }

            @Override
            public String getNvwaLocalCacheKey() {
                // The nvwa cache key is the main key plus a suffix, so the two stores never share
                // a preference entry.
                return getLocalCacheKey() + "-nvwa";
            }

            @Override
            public String getBuiltInServiceInfoConfig() {
                return readAsserts("test_host.json");
            }

            @Override
            public String getNvwaBuiltInServiceInfoConfig() {
                return readAsserts("test_host_nvwa.json");
            }
        },
        PublicEnv {
            @Override
            public String getBackupUpdateUrl() {
                // Same override rule as TestEnv, using the public URL preference.
                if (!TextUtils.isEmpty(ServiceInfoStorage.getPublicUrl())) {
                    return ServiceInfoStorage.getPublicUrl();
                }
                return "https://api.backend.example/api/v1/base/serviceinfo/info";
            }

            @Override
            public String getLocalCacheKey() {
                return "service-info-cache-public-env-s";
            }

            @Override
            public String getNvwaLocalCacheKey() {
                return getLocalCacheKey() + "-nvwa";
            }

            @Override
            public String getBuiltInServiceInfoConfig() {
                return readAsserts("public_host.json");
            }

            @Override
            public String getNvwaBuiltInServiceInfoConfig() {
                return readAsserts("public_host_nvwa.json");
            }
        };

        /**
         * 获得备份的更新地址
         */
        public abstract String getBackupUpdateUrl();

        /**
         * 获取本地的cache地址
         */
        public abstract String getLocalCacheKey();

        /**
         * 获取本地的cache地址
         */
        public abstract String getNvwaLocalCacheKey();

        /**
         * 获得业务线内置的配置
         */
        public abstract String getBuiltInServiceInfoConfig();

        /**
         * 获得娃的业务线配置
         */
        public abstract String getNvwaBuiltInServiceInfoConfig();

        /**
         * 读取asserts的文件
         */
        public static String readAsserts(String path) {
            BufferedReader reader = null;
            try {
                // Needs ServiceInfoContext to hold a Context; the asset name is relative to the
                // app's assets folder.
                final InputStream stream = ServiceInfoContext.getAppContext().getAssets().open(path);
                reader = new BufferedReader(new InputStreamReader(stream));
                final StringBuilder builder = new StringBuilder();
                // Reads in 1024-char chunks until read returns -1, appending only the chars
                // actually read in each pass.
                final char[] temp = new char[1024];
                int readLen;
                while ((readLen = reader.read(temp)) != -1) {
                    builder.append(temp, 0, readLen);
                }
                return builder.toString();
            } catch (IOException e) {
                // An unreadable asset is logged and the method falls through to return an empty
                // string.
                e.printStackTrace();
            } finally {
                // Runs on both the success and failure paths, so the reader is closed either way.
                IOUtils.closeQuietly(reader);
            }
            return "";
        }
    }
}
