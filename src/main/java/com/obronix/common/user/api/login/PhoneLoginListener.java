package com.obronix.common.user.api.login;

import com.obronix.common.baselibcomponent.base.BaseDataListener;
import com.obronix.common.user.api.NvwaUserModel;

/**
 * 手机号登录
 */
public interface PhoneLoginListener<E extends NvwaUserModel> extends BaseDataListener<E> {
}
