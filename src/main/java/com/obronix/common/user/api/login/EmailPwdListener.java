/*
 * Subtype of UserCallback that adds no members of its own.
 */
package com.obronix.common.user.api.login;

import app.user.UserCallback;

public interface EmailPwdListener extends UserCallback {
}
