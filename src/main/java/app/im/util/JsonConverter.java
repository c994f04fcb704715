package app.im.util;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavatro.ingkee.logger.IKLog;
import com.obronix.common.baselibcomponent.util.Singleton;
import com.obronix.common.baselibcomponent.utils.gson.NwGson;

import java.util.HashMap;
import java.util.Map;

import m.n.p_2;

public class JsonConverter {

    public static Singleton<JsonConverter> instance = new Singleton<JsonConverter>() {
        @Override
        public JsonConverter create() {
            return new JsonConverter();
        }
    };

    public Gson gson = NwGson.get();

    public JsonConverter() {
    }

    public static JsonConverter getInstance() {
        return instance.get();
    }


    public <T> T fromJson(String json, TypeToken<T> typeToken) {
        return gson.fromJson(json, typeToken.getType());
    }

    public void convertToMap(Object object, m.n.b<Map> callback) {
        m.d_2.a(object)
                .e(new p_2<Object, Map>() {
                    @Override
                    public HashMap call(Object value) {
                        String json = gson.toJson(value);
                        return gson.fromJson(json, HashMap.class);
                    }
                })
                .b(m.s.a_2.b())
                .a(m.l.b.a_2.b())
                .a(callback, new m.n.b<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        IKLog.e("NvwaImPlugin", throwable.getCause());
                    }
                });
    }
}
