/*
 * Maps integer message types to the BaseMessageContent subclass that models each one, and creates
 * empty instances by type. The singleton registers the built-in types in its constructor.
 * instantiate resolves the class through getMsgClass and then calls its no-argument constructor.
 */
package com.obronix.common.newimcomponent.repositry;

import com.obronix.common.newimcomponent.net.model.BaseMessageContent;
import com.obronix.common.newimcomponent.net.model.NWAtContent;
import com.obronix.common.newimcomponent.net.model.NWImageContent;
import com.obronix.common.newimcomponent.net.model.NWVoiceContent;

import java.util.HashMap;
import java.util.Map;

/**
 * 类型管理
 */
public class BizContentTypeManager {


    /**
     * getBizContentMap returns this map directly, so changes made through it alter what
     * getMsgClass and instantiate see.
     */
    private Map<Integer, Class<? extends BaseMessageContent>> bizContentMap = new HashMap<>();

    /**
     * Initializing the Holder class builds the single instance on the first getInstance call.
     */
    private static class Holder {
        private static final BizContentTypeManager INSTANCE = new BizContentTypeManager();
    }

    public static BizContentTypeManager getInstance() {
        return Holder.INSTANCE;
    }

    // 消息类型 -> 消息内容类
    private BizContentTypeManager() {
        register(2, NWImageContent.class);
        register(1, BaseMessageContent.class);
        register(30, BaseMessageContent.class);
        register(31, BaseMessageContent.class);
        register(32, BaseMessageContent.class);
        register(34, BaseMessageContent.class);
        register(33, BaseMessageContent.class);
        register(3, NWVoiceContent.class);
        register(35, NWAtContent.class);
    }


    public Map<Integer, Class<? extends BaseMessageContent>> getBizContentMap() {
        return bizContentMap;
    }

    /**
     * Registering a type a second time replaces its earlier class, because put overwrites the key.
     */
    public <T extends BaseMessageContent> void register(int type, Class<T> contentClass) {
        bizContentMap.put(type, contentClass);
    }


    public Class<? extends BaseMessageContent> getMsgClass(int itemViewType) {
        return bizContentMap.get(itemViewType);
    }

    /**
     * Yields null for an unregistered type or a failed reflective call: instantiate(3) gives a new
     * NWVoiceContent, while instantiate(4) gives null.
     */
    public <T extends BaseMessageContent> T instantiate(int type) {
        Class<? extends BaseMessageContent> clz = getMsgClass(type);
        if (clz != null) {
            try {
                return (T) clz.newInstance();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

}
