/*
 * Checks a user info entity and only logs what it finds, without rejecting anything. A
 * non-positive uid is logged as an error; an empty nickname or portrait is logged as a warning.
 */
package com.obronix.common.newimcomponent.domain.utils;

import android.text.TextUtils;

import com.quavatro.ingkee.logger.IKLog;
import com.obronix.common.newimcomponent.api.model.NWImBaseUserInfoEntity;

public class ImUserDataUtil {

    /**
     * Returns nothing, so callers carry on whatever the result; userInfoEntity itself must be
     * non-null.
     */
    public static <T extends NWImBaseUserInfoEntity> void userInfoVerify(final T userInfoEntity) {
        if (userInfoEntity.uid <= 0) {
            IKLog.e("NWIMSDK", "用户uid非法：" + userInfoEntity.uid);
        }
        if (TextUtils.isEmpty(userInfoEntity.nick)) {
            IKLog.w("NWIMSDK", "用户昵为空");
        }
        if (TextUtils.isEmpty(userInfoEntity.portrait)) {
            IKLog.w("NWIMSDK", "用头像为空");
        }
    }

}
