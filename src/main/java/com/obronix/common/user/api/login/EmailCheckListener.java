/*
 * Fixes BaseDataListener's data type to Boolean and declares no members of its own.
 */
package com.obronix.common.user.api.login;

import com.obronix.common.baselibcomponent.base.BaseDataListener;

public interface EmailCheckListener extends BaseDataListener<Boolean> {
}
