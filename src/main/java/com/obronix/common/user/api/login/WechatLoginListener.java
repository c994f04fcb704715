package com.obronix.common.user.api.login;

import com.obronix.common.baselibcomponent.base.BaseDataListener;
import com.obronix.common.user.api.NvwaUserModel;

/**
 * 微信登录
 */
public interface WechatLoginListener<E extends NvwaUserModel> extends BaseDataListener<E> {
}
