/*
 * Binds the UserSDK base to UserExtraModel and exposes one shared instance through a nested holder
 * class, created when that holder is first initialized.
 */
package app.user.model;

import com.obronix.common.user.api.UserSDK;

public final class UserModelSdk extends UserSDK<UserExtraModel> {

    public static UserModelSdk getInstance() {
        return UserModelSdk.SingletonHolder.getInstance();
    }

    @Override
    public Class<UserExtraModel> getModelClass() {
        return UserExtraModel.class;
    }

    public static class SingletonHolder {
        public static final UserModelSdk INSTANCE = new UserModelSdk();

        public static UserModelSdk getInstance() {
            return UserModelSdk.SingletonHolder.INSTANCE;
        }
    }

}
