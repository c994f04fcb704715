/*
 * Persists service info JSON in one SharedPreferences file named by the storage key derived from
 * the base URL. The main entry holds the last valid model and is given the bundled assets file as
 * its default. The diff entry holds a serialized set of ServerModel. readMainStore falls back to
 * the assets file whenever the stored JSON does not parse into a valid model. Everything here
 * takes its context from ServiceInfoManager, so the manager must be initialized before from is
 * called.
 */
package com.quavatro.ingkee.serviceinfo;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.quavatro.ingkee.json.Jsons;
import com.quavatro.ingkee.serviceinfo.model.ServerModel;
import com.quavatro.ingkee.serviceinfo.model.ServiceInfoModel;
import com.quavatro.ingkee.base.utils.io.PreferenceStore;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Type;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

class ServiceInfoStorage {

    private static final String DIFF_KEY_POSTFIX = "_diff_key";

    /**
     * 永久存放的 model，代表着最新的可信 model
     */
    private final PreferenceStore.StringStore mMainStore;

    /**
     * 每次刷新更新的时候，都需要看之前 mMainStore 里有哪些 ServiceModel 是已经被删除的
     * Set 集合的 ServiceModel，mDiffStore 应该只缓存删除丢失的，等待后续废弃
     * 即使新增加的，也不应该放在里面
     */
    private final PreferenceStore.StringStore mDiffStore;

    /**
     * 内置 assets 中的备用文件
     */
    private final String mAssertFileName;

    /**
     * Each call builds a new instance, which reads the asset file again.
     */
    static ServiceInfoStorage from(String baseUrl) {
        return new ServiceInfoStorage(baseUrl);
    }

    /**
     * Example: storage key "svc" gives entries "svc" and "svc_diff_key" in the preference file
     * "svc".
     */
    private ServiceInfoStorage(String baseUrl) {

        Context context = ServiceInfoManager.getInstance().getContext();
        mAssertFileName = ServiceInfoConfigParser.getPresetAssertFileName(baseUrl);
        String storageKey = ServiceInfoConfigParser.getStorageKey(baseUrl);
        String diffStoreKey = storageKey + DIFF_KEY_POSTFIX;

        Contract.require(context != null, "Service info manager need initialize first.");
        Contract.require(!TextUtils.isEmpty(mAssertFileName), "Can't get default file!");
        Contract.require(!TextUtils.isEmpty(storageKey), "Storage key is empty!");

        // Checks that the bundled file parses into a valid model; with the debug flag set, the
        // message carries the full file content.
        Contract.require(() -> {
            ServiceInfoModel defaultModel = ServiceInfoModel.fromJson(readAssertFile(mAssertFileName));
            return ServiceInfoModel.isValid(defaultModel);
        }, () -> {
            boolean isDebugVersion = ServiceInfoManager.getInstance().isDebuggable();

            return isDebugVersion ? "Assert file has no service info \t  file content is -> "
                    + readAssertFile(mAssertFileName)
                    : "Assert file has no service info";
        });

        if (context != null) {
            SharedPreferences preference = context.getSharedPreferences(storageKey, Context.MODE_PRIVATE);
            mMainStore = PreferenceStore.ofString(preference, storageKey, readAssertFile(mAssertFileName));
            mDiffStore = PreferenceStore.ofString(preference, diffStoreKey, "");
        } else {
            /** 一般不会到达这个分支 */
            mMainStore = PreferenceStore.ofString(storageKey, readAssertFile(mAssertFileName));
            mDiffStore = PreferenceStore.ofString(diffStoreKey, "");
        }
    }

    /**
     * 写入最新成功更新到的model 主要的sp
     *
     * @param newModel 最新的model
     * @return 写入失败或成功
     */
    boolean writeMainStore(final ServiceInfoModel newModel) {

        // Invalid models, and models whose JSON is empty, are refused with false and leave the
        // previous content in place.
        boolean isValid = ServiceInfoModel.isValid(newModel);

        Contract.require(isValid, "Invalid model can't be write into main store!!");
        if (!isValid) {
            return false;
        }

        String json = newModel.toJson();
        if (TextUtils.isEmpty(json)) {
            return false;
        }
        mMainStore.set(json);

        // for case of accidental error
        Contract.ensure(() -> json.equals(mMainStore.get()), "Write to disk error, content is modified !!!" +
                " this is not same with origin data!!!");
        return true;
    }

    /**
     * 返回本地缓存或者内置文件
     *
     * @return 本地缓存或者内置文件的 model
     */
    ServiceInfoModel readMainStore() {

        // Example: stored JSON that is corrupt or not valid gives an invalid model, so the asset
        // file is parsed instead. The result can still be invalid if the asset is too, which the
        // checks below report.
        String originJson = mMainStore.get();
        ServiceInfoModel model = ServiceInfoModel.fromJson(originJson);

        if (!ServiceInfoModel.isValid(model)) {
            originJson = readAssertFile(mAssertFileName);
            model = ServiceInfoModel.fromJson(originJson);
        }

        Contract.ensure(!TextUtils.isEmpty(originJson), "Can't find a valid json from sp or assert file!");
        // The message counts the servers found in each source so stored data, asset file and base
        // URL mismatches can be told apart; full contents appear only in debug mode.
        Contract.ensure(ServiceInfoModel.isValid(model), () -> {
            String jsonFromSp = mMainStore.get();
            String jsonFromAssert = readAssertFile(mAssertFileName);

            ServiceInfoModel modelFromSp = ServiceInfoModel.fromJson(jsonFromSp);
            ServiceInfoModel modelFromAssert = ServiceInfoModel.fromJson(jsonFromAssert);

            int sizeOfSp = 0;
            int sizeOfAssert = 0;

            if (modelFromSp != null && modelFromSp.data != null && modelFromSp.data.servers != null) {
                sizeOfSp = modelFromSp.data.servers.size();
            }
            if (modelFromAssert != null && modelFromAssert.data != null && modelFromAssert.data.servers != null) {
                sizeOfAssert = modelFromAssert.data.servers.size();
            }

            String stringBuilder = String.format(Locale.US,
                    "Got an invalid service info model !! parse failed or empty data otherwise"
                            + " assert file is not matched with baseUrl ???? check them please !!!"
                            + " \t k-v size from sp: %d;  k-v size from backup file: %d", sizeOfSp, sizeOfAssert)
                    + (ServiceInfoManager.getInstance().isDebuggable() ?
                    "\n\n sp content -> " + jsonFromSp + "\n\n assert file content  d-> " + jsonFromAssert : "");
            return stringBuilder;
        });

        return model;
    }

    /**
     * 需要新增 diff 内容
     */
    boolean writeDiffStore(Set<ServerModel> diffServerInfo) {
        // A null or empty set writes nothing and returns false, so the previous diff stays stored.
        if (diffServerInfo == null || diffServerInfo.isEmpty()) {
            return false;
        }

        // Copied into a HashSet so the JSON matches the HashSet type that readDiffStore parses
        // back.
        HashSet<ServerModel> copyDiffServerInfo = new HashSet<>(diffServerInfo);
        String json = Jsons.toJson(copyDiffServerInfo);
        if (TextUtils.isEmpty(json)) {
            return false;
        }
        mDiffStore.set(json);
        return true;
    }

    Set<ServerModel> readDiffStore() {
        String json = mDiffStore.get();

        // Returns null, not an empty set, when the entry is empty.
        if (TextUtils.isEmpty(json)) {
            return null;
        }

        /**
         * HashSet<ServerModel> with  gson  对json文件转换模型
         */
        Type type = TypeToken.getParameterized(HashSet.class, ServerModel.class).getType();
        return (Set<ServerModel>) Jsons.fromJson(json, type);
    }

    /**
     * 读取assert文件中的内容
     *
     * @return 当读取失败时，返回空字符串
     */
    private static String readAssertFile(final String assertFileName) {

        // Returns "" on each failure path: no context, no AssetManager, a missing file or a read
        // error.
        Context context = ServiceInfoManager.getInstance().getContext();

        Contract.require(context != null, "init service info manager first.");
        if (context == null) {
            return "";
        }

        AssetManager assertManager = context.getAssets();
        if (assertManager != null) {
            try {
                // The stream is closed by readInputStream's try-with-resources, which closes the
                // reader wrapping it.
                InputStream inputStream = assertManager.open(assertFileName);
                return readInputStream(inputStream);
            } catch (Exception e) {

                Contract.ensure(false,
                        "read assert file failed. Caused by " + e.getClass() + " -> " + e.getCause());
                e.printStackTrace();
            }
        } else {
            Contract.ensure(false, "read assert file failed. Caused by can't get assertManager.");
        }
        return "";
    }

    private static String readInputStream(final InputStream inputStream) {
        // InputStreamReader without a charset uses the platform default, which is UTF-8 on
        // Android; text is read in 1024-char chunks until read returns -1.
        try (Reader reader = new BufferedReader(new InputStreamReader(inputStream))) {
            StringBuilder buffer = new StringBuilder();
            char[] ch = new char[1024];
            int len;
            while ((len = reader.read(ch)) != -1) {
                buffer.append(ch, 0, len);
            }
            return buffer.toString();
        } catch (Exception e) {
            Contract.ensure(false,
                    "Read Input Stream Error! " + "Caused by " + e.getClass() + " -> " + e.getCause());
            e.printStackTrace();
        }
        return "";
    }
}
