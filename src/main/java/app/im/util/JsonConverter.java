/*
 * Wraps one NwGson-backed Gson in a shared instance obtained through Singleton. It offers typed
 * parsing through a TypeToken and an asynchronous object-to-map conversion. The conversion runs on
 * an RxJava io thread and delivers its map to a callback on the Android main thread.
 */
package app.im.util;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavatro.ingkee.logger.IKLog;
import com.obronix.common.baselibcomponent.util.Singleton;
import com.obronix.common.baselibcomponent.utils.gson.NwGson;

import java.util.HashMap;
import java.util.Map;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class JsonConverter {

    public static Singleton<JsonConverter> instance = new Singleton<JsonConverter>() {
        @Override
        public JsonConverter create() {
            return new JsonConverter();
        }
    };

    /**
     * Taken from NwGson, so parsing and serialization here follow the same configuration as the
     * other NwGson users.
     */
    public Gson gson = NwGson.get();

    public JsonConverter() {
    }

    public static JsonConverter getInstance() {
        return instance.get();
    }


    /**
     * The TypeToken keeps generic parameters, so a List<Foo> token yields Foo elements rather than
     * raw maps.
     */
    public <T> T fromJson(String json, TypeToken<T> typeToken) {
        return gson.fromJson(json, typeToken.getType());
    }

    public void convertToMap(Object object, Action1<Map> callback) {
        Observable.just(object)
                .map(new Func1<Object, Map>() {
                    @Override
                    public HashMap call(Object value) {
                        // Round-tripping through JSON turns nested objects into nested maps and
                        // lists instead of keeping the original types.
                        String json = gson.toJson(value);
                        return gson.fromJson(json, HashMap.class);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(callback, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // On failure only the throwable's cause is logged, and the callback is not
                        // called.
                        IKLog.e("NvwaImPlugin", throwable.getCause());
                    }
                });
    }
}
