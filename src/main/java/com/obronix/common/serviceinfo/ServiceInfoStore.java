/*
 * Caches one ServiceInfoModel both in memory and as JSON in a string preference. Reads load the
 * model lazily from disk into memory. Updates merge a new model over the cached one and write the
 * result to both layers. Lookups find a server URL by key with a linear scan and return an empty
 * string when nothing matches.
 */
package com.obronix.common.serviceinfo;

import com.quavatro.ingkee.base.utils.Objects;
import com.quavatro.ingkee.tracker.utils.CollectionUtils;
import com.quavatro.ingkee.base.utils.io.PreferenceStore;
import com.obronix.common.serviceinfo.model.ServerUrlModel;
import com.obronix.common.serviceinfo.model.ServiceInfoData;
import com.obronix.common.serviceinfo.model.ServiceInfoModel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import rx.functions.Func1;

public class ServiceInfoStore {

  /**
   * Null means either not yet loaded or not parseable; getCachedModel retries the disk read
   * whenever it is null.
   */
  public ServiceInfoModel memCache = null;
  public final PreferenceStore.StringStore mDiskCache;

  public ServiceInfoStore(PreferenceStore.StringStore diskCache) {
    mDiskCache = diskCache;
  }

  /**
   * Returns the first element the predicate accepts, in iteration order, or null if none does.
   */
  public static <T> T find(Collection<T> collection, Func1<T, Boolean> predict) {
    for (T v : collection) {
      if (predict.call(v)) {
        return v;
      }
    }
    return null;
  }

  private boolean isValid(ServiceInfoModel model) {
    return model != null
        && model.data != null
        && !CollectionUtils.isEmpty(model.data.servers);
  }

  /**
   * Remote entries win on key clashes. Example: local servers a=1 and b=2, remote servers a=3
   * gives a=3 then b=2, with the remote md5.
   */
  private ServiceInfoModel merge(final ServiceInfoModel localModel,
                                 final ServiceInfoModel remoteModel) {
    // If one side has no data, the other side is returned as is, without copying.
    if (localModel == null || localModel.data == null) {
      return remoteModel;
    } else if (remoteModel == null || remoteModel.data == null) {
      return localModel;
    } else {
      ServiceInfoModel result = new ServiceInfoModel();
      result.data = new ServiceInfoData();
      result.data.md5 = remoteModel.data.md5;
      // Copies the remote list, so appending local entries never modifies remoteModel.
      result.data.servers = new ArrayList<>(remoteModel.data.servers);

      // 保证 remote 的优先级
      if (!CollectionUtils.isEmpty(localModel.data.servers)) {
        // Each local entry costs a scan of the growing result list, so the merge is quadratic in
        // the number of servers.
        for (final ServerUrlModel local : localModel.data.servers) {
          ServerUrlModel find = find(result.data.servers, new Func1<ServerUrlModel, Boolean>() {
            @Override
            public Boolean call(ServerUrlModel remote) {
              return Objects.equals(remote.key, local.key);
            }
          });

          // 不存在则添加
          if (find == null) {
            result.data.servers.add(local);
          }
        }
      }
      return result;
    }
  }


  /**
   * Both layers are always written together, so the disk JSON matches memCache after each update.
   */
  private synchronized void updateCache(ServiceInfoModel cache) {
    memCache = cache;
    mDiskCache.set(Parser.toJson(cache));
  }

  public synchronized void clear() {
    memCache = null;
    mDiskCache.clear();
  }

  /**
   * WARNING: 这个方法可能有IO，不能在主线程调用
   */
  public synchronized ServiceInfoModel getCachedModel() {
    // The first call after construction or clear parses the disk JSON; a parse failure leaves
    // memCache null and returns null.
    if (memCache == null) {
      memCache = Parser.parse(mDiskCache.get());
    }
    return memCache;
  }

  /**
   * An empty string when no model is cached, which is what refresh sends for an empty store.
   */
  public String getMd5() {
    ServiceInfoModel model = getCachedModel();
    return model == null
        || model.data == null
        ? ""
        : model.data.md5;
  }

  /**
   * Returns an empty string when there is no model, no data, no servers, or no entry for key.
   */
  public String getUrl(final String key) {
    ServiceInfoModel model = getCachedModel();
    if (model == null || model.data == null) {
      return "";
    }
    List<ServerUrlModel> servers = model.data.servers;
    if (CollectionUtils.isEmpty(model.data.servers)) {
      return "";
    } else {
      ServerUrlModel serverUrlModel = find(servers, new Func1<ServerUrlModel, Boolean>() {
        @Override
        public Boolean call(ServerUrlModel data) {
          return Objects.equals(data.key, key);
        }
      });

      Contract.warnIf(
          serverUrlModel == null,
          "没有发现和key: %s 相关的ServiceInfo url配置",
          key);
      // Returns the stored value as is; ServiceInfoManager adds a host when it lacks an http
      // prefix.
      return serverUrlModel == null ? "" : serverUrlModel.url;
    }
  }

  /**
   * 把新请求回来的结果更新到本地
   */
  public synchronized void update(ServiceInfoModel newModel) {
    // Runs under the store lock, so a lookup never sees a half-written update.
    ServiceInfoModel localModel = getCachedModel();

    // 若返回的内容和本地内容一样, 直接返回
    if (localModel != null
        && Objects.equals(localModel.data.md5, newModel.data.md5)) {
      return;
    }
    updateCache(merge(localModel, newModel));
  }
}
