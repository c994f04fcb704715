package com.obronix.common.user.api.login;

import com.obronix.common.user.NullDataListener;

/**
 * 绑定第三方
 */
public interface ThirdBindListener extends NullDataListener {
}
