/*
 * Parses message JSON into a caller-given class, choosing each content object's subclass from a
 * type tag field. The type adapter is rebuilt on every call from the content types currently
 * registered in MessageContentRegistry. One shared instance is kept in a Singleton whose create()
 * builds it.
 */
package app.im.codec;

import com.obronix.common.baselibcomponent.util.Singleton;
import com.obronix.common.baselibcomponent.utils.gson.NwGson;
import com.obronix.common.newimcomponent.net.model.BaseMessageContent;

import app.im.message.MessageContentRegistry;

import java.lang.reflect.Type;
import java.util.Map;

public class GsonCodec {
    public static Singleton<GsonCodec> instance = new Singleton<GsonCodec>() {
        @Override
        public GsonCodec create() {
            return new GsonCodec();
        }
    };

    public GsonCodec() {
        // Calls NwGson.get() and keeps nothing from it.
        NwGson.get();
    }

    public static GsonCodec getInstance() {
        return instance.get();
    }

    /**
     * Each registry key is registered in string form as the label for its content class, so a key
     * of 1 matches the tag "1". After that, BaseMessageContent is registered with typeName through
     * registerSubtypeWithDefault.
     */
    public <T> T parseContent(String json, Class<T> clazz, Class base, String typeName) {
        TypeAdapterConfig.Builder<Integer, BaseMessageContent> builder =
            new TypeAdapterConfig.Builder<>();
        builder.setTypeFieldName(typeName);
        builder.setBaseClass(BaseMessageContent.class);
        builder.setBaseType((Type) base);
        Map<Integer, Class<? extends BaseMessageContent>> map = MessageContentRegistry.getInstance().getTypeMap();
        for (Map.Entry<Integer, Class<? extends BaseMessageContent>> entry : map.entrySet()) {
            builder.registerSubtype(String.valueOf(entry.getKey()), entry.getValue());
        }

        builder.registerSubtypeWithDefault(typeName, BaseMessageContent.class, null);
        T data = builder.build().fromJson2(json, clazz);
        return data;
    }
}
