/*
 * SDK component that, before the app is created, registers a UserService provider in
 * ServiceLocator and then hands the Application to UserContext. It reports a fixed priority of
 * 1700. Its event hook accepts login and logout events but does nothing with them.
 */
package com.obronix.common.user;

import android.app.Application;

import com.obronix.common.core.framework.NvwaSdkComponent;
import com.obronix.common.user.api.UserService;

import framework.module.core.provider.ProviderFactory;
import app.startup.ServiceLocator;
import app.user.UserContext;
import app.user.UserServiceProvider;
import app.user.service.UserServiceImpl;

public class UserComponent extends NvwaSdkComponent {
    public static final String TAG = "UserComponent";

    @Override
    public void beforeAppCreate(Application application) {
        super.beforeAppCreate(application);

        // before user context init
        UserServiceImpl userService = new UserServiceImpl<>();
        // UserSDK.init fetches UserService from ServiceLocator, so this registration must happen
        // before any UserSDK is initialized.
        ServiceLocator.getInstance().register(UserService.class, ProviderFactory.create(new UserServiceProvider(userService)));
        UserContext.setContext(application);
    }

    // pass through
    public static UserService passThroughService(UserService userModelService) {
        // Returns the same instance it receives, with no wrapping or checks.
        return userModelService;
    }

    @Override
    public short getPriority() {
        return 1700;
    }

    public void onEvent(String event, Object... extra) {
        // Both listed events only break, and other names match no case, so the method has no
        // effect. A null event throws NullPointerException from the String switch.
        switch (event) {
            case "afterLogin":
                break;
            case "afterLogout":
                break;
        }
    }
}
