package com.obronix.common.user.api.login;

import com.obronix.common.baselibcomponent.base.BaseDataListener;
import com.obronix.common.user.api.NvwaUserModel;

/**
 * 游客登录 Listener
 */
public interface VisitorLoginListener<E extends NvwaUserModel> extends BaseDataListener<E> {
}
