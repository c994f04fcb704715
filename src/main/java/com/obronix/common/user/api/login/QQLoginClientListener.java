package com.obronix.common.user.api.login;

import com.obronix.common.baselibcomponent.base.BaseDataListener;
import com.obronix.common.user.api.NvwaUserModel;

/**
 * QQ登录（cli）
 */
public interface QQLoginClientListener<E extends NvwaUserModel> extends BaseDataListener<E> {
    /**
     * 用户取消
     */
    void onCancel();
}
