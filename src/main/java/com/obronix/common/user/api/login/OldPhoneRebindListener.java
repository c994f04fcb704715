package com.obronix.common.user.api.login;

import com.obronix.common.baselibcomponent.base.BaseDataListener;

/**
 * 手机换绑 - 旧手机
 */
public interface OldPhoneRebindListener extends BaseDataListener<OldPhoneRebindRespondModel> {
}
