/*
 * Subtype of UserCallback that declares no members of its own.
 */
package com.obronix.common.user.api.login;

import app.user.UserCallback;

public interface PhonePwdListener extends UserCallback {
}
