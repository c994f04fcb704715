package com.obronix.common.newimcomponent.domain.utils;

import com.google.gson.Gson;
import com.obronix.common.baselibcomponent.util.Singleton;
import com.obronix.common.baselibcomponent.utils.gson.NwGson;
import com.obronix.common.newimcomponent.api.model.NWImBaseUserInfoEntity;
import com.obronix.common.newimcomponent.net.model.BaseMessageContent;
import com.obronix.common.newimcomponent.repositry.BizContentTypeManager;

import java.util.Map;

public class GsonManager {

    private static Singleton<GsonManager> singleton = new Singleton<GsonManager>() {
        @Override
        protected GsonManager create() {
            return new GsonManager();
        }
    };

    public static GsonManager getInstance() {
        return singleton.get();
    }

    private Gson gson = NwGson.get();

    public <T> T fromJson(String json, Class<T> classOfT) {
        return gson.fromJson(json, classOfT);
    }

    public String toJson(Object object) {
        return gson.toJson(object);
    }

    /**
     * 消息体json解析
     */
    public <T> T fromContentJson(String json,
                                 Class<T> classOfT,
                                 Class upperLevelClass,
                                 final String typeKey) {
        // 1.消息体类型 参数名称
        final MultiTypeJsonParser.Builder builder =
                new MultiTypeJsonParser.Builder<>().registerTypeElementName(typeKey)
                        // 2.消息类型对应的基类
                        .registerTargetClass(BaseMessageContent.class)
                        // 3.目标父 Class, 用作泛型解析
                        .registerTargetUpperLevelClass(upperLevelClass)
                        // 4.强制使用上层泛型指定的class类型
                        .forceUseUpperTypeValue(true);

        // 5.具体注册消息体type类型
        final Map<Integer, Class<? extends BaseMessageContent>> bizContentMap =
                BizContentTypeManager.getInstance().getBizContentMap();
        for (Map.Entry<Integer, Class<? extends BaseMessageContent>> entry : bizContentMap.entrySet()) {
            builder.registerTypeElementValueWithClassType(String.valueOf(entry.getKey()), entry.getValue());
        }

        // 6.注册默认类型
        builder.registerDefaultTypeElementValueWithClassType(typeKey, BaseMessageContent.class, null);
        final MultiTypeJsonParser<T> instance = builder.build();
        return instance.fromJson(json, classOfT);
    }



    /**
     * 用户信息json解析
     */
    public <T> T fromUserInfoJson(String json,
                                  Class<T> classOfT,
                                  Class upperLevelClass, String typeKey) {
        // 1.类型参数名称
        final MultiTypeJsonParser.Builder builder =
                new MultiTypeJsonParser.Builder<>().registerTypeElementName(typeKey)
                        // 2.用户信息对应的基类
                        .registerTargetClass(NWImBaseUserInfoEntity.class)
                        // 3.目标父 Class, 用作泛型解析
                        .registerTargetUpperLevelClass(upperLevelClass);
        builder.registerDefaultTypeElementValueWithClassType(typeKey, NWImBaseUserInfoEntity.class, null);
        final MultiTypeJsonParser<T> instance = builder.build();
        return instance.fromJson(json, classOfT);
    }


    public Gson getGson() {
        return this.gson;
    }
}
