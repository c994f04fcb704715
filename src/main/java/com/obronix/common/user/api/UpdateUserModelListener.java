/*
 * Adds nothing to UserCallback and only gives user model updates their own listener type.
 */
package com.obronix.common.user.api;

import app.user.UserCallback;

public interface UpdateUserModelListener extends UserCallback {
}
