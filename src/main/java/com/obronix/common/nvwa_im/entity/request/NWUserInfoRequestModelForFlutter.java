/*
 * Reads a user_model map from a Flutter call into an NWDefaultUserInfoEntity. It sets uid, nick
 * and portrait individually and also keeps the whole map as JSON.
 */
package com.obronix.common.nvwa_im.entity.request;

import com.obronix.common.baselibcomponent.utils.gson.NwGson;
import com.obronix.common.newimcomponent.api.model.NWDefaultUserInfoEntity;
import app.im.util.LongConverter;

import io.flutter.plugin.common.MethodCall;

import java.util.Map;

public class NWUserInfoRequestModelForFlutter {

    public static NWDefaultUserInfoEntity create(MethodCall call) {
        Map<String, Object> user_model = call.argument("user_model");
        long uid = LongConverter.toLong(user_model.get("uid"));
        String nick = (String) user_model.get("nick");
        String portrait = (String) user_model.get("portrait");
        NWDefaultUserInfoEntity nwDefaultUserInfoEntity = new NWDefaultUserInfoEntity();
        nwDefaultUserInfoEntity.uid = uid;
        nwDefaultUserInfoEntity.nick = nick;
        nwDefaultUserInfoEntity.portrait = portrait;
        // The full map, including any keys beyond the three read above, is kept as JSON text via
        // NwGson, so no extra fields are lost.
        nwDefaultUserInfoEntity.originUserModel= NwGson.get().toJson(user_model);
        return nwDefaultUserInfoEntity;
    }
}
