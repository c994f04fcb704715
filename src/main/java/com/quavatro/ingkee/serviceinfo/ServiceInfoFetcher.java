/*
 * Fetches the service info model over HTTP on the shared IO thread pool and reports the result
 * through a FetchListener. Each run first asks the primary URL, read at that moment from
 * ServiceInfoManager under a fixed key. If that gives nothing usable and the backup URL differs,
 * it then asks the backup URL, which is derived from the base config when the fetcher is built. A
 * reply counts as unchanged when its md5 equals the caller's, as new when ServiceInfoModel.isValid
 * accepts it, and as a failure otherwise. Each request is a GET carrying the common AtomManager
 * parameters plus md5 and use_type.
 */
package com.quavatro.ingkee.serviceinfo;

import android.text.TextUtils;

import com.wellara.core.network.IKNetworkManager;
import com.quavatro.ingkee.atom.AtomManager;
import com.quavatro.ingkee.base.utils.concurrent.InkeThreadPoolExecutor;
import com.quavatro.ingkee.base.utils.concurrent.ThreadPools;
import com.quavatro.ingkee.serviceinfo.model.ServiceInfoModel;

import java.net.URLEncoder;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

class ServiceInfoFetcher {

    private static final String TAG = "ServiceInfoFetcher";

    private static final String QUERY_KEY_MD5 = "md5";
    private static final String QUERY_KEY_USE_TYPE = "use_type";
    private static final String DEFAULT_USE_TYPE_VALUE = "3";

    private static final String DEFAULT_SERVICE_INFO_REFRESH_KEY = "SERVICE_INFO_V2";

    /**
     * Fixed when the fetcher is built; unlike the primary URL it is not looked up again on later
     * fetches.
     */
    private final String mBackupUpdateUrl;

    static ServiceInfoFetcher from(String baseUrl) {
        String backupUpdateUrl = ServiceInfoConfigParser.getBackupUpdateUrl(baseUrl);
        return new ServiceInfoFetcher(backupUpdateUrl);
    }

    private ServiceInfoFetcher(String backupUpdateUrl) {
        mBackupUpdateUrl = backupUpdateUrl;
    }

    /**
     * The missing-pool failure is reported on the caller's thread; every other callback runs on an
     * IO pool thread, so listeners must not assume the main thread.
     */
    void fetchServiceInfoAsync(final String md5, final FetchListener listener) {

        InkeThreadPoolExecutor ioThreadPoolExecutor = ThreadPools.IO_THREAD_POOL.get();
        if (ioThreadPoolExecutor == null) {
            listener.onFailed("Can't get thread pool");
            return;
        }

        ioThreadPoolExecutor.submit(() -> {

            // Both URLs are read when the task runs, not when it is submitted.
            String url = getUpdateUrl();
            String backupUrl = getBackupUpdateUrl();

            // 从服务器获取数据
            ServiceInfoModel model = fetchServiceInfo(url, md5);

            // 返回成功的数据，判断是否有新数据
            if (model != null && model.data != null && md5.equals(model.data.md5)) {
                // md5 相同，本地已有数据
                listener.onSuccess(model, false);
                return;
            }

            // A reply with a different md5 is accepted only when isValid passes; hasNewData true
            // marks it as content the caller does not hold yet.
            if (ServiceInfoModel.isValid(model)) {
                listener.onSuccess(model, true);
                return;
            }

            // 防止备用地址和主地址相同的状况
            if (!url.equals(backupUrl)) {

                // 从服务器备用的地址获取数据
                model = fetchServiceInfo(backupUrl, md5);

                if (model != null && model.data != null && md5.equals(model.data.md5)) {
                    // md5 相同，本地已有数据
                    listener.onSuccess(model, false);
                    return;
                }

                if (ServiceInfoModel.isValid(model)) {
                    listener.onSuccess(model, true);
                    return;
                }
            }

            // Reached when both attempts gave null or invalid models, or when the primary failed
            // and the backup URL equals it.
            listener.onFailed("fetch failed, no valid data.");
        });
    }

    /**
     * Returns null when the OkHttp client is missing, the status is not 2xx, the body is absent,
     * or anything throws, including the parse failure from makeUrl. Otherwise it returns whatever
     * fromJson gives, which the caller still checks.
     */
    private ServiceInfoModel fetchServiceInfo(String baseUrl, String md5) {

        OkHttpClient okHttpClient = IKNetworkManager.getInstance().getClient();
        if (okHttpClient == null) {
            Contract.loge(TAG, "Got null client from ikbasenetwork, ikbasenetwork is initialized?");
            return null;
        }

        try (Response response = okHttpClient.newCall(createRequest(baseUrl, md5)).execute()) {
            //此时服务器返回失败，也是失败
            if (!response.isSuccessful()) {
                Contract.warnIf(false, "fetch service info from server failed:  network request failed.");
                return null;
            }

            // 网络请求返回的 body
            ResponseBody responseBody = response.body();
            if (responseBody == null) {
                Contract.warnIf(false, "fetch service info from server failed:  no response body.");
                return null;
            }

            // 解析返回的数据
            String string = responseBody.string();
            return ServiceInfoModel.fromJson(string);

        } catch (Exception e) {
            Contract.warnIf(false, "fetch service info from server failed:  "
                    + e.getClass().getSimpleName() + " -> " + e.getCause());
            e.printStackTrace();
        }

        return null;
    }

    private String getBackupUpdateUrl() {
        return mBackupUpdateUrl;
    }

    /**
     * ServiceInfoManager.getUrl yields "" when no ServiceInfo exists; HttpUrl.parse rejects "", so
     * makeUrl throws and that attempt returns null.
     */
    private String getUpdateUrl() {
        return ServiceInfoManager.getInstance()
                .getUrl(DEFAULT_SERVICE_INFO_REFRESH_KEY);
    }

    /**
     * @param baseUrl baseUrl local static config
     * @return 从指定 url 更新数据
     * @throws Exception baseUrl is invalid
     */
    private Request createRequest(String baseUrl, String md5) throws Exception {
        return new Request.Builder().get()
                .url(makeUrl(baseUrl, md5))
                .build();
    }

    private HttpUrl makeUrl(String baseUrl, String md5) throws Exception {
        // 公共属性
        Map<String, String> map = AtomManager.getInstance().getAtomModel().toNewMap();
        map.put(QUERY_KEY_MD5, md5);
        map.put(QUERY_KEY_USE_TYPE, DEFAULT_USE_TYPE_VALUE);

        String urlStr = baseUrl;
        HttpUrl url = HttpUrl.parse(urlStr);
        if (url == null) {
            throw new Exception("can't parse url: " + baseUrl);
        }

        HttpUrl.Builder builder = url.newBuilder();
        for (String k : map.keySet()) {
            // Empty keys and null values are skipped; URLEncoder.encode would throw on a null
            // value.
            if (TextUtils.isEmpty(k) || map.get(k) == null) {
                continue;
            }
            // Values are form-encoded here (a space becomes "+") and added as already encoded, so
            // OkHttp does not encode them twice; keys are added unchanged.
            builder.addEncodedQueryParameter(k, URLEncoder.encode(map.get(k), "UTF-8"));
        }
        return builder.build();
    }

    interface FetchListener {
        void onSuccess(ServiceInfoModel model, boolean hasNewData);

        void onFailed(String errorMessage);
    }
}
