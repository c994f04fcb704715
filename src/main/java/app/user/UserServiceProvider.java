/*
 * Supplies the wrapped UserService as the provider implementation; each getImpl call first passes
 * that service to UserComponent.passThroughService, then returns the same instance.
 */
package app.user;

import com.obronix.common.user.UserComponent;
import com.obronix.common.user.api.UserService;

import core.provider.ServiceProvider;

public final class UserServiceProvider implements ServiceProvider {
    private final UserService userService;

    public UserServiceProvider(UserService userService) {
        this.userService = userService;
    }

    @Override
    public final Object getImpl() {
        UserService userService = this.userService;
        UserComponent.passThroughService(userService);
        return userService;
    }
}
