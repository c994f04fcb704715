package com.obronix.common.newimcomponent.api.model;

import com.obronix.common.newimcomponent.domain.utils.GsonManager;

/**
 * 默认用户信息: 业务的用户对象整体以 json 存于 originUserModel
 */
public class NWDefaultUserInfoEntity extends NWImBaseUserInfoEntity {

    public String originUserModel;

    public static NWDefaultUserInfoEntity fromObjectToDefaultUserInfo(Object userModel) {
        if (userModel == null) {
            return null;
        }
        String json = userModel instanceof String ? (String) userModel : GsonManager.getInstance().toJson(userModel);
        NWDefaultUserInfoEntity entity = fromJson(json, NWDefaultUserInfoEntity.class);
        if (entity != null) {
            entity.originUserModel = json;
        }
        return entity;
    }
}
