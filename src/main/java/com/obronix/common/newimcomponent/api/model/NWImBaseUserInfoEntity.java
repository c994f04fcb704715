package com.obronix.common.newimcomponent.api.model;

import com.obronix.common.baselibcomponent.util.ProguardKeep;
import com.obronix.common.newimcomponent.domain.utils.GsonManager;
import com.obronix.common.newimcomponent.net.model.EntityKeys;

/**
 * IM 用户信息基类
 */
public class NWImBaseUserInfoEntity implements ProguardKeep {

    public long uid;

    public String nick;

    public String portrait;

    public static <T extends NWImBaseUserInfoEntity> T fromJson(String json, Class<T> clazz) {
        try {
            return GsonManager.getInstance().fromUserInfoJson(json, clazz, clazz, EntityKeys.USER_INFO_TYPE);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static <T> T fromJsonToObj(String json, Class<T> clazz) {
        try {
            return GsonManager.getInstance().fromJson(json, clazz);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 会话或消息里带的用户信息 (userInfo) 转为用户信息实体, 原始 json 留在 originUserModel
     */
    public static <T extends NWImBaseUserInfoEntity> T fromJsonUserInfo(Object entity, Class<T> clazz) {
        Object userInfo = null;
        if (entity instanceof NWConversationEntity) {
            userInfo = ((NWConversationEntity<?, ?>) entity).userInfo;
        } else if (entity instanceof NWChatMessageEntity) {
            userInfo = ((NWChatMessageEntity<?>) entity).userInfo;
        }
        if (userInfo == null) {
            return null;
        }
        String json = GsonManager.getInstance().toJson(userInfo);
        T result = fromJson(json, clazz);
        if (result instanceof NWDefaultUserInfoEntity) {
            ((NWDefaultUserInfoEntity) result).originUserModel = json;
        }
        return result;
    }
}
