/*
 * Keeps an in-memory key-to-URL map for one base URL, filled from disk when created and merged
 * with fresh server data on refresh. from() reads the main store and a diff store of servers
 * dropped by earlier updates, loading the diff first so main-store entries win on shared keys.
 * refresh() sends the md5 of the stored model to the fetcher; on new data it merges the model into
 * the map, writes removed servers and the new model to disk under a lock on the storage object,
 * then checks the disk copy against the in-memory JSON. getUrl resolves relative values against
 * the base URL at lookup time, and getKey searches in reverse. Entries are only put, never
 * removed, so keys dropped by the server stay resolvable.
 */
package com.quavatro.ingkee.serviceinfo;

import android.net.Uri;
import android.text.TextUtils;

import com.quavatro.ingkee.logger.IKLog;
import com.quavatro.ingkee.serviceinfo.model.ServerModel;
import com.quavatro.ingkee.serviceinfo.model.ServiceInfoModel;
import com.quavatro.ingkee.serviceinfo.refresh.Refreshable;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

class ServiceInfoContent {

    private static final String TAG = "ServiceInfoContent";
    /**
     * 用于拼接相对地址的根地址
     */
    private final String mBaseUrl;

    private final ServiceInfoStorage mServiceInfoStorage;
    private final ServiceInfoFetcher mServiceInfoFetcher;

    /**
     * K-V Cache
     * K: key. V: url pure text
     */
    private final ConcurrentHashMap<String, String> mKVCache = new ConcurrentHashMap<>();

    /**
     * The storage, the fetcher and this instance all share the same base URL.
     */
    static ServiceInfoContent from(String baseUrl) {
        ServiceInfoStorage storage = ServiceInfoStorage.from(baseUrl);
        ServiceInfoFetcher fetcher = ServiceInfoFetcher.from(baseUrl);

        ServiceInfoContent content = new ServiceInfoContent(storage, fetcher, baseUrl);
        /** loadFromStorage 有必要在这里执行 */
        content.loadFromStorage();
        return content;
    }


    private ServiceInfoContent(ServiceInfoStorage storage, ServiceInfoFetcher fetcher, String baseUrl) {
        this.mServiceInfoStorage = storage;
        this.mServiceInfoFetcher = fetcher;
        this.mBaseUrl = baseUrl;
    }

    void refresh(final Refreshable.RefreshListener listener) {
        // The md5 of the model now on disk lets the fetcher report hasNewData false when nothing
        // changed.
        String md5 = getMd5();
        mServiceInfoFetcher.fetchServiceInfoAsync(md5, new ServiceInfoFetcher.FetchListener() {
            @Override
            public void onSuccess(ServiceInfoModel model, boolean hasNewData) {

                if (!hasNewData) {
                    IKLog.i("ServiceInfo", "Service info update successfully, no new data.");
                    if (listener != null) {
                        listener.onSuccess();
                    }
                    return;
                }

                // Serialized before the disk write so the same string can be compared with what is
                // read back below.
                String currentDataInMemory = model.toJson();
                Contract.require(!TextUtils.isEmpty(currentDataInMemory),
                        "Empty service info data from server");
                /** 更新 K-V Cache */
                updateKVCacheIncrementally(model);
                /** 更新到磁盘 */
                flushToDiskIncrementally(model);

                /**
                 * 从磁盘读取数据进行校验最新更新到的数据是否有效，
                 * 但是并不能确定我们的写入操作一定能把model正确写入磁盘，所以增加逻辑检查
                 */
                Contract.ensure(() -> {
                            ServiceInfoModel modelFromDisk = mServiceInfoStorage.readMainStore();
                            // A missing disk model becomes "", which can never equal the non-empty
                            // in-memory JSON required above.
                            String dataFromDisk = modelFromDisk == null ? "" : modelFromDisk.toJson();
                            return currentDataInMemory.equals(dataFromDisk);
                        },
                        "Empty service info data from server");

                IKLog.i("ServiceInfo", "Service info update successfully! current k-v size is "
                        + mKVCache.size());

                if (listener != null) {
                    listener.onSuccess();
                }
            }

            @Override
            public void onFailed(String message) {
                IKLog.w("ServiceInfo", "Service info update failed.");
                if (listener != null) {
                    listener.onFailed(message);
                }
            }
        });
    }

    /**
     * @param key key
     * @return url
     */
    String getUrl(String key) {
        String url = mKVCache.get(key);
        // An unknown key gives null here; formatUrl then turns it into "".
        Contract.ensure(!TextUtils.isEmpty(url), " Find an empty url !!!!!!  ---->>  key: " + key);

        return formatUrl(url);
    }

    /**
     * 假设：
     * baseUrl = http://host.example       path1 = sp1       的合成结果为： http://host.example/sp1
     * baseUrl = http://host.example/      path1 = /sp1      的合成结果为： http://host.example/sp1
     * baseUrl = http://host.example/      path1 = sp1       的合成结果为： http://host.example/sp1
     * baseUrl = http://host.example       path1 = /sp1      的合成结果为： http://host.example/sp1
     *
     * @param url url 的地址可能会是一个相对地址
     * @return 当地址为 null 时返回空串；地址为空、以 http 开头或根地址为空时返回原串，
     * 否则返回地址与根地址拼接的结果
     */
    private String formatUrl(String url) {
        // The "http" prefix also matches "https", so absolute URLs pass through untouched.
        if (TextUtils.isEmpty(url) || url.startsWith("http") || TextUtils.isEmpty(mBaseUrl)) {
            return url == null ? "" : url;
        }
        String formattedUrl;

        /** baseUrl 与 path 两者相交的处，可能存在没有 '/' 或者存在两个 '/' 的情况 */
        boolean isBaseUrlEndWithSlant = mBaseUrl.endsWith("/");
        boolean isPathStartWithSlant = url.startsWith("/");

        if ((isBaseUrlEndWithSlant && !isPathStartWithSlant)
                || (!isBaseUrlEndWithSlant && isPathStartWithSlant)) {
            /** 只有一方带 '/'，直接拼接 */
            formattedUrl = mBaseUrl + url;
        } else {
            // Reached only when both sides have a slash or neither does, and one of the two checks
            // below always overwrites this value.
            formattedUrl = url;
        }
        if (!isBaseUrlEndWithSlant && !isPathStartWithSlant) {
            formattedUrl = mBaseUrl + "/" + url;
        }
        if (isBaseUrlEndWithSlant && isPathStartWithSlant) {
            formattedUrl = mBaseUrl.substring(0, mBaseUrl.length() - 1) + url;
        }
        return formattedUrl == null ? "" : formattedUrl;
    }

    String getMd5() {
        // Reads the main store on every call instead of caching the md5.
        ServiceInfoModel model = mServiceInfoStorage.readMainStore();
        String md5 = ServiceInfoModel.getMd5(model);
        Contract.ensure(!TextUtils.isEmpty(md5), "Can't get md5 or got an empty md5!");
        return md5;
    }

    /**
     * Linear scan that compares against the raw stored value, so the full URL of a relative entry
     * will not match; url must be non-null, and "" means no match.
     */
    String getKey(String url) {
        ConcurrentHashMap<String, String> cacheMap = this.mKVCache;
        Set<String> keySet = cacheMap.keySet();
        for (String k : keySet) {
            if (k == null) {
                continue;
            }
            String value = cacheMap.get(k);
            // If several keys share the same value, the first one met in the map's iteration order
            // is returned.
            if (url.equals(value)) {
                return k;
            }
        }
        return "";
    }

    /**
     * 增量更新 K-V Cache，所以不需要清空 K-V Cache
     *
     * @param model 最新接收到 server 也同步到磁盘的 model
     */
    private void updateKVCacheIncrementally(ServiceInfoModel model) {
        if (model == null) {
            return;
        }
        if (ServiceInfoModel.isValid(model)) {
            HashMap<String, String> kvs = extractKV(model);
            // putAll adds or replaces keys but leaves keys the model lacks in place.
            mKVCache.putAll(kvs);
        } else {
            Contract.loge(TAG, "model is invalid, can't update K-V Cache incrementally");
        }
    }

    /**
     * 增量更新 K-V Cache，所以不需要清空 K-V Cache
     *
     * @param diffServers 额外 diff ServerModel 构建的 K-V
     */
    private void updateKVCacheIncrementally(Collection<ServerModel> diffServers) {
        if (diffServers == null) {
            return;
        }
        for (ServerModel server : diffServers) {
            if (server == null) {
                continue;
            }
            String key = server.key;
            String url = server.url;

            // Unlike extractKV, diff entries are not trimmed before use.
            if (TextUtils.isEmpty(key) || TextUtils.isEmpty(url)) {
                continue;
            }
            mKVCache.put(key, url);
        }
    }

    /**
     * 增量更新，并不清空 sharedPreference
     *
     * @param model 最新更新到并能够正常解析的 json
     */
    private void flushToDiskIncrementally(ServiceInfoModel model) {

        if (ServiceInfoModel.isValid(model)) {
            // Locking the storage keeps the read of the old model and both writes together for any
            // other code that also locks it.
            synchronized (mServiceInfoStorage) {

                /** 找到那些被最新的配置删除的 server 并创建 Set */
                ServiceInfoModel modelFromMainStore = mServiceInfoStorage.readMainStore();
                // Must run before writeMainStore, since it compares against the model still on
                // disk.
                Set<ServerModel> removedServerInfo = findRemovedServerInfo(modelFromMainStore, model);
                if (!removedServerInfo.isEmpty()) {
                    boolean writeDiffSuccessful = mServiceInfoStorage.writeDiffStore(removedServerInfo);
                    Contract.ensure(writeDiffSuccessful, "flush to disk failed! writeDiffSuccessful = false");
                }
                boolean writeMainSuccessful = mServiceInfoStorage.writeMainStore(model);
                Contract.ensure(writeMainSuccessful, "flush to disk failed! writeMainSuccessful = false");
            }
        } else {
            Contract.logW(TAG, "model is invalid, can't flush to Disk");
        }
    }

    /**
     * 从磁盘读取服务器信息
     */
    private void loadFromStorage() {
        /** 首先后续操作一定都依赖于处理好后的 model */
        ServiceInfoModel model = mServiceInfoStorage.readMainStore();
        /** 有可能找不到diff数据 */
        Set<ServerModel> diffServerInfo = mServiceInfoStorage.readDiffStore();

        // The diff store may come back null, which the collection overload tolerates.
        Contract.ensure(model != null, "Can't get service info model from storage.");

        /**
         * 这个顺序很重要：
         * 先把 diff 的内容放进去，再用主存储的数据覆盖重复的 key
         */
        updateKVCacheIncrementally(diffServerInfo);
        // Runs after the diff load so main-store values replace diff values for the same key.
        updateKVCacheIncrementally(model);
        Contract.ensure(mKVCache.size() != 0, "updateKVCache failed! no data exits!");
    }

    private HashMap<String, String> extractKV(ServiceInfoModel model) {

        HashMap<String, String> kv = new HashMap<>();

        if (model == null || model.data == null) {
            return kv;
        }

        List<ServerModel> list = model.data.servers;
        if (list == null || list.size() == 0) {
            return kv;
        }

        for (ServerModel serverModel : list) {

            if (serverModel == null) {
                continue;
            }

            // Keys and URLs are stored trimmed, so " sp1 " is kept as "sp1".
            String key = serverModel.key == null ? "" : serverModel.key.trim();
            String url = serverModel.url == null ? "" : serverModel.url.trim();

            if (TextUtils.isEmpty(key) || TextUtils.isEmpty(url)) {

                // Percent signs are doubled, so the text is treated as a format string further
                // down.
                Contract.invariant(false, ("find a broken key-url: " + key + " - " + url).replace("%", "%%"));
                continue;
            }

            /**
             * 在这里额外做一层 url 合法性验证
             */
            String formattedUrl = "";
            /** 与 formatUrl 同样的校验，加速后续的使用体验 */
            try {
                formattedUrl = formatUrl(url);
                Uri uri = Uri.parse(formattedUrl);
                String host = uri.getHost();
                String path = uri.getPath();
                Contract.ensure(host != null && path != null, "");
            } catch (Throwable t) {
                Contract.ensure(false,
                        "find a invalid format url: originValue -> " + url
                        + "  formatUrl -> " + formattedUrl);
            }

            String finalKey = key;
            String finalUrl = url;
            // Both the check and its message are passed as lambdas and read only the entry already
            // present for this key.
            Contract.invariant(() -> !kv.containsKey(finalKey),
                    () -> "Find a repetitive key! \t last K-V: " + finalKey
                            + "->" + kv.get(finalKey)
                            + "\tconflict K-V: " + finalKey + "->" + finalUrl);

            // With a repeated key, the later entry replaces the earlier one.
            kv.put(key, url);
        }
        return kv;
    }

    /**
     * 找到被最后一个最新更新删除的 diff
     *
     * @param modelFromMainStore 更新前的 model
     * @param newModel           更新后的 model
     * @return 如果没有需要被删除的 server ，返回一个空的 Set
     */
    public Set<ServerModel> findRemovedServerInfo(ServiceInfoModel modelFromMainStore, ServiceInfoModel newModel) {
        // newModel must be non-null; flushToDiskIncrementally only calls this after isValid
        // passes.
        List<ServerModel> oldList = null;
        List<ServerModel> newList = null;

        if (modelFromMainStore != null && modelFromMainStore.data != null) {
            oldList = modelFromMainStore.data.servers;
        }

        if (newModel.data != null) {
            newList = newModel.data.servers;
        }

        Set<ServerModel> diffServerInfo = new HashSet<>();
        // With no previous servers, nothing can have been removed, so the set is empty.
        if (oldList == null || oldList.isEmpty()) {
            return diffServerInfo;
        }

        if ((newList == null || newList.isEmpty())) {
            /** 表示最新一代的 model 是一个空的 , 这不太可能，但是做一下防御 */
            for (ServerModel serverModel : oldList) {
                if (serverModel != null) {
                    // Clones are stored so the diff set does not share instances with the old
                    // model.
                    diffServerInfo.add(serverModel.clone());
                }
            }
            return diffServerInfo;
        }
        /** 拷贝出来进行一轮删除就行 */
        Set<ServerModel> copySetOfOldList = new HashSet<>(oldList);
        Set<ServerModel> oldDiffServerInfo = this.mServiceInfoStorage.readDiffStore();
        if (oldDiffServerInfo != null && oldDiffServerInfo.size() > 0) {
            copySetOfOldList.addAll(oldDiffServerInfo);
        }

        Set<ServerModel> newSet = new HashSet<>(newList);
        for (ServerModel old : copySetOfOldList) {
            if (old == null) {
                continue;
            }
            // Membership relies on ServerModel's equals and hashCode, so a server whose fields
            // changed counts as removed.
            if (!newSet.contains(old)) {
                diffServerInfo.add(old.clone());
            }
        }
        return diffServerInfo;
    }
}
